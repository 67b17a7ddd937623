package net.aldadex.assira.collection;

import java.util.Collection;

/**
 * A marker interface for specialised collections like {@link java.util.ArrayList},
 * {@link java.util.PriorityQueue} or other, which have need for capacity management.
 */
public interface BlockCollection<T> extends Collection<T> {

    /**
     * If required, increases capacity to hold collection of a given size
     *
     * @param capacity required capacity
     *
     * @return true if reallocation was needed, false otherwise
     *
     * @apiNote if >0 actual capacity should be equal or greater then given capacity, but it is up to
     * the implementor in special instances (like unsupported operation or 0 capacity)
     */
    public boolean reserve(int capacity);

    /**
     * Gets current capacity.
     *
     * @return current capacity
     */
    public int capacity();

    /**
     * Trim capacity to the required size if possible.
     *
     * @return true if trim was needed, false otherwise
     *
     * @apiNote depending on implementation the size of collection might not be adjusted
     */
    boolean trim();

    /**
     * Trim capacity to the requested size if possible.
     *
     * @param size desired collection capacity
     *
     * @return true if trim was needed, false otherwise
     *
     * @apiNote the actual result capacity may be greater then requested
     */
    boolean trim(int size);

}
