package net.aldadex.assira.generic;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.collection.IntComparator;
import net.aldadex.assira.collection.maps.WeakIdentMap;
import net.aldadex.assira.text.LexicalCast;

/**
 * The {@link CompareUtils} is used for basic comparison tasks
 */
@UtilityClass
public class CompareUtils {

    /**
     * One shared stateless instance backs cmp(T, T), comparator() and comparator(Class), so every
     * natural-order comparison here shares the same null and mixed-type rules.
     */
    private static final Comparator AUTO_COMPARATOR = new NaturalComparator();
    
    /**
     * Check if two elements are equal, null-safe
     *
     * @param a    the first element to compare
     * @param b    the second element to compare
     * @return     true if both are equal
     */
    public boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /**
     * Check if two elements are equal, null-safe; <br>
     * For numbers norm check is performed with given precision
     *
     * @param a    the first element to compare
     * @param b    the second element to compare
     * @param precision threshold for fuzzy comparison
     * @return     true if both are equal
     */
    public boolean equals(Object a, Object b, double precision) {
        if (a instanceof Number && b instanceof Number) {
            return equals((Number) a, (Number) b, precision);
        }
        
        return equals(a, b);
    }

    /**
     * Check if two elements are equal, null-safe; <br>
     * For numbers norm check is performed with given precision
     *
     * @param a    the first element to compare
     * @param b    the second element to compare
     * @param precision threshold for fuzzy comparison
     * @return     true if both are equal
     */
    public boolean equals(Number a, Number b, double precision) {
        // Null equals only null; a null against a number is never equal. With precision 0.5, 1.0
        // and 1.4 are equal while 1.0 and 1.6 are not. Both sides are widened to double, so long
        // values above 2^53 can lose digits before the difference is taken.
        return null == a ? null == b : (null != b && Math.abs(a.doubleValue() - b.doubleValue()) <= precision);
    }

    /**
     * Compares its two elements for order. Returns a negative integer, zero, or a positive integer as the first
     * element is less than, equal to, or greater than the second.
     *
     * The implementor must ensure sgn(compare(x, y)) == -sgn(compare(y, x)),
     * sgn(compare(x, y)==0) == sgn(compare(y, x)==0)
     *
     * @param <T>    type of compared elements
     * @param value1 the first element
     * @param value2 the second element
     * @return a negative integer, zero, or a positive integer as the first element is less than, equal to, or greater
     * than the second.
     */
    @SuppressWarnings("unchecked")
    public <T> int cmp(final T value1, final T value2) {
        return AUTO_COMPARATOR.compare(value1, value2);
    }

    /**
     * Compares its two elements for order. Returns a negative integer, zero, or a positive integer as the first
     * element is less than, equal to, or greater than the second.
     *
     * The implementor must ensure sgn(compare(x, y)) == -sgn(compare(y, x)),
     * sgn(compare(x, y)==0) == sgn(compare(y, x)==0)
     *
     * @param value1 the first element
     * @param value2 the second element
     * @return a negative integer, zero, or a positive integer as the first element is less than, equal to, or greater
     * than the second.
     */
    public int cmp(final int value1, final int value2) {
        // The sign follows numeric order over the full int range: cmp(Integer.MIN_VALUE, 1) is
        // negative.
        return Integer.compare(value1, value2);
    }

    /**
     * Compares its two elements for order. Returns a negative integer, zero, or a positive integer as the first
     * element is less than, equal to, or greater than the second.
     *
     * If comparator is not given then natural ordering is used
     *
     * @see CompareUtils#cmp(java.lang.Object, java.lang.Object)
     *
     * @param <T>        type of compared elements
     * @param comparator the comparison function
     * @param value1     the first element
     * @param value2     the second element
     * @return a negative integer, zero, or a positive integer as the first element is less than, equal to, or greater
     * than the second.
     */
    public <T> int cmp(final Comparator<? super T> comparator, final T value1, final T value2) {
        if (null != comparator) {
            return comparator.compare(value1, value2);
        } else {
            // A null comparator falls back to natural order, which sorts null before any value.
            return cmp(value1, value2);
        }
    }

    /** Compares its two elements for order. Returns a negative integer, zero, or a positive integer as the first
     * element is less than, equal to, or greater than the second.
     *
     * If comparator is not given then natural ordering is used. The implementor must ensure sgn(compare(x, y)) ==
     * -sgn(compare(y, x)), sgn(compare(x, y)==0) == sgn(compare(y, x)==0)
     *
     * @param comparator the comparison function
     * @param value1     the first element
     * @param value2     the second element
     * @return a negative integer, zero, or a positive integer as the first element is less than, equal to, or greater
     * than the second.
     */
    public int cmp(final IntComparator comparator, final int value1, final int value2) {
        if (null != comparator) {
            return comparator.compare(value1, value2);
        } else {
            return Integer.compare(value1, value2);
        }
    }

    /**
     * Returns the lower of two elements according to the specified comparator
     *
     * @param <T>        type of compared elements
     * @param comparator the comparison function
     * @param value1     the first element
     * @param value2     the second element
     * @return the lower of two elements
     */
    public <T> T lower(final Comparator<? super T> comparator, final T value1, final T value2) {
        // Null means "absent" here rather than "lowest": the other value wins even though natural
        // order would place null first.
        if (null == value1) {
            return value2;
        }

        if (null == value2) {
            return value1;
        }

        // On a tie the second value is returned.
        return (cmp(comparator, value1, value2) < 0 ? value1 : value2);
    }

    /**
     * Returns the lower of two elements according to the specified comparator or natural order
     *
     * @param comparator the comparison function
     * @param value1     the first element
     * @param value2     the second element
     * @return the lower of two elements
     */
    public int lower(final IntComparator comparator, final int value1, final int value2) {
        // The ints have no null case, so this relies entirely on cmp; the overflow of the
        // null-comparator path can pick the wrong value.
        return (cmp(comparator, value1, value2) < 0 ? value1 : value2);
    }

    /**
     * Returns the higher of two elements according to the specified comparator
     *
     * @param <T>        type of compared elements
     * @param comparator the comparison function
     * @param value1     the first element
     * @param value2     the second element
     * @return the higher of two elements
     */
    public <T> T higher(final Comparator<? super T> comparator, final T value1, final T value2) {
        if (null == value1) {
            return value2;
        }

        if (null == value2) {
            return value1;
        }

        // On a tie the second value is returned, matching lower.
        return (cmp(comparator, value1, value2) > 0 ? value1 : value2);
    }

    /**
     * Returns the higher of two elements according to the specified comparator or natural order
     *
     * @param comparator the comparison function
     * @param value1     the first element
     * @param value2     the second element
     * @return the higher of two elements
     */
    public int higher(final IntComparator comparator, final int value1, final int value2) {
        return (cmp(comparator, value1, value2) > 0 ? value1 : value2);
    }

    /**
     * Creates Predicate from an object to check if other object is equals. null-safe: null values are treated as equal,
     * {@link Object#equals(java.lang.Object)} is used otherwise.
     *
     * @param <T> type of compared elements
     * @param a base value which is compared
     * @return predicate
     */
    public <T> Predicate<T> predicate(final T a) {
        if (null == a) {
            // A null base matches only null; any other base uses its own equals, so a null
            // candidate is passed to a.equals.
            return (T b) -> (b == null);
        } else {
            return (T b) -> a.equals(b);
        }
    }

    /**
     * Returns an compare which compares {@link java.lang.Comparable} objects in natural order.
     *
     * @param <T> the type of object if comparator
     * @return a compare which compares {@link java.lang.Comparable} objects in natural order.
     */
    public <T> Comparator<T> comparator() {
        return AUTO_COMPARATOR;
    }

    /**
     * Returns an compare which compares objects according to given type. <br> For int returns optimized {@link IntComparator#ASC}
     *
     * @param <T> the type of object if comparator
     * @return a compare which compares objects according to given type.
     */
    @SuppressWarnings("unchecked")
    public <T> Comparator<T> comparator(final Class<?> type) {
        if (int.class.equals(type) || Integer.class.equals(type)) {
            // Raw cast: the returned comparator is only valid for Integer elements, even though T
            // is unconstrained.
            return (Comparator) IntComparator.ASC;
        } else {
            return AUTO_COMPARATOR;
        }
    }

    /**
     * Returns a comparator that imposes the reverse of this comparator.
     *
     * @param <T> the type of object if comparator
     * @param comparator existing comparator
     * @return a reversed comparator
     */
    public <T> Comparator<T> reversed(Comparator<T> comparator) {
        return comparator.reversed();
    }

    /**
     * Returns a comparator that compares objects based on their identity (it's ordering is not consist ant with equals).
     *
     * @param <T> the type of object if comparator
     * @return an identity comparator
     */
    public <T> Comparator<T> identity() {
        return new IdentComparator<T>();
    }
    

    /**
     * Natural order that puts null first and allows operands of different classes by converting
     * one side.
     */
    private static final class NaturalComparator implements Comparator<Comparable>, Serializable {
        
        private static final long serialVersionUID = 1L;
       
        @Override
        @SuppressWarnings("unchecked")
        public int compare(Comparable a, Comparable b) {
            if (a == null) {
                return b == null ? 0 : -1;
            }

            if (b == null) {
                return 1;
            }

            // The compareTo of the more general class is used, so a subclass value can be compared
            // against its superclass instance.
            if (a.getClass().isInstance(b)) {
                return a.compareTo(b);
            }
            
            if (b.getClass().isInstance(a)) {
                // The sign is negated because b is the receiver, to keep the result in (a, b)
                // terms.
                return -b.compareTo(a);
            }
            // Unrelated classes: b is converted to a's class with LexicalCast before comparing, so
            // the result depends on that conversion and may not be antisymmetric.
            return a.compareTo(LexicalCast.cast(b, a.getClass()));
        }

    }
    
    /**
     * Orders by identity hash, breaking collisions with a first-seen sequence number so that
     * distinct objects never compare as 0. Not synchronized: the counter and map are shared across
     * calls.
     */
    private static final class IdentComparator<T> implements Comparator<T>, Serializable {
        
        private final Map<T, Integer> map = new WeakIdentMap<>();
        
        private int counter = 1;
       
        @Override
        public int compare(T a, T b) {
            // Integer.compare avoids the overflow that subtraction of two hash codes would have.
            int diff = Integer.compare(System.identityHashCode(a), System.identityHashCode(b));
            if(diff != 0) {
                return diff;
            }
            
            // identity hashes collide: order by sequence number assigned on first sight
            int ai = map.computeIfAbsent(a, k -> ++counter);
            // For the same object both lookups return the same number, so an object compared with
            // itself gives 0.
            int bi = map.computeIfAbsent(b, k -> ++counter);
            return Integer.compare(ai, bi);
        }

    }
}
