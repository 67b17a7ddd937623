/*
 * Compiles a template once into tokens that can both format a context into text and parse text
 * back into a context. The constructor splits the pattern with the dialect's opattern into literal
 * FString pieces and expression tokens taken from the locale. It keeps the expression tokens, in
 * pattern order, as parsers. It also builds scanre: the escaped literal text with each expression
 * replaced by its parser's regex. parse() matches a line against scanre and hands the groups to
 * the parsers in that same order. Serialization stores only the locale name, pattern and dialect,
 * and compiles again on read.
 */
package net.aldadex.assira.text;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.aldadex.assira.generic.CompareUtils;
import net.aldadex.assira.generic.HashUtils;
import net.aldadex.assira.reflection.ResolveException;

@SuppressFBWarnings("SE_BAD_FIELD")
public class ResolveFormat implements Serializable
{

	private static final long serialVersionUID = 1L;
	private static final Pattern REGEX_SPECIAL = Pattern.compile("([\\\\*+\\[\\]()\\$.?\\^|])");

	private final ResolveLocale   locale;
	private final ResolveDialect  dialect;
	private final String pattern;
	private final Token[] tokens;
	private final Token[] parsers;
	private final Pattern scanre;

	ResolveFormat(ResolveLocale locale, ResolveDialect dialect, String pattern)
	{
		this.locale = locale;
		this.dialect = dialect;
		this.pattern = pattern;

		List<Token> itokens = new ArrayList<>();
		List<Token> iparsers = new ArrayList<>();

		Matcher hit = dialect.opattern().matcher(pattern);
		int last = 0;

		while (hit.find()) {
			// Opening and closing delimiters must have equal length: in the handlebars dialect
			// "{{a}}" passes, but "{{a}}}" takes "}}}" as its closing group and throws.
			if (hit.group(1).length() != hit.group(5).length()) {
				throw new IllegalArgumentException("Unbalanced expression delimiters: \"" + hit.group(0) + "\"");
			}

			if ((hit.start() - last) > 0) {
				String text = pattern.substring(last, hit.start());
				itokens.add(new FString(text));

			}

			// Groups 3 and 4 are null when the optional parts are absent.
			Token token = locale.get(dialect.strategy(), hit.group(2), hit.group(3), hit.group(4));
			itokens.add(token);
			iparsers.add(token);
			last = hit.end();
		}

		if (last < pattern.length()) {
			String text = pattern.substring(last);
			itokens.add(new FString(text));
		}

		tokens = itokens.toArray(new Token[itokens.size()]);
		parsers = iparsers.toArray(new Token[iparsers.size()]);

		int index[] = { 0 };

		// scanning regex: escaped literal text with each expression replaced by its parser's regex
		String p = REGEX_SPECIAL.matcher(pattern).replaceAll("\\\\$1");
		// Relies on ipattern hitting the same expressions in the same order as opattern did, so
		// the n-th replacement takes the n-th parser's regex; the one-element array is a counter
		// the lambda can change.
		String p2 = StringUtils.replace(p, dialect.ipattern(), h -> parsers[index[0]++].regex());

		// In the other dialects every { and } left in the built regex is escaped, so it is matched
		// as a literal character.
		if (dialect != ResolveDialect.DEFAULT) {
			p2 = p2.replaceAll("([{}])", "\\\\$1");
		}

		scanre = Pattern.compile(p2);
	}

	public static ResolveFormat compile(String pattern)
	{
		return ResolveLocale.getDefault().compile(pattern);
	}

	public static ResolveFormat compile(String locale, String pattern)
	{
		return ResolveLocale.getInstance(locale).compile(pattern);
	}

	public static ResolveFormat compile(ResolveDialect dialect, String pattern)
	{
		return ResolveLocale.getDefault().compile(dialect, pattern);
	}

	public static ResolveFormat compile(ResolveDialect dialect, String locale, String pattern)
	{
		return ResolveLocale.getInstance(locale).compile(dialect, pattern);
	}

	public String pattern()
	{
		return pattern;
	}

	public ResolveLocale locale()
	{
		return locale;
	}

	public ResolveDialect dialect()
	{
		return dialect;
	}

	public String format(Object context)
	{
		try {
			return format(new StrBuilder(), context).toString();
		} catch (IOException cause) { // unreachable code
			throw new AssertionError("unreachable code", cause);
		}
	}

	/**
	 * The arguments array itself becomes the context that the expressions are resolved against.
	 */
	public String vformat(Object... arguments)
	{
		return format(arguments);
	}

	public <T extends Appendable> T format(T to, Object context) throws IOException
	{
		for (Token token : tokens) {
			// Tokens run in pattern order; literal pieces ignore the context.
			token.append(to, context);
		}

		return to;
	}

	public <T extends Appendable> T vformat(T to, Object... arguments) throws IOException
	{
		return format(to, arguments);
	}

	public void parse(String line, Object context)
	{
		Matcher hit = scanre.matcher(line);

		// The whole line must match, not just a part of it.
		if (!hit.matches()) {
			throw new IllegalArgumentException(
					"Expression does not match pattern: \"" + this.pattern + "\" "
					+ "expression: \"" + line + "\""
					+ "nregex: " + this.scanre.pattern());
		}

		try {
			int i = 0;
			// The i-th capturing group goes to the i-th parser, so each parser's regex must add
			// exactly one group to scanre; a ParseException stops the loop after earlier parsers
			// have already run.
			for (Token p : parsers) {
				i++;
				p.parse(hit.group(i), context);
			}
		} catch (ParseException cause) {
			throw new ResolveException(cause);
		}
	}

	/**
	 * Serializes only the locale name, dialect and pattern text; the tokens and regex are rebuilt
	 * when the object is read back.
	 */
	private Object writeReplace()
	{
		return new SResolveFormat(this.locale.name(), this.pattern, this.dialect);
	}

    @Override
	public int hashCode()
	{
		// The dialect is left out of both hashCode and equals, so two formats with the same locale
		// and pattern are equal whatever their dialect.
		return HashUtils.hashPair(locale, pattern);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		final ResolveFormat other = (ResolveFormat) obj;
		return (CompareUtils.equals(locale, other.locale)
				&& CompareUtils.equals(pattern, other.pattern));
	}

	/**
	 * Literal text between expressions; it is never added to parsers, so regex() and parse() are
	 * not reached.
	 */
	private static final class FString implements Token
	{

		private final String value;

		public FString(String value)
		{
			this.value = value;
		}

		@Override
		public void append(Appendable to, Object context) throws IOException
		{
			to.append(this.value);
		}

		@Override
		public String regex()
		{
			throw new UnsupportedOperationException("Unreachable code.");
		}

		@Override
		public void parse(String field, Object context)
		{
			throw new UnsupportedOperationException("Unreachable code.");
		}

	}

	private static class SResolveFormat implements Serializable
	{

		private static final long serialVersionUID = 1L;
		private final String dialect;
		private final String pattern;
		private final ResolveDialect syntax;

		/**
		 * With no dialect stored, readResolve compiles through the overload that takes no dialect.
		 */
		public SResolveFormat(String dialect, String pattern)
		{
			this(dialect, pattern, null);
		}

		public SResolveFormat(String dialect, String pattern, ResolveDialect syntax)
		{
			this.dialect = dialect;
			this.pattern = pattern;
			this.syntax = syntax;
		}

		private Object readResolve()
		{
			// The stored "dialect" value is treated as a locale name; when no dialect was stored,
			// the default dialect is used.
			if (syntax == null) {
				return ResolveFormat.compile(dialect, pattern);
			}
			return ResolveFormat.compile(syntax, dialect, pattern);
		}
	}

	/**
	 * Contract shared by literal pieces and expressions: append writes the formatted value, regex
	 * gives the pattern used to scan for it, and parse takes the matched field together with the
	 * context.
	 */
	interface Token
	{

		String regex();

		void append(Appendable to, Object context) throws IOException;

		void parse(String field, Object context) throws ParseException;
	}
}
