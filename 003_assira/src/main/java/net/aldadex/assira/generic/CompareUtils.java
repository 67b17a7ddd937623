/*
 * Static helpers for plain equality, tolerance-based numeric equality, three-way comparison and
 * min/max selection. Object overloads fall back to a shared null-first natural comparator when no
 * comparator is given. Int overloads fall back to Integer.compare, so primitives stay off the
 * generic path. lower and higher treat a null operand as absent and return the other one.
 */
package net.aldadex.assira.generic;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;
import java.util.function.Predicate;

import net.aldadex.assira.collection.IntComparator;
import net.aldadex.assira.text.LexicalCast;

@SuppressWarnings({ "unchecked", "rawtypes" })
public final class CompareUtils {

    private CompareUtils() {
        
    }

    private static final Comparator NATURAL_COMPARATOR = new NComparator();

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    // Tolerance only applies when both operands are Numbers; a String and an Integer, for example,
    // fall back to Objects.equals.
    public static boolean equals(Object a, Object b, double precision) {
        if (a instanceof Number && b instanceof Number) {
            return equals((Number) a, (Number) b, precision);
        } else {
            return equals(a, b);
        }
    }

    // Two nulls are equal and a single null is unequal. Otherwise both are widened to double, so
    // equals(1, 1.05, 0.1) is true because |1.0 - 1.05| = 0.05 <= 0.1.
    public static boolean equals(Number a, Number b, double precision) {
        return null == a
               ? null == b
               : null != b
                 && (Math.abs(a.doubleValue() - b.doubleValue()) <= precision);
    }

    public static <T> int cmp(T value1, T value2) {
        return NATURAL_COMPARATOR.compare(value1, value2);
    }

    public static int cmp(int value1, int value2) {
        return Integer.compare(value1, value2);
    }

    // A null comparator selects the natural ordering of the shared NComparator.
    public static <T> int cmp(Comparator<? super T> comparator, T value1, T value2) {
        if (null != comparator) {
            return comparator.compare(value1, value2);
        } else {
            return cmp(value1, value2);
        }
    }

    public static int cmp(IntComparator comparator, int value1, int value2) {
        if (null != comparator) {
            return comparator.compare(value1, value2);
        } else {
            return Integer.compare(value1, value2);
        }
    }

    // Nulls are skipped rather than ordered: lower(c, null, 5) returns 5 even though the natural
    // comparator puts null first. On a tie (cmp == 0) value2 is returned.
    public static <T> T lower(Comparator<? super T> comparator, T value1, T value2) {
        if (null == value1) {
            return value2;
        }

        if (null == value2) {
            return value1;
        }

        return cmp(comparator, value1, value2) < 0 ? value1 : value2;
    }

    public static int lower(IntComparator comparator, int value1, int value2) {
        return cmp(comparator, value1, value2) < 0 ? value1 : value2;
    }

    // Ties also go to value2, so for two equal values the second argument is returned.
    public static <T> T higher(Comparator<? super T> comparator, T value1, T value2) {
        if (null == value1) {
            return value2;
        }

        if (null == value2) {
            return value1;
        }

        return cmp(comparator, value1, value2) > 0 ? value1 : value2;
    }

    public static int higher(IntComparator comparator, int value1, int value2) {
        return cmp(comparator, value1, value2) > 0 ? value1 : value2;
    }

    // The null case needs its own predicate because calling a.equals on a null receiver would
    // throw.
    public static <T> Predicate<T> predicate(T a) {

        if (null == a) {
            return (b) -> (b == null);
        } else {
            return (b) -> a.equals(b);
        }
    }

    public static <T> Comparator<T> comparator() {
        return NATURAL_COMPARATOR;
    }

    // Only int and Integer get the specialised comparator; every other type, including other
    // primitives, gets the natural one.
    public static <T> Comparator<T> comparator(Class<?> type) {
        if (int.class.equals(type) || Integer.class.equals(type)) {
            return (Comparator<T>) IntComparator.ASC;
        } else {
            return NATURAL_COMPARATOR;
        }
    }

    // The wrapped comparator is only called when the result is used, so a null comparator fails at
    // the first comparison, not here.
    public static <T> Comparator<T> reversed(Comparator<T> comparator) {
        return (a, b) -> comparator.compare(b, a);
    }


    /**
     * Null-first natural ordering; values of unrelated types are converted
     * to the type of the first operand before comparing.
     */
    private static final class NComparator implements Comparator<Comparable>, Serializable {

        private static final long serialVersionUID = 1L;

        @Override
        public int compare(Comparable a, Comparable b) {
            if (a == null) {
                return b == null ? 0 : -1;
            } else if (b == null) {
                return 1;
            }

            Class<?> caller = a.getClass();
            Class<?> argument = b.getClass();

            // When b is an instance of a's class, a.compareTo(b) is type-compatible and is used
            // directly.
            if (caller.isInstance(b)) {
                return a.compareTo(b);

            } else if (argument.isInstance(a)) {
                // Here a is an instance of b's class, so the comparison runs from b's side and is
                // negated to keep the a-versus-b sign.
                return -b.compareTo(a);

            } else {
                // For unrelated types, b is converted with LexicalCast to a's class, so the first
                // operand decides which type governs the comparison.
                return a.compareTo(LexicalCast.cast(b, caller));
            }
        }

    }

}
