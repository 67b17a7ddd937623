package net.aldadex.assira.functional.special;

import java.util.regex.Pattern;

/**
 * A predicate of one character.
 */
@FunctionalInterface
public interface CharPredicate {

    boolean test(char value);

    /**
     * Accepts the characters of the given string.
     */
    static CharPredicate of(String chars) {
        return c -> chars.indexOf(c) >= 0;
    }

    /**
     * Accepts the characters that the pattern matches.
     */
    static CharPredicate of(Pattern chars) {
        // matches needs the whole one-character string to match, so the pattern has to describe a
        // single character.
        return c -> chars.matcher(String.valueOf(c)).matches();
    }
}
