/*
 * Resolves jar: URIs of the form jar:file:<archive>!/<entry> into handles that read entries
 * through a java.util.zip.ZipFile. A handler-wide manager keeps one ZipFile per archive, opened on
 * first use and closed once every handle and stream using it has been released. Each handle
 * registers with the manager when built and unregisters on close(), and every open input stream
 * holds its own reference until closed. Lookup tries the entry as a directory first, and an
 * optional "charset" URI parameter sets the charset and marks the entry as text.
 */
package net.aldadex.assira.io.uri.impl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.file.NotDirectoryException;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.generic.ValueUtils;
import net.aldadex.assira.io.IOHandle;
import net.aldadex.assira.io.InputStreamWrapper;
import net.aldadex.assira.io.uri.URIBuilder;
import net.aldadex.assira.io.uri.URIFlags;
import net.aldadex.assira.io.uri.URIHandle;
import net.aldadex.assira.io.uri.URIHandler;
import net.aldadex.assira.io.uri.URIResolver;
import net.aldadex.assira.io.uri.URITime;
import net.aldadex.assira.io.uri.URIUtils;
import net.aldadex.assira.text.StringTraits;
import net.aldadex.assira.text.StringUtils;

/**
 * URIHandler for JAR archive.
 *
 */
@SuppressWarnings("PublicInnerClass")
public class CJarHandler implements URIHandler {

    /**
     * Shared by all handles of this handler, so handles on the same archive share one open
     * ZipFile.
     */
    private final JARManager man = new JARManager();
    private final URIResolver resolver;

    public CJarHandler() {
        this.resolver = URIResolver.DEFAULT;
    }

    public CJarHandler(URIResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public URIHandle resolve(URI uri) {
        return new CJarHandle(uri);
    }

    @Override
    public Collection<String> schemes() {
        return Arrays.asList("jar");
    }

    private static String[] split(URI uri) {
        final String file = URIUtils.getFile(uri);
        // A file part of "file:/tmp/a.jar!/dir/x.txt" splits into "/tmp/a.jar" and "dir/x.txt";
        // the limit of 2 keeps later "!/" inside the entry name, and without any "!/" the single
        // element makes path[1] throw.
        return StringUtils.removePrefix(file, "file:").split("!/", 2);
    }

    /**
     * This is the inverse of split(): it builds "jar:file:" + jar + "!/" + file.
     */
    private static URI concat(File jar, String file) {
        return new URIBuilder().scheme("jar").path("file:" + jar + "!/" + file).build();
    }

    private class CJarHandle extends CHandle {

        public final URI uri;
        public final File jar;
        public final String file;
        public final Charset charset;
        public final boolean text;
        /**
         * Evaluated through IOHandle.shared; it holds null when the archive has no such entry.
         */
        public final IOHandle<ZipEntry> entry;

        public CJarHandle(URI uri) {
            this(uri, URIUtils.getParam(uri, "charset"), split(uri));
        }

        private CJarHandle(URI uri, Optional<String> charset, String... path) {
            this.uri = uri;
            this.jar = new File(path[0]);
            this.file = path[1];
            // UTF-8 when the URI has no charset parameter; only an explicit parameter marks the
            // entry as text.
            this.charset = Charset.forName(charset.orElse("UTF-8"));
            this.text = charset.isPresent();
            this.entry = IOHandle.shared(() -> {
                // The directory form is tried first, so a name "dir" finds the entry "dir/" when
                // it exists.
                final ZipEntry edir = man.shared(jar).getEntry(file + "/");
                if (edir != null) {
                    return edir;
                } else {
                    return man.shared(jar).getEntry(file);
                }
            });

            // Counts this handle as a user of the archive without opening it; close() undoes this.
            man.open(jar);
        }

        public CJarHandle(File jar, String file) {
            // Handles built this way carry no charset parameter, so their entries report BINARY
            // rather than TEXT.
            this(concat(jar, file), Optional.empty(), jar.toString(), file);
        }

        @Override
        public void close() throws IOException {
            // The last release closes the shared ZipFile.
            man.close(jar);
        }

        @Override
        public URIResolver resolver() {
            return CJarHandler.this.resolver;
        }

        @Override
        public String scheme() {
            return "jar";
        }

        @Override
        public URI uri() {
            return uri;
        }

        @Override
        public Charset charset() {
            return charset;
        }

        @Override
        public boolean exists() throws IOException {
            return null != entry.get();
        }

        @Override
        public Set<URIFlags> flags() throws IOException {
            final ZipEntry attr = entry.get();

            final Set<URIFlags> flags = URIFlags.collect();
            
            if (null == attr) {
                return flags;
            }
            flags.add(URIFlags.EXISTS);

            if (attr.isDirectory()) {
                flags.add(URIFlags.DIR);
            } else {
                flags.add(URIFlags.FILE);
                flags.add(URIFlags.READABLE);

                // ZipEntry.getSize returns -1 when the size is unknown.
                if (-1 != attr.getSize()) {
                    flags.add(URIFlags.SIZE);
                }

                if (text) {
                    flags.add(URIFlags.TEXT);
                } else {
                    flags.add(URIFlags.BINARY);
                }
            }

            return flags;
        }

        @Override
        public Instant time(URITime ut) throws IOException {
            // A missing entry raises FileNotFoundException, while a timestamp the archive does not
            // store raises the unchecked UnsupportedOperationException.
            final ZipEntry attr = info();
            FileTime ft = null;

            switch (ut) {
                case ACCESSED:
                    ft = attr.getLastAccessTime();
                    break;
                case CREATED:
                    ft = attr.getCreationTime();
                    break;
                case MODIFIED:
                    ft = attr.getLastModifiedTime();
                    break;
                default:
                    throw new UnsupportedOperationException("Not supported attribute: " + ut);
            }

            if (null == ft) {
                throw new UnsupportedOperationException("Unknown value of attribute: " + ut);
            }

            return ft.toInstant();
        }

        @Override
        public long size() throws IOException {
            // A directory's size is its count of direct children, as scan() lists them; a file
            // entry gives its byte size, -1 when unknown.
            return info().isDirectory()
                    ? children().count()
                    : info().getSize();
        }

        @Override
        public URIHandle parent() {
            // "dir/x.txt" gives parent "dir"; a top-level "x.txt" gives null from getParent,
            // mapped to "", the archive root.
            return new CJarHandle(jar, ValueUtils.or(new File(file).getParent(), ""));
        }

        @Override
        public CQuery<URIHandle> scan() throws IOException {
            // An empty name is the archive root, which may be listed without a matching entry.
            if (!file.isEmpty() && !info().isDirectory()) {
                throw new NotDirectoryException(file);
            }

            return CQuery.from()
                    .stream(this::children)
                    .map(e -> new CJarHandle(jar, e.getName()));
        }

        /**
         * The entries directly under this one, as scan() lists them.
         */
        private Stream<? extends ZipEntry> children() throws IOException {
            return man.shared(jar).stream().filter(e -> isChildren(StringUtils.trim(file, '/'), e));
        }

        /**
         * A direct child starts with the parent name and '/' and has no further '/' in the rest.
         * With parent "a", "a/b" qualifies and "a/b/c" and "a.txt" do not.
         */
        private boolean isChildren(String parent, ZipEntry e) {
            final String name = StringUtils.trim(e.getName(), '/');

            if (parent.equals(name)) {
                return false;
            }

            if (!parent.isEmpty() && !name.startsWith(parent + "/")) {
                return false;
            }

            final String subpath = StringUtils.trim(name.substring(file.length()), '/');
            return !StringTraits.contains(subpath, '/');
        }

        @Override
        public InputStream istream() throws IOException {
            // The entry is checked before registering, so a missing entry throws without touching
            // the counter.
            final ZipEntry e = info();
            // This extra reference keeps the ZipFile open while the stream is read, even after the
            // handle is closed.
            man.open(jar);

            final InputStream is;
            try {
                is = man.shared(jar).getInputStream(e);
            } catch (IOException | RuntimeException ex) {
                // Releases the reference on failure, since no wrapper will exist to release it.
                man.close(jar);
                throw ex;
            }

            return new InputStreamWrapper(is) {
                @Override
                public void close() throws IOException {
                    super.close();
                    man.close(jar);
                }

            };
        }

        private ZipEntry info() throws IOException {
            final ZipEntry attr = entry.get();

            if (null == attr) {
                throw new FileNotFoundException("File not found: " + file);
            }

            return attr;
        }
    }

    /**
     * Opens each archive as a ZipFile and closes it on disconnect; reset has nothing to do, since
     * a returned ZipFile keeps no per-use state.
     */
    private static final class JARManager extends CHandleManager<File, ZipFile> {

        @Override
        protected void disconnect(ZipFile zip) throws IOException {
            zip.close();
        }

        @Override
        protected void reset(ZipFile zip) {
        }

        @Override
        protected ZipFile connect(File path) throws IOException {
            return new ZipFile(path);
        }

    }
}
