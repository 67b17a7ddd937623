/*
 * Holds three distinct single-bit int flags; the class cannot be instantiated.
 */
package net.aldadex.assira.asm;

public final class AsmConst {

    public static final int ACC_CLASS = 0x00040000;
    public static final int ACC_FIELD = 0x00080000;
    public static final int ACC_INNER = 0x00100000;

    private AsmConst() {
    }
}
