// Stand-in for the Play Billing Library class of the same name (the served versions, 4.0.0 and
// later, lack Purchase.getSku(), which the code calls); written from its callers.
package com.android.billingclient.api;

import java.util.List;

public final class SkuDetailsParams {

	String type;
	List<String> skus;

	private SkuDetailsParams() {
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {

		private final SkuDetailsParams mParams = new SkuDetailsParams();

		public Builder setType(String type) {
			mParams.type = type;
			return this;
		}

		public Builder setSkusList(List<String> skus) {
			mParams.skus = skus;
			return this;
		}

		public SkuDetailsParams build() {
			return mParams;
		}
	}
}
