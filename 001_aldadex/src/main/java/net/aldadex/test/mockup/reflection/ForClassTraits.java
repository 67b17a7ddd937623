/*
 * Gives the ClassTraits tests one Class constant per nested class, each class declared with a
 * single modifier keyword and CNothing with none; CAnnotated1 carries only @Deprecated and has no
 * constant.
 */
package net.aldadex.test.mockup.reflection;

/**
 * Nested classes, each with one modifier, for the ClassTraits tests; NOTHING has none of them.
 */
public class ForClassTraits {

    public static final Class<?> ABSTRACT = CAbstract.class;
    public static final Class<?> FINAL = CFinal.class;
    public static final Class<?> INTERFACE = CInterface.class;
    public static final Class<?> PRIVATE = CPrivate.class;
    public static final Class<?> PROTECTED = CProtected.class;
    public static final Class<?> PUBLIC = CPublic.class;
    public static final Class<?> STATIC = CStatic.class;
    public static final Class<?> NOTHING = CNothing.class;

    abstract class CAbstract {
    }

    final class CFinal {
    }

    /**
     * A member interface is implicitly static and abstract, so this class has those modifiers
     * besides being an interface.
     */
    interface CInterface {
    }

    private class CPrivate {
    }

    protected class CProtected {
    }

    public class CPublic {
    }

    static class CStatic {
    }

    class CNothing {
    }

    @Deprecated
    public static class CAnnotated1 {
    }
}
