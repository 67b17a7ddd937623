/*
 * Reads the access and static bits of a field, method or constructor through
 * java.lang.reflect.Modifier; the predicates are static and share no state.
 */
package net.aldadex.assira.reflection.util;

import java.lang.reflect.Member;
import java.lang.reflect.Modifier;

import lombok.experimental.UtilityClass;

/**
 * Modifier predicates on fields, methods and constructors.
 */
@UtilityClass
public final class MemberTraits {

    public static boolean isStatic(Member member) {
        return Modifier.isStatic(member.getModifiers());
    }

    public static boolean isPrivate(Member member) {
        return Modifier.isPrivate(member.getModifiers());
    }

    /**
     * None of public, protected and private.
     */
    public static boolean isPackage(Member member) {
        // The mask 1|4|2 = 7 keeps only access bits, so modifiers 8 (static alone) give 0 and
        // count as package access.
        return 0 == (member.getModifiers() & (Modifier.PUBLIC | Modifier.PROTECTED | Modifier.PRIVATE));
    }
}
