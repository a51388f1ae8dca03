// Stand-in for the AppsFlyer SDK's AppsFlyerLib (the served versions, 4.8.13 and later, lack the
// static sendTrackingWithEvent and setCurrencyCode, which the code calls); written from its
// callers. It keeps what it is given in the process and sends nothing.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class AppsFlyerLib {

	private static final List<String> sEvents = new ArrayList<>();
	private static String sCurrencyCode;

	public static synchronized void setCurrencyCode(String currencyCode) {
		sCurrencyCode = currencyCode;
	}

	/**
	 * Kept as "name value currency", e.g. "purchase 0.99 EUR".
	 */
	public static synchronized void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		sEvents.add(eventName + " " + eventValue + " " + sCurrencyCode);
	}

	/**
	 * Not in the real API: the events sent so far, oldest first.
	 */
	public static synchronized List<String> getTrackedEvents() {
		return new ArrayList<>(sEvents);
	}
}
