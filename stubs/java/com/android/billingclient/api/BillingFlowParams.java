// Stand-in for the Play Billing Library class of the same name (the served versions, 4.0.0 and
// later, lack Purchase.getSku(), which the code calls); written from its callers.
package com.android.billingclient.api;

public final class BillingFlowParams {

	final SkuDetails skuDetails;

	private BillingFlowParams(SkuDetails skuDetails) {
		this.skuDetails = skuDetails;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {

		private SkuDetails mSkuDetails;

		public Builder setSkuDetails(SkuDetails skuDetails) {
			mSkuDetails = skuDetails;
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams(mSkuDetails);
		}
	}
}
