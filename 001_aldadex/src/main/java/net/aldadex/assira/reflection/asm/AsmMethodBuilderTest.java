/*
 * Builds small classes with AsmClassBuilder, each holding one static method f that takes a long, a
 * double and an int. run names the class as a nested class of the test, lets the test fill in the
 * body, and appends a return of the given type. It then keeps the bytecode in code, defines and
 * loads the class, and calls f by reflection. The tests check local slots for wide types, pushing
 * negative zero and narrowing an int to a byte.
 */
package net.aldadex.assira.reflection.asm;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import net.aldadex.assira.junit.NewAssert;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IClassLoader;
import net.aldadex.assira.reflection.IMethod;

import org.junit.Test;

/**
 * Each test builds a static method f(long, double, int), defines its class and calls it with 7, 2.5
 * and 9.
 */
public class AsmMethodBuilderTest {

    /**
     * This is the target of generated calls, and its arguments also give f its signature through
     * M_FMT.
     */
    public static String fmt(long a, double b, int c) { return a + "/" + b + "/" + c; }

    private static final IMethod M_FMT = IClass.typeinfo(AsmMethodBuilderTest.class).method("fmt").get();

    /**
     * run sets this so a test can parse the class it just built.
     */
    private byte[] code;

    private Object run(String name, Consumer<AsmMethodBuilder> body, IClass<?> ret) throws Exception {
        name = AsmMethodBuilderTest.class.getName() + "$" + name;
        AsmClassBuilder c = new AsmClassBuilder(IAttributes.of(IAttribute.PUBLIC), name, IClass.OBJECT, Collections.emptyList());
        AsmMethodBuilder m = c.method(IAttributes.of(IAttribute.PUBLIC, IAttribute.STATIC), "f", M_FMT.arguments().types(), ret, Collections.emptyList());
        body.accept(m);
        // The body must leave one value of type ret on the stack for this return.
        this.code = m.returns(ret).end().bytecode();
        return IClassLoader.getSystem().defineIClass(name, code).raw()
                .getMethod("f", long.class, double.class, int.class).invoke(null, 7L, 2.5, 9);
    }

    @Test
    public void testLongAndDoubleTakeTwoSlots() throws Exception {
        NewAssert.assertEquals("7/2.5/9", run("load", m -> m.var(M_FMT.arguments()).load(M_FMT.arguments(), 0).invokeStatic(M_FMT), IClass.STRING));

        ClassNode node = new ClassNode();
        new ClassReader(code).accept(node, 0);
        // long and double each take two slots, so the three arguments sit at 0, 2 and 4.
        NewAssert.assertEquals(Arrays.asList(0, 2, 4), node.methods.get(0).localVariables.stream().map(v -> v.index).collect(Collectors.toList()));
    }

    @Test
    public void testPushNegativeZero() throws Exception {
        // Negative zero differs from the plain zero constant, so it must be pushed exactly to
        // print "-0.0".
        NewAssert.assertEquals("-0.0", run("pushDouble", m -> m.push(-0.0).invokeStatic(IClass.STRING, "valueOf", Arrays.asList(IClass.DOUBLE), IClass.STRING), IClass.STRING));
        NewAssert.assertEquals("-0.0", run("pushFloat", m -> m.push(-0.0f).invokeStatic(IClass.STRING, "valueOf", Arrays.asList(IClass.FLOAT), IClass.STRING), IClass.STRING));
    }

    @Test
    public void testConvertIntToByte() throws Exception {
        // Narrowing 300 to byte keeps the low eight bits: 300 - 256 = 44.
        NewAssert.assertEquals(Byte.valueOf((byte) 44), run("convert", m -> m.push(300).convert(IClass.INT, IClass.BYTE), IClass.BYTE));
    }
}
