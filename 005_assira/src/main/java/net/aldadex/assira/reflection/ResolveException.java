package net.aldadex.assira.reflection;

/**
 * A name, path or type could not be resolved.
 */
public class ResolveException extends IReflectiveException {

    /**
     * A fixed id keeps the serialized form stable while the fields stay as they are.
     */
    private static final long serialVersionUID = 1L;

    public ResolveException(String message) {
        super(message);
    }

    public ResolveException(Throwable cause) {
        super(cause);
    }

    public ResolveException(String message, Throwable cause) {
        super(message, cause);
    }
}
