/*
 * Static file helpers for recursive deletion, whole-file reads, copying into a parent directory
 * that is created when missing, and a content comparison that tries cheaper checks first.
 */
package net.aldadex.assira.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FileUtils {

    private FileUtils() {
        // no instances
    }

    /**
     * Recursive file delete method.
     *
     * @param file to be deleted
     * @throws java.io.IOException when system fails.
     */
    public static void delete(Path file) throws IOException {
        delete(file.toFile());
    }

    /**
     * Recursive file delete method.
     *
     * @param file to be deleted
     * @throws java.io.IOException when system fails.
     */
    public static void delete(File file) throws IOException {
        // A missing path is not an error, so deleting the same path twice does no harm.
        if (!file.exists()) {
            return;
        }

        // Children are removed before the directory itself, since Files.delete fails on a
        // non-empty directory; listFiles gives null when a directory cannot be listed, and the
        // loop is then skipped.
        if (file.isDirectory()) {
            File[] files = file.listFiles();

            if (null != files) {
                for (File s : files) {
                    delete(s);
                }
            }
        }

        Files.delete(file.toPath());
    }

    public static byte[] content(Path file) throws IOException {
        return Files.readAllBytes(file);
    }

    /**
     * Copy one file to another.
     */
    public static void copy(File input, File output) throws IOException {
        File parent = output.getParentFile();
        // Missing parent directories are created first so that the output stream can create the
        // file.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Can not create output directory: " + parent);
        }

        IOStreams.copy(new FileInputStream(input), new FileOutputStream(output));
    }

    public static byte[] content(File file) throws IOException {
        try (RandomAccessFile istream = new RandomAccessFile(file, "r")) {
            // The array is sized from the file length at the time of opening, and readFully fills
            // it exactly.
            byte[] content = new byte[(int) istream.length()];
            istream.readFully(content);
            return content;
        }
    }

    public static boolean equivalent(File file1, File file2) throws IOException {
        // Cheaper checks come first: the same path or the same canonical file means equal without
        // reading, and different lengths mean unequal; only after that are the contents compared.
        if (file1.equals(file2)) {
            return true;
        }

        if (file1.getCanonicalFile().equals(file2.getCanonicalFile())) {
            return true;
        }

        if (file1.length() != file2.length()) {
            return false;
        }

        try (InputStream istream1 = new FileInputStream(file1); InputStream istream2 = new FileInputStream(file2)) {
            return IOStreams.equivalent(istream1, istream2);
        }
    }

}
