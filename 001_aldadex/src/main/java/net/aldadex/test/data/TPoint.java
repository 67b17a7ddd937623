package net.aldadex.test.data;

import java.io.Serializable;

/**
 * A point in three dimensions used as test key: a plain serializable value, equal by all three
 * coordinates. toString gives "(x:y:z)".
 */
public final class TPoint implements Serializable {

    private static final long serialVersionUID = 1L;

    public final int x;
    public final int y;
    public final int z;

    public TPoint(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TPoint)) {
            return false;
        }
        TPoint that = (TPoint) other;
        return this.x == that.x && this.y == that.y && this.z == that.z;
    }

    @Override
    public int hashCode() {
        // Equal points give equal codes. Raising y by one adds 31, which is what makes the variant
        // keys of TMaps.MAP_PI collide.
        return (31 * x + y) * 31 + z;
    }

    @Override
    public String toString() {
        return "(" + x + ":" + y + ":" + z + ")";
    }
}
