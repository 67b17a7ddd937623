/*
 * Dispatches a call over a set of overloads: SimpleCall tries each IExecutable in exec's iteration
 * order and applies the first whose accepts returns true, so order decides between candidates that
 * both accept; if none accepts it throws IReflectiveException.
 */
package net.aldadex.assira.reflection.impl;

import lombok.RequiredArgsConstructor;

import net.aldadex.assira.functional.special.AnyFunction;
import net.aldadex.assira.reflection.IExecutable;
import net.aldadex.assira.reflection.IExecutables;
import net.aldadex.assira.reflection.IReflectiveException;

public class CDispatchFunctions {

    @RequiredArgsConstructor
    public static final class SimpleCall implements AnyFunction<Object> {

        private final IExecutables<?> exec;

        @Override
        public Object apply(Object[] arguments) {
            for (final IExecutable e : exec) {
                if (e.accepts(arguments)) {
                    return e.apply(arguments);
                }
            }

            throw new IReflectiveException("Can't dispatch method");
        }

    }
}
