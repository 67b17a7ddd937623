package net.aldadex.assira.io.uri;

/**
 * The times a resource keeps: last access, creation, last change of the content and last change
 * of its attributes.
 */
public enum URITime {
    ACCESSED,
    CREATED,
    MODIFIED,
    /**
     * Separate from MODIFIED: a change of attributes alone need not change the content time.
     */
    META_MODIFIED
}
