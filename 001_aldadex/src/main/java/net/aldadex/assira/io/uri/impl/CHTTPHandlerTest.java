/*
 * Starts a JDK HttpServer on a free loopback port whose one context serves the five bytes "hello",
 * and drives CHTTPHandler against it. The handler honours Range headers and reports a charset, a
 * modification time and Accept-Ranges. It records each Authorization header and each POST body in
 * seen, in arrival order, so tests can check what the client sent. The tests cover header-derived
 * charset, size and time, ranged reads, posting with a login, size after a ranged read, flags of a
 * missing resource and a login with no password.
 */
package net.aldadex.assira.io.uri.impl;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.aldadex.assira.io.uri.URIFlags;
import net.aldadex.assira.io.uri.URIHandle;
import net.aldadex.assira.io.uri.URIResolver;
import net.aldadex.assira.io.uri.URITime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static net.aldadex.assira.junit.NewAssert.*;

public class CHTTPHandlerTest {

    private static final byte[] BODY = "hello".getBytes(StandardCharsets.ISO_8859_1);

    /**
     * The server handles exchanges on its own threads while the test reads this list, hence a
     * concurrent list.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private final URIResolver resolver = new URIResolver().register(CHTTPHandler.class);
    private HttpServer server;
    private String base;

    /**
     * Serves "hello" with a charset, a modification time and byte ranges; notes each Authorization
     * header and POST body.
     */
    @Before
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.txt", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.txt";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange x) throws IOException {
        String auth = x.getRequestHeaders().getFirst("Authorization");
        if (null != auth) {
            seen.add(auth);
        }
        if ("POST".equals(x.getRequestMethod())) {
            seen.add(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A 204 with length -1 sends no body.
            x.sendResponseHeaders(204, -1);
        } else {
            String range = x.getRequestHeaders().getFirst("Range");
            // For "bytes=1-2" from is 1; with no Range header the whole body is sent from 0.
            int from = null == range ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            String last = null == range ? "" : range.replaceAll("bytes=\\d+-(\\d*)", "$1");
            // An empty end, as in "bytes=1-", runs to the last byte; "bytes=1-2" gives to = 3, an
            // exclusive end that yields "el".
            int to = last.isEmpty() ? BODY.length : Integer.parseInt(last) + 1;
            x.getResponseHeaders().add("Content-Type", "text/plain; charset=ISO-8859-2");
            x.getResponseHeaders().add("Last-Modified", "Sun, 15 Jun 2014 13:25:10 GMT");
            x.getResponseHeaders().add("Accept-Ranges", "bytes");
            // A HEAD reply carries only the length given in its headers.
            x.getResponseHeaders().add("Content-Length", String.valueOf(to - from));
            boolean head = "HEAD".equals(x.getRequestMethod());
            // 206 marks a partial reply, and for HEAD the length -1 suppresses the body.
            x.sendResponseHeaders(null == range ? 200 : 206, head ? -1 : to - from);
            if (!head) {
                x.getResponseBody().write(BODY, from, to - from);
            }
        }
        x.close();
    }

    @Test
    public void testHandle() throws IOException {
        try (URIHandle h = resolver.resolve(base)) {
            // The charset comes from the Content-Type parameter the server sends.
            assertEquals("ISO-8859-2", h.charset().name());
            assertEquals(5, h.size());
            assertEquals(Instant.parse("2014-06-15T13:25:10Z"), h.time(URITime.MODIFIED));
        }
        // Long.MAX_VALUE as the end reads to the last byte, giving "ello".
        try (URIHandle h = resolver.resolve(base); InputStream in = h.istream(1, Long.MAX_VALUE)) {
            assertEquals("ello", new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
        }
        try (URIHandle h = resolver.resolve(base); InputStream in = h.istream(1, 3)) {
            // The end 3 is exclusive: bytes 1 and 2 give "el".
            assertEquals("el", new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
        }
        // Putting u:p@ into the authority gives the handler a login. The server sees it as the
        // first Basic header, and the written text arrives as the POST body.
        try (URIHandle h = resolver.resolve(base.replace("//", "//u:p@")); OutputStream out = h.ostream()) {
            out.write("posted".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(List.of("Basic dTpw", "posted"), seen);
    }

    @Test
    public void testRangeThenSize() throws IOException {
        try (URIHandle h = resolver.resolve(base)) {
            try (InputStream in = h.istream(1, 3)) {
                assertEquals("el", new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
            }
            // After a ranged read, size is still the full 5, not the length of the range.
            assertEquals(5, h.size());
        }
    }

    @Test
    public void testFlagsOfFailure() throws IOException {
        try (URIHandle h = resolver.resolve(base.replace("a.txt", "b.txt"))) {
            // No context matches b.txt, so the server answers 404, and only FILE is reported,
            // without EXISTS or READABLE.
            assertEquals(Set.of(URIFlags.FILE), h.flags());
        }
    }

    @Test
    public void testLoginWithoutPassword() throws IOException {
        try (URIHandle h = resolver.resolve(base.replace("//", "//u@"))) {
            assertEquals(5, h.size());
        }
        // A login without a password still produces a Basic header, and the request succeeds.
        assertEquals(List.of("Basic dTo="), seen);
    }
}
