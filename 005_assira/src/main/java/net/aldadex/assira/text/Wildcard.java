package net.aldadex.assira.text;

import java.nio.file.Path;
import java.util.function.Predicate;

/**
 * A wildcard pattern matched against a whole string: '*' stands for any run of characters (none
 * too), '?' for exactly one character, any other character for itself.
 */
public final class Wildcard implements Predicate<String> {

    private final String pattern;

    private Wildcard(String pattern) {
        this.pattern = pattern;
    }

    public static Wildcard compile(String pattern) {
        return new Wildcard(pattern);
    }

    public static boolean match(String wildcard, String text) {
        return compile(wildcard).test(text);
    }

    @Override
    public boolean test(String text) {
        // star is the index of the last '*' seen, and resume is the text position it was matched
        // from.
        int p = 0, t = 0, star = -1, resume = 0;
        while (t < text.length()) {
            // A '?' matches any char, but never at the end of the text.
            if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == text.charAt(t))) {
                p++;
                t++;
            } else if (p < pattern.length() && pattern.charAt(p) == '*') {
                // The '*' first matches nothing; on a later mismatch it takes one more char. "a*c"
                // against "abbc" retries from t 2, then 3.
                star = p++;
                resume = t;
            } else if (star >= 0) {
                // let the last '*' take one more character and retry the rest
                p = star + 1;
                t = ++resume;
            } else {
                // A mismatch with no earlier '*' cannot be recovered.
                return false;
            }
        }
        // Stars left at the end of the pattern match the empty rest.
        while (p < pattern.length() && pattern.charAt(p) == '*') {
            p++;
        }
        return p == pattern.length();
    }

    /** A filter of paths by their file name. */
    public Predicate<Path> asPathFilter() {
        // A path with no name elements, such as a root, has a null file name and never matches.
        return path -> path.getFileName() != null && test(path.getFileName().toString());
    }

    @Override
    public String toString() {
        return pattern;
    }

}
