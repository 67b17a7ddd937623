/*
 * Turns selector strings into XMLSelector objects in three syntaxes: XPath, plain tag names and
 * CSS. compile picks the syntax from the text itself. Each selector collects matches from a
 * context node through apply and checks the context node itself through test. Every expression is
 * parsed once at construction, and parse errors are rethrown as XMLException.
 */
package net.aldadex.assira.xml.impl;

import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import net.aldadex.assira.xml.XMLContext;
import net.aldadex.assira.xml.XMLElements;
import net.aldadex.assira.xml.XMLException;
import net.aldadex.assira.xml.XMLSelector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import se.fishtank.css.selectors.Selectors;
import se.fishtank.css.selectors.matching.SelectorMatcher;
import se.fishtank.css.selectors.parser.ParserException;
import se.fishtank.css.selectors.selector.Selector;

@SuppressWarnings("PMD.UseArraysAsList")
public final class W3Selectors {

    private W3Selectors() {

    }

    public static XMLSelector compile(String selector) {
        // Order matters: the "? " prefix is checked first and stripped, then text made only of
        // name characters, and anything else goes to CSS. Examples: "? //x" compiles //x as XPath,
        // "item" and "my-tag" become Name selectors, and "h1" or "ns:tag" go to CSS because digits
        // and colons are not name characters.
        if (isxpath(selector)) {
            return W3Selectors.xpath(selector.substring(2));
        }
        if (isname(selector)) {
            return new Name(selector);
        }
        return W3Selectors.css(selector);
    }

    public static XMLSelector css(String selector) {
        return new CSS(selector);
    }

    public static XMLSelector xpath(String selector) {
        return new XPath(selector);
    }

    public static XMLSelector name(String selector) {
        return new Name(selector);
    }

    private static boolean isxpath(String selector) {
        return selector.startsWith("? ");
    }

    private static boolean isname(String selector) {
        // A lone "*", with spaces around it allowed, counts as a name. The empty string has no
        // character to reject, so it counts as a name too.
        if (selector.trim().equals("*")) {
            return true;
        }
        for (int i = 0, n = selector.length(); i < n; i++) {
            if (!isname(selector.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isname(char cn) {
        // Accepts only ASCII letters and the hyphen.
        return (cn == '-') || (cn >= 'a' && cn <= 'z') || (cn >= 'A' && cn <= 'Z');
    }

    static final class Name implements XMLSelector {

        private final String tag;

        public Name(String name) {
            this.tag = name;
        }

        public String name() {
            return tag;
        }

        @Override
        public XMLElements apply(XMLContext c) {
            // getElementsByTagName returns every descendant with that tag, not only children, in
            // document order; "*" there matches every element.
            Node node = c.node().node();
            if (node instanceof Element) {
                Element element = (Element) node;
                return new CElements(W3Element.$stream(element.getElementsByTagName(tag)));
            } else if (node instanceof Document) {
                Document document = (Document) node;
                return new CElements(W3Element.$stream(document.getElementsByTagName(tag)));
            } else {
                // Returns the shared empty set for non-container nodes such as text or
                // attributes.
                return CElements.EMPTY;
            }
        }

        @Override
        public boolean test(XMLContext c) {
            // Tag matching is exact and case-sensitive; "*" accepts any element node but no text
            // or attribute node.
            return ("*".equals(this.tag.trim()) && c.node().node() instanceof Element) || this.tag.equals(c.node().name());
        }

    }

    static final class CSS implements XMLSelector {

        /**
         * One matcher is shared by all CSS selectors; only the parsed selector list differs from
         * one instance to the next.
         */
        private static final SelectorMatcher<W3Element> MATCHER = new SelectorMatcher();
        private final List<Selector> scanner;

        public CSS(String selector) {
            try {
                this.scanner = Selectors.parse(selector);
            } catch (ParserException cause) {
                throw new XMLException("Invalid CSS expression", cause);
            }
        }

        @Override
        public XMLElements apply(XMLContext c) {
            // The context node must be a W3Element, as the cast requires, since the CSS library's
            // Selectors and matcher work on that type.
            return new CElements(new Selectors((W3Element) c.node()).querySelectorAll(scanner));
        }

        @Override
        public boolean test(XMLContext c) {
            return MATCHER.matchesSelectors(scanner, (W3Element) c.node());
        }

    }

    static final class XPath implements XMLSelector {

        private final XPathExpression xpe;

        public XPath(String query) {
            try {
                this.xpe = XPathFactory.newInstance().newXPath().compile(query);
            } catch (XPathExpressionException cause) {
                throw new XMLException(cause);
            }

        }

        @Override
        public XMLElements apply(XMLContext context) {
            try {
                // Evaluated with the context node as the XPath context and a node-set result, so
                // expressions that yield a string or number fail here as an XMLException.
                NodeList nodes = (NodeList) xpe.evaluate(context.node().node(), XPathConstants.NODESET);
                return new CElements(W3Element.$stream(nodes));
            } catch (XPathExpressionException cause) {
                throw new XMLException(cause);
            }
        }

        @Override
        public boolean test(XMLContext context) {
            try {
                NodeList nodes = (NodeList) xpe.evaluate(context.node().node(), XPathConstants.NODESET);
                // Matches when the expression selects at least one node from the context.
                return (null != nodes) && (nodes.getLength() > 0);
            } catch (XPathExpressionException cause) {
                throw new XMLException(cause);
            }
        }

    }

}
