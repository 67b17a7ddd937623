/*
 * Provides a single-byte charset named "mazovia", with the aliases in NAMES, to Java charset
 * lookup. CHARMAP is the one table used in both directions: the encoder scans it by Unicode letter
 * and the decoder by code. Any character or byte not listed maps to the same numeric value. The
 * encoder refuses characters that would decode to a different letter, so every character it
 * accepts comes back unchanged after decoding.
 */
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

public class MazoviaCharset extends CharsetProvider
{

	private static final String  NAME    = "mazovia";
	private static final String[] NAMES   = { "cp-896", "cp896", "cp620", "cp-620",
		"cp790", "cp-790", };
	/**
	 * Built during class initialisation from NAME and NAMES, so it must stay declared after both;
	 * every name this provider answers to returns this one instance.
	 */
	static final MCharset CHARSET = new MCharset();

	private static final Set<String> NAMES_SET = new OpenSet<>(NAMES);
	private static final List<Charset> CHARSETS = Arrays.asList(CHARSET);

	// unicode character -> mazovia code
	private static final char[][] CHARMAP = {
		{ 'Ą', 0x8f },
		{ 'ą', 0x86 },
		{ 'Ć', 0x95 },
		{ 'ć', 0x8d },
		{ 'Ę', 0x90 },
		{ 'ę', 0x91 },
		{ 'Ł', 0x9c },
		{ 'ł', 0x92 },
		{ 'Ń', 0xa5 },
		{ 'ń', 0xa4 },
		{ 'Ó', 0xa3 },
		{ 'ó', 0xa2 },
		{ 'Ś', 0x98 },
		{ 'ś', 0x9e },
		{ 'Ź', 0xa0 },
		{ 'ź', 0xa6 },
		{ 'Ż', 0xa1 },
		{ 'ż', 0xa7 },
	};

	@Override
	public Iterator<Charset> charsets()
	{
		return CHARSETS.iterator();
	}

	@Override
	public Charset charsetForName(String charsetName)
	{
		if (NAME.equalsIgnoreCase(charsetName)) {
			return CHARSETS.get(0);
		}

		// The primary name is compared ignoring case only, while aliases are also trimmed and
		// lower-cased with the root locale, so " CP896 " finds the charset; null tells the caller
		// this provider does not support the name.
		if (NAMES_SET.contains(charsetName.toLowerCase(Locale.ROOT).trim())) {
			return CHARSETS.get(0);
		}

		return null;
	}

	private static class MCharset extends Charset
	{

		public MCharset()
		{
			super(NAME, NAMES);
		}

		@Override
		public boolean contains(Charset cs)
		{
			// Only a charset equal to this one counts as contained.
			return cs.equals(this);
		}

		@Override
		public CharsetEncoder newEncoder()
		{
			return new MEncoder(this);
		}

		@Override
		public CharsetDecoder newDecoder()
		{
			return new MDecoder(this);
		}
	}

	private static class MEncoder extends CharsetEncoder
	{

		public MEncoder(Charset cs)
		{
			super(cs, 1.0f, 1.0f);
		}

		@Override
		protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out)
		{
			while (in.hasRemaining()) {
				// Output space is checked before reading, so an OVERFLOW leaves the next character
				// in the input for the following call.
				if (out.remaining() < 1) {
					return CoderResult.OVERFLOW;
				}

				char c = in.get();
				char e = encodeChar(c);

				// A char outside CHARMAP that is above 0xff, or whose value is a code used by a
				// Polish letter, has no byte of its own and is reported as unmappable.
				if (e == c && (c > 0xff || isCode(c))) {
					// Steps back so the rejected character stays in the input for the encoder's
					// error action. Example: 'ą' becomes 0x86 and 'A' stays 0x41, but a raw U+0086
					// is rejected, because byte 0x86 would decode to 'ą'.
					in.position(in.position() - 1);
					return CoderResult.unmappableForLength(1);
				}

				out.put((byte) (e & 0xff));
			}
			return CoderResult.UNDERFLOW;
		}

		private char encodeChar(char c)
		{
			for (char[] m : CHARMAP) {
				if (c == m[0]) {
					return m[1];
				}
			}

			return c;
		}

		private static boolean isCode(char c)
		{
			for (char[] m : CHARMAP) {
				if (c == m[1]) {
					return true;
				}
			}
			return false;
		}
	}

	private static class MDecoder extends CharsetDecoder
	{

		public MDecoder(Charset cs)
		{
			super(cs, 1.0f, 1.0f);
		}

		@Override
		protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out)
		{
			while (in.hasRemaining()) {
				if (out.remaining() < 1) {
					return CoderResult.OVERFLOW;
				}

				// Masks to 0..255 because Java bytes are signed; every byte decodes to some
				// character, so this loop never reports malformed input.
				char c = (char) (in.get() & 0xff);

				out.put(decodeChar(c));
			}
			return CoderResult.UNDERFLOW;
		}

		private char decodeChar(char c)
		{
			for (char[] m : CHARMAP) {
				if (c == m[1]) {
					return m[0];
				}
			}

			return c;
		}
	}

}
