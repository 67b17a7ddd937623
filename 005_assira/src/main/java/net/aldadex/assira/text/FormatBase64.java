/*
 * Encodes bytes as basic Base64 text, padded and without line breaks, and decodes such text back
 * with the JDK codec.
 */
package net.aldadex.assira.text;

import java.util.Base64;

import lombok.experimental.UtilityClass;

@UtilityClass
public class FormatBase64 {

    public String format(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public byte[] parse(String data) {
        // The decoder throws IllegalArgumentException for characters outside the Base64 alphabet.
        return Base64.getDecoder().decode(data);
    }
}
