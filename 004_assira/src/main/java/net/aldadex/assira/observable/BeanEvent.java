/*
 * Event types for a change to a named property of a source object: the abstract base holds the
 * source and property name, and the nested Change adds the value before and after. Change
 * instances are built through the static change factory.
 */
package net.aldadex.assira.observable;

import net.aldadex.assira.events.Event;

public abstract class BeanEvent implements Event {

    private final Object source;
    private final String property;

    protected BeanEvent(Object source, String property) {
        this.source = source;
        this.property = property;
    }

    public Object source() {
        return source;
    }

    public String property() {
        return property;
    }

    public static class Change extends BeanEvent {

        private final Object previous;
        private final Object current;

        /**
         * Protected, so callers outside this package, other than subclasses, create instances
         * through change.
         */
        protected Change(Object source, String property, Object previous, Object current) {
            super(source, property);
            this.previous = previous;
            this.current = current;
        }

        public Object previous() {
            return previous;
        }

        public Object current() {
            return current;
        }

        @Override
        public String toString() {
            // Values are joined with string concatenation, so null fields print as "null" instead
            // of throwing.
            return "Change{" + "source=" + source() + ", property='" + property() + '\'' + ", previous=" + previous() + ", current=" + current() + '}';
        }

    }

    public static Change change(Object source, String property, Object previous, Object current) {
        return new Change(source, property, previous, current);
    }
}
