/*
 * Checks that reading method argument types through a TypeToken's anonymous subclass binds
 * TValue's type variable E to Float. A plain List<E> resolves to List<Float>, while the wildcard
 * bounds in func2 and func3 are expected to keep E.
 */
package net.aldadex.assira.reflection.impl;

import java.util.List;

import net.aldadex.assira.generic.TypeToken;
import net.aldadex.assira.junit.NewAssert;
import net.aldadex.assira.reflection.IClass;

import org.junit.Test;

public class AContextTest {

    @Test
    public void testTypeVariable() {

        // The empty braces make an anonymous subclass, whose generic superclass keeps Float
        // available at runtime.
        IClass<?> ic1 = new TypeToken<TValue<Float>>() {};

        NewAssert.assertEquals("[java.util.List<java.lang.Float>]", ic1.method("func1").get().arguments().types().toString());
        NewAssert.assertEquals("[java.util.List<? super E>]", ic1.method("func2").get().arguments().types().toString());
        NewAssert.assertEquals("[java.util.List<? extends E>]", ic1.method("func3").get().arguments().types().toString());

    }

    public static class TValue<E> {

        public void func1(List<E> param) {
        }

        public void func2(List<? super E> param) {
        }

        public void func3(List<? extends E> param) {
        }
    }

}
