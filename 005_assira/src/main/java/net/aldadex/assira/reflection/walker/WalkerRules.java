/*
 * Supplies two ready-made rule sets for walking an object graph, PRINTER built on PrintRules and
 * COLLECT built on CollectRules, plus factories that start empty builders for custom rule sets.
 * Both sets are built once in the static initializer. Both begin with already-visited nodes, then
 * nodes deeper than 32, then nulls, and both end with a catch-all Object rule. COLLECT turns each
 * node it keeps into a WalkerEntry, a read-only Map.Entry keyed by the node's name path.
 */
package net.aldadex.assira.reflection.walker;

import java.sql.Date;
import java.time.temporal.Temporal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import javax.xml.datatype.XMLGregorianCalendar;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.walker.WalkerContexts.ArrayContext;
import net.aldadex.assira.reflection.walker.WalkerContexts.ObjectContext;
import net.aldadex.assira.reflection.walker.rules.CollectRules;
import net.aldadex.assira.reflection.walker.rules.PrintRules;
import net.aldadex.assira.text.FormatHex;

@UtilityClass
public final class WalkerRules {

    public static final PrintRules PRINTER;

    public static final CollectRules<WalkerEntry> COLLECT;

    public static PrintRules.Builder printer() {
        return new PrintRules.Builder();
    }

    public static CollectRules.Builder<WalkerEntry> collectEntries() {
        return new CollectRules.Builder<>();
    }

    public static CollectRules.Builder<String> collectLines() {
        return new CollectRules.Builder<>();
    }

    /**
     * Only T is taken from the argument; the result is an empty builder like the other factories
     * return.
     */
    public static <T> CollectRules.Builder<T> collect(Class<T> type) {
        return new CollectRules.Builder<>();
    }

    public static <T> CollectRules.Builder<T> collect(IClass<T> type) {
        return new CollectRules.Builder<>();
    }

    static {
        // PATH is registered once as a format and referenced as {PATH} in each rule's template;
        // byte arrays are rendered through FormatHex and char arrays as their text before the
        // template is applied.
        PRINTER = new PrintRules.Builder()
                .property("PATH", "{id,text,4}.{namePath,text,-50}")
                .rule()
                .match(ObjectContext::isVisited)
                .term("{PATH} <ref> = #{ref}")
                .rule()
                .match(ctx -> ctx.depth() > 32)
                .term("{PATH} ...")
                .rule()
                .match(ObjectContext::isNull)
                .term("{PATH} {typeName} = <null>")
                .rule()
                .match(CharSequence.class)

                .term("{PATH} {actual.shortName} = '{value}'")
                .rule()
                .match(byte[].class)
                .format(ctx -> FormatHex.format(ctx.value()))
                .term("{PATH} {actual.shortName} = '{value}'")
                .rule()
                .match(char[].class)
                .format(ctx -> String.valueOf((char[]) ctx.value()))
                .term("{PATH} {actual.shortName} = '{value}'")
                .rule()
                .match(ArrayContext.class::isInstance)
                .hint("{PATH} {actual.shortName}.size = {size}")

                .rule()
                .match(List.class)
                .match(Collection.class)
                .match(Map.class)
                .hint("{PATH} {typeName}.size = {size}")
                .rule()
                .match(java.util.Date.class)
                .match(Date.class)
                .match(XMLGregorianCalendar.class)
                .match(Temporal.class)
                .match(Number.class)
                .match(ObjectContext::isPrimitive)
                .term("{PATH} {actual.shortName} = {value}")
                .rule()

                .match(Object.class)
                .hint("{PATH} {actual.shortName} = {value}")
                .prepare();

        // Each match() in one rule becomes its own entry, so the scalar rule fires if any one of
        // CharSequence, the date types, Number or a primitive matches. Entries are tried in this
        // order, and the first FOLLOW or TERM match decides. Visited nodes and nodes deeper than
        // 32 are skipped with no entry. Nulls, byte and char arrays and scalars yield an entry and
        // stop there. Any other object yields an entry and is followed. For example, a String at
        // depth 33 is dropped, because the depth rule comes before the scalar rule.
        COLLECT = new CollectRules.Builder<WalkerEntry>()
                .rule()
                .match(ObjectContext::isVisited)
                .skip()
                .rule()
                .match(ctx -> ctx.depth() > 32)
                .skip()
                .rule()
                .match(ObjectContext::isNull)
                .term(WalkerEntry::new)
                .rule()
                .match(byte[].class)
                .term(WalkerEntry::new)
                .rule()
                .match(char[].class)
                .term(WalkerEntry::new)
                .rule()
                .match(CharSequence.class)
                .match(java.util.Date.class)
                .match(Date.class)
                .match(XMLGregorianCalendar.class)
                .match(Temporal.class)
                .match(Number.class)
                .match(ObjectContext::isPrimitive)
                .term(WalkerEntry::new)
                .rule()
                .match(Object.class)
                .follow(WalkerEntry::new)
                .prepare();
    }

    /**
     * Copies ref, name path and value out of the context when it is built and keeps no reference
     * to the context; the key is the name path.
     */
    public static class WalkerEntry implements Entry<String, Object> {
        private final long ref;
        private final String path;
        private final Object value;

        public WalkerEntry(ObjectContext<?> ctx) {
            this.ref = ctx.ref();
            this.path = ctx.namePath();
            this.value = ctx.value();
        }

        @Override
        public String getKey() {
            return this.path;
        }

        @Override
        public Object getValue() {
            return this.value;
        }

        /**
         * Entries are read-only, so any attempt to change the value throws
         * UnsupportedOperationException.
         */
        @Override
        public Object setValue(Object value) {
            throw new UnsupportedOperationException("Immutable entry");
        }

        /**
         * Two entries are equal when they share a ref or hold equal non-null values, so entries with
         * different refs but equal values compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            WalkerEntry that = (WalkerEntry) o;
            return this.ref == that.ref || (this.value != null && Objects.equals(this.value, that.value));
        }

        /**
         * With a non-null value only the value is hashed, so equal values under different refs
         * hash alike; with a null value only the ref is hashed.
         */
        @Override
        public int hashCode() {
            return (this.value == null)
                    ? Objects.hash(this.ref)
                    : Objects.hash(this.value);
        }

        /**
         * A char array prints as its text, so path a/b holding {'h','i'} gives {a/b=hi}. Any other
         * array prints only as <array>. Every other value goes through string concatenation, so a
         * null value shows as null.
         */
        @Override
        public String toString() {
            if (value instanceof char[]) {
                return "{" + path + "=" + String.valueOf((char[]) value) + "}";
            } else if (value != null && value.getClass().isArray()) {
                return "{" + path + "=<array>}";
            } else {
                return "{" + path + "=" + value + "}";
            }
        }
    }


}
