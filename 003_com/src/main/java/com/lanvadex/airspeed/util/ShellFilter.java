package com.lanvadex.airspeed.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * File name filter for a shell pattern: '*' matches any run of characters, '?' any one
 * character, everything else itself. For example "feature.xml" or "*.swf".
 */
public class ShellFilter implements FilenameFilter {

	private final Pattern pattern;

	public ShellFilter(String shellPattern) {
		StringBuilder regex = new StringBuilder();
		StringBuilder literal = new StringBuilder();
		// Runs of plain characters are collected and quoted as a whole. This way '.' or '+' in a
		// name match only themselves. For example, "*.swf" becomes ".*" followed by the quoted
		// ".swf".
		for (int i = 0; i < shellPattern.length(); i++) {
			char c = shellPattern.charAt(i);
			if (c == '*' || c == '?') {
				if (literal.length() > 0) {
					regex.append(Pattern.quote(literal.toString()));
					literal.setLength(0);
				}
				regex.append(c == '*' ? ".*" : ".");
			} else {
				literal.append(c);
			}
		}
		if (literal.length() > 0) {
			regex.append(Pattern.quote(literal.toString()));
		}
		// DOTALL lets '*' and '?' match line breaks in a name too. An empty pattern accepts only
		// an empty name.
		this.pattern = Pattern.compile(regex.toString(), Pattern.DOTALL);
	}

	public boolean accept(File dir, String name) {
		// matches() needs the whole name to fit. "a.swf.bak" is not accepted by "*.swf".
		return name != null && pattern.matcher(name).matches();
	}
}
