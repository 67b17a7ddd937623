/*
 * Collects the nested types, those with an outer class, reachable from a type: the type itself,
 * its parents and interfaces scanned recursively, and the return and argument types of its
 * methods. A class builder can then declare inner-class entries for them.
 */
package net.aldadex.assira.reflection.asm;

import java.util.HashSet;
import java.util.Set;

import net.aldadex.assira.reflection.IClass;

/**
 * Сканер внутренних классов.
 * <br>
 *
 */
public class AsmInnerScanner {

    private final Set<IClass<?>> inner = new HashSet<>();

    public Set<IClass<?>> result() {
        return this.inner;
    }

    public AsmInnerScanner scan(IClass<?> type) {
        this.add(type);

        type.parents().each(this::scan);
        // Leaves out the type itself so that scanning does not restart from it.
        type.interfaces().discard(v -> v == type).each(this::scan);
        type.methods().each(v -> {
            this.add(v.returns());
            v.arguments().types().each(this::add);
        });

        return this;
    }

    private void add(IClass<?> type) {
        if (type.outer() != IClass.NULL) {
            this.inner.add(type);
        }
    }
}
