// Stand-in for the Play Billing Library interface of the same name (the served versions, 4.0.0
// and later, lack Purchase.getSku(), which the code calls); written from its callers.
package com.android.billingclient.api;

public interface ConsumeResponseListener {

	void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
