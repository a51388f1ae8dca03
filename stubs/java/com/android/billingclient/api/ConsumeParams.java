// Stand-in for the Play Billing Library class of the same name (the served versions, 4.0.0 and
// later, lack Purchase.getSku(), which the code calls); written from its callers.
package com.android.billingclient.api;

public final class ConsumeParams {

	final String purchaseToken;

	private ConsumeParams(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {

		private String mPurchaseToken;

		public Builder setPurchaseToken(String purchaseToken) {
			mPurchaseToken = purchaseToken;
			return this;
		}

		public ConsumeParams build() {
			return new ConsumeParams(mPurchaseToken);
		}
	}
}
