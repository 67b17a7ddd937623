/*
 * Builds and caches an IMethod for a functional object, keyed by the object itself. A synthetic
 * class with exactly one declared non-static method is wrapped as an LMethod. Otherwise, if its
 * interfaces declare exactly one distinct abstract method, the class's first declared method that
 * is neither synthetic nor a bridge is wrapped as an RMethod bound to the object. Any other object
 * is rejected.
 */
package net.aldadex.assira.reflection.impl;

import java.util.List;

import net.aldadex.assira.collection.maps.CacheMap;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IMethod;

public class LMethodFactory {

    private static final CacheMap<Object, IMethod> FUNCTIONS
            = CacheMap.getInstance(LMethodFactory::inewFunction);

    public static IMethod typeinfo(Object object) {
        return FUNCTIONS.get(object);
    }

    private static IMethod inewFunction(Object object) {
        IClass<?> type = IClass.typefor(object);

        if (type.attributes().contains(IAttribute.SYNTHETIC)) {
            List<IMethod> methods = type.methods().require(IAttribute.DECLARED).discard(IAttribute.STATIC).list();
            // Zero or several candidate methods fall through to the interface check below.
            if (1 == methods.size()) {
                return new LMethod(methods.get(0), object);
            }
        }

        // distinct collapses the same abstract method when it is reached through several
        // interfaces.
        int methods = type.interfaces().methods().require(IAttribute.ABSTRACT).stream().distinct().size();
        if (1 == methods) {
            IMethod m = type.methods().require(IAttribute.DECLARED).discard(IAttribute.SYNTHETIC)
                    .discard(IAttribute.BRIDGE).first().get();
            return new RMethod(true, IContext.DEFAULT, m.reflective(), object);
        }

        throw new IllegalArgumentException(type + " is not lambda");
    }
}
