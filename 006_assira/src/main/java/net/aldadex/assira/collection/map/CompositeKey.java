/*
 * Wraps an ordered array of values so that several values can act as one map key, with equality
 * and hash computed element by element.
 */
package net.aldadex.assira.collection.map;

import java.util.Arrays;

public class CompositeKey {

    private final Object[] keys;

    /**
     * 构造方法
     *
     * @param keys 主键
     */
    public CompositeKey(Object... keys) {
        // The copy keeps later changes to the caller's array from altering the key's hash.
        this.keys = keys.clone();
    }

    @Override
    public boolean equals(Object value) {
        return value instanceof CompositeKey && Arrays.equals(this.keys, ((CompositeKey) value).keys);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(keys);
    }
}
