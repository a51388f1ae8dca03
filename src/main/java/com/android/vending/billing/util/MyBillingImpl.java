/*
 * Wraps the Play Billing client for one-time (in-app) products. initialize connects,
 * querySkuDetails builds an Inventory from product details and owned purchases, and
 * launchPurchaseFlow starts a purchase whose result arrives later in onPurchasesUpdated. Two
 * pieces of state link these calls: inv, which a successful querySkuDetails fills and
 * launchPurchaseFlow reads, and purchaseSkuName, which launchPurchaseFlow sets and
 * onPurchasesUpdated matches against. Owned purchases are also posted to purchaseUpdateEvent for
 * LiveData observers.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MyBillingImpl implements PurchasesUpdatedListener {

    /**
     * When true, logDebug writes each message to logcat under mDebugTag.
     */
    boolean mDebugLog = true;
    String mDebugTag = "SIAPv3";

    // pass thought variables
    private Context context;
    /**
     * Set only by setupPurchaseFinishListener; while it is null, onPurchasesUpdated ignores every
     * update.
     */
    private OnPurchaseFinishedListener onPurchaseFinishedListener;


    /**
     * Receives the in-app purchase list, or null, from processPurchases through postValue.
     */
    public MutableLiveData<List<Purchase>> purchaseUpdateEvent = new MutableLiveData<>();
    /**
     * Created in initialize; the query, launch, acknowledge and consume methods all dereference
     * it, so initialize must run before any of them.
     */
    private BillingClient billingClient;
    /**
     * Last inventory built by querySkuDetails; launchPurchaseFlow looks up product details here,
     * so it stays null until a query succeeds.
     */
    private Inventory inv;
    /**
     * SKU passed to the latest launchPurchaseFlow; it starts empty, so no update matches before a
     * flow is launched.
     */
    private String purchaseSkuName = "";



    public interface OnSetupFinishedListener {
        void OnSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    /**
     * Receives the purchase on success, or null together with the failing result.
     */
    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    public void setupPurchaseFinishListener(OnPurchaseFinishedListener l) {
        onPurchaseFinishedListener = l;
    }

    public MyBillingImpl(Context context) {
        this.context = context;
    }

    /**
     * Builds the client with pending purchases enabled and this object as its purchase listener,
     * then connects asynchronously. Every setup result is logged as connected, but the listener
     * hears only OK, so a failed setup produces no callback.
     */
    public void initialize(OnSetupFinishedListener listener) {
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                MyBillingImpl.this.logDebug("Billing service connected.");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.OnSetupFinished(billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                MyBillingImpl.this.logDebug("Billing service disconnected.");
            }

        });
    }


    /**
     * On OK, scans for the first purchase whose SKU equals purchaseSkuName and is not yet
     * acknowledged, then acknowledges it, reports it and stops. For example, with [A acknowledged,
     * B new] and purchaseSkuName B, only B is reported. If every match is already acknowledged,
     * nothing is reported. Any other code, such as a user cancel, is reported with a null
     * purchase.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        if (onPurchaseFinishedListener != null) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (int i = 0; i < Objects.requireNonNull(list).size(); i++) {
                    if (list.get(i).getSku().equals(purchaseSkuName)) {
                        if (!list.get(i).isAcknowledged()) {
                            acknowledgePurchase(list.get(i));
                            onPurchaseFinishedListener.onPurchaseFinished(billingResult, list.get(i));
                            return;
                        }
                    }
                }
            } else {
                onPurchaseFinishedListener.onPurchaseFinished(billingResult, null);
            }
        }
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }

    /**
     * Requests details for the given INAPP SKUs. Only on OK with a non-null list does it build a
     * fresh Inventory, store it in inv and call the listener; other results call nothing.
     */
    public void querySkuDetails(ArrayList<String> SKU_LIST, QueryInventoryFinishedListener listener) {
        logDebug("querySkuDetails");
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(SKU_LIST)
                .build();

        logDebug("querySkuDetailsAsync");
        billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    Inventory inventory = new Inventory();
                    // queryPurchases runs processPurchases, so this also posts to
                    // purchaseUpdateEvent and acknowledges the first owned purchase.
                    List<Purchase> purchases = queryPurchases();
                    for (Purchase elem : purchases) {
                        inventory.addPurchase1(elem);

                    }
                    for (SkuDetails elem : list) {
                        inventory.addSkuDetails1(elem);
                    }
                    inv = inventory;
                   listener.onQueryInventoryFinished(billingResult, inventory);
                }
            }
        });

    }

    /**
     * Reads owned in-app purchases synchronously, passes them to processPurchases and returns the
     * list. Readiness is only logged, so the query still runs when the client is not ready.
     */
    @Nullable
    public List<Purchase> queryPurchases() {
        if (!billingClient.isReady()) {
            logDebug("queryPurchases: BillingClient is not ready");
        }
        logDebug("queryPurchases: INAPP");
        Purchase.PurchasesResult purchasesResultInApp = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        // A null result and a null list are treated alike: processPurchases receives null and
        // posts null.
        if (purchasesResultInApp == null) {
            logDebug("queryPurchases: null purchase result");
            processPurchases(null);
        } else if (purchasesResultInApp.getPurchasesList() == null) {
            logDebug("queryPurchases: null purchase list");
            processPurchases(null);
        } else {
            processPurchases(purchasesResultInApp.getPurchasesList());
        }
        return purchasesResultInApp.getPurchasesList();
    }

    /**
     * Publishes the purchases and acknowledges the first one.
     *
     * @param purchases Purchases to process.
     */
    private void processPurchases(@Nullable List<Purchase> purchases) {
        if (null != purchases) {
            logDebug("processPurchases: " + purchases.size() + " purchase(s)");
        } else {
            logDebug("processPurchases: with no purchases");
        }
        // postValue may be called from any thread; observers receive the value later on the main
        // thread, and only the last of several quick posts.
        purchaseUpdateEvent.postValue(purchases);
        if (purchases != null && !purchases.isEmpty()) {
            acknowledgePurchase(purchases.get(0));
        }
    }

    /**
     * Only purchases in the PURCHASED state are acknowledged; pending ones are skipped until a
     * later call sees them purchased.
     */
    void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        billingResult.getDebugMessage();
                    }
                }
            });
        }
    }

    /**
     * Looks up details by extraString in inv, so querySkuDetails must have succeeded first, and
     * records their SKU before launching so that onPurchasesUpdated can match the result. A
     * completed purchase goes to the listener set by setupPurchaseFinishListener; this listener
     * hears only a launch failure, with a null purchase.
     */
    public void launchPurchaseFlow(final Activity activity, final SkuDetails skuDetails, final OnPurchaseFinishedListener listener, String extraString) {
        purchaseSkuName = inv.getSkuDetails1(extraString).getSku();
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(inv.getSkuDetails1(extraString))
                .build();
        BillingResult responseCode = billingClient.launchBillingFlow(activity, flowParams);
        logDebug("launchPurchaseFlow result " + responseCode.getResponseCode());
        if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            listener.onPurchaseFinished(responseCode, null);
        }
    }

    /**
     * Consumes by purchase token so the product can be bought again; the listener gets the
     * original purchase and the client's result, whether or not it succeeded.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener onConsumeFinishedListener) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                onConsumeFinishedListener.onConsumeFinished(purchase, billingResult);
            }
        });
    }


}
