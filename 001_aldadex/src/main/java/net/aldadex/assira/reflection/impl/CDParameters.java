/*
 * Recovers source parameter names for a class's methods and constructors by reading its class file
 * with ASM. The constructor parses the class once: PNVisitor indexes the reflective members by JVM
 * descriptor, and for each matching method in the class file stores a fresh names array in cParams
 * or mParams and hands that same array to an LMVisitor, which fills it from local variable
 * entries. The static getParams lookups go through CACHE, keyed by declaring class, and slots stay
 * null where the class file names nothing.
 */
package net.aldadex.assira.reflection.impl;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.aldadex.asm.ClassReader;
import net.aldadex.asm.ClassVisitor;
import net.aldadex.asm.Label;
import net.aldadex.asm.MethodVisitor;
import net.aldadex.asm.Opcodes;
import net.aldadex.asm.Type;
import net.aldadex.assira.collection.maps.CacheMap;
import net.aldadex.assira.io.ResourceUtils;
import net.aldadex.assira.reflection.util.MemberTraits;

public class CDParameters {

    /**
     * The constructor reference is the factory, so the class-file parse happens inside
     * CDParameters(Class) for each class CACHE builds an entry for.
     */
    private static final CacheMap<Class<?>, CDParameters> CACHE = CacheMap.getInstance(CDParameters::new);

    /**
     * Filled by PNVisitor during construction; a member with no entry, for example one inherited
     * from a superclass and so absent from this class file, makes getParams return null.
     */
    final Map<Constructor<?>, String[]> cParams = new HashMap<>();
    final Map<Method, String[]> mParams = new HashMap<>();

    CDParameters(Class<?> clazz) {
        try {

            final ClassReader reader = reader(clazz);

            // reader returns null for classes without a class loader, such as bootstrap classes,
            // which leaves both maps empty.
            if (null != reader) {
                final PNVisitor visitor = new PNVisitor(clazz);
                // Flags 0 keeps debug attributes, so visitLocalVariable calls reach the LMVisitor
                // instances.
                reader.accept(visitor, 0);
            }

        } catch (final IOException ex) {
            // unreadable class file: parameter names stay unknown
        }
    }

    public static String[] getParams(Method method) {
        final Class<?> type = method.getDeclaringClass();
        return CACHE.get(type).mParams.get(method);
    }

    public static String[] getParams(Constructor<?> constructor) {
        final Class<?> type = constructor.getDeclaringClass();
        return CACHE.get(type).cParams.get(constructor);
    }

    static ClassReader reader(Class<?> clazz) throws IOException {
        final ClassLoader cc = clazz.getClassLoader();

        if (null == cc) {
            return null;
        }

        // Class file path from the binary name: a.b.C becomes a/b/C.class, and a nested a.b.C$D
        // becomes a/b/C$D.class.
        try (final InputStream in = ResourceUtils.stream(clazz.getName().replace('.', '/') + ".class")) {
            return new ClassReader(in);
        }
    }

    private class PNVisitor extends ClassVisitor {

        private final Map<String, Method> mMethods = new HashMap<>();
        private final Map<String, Constructor<?>> mConstructors = new HashMap<>();

        public PNVisitor(Class<?> type) {
            super(Opcodes.ASM7);

            // Public methods, inherited ones included, plus every declared method; a method in
            // both lists yields the same key, so the second put only overwrites it.
            final List<Method> methods = new ArrayList<>(Arrays.asList(type.getMethods()));
            methods.addAll(Arrays.asList(type.getDeclaredMethods()));

            for (final Method method : methods) {
                // Key is name plus descriptor, e.g. foo(ILjava/lang/String;)V, the same form as
                // name + desc in visitMethod.
                mMethods.put(
                        method.getName() + Type.getMethodDescriptor(method),
                        method
                );
            }

            final List<Constructor<?>> constructors = new ArrayList<>(Arrays.asList(type.getDeclaredConstructors()));

            for (final Constructor<?> constructor : constructors) {
                final Type[] types = new Type[constructor.getParameterTypes().length];
                for (int j = 0; j < types.length; ++j) {
                    types[j] = Type.getType(constructor.getParameterTypes()[j]);
                }
                // Every constructor is named <init>, so the key is the descriptor alone with a
                // void return, e.g. (IJ)V for (int, long).
                mConstructors.put(
                        Type.getMethodDescriptor(Type.VOID_TYPE, types),
                        constructor
                );
            }

        }

        /**
         * Constructors are looked up first, only for methods named &lt;init&gt;; other methods are
         * looked up by name plus descriptor.
         */
        @Override
        public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exceptions) {
            final Constructor<?> constructor = "<init>".equals(name) ? mConstructors.get(desc) : null;

            if (constructor != null) {
                final String names[] = new String[constructor.getParameterCount()];
                // The array is registered before the LMVisitor fills it, so its later writes show
                // up in cParams; offset 1 skips this in slot 0.
                cParams.put(constructor, names);
                return new LMVisitor(names, 1, Type.getArgumentTypes(desc));
            }

            final Method method = mMethods.get(name + desc);

            if (method != null) {
                final String names[] = new String[method.getParameterCount()];
                mParams.put(method, names);
                // Static methods have no this, so their parameters start at slot 0.
                return new LMVisitor(names, MemberTraits.isStatic(method) ? 0 : 1, Type.getArgumentTypes(desc));
            }

            // Returning null tells ASM to skip this method's body.
            return null;
        }
    }

    private static class LMVisitor extends MethodVisitor {

        private final String out[];
        // number of leading local slots (e.g. "this") before the parameters
        private final int offset;
        // parameter types, used for their slot sizes; null treats every parameter as one slot
        private final Type[] args;

        public LMVisitor(String out[], int offset) {
            this(out, offset, null);
        }

        private LMVisitor(String out[], int offset, Type[] args) {
            super(Opcodes.ASM5);
            this.out = out;
            this.offset = offset;
            this.args = args;
        }

        @Override
        public void visitLocalVariable(String name, String description, String signature, Label start, Label end, int index) {
            // Walks the parameter slots, where a long or double takes two; indexes outside the
            // parameter range, including ordinary locals, are dropped.
            int slot = offset;
            // Example for a static method (int, long, String) with offset 0: the slots are 0, 1
            // and 3, so index 3 stops at i = 2; index 4, or this at index 0 when offset is 1,
            // never matches.
            for (int i = 0; i < out.length; ++i) {
                if (slot == index) {
                    out[i] = name;
                    return;
                }
                slot += args == null ? 1 : args[i].getSize();
            }
        }
    }
}
