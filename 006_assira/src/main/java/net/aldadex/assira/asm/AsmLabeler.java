/*
 * Gives labels their names before code refers to them and exposes the label-to-name map. Both bulk
 * forms call the single-label declare for each Label they find.
 */
package net.aldadex.assira.asm;

import java.util.Map;

import org.objectweb.asm.Label;

public abstract class AsmLabeler {

    public abstract AsmLabeler declare(Label value);
    
    public final AsmLabeler declare(Label[] values) {
        for (Label value : values) {
            declare(value);
        }
        return this;
    }
    
    /**
     * Looks only at the first size entries and skips non-Label entries, such as type names or
     * frame constants.
     */
    public final AsmLabeler declare(int size, Object[] values) {
        for (int i = 0; i < size; i++) {
            if (values[i] instanceof Label) {
                declare((Label)values[i]);
            }
        }
        return this;
    }

    public abstract Map<Label, String> map();
}
