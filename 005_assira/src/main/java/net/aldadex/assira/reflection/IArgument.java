/*
 * Argument view of an executable, linked to its IExecutable parent and its reflective Parameter.
 */
package net.aldadex.assira.reflection;

import java.lang.reflect.Parameter;

/**
 * Argument of an executable.
 */
public interface IArgument extends IElement {

    IClass<?> type();

    @Override
    IExecutable parent();

    Parameter reflective();

    @Override
    IArguments collect();
}
