package net.aldadex.assira.collection.maps;

import java.util.Map;

/**
 * The name {@link OpenMap} goes by in newer callers.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class HashMap<K, V> extends OpenMap<K, V> {

    private static final long serialVersionUID = 0L;

    public HashMap() {
        super();
    }

    public HashMap(int expected) {
        super(expected);
    }

    public HashMap(Map<? extends K, ? extends V> values) {
        super(values);
    }
}
