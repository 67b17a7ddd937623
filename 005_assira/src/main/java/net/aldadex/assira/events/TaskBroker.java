/*
 * Exposes a service object through a proxy of its type, so each method call on the client runs on
 * a TaskRouter's event thread. The constructor maps every method of the service type to a function
 * bound to the service, and client() builds a JDK dynamic proxy whose handler looks up that
 * function and hands it to the router's await. The calling thread blocks until the result comes
 * back.
 */
package net.aldadex.assira.events;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.stream.Collectors;

import net.aldadex.assira.functional.special.AnyFunction;
import net.aldadex.assira.reflection.IClass;

public class TaskBroker<S> {

    private final IClass<S> type;

    private final TaskRouter router;

    private final Map<Method, AnyFunction<Object>> reflective;

    public TaskBroker(IClass<S> type, S service) {
        this(type, service, new TaskRouter(EventProactor.newInstance(service.getClass().getName())));
    }

    public TaskBroker(IClass<S> type, S service, TaskRouter router) {
        this.type = type;
        this.router = router;
        // Collectors.toMap throws IllegalStateException if two methods yield equal Method keys,
        // and the handler later finds entries by Method.equals.
        this.reflective = type.methods()
                .collect(Collectors.toMap(m -> m.reflective(), m -> m.bind(service)));
    }

    public S client() {
        final var loader = this.type.raw().getClassLoader();
        final var ltypes = new Class<?>[]{this.type.raw()};

        // Every proxy call blocks the caller until the router has run the service method and
        // returned its result; Object's methods, which are not in the map, are answered here.
        final InvocationHandler handler = (proxy, method, args) -> {
            // Object methods are answered on the calling thread without the router: equality and
            // hash code use proxy identity, and anything else, such as toString, gets the type
            // name plus the identity hash in hex.
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return this.type.raw().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
                }
            }
            // If the service method throws, TaskRouter.await returns null, so the caller sees null
            // rather than the exception.
            return this.router.await(() -> this.reflective.get(method).apply(args));
        };

        final var proxy = Proxy.newProxyInstance(loader, ltypes, handler);

        return this.type.cast(proxy);
    }
}
