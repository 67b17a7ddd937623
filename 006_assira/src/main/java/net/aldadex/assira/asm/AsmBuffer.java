/*
 * Builds Java source text that makes ASM visitor calls, assembled piece by piece from patterns
 * whose # and % directives consume arguments in order. Directive output comes from helpers that
 * quote strings, render constants, frame types and opcodes, and look up label variable names.
 * Labels must be declared through labels() before they are referenced. Declaring a label appends
 * its variable declaration to the same text and records its name in labels, which formatted labels
 * and asmified attributes then read.
 */
package net.aldadex.assira.asm;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.Type;
import org.objectweb.asm.util.ASMifierSupport;
import org.objectweb.asm.util.Printer;
import net.aldadex.assira.collection.arrays.ArrayUtils;

public class AsmBuffer {

    /**
     * The one labeler handed out by labels(). As an inner class, it writes declarations into this
     * builder and names into labels.
     */
    private final AsmLabeler labeler = new Labeler();
    /**
     * Maps each declared label to its generated variable name. Entries are only ever added; reset
     * leaves them in place.
     */
    private final Map<Label, String> labels = new HashMap<>();
    /**
     * A read-only view passed to ASMifierSupport and returned by map().
     */
    private final Map<Label, String> labelsView = Collections.unmodifiableMap(labels);
    private final StringBuilder builder = new StringBuilder();
    private final AsmFormat format;
    /**
     * The name that #v prints as the receiver of generated visit calls. When not given, it is the
     * format's class writer name.
     */
    private final String visitor;

    public AsmBuffer() {
        this.format = AsmFormat.getDefault();
        this.visitor = format.getClassWriter();
    }

    public AsmBuffer(AsmFormat format) {
        this(format, format.getClassWriter());
    }

    public AsmBuffer(AsmFormat format, String visitor) {
        this.format = format;
        this.visitor = visitor;
    }

    @Override
    public String toString() {
        return builder.toString();
    }

    /**
     * Clears only the text. Declared labels keep their names, so declaring them again after a
     * reset writes nothing.
     */
    public AsmBuffer reset() {
        builder.setLength(0);
        return this;
    }

    /**
     * Copies pattern text, replacing each two-character directive. # directives print names from
     * format, and % directives format arguments. The index current moves through arguments in
     * order: #w, #v, #m, #f, ## and %% take no argument, %F takes two, and the rest take one. An
     * unknown directive prints #? or %? and takes none. A # or % as the last character is copied
     * as is. For example, append("#v.visitLdcInsn(%c);", "x") gives writer.visitLdcInsn("x"); with
     * the default format.
     */
    public AsmBuffer append(String pattern, Object... arguments) {
        int frameNum;
        Object[] frameVal;
        int current = 0;
        int n = pattern.length();

        for (int i = 0; i < n; i++) {
            if ('#' == pattern.charAt(i) && i + 1 < n) {
                switch (pattern.charAt(i + 1)) {
                case 'n':
                    builder.append(format.getSimpleName((String) arguments[current++]));
                    break;
                case 'p':
                    builder.append(format.getPackageName((String) arguments[current++]));
                    break;
                case 'w':
                    builder.append(format.getClassWriter());
                    break;
                case 'v':
                    builder.append(visitor);
                    break;
                case 'm':
                    builder.append(format.getMethodVisitor());
                    break;
                case 'f':
                    builder.append(format.getFieldVisitor());
                    break;
                case 'a':
                    builder.append(format.getAnnotationVisitor((Integer) arguments[current++]));
                    break;
                case '#':
                    builder.append('#');
                    break;
                default:
                    builder.append("#?");
                }
                // Skips the directive character so it is not copied as text.
                i++;
            } else if ('%' == pattern.charAt(i) && i + 1 < n) {
                switch (pattern.charAt(i + 1)) {
                case 'a':
                    builder.append(AsmUtils.access2decl((Integer) arguments[current++]));
                    break;
                case 'v':
                    builder.append(AsmUtils.version2decl((Integer) arguments[current++]));
                    break;
                case 's':
                    appendStr(arguments[current++]);
                    break;
                case 'd':
                    List<Object> list = ArrayUtils.wrap(arguments[current++]);
                    // Recurses with the list as an array, the one argument for %C. An empty array
                    // renders as the literal null. For example, ["a","b"] gives new String[] {
                    // "a", "b" }.
                    append(list.isEmpty() ? "null" : "new String[] { %C }", (Object) list.toArray());
                    break;
                case 'S':
                    appendStrs(arguments[current++]);
                    break;
                case 'i':
                    builder.append(arguments[current++]);
                    break;
                case 'c':
                    appendConst(arguments[current++]);
                    break;
                case 'm':
                    // The attribute writes its own code, with attr as its variable name, and
                    // resolves labels through the read-only view.
                    ASMifierSupport value = (ASMifierSupport) arguments[current++];
                    StringBuilder buffer = new StringBuilder();
                    value.asmify(buffer, "attr", labelsView);
                    builder.append(buffer.toString());
                    break;
                case 'C':
                    appendConsts(arguments[current++]);
                    break;
                case 'f':
                    appendFrameType(arguments[current++]);
                    break;
                case 'o':
                    // The argument is an opcode, used as an index into ASM's opcode name table.
                    builder.append(Printer.OPCODES[(Integer) arguments[current++]]);
                    break;
                case 'F':
                    // The count limits how many array entries are printed, and current then moves
                    // past both arguments.
                    frameNum = (Integer) arguments[current];
                    frameVal = (Object[]) arguments[current + 1];
                    appendFrameTypes(frameNum, frameVal);
                    current += 2;
                    break;
                case 'l':
                    appendLabel(arguments[current++]);
                    break;
                case 'L':
                    appendLabels(arguments[current++]);
                    break;
                case 'I':
                    appendRaws(arguments[current++]);
                    break;
                case '%':
                    builder.append('%');
                    break;
                default:
                    builder.append("%?");
                }
                i++;
            } else {
                builder.append(pattern.charAt(i));
            }
        }
        return this;
    }

    /**
     * Joins the elements with ", " in their toString form, without quoting.
     */
    private AsmBuffer appendRaws(Object value) {
        List<Object> list = ArrayUtils.wrap(value);
        int n = list.size();
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(list.get(i));
        }
        return this;

    }

    private AsmBuffer appendStr(Object value) {
        String text = String.valueOf(value);

        builder.append('"');

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                builder.append("\\n");
            } else if (c == '\r') {
                builder.append("\\r");
            } else if (c == '\\') {
                builder.append("\\\\");
            } else if (c == '"') {
                builder.append("\\\"");
            } else if (c >= 0x20 && c <= 0x7f) {
                builder.append(c);
            } else {
                builder.append("\\u");
                // Pads the hex digits to four, since Integer.toString drops leading zeros.
                if (c < 0x10) {
                    builder.append("000");
                } else if (c < 0x100) {
                    builder.append("00");
                } else if (c < 0x1000) {
                    builder.append('0');
                }
                builder.append(Integer.toString(c, 16));
            }
        }

        builder.append('"');
        return this;
    }

    /**
     * Quotes each element separately, so the elements a and b give "a", "b".
     */
    private AsmBuffer appendStrs(Object value) {
        List<Object> list = ArrayUtils.wrap(value);
        int n = list.size();
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            appendStr(String.valueOf(list.get(i)));
        }
        return this;

    }

    private AsmBuffer appendConsts(Object value) {
        List<Object> list = ArrayUtils.wrap(value);
        int n = list.size();
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            appendConst(list.get(i));
        }
        return this;
    }

    /**
     * Writes a Java expression that rebuilds the constant. Boxed numbers go through constructors,
     * with Float and Double built from their string form so the printed text is kept. A Type is
     * built from its descriptor, and primitive arrays become initialisers with a cast or suffix
     * per element. A value of any other type appends nothing.
     */
    private void appendConst(Object value) {

        if (value == null) {
            builder.append("null");
        } else if (value instanceof String) {
            appendStr((String) value);
        } else if (value instanceof Type) {
            builder.append("Type.getType(\"");
            builder.append(((Type) value).getDescriptor());
            builder.append("\")");
        } else if (value instanceof Handle) {
            builder.append("new Handle(");
            Handle handle = (Handle) value;
            builder.append("Opcodes.").append(Printer.HANDLE_TAG[handle.getTag()]).append(", \"");
            builder.append(handle.getOwner()).append("\", \"");
            builder.append(handle.getName()).append("\", \"");
            builder.append(handle.getDesc()).append("\")");
        } else if (value instanceof Byte) {
            builder.append("new Byte((byte)").append(value).append(')');
        } else if (value instanceof Boolean) {
            builder.append(((Boolean) value).booleanValue() ? "Boolean.TRUE" : "Boolean.FALSE");
        } else if (value instanceof Short) {
            builder.append("new Short((short)").append(value).append(')');
        } else if (value instanceof Character) {
            // The char is printed as its int code, so quotes and control characters still give
            // valid source; 'A' gives new Character((char)65).
            int c = ((Character) value).charValue();
            builder.append("new Character((char)").append(c).append(')');
        } else if (value instanceof Integer) {
            builder.append("new Integer(").append(value).append(')');
        } else if (value instanceof Float) {
            builder.append("new Float(\"").append(value).append("\")");
        } else if (value instanceof Long) {
            builder.append("new Long(").append(value).append("L)");
        } else if (value instanceof Double) {
            builder.append("new Double(\"").append(value).append("\")");
        } else if (value instanceof byte[]) {
            byte[] array = (byte[]) value;
            builder.append("new byte[] {");
            for (int i = 0; i < array.length; i++) {
                builder.append(i == 0 ? "" : ",").append(array[i]);
            }
            builder.append('}');
        } else if (value instanceof boolean[]) {
            boolean[] array = (boolean[]) value;
            builder.append("new boolean[] {");
            for (int i = 0; i < array.length; i++) {
                builder.append(i == 0 ? "" : ",").append(array[i]);
            }
            builder.append('}');
        } else if (value instanceof short[]) {
            short[] array = (short[]) value;
            builder.append("new short[] {");
            for (int i = 0; i < array.length; i++) {
                builder.append(i == 0 ? "" : ",").append("(short)").append(array[i]);
            }
            builder.append('}');
        } else if (value instanceof char[]) {
            char[] array = (char[]) value;
            builder.append("new char[] {");
            for (int i = 0; i < array.length; i++) {
                builder.append(i == 0 ? "" : ",").append("(char)").append((int) array[i]);
            }
            builder.append('}');
        } else if (value instanceof int[]) {
            int[] array = (int[]) value;
            builder.append("new int[] {");
            for (int i = 0; i < array.length; i++) {
                builder.append(i == 0 ? "" : ",").append(array[i]);
            }
            builder.append('}');
        } else if (value instanceof long[]) {
            long[] array = (long[]) value;
            builder.append("new long[] {");
            for (int i = 0; i < array.length; i++) {
                builder.append(i == 0 ? "" : ",").append(array[i]).append('L');
            }
            builder.append('}');
        } else if (value instanceof float[]) {
            float[] array = (float[]) value;
            builder.append("new float[] {");
            for (int i = 0; i < array.length; i++) {
                builder.append(i == 0 ? "" : ",").append(array[i]).append('f');
            }
            builder.append('}');
        } else if (value instanceof double[]) {
            double[] array = (double[]) value;
            builder.append("new double[] {");
            for (int i = 0; i < array.length; i++) {
                builder.append(i == 0 ? "" : ",").append(array[i]).append('d');
            }
            builder.append('}');
        }
    }

    private void appendFrameTypes(int size, Object[] frames) {
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            appendFrameType(frames[i]);
        }
    }

    /**
     * A String is an internal type name and is quoted. An Integer is a frame type constant
     * rendered by AsmUtils.frame2decl. Anything else is cast to Label.
     */
    private void appendFrameType(Object value) {
        if (value instanceof String) {
            appendConst(value);
        } else if (value instanceof Integer) {
            builder.append(AsmUtils.frame2decl((Integer) value));
        } else {
            appendLabel(value);
        }
    }

    /**
     * The label must already be declared. An undeclared label has no entry, and the text null is
     * appended.
     */
    private AsmBuffer appendLabel(Object value) {
        builder.append(labels.get((Label) value));
        return this;
    }

    private AsmBuffer appendLabels(Object value) {
        Label[] values = (Label[]) value;
        int n = values.length;
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            appendLabel(values[i]);
        }
        return this;

    }

    /**
     * Declares each label at most once. Names come from the current number of labels, so with the
     * default format the first label is local0 and the second is local1.
     */
    private final class Labeler extends AsmLabeler {

        @Override
        public AsmLabeler declare(Label value) {
            if (!labels.containsKey(value)) {
                String name = format.getLabelName(labels.size());
                labels.put(value, name);
                // The declaration is written into the text at the moment of declaring, so declare
                // must run before code that uses the label is appended. %i prints the name
                // unquoted.
                append("Label %i = new Label();\n", name);
            }
            return this;
        }

        @Override
        public Map<Label, String> map() {
            return labelsView;
        }

    }

    /**
     * Returns the same labeler on every call.
     */
    public AsmLabeler labels() {
        return labeler;
    }

}
