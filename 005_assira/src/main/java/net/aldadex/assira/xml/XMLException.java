package net.aldadex.assira.xml;

/**
 * Unchecked, so parsing, selecting and writing can fail without declared exceptions.
 */
public class XMLException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * For failures with a message and no underlying cause.
     */
    public XMLException(String message) {
        super(message);
    }

    /**
     * Wraps a checked exception so it can pass up unchecked.
     */
    public XMLException(Throwable cause) {
        super(cause);
    }

    public XMLException(String message, Throwable cause) {
        super(message, cause);
    }

}
