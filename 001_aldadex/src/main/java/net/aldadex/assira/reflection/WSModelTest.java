/*
 * Checks WSModel's reading of JAX-WS annotations: the service name, which methods are listed,
 * argument names and invocation. It also checks that arguments get names when @WebParam gives none
 * or is absent.
 */
package net.aldadex.assira.reflection;

import java.util.Arrays;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

import net.aldadex.assira.junit.NewAssert;

import org.junit.Test;

public class WSModelTest {

    @WebService(name = "calc")
    public static class Calc {

        @WebMethod
        public int add(@WebParam(name = "a") int a, @WebParam(name = "b") int b) {
            return a + b;
        }

        /**
         * With exclude = true, reset stays out of the method list.
         */
        @WebMethod(exclude = true)
        public void reset() {
        }
    }

    @WebService
    public static class Header {

        @WebMethod
        public int sub(@WebParam(header = true) int a, int b) {
            return a - b;
        }
    }

    @Test
    public void testTypeinfo() {
        WSModel model = WSModel.typeinfo(Calc.class);

        NewAssert.assertEquals("calc", model.name());
        NewAssert.assertEquals(Arrays.asList("add"), Arrays.asList(model.methods().keySet().toArray()));
        NewAssert.assertEquals(Arrays.asList("a", "b"), model.method("add").get().arguments().names());
        // invoke calls add on a new Calc with 2 and 3 and returns 5.
        NewAssert.assertEquals(5, model.method("add").get().invoke(new Calc(), 2, 3));
    }

    @Test
    public void testUnnamedWebParam() {
        // Neither argument of sub is named by an annotation, yet both come back as a and b.
        NewAssert.assertEquals(Arrays.asList("a", "b"), WSModel.typeinfo(Header.class).method("sub").get().arguments().names());
    }
}
