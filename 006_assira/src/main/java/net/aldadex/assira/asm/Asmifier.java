/*
 * Prints Java source for a loaded class or for raw class-file bytes, using AsmPrinter with the
 * default format. ClassReader feeds a TraceClassVisitor that has no next visitor, so it only
 * drives the printer, and it writes the text to the writer when the class visit ends. SKIP_DEBUG
 * omits source, line-number and local-variable information.
 */
package net.aldadex.assira.asm;

import java.io.IOException;
import java.io.PrintWriter;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.util.TraceClassVisitor;

/**
 * Reverse of ASM library (converts code to more or less working java code)
 *
 */
public final class Asmifier
{

    private Asmifier() {
        //NOP
    }

    public static void fromClass( Class<?> clazz, PrintWriter writer ) throws IOException
    {
        // ClassReader(String) reads the class file as a system class loader resource, so the class
        // must be reachable that way.
        ClassReader reader = new ClassReader( clazz.getName() );
        ClassVisitor vreader = new TraceClassVisitor( null, new AsmPrinter( AsmFormat.getDefault() ), writer );
        reader.accept( vreader, ClassReader.SKIP_DEBUG );
    }

    public static void fromClass( byte[] bytecode, PrintWriter writer )
    {
        ClassReader reader = new ClassReader( bytecode );
        ClassVisitor vreader = new TraceClassVisitor( null, new AsmPrinter( AsmFormat.getDefault() ), writer );
        reader.accept( vreader, ClassReader.SKIP_DEBUG );
    }

}
