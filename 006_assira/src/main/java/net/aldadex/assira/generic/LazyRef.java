package net.aldadex.assira.generic;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import net.aldadex.assira.reflection.MethodPointer;

/**
 * Value computed on first get from the generator. Variants differ in thread handling, and a
 * generator exception reaches the caller wrapped in a RuntimeException.
 */
public abstract class LazyRef<T> {

    protected final Callable<T> generator;

    protected LazyRef(Callable<T> generator) {
        this.generator = generator;
    }

    public abstract T get();

    /**
     * Nonlocking reference. If given method fails state of this reference is
     * undefined and further calls can have unexpected side effects.
     *
     * @param <T>
     * @param generator
     * @return
     */
    public static <T> LazyRef<T> nonlocking(Callable<T> generator) {
        return new LazyRef.NonLocking<T>(generator);
    }

    /**
     * Nonlocking reference. If given method fails state of this reference is
     * undefined and further calls can have unexpected side effects.
     *
     * @param <T>
     * @param method
     * @return
     */
    public static <T> LazyRef<T> nonlocking(MethodPointer<T> method) {
        return nonlocking(LazyRef.wrap(method));
    }

    /**
     * Locking reference. If given method fails state of this reference is
     * undefined and further calls can have unexpected side effects.
     *
     * @param <T>
     * @param generator
     * @return
     */
    @SuppressWarnings("DoubleCheckedLocking")
    public static <T> LazyRef<T> locking(Callable<T> generator) {
        return new LazyRef.Locking<T>(generator);
    }

    /**
     * Locking reference. If given method fails state of this reference is
     * undefined and further calls can have unexpected side effects.
     *
     * @param <T>
     * @param method
     * @return
     */
    public static <T> LazyRef<T> locking(MethodPointer<T> method) {
        return locking(LazyRef.wrap(method));
    }
    
    /**
     * Lock-free reference. If given method fails state of this reference is
     * undefined and further calls can have unexpected side effects, but it 
     * prevents starvation and deadlock.
     *
     * @param <T>
     * @param generator
     * @return
     */
    public static <T> LazyRef<T> lockfree(Callable<T> generator) {
        return new LazyRef.LockFree<T>(generator);
    }

    /**
     * Lock-free reference. If given method fails state of this reference is
     * undefined and further calls can have unexpected side effects, but it 
     * prevents starvation and deadlock.
     *
     * @param <T>
     * @param method
     * @return
     */
    public static <T> LazyRef<T> lockfree(MethodPointer<T> method) {
        return lockfree(LazyRef.wrap(method));
    }
    
    /**
     * Adapts a MethodPointer to a Callable so all factories share one constructor path.
     */
    private static <T> Callable<T> wrap(final MethodPointer<T> method) {

        return new Callable<T>() {
            @Override
            public T call() throws Exception {
                return method.call();
            }
        };
    }

    /**
     * No synchronization: concurrent callers may run the generator more than once and may not see
     * each other's result.
     */
    private static class NonLocking<T> extends LazyRef<T> {

        private T ret;

        /**
         * Creates instance of this reference.
         *
         * @param generator
         */
        public NonLocking(Callable<T> generator) {
            super(generator);
        }

        @Override
        public T get() {
            try {
                // Null means not yet computed, so a generator that returns null runs again on
                // every get.
                if (ret == null) {
                    ret = generator.call();
                }
                return ret;
            } catch (Exception cause) {
                throw new RuntimeException(cause);
            }
        }
    }

    /**
     * Double-checked locking; the volatile field makes the published value visible to threads that
     * skip the lock.
     */
    private static class Locking<T> extends LazyRef<T> {

        private volatile T ref = null;

        /**
         * Creates instance of this reference.
         *
         * @param generator
         */
        public Locking(Callable<T> generator) {
            super(generator);
        }

        @Override
        public T get() {
            try {
                // Reads the volatile once into a local so the fast path costs a single volatile
                // read.
                T temp = ref;
                if (null == temp) {
                    synchronized (this) {
                        // Checked again under the lock because another thread may have filled ref
                        // while this one waited.
                        temp = ref;
                        if (null == temp) {
                            ref = temp = generator.call();
                        }
                    }
                }
                return temp;
            } catch (Exception cause) {
                throw new RuntimeException(cause);
            }
        }
    }

    /**
     * Keeps a state marker in the AtomicReference in place of the value until a generator result
     * is stored.
     */
    private static class LockFree<T> extends LazyRef<T> {

        private static enum State {
            UNDEFINED_1, UNDEFINED_2,
        }

        private final AtomicReference<Object> ref
                = new AtomicReference<Object>(State.UNDEFINED_1);

        /**
         * Creates instance of this reference.
         *
         * @param generator
         */
        public LockFree(Callable<T> generator) {
            super(generator);
        }

        @SuppressWarnings({"unchecked"})
        @Override
        public T get() {
            try {
                // Only one thread wins this swap from UNDEFINED_1 and runs the generator. Other
                // threads that still see the marker run it too; only the first stored result is kept.
                if (ref.compareAndSet(State.UNDEFINED_1, State.UNDEFINED_2) || ref.get() == State.UNDEFINED_2) {
                    ref.compareAndSet(State.UNDEFINED_2, generator.call());
                }
                // The marker never goes back to UNDEFINED_1, so only a stored value can be read here.
                return (T) ref.get();
            } catch (Exception cause) {
                throw new RuntimeException(cause);
            }
        }
    }
}
