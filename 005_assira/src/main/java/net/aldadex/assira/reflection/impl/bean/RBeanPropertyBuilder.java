/*
 * Collects the accessors found for one property name and then settles the value type, the item
 * type and the chosen setters. Getters fill single slots, while setters go into lists because
 * overloads can share a name. FBeanModel calls validate before building a property. validate runs
 * four steps in a fixed order: value setter, item type, indexed setter, then a final type check.
 */
package net.aldadex.assira.reflection.impl.bean;

import java.util.ArrayList;
import java.util.List;

import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.IReflectiveException;
import net.aldadex.assira.reflection.util.ClassUtils;

public class RBeanPropertyBuilder {

    private final String name;
    private final List<IMethod> vsetters = new ArrayList<>(2);
    private final List<IMethod> isetters = new ArrayList<>(2);
    private IMethod vgetter;
    private IMethod vsetter;
    private IMethod igetter;
    private IMethod isetter;
    private IClass<?> type;
    private IClass<?> item;

    RBeanPropertyBuilder(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    public IMethod vgetter() {
        return vgetter;
    }

    public IMethod vsetter() {
        return vsetter;
    }

    public IMethod igetter() {
        return igetter;
    }

    public IMethod isetter() {
        return isetter;
    }

    public IClass<?> type() {
        return type;
    }

    public IClass<?> item() {
        return item;
    }

    void vgetter(IMethod m) {
        // A later getter for the same name replaces an earlier one.
        vgetter = m;
    }

    void vsetter(IMethod m) {
        vsetters.add(m);
    }

    void igetter(IMethod m) {
        igetter = m;
    }

    void isetter(IMethod m) {
        isetters.add(m);
    }

    void validate() {
        initVSetter();
        initItem();
        initISetter();
        initType();
    }

    private void initVSetter() throws IllegalArgumentException {
        if (vgetter != null) {
            type = vgetter.returns();
            // A getter's return type fixes the property type. The setter is the first one whose
            // argument matches it, and the other setters are ignored.
            vsetter = vsetters.stream().filter(m -> m.matches(type)).findFirst().orElse(null);
            if (!vgetter.parent().attributes().has(IAttribute.PUBLIC)) {
                vgetter.accessible();
            }
        }

        // When there is no getter or no setter matched, a lone setter is taken as is and defines
        // the type, while two or more are ambiguous.
        if (vsetter == null) {
            if (vsetters.size() > 1) {
                throw new IReflectiveException("Ambiguous property setters for: " + name);
            }
            if (vsetters.size() == 1) {
                vsetter = vsetters.get(0);
                type = vsetter.arguments().types().first().get();
            }
        }

        if (vsetter != null && !vsetter.parent().attributes().has(IAttribute.PUBLIC)) {
            vsetter.accessible();
        }
    }

    private void initItem() throws IllegalArgumentException {
        // indexed-only properties have no value type yet
        if (type != null && type.attributes().has(IAttribute.ARRAY)) {
            // For an array type the item is its component, so String[] gives String.
            item = type.component();
        }
        if (igetter != null) {
            final IClass<?> iitem = igetter.returns();
            // An indexed getter must return exactly the array's component type. With no array
            // type, its return type alone defines the item.
            if (item != null && !iitem.equals(item)) {
                throw new IReflectiveException("Invalid array getter for: " + name);
            }
            item = iitem;
        }
    }

    private void initISetter() throws IllegalArgumentException {
        if (item != null) {
            // The indexed setter is the first taking (int, item); if none matches, it stays null
            // and no error is raised.
            isetter = isetters.stream().filter(m -> m.matches(IClass.INT, item)).findFirst().orElse(null);
        } else {
            if (isetters.size() > 1) {
                throw new IReflectiveException("Ambiguous property setters for: " + name);
            }
            if (isetters.size() == 1) {
                isetter = isetters.get(0);
                // The lone indexed setter's second argument gives the item, so setItem(int,
                // String) yields String.
                item = isetter.arguments().types().list().get(1);
            }
        }
    }

    private void initType() throws IllegalArgumentException {

        // The item must equal the array component or, for a List subtype over the item, the return
        // type of its get method. For example, type String[] with item String passes.
        if (null != item && null != type) {
            IClass<?> ctype = null;
            if (type.attributes().has(IAttribute.ARRAY)) {
                ctype = type.component();
            }
            if (type.isSubclass(IClass.generic(List.class, item))) {
                ctype = type.method("get").get().returns();
            }
            if (!item.equals(ctype)) {
                throw new IReflectiveException("Invalid type of indexed property: " + name);
            }
        }
        // A property with neither a value type nor an item type cannot be typed.
        if (null == type && null == item) {
            throw new IReflectiveException("Unknown type of indexed property: " + name);
        }
        if (null == type) {
            // An indexed-only property is typed as a List generic over the item passed through
            // ClassUtils.box.
            this.type = IClass.generic(List.class, ClassUtils.box(item));
        }
    }
}
