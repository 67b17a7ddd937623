/*
 * Wraps a value so that equality and hashing come from the subclass's userEquals and userHashCode
 * rather than from the value's own methods.
 */
package net.aldadex.assira.generic;

public abstract class CompareWrapper<T> {

    private final T value;

    public CompareWrapper(T value) {
        this.value = value;
    }

    public T value() {
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        // Runtime classes must be identical, so different subclasses wrapping equal values never
        // compare equal.
        if (!this.getClass().equals(object.getClass())) {
            return false;
        }

        CompareWrapper<T> other = (CompareWrapper<T>) object;
        return userEquals(this.value, other.value);
    }

    @Override
    public int hashCode() {
        return userHashCode(this.value);
    }

    protected abstract boolean userEquals(T o1, T o2);

    protected abstract int userHashCode(T value);
}
