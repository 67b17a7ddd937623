/*
 * Serializes one element to a file, stream, writer or string through a single identity transformer
 * kept for the writer's lifetime. Output settings are given through param or indent before saving
 * and stay on the transformer, so they apply to every later save. Each save hands the element's
 * apply a StreamResult, so the element's own node is the source.
 */
package net.aldadex.assira.xml.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;

import net.aldadex.assira.xml.XMLElement;
import net.aldadex.assira.xml.XMLException;
import net.aldadex.assira.xml.XMLOptions;
import net.aldadex.assira.xml.XMLWriter;

public class W3Writer implements XMLWriter {

    private final XMLElement element;
    private final Transformer transformer;

    W3Writer(XMLElement element) {
        try {
            this.element = element;
            // The JDK's own serializer, whatever other factory the class path offers, so the output
            // looks the same everywhere.
            this.transformer = TransformerFactory.newDefaultInstance().newTransformer();
        } catch (TransformerFactoryConfigurationError | TransformerConfigurationException cause) {
            // Factory and transformer configuration failures surface as XMLException.
            throw new XMLException(cause);
        }
    }

    @Override
    public W3Writer save(File file) throws IOException {
        try (@SuppressWarnings("PMD.CloseResource")
                FileOutputStream ostream = new FileOutputStream(file)) {
            // The stream is closed after writing.
            return save(ostream);
        }
    }

    @Override
    public W3Writer save(OutputStream ostream) throws IOException {
        // The serializer writes the bytes itself, in the encoding the output declares.
        element.apply(transformer, new StreamResult(ostream));
        return this;
    }

    @Override
    public W3Writer save(Writer writer) throws IOException {
        // Characters go to the writer unchanged, so the byte encoding is up to the writer.
        element.apply(transformer, new StreamResult(writer));
        return this;
    }

    @Override
    public String toString() {
        // Serializes into memory with the same settings as the save methods.
        StringWriter out = new StringWriter();
        element.apply(transformer, new StreamResult(out));
        return out.toString();
    }

    @Override
    public W3Writer param(XMLOptions param, String value) {
        // The option's key names the transformer output property to set.
        return param(param.key(), value);
    }

    @Override
    public W3Writer param(String param, String value) {
        // The setting is stored on the shared transformer and applies to every later save or
        // toString.
        this.transformer.setOutputProperty(param, value);
        return this;
    }

    @Override
    public W3Writer indent(int size) {
        // Zero turns indenting off but leaves any indent amount set by an earlier call in place on
        // the transformer.
        if (size == 0) {
            this.param(XMLOptions.INDENT, "no");
        } else {
            this.param(XMLOptions.DOCTYPE_PUBLIC, "");
            // Any other size turns indenting on and sets the amount; a size of 2 sets the indent
            // amount property to "2".
            this.param(XMLOptions.INDENT, "yes");
            this.param(XMLOptions.INDENT_AMOUNT, String.valueOf(size));
        }

        return this;
    }
}
