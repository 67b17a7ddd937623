/*
 * Emits the body of one method through an ASM MethodVisitor taken from the parent AsmClassBuilder.
 * Each call writes instructions in the order it is made and returns the builder for chaining;
 * end() closes the method and hands back the class builder. Constants are pushed with the shortest
 * instruction that fits. Typed instructions are written as their int form and adapted to the given
 * type by AsmSupport.opcode. Local variable slots and debug scope labels are tracked here.
 */
package net.aldadex.assira.reflection.asm;

import java.util.Arrays;

import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import net.aldadex.assira.reflection.IArgument;
import net.aldadex.assira.reflection.IArguments;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IConstructor;
import net.aldadex.assira.reflection.IField;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.util.ClassUtils;

/**
 * Построитель тела методов.
 * <p>
 * ASM method code builder.
 * <br>
 *
 */
public class AsmMethodBuilder {

    private final AsmClassBuilder parent;

    private final MethodVisitor mv;

    /**
     * Placed when the builder is created, at the start of the code; every declared local
     * variable's scope starts here.
     */
    private Label first;

    /**
     * Set by the first var call and shared by every variable declared after it as the end of its
     * scope.
     */
    private Label last;

    /**
     * Next local variable slot. It grows by the size of each declared variable: two for long and
     * double, one for the rest.
     */
    private int vars;

    AsmMethodBuilder(AsmClassBuilder parent, IAttributes attrs, String name, Iterable<IClass<?>> params,
            IClass<?> ret, Iterable<IClass<?>> exceptions) {
        this.parent = parent;
        this.mv = parent.asm().visitMethod(attrs.reflective(), name,
                AsmSupport.vm(params, ret),
                AsmSupport.sig(params, ret),
                AsmSupport.path(exceptions));

        // Marks the method start before any instruction is written.
        this.first = this.label();
    }

    public MethodVisitor asm() {
        return this.mv;
    }

    public AsmClassBuilder end() {
        // Zeros suffice because the class writer computes frames and max sizes itself.
        this.mv.visitMaxs(0, 0);
        this.mv.visitEnd();

        return this.parent;
    }

    public Label label() {
        Label out = new Label();
        this.mv.visitLabel(out);
        return out;
    }

    /**
     * Also records the given source line number at this point, for stack traces.
     */
    public Label label(int line) {
        Label out = new Label();
        this.mv.visitLabel(out);
        this.mv.visitLineNumber(line, out);
        return out;
    }

    /**
     * Variables are numbered in declaration order from slot 0: an int, then a long, then an int
     * get slots 0, 1 and 3.
     */
    public AsmMethodBuilder var(IClass<?> type, String name) {
        if (this.last == null) {
            this.last = this.label();
        }
        this.mv.visitLocalVariable(name,
                AsmSupport.vm(type),
                AsmSupport.sig(type),
                this.first, this.last, this.vars
        );
        this.vars += AsmSupport.sizeof(type);

        return this;
    }

    public AsmMethodBuilder var(IArgument argument) {
        return this.var(argument.type(), argument.name());
    }

    public AsmMethodBuilder var(IArguments arguments) {
        arguments.each(this::var);
        return this;
    }

    /**
     * The type comes from the runtime value, so a boxed Integer is pushed as an int.
     */
    public AsmMethodBuilder push(Object value) {
        return this.push(IClass.typefor(value), value);
    }

    /**
     * Cases are checked in order: null, class constant, double, float, long, other number types as
     * int, boolean, then LDC for anything else, such as a String.
     */
    public AsmMethodBuilder push(IClass<?> type, Object value) {
        if (null == value) {
            return this.ins(Opcodes.ACONST_NULL);
        } else if (value instanceof IClass<?>) {
            // An IClass value is loaded as a class literal built from its raw class.
            return this.ldc(Type.getType(((IClass<?>) value).raw()));
        } else if (IClass.DOUBLE.isEquivalent(type)) {
            return this.pushDouble(((Number) value).doubleValue());
        } else if (IClass.FLOAT.isEquivalent(type)) {
            return this.pushFloat(((Number) value).floatValue());
        } else if (IClass.LONG.isEquivalent(type)) {
            return this.pushLong(((Number) value).longValue());
        } else if (type.attribute(IAttribute.NUMBER)) {
            return this.pushInt((Number) value);
        } else if (type.attribute(IAttribute.BOOLEAN)) {
            // Booleans are pushed as int 1 or 0, the form the JVM uses for them.
            return this.pushInt(((boolean) value) ? 1 : 0);
        } else {
            return this.ldc(value);
        }
    }

    private AsmMethodBuilder pushDouble(Number value) {
        // Only +0.0 and 1.0 have dedicated opcodes. Other doubles, -0.0 too, are loaded from the
        // constant pool.
        if (Double.compare(value.doubleValue(), 0.0) == 0) {
            return this.ins(Opcodes.DCONST_0);
        } else if (value.doubleValue() == 1.0) {
            return this.ins(Opcodes.DCONST_1);
        } else {
            return this.ldc(value.doubleValue());
        }
    }

    private AsmMethodBuilder pushFloat(Number value) {
        // Floats have dedicated opcodes for +0, 1 and 2. Anything else, -0 too, uses LDC.
        if (Float.compare(value.floatValue(), 0.0f) == 0) {
            return this.ins(Opcodes.FCONST_0);
        } else if (value.floatValue() == 1.0) {
            return this.ins(Opcodes.FCONST_1);
        } else if (value.floatValue() == 2.0) {
            return this.ins(Opcodes.FCONST_2);
        } else {
            return this.ldc(value.floatValue());
        }
    }

    private AsmMethodBuilder pushLong(long value) {
        if (value == 0) {
            return this.ins(Opcodes.LCONST_0);
        } else if (value == 1) {
            return this.ins(Opcodes.LCONST_1);
        } else {
            return this.ldc(value);
        }
    }

    /**
     * Uses the shortest form: ICONST for -1 to 5, BIPUSH for byte range, SIPUSH for short range,
     * else LDC.
     */
    private AsmMethodBuilder pushInt(Number value) {
        switch (value.intValue()) {
            case -1:
                return this.ins(Opcodes.ICONST_M1);
            case 0:
                return this.ins(Opcodes.ICONST_0);
            case 1:
                return this.ins(Opcodes.ICONST_1);
            case 2:
                return this.ins(Opcodes.ICONST_2);
            case 3:
                return this.ins(Opcodes.ICONST_3);
            case 4:
                return this.ins(Opcodes.ICONST_4);
            case 5:
                return this.ins(Opcodes.ICONST_5);
            default:
                // continue...
        }

        // A value fits an operand when narrowing does not change it: 100 uses BIPUSH; 1000 becomes
        // -24 as a byte, so it falls to SIPUSH; 40000 fits neither and uses LDC.
        if (value.byteValue() == value.longValue()) {
            this.mv.visitIntInsn(Opcodes.BIPUSH, value.byteValue());
            return this;
        } else if (value.shortValue() == value.longValue()) {
            this.mv.visitIntInsn(Opcodes.SIPUSH, value.shortValue());
            return this;
        } else {
            return this.ldc(value.intValue());
        }
    }

    /**
     * POP removes a single slot only.
     */
    public void pop() {
        this.mv.visitInsn(Opcodes.POP);
    }

    /**
     * The type adapts ILOAD to the right form, such as a long or reference load.
     */
    public AsmMethodBuilder load(IClass<?> type, int index) {
        this.mv.visitVarInsn(AsmSupport.opcode(Opcodes.ILOAD, type), index);
        return this;
    }

    /**
     * Loads each argument from consecutive slots starting at index: two slots for long and double,
     * one for the rest.
     */
    public AsmMethodBuilder load(IArguments arguments, int index) {
        for (IArgument a : arguments) {
            this.load(a.type(), index);
            // Example: int, long and Object arguments starting at index 1 load from slots 1, 2 and
            // 4.
            index += AsmSupport.sizeof(a.type());
        }
        return this;
    }

    public AsmMethodBuilder store(IClass<?> type, int index) {
        this.mv.visitVarInsn(AsmSupport.opcode(Opcodes.ISTORE, type), index);
        return this;
    }

    /**
     * Expects the array reference and the index on the stack; the element type picks the load
     * opcode.
     */
    public AsmMethodBuilder loadArray(IClass<?> type) {
        return this.ins(Opcodes.IALOAD, type);
    }

    public AsmMethodBuilder storeArray(IClass<?> type) {
        return this.ins(Opcodes.IASTORE, type);
    }

    public AsmMethodBuilder returns() {
        // Plain RETURN for void methods; returns(type) returns a value of that type.
        this.mv.visitInsn(Opcodes.RETURN);
        return this;
    }

    public AsmMethodBuilder returns(IClass<?> type) {
        return this.ins(Opcodes.IRETURN, type);
    }

    public AsmMethodBuilder putField(IClass<?> owner, IClass<?> type, String name) {
        return this.ocField(Opcodes.PUTFIELD, owner, type, name);
    }

    public AsmMethodBuilder putField(IField field) {
        return this.ocField(Opcodes.PUTFIELD, field);
    }

    public AsmMethodBuilder getField(IClass<?> owner, IClass<?> type, String name) {
        return this.ocField(Opcodes.GETFIELD, owner, type, name);
    }

    public AsmMethodBuilder getField(IField field) {
        return this.ocField(Opcodes.GETFIELD, field);
    }

    public AsmMethodBuilder putStatic(IClass<?> owner, IClass<?> type, String name) {
        return this.ocField(Opcodes.PUTSTATIC, owner, type, name);
    }

    public AsmMethodBuilder putStatic(IField field) {
        return this.ocField(Opcodes.PUTSTATIC, field);
    }

    public AsmMethodBuilder getStatic(IClass<?> owner, IClass<?> type, String name) {
        return this.ocField(Opcodes.GETSTATIC, owner, type, name);
    }

    public AsmMethodBuilder getStatic(IField field) {
        return this.ocField(Opcodes.GETSTATIC, field);
    }

    /**
     * The owner is the class that declares the field.
     */
    private AsmMethodBuilder ocField(int oc, IField field) {
        return this.ocField(oc, field.parent(), field.type(), field.name());
    }

    private AsmMethodBuilder ocField(int oc, IClass<?> owner, IClass<?> type, String name) {
        // The field is named by its owner's internal path and its type descriptor.
        this.mv.visitFieldInsn(oc, AsmSupport.path(owner), name, AsmSupport.vm(type));
        return this;
    }

    /**
     * The object reference, usually left by newObject and dup, and the arguments must already be
     * on the stack.
     */
    public AsmMethodBuilder invokeInit(IConstructor<?> constructor) {
        return this.invokeInit(constructor.parent(), constructor.arguments().types());
    }

    public AsmMethodBuilder invokeInit(IClass<?> owner, Iterable<IClass<?>> params) {
        // Constructors are always called with INVOKESPECIAL on "<init>" with a void return.
        this.mv.visitMethodInsn(Opcodes.INVOKESPECIAL,
                AsmSupport.path(owner),
                "<init>",
                AsmSupport.vm(params, IClass.VOID),
                owner.attributes().has(IAttribute.INTERFACE)
        );
        return this;
    }

    public AsmMethodBuilder invokeSpecial(IClass<?> owner, String name, Iterable<IClass<?>> params, IClass<?> ret) {
        return this.invoke(Opcodes.INVOKESPECIAL, owner, name, params, ret);
    }

    public AsmMethodBuilder invokeSpecial(IClass<?> owner, IMethod method) {
        return this.invoke(Opcodes.INVOKESPECIAL, owner, method);
    }

    public AsmMethodBuilder invokeSpecial(IMethod method) {
        return this.invoke(Opcodes.INVOKESPECIAL, method);
    }

    public AsmMethodBuilder invokeVirtual(IClass<?> owner, String name, Iterable<IClass<?>> params, IClass<?> ret) {
        // The call opcode is chosen by AsmSupport.vcall from the owner, and from the method in the
        // other overloads.
        return this.invoke(AsmSupport.vcall(owner), owner, name, params, ret);
    }

    public AsmMethodBuilder invokeVirtual(IClass<?> owner, IMethod method) {
        return this.invoke(AsmSupport.vcall(owner, method), owner, method);
    }

    public AsmMethodBuilder invokeVirtual(IMethod method) {
        return this.invoke(AsmSupport.vcall(method), method);
    }

    public AsmMethodBuilder invokeStatic(IClass<?> owner, String name, Iterable<IClass<?>> params, IClass<?> ret) {
        return this.invoke(Opcodes.INVOKESTATIC, owner, name, params, ret);
    }

    public AsmMethodBuilder invokeStatic(IClass<?> owner, IMethod method) {
        return this.invoke(Opcodes.INVOKESTATIC, owner, method);
    }

    public AsmMethodBuilder invokeStatic(IMethod method) {
        return this.invoke(Opcodes.INVOKESTATIC, method);
    }

    public AsmMethodBuilder invokeDynamic(IMethod bootstrap, String name, Iterable<IClass<?>> params, IClass<?> ret, Object[] args) {
        // The bootstrap must be a static method; args are passed to it as static bootstrap
        // arguments.
        Handle bootstrapHandle = new Handle(
                Opcodes.H_INVOKESTATIC,
                AsmSupport.path(bootstrap.parent()),
                bootstrap.name(),
                AsmSupport.vm(bootstrap),
                false);

        // The call site descriptor comes from params and ret, not from the bootstrap.
        this.mv.visitInvokeDynamicInsn(name,
                AsmSupport.vm(params, ret),
                bootstrapHandle,
                args
        );

        return this;
    }

    private AsmMethodBuilder invoke(int oc, IMethod method) {
        return this.invoke(oc, method.parent(), method);
    }

    private AsmMethodBuilder invoke(int oc, IClass<?> owner, IMethod method) {
        return this.invoke(oc, owner, method.name(), method.arguments().types(), method.returns());
    }

    private AsmMethodBuilder invoke(int oc, IClass<?> owner, String name, Iterable<IClass<?>> params, IClass<?> ret) {
        // ASM needs to know whether the owner is an interface to encode the method reference.
        this.mv.visitMethodInsn(oc,
                AsmSupport.path(owner),
                name,
                AsmSupport.vm(params, ret),
                owner.attributes().has(IAttribute.INTERFACE)
        );
        return this;
    }

    /**
     * For arrays the length must already be on the stack, and one dimension is created; otherwise
     * NEW leaves a reference that still needs invokeInit.
     */
    public AsmMethodBuilder newObject(IClass<?> type) {

        if (type.attribute(IAttribute.ARRAY)) {
            if (type.component().attribute(IAttribute.PRIMITIVE)) {
                // A primitive component uses NEWARRAY with its type code; a reference component
                // uses ANEWARRAY with its class path.
                this.mv.visitIntInsn(Opcodes.NEWARRAY, AsmSupport.arrayType(type.component().raw()));
            } else {
                this.mv.visitTypeInsn(Opcodes.ANEWARRAY, AsmSupport.path(type.component()));
            }
        } else {
            this.mv.visitTypeInsn(Opcodes.NEW, AsmSupport.path(type));
        }
        return this;
    }

    public AsmMethodBuilder checkCast(IClass<?> type) {
        this.mv.visitTypeInsn(Opcodes.CHECKCAST, AsmSupport.path(type));
        return this;
    }

    public AsmMethodBuilder isInstance(IClass<?> type) {
        this.mv.visitTypeInsn(Opcodes.INSTANCEOF, AsmSupport.path(type));
        return this;
    }

    /**
     * Calls the static valueOf of the wrapper type, for example int becomes a call to
     * Integer.valueOf taking an int and returning an Integer.
     */
    public AsmMethodBuilder box(IClass<?> type) {
        IClass<?> wrapper = ClassUtils.box(type);

        return this.invokeStatic(wrapper, "valueOf", Arrays.asList(type), wrapper);
    }

    private AsmMethodBuilder ldc(Object v) {
        this.mv.visitLdcInsn(v);
        return this;
    }

    private AsmMethodBuilder ins(int oc) {
        this.mv.visitInsn(oc);
        return this;
    }

    private AsmMethodBuilder ins(int oc, IClass<?> type) {
        this.mv.visitInsn(AsmSupport.opcode(oc, type));
        return this;
    }

    /**
     * Each operator method writes the int opcode, adapted to the given type.
     */
    public AsmMethodBuilder add(IClass<?> type) {
        return this.ins(Opcodes.IADD, type);
    }

    public AsmMethodBuilder sub(IClass<?> type) {
        return this.ins(Opcodes.ISUB, type);
    }

    public AsmMethodBuilder div(IClass<?> type) {
        return this.ins(Opcodes.IDIV, type);
    }

    public AsmMethodBuilder rem(IClass<?> type) {
        return this.ins(Opcodes.IREM, type);
    }

    public AsmMethodBuilder neg(IClass<?> type) {
        return this.ins(Opcodes.INEG, type);
    }

    public AsmMethodBuilder shl(IClass<?> type) {
        return this.ins(Opcodes.ISHL, type);
    }

    public AsmMethodBuilder shr(IClass<?> type) {
        return this.ins(Opcodes.ISHR, type);
    }

    public AsmMethodBuilder ushr(IClass<?> type) {
        return this.ins(Opcodes.IUSHR, type);
    }

    public AsmMethodBuilder and(IClass<?> type) {
        return this.ins(Opcodes.IAND, type);
    }

    public AsmMethodBuilder or(IClass<?> type) {
        return this.ins(Opcodes.IOR, type);
    }

    public AsmMethodBuilder xor(IClass<?> type) {
        return this.ins(Opcodes.IXOR, type);
    }

    public AsmMethodBuilder dup() {
        return this.ins(Opcodes.DUP);
    }

    /**
     * Two-slot types, long and double, need DUP2 instead of DUP.
     */
    public AsmMethodBuilder dup(IClass<?> type) {
        return this.dup(type, 0);
    }

    /**
     * Treats the top value as one slot.
     */
    public AsmMethodBuilder dup(int x) {
        return this.dup(IClass.INT, x);
    }

    /**
     * x is the depth at which the copy goes: 0 copies the top value, 1 places the copy below one
     * slot, 2 below two; for a long with x = 1 this is DUP2_X1. Any other depth throws.
     */
    public AsmMethodBuilder dup(IClass<?> type, int x) {
        switch (x) {
            case 0:
                return this.ins(AsmSupport.sizeof(type) == 2
                        ? Opcodes.DUP2
                        : Opcodes.DUP);

            case 1:
                return this.ins(AsmSupport.sizeof(type) == 2
                        ? Opcodes.DUP2_X1
                        : Opcodes.DUP_X1);

            case 2:
                return this.ins(AsmSupport.sizeof(type) == 2
                        ? Opcodes.DUP2_X2
                        : Opcodes.DUP_X2);
        }

        throw new UnsupportedOperationException("DUP_X" + x + " does not exist.");
    }

    /**
     * For a double, float or long source, a target with the NUMBER attribute that is not matched
     * earlier gets the int conversion, so double to short emits only D2I. Any pair not listed
     * throws.
     */
    public AsmMethodBuilder convert(IClass<?> source, IClass<?> target) {
        if (source.equals(IClass.DOUBLE)) {
            if (target.equals(IClass.FLOAT)) {
                return this.ins(Opcodes.D2F);
            } else if (target.equals(IClass.LONG)) {
                return this.ins(Opcodes.D2L);
            } else if (target.attribute(IAttribute.NUMBER)) {
                return this.ins(Opcodes.D2I);
            }
        }
        if (source.equals(IClass.FLOAT)) {
            if (target.equals(IClass.DOUBLE)) {
                return this.ins(Opcodes.F2D);
            } else if (target.equals(IClass.LONG)) {
                return this.ins(Opcodes.F2L);
            } else if (target.attribute(IAttribute.NUMBER)) {
                return this.ins(Opcodes.F2I);
            }
        }
        if (source.equals(IClass.LONG)) {
            if (target.equals(IClass.DOUBLE)) {
                return this.ins(Opcodes.L2D);
            } else if (target.equals(IClass.FLOAT)) {
                return this.ins(Opcodes.L2F);
            } else if (target.attribute(IAttribute.NUMBER)) {
                return this.ins(Opcodes.L2I);
            }
        }
        // An int source can only be converted to byte, char, double, float, long or short.
        if (source.equals(IClass.INT)) {
            if (target.equals(IClass.BYTE)) {
                return this.ins(Opcodes.I2B);
            } else if (target.equals(IClass.CHAR)) {
                return this.ins(Opcodes.I2C);
            } else if (target.equals(IClass.DOUBLE)) {
                return this.ins(Opcodes.I2D);
            } else if (target.equals(IClass.FLOAT)) {
                return this.ins(Opcodes.I2F);
            } else if (target.equals(IClass.LONG)) {
                return this.ins(Opcodes.I2L);
            } else if (target.equals(IClass.SHORT)) {
                return this.ins(Opcodes.I2S);
            }
        }

        throw new UnsupportedOperationException("Unsupported conversion " + source + " => " + target);
    }
}
