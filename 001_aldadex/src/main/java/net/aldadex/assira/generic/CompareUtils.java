package net.aldadex.assira.generic;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import net.aldadex.assira.collection.IntComparator;
import net.aldadex.assira.collection.maps.WeakIdentMap;
import net.aldadex.assira.text.LexicalCast;

/**
 * Util-class related to comparisons
 *
 */
@SuppressWarnings({"checkstyle:innertypelast", "checkstyle:interfaceistype"})
public final class CompareUtils {

    private static final Comparator AUTO_COMPARATOR = new NComparator();

    private CompareUtils() {
    }

    /**
     * Returns {@code true} if the arguments are equal to each other and {@code false} otherwise. Consequently, if
     * both arguments are {@code null}, {@code true} is returned and if exactly one argument is {@code null},
     * {@code false} is returned. Otherwise, equality is determined by using the {@link Object#equals equals}
     * method of the first argument.
     *
     * @param a  an object
     * @param b  an object to be compared with {@code a} for equality
     *
     * @return {@code true} if the arguments are equal to each other and {@code false} otherwise
     */
    public static boolean equals(Object a, Object b) {

        return Objects.equals(a, b);
    }

    /**
     * Returns {@code true} if the specified numbers are equal and {@code false} otherwise.
     *
     * @param a  an object
     * @param b  an object
     * @param precision  abs of a difference for numbers to be treated as equal
     *
     * @return {@code true} if the arguments are equal to each other and {@code false} otherwise
     */
    public static boolean equals(Object a, Object b, double precision) {

        if (a instanceof Number && b instanceof Number) {
            return equals((Number) a, (Number) b, precision);
        }

        return equals(a, b);
    }

    /**
     * Returns {@code true} if arguments are equal to each other and {@code false} otherwise. This method can be
     * used when comparing floats because of their limited precision.
     *
     * @param a  an object
     * @param b  an object
     * @param precision  abs of a difference for numbers to be treated as equal
     *
     * @return {@code true} if arguments are equal to each other and {@code false} otherwise
     */
    public static boolean equals(Number a, Number b, double precision) {

        // Two nulls are equal, and null is never equal to a non-null value; for example 0.1 and
        // 0.1000001 with precision 1e-6 are equal.
        return (null == a) ? (null == b)
                : (null != b) && Math.abs(a.doubleValue() - b.doubleValue()) <= precision;
    }

    /**
     * Compares two values natively ant returns value less then zero if first value is smaller then second, value
     * great then zero if first value is greater then second and zero if values are equal.
     *
     * @param value1     first value
     * @param value2     second value
     * @param <T> value type
     *
     * @return compared value
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> int cmp(T value1, T value2) {

        return AUTO_COMPARATOR.compare(value1, value2);
    }

    public static int cmp(int value1, int value2) {

        // The sign follows numeric order: cmp(Integer.MIN_VALUE, 1) is negative.
        return Integer.compare(value1, value2);
    }

    /**
     * Compares two values applying given comparator returns value less then zero if first value is smaller then
     * second, value great then zero if first value is greater then second and zero if values are equal.
     *
     * @param comparator comparator
     * @param value1     first value
     * @param value2     second value
     * @param <T> value type
     *
     * @return compared value
     */
    public static <T> int cmp(Comparator<? super T> comparator, T value1, T value2) {

        if (null != comparator)
            return comparator.compare(value1, value2);

        return cmp(value1, value2);
    }

    public static int cmp(IntComparator comparator, int value1, int value2) {

        if (null != comparator)
            return comparator.compare(value1, value2);

        return Integer.compare(value1, value2);
    }

    /**
     * Returns the lesser of two values. In case of equivalency second value is returned.
     *
     * @param comparator comparator
     * @param value1     first value
     * @param value2     second value
     * @param <T> value type
     *
     * @return lesser value
     */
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

    /**
     * Returns the higher of two values. In case of equivalence second value is returned.
     *
     * @param comparator comparator
     * @param value1     first value
     * @param value2     second value
     * @param <T> value type
     *
     * @return higher value
     */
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

    /**
     * Creates predicate that wraps equals contract. For example can be used to check string equality in java internal
     * pool -
     * <pre>
     *
     * x = "123"; y = "123"; b = (x == y)                // true
     * x = "123"; y = new String("123"); b = (x == y)    // false
     * x.equals(y)                                       // true
     *
     * </pre>
     * In this case predicate
     * <pre>
     *     p = CompareUtils.predicate("123"); p.test(y)    // true
     * </pre>
     * returns true
     *
     * @param a  an object
     * @param <T> object type
     *
     * @return equality predicate
     */
    public static <T> Predicate<T> predicate(final T a) {

        if (null == a) {
            // A null target gives a predicate that matches only null, so a.equals is never called
            // on null.
            return (b) -> b == null;
        }

        return (b) -> a.equals(b);
    }

    public static <T> Comparator<T> comparator() {

        return AUTO_COMPARATOR;
    }

    @SuppressWarnings("unchecked")
    public static <T> Comparator<T> comparator(Class<?> type) {


        if (int.class.equals(type) || Integer.class.equals(type)) {
            // Integer types get IntComparator.ASC; every other type gets the general natural-order
            // comparator.
            return (Comparator<T>) IntComparator.ASC;
        }

        return AUTO_COMPARATOR;
    }

    public static <T> Comparator<T> reversed(Comparator<T> comparator) {

        return comparator.reversed();
    }


    public static <T> Comparator<T> identity() {

        return new IComparator<>();
    }

    @SuppressWarnings("checkstyle:afterjavadoc")
    private static final class IComparator<T> implements Comparator<T>, Serializable {

        private final Map<T, Integer> map = new WeakIdentMap<>();
        private int counter = 1;

        @Override
        public int compare(T a, T b) {
            // Identity hashes order most pairs; sequence numbers are only used when the hashes are
            // equal.
            int diff = Integer.compare(System.identityHashCode(a), System.identityHashCode(b));
            if (diff != 0) {
                return diff;
            }

            // identity hash collision: order by first-seen sequence number
            int ai = map.computeIfAbsent(a, k -> ++counter);
            int bi = map.computeIfAbsent(b, k -> ++counter);

            return Integer.compare(ai, bi);
        }
    }

    @SuppressWarnings("checkstyle:afterjavadoc")
    private static final class NComparator implements Comparator<Comparable>, Serializable {

        private static final long serialVersionUID = 1L;

        @Override
        @SuppressWarnings({"rawtypes", "unchecked"})
        public int compare(Comparable a, Comparable b) {
            if (a == null) {
                // Null sorts before any non-null value.
                return b == null ? 0 : -1;
            } else if (b == null) {
                return 1;
            } else {
                if (a.getClass().isInstance(b)) {
                    return a.compareTo(b);
                }

                // When b's class is a supertype of a's, b does the comparison and the sign is
                // flipped to keep a-versus-b order.
                if (b.getClass().isInstance(a)) {
                    return -b.compareTo(a);
                }

                // For unrelated classes, b is converted to a's class; for example an Integer
                // compared with the String "5" compares "5" as an Integer.
                b = LexicalCast.cast(b, a.getClass());
                return a.compareTo(b);
            }
        }
    }
}
