/*
 * Reads a class's runtime constant pool through the JDK's non-public Class.getConstantPool method
 * and exposes its entries as lazy streams. The nested holder resolves that method once, on first
 * use. The system AdapterFactory then casts the returned pool object onto ConstantAdapter11. Each
 * stream walks the pool indexes from zero up to the pool size with CPSpliterator and asks the
 * adapter for one kind of entry. Indexes whose lookup throws IllegalArgumentException are dropped,
 * so only entries of the requested kind reach the caller.
 */
package net.aldadex.assira.reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.aldadex.assira.annotations.Meta;
import net.aldadex.assira.collection.iterators.ForwardSpliterator;
import net.aldadex.assira.reflection.util.MethodUtils;
import net.aldadex.assira.trace.ExceptionUtils;

@lombok.experimental.UtilityClass
public class CPInspector {

    /**
     * The static initializer runs only when CPHolder is first touched, which happens inside
     * getConstantPool, so the reflective lookup is deferred until a pool is actually requested.
     */
    private static final class CPHolder {
        public static final IClass<ConstantAdapter11> ADAPTER = IClass.typeinfo(ConstantAdapter11.class);
        public static final Method GET_CONSTANT_POOL;

        static {
            try {
                // getDeclaredMethod finds the method despite its access level, and setAccessible
                // lets the later invoke reach it.
                GET_CONSTANT_POOL = Class.class.getDeclaredMethod("getConstantPool");
                GET_CONSTANT_POOL.setAccessible(true);
            } catch (ReflectiveOperationException cause) {
                // The throw lets the compiler see that GET_CONSTANT_POOL is definitely assigned on
                // the normal path. A lookup failure therefore surfaces as an error while CPHolder
                // is first initialized.
                throw ExceptionUtils.rethrow(cause);
            }
        }
    }

    @Meta.UnstableAPI
    public static ConstantAdapter11 getConstantPool(Class<?> type) {
        // The receiver of the hidden method is the Class object itself and it takes no arguments.
        // Its pool object is handed to the AdapterFactory so callers work through the
        // ConstantAdapter11 interface.
        return AdapterFactory.getSystem().cast(
                CPHolder.ADAPTER,
                MethodUtils.$invoke(CPHolder.GET_CONSTANT_POOL, type)
        );
    }

    @Meta.UnstableAPI
    public static Stream<Method> getMethods(Class<?> clazz) {
        final ConstantAdapter cp = getConstantPool(clazz);
        // getMethodAt yields Member values covering both methods and constructors, so the filter
        // keeps only Method instances.
        return StreamSupport.stream(new CPSpliterator<>(cp.getSize(), cp::getMethodAt), false)
                .filter(m -> m instanceof Method).map(m -> (Method) m);
    }

    @Meta.UnstableAPI
    public static <T> Stream<Constructor<T>> getConstructors(Class<T> clazz) {
        final ConstantAdapter cp = getConstantPool(clazz);
        // Same walk as getMethods but keeping Constructor entries; the cast to Constructor<T> is
        // unchecked against clazz.
        return StreamSupport.stream(new CPSpliterator<>(cp.getSize(), cp::getMethodAt), false)
                .filter(m -> m instanceof Constructor).map(m -> (Constructor) m);
    }

    @Meta.UnstableAPI
    public static Stream<Field> getFields(Class<?> clazz) {
        final ConstantAdapter cp = getConstantPool(clazz);
        return StreamSupport.stream(new CPSpliterator<>(cp.getSize(), cp::getFieldAt), false);
    }

    @Meta.UnstableAPI
    public static Stream<Class<?>> getClasses(Class<?> clazz) {
        final ConstantAdapter cp = getConstantPool(clazz);
        return StreamSupport.stream(new CPSpliterator<>(cp.getSize(), cp::getClassAt), false);
    }

    @Meta.UnstableAPI
    public static Stream<String> getStrings(Class<?> clazz) {
        final ConstantAdapter cp = getConstantPool(clazz);
        // Yields every index whose UTF-8 lookup succeeds, which in a constant pool includes member
        // names and descriptors as well as literal text.
        return StreamSupport.stream(new CPSpliterator<>(cp.getSize(), cp::getUTF8At), false);
    }


    /**
     * Visits each index from 0 to max - 1 once, in order, as a sequential spliterator.
     */
    private static final class CPSpliterator<T> extends ForwardSpliterator<T> {

        private final IntFunction<T> function;
        private final int max;
        /**
         * Next index to try; it only grows and stops at max.
         */
        private int index;

        public CPSpliterator(int size, IntFunction<T> function) {
            this.function = function;
            this.max = size;
            this.index = 0;
        }

        @Override
        public boolean tryAdvance(Consumer<? super T> action) {
            // Loops rather than returning after one failed index, so a run of unsuitable entries
            // is skipped within a single tryAdvance. For example, with max 5, if index 0 throws
            // and index 1 succeeds, index 1's value is passed on and index becomes 2.
            while (index < max) {
                try {
                    // index is incremented before apply runs, so an index that throws is never
                    // retried. Exceptions other than IllegalArgumentException propagate out of
                    // tryAdvance.
                    action.accept(function.apply(index++));
                    return true;
                } catch (IllegalArgumentException e) {
                    // just skip to next index
                }
            }
            // Once index reaches max, this and every later call return false.
            return false;
        }

    }

    /**
     * getSize bounds the index walk in the streams above; each getXAt call takes a pool index and,
     * as the spliterator relies on, throws IllegalArgumentException when that index holds another
     * kind of entry.
     */
    public interface ConstantAdapter {
        int getSize();
        Class<?> getClassAt(int index);
        Class<?> getClassAtIfLoaded(int index);
        Member getMethodAt(int index);
        Member getMethodAtIfLoaded(int index);
        Field getFieldAt(int index);
        Field getFieldAtIfLoaded(int index);
        String[] getMemberRefInfoAt(int index);
        int getIntAt(int index);
        long getLongAt(int index);
        float getFloatAt(int index);
        double getDoubleAt(int index);
        String getStringAt(int index);
        String getUTF8At(int index);
    }

    public interface ConstantAdapter11 extends ConstantAdapter {
        int getClassRefIndexAt(int index);
        int getNameAndTypeRefIndexAt(int index);
        String[] getNameAndTypeRefInfoAt(int index);
    }

}
