package net.aldadex.assira.generic;

import java.io.Serializable;

import lombok.Value;

/**
 * The {@link Pair} binds two values to form a single value; it is immutable and compares by value.
 *
 * @param <A> type of the first value
 * @param <B> type of the second value
 */
@Value(staticConstructor = "of")
public class Pair<A, B> implements Serializable {

    private static final long serialVersionUID = 1L;

    A first;
    B second;
}
