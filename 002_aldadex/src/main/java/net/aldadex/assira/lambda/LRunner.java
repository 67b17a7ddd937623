/*
 * Builds a functional-interface instance at run time with LambdaMetafactory. Hello.sum is taken as
 * a method handle. The signature of the first declared, non-synthetic, non-bridge method of
 * IFunction becomes the interface's erased method type. The call site then yields an IFunction
 * whose apply forwards to sum.
 */
package net.aldadex.assira.lambda;

import java.lang.invoke.CallSite;
import java.lang.invoke.LambdaConversionException;
import java.lang.invoke.LambdaMetafactory;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Type;

import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IMethod;

public class LRunner {

    /**
     * Any type that is not a plain Class falls back to Object, which matches how the type variable
     * T of IFunction.apply erases.
     */
    private static Class<?> ttype(IClass<?> ic) {
        Type t = ic.reflective();
        return (t instanceof Class) ? (Class<?>) t : Object.class;
    }

    public static void main(String[] args) throws LambdaConversionException, Throwable {
        IClass<Hello> ic = IClass.typeinfo(Hello.class);

        MethodHandle mh = ic.method("sum").map(IMethod::handle).get();
        IClass<IFunction> icf = IClass.typeinfo(IFunction.class);
        IMethod mf = icf.methods().require(IAttribute.DECLARED)
            .discard(IAttribute.SYNTHETIC)
            .discard(IAttribute.BRIDGE)
            .first()
            .get();
        System.out.println("f = " + mf);

        Class<?> rf = ttype(mf.returns());
        Class<?>[] rfparams = mf.arguments().types().stream().map(t -> ttype(t)).array(Class[]::new);
        MethodType fmt = MethodType.methodType(rf, rfparams);

        System.out.println("R = " + fmt);

        // The erased (Object,int,int)int signature in fmt is bridged to mh.type(), the actual
        // handle type.
        CallSite cs = LambdaMetafactory.metafactory(
            MethodHandles.lookup(),
            "apply",
            MethodType.methodType(IFunction.class),
            fmt,
            mh,
            mh.type()
        );

        IFunction lambda = (IFunction) cs.getTarget().invokeExact();
        // Worked example: apply(new Hello(400), 3, 0) calls sum(3, 0) on that Hello, giving 400 +
        // 3 + 0 = 403.
        System.out.println("d = " + lambda.apply(new Hello(400),3,0));

    }

    public interface IFunction<T> {
        int apply(T a1, int a2, int a3);
    }

    public static class Hello {

        private final int seed;

        public Hello(int seed) { this.seed = seed; }

        public int sum(int a, int b) { return seed + a + b; }

        public int mul(int a, int b) { return seed + a * b; }
    }
}
