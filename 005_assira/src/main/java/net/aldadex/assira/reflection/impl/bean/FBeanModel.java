/*
 * Factory for the bean reflection objects. Models are cached per class, and a group of same-named
 * methods becomes one BeanMethod. A property builder is validated and then turned into an array,
 * indexed or plain property.
 */
package net.aldadex.assira.reflection.impl.bean;

import java.util.Collection;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.collection.maps.CacheMap;
import net.aldadex.assira.reflection.BeanMethod;
import net.aldadex.assira.reflection.BeanModel;
import net.aldadex.assira.reflection.BeanProperty;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.IReflectiveException;

@UtilityClass
public final class FBeanModel {

    /**
     * Each class's model is built once by the RBeanModel constructor and later requests get the
     * cached instance.
     */
    private static final CacheMap<IClass<?>, BeanModel> CACHE = CacheMap.getInstance(RBeanModel::new);

    public static BeanModel resolve(IClass<?> type) {
        return CACHE.get(type);
    }

    public static BeanMethod resolve(Collection<IMethod> methods) {
        // One method yields a plain wrapper and several yield an overload dispatcher; an empty
        // collection makes iterator().next() throw NoSuchElementException.
        if (methods.size() > 1) {
            return new RBeanMethods(methods);
        }
        return new RBeanMethod(methods.iterator().next());
    }

    public static BeanProperty resolve(RBeanPropertyBuilder info) {
        info.validate();
        // The array check comes first, so an array-typed property becomes RPArray even though
        // validate always gives it an item type.
        if (info.type().attributes().has(IAttribute.ARRAY)) {
            return new RPArray(info);
        }

        if (info.item() != null) {
            return new RPIndexed(info);
        }

        return new RPField(info);
    }

    public static UnsupportedOperationException newUnsupportedOperationException(String message) {
        return new UnsupportedOperationException(new IReflectiveException(message));
    }
    
}
