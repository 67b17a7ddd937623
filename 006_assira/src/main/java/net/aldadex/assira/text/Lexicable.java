package net.aldadex.assira.text;

/**
 * Implemented by objects that can render themselves as lexical text.
 */
public interface Lexicable {

    /**
     * Return a String which represents this object in Lexical format.
     * @return Serialized string.
     */
    String toLexicalString();

}
