/*
 * Keeps two mutable attribute sets, one of attributes requested and one of attributes excluded,
 * which element collections update as they filter. The two predicates summarise those sets, and a
 * shared EMPTY instance built on IAttributes.EMPTY ignores replace.
 */
package net.aldadex.assira.reflection.impl;

import java.io.Serializable;

import net.aldadex.assira.generic.HashUtils;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IHints;

public class AHints implements IHints, Serializable {

    public static final AHints EMPTY = new NULLHints();

    public static AHints $none() {
        return EMPTY;
    }

    private IAttributes require;
    private IAttributes discard;

    AHints(final IAttributes require, final IAttributes discard) {
        this.require = require;
        this.discard = discard;
    }

    @Override
    public IAttributes require() {
        return require;
    }

    @Override
    public IHints require(IAttribute attr) {
        // Adds to the existing set in place, so every holder of this hints object sees the change.
        require.add(attr);
        return this;
    }

    @Override
    public IHints require(IAttributes attrs) {
        require.add(attrs);
        return this;
    }

    @Override
    public IAttributes discard() {
        return discard;
    }

    @Override
    public IHints discard(IAttribute attr) {
        this.discard.add(attr);
        return this;
    }

    @Override
    public IHints discard(IAttributes attrs) {
        this.discard.add(attrs);
        return this;
    }

    @Override
    public IHints replace(IHints value) {
        // Takes the set objects the other hints return, rather than adding their contents to these
        // sets.
        this.require = value.require();
        this.discard = value.discard();
        return this;
    }

    public boolean isInheritedHint() {
        // True when the hints ask for anything beyond public members: ANY, a non-public
        // visibility, or PUBLIC excluded. For example require {PRIVATE} gives true, while require
        // {PUBLIC} with nothing discarded gives false.
        return require.contains(IAttribute.ANY)
            || require.contains(IAttribute.PRIVATE)
            || require.contains(IAttribute.PROTECTED)
            || require.contains(IAttribute.PACKAGE)
            || discard.contains(IAttribute.PUBLIC);
    }

    public boolean isDeclaredHint() {
        return require.contains(IAttribute.DECLARED);
    }

    @Override
    public int hashCode() {
        return HashUtils.hashPair(require, discard);
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof IHints)) {
            return false;
        }

        final IHints that = (IHints) object;
        // Any IHints with equal require and discard sets counts as equal, not only another AHints.
        return this.require().equals(that.require()) && this.discard().equals(that.discard());
    }

    @Override
    public String toString() {
        return "AHints{"
            + "require=" + require
            + ", discard=" + discard
            + '}';
    }

    /**
     * Backs EMPTY; replace returns itself without taking the other hints' sets.
     */
    private static final class NULLHints extends AHints {

        public NULLHints() {
            super(IAttributes.EMPTY, IAttributes.EMPTY);
        }

        @Override
        public IHints replace(IHints value) {
            return this;
        }
    }
}
