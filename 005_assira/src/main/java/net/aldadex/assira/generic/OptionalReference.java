package net.aldadex.assira.generic;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Mutable single-element wrapper for value (optional value). In this wrapper null values are
 * treated as empty.
 *
 * @param <V> the type of wrapped value
 */
public class OptionalReference<V> extends AbstractCollection<V> implements Set<V>, Serializable {

    /**
     * Null is the empty state; the class never stores null as a value.
     */
    private V value;

    private OptionalReference(V value) {
        this.value = value;
    }

    /**
     * @param <V>
     * @return new empty value
     */
    public static <V> OptionalReference<V> empty() {
        return new OptionalReference<>(null);
    }

    /**
     * @param <V>
     * @param value NONNULL value of optional
     * @return wrapper build around given value
     */
    public static <V> OptionalReference<V> of(V value) {
        return new OptionalReference<>(Objects.requireNonNull(value));
    }

    /**
     * @param <V>
     * @param value value or null
     * @return wrapper build around given value
     */
    public static <V> OptionalReference<V> ofNullable(V value) {
        return new OptionalReference<>(value);
    }

    /**
     * @param <V>
     * @param value optional value or null
     * @return wrapper build around given value
     */
    public static <V> OptionalReference<V> ofOptional(Optional<V> value) {
        return new OptionalReference<>(value.orElse(null));
    }

    /**
     * @return value
     * @throws NoSuchElementException when there is no value present
     */
    public V get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    /**
     * @return true if there's value present
     */
    public boolean isPresent() {
        return value != null;
    }

    /**
     * @param consumer action which is called on value if present
     */
    public void ifPresent(Consumer<? super V> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }

    /**
     * @param other fallback value
     * @return value of fallback value
     */
    public V orElse(V other) {
        return value != null ? value : other;
    }

    /**
     * @param other fallback value supplier
     * @return value of fallback value
     */
    public V orElseGet(Supplier<? extends V> other) {
        return value != null ? value : other.get();
    }

    /**
     * @param <X>
     * @param exceptionSupplier
     * @return value if present
     * @throws X when value is not present
     */
    public <X extends Throwable> V orElseThrow(Supplier<? extends X> exceptionSupplier) throws X {
        if (value != null) {
            return value;
        } else {
            throw exceptionSupplier.get();
        }
    }

    /**
     * @return optional representation of this value
     */
    public Optional<V> asOptional() {
        return Optional.ofNullable(value);
    }

    /**
     * Set equality: equal to any set with the same elements, values are checked with their
     * {@link Object#equals(java.lang.Object)}
     *
     * @param obj other object
     * @return true if objects are equal
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Set)) {
            return false;
        }

        Set<?> other = (Set<?>) obj;

        return size() == other.size() && containsAll(other);
    }

    /**
     * Delegates hashcode to value
     *
     * @return hash of contained value
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return value != null ? String.format("OptionalReference[%s]", value) : "OptionalReference.empty";
    }


    /*
     * START Collection implementation
     */

    @Override
    public Iterator<V> iterator() {
        return new SingleIterator();
    }

    @Override
    public int size() {
        return value != null ? 1 : 0;
    }

    @Override
    public boolean contains(Object o) {
        // Null is never contained, because the non-null value's equals decides.
        return value != null && value.equals(o);
    }


    /**
     * @param v
     * @return true
     * @throws IllegalStateException when value is already present
     */
    @Override
    public boolean add(V v) {
        if (value != null) {
            throw new IllegalStateException("Already has element");
        }

        // Rejects null, which would otherwise silently leave the reference empty.
        value = Objects.requireNonNull(v);

        return true;
    }

    /**
     * @param o
     * @return true if given element is present
     */
    @Override
    public boolean remove(Object o) {
        // Checks value before calling equals, so remove(null) always returns false.
        if (value != null && o != null && value.equals(o)) {
            value = null;
            return true;
        }

        return false;
    }

    @Override
    public void clear() {
        value = null;
    }

    private final class SingleIterator implements Iterator<V> {

        private boolean hasNext = true;

        @Override
        public boolean hasNext() {
            // Also re-checks the live value, so a clear after creating the iterator ends the
            // iteration.
            return hasNext && OptionalReference.this.value != null;
        }

        @Override
        public V next() {
            if (hasNext()) {
                hasNext = false;
                return OptionalReference.this.value;
            }

            throw new NoSuchElementException();
        }

        @Override
        public void remove() {
            // remove is only allowed after next has returned the element.
            if (hasNext) {
                throw new IllegalStateException();
            }

            OptionalReference.this.value = null;
        }

        @Override
        public void forEachRemaining(Consumer<? super V> action) {
            Objects.requireNonNull(action);

            if (hasNext()) {
                action.accept(OptionalReference.this.value);
                hasNext = false;
            }
        }
    }

}
