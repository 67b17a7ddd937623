/*
 * Factory methods and types for the lifecycle events that routers exchange. Dispose and its
 * subtype Stop ask a router to finish, Shutdown and its subtype Interrupt report that it has
 * finished, and Failure carries a thrown cause. Each lifecycle event keeps the router it concerns,
 * so listeners on a shared dispatcher can tell routers apart.
 */
package net.aldadex.assira.events;

import java.io.IOException;
import java.io.Serializable;

import net.aldadex.assira.io.IOEvent;

public final class Events {

    private Events() {
    }

    public static Dispose dispose(EventRouter source) {
        return new Dispose(source);
    }

    public static Stop stop(EventRouter source) {
        return new Stop(source);
    }

    public static Shutdown shutdown(EventRouter source) {
        return new Shutdown(source);
    }

    public static Interrupt interrupt(EventRouter source) {
        return new Interrupt(source);
    }

    public static Failure failure(Throwable cause) {
        // An IOException is passed to IOEvent.failure, and that result is returned in place of a
        // plain Failure.
        if (cause instanceof IOException) return IOEvent.failure((IOException) cause);
        return new Failure(cause);
    }

    public static class Dispose implements Event {

        protected final EventRouter router;

        protected Dispose(EventRouter router) {
            this.router = router;
        }

        public final EventRouter router() {
            return this.router;
        }

        public String toString() {
            return "CoreEvent:Dispose<" + router + ">";
        }

    }

    /**
     * Because Stop extends Dispose, a test for Dispose, such as EventReactor's exit check, also
     * matches Stop.
     */
    public static class Stop extends Dispose {

        private static final long serialVersionUID = 1L;

        protected Stop(EventRouter router) {
            super(router);
        }

        public String toString() {
            return "CoreEvent:Stop<" + router + ">";
        }

    }

    public static class Shutdown implements Event {

        protected final EventRouter router;

        protected Shutdown(EventRouter router) {
            this.router = router;
        }

        public final EventRouter router() {
            return this.router;
        }

        public String toString() {
            return "CoreEvent:Shutdown<" + router + ">";
        }

    }

    /**
     * Extends Shutdown, so an instanceof Shutdown test also matches it.
     */
    public static class Interrupt extends Shutdown {

        private static final long serialVersionUID = 1L;

        protected Interrupt(EventRouter name) {
            super(name);
        }

        public String toString() {
            return "CoreEvent:Interrupt<" + router + ">";
        }

    }

    public static class Failure implements Event, Serializable {

        private static final long serialVersionUID = 1L;
        private final Throwable cause;

        protected Failure(Throwable cause) {
            this.cause = cause;
        }

        public Throwable cause() {
            return cause;
        }

        public String toString() {
            return "CoreEvent:Failure: " + cause;
        }
    }

}
