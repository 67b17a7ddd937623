/*
 * Exposes an indexed bean property as a List. Writing passes the value unchanged to the value
 * setter. Reading wraps the list returned by the value getter in a view. The view's get and set go
 * to the indexed getter and setter when they exist, and otherwise to the underlying list.
 */
package net.aldadex.assira.reflection.impl.bean;

import java.util.List;

import net.aldadex.assira.collection.lists.VirtualList;
import net.aldadex.assira.functional.special.AnyFunction;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IMethod;

public class RPIndexed extends ABeanProperty {

    private final IMethod vgetter;
    private final IMethod vsetter;
    private final IMethod igetter;
    private final IMethod isetter;

    public RPIndexed(RBeanPropertyInfo info) {
        super(itype(info), info.name());
        this.vgetter = info.vgetter();
        this.vsetter = info.vsetter();
        this.igetter = info.igetter();
        this.isetter = info.isetter();
    }

    private static IClass<?> itype(RBeanPropertyInfo info) {
        // Unlike the array property, the item type is not boxed here.
        return IClass.generic(List.class, info.item());
    }

    @Override
    public void set(Object that, Object value) {
        checkWA();
        // No conversion or copy is made; the value reaches the setter as given.
        vsetter.invoke(that, value);
    }

    @Override
    public Object get(Object that) {
        checkRA();
        Object list = vgetter.invoke(that);
        // A null list from the getter is reported as null rather than wrapped.
        return list != null ? new ListWrapper(this, that, list) : null;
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

    private static final class ListWrapper extends VirtualList<Object> {

        private static final long serialVersionUID = 1L;

        private final List<Object> data;
        private final AnyFunction<?> mset;
        private final AnyFunction<?> mget;

        public ListWrapper(RPIndexed rpi, Object that, Object list) {
            // This is an unchecked cast: a getter result that is not a List fails with
            // ClassCastException when the property is read.
            this.data = (List) list;
            this.mget = null != rpi.igetter ? rpi.igetter.bind(that) : null;
            this.mset = null != rpi.isetter ? rpi.isetter.bind(that) : null;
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
            Object prv;
            // Exactly one target is written: the indexed setter when present, otherwise the
            // backing list. Its result is the returned previous value.
            if (null != mset) {
                prv = mset.call(index, element);
            } else {
                prv = data.set(index, element);
            }
            return prv;
        }

    }
}
