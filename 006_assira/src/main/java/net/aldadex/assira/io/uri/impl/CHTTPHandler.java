/*
 * Resolves http and https URIs to handles that turn each operation into an HttpURLConnection
 * request. Metadata such as flags, size, time and charset comes from a HEAD request, or from the
 * GET response once that has been opened. Reads use GET, ranged reads a separate GET with a Range
 * header, writes a POST, create a PUT and delete a DELETE. Every connection gets the same connect
 * timeout and, when the resolver knows a user matching the URI, a Basic Authorization header.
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
import net.aldadex.assira.io.OutputStreamWrapper;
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

/**
 * URIHandler for HTTP/HTTPS resources
 *
 */
public class CHTTPHandler implements URIHandler {

    private static final Logger LOGGER = LoggerUtils.getLogger();

    /**
     * Milliseconds, as setConnectTimeout expects; no read timeout is set, so a slow response is
     * waited for with the connection's default.
     */
    private static final int CONNECT_TIMEOUT = 1000;
    /**
     * Group 1 is the charset value after a semicolon and optional spaces, up to the next ';' or
     * space, so "text/html; charset=ISO-8859-1" yields "ISO-8859-1".
     */
    private static final Pattern RE_CHARSET = Pattern.compile(";[ ]*charset=([^; ]+)");
    /**
     * Returned by every handle's resolver() and asked by connect() for the user whose credentials
     * go into each request.
     */
    private final URIResolver resolver;

    public CHTTPHandler() {
        this.resolver = URIResolver.DEFAULT;
    }

    public CHTTPHandler(URIResolver resolver) {
        this.resolver = resolver;

    }

    @Override
    public URIHandle resolve(URI uri) throws IOException {
        // The handle is only built here; its constructor wraps the three connect calls in IOHandle
        // objects.
        return new CHttpHandle(uri);
    }

    @Override
    public Collection<String> schemes() {
        return Arrays.asList("http", "https");
    }

    /**
     * One per resolved URI, holding the HEAD, GET and POST connection handles that head(),
     * istream() and ostream() draw on.
     */
    private class CHttpHandle extends CHandle {

        private final URI uri;

        private final IOHandle<HttpURLConnection> head;

        private final IOHandle<HttpURLConnection> get;

        private final IOHandle<HttpURLConnection> post;

        public CHttpHandle(URI uri) {
            this.uri = uri;
            this.head = IOHandle.shared(() -> connect("HEAD"));
            this.get = IOHandle.shared(() -> connect("GET"));
            this.post = IOHandle.shared(() -> connect("POST"));
        }

        @Override
        public URIResolver resolver() {
            return CHTTPHandler.this.resolver;
        }

        @Override
        public URI uri() {
            return uri;
        }

        @Override
        public Charset charset() throws IOException {
            // A non-text or missing content type makes getContentCharset throw, so charset() fails
            // for binary resources.
            return getContentCharset(head().getContentType());
        }

        @Override
        public Set<URIFlags> flags() {
            // FILE is always reported. A non-2xx status or an HTTP failure, which is only logged,
            // gives just FILE, so callers cannot tell an error from an absent resource.
            final Set<URIFlags> re = URIFlags.collect(URIFlags.FILE);
            try {
                final HttpURLConnection c = head();

                if (!isSuccess(c)) {
                    return re;
                }
                re.add(URIFlags.EXISTS);
                re.add(URIFlags.READABLE);

                if (StringTraits.starts(c.getContentType(), "text/")) {
                    re.add(URIFlags.TEXT);
                } else {
                    re.add(URIFlags.BINARY);
                }

                // getContentLengthLong gives -1 when the server sends no length, so SIZE means a
                // length header was present.
                if (c.getContentLengthLong() >= 0L) {
                    re.add(URIFlags.SIZE);
                }

                // SEEK tells callers the server accepts byte ranges, which istream(begin, end)
                // requests.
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
            Instant re;
            if (ut == URITime.MODIFIED) {
                final HttpURLConnection c = head();
                // Without Last-Modified the Date header is used instead; getDate returns 0 when
                // that is missing too, which gives the epoch.
                if (null == c.getHeaderField("Last-Modified")) {
                    re = Instant.ofEpochMilli(c.getDate());
                } else {
                    re = new Date(c.getHeaderFieldDate("Last-Modified", 0L)).toInstant();
                }
            } else {
                // CHandle throws for every URITime, so only MODIFIED is answered.
                re = super.time(ut);
            }
            return re;
        }

        @Override
        public long size() throws IOException {
            final HttpURLConnection c = head();
            // Same 2xx test as isSuccess; a success with no length header returns -1.
            if (2 != c.getResponseCode() / 100) {
                throw new IOException(c.getResponseMessage());
            }
            return c.getContentLengthLong();
        }

        @Override
        public InputStream istream() throws IOException {
            // Once this GET is opened, head() answers metadata from it instead of sending a HEAD.
            return get.get().getInputStream();
        }

        @Override
        public InputStream istream(long begin, long end) throws IOException {
            // A fresh connection rather than the shared GET, so each range gets its own request
            // and headers.
            final HttpURLConnection c = connect("GET");
            // Long.MAX_VALUE is how CHandle.istream(begin) marks an open end, giving
            // "bytes=begin-"; begin 100 and end 200 give "bytes=100-199".
            if (end == Long.MAX_VALUE) {
                c.setRequestProperty("Range", "bytes=" + begin + "-");
            } else {
                // end is exclusive here, the last byte position of a Range is inclusive
                c.setRequestProperty("Range", "bytes=" + begin + "-" + (end - 1));
            }

            // A server that ignores Range answers with the whole body, which is then cut to
            // begin..end locally; a 206 body already holds only the range.
            if (c.getResponseCode() != 206) {
                return IOStreams.limit(c.getInputStream(), begin, end);
            } else {
                return c.getInputStream();
            }
        }

        @Override
        public OutputStream ostream() throws IOException {
            final HttpURLConnection c = post.get();
            // setDoOutput must come before connect(), since a connected HttpURLConnection rejects
            // that change.
            c.setDoOutput(true);
            c.connect();
            // The request, body included, goes out only when its response is asked for, so
            // closing the stream sends it and reports a failed status.
            return new OutputStreamWrapper(c.getOutputStream()) {
                @Override
                public void close() throws IOException {
                    super.close();
                    if (!isSuccess(c)) {
                        throw new IOException(c.getResponseCode() + ": " + c.getResponseMessage());
                    }
                }
            };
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
            // Reuses the GET response when it is already open, saving a HEAD round trip.
            return get.opened() ? get.get() : head.get();
        }

        private void execute(String method) throws IOException {
            HttpURLConnection c = connect(method);
            // getResponseCode sends the request, so the status is read before the connection is
            // dropped.
            final boolean success = CHTTPHandler.isSuccess(c);
            c.disconnect();
            if (!success) {
                throw new IOException(c.getResponseCode() + ": " + c.getResponseMessage());
            }
        }

        private HttpURLConnection connect(String method) throws IOException {
            // Each call opens a new connection; nothing is sent until a response code or stream is
            // requested.
            final HttpURLConnection c = (HttpURLConnection) uri.toURL().openConnection();
            c.setConnectTimeout(CONNECT_TIMEOUT);
            c.setRequestMethod(method);
            // Only the first user record matching the URI is applied; with none, the request
            // carries no Authorization header.
            resolver.users()
                    .match(uri)
                    .first()
                    .ifPresent(v -> CHTTPHandler.setAuthorizationHeader(c, v));

            return c;
        }
    }

    private static boolean isSuccess(HttpURLConnection c) throws IOException {
        // The hundreds digit of the status decides: 204 / 100 is 2 and succeeds, 302 / 100 is 3
        // and fails.
        return 2 == c.getResponseCode() / 100;
    }

    private static Charset getContentCharset(String type) throws IOException {
        // Null gives an IOException, a non-text type another; a text type without a charset
        // parameter gives UTF-8, so "text/plain" decodes as UTF-8.
        if (null == type) {
            throw new IOException("Unknown MIME type");
        } else if (!type.startsWith("text/")) {
            throw new IOException("Unsupported MIME type: " + type);
        }

        final Matcher hit = RE_CHARSET.matcher(type);
        if (!hit.find()) {
            return Charsets.UTF8;
        } else {
            // Charset.forName throws an unchecked exception for an unknown or illegal name.
            return Charset.forName(hit.group(1));
        }
    }

    private static void setAuthorizationHeader(HttpURLConnection connection, GenericMap<String> user) {
        // HTTP Basic credentials are "login:password" in Base64, a missing password being empty.
        // getBytes() uses the platform default charset.
        final String passphrase = user.get(UserProperty.LOGIN) + ":" + user.getOrDefault(UserProperty.PASSWORD, "");
        final String header = "Basic " + FormatBase64.format(passphrase.getBytes());

        connection.setRequestProperty("Authorization", header);
    }

}
