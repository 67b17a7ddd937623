package net.aldadex.assira.collection.iterators;

import java.util.Spliterator;
import java.util.function.IntFunction;
import java.util.stream.IntStream;

/**
 * Spliterators over anything read by index.
 */
public final class RandomAccessSpliterator {

    private RandomAccessSpliterator() {
    }

    /**
     * Sized, splittable spliterator over the elements at indexes 0 to size - 1.
     */
    public static <T> Spliterator<T> of(int size, IntFunction<? extends T> get) {
        return of(0, size, get);
    }

    /**
     * Sized, splittable spliterator over the elements at indexes begin (inclusive) to end
     * (exclusive).
     */
    public static <T> Spliterator<T> of(int begin, int end, IntFunction<? extends T> get) {
        // get runs lazily, once per index, as elements are traversed. When begin is not below end
        // the spliterator is empty, as IntStream.range gives.
        return IntStream.range(begin, end).<T>mapToObj(get).spliterator();
    }
}
