/*
 * Presents a set of elements as the flat sequence of all their attributes, and exposes those
 * attributes as a multimap keyed by attribute name. Reading goes through the overridden stream,
 * which unfolds each element into its attributes; put writes a new attribute onto each underlying
 * element. Entries read and write the DOM directly, so changes show in the tree at once.
 */
package net.aldadex.assira.xml.impl;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.aldadex.assira.collection.maps.AEntry;
import net.aldadex.assira.collection.maps.MultiMap;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.xml.XMLElement;
import net.aldadex.assira.xml.XMLElements;

@SuppressWarnings("PMD.AvoidInstantiatingObjectsInLoops")
public class W3FlatAttributes extends CElements {

    public W3FlatAttributes(CQuery<XMLElement> nodes) {
        super(nodes);
    }

    @Override
    public CQuery<XMLElement> stream() {
        // Each element is expanded into its attributes in order: elements a(x, y) and b(z) yield
        // x, y, z.
        return super.stream().unfold((n) -> n.attrs().stream());
    }

    @Override
    public XMLElements attrs() {
        // The items here are attributes, which carry no attributes of their own.
        return EMPTY;
    }

    @Override
    public XMLElements attrs(String name) {
        return EMPTY;
    }

    @Override
    public MultiMap<String, String> map() {
        // Returns a new view on each call; it keeps no copy and reads the attributes again
        // whenever it is queried.
        return new AttrMap();
    }

    private final class AttrMap
            extends AbstractMap<String, String>
            implements MultiMap<String, String> {

        @Override
        public Set<Map.Entry<String, String>> entrySet() {
            return new AttrSet();
        }

        @Override
        public Collection<String> getAll(Object key) {
            // Distinct values of all attributes named key across the elements; two elements each
            // with id="1" give a single "1".
            return W3FlatAttributes.this.stream()
                    .filter((n) -> n.name().equals(key))
                    .map((n) -> n.content())
                    .distinct()
                    .list();
        }

        @Override
        public String put(String key, String value) {
            // Iterates the underlying elements through super.stream(), not the flattened
            // attributes, and adds to each one an attribute made by its document; returns null
            // instead of a previous value.
            W3FlatAttributes.super.stream().each((node) -> {
                node.attrs().append(node.document().attr(key).content(value));
            });
            return null;
        }

    }

    private final class AttrSet
            extends AbstractSet<Map.Entry<String, String>> {

        @Override
        public Iterator<Map.Entry<String, String>> iterator() {
            return W3FlatAttributes.this.stream().<Map.Entry<String, String>>map((n) -> new AttrEntry(n)).iterator();
        }

        @Override
        public int size() {
            // Counts by running the flattened stream again on every call.
            return W3FlatAttributes.this.stream().size();
        }

    }

    private static final class AttrEntry
            extends AEntry<String, String> {

        private final XMLElement element;

        public AttrEntry(XMLElement element) {
            this.element = element;
        }

        @Override
        public String getKey() {
            return element.name();
        }

        @Override
        public String getValue() {
            return element.content();
        }

        @Override
        public String setValue(String value) {
            // Writes the new value to the DOM attribute and returns the value it held before.
            String prev = element.content();
            element.content(value);
            return prev;
        }
    }
}
