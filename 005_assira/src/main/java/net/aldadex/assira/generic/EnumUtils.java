package net.aldadex.assira.generic;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.collection.maps.MapCollectors;
import net.aldadex.assira.reflection.IAnnotations;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IElement;
import net.aldadex.assira.reflection.IReflectiveException;

@UtilityClass
public class EnumUtils {

    /**
     * Create function which returns matching (currently first) enum for value
     *
     * @param <K> the common type of enum-derived values
     * @param <E> the enum type
     * @param eenum the enum class
     * @param function a function which converts enum to common value
     * @return lookup function
     */
    public <K, E extends Enum<E>> Function<K, E> lookup(final Class<E> eenum,
            final Function<E, ? extends K> function) {

        Map<K, E> map = Arrays.stream(eenum.getEnumConstants())
                .collect(MapCollectors.unique(function));

        // The map is built once here; keys without a match yield null.
        return map::get;

    }

    /**
     * Create function which returns matching (currently first) enum for value
     *
     * @param <E> the enum type
     * @param eenum the enum class
     * @param function a function which converts enum to common int value
     * @return lookup function
     */
    public <E extends Enum<E>> IntFunction<E> lookupInt(final Class<E> eenum,
            final ToIntFunction<E> function) {

        E[] values = eenum.getEnumConstants();
        int[] keys = Arrays.stream(values).mapToInt(function).toArray();

        return (int key) -> {
            // Keys are scanned in declaration order; the first constant with a matching key is
            // returned, and null if no constant matches.
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] == key) {
                    return values[i];
                }
            }
            return null;
        };
    }

    /**
     * Creates enum indexed Map which values are extracted by given function
     *
     * @param <E> the enum type
     * @param <V> the common type of enum-derived values
     * @param eenum the enum class
     * @param function a function which converts enum value
     * @return generated map
     */
    public <E extends Enum<E>, V> Map<E, V> index(final Class<E> eenum,
            final Function<E, ? extends V> function) {

        return Arrays.stream(eenum.getEnumConstants())
                .collect(MapCollectors.unique(e -> e, function::apply));
    }

        /**
     * Creates enum indexed Map which values are extracted by given function
     *
     * @param <E> the enum type
     * @param <V> the common type of enum-derived values
     * @param eenum the enum class
     * @param values a array of elements
     * @return generated map
     */
    @SuppressWarnings("unchecked")
    public <E extends Enum<E>, V> Map<E, V> index(final Class<E> eenum, final V[] values) {
        
        E[] keys = eenum.getEnumConstants();
        
        if(keys.length != values.length) {
            // The values must line up with the constants by ordinal, so the lengths have to match.
            throw new IllegalArgumentException("Different size of enum (" + keys.length + " and values array (" + values.length + ")");
        }
        
        return Arrays.stream(keys)
                .collect(MapCollectors.unique(e -> e, e -> values[e.ordinal()]));
    }

    /**
     * @param <A> annotation type
     * @param value enum constant
     * @param type annotation type
     * @return annotation
     */
    public <A extends Annotation> Optional<A> getAnnotation(Enum<?> value, Class<A> type) {
        return getAnnotations(value).first(type);
    }

    /**
     *
     * @param value enum constant
     * @return annotations
     */
    public IAnnotations getAnnotations(Enum<?> value) {
        // Constants are looked up as fields named after the constant. Constants with a body have
        // an anonymous subclass as their class, which may not declare that field; in that case the
        // empty annotations are returned.
        return IClass.typefor(value)
                .field(value.name())
                .map(IElement::annotations)
                .orElse(IAnnotations.empty());
    }

    /**
     * Throws for non-enum types; the result is unchecked-cast to E.
     */
    public <E extends Enum<E>> List<E> getItems(IClass<?> type) {
        if (!type.isEnum()) {
            throw new  IReflectiveException(type.name() + " is not enum");
        }
        return Arrays.asList((E[]) type.raw().getEnumConstants());
    }

}
