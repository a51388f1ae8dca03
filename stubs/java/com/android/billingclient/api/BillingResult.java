// Stand-in for the Play Billing Library class of the same name (the served versions, 4.0.0 and
// later, lack Purchase.getSku(), which the code calls); written from its callers.
package com.android.billingclient.api;

public final class BillingResult {

	private final int mResponseCode;

	BillingResult(int responseCode) {
		mResponseCode = responseCode;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	public String getDebugMessage() {
		return "";
	}
}
