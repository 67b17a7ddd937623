/*
 * Checks that annotations from AnnotationBuilder and AnnotationUtils.make match one read by
 * reflection from a real method, both as text and by equals. The mutability tests change the
 * builder or the map after an instance exists and expect that earlier instance to show the new
 * values too.
 */
package net.aldadex.assira.reflection.util;

import static net.aldadex.assira.junit.NewAssert.assertEquals;
import static net.aldadex.assira.junit.NewAssert.assertNotSame;
import static net.aldadex.assira.junit.NewAssert.assertSymEquals;

import java.util.Arrays;
import java.util.HashMap;

import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.text.StrBuilder;
import net.aldadex.assira.text.StringUtils;
import net.aldadex.test.mockup.reflection.ForAnnotationUtils;
import net.aldadex.test.mockup.reflection.ForAnnotationUtils.API;
import net.aldadex.test.mockup.reflection.ForAnnotationUtils.MethodInfo;

import org.junit.Test;

public class AnnotationUtilsTest {

    @Test
    public void testBasic() {
        // a1 is the MethodInfo really present on method m1; a2 is built by hand with the same
        // values, so both must print and compare alike.
        MethodInfo a1 = IClass.typeinfo(ForAnnotationUtils.class).method("m1").get().annotations().first(MethodInfo.class).get();
        MethodInfo a2 = new AnnotationBuilder<>(MethodInfo.class).param("api", API.GNU).param("name", "m1").param("author", "jdoe").result();
        // With nothing set, every member reads its default, or null where none is declared.
        MethodInfo a4 = new AnnotationBuilder<>(MethodInfo.class).result();
        MethodInfo a5 = AnnotationUtils.make(MethodInfo.class);

        String exp1 = "@net.aldadex.test.mockup.reflection.ForAnnotationUtils$MethodInfo(api=GNU, author=jdoe, name=m1, type=java.lang.Integer, uid=77)";
        String exp2 = "@net.aldadex.test.mockup.reflection.ForAnnotationUtils$MethodInfo(api=null, author=null, name=null, type=java.lang.Integer, uid=77)";

        assertSymEquals(exp1, tostr(a1));
        assertSymEquals(exp1, tostr(a2));
        assertSymEquals(exp2, tostr(a4));
        assertSymEquals(exp2, tostr(a5));

        assertSymEquals(a1, a2);
        assertSymEquals(a4, a5);
    }

    @Test
    public void testAnnotationType() {
        assertEquals(MethodInfo.class, AnnotationUtils.make(MethodInfo.class).annotationType());
    }

    @Test
    public void testMutability() {
        String exp1 = "@net.aldadex.test.mockup.reflection.ForAnnotationUtils$MethodInfo(api=GNU, author=jdoe, name=m1, type=java.lang.Integer, uid=77)";
        String exp2 = "@net.aldadex.test.mockup.reflection.ForAnnotationUtils$MethodInfo(api=GNU, author=jdoe, name=m4, type=java.lang.Integer, uid=88)";

        AnnotationBuilder<MethodInfo> builder = new AnnotationBuilder<>(MethodInfo.class)
                .param("api", API.GNU)
                .param("name", "m1")
                .param("author", "jdoe");

        MethodInfo a1 = builder.result();

        assertSymEquals(exp1, tostr(a1));

        // The test expects a1, made earlier, to show m4 and 88 as well, so instances read the
        // builder's current values.
        builder.param("name", "m4");
        builder.param("uid", 88);

        MethodInfo a2 = builder.result();

        assertSymEquals(exp2, tostr(a1));
        assertSymEquals(exp2, tostr(a2));

        assertSymEquals(a1, a2);
        // Equal in content, yet each result call gives a new object.
        assertNotSame(a1, a2);
    }

    @Test
    public void testMapMutability() {
        String exp1 = "@net.aldadex.test.mockup.reflection.ForAnnotationUtils$MethodInfo(api=GNU, author=jdoe, name=m1, type=java.lang.Integer, uid=77)";
        String exp2 = "@net.aldadex.test.mockup.reflection.ForAnnotationUtils$MethodInfo(api=GNU, author=jdoe, name=m4, type=java.lang.Integer, uid=88)";

        HashMap<String, Object> params = new HashMap<>();
        params.put("api", API.GNU);
        params.put("name", "m1");
        params.put("author", "jdoe");

        MethodInfo a1 = AnnotationUtils.make(MethodInfo.class, params);

        assertSymEquals(exp1, tostr(a1));

        // Likewise the map given to make stays linked: a1 picks up these later puts.
        params.put("name", "m4");
        params.put("uid", 88);

        MethodInfo a2 = AnnotationUtils.make(MethodInfo.class, params);

        assertSymEquals(exp2, tostr(a1));
        assertSymEquals(exp2, tostr(a2));

        assertSymEquals(a1, a2);
        assertNotSame(a1, a2);
    }

    /**
     * Puts an annotation's toString in a canonical form: the type name before the first '(', then
     * the members between '(' and ')' with 'class ', '.class' and double quotes removed, split on
     * ', ' and sorted. For example name="m1" becomes name=m1, type=java.lang.Integer.class becomes
     * type=java.lang.Integer, and members come out in alphabetical order whatever order toString
     * used.
     */
    String tostr(Object value) {
        String text = value.toString();
        String name = StringUtils.before(text, "(");
        String[] args = StringUtils.between(text, "(", ")")
                .replace("class ", "")
                .replace(".class", "")
                .replace("\"", "")
                .split(", ");

        Arrays.sort(args);

        return new StrBuilder().append(name).append("(").append(args).append(")").toString();
    }
}
