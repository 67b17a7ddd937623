/*
 * Converts between JVM internal names, type descriptors and Java classes in both directions, and
 * renders access flags, frame types and class versions as Java source tokens. Descriptors are
 * resolved to Class objects through vm2class, which recurses on array prefixes and loads object
 * types via ClassUtils. It throws IReflectiveException when a name cannot be loaded or a letter is
 * unknown. vm2classlist and VMClass build on vm2class, while class2vm and the sig methods go from
 * classes back to descriptors. AccessBuilder turns a flag word into modifiers and a type keyword,
 * reading marker bits above the JVM flags.
 */
package net.aldadex.assira.asm;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.objectweb.asm.Opcodes;
import net.aldadex.assira.generic.ValueUtils;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IReflectiveException;
import net.aldadex.assira.reflection.impl.AClass;
import net.aldadex.assira.reflection.util.ClassUtils;

/**
 * Package utils
 */
public final class AsmUtils
{

    /**
     * Each match is one type descriptor: any number of '[' followed by either an object type
     * up to its first ';' or one capital letter. Characters such as '(' and ')' match nothing and
     * are skipped.
     */
    private static final Pattern RE_VMTYPE = Pattern.compile( "\\[*(L.+?;|[A-Z])" );

    private AsmUtils()
    {
        //NOP
    }

    /**
     * IClass built from a generic signature fragment such as
     * "Ljava/util/List<Ljava/lang/String;>;". Wildcards and type variables keep a name but no
     * Class, so raw falls back to Object.
     */
    static final class VMClass extends AClass<Object>
    {

        /**
         * Resolved class, or null for a wildcard, a type variable or a parameterised head that
         * does not start with L.
         */
        private final Class<?> type;
        private final String name;
        /**
         * Type arguments in source order; empty when there are none.
         */
        private final List<IClass<?>> params;

        VMClass( String sigType )
        {
            // '*' becomes "?;" so that an unbounded wildcard ends in ';' like every other argument
            // and parseTail can split on it. '+' and '-' are dropped, so a bounded wildcard such
            // as +Ljava/lang/Number; is read as its bound class.
            final String vmType = sigType.replaceAll( "\\*", "?;" ).replaceAll( "[\\+\\-]", "" );
            int offset = vmType.indexOf( '<' );

            if ( offset != -1 ) {
                // Example: Ljava/util/List<Ljava/lang/String;>; gives the head Ljava/util/List;,
                // which resolves to List with name "List". The tail Ljava/lang/String; is the text
                // between the first '<' and the last '>'.
                String head = vmType.substring( 0, offset ) + ";";

                if ( head.startsWith( "L" ) ) {
                    this.type = vm2class( head );
                    this.name = type.getSimpleName();
                } else {
                    this.name = head;
                    this.type = null;
                }

                String tail = vmType.substring( offset + 1, vmType.lastIndexOf( '>' ) );
                this.params = parseTail( tail );
            } else if ( vmType.startsWith( "?" ) ) {
                this.type = null;
                this.name = "?";
                this.params = Collections.emptyList();
            } else if ( vmType.startsWith( "T" ) ) {
                this.type = null;
                // A type variable such as TE; keeps only the text between 'T' and the trailing
                // ';', here E.
                this.name = vmType.substring( 1, vmType.length() - 1 );
                this.params = Collections.emptyList();
            } else {
                this.type = vm2class( vmType );
                this.name = this.type.getSimpleName();
                this.params = Collections.emptyList();
            }

        }

        /**
         * Splits at each ';' found outside angle brackets and re-adds the ';' to each piece. For
         * Ljava/lang/String;Ljava/util/Map<TK;TV;>; the ';' after String is at depth 0 and yields
         * one piece. The ';' in TK; and TV; are at depth 1 and are skipped, and the final ';'
         * yields Ljava/util/Map<TK;TV;>;, which is parsed recursively. Text after the last
         * top-level ';' is dropped.
         */
        private List<IClass<?>> parseTail( String tail )
        {
            List<IClass<?>> parts = new LinkedList<>();

            int last = 0;
            int deep = 0;
            for ( int i = 0; i < tail.length(); ++i ) {
                if ( tail.charAt( i ) == '<' ) {
                    deep++;
                }
                if ( tail.charAt( i ) == '>' ) {
                    deep--;
                }

                if ( tail.charAt( i ) == ';' && deep == 0 ) {
                    parts.add( new VMClass( tail.substring( last, i ) + ";" ) );
                    last = i + 1;
                }
            }
            return parts;
        }

        @Override
        public String name()
        {
            return name;
        }

        @Override
        public Class<?> raw()
        {
            return ValueUtils.or( type, Object.class );
        }

        @Override
        public List<IClass<?>> params()
        {
            return params;
        }

        @Override
        public boolean isParameterized()
        {
            return params != null && params.size() > 0;
        }

        public boolean isResolved()
        {
            return type != null;
        }

        @Override
        public Type reflective()
        {
            // An unresolved wildcard or type variable gives a symbolic type of its name, no
            // arguments gives the raw class, and anything else gives a parameterised Type.
            if ( !this.isResolved() ) {
                return IClass.symbolic( name ).reflective();
            }

            if ( !this.isParameterized() ) {
                return this.raw();
            }

            return IClass.generic( type, params.toArray( new IClass<?>[0] ) ).reflective();
        }

    }

    public static IClass<?> vm2generic( String vmtype )
    {
        return new VMClass( vmtype );
    }

    /**
     * Dotted class name to internal name, for example java.lang.String to java/lang/String; p2name
     * does the reverse.
     */
    public static String class2p( String fqname )
    {
        return fqname.replace( '.', '/' );
    }

    public static String class2p( Class<?> clazz )
    {
        return clazz.getName().replace( '.', '/' );
    }

    public static String p2name( String path )
    {
        return path.replace( '/', '.' );
    }

    /**
     * Throws IReflectiveException when the class cannot be loaded.
     */
    public static Class<?> p2class( String path )
    {
        return forName( p2name( path ) );
    }

    /**
     * Takes a field descriptor. For example, "[[I" gives int[][] by resolving the component
     * recursively and taking the class of an empty array of it. An unknown letter throws
     * IReflectiveException.
     */
    public static Class<?> vm2class( String vmtype )
    {
        if ( vmtype.startsWith( "[" ) ) {
            Class<?> vmclass = vm2class( vmtype.substring( 1 ) );
            Object array = Array.newInstance( vmclass, 0 );
            return array.getClass();
        }

        // Both the leading L and the trailing ';' are required; an object type without its ';'
        // falls through to the exception below.
        if ( vmtype.startsWith( "L" ) && vmtype.endsWith( ";" ) ) {
            return forName( vmtype.substring( 1, vmtype.length() - 1 ).replace( '/', '.' ) );
        }
        if ( "Z".equals( vmtype ) ) {
            return boolean.class;
        }
        if ( "B".equals( vmtype ) ) {
            return byte.class;
        }
        if ( "C".equals( vmtype ) ) {
            return char.class;
        }
        if ( "S".equals( vmtype ) ) {
            return short.class;
        }
        if ( "I".equals( vmtype ) ) {
            return int.class;
        }
        if ( "J".equals( vmtype ) ) {
            return long.class;
        }
        if ( "F".equals( vmtype ) ) {
            return float.class;
        }
        if ( "D".equals( vmtype ) ) {
            return double.class;
        }
        if ( "V".equals( vmtype ) ) {
            return void.class;
        }
        throw new IReflectiveException( "Illegall type: " + vmtype );
    }

    private static Class<?> forName( String name )
    {
        // ClassUtils.forName returns an Optional, and an empty one becomes an IReflectiveException
        // naming the class.
        return ClassUtils.forName( name ).orElseThrow( () -> new IReflectiveException( "Unknown class name: " + name ) );
    }

    /**
     * Resolves every type in a descriptor, including the return type of a method descriptor:
     * (I[Ljava/lang/String;)V gives int, String[] and void, in that order.
     */
    public static List<Class<?>> vm2classlist( String vmtypes )
    {
        List<Class<?>> ret = new ArrayList<>();
        Matcher hit = RE_VMTYPE.matcher( vmtypes );
        while ( hit.find() ) {
            ret.add( vm2class( hit.group( 0 ) ) );
        }
        return ret;
    }

    /**
     * Inverse of vm2class. Primitives are checked before isArray, since the last line would
     * otherwise turn int into "Lint;". Arrays recurse, so String[][] gives [[Ljava/lang/String;.
     */
    public static String class2vm( Class<?> clazz )
    {
        if ( boolean.class.equals( clazz ) ) {
            return "Z";
        }
        if ( byte.class.equals( clazz ) ) {
            return "B";
        }
        if ( char.class.equals( clazz ) ) {
            return "C";
        }
        if ( short.class.equals( clazz ) ) {
            return "S";
        }
        if ( int.class.equals( clazz ) ) {
            return "I";
        }
        if ( long.class.equals( clazz ) ) {
            return "J";
        }
        if ( float.class.equals( clazz ) ) {
            return "F";
        }
        if ( double.class.equals( clazz ) ) {
            return "D";
        }
        if ( void.class.equals( clazz ) ) {
            return "V";
        }
        if ( clazz.isArray() ) {
            return "[" + class2vm( clazz.getComponentType() );
        }
        return "L" + clazz.getName().replace( '.', '/' ) + ";";
    }

    /**
     * Concatenates the descriptors with no parentheses; for example, {int, String} gives
     * ILjava/lang/String;.
     */
    public static String sig( Class<?>[] types )
    {
        StringBuilder builder = new StringBuilder();
        for ( Class<?> param : types ) {
            builder.append( class2vm( param ) );
        }
        return builder.toString();
    }

    /**
     * Builds a method descriptor: parameters int and String with return type void give
     * (ILjava/lang/String;)V.
     */
    public static String sig( Class<?> ret, Class<?>[] params )
    {
        StringBuilder builder = new StringBuilder();
        builder.append( '(' );
        for ( Class<?> param : params ) {
            builder.append( class2vm( param ) );
        }
        builder.append( ')' );
        builder.append( class2vm( ret ) );
        return builder.toString();
    }

    public static String sig( Method method )
    {
        return sig( method.getReturnType(), method.getParameterTypes() );
    }

    public static String access2decl( int access )
    {
        return new AccessBuilder( access ).result();
    }

    /**
     * Maps the frame type codes 0 to 6, which ASM uses for Opcodes.TOP through
     * Opcodes.UNINITIALIZED_THIS, to their source names; any other value throws AssertionError.
     */
    public static String frame2decl( int frame )
    {
        switch ( frame ) {
            case 0:
                return "Opcodes.TOP";
            case 1:
                return "Opcodes.INTEGER";
            case 2:
                return "Opcodes.FLOAT";
            case 3:
                return "Opcodes.DOUBLE";
            case 4:
                return "Opcodes.LONG";
            case 5:
                return "Opcodes.NULL";
            case 6:
                return "Opcodes.UNINITIALIZED_THIS";
            default:
                throw new AssertionError( "Unsupported frame int value: " + frame );

        }
    }

    /**
     * Versions 1.1 to 1.7 get their Opcodes constant name without the class prefix; any other
     * value, such as Opcodes.V1_8, is written as a decimal number.
     */
    public static String version2decl( int version )
    {
        switch ( version ) {
            case Opcodes.V1_1:
                return "V1_1";
            case Opcodes.V1_2:
                return "V1_2";
            case Opcodes.V1_3:
                return "V1_3";
            case Opcodes.V1_4:
                return "V1_4";
            case Opcodes.V1_5:
                return "V1_5";
            case Opcodes.V1_6:
                return "V1_6";
            case Opcodes.V1_7:
                return "V1_7";
            default:
                return Integer.toString( version, 10 );
        }
    }

    /**
     * Besides the JVM access flags, the value may carry the printer's own markers:
     * 0x40000 for a class, 0x80000 for a field and 0x100000 for an inner class.
     */
    private static final class AccessBuilder
    {

        private final int access;
        private final StringBuilder builder;
        /**
         * True while no space is needed before the next keyword: at the start, and right after a
         * comment word.
         */
        private boolean empty;
        private boolean comment;

        AccessBuilder( int access )
        {
            this.access = access;
            this.builder = new StringBuilder();
            this.empty = true;
            this.comment = false;
        }

        @SuppressWarnings({"PMD.CyclomaticComplexity", "PMD.NcssCount"})
        String result()
        {
            // 0xC0000 covers the class and field markers. ACC_BRIDGE and ACC_VARARGS share their
            // bits with ACC_VOLATILE and ACC_TRANSIENT, so they are read as bridge or var-args
            // only when neither marker is set.
            if ( has( Opcodes.ACC_BRIDGE ) && !has( 0xC0000 ) ) {
                comment( "brigde" );
            }
            if ( has( Opcodes.ACC_VARARGS ) && !has( 0xC0000 ) ) {
                comment( "var-args" );
            }
            if ( has( Opcodes.ACC_SYNTHETIC ) ) {
                comment( "synthethic" );
            }
            if ( has( Opcodes.ACC_DEPRECATED ) ) {
                comment( "deprecated" );
            }

            if ( has( Opcodes.ACC_PUBLIC ) ) {
                append( "public" );
            }
            if ( has( Opcodes.ACC_PRIVATE ) ) {
                append( "private" );
            }
            if ( has( Opcodes.ACC_PROTECTED ) ) {
                append( "protected" );
            }
            if ( has( Opcodes.ACC_STATIC ) ) {
                append( "static" );
            }
            if ( has( Opcodes.ACC_ABSTRACT ) ) {
                append( "abstract" );
            }
            if ( has( Opcodes.ACC_FINAL ) ) {
                append( "final" );
            }
            // ACC_SYNCHRONIZED shares its bit with ACC_SUPER, so with the class marker set the bit
            // is not printed as synchronized.
            if ( has( Opcodes.ACC_SYNCHRONIZED ) && !has( 0x40000 ) ) {
                append( "synchronized" );
            }
            if ( has( Opcodes.ACC_VOLATILE ) && has( 0x80000 ) ) {
                append( "volatile" );
            }
            if ( has( Opcodes.ACC_TRANSIENT ) && has( 0x80000 ) ) {
                append( "transient" );
            }
            if ( has( Opcodes.ACC_NATIVE ) && !has( 0xC0000 ) ) {
                append( "native" );
            }
            if ( has( Opcodes.ACC_STRICT ) ) {
                append( "strictfp" );
            }

            // has is true when any bit matches, so 0x1C0000 accepts any of the three markers and
            // 0x140000 accepts either the class or the inner-class marker. At most one type
            // keyword is written, checked in this order.
            if ( has( Opcodes.ACC_ENUM ) && has( 0x1C0000 ) ) {
                append( "enum" );
            } else if ( has( Opcodes.ACC_ANNOTATION ) && has( 0x140000 ) ) {
                append( "@interface" );
            } else if ( has( Opcodes.ACC_INTERFACE ) ) {
                append( "interface" );
            } else if ( has( 0x140000 ) ) {
                append( "class" );
            }

            if ( comment ) {
                builder.append( " */" );
            }
            return builder.toString();
        }

        private void append( CharSequence value )
        {
            if ( comment ) {
                builder.append( " */ " );
            }
            if ( !empty ) {
                builder.append( " " );
            }
            builder.append( value );
            empty = false;
            comment = false;
        }

        private void comment( CharSequence value )
        {
            if ( !comment ) {
                builder.append( "/* " );
            } else {
                builder.append( " " );
            }
            builder.append( value );
            comment = true;
            empty = true;
        }

        private boolean has( int value )
        {
            return ( access & value ) != 0;
        }

    }

}
