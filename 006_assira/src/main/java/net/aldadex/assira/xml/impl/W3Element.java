/*
 * Wraps one W3C DOM node, whether element, attribute, text or document, behind the XMLElement
 * interface, so navigation, selection, editing, XSLT transformation and serialization all act on
 * that same node. Navigation methods build lazy CElements sequences from DOM child, sibling or
 * parent links and filter them with a fresh CContext; selector strings are compiled with
 * XMLSelector.compile first. Editing methods change the live DOM tree in place and mostly return
 * this wrapper for chaining; inserted elements are first deep-cloned and adopted into this node's
 * document. Wrappers are made anew at each step, so several wrappers may hold one node.
 */
package net.aldadex.assira.xml.impl;

import java.util.AbstractList;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import net.aldadex.assira.collection.iterators.ForwardIterator;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.generic.ValueUtils;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.text.StringUtils;
import net.aldadex.assira.xml.XMLContext;
import net.aldadex.assira.xml.XMLDocument;
import net.aldadex.assira.xml.XMLElement;
import net.aldadex.assira.xml.XMLElements;
import net.aldadex.assira.xml.XMLException;
import net.aldadex.assira.xml.XMLSelector;
import net.aldadex.assira.xml.XMLType;
import net.aldadex.assira.xml.XMLWriter;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings({"PMD.UseArraysAsList", "PMD.AvoidInstantiatingObjectsInLoops"})
public class W3Element extends CElement implements XMLElement {

    // Selects text nodes that hold only whitespace; in the W3Selectors syntax the "? " prefix
    // marks the rest as an XPath expression. normalize() removes whatever this finds.
    private static final XMLSelector NORMALIZE = XMLSelector.compile("? //text()[normalize-space(.) = '']");

    protected W3Element(Node node) {
        super(node);
    }

    // Public factory for any DOM node; unlike $element it does not turn a null node into a null
    // result.
    public static W3Element wrap(Node node) {
        return new W3Element(node);
    }

    // region AKeyValue

    @Override
    public void set(String value) {
        // A node's value here is its content, so set and get go through content(String) and
        // content(); see there how elements and value-bearing nodes differ.
        content(value);
    }

    @Override
    public String get() {
        return content();
    }

    @Override
    public IClass<?> type() {
        return IClass.STRING;
    }

    // endregion
    // region XMLItem

    @Override
    public XMLType nodetype() {
        // Maps the DOM node-type code to the matching XMLType constant.
        return XMLType.valueOf(node.getNodeType());
    }

    // endregion
    // region Header Info

    @Override
    public XMLDocument document() {
        // Builds a new W3Document wrapper on each call, around the owning document, or around this
        // node when it is itself a Document.
        return new W3Document(rootDocument());
    }

    @Override
    public XMLElement root() {
        // Takes the document's first element child, which is the document element; comments or
        // processing instructions before it are skipped by the ELEMENT filter.
        return new W3Element(rootDocument()).children(XMLType.ELEMENT).first();
    }

    private Document rootDocument() {
        // getOwnerDocument returns null for a Document node, so the node itself is used then; for
        // any other node the cast expects an owner document.
        return (Document) ValueUtils.or(node.getOwnerDocument(), node);
    }

    // endregion
    // region XMLNode

    @Override
    public Node node() {
        return node;
    }

    @Override
    public String name() {
        return node.getNodeName();
    }

    @Override
    public String xpath() {
        // Segments are added at the front while walking upwards, so the deque ends in root-to-leaf
        // order. Example: attribute id on the second b under root a gives "/a/b[2]/@id".
        Deque<String> list = new ArrayDeque<>();

        W3Element item;

        // DOM gives an attribute no parent, so the walk goes on from its owner element, and the
        // attribute segment uses the @ axis with no position.
        if (node instanceof Attr) {
            list.addFirst("@" + name());
            item = W3Element.$element(((Attr) node).getOwnerElement());
        } else {
            list.addFirst(iname());
            item = this.getParentNode();
        }

        // The walk stops at the owning Document node, which adds no segment of its own.
        Document root = document().node();
        while (item.node != root) {
            list.addFirst(item.iname());
            item = item.getParentNode();
        }

        return "/" + StringUtils.join(list, "/");
    }

    private String iname() {
        // prev(...) sizes the run of same-named nodes walked backwards from this node; a size of 1
        // is written with no index and any other size as a bracketed position, so a size of 3
        // gives "item[3]".
        int index = prev(XMLSelector.name(name())).size();
        return 1 == index ? name() : name() + '[' + index + ']';
    }

    @Override
    public String content() {
        // getNodeValue is null for elements and documents, and holds the text for text, attribute
        // and comment nodes.
        return node.getNodeValue();
    }

    @Override
    public String text() {
        // Concatenated text of all descendants, as DOM getTextContent defines it.
        return node.getTextContent();
    }

    // endregion
    // region Attributes interface

    @Override
    public XMLElements attrs() {
        NamedNodeMap nnmap = node.getAttributes();
        // Only elements carry an attribute map; every other node gets null from getAttributes and
        // maps to the shared empty set.
        return null == nnmap ? CElements.EMPTY : new W3Attributes(node.getOwnerDocument(), nnmap);
    }

    @Override
    public XMLElement attr(String name) {
        return attrs().first(name);
    }

    // endregion
    // region Select interface

    @Override
    public XMLElements find(String selector) {
        return find(XMLSelector.compile(selector));
    }

    @Override
    public XMLElements find(XMLSelector selector) {
        // Each query gets its own CContext, which evaluates the compiled selector from this node.
        return new CContext().select(this, selector);
    }

    @Override
    public XMLElements children() {
        // Children are read through NodeCollection, which wraps each DOM child as it is accessed.
        return new CElements(W3Element.$stream(node.getChildNodes()));
    }

    @Override
    public XMLElements children(String selector) {
        return children(XMLSelector.compile(selector));
    }

    @Override
    public XMLElements children(Predicate<XMLContext> selector) {
        CContext c = new CContext();
        // Each child is tested against the selector, with one CContext shared by the whole filter.
        return new CElements(W3Element.$stream(node.getChildNodes()).filter((n) -> c.test(n, selector)));
    }

    @Override
    public boolean has() {
        return children().matches();
    }

    @Override
    public boolean has(String selector) {
        return children(selector).matches();
    }

    @Override
    public boolean has(Predicate<XMLContext> selector) {
        return children(selector).matches();
    }

    @Override
    public XMLElement next() {
        // Null when this is the last child; $element passes that null through instead of wrapping
        // it.
        return W3Element.$element(node.getNextSibling());
    }

    @Override
    public XMLElements next(String selector) {
        return next(XMLSelector.compile(selector));
    }

    @Override
    public XMLElements next(Predicate<XMLContext> selector) {
        CContext c = new CContext();
        // Walks the DOM sibling chain lazily from this node onward, testing each node against the
        // selector.
        return new CElements(W3Element.$stream(node, Node::getNextSibling).filter((n) -> c.test(n, selector)));
    }

    @Override
    public XMLElement prev() {
        return W3Element.$element(node.getPreviousSibling());
    }

    @Override
    public XMLElements prev(String selector) {
        return prev(XMLSelector.compile(selector));
    }

    @Override
    public XMLElements prev(Predicate<XMLContext> selector) {
        CContext c = new CContext();
        return new CElements(W3Element.$stream(node, Node::getPreviousSibling).filter((n) -> c.test(n, selector)));
    }

    @Override
    public XMLElement parent() {
        // Attributes report no DOM parent, so their owner element stands in as the parent.
        if (node instanceof Attr) {
            return W3Element.$element(((Attr) node).getOwnerElement());
        }
        return W3Element.$element(node.getParentNode());
    }

    @Override
    public XMLElements parents() {
        // Lazily yields parent(), then that node's parent, and so on up the chain.
        return new CElements(CQuery.<XMLElement>from().iterable(
                () -> ForwardIterator.produce(parent(), XMLElement::parent)));
    }

    @Override
    public XMLElements parents(String selector) {
        return parents(XMLSelector.compile(selector));
    }

    @Override
    public XMLElements parents(Predicate<XMLContext> selector) {
        CContext c = new CContext();
        return new CElements(W3Element.$stream(parent(), XMLElement::parent).filter((n) -> c.test(n, selector)));
    }

    @Override
    public XMLElements siblings() {
        // Preceding siblings come first, nearest first, then following siblings in document order.
        // Example: with children a, b, c, d, the siblings of c come out as b, a, d.
        return new CElements(CQuery.<Node>builder()
                .withIterable(() -> ForwardIterator.produce(node.getPreviousSibling(), Node::getPreviousSibling))
                .withIterable(() -> ForwardIterator.produce(node.getNextSibling(), Node::getNextSibling))
                .build().map(W3Element::new));
    }

    @Override
    public XMLElements siblings(String selector) {
        return siblings(XMLSelector.compile(selector));
    }

    @Override
    public XMLElements siblings(Predicate<XMLContext> selector) {
        // Filters the combined sibling sequence directly instead of building a CContext here.
        return siblings().filter(selector);
    }

    //endregion
    // region Manipulate nodes

    @Override
    public XMLElement before(XMLElement element) {
        // Inserts a deep copy of element, not element itself, right before this node; this node
        // must have a parent.
        node.getParentNode().insertBefore(adopt(element), this.node);
        return this;
    }

    @Override
    public XMLElement after(XMLElement element) {
        Node parent = this.node.getParentNode();
        Node next = this.node.getNextSibling();
        // DOM has no insertAfter, so the copy goes before the next sibling, or is appended when
        // this node is the last child.
        if (null != next) {
            parent.insertBefore(adopt(element), next);
        } else {
            parent.appendChild(adopt(element));
        }
        return this;
    }

    @Override
    public XMLElement prepend(XMLElement element) {
        Node first = this.node.getFirstChild();
        // An empty node has no first child to insert before, so the copy is simply appended.
        if (null != first) {
            this.node.insertBefore(adopt(element), first);
        } else {
            this.node.appendChild(adopt(element));
        }
        return this;
    }

    @Override
    public XMLElement append(XMLElement element) {
        this.node.appendChild(adopt(element));
        return this;
    }

    @Override
    public XMLElement replace(XMLElement element) {
        // The copy takes this node's place; this wrapper still holds the node, which is now
        // detached.
        this.node.getParentNode().replaceChild(adopt(element), this.node);
        return this;
    }

    @Override
    public XMLElement rename(String tagname) {
        // renameNode keeps the node's current namespace URI and changes only its qualified name.
        this.node.getOwnerDocument().renameNode(this.node, this.node.getNamespaceURI(), tagname);
        return this;
    }

    @Override
    public XMLElement remove() {
        // Attributes are detached through their owner element, and every other node through its
        // parent.
        if (node instanceof Attr) {
            ((Attr) node).getOwnerElement().removeAttributeNode((Attr) node);
        } else {
            this.node.getParentNode().removeChild(this.node);
        }
        return this;
    }

    @Override
    public XMLElement wrap(String tagname) {
        // The wrapper is created by this node's own document, so it needs no adoption.
        // replaceChild detaches this node first, so the following appendChild moves it under the
        // wrapper at its old place. Returns the wrapper, not this.
        Node wrapper = this.node.getOwnerDocument().createElement(tagname);
        this.node.getParentNode().replaceChild(wrapper, this.node);
        wrapper.appendChild(this.node);
        return W3Element.wrap(wrapper);
    }

    @Override
    public XMLElement unwrap() {
        // Example: unwrapping c in <a><b><c/></b></a> moves c before b, and b, now empty, is
        // removed, giving <a><c/></a>; if b still has other children it stays right after c.
        Node wrapper = this.node.getParentNode();
        Node parent = wrapper.getParentNode();

        wrapper.removeChild(node);
        parent.insertBefore(node, wrapper);
        if (!wrapper.hasChildNodes()) {
            parent.removeChild(wrapper);
        }
        return this;
    }

    // endregion
    // region Manipulate contents

    @Override
    public XMLElement content(String value) {
        // Nodes with a node value (text, attribute, comment) take the string directly; elements
        // and documents have none, so their children are cleared and the value is appended through
        // W3ElementFactory.
        if (null != node.getNodeValue()) {
            node.setNodeValue(value);
        } else {
            this.clear();
            W3ElementFactory.append(this, value);
        }
        return this;
    }

    @Override
    public XMLElement content(XMLElement value) {
        // Value-bearing nodes copy only the other node's content string; container nodes get a
        // deep copy of that node as their only child.
        if (null != node.getNodeValue()) {
            node.setNodeValue(value.content());
        } else {
            this.clear();
            this.append(value);
        }
        return this;
    }

    @Override
    public XMLElement text(String value) {
        // setTextContent replaces all children with one text node, or sets the value of a
        // value-bearing node.
        node.setTextContent(value);
        return this;
    }

    @Override
    public XMLElement clear() {
        // Removing the first child until none are left avoids the index shifts of the live child
        // list.
        while (this.node.hasChildNodes()) {
            this.node.removeChild(this.node.getFirstChild());
        }
        return this;
    }

    @Override
    public XMLElement normalize() {
        // normalize merges adjacent text nodes first, so the whitespace check then sees each run
        // of text as one node.
        node.normalize();
        this.find(NORMALIZE).remove();
        return this;
    }

    // endregion
    // region XSLTransform interface

    @Override
    public XMLElement apply(XMLElement transformer) throws XMLException {
        // The element is compiled as an XSLT stylesheet on every call.
        return apply(W3Element.toTransformer(transformer));
    }

    @Override
    public XMLElement apply(Transformer transformer) throws XMLException {
        try {
            // The result goes into a new empty DOM document, which is returned wrapped; a parser
            // setup failure becomes an XMLException.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            apply(transformer, new DOMResult(doc));
            return new W3Element(doc);
        } catch (ParserConfigurationException cause) {
            throw new XMLException(cause);
        }
    }

    @Override
    public <R extends Result> R apply(XMLElement transformer, R output) throws XMLException {
        return apply(W3Element.toTransformer(transformer), output);
    }

    @Override
    public <R extends Result> R apply(Transformer transformer, R output) throws XMLException {
        try {
            // The source is only this node, so only this subtree is transformed.
            transformer.transform(new DOMSource(node), output);
            return output;
        } catch (TransformerException cause) {
            throw new XMLException(cause);
        }
    }

    // endregion
    // region Save interface

    @Override
    public XMLWriter writer() {
        // Each writer gets its own new transformer, so output settings made on one writer do not
        // carry over to another.
        return new W3Writer(this);
    }

    // endregion
    // private helpers

    private Node adopt(XMLElement element) throws DOMException {
        // Clones deep and adopts the clone into this node's document, so the argument stays where
        // it is and may come from another document.
        return document().node().adoptNode(element.node().cloneNode(true));
    }

    private static Transformer toTransformer(XMLElement transformer) {
        try {
            // The element's node is read as the stylesheet; factory and stylesheet configuration
            // errors are both rethrown as XMLException.
            return TransformerFactory.newInstance().newTransformer(new DOMSource(transformer.node()));
        } catch (TransformerFactoryConfigurationError | TransformerConfigurationException cause) {
            throw new XMLException(cause);
        }
    }

    static W3Element $element(Node node) {
        // Null-preserving wrap, used by the single-step navigation methods.
        return null == node ? null : new W3Element(node);
    }

    // These $stream overloads turn DOM lists, collections or successor chains into lazy CQuery
    // sequences of wrappers.
    static CQuery<XMLElement> $stream(NodeList nodes) {
        return W3Element.$stream(new NodeCollection(nodes));
    }

    static CQuery<XMLElement> $stream(Collection<XMLElement> nodes) {
        return CQuery.<XMLElement>from().collection(nodes);
    }

    static CQuery<XMLElement> $stream(XMLElement current, Function<XMLElement, XMLElement> next) {
        return CQuery.<XMLElement>from().iterable(() -> ForwardIterator.produce(current, next));
    }

    static CQuery<XMLElement> $stream(Node current, Function<Node, Node> next) {
        // Iterates raw DOM nodes and wraps each one only as it is mapped.
        return CQuery.<Node>from()
                .iterable(() -> ForwardIterator.produce(current, next))
                .map(W3Element::new);
    }

    // List view over a DOM NodeList; size and get read the NodeList at the moment they are called.
    private static final class NodeCollection extends AbstractList<XMLElement> {

        private final NodeList nodes;

        public NodeCollection(NodeList nodes) {
            this.nodes = nodes;
        }

        @Override
        public XMLElement get(int index) {
            // NodeList.item returns null outside 0 to length-1, which becomes the
            // IndexOutOfBoundsException that the List contract expects. Each call returns a new
            // wrapper.
            Node node = nodes.item(index);
            if (null == node) {
                throw new IndexOutOfBoundsException();
            }
            return new W3Element(node);
        }

        @Override
        public int size() {
            return nodes.getLength();
        }
    }

}
