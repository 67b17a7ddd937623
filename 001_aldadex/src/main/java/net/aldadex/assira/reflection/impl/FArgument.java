/*
 * Factory methods for argument descriptors: the name-and-type overloads build a CArgument, with a
 * null name when only a type is given and Class types converted through IClass.typeinfo, while the
 * Parameter overload builds an RArgument tied to its context, owning executable and position.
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

    public static CArgument newArgument(String name, IClass<?> type) {
        return new CArgument(name, type);
    }

    public static CArgument newArgument(Class<?> type) {
        return newArgument(null, IClass.typeinfo(type));
    }

    public static CArgument newArgument(IClass<?> type) {
        return newArgument(null, type);
    }

    public static CArgument newArgument(Map.Entry<String, IClass<?>> entry) {
        return newArgument(entry.getKey(), entry.getValue());
    }

    public static IArgument newArgument(IContext context, AExecutable parent, Parameter param, int index) {
        return new RArgument(context, parent, param, index);
    }

}
