/*
 * Provides static helpers for path names and directories: extension and base-name handling on the
 * last path element, absolute normalization, lazy directory listing and recursive walking as
 * CQuery results with optional wildcard filtering, and finding the deepest common ancestor of
 * paths. Listing is the base of the other queries: list picks the directory-stream variant, the
 * wildcard overload filters its result, and walk unfolds subdirectories recursively. Common-path
 * results are made relative to the current working directory.
 */
package net.aldadex.assira.io;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

import net.aldadex.assira.collection.iterators.IterableUtils;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.functional.checked.CheckedSupplier;
import net.aldadex.assira.text.Wildcard;

public final class PathUtils {
    private static final boolean WALKER_JDK7 = true;
    /**
     * File.equals compares by the platform file system's case rules, so this is true only where
     * "a" and "A" name different files; hasExtension uses it to choose exact or case-folded
     * matching.
     */
    private static final boolean CASE_SENSITIVE_FILES = !new File("a").equals(new File("A"));

    private PathUtils() {
    }

    /**
     * A URISyntaxException from the URL is rethrown unchecked as IllegalArgumentException.
     */
    public static Path fromURL(URL url) {
        try {
            return Paths.get(url.toURI());
        } catch (URISyntaxException cause) {
            throw new IllegalArgumentException(cause);
        }
    }


    public static String getExtension(String path) {
        return getExtension(Paths.get(path));
    }

    /**
     * Takes the text from the first dot of the file name, dot included, so "archive.tar.gz" gives
     * ".tar.gz" and a name without a dot gives an empty string.
     */
    public static String getExtension(Path path) {
        final String  name = path.getFileName().toString();
        final int index = name.indexOf(".");

        return -1 == index ? "" : name.substring(index);
    }
    public static Path changeExtension(Path path, String extension) {
        return changeExtension(path.toString(), extension);
    }

    public static Path changeExtension(String path, String extension) {
        // from is the position of the last '/' or '\\', or 0 when there is none, so the dot search
        // looks only at the last element. For "dir/a.tar.gz" and ".zip", from is 3, the first dot
        // lies 2 past it, and the result is "dir/a.zip"; without a dot the extension is simply
        // appended.
        final int from = Math.max(0, Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')));
        final int index = path.substring(from).indexOf(".");

        if (-1 == index) {
            return Paths.get(path + extension);
        }

        return Paths.get(path.substring(0, from + index) + extension);
    }
    
    public static Path changeSuffix(Path path, String extension) {
        return changeSuffix(path.toString(), extension);
    }

    public static Path changeSuffix(String path, String extension) {
        final int from = Math.max(0, Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')));
        // Cuts at the last dot instead of the first, so "dir/a.tar.gz" with ".bz2" gives
        // "dir/a.tar.bz2".
        final int index = path.substring(from).lastIndexOf(".");

        if (-1 == index) {
            return Paths.get(path + extension);
        }

        return Paths.get(path.substring(0, from + index) + extension);
    }
    
    public static boolean hasExtension(String path, String extension) {
        if (CASE_SENSITIVE_FILES) {
            return path.endsWith(extension);
        } else {
            // Locale.ROOT keeps the upper-casing independent of the default locale.
            return path.toUpperCase(Locale.ROOT).endsWith(extension.toUpperCase(Locale.ROOT));
        }
    }
    
    public static boolean hasExtension(Path path, String extension) {
        return hasExtension(path.toString(), extension);        
    }

    public static String getSimpleName(String path) {
        return getSimpleName(Paths.get(path));
    }

    public static String getSimpleName(Path path) {
        final String name = path.getFileName().toString();
        // Cuts at the first dot, so "a.tar.gz" gives "a".
        final int index = name.indexOf(".");

        return index < 0 ? name : name.substring(0, index);
    }

    public static Path normalize(Path path) {
        // Relative paths are resolved against the working directory before "." and ".." elements
        // are removed.
        return path.toAbsolutePath().normalize();
    }

    public static String normalize(String path) {
        return normalize(Paths.get(path)).toString();
    }

    public static CQuery<Path> list(Path dir) {
        if (WALKER_JDK7) {
            return listJDK7(dir);
        } else {
            return listJDK8(dir);
        }
    }

    /**
     * The directory is opened only when CQuery invokes the supplier; an IOException while opening
     * yields an empty list instead of a failure.
     */
    public static CQuery<Path> listJDK7(Path dir) {
        return CQuery
                .<Path>from()
                .iterable((CheckedSupplier<Iterable<Path>, Exception>) () -> {
                    try {
                        return IterableUtils.safe(Files.newDirectoryStream(dir));
                    } catch (IOException e) {
                        return Collections.emptyList();
                    }
                });
    }

    /**
     * Unlike listJDK7, exceptions from Files.list are not caught here and leave through the
     * checked supplier.
     */
    public static CQuery<Path> listJDK8(Path dir) {
        return CQuery.<Path>from().iterable((CheckedSupplier<Iterable<Path>, Exception>) () -> {
            return Files.list(dir)::iterator;
        });
    }

    public static CQuery<Path> list(Path dir, String wildcard) {
        return list(dir).filter(Wildcard.compile(wildcard).asPathFilter());
    }

    public static CQuery<Path> walk(Path dir) {
        // Each directory entry is replaced by a query holding the directory itself followed by its
        // own recursive walk.
        return list(dir).unfoldIf(path -> Files.isDirectory(path), (file) -> CQuery.<Path>builder().with(file).withQuery(walk(file)).build());
    }

    public static CQuery<Path> walk(Path dir, String wildcard) {
        return walk(dir).filter(Wildcard.compile(wildcard).asPathFilter());
    }

    public static Path cwd() {
        return normalize(Paths.get("."));
    }

    public static Path common(Path a, Path b) {
        return cwd().relativize(common0(a, b));
    }

    public static Path common(Collection<Path> values) {
        // An empty collection returns the absolute working directory rather than a relative path.
        if (values.isEmpty()) {
            return cwd();
        }

        // The reduction starts from the first element, which combined with itself stays unchanged.
        return cwd().relativize(values.stream().reduce(values.iterator().next(), PathUtils::common0));
    }

    private static Path common0(Path a, Path b) {
        a = normalize(a);
        b = normalize(b);

        // i counts the leading name elements both normalized paths share. For /home/u/a/x and
        // /home/u/b, n is 3 and i stops at 2, giving /home/u; when nothing is shared only the root
        // is returned.
        int i = 0;
        int n = Math.min(a.getNameCount(), b.getNameCount());

        while (i < n && a.getName(i).equals(b.getName(i))) {
            i++;
        }

        return i == 0 ? a.getRoot() : a.getRoot().resolve(a.subpath(0, i));
    }
}
