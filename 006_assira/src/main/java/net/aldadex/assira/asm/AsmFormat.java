/*
 * Chooses the names that appear in generated code. It supplies variable names for the writer,
 * visitors, labels and annotations, and class and package names taken from a slash-separated
 * internal name. Instances come only from getDefault, which turns comments off.
 */
package net.aldadex.assira.asm;

public final class AsmFormat {

    private boolean comments;

    private AsmFormat() {
    }

    public static AsmFormat getDefault() {
        AsmFormat result = new AsmFormat();
        result.comments = false;
        return result;
    }

    public boolean writeComments() {
        return comments;
    }

    /**
     * a/b/Foo gives FooAsm. getPackageName gives a.b for it, or null when the name has no slash.
     */
    public String getSimpleName(String name) {
        return name.substring(name.lastIndexOf('/') + 1) + "Asm";
    }

    public String getPackageName(String name) {
        int n = name.lastIndexOf('/');
        return n == -1 ? null : name.substring(0, n).replace('/', '.');
    }

    public String getClassWriter() {
        return "writer";
    }

    public String getMethodVisitor() {
        return "method";
    }

    public String getFieldVisitor() {
        return "field";
    }

    public String getLabelName(int index) {
        return "local" + index;
    }

    public String getAnnotationVisitor(int index) {
        return "annotation" + index;
    }
}
