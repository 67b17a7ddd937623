package net.aldadex.assira.reflection.impl;

import java.io.Serializable;

import net.aldadex.assira.reflection.IElement;

/**
 * Base of the member views (executables, fields, arguments). attribute and annotation come from
 * the IElement defaults, over attributes() and annotations().
 */
public abstract class AElement implements IElement, Serializable {

    /**
     * A fixed UID keeps the serial form from depending on a computed default.
     */
    private static final long serialVersionUID = 1L;
}
