/*
 * Wraps a java.util.regex.Matcher and forwards the MatchResult, reset and search calls to it. It
 * adds group lookups that take several candidate group numbers and return the first one that
 * exists in the pattern and took part in the match, or null. Group reads need a prior successful
 * find or matches on the same matcher, as with Matcher itself.
 */
package net.aldadex.assira.text;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExtMatcher implements MatchResult {

    private final Matcher hit;

    public ExtMatcher(Matcher java_regexp) {
        this.hit = java_regexp;
    }

    public Matcher matcher() {
        return hit;
    }

    @Override
    public int start() {
        return hit.start();
    }

    @Override
    public int start(int group) {
        return hit.start(group);
    }

    @Override
    public int end() {
        return hit.end();
    }

    @Override
    public int end(int group) {
        return hit.end(group);
    }

    @Override
    public String group() {
        return hit.group();
    }

    /**
     * Returns the first listed group whose number is in range and that matched, skipping
     * out-of-range numbers instead of letting Matcher throw. For "(a)|(b)" matched against "b",
     * group(1, 2) skips null group 1 and returns "b"; an empty list gives null.
     */
    public String group(int... groups) {
        int M = hit.groupCount();
        for (int num : groups) {
            if (num >= 0 && num <= M && null != hit.group(num)) {
                return hit.group(num);
            }
        }
        return null;
    }

    @Override
    public String group(int num) {
        // Out-of-range numbers give null instead of the IndexOutOfBoundsException that
        // Matcher.group raises.
        return (num >= 0 && num <= hit.groupCount()) ? hit.group(num) : null;
    }

    public String group(int n0, int n1) {
        int M = hit.groupCount();
        if (n0 >= 0 && n0 <= M && null != hit.group(n0)) {
            return hit.group(n0);
        }
        if (n1 >= 0 && n1 <= M && null != hit.group(n1)) {
            return hit.group(n1);
        }
        return null;
    }

    public String group(int n0, int n1, int n2) {
        int M = hit.groupCount();
        if (n0 >= 0 && n0 <= M && null != hit.group(n0)) {
            return hit.group(n0);
        }
        if (n1 >= 0 && n1 <= M && null != hit.group(n1)) {
            return hit.group(n1);
        }
        if (n2 >= 0 && n2 <= M && null != hit.group(n2)) {
            return hit.group(n2);
        }
        return null;
    }

    @Override
    public int groupCount() {
        return hit.groupCount();
    }

    public Pattern pattern() {
        return hit.pattern();
    }

    public Matcher reset() {
        return hit.reset();
    }

    public Matcher reset(CharSequence input) {
        return hit.reset(input);
    }

    public boolean matches() {
        return hit.matches();
    }

    public boolean find() {
        return hit.find();
    }

    public boolean find(int start) {
        return hit.find(start);
    }

    /**
     * The matcher is returned already in its matched state, so groups can be read from it
     * directly; null when the whole input does not match.
     */
    public static Matcher matches(Pattern pattern, String input) {
        Matcher hit = pattern.matcher(input);
        return hit.matches() ? hit : null;
    }
}
