/*
 * Builds the web-service model of a class from its JAX-WS annotations and keeps one model per
 * class in a cache. The constructor requires @WebService and copies its name, namespace, service,
 * port and WSDL location. It then wraps each public @WebMethod method in RWSMethod, drops those
 * marked exclude, and indexes the rest by operation name. RWSMethod falls back to the method name
 * for the operation and to the return type's short name for the result. Its arguments are wrapped
 * lazily in WSArgument, so a @WebParam name overrides the parameter name.
 */
package net.aldadex.assira.reflection.impl;

import java.lang.annotation.Annotation;
import java.lang.annotation.IncompleteAnnotationException;
import java.lang.reflect.Parameter;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import javax.jws.WebMethod;
import javax.jws.WebService;

import net.aldadex.assira.collection.maps.CacheMap;
import net.aldadex.assira.collection.maps.MapCollectors;
import net.aldadex.assira.collection.query.CQueryBuilder;
import net.aldadex.assira.generic.LazyReference;
import net.aldadex.assira.reflection.IAnnotations;
import net.aldadex.assira.reflection.IArgument;
import net.aldadex.assira.reflection.IArguments;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IExecutable;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.WSMethod;
import net.aldadex.assira.reflection.WSModel;
import net.aldadex.assira.text.StringTraits;

public class WSInpsector implements WSModel {

    /**
     * Cache keyed by class whose factory is the private constructor; resolve reads through it, so
     * that is how the constructor is reached.
     */
    private static final CacheMap<IClass<?>, WSModel> CACHE =
        CacheMap.getInstance(WSInpsector::new);
    private final IClass<?> type;

    private final String name;

    private final String targetNamespace;

    private final String service;

    private final String port;

    private final String location;

    private final Map<String, WSMethod> methods;

    private WSInpsector(IClass<?> type) {
        this.type = type;

        // A class without @WebService fails construction here with IncompleteAnnotationException
        // naming the class, rather than yielding a partial model.
        WebService serviceInfo = type.annotation(WebService.class)
            .orElseThrow(() -> new IncompleteAnnotationException(WebService.class, type.name()));

        // Annotation elements left at their JAX-WS defaults come through as empty strings; no
        // fallback to the class name is applied.
        name = serviceInfo.name();
        targetNamespace = serviceInfo.targetNamespace();
        service = serviceInfo.serviceName();
        port = serviceInfo.portName();
        location = serviceInfo.wsdlLocation();

        // exclude is read inside the RWSMethod constructor, so the filter must come after the
        // wrapping. Keys are operation names, which may differ from Java method names.
        methods = type.methods()
            .require(IAttribute.PUBLIC)
            .require(WebMethod.class)
            .stream()
            .map(RWSMethod::new)
            .filter(m -> ! m.exclude)
            .collect(MapCollectors.unique(m -> m.operation()));
    }

    public static WSModel resolve(IClass<?> type) { return CACHE.get(type); }

    @Override
    public Map<String, WSMethod> methods() { return methods; }

    @Override
    public Optional<WSMethod> method(String name) { return Optional.ofNullable(methods.get(name)); }

    @Override
    public String name() { return name; }

    @Override
    public String port() { return port; }

    @Override
    public String service() { return service; }

    @Override
    public String namespace() { return targetNamespace; }

    @Override
    public String location() { return location; }

    @Override
    public IClass<?> type() { return type; }

    private static class RWSMethod extends RMethod implements WSMethod {

        final String resultname;

        final String action;

        final String operation;

        final boolean exclude;

        final Supplier<IArguments> arguments;

        RWSMethod(IMethod method) {
            super(false, method.context(), method.reflective(), null);
            // Only methods selected for @WebMethod reach this constructor, so the annotation is
            // expected to be present.
            final WebMethod info = method.annotation(javax.jws.WebMethod.class).get();

            this.operation = or(info.operationName(), method.name());
            this.action = info.action();
            this.exclude = info.exclude();
            // Example: @WebResult(name = "total") gives total; a missing annotation or empty name
            // falls back to returns().shortName() of this method.
            this.resultname = or(
                method.annotation(javax.jws.WebResult.class).map(javax.jws.WebResult::name).orElse(""),
                returns().shortName()
            );

            // The wrapped argument list is built on first use through a concurrent lazy reference
            // and keeps the original argument count.
            this.arguments = LazyReference.concurrent(() -> {
                final IArguments args = method.arguments();
                return FElements.newArguments(AHints.EMPTY, args.count(), args.stream().map(WSArgument::new));
            });
        }

        @Override
        public IArguments arguments() { return arguments.get(); }

        @Override
        public String action() { return action; }

        @Override
        public String operation() { return operation; }

        @Override
        public String resultname() { return resultname; }

        /**
         * Example: or("", "add") gives "add" and or("sum", "add") gives "sum"; emptiness is judged
         * by StringTraits.isEmpty.
         */
        private static String or(String a, String b) { return StringTraits.isEmpty(a) ? b : a; }
    }

    /**
     * Delegating wrapper that changes only the reported name and passes every other call to the
     * wrapped argument.
     */
    private static class WSArgument implements IArgument {

        private final IArgument that;

        private final Optional<String> name;

        public WSArgument(IArgument that) {
            this.that = that;
            // An empty @WebParam name is filtered out, so it falls back to the parameter's own
            // name just as a missing annotation does.
            this.name = that.annotation(javax.jws.WebParam.class).map(javax.jws.WebParam::name).filter(n -> !n.isEmpty());
        }

        /**
         * Wraps only this argument as a one-element list, keeping the overridden name.
         */
        @Override
        public IArguments collect() { return FElements.newArguments(AHints.EMPTY, 1, CQueryBuilder.of(this)); }

        @Override
        public IClass<?> type() { return that.type(); }

        @Override
        public IExecutable parent() { return that.parent(); }

        @Override
        public Parameter reflective() { return that.reflective(); }

        @Override
        public IContext context() { return that.context(); }

        @Override
        public String name() { return name.orElse(that.name()); }

        @Override
        public IAttributes attributes() { return that.attributes(); }

        @Override
        public IAnnotations annotations() { return that.annotations(); }

        @Override
        public <A extends Annotation> Optional<A> annotation(Class<A> type) { return that.annotation(type); }

    }

}
