package net.aldadex.assira.xml.impl;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.aldadex.assira.collection.maps.AEntry;
import net.aldadex.assira.collection.maps.AMap;
import net.aldadex.assira.collection.maps.MultiMap;
import net.aldadex.assira.collection.sets.OrderedSet;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Presents a DOM NamedNodeMap, such as an element's attributes, as a Map keyed by node name.
 * Nothing is copied: reads, removals and puts go straight to the live NamedNodeMap, so DOM changes
 * show through the map and map changes alter the DOM. Each key has at most one node, so the
 * multimap view yields zero or one value. The entry, key and value views are new positional lists
 * over nnmap.item(index) on every call.
 */
final class VNodeMap extends AMap<String, Node> implements MultiMap<String, Node> {

    private static final long serialVersionUID = 1L;

    /**
     * Used only by putValue to create attribute nodes. The DOM rejects a node created by another
     * document, so this must be the document that owns the map's element.
     */
    private final Document doc;

    private final NamedNodeMap nnmap;

    public VNodeMap(Document doc, NamedNodeMap nnmap) {
        this.doc = doc;
        this.nnmap = nnmap;
    }

    @Override
    public OrderedSet<Entry<String, Node>> entrySet() {
        return new VEntries();
    }

    @Override
    public List<Node> values() {
        return new VValues();
    }

    @Override
    public OrderedSet<String> keySet() {
        return new VKeys();
    }

    @Override
    public int size() {
        return nnmap.getLength();
    }

    @Override
    public boolean containsKey(Object key) {
        // Non-String keys answer false without touching the DOM.
        return key instanceof String && null != nnmap.getNamedItem((String) key);
    }

    @Override
    public boolean containsValue(Object value) {
        // Scans the values list linearly, comparing with Node.equals.
        return values().contains(value);
    }

    @Override
    public Node get(Object key) {
        return key instanceof String ? nnmap.getNamedItem((String) key) : null;
    }

    @Override
    public Collection<Node> getAll(Object key) {
        if (!(key instanceof String)) {
            return Collections.emptySet();
        }

        Node node = nnmap.getNamedItem((String) key);

        // A name maps to at most one node, so the result is either empty or a singleton.
        return null == node ? Collections.emptySet() : Collections.singletonList(node);
    }

    @Override
    public Node remove(Object key) {
        if (!(key instanceof String)) {
            return null;
        }

        String name = (String) key;
        // Presence is checked first because removeNamedItem throws a DOMException for an absent
        // name, whereas Map.remove must return null.
        if (null != nnmap.getNamedItem(name)) {
            return nnmap.removeNamedItem(name);
        }

        return null;
    }

    /**
     * Updates an existing attribute in place and returns its old value; otherwise it creates and
     * adds an attribute and returns null. For example, putValue("id", "b") on an element with
     * id="a" returns "a", and on an element without an id it adds id="b" and returns null.
     */
    public String putValue(String key, String value) {
        Node attr = nnmap.getNamedItem(key);

        if (null != attr) {
            String prev = attr.getNodeValue();
            attr.setNodeValue(value);
            return prev;
        }

        attr = doc.createAttribute(key);
        attr.setNodeValue(value);
        nnmap.setNamedItem(attr);
        return null;
    }

    private class VEntries extends AbstractList<Map.Entry<String, Node>> implements OrderedSet<Map.Entry<String, Node>> {

        @Override
        public int size() {
            return nnmap.getLength();
        }

        @Override
        public Map.Entry<String, Node> get(int index) {
            // Each call builds a new entry around the live node at that position.
            return new VNodeEntry(nnmap.item(index));
        }

        @Override
        public boolean contains(Object o) {
            if (o instanceof Map.Entry) {
                Map.Entry<String, String> that = (Map.Entry<String, String>) o;
                return containsEntry(that.getKey(), that.getValue());
            }

            return false;
        }
    }

    private class VValues extends AbstractList<Node> {

        @Override
        public int size() {
            return nnmap.getLength();
        }

        @Override
        public Node get(int index) {
            return nnmap.item(index);
        }
    }

    private class VKeys extends AbstractList<String> implements OrderedSet<String> {

        @Override
        public int size() {
            return nnmap.getLength();
        }

        @Override
        public String get(int index) {
            // Keys are qualified node names, for example xml:lang.
            return nnmap.item(index).getNodeName();
        }

        @Override
        public boolean contains(Object o) {
            // Uses the named lookup instead of scanning every position.
            return containsKey(o);
        }
    }

    private static final class VNodeEntry extends AEntry<String, Node> {

        private final Node node;

        public VNodeEntry(Node node) {
            this.node = node;
        }

        @Override
        public String getKey() {
            return node.getNodeName();
        }

        @Override
        public Node getValue() {
            return node;
        }

        @Override
        public Node setValue(Node value) {
            // Entries are read-only; values change through putValue or remove.
            throw new UnsupportedOperationException();
        }
    }
}
