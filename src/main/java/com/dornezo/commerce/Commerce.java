/*
 * Wraps the billing helper in one shared object that connects to billing, loads product details
 * for registered SKUs, sends purchases through server validation and then consumption, and runs a
 * promotion countdown. Setup flows through OnSetupFinished, querySkuDetails and
 * onQueryInventoryFinished into getListLingots, whose onListFound or onNoListFound is what finally
 * reports inventory success. A purchase flows from purchaseProduct to onPurchaseFinished, the
 * validation task, onBuyIngotsSucced, consumeAsync and onConsumeFinished. The isPurchasing flag is
 * shared across these steps. Every event goes to both listener slots, the main listener first.
 */
package com.dornezo.commerce;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.MyBillingImpl;
import com.appsflyer.AppsFlyerLib;
import com.dornezo.MainActivity;
import com.dornezo.tasks.GetListIngotsAsyncTask;
import com.dornezo.tasks.PurchaseIngotValidationAsyncTask;
import com.dornezo.ui.widget.ToastCd;
import com.google.gson.Gson;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Commerce implements
        MyBillingImpl.OnSetupFinishedListener,
        MyBillingImpl.QueryInventoryFinishedListener,
        MyBillingImpl.OnPurchaseFinishedListener,
        PurchaseIngotValidationAsyncTask.PurchaseIngotValidationInterface,
        MyBillingImpl.OnConsumeFinishedListener,
        GetListIngotsAsyncTask.GetListIngotsInterface
{


    public static String TAG = Commerce.class.getSimpleName();
    public static int RC_REQUEST = 10001;

    /**
     * Created lazily by getInstance and never replaced, so all callers share the SKU list,
     * products, flags and timer.
     */
    private static Commerce commerce;

    private Context context = null;
    /**
     * Kept so retry can pass it back into setup.
     */
    private String publicKey = null;

    private MyBillingImpl myBilling = null;
    private CommerceListener listener = null;
    /**
     * A second listener slot; each callback reaches listener first, then this one, and either may
     * be null.
     */
    private CommerceListener listenerPopup = null;

    /**
     * SKUs are queried in this order at setup, and products is rebuilt in the same order, so
     * addSku must run before setup finishes.
     */
    private ArrayList<String> skus = new ArrayList<String>();
    /**
     * Replaced by a new list on each successful inventory query. It holds only SKUs the store
     * returned details for.
     */
    private ArrayList<Product> products = new ArrayList<Product>();

    /**
     * Built by onListFound from products plus the server list; it can hold promo variants and,
     * with repeated server entries, duplicates.
     */
    private ArrayList<Product> productsIngots = new ArrayList<Product>();


    private boolean isReady = false;
    private boolean isPurchasing = false;

    public interface CommerceListener {
        void onSetupSuccess();
        void onSetupFailure();

        void onQueryInventorySuccess(ArrayList<Product> products);
        void onQueryInventoryFailure();

        void onPurchaseStarted();
        void onPurchaseProductSuccess(Purchase purchase);
        void onPurchaseProductFailure(Purchase purchase);
        void onAlreadyPurchaseProduct(Purchase purchase);
        void onCancelPurchaseProduct(Purchase purchase);

        void onValidationSuccess(Purchase purchase);
        void onValidationFailure(Purchase purchase, String error);

        void onConsumeProductSuccess(Purchase purchase);
        void onConsumeProductFailure(Purchase purchase);
    }


    /**
     * Set only by purchaseProduct, and read for the tracking price once validation succeeds.
     */
    private  Product currentProduct;
    private  Timer timer;
    private  TimerTask task = null;

    /**
     * Both dates default to construction time. If neither is set, startPromoIAPTimer computes 0
     * ms, which gives a 10-second countdown.
     */
    private Date datereception = new Date();
    private Date dateendpromoiap = new Date();
    /**
     * Remaining promotion time in seconds, decremented once per timer tick.
     */
    private long timePromoIAP = 0;


    private boolean ispromoiap = false;
    private boolean supersonicadsactivated = false;


    public static Commerce getInstance() {
        if (commerce == null)
            commerce = new Commerce();
        return commerce;
    }

    /**
     * Calls destroy first, so isReady stays false until OnSetupFinished reports OK. A new billing
     * helper is created on each call.
     */
    public void setup(Context context, String publicKey)
    {
        destroy();

        this.context = context;
        this.publicKey = publicKey;
        myBilling = new MyBillingImpl(context);
        myBilling.initialize(this);
        myBilling.setupPurchaseFinishListener(this);
        Log.v(TAG, "initialize");
    }

    /**
     * Only meaningful after setup has stored a context and key; otherwise it passes nulls back
     * into setup.
     */
    public void retry()
    {
        setup(this.context, this.publicKey);
    }

    /**
     * Only clears the two flags; the billing helper, listeners and product lists are kept.
     */
    public void destroy()
    {
        isReady = false;
        isPurchasing = false;
        Log.v(TAG, "destroy");
    }

    public void addSku(String sku)
    {
        skus.add(sku);
    }

    /**
     * Replaces the list but leaves products untouched; the new SKUs are only queried on the next
     * setup.
     */
    public void resetSku()
    {
        skus = new ArrayList<String>();
    }

    public void setListener(CommerceListener listener)
    {
        this.listener = listener;
    }

    public void setListenerPopup(CommerceListener listener)
    {
        this.listenerPopup = listener;
    }

    public boolean isReady()
    {
        return isReady;
    }

    public boolean isPurchasing()
    {
        return isPurchasing;
    }

    /**
     * Returns the field itself, so callers see the list until the next inventory query replaces
     * it.
     */
    public ArrayList<Product> getProducts()
    {
        return products;
    }



    public  int getNbProductsIngots()
    {
        // Guards against a null list, which setProductsIngots allows.
        if (productsIngots != null) return productsIngots.size();
        return 0;
    }


    /**
     * Matches case-insensitively against loaded products only, so a SKU the store did not return
     * is rejected. Null or empty input gives false.
     */
    public boolean isProductExists(String productId)
    {
        if (productId == null) return false;
        if (productId.length() == 0) return false;
        for (int i= 0; i < products.size(); i++)
        {
            if ( products.get(i).getSku().compareToIgnoreCase(productId) == 0) return true;
        }
        return false;
    }

    /**
     * Silently ignores the call unless billing is ready, no purchase is in progress and the SKU
     * was loaded.
     */
    public void purchaseProduct(Activity activity, Product product)
    {
        Log.v("Purchase ", (!isReady()) + " " + isPurchasing() + " " + !isProductExists(product.getSku()));

        if (!isReady()) return;
        if (isPurchasing()) return;
        if (!isProductExists(product.getSku())) return;
        currentProduct = product;
        try {
            // The Product is serialized to JSON with Gson, and the billing SkuDetails is built
            // from that JSON. This relies on Product's field names matching the JSON the
            // SkuDetails constructor reads.
            Gson gson = new Gson();
            String jsonInString = gson.toJson(product);
            SkuDetails skuDetails = new SkuDetails(jsonInString);
            myBilling.launchPurchaseFlow(activity, skuDetails, this, product.getProductId());
        }catch (Exception e)
        {
            Log.d(TAG, e.getMessage());
        }

        // Runs after the try block whether or not the launch threw, so isPurchasing becomes true
        // and listeners hear onPurchaseStarted in both cases.
        isPurchasing = true;
        if (this.listener != null)
        {
            this.listener.onPurchaseStarted();
        }
        if (this.listenerPopup != null)
        {
            this.listenerPopup.onPurchaseStarted();
        }
    }

    /**
     * On OK, listeners are told of success before the SKU query is sent, and the query's result
     * arrives later in onQueryInventoryFinished.
     */
    @Override
    public void OnSetupFinished(BillingResult result)
    {
        try {
            if (result.getResponseCode() == BillingResponseCode.OK) {
                this.isReady = true;
                if (this.listener != null) {
                    this.listener.onSetupSuccess();
                }
                if (this.listenerPopup != null) {
                    this.listenerPopup.onSetupSuccess();
                }
                myBilling.querySkuDetails(skus, this);
            } else {
                this.isReady = false;
                if (this.listener != null) {
                    this.listener.onSetupFailure();
                }
                if (this.listenerPopup != null) {
                    this.listenerPopup.onSetupFailure();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reads result again outside the try, so a null result would throw here even though the
        // block above catches exceptions.
        Log.v(TAG, "onSetupFinished - " + ((result.getResponseCode() == BillingResponseCode.OK) ? "Success" : "Failure"));
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory)
    {
        // On failure, products and productsIngots keep their previous contents.
        if (result.getResponseCode() == BillingResponseCode.OK) {

            products = new ArrayList<Product>();
            for (int i = 0; i< skus.size(); i++)
            {
                String nextSku = skus.get(i);
                SkuDetails skDetail = inventory.getSkuDetails1(nextSku);
                Purchase p = inventory.getPurchase1(nextSku);

                if (skDetail != null)
                {
                    String sku = skDetail.getSku();
                    String type = skDetail.getType();
                    String title = skDetail.getTitle();
                    String price = skDetail.getPrice();
                    String description = skDetail.getDescription();
                    String productId = skDetail.getSku();
                    // The value is the number before the first underscore, so "500_x" gives 500. A
                    // SKU with a non-numeric prefix, such as "gold_x", leaves it at 0.
                    int value = 0;
                    try {
                        value = Integer.parseInt(sku.split("_")[0]);
                    }catch (Exception ex){
                    }

                    Product product = new Product(sku, type, title, price, description, value, productId);
                    products.add(product);

                    Log.v(TAG, "Product - "+ sku + " " + price);
                }
                // A purchase still owned for this SKU is sent to server validation with the same
                // arguments as a fresh purchase: the SKU prefix, "0", token, package, order id and
                // full SKU. isPurchasing stays true until validation fails or consumption
                // finishes.
                if (p!= null)
                {
                    // Pending purchase: validate it with the server
                    isPurchasing = true;
                    PurchaseIngotValidationAsyncTask mIngotsValidationTask = new PurchaseIngotValidationAsyncTask(context, p);
                    mIngotsValidationTask.setListener(this);
                    mIngotsValidationTask.execute(p.getSku().split("_")[0] , String.valueOf(0), p.getPurchaseToken(), p.getPackageName(), p.getOrderId(), p.getSku());

                    Log.v(TAG, "Pending Purchase - "+ p.getSku());
                }
            }
            // Success is not reported here; the listeners learn of it only after the server list
            // task answers.
            getListLingots();

        } else {
            if (this.listener != null) {
                this.listener.onQueryInventoryFailure();
            }
            if (this.listenerPopup != null) {
                this.listenerPopup.onQueryInventoryFailure();
            }
        }

        Log.v(TAG, "onQueryInventoryFinished - " + ((result.getResponseCode() == BillingResponseCode.OK) ? "Success" : "Failure"));
    }



    /**
     * For each server entry whose "basecodeiap" equals this product's SKU, adds a copy of the
     * product to productsIngots. If the entry has a non-empty "extension", the copy is swapped for
     * the product whose SKU is base plus extension. For example, "500_a" with "_p" looks for
     * "500_a_p". The swapped product keeps the base SKU as productId and the base price as old
     * price.
     */
    private  void updateForProductValue(ArrayList<HashMap<String, String>> list, String basecodeiap, Product product)
    {

        if (list != null)
        {
            for (int j=0;j<list.size();j++) {
                HashMap<String, String> params = list.get(j);

                if (params.get("basecodeiap").equals(basecodeiap)) {
                    Product p = new Product(product.getSku(), product.getType(), product.getTitle(), product.getPrice(), product.getDescription(), product.getValue(), product.getSku());
                    if ( !params.get("extension").equals("") )
                    {
                        // Promotion: use the promo product, keeping the base price as old price
                        String oldPrice = p.getPrice();
                        for (int i=0; i<products.size(); i++)
                        {
                            Product nextProduct = products.get(i);
                            if ( (params.get("basecodeiap") + params.get("extension")).equals( nextProduct.getSku() ) )
                            {
                                // The last argument keeps the base SKU as productId, so code
                                // reading productId still sees the base product.
                                p = new Product(nextProduct.getSku(), nextProduct.getType(), nextProduct.getTitle(), nextProduct.getPrice(), nextProduct.getDescription(), nextProduct.getValue(), product.getSku());
                                break;
                            }
                        }

                        // Runs even when no promo product matched; then the copy keeps the base
                        // price, which is also set as its old price.
                        p.setSkuPromo(params.get("extension"));
                        p.setOldPrice(oldPrice);
                    }


                    productsIngots.add(p);
                }
            }
        }


    }


    @Override
    public void onListFound(ArrayList<HashMap<String, String>> list) {


        if (products != null)
        {

            // Rebuilt from scratch on each answer, so entries from an earlier promotion do not
            // linger.
            productsIngots = new ArrayList<Product>();

            for (int i = 0; i< products.size(); i++)
            {
                 Product product = products.get(i);
                 updateForProductValue(list, product.getSku(), product);
            }
        }

        if (this.listener != null) {
            this.listener.onQueryInventorySuccess(products);
        }
        if (this.listenerPopup != null) {
            this.listenerPopup.onQueryInventorySuccess(products);
        }
        Log.v(TAG, "onListFound");
    }

    /**
     * productsIngots keeps whatever the previous list answer produced, and listeners still get
     * onQueryInventorySuccess.
     */
    @Override
    public void onNoListFound() {

        if (this.listener != null) {
            this.listener.onQueryInventorySuccess(products);
        }
        if (this.listenerPopup != null) {
            this.listenerPopup.onQueryInventorySuccess(products);
        }
        Log.v(TAG, "onNoListFound");

    }


    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase)
    {
        // Success is reported right away, before server validation finishes. isPurchasing stays
        // true through validation and consumption.
        if (result.getResponseCode() == BillingResponseCode.OK)
        {
            // A purchase for a SKU not in products is not validated or consumed, yet listeners
            // still receive onPurchaseProductSuccess.
            if (this.isProductExists(purchase.getSku())) {
                PurchaseIngotValidationAsyncTask mIngotsValidationTask = new PurchaseIngotValidationAsyncTask(this.context, purchase);
                mIngotsValidationTask.setListener(this);
                mIngotsValidationTask.execute(purchase.getSku().split("_")[0] , String.valueOf(0), purchase.getPurchaseToken(), purchase.getPackageName(), purchase.getOrderId(), purchase.getSku());
            }

            if (this.listener != null) {
                this.listener.onPurchaseProductSuccess(purchase);
            }
            if (this.listenerPopup != null) {
                this.listenerPopup.onPurchaseProductSuccess(purchase);
            }
        } else if (result.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
            ToastCd.makeText(context, "This item is already purchased", ToastCd.OFFSET_Y_LOW).show();
            if (this.listener != null) {
                this.listener.onAlreadyPurchaseProduct(purchase);
            }
            if (this.listenerPopup != null) {
                this.listenerPopup.onAlreadyPurchaseProduct(purchase);
            }
        } else if (result.getResponseCode() == BillingResponseCode.USER_CANCELED
                || result.getResponseCode() == BillingResponseCode.DEVELOPER_ERROR) {
            isPurchasing = false;
            if (this.listener != null) {
                this.listener.onCancelPurchaseProduct(purchase);
            }
            if (this.listenerPopup != null) {
                this.listenerPopup.onCancelPurchaseProduct(purchase);
            }
        }
        else
            {
                ToastCd.makeText(context, context.getString(R.string.une_1),ToastCd.OFFSET_Y_LOW).show();
                isPurchasing = false;
                if (this.listener != null) {
                    this.listener.onPurchaseProductFailure(purchase);
                }
                if (this.listenerPopup != null) {
                    this.listenerPopup.onPurchaseProductFailure(purchase);
                }
        }


        Log.v(TAG, "onPurchaseFinished - " + ((result.getResponseCode() == BillingResponseCode.OK) ? "Success" : "Failure"));
    }

    @Override

    public void onBuyIngotsSucced(Purchase purchase)
    {
        if (this.listener != null) {
            this.listener.onValidationSuccess(purchase);
        }
        if (this.listenerPopup != null) {
            this.listenerPopup.onValidationSuccess(purchase);
        }


        // Consumption runs only after the server accepts the purchase. Its completion in
        // onConsumeFinished clears isPurchasing.
        myBilling.consumeAsync(purchase, this);

        // For a pending purchase validated at inventory time with no earlier purchaseProduct call,
        // currentProduct is null and only the error log runs.
        if (currentProduct != null)
        {
            AppsFlyerLib.setCurrencyCode("EUR");
            // The tracking event uses the price of the last product passed to purchaseProduct,
            // converted by PriceConverter and tagged as euros.
            AppsFlyerLib.sendTrackingWithEvent(context, "purchase", PriceConverter.getCommonPrice(currentProduct.getPrice()));
        } else {
            Log.e("OnIabPurchaseFinished", "No product bought");
        }

        Log.v(TAG, "onBuyIngotsSucced - "+ purchase.getSku());
    }

    @Override
    public void onBuyIngotsNoSucced(Purchase purchase, String error) {

        isPurchasing = false;
        if (this.listener != null) {
            this.listener.onValidationFailure(purchase, error);
        }
        if (this.listenerPopup != null) {
            this.listenerPopup.onValidationFailure(purchase, error);
        }

        Log.v(TAG, "onBuyIngotsNoSucced - "+ error);
    }

    @Override
    public void onConsumeFinished(Purchase purchase, BillingResult result) {
        // Cleared before either branch, so a failed consume still lets a new purchase start.
        isPurchasing = false;
        if (result.getResponseCode() == BillingResponseCode.OK) {
            if (this.listener != null) {
                this.listener.onConsumeProductSuccess(purchase);
            }
            if (this.listenerPopup != null) {
                this.listenerPopup.onConsumeProductSuccess(purchase);
            }
        } else {
            if (this.listener != null) {
                this.listener.onConsumeProductFailure(purchase);
            }
            if (this.listenerPopup != null) {
                this.listenerPopup.onConsumeProductFailure(purchase);
            }
        }


        Log.v(TAG, "onConsumeFinished - " + ((result.getResponseCode() == BillingResponseCode.OK) ? "Success" : "Failure"));
    }


    public ArrayList<Product> getProductsIngots() {
        return productsIngots;
    }

    public void setProductsIngots(ArrayList<Product> productsIngots) {
        this.productsIngots = productsIngots;
    }


    public Date getDateendpromoiap() {
        return dateendpromoiap;
    }

    public void setDateendpromoiap(Date dateendpromoiap) {
        this.dateendpromoiap = dateendpromoiap;
    }

    public boolean Ispromoiap() {
        return ispromoiap;
    }

    /**
     * Setting true starts the countdown, unless one is already running. Setting false does not
     * stop a running timer.
     */
    public void setIspromoiap(boolean ispromoiap)
    {
        this.ispromoiap = ispromoiap;
        if (ispromoiap)
        {
            startPromoIAPTimer();
        }
    }

    public boolean isSupersonicadsactivated() {
        return supersonicadsactivated;
    }

    public void setSupersonicadsactivated(boolean supersonicadsactivated) {
        this.supersonicadsactivated = supersonicadsactivated;
    }

    public Date getDatereception() {
        return datereception;
    }

    public void setDatereception(Date datereception) {
        this.datereception = datereception;
    }


    /**
     * Each tick posts work to the UI thread through MainActivity.thisActivity, so timePromoIAP is
     * only changed there. A tick taken while that activity is null is skipped, so the countdown
     * runs longer than planned.
     */
    private TimerTask getTask()
    {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (MainActivity.thisActivity != null) {



                    MainActivity.thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            timePromoIAP = getTimePromoIAP() - 1;
                            if (timePromoIAP <= 0)
                            {
                                // Clears the flag, then stops the timer, which also refetches the
                                // server list to rebuild productsIngots.
                                setIspromoiap(false);
                                stopPromoIAPTimer();
                            }

                        }
                    });
                }
            }
        };
        return task;
    }

    /**
     * Does nothing while a timer exists, so a second start keeps the first countdown.
     */
    public void startPromoIAPTimer()
    {
        if (timer == null )
        {
            if (task != null)
            {
                task.cancel();
                task = null;
            }

            task = getTask();
            // Converts the promotion window to whole seconds and adds ten. An end 120500 ms after
            // reception gives 120 + 10 = 130 ticks. An end 5000 ms before reception still gives -5
            // + 10 = 5 ticks.
            timePromoIAP = (dateendpromoiap.getTime() - datereception.getTime());
            timePromoIAP = timePromoIAP / 1000;
            timePromoIAP = timePromoIAP + 10; //Ajout marge de securite
            timer = new Timer();
            // The first tick fires immediately, then one tick follows every 1000 ms.
            timer.scheduleAtFixedRate(task, 0, 1000);
        }
    }

    public void stopPromoIAPTimer()
    {
        if (task != null)
        {
            task.cancel();
            task = null;
        }

        if (timer != null) {
            timer.cancel();
            // purge drops cancelled tasks from the timer's queue. Nulling the timer is what lets
            // startPromoIAPTimer schedule again.
            timer.purge();
            timer = null;
        }

        getListLingots();

    }


    /**
     * Starts a new task on every call; its answer arrives in onListFound or onNoListFound.
     */
    public void getListLingots()
    {
        GetListIngotsAsyncTask getListIngotsAsyncTask = new GetListIngotsAsyncTask(context, this);
        getListIngotsAsyncTask.execute();
    }

    public long getTimePromoIAP() {
        return timePromoIAP;
    }

    /**
     * Overrides the running countdown, which the next tick decrements from this value.
     */
    public void setTimePromoIAP(long timePromoIAP) {
        this.timePromoIAP = timePromoIAP;
    }
}
