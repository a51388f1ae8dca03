// Stand-in for the IronSource offerwall SDK (not served); written from its caller,
// offerwalls/OfferwallsActivity. No offers are available from it: init
// reports the offerwall as unavailable and showing it fails.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

public final class IronSource {

	private static OfferwallListener sListener;

	/**
	 * There is no advertiser id to give.
	 */
	public static String getAdvertiserId(Context context) {
		return null;
	}

	public static void setOfferwallListener(OfferwallListener listener) {
		sListener = listener;
	}

	public static void setUserId(String userId) {
	}

	/**
	 * The listener hears later, on the main thread, that no offerwall is available.
	 */
	public static void init(Activity activity, String appKey) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (sListener != null) {
				sListener.onOfferwallAvailable(false);
			}
		});
	}

	public static boolean isOfferwallAvailable() {
		return false;
	}

	public static void showOfferwall() {
		if (sListener != null) {
			sListener.onOfferwallShowFailed(new IronSourceError());
		}
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
