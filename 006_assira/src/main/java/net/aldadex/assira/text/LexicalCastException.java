/*
 * Unchecked exception with a message and optional cause; the one-argument constructor records a
 * null cause.
 */
package net.aldadex.assira.text;

public class LexicalCastException extends RuntimeException {

    public LexicalCastException(String message) {
        super(message, null);
    }

    public LexicalCastException(String message, Throwable cause) {
        super(message, cause);
    }

}
