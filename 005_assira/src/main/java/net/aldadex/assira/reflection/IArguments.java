package net.aldadex.assira.reflection;

import java.lang.reflect.Parameter;
import java.util.Map;

import net.aldadex.assira.collection.maps.OrderedMap;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.reflection.impl.FElements;

/**
 * Ordered arguments of an executable.
 */
public interface IArguments extends IElements<IArgument> {

    /**
     * Unnamed arguments of the given types.
     */
    static IArguments typeinfo(IClass<?>... types) {
        return FElements.newArguments(types);
    }

    static IArguments typeinfo(Class<?>... types) {
        return FElements.newArguments(types);
    }

    /**
     * Named arguments, in the order of the map.
     */
    static IArguments typeinfo(OrderedMap<String, IClass<?>> arguments) {
        return FElements.newArguments(arguments);
    }

    /**
     * These are the types in argument order, in the form matches(IClasses) takes.
     */
    IClasses types();

    CQuery<Parameter> reflective();

    /**
     * Arguments by name, in order.
     */
    Map<String, IArgument> map();
}
