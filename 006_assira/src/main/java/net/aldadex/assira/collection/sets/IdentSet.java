package net.aldadex.assira.collection.sets;

import net.aldadex.assira.collection.HashFunction;

/**
 * Hash set whose members are told apart by identity, not by equals.
 *
 * @param <T> element type
 */
public class IdentSet<T> extends CustomSet<T> {

    /**
     * @param expected expected number of elements
     */
    public IdentSet(int expected) {
        // identityHashCode and == keep two equal but distinct objects as separate members.
        super(expected, HashFunction.produce(System::identityHashCode, (a, b) -> a == b));
    }
}
