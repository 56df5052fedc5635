package com.renvovel.gamespirit.util;

import java.util.regex.Pattern;

public class Validate {

	/** True when the whole input matches the regex; false for null. */
	public static boolean validate(String regex, String input) {
		return input != null && Pattern.matches(regex, input);
	}
}
