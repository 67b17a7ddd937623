package net.aldadex.assira.events;

import java.io.IOException;
import java.io.Serializable;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.io.IOEvent;

@UtilityClass
public final class Events {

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

    /**
     * IOExceptions are mapped to the IO-specific failure event so listeners for that type receive
     * them.
     */
    public static Failure failure(Throwable cause) {
        if (cause instanceof IOException) {
            return IOEvent.failure((IOException) cause);
        }
        return new Failure(cause);
    }

//######################### CORE EVENT CLASSES #################################
    /**
     * Marks that EventDispatcher has been disposed of and cannot process any
     * further events. The event will be fired only from the dispatcher itself.
     */
    public static class Dispose implements Event {

        protected final EventRouter router;

        protected Dispose(EventRouter router) {
            this.router = router;
        }

        public final EventRouter router() {
            return this.router;
        }

        @Override
        public String toString() {
            return "CoreEvent:Dispose<" + this.router + '>';
        }
    }

    /**
     * Marks that EventDispatcher has beed stopped and should dispose its resources.
     */
    public static class Stop extends Dispose {
        private static final long serialVersionUID = 1L;

        protected Stop(EventRouter router) {
            super(router);
        }

        @Override
        public String toString() {
            return "CoreEvent:Stop<" + this.router + '>';
        }
    }

    /**
     * Marks that dispatcher has properly shutted down.
     */
    public static class Shutdown implements Event {

        protected final EventRouter router;

        protected Shutdown(EventRouter router) {
            this.router = router;
        }

        public final EventRouter router() {
            return this.router;
        }

        @Override
        public String toString() {
            return "CoreEvent:Shutdown<" + this.router + '>';
        }
    }

    /**
     * Marks that dispatcher's internal thread has been found to be interupted
     * or unable to process the main loop.
     */
    public static class Interrupt extends Shutdown {
        private static final long serialVersionUID = 1L;

        protected Interrupt(EventRouter name) {
            super(name);
        }

        @Override
        public String toString() {
            return "CoreEvent:Interrupt<" + this.router + '>';
        }
    }

    /**
     * Marks that there has been a failure caused by one of the listener routines
     * in use. In most cases it is caused by the thrown error within event listener.
     */
    public static class Failure implements Event, Serializable {
        private static final long serialVersionUID = 1L;

        private final Throwable cause;

        protected Failure(Throwable cause) {
            this.cause = cause;
        }

        public Throwable cause() {
            return this.cause;
        }

        @Override
        public String toString() {
            return "CoreEvent:Failure: " + this.cause;
        }
    }
}
