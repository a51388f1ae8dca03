// Stand-in for the Play Billing Library class of the same name (the served versions, 4.0.0 and
// later, lack Purchase.getSku(), which the code calls); written from its callers. It answers
// unpaid: it connects, gives details for the products asked for, owns no purchase, and every
// purchase flow ends cancelled.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {

	/**
	 * Tests only: when true, a purchase flow ends with the product bought. Main code never sets
	 * it.
	 */
	public static boolean testPurchaseSucceeds;

	/** The price every product is given. */
	private static final String PRICE = "0,99 €";

	public interface BillingResponseCode {
		int OK = 0;
		int USER_CANCELED = 1;
		int DEVELOPER_ERROR = 5;
		int ITEM_ALREADY_OWNED = 7;
	}

	public interface SkuType {
		String INAPP = "inapp";
	}

	private final Context mContext;
	private final PurchasesUpdatedListener mListener;
	/** As the real library does, every answer comes later on the main thread. */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mReady;

	private BillingClient(Context context, PurchasesUpdatedListener listener) {
		mContext = context;
		mListener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public static final class Builder {

		private final Context mContext;
		private PurchasesUpdatedListener mListener;

		private Builder(Context context) {
			mContext = context;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			mListener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(mContext, mListener);
		}
	}

	public void startConnection(BillingClientStateListener listener) {
		mReady = true;
		mHandler.post(() -> listener.onBillingSetupFinished(ok()));
	}

	public boolean isReady() {
		return mReady;
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
		List<SkuDetails> list = new ArrayList<>();
		for (String sku : params.skus) {
			list.add(new SkuDetails(sku, params.type, sku, PRICE, sku));
		}
		mHandler.post(() -> listener.onSkuDetailsResponse(ok(), list));
	}

	public Purchase.PurchasesResult queryPurchases(String skuType) {
		return new Purchase.PurchasesResult(Collections.<Purchase>emptyList());
	}

	/**
	 * The flow starts, then ends cancelled, unless a test has set testPurchaseSucceeds.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		mHandler.post(() -> {
			if (testPurchaseSucceeds) {
				mListener.onPurchasesUpdated(ok(), Collections.singletonList(new Purchase(params.skuDetails.getSku(), mContext.getPackageName())));
			} else {
				mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
			}
		});
		return ok();
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
		mHandler.post(() -> listener.onAcknowledgePurchaseResponse(ok()));
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
		mHandler.post(() -> listener.onConsumeResponse(ok(), params.purchaseToken));
	}

	private static BillingResult ok() {
		return new BillingResult(BillingResponseCode.OK);
	}
}
