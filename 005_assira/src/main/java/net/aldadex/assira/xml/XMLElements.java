package net.aldadex.assira.xml;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import net.aldadex.assira.collection.maps.MultiMap;
import net.aldadex.assira.collection.query.CQuery;

import org.w3c.dom.Node;

/**
 * An ordered set of elements, as a selector finds them. Queries give new sets; edits change each
 * element of the set in its document.
 */
public interface XMLElements extends Iterable<XMLElement> {

    /**
     * Number of elements in the set; 0 when nothing matched.
     */
    int size();

    /**
     * True when the set holds at least one element.
     */
    boolean matches();

    CQuery<XMLElement> stream();

    List<Node> nodes();

    List<String> names();

    List<String> texts();

    /**
     * Like texts(), with the function applied to each text.
     */
    List<String> texts(Function<String, String> function);

    List<String> contents();

    /**
     * The texts of all elements joined together.
     */
    String text();

    String text(Function<String, String> function);

    /**
     * The contents of all elements joined together; a missing content counts as empty.
     */
    String content();

    /**
     * Content of each element by its name.
     */
    MultiMap<String, String> map();

    XMLElements concat(XMLElements other);

    XMLElements find(String selector);

    XMLElements find(XMLSelector selector);

    XMLElements filter(String selector);

    /**
     * The predicate overloads take the same test as a function of the context, in place of
     * selector text.
     */
    XMLElements filter(Predicate<XMLContext> selector);

    XMLElements discard(String selector);

    XMLElements discard(Predicate<XMLContext> selector);

    /**
     * Keeps the leading elements that match, up to the first one that does not.
     */
    XMLElements limit(String selector);

    XMLElements limit(Predicate<XMLContext> selector);

    /**
     * Applies the selector to each element in turn and joins what it yields.
     */
    XMLElements map(XMLSelector selector);

    XMLElements map(Function<XMLElement, XMLElement> function);

    /**
     * Throws NoSuchElementException when nothing matches, as last does.
     */
    XMLElement first();

    /**
     * Same as first(), limited to the elements that match.
     */
    XMLElement first(String selector);

    XMLElement first(Predicate<XMLContext> selector);

    XMLElement last();

    XMLElement last(String selector);

    XMLElement last(Predicate<XMLContext> selector);

    XMLElements attrs();

    XMLElements attrs(String name);

    XMLElements children();

    XMLElements children(String selector);

    XMLElements children(Predicate<XMLContext> selector);

    /**
     * True when some element of the set has children (that match).
     */
    boolean has();

    boolean has(String selector);

    boolean has(Predicate<XMLContext> selector);

    XMLElements next();

    XMLElements next(String selector);

    XMLElements next(Predicate<XMLContext> selector);

    XMLElements prev();

    XMLElements prev(String selector);

    XMLElements prev(Predicate<XMLContext> selector);

    XMLElements parent();

    /**
     * The ancestors of each element that match, nearest first.
     */
    XMLElements parent(String selector);

    XMLElements parent(Predicate<XMLContext> selector);

    XMLElements siblings();

    XMLElements siblings(String selector);

    XMLElements siblings(Predicate<XMLContext> selector);

    XMLElements normalize();

    /**
     * Each edit here changes the documents that hold the elements.
     */
    XMLElements before(XMLElement element);

    XMLElements after(XMLElement element);

    XMLElements prepend(XMLElement element);

    XMLElements append(XMLElement element);

    XMLElements replace(XMLElement element);

    XMLElements remove();

    XMLElements rename(String name);

    /**
     * Wraps each element in a new element and returns the new elements.
     */
    XMLElements wrap(String name);

    XMLElements unwrap();

    XMLElements content(String value);

    XMLElements text(String value);
}
