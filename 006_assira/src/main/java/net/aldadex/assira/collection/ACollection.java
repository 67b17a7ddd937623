/*
 * Supplies array and string conversion for collections that define only iterator() and size().
 * Both toArray forms size the array from size() and fill it from a fresh iterator, so the two must
 * agree.
 */
package net.aldadex.assira.collection;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

import net.aldadex.assira.collection.arrays.ArrayAllocator;
import net.aldadex.assira.collection.arrays.ArrayUtils;

public abstract class ACollection<K> extends AbstractCollection<K> implements Collection<K> {

    protected ACollection() {}

    @Override
    public Object[] toArray() {
        Object[] target = new Object[size()];
        ArrayUtils.collect(iterator(), target);
        return target;
    }

    @Override
    public <T> T[] toArray(T[] target) {
        T[] result = target;
        int n = size();

        // A target at least size() long is reused as is. A shorter one is replaced by a new array
        // of length n, which ArrayAllocator.forPrototype builds from the given array.
        if(result.length < n) {
            result = ArrayAllocator.forPrototype(result, n);
        }

        ArrayUtils.collect(iterator(), result);
        return result;
    }

    @Override
    public String toString() {
        Iterator<K> itr = iterator();
        if(!itr.hasNext()) {
            return "[]";
        }

        StringBuilder builder = new StringBuilder();

        builder.append('[');

        for(;;) {
            K item = itr.next();
            // Printing a placeholder for the collection itself keeps a self-containing collection
            // from recursing forever; two elements print as "[a, b]".
            builder.append(item == this ? "(this Collection)" : item);
            if(!itr.hasNext()) {
                return builder.append(']').toString();
            }
            builder.append(", ");
        }
    }

}
