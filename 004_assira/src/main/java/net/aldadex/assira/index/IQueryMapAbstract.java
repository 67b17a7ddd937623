/*
 * Builds bulk put and remove, and single-value update, from put and remove.
 */
package net.aldadex.assira.index;

import java.util.Collection;
import java.util.function.Consumer;

abstract class IQueryMapAbstract<V> implements IQueryMap<V> {

    @Override
    public final void putAll(Collection<? extends V> values) {
        for (var value : values) {
            put(value);
        }
    }

    @Override
    public void removeAll(Collection<V> values) {
        for (var item : values) {
            remove(item);
        }
    }

    /**
     * Removing before the action lets the value be found under its old keys; putting it back files
     * it under the new ones.
     */
    @Override
    public void update(V value, Consumer<? super V> action) {
        remove(value);
        action.accept(value);
        put(value);
    }

}
