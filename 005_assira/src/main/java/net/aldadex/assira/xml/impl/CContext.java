package net.aldadex.assira.xml.impl;

import java.util.function.Predicate;

import net.aldadex.assira.xml.XMLContext;
import net.aldadex.assira.xml.XMLElement;
import net.aldadex.assira.xml.XMLElements;
import net.aldadex.assira.xml.XMLSelector;

/**
 * A reusable context: each call points it at the given element before the selector runs.
 */
public class CContext implements XMLContext {

    /**
     * Every select or test call overwrites this field, so one instance must not be shared between
     * threads.
     */
    private XMLElement node;

    @Override
    public XMLElement node() {
        return node;
    }

    public XMLElements select(XMLElement element, XMLSelector selector) {
        this.node = element;
        return selector.apply(this);
    }

    public boolean test(XMLElement element, Predicate<XMLContext> selector) {
        this.node = element;
        return selector.test(this);
    }
}
