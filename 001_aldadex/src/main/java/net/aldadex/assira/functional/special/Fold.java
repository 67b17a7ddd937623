package net.aldadex.assira.functional.special;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.BinaryOperator;

/**
 * Folds the values of an iterator with an accumulator.
 */
public final class Fold {

    private Fold() {
    }

    /**
     * The first value is the seed.
     *
     * @throws NoSuchElementException the iterator is empty
     */
    public static <T> T apply(Iterator<? extends T> values, BinaryOperator<T> accumulator) {
        // For example, 1, 2, 3 with addition folds from the left: (1 + 2) + 3 = 6.
        return apply(values, values.next(), accumulator);
    }

    public static <T> T apply(Iterator<? extends T> values, T identity, BinaryOperator<T> accumulator) {
        // An empty iterator gives identity back unchanged.
        T result = identity;
        while (values.hasNext()) {
            result = accumulator.apply(result, values.next());
        }
        return result;
    }
}
