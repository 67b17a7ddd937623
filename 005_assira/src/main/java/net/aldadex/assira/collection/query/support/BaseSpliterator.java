package net.aldadex.assira.collection.query.support;

import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.Predicate;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.functional.Consumers.EachConsumer;
import net.aldadex.assira.functional.Predicates.EachPredicate;

/**
 * Utilities that operate on spliterators
 *
 */
@UtilityClass
public class BaseSpliterator {
    /**
     * Performs given action on each element
     *
     * @param <T>       underlying element type
     * @param that      the input iterator
     * @param paralell  true if input stream is paralell
     * @param action    the action to perform
     *
     * @see BaseSpliteratorSequential#forEach
     * @see BaseSpliteratorParalell#forEach
     */
    public <T> void forEach(Spliterator<T> that, boolean paralell, Consumer<? super T> action) {
        // The flag alone picks the implementation. The spliterator's own characteristics are not
        // consulted here.
        if (paralell) {
            BaseSpliteratorParalell.forEach(that, action);
        } else {
            BaseSpliteratorSequential.forEach(that, action);
        }
    }

    /**
     * Performs given action on each element
     *
     * @param <T>       underlying element type
     * @param that      the input iterator
     * @param paralell  true if input stream is paralell
     * @param action    the action to perform
     *
     * @see BaseSpliteratorSequential#forEach
     * @see BaseSpliteratorParalell#forEach
     */
    public <T> void forEach(Spliterator<T> that, boolean paralell, EachConsumer<? super T> action) {
        // The sequential branch numbers elements from zero in encounter order. The parallel branch
        // gives encounter positions only for SUBSIZED input.
        if (paralell) {
            BaseSpliteratorParalell.forEach(that, action);
        } else {
            BaseSpliteratorSequential.forEach(that, action);
        }
    }

    /**
     * Performs given action until termination criteria are met
     *
     * @param <T>       underlying element type
     * @param that      the input iterator
     * @param paralell  true if stream is paralell
     * @param action    the predicate of action
     *
     * @return true if all elements consumed, false if operation was terminated early
     *
     * @see Iterator#forEachRemaining
     * @see BaseSpliteratorParalell#whileEach
     */
    public <T> boolean whileEach(Spliterator<T> that, boolean paralell, Predicate<? super T> action) {
        // Both branches return true for an empty spliterator.
        if (paralell) {
            return BaseSpliteratorParalell.whileEach(that, action);
        }

        return BaseSpliteratorSequential.whileEach(that, action);
    }


    /**
     * Performs given action until termination criteria are met
     *
     * @param <T>       underlying element type
     * @param that      the input iterator
     * @param paralell  true if stream is paralell
     * @param action    the predicate of action
     *
     * @return true if all elements consumed, false if operation was terminated early
     *
     * @see BaseSpliteratorParalell#whileEach
     * @see BaseSpliteratorSequential#whileEach
     */
    public <T> boolean whileEach(Spliterator<T> that, boolean paralell, EachPredicate<? super T> action) {
        if (paralell) {
            return BaseSpliteratorParalell.whileEach(that, action);
        }

        return BaseSpliteratorSequential.whileEach(that, action);
    }

    /**
     * Returns the number of elements in the spliterator, using the exact size if known, and falling back on traversing
     * and counting if not.
     *
     * @param that      the input spliterator
     * @param paralell  true if stream is paralell
     *
     * @return the number of elements in the spliterator
     *
     * @see BaseSpliteratorParalell#size
     * @see BaseSpliteratorSequential#size
     */
    public <T> int size(Spliterator<T> that, boolean paralell) {
        // Both branches consume the spliterator when it lacks SIZED, so it cannot be traversed
        // again afterwards.
        if (paralell) {
            return BaseSpliteratorParalell.size(that);
        }

        return BaseSpliteratorSequential.size(that);
    }


}
