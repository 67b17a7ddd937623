package net.aldadex.assira.xml;

/**
 * The element a selector or filter is applied to.
 */
public interface XMLContext {

    /**
     * The element the predicate looks at.
     */
    XMLElement node();
}
