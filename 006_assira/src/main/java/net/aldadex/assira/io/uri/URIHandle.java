package net.aldadex.assira.io.uri;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Set;

import net.aldadex.assira.collection.query.CQuery;

/**
 * Handle to one resource named by a URI: its properties, its place in the hierarchy, its streams
 * and the commands on it. A handle may hold connections or open files until it is closed.
 */
public interface URIHandle extends Closeable {

    /**
     * The resolver that made this handle; targets named by string resolve through it.
     */
    URIResolver resolver();

    URI uri();

    String scheme() throws IOException;

    /**
     * Releases the connections and open files the handle holds.
     */
    @Override
    void close() throws IOException;

    /**
     * The local file, where the scheme has one.
     */
    File file() throws IOException;

    Path path() throws IOException;

    /**
     * The charset of the text behind the handle.
     */
    Charset charset() throws IOException;

    /**
     * What the resource is and allows now; empty for a missing resource.
     */
    Set<URIFlags> flags() throws IOException;

    /**
     * Holds the same fact that EXISTS reports through flags().
     */
    boolean exists() throws IOException;

    Instant time(URITime ut) throws IOException;

    /**
     * Length in bytes; for a directory the number of its entries.
     */
    long size() throws IOException;

    URIHandle parent() throws IOException;

    /**
     * The direct children of a directory.
     */
    CQuery<URIHandle> scan() throws IOException;

    InputStream istream() throws IOException;

    /**
     * The bytes from begin on.
     */
    InputStream istream(long begin) throws IOException;

    /**
     * The bytes from begin up to end; Long.MAX_VALUE as end reads to the end.
     */
    InputStream istream(long begin, long end) throws IOException;

    OutputStream ostream() throws IOException;

    Reader reader(Charset cs) throws IOException;

    /**
     * Reads with {@link #charset()}.
     */
    Reader reader() throws IOException;

    Writer writer(Charset cs) throws IOException;

    /**
     * Writes with {@link #charset()}.
     */
    Writer writer() throws IOException;

    void delete() throws IOException;

    /**
     * Makes an empty resource.
     */
    void create() throws IOException;

    /**
     * A string target is resolved through resolver(). The handle overload takes a target that has
     * already been resolved.
     */
    void move(String target) throws IOException;

    void move(URIHandle target) throws IOException;

    /**
     * A string target is resolved through resolver(), as in move.
     */
    void copy(String target) throws IOException;

    void copy(URIHandle target) throws IOException;
}
