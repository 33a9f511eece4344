/*
 * Keeps rows whose entire text matches a regular expression compiled once in the constructor; the
 * row and line counters are ignored.
 */
package com.lordetia.corp.libs.util.io.parsing;

import java.util.regex.Pattern;

public class PatternMatcher implements Matcher {

	public PatternMatcher(String regex) {
		this.pattern = Pattern.compile(regex);
	}
	
	private Pattern pattern = null;
	
	@Override
	public boolean match(String row, int rowNum, int line) {
		return pattern.matcher(row).matches();
	}

}
