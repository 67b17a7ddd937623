package net.aldadex.assira.reflection;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.aldadex.assira.reflection.impl.bean.FBeanModel;

/**
 * Java bean view of a type: its properties (getter/setter pairs), its methods and its fluent
 * values (properties and no-argument methods).
 */
public interface BeanModel {

    static BeanModel typeinfo(IClass<?> type) {
        return FBeanModel.resolve(type);
    }

    static BeanModel typeinfo(Class<?> type) {
        // This is the same as typeinfo(IClass) after the class has been wrapped with
        // IClass.typeinfo.
        return FBeanModel.resolve(IClass.typeinfo(type));
    }

    static BeanModel typefor(Object object) {
        // The model is built for the type that IClass.typefor reports for the object.
        return FBeanModel.resolve(IClass.typefor(object));
    }

    IClass<?> type();

    Optional<BeanMethod> method(String name);

    /**
     * Methods that are no accessors, by name.
     */
    Map<String, BeanMethod> methods();

    Optional<BeanProperty> property(String name);

    /**
     * This map is keyed by property name; properties(Object) gives one object's values instead.
     */
    Map<String, BeanProperty> properties();

    /**
     * Live map of the property values of the given object; put sets a property.
     */
    Map<String, Object> properties(Object that);

    /**
     * Names of the properties and of the no-argument methods.
     */
    Set<String> fluent();

    /**
     * Live map of the fluent values of the given object.
     */
    FluentMap fluent(Object that);

    Object construct();

    /**
     * New instance with the given property values.
     */
    Object construct(Map<String, Object> values);

    /**
     * Shallow copy through the readable and writable properties.
     */
    Object clone(Object that);

    /**
     * Map view of one object's fluent values.
     */
    interface FluentMap extends Map<String, Object> {

        /**
         * The object behind the map.
         */
        Object unwrap();

        BeanModel model();
    }
}
