/*
 * Recovers parameter names of a class's constructors and methods from the local variable table in
 * its class file, which it reads with ASM. The first lookup for a declaring class builds one
 * CDParameters for it through the cache. PNVisitor indexes the class's reflective members by
 * descriptor. For each matching method in the class file, it registers a names array in cParams or
 * mParams and hands that array to an LMVisitor. LMVisitor fills the array as the reader reports
 * local variables, so entries stay null where the class file carries no name.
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

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Type;
import net.aldadex.assira.collection.maps.CacheMap;
import net.aldadex.assira.io.ResourceUtils;
import net.aldadex.assira.reflection.util.MemberTraits;

public class CDParameters {

    /**
     * Holds one CDParameters per declaring class, built by the constructor on first request and
     * reused by both getParams overloads.
     */
    private static final CacheMap<Class<?>, CDParameters> CACHE
            = CacheMap.getInstance(CDParameters::new);

    final Map<Constructor<?>, String[]> cParams = new HashMap<>();
    final Map<Method, String[]> mParams = new HashMap<>();

    /**
     * A failure to read the class leaves both maps empty, so getParams then returns null rather
     * than throwing.
     */
    CDParameters(Class<?> clazz) {
        try {
            ClassReader reader = reader(clazz);
            if (null != reader) {
                PNVisitor visitor = new PNVisitor(clazz);
                // Flags 0 keeps the debug attributes, and the local variable table that supplies
                // the names is one of them.
                reader.accept(visitor, 0);
            }
        } catch (IOException ex) {
            // no param names
        }
    }

    public static String[] getParams(Method method) {
        Class<?> type = method.getDeclaringClass();
        // Returns null when the method was not matched in the class file; a returned array may
        // still hold null slots for parameters with no recorded name.
        return CACHE.get(type).mParams.get(method);
    }

    public static String[] getParams(Constructor<?> constructor) {
        Class<?> type = constructor.getDeclaringClass();
        return CACHE.get(type).cParams.get(constructor);
    }

    static ClassReader reader(Class<?> clazz) throws IOException {
        ClassLoader loader = clazz.getClassLoader();

        // Classes from the bootstrap loader report a null class loader, so they get no reader and
        // no names.
        if (null == loader) {
            return null;
        }

        // The resource path comes from the binary name, e.g. a.b.C$D becomes a/b/C$D.class.
        try (InputStream in = ResourceUtils.stream(clazz.getName().replace('.', '/') + ".class")) {
            return new ClassReader(in);
        }
    }

    private class PNVisitor extends ClassVisitor {

        private final Map<String, Method> mMethods = new HashMap<>();
        private final Map<String, Constructor<?>> mConstructors = new HashMap<>();

        public PNVisitor(Class<?> type) {
            // ASM API version 7
            super(458752);
            // Public (inherited included) and declared methods are merged; a method found in both
            // lists gives the same key, so the map keeps a single entry.
            List<Method> methods = new ArrayList<>(Arrays.asList(type.getMethods()));
            methods.addAll(Arrays.asList(type.getDeclaredMethods()));

            for (Method method : methods) {
                // The key is the name plus the JVM descriptor, e.g. int size() gives size()I,
                // which is the same name + desc form visitMethod looks up.
                mMethods.put(method.getName() + Type.getMethodDescriptor(method), method);
            }

            List<Constructor<?>> constructors = new ArrayList<>(Arrays.asList(type.getDeclaredConstructors()));

            for (Constructor<?> constructor : constructors) {
                Type[] types = new Type[constructor.getParameterTypes().length];
                for (int j = 0; j < types.length; j++) {
                    types[j] = Type.getType(constructor.getParameterTypes()[j]);
                }
                // Constructors are keyed by descriptor alone with a void return, e.g.
                // (Ljava/lang/String;)V, because in the class file they are all named <init>.
                mConstructors.put(Type.getMethodDescriptor(Type.VOID_TYPE, types), constructor);
            }
        }

        @Override
        public MethodVisitor visitMethod(int access, String name, String desc,
                                         String signature, String[] exceptions) {

            Constructor<?> constructor = "<init>".equals(name) ? mConstructors.get(desc) : null;
            if (constructor != null) {
                // The array is stored in cParams before the visitor fills it, so the names it
                // collects end up in that same stored array.
                String[] names = new String[constructor.getParameterCount()];
                cParams.put(constructor, names);
                // Offset 1 skips local slot 0, which holds the instance under construction.
                return new LMVisitor(names, 1, desc);
            }

            Method method = mMethods.get(name + desc);
            if (method != null) {
                String[] names = new String[method.getParameterCount()];
                mParams.put(method, names);
                // Static methods start their parameters at slot 0; instance methods reserve slot 0
                // for this.
                return new LMVisitor(names, MemberTraits.isStatic(method) ? 0 : 1, desc);
            }

            // Returning null tells ASM to skip the body of any method not matched above.
            return null;
        }
    }

    private static class LMVisitor extends MethodVisitor {

        private final String[] out;
        private final int offset;
        private final Type[] types;

        public LMVisitor(String[] out, int offset, String desc) {
            // ASM API version 5
            super(327680);
            this.out = out;
            this.offset = offset;
            // The argument types give each parameter's slot size: 1, or 2 for long and double.
            this.types = Type.getArgumentTypes(desc);
        }

        @Override
        public void visitLocalVariable(String name, String description, String signature, Label start, Label end, int index) {
            // Maps a local variable slot to a parameter position, e.g. slot 1 of an instance
            // method gives out[0]; a long or double parameter takes two slots. Other locals of the
            // body fall outside the range and are ignored.
            int slot = this.offset;
            for (int i = 0; i < this.out.length; slot += this.types[i++].getSize()) {
                if (slot == index) {
                    this.out[i] = name;
                }
            }
        }
    }

}
