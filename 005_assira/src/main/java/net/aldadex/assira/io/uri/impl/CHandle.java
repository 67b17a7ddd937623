/*
 * Partial URIHandle base in which every unsupported operation throws an IOException naming the
 * scheme, so a subclass overrides only what its scheme can do. Derived operations are built from a
 * few primitives: ranged input and readers come from istream(), writers come from ostream(), and
 * string-target move/copy go through resolver(). A subclass that only implements istream() can
 * still be read, sliced, decoded and copied into any target that supplies ostream().
 */
package net.aldadex.assira.io.uri.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Set;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.io.IOStreams;
import net.aldadex.assira.io.uri.URIFlags;
import net.aldadex.assira.io.uri.URIHandle;
import net.aldadex.assira.io.uri.URITime;
import net.aldadex.assira.text.Charsets;

abstract class CHandle implements URIHandle {

    /**
     * Prefix for every unsupported-operation message; with the jar scheme a message reads "Not
     * supported by URIHandler: jar".
     */
    private static final String NSE = "Not supported by URIHandler: ";

    @Override
    public String scheme() {
        // uri() is left to the subclass, so the scheme comes from whatever URI it reports.
        return uri().getScheme();
    }

    @Override
    public void close() throws IOException {
        // nop
    }

    @Override
    public File file() throws IOException {
        throw new IOException(NSE + scheme());
    }

    @Override
    public Path path() throws IOException {
        throw new IOException(NSE + scheme());
    }

    @Override
    public Charset charset() throws IOException {
        // UTF-8 is the default for reader() and writer() unless a subclass overrides charset().
        return Charsets.UTF8;
    }

    @Override
    public Set<URIFlags> flags() throws IOException {
        return URIFlags.empty();
    }

    @Override
    public boolean exists() throws IOException {
        // Existence is decided by the EXISTS flag matching this handle, not by a separate probe;
        // subclasses can override it with a direct check.
        return URIFlags.EXISTS.matches(this);
    }

    @Override
    public Instant time(URITime ut) throws IOException {
        throw new IOException(NSE + scheme() + ' ' + ut);
    }

    @Override
    public long size() throws IOException {
        throw new IOException(NSE + scheme());
    }

    @Override
    public URIHandle parent() throws IOException {
        throw new IOException(NSE + scheme());
    }

    @Override
    public CQuery<URIHandle> scan() throws IOException {
        throw new IOException(NSE + scheme());
    }

    @Override
    public InputStream istream() throws IOException {
        throw new IOException(NSE + scheme());
    }

    @Override
    public InputStream istream(long begin) throws IOException {
        // Long.MAX_VALUE as the end offset means "to the end of the stream".
        return istream(begin, Long.MAX_VALUE);
    }

    @Override
    public InputStream istream(long begin, long end) throws IOException {
        // Opens the whole stream and lets IOStreams.limit restrict it to the begin..end range, so
        // a subclass without native seeking still supports ranged reads.
        return IOStreams.limit(istream(), begin, end);
    }

    @Override
    public OutputStream ostream() throws IOException {
        throw new IOException(NSE + scheme());
    }

    @Override
    public Reader reader(Charset cs) throws IOException {
        return new InputStreamReader(istream(), cs);
    }

    @Override
    public Reader reader() throws IOException {
        return reader(charset());
    }

    @Override
    public Writer writer(Charset cs) throws IOException {
        return new OutputStreamWriter(ostream(), cs);
    }

    @Override
    public Writer writer() throws IOException {
        return writer(charset());
    }

    @Override
    public void delete() throws IOException {
        throw new IOException(NSE + scheme());
    }

    @Override
    public void create() throws IOException {
        throw new IOException(NSE + scheme());
    }

    @Override
    public void move(String target) throws IOException {
        // The resolved target is itself a handle and is closed by try-with-resources once the move
        // finishes or fails.
        try (URIHandle t = resolver().resolve(target)) {
            move(t);
        }
    }

    @Override
    public void move(URIHandle target) throws IOException {
        throw new IOException(NSE + scheme());
    }

    @Override
    public void copy(String target) throws IOException {
        try (URIHandle t = resolver().resolve(target)) {
            copy(t);
        }
    }

    @Override
    public void copy(URIHandle target) throws IOException {

        // Byte-level copy that needs only a readable source and a writable target; both streams
        // are closed even when the copy throws.
        try (InputStream istream = istream(); OutputStream ostream = target.ostream()) {
            IOStreams.copy(istream, ostream);
        }
    }
}
