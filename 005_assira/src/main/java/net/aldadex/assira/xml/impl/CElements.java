package net.aldadex.assira.xml.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import net.aldadex.assira.collection.maps.MapCollectors;
import net.aldadex.assira.collection.maps.MultiMap;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.xml.XMLContext;
import net.aldadex.assira.xml.XMLElement;
import net.aldadex.assira.xml.XMLElements;
import net.aldadex.assira.xml.XMLSelector;

import org.w3c.dom.Node;

/**
 * Element set over a query of elements. The query runs again on each read, so a set found by a
 * selector follows later changes of the document. Every method reads the elements through
 * stream(), which subclasses may override.
 */
public class CElements implements XMLElements {

    /**
     * One shared empty set over an empty query.
     */
    public static final XMLElements EMPTY = new CElements(CQuery.empty());

    private final CQuery<XMLElement> nodes;

    public CElements(CQuery<XMLElement> nodes) {
        this.nodes = nodes;
    }

    /**
     * Each DOM node is wrapped while the query is read, and the list is read again on every pass,
     * so later changes to it show through.
     */
    public CElements(List<Node> nodes) {
        this(CQuery.<Node>from().collection(nodes).map(n -> W3Element.wrap(n)));
    }

    @Override
    public Iterator<XMLElement> iterator() {
        return stream().iterator();
    }

    @Override
    public int size() {
        // Runs the whole query again, so a loop that calls size on every step reads the elements
        // each time.
        return stream().size();
    }

    @Override
    public boolean matches() {
        return !stream().isEmpty();
    }

    @Override
    public CQuery<XMLElement> stream() {
        return nodes;
    }

    @Override
    public List<Node> nodes() {
        return stream().map(XMLElement::node).list();
    }

    @Override
    public List<String> names() {
        return stream().map(XMLElement::name).list();
    }

    @Override
    public List<String> texts() {
        return stream().map(n -> n.text()).list();
    }

    @Override
    public List<String> texts(Function<String, String> function) {
        return stream().map(n -> function.apply(n.text())).list();
    }

    @Override
    public List<String> contents() {
        return stream().map(n -> n.content()).list();
    }

    @Override
    public String text() {
        return join(texts());
    }

    @Override
    public String text(Function<String, String> function) {
        return join(texts(function));
    }

    @Override
    public String content() {
        return join(contents());
    }

    /**
     * Null texts are skipped, and an empty set gives "".
     */
    private static String join(List<String> values) {
        StringBuilder out = new StringBuilder();
        values.stream().filter(Objects::nonNull).forEach(out::append);
        return out.toString();
    }

    @Override
    public MultiMap<String, String> map() {
        // Elements that share a name all keep their content under that name, in document order.
        return stream().collect(MapCollectors.multimap(XMLElement::name, XMLElement::content));
    }

    @Override
    public XMLElements concat(XMLElements other) {
        // Neither side is copied: each read walks this set, then the other, again. Elements
        // present in both appear twice.
        return new CElements(CQuery.<XMLElement>builder().withIterable(this).withIterable(other).build());
    }

    // region Select

    @Override
    public XMLElements find(String selector) {
        return find(XMLSelector.compile(selector));
    }

    @Override
    public XMLElements find(XMLSelector selector) {
        // One context serves every element of this query. This works because each select call sets
        // the element before the selector runs.
        CContext c = new CContext();
        return new CElements(stream().unfold(n -> c.select(n, selector).stream()));
    }

    @Override
    public XMLElements filter(String selector) {
        return filter(XMLSelector.compile(selector));
    }

    @Override
    public XMLElements filter(Predicate<XMLContext> selector) {
        CContext c = new CContext();
        return new CElements(stream().filter(n -> c.test(n, selector)));
    }

    @Override
    public XMLElements discard(String selector) {
        return discard(XMLSelector.compile(selector));
    }

    @Override
    public XMLElements discard(Predicate<XMLContext> selector) {
        // Keeps exactly the elements that filter with the same selector would drop.
        return filter(selector.negate());
    }

    @Override
    public XMLElements limit(String selector) {
        return limit(XMLSelector.compile(selector));
    }

    @Override
    public XMLElements limit(Predicate<XMLContext> selector) {
        CContext c = new CContext();
        return new CElements(stream().limit(n -> c.test(n, selector)));
    }

    @Override
    public XMLElements map(XMLSelector selector) {
        // Same as find: each element is replaced by whatever the selector finds from it.
        return find(selector);
    }

    @Override
    public XMLElements map(Function<XMLElement, XMLElement> function) {
        return new CElements(stream().map(function));
    }

    @Override
    public XMLElement first() {
        // Throws NoSuchElementException on an empty set rather than returning null.
        return stream().first().orElseThrow();
    }

    @Override
    public XMLElement first(String selector) {
        return first(XMLSelector.compile(selector));
    }

    @Override
    public XMLElement first(Predicate<XMLContext> selector) {
        // Throws when no element matches the selector.
        return filter(selector).first();
    }

    @Override
    public XMLElement last() {
        return stream().last().orElseThrow();
    }

    @Override
    public XMLElement last(String selector) {
        return last(XMLSelector.compile(selector));
    }

    @Override
    public XMLElement last(Predicate<XMLContext> selector) {
        return filter(selector).last();
    }

    @Override
    public XMLElements attrs() {
        return new W3FlatAttributes(stream());
    }

    @Override
    public XMLElements attrs(String name) {
        return new CElements(stream().unfold(n -> n.attrs().children(name).stream()));
    }

    @Override
    public XMLElements children() {
        return new CElements(stream().unfold(n -> n.children().stream()));
    }

    @Override
    public XMLElements children(String selector) {
        return children(XMLSelector.compile(selector));
    }

    @Override
    public XMLElements children(Predicate<XMLContext> selector) {
        return new CElements(stream().unfold(n -> n.children(selector).stream()));
    }

    @Override
    public boolean has() {
        return stream().matchAny(XMLElement::has);
    }

    @Override
    public boolean has(String selector) {
        return has(XMLSelector.compile(selector));
    }

    @Override
    public boolean has(Predicate<XMLContext> selector) {
        return stream().matchAny(n -> n.has(selector));
    }

    @Override
    public XMLElements next() {
        // Elements with no next sibling are dropped rather than kept as null, so the result can be
        // shorter than this set.
        return new CElements(stream().map(n -> n.next()).filter(Objects::nonNull));
    }

    @Override
    public XMLElements next(String selector) {
        return next(XMLSelector.compile(selector));
    }

    @Override
    public XMLElements next(Predicate<XMLContext> selector) {
        return new CElements(stream().unfold(n -> n.next(selector).stream()));
    }

    @Override
    public XMLElements prev() {
        return new CElements(stream().map(n -> n.prev()).filter(Objects::nonNull));
    }

    @Override
    public XMLElements prev(String selector) {
        return prev(XMLSelector.compile(selector));
    }

    @Override
    public XMLElements prev(Predicate<XMLContext> selector) {
        return new CElements(stream().unfold(n -> n.prev(selector).stream()));
    }

    @Override
    public XMLElements parent() {
        // A root element drops out. Siblings give their shared parent once each, because
        // duplicates are not removed.
        return new CElements(stream().map(XMLElement::parent).filter(Objects::nonNull));
    }

    @Override
    public XMLElements parent(String selector) {
        return parent(XMLSelector.compile(selector));
    }

    @Override
    public XMLElements parent(Predicate<XMLContext> selector) {
        return new CElements(stream().unfold(n -> n.parents(selector).stream()));
    }

    @Override
    public XMLElements siblings() {
        return new CElements(stream().unfold(n -> n.siblings().stream()));
    }

    @Override
    public XMLElements siblings(String selector) {
        return siblings(XMLSelector.compile(selector));
    }

    @Override
    public XMLElements siblings(Predicate<XMLContext> selector) {
        return new CElements(stream().unfold(n -> n.siblings(selector).stream()));
    }

    // endregion
    // region Manipulate

    @Override
    public XMLElements normalize() {
        return each(XMLElement::normalize);
    }

    @Override
    public XMLElements before(XMLElement element) {
        return each(n -> n.before(element));
    }

    @Override
    public XMLElements after(XMLElement element) {
        return each(n -> n.after(element));
    }

    @Override
    public XMLElements prepend(XMLElement element) {
        return each(n -> n.prepend(element));
    }

    @Override
    public XMLElements append(XMLElement element) {
        return each(n -> n.append(element));
    }

    @Override
    public XMLElements replace(XMLElement element) {
        return each(n -> n.replace(element));
    }

    @Override
    public XMLElements remove() {
        return each(XMLElement::remove);
    }

    @Override
    public XMLElements rename(String name) {
        return each(n -> n.rename(name));
    }

    /**
     * Unlike the other edits, this returns the new wrappers, not this set. They are gathered into
     * a list first, so the result stays fixed when the query no longer finds the moved elements.
     */
    @Override
    public XMLElements wrap(String name) {
        List<XMLElement> wrappers = new ArrayList<>();
        each(n -> wrappers.add(n.wrap(name)));
        return new CElements(CQuery.<XMLElement>from().collection(wrappers));
    }

    @Override
    public XMLElements unwrap() {
        return each(XMLElement::unwrap);
    }

    @Override
    public XMLElements content(String value) {
        return each(n -> n.content(value));
    }

    @Override
    public XMLElements text(String value) {
        return each(n -> n.text(value));
    }

    /**
     * The elements are read into a list first: a set found by tag name is a live DOM list, which
     * would shift under the edits.
     */
    private XMLElements each(Consumer<XMLElement> action) {
        stream().list().forEach(action);
        // Returns this live set. After a remove or rename, a later read may find other elements
        // than the ones just edited.
        return this;
    }

    // endregion
}
