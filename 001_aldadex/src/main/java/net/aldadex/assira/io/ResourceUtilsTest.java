/*
 * Checks that ResourceUtils can read "text/info.txt" as a Reader, as an InputStream, or by
 * extracting it to a file. Each test first loads the resource through an explicit class loader
 * built over a test jar. It then shows that the overload without a loader throws
 * MissingResourceException while the thread's context class loader cannot see the jar. Finally it
 * installs the jar loader as the context loader, repeats the call successfully and restores the
 * previous loader in a finally block.
 */
package net.aldadex.assira.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.MissingResourceException;

import net.aldadex.assira.junit.NewAssert;
import net.aldadex.assira.reflection.util.ClassLoaderUtils;
import net.aldadex.assira.text.Charsets;
import net.aldadex.assira.text.IOStrings;
import net.aldadex.test.TestFiles;

import org.junit.Test;

public class ResourceUtilsTest {

    @Test
    public void testReader() throws IOException {
        // The new loader delegates to the default loader and adds the test jar, which is the only
        // place "text/info.txt" is found.
        ClassLoader loader = ClassLoaderUtils.newLoader(ClassLoaderUtils.getDefault(), TestFiles.JAR_TEST);

        Reader reader1 = ResourceUtils.reader(loader, "text/info.txt", Charsets.UTF8);
        NewAssert.assertEquals("Hello world", IOStrings.read(reader1));

        // This passes only while the current context loader lacks the jar, so it must run before
        // replace installs the jar loader.
        NewAssert.assertThrows(MissingResourceException.class, () -> ResourceUtils.reader("text/info.txt", Charsets.UTF8));

        ClassLoader prev = replace(loader);
        try {
            Reader reader2 = ResourceUtils.reader("text/info.txt", Charsets.UTF8);
            NewAssert.assertEquals("Hello world", IOStrings.read(reader2));
        } finally {
            // Restoring in finally keeps the jar loader from leaking into later tests on the same
            // thread, which would stop the missing-resource assertions there from throwing.
            replace(prev);
        }
    }

    @Test
    public void testStream() throws IOException {
        ClassLoader loader = ClassLoaderUtils.newLoader(ClassLoaderUtils.getDefault(), TestFiles.JAR_TEST);

        InputStream istream1 = ResourceUtils.stream(loader, "text/info.txt");
        NewAssert.assertEquals("Hello world", IOStrings.read(istream1, Charsets.UTF8));

        NewAssert.assertThrows(MissingResourceException.class, () -> ResourceUtils.stream("text/info.txt"));

        ClassLoader prev = replace(loader);
        try {
            InputStream istream2 = ResourceUtils.stream("text/info.txt");
            NewAssert.assertEquals("Hello world", IOStrings.read(istream2, Charsets.UTF8));
        } finally {
            replace(prev);
        }
    }

    @Test
    public void testExtract() throws IOException {
        ClassLoader loader = ClassLoaderUtils.newLoader(ClassLoaderUtils.getDefault(), TestFiles.JAR_TEST);

        File out1 = File.createTempFile("assira.ResourceUtils", ".txt");
        ResourceUtils.extract(loader, "text/info.txt", out1);
        NewAssert.assertEquals("Hello world", IOStrings.read(out1, Charsets.UTF8));

        // out1 already holds the text, so this call is checked only for the exception, not for
        // what it writes.
        NewAssert.assertThrows(MissingResourceException.class, () -> ResourceUtils.extract("text/info.txt", out1));

        ClassLoader prev = replace(loader);
        try {
            File out2 = File.createTempFile("assira.ResourceUtils", ".txt");
            ResourceUtils.extract("text/info.txt", out2);
            NewAssert.assertEquals("Hello world", IOStrings.read(out2, Charsets.UTF8));
        } finally {
            replace(prev);
        }

    }

    /**
     * Swaps the current thread's context class loader and returns the one it replaced, so callers
     * can put it back.
     */
    private static ClassLoader replace(ClassLoader loader) {
        ClassLoader prev = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        return prev;
    }

}
