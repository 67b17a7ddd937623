/*
 * Defines an unchecked base exception for reflective failures, plus two nested subclasses that
 * only wrap a cause. Because all three are RuntimeExceptions they need no throws clause, and a
 * caller can catch the base type to handle any of them.
 */
package net.aldadex.assira.reflection;

public class IReflectiveException extends RuntimeException {

    public IReflectiveException(String message) {
        super(message);
    }

    public IReflectiveException(String message, Throwable cause) {
        super(message, cause);
    }

    public IReflectiveException(Throwable cause) {
        super(cause);
    }

    public static class CallException extends IReflectiveException {

        public CallException(Throwable cause) {
            super(cause);
        }
    }

    public static class AbnormalException extends IReflectiveException {

        public AbnormalException(Throwable cause) {
            super(cause);
        }
    }

}
