/*
 * Tests XMLElement on small inline documents: parsing, renaming, appending fragments, removing
 * nodes and attributes, sibling and XPath navigation, saving with a chosen encoding, and failure
 * on malformed input.
 */
package net.aldadex.assira.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.xml.transform.OutputKeys;

import org.junit.Test;

import static net.aldadex.assira.junit.NewAssert.*;

public class XMLElementTest {

    @Test
    public void testEditAndSave() throws IOException {
        XMLElement doc = XMLElement.fromString("<u><user><login>a</login><old/></user><user><login>b</login></user></u>");
        // Every login is renamed, although the set found by tag name loses each one as it goes.
        doc.find("login").rename("name");
        // The fragment's two nodes go under the last user, after its renamed name child.
        doc.find("user").last().append(doc.document().fragment("<mail>m</mail><note/>"));
        // Only the first user has an old element, so after removal it keeps just its name.
        doc.find("old").remove();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.writer().save(out);
        // The save writes the XML declaration with standalone="no" and adds no indentation between
        // elements.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"
                + "<u><user><name>a</name></user><user><name>b</name><mail>m</mail><note/></user></u>",
                out.toString(StandardCharsets.UTF_8));
    }

    @Test
    public void testSiblingsSelector() {
        XMLElement b1 = XMLElement.fromString("<shelf><book>b1</book><book>b2</book></shelf>").find("book").first();
        // siblings leaves out the element itself, so b1 sees only b2.
        assertEquals(Arrays.asList("b2"), b1.siblings("book").texts());
    }

    @Test
    public void testXpathOfNames() {
        XMLElement doc = XMLElement.fromString("<r xmlns:x=\"u\"><x:item/><x:item/><v1.2/><v1.2/></r>");
        // The path keeps the prefix and gives a 1-based position among same-named siblings: the
        // second x:item is [2].
        assertEquals("/r/x:item[2]", doc.root().children().first().next().xpath());
        // A name with a dot is written as it stands; the last child is the second v1.2.
        assertEquals("/r/v1.2[2]", doc.root().children().last().xpath());
    }

    @Test
    public void testRemoveAttribute() {
        XMLElement book = XMLElement.fromString("<book lang=\"en\" id=\"b1\"/>").root();
        book.attr("lang").remove();
        assertEquals(Arrays.asList("id"), book.attrs().names());
    }

    @Test
    public void testSaveInDeclaredEncoding() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The character after caf is outside ASCII, so the bytes written depend on the declared
        // encoding, and the read-back matches only if declaration and bytes agree.
        XMLElement.fromString("<t>caf\u00e9</t>").writer().param(OutputKeys.ENCODING, "ISO-8859-1").save(out);
        assertEquals("caf\u00e9", XMLElement.fromStream(new ByteArrayInputStream(out.toByteArray())).root().text());
    }

    @Test
    public void testMalformed() {
        // The user element is never closed, so parsing fails and the error surfaces as
        // XMLException.
        assertThrows(XMLException.class, () -> XMLElement.fromString("<u><user></u>"));
    }

    @Test
    public void testExternalDtdNotRead() {
        // The DTD named by the document is not loaded, so a missing one does not stop the parse.
        XMLElement doc = XMLElement.fromString("<!DOCTYPE doc SYSTEM \"missing.dtd\"><doc>text</doc>");
        assertEquals("text", doc.root().text());
    }
}
