/*
 * Holds the stock rule sets for the types walker: PRINTER for printing and COLLECT, which turns
 * each visited node into a WalkerEntry. Both sets run from specific cases to an Object fallback.
 * The factory methods return empty builders for defining other rule sets. WalkerEntry is the
 * element that COLLECT emits: a fixed snapshot of a node's ref, name path and value, shaped as a
 * Map.Entry keyed by path.
 */
package net.aldadex.assira.reflection.walker;

import java.sql.Date;
import java.time.temporal.Temporal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.datatype.XMLGregorianCalendar;

import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.walker.WalkerContexts.ArrayContext;
import net.aldadex.assira.reflection.walker.WalkerContexts.ObjectContext;
import net.aldadex.assira.reflection.walker.rules.CollectRules;
import net.aldadex.assira.reflection.walker.rules.PrintRules;
import net.aldadex.assira.text.FormatHex;

/**
 * Common and builtin rules for Types Walker
 * @see CollectRules
 * @see PrintRules
 */
public class WalkerRules {

    /**
     * The rules run from specific to general: already visited refs, a depth cut past 32, nulls,
     * text, byte[] via FormatHex, char[] as a string, size hints for arrays, collections and maps,
     * scalar types, then any Object.
     */
    public static final PrintRules PRINTER = printer()
            .tag("PATH", "{id,text,4}.{namePath,text,-50}")

            .rule().match(ObjectContext::isVisited)
            .term("{PATH} <ref> = #{ref}")

            .rule().match(ctx -> ctx.depth() > 32)
            .term("{PATH} ...")

            .rule().match(ObjectContext::isNull)
            .term("{PATH} {typeName} = <null>")

            .rule().match(CharSequence.class)
            .term("{PATH} {actual.shortName} = '{value}'")

            .rule().match(byte[].class)
            .format(it -> FormatHex.format(it.value()))
            .term("{PATH} {actual.shortName} = '{value}'")

            .rule().match(char[].class)
            .format(it -> String.valueOf((char[]) it.value()))
            .term("{PATH} {actual.shortName} = '{value}'")

            .rule().match(ArrayContext.class::isInstance)
            .hint("{PATH} {actual.shortName}.size = {size}")

            .rule().match(List.class).match(Collection.class).match(Map.class)
            .hint("{PATH} {typeName}.size = {size}")

            .rule().match(java.util.Date.class).match(Date.class).match(XMLGregorianCalendar.class).match(Temporal.class).match(Number.class).match(ObjectContext::isPrimitive)
            .term("{PATH} {actual.shortName} = {value}")

            .rule().match(Object.class)
            .hint("{PATH} {actual.shortName} = {value}")

            .prepare();

    /**
     * CollectRules checks rules in order and stops at the first TERM or FOLLOW match. Visited refs
     * and nodes deeper than 32 end in a TERM that yields null, so nothing is emitted and no
     * descent happens. Leaf types emit an entry and stop, and any other object emits an entry and
     * is followed. The Object rule matches everything, so it must stay last.
     */
    public static final CollectRules<WalkerEntry> COLLECT = collectEntries()

            .rule().match(ObjectContext::isVisited)
            .skip()

            .rule().match(ctx -> ctx.depth() > 32)
            .skip()

            .rule().match(ObjectContext::isNull)
            .term(WalkerEntry::new)

            .rule().match(byte[].class)
            .term(WalkerEntry::new)

            .rule().match(char[].class)
            .term(WalkerEntry::new)

            .rule().match(CharSequence.class)
            .match(java.util.Date.class).match(Date.class).match(XMLGregorianCalendar.class).match(Temporal.class).match(Number.class).match(ObjectContext::isPrimitive)
            .term(WalkerEntry::new)

            .rule().match(Object.class)
            .follow(WalkerEntry::new)

            .prepare();

    /**
     * Returns a new, empty builder, so rules added to it do not change PRINTER.
     */
    public static PrintRules.Builder printer () {
        return new PrintRules.Builder();
    }

    public static CollectRules.Builder<WalkerEntry> collectEntries () {
        return new CollectRules.Builder<>();
    }

    public static CollectRules.Builder<String> collectLines () {
        return new CollectRules.Builder<>();
    }

    public static <T>  CollectRules.Builder<T> collect (Class<T> type) {
        return new CollectRules.Builder<>();
    }

    public static <T>  CollectRules.Builder<T> collect (IClass<T> type) {
        return new CollectRules.Builder<>();
    }

    /**
     * Copies the context's values when constructed, so later changes to the context are not seen
     * by the entry.
     */
    public static class WalkerEntry implements Map.Entry<String, Object> {
        private final long ref;
        private final String path;
        private final Object value;

        public WalkerEntry (ObjectContext<?> ctx) {
            this.ref = ctx.ref();
            this.path = ctx.namePath();
            this.value = ctx.value();
        }

        @Override
        public String getKey() {
            return path;
        }

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public Object setValue(Object value) {
            // Always throws, since all three fields are final.
            throw new UnsupportedOperationException("Immutable entry");
        }

        /**
         * Equal when the two refs match or the non-null values are equal, so entries at different
         * paths can compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            WalkerEntry that = (WalkerEntry) o;
            return ref == that.ref || (value != null && Objects.equals(value, that.value));
        }

        @Override
        public int hashCode() {
            // Hashes by ref when the value is null and by value otherwise, which follows the two
            // branches of equals.
            return value == null ? Objects.hash(ref) : Objects.hash(value);
        }

        @Override
        public String toString() {
            // A char[] prints as text, so path "a/b" with {'h','i'} gives "{a/b=hi}". Any other
            // array prints as "<array>" rather than the array's identity string.
            if (value instanceof char[]) {
                return "{" + path + "=" + String.valueOf((char[]) value) + "}";
            }
            if (value != null && value.getClass().isArray()) {
                return "{" + path + "=<array>}";
            }
            return "{" + path + "=" + value + "}";
        }
    }

}
