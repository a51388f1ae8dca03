package com.dornezo.helpers;

public class IntegerHelper {

	/**
	 * The integer in text, or defaultValue when text is null or no integer.
	 */
	public static int parseWithDefault(String text, int defaultValue) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
