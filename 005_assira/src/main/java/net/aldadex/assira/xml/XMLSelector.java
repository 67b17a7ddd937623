package net.aldadex.assira.xml;

import java.util.function.Function;
import java.util.function.Predicate;

import net.aldadex.assira.xml.impl.W3Selectors;

/**
 * Combines a test on a single context with a query that collects matching elements from it, so one
 * selector can both filter and search. The four factories delegate to W3Selectors through its
 * compile, css, xpath and name methods.
 */
public interface XMLSelector extends Function<XMLContext, XMLElements>, Predicate<XMLContext> {

    @Override
    XMLElements apply(XMLContext element);

    @Override
    boolean test(XMLContext element);

    static XMLSelector compile(String selector) {
        return W3Selectors.compile(selector);
    }

    static XMLSelector css(String selector) {
        return W3Selectors.css(selector);
    }

    static XMLSelector xpath(String selector) {
        return W3Selectors.xpath(selector);
    }

    static XMLSelector name(String selector) {
        return W3Selectors.name(selector);
    }
}
