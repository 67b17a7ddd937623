/*
 * Models a bean property whose value is itself a List and that may also have per-index accessors.
 * Reading returns a wrapper over the list from the value getter. In that wrapper, element reads
 * and writes go through the bound indexed getter and setter when present and fall back to the list
 * otherwise. Writing passes the given value straight to the value setter, with no copy or
 * conversion.
 */
package net.aldadex.assira.reflection.impl.bean;

import java.io.Serializable;
import java.util.List;

import net.aldadex.assira.collection.lists.VirtualList;
import net.aldadex.assira.functional.special.AnyFunction;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IMethod;

public class RPIndexed extends ABeanProperty implements Serializable {

    private static final long serialVersionUID = 3L;

    private final IMethod vgetter;
    private final IMethod vsetter;
    private final IMethod igetter;
    private final IMethod isetter;

    RPIndexed(RBeanPropertyBuilder info) {
        super(itype(info), info.name());
        this.vgetter = info.vgetter();
        this.vsetter = info.vsetter();
        this.igetter = info.igetter();
        this.isetter = info.isetter();
    }

    /**
     * Unlike the array property, the item type is used without boxing, so the declared type is
     * List of exactly the item type.
     */
    private static IClass<?> itype(RBeanPropertyBuilder info) {
        return IClass.generic(List.class, info.item());
    }

    @Override
    public void set(Object that, Object value) {
        this.checkWA();
        this.vsetter.invoke(that, value);
    }

    @Override
    public Object get(Object that) {
        this.checkRA();
        Object list = this.vgetter.invoke(that);
        // A null list yields null. Otherwise the wrapper reads its size from the underlying list,
        // so it reflects later changes to that list.
        return list != null ? new ListWrapper(this, that, list) : null;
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

    private static final class ListWrapper extends VirtualList<Object> {
        private static final long serialVersionUID = 1L;

        private final List<Object> data;
        private final AnyFunction<?> mset;
        private final AnyFunction<?> mget;

        @SuppressWarnings("unchecked")
        public ListWrapper(RPIndexed rpi, Object that, Object list) {
            this.data = (List<Object>) list;
            // Each accessor is bound to this bean instance, so calls pass only the index, plus the
            // element for writes.
            this.mget = rpi.igetter != null ? rpi.igetter.bind(that) : null;
            this.mset = rpi.isetter != null ? rpi.isetter.bind(that) : null;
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
            Object prv;
            // With an indexed setter the list is not touched directly, and whatever that setter
            // returns is reported as the previous element.
            if (this.mset != null) {
                prv = this.mset.call(index, element);
            } else {
                prv = this.data.set(index, element);
            }
            return prv;
        }

    }

}
