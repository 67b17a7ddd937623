package net.aldadex.assira.collection.query.support;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Spliterator;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.collection.query.support.BaseState.Holder;
import net.aldadex.assira.collection.query.support.BaseState.Index;
import net.aldadex.assira.functional.Predicates.EachPredicate;

@UtilityClass
public class BaseStream {
    // Core conversions

    /**
     * Returns an <code>Iterator</code> based on the input query.
     *
     * @param <T>       the element type
     * @param that      the input stream
     *
     * @return          the stream as iterator
     * @see             Stream#iterator
     */
    public <T> Iterator<T> iterator(CQuery<T> that) {
        return that.stream().iterator();
    }

    /**
     * Returns an {@code Spliterator} describing the elements of this
     * stream.  The {@code Spliterator} reports {@link Spliterator#SIZED} if
     * this stream contains a known finite number of elements at a known
     * location, and further reports {@link Spliterator#ORDERED} if the
     * encounter order is known and deterministic.
     *
     * @param  <T>      the element type
     * @param  that     the input stream
     *
     * @return          the stream as {@code Spliterator}
     */
    public <T> Spliterator<T> spliterator(CQuery<T> that) {
        return that.stream().spliterator();
    }

    /**
     * Return number of elements in the input iterator.
     * <p>
     * <b>WARNING</b>: Depending on iterator, operation may require iteration over all elements. For some iterators this
     * is constant operation.
     *
     * @param <T>       the element type
     * @param that      the input stream
     *
     * @return          the number of elements produced by this stream
     * @see             Stream#count
     * @see             Stream#mapToInt
     */
    public <T> int size(CQuery<T> that) {
        // Every element is traversed and counted as 1. The int sum overflows beyond
        // Integer.MAX_VALUE elements.
        return that.stream().mapToInt(el -> 1).sum();
    }

    // Combinators

    /**
     * Performs a <a href="package-summary.html#MutableReduction">mutable reduction</a> operation on the elements of
     * this stream using a {@code Collector}.  This is a
     * <a href="package-summary.html#StreamOps">terminal</a> operation
     *
     * @param <T>       the element type
     * @param <A>       collector thread-local mutable accumulation type
     * @param <R>       the type of the result
     * @param that      the input stream
     * @param collector the {@code Collector} describing the reduction
     *
     * @return          the result of the reduction
     * @see             Stream#collect
     */
    public <T, A, R> R collect(CQuery<T> that, Collector<? super T, A, R> collector) {
        return that.stream().collect(collector);
    }

    /**
     * Returns an array containing the elements of this input stream, using the provided {@code generator} function to
     * allocate the returned array, as well as any additional arrays that might be required for a partitioned execution
     * or for resizing.  This is a <a href="package-summary.html#StreamOps">terminal</a> operation.
     *
     * @param <T>       the element type
     * @param <A>       the element type of the resulting array
     * @param that      the input stream
     * @param generator a function which produces a new array of the desired type and the provided length
     *
     * @return          an array containing the elements in this stream
     * @see             Stream#toArray
     */
    public <T, A> A[] array(CQuery<T> that, IntFunction<A[]> generator) {
        return that.stream().toArray(generator);
    }

    /**
     * Returns {@code List} based of elements in the input stream. This is a
     * <a href="package-summary.html#StreamOps">terminal</a> operation.
     *
     * @param <T>       the element type
     * @param that      the input stream
     * @return          list based of input iterator
     */
    public <T> List<T> list(CQuery<T> that) {
        return that.stream().collect(Collectors.toList());
    }

    /**
     * Returns {@code Set} based of elements in the input stream.
     * <p>
     * This is a <a href="package-summary.html#StreamOps">terminal</a> operation.
     *
     * @param <T>       the element type
     * @param that      the input stream
     * @return          set based of input iterator
     */
    public <T> Set<T> set(CQuery<T> that) {
        return that.stream().collect(Collectors.toSet());
    }

    /**
     * Group elements by key defined by projection method.
     * <p>
     * This is a <a href="package-summary.html#StreamOps">terminal</a> operation.
     *
     * @param <T>       the element type
     * @param <K>       the key type
     * @param that      the input stream
     * @param key       the function producing keys
     *
     * @return          the {@code Map} of elements from stream by given key
     * @see             Stream#collect
     * @see             Collectors#toMap(Function, Function)
     */
    public <T, K> Map<K, T> group(CQuery<T> that, Function<? super T, ? extends K> key) {
        // Collectors.toMap throws IllegalStateException on a duplicate key and rejects null
        // values.
        return that.stream().collect(Collectors.toMap(key, value -> value));
    }

    /**
     * Group elements by key and value defined by projection methods.
     * <p>
     * This is a <a href="package-summary.html#StreamOps">terminal</a> operation.
     *
     * @param <T>       the element type
     * @param <K>       the key type
     * @param <V>       the value type
     * @param that      the input stream
     * @param key       the function producing keys
     * @param value     the function producing values
     *
     * @return          the {@code Map} of elements from stream by given key and value.
     * @see             Stream#collect
     * @see             Collectors#toMap(Function, Function)
     */
    public <T, K, V> Map<K, V> group(CQuery<T> that, Function<? super T, ? extends K> key, Function<? super T, ? extends V> value) {
        // Duplicate keys or null values fail here in the same way.
        return that.stream().collect(Collectors.toMap(key, value));
    }

    /**
     * Performs a <a href="package-summary.html#Reduction">reduction</a> on the elements of this iterator, using the
     * provided identity value and an <a href="package-summary.html#Associativity">associative</a> accumulation
     * function, and returns the reduced value.  This is equivalent to: <pre>{@code
     *     T result = identity;
     *     for (T element : this stream)
     *         result = accumulator.apply(result, element)
     *     return result;
     * }</pre> but is not constrained to execute sequentially. <p> The {@code identity} value must be an identity for
     * the accumulator function. This means that for all {@code t}, {@code accumulator.apply(identity, t)} is equal to
     * {@code t}.
     *
     * @param <T>           the element type
     * @param that          the input iterator
     * @param identity      the identity value for the accumulating function
     * @param accumulator   an associative, non-interfering, stateless function for combining two values
     *
     * @return              the reduced value
     * @see                 Stream#reduce
     */
    public <T> T reduce(CQuery<T> that, T identity, BinaryOperator<T> accumulator) {
        return that.stream().reduce(identity, accumulator);
    }

    /**
     * Performs a <a href="package-summary.html#Reduction">reduction</a> on the elements of this iterator, using an
     * <a href="package-summary.html#Associativity">associative</a> accumulation function, and returns the reduced
     * value. This is equivalent to: <pre>{@code
     *     boolean foundAny = false;
     *     T result = null;
     *     for (T element : this stream) {
     *         if (!foundAny) {
     *             foundAny = true;
     *             result = element;
     *         }
     *         else
     *             result = accumulator.apply(result, element);
     *     }
     *     return foundAny ? result : null;
     * }</pre> but is not constrained to execute sequentially. <p> The {@code accumulator} function must be an
     * <a href="package-summary.html#Associativity">associative</a> function.
     *
     * @param <T>           the element type
     * @param that          the input iterator
     * @param accumulator   an associative, non-interfering, stateless function for combining two values
     *
     * @return              the reduced value
     * @see                 Stream#reduce
     */
    public <T> T reduce(CQuery<T> that, BinaryOperator<T> accumulator) {
        // This returns null for an empty stream. A null result from the accumulator makes reduce
        // throw.
        return that.stream().reduce(accumulator).orElse(null);
    }

    // VISITATION

    /**
     * Returns whether any elements of this stream match the provided predicate.  May not evaluate the predicate on all
     * elements if not necessary for determining the result.  If the stream is empty then {@code false} is returned and
     * the predicate is not evaluated.
     *
     * @param <T>       the element type
     * @param that      the input stream
     * @param predicate a non-interfering, stateless predicate to apply to elements of this stream
     *
     * @return          whether the collection contains at least one element
     * @see             Stream#anyMatch
     */
    public <T> boolean matchAny(CQuery<T> that, Predicate<? super T> predicate) {
        return that.stream().anyMatch(predicate);
    }

    /**
     * Returns optional with first element of input stream. This is a <a href="package-summary.html#StreamOps">short-circuiting</a>
     * <a href="package-summary.html#StreamOps">terminal</a> operation.
     *
     * @param <T>       the element type
     * @param that      the input stream
     *
     * @return          first element of input stream
     * @see             Stream#findFirst
     */
    public <T> Optional<T> first(CQuery<T> that) {
        return that.stream().findFirst();
    }


    // STRICT EVAL

    /**
     * Performs given action until termination criteria are met
     *
     * @param <T>       the element type
     * @param that      the input stream
     * @param action    the predicate of action
     *
     * @return          true if all elements consumed, false if operation was terminated early
     * @see             Stream#allMatch
     */
    public <T> boolean whileEach(CQuery<T> that, Predicate<? super T> action) {
        // The method reference adapts Predicate<? super T> to allMatch, which short-circuits on
        // the first false.
        return that.stream().allMatch(action::test);
    }

    /**
     * Performs given action until termination criteria are met
     *
     * @param <T>       the element type
     * @param that      the input stream
     * @param action    the predicate of action
     *
     * @return          true if all elements consumed, false if operation was terminated early
     * @see             Stream#allMatch
     */
    public <T> boolean whileEach(CQuery<T> that, EachPredicate<? super T> action) {
        Index index = BaseState.newIndex(that);
        // For parallel queries the shared atomic index gives unique numbers, but not encounter
        // positions.
        return that.stream().allMatch(el -> action.test(index.next(), el));
    }

    /**
     * Return first index at which stream matches given predicate.
     *
     * @param predicate a non-interfering, stateless predicate to apply to elements of this stream
     *
     * @return          return first index at which stream matches given predicate or {@code -1} if no
     *                  elements were found
     */
    public <T> int indexOf(CQuery<T> that, EachPredicate<? super T> predicate) {
        // -1 is the result reported when nothing matches.
        Holder<Integer> out = BaseState.newHolder(that, -1);

        whileEach(that, (i, el) -> {
            if (predicate.test(i, el)) {
                out.set(i);
                // Returning false ends whileEach, so the first match found is kept.
                return false;
            }

            return true;
        });

        return out.get();
    }

    /**
     * Returns the index of the last matching element, or -1. Every element is visited, and later
     * matches overwrite earlier ones.
     */
    public <T> int lastIndexOf(CQuery<T> that, EachPredicate<? super T> predicate) {
        Holder<Integer> out = BaseState.newHolder(that, -1);
        Index idx = BaseState.newIndex(that);

        that.stream().forEach(el -> {
            // The index is read before the test and only advanced afterwards, so elements are
            // numbered from 0.
            int let_index = idx.value();
            if (predicate.test(let_index, el)) {
                out.set(let_index);
            }
            idx.next();
        });

        return out.get();
    }
}
