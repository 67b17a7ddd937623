/*
 * Converts beans to and from XML with the java.beans encoder and decoder, and copies a bean by
 * round-tripping it through XML. Also copies values between beans property by property. match
 * keeps readable source properties whose same-named target property is writable and of an
 * equivalent type. map matches on each call using the objects' runtime bean models, while
 * BeanMapper computes the pairs once from given types and reuses them.
 */
package net.aldadex.assira.reflection.util;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.aldadex.assira.io.StringInput;
import net.aldadex.assira.io.StringOutput;
import net.aldadex.assira.reflection.BeanModel;
import net.aldadex.assira.reflection.BeanProperty;
import net.aldadex.assira.reflection.IClass;

public final class BeanUtils {

    private BeanUtils() {
        // UTILITY CLASS
    }

    public static Object fromXML(String xml) {
        XMLDecoder dec = new XMLDecoder(new StringInput(xml));
        // Only the first object in the document is read.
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

    public static Object copy(Object object) {
        // The copy holds only the state that XMLEncoder writes and XMLDecoder rebuilds, as a fresh
        // object graph.
        return fromXML(toXML(object));
    }

    public static <T, S> BeanMapper<T, S> mapper(IClass<T> target, IClass<S> source) {
        return new BeanMapper<>(target, source);
    }

    public static <T> T map(T target, Object source) {
        match(
                BeanModel.typefor(target),
                BeanModel.typefor(source),
                (pt, ps) -> pt.set(target, ps.get(source))
        );
        return target;
    }

    private static void match(BeanModel mt, BeanModel ms,
            BiConsumer<BeanProperty, BeanProperty> matcher) {

        for (BeanProperty ps : ms.properties().values()) {
            if (ps.isReadable()) {
                BeanProperty pt = mt.properties().get(ps.name());
                // Properties whose types are not equivalent are skipped rather than converted, as
                // are names missing on the target.
                if (pt != null && pt.isWritable() && pt.type().isEquivalent(ps.type())) {
                    matcher.accept(pt, ps);
                }
            }
        }
    }

    public static class BeanMapper<T, S> {

        /**
         * Filled once in the constructor; map then replays these pairs without looking up
         * properties again.
         */
        private final List<BeanPropertyMapper> matched = new ArrayList<>();

        private BeanMapper(IClass<T> target, IClass<S> source) {
            BeanUtils.match(
                    BeanModel.typeinfo(target),
                    BeanModel.typeinfo(source),
                    (pt, ps) -> matched.add(new BeanPropertyMapper(pt, ps))
            );
        }

        public void map(T target, S source) {
            for (BeanPropertyMapper bpm : matched) {
                bpm.move(target, source);
            }
        }
    }

    private static class BeanPropertyMapper {

        private final BeanProperty tp;
        private final BeanProperty sp;

        public BeanPropertyMapper(BeanProperty target, BeanProperty source) {
            this.tp = target;
            this.sp = source;
        }

        public void move(Object target, Object source) {
            // A null source value is copied over as null.
            tp.set(target, sp.get(source));
        }
    }
}
