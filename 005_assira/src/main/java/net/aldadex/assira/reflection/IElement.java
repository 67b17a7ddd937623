package net.aldadex.assira.reflection;

import java.lang.annotation.Annotation;
import java.util.Optional;

/**
 * Common view of a reflected element: a class, a field, an executable or an argument.
 */
public interface IElement {

    String name();

    /**
     * Context the element's types are resolved in.
     */
    IContext context();

    IAttributes attributes();

    default boolean attribute(IAttribute attr) {
        return attributes().has(attr);
    }

    IAnnotations annotations();

    default <A extends Annotation> Optional<A> annotation(Class<A> type) {
        return annotations().first(type);
    }

    /**
     * This element alone, as a collection of its kind.
     */
    IElements<? extends IElement> collect();

    /**
     * Subtypes narrow this; for example, an argument's parent is an IExecutable.
     */
    IElement parent();

    default boolean isPublic() {
        return attribute(IAttribute.PUBLIC);
    }

    default boolean isStatic() {
        return attribute(IAttribute.STATIC);
    }

    default boolean isFinal() {
        return attribute(IAttribute.FINAL);
    }
}
