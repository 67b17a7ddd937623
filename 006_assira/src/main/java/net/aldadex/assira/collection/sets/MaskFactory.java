package net.aldadex.assira.collection.sets;

import java.util.function.ToIntFunction;

/**
 * Makes {@link MaskSet}s over a fixed universe of elements, each of which stands for a bit mask
 * (normally one bit of its own).
 *
 * @param <T> element type
 */
public final class MaskFactory<T> {

    final T[] universe;
    final int[] masks;
    /**
     * Union of the masks of the universe.
     */
    final int all;

    public MaskFactory(T[] universe, ToIntFunction<? super T> mask) {
        // A copy, so later writes to the caller's array cannot change the universe or its
        // positions.
        this.universe = universe.clone();
        this.masks = new int[universe.length];
        int all = 0;
        for (int i = 0; i < universe.length; i++) {
            // Records each element's mask by its position and collects the union in all.
            all |= masks[i] = mask.applyAsInt(universe[i]);
        }
        this.all = all;
    }

    /**
     * The set of the elements whose mask bits are all set in {@code mask}; bits that no element
     * stands for are dropped.
     */
    public MaskSet<T> collect(int mask) {
        // Dropping stray bits keeps mask() comparable between sets. With all = 0b0111, the mask
        // 0b1010 becomes 0b0010.
        return new MaskSet<>(this, mask & all);
    }

    @SafeVarargs
    public final MaskSet<T> collect(T... values) {
        // Starts empty and adds each value, so a value outside the universe throws.
        MaskSet<T> set = new MaskSet<>(this, 0);
        for (T value : values) {
            set.add(value);
        }
        return set;
    }

    /**
     * A new set with the same elements.
     */
    public MaskSet<T> clone(MaskSet<T> set) {
        return new MaskSet<>(this, set.mask());
    }

    /**
     * The mask of an element of the universe, -1 for anything else.
     */
    int mask(Object value) {
        // A linear search by equals, in universe order.
        for (int i = 0; i < universe.length; i++) {
            if (universe[i].equals(value)) {
                return masks[i];
            }
        }
        return -1;
    }
}
