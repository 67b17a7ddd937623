/*
 * Stands in for URIs with an unknown scheme: the timestamp, size, listing, reading and copying
 * operations throw an IOException reporting the URI as not found. Everything else keeps the
 * CHandle defaults, so flags() is empty, exists() is false and the remaining operations throw as
 * unsupported.
 */
package net.aldadex.assira.io.uri.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.time.Instant;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.io.uri.URIHandle;
import net.aldadex.assira.io.uri.URIResolver;
import net.aldadex.assira.io.uri.URITime;

/**
 * URIHandler for unknown (invalid) schema
 *
 */
class CInvalidHandle extends CHandle {

    /**
     * Prefix of the not-found message, followed by the URI.
     */
    private static final String NFE = "File not found: ";

    private final URIResolver resolver;
    private final URI uri;

    public CInvalidHandle(URIResolver resolver, URI uri) {
        this.resolver = resolver;
        this.uri = uri;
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
    public Instant time(URITime ut) throws IOException {
        throw new IOException(NFE + uri);
    }

    @Override
    public long size() throws IOException {
        throw new IOException(NFE + uri);
    }

    @Override
    public CQuery<URIHandle> scan() throws IOException {
        throw new IOException(NFE + uri);
    }

    @Override
    public InputStream istream() throws IOException {
        throw new IOException(NFE + uri);
    }

    @Override
    public void copy(URIHandle target) throws IOException {
        // Throws before the target's ostream() is opened.
        throw new IOException(NFE + uri);
    }
}
