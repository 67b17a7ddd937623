package net.aldadex.assira.io.uri;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Builds a URI from a scheme and a path, as "jar:" + "/a/b.jar!/c.txt", quoting the characters
 * a URI cannot hold, as spaces.
 */
public final class URIBuilder {

    private String scheme;
    private String path;

    public URIBuilder scheme(String scheme) {
        this.scheme = scheme;
        return this;
    }

    public URIBuilder path(String path) {
        this.path = path;
        return this;
    }

    /**
     * @throws IllegalArgumentException when the parts make no URI
     */
    public URI build() {
        try {
            // The three-argument constructor quotes illegal characters, so "/a b.jar" becomes
            // "/a%20b.jar". A null scheme gives a relative URI.
            return new URI(scheme, path, null);
        } catch (URISyntaxException cause) {
            // The checked exception becomes an unchecked one, so build() can be chained.
            throw new IllegalArgumentException(cause);
        }
    }
}
