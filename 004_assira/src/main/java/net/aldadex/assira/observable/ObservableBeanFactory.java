/*
 * Creates observable instances of a bean type by generating a class for it through CGModel and
 * calling that class's constructor that takes an EventRouter. One factory per class loader name
 * lives in a shared concurrent registry seeded with the system loader's factory. Within a factory,
 * generated classes and constructor functions are cached per type, so later calls for a type reuse
 * them and only invoke the constructor.
 */
package net.aldadex.assira.observable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.aldadex.assira.collection.maps.OpenMap;
import net.aldadex.assira.events.EventRouter;
import net.aldadex.assira.observable.impl.CGModel;
import net.aldadex.assira.reflection.IArguments;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IClassLoader;
import net.aldadex.assira.reflection.IConstructor;
import net.aldadex.assira.reflection.IReflectiveException;

public class ObservableBeanFactory {

    /**
     * Signature of a single EventRouter, which the generated class must accept in a constructor.
     */
    private static final IArguments ARGS_ROUTER = IArguments.typeinfo(EventRouter.class);

    private static final ObservableBeanFactory SYSTEM = new ObservableBeanFactory(IClassLoader.getSystem());
    private static final Map<String, ObservableBeanFactory> FACTORIES = new ConcurrentHashMap<>();

    static {
        // Static initializers run in textual order, so FACTORIES is already created here; moving
        // this block above that field would hit a null map.
        FACTORIES.put(SYSTEM.loader().name(), SYSTEM);
    }

    private final IClassLoader loader;
    private final Map<IClass<?>, IClass> generated = new OpenMap<>();
    private final Map<IClass<?>, Function> constructors = new OpenMap<>();

    private ObservableBeanFactory(IClassLoader loader) {
        this.loader = loader;
    }

    public static ObservableBeanFactory getSystem() {
        return SYSTEM;
    }

    public static ObservableBeanFactory getInstance(IClassLoader loader) {
        // Keyed by the loader's name, so loader objects sharing a name share one factory, and the
        // system loader's name resolves to SYSTEM.
        return FACTORIES.computeIfAbsent(loader.name(), k -> new ObservableBeanFactory(loader));
    }

    public static ObservableBeanFactory getInstance(String name) {
        return getInstance(IClassLoader.getInstance(name));
    }

    public IClassLoader loader() {
        return loader;
    }

    public <T> T newObservable(Class<T> type, EventRouter router) {
        return newObservable(IClass.typeinfo(type), router);
    }

    public <T> T newObservable(IClass<T> type, EventRouter router) {
        return generateCtor(type).apply(router);
    }

    private <T> Function<EventRouter, T> generateCtor(IClass<T> type) {
        return constructors.computeIfAbsent(type, this::generateCtor0);
    }

    private Function<EventRouter, Object> generateCtor0(IClass<?> type) {
        final IClass<?> gtype = generateType(type);

        // Takes the first constructor matching ARGS_ROUTER and throws IReflectiveException naming
        // both types if there is none.
        IConstructor<?> ctor = gtype
                .constructors()
                .require(ARGS_ROUTER)
                .first()
                .orElseThrow(() -> new IReflectiveException("Generated class doesn't have constructor: " + gtype + " for " + type));

        return router -> ctor.call(router);
    }

    private <T> IClass<T> generateType(IClass<T> type) {
        return generated.computeIfAbsent(type, this::generateType0);
    }

    private <T> IClass<T> generateType0(IClass<T> type) {
        return new CGModel<>(loader, type).generate();
    }

}
