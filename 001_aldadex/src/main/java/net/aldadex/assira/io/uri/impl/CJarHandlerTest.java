/*
 * Checks CJarHandler on jar: URIs. It reads an entry and lists a folder's children inside the
 * archive. It also checks that a scan skips a sibling whose name merely begins with the folder's
 * name, that a folder's size counts its children, and that child URIs keep the form of the
 * resolved URI.
 */
package net.aldadex.assira.io.uri.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.aldadex.assira.io.uri.URIHandle;
import net.aldadex.assira.io.uri.URIResolver;
import net.aldadex.assira.text.Charsets;
import net.aldadex.assira.text.IOStrings;
import net.aldadex.test.TestFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static net.aldadex.assira.junit.NewAssert.*;

public class CJarHandlerTest {

    private static final String JAR = "jar:" + TestFiles.JAR_TEST.getAbsoluteFile().toURI();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void testReadScan() throws IOException {
        URIResolver resolver = new URIResolver().register(CJarHandler.class);

        try (URIHandle h = resolver.resolve(JAR + "!/text/info.txt"); InputStream in = h.istream()) {
            assertEquals("Hello world", IOStrings.read(in, Charsets.UTF8));
        }
        try (URIHandle h = resolver.resolve(JAR + "!/text")) {
            // The pattern strips everything through "!/", so only the entry path inside the
            // archive is compared.
            List<String> names = h.scan().map(c -> c.uri().toString().replaceAll(".*!/", "")).list();
            assertEquals(List.of("text/info.txt"), names);
        }
    }

    @Test
    public void testScanSkipsSiblings() throws IOException {
        // "docs.txt" starts with "docs" but is a sibling of the folder, not a child.
        File jar = tmp.newFile("t.jar");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
            // The entries are left empty, since only their names matter. docs/sub/ is a direct
            // child, while docs/ is the folder itself and docs.txt is a sibling.
            for (String name : List.of("docs/", "docs/a.txt", "docs/b.txt", "docs/sub/", "docs.txt")) {
                out.putNextEntry(new ZipEntry(name));
            }
        }
        try (URIHandle h = new URIResolver().register(CJarHandler.class).resolve("jar:" + jar.toURI() + "!/docs")) {
            List<String> names = h.scan().map(c -> c.uri().toString().replaceAll(".*!/", "")).list();
            assertEquals(List.of("docs/a.txt", "docs/b.txt", "docs/sub/"), names);
            // A folder's size is its child count: a.txt, b.txt and sub/ make 3.
            assertEquals(3, h.size());
        }
    }

    @Test
    public void testScanChildUri() throws IOException {
        // A child's URI has the same "jar:file:" form as the URI that was resolved.
        try (URIHandle h = new URIResolver().register(CJarHandler.class).resolve(JAR + "!/text")) {
            // The whole URI is compared without stripping, so both the jar:file: prefix and the
            // archive path must match.
            assertEquals(List.of(JAR + "!/text/info.txt"), h.scan().map(c -> c.uri().toString()).list());
        }
    }
}
