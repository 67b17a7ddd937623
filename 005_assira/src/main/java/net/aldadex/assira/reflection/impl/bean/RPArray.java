/*
 * Exposes an array-typed bean property as a java.util.List. A read wraps the array returned by the
 * value getter in a live list view. A write copies the given list into a new array of the
 * component type and hands it to the value setter. The optional indexed getter and setter are
 * bound to the bean inside the view and used for element access. Readability and writability
 * depend only on the value getter and setter.
 */
package net.aldadex.assira.reflection.impl.bean;

import java.io.Serializable;
import java.util.List;

import net.aldadex.assira.collection.arrays.NativeArray;
import net.aldadex.assira.collection.arrays.NativeArrayAccess;
import net.aldadex.assira.collection.arrays.NativeArrayUtils;
import net.aldadex.assira.collection.lists.VirtualList;
import net.aldadex.assira.functional.special.AnyFunction;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.util.ClassUtils;

public class RPArray extends ABeanProperty implements Serializable {

    private static final long serialVersionUID = 2L;

    /**
     * Raw component class of the array; it drives allocation in set and element access through
     * access.
     */
    private final Class<?> component;
    private final NativeArrayAccess access;
    private final IMethod vgetter;
    private final IMethod vsetter;
    private final IMethod igetter;
    private final IMethod isetter;

    RPArray(RBeanPropertyBuilder info) {
        super(itype(info), info.name());
        this.component = info.item().raw();
        this.access = NativeArrayAccess.forComponent(this.component);
        this.vgetter = info.vgetter();
        this.vsetter = info.vsetter();
        this.igetter = info.igetter();
        this.isetter = info.isetter();
    }

    /**
     * The reported type is List of the boxed item type, since a list cannot hold primitives; an
     * int[] property is seen as List<Integer>.
     */
    private static IClass<?> itype(RBeanPropertyBuilder info) {
        return IClass.generic(List.class, ClassUtils.box(info.item()));
    }

    @Override
    public void set(Object that, Object value) {
        this.checkWA();
        // A null list clears the property. The one-element array keeps a null or an Object[] from
        // being taken as the whole argument list.
        if (null == value) {
            this.vsetter.invoke(that, new Object[] { null });
        } else {
            List<?> source = (List<?>) value;
            // The new array has exactly the list's size, so a three-element list becomes a
            // length-three array that replaces the bean's array rather than merging into it.
            NativeArray target = NativeArray.allocate(this.component, source.size());
            NativeArrayUtils.collect(source.iterator(), target);
            this.vsetter.invoke(that, new Object[] { target.$array() });
        }
    }

    @Override
    public Object get(Object that) {
        this.checkRA();
        Object array = this.vgetter.invoke(that);
        // A null array stays null rather than becoming an empty list.
        return array != null ? new ArrayWrapper(this, that, array) : null;
    }

    @Override
    public boolean isReadable() {
        return this.vgetter != null;
    }

    @Override
    public boolean isWritable() {
        return this.vsetter != null;
    }

    private void checkRA() {
        if (!this.isReadable()) {
            throw FBeanModel.newUnsupportedOperationException("property " + this.name() + " is read-only");
        }
    }

    private void checkWA() {
        if (!this.isWritable()) {
            throw FBeanModel.newUnsupportedOperationException("property " + this.name() + " is write-only");
        }
    }

    /**
     * Fixed-size list view whose size is the array length. A new view is made on each get call,
     * tied to that one bean instance and that array.
     */
    private static final class ArrayWrapper extends VirtualList<Object> {
        private static final long serialVersionUID = 1L;

        private final NativeArray data;
        private final AnyFunction<?> mset;
        private final AnyFunction<?> mget;

        public ArrayWrapper(RPArray rpa, Object that, Object array) {
            this.data = rpa.access.bind(array);
            this.mget = rpa.igetter != null ? rpa.igetter.bind(that) : null;
            this.mset = rpa.isetter != null ? rpa.isetter.bind(that) : null;
        }

        @Override
        public int size() {
            return this.data.size();
        }

        @Override
        public Object get(int index) {
            if (this.mget != null) {
                return this.mget.call(index);
            }
            return this.data.get(index);
        }

        @Override
        public Object set(int index, Object element) {
            // The element is always written into the wrapped array first. When an indexed setter
            // exists it is also called, and its return value becomes the reported previous
            // element.
            Object prv = this.data.replace(index, element);
            if (this.mset != null) {
                prv = this.mset.call(index, element);
            }
            return prv;
        }

    }

}
