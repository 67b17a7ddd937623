package net.aldadex.assira.io.uri;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * Reads the parts of a URI that the handlers and the user stores need: login and password of the
 * user info, the file, a query parameter and the port.
 */
public final class URIUtils {

    private URIUtils() {
    }

    /** The user name of the user info ("login:password@host"). */
    public static Optional<String> getLogin(URI uri) {
        // getUserInfo returns the decoded form, so escapes such as %40 come back as characters.
        String info = uri.getUserInfo();
        if (null == info) {
            return Optional.empty();
        }
        int colon = info.indexOf(':');
        // Splits at the first colon. For "bob:x:y" the login is "bob".
        return Optional.of(colon < 0 ? info : info.substring(0, colon));
    }

    /** The password of the user info, empty when the user info has none. */
    public static Optional<String> getPassword(URI uri) {
        String info = uri.getUserInfo();
        int colon = null == info ? -1 : info.indexOf(':');
        // Without a colon there is no password. "bob:" gives an empty password; "bob:x:y" gives
        // "x:y".
        return colon < 0 ? Optional.empty() : Optional.of(info.substring(colon + 1));
    }

    /**
     * The path of a hierarchical URI; for an opaque one (as "jar:file:/a.jar!/b") the scheme
     * specific part without its query.
     */
    public static String getFile(URI uri) {
        // A hierarchical URI has a decoded path. An opaque one has no path, so it takes the other
        // branch.
        if (!uri.isOpaque()) {
            return uri.getPath();
        }
        // java.net.URI parses no query in an opaque URI, so the text from '?' on is cut off here.
        // "jar:file:/a.jar!/b?x=1" gives "file:/a.jar!/b".
        String part = uri.getSchemeSpecificPart();
        int query = part.indexOf('?');
        return query < 0 ? part : part.substring(0, query);
    }

    /** The first value of a query parameter, decoded. */
    public static Optional<String> getParam(URI uri, String name) {
        // The raw query keeps an escaped & or = inside a value from splitting it before it is
        // decoded.
        String query = uri.isOpaque() ? opaqueQuery(uri) : uri.getRawQuery();
        if (null == query) {
            return Optional.empty();
        }
        // When a name repeats, the first pair wins. An empty query gives a single empty pair.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            // URLDecoder uses form decoding, so '+' turns into a space.
            if (name.equals(URLDecoder.decode(key, StandardCharsets.UTF_8))) {
                // A name with no '=' is present, with an empty value.
                return Optional.of(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return Optional.empty();
    }

    /** The port, empty when the URI names none. */
    public static Optional<Integer> getPort(URI uri) {
        // getPort returns -1 when the URI names no port.
        return uri.getPort() < 0 ? Optional.empty() : Optional.of(uri.getPort());
    }

    private static String opaqueQuery(URI uri) {
        // Raw, so each key and value is decoded only after splitting.
        String part = uri.getRawSchemeSpecificPart();
        int query = part.indexOf('?');
        return query < 0 ? null : part.substring(query + 1);
    }

}
