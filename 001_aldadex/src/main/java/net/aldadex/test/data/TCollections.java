/*
 * Provides ready-made test collections built from index functions. produce wraps an IntFunction in
 * ACollection, which recomputes the value on every call, rejects any variant other than 0, and
 * hands comparison and hashing to CompareUtils and HashUtils.
 */
package net.aldadex.test.data;

import java.util.function.IntFunction;

import net.aldadex.assira.generic.CompareUtils;
import net.aldadex.assira.generic.HashUtils;

public class TCollections {

    private static final char[] LOWER_CHARS = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /**
     * The letter cycles every 26 indexes. For example, index 27 gives "c-b-27", because 27 % 26 is
     * 1, which selects 'b'.
     */
    public static final TCollection<String> LOWER = produce(i -> "c-" + LOWER_CHARS[i % LOWER_CHARS.length] + "-" + i);
    public static final TCollection<String> UPPER = produce(i -> "C-" + UPPER_CHARS[i % UPPER_CHARS.length] + "-" + i);
    /**
     * All three coordinates take the index.
     */
    public static final TCollection<TPoint> POINT = produce(i -> new TPoint(i, i, i));
    public static final TCollection<Integer> NATURAL = produce(Integer::valueOf);

    public static <T> TCollection<T> produce(IntFunction<T> supplier) {
        return new ACollection<>(supplier);
    }

    private static class ACollection<T> extends TCollection<T> {

        private final IntFunction<T> supplier;

        public ACollection(IntFunction<T> supplier) {
            this.supplier = supplier;
        }

        @Override
        protected T value(int index, int n) {
            // The variant used by urange is not supported here, so item lists that include variant
            // 1 cannot be built from these collections.
            if (n != 0) {
                throw new UnsupportedOperationException("NO TEST");
            }
            return supplier.apply(index);
        }

        @Override
        protected int cmp(T a, T b) {
            return CompareUtils.cmp(a, b);
        }

        @Override
        protected int hash(T key) {
            return HashUtils.hash(key);
        }
    }

}
