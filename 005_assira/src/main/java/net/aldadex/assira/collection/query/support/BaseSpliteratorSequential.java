package net.aldadex.assira.collection.query.support;

import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.StreamSupport;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.functional.Consumers.EachConsumer;
import net.aldadex.assira.functional.Predicates.EachPredicate;

/**
 * Utilities that operate on sequential spliterators
 *
 */
@UtilityClass
public class BaseSpliteratorSequential {
    /**
     * Performs given action on each element
     *
     * @param <T>       underlying element type
     * @param that      the input iterator
     * @param action    the action to perform
     *
     * @see Spliterator#forEachRemaining
     */
    public <T> void forEach(Spliterator<T> that, Consumer<? super T> action) {
        that.forEachRemaining(action);
    }

    /**
     * Performs given action on each element
     *
     * @param <T>       underlying element type
     * @param that      the input iterator
     * @param action    the action to perform
     *
     * @see Spliterator#forEachRemaining
     */
    public <T> void forEach(Spliterator<T> that, EachConsumer<? super T> action) {
        // This is a plain index starting at 0, since only one thread traverses here.
        var idx = BaseState.newIndex(false);
        that.forEachRemaining(el -> action.accept(idx.next(), el));
    }

    /**
     * Performs given action until termination criteria are met
     *
     * @param <T>       underlying element type
     * @param that      the input iterator
     * @param action    the predicate of action
     *
     * @return true if all elements consumed, false if operation was terminated early
     *
     * @see Spliterator#forEachRemaining
     */
    public <T> boolean whileEach(Spliterator<T> that, Predicate<? super T> action) {
        // allMatch stops at the first false and returns true when empty.
        return StreamSupport.stream(that, false).allMatch(action);
    }

    /**
     * Performs given action until termination criteria are met
     *
     * @param <T>       underlying element type
     * @param that      the input iterator
     * @param action    the predicate of action
     *
     * @return true if all elements consumed, false if operation was terminated early
     *
     * @see Spliterator#forEachRemaining
     */
    public <T> boolean whileEach(Spliterator<T> that, EachPredicate<? super T> action) {
        var idx = BaseState.newIndex(false);
        return StreamSupport.stream(that, false).allMatch(el -> action.test(idx.next(), el));
    }

    /**
     * Returns the number of elements in the spliterator, using the exact size if known, and falling back on traversing
     * and counting if not.
     *
     * @param that a Spliterator
     *
     * @return the number of elements in the spliterator
     *
     * @see Spliterator#estimateSize
     * @see Spliterator#forEachRemaining
     */
    public <T> int size(Spliterator<T> that) {
        if (that.hasCharacteristics(Spliterator.SIZED)) {
            // SIZED makes the estimate exact. The cast truncates values above int range.
            return (int) that.estimateSize();
        }

        // Counting traverses and consumes the spliterator, so it cannot be reused afterwards.
        var idx = BaseState.newIndex(false);
        that.forEachRemaining(el -> idx.next());
        return idx.value();
    }


}
