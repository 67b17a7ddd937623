/*
 * Feeds small nested classes to Asmifier.fromClass and checks the Java source text it prints,
 * which rebuilds each class through an ASM ClassWriter. asmify collects that text in memory, and
 * each test looks for exact snippets: superclass and interface list, a throws list, the enclosing
 * method of a local class, nest host and inner class entries, a field, a constructor and a field
 * read. Snippets are found with contains, so the order of the printed calls is not checked; only
 * the ending, the return of writer.toByteArray(), is checked in place.
 */
package net.aldadex.assira.asm;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import net.aldadex.assira.junit.NewAssert;

import org.junit.Test;

public class AsmifierTest {

    /**
     * Hello gives the printout a private int field, a constructor taking an int, a method that
     * reads the field, and a nested class, so nest host and inner class entries appear.
     */
    static class Hello {
        private int x;

        public Hello(int x) {
            this.x = x;
        }

        public int add(int y) {
            return x + y;
        }

        static class Inner {
        }
    }

    /**
     * Task implements Runnable and declares a checked exception on load, so the printout must
     * carry an interface array and a throws array.
     */
    static class Task implements Runnable {
        public void run() {
        }

        void load() throws IOException {
        }
    }

    private static String asmify(Class<?> clazz) throws IOException {
        StringWriter out = new StringWriter();
        Asmifier.fromClass(clazz, new PrintWriter(out));
        return out.toString();
    }

    @Test
    public void testFromClassInterfacesAndThrows() throws Exception {
        String text = asmify(Task.class);
        // After the superclass's internal name comes the array of interface names, here only
        // java/lang/Runnable.
        NewAssert.assertTrue(text, text.contains("\"java/lang/Object\", new String[] { \"java/lang/Runnable\" });"));
        NewAssert.assertTrue(text, text.contains("\"()V\", null, new String[] { \"java/io/IOException\" });"));
    }

    @Test
    public void testFromClassOuterClassQuoted() throws Exception {
        // A class declared inside a method gets an enclosing method entry, printed as
        // visitOuterClass with owner, method name and descriptor ()V, each as a quoted string.
        class Local {
        }
        String text = asmify(Local.class);
        NewAssert.assertTrue(text, text.contains("writer.visitOuterClass(\"net/aldadex/assira/asm/AsmifierTest\", \"testFromClassOuterClassQuoted\", \"()V\");"));
    }

    @Test
    public void testFromClass() throws Exception {
        StringWriter out = new StringWriter();
        Asmifier.fromClass(Hello.class, new PrintWriter(out));
        String text = out.toString();

        NewAssert.assertTrue(text, text.contains("ClassWriter writer = new ClassWriter(0);"));
        NewAssert.assertTrue(text, text.contains("writer.visitNestHost(\"net/aldadex/assira/asm/AsmifierTest\");"));
        NewAssert.assertTrue(text, text.contains("writer.visitInnerClass(\"net/aldadex/assira/asm/AsmifierTest$Hello$Inner\""));
        // Access flags appear as bare words such as private, not as quoted strings.
        NewAssert.assertTrue(text, text.contains("writer.visitField(private, \"x\", \"I\", null, null);"));
        NewAssert.assertTrue(text, text.contains("writer.visitMethod(public, \"<init>\", \"(I)V\", null, null);"));
        NewAssert.assertTrue(text, text.contains("method.visitFieldInsn(GETFIELD, \"net/aldadex/assira/asm/AsmifierTest$Hello\", \"x\", \"I\");"));
        NewAssert.assertTrue(text, text.endsWith("return writer.toByteArray();\n}\n}\n"));
    }
}
