package net.aldadex.assira.xml;

import javax.xml.transform.OutputKeys;

/**
 * Output properties of the writer, each holding the transformer key it sets.
 */
public enum XMLOptions {

    INDENT(OutputKeys.INDENT),
    /**
     * Unlike the other two, this key is not an OutputKeys constant but a name qualified by a
     * namespace URI in braces.
     */
    INDENT_AMOUNT("{http://xml.apache.org/xslt}indent-amount"),
    DOCTYPE_PUBLIC(OutputKeys.DOCTYPE_PUBLIC);

    private final String key;

    XMLOptions(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }
}
