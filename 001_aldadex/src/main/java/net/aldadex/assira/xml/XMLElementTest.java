package net.aldadex.assira.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import static net.aldadex.assira.junit.NewAssert.*;

public class XMLElementTest {

    @Test
    public void testEditAndSave() throws IOException {
        XMLElement doc = XMLElement.fromString("<u><user><login>a</login><old/></user><user><login>b</login></user></u>");
        // Every login is renamed, although the set found by tag name loses each one as it goes.
        doc.find("login").rename("name");
        doc.find("user").last().append(doc.document().fragment("<mail>m</mail><note/>"));
        doc.find("old").remove();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.writer().save(out);
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"
                + "<u><user><name>a</name></user><user><name>b</name><mail>m</mail><note/></user></u>",
                out.toString(StandardCharsets.UTF_8));
    }

    @Test
    public void testMalformed() {
        assertThrows(XMLException.class, () -> XMLElement.fromString("<u><user></u>"));
    }
}
