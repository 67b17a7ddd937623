/*
 * Supplies default behaviour for URI handles, so a subclass only overrides what its scheme
 * supports. Unsupported operations throw an IOException naming the scheme. The rest is built from
 * a few primitives: ranged reads limit istream(), readers and writers wrap istream() and ostream()
 * with charset(), exists() reads flags(), and string-based move and copy resolve the target
 * through resolver(). scheme(), the error messages and the default charset all depend on
 * subclasses supplying uri() and resolver().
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

/**
 * Abstract handle for URIs
 *
 */
public abstract class CHandle implements URIHandle {

    /**
     * Prefix of every unsupported-operation message, followed by the scheme.
     */
    private static final String NSE = "Not supported by URIHandler: ";

    /*
     * Identification
     ******************************************************************************************************************/

    @Override
    public String scheme() throws IOException {
        // Relies on the subclass's uri().
        return uri().getScheme();
    }

    /*
     * Management
     ******************************************************************************************************************/
    @Override
    public void close() throws IOException {
    }

    @Override
    public File file() throws IOException {
        throw new IOException(NSE + scheme());
    }

    @Override
    public Path path() throws IOException {
        throw new IOException(NSE + scheme());
    }

    /*
     * Properties
     ******************************************************************************************************************/
    @Override
    public Charset charset() throws IOException {
        // Default when a subclass knows nothing better about the content.
        return Charsets.UTF8;
    }

    @Override
    public Set<URIFlags> flags() throws IOException {
        // An empty set, so exists() is false unless a subclass overrides flags().
        return URIFlags.collect();
    }

    @Override
    public boolean exists() throws IOException {
        // Goes through flags(), so a subclass overriding flags() gets a matching exists() without
        // overriding it too.
        return URIFlags.EXISTS.matches(this);
    }

    @Override
    public Instant time(URITime ut) throws IOException {
        throw new IOException(NSE + scheme() + " " + ut);
    }

    @Override
    public long size() throws IOException {
        throw new IOException(NSE + scheme());
    }

    /*
     * Hierarchy
     ******************************************************************************************************************/
    @Override
    public URIHandle parent() throws IOException {
        throw new IOException(NSE + scheme());
    }

    @Override
    public CQuery<URIHandle> scan() throws IOException {
        throw new IOException(NSE + scheme());
    }

    /*
     * Readers
     ******************************************************************************************************************/
    @Override
    public InputStream istream() throws IOException {
        throw new IOException(NSE + scheme());
    }

    @Override
    public InputStream istream(long begin) throws IOException {
        // Long.MAX_VALUE marks an open end, meaning read to the end of the resource.
        return istream(begin, Long.MAX_VALUE);
    }

    @Override
    public InputStream istream(long begin, long end) throws IOException {
        // Reads the resource from its start through istream() and leaves the range to
        // IOStreams.limit, for schemes with no native range access.
        return IOStreams.limit(istream(), begin, end);
    }

    /*
     * Writers
     ******************************************************************************************************************/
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
        final InputStream is = istream();
        // Uses charset(), so a subclass's own charset detection decides how the content is
        // decoded.
        final Charset cs = charset();
        return new InputStreamReader(is, cs);
    }

    @Override
    public Writer writer(Charset cs) throws IOException {
        return new OutputStreamWriter(ostream(), cs);
    }

    @Override
    public Writer writer() throws IOException {
        final OutputStream os = ostream();
        // Same charset source as reader(), so text written this way reads back with the same
        // decoding.
        final Charset cs = charset();
        return new OutputStreamWriter(os, cs);
    }

    /*
     * Commands
     ******************************************************************************************************************/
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
        // The resolved target is closed by try-with-resources whether or not the move succeeds.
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
        // The target stream is opened after the source, and both are closed in reverse order even
        // when copying fails; targets that send data on close, such as HTTP, report errors at that
        // point.
        try (InputStream istream = istream();
                OutputStream ostream = target.ostream()) {
            IOStreams.copy(istream, ostream);
        }
    }

}
