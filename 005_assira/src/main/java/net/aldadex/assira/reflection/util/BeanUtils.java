/*
 * Helpers for JavaBeans covering XML encoding and decoding through java.beans, deep copy by an XML
 * round trip, and property-by-property copying between beans. Copying pairs each readable source
 * property with a writable target property of the same name and equivalent type. map redoes this
 * matching on every call, while BeanMapper matches once per class pair and replays the stored
 * pairs.
 */
package net.aldadex.assira.reflection.util;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.io.StringInput;
import net.aldadex.assira.io.StringOutput;
import net.aldadex.assira.reflection.BeanModel;
import net.aldadex.assira.reflection.BeanProperty;
import net.aldadex.assira.reflection.IClass;

@UtilityClass
public final class BeanUtils {

    public static Object fromXML(String xml) {
        XMLDecoder dec = new XMLDecoder(new StringInput(xml));
        Object object = dec.readObject();
        dec.close();
        return object;
    }

    public static String toXML(Object object) {
        StringOutput output = new StringOutput();
        XMLEncoder encoder = new XMLEncoder(output);
        encoder.writeObject(object);
        encoder.close();
        return output.toString();
    }

    /**
     * Only state that XMLEncoder writes is kept, and the result is a new object graph built by the
     * decoder.
     */
    public static Object copy(Object object) {
        return fromXML(toXML(object));
    }

    public static <T, S> BeanMapper<T, S> mapper(IClass<T> target, IClass<S> source) {
        return new BeanMapper<>(target, source);
    }

    public static <T> T map(T target, Object source) {
        // Property models come from the runtime types of both objects, not from any declared type.
        BeanUtils.match(
                BeanModel.typefor(target),
                BeanModel.typefor(source),
                (pt, ps) -> pt.set(target, ps.get(source)));
        return target;
    }

    /**
     * A source property is skipped silently if it is unreadable or has no same-named target. It is
     * also skipped if that target is read-only or of a non-equivalent type.
     */
    private static void match(BeanModel mt, BeanModel ms, BiConsumer<BeanProperty, BeanProperty> matcher) {
        for (BeanProperty ps : ms.properties().values()) {
            if (ps.isReadable()) {
                BeanProperty pt = mt.properties().get(ps.name());
                if (pt != null && pt.isWritable() && pt.type().isEquivalent(ps.type())) {
                    matcher.accept(pt, ps);
                }
            }
        }
    }

    private static class BeanPropertyMapper {
        private final BeanProperty tp;
        private final BeanProperty sp;

        public BeanPropertyMapper(BeanProperty tp, BeanProperty sp) {
            this.tp = tp;
            this.sp = sp;
        }

        public void copy(Object target, Object source) {
            this.tp.set(target, this.sp.get(source));
        }
    }

    public static class BeanMapper<T, S> {

        private final IClass<T> type;
        private final List<BeanPropertyMapper> matched = new ArrayList<>();

        /**
         * Matching is done once here against the declared classes, so subclass instances with
         * extra properties get only these pairs copied.
         */
        private BeanMapper(IClass<T> target, IClass<S> source) {
            this.type = target;
            BeanUtils.match(
                    BeanModel.typeinfo(target), BeanModel.typeinfo(source),
                    (pt, ps) -> this.matched.add(new BeanPropertyMapper(pt, ps)));
        }

        public T map(T target, S source) {
            for (BeanPropertyMapper bpm : this.matched) {
                bpm.copy(target, source);
            }
            return target;
        }

        public T map(S source) {
            // A fresh target comes from the target type's construct call, and every matched
            // property is then copied into it.
            return this.map(this.type.construct(), source);
        }
    }
}
