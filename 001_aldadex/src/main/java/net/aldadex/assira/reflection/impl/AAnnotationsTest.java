/*
 * Builds two annotation instances with AnnotationBuilder, wraps them through IAnnotations.of, and
 * checks that list() gives back both of them and that require filters them by annotation type.
 */
package net.aldadex.assira.reflection.impl;

import java.lang.annotation.Annotation;
import java.util.Arrays;

import net.aldadex.assira.junit.NewAssert;
import net.aldadex.assira.reflection.IAnnotations;
import net.aldadex.assira.reflection.util.AnnotationBuilder;
import net.aldadex.test.mockup.reflection.ForIArguments;

import org.junit.Test;

public class AAnnotationsTest {

    @Test
    public void testOf() {
        ForIArguments.AboutParam wp = new AnnotationBuilder<>(ForIArguments.AboutParam.class).param("name", "hello").param("mode", ForIArguments.AboutParam.Mode.INOUT).result();
        ForIArguments.AboutMethod wm = new AnnotationBuilder<>(ForIArguments.AboutMethod.class).param("action", "open!").param("operationName", "acOpen").result();
        IAnnotations ans = IAnnotations.of(new Annotation[]{wp, wm});

        NewAssert.assertEquivalent(Arrays.asList(new Annotation[]{wp, wm}), ans.list());

        // Only wp is an AboutParam, so the count is 1; Deprecated matches neither instance, and
        // the filter yields a count of 0 rather than failing.
        NewAssert.assertEquals(1L, ans.require(ForIArguments.AboutParam.class).count());
        NewAssert.assertEquals(0L, ans.require(Deprecated.class).count());
    }
}
