/*
 * Extends commons-lang3 StringUtils, so its helpers such as isBlank and split are reachable
 * through this class, and adds a rule-list splitter that keeps bracketed arguments whole.
 */
package com.lanterex.common.utils;

import java.util.ArrayList;
import java.util.List;

public class StringUtils extends org.apache.commons.lang3.StringUtils {

	/**
	 * Splits a rule list on '|' outside square brackets, so "required|oneOf[1|2|3]|max[10]" gives
	 * "required", "oneOf[1|2|3]" and "max[10]".
	 */
	public static String[] tokenizeToStringArray(String str) {
		List<String> tokens = new ArrayList<String>();
		boolean inBrackets = false;
		int start = 0;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '[') {
				inBrackets = true;
			} else if (c == ']') {
				inBrackets = false;
			} else if (c == '|' && !inBrackets) {
				tokens.add(str.substring(start, i));
				start = i + 1;
			}
		}
		// Adds the text after the last separator, so input without '|' gives one token and ""
		// gives one empty token.
		tokens.add(str.substring(start));
		return tokens.toArray(new String[tokens.size()]);
	}
}
