package net.aldadex.assira.io.uri.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.aldadex.assira.io.uri.URIHandle;
import net.aldadex.assira.io.uri.URIResolver;
import net.aldadex.assira.text.Charsets;
import net.aldadex.assira.text.IOStrings;
import net.aldadex.test.TestFiles;

import org.junit.Test;

import static net.aldadex.assira.junit.NewAssert.*;

public class CJarHandlerTest {

    private static final String JAR = "jar:" + TestFiles.JAR_TEST.getAbsoluteFile().toURI();

    @Test
    public void testReadScan() throws IOException {
        URIResolver resolver = new URIResolver().register(CJarHandler.class);

        try (URIHandle h = resolver.resolve(JAR + "!/text/info.txt"); InputStream in = h.istream()) {
            assertEquals("Hello world", IOStrings.read(in, Charsets.UTF8));
        }
        try (URIHandle h = resolver.resolve(JAR + "!/text")) {
            List<String> names = h.scan().map(c -> c.uri().toString().replaceAll(".*!/", "")).list();
            assertEquals(List.of("text/info.txt"), names);
        }
    }
}
