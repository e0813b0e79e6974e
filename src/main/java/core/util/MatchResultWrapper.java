/*
 * Adapts a Matcher over the source text, built from the RegexPattern's compiled pattern, to the
 * MatchResult interface by forwarding each call.
 */
package core.util;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;

public class MatchResultWrapper implements MatchResult {
	
	public Matcher matcher;
	public RegexPattern pattern;

	/**
	 * No match is attempted here, so start, end and group throw IllegalStateException until find
	 * or matches has run on the public matcher.
	 */
	public MatchResultWrapper(RegexPattern pattern, CharSequence src) {
		this.pattern = pattern;
		this.matcher = pattern.pattern().matcher(src);
	}

	@Override
	public int end() {
		return matcher.end();
	}

	@Override
	public int end(int group) {
		return matcher.end(group);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this ){ 
			return true;
		}
		if (obj == null ){ 
			return false;
		}
		if (!(obj instanceof MatchResultWrapper) ){
			return false;
		}
		MatchResultWrapper other = (MatchResultWrapper) obj;
		// Matcher keeps identity equality, so two wrappers are equal only when they share one
		// matcher object and have equal patterns.
		if (!(pattern.equals(other.pattern)) ){
			return false;
		}
		if (!(matcher.equals(other.matcher)) ){
			return false;
		}
		return true;
	}

	@Override
	public String group() {
		return matcher.group();
	}

	@Override
	public String group(int group) {
		return matcher.group(group);
	}

	@Override
	public int groupCount() {
		return matcher.groupCount();
	}

	@Override
	public int hashCode() {
		return pattern.hashCode() ^ matcher.hashCode();
	}

	@Override
	public int start() {
		return matcher.start();
	}

	@Override
	public int start(int group) {
		return matcher.start(group);
	}

	@Override
	public String toString() {
		return matcher.toString();
	}

}
