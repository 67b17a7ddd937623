/*
 * Defines the navigable, editable view of one DOM node and the static entry points that produce
 * it, either by wrapping an existing Node or by parsing a string, reader, file, path, URI or
 * stream through W3ElementFactory. Navigation methods come in three forms: no argument, a name, or
 * a Predicate<XMLContext>. XMLType and XMLSelector both implement that predicate, so either can be
 * passed as a filter. Single-node moves return XMLElement and multi-node ones return XMLElements.
 * Editing methods return XMLElement, so calls can be chained.
 */
package net.aldadex.assira.xml;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.nio.file.Path;
import java.util.function.Predicate;

import javax.xml.transform.Result;
import javax.xml.transform.Transformer;

import net.aldadex.assira.generic.Wrapper;
import net.aldadex.assira.xml.impl.W3Element;
import net.aldadex.assira.xml.impl.W3ElementFactory;

import org.w3c.dom.Node;

public interface XMLElement extends Wrapper<String> {

    static XMLElement fromNode(Node node) {
        // Wraps the given node as it is, with no parsing.
        return W3Element.wrap(node);
    }

    static XMLElement fromString(String doc) {
        // Wrapping the text in a StringReader sends it through the same parser entry as
        // fromReader.
        return W3ElementFactory.fromString(new StringReader(doc));
    }

    static XMLElement fromFile(File doc) {
        return W3ElementFactory.fromFile(doc);
    }

    static XMLElement fromPath(Path doc) {
        return W3ElementFactory.fromPath(doc);
    }

    static XMLElement fromURI(URI doc) {
        return W3ElementFactory.fromURI(doc);
    }

    static XMLElement fromReader(Reader doc) {
        // Shares W3ElementFactory.fromString with fromString, since both inputs reduce to a
        // Reader.
        return W3ElementFactory.fromString(doc);
    }

    static XMLElement fromStream(InputStream doc) {
        return W3ElementFactory.fromStream(doc);
    }

    XMLDocument document();

    XMLElement root();

    XMLType nodetype();

    Node node();

    String name();

    String xpath();

    String content();

    String text();

    XMLElements attrs();

    XMLElement attr(String name);

    XMLElements find(String selector);

    XMLElements find(XMLSelector selector);

    XMLElements children();

    XMLElements children(String name);

    XMLElements children(Predicate<XMLContext> selector);

    boolean has();

    boolean has(String name);

    boolean has(Predicate<XMLContext> selector);

    XMLElement next();

    XMLElements next(String name);

    XMLElements next(Predicate<XMLContext> selector);

    XMLElement prev();

    XMLElements prev(String name);

    XMLElements prev(Predicate<XMLContext> selector);

    XMLElement parent();

    XMLElements parents();

    XMLElements parents(String name);

    XMLElements parents(Predicate<XMLContext> selector);

    XMLElements siblings();

    XMLElements siblings(String name);

    XMLElements siblings(Predicate<XMLContext> selector);

    XMLElement normalize();

    XMLElement clear();

    XMLElement before(XMLElement element);

    XMLElement after(XMLElement element);

    XMLElement prepend(XMLElement element);

    XMLElement append(XMLElement element);

    XMLElement replace(XMLElement element);

    XMLElement rename(String name);

    XMLElement remove();

    XMLElement wrap(String name);

    XMLElement unwrap();

    XMLElement content(XMLElement element);

    XMLElement content(String value);

    XMLElement text(String value);

    /**
     * Each apply form declares XMLException; the two forms with a Result argument return the same
     * type R they were given, so callers keep the concrete Result type.
     */
    XMLElement apply(Transformer transformer) throws XMLException;

    XMLElement apply(XMLElement element) throws XMLException;

    <R extends Result> R apply(Transformer transformer, R result) throws XMLException;

    <R extends Result> R apply(XMLElement element, R result) throws XMLException;

    XMLWriter writer();
}
