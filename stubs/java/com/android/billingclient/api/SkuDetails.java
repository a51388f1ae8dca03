// Stand-in for the Play Billing Library class of the same name (the served versions, 4.0.0 and
// later, lack Purchase.getSku(), which the code calls); written from its callers.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's store details.
 */
public final class SkuDetails {

	private final String mSku, mType, mTitle, mPrice, mDescription;

	SkuDetails(String sku, String type, String title, String price, String description) {
		mSku = sku;
		mType = type;
		mTitle = title;
		mPrice = price;
		mDescription = description;
	}

	/**
	 * Reads the details from JSON with the keys productId, type, title, price and description.
	 */
	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mType = o.optString("type");
		mTitle = o.optString("title");
		mPrice = o.optString("price");
		mDescription = o.optString("description");
	}

	public String getSku() {
		return mSku;
	}

	public String getType() {
		return mType;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getDescription() {
		return mDescription;
	}
}
