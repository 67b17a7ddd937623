/*
 * Compares reflected executables and classes with expected lists of strings by turning each into
 * text, normalizing that text and asserting equivalence through NewAssert. The print helpers write
 * the same text to standard output.
 */
package net.aldadex.test;

import java.util.List;
import java.util.stream.Collectors;

import net.aldadex.assira.generic.CompareUtils;
import net.aldadex.assira.junit.NewAssert;
import net.aldadex.assira.reflection.IClasses;
import net.aldadex.assira.reflection.IExecutable;
import net.aldadex.assira.reflection.IExecutables;
import net.aldadex.assira.reflection.IMethods;
import net.aldadex.assira.text.StringUtils;

public class ReflectiveAssert {

    
    /**
     * Drops entries mentioning jacoco and replaces each $ followed by digits with #, so "Outer$12"
     * becomes "Outer#" while "Outer$Inner" is left unchanged.
     */
    public static List<String> remove(List<String> input) {
        return input.stream()
                .filter(n -> !n.contains("jacoco"))
                .map(n -> n.replaceAll("\\$[0-9]+", "#"))
                .collect(Collectors.toList());
    }

    
    /**
     * The text is the name, a space, then the string form of the argument types; expected lists
     * must use this form.
     */
    public static String asText(IExecutable m) {
        return m.name() + " " + m.arguments().types();
    }

    
    public static List<String> asText(List<?> list) {
        return list.stream().map(Object::toString).collect(Collectors.toList());
    }

    
    public static void print(List<String> title, List<?> values) {
        // Sorts the caller's list in place, so the list passed in must be mutable.
        values.sort(CompareUtils.comparator());
        System.out.printf("%s%n", StringUtils.join(values, ", ", v -> StringUtils.quote(v.toString())));
    }

    
    public static void print(List<String> title, IMethods methods) {
        System.out.printf(">>>>%n");
        methods.each(c -> System.out.printf("    %s%n", asText(c)));
    }

    
    public static void print(List<String> title, IClasses methods) {
        System.out.printf(">>>>%n");
        methods.each(c -> System.out.printf("   \"%s\",%n", c));
    }
    
    public static <T> void assertEquals(List<String> expected, List<String> input) {
        NewAssert.assertEquivalent(expected, asText(remove(input)));
    }

    
    public static void assertEquals(List<String> expected, IExecutables<? extends IExecutable> methods) {
        NewAssert.assertEquivalent(expected, remove(methods.list(m -> asText(m))));
    }

    
    public static void assertEquals(List<String> expected, IClasses classes) {
        NewAssert.assertEquivalent(expected, remove(classes.list(m -> m.toString())));
    }
}
