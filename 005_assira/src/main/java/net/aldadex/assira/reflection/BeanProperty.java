package net.aldadex.assira.reflection;

import net.aldadex.assira.generic.Wrapper;

/**
 * Bean property, read and written through its accessors.
 */
public interface BeanProperty {

    String name();

    IClass<?> type();

    Object get(Object that);

    void set(Object that, Object value);

    /**
     * Sets the value and returns the previous one.
     */
    Object replace(Object that, Object value);

    boolean isReadable();

    boolean isWritable();

    /**
     * This property of the given object.
     */
    Wrapper<Object> bind(Object that);

    <T> Wrapper<T> $bind(Object that);

    <T> T $get(Object that);
}
