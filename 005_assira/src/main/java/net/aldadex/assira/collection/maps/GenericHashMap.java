package net.aldadex.assira.collection.maps;

import net.aldadex.assira.collection.prototype.OpenGenericMap;

/**
 * The name {@link OpenGenericMap} goes by in newer callers.
 *
 * @param <K> key id type
 */
public class GenericHashMap<K> extends OpenGenericMap<K> {

    private static final long serialVersionUID = 1L;

    public GenericHashMap() {
        super();
    }
}
