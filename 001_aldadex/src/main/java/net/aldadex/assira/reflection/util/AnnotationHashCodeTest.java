/*
 * Checks that an annotation built by AnnotationBuilder from member values hashes the same as the
 * MethodInfo read from method m1.
 */
package net.aldadex.assira.reflection.util;

import net.aldadex.assira.junit.NewAssert;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.test.mockup.reflection.ForAnnotationUtils;
import net.aldadex.test.mockup.reflection.ForAnnotationUtils.API;
import net.aldadex.test.mockup.reflection.ForAnnotationUtils.MethodInfo;

import org.junit.Test;

public class AnnotationHashCodeTest {

    /**
     * A built annotation hashes as Annotation.hashCode defines it, like the one the compiler made.
     */
    @Test
    public void testHashCode() {
        MethodInfo made = IClass.typeinfo(ForAnnotationUtils.class).method("m1").get().annotations().first(MethodInfo.class).get();
        // These values must match those on m1's MethodInfo for the two hashes to agree.
        MethodInfo built = new AnnotationBuilder<>(MethodInfo.class).param("api", API.GNU).param("name", "m1").param("author", "jdoe").result();

        NewAssert.assertEquals(made.hashCode(), built.hashCode());
    }
}
