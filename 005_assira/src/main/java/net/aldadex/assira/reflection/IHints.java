/*
 * Declares two attribute sets, one required and one discarded. The no-argument forms read them,
 * the others return an IHints, and none() comes from AHints.
 */
package net.aldadex.assira.reflection;

import net.aldadex.assira.reflection.impl.AHints;

public interface IHints {
    
    static IHints none() {
        return AHints.$none();
    }
    
    IAttributes require();

    IHints require(IAttribute attr);

    IHints require(IAttributes attr);

    IAttributes discard();

    IHints discard(IAttribute attr);

    IHints discard(IAttributes attr);
   
    IHints replace(IHints other);
}
