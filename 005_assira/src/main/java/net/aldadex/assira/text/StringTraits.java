package net.aldadex.assira.text;

import lombok.experimental.UtilityClass;

/**
 * Null-safe tests on text: a null value is empty, blank, not a number and contains nothing.
 *
 * @see StringUtils
 */
@UtilityClass
public final class StringTraits {

    public static boolean isEmpty(CharSequence text) {
        return null == text || 0 == text.length();
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * Empty, or whitespace only.
     */
    public static boolean isBlank(CharSequence text) {
        // Null counts as blank; an empty text skips the loop and is blank too.
        if (null == text) {
            return true;
        }

        for (int i = 0, n = text.length(); i < n; i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Digits only, at least one: no sign, no spaces, no decimal point.
     */
    public static boolean isNumber(CharSequence text) {
        if (isEmpty(text)) {
            return false;
        }

        for (int i = 0, n = text.length(); i < n; i++) {
            // Character.isDigit also accepts digits of other scripts, not only 0 to 9.
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    public static boolean contains(CharSequence text, char c) {
        if (null == text) {
            return false;
        }

        for (int i = 0, n = text.length(); i < n; i++) {
            if (text.charAt(i) == c) {
                return true;
            }
        }

        return false;
    }

    public static boolean contains(CharSequence text, CharSequence fragment) {
        // An empty fragment is contained in any text that is not null.
        return null != text && null != fragment && text.toString().contains(fragment);
    }

    /**
     * Whether text starts with prefix.
     */
    public static boolean starts(CharSequence text, CharSequence prefix) {
        // String.startsWith takes a String, hence the toString on prefix.
        return null != text && null != prefix && text.toString().startsWith(prefix.toString());
    }

}
