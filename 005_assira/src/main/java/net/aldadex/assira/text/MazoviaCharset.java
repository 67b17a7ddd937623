package net.aldadex.assira.text;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.spi.CharsetProvider;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.aldadex.assira.collection.sets.OpenSet;

/**
 * Charset provider exposing a single charset, "mazovia", under its primary name and the listed
 * aliases.
 */
@SuppressWarnings("PMD")
public class MazoviaCharset extends CharsetProvider {

    private static final String NAME = "mazovia";
    private static final String[] NAMES = { "cp-896", "cp896", "cp620", "cp-620", "cp790", "cp-790" };

    static final MCharset CHARSET = new MCharset();
    
    private static final Set<String> NAMES_SET = new OpenSet<>(NAMES);
    private static final List<Charset> CHARSETS = Arrays.asList(CHARSET);

	@Override
	public Iterator<Charset> charsets() {
		return CHARSETS.iterator();
	}

	@Override
	public Charset charsetForName(String charsetName) {
        // The primary name is matched case-insensitively; aliases are lowercased and trimmed
        // before lookup, so " CP620 " resolves too. A null name throws here rather than returning
        // null.
        if (NAME.equalsIgnoreCase(charsetName)) {
            return CHARSETS.get(0);
        }
        
        if (NAMES_SET.contains(charsetName.toLowerCase(Locale.ROOT).trim())) {
            return CHARSETS.get(0);
        }
        
        // Returning null for unknown names is what the provider contract expects, letting other
        // providers be consulted.
        return null;
    }


	static private class MCharset extends Charset {
	
	    public MCharset() {
	        super(NAME, NAMES);
	    }
	
	    @Override
	    public boolean contains(Charset cs) {
	        // A charset only contains itself; no other charset is treated as a subset.
	        return cs.equals(this);
	    }
	
	    @Override
	    public CharsetEncoder newEncoder() {
	        return new MEncoder(this);
	    }
	
	    @Override
	    public CharsetDecoder newDecoder() {
	        return new MDecoder(this);
	    }
	}

	
	/**
	 * Pairs of {Unicode char, single-byte code}. Both columns must stay unique, because encoding
	 * scans column 0 and decoding scans column 1 and each takes the first match.
	 */
	private static final char[][] CHARMAP = {
		{ '\u0104', '\u008F' },   /* LATIN CAPITAL LETTER A WITH OGONEK           */
		{ '\u0105', '\u0086' },   /* LATIN SMALL LETTER A WITH OGONEK             */
		{ '\u0106', '\u0095' },   /* LATIN CAPITAL LETTER C WITH ACUTE            */
		{ '\u0107', '\u008D' },   /* LATIN SMALL LETTER C WITH ACUTE              */
		{ '\u0118', '\u0090' },   /* LATIN CAPITAL LETTER E WITH OGONEK           */
		{ '\u0119', '\u0091' },   /* LATIN SMALL LETTER E WITH OGONEK             */
		{ '\u0141', '\u009C' },   /* LATIN CAPITAL LETTER L WITH STROKE           */
		{ '\u0142', '\u0092' },   /* LATIN SMALL LETTER L WITH STROKE             */
		{ '\u0143', '\u00A5' },   /* LATIN CAPITAL LETTER N WITH ACUTE            */
		{ '\u0144', '\u00A4' },   /* LATIN SMALL LETTER N WITH ACUTE              */
		{ '\u00D3', '\u00A3' },   /* LATIN CAPITAL LETTER O WITH ACUTE            */
		{ '\u00F3', '\u00A2' },   /* LATIN SMALL LETTER O WITH ACUTE              */
		{ '\u015A', '\u0098' },   /* LATIN CAPITAL LETTER S WITH ACUTE            */
		{ '\u015B', '\u009E' },   /* LATIN SMALL LETTER S WITH ACUTE              */
		{ '\u0179', '\u00A0' },   /* LATIN CAPITAL LETTER Z WITH ACUTE            */
		{ '\u017A', '\u00A6' },   /* LATIN SMALL LETTER Z WITH ACUTE              */
		{ '\u017B', '\u00A1' },   /* LATIN CAPITAL LETTER Z WITH DOT ABOVE        */
		{ '\u017C', '\u00A7' },   /* LATIN SMALL LETTER Z WITH DOT ABOVE          */  	
	};


	static private class MEncoder extends CharsetEncoder {

	    public MEncoder(Charset cs) {
	        // One byte per char on average and at most, so the output needs exactly as many bytes
	        // as input chars.
	        super(cs, 1f, 1f);
	    }

	    @Override
	    protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
	        while (in.hasRemaining()) {
	            // Returning OVERFLOW before consuming lets the caller drain the output buffer and
	            // call again without losing a char.
	            if (out.remaining() < 1) {
	                return CoderResult.OVERFLOW;
	            }

	             // A char whose code is above 0xFF, or an unmapped char whose code is the byte of a
	             // Polish letter, has no single byte and is reported as unmappable without being
	             // consumed.
	             char u = in.get(in.position());
	             char c = encodeChar(u);
	             if (c > 0xff || (c == u && isCode(c))) {
	                 return CoderResult.unmappableForLength(1);
	             }
	             in.get();
	             out.put((byte) c);
	        }
	        return CoderResult.UNDERFLOW;
	    }
	    
	    private char encodeChar(char c) {
	    	for (char[] m : CHARMAP) {
	    		if (c == m[0]) return m[1];
	    	}
	    	// Unmapped chars pass through as-is, so ASCII and other code points below 0x100 keep
	    	// their value.
	    	return c;
	    }

	    private boolean isCode(char c) {
	    	for (char[] m : CHARMAP) {
	    		if (c == m[1]) return true;
	    	}
	    	return false;
	    }
	}

	static private class MDecoder extends CharsetDecoder {

	    public MDecoder(Charset cs) {
	        super(cs, 1f, 1f);
	    }

	    @Override
	    protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
	        while (in.hasRemaining()) {
	            // OVERFLOW is returned before reading, so no input byte is consumed without being
	            // written.
	            if (out.remaining() < 1) {
	                return CoderResult.OVERFLOW;
	            }
	
	            // Masking with 0xff makes the signed byte unsigned, so byte 0x8F becomes 143 and
	            // not -113 before the table lookup.
	            out.put(decodeChar((char)(in.get() & 0xff)));
	        }
	        return CoderResult.UNDERFLOW;
	    }
	    
	    private char decodeChar(char c) {
	    	for (char[] m : CHARMAP) {
	    		if (c == m[1]) return m[0];
	    	}
	    	// Bytes not in the table decode to the char with the same number, e.g. 0x41 to 'A'.
	    	return c;
	    }
	}

}
