package net.aldadex.assira.text;

import java.io.Serializable;

/**
 * Texts a builder writes around its content: line end, item separator, opening and closing
 * brackets, and the blank text written for null values. Setters return the options, so calls can
 * be chained.
 */
public abstract class StrBuilderOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract String endl();

    public abstract StrBuilderOptions endl(String value);

    public abstract String separator();

    public abstract StrBuilderOptions separator(String value);

    public abstract String open();

    public abstract StrBuilderOptions open(String value);

    public abstract String close();

    public abstract StrBuilderOptions close(String value);

    /**
     * Text written in place of null. Options that do not support it give "" here.
     */
    public String blank() {
        // Options that support a blank text override both this getter and the setter below.
        return "";
    }

    public StrBuilderOptions blank(String value) {
        throw new UnsupportedOperationException("blank text is not supported by " + getClass().getName());
    }

    /**
     * Each text is shown as the hex codes of its chars, so that line ends and spaces are
     * visible: "b3" gives '62 33'.
     */
    @Override
    public String toString() {
        return "{ blank='" + hex(blank())
                + "', endl='" + hex(endl())
                + "', separator='" + hex(separator())
                + "', open='" + hex(open())
                + "', close='" + hex(close()) + "' }";
    }

    private static String hex(String value) {
        StringBuilder sb = new StringBuilder();
        // An empty text shows as ''.
        for (int i = 0; i < value.length(); i++) {
            if (i > 0) {
                sb.append(' ');
            }
            // %02X pads to two digits; a char above 0xFF shows as four, such as 20AC.
            sb.append(String.format("%02X", (int) value.charAt(i)));
        }
        return sb.toString();
    }

}
