/*
 * Writes bytes as upper-case two-digit hex pairs separated by single spaces, writes 16-bit chars
 * as four hex digits, and parses both forms back. Formatting goes into any Appendable, and
 * IOException is wrapped as UncheckedIOException. Parsing maps each character through a 128-entry
 * lookup table filled once at class load.
 */
package net.aldadex.assira.text;

import java.io.IOException;
import java.io.UncheckedIOException;

import lombok.experimental.UtilityClass;

@UtilityClass
public class FormatHex {

    private static final char[] HC_TABLE = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * The table is indexed by character code, so digits of either case map to their value. Other
     * characters below 128 keep the default 0, and codes of 128 or more fall outside the array.
     */
    private static final byte[] CH_TABLE = new byte[128];

    static {
        CH_TABLE['0'] = 0;
        CH_TABLE['1'] = 1;
        CH_TABLE['2'] = 2;
        CH_TABLE['3'] = 3;
        CH_TABLE['4'] = 4;
        CH_TABLE['5'] = 5;
        CH_TABLE['6'] = 6;
        CH_TABLE['7'] = 7;
        CH_TABLE['8'] = 8;
        CH_TABLE['9'] = 9;
        CH_TABLE['A'] = 10;
        CH_TABLE['a'] = 10;
        CH_TABLE['B'] = 11;
        CH_TABLE['b'] = 11;
        CH_TABLE['C'] = 12;
        CH_TABLE['c'] = 12;
        CH_TABLE['D'] = 13;
        CH_TABLE['d'] = 13;
        CH_TABLE['E'] = 14;
        CH_TABLE['e'] = 14;
        CH_TABLE['F'] = 15;
        CH_TABLE['f'] = 15;
    }

    public String format(byte[] raw) {
        // A capacity of three characters per byte covers two digits and one separator.
        return format(new StrBuffer(3 * raw.length), raw).toString();
    }

    public <T extends Appendable> T format(T target, byte[] raw) {
        try {
            final int n = raw.length;

            // The first byte is written alone so separators fall only between bytes: {0x0A, 0xFF}
            // gives "0A FF".
            if (n > 0) {
                appendByte(target, raw[0]);
            }

            for (int i = 1; i < n; i++) {
                target.append(' ');
                appendByte(target, raw[i]);
            }

            return target;
        } catch (IOException cause) {
            throw new UncheckedIOException(cause);
        }
    }

    public void appendByte(Appendable target, byte value) {
        try {
            // Masking stops sign extension. Byte -1 becomes 255 and prints as FF; without the mask
            // the shift would produce an out-of-range index.
            final int ivalue = value & 0xFF;

            target.append(HC_TABLE[ivalue >>> 4]);
            target.append(HC_TABLE[ivalue & 15]);

        } catch (IOException cause) {
            throw new UncheckedIOException(cause);
        }
    }

    public void appendChar(Appendable target, char value) {
        try {
            final int ivalue = value & 0xFFFF;
            target.append(HC_TABLE[(ivalue >>> 12) & 15]);
            target.append(HC_TABLE[(ivalue >>> 8) & 15]);
            target.append(HC_TABLE[(ivalue >>> 4) & 15]);
            target.append(HC_TABLE[ivalue & 15]);

        } catch (IOException cause) {
            throw new UncheckedIOException(cause);
        }
    }

    public char parseChar(CharSequence text, int offset) {
        // The increments change only the local copy of offset. The caller's index is unchanged,
        // and four characters must follow it.
        final byte a = CH_TABLE[text.charAt(offset++)];
        final byte b = CH_TABLE[text.charAt(offset++)];
        final byte c = CH_TABLE[text.charAt(offset++)];
        final byte d = CH_TABLE[text.charAt(offset++)];

        return (char) ((((int) a) << 12) | (((int) b) << 8) | (((int) c) << 4) | ((int) d));
    }

    public byte[] parse(CharSequence text) {
        // Every byte except the last takes three characters, so "0A FF" (length 5) gives 6 / 3 = 2
        // bytes. The separator character itself is never checked.
        final int bytes = (text.length() + 1) / 3;
        final byte[] target = new byte[bytes];
        int c = 0;

        int i = 0;
        // The loop stops two characters short of the end, leaving the final pair to the statement
        // after it. For "0A FF", i ends at 3 and the last pair is read at indexes 3 and 4. A
        // single pair "0A" skips the loop entirely.
        final int n = text.length() - 2;

        // each step consumes two digits and the following separator
        for (; i < n; i++) {
            final byte a = CH_TABLE[text.charAt(i++)];
            final byte b = CH_TABLE[text.charAt(i++)];
            target[c++] = (byte) ((a << 4) | (b & 15));
        }

        // last byte has no trailing separator
        target[c] = (byte) ((CH_TABLE[text.charAt(i)] << 4) | (CH_TABLE[text.charAt(i + 1)] & 15));

        return target;
    }

}
