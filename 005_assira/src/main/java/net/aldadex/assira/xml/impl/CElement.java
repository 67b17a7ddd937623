package net.aldadex.assira.xml.impl;

import java.util.Map;
import java.util.Objects;

import net.aldadex.assira.generic.CompareUtils;
import net.aldadex.assira.xml.XMLElement;

import org.w3c.dom.Node;

import se.fishtank.css.selectors.dom.DOMNode;

/**
 * Adapts a DOM Node so it serves both as an XMLElement and as the DOMNode tree that the
 * se.fishtank CSS selector engine walks. Tree moves wrap each neighbour in a new W3Element, and
 * identity depends only on the wrapped node.
 */
public abstract class CElement implements DOMNode<W3Element, Node>, XMLElement {

    protected final Node node;

    protected CElement(Node node) {
        this.node = node;
    }

    @Override
    public Node getUnderlying() {
        return node;
    }

    @Override
    public Type getType() {
        // The selector engine sees only elements, text and the document; attributes, comments,
        // CDATA and every other kind map to OTHER.
        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                return Type.ELEMENT;
            case Node.TEXT_NODE:
                return Type.TEXT;
            case Node.DOCUMENT_NODE:
                return Type.DOCUMENT;
            default:
                return Type.OTHER;
        }
    }

    @Override
    public String getData() {
        // Elements report their tag name and other nodes report their value, for example a text
        // node's characters.
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            return node.getNodeName();
        }

        return node.getNodeValue();
    }

    @Override
    public Map<String, String> getAttributes() {
        return attrs().map();
    }

    @Override
    public W3Element getFirstChild() {
        return wrap(node.getFirstChild());
    }

    @Override
    public W3Element getPreviousSibling() {
        return wrap(node.getPreviousSibling());
    }

    @Override
    public W3Element getNextSibling() {
        return wrap(node.getNextSibling());
    }

    @Override
    public W3Element getParentNode() {
        return wrap(node.getParentNode());
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other instanceof XMLElement) {
            final XMLElement that = (XMLElement) other;
            // Any XMLElement wrapping the same node compares equal, whatever its class; hashCode
            // likewise uses the node alone.
            return CompareUtils.equals(this.node, that.node());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(node);
    }

    private W3Element wrap(Node child) {
        // A missing neighbour stays null rather than becoming an empty wrapper, for example
        // getNextSibling on a last child.
        return child == null ? null : new W3Element(child);
    }
}
