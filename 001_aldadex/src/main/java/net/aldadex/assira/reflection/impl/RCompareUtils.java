/*
 * Compares, orders and tests assignability between IClass values, generics included. Every public
 * test funnels into the private isSuper(box, raw, isuper, iclass), which first handles the NULL
 * sentinel and Object. It then checks raw assignability, with or without boxing, or compares
 * wildcard bounds. Unless raw is set, it next matches type arguments position by position.
 * Argument matching uses match, which demands identical raw classes and recurses into nested
 * arguments. Bound reduces any IClass to arrays of lower and upper bounds.
 */
package net.aldadex.assira.reflection.impl;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.collection.lists.ListUtils;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.util.ClassTraits;

@UtilityClass
public final class RCompareUtils {

    public static int hashcode(IClass<?> iclass) {
        // The hash depends only on the name, so classes that differ only in type arguments share a
        // hash.
        return iclass.name().hashCode();
    }

    /**
     * NULL sorts first, then a supertype before its subtype, and unrelated or mutually assignable
     * types by name. For compare(Number, Integer), Number is a super of Integer but not the
     * reverse, so the result is -1.
     */
    public static int compare(IClass<?> a, IClass<?> b) {

        if (a == AClass.NULL) {
            return AClass.NULL == b ? 0 : -1;
        }
        if (b == AClass.NULL) {
            return 1;
        }

        if (isSuper(a, b)) {
            return isSuper(b, a) ? a.name().compareTo(b.name()) : -1;
        }
        if (isSuper(b, a)) {
            return 1;
        }
        return a.name().compareTo(b.name());
    }

    public static boolean equals(IClass<?> a, IClass<?> b) {
        // isSubclass(a, b) is isSuper(b, a), so equality here means each side is assignable to the
        // other, with no boxing.
        return a == b || isSubclass(a, b) && isSuper(a, b);
    }

    public static boolean isEquivalent(IClass<?> a, IClass<?> b) {
        // This is the same two-way test as equals, but with box set, so raw assignability goes
        // through ClassTraits.isSuper instead of isAssignableFrom.
        return a == b || isSuper(true, false, b, a) && isSuper(true, false, a, b);
    }

    public static boolean isSubclass(IClass<?> iclass, IClass<?> isuper) {
        return isSuper(false, false, isuper, iclass);
    }

    /**
     * <p>
     * Returns true when an object of type {@code iclass} can be assigned to a variable of type {@code isuper}.
     *
     * @param isuper   class to be superclass
     * @param iclass   class to be subclass
     * @return result
     */
    public static boolean isSuper(IClass<?> isuper, IClass<?> iclass) {
        return isSuper(false, false, isuper, iclass);
    }

    /**
     * Both raw variants ignore type arguments; only raw classes and wildcard bounds are compared.
     */
    public static boolean isRawSubclass(IClass<?> iclass, IClass<?> isuper) {
        return isSuper(false, true, isuper, iclass);
    }

    public static boolean isRawSuper(IClass<?> isuper, IClass<?> iclass) {
        return isSuper(false, true, isuper, iclass);
    }

    public static boolean isInstance(IClass<?> type, Object object) {
        // Null is an instance of any non-primitive type. Otherwise the object's runtime type is
        // checked with boxing allowed, on raw classes: a value carries no type arguments.
        return ((object == null) && !type.isPrimitive())
                || isSuper(true, true, type, IClass.typefor(object));
    }

    private static boolean isSuper(boolean box, boolean raw, IClass<?> isuper, IClass<?> iclass) {
        if (isuper == AClass.NULL) {
            return iclass == IClass.NULL;
        }
        if (iclass == AClass.NULL) {
            return false;
        }
        // Object accepts any non-primitive without looking at type arguments.
        if (isuper == AClass.OBJECT) {
            return !iclass.isPrimitive();
        }

        Bound sw = new Bound(isuper);
        Bound cw = new Bound(iclass);

        if (!sw.wildcard && !cw.wildcard) {

            Class<?> sr = isuper.raw();
            Class<?> cr = iclass.raw();

            // Both sides are exact types: raw assignability is checked first, then the type
            // arguments.
            return isSuperRaw(box, sr, cr) && (raw || matchParams(isuper, iclass));
        }

        return isSuperBound(sw, cw) && (raw || matchParams(isuper, iclass));
    }

    private static boolean isSuperRaw(boolean box, Class<?> isuper, Class<?> iclass) {
        return box ? ClassTraits.isSuper(isuper, iclass) : isuper.isAssignableFrom(iclass);
    }

    /**
     * With lower bounds on isuper, some lower bound must be a supertype of one of iclass's upper
     * bounds. If only iclass has lower bounds, every upper bound of isuper must be Object. An
     * exact isuper must be a supertype of some upper bound of iclass. Otherwise each upper bound
     * of isuper needs such a subtype.
     */
    private static boolean isSuperBound(Bound isuper, Bound iclass) {
        if (isuper.lower.length > 0) {
            for (IClass<?> sc : isuper.lower) {
                if (isanysubclass(sc, iclass.upper)) {
                    return true;
                }
            }
            return false;
        }
        if (iclass.lower.length > 0) {
            return isallobject(isuper.upper);
        }
        if (!isuper.wildcard) {
            return isanysubclass(isuper.upper[0], iclass.upper);
        }
        for (IClass<?> ec : isuper.upper) {
            if (!isanysubclass(ec, iclass.upper)) {
                return false;
            }
        }
        return true;

    }

    /**
     * Matching of generic arguments. Raw classes are compared by equality here, not assignability.
     */
    private static boolean match(IClass<?> isuper, IClass<?> iclass) {
        Bound sw = new Bound(isuper);
        Bound cw = new Bound(iclass);

        if (!sw.wildcard && !cw.wildcard) {
            Class<?> sr = isuper.raw();
            Class<?> cr = iclass.raw();
            return matchRaw(sr, cr) && matchParams(isuper, iclass);
        }

        return matchBound(sw, cw);
    }

    /**
     * For ? super X on the left, a wildcard on the right needs a lower bound that is a supertype
     * of X, and an exact type on the right must itself be a supertype of X. An exact type on the
     * left requires an equal exact type. Upper bounds on the left each need a subtype among the
     * right's upper bounds.
     */
    private static boolean matchBound(Bound isuper, Bound iclass) {
        if (isuper.lower.length > 0) {
            if (iclass.wildcard) {
                return iclass.lower.length > 0 && isSuper(iclass.lower[0], isuper.lower[0]);
            } else {
                return isSuper(iclass.upper[0], isuper.lower[0]);
            }
        }
        if (!isuper.wildcard) {
            return !iclass.wildcard && equals(isuper.upper[0], iclass.upper[0]);
        }
        for (IClass<?> sc : isuper.upper) {
            if (!isanysubclass(sc, iclass.upper)) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchRaw(Class<?> isuper, Class<?> iclass) {
        return isuper == iclass;
    }

    private static boolean matchParams(IClass<?> isuper, IClass<?> iclass) {
        // A left side with no type arguments, raw or non-generic, accepts whatever arguments the
        // right side has.
        if (isuper.params().isEmpty()) {
            return true;
        }
        // Arguments are compared at the same positions, so List<Number> against List<Integer>
        // fails: match finds different raw classes, Number and Integer.
        return ListUtils.equals(isuper.params(), iclass.params(), RCompareUtils::match);
    }

    /**
     * Returns true when some element of the list is a subclass of isuper; an empty list gives
     * false.
     */
    private static boolean isanysubclass(IClass<?> isuper, IClass<?>[] list) {
        for (IClass<?> s : list) {
            if (isSubclass(s, isuper)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty list counts as all Object and gives true.
     */
    private static boolean isallobject(IClass<?>[] list) {
        for (IClass<?> s : list) {
            if (!RClass.OBJECT.equals(s)) {
                return false;
            }
        }
        return true;
    }

    /**
     * An RFClass is unwrapped first. An RWClass contributes its own lower and upper bounds and is
     * marked as a wildcard. Any other type becomes one exact upper bound with no lower bounds.
     */
    private static class Bound {

        private static final IClass<?>[] EMPTY = new IClass[0];

        final IClass<?>[] lower;
        final IClass<?>[] upper;
        final boolean wildcard;

        @SuppressWarnings("unchecked")
        public Bound(IClass<?> type) {
            if (type instanceof RFClass) {
                type = ((RFClass<?>) type).$itype();
            }
            if (type instanceof RWClass) {
                this.wildcard = true;
                this.lower = ((RWClass<?>) type).lower();
                this.upper = ((RWClass<?>) type).upper();
            } else {
                this.wildcard = false;
                this.lower = EMPTY;
                this.upper = new IClass[]{type};
            }
        }

    }
}
