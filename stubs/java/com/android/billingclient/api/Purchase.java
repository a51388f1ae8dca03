// Stand-in for the Play Billing Library class of the same name (the served versions, 4.0.0 and
// later, lack Purchase.getSku(), which the code calls); written from its callers.
package com.android.billingclient.api;

import java.util.List;

/**
 * A purchase. The stand-in makes one only when a test has set BillingClient.testPurchaseSucceeds.
 */
public final class Purchase {

	public interface PurchaseState {
		int PURCHASED = 1;
	}

	public static final class PurchasesResult {

		private final List<Purchase> mPurchases;

		PurchasesResult(List<Purchase> purchases) {
			mPurchases = purchases;
		}

		public List<Purchase> getPurchasesList() {
			return mPurchases;
		}
	}

	private final String mSku;
	private final String mPackageName;

	Purchase(String sku, String packageName) {
		mSku = sku;
		mPackageName = packageName;
	}

	public String getSku() {
		return mSku;
	}

	public String getPurchaseToken() {
		return "test-token-" + mSku;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getOrderId() {
		return "test-order-" + mSku;
	}

	public int getPurchaseState() {
		return PurchaseState.PURCHASED;
	}

	public boolean isAcknowledged() {
		return false;
	}
}
