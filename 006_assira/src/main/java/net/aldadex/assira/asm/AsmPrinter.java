/*
 * Turns ASM visitor callbacks into the Java source of a class whose static dump() method rebuilds
 * the visited class through ASM's ClassWriter, printing one statement per visitor call. Each
 * callback formats its statement with this printer's own AsmBuffer, which is reset before every
 * use, and adds the string to the inherited text list. Visiting a field, method or annotation
 * opens a brace block, adds a fresh child printer's text list into the parent's list and then
 * closes the block. Because the child's list fills later, when print flattens the tree its output
 * lands between those braces. visit must come first: it resets the buffer and writes the opening
 * braces of the class and dump bodies that visitClassEnd closes.
 */
package net.aldadex.assira.asm;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.objectweb.asm.Attribute;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.util.ASMifierSupport;
import org.objectweb.asm.util.Printer;

public class AsmPrinter extends Printer
{

    /**
     * Unit steps passed to indent. Every OPEN in this class is matched by a CLOSE in the same
     * method, except in visitClassEnd, whose two closes match the braces written literally by
     * visit.
     */
    private static final int CLOSE = -1;
    private static final int OPEN = 1;

    private final AsmFormat format;
    /**
     * Number of the annotation visitor variable this printer writes to. It is 0 for class, field
     * and method printers and one higher for each level of nested annotation or array.
     */
    private final int id;
    /**
     * Scratch buffer owned by this printer; every formatting method resets it first, so text from
     * an earlier call never leaks into the next text entry.
     */
    private final AsmBuffer buffer;

    public AsmPrinter()
    {
        this( AsmFormat.getDefault() );
    }

    public AsmPrinter( AsmFormat format )
    {
        // A top-level printer takes the class writer name from the format and annotation id 0.
        this( format, format.getClassWriter(), 0 );
    }

    protected AsmPrinter( AsmFormat format, String name, int id )
    {
        super( Opcodes.ASM9 );

        this.format = format;
        this.id = id;
        this.buffer = new AsmBuffer( format, name );
    }

    public String result()
    {
        // The text list nests the lists of inner printers, which print flattens.
        StringWriter result = new StringWriter();
        print( new PrintWriter( result ) );
        return result.toString();
    }

    @Override
    public void visit( int version, int access, String name, String signature, String superName, String[] interfaces )
    {
        buffer.reset();

        // The package line is written only when getPackageName returns non-null for the internal
        // name.
        if ( null != this.format.getPackageName( name ) ) {
            buffer.append( "package #p;\n", name );
        }

        buffer.append( "import org.objectweb.asm.*;\n\n" );

        buffer.append( "@SuppressWarnings(\"PMD\")\n" );
        buffer.append( "public class #n implements Opcodes {\n\n", name );

        buffer.append( "public static byte[] dump () throws Exception {\n\n" );

        buffer.append( "ClassWriter #w = new ClassWriter(0);\n" );
        // Declares the annotation variable with id 0, which class-, field- and method-level
        // annotations later assign.
        buffer.append( "AnnotationVisitor #a;\n\n", 0 );

        // 0x40000 is the class marker read by AsmUtils.AccessBuilder; with it set, the bit shared
        // by ACC_SUPER and ACC_SYNCHRONIZED is not shown as synchronized, and the class and
        // @interface keywords become possible.
        buffer.append( "#w.visit(%v, %a, %c, %c, %c, %d);\n\n",
                version, access | 0x40000,
                name, signature, superName, interfaces );

        text.add( buffer.toString() );
    }

    @Override
    public void visitSource( final String file, final String debug )
    {

        // addLine already ends each entry with a newline, so the extra newline in this format
        // leaves a blank line after the statement.
        this.addLine( "#w.visitSource(%c, %c);\n", file, debug );
    }

    @Override
    public void visitOuterClass( final String owner, final String name, final String desc )
    {
        this.addLine( "#w.visitOuterClass(%c, %c, %c);\n", owner, name, desc );
    }

    @Override
    public void visitNestHost( final String nestHost )
    {
        this.addLine( "#w.visitNestHost(%c);", nestHost );
    }

    @Override
    public void visitNestMember( final String nestMember )
    {
        this.addLine( "#w.visitNestMember(%c);", nestMember );
    }

    @Override
    public AsmPrinter visitClassAnnotation( final String desc, final boolean visible )
    {
        // Class, field and method annotations all go through visitAnnotation(String, boolean), so
        // they share the id-0 variable declared in visit.
        return this.visitAnnotation( desc, visible );
    }

    @Override
    public void visitClassAttribute( final Attribute attr )
    {
        this.visitAttribute( attr );
    }

    @Override
    public void visitInnerClass( final String name, final String outerName,
                                 final String innerName, final int access )
    {
        // 0x100000 marks inner-class flags; for AccessBuilder it admits the enum, @interface and
        // class keywords but not volatile or transient.
        addLine( "#w.visitInnerClass(%c, %c, %c, %a);\n", name, outerName, innerName,
                access | 0x100000 );
    }

    @Override
    public AsmPrinter visitField( final int access, final String name, final String desc,
                                  final String signature, final Object value )
    {
        // The opening brace, the child printer's list and the closing brace are added in that
        // order. The child list is still empty here and fills as ASM visits the field, so its
        // statements print inside this block.
        indent( OPEN );
        // 0x80000 marks field flags, so AccessBuilder reads 0x40 and 0x80 as volatile and
        // transient rather than bridge and var-args, which share those bits.
        addLine( "FieldVisitor #f = #w.visitField(%a, %c, %c, %c, %c);", access | 0x80000,
                name, desc, signature, value );
        AsmPrinter p = this.innerVisit( format.getFieldVisitor(), 0 );
        indent( CLOSE );
        return p;
    }

    @Override
    public AsmPrinter visitMethod( final int access, final String name, final String desc,
                                   final String signature, final String[] exceptions )
    {
        indent( OPEN );
        // No marker bit is added, so AccessBuilder reads 0x40, 0x80 and 0x100 as bridge, var-args
        // and native.
        addLine( "MethodVisitor #m = #w.visitMethod(%a, %c, %c, %c, %d);",
                access, name, desc, signature, exceptions );
        // Method child printers keep id 0, so annotations inside a method reuse the id-0 variable
        // declared in visit.
        AsmPrinter p = this.innerVisit( format.getMethodVisitor(), 0 );
        indent( CLOSE );
        return p;
    }

    @Override
    public void visitClassEnd()
    {
        // Ends dump by returning the class bytes; the two closes that follow match the class and
        // dump bodies opened in visit.
        addLine( "#w.visitEnd();\n" );
        addLine( "return #w.toByteArray();" );
        indent( CLOSE );
        indent( CLOSE );
    }

    @Override
    public void visit( final String name, final Object value )
    {
        // Values go to the variable numbered by this printer's id, so a printer two annotation
        // levels deep writes to variable 2.
        addLine( "#a.visit(%c, %c);", id, name, value );
    }

    @Override
    public void visitEnum( final String name, final String desc, final String value )
    {
        addLine( "#a.visitEnum(%c, %c, %c);", id, name, desc, value );
    }

    @Override
    public AsmPrinter visitAnnotation( final String name, final String desc )
    {
        indent( OPEN );
        // Arguments follow the placeholders in order: id + 1 names the new variable and id the one
        // it is called on. From a printer with id 0 this declares variable 1 on variable 0, and
        // the child gets id 1, so the nested values go to variable 1.
        addLine( "AnnotationVisitor #a = #a.visitAnnotation(%c, %c);", id + 1, id, name, desc );
        AsmPrinter p = this.innerVisit( format.getAnnotationVisitor( id + 1 ), id + 1 );
        indent( CLOSE );
        return p;
    }

    @Override
    public AsmPrinter visitArray( final String name )
    {
        indent( OPEN );
        // Same numbering as visitAnnotation: the array's elements are written by a child with id +
        // 1.
        addLine( "AnnotationVisitor #a = #a.visitArray(%c);", id + 1, id, name );
        AsmPrinter p = this.innerVisit( format.getAnnotationVisitor( id + 1 ), id + 1 );
        indent( CLOSE );
        return p;
    }

    @Override
    public void visitAnnotationEnd()
    {
        addLine( "#a.visitEnd();", id );
    }

    @Override
    public AsmPrinter visitFieldAnnotation( final String desc, final boolean visible )
    {
        return this.visitAnnotation( desc, visible );
    }

    @Override
    public void visitFieldAttribute( final Attribute attr )
    {
        this.visitAttribute( attr );
    }

    @Override
    public void visitFieldEnd()
    {
        addLine( "#v.visitEnd();" );
    }

    @Override
    public AsmPrinter visitAnnotationDefault()
    {
        indent( OPEN );
        // Reuses the id-0 variable declared in visit; the child printer also gets id 0.
        addLine( "#a = #v.visitAnnotationDefault();", 0 );
        AsmPrinter p = this.innerVisit( format.getAnnotationVisitor( 0 ), 0 );
        indent( CLOSE );
        return p;
    }

    @Override
    public AsmPrinter visitMethodAnnotation( final String desc, final boolean visible )
    {
        return this.visitAnnotation( desc, visible );
    }

    @Override
    public AsmPrinter visitParameterAnnotation( final int parameter, final String desc, final boolean visible )
    {
        indent( OPEN );
        addLine( "#a = #v.visitParameterAnnotation(%i, %c, %i);", 0, parameter, desc, visible );
        AsmPrinter p = this.innerVisit( format.getAnnotationVisitor( 0 ), 0 );
        indent( CLOSE );
        return p;
    }

    @Override
    public void visitMethodAttribute( final Attribute attr )
    {
        this.visitAttribute( attr );
    }

    @Override
    public void visitCode()
    {
        addLine( "#v.visitCode();" );
    }

    @Override
    public void visitFrame( final int type, final int nLocal, final Object[] local,
                            final int nStack, final Object[] stack )
    {
        // Like the other callbacks that involve labels, this formats directly in the buffer so
        // that labels reach its label table before the call text is formatted; the closing newline
        // is therefore appended by hand.
        buffer.reset();
        buffer.append( "#v.visitFrame(" );

        switch ( type ) {
            case Opcodes.F_NEW:
            case Opcodes.F_FULL:
                // Frame entries for uninitialized values are Label objects, so both arrays are
                // passed to the label table before formatting.
                buffer.labels().declare( nLocal, local );
                buffer.labels().declare( nStack, stack );

                if ( type == Opcodes.F_NEW ) {
                    buffer.append( "Opcodes.F_NEW, " );
                } else {
                    buffer.append( "Opcodes.F_FULL, " );
                }
                // The argument order shows that each %F takes a count and then the array, so
                // nLocal and nStack each appear twice: once for %i and once for %F.
                buffer.append(
                        "%i, new Object[] { %F }, %i, new Object[] { %F }",
                        nLocal, nLocal, local, nStack, nStack, stack );
                break;
            case Opcodes.F_APPEND:
                buffer.labels().declare( nLocal, local );
                buffer.append( "Opcodes.F_APPEND, %i, new Object[] { %F }, 0, null", nLocal, nLocal, local );
                break;
            case Opcodes.F_CHOP:
                // F_CHOP carries only the number of removed locals, so both arrays are written as
                // null.
                buffer.append( "Opcodes.F_CHOP, %i, null, 0, null", nLocal );
                break;
            case Opcodes.F_SAME:
                buffer.append( "Opcodes.F_SAME, 0, null, 0, null" );
                break;
            case Opcodes.F_SAME1:
                // F_SAME1 has exactly one stack entry, so the count is fixed at 1.
                buffer.labels().declare( 1, stack );
                buffer.append( "Opcodes.F_SAME1, 0, null, 1, new Object[] { %F }", 1, stack );
                break;
            default:
                throw new AssertionError( "unsupported frame type: " + type );
        }

        buffer.append( ");\n" );

        text.add( buffer.toString() );
    }

    @Override
    public void visitInsn( final int opcode )
    {
        addLine( "#v.visitInsn(%o);", opcode );
    }

    @Override
    public void visitIntInsn( final int opcode, final int operand )
    {
        // For NEWARRAY the operand is an array type code printed through Printer.TYPES as its
        // constant name; for example, 10 gives T_INT. For other opcodes it is printed as a number.
        final Object opstr = opcode == Opcodes.NEWARRAY ? TYPES[operand] : Integer.valueOf( operand );
        addLine( "#v.visitIntInsn(%o, %i);", opcode, opstr );
    }

    @Override
    public void visitVarInsn( final int opcode, final int var )
    {
        addLine( "#v.visitVarInsn(%o, %i);", opcode, var );
    }

    @Override
    public void visitTypeInsn( final int opcode, final String type )
    {
        addLine( "#v.visitTypeInsn(%o, %c);", opcode, type );
    }

    @Override
    public void visitFieldInsn( final int opcode, final String owner, final String name,
                                final String desc )
    {
        addLine( "#v.visitFieldInsn(%o, %c, %c, %c);", opcode, owner, name, desc );
    }

    @Override
    public void visitMethodInsn( final int opcode, final String owner, final String name,
                                 final String desc, final boolean itf )
    {
        addLine( "#v.visitMethodInsn(%o, %c, %c, %c, %i);", opcode, owner, name, desc, itf );
    }

    @Override
    public void visitInvokeDynamicInsn( final String name, final String desc, final Handle bsm,
                                        final Object... bsmArgs )
    {

        addLine( "#v.visitInvokeDynamicInsn(%c, %c, %c, new Object[]{ %C });", name, desc, bsm, bsmArgs );
    }

    @Override
    public void visitJumpInsn( final int opcode, final Label label )
    {
        buffer.reset();
        // The target label is handed to the label table before the call text, the same order used
        // by visitLabel and by the switch and try-catch callbacks.
        buffer.labels().declare( label );
        buffer.append( "#v.visitJumpInsn(%o, %l);\n", opcode, label );

        text.add( buffer.toString() );
    }

    @Override
    public void visitLabel( final Label label )
    {

        buffer.reset();
        buffer.labels().declare( label );
        buffer.append( "#v.visitLabel(%l);\n", label );

        text.add( buffer.toString() );
    }

    @Override
    public void visitLdcInsn( final Object cst )
    {

        addLine( "#v.visitLdcInsn(%c);", cst );
    }

    @Override
    public void visitIincInsn( final int var, final int increment )
    {
        addLine( "#v.visitIincInsn(%i, %i);", var, increment );
    }

    @Override
    public void visitTableSwitchInsn( final int min, final int max, final Label dflt,
                                      final Label... labels )
    {
        buffer.reset();
        buffer.labels().declare( labels );
        buffer.labels().declare( dflt );
        buffer.append( "#v.visitTableSwitchInsn(%i, %i, %l, new Label[] { %L });\n", min, max, dflt, labels );

        text.add( buffer.toString() );
    }

    @Override
    public void visitLookupSwitchInsn( final Label dflt, final int[] keys,
                                       final Label[] labels )
    {
        buffer.reset();
        buffer.labels().declare( labels );
        buffer.labels().declare( dflt );
        buffer.append( "#v.visitLookupSwitchInsn(%l, new int[] { %I }, new Label[] { %L });\n", dflt, keys, labels );

        text.add( buffer.toString() );
    }

    @Override
    public void visitMultiANewArrayInsn( final String desc, final int dims )
    {
        addLine( "#v.visitMultiANewArrayInsn(%c, %i);", desc, dims );
    }

    @Override
    public void visitTryCatchBlock( final Label start, final Label end,
                                    final Label handler, final String type )
    {
        buffer.reset();
        // declare returns the label table, which lets the three labels be chained.
        buffer.labels().declare( start ).declare( end ).declare( handler );
        buffer.append( "#v.visitTryCatchBlock(%l, %l, %l, %c);\n", start, end, handler, type );

        text.add( buffer.toString() );
    }

    @Override
    public void visitLocalVariable( final String name, final String desc,
                                    final String signature, final Label start, final Label end,
                                    final int index )
    {
        // Asmifier reads classes with ClassReader.SKIP_DEBUG, so on that path this method and
        // visitLineNumber are not called.
        addLine( "#v.visitLocalVariable(%c, %c, %c, %l, %l, %i);", name, desc, signature, start, end, index );
    }

    @Override
    public void visitLineNumber( final int line, final Label start )
    {
        addLine( "#v.visitLineNumber(%i, %l);", line, start );
    }

    @Override
    public void visitMaxs( final int maxStack, final int maxLocals )
    {
        addLine( "#v.visitMaxs(%i, %i);", maxStack, maxLocals );
    }

    @Override
    public void visitMethodEnd()
    {
        addLine( "#v.visitEnd();" );
    }

    /**
     * Common target for class, field and method annotations; the visible flag is printed through
     * %i.
     */
    public AsmPrinter visitAnnotation( final String desc, final boolean visible )
    {
        indent( OPEN );
        addLine( "#a = #v.visitAnnotation(%c, %i);", 0, desc, visible );
        AsmPrinter p = this.innerVisit( format.getAnnotationVisitor( 0 ), 0 );
        indent( CLOSE );
        return p;
    }

    public void visitAttribute( final Attribute attr )
    {
        if ( format.writeComments() ) {
            addLine( "// ATTRIBUTE %i", attr.type );
        }
        // Only ASMifierSupport attributes produce construction code, inside their own block.
        // Other attributes leave at most the comment.
        if ( attr instanceof ASMifierSupport ) {
            indent( OPEN );
            addLine( "%m#v.visitAttribute(attr);", attr );
            indent( CLOSE );
        }
    }

    /**
     * A positive value adds that many opening braces and a negative value that many closing ones;
     * zero adds nothing, and only one of the two loops runs.
     */
    protected void indent( int indent )
    {
        for ( int i = 0; i < indent; i++ ) {
            this.text.add( "{\n" );
        }
        for ( int i = indent; i < 0; i++ ) {
            this.text.add( "}\n" );
        }
    }

    protected AsmPrinter innerVisit( String name, int id )
    {
        // The child shares the format but owns its buffer. Adding its list object, rather than its
        // current contents, makes the child's later output print at this position.
        AsmPrinter asmifier = new AsmPrinter( this.format, name, id );
        text.add( asmifier.getText() );
        return asmifier;
    }

    protected void addLine( final String format, final Object... arguments )
    {
        // Each call becomes its own entry in the text list, always ending in a newline.
        buffer.reset();
        buffer.append( format, arguments );
        buffer.append( "\n" );
        text.add( buffer.toString() );
    }

}
