package net.aldadex.assira.reflection.util;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Lists the names of the classes in a package and its subpackages, from every class path
 * directory and jar the class loader finds the package in. Nothing is loaded.
 */
public final class PackageScanner {

    private final ClassLoader loader;

    private String scope = "";

    private PackageScanner(ClassLoader loader) {
        this.loader = loader;
    }

    /**
     * Scans with the context class loader of the current thread.
     */
    public static PackageScanner scanner() {
        return new PackageScanner(Thread.currentThread().getContextClassLoader());
    }

    /**
     * Package to scan, e.g. "net.aldadex"; the default "" scans every package.
     */
    public PackageScanner scope(String scope) {
        this.scope = scope;
        return this;
    }

    /**
     * Binary names, e.g. "a.b.Outer$Inner", sorted and without duplicates, since the same package
     * may stand in several class path entries. A jar is found only if it has an entry for the
     * package directory.
     */
    public Stream<String> names() throws IOException {
        // Scope "a.b" is looked up as the resource "a/b"; the empty scope asks for every root.
        String path = scope.replace('.', '/');
        // A TreeSet sorts the names and drops a class found in more than one root.
        Set<String> names = new TreeSet<>();

        // One URL comes back for each class path entry that holds the package directory.
        Enumeration<URL> roots = loader.getResources(path);
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            // Roots of any other protocol are skipped without notice.
            if ("file".equals(root.getProtocol())) {
                scanDirectory(toPath(root), path, names);
            } else if ("jar".equals(root.getProtocol())) {
                // The connection yields the whole jar, so its entries are filtered by the package
                // prefix in scanJar.
                scanJar(((JarURLConnection) root.openConnection()).getJarFile(), path, names);
            }
        }

        return names.stream();
    }

    private static void scanDirectory(Path directory, String path, Set<String> names) throws IOException {
        try (Stream<Path> files = Files.walk(directory)) {
            files.filter(file -> file.toString().endsWith(".class")).forEach(file -> {
                // The platform separator, e.g. '\' on Windows, is turned into '/' so names come
                // out the same everywhere.
                String relative = directory.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                // The walk starts inside the package directory, so the package path is put back in
                // front, e.g. "a/b" and "C.class" give "a/b/C.class".
                add(path.isEmpty() ? relative : path + "/" + relative, names);
            });
        }
    }

    private static void scanJar(JarFile jar, String path, Set<String> names) {
        // The trailing '/' keeps scope "a/b" from taking entries under "a/bc".
        String prefix = path.isEmpty() ? "" : path + "/";
        for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
            String entry = entries.nextElement().getName();
            if (entry.startsWith(prefix) && entry.endsWith(".class")) {
                add(entry, names);
            }
        }
    }

    /**
     * Turns "a/b/C.class" into "a.b.C"; module-info and package-info are not classes.
     */
    private static void add(String file, Set<String> names) {
        if (!file.endsWith("module-info.class") && !file.endsWith("package-info.class")) {
            // e.g. "a/b/Outer$Inner.class" gives "a.b.Outer$Inner".
            names.add(file.substring(0, file.length() - ".class".length()).replace('/', '.'));
        }
    }

    private static Path toPath(URL url) throws IOException {
        try {
            // Going through the URI decodes escapes such as "%20" in the path.
            return Paths.get(url.toURI());
        } catch (URISyntaxException cause) {
            // Wrapped so that names() declares a single checked exception type.
            throw new IOException(cause);
        }
    }

}
