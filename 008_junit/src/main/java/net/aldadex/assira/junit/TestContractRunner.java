package net.aldadex.assira.junit;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Pattern;

/**
 * Runs the @TestContract methods of the appended testers against the objects a test supplies.
 * <p>
 * Each run works on a new instance of each tester class, made with its no-argument constructor.
 * A tester takes part only if at least one of its @TestResource names was given with param; its
 * other resource fields keep their initial values. A value that does not fit its field leaves the
 * tester out.
 * <p>
 * The objects come from function(sample, f) and supplier(s). Each source is called once at the
 * start of the run (f on its sample), and the class of that probe decides which parameters it can
 * fill:
 * <ul>
 * <li>Function&lt;A, R&gt;: a function whose sample is an A and whose probe is an R; the method
 * gets the function itself.</li>
 * <li>Supplier&lt;R&gt;: a source whose probe is an R; each get() calls it again.</li>
 * <li>any other type R: a source whose probe is an R; the method gets a new result.</li>
 * </ul>
 * The first source that fits wins. A method runs only when every parameter is filled; the others
 * are not for this run and are not reported. Ignored names ("Tester.method", or a pattern matching
 * the whole name) are reported but not called.
 */
public final class TestContractRunner {

    private final PrintStream out;

    private final List<Object> testers;

    private final Map<String, Object> params;

    private final List<Source> sources;

    private final List<Predicate<String>> ignored;

    public TestContractRunner(PrintStream out) {
        this.out = out;
        this.testers = new ArrayList<>();
        this.params = new HashMap<>();
        this.sources = new ArrayList<>();
        this.ignored = new ArrayList<>();
    }

    /**
     * Starts from a copy of what shared holds, so shared itself is not changed.
     */
    public TestContractRunner(TestContractRunner shared) {
        // Tester objects and Source objects are shared with shared, and only the lists and the map
        // are new. A run of either runner resets the probes of both.
        this.out = shared.out;
        this.testers = new ArrayList<>(shared.testers);
        this.params = new HashMap<>(shared.params);
        this.sources = new ArrayList<>(shared.sources);
        this.ignored = new ArrayList<>(shared.ignored);
    }

    public TestContractRunner append(Object tester) {
        testers.add(tester);
        return this;
    }

    public TestContractRunner param(String name, Object value) {
        params.put(name, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <P> TestContractRunner function(P sample, Function<P, ?> function) {
        // The cast is unchecked but holds, because this function is only ever applied to its own
        // sample, a P.
        sources.add(new Source(sample, (Function<Object, ?>) function));
        return this;
    }

    /**
     * A supplier has no sample, so it never fills a Function parameter.
     */
    public TestContractRunner supplier(Supplier<?> supplier) {
        // The sample is null, and isInstance(null) is false, so a Function parameter never fits.
        sources.add(new Source(null, unused -> supplier.get()));
        return this;
    }

    public TestContractRunner ignore(String name) {
        // Matches the exact "SimpleClassName.method" string built in run.
        ignored.add(name::equals);
        return this;
    }

    public TestContractRunner ignore(Pattern pattern) {
        // The whole name must match; a partial match is not enough.
        ignored.add(pattern.asMatchPredicate());
        return this;
    }

    public TestContractRunner apply(Consumer<TestContractRunner> action) {
        action.accept(this);
        return this;
    }

    /**
     * Returns true when no contract method failed.
     */
    public boolean run() {
        for (Source source : sources) {
            // Each source is called here once, before any tester. An exception thrown here ends
            // run, and nothing is reported.
            source.probe = source.function.apply(source.sample);
        }

        int passed = 0;
        int failed = 0;
        int skipped = 0;
        for (Object prototype : testers) {
            // The appended object supplies only its class; its own field values are not used.
            Class<?> type = prototype.getClass();
            Object tester;
            try {
                tester = newTester(type);
            } catch (ReflectiveOperationException cause) {
                out.println("[FAIL] " + type.getSimpleName() + ": " + cause);
                failed++;
                continue;
            }
            // A tester left out is neither printed nor counted.
            if (tester == null) {
                continue;
            }

            for (Method method : contracts(type)) {
                Source[] fill = fill(method);
                // A method whose parameters cannot all be filled is left out without being
                // counted.
                if (fill == null) {
                    continue;
                }

                String name = type.getSimpleName() + "." + method.getName();
                // The ignore check comes after fill, so only methods that could run are reported
                // as skipped.
                if (ignored.stream().anyMatch(p -> p.test(name))) {
                    out.println("[SKIP] " + name);
                    skipped++;
                    continue;
                }

                Throwable failure = call(tester, method, fill);
                if (failure == null) {
                    out.println("[PASS] " + name);
                    passed++;
                } else {
                    out.println("[FAIL] " + name + ": " + failure);
                    failure.printStackTrace(out);
                    failed++;
                }
            }
        }

        out.println("Contracts: " + passed + " passed, " + failed + " failed, " + skipped + " ignored");
        // Skipped methods do not change the result.
        return failed == 0;
    }

    /**
     * Returns null when the tester takes none of the given resources, or a given value does not
     * fit.
     */
    private Object newTester(Class<?> type) throws ReflectiveOperationException {
        // The constructor runs even when the tester is later left out.
        Object tester = type.getDeclaredConstructor().newInstance();
        boolean used = false;
        for (Field field : type.getDeclaredFields()) {
            TestResource resource = field.getAnnotation(TestResource.class);
            if (resource != null && params.containsKey(resource.name())) {
                field.setAccessible(true);
                try {
                    // A value of the wrong type, or null for a primitive field, leaves the whole
                    // tester out, even when other fields were already set.
                    field.set(tester, params.get(resource.name()));
                } catch (IllegalArgumentException cause) {
                    return null;
                }
                used = true;
            }
        }
        return used ? tester : null;
    }

    private static List<Method> contracts(Class<?> type) {
        List<Method> methods = new ArrayList<>();
        // getMethods lists public methods only, inherited ones included.
        for (Method method : type.getMethods()) {
            if (method.isAnnotationPresent(TestContract.class)) {
                methods.add(method);
            }
        }
        // getMethods gives no fixed order; sorting keeps the report the same from run to run.
        methods.sort(Comparator.comparing(Method::getName));
        return methods;
    }

    /**
     * The source chosen for each parameter, or null if one cannot be filled.
     */
    private Source[] fill(Method method) {
        Type[] types = method.getGenericParameterTypes();
        Source[] fill = new Source[types.length];
        for (int i = 0; i < types.length; i++) {
            for (Source source : sources) {
                // Sources are tried in the order they were added.
                if (source.fits(types[i])) {
                    fill[i] = source;
                    break;
                }
            }
            if (fill[i] == null) {
                return null;
            }
        }
        return fill;
    }

    private static Throwable call(Object tester, Method method, Source[] fill) {
        try {
            // The arguments are built inside the try, so a source that throws counts as this
            // method's failure.
            Type[] types = method.getGenericParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = fill[i].argument(types[i]);
            }
            method.invoke(tester, args);
            return null;
        } catch (InvocationTargetException cause) {
            // Unwraps the reflection wrapper so the report shows the tester's own exception.
            return cause.getCause();
        } catch (ReflectiveOperationException | RuntimeException cause) {
            return cause;
        }
    }

    private static Class<?> raw(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return raw(((ParameterizedType) type).getRawType());
        }
        if (type instanceof TypeVariable) {
            // Uses the first bound: <T extends Number> gives Number.
            return raw(((TypeVariable<?>) type).getBounds()[0]);
        }
        if (type instanceof WildcardType) {
            // Uses the upper bound, which is Object for "? super X".
            return raw(((WildcardType) type).getUpperBounds()[0]);
        }
        return Object.class;
    }

    /**
     * Type argument index of a parameterized type; Object when the type is raw.
     */
    private static Class<?> typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            return raw(((ParameterizedType) type).getActualTypeArguments()[index]);
        }
        return Object.class;
    }

    private static final class Source {

        private final Object sample;

        private final Function<Object, ?> function;

        /**
         * function applied to sample at the start of run.
         */
        private Object probe;

        Source(Object sample, Function<Object, ?> function) {
            this.sample = sample;
            this.function = function;
        }

        boolean fits(Type type) {
            Class<?> raw = raw(type);
            if (raw == Function.class) {
                // With sample "7" and probe 7, Function<String, Integer> fits, but
                // Function<Integer, Integer> does not.
                return typeArgument(type, 0).isInstance(sample) && typeArgument(type, 1).isInstance(probe);
            }
            if (raw == Supplier.class) {
                return typeArgument(type, 0).isInstance(probe);
            }
            // A null probe fits no parameter, because isInstance(null) is false.
            return raw.isInstance(probe);
        }

        Object argument(Type type) {
            Class<?> raw = raw(type);
            if (raw == Function.class) {
                return function;
            }
            if (raw == Supplier.class) {
                // Each get() applies the function again, so the supplier returns a fresh result
                // every time.
                return (Supplier<Object>) () -> function.apply(sample);
            }
            // Each parameter gets its own call, so two parameters filled by one source receive two
            // separate results.
            return function.apply(sample);
        }

    }

}
