package net.aldadex.assira.collection.sets;

import java.util.List;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;

/**
 * A set whose elements have positions, as in a list: no element appears twice and each can be read
 * by index.
 *
 * @param <T> element type
 */
public interface OrderedSet<T> extends Set<T>, List<T> {

    /**
     * Both Set and List give a default; an ordered set reports both traits.
     */
    @Override
    default Spliterator<T> spliterator() {
        // Set and List both give a default spliterator, so this override is needed to compile. It
        // reports both ORDERED and DISTINCT.
        return Spliterators.spliterator(this, Spliterator.ORDERED | Spliterator.DISTINCT);
    }
}
