package net.aldadex.assira.reflection.impl;

import java.lang.reflect.Field;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.reflection.IContext;
import net.aldadex.assira.reflection.IField;

/**
 * Every field view built here is an RField; only the declared flag differs.
 */
@UtilityClass
public final class FField {

    /**
     * The field as declared by its class.
     */
    public static IField newField(IContext context, Field field) {
        // This overload always marks the field as declared.
        return newField(true, context, field);
    }

    /**
     * @param declared whether the field is seen from the class that declares it
     */
    public static IField newField(boolean declared, IContext context, Field field) {
        return new RField(declared, context, field);
    }
}
