/*
 * Serves http and https URIs as handles backed by HttpURLConnection. Each handle opens its
 * connections lazily through connect, which sets the method, a one-second connect timeout and,
 * when the resolver knows a user with a password for the URI, a Basic Authorization header.
 * Metadata such as flags, size, modification time and charset comes from head(), which prefers an
 * already opened GET connection over a separate HEAD request. Whole reads use the shared GET
 * connection, ranged reads a fresh GET, writes the shared POST connection, and create and delete a
 * one-shot PUT or DELETE.
 */
package net.aldadex.assira.io.uri.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.Charset;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.aldadex.assira.collection.prototype.GenericMap;
import net.aldadex.assira.credentials.UserProperty;
import net.aldadex.assira.io.IOHandle;
import net.aldadex.assira.io.IOStreams;
import net.aldadex.assira.io.uri.URIFlags;
import net.aldadex.assira.io.uri.URIHandle;
import net.aldadex.assira.io.uri.URIHandler;
import net.aldadex.assira.io.uri.URIResolver;
import net.aldadex.assira.io.uri.URITime;
import net.aldadex.assira.text.Charsets;
import net.aldadex.assira.text.FormatBase64;
import net.aldadex.assira.text.StringTraits;
import net.aldadex.assira.trace.LoggerUtils;

import org.slf4j.Logger;

public class CHTTPHandler implements URIHandler {

    private final static Logger LOGGER = LoggerUtils.getLogger();

    private final static int CONNECT_TIMEOUT = 1000;

    /**
     * Captures the charset parameter of a Content-Type value up to the next semicolon or space,
     * e.g. "text/html; charset=ISO-8859-1" yields ISO-8859-1.
     */
    private final static Pattern RE_CHARSET = Pattern.compile(";[ ]*charset=([^; ]+)");

    /**
     * Supplies the user store used for authentication and is what every handle's resolver()
     * returns.
     */
    private final URIResolver resolver;

    public CHTTPHandler() {
        resolver = URIResolver.DEFAULT;
    }

    public CHTTPHandler(URIResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public URIHandle resolve(URI uri) {
        return new CHttpHandle(uri);
    }

    @Override
    public Collection<String> schemes() {
        return Arrays.asList("http", "https");
    }

    private class CHttpHandle extends CHandle {

        private final URI uri;

        /**
         * Each connection is created only when first requested; head() switches to the GET one
         * once it is open, so metadata queries after a read do not issue a HEAD request.
         */
        private final IOHandle<HttpURLConnection> head;
        private final IOHandle<HttpURLConnection> get;
        private final IOHandle<HttpURLConnection> post;

        public CHttpHandle(URI uri) {
            this.uri = uri;
            head = IOHandle.shared(() -> connect("HEAD"));
            get  = IOHandle.shared(() -> connect("GET"));
            post = IOHandle.shared(() -> connect("POST"));
        }

        @Override
        public URIResolver resolver() {
            return resolver;
        }

        @Override
        public URI uri() {
            return uri;
        }

        @Override
        public Charset charset() throws IOException {
            return CHTTPHandler.getContentCharset(head().getContentType());
        }

        /**
         * FILE is always set and the rest derive from the head() response; on an IOException the
         * warning is logged and the flags gathered so far are returned instead of failing.
         */
        @Override
        public Set<URIFlags> flags() {
            Set<URIFlags> re = URIFlags.collect(URIFlags.FILE);

            try {
                HttpURLConnection c = head();

                if (isSuccess(c)) {
                    re.add(URIFlags.EXISTS);
                    re.add(URIFlags.READABLE);
                }

                if (StringTraits.starts(c.getContentType(), "text/")) {
                    re.add(URIFlags.TEXT);
                } else {
                    re.add(URIFlags.BINARY);
                }

                // getContentLengthLong reports -1 when the length is unknown, so SIZE means size()
                // can return a real count.
                if(c.getContentLengthLong() >= 0) {
                    re.add(URIFlags.SIZE);
                }

                if (StringTraits.contains(c.getHeaderField("Accept-Ranges"), "bytes")) {
                    re.add(URIFlags.SEEK);
                }

            } catch (IOException cause) {
                LOGGER.warn("URI.flags: HTTP error", cause);
            }

            return re;
        }

        @Override
        public Instant time(URITime ut) throws IOException {
            // Without a Last-Modified header the response Date is used, which getDate gives as 0,
            // the epoch, when that is absent too; other time kinds go to CHandle.
            if(ut == URITime.MODIFIED) {
                HttpURLConnection c = head();
                if(null == c.getHeaderField("Last-Modified")) {
                    return Instant.ofEpochMilli(c.getDate());
                }
                return new Date(c.getHeaderFieldDate("Last-Modified", 0)).toInstant();
            }

            return super.time(ut);
        }

        @Override
        public long size() throws IOException {
            HttpURLConnection c = head();
            // Integer division keeps only the status class, e.g. 206 / 100 = 2, so any 2xx passes;
            // the result can still be -1 when the server sent no length.
            if(2 != c.getResponseCode() / 100) {
                throw new IOException(c.getResponseMessage());
            }
            return c.getContentLengthLong();
        }

        @Override
        public InputStream istream() throws IOException {
            return get.get().getInputStream();
        }

        @Override
        public InputStream istream(long begin, long end) throws IOException {
            // The Range header is set on a fresh GET connection of its own, so it always takes
            // effect regardless of the shared GET connection's state.
            HttpURLConnection c =  connect("GET");
            // Long.MAX_VALUE marks an open end, giving "bytes=100-"; otherwise both bounds go into
            // the header, e.g. begin 100 and end 199 give "bytes=100-199".
            if(end == Long.MAX_VALUE) {
                c.setRequestProperty("Range", "bytes=" + begin + "-");
            } else {
                c.setRequestProperty("Range", "bytes=" + begin + "-" + end);
            }

            // Any status other than 206 Partial Content means the server did not apply the range,
            // so the stream is passed through IOStreams.limit with the same bounds.
            if(c.getResponseCode() != 206) {
                return IOStreams.limit(c.getInputStream(), begin, end);
            }

            return c.getInputStream();
        }

        @Override
        public OutputStream ostream() throws IOException {
            HttpURLConnection c = post.get();
            // Output has to be enabled before connect(), because HttpURLConnection refuses
            // setDoOutput once connected.
            c.setDoOutput(true);
            c.connect();
            return c.getOutputStream();
        }

        @Override
        public void create() throws IOException {
            execute("PUT");
        }

        @Override
        public void delete() throws IOException {
            execute("DELETE");
        }

        private HttpURLConnection head() throws IOException {
            return get.opened() ? get.get() : head.get();
        }

        private void execute(String method) throws IOException {
            HttpURLConnection c = connect(method);
            // The status is read before disconnect; a failure reports code and message, e.g. "404:
            // Not Found".
            boolean success =  isSuccess(c);
            c.disconnect();

            if (!success) {
                throw new IOException(c.getResponseCode() + ": " + c.getResponseMessage());
            }
        }

        private HttpURLConnection connect(String method) throws IOException {
            // openConnection does not contact the server yet, so the method and headers set below
            // still take effect; the request goes out on the first response or stream call.
            HttpURLConnection c = (HttpURLConnection) uri.toURL().openConnection();
            c.setConnectTimeout(CONNECT_TIMEOUT);
            c.setRequestMethod(method);

            // Only the first user found for this URI with a non-empty password is used; without
            // one the request carries no Authorization header.
            resolver.users().find(uri)
                .filter((v) -> StringTraits.isNotEmpty(v.get(UserProperty.PASSWORD)))
                .first()
                .ifPresent(v -> setAuthorizationHeader(c, v));

            return c;
        }

    }

    private static boolean isSuccess(HttpURLConnection c) throws IOException {
        return 2 == c.getResponseCode() / 100;
    }

    /**
     * Only text types are accepted: a null or non-"text/" type throws, a text type without a
     * charset parameter means UTF-8, and an unknown charset name makes Charset.forName throw.
     */
    private static Charset getContentCharset(String type) throws IOException {
        if(null == type) {
            throw new IOException("Unknown MIME type");
        }

        if(!type.startsWith("text/")) {
            throw new IOException("Unsupported MIME type: " + type);
        }

        Matcher hit = RE_CHARSET.matcher(type);

        if(!hit.find()) {
            return Charsets.UTF8;
        }

        return Charset.forName(hit.group(1));
    }

    private static void setAuthorizationHeader(HttpURLConnection connection, GenericMap<String> user) {
        // HTTP Basic credentials are the login and password joined by a colon, encoded as UTF-8
        // and then Base64.
        String passphrase = user.get(UserProperty.LOGIN) + ":" + user.get(UserProperty.PASSWORD);
        String header = "Basic " + FormatBase64.format(passphrase.getBytes(Charsets.UTF8));
        connection.setRequestProperty("Authorization", header);
    }

}
