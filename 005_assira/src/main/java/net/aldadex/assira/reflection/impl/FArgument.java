/*
 * Static factory methods that build method or constructor arguments. Named or unnamed arguments
 * with a given type become CArgument, and a reflective Parameter of a known executable at a given
 * index becomes RArgument. The overloads that take no name pass null as the name.
 */
package net.aldadex.assira.reflection.impl;

import java.lang.reflect.Parameter;
import java.util.Map;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.reflection.IArgument;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IContext;

@UtilityClass
public final class FArgument {

    public static IArgument newArgument(String name, IClass<?> type) {
        return new CArgument(name, type);
    }

    public static IArgument newArgument(Class<?> type) {
        return newArgument(null, IClass.typeinfo(type));
    }

    public static IArgument newArgument(IClass<?> type) {
        return newArgument(null, type);
    }

    public static IArgument newArgument(Map.Entry<String, IClass<?>> entry) {
        return newArgument(entry.getKey(), entry.getValue());
    }

    public static IArgument newArgument(IContext context, AExecutable parent, Parameter param, int index) {
        return new RArgument(context, parent, param, index);
    }

}
