/*
 * Gives int sets the Set rules for equality and hashing, so an int set can match a boxed Set.
 */
package net.aldadex.assira.collection.sets;

import java.util.Set;

import net.aldadex.assira.collection.AIntCollection;
import net.aldadex.assira.collection.iterators.IntIterator;

/**
 * Base of int sets; equals and hashCode follow the {@link Set} contract.
 */
public abstract class AIntSet extends AIntCollection implements IntSet {

    protected AIntSet() {
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Set)) {
            return false;
        }
        Set<?> that = (Set<?>) o;
        // Equal sizes plus containment one way suffice, since neither set holds duplicates.
        return that.size() == size() && containsAll(that);
    }

    @Override
    public int hashCode() {
        int h = 0;
        IntIterator iterator = iterator();
        while (iterator.hasNext()) {
            // Summing the values matches Set.hashCode, because an Integer hashes to its own int;
            // overflow wraps the same way.
            h += iterator.nextInt();
        }
        return h;
    }
}
