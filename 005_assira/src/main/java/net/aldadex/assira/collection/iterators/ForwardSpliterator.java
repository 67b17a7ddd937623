/*
 * Base for sequential spliterators of unknown size: Long.MAX_VALUE is AbstractSpliterator's marker
 * for an unknown size, and IMMUTABLE is declared. Subclasses supply tryAdvance. range yields
 * function(i) for i from begin up to but excluding end, so begin 2 and end 5 give three elements,
 * and begin >= end gives none.
 */
package net.aldadex.assira.collection.iterators;

import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.function.IntFunction;

public abstract class ForwardSpliterator<T> extends Spliterators.AbstractSpliterator<T> {
    public ForwardSpliterator() {
        super(Long.MAX_VALUE, IMMUTABLE);
    }

    public static <T> ForwardSpliterator<T> range(int begin, int end, IntFunction<T> function) {
        return new ForwardSpliterator<T>() {
            private int index = begin;

            @Override
            public boolean tryAdvance(Consumer<? super T> action) {
                if (this.index < end) {
                    action.accept(function.apply(this.index++));
                    return true;
                }

                return false;
            }
        };
    }
}
