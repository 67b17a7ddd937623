package net.aldadex.assira.collection.query.support;

import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;
import java.util.function.Consumer;
import java.util.function.Predicate;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.collection.query.support.BaseState.Terminator;
import net.aldadex.assira.functional.Consumers.EachConsumer;
import net.aldadex.assira.functional.Predicates.EachPredicate;

/**
 * Utilities that operate on sequential lists
 *
 */
@UtilityClass
public class BaseListSequential {
    /**
     * Performs given action on each element
     *
     * @param <T>    underlying element type
     * @param that   the input list
     * @param action the action to perform
     *
     * @see List#forEach
     */
    public <T> void forEach(List<T> that, Consumer<? super T> action) {
        that.forEach(action);
    }

    /**
     * Performs given action on each element
     *
     * @param <T>    underlying element type
     * @param that   the input list
     * @param action the action to perform
     *
     * @see BaseSpliteratorParalell#forEach
     */
    public <T> void forEach(List<T> that, EachConsumer<? super T> action) {
        BaseListSequential.forEach(that, 0, that.size(), action);
    }

    /**
     * Performs given action on each element within index range.
     * <p>
     * Indices passed to the action are the positions of elements within the list, so the first visited element has
     * index of {@code from}, not zero.
     *
     * @param <T>    underlying element type
     * @param that   the input list
     * @param from   the first, inclusive offset
     * @param to     the bound, exclusive offset
     * @param action the action to perform
     *
     * @see BaseSpliteratorParalell#forEach
     */
    public <T> void forEach(List<T> that, int from, int to, EachConsumer<? super T> action) {
        // RandomAccess lists are read with get(i). Other lists, such as linked ones, use a single
        // list iterator, so each step costs one next() rather than a walk from the head.
        if (that instanceof RandomAccess) {
            // When from >= to the range is empty and the action is never called.
            for (var i = from; i < to; i++) {
                action.accept(i, that.get(i));
            }
        } else {
            // listIterator(from) places the cursor so the first next() yields the element at index
            // from. After that the cursor advances in step with i.
            var itr = that.listIterator(from);
            for (var i = from; i < to; i++) {
                action.accept(i, itr.next());
            }
        }
    }

    /**
     * Performs given action until termination criteria are met
     *
     * @param <T>    underlying element type
     * @param that   the input list
     * @param action the predicate of action
     *
     * @return true if all elements consumed, false if operation was terminated early
     *
     * @see Iterator#forEachRemaining
     */
    public <T> boolean whileEach(List<T> that, Predicate<? super T> action) {
        // An empty list returns true without calling the action.
        for (var el : that) {
            if (!action.test(el)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Performs given action until termination criteria are met
     *
     * @param <T>    underlying element type
     * @param that   the input list
     * @param action the predicate of action
     *
     * @return true if all elements consumed, false if operation was terminated early
     *
     * @see BaseSpliteratorParalell#whileEach
     */
    public <T> boolean whileEach(List<T> that, EachPredicate<? super T> action) {
        // This is the same split as the ranged forEach: indexed access for RandomAccess lists and
        // one shared iterator for the rest.
        if (that instanceof RandomAccess) {
            var n = that.size();

            for (var i = 0; i < n; i++) {
                if (!action.test(i, that.get(i))) {
                    return false;
                }
            }

            return true;
        }

        var itr = that.iterator();
        // The size is read once, and the loop count comes from it rather than from hasNext(). The
        // list must keep that size during the walk.
        var n = that.size();

        for (var i = 0; i < n; i++) {
            if (!action.test(i, itr.next())) {
                return false;
            }
        }

        return true;
    }


    /**
     * Performs given action until termination criteria are met.
     * <p>
     * This method does not reset {@code stop} object.
     *
     * @param <T>    underlying element type
     * @param that   the input list
     * @param from   the first, inclusive offset
     * @param to     the bound, exclusive offset
     * @param stop   the terminator to set
     * @param action the predicate of action
     *
     * @see Iterator#forEachRemaining
     */
    public <T> void whileEach(List<T> that, int from, int to, Terminator stop, EachPredicate<? super T> action) {
        if (that instanceof RandomAccess) {
            // The terminator is checked before each element. If another range already stopped it,
            // this range visits nothing.
            for (var i = from; i < to && !stop.stopped(); ++i) {
                var res = action.test(i, that.get(i));
                if (!res) {
                    // Stop is set before the break so that other ranges sharing this terminator
                    // also end. The method returns nothing, so callers read the outcome from stop.
                    stop.stop();
                    break;
                }
            }
        } else {
            var itr = that.listIterator(from);
            for (var i = from; i < to && !stop.stopped(); ++i) {
                var res = action.test(i, itr.next());
                if (!res) {
                    stop.stop();
                    break;
                }
            }
        }
    }

    /**
     * Performs given action until termination criteria are met
     *
     * @param <T>    underlying element type
     * @param that   the input list
     * @param from   the first, inclusive offset
     * @param to     the bound, exclusive offset
     * @param action the predicate of action
     *
     * @return true if all elements consumed, false if operation was terminated early
     *
     * @see BaseSpliteratorParalell#whileEach
     */
    public <T> boolean whileEach(List<T> that, int from, int to, EachPredicate<? super T> action) {
        if (that instanceof RandomAccess) {
            for (var i = from; i < to; i++) {
                if (!action.test(i, that.get(i))) {
                    return false;
                }
            }
            return true;
        }

        // The iterator starts at from, so the indices passed to the action match list positions,
        // as in the RandomAccess branch.
        var itr = that.listIterator(from);
        for (var i = from; i < to; i++) {
            if (!action.test(i, itr.next())) {
                return false;
            }
        }
        return true;
    }

}
