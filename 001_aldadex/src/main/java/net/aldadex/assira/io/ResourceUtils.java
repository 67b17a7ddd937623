/*
 * Locates classpath resources through a ClassLoader or a Class and turns them into URLs, input
 * streams, readers, decoded text or a copy in a file. Overloads without a loader use
 * ClassLoaderUtils.getDefault(). Readers, text and extraction are all built on stream, so a
 * missing resource reaches them as MissingResourceException before any further work is done.
 */
package net.aldadex.assira.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.MissingResourceException;

import net.aldadex.assira.reflection.util.ClassLoaderUtils;
import net.aldadex.assira.text.IOStrings;

/**
 * Resource utils.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static void extract(String resource, File target) throws IOException, MissingResourceException {
        extract(ClassLoaderUtils.getDefault(), resource, target);
    }

    public static void extract(ClassLoader loader, String resource, File target) throws IOException, MissingResourceException {
        // The input stream is opened first, so a missing resource throws before the target file is
        // created or truncated; try-with-resources closes both streams, also when the copy fails.
        try (InputStream istream = stream(loader, resource);
                OutputStream ostream = new BufferedOutputStream(new FileOutputStream(target))) {
            IOStreams.copy(istream, ostream);
        }
    }

    public static URL url(String resource) throws IOException {
        return url(ClassLoaderUtils.getDefault(), resource);
    }

    public static URL url(ClassLoader loader, String resource) throws IOException {
        URL url = loader.getResource(resource);
        if (null == url) {
            // A missing resource is turned into a MissingResourceException here, so callers never
            // receive a null URL or stream.
            throw new MissingResourceException("Resource not found: " + resource, null, resource);
        }
        return url;
    }

    /**
     * Class.getResource resolves a name without a leading '/' relative to the class's package,
     * unlike the ClassLoader overload, which takes names from the classpath root.
     */
    public static URL url(Class<?> loader, String resource) throws IOException {
        URL url = loader.getResource(resource);
        if (null == url) {
            throw new MissingResourceException("Resource not found: " + resource, null, resource);
        }
        return url;
    }

    public static InputStream stream(String resource) throws IOException {
        return stream(ClassLoaderUtils.getDefault(), resource);
    }

    /**
     * The returned stream belongs to the caller, who must close it.
     */
    public static InputStream stream(ClassLoader loader, String resource) throws IOException {
        InputStream stream = loader.getResourceAsStream(resource);
        if (null == stream) {
            throw new MissingResourceException("Resource not found: " + resource, null, resource);
        }
        return stream;
    }

    /**
     * Names are resolved relative to the class's package as in the Class-based url overload.
     */
    public static InputStream stream(Class<?> loader, String resource) throws IOException {
        InputStream stream = loader.getResourceAsStream(resource);
        if (null == stream) {
            throw new MissingResourceException("Resource not found: " + resource, null, resource);
        }
        return stream;
    }

    public static Reader reader(String resource, Charset charset) throws IOException {
        return reader(ClassLoaderUtils.getDefault(), resource, charset);
    }

    /**
     * Bytes are decoded with the given charset; closing the returned reader also closes the
     * underlying resource stream.
     */
    public static Reader reader(ClassLoader loader, String resource, Charset charset) throws IOException {
        return new InputStreamReader(stream(loader, resource), charset);
    }

    /**
     * The reader is created here and passed straight to IOStrings.read, which turns the whole
     * resource into one string.
     */
    public static String text(String resource, Charset charset) throws IOException {
        return IOStrings.read(reader(resource, charset));
    }

    public static String text(ClassLoader loader, String resource, Charset charset) throws IOException {
        return IOStrings.read(reader(loader, resource, charset));
    }


}
