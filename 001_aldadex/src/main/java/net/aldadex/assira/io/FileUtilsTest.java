/*
 * Checks FileUtils deletion, content reading and equivalence against real files in the system temp
 * directory. The two _Error tests run only on Windows, where an open FileInputStream keeps a file
 * from being deleted. They assert that the failed delete throws IOException and leaves everything
 * in place, and that the same delete succeeds once the stream is closed.
 */
package net.aldadex.assira.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.aldadex.assira.system.HostSystem;
import net.aldadex.assira.text.IOStrings;

import org.junit.Assume;
import org.junit.Test;

import static net.aldadex.assira.junit.NewAssert.*;
import static net.aldadex.assira.text.Charsets.US_ASCII;

public class FileUtilsTest {

    @Test
    public void testDeleteFile() throws IOException {
        File file = File.createTempFile("FileUtilsF1", ".txt");

        assertTrue(file.exists());
        FileUtils.delete(file);
        assertFalse(file.exists());

        // Deleting a file that no longer exists is a no-op: no exception, and it stays absent.
        FileUtils.delete(file);
        assertFalse(file.exists());
    }

    @Test
    public void testDeleteFile_Error() throws IOException {
        // On other hosts the Assume call skips the test rather than failing it.
        Assume.assumeTrue(HostSystem.WINDOWS.detected());

        File file = File.createTempFile("FileUtilsF2", ".txt");

        assertTrue(file.exists());

        try (InputStream istream = new FileInputStream(file)) {
            assertThrows(IOException.class, () -> FileUtils.delete(file));
            assertTrue(file.exists());
        }
        FileUtils.delete(file);
        assertFalse(file.exists());
    }

    @Test
    public void testDeleteDirectory() throws IOException {
        // The parent of a fresh temp file is the temp directory; the fixed name FileUtilsD2 must
        // not exist yet, so a directory left behind by an earlier failed run makes this assertion
        // fail.
        File root = File.createTempFile("FileUtilsD1", ".txt").getParentFile();
        File ndir = new File(root, "FileUtilsD2");
        assertFalse(ndir.exists());
        assertTrue(ndir.mkdir());

        File file = File.createTempFile("FileUtilsD3", ".txt", ndir);

        assertTrue(ndir.exists());
        assertTrue(file.exists());
        // The directory is not empty, so delete must remove its contents before the directory
        // itself.
        FileUtils.delete(ndir);
        assertFalse(ndir.exists());
        assertFalse(file.exists());
    }

    @Test
    public void testDeleteDirectory_Error() throws IOException {
        Assume.assumeTrue(HostSystem.WINDOWS.detected());

        File root = File.createTempFile("FileUtilsD4", ".txt").getParentFile();
        File ndir = new File(root, "FileUtilsD5");
        assertFalse(ndir.exists());
        assertTrue(ndir.mkdir());

        File file = File.createTempFile("FileUtilsD6", ".txt", ndir);

        assertTrue(ndir.exists());
        assertTrue(file.exists());

        try (InputStream istream = new FileInputStream(file)) {
            // One locked child makes the whole delete fail, and neither the directory nor the file
            // has been removed.
            assertThrows(IOException.class, () -> FileUtils.delete(ndir));
            assertTrue(ndir.exists());
            assertTrue(file.exists());
        }
        FileUtils.delete(ndir);
        assertFalse(ndir.exists());
        assertFalse(file.exists());

    }

    @Test
    public void testReadContent() throws IOException {
        String text = "hello world";

        File file = File.createTempFile("FileUtilsC1", ".txt");

        IOStrings.write(file, text, US_ASCII);

        assertArrayEquals(text.getBytes(US_ASCII), FileUtils.content(file));
    }

    @Test
    public void testEquivalent() throws IOException {
        File file1 = File.createTempFile("FileUtilsE1", ".txt");
        File file2 = File.createTempFile("FileUtilsE2", ".txt");
        File file3 = File.createTempFile("FileUtilsE3", ".txt");
        // Same prefix as file3, but createTempFile still produces a separate file.
        File file4 = File.createTempFile("FileUtilsE3", ".txt");

        IOStrings.write(file1, "hello world", US_ASCII);
        IOStrings.write(file2, "hello world", US_ASCII);
        IOStrings.write(file3, "hello WORLD", US_ASCII);
        IOStrings.write(file4, "hello ", US_ASCII);

        assertTrue(FileUtils.equivalent(file1, file2));
        assertFalse(FileUtils.equivalent(file1, file3));
        // "hello " is a prefix of "hello world", so matching leading bytes are not enough; the
        // lengths must match too.
        assertFalse(FileUtils.equivalent(file1, file4));
        assertTrue(FileUtils.equivalent(file1, file1));
        // This path steps into file1 as if it were a directory and back out with "..", and it must
        // still count as equivalent to file1.
        assertTrue(FileUtils.equivalent(file1, new File(new File(file1, "com"), "..")));
    }

}
