/*
 * Checks the file handler reached through URIResolver.DEFAULT. It creates a file in a folder that
 * does not exist yet, writes it, and reads its size and flags. It also checks that a missing file
 * does not exist, and that both a plain file and a jar entry report EXISTS.
 */
package net.aldadex.assira.io.uri.impl;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import net.aldadex.assira.io.uri.URIFlags;
import net.aldadex.assira.io.uri.URIHandle;
import net.aldadex.assira.io.uri.URIResolver;
import net.aldadex.test.TestFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static net.aldadex.assira.junit.NewAssert.*;

public class CFileHandlerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void testCreateWrite() throws IOException {
        // DEFAULT finds the file handler through the service file.
        try (URIHandle h = URIResolver.DEFAULT.resolve(new File(tmp.getRoot(), "d/a.txt"))) {
            // The folder d does not exist before create, and the parent is checked as a folder
            // afterwards.
            h.create();
            try (Writer w = h.writer(StandardCharsets.UTF_8)) {
                w.write("hi");
            }
            // Two bytes: "hi" encoded in UTF-8.
            assertEquals(2, h.size());
            assertTrue(h.flags().containsAll(URIFlags.collect(URIFlags.FILE, URIFlags.READABLE, URIFlags.WRITABLE)));
            assertTrue(h.parent().flags().contains(URIFlags.DIR));
        }
        try (URIHandle h = URIResolver.DEFAULT.resolve(new File(tmp.getRoot(), "missing.txt"))) {
            assertFalse(h.exists());
        }
    }

    @Test
    public void testFlagsExists() throws IOException {
        // An existing file, and an entry in a jar, report EXISTS as a folder does.
        File jar = TestFiles.JAR_TEST.getAbsoluteFile();
        try (URIHandle h = URIResolver.DEFAULT.resolve(jar)) {
            assertTrue(h.flags().contains(URIFlags.EXISTS));
        }
        // The jar: URI points at the entry text/info.txt inside the archive, not at the archive
        // file itself.
        try (URIHandle h = URIResolver.DEFAULT.resolve("jar:" + jar.toURI() + "!/text/info.txt")) {
            assertTrue(h.flags().contains(URIFlags.EXISTS));
        }
    }
}
