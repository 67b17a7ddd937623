package net.aldadex.assira.generic;

import java.io.Serializable;

import lombok.Value;

/**
 * The {@link IntPair} is a class which binds two ints to form a single value.
 * it contains comparison function and value is immutable
 */
@Value(staticConstructor = "of")
public class IntPair implements Comparable<IntPair>, Serializable {

    private static final long serialVersionUID = 1L;

    int first, second;

    @Override
    public int compareTo(IntPair that) {
        int cmp1 = Integer.compare(this.first, that.first);
        // Lexicographic order, first by first and then by second; Integer.compare avoids
        // subtraction overflow.
        return cmp1 != 0 ? cmp1 : Integer.compare(this.second, that.second);
    }
}
