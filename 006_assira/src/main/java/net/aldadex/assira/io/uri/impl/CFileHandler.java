/*
 * Serves file: URIs on the local file system with java.nio.file. Each handle holds the URI, the
 * matching Path and File, and a charset; a charset query parameter also marks the handle as text.
 * Reading and writing go through two IOHandle.shared wrappers built from suppliers that open the
 * path with Files. close shuts both wrappers, the output even if closing the input throws, before
 * the base close. Children from scan and the parent are built from bare Paths, so they carry no
 * charset and count as binary.
 */
package net.aldadex.assira.io.uri.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.collection.query.CQueryBuilder;
import net.aldadex.assira.io.IOHandle;
import net.aldadex.assira.io.uri.URIFlags;
import net.aldadex.assira.io.uri.URIHandle;
import net.aldadex.assira.io.uri.URIHandler;
import net.aldadex.assira.io.uri.URIResolver;
import net.aldadex.assira.io.uri.URITime;
import net.aldadex.assira.io.uri.URIUtils;

/**
 * Handler for file: schema.
 */
public class CFileHandler implements URIHandler {

    private final URIResolver resolver;

    public CFileHandler() {
        this.resolver = URIResolver.DEFAULT;
    }

    public CFileHandler(URIResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public URIHandle resolve(URI uri) {
        return new CFileHandle(uri);
    }

    @Override
    public Collection<String> schemes() {
        // Only the exact lowercase scheme "file" is claimed.
        return Arrays.asList("file");
    }

    private class CFileHandle extends CHandle {

        public final URI uri;
        public final File file;
        public final Path path;
        public final Charset charset;
        public final boolean text;
        public final IOHandle<InputStream> istream;
        public final IOHandle<OutputStream> ostream;

        public CFileHandle(URI uri) {
            // The charset comes from the URI's "charset" parameter; without it, UTF-8 applies and
            // the handle counts as binary.
            this(uri, new File(URIUtils.getFile(uri)).toPath(), URIUtils.getParam(uri, "charset"));
        }

        public CFileHandle(Path path) {
            // Used for scan children and parents: the URI comes from Path.toUri with no charset,
            // so the handle is binary.
            this(path.toUri(), path, Optional.empty());
        }

        public CFileHandle(URI uri, Path path, Optional<String> charset) {
            this.uri = uri;
            this.file = path.toFile();
            this.path = path;
            this.charset = Charset.forName(charset.orElse("UTF-8"));
            this.text =  charset.isPresent();
            // Only suppliers are stored here; the lambdas open nothing while the handle is built.
            this.istream = IOHandle.shared(() -> Files.newInputStream(path));
            this.ostream = IOHandle.shared(() -> Files.newOutputStream(path));
        }

        @Override
        public void close() throws IOException {
            // The finally ensures the output is closed even when closing the input throws.
            try {
                istream.close();
            } finally {
                ostream.close();
            }

            super.close();
        }

        @Override
        public URIResolver resolver() {
            return resolver;
        }

        @Override
        public boolean exists() {
            return Files.exists(path);
        }

        @Override
        public Charset charset() {
            return charset;
        }

        @Override
        public Path path() {
            return path;
        }

        @Override
        public File file() {
            return file;
        }

        @Override
        public URI uri() {
            return uri;
        }

        @Override
        public String scheme() {
            // The scheme is constant because this handler registers only "file".
            return "file";
        }

        @Override
        public Set<URIFlags> flags() {
            Set<URIFlags> flags = URIFlags.collect();
            // A path whose attributes cannot be read yields an empty set, without EXISTS.
            try {
                // readAttributes follows symbolic links by default, so a dangling link reads as
                // missing and yields an empty set.
                BasicFileAttributes attr = Files.readAttributes(path, BasicFileAttributes.class);
                flags.add(URIFlags.EXISTS);

                if (attr.isDirectory()) {
                    flags.add(URIFlags.DIR);
                }
                if (attr.isRegularFile()) {
                    flags.add(URIFlags.FILE);
                    flags.add(URIFlags.SIZE);
                    // SIZE and SEEK go only to regular files; directories get EXISTS, DIR and the
                    // access flags.
                    flags.add(URIFlags.SEEK);
                }
                if (Files.isReadable(path)) {
                    flags.add(URIFlags.READABLE);
                }
                if (Files.isWritable(path)) {
                    flags.add(URIFlags.WRITABLE);
                }
                if (Files.isExecutable(path)) {
                    flags.add(URIFlags.EXECUTE);
                }
                // Unlike the FTP handler, TEXT or BINARY is set for every existing path,
                // directories included.
                if (text) {
                    flags.add(URIFlags.TEXT);
                } else {
                    flags.add(URIFlags.BINARY);
                }
            } catch (IOException ignored) {
                // missing or unreadable path: no flags beyond those collected so far
            }

            return flags;
        }

        @Override
        public Instant time(URITime ut) throws IOException {
            // Attributes are read once, so a missing path throws before the switch.
            BasicFileAttributes attr = Files.readAttributes(path, BasicFileAttributes.class);

            switch (ut) {
                case ACCESSED:
                    return attr.lastAccessTime().toInstant();
                case CREATED:
                    return attr.creationTime().toInstant();
                case MODIFIED:
                    return attr.lastModifiedTime().toInstant();
                case META_MODIFIED:
                    // META_MODIFIED has no counterpart in the basic attributes.
                    throw new UnsupportedOperationException("Not supported attribute: META_MODIFIED");
                default:
                    throw new UnsupportedOperationException("Not supported attribute: " + ut);
            }
        }

        @Override
        public long size() throws IOException {
            // A directory's size is its number of direct entries: three files and one subdirectory
            // give 4. Closing the list stream releases the open directory.
            if (Files.isDirectory(path)) {
                try (Stream<Path> list = Files.list(path)) {
                    return list.count();
                }
            }
            return Files.size(path);
        }

        @Override
        public URIHandle parent() {
            // Built from the Path alone, so the parent drops the charset parameter.
            return new CFileHandle(path.getParent());
        }

        @Override
        public CQuery<URIHandle> scan() throws IOException {
            // Children are built from Paths, so they lose this handle's charset and count as
            // binary.
            return CQueryBuilder.fromStream(() -> Files.list(path).map(x -> new CFileHandle(x)));
        }

        @Override
        public InputStream istream() throws IOException {
            return istream.get();
        }

        @Override
        public OutputStream ostream() throws IOException {
            return ostream.get();
        }

        @Override
        public void delete() throws IOException {
            // Files.delete throws when the path is missing or is a non-empty directory.
            Files.delete(path);
        }

        @Override
        public void create() throws IOException {
            // Missing parent directories are created first. Unlike the FTP create, createFile
            // throws FileAlreadyExistsException when the file already exists.
            Files.createDirectories(this.path.getParent());
            Files.createFile(this.path);
        }

        @Override
        public void move(URIHandle location) throws IOException {
            // The target must expose a local Path. Without REPLACE_EXISTING, an existing target
            // makes the move fail.
            Files.move(this.path, location.path());
        }

        @Override
        public void copy(URIHandle location) throws IOException {
            if (location instanceof CFileHandler.CFileHandle) {
                // Between two local handles, the copy keeps attributes such as timestamps, and an
                // existing target fails; any other target uses the base copy.
                Files.copy(this.path, location.path(), StandardCopyOption.COPY_ATTRIBUTES);
            } else {
                super.copy(location);
            }
        }
    }

}
