/*
 * Wraps a supplier so its value is computed on first request and reused afterwards, with factories
 * that differ only in thread safety. Each factory returns a plain Supplier: per-instance caching
 * without locks, per-thread caching, double-checked locking on a volatile field or on a
 * final-field wrapper, or a lock-free compare-and-set.
 */
package net.aldadex.assira.generic;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

public final class LazyReference {

    private LazyReference() {

    }

    /**
     * Without locking, concurrent callers may each run the supplier, and a null result is never
     * cached.
     */
    public static <T> Supplier<T> unique(Supplier<T> supplier) {
        return new NonLocking<>(supplier);
    }

    public static <T> Supplier<T> local(Supplier<T> supplier) {
        // Each thread holds its own value, computed on that thread's first get.
        return ThreadLocal.withInitial(supplier)::get;
    }

    public static <T> Supplier<T> sharedVolatile(Supplier<T> supplier) {
        return new SharedVolatile<>(supplier);
    }

    public static <T> Supplier<T> shared(Supplier<T> supplier) {
        return new Shared<>(supplier);
    }

    /**
     * Racing threads may all call the supplier, but only the first compareAndSet stores its result
     * and the rest return that stored value; a null result leaves ref empty, so later calls retry.
     */
    public static <T> Supplier<T> concurrent(Supplier<T> supplier) {
        AtomicReference<T> ref = new AtomicReference<>(null);

        return () -> {
            T temp = ref.get();

            if (temp == null) {
                temp = supplier.get();

                if (ref.compareAndSet(null, temp)) {
                    return temp;
                } else {
                    return ref.get();
                }
            }

            return temp;
        };
    }

    private static class NonLocking<T> implements Supplier<T> {

        private final Supplier<T> supplier;
        private T ret;

        public NonLocking(Supplier<T> supplier) {
            this.supplier = supplier;
        }

        @Override
        public T get() {
            if (ret == null) {
                ret = supplier.get();
            }
            return ret;
        }

    }

    private static class SharedVolatile<T> implements Supplier<T> {

        private final Supplier<T> supplier;
        private volatile T ref = null;

        public SharedVolatile(Supplier<T> supplier) {
            this.supplier = supplier;
        }

        @Override
        @SuppressWarnings("doublecheckedlocking")
        public T get() {
            T temp = ref;

            if (null == temp) {
                synchronized (this) {
                    // Rereading under the lock stops a thread that waited from computing the value
                    // a second time.
                    temp = ref;
                    if (temp == null) {
                        ref = temp = supplier.get();
                    }
                }
            }

            return temp;
        }

    }

    private static final class SharedWrapper<T> {

        public final T value;

        public SharedWrapper(T value) {
            this.value = value;
        }
    }

    @SuppressFBWarnings({"DC_DOUBLECHECK", "IS2_INCONSISTENT_SYNC"})
    private static final class Shared<T> implements Supplier<T> {

        private final Supplier<T> supplier;
        private SharedWrapper<T> ref = null;

        public Shared(Supplier<T> supplier) {
            this.supplier = supplier;
        }

        @Override
        public T get() {
            // The wrapper's final field makes its value visible to any thread that sees a non-null
            // ref, and wrapping lets a null result be cached too.
            SharedWrapper<T> temp = ref;

            if (null == temp) {
                synchronized (this) {
                    temp = ref;
                    if (temp == null) {
                        ref = temp = new SharedWrapper<>(supplier.get());
                    }
                }
            }

            return temp.value;
        }

    }

}
