package net.aldadex.assira.xml.impl;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

import net.aldadex.assira.collection.lists.ListUtils;
import net.aldadex.assira.collection.maps.MapUtils;
import net.aldadex.assira.collection.maps.MultiMap;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.xml.XMLContext;
import net.aldadex.assira.xml.XMLElement;
import net.aldadex.assira.xml.XMLElements;
import net.aldadex.assira.xml.XMLException;
import net.aldadex.assira.xml.XMLType;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Treats one element's attributes as an XMLElements collection, backed by a VNodeMap so every read
 * sees the live attribute list. Lookups by a plain name, or by a W3Selectors.Name selector, go
 * straight to the map instead of testing each attribute. Attributes have no attributes of their
 * own, so attrs() returns EMPTY. append and prepend set an attribute by name rather than inserting
 * the given node.
 */
public class W3Attributes extends CElements {

    private final VNodeMap map;

    protected W3Attributes(Document doc, NamedNodeMap map) {
        this(new VNodeMap(doc, map));
    }

    private W3Attributes(VNodeMap map) {
        // The inherited query wraps each attribute node as a W3Element, so base-class filtering
        // and first(selector) walk the same nodes.
        super(CQuery
            .from()
            .collection(map.values())
            .map(e -> W3Element.wrap(e)));

        this.map = map;
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public List<Node> nodes() {
        return map.values();
    }

    @Override
    public List<String> names() {
        return map.keySet();
    }

    @Override
    public List<String> texts() {
        // For attribute nodes, the text content and the node value are both the attribute value,
        // so texts() and contents() give the same strings.
        return ListUtils.map(map.values(), n -> n.getTextContent());
    }

    @Override
    public List<String> contents() {
        return ListUtils.map(map.values(), n -> n.getNodeValue());
    }

    @Override
    public MultiMap<String, String> map() {
        // Gives a String view: reads pass each node through nodeValue, and writes go to
        // map::putValue.
        return MapUtils.valueProjection(map, this::nodeValue, map::putValue);
    }

    private String nodeValue(Node n) {
        return n == null ? null : n.getNodeValue();
    }

    //Implements XMLElements
    @Override
    public XMLElements children() {
        return new CElements(CQuery
            .from()
            .collection(map.values())
            .map(e -> W3Element.wrap(e)));
    }

    @Override
    public XMLElements children(String name) {
        Node node = map.get(name);

        // There is at most one match, and a missing name gives EMPTY.
        return null == node
            ? EMPTY : new CElements(CQuery.from().value(W3Element.wrap(node)));
    }

    @Override
    public XMLElements children(Predicate<XMLContext> selector) {
        if (selector instanceof W3Selectors.Name) {
            return children(((W3Selectors.Name) selector).name());
        }

        return children().filter(selector);
    }

    @Override
    public XMLElement first(String name) {
        Node node = map.get(name);

        // Unlike children(name), a missing attribute throws here.
        if (null == node) {
            throw new NoSuchElementException();
        }

        return W3Element.wrap(node);
    }

    @Override
    public XMLElement first(Predicate<XMLContext> selector) {
        if (selector instanceof W3Selectors.Name) {
            return first(((W3Selectors.Name) selector).name());
        }

        return super.first(selector);
    }

    @Override
    public boolean has(String name) {
        return map.containsKey(name);
    }

    @Override
    public boolean has(Predicate<XMLContext> selector) {
        if (selector instanceof W3Selectors.Name) {
            return has(((W3Selectors.Name) selector).name());
        }

        return children().filter(selector).matches();
    }

    @Override
    public XMLElements attrs(String name) {
        return EMPTY;
    }

    @Override
    public XMLElements attrs() {
        return EMPTY;
    }

    @Override
    public XMLElements append(XMLElement element) {
        isattr(element);
        // Only the name and text are copied, so the given node itself is never attached and an
        // attribute with the same name is overwritten. For example, appending id="b" where id="a"
        // exists leaves id="b".
        map.putValue(element.name(), element.text());
        return this;
    }

    @Override
    public XMLElements prepend(XMLElement element) {
        isattr(element);
        // Behaves the same as append, because attribute order in a NamedNodeMap carries no
        // meaning.
        map.putValue(element.name(), element.text());
        return this;
    }

    private static void isattr(XMLElement element) throws XMLException {
        if (element.nodetype() != XMLType.ATTRIBUTE) {
            throw new XMLException("Invalid node type:" + element.nodetype());
        }
    }
}
