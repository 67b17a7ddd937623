/*
 * Serves http and https URIs through HttpURLConnection. resolve wraps each URI in a handle that
 * holds shared HEAD, GET and POST connections, each built from a supplier that calls connect.
 * Metadata such as flags, charset, size and modification time is read from response headers. Those
 * headers come from the GET connection once it has been opened, and otherwise from the HEAD
 * connection, so reading the stream first saves a second request. Ranged reads, PUT and DELETE
 * each open a fresh connection, and every connection gets the same connect timeout and optional
 * Basic credentials.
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

@SuppressWarnings("checkstyle:AnnotationUseStyle")
public class CHTTPHandler implements URIHandler {

    private static final Logger LOGGER = LoggerUtils.getLogger();

    /**
     * Connect timeout in milliseconds, passed to setConnectTimeout; it bounds only establishing
     * the connection, and no read timeout is set here.
     */
    private static final int CONNECT_TIMEOUT = 1000;

    /**
     * Captures the charset parameter of a Content-Type, e.g. "text/html; charset=ISO-8859-1" gives
     * group 1 "ISO-8859-1"; the value stops at the next semicolon or space.
     */
    private static final Pattern RE_CHARSET = Pattern.compile(";[ ]*charset=([^; ]+)");

    private final URIResolver resolver;

    public CHTTPHandler() {
        this.resolver = URIResolver.DEFAULT;
    }

    public CHTTPHandler(URIResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public URIHandle resolve(URI uri) {
        // Each call builds a new handle, so two handles for the same URI never share connections.
        return new CHttpHandle(uri);
    }

    @Override
    public Collection<String> schemes() {
        return Arrays.asList("http", "https");
    }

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
            return this.uri;
        }

        @Override
        public Charset charset() throws IOException {
            // Throws IOException when the response has no Content-Type or a type outside text/, as
            // enforced by getContentCharset.
            return CHTTPHandler.getContentCharset(head().getContentType());
        }

        @Override
        public Set<URIFlags> flags() {
            // FILE is set in every case; an IOException from the request is logged rather than
            // thrown, and whatever flags were already added are returned.
            final Set<URIFlags> re = URIFlags.collect(URIFlags.FILE);

            try {
                final HttpURLConnection c = head();

                // EXISTS and READABLE depend on a 2xx status, but the TEXT/BINARY, SIZE and SEEK
                // checks below run whatever the status.
                if (isSuccess(c)) {
                    re.add(URIFlags.EXISTS);
                    re.add(URIFlags.READABLE);
                }

                if (StringTraits.starts(c.getContentType(), "text/")) {
                    re.add(URIFlags.TEXT);
                } else {
                    re.add(URIFlags.BINARY);
                }

                // getContentLengthLong returns -1 when the length is not known, so SIZE means a
                // Content-Length was sent.
                if (c.getContentLengthLong() >= 0) {
                    re.add(URIFlags.SIZE);
                }

                // "Accept-Ranges: bytes" advertises byte-range support, which istream(begin, end)
                // relies on to get a 206 reply.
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
             // Without a Last-Modified header the response Date header is used instead; if that is
             // missing too, getDate returns 0 and the result is the epoch. Other time kinds go to
             // CHandle.
             if (ut == URITime.MODIFIED) {
                final HttpURLConnection c = head();
                if (null == c.getHeaderField("Last-Modified")) {
                    return Instant.ofEpochMilli(c.getDate());
                }
                return new Date(c.getHeaderFieldDate("Last-Modified", 0)).toInstant();
            }
            return super.time(ut);
        }

        @Override
        public long size() throws IOException {
            final HttpURLConnection c = head();

            // Integer division keeps only the status class, e.g. 404 / 100 = 4, so anything
            // outside 2xx raises an IOException carrying the reason phrase.
            if (2 != c.getResponseCode() / 100) {
                throw new IOException(c.getResponseMessage());
            }

            return c.getContentLengthLong();
        }

        @Override
        public InputStream istream() throws IOException {
            // Uses the shared GET connection, whose headers head() then reuses for metadata.
            return get.get().getInputStream();
        }

        @Override
        public InputStream istream(long begin, long end) throws IOException {
            // Range must be set before the response is read, so each ranged read opens its own
            // GET connection instead of the shared one.
            final HttpURLConnection c = connect("GET");

            // Long.MAX_VALUE marks an open end, giving e.g. "bytes=100-"; HTTP range ends are
            // inclusive, so begin 0 and end 99 ask for 100 bytes.
            if (end == Long.MAX_VALUE) {
                c.setRequestProperty("Range", "bytes=" + begin + "-");
            } else {
                c.setRequestProperty("Range", "bytes=" + begin + "-" + end);
            }

            // server ignored the range request (no 206 Partial Content), so cut the stream locally
            if (c.getResponseCode() != 206) {
                return IOStreams.limit(c.getInputStream(), begin, end);
            } else {
                return c.getInputStream();
            }
        }

        @Override
        public OutputStream ostream() throws IOException {
            // setDoOutput must be set before connect, because an opened connection rejects that
            // change; the request body is whatever the caller writes to the returned stream.
            final HttpURLConnection c = post.get();
            c.setDoOutput(true);
            c.connect();
            return c.getOutputStream();
        }

        @Override
        public void create() throws IOException {
            // PUT is sent without a body; create and delete both raise an IOException with the
            // status code and message on a non-2xx reply.
            execute("PUT");
        }

        @Override
        public void delete() throws IOException {
            execute("DELETE");
        }

        private HttpURLConnection head() throws IOException {
            // Prefers the already opened GET connection so that metadata calls after istream()
            // issue no separate HEAD request.
            return get.opened() ? get.get() : head.get();
        }

        private void execute(String method) throws IOException {
            final HttpURLConnection c = connect(method);
            // Reading the status code is what sends the request; the connection is disconnected
            // whether or not the request succeeded.
            final boolean success = isSuccess(c);
            c.disconnect();
            if (!success) {
                throw new IOException(c.getResponseCode() + ": " + c.getResponseMessage());
            } 
        }

        private HttpURLConnection connect(String method) throws IOException {

            // openConnection only prepares the request; nothing is sent until the first response
            // accessor is called, which is why callers can still set Range or output mode.
            final HttpURLConnection c = (HttpURLConnection) uri.toURL().openConnection();

            c.setConnectTimeout(CONNECT_TIMEOUT);
            c.setRequestMethod(method);

            // Only the first user entry the resolver finds for this URI is applied; when there is
            // none, the request goes out without an Authorization header.
            CHTTPHandler.this.resolver.users().find(uri)
                    .first()
                    .ifPresent(v -> CHTTPHandler.setAuthorizationHeader(c, v));

            return c;

        }
    }

    private static boolean isSuccess(HttpURLConnection c) throws IOException {
        return 2 == c.getResponseCode() / 100;
    }

    private static Charset getContentCharset(String type) throws IOException {
        if (null == type) {
            throw new IOException("Unknown MIME type");
        }

        // Only text types carry a charset here; any other MIME type is rejected instead of being
        // given a default.
        if (!type.startsWith("text/")) {
            throw new IOException("Unsupported MIME type: " + type);
        }

        final Matcher hit = RE_CHARSET.matcher(type);
        if (!hit.find()) {
            // With no charset parameter, e.g. plain "text/plain", UTF-8 is assumed.
            return Charsets.UTF8;
        }

        // Charset.forName throws an unchecked exception for an illegal or unsupported name, and
        // that exception is not converted to IOException.
        return Charset.forName(hit.group(1));
    }

    private static void setAuthorizationHeader(
            HttpURLConnection connection,
            GenericMap<String> user
    ) {
        final String passphrase = user.get(UserProperty.LOGIN) + ":" + user.get(UserProperty.PASSWORD);
        // Basic scheme: the string "login:password" is Base64-encoded and prefixed with "Basic ".
        final String header = "Basic " + FormatBase64.format(passphrase.getBytes());
        connection.setRequestProperty("Authorization", header);
    }

}
