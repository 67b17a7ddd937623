package net.aldadex.assira.xml;

import java.util.function.IntFunction;
import java.util.function.Predicate;

import net.aldadex.assira.generic.EnumUtils;

import org.w3c.dom.Node;

/**
 * Mirrors each DOM Node type constant as an enum value, so a node's numeric type code can be
 * turned into a named type and used as a predicate on contexts.
 */
public enum XMLType implements Predicate<XMLContext> {

    ELEMENT(Node.ELEMENT_NODE),
    ATTRIBUTE(Node.ATTRIBUTE_NODE),
    TEXT(Node.TEXT_NODE),
    CDATA(Node.CDATA_SECTION_NODE),
    REFERENCE(Node.ENTITY_REFERENCE_NODE),
    ENTITY(Node.ENTITY_NODE),
    PROCESSING(Node.PROCESSING_INSTRUCTION_NODE),
    COMMENT(Node.COMMENT_NODE),
    DOCUMENT(Node.DOCUMENT_NODE),
    DOCTYPE(Node.DOCUMENT_TYPE_NODE),
    FRAGMENT(Node.DOCUMENT_FRAGMENT_NODE),
    NOTATION(Node.NOTATION_NODE);

    /**
     * Built once from each constant's value; for example, Node.TEXT_NODE looks up TEXT.
     */
    private static final IntFunction<XMLType> MAP = EnumUtils.lookupInt(XMLType.class, n -> n.value);

    private final int value;

    XMLType(int value) {
        this.value = value;
    }

    public static XMLType valueOf(Node node) {
        return valueOf(node.getNodeType());
    }

    public static XMLType valueOf(int value) {
        return MAP.apply(value);
    }

    @Override
    public boolean test(XMLContext c) {
        // Matches when the context's node reports this same type, so a constant can be passed
        // wherever a Predicate<XMLContext> is taken, as in children(XMLType.ELEMENT).
        return equals(c.node().nodetype());
    }
}
