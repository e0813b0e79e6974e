package core.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A compiled regular expression that also knows its capturing groups in order, with the name of
 * each named group ("(?<name>...)"; an unnamed group has an empty name), so that a group can be
 * found by name as indexOf(name) + 1.
 */
public class RegexPattern {
	private static final Pattern PROPERTY = Pattern.compile("\\$\\{(\\w+)\\}");

	private final Pattern pattern;
	private final List<String> groupNames;

	private RegexPattern(String regex) {
		this.pattern = Pattern.compile(regex);
		this.groupNames = parseGroupNames(regex);
	}

	public static RegexPattern compile(String regex) {
		return new RegexPattern(regex);
	}

	public MatchResultWrapper matcher(CharSequence src) {
		return new MatchResultWrapper(this, src);
	}

	public Pattern pattern() {
		return pattern;
	}

	/**
	 * The position of the named group among all capturing groups, or -1.
	 */
	public int indexOf(String groupName) {
		return groupNames.indexOf(groupName);
	}

	/**
	 * Turns each "${name}" of a named group into the "$n" group reference that
	 * Matcher.appendReplacement understands; other text is kept.
	 */
	public String replaceProperties(String replacement) {
		Matcher m = PROPERTY.matcher(replacement);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			int index = indexOf(m.group(1));
			m.appendReplacement(sb, index < 0 ? Matcher.quoteReplacement(m.group()) : "\\$" + (index + 1));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static List<String> parseGroupNames(String regex) {
		List<String> names = new ArrayList<>();
		boolean inClass = false;
		for (int i = 0; i < regex.length(); i++) {
			char c = regex.charAt(i);
			if (c == '\\') {
				i++;
			} else if (inClass) {
				inClass = c != ']';
			} else if (c == '[') {
				inClass = true;
			} else if (c == '(') {
				if (regex.startsWith("(?<", i) && !regex.startsWith("(?<=", i) && !regex.startsWith("(?<!", i)) {
					int end = regex.indexOf('>', i);
					names.add(end < 0 ? "" : regex.substring(i + 3, end));
				} else if (!regex.startsWith("(?", i)) {
					names.add("");
				}
			}
		}
		return names;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof RegexPattern && pattern.pattern().equals(((RegexPattern) obj).pattern.pattern());
	}

	@Override
	public int hashCode() {
		return pattern.pattern().hashCode();
	}

	@Override
	public String toString() {
		return pattern.pattern();
	}
}
