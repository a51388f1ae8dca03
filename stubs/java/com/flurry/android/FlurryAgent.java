// Stand-in for the Flurry analytics FlurryAgent (the served versions, 12.1 to 13.1, lack
// onStartSession(Context, String), which the code calls); written from its callers. It keeps what
// it is given in the process and sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FlurryAgent {

	private static final List<String> sEvents = new ArrayList<>();
	private static int sOpenSessions;

	public static synchronized void onStartSession(Context context, String apiKey) {
		sOpenSessions++;
	}

	public static synchronized void onEndSession(Context context) {
		sOpenSessions--;
	}

	public static synchronized void logEvent(String eventId) {
		sEvents.add(eventId);
	}

	/**
	 * Not in the real API: the events logged so far, oldest first.
	 */
	public static synchronized List<String> getLoggedEvents() {
		return new ArrayList<>(sEvents);
	}

	/**
	 * Not in the real API: sessions started and not yet ended.
	 */
	public static synchronized int getOpenSessions() {
		return sOpenSessions;
	}
}
