/*
 * Each constant pairs a ResolveStrategy with two regexes. opattern finds expressions in a raw
 * pattern, and ipattern finds the same expressions after the pattern text has been regex-escaped.
 * In both, group 1 is the opening delimiter, group 2 the expression name, groups 3 and 4 two
 * optional extra parts, and group 5 the closing delimiter.
 */
package net.aldadex.assira.text;

import java.util.regex.Pattern;

import net.aldadex.assira.reflection.ResolveStrategy;

public enum ResolveDialect
{

	DEFAULT(ResolveStrategy.FORMAT, "(\\{)(.+?)(?:,(.+?))?(?:,(.+?))?(\\})"),

	HANDLEBARS(ResolveStrategy.HANDLEBARS, "(\\{{2,3})(.+?)(?:/(.+?))?(?:/(.+?))?(\\}{2,3})"),

	// the input pattern matches expressions in the regex-escaped pattern text
	SHELL(ResolveStrategy.THROW, "\\$(\\{)(.+?)(?:,(.+?))?(?:,(.+?))?(\\})",
				                                   "\\\\\\$(\\{)(.+?)(?:,(.+?))?(?:,(.+?))?(\\})");

	private final Pattern opattern;
	private final Pattern ipattern;
	private final ResolveStrategy strategy;

	/**
	 * Used where escaping leaves the delimiters and separators untouched, so one regex can serve
	 * both roles.
	 */
	private ResolveDialect(ResolveStrategy strategy, String pattern)
	{
		this.strategy = strategy;
		this.opattern = Pattern.compile(pattern);
		this.ipattern = Pattern.compile(pattern);
	}

	private ResolveDialect(ResolveStrategy strategy, String opattern, String ipattern)
	{
		this.strategy = strategy;
		this.opattern = Pattern.compile(opattern);
		this.ipattern = Pattern.compile(ipattern);
	}

	public Pattern opattern()
	{
		return opattern;
	}

	public Pattern ipattern()
	{
		return ipattern;
	}

	public ResolveStrategy strategy()
	{
		return strategy;
	}

}
