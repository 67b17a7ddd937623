package net.aldadex.assira.reflection.util;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.IReflectiveException;

/**
 * Bean naming rules for accessors.
 */
@UtilityClass
public final class MemberUtils {

    /**
     * Property name of an accessor: getFooBar, isFooBar and setFooBar give fooBar. Other names are
     * returned unchanged.
     */
    public static String asPropertyName(String accessor) {
        final int prefix = prefix(accessor);
        if (prefix == 0) {
            return accessor;
        }
        // Only the character right after the prefix is lowered, e.g. isActive: prefix 2, 'A'
        // becomes 'a', giving "active".
        return Character.toLowerCase(accessor.charAt(prefix)) + accessor.substring(prefix + 1);
    }

    /**
     * No-argument getter (getX or isX) of the same class that pairs with the setter setX;
     * IReflectiveException if there is none.
     */
    public static IMethod asGetter(IMethod setter) {
        // For setFoo the suffix is "Foo", looked up as getFoo or isFoo; if both exist, the one
        // listed first is returned.
        final String suffix = setter.name().substring(prefix(setter.name()));
        return setter.parent().methods()
                .require(0)
                .require(m -> m.name().equals("get" + suffix) || m.name().equals("is" + suffix))
                .first()
                .orElseThrow(() -> new IReflectiveException("Getter not found for " + setter));
    }

    /**
     * Length of the accessor prefix ("get", "set" or "is" followed by an upper-case letter), 0 if
     * the name has none.
     */
    private static int prefix(String name) {
        // The length check keeps charAt in range; "get" alone, or "getter" with a lower-case
        // letter after the prefix, gives 0.
        if ((name.startsWith("get") || name.startsWith("set")) && name.length() > 3 && Character.isUpperCase(name.charAt(3))) {
            return 3;
        }
        if (name.startsWith("is") && name.length() > 2 && Character.isUpperCase(name.charAt(2))) {
            return 2;
        }
        return 0;
    }
}
