// Stand-in for the IronSource offerwall SDK (not served); written from its caller,
// offerwalls/OfferwallsActivity. Nothing is reported anywhere.
package com.ironsource.sdk;

import android.content.Context;

public final class SSAFactory {

	private static final SSAFactory sAdvertiser = new SSAFactory();

	public static SSAFactory getAdvertiserInstance() {
		return sAdvertiser;
	}

	public void reportAppStarted(Context context) {
	}
}
