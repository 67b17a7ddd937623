/*
 * Holds a list of FileFilter values and defines two filters that judge a File by its path, with
 * every backslash turned into '/' first. Each filter keeps an exclude set and an include set. Any
 * exclude hit rejects the file, then any include hit accepts it. A file that hits nothing is
 * accepted only when the include set is empty. Wildcard turns ';'-separated wildcards into regex
 * strings that must match the whole path, while Regex keeps Pattern objects that may match
 * anywhere in it. The builder methods return the filter itself, so calls can be chained.
 */
package net.aldadex.assira.io;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.aldadex.assira.text.StringUtils;

public final class FileFilters extends ArrayList<FileFilter> {

	private static final long serialVersionUID = 3L;

	public static class Wildcard extends FileFilter {

		private Set<String> include = new HashSet<>();
		private Set<String> exclude = new HashSet<>();

		public Wildcard() {
			super();
		}

		public Wildcard(Set<AcceptMode> mode) {
			super(mode);
		}

		public Wildcard(String description, Set<AcceptMode> mode) {
			super(description, mode);
		}

		/**
		 * Splits on ';', so include("*.txt;*.log") adds two patterns; String.split drops trailing
		 * empty pieces.
		 */
		public Wildcard include(String wildcards) {
			for (String wildcard : wildcards.split(";")) {
				this.include.add(w2p(wildcard));
			}
			return this;
		}

		public Wildcard exclude(String wildcards) {
			for (String wildcard : wildcards.split(";")) {
				this.exclude.add(w2p(wildcard));
			}
			return this;
		}

		/**
		 * Backslashes become '/', the text is regex-escaped, then an escaped '*' becomes ".*",
		 * which also spans '/' separators. The pattern may match the whole path or its last
		 * segments, so a bare name such as "a*.txt" matches a file in any folder.
		 */
		private static String w2p(String wildcard) {
			return "(?:.*/)?" + StringUtils.escapeRE(StringUtils.replace(wildcard, '\\', '/')).replace("\\*", ".*");
		}

		@Override
		public boolean acceptFile(File file) {
			// String.matches needs the whole path to fit, so "a*.txt" accepts "docs/a1.txt" but
			// not "docs/a1.txt.bak".
			for (String wildcard : this.exclude) {
				if (StringUtils.replace(file.getPath(), '\\', '/').matches(wildcard)) {
					return false;
				}
			}

			for (String wildcard : this.include) {
				if (StringUtils.replace(file.getPath(), '\\', '/').matches(wildcard)) {
					return true;
				}
			}

			return this.include.isEmpty();
		}

		/**
		 * Getters hand out the live sets and setters replace them by reference, so outside changes
		 * alter later acceptFile results.
		 */
		public Set<String> getExclude() {
			return exclude;
		}

		public void setExclude(Set<String> exclude) {
			this.exclude = exclude;
		}

		public Set<String> getInclude() {
			return include;
		}

		public void setInclude(Set<String> include) {
			this.include = include;
		}

	}

	public static class Regex extends FileFilter {

		private Set<Pattern> include = new HashSet<>();
		private Set<Pattern> exclude = new HashSet<>();

		public Regex() {
			super();
		}

		public Regex(Set<AcceptMode> mode) {
			super(mode);
		}

		public Regex(String description, Set<AcceptMode> mode) {
			super(description, mode);
		}

		public Regex include(Pattern pattern) {
			this.include.add(pattern);
			return this;
		}

		public Regex exclude(Pattern pattern) {
			this.exclude.add(pattern);
			return this;
		}

		public Regex include(String pattern) {
			this.include.add(Pattern.compile(pattern));
			return this;
		}

		public Regex exclude(String pattern) {
			this.exclude.add(Pattern.compile(pattern));
			return this;
		}

		@Override
		public boolean acceptFile(File file) {
			for (Pattern pattern : this.exclude) {
				// find() lets a pattern hit any part of the path: "\.txt" also matches "a.txt.bak"
				// unless it is anchored with '$'.
				if (pattern.matcher(StringUtils.replace(file.getPath(), '\\', '/')).find()) {
					return false;
				}
			}

			for (Pattern pattern : this.include) {
				if (pattern.matcher(StringUtils.replace(file.getPath(), '\\', '/')).find()) {
					return true;
				}
			}

			return this.include.isEmpty();
		}

		public Set<Pattern> getExclude() {
			return exclude;
		}

		public void setExclude(Set<Pattern> exclude) {
			this.exclude = exclude;
		}

		public Set<Pattern> getInclude() {
			return include;
		}

		public void setInclude(Set<Pattern> include) {
			this.include = include;
		}

	}
}
