/*
 * Turns a comma-separated selector into a list of int indexes, in selector order and with
 * duplicates kept. For each token it first looks for an exact name match, then a range such as
 * "2-5", then a plain number, and it throws IllegalArgumentException for anything else. Matched
 * names become their position in names, and numbers are bounded by size.
 */
package net.aldadex.assira.collection.lists;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import net.aldadex.assira.text.StringTraits;

public class IntListGenerator {

    private static final Pattern IS_RANGE = Pattern.compile("([0-9]+)-([0-9]+)");

    public static IntList parse(String selector) {
        // With no names given, only Integer.MAX_VALUE limits the numbers.
        return parse(Collections.emptyList(), Integer.MAX_VALUE, selector);
    }

    public static IntList parse(int size, String selector) {
        return parse(Collections.emptyList(), size, selector);
    }

    public static IntList parse(List<String> names, String selector) {
        return parse(names, names.size(), selector);
    }

    private static IntList parse(List<String> names, int size, String selector) {
        IntList indexes = new IntArrayList();

        for (String expr : selector.split(",")) {
            int fieldIndex = names.indexOf(expr);
            if (fieldIndex != -1) {
                indexes.add(fieldIndex);

                continue;
            }

            Matcher hit;
            if ((hit = IS_RANGE.matcher(expr)).matches()) {
                range(hit)
                    .filter(v -> v < size)
                    .forEach(indexes::add)
                    ;

                continue;
            }

            if (StringTraits.isNumber(expr)) {
                int i = Integer.parseInt(expr);

                if (i >= size) {
                    throw new IndexOutOfBoundsException(i + " out of range: [0-" + size + ")");
                }

                indexes.add(i);

                continue;
            }

            throw new IllegalArgumentException("Invalid index name: " + expr);
        }

        return indexes;

    }

    private static IntStream range(Matcher range) {
        int a = Integer.parseInt(range.group(1));
        int b = Integer.parseInt(range.group(2));

        if (a <= b) {
            return IntStream.rangeClosed(a, b);
        } else {
            // A descending range keeps its order: "5-3" gives rangeClosed(3,5) = 3,4,5, and v -> 8
            // - v maps that to 5,4,3.
            return IntStream.rangeClosed(b, a).map(v -> b + a - v);
        }
    }

}
