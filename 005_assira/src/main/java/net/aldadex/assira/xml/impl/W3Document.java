package net.aldadex.assira.xml.impl;

import net.aldadex.assira.generic.CompareUtils;
import net.aldadex.assira.xml.XMLDocument;
import net.aldadex.assira.xml.XMLElement;
import net.aldadex.assira.xml.XMLType;

import org.w3c.dom.Document;

/**
 * Wraps one DOM Document as an XMLDocument. Each factory method asks that Document to create a
 * node and returns it wrapped in a W3Element, owned by the document but not yet inserted anywhere.
 * Equality and the hash code both rest on the wrapped Document.
 */
public class W3Document implements XMLDocument {

    private final Document doc;

    protected W3Document(Document doc) {
        this.doc = doc;
    }

    @Override
    public Document node() {
        return doc;
    }

    @Override
    public XMLElement root() {
        // A document's children can include comments, processing instructions and a doctype, so
        // they are filtered to elements before the first one is taken.
        return new W3Element(node()).children(XMLType.ELEMENT).first();
    }

    @Override
    public XMLElement attr(String name) {
        return new W3Element(doc.createAttribute(name));
    }

    @Override
    public XMLElement cdata(String value) {
        return new W3Element(doc.createCDATASection(value));
    }

    @Override
    public XMLElement comment(String value) {
        return new W3Element(doc.createComment(value));
    }

    @Override
    public XMLElement fragment() {
        return new W3Element(doc.createDocumentFragment());
    }

    @Override
    public XMLElement fragment(String xml) {
        // Starts from an empty fragment of this document and hands it, together with the markup,
        // to W3ElementFactory.append.
        return W3ElementFactory.append(fragment(), xml);
    }

    @Override
    public XMLElement tag(String tag) {
        return new W3Element(doc.createElement(tag));
    }

    @Override
    public XMLElement entity(String name) {
        // Creates an entity reference, so its nodetype is REFERENCE, not ENTITY.
        return new W3Element(doc.createEntityReference(name));
    }

    @Override
    public XMLElement processing(String target, String value) {
        return new W3Element(doc.createProcessingInstruction(target, value));
    }

    @Override
    public XMLElement text(String value) {
        return new W3Element(doc.createTextNode(value));
    }

    @Override
    public int hashCode() {
        return doc.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (object instanceof XMLDocument) {
            return CompareUtils.equals(doc, ((XMLDocument) object).node());
        }

        return false;
    }
}
