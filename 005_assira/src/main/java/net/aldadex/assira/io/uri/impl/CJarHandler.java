/*
 * Resolves "jar" URIs into handles for single entries or directories inside a zip archive, backed
 * by ZipFile. Each handle registers with the JARManager when constructed and unregisters in
 * close(), so all handles on one archive share a single ZipFile that is opened on first lookup and
 * closed when the last handle and stream are gone. Entry metadata comes from a lazily looked-up
 * ZipEntry, and listings are computed by filtering the whole entry list for direct children. Input
 * streams take their own usage count so they stay valid after the handle that opened them is
 * closed.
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.generic.ValueUtils;
import net.aldadex.assira.io.IOHandle;
import net.aldadex.assira.io.IOStreams;
import net.aldadex.assira.io.uri.URIBuilder;
import net.aldadex.assira.io.uri.URIFlags;
import net.aldadex.assira.io.uri.URIHandle;
import net.aldadex.assira.io.uri.URIHandler;
import net.aldadex.assira.io.uri.URIResolver;
import net.aldadex.assira.io.uri.URITime;
import net.aldadex.assira.io.uri.URIUtils;
import net.aldadex.assira.text.StringTraits;
import net.aldadex.assira.text.StringUtils;

public class CJarHandler implements URIHandler {

    /**
     * One manager per handler, so handles from the same handler share ZipFile instances per
     * archive File.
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

    // splits "file:<jar>!/<entry>" into jar path and entry name
    private static String[] split(URI uri) {
        String file = URIUtils.getFile(uri);
        String removed = StringUtils.removePrefix(file, "file:");
        // The limit of 2 splits only at the first "!/": "/lib/a.jar!/x/y.txt" gives "/lib/a.jar"
        // and "x/y.txt".
        return removed.split("!/", 2);
    }

    private static URI concat(File jar, String file) {
        return new URIBuilder().scheme("jar").path(jar + "!/" + file).build();
    }

    private class CJarHandle extends CHandle {

        public final URI uri;
        public final File jar;
        public final String file;
        public final Charset charset;
        /**
         * True only when the URI carries an explicit charset parameter; it decides the TEXT versus
         * BINARY flag.
         */
        public final boolean text;
        public final IOHandle<ZipEntry> entry;

        public CJarHandle(URI uri) {
            this(uri, URIUtils.getParam(uri, "charset"), CJarHandler.split(uri));
        }

        private CJarHandle(URI uri, Optional<String> charset, String... path) {
            this.uri = uri;
            this.jar = new File(path[0]);
            this.file = path[1];
            this.charset = Charset.forName(charset.orElse("UTF-8"));
            this.text = charset.isPresent();
            this.entry = IOHandle.shared(() -> {
                // Directories are usually stored with a trailing slash, so "dir/" is tried before
                // "dir"; a missing entry leaves the value null.
                ZipEntry edir = man.shared(jar).getEntry(file + "/");
                if (edir != null) {
                    return edir;
                }
                return man.shared(jar).getEntry(file);
            });
            // Registers this handle as a user of the archive; close() must be called to release
            // it, or the ZipFile stays open.
            man.open(jar);
        }

        public CJarHandle(File jar, String file) {
            // Handles built from an archive and entry path get no charset parameter, so they
            // report UTF-8 and the BINARY flag.
            this(concat(jar, file), Optional.empty(), jar.toString(), file);
        }

        @Override
        public void close() throws IOException {
            man.close(jar);
        }

        @Override
        public URIResolver resolver() {
            return resolver;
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
            // Unlike info(), this returns false instead of throwing when the entry is absent.
            return null != entry.get();
        }

        @Override
        public Set<URIFlags> flags() throws IOException {
            final ZipEntry attr = entry.get();
            final Set<URIFlags> flags = URIFlags.collect();

            if (null == attr) {
                return flags;
            }

            if (attr.isDirectory()) {
                flags.add(URIFlags.DIR);
            } else {
                flags.add(URIFlags.FILE);
                flags.add(URIFlags.READABLE);
                // ZipEntry reports -1 when the uncompressed size is unknown, in which case SIZE is
                // not advertised.
                if (-1L != attr.getSize()) {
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
            final ZipEntry attr = info();
            final FileTime ft;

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

            // Zip entries may omit any of these timestamps, so a missing one is reported as an
            // exception rather than a null Instant.
            if (null == ft) {
                throw new UnsupportedOperationException("Unknown value of attribute: " + ut);
            }
            return ft.toInstant();
        }

        @Override
        public long size() throws IOException {
            // For a directory the size is the number of direct children, found by scanning every
            // entry of the archive; for a file it is the entry's uncompressed size.
            return info().isDirectory()
                    ? man.shared(jar).stream().filter(e -> isChildren(StringUtils.trim(file, '/'), e)).count()
                    : info().getSize();
        }

        @Override
        public URIHandle parent() {
            // File.getParent() yields null for a single-segment name such as "a.txt", and the
            // empty string then selects the archive root. The new handle registers with the
            // manager, so the caller owns its close().
            return new CJarHandle(jar, (String) ValueUtils.or(new File(file).getParent(), ""));
        }

        @Override
        public CQuery<URIHandle> scan() throws IOException {
            // An empty entry path is the archive root, which usually has no entry of its own, so
            // it is listed without looking it up.
            if (!file.isEmpty() && !info().isDirectory()) {
                throw new NotDirectoryException(file);
            }
            // The entry list is read each time the query is streamed; each child handle opens its
            // own manager registration and must be closed.
            return CQuery.from()
                    .stream(() -> man.shared(jar).stream().filter(e -> isChildren(StringUtils.trim(file, '/'), e)))
                    .map(e -> new CJarHandle(jar, e.getName()));
        }

        private boolean isChildren(String parent, ZipEntry e) {
            final String name = StringUtils.trim(e.getName(), '/');
            if (parent.equals(name)) {
                return false;
            }
            if (!name.startsWith(parent.isEmpty() ? parent : parent + "/")) {
                return false;
            }
            // Example with file "dir": entry "dir/a/" trims to "dir/a", leaving subpath "a", a
            // child; "dir/a/b.txt" leaves "a/b.txt", which contains a slash and is rejected as a
            // grandchild.
            String subpath = StringUtils.trim(name.substring(file.length()), '/');
            return !StringTraits.contains(subpath, '/');
        }

        @Override
        public InputStream istream() throws IOException {
            // Looking the entry up first means a missing entry throws FileNotFoundException before
            // the usage count is touched.
            ZipEntry e = info();
            // The extra usage count keeps the ZipFile open for as long as the stream lives, even
            // if this handle is closed first; closing the stream releases it.
            man.open(jar);
            try {
                InputStream is = man.shared(jar).getInputStream(e);
                return IOStreams.onClose(is, () -> man.close(jar));
            } catch (IOException | RuntimeException ex) {
                // If the stream cannot be opened, the count taken above is released so the archive
                // is not held open.
                man.close(jar);
                throw ex;
            }
        }

        private ZipEntry info() throws IOException {
            ZipEntry attr = entry.get();
            if (null == attr) {
                throw new FileNotFoundException("File not found: " + file);
            }
            return attr;
        }
    }

    private static final class JARManager extends CHandleManager<File, ZipFile> {

        @Override
        protected void disconnect(ZipFile zip) throws IOException {
            zip.close();
        }

        @Override
        protected ZipFile reset(ZipFile zip) {
            // A ZipFile keeps no read position, so a returned forked instance is reused unchanged
            // as the shared one.
            return zip;
        }

        @Override
        protected ZipFile connect(File path) throws IOException {
            return new ZipFile(path);
        }

    }
}
