/*
 * Serializes an XMLElement to a file, byte stream, character writer or string by passing one
 * reusable JAXP Transformer and a StreamResult to the element's apply method. Output properties
 * set through param and indent live on that transformer, so they must be set before saving, and
 * they carry over to every later save or toString call.
 */
package net.aldadex.assira.xml.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;

import net.aldadex.assira.text.Charsets;
import net.aldadex.assira.xml.XMLElement;
import net.aldadex.assira.xml.XMLException;
import net.aldadex.assira.xml.XMLOptions;
import net.aldadex.assira.xml.XMLWriter;

/**
 * Simple XML Writer, using W3C DOM.
 */
public class W3Writer implements XMLWriter {

    private final XMLElement element;
    private final Transformer transformer;

    W3Writer(XMLElement element) {
        try {
            this.element = element;
            // Factory or configuration failures are rethrown as the unchecked XMLException, so
            // callers of the constructor handle no checked transformer exceptions.
            this.transformer = TransformerFactory.newInstance().newTransformer();
        } catch (TransformerFactoryConfigurationError | TransformerConfigurationException cause) {
            throw new XMLException(cause);
        }
    }

    @Override
    public W3Writer save(File file) throws IOException {
        // Try-with-resources closes the file stream once the stream overload returns or throws.
        try (FileOutputStream ostream = new FileOutputStream(file)) {
            return W3Writer.this.save(ostream);
        }
    }

    @Override
    public W3Writer save(OutputStream ostream) throws IOException {
        // Characters are encoded to bytes as UTF-8, whatever encoding property the transformer
        // holds.
        return save(new OutputStreamWriter(ostream, Charsets.UTF8));
    }

    @Override
    public W3Writer save(Writer writer) {
        element.apply(transformer, new StreamResult(writer));
        return this;
    }

    @Override
    public String toString() {
        StringWriter out = new StringWriter();
        // Renders in memory with the same transformer settings as save.
        element.apply(transformer, new StreamResult(out));
        return out.toString();
    }

    @Override
    public W3Writer param(XMLOptions param, String value) {
        return param(param.key(), value);
    }

    @Override
    public W3Writer param(String param, String value) {
        transformer.setOutputProperty(param, value);
        return this;
    }

    @Override
    public W3Writer indent(int size) {
        // Zero turns indentation off; any other value, negative included, turns it on, so
        // indent(4) sets the indent amount to "4".
        if (size == 0) {
            param(XMLOptions.INDENT, "no");
        } else {
            param(XMLOptions.DOCTYPE_PUBLIC, "");
            param(XMLOptions.INDENT, "yes");
            param(XMLOptions.INDENT_AMOUNT, String.valueOf(size));
        }
        return this;
    }
}
