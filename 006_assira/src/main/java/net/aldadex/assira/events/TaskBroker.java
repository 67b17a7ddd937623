/*
 * Exposes an object through an interface proxy whose calls run on a TaskRouter. The constructor
 * maps each method of the type to a function bound to the producer. Each proxy call looks up its
 * Method, runs it through router.await and blocks until the result comes back.
 */
package net.aldadex.assira.events;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.stream.Collectors;

import net.aldadex.assira.functional.special.AnyFunction;
import net.aldadex.assira.reflection.IClass;

/**
 * Obiekt wykonujący zlecenia z obiektów pośredniczących.
 * Obiekty pośredniczące bazują na interface oraz metody zdefiniowane
 * za pomocą klasy IClass.
 */
public class TaskBroker<I> {

    private final IClass<I> type;
    private final TaskRouter router;
    private final Map<Method, AnyFunction<Object>> reflective;

    public TaskBroker(IClass<I> type, I producer) {
        // Without a given router, a new EventProactor named after the producer's class serves as
        // both the producer and the consumer side.
        this(type, producer, new TaskRouter(EventProactor.newInstance(producer.getClass().getName())));
    }

    public TaskBroker(IClass<I> type, I producer, TaskRouter router) {
        this.type = type;
        this.router = router;

        this.reflective = type.methods()
                .collect(Collectors.toMap(m -> m.reflective(), m -> m.bind(producer)));
    }

    public I client() {
        ClassLoader loader = type.raw().getClassLoader();
        Class[] interfaces = {type.raw()};
        Object instance = Proxy.newProxyInstance(loader, interfaces,
                (proxy, method, args) -> {
                    // Proxy forwards only equals, hashCode and toString from Object, so the
                    // default case answers toString with the interface name and identity hash.
                    if (method.getDeclaringClass() == Object.class) {
                        switch (method.getName()) {
                            case "equals":
                                return proxy == args[0];
                            case "hashCode":
                                return System.identityHashCode(proxy);
                            default:
                                return type.raw().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
                        }
                    }
                    // If the bound method throws inside the router, await yields null here.
                    return router.await(() -> reflective.get(method).apply(args));
                });
        return type.cast(instance);
    }
}
