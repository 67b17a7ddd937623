/*
 * Exposes a bean property whose value is a Java array as a List. Writing copies a List into a new
 * array of the component type and hands it to the value setter. Reading wraps the array from the
 * value getter in a list view that works on that array. The view uses the indexed getter for reads
 * when one exists, and also calls the indexed setter on writes when one exists. Readability and
 * writability depend only on whether the value getter and setter exist.
 */
package net.aldadex.assira.reflection.impl.bean;

import java.util.List;

import net.aldadex.assira.collection.arrays.NativeArray;
import net.aldadex.assira.collection.arrays.NativeArrayAccess;
import net.aldadex.assira.collection.arrays.NativeArrayUtils;
import net.aldadex.assira.collection.lists.VirtualList;
import net.aldadex.assira.functional.special.AnyFunction;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.util.ClassUtils;

public class RPArray extends ABeanProperty {

    private final Class<?> component;
    private final NativeArrayAccess access;

    private final IMethod vgetter;
    private final IMethod vsetter;
    private final IMethod igetter;
    private final IMethod isetter;

    public RPArray(RBeanPropertyInfo info) {
        super(itype(info), info.name());
        this.component = info.item().raw();
        this.access = NativeArrayAccess.forComponent(component);
        this.vgetter = info.vgetter();
        this.vsetter = info.vsetter();
        this.igetter = info.igetter();
        this.isetter = info.isetter();
    }

    private static IClass<?> itype(RBeanPropertyInfo info) {
        // The item type is boxed because a List cannot have a primitive element type, so an int[]
        // property is reported as List<Integer>.
        return IClass.generic(List.class, ClassUtils.box(info.item()));
    }

    @Override
    public void set(Object that, Object value) {
        checkWA();
        if (null == value) {
            // A null list becomes a null array, not an empty one. The argument is wrapped so the
            // setter gets one null argument rather than a null argument array.
            vsetter.invoke(that, new Object[]{null});
        } else {
            List<?> source = (List) value;
            // The target has exactly the list's length and is filled in iteration order: a list of
            // 3 Integers for an int[] property produces an int[3].
            NativeArray target = NativeArray.allocate(component, source.size());
            NativeArrayUtils.collect(source.iterator(), target);
            vsetter.invoke(that, new Object[]{target.$array()});
        }
    }

    @Override
    public Object get(Object that) {
        checkRA();
        Object array = vgetter.invoke(that);
        // A null array is reported as null, not as an empty list.
        return array != null ? new ArrayWrapper(this, that, array) : null;
    }

    @Override
    public boolean isReadable() {
        return vgetter != null;
    }

    @Override
    public boolean isWritable() {
        return vsetter != null;
    }

    private void checkRA() {
        if (!isReadable()) {
            throw new UnsupportedOperationException("property " + name() + " is read-only");
        }
    }

    private void checkWA() {
        if (!isWritable()) {
            throw new UnsupportedOperationException("property " + name() + " is write-only");
        }
    }

    private static final class ArrayWrapper extends VirtualList<Object> {

        private static final long serialVersionUID = 1L;

        private final NativeArray data;
        private final AnyFunction<?> mset;
        private final AnyFunction<?> mget;

        public ArrayWrapper(RPArray rpa, Object that, Object array) {
            // Binding through the component-specific access lets the view read and write primitive
            // arrays as Objects.
            this.data = rpa.access.bind(array);
            this.mget = null != rpa.igetter ? rpa.igetter.bind(that) : null;
            this.mset = null != rpa.isetter ? rpa.isetter.bind(that) : null;
        }

        @Override
        public int size() {
            return data.size();
        }

        @Override
        public Object get(int index) {
            if (null != mget) {
                return mget.call(index);
            }
            return data.get(index);
        }

        @Override
        public Object set(int index, Object element) {
            // The array element is always replaced first; when an indexed setter exists it is
            // called as well, and its result replaces the previous element as the return value.
            Object prv = data.replace(index, element);
            if (null != mset) {
                prv = mset.call(index, element);
            }
            return prv;
        }

    }
}
