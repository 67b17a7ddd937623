package net.aldadex.assira.generic;

import java.io.Serializable;

/**
 * Inverse side of a mapping; BiFunction pairs it with Function so one object maps both ways.
 */
public interface CoFunction<T, S> extends Serializable {

    /**
     * Applies inverse function mapping to a given target argument.
     *
     * @param value target value
     * @return a value derived from the input argument
     */
    S inverse(T value);
}
