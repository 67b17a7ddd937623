/*
 * Gives one static entry point to LMethodFactory's IMethod lookup for an object.
 */
package net.aldadex.assira.reflection;

import net.aldadex.assira.annotations.Meta;
import net.aldadex.assira.reflection.impl.LMethodFactory;

public class LambdaReflect {

    @Meta.UnstableAPI
    public static IMethod typeinfo(Object object) {
        return LMethodFactory.typeinfo(object);
    }
}
