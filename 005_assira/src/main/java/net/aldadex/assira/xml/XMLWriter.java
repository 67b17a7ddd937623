package net.aldadex.assira.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Prints an element, or a whole document, as XML; toString returns the same text that save writes.
 */
public interface XMLWriter {

    /**
     * save, param and indent each return a writer, so settings and several saves can be chained in
     * one expression.
     */
    XMLWriter save(File file) throws IOException;

    XMLWriter save(OutputStream ostream) throws IOException;

    XMLWriter save(Writer writer) throws IOException;

    XMLWriter param(XMLOptions param, String value);

    XMLWriter param(String param, String value);

    /**
     * Indents nested elements by size spaces; 0 turns indentation off.
     */
    XMLWriter indent(int size);
}
