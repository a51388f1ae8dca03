package com.dornezo.helpers;

import android.util.Patterns;

import java.util.regex.Matcher;

public class StringHelper {

	/**
	 * The first web address in text, with "http://" put in front when it has no scheme, or null.
	 */
	public static String extractUrl(String text) {
		Matcher matcher = Patterns.WEB_URL.matcher(text);
		if (!matcher.find())
			return null;
		String url = matcher.group();
		return url.contains("://") ? url : "http://" + url;
	}
}
