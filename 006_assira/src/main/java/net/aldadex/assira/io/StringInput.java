package net.aldadex.assira.io;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Input stream over the bytes of a text in a given charset (UTF-8 by default).
 */
public class StringInput extends ByteArrayInputStream {

    private final Charset charset;

    public StringInput(String text) {
        this(text, StandardCharsets.UTF_8);
    }

    /**
     * @throws java.nio.charset.UnsupportedCharsetException when the charset name is unknown
     */
    public StringInput(String text, String charsetName) {
        // Charset.forName also throws IllegalCharsetNameException for a malformed name.
        this(text, Charset.forName(charsetName));
    }

    public StringInput(String text, Charset charset) {
        // The text is encoded once, here. Characters the charset cannot encode become its
        // replacement bytes.
        super(text.getBytes(charset));
        // Kept so that readers can decode with the same charset.
        this.charset = charset;
    }

    /**
     * The charset the text was encoded with.
     */
    public Charset charset() {
        return charset;
    }

}
