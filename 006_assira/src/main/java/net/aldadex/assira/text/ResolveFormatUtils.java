/*
 * One-shot helpers that compile the pattern with the default locale on every call and then format
 * or parse once; a caller that reuses a pattern can keep the ResolveFormat from
 * ResolveFormat.compile instead.
 */
package net.aldadex.assira.text;

import java.io.IOException;

public final class ResolveFormatUtils
{

	private ResolveFormatUtils()
	{
	}

	public static String format(String pattern, Object context)
	{
		return ResolveFormat.compile(pattern).format(context);
	}

	public static String vformat(String pattern, Object... arguments)
	{
		// The arguments array is passed as the context object.
		return ResolveFormat.compile(pattern).format(arguments);
	}

	public static <T extends Appendable> T format(T to, String pattern, Object context) throws IOException
	{
		return ResolveFormat.compile(pattern).format(to, context);
	}

	public static <T extends Appendable> T vformat(T to, String pattern, Object... arguments) throws IOException
	{
		return ResolveFormat.compile(pattern).format(to, arguments);
	}

	public static void parse(String pattern, String line, Object context)
	{
		ResolveFormat.compile(pattern).parse(line, context);
	}

}
