package net.aldadex.assira.reflection.asm;

import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.List;

import lombok.experimental.UtilityClass;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.signature.SignatureVisitor;
import org.objectweb.asm.signature.SignatureWriter;

import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IMethod;

/**
 * Internal names, descriptors, generic signatures and opcodes of IClass types, worked out on ASM's
 * Type. A symbolic type (a class still being generated) is taken as a class of its name.
 */
@UtilityClass
public final class AsmSupport {

    /**
     * NEWARRAY operands by the sort of ASM's Type, from BOOLEAN (1) to DOUBLE (8).
     */
    private static final int[] ARRAY_TYPES = {
        0, Opcodes.T_BOOLEAN, Opcodes.T_CHAR, Opcodes.T_BYTE, Opcodes.T_SHORT,
        Opcodes.T_INT, Opcodes.T_FLOAT, Opcodes.T_LONG, Opcodes.T_DOUBLE
    };

    /**
     * Slots a value of the type takes on the stack or among the locals: 2 for long and double, 0
     * for void, 1 otherwise.
     */
    public static int sizeof(IClass<?> type) {
        return asm(type).getSize();
    }

    /**
     * Internal name, e.g. "java/lang/String"; for an array its descriptor, e.g. "[I".
     */
    public static String path(IClass<?> type) {
        return asm(type).getInternalName();
    }

    public static String[] path(Iterable<IClass<?>> types) {
        final List<String> out = new ArrayList<>();
        for (IClass<?> type : types) {
            out.add(path(type));
        }
        return out.toArray(new String[0]);
    }

    /**
     * Field descriptor, e.g. "I" or "Ljava/lang/String;".
     */
    public static String vm(IClass<?> type) {
        return asm(type).getDescriptor();
    }

    public static String vm(IMethod method) {
        return vm(method.arguments().types(), method.returns());
    }

    /**
     * Method descriptor, e.g. "(ILjava/lang/String;)V".
     */
    public static String vm(Iterable<IClass<?>> params, IClass<?> ret) {
        final StringBuilder out = new StringBuilder("(");
        for (IClass<?> param : params) {
            out.append(vm(param));
        }
        return out.append(')').append(vm(ret)).toString();
    }

    /**
     * Generic signature of a field of the type, e.g. "Ljava/util/List<Ljava/lang/String;>;"; null
     * when it says no more than the descriptor, or names a type variable, which the generated class
     * does not declare.
     */
    public static String sig(IClass<?> type) {
        final SignatureWriter out = new SignatureWriter();
        return sig(out, type) ? generic(out.toString(), vm(type)) : null;
    }

    /**
     * Generic signature of a method, null as for a field.
     */
    public static String sig(Iterable<IClass<?>> params, IClass<?> ret) {
        final SignatureWriter out = new SignatureWriter();
        boolean written = true;
        for (IClass<?> param : params) {
            // &= does not short-circuit, so every parameter is still written after a type
            // variable; the caller then drops the text.
            written &= sig(out.visitParameterType(), param);
        }
        written &= sig(out.visitReturnType(), ret);
        return written ? generic(out.toString(), vm(params, ret)) : null;
    }

    /**
     * Typed form of an opcode given for int, e.g. ILOAD gives ALOAD for a String and DLOAD for a
     * double; IRETURN gives RETURN for void.
     */
    public static int opcode(int opcode, IClass<?> type) {
        return asm(type).getOpcode(opcode);
    }

    /**
     * Operand of NEWARRAY for a primitive component, e.g. T_INT for int.
     */
    public static int arrayType(Class<?> component) {
        // ASM sorts 1 to 8 are the primitives in the order of ARRAY_TYPES; VOID (0) and the
        // reference sorts lie outside and are rejected before the table is read.
        final int sort = Type.getType(component).getSort();
        if (sort < Type.BOOLEAN || sort > Type.DOUBLE) {
            throw new IllegalArgumentException(component + " is not a primitive array component");
        }
        return ARRAY_TYPES[sort];
    }

    /**
     * Opcode of a virtual call on the owner: INVOKEINTERFACE for an interface, INVOKEVIRTUAL
     * otherwise.
     */
    public static int vcall(IClass<?> owner) {
        return owner.attribute(IAttribute.INTERFACE) ? Opcodes.INVOKEINTERFACE : Opcodes.INVOKEVIRTUAL;
    }

    /**
     * The method plays no part here; the owner alone picks the opcode.
     */
    public static int vcall(IClass<?> owner, IMethod method) {
        return vcall(owner);
    }

    public static int vcall(IMethod method) {
        // The opcode follows the class the method belongs to, not the type of any receiver.
        return vcall(method.parent());
    }

    private static Type asm(IClass<?> type) {
        // A symbolic type has no Class to hand to ASM yet, so its binary name is made internal,
        // e.g. "a.b.C" gives "a/b/C".
        return type.attribute(IAttribute.SYMBOLIC)
                ? Type.getObjectType(type.name().replace('.', '/'))
                : Type.getType(type.raw());
    }

    private static String generic(String signature, String descriptor) {
        // A signature equal to the descriptor, e.g. "Ljava/lang/String;" or "(I)V", adds nothing,
        // so null lets the caller leave the attribute out.
        return signature.equals(descriptor) ? null : signature;
    }

    /**
     * Writes the type to the visitor; false when it holds a type variable.
     */
    private static boolean sig(SignatureVisitor out, IClass<?> type) {
        if (type.attribute(IAttribute.SYMBOLIC)) {
            out.visitClassType(path(type));
            // A symbolic type is written without type arguments and closed at once.
            out.visitEnd();
            return true;
        }
        if (type.reflective() instanceof TypeVariable) {
            return false;
        }
        if (type.isPrimitive()) {
            // A primitive descriptor is one character, e.g. 'I' for int, which is what
            // visitBaseType takes.
            out.visitBaseType(vm(type).charAt(0));
            return true;
        }
        if (type.isArray()) {
            // The component is written through the array visitor; a type variable in it makes the
            // whole result false.
            return sig(out.visitArrayType(), type.component());
        }
        out.visitClassType(path(type));
        // Wildcards go to the overload below, which calls visitTypeArgument itself; any other
        // argument is written as an exact '=' argument.
        boolean written = true;
        for (IClass<?> param : type.params()) {
            written &= param.reflective() instanceof WildcardType
                    ? sig(out, (WildcardType) param.reflective())
                    : sig(out.visitTypeArgument(SignatureVisitor.INSTANCEOF), param);
        }
        // Closes the class type, and must come after its type arguments.
        out.visitEnd();
        return written;
    }

    /**
     * Writes a wildcard type argument: '*', or '+' or '-' and its bound.
     */
    private static boolean sig(SignatureVisitor out, WildcardType type) {
        // A lower bound means "? super X", written with '-'.
        if (type.getLowerBounds().length > 0) {
            return sig(out.visitTypeArgument(SignatureVisitor.SUPER), IClass.typeinfo(type.getLowerBounds()[0]));
        }
        // Reflection always reports at least one upper bound, Object for an unbounded wildcard, so
        // both "?" and "? extends Object" are written as '*'.
        if (Object.class.equals(type.getUpperBounds()[0])) {
            out.visitTypeArgument();
            return true;
        }
        return sig(out.visitTypeArgument(SignatureVisitor.EXTENDS), IClass.typeinfo(type.getUpperBounds()[0]));
    }
}
