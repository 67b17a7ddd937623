package net.aldadex.assira.generic;

import java.io.Serializable;

/**
 * Base of code objects that are serialized with their instances.
 */
public abstract class SerializableCode implements Serializable {

    /**
     * A fixed id keeps serialized forms readable across compatible changes of subclasses.
     */
    private static final long serialVersionUID = 1L;
}
