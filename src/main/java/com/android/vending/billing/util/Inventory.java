package com.android.vending.billing.util;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;
import java.util.Map;

/**
 * What a store query returned: the details of each product and the purchases not yet consumed,
 * both by sku.
 */
public class Inventory {

	private Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
	private Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails1(String sku) {
		return skuMap.get(sku);
	}

	public Purchase getPurchase1(String sku) {
		return purchaseMap.get(sku);
	}

	void addSkuDetails1(SkuDetails details) {
		skuMap.put(details.getSku(), details);
	}

	void addPurchase1(Purchase purchase) {
		purchaseMap.put(purchase.getSku(), purchase);
	}
}
