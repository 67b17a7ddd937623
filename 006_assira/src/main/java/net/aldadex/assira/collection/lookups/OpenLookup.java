package net.aldadex.assira.collection.lookups;

/**
 * The name {@link HashLookup} goes by in older callers.
 *
 * @param <K> key type
 */
public class OpenLookup<K> extends HashLookup<K> {

    private static final long serialVersionUID = 1L;

    public OpenLookup() {
        super();
    }

    /**
     * Passes the expected size on unchanged; the class adds no behaviour.
     */
    public OpenLookup(int expected) {
        super(expected);
    }
}
