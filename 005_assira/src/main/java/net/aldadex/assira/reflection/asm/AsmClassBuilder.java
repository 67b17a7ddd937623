/*
 * Builds one class file with ASM. The constructor opens the class; inner-class entries, fields and
 * methods are then added to the same ClassWriter. Each method comes from an AsmMethodBuilder that
 * writes into this builder's writer and returns it from end(). bytecode() closes the class, so
 * every method should be ended before it is called. The writer computes frames itself, which is
 * why method builders pass zero stack and local sizes.
 */
package net.aldadex.assira.reflection.asm;

import java.util.Collections;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IMethod;

/**
 * Шаблон построения ASM классов.
 * <p>
 * ASM class builder.
 * <br>
 *
 */
public class AsmClassBuilder {

    private final IClass<?> type;

    /**
     * COMPUTE_FRAMES makes ASM derive stack map frames and max stack and local sizes from the
     * emitted code.
     */
    private final ClassWriter cv = new ClassWriter(ClassWriter.COMPUTE_FRAMES);

    /**
     * Java 8 class file version, with ACC_SUPER added to the given access flags; no generic
     * signature is written.
     */
    public AsmClassBuilder(IAttributes attrs, String name, IClass<?> parent, Iterable<IClass<?>> interfaces) {
        this.type = IClass.symbolic(name);

        this.cv.visit(
                Opcodes.V1_8,
                attrs.reflective() | Opcodes.ACC_SUPER,
                AsmSupport.path(this.type),
                null,
                AsmSupport.path(parent),
                AsmSupport.path(interfaces)
        );
    }

    public ClassWriter asm() {
        return this.cv;
    }

    public IClass<?> type() {
        return this.type;
    }

    public String name() {
        return this.type.name();
    }

    public AsmClassBuilder inner(IClass<?> ref) {
        // Writes an InnerClasses entry that links the nested type to its outer class under its
        // short name.
        cv.visitInnerClass(AsmSupport.path(ref), AsmSupport.path(ref.outer()), ref.shortName(), ref.attributes().reflective());
        return this;
    }

    public AsmClassBuilder field(IAttributes attrs, IClass<?> type, String name) {
        this.cv
                .visitField(attrs.reflective(), name, AsmSupport.vm(type), AsmSupport.sig(type), null)
                .visitEnd();

        return this;
    }

    public AsmMethodBuilder constructor(IAttributes attrs, Iterable<IClass<?>> params, Iterable<IClass<?>> exceptions) {
        // Constructors are methods named "<init>" with a void return.
        return this.method(attrs, "<init>", params, IClass.VOID, exceptions);
    }

    public AsmMethodBuilder init() {
        // The static initializer "<clinit>" takes no parameters, declares no exceptions and is
        // static.
        return this.method(IAttributes.of(IAttribute.STATIC), "<clinit>", Collections.emptyList(), IClass.VOID, Collections.emptyList());
    }

    public AsmMethodBuilder method(IAttributes attrs, String name, IMethod method) {
        return this.method(attrs, name, method.arguments().types(), method.returns(), method.exceptions());
    }

    public AsmMethodBuilder method(IAttributes attrs, String name, Iterable<IClass<?>> params, IClass<?> ret, Iterable<IClass<?>> exceptions) {
        return new AsmMethodBuilder(this, attrs, name, params, ret, exceptions);
    }

    /**
     * Closes the class and serializes it; nothing should be added afterwards.
     */
    public byte[] bytecode() {
        this.cv.visitEnd();
        return this.cv.toByteArray();
    }
}
