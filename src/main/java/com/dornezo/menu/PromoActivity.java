/*
 * Shows a timed promotion offer as a borderless dialog and lets the player buy it through the
 * shared Commerce singleton. onCreate reads the PromoCd from the "promotion" extra and finds the
 * store Product whose SKU matches it. It then fills up to three pack rows plus an optional ingots
 * row and starts a one-second countdown. A tap on the buy button starts the purchase and shows the
 * progress bar. The Commerce callbacks hide the bar on cancel or failure, and after a successful
 * consume they open PromoSuccesActivity with the same promotion and close this screen.
 */
package com.dornezo.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.dornezo.commerce.Commerce;
import com.dornezo.commerce.Product;
import com.dornezo.dialog.BaseDialogClass;
import com.dornezo.typesCD.PackCd;
import com.dornezo.typesCD.PromoCd;
import com.dornezo.ui.widget.ToastCd;
import com.flurry.android.FlurryAgent;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PromoActivity extends BaseDialogClass implements Commerce.CommerceListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before setContentView, because Android only accepts window features before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);

        // Transparent window background, so only the layout's own shape shows around the dialog.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        // May be null if the extra is missing; later reads of promotion in this class check for
        // null or pass it on as it is.
        promotion = (PromoCd) getIntent().getSerializableExtra("promotion");

        // Static reference that the buy button's click listener passes to purchaseProduct as the
        // activity; onDestroy clears it only while it still points to this instance.
        thisActivity = this;


        // Registers this activity for purchase callbacks until onDestroy sets the listener back to
        // null.
        Commerce.getInstance().setListener(this);

        myImageViewText = (TextView) findViewById(R.id.myImageViewText);
        txt_offersTitle = (TextView) findViewById(R.id.txt_offersTitle);
        TextViewEndInTimer = (TextView) findViewById(R.id.TextViewEndInTimer);
        ButtonBuyPromo = (Button) findViewById(R.id.ButtonBuyPromo);
        TextViewDiscountPromo = (TextView) findViewById(R.id.TextViewDiscountPromo);
        progressBar = (ProgressBar) findViewById(R.id.progressBarActivityPromo);

        LayoutPackPromoIngots = findViewById(R.id.LayoutPackPromoIngots);
        ImageViewPromoIngots = findViewById(R.id.ImageViewPromoIngots);
        TextViewPromoIngots = findViewById(R.id.TextViewPromoIngots);
        ValuePromoIngots = findViewById(R.id.ValuePromoIngots);

        // Runs after progressBar is looked up above, because the posted runnable dereferences it;
        // the screen starts with the bar hidden.
        this.onHideProgressBar();

        // Matches the store catalogue against the promotion's product id, ignoring case, so SKU
        // "pack_a" matches id "PACK_A". If several products match, the last one in the list wins.
        // With no catalogue or no match, productselect stays null, the button keeps its layout
        // text and a tap does nothing.
        ArrayList<Product> pl = Commerce.getInstance().getProducts() ;
        if (pl != null) {
            for (Product p : pl) {
                if(promotion != null && p.getSku().toUpperCase().equals(promotion.getProductId().toUpperCase()))
                    productselect = p;
            }
            if(productselect !=null){
                // Logs the popup display to Flurry with the product title appended to the event
                // name.
                FlurryAgent.logEvent("7-Promo_Popup_"  + productselect.getTitle());
                // The button shows the store's formatted price and the title shows the raw SKU,
                // which the starter-pack branch below overwrites.
                ButtonBuyPromo.setText(productselect.getPrice());
                txt_offersTitle.setText(productselect.getSku());
            }
        }

        if (promotion != null && ButtonBuyPromo != null) {
            // Starter packs also reveal the ingots row and replace both heading texts; this runs
            // after the product lookup, so its title wins over the SKU set there.
            if (promotion.isStarterPack()) {
                TextViewPromoIngots.setText(getString(R.string.XXX_lingots, promotion.getNbLingots() ));
                ValuePromoIngots.setText("+" + promotion.getNbLingots());
                ImageViewPromoIngots.setImageResource(R.drawable.x_lingots);
                LayoutPackPromoIngots.setVisibility(View.VISIBLE);

                myImageViewText.setText(getString(R.string.starter_pack));
                txt_offersTitle.setText(getString(R.string.starter_pack_needs));
            }

            // Each guard ignores the tap without feedback: billing not ready, a purchase already
            // running, an empty catalogue, or no matched product. Only when all pass is the
            // purchase launched and the progress bar shown, to be hidden later by a Commerce
            // callback.
            ButtonBuyPromo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Commerce.getInstance().isReady())
                        return;
                    if (Commerce.getInstance().isPurchasing())
                        return;
                    if (Commerce.getInstance().getProducts().isEmpty()) {
                        return;
                    }
                    if(productselect !=null)
                    {
                        Commerce.getInstance().purchaseProduct(thisActivity, productselect);
                        onShowProgressBar();
                    }
                }
            });
        }

        // Fills pack slots 0 to 2 by building each view's resource name from the slot index, so
        // one loop serves all three slots.
        for (int i = 0; i < 3; i++){

            PackCd p= null;
            if(promotion != null)
                p = promotion.getPack(i);

            // getIdentifier returns 0 when no resource has this name; the slot is then recorded as
            // null.
            int id = context.getResources().getIdentifier("LayoutPackPromo" + i, "id", context.getPackageName());
            if (id != 0) {
                LayoutPackPromo[i] = (RelativeLayout) findViewById(id);
            } else {
                LayoutPackPromo[i] = null ;
            }

            // A slot for which the promotion has no pack is hidden entirely.
            if (p == null) {
                LayoutPackPromo[i].setVisibility(View.GONE);
            } else {

                id  = context.getResources().getIdentifier("ImageViewPromo" + i, "id", context.getPackageName());



                if (id != 0) {
                    ImageViewPromo[i] = (ImageView) findViewById(id);

                    // Pack type is matched by substring, and each later check overwrites the
                    // image, so a type containing several keywords shows the last one tested.
                    if(p.gettype().contains("maxMen"))
                        ImageViewPromo[i].setImageResource(R.drawable.pack_men);
                    if(p.gettype().contains("maxCash"))
                        ImageViewPromo[i].setImageResource(R.drawable.pack_cash);
                    if(p.gettype().contains("radius"))
                        ImageViewPromo[i].setImageResource(R.drawable.button_pack_radius);
                } else {
                    ImageViewPromo[i] = null ;
                }

                id  = context.getResources().getIdentifier("TextViewPromo" + i, "id", context.getPackageName());

                if (id != 0) {
                    TextViewPromo[i] = (TextView) findViewById(id);

                    if(p.gettype().contains("maxMen"))
                        TextViewPromo[i].setText("\"" + getString(R.string.label_maxMen) + "\"");
                    if(p.gettype().contains("maxCash"))
                        TextViewPromo[i].setText("\"" + getString(R.string.label_maxCash) + "\"");
                    if(p.gettype().contains("radius"))
                        TextViewPromo[i].setText("\"" + getString(R.string.label_ray) + "\"");
                } else {
                    TextViewPromo[i] = null ;
                }

                id  = context.getResources().getIdentifier("ValuePromo" + i, "id", context.getPackageName());

                if (id != 0) {
                    ValuePromo[i] = (TextView) findViewById(id);

                    // Radius values are divided by 1000 for display, so 2500 becomes "+ 2.5";
                    // other types print the raw integer, for example "+ 20".
                    if(p.gettype().contains("radius"))
                        ValuePromo[i].setText("+ " + p.getvalue() / 1000f);
                    else
                        ValuePromo[i].setText("+ " + p.getvalue());
                } else {
                    ValuePromo[i] = null ;
                }
            }
        }



        ImageViewPinPromo0 = (ImageView) findViewById(R.id.ImageViewPinPromo0);
        ImageViewPinPromo1 = (ImageView) findViewById(R.id.ImageViewPinPromo1);
        ImageViewLogoPromo =  (ImageView) findViewById(R.id.ImageViewLogoPromo);

        if (promotion != null) {
            // A discount of 30 shows as "- 30 %"; the countdown starts only when a promotion
            // exists.
            TextViewDiscountPromo.setText("- " + promotion.getDiscount() + " %");

            startPromoTimer();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls Commerce's retry each time the activity resumes, and hides the progress bar so it
        // does not stay visible after the user returns.
        Commerce.getInstance().retry();
        this.onHideProgressBar();
    }

    /**
     * Required by CommerceListener; setup results need no handling on this screen.
     */
    @Override
	public void onSetupFailure() {
		
	}

	@Override
	public void onSetupSuccess() {
		
	}

	@Override
	public void onPurchaseStarted() {
		
	}

	/**
	 * Only logged: the progress bar stays visible until the consume callback, which is where the
	 * success screen opens.
	 */
	@Override
	public void onPurchaseProductSuccess(Purchase purchase) {
        Log.w("promo","onPurchaseProductSuccess");
	}

	@Override
	public void onCancelPurchaseProduct(Purchase purchase) {
		// Cancel hides the bar without a message, unlike the failure callbacks, which also show an
		// error toast.
		onHideProgressBar();
	}

	@Override
	public void onPurchaseProductFailure(Purchase purchase) {
		onHideProgressBar();

        ToastCd.makeText(getApplicationContext(), getString(R.string.une_erreur_c_est_produite_merci), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onAlreadyPurchaseProduct(Purchase purchase) {
		
	}

	@Override
	public void onQueryInventoryFailure() {
		
	}

	@Override
	public void onQueryInventorySuccess(ArrayList<Product> products) {
		
	}

	@Override
	public void onValidationSuccess(Purchase purchase) {
        // Only logged; the purchase flow continues to the consume step.
        Log.w("promo","onValidationSuccess");
	}

	@Override
	public void onValidationFailure(Purchase purchase, String error) {
		onHideProgressBar();
        ToastCd.makeText(getApplicationContext(), getString(R.string.une_erreur_c_est_produite_merci), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onConsumeProductSuccess(Purchase purchase) {
        Log.w("promo","onConsumeProductSuccess");
        onHideProgressBar();

        this.loadPromoSuccess();
        FlurryAgent.logEvent("7-1-Promo_Popup_Buy_" + productselect.getTitle());

        ToastCd.makeText(getApplicationContext(), getString(R.string.achat_consomm_), Toast.LENGTH_LONG).show();
    }

	@Override
	public void onConsumeProductFailure(Purchase purchase) {
        onHideProgressBar();
        ToastCd.makeText(getApplicationContext(), getString(R.string.une_erreur_c_est_produite_merci), Toast.LENGTH_LONG).show();
    }

    /**
     * Passes the same PromoCd under the "promotion" key that PromoSuccesActivity reads, then
     * finishes so the offer screen leaves the back stack.
     */
    void loadPromoSuccess()
    {
        Intent intent = new Intent(PromoActivity.this, PromoSuccesActivity.class);
        Bundle bundle = new Bundle();

        bundle.putSerializable("promotion", promotion);

        intent.putExtras(bundle);

        startActivity(intent);

        finish();
    }

    //tracking start------------------------------------------------------------------------------------
    @Override
    protected void onStart() {
        // The Flurry session opens before super.onStart and closes in onStop, matching the
        // activity's visible lifetime.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cancels the tick, then shuts the executor down and drops it so its thread does not
        // outlive the activity.
        this.stopPromoTimer();
        if (schedulerPromo != null) {
            schedulerPromo.shutdownNow();
            schedulerPromo = null;
        }
        Commerce.getInstance().setListener(null);
        // Clears the static reference only while it is still this instance, so a newer
        // PromoActivity that has replaced it keeps its own.
        if (thisActivity == this) {
            thisActivity = null;
        }
        super.onDestroy();
    }
    //tracking end------------------------------------------------------------------------------------

    private ImageView ImageViewPinPromo0;
    private ImageView ImageViewPinPromo1;
    private ImageView ImageViewLogoPromo;

    /**
     * The activity itself, used as the Context for resource-name lookups.
     */
    private Context context  = this;
    private static PromoActivity thisActivity = null;
    private TextView myImageViewText = null;
    private TextView txt_offersTitle = null;
    private TextView TextViewEndInTimer;
    private Button ButtonBuyPromo;
    private TextView TextViewDiscountPromo;
    /**
     * Per-slot views for the three packs, indexed by the same i used in the resource names; an
     * entry is null when its id was not found.
     */
    private RelativeLayout[] LayoutPackPromo = new RelativeLayout[3];
    private ImageView[] ImageViewPromo = new ImageView[3];
    private TextView[] TextViewPromo = new TextView[3];
    private TextView[] ValuePromo = new TextView[3];
    private RelativeLayout LayoutPackPromoIngots = null;
    private ImageView ImageViewPromoIngots = null;
    private TextView TextViewPromoIngots = null;
    private TextView ValuePromoIngots = null;

    private PromoCd promotion = null;
    /**
     * Store product matched in onCreate; while it is null the buy button's action does nothing.
     */
    private Product productselect = null;

    private ProgressBar progressBar = null;

    /**
     * Handle of the running countdown task, null when stopped; it runs on the reusable
     * single-thread executor below.
     */
    private  ScheduledFuture<?> futureSchedulerPromo = null;
    private  ScheduledExecutorService schedulerPromo = null;

    /**
     * Posts through runOnUiThread so callers on other threads can use it; on the UI thread the
     * change applies at once.
     */
    public void onShowProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PromoActivity.this.progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    public void onHideProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PromoActivity.this.progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Called on the UI thread at each timer tick: renders the remaining time with the promotion's
     * own formatter and stops the timer once the promotion reports complete, leaving the last text
     * on screen.
     */
    void UpdateTextPromo()
    {

        if(promotion != null && TextViewEndInTimer != null) {

            String timeDisplay = promotion.timeFormat(getApplicationContext());
            TextViewEndInTimer.setText(timeDisplay);

            if (promotion.isComplete()) {
                this.stopPromoTimer();
            }
        }

    }

    // start a scheduler task every seconds for update timer
    public void startPromoTimer() {

        // Cancels any earlier task first, so repeated calls do not leave two countdowns running.
        this.stopPromoTimer();


        // The executor is created once and reused. stopPromoTimer cancels only the task, not the
        // executor; onDestroy shuts the executor down.
        if (schedulerPromo == null) {
            schedulerPromo = Executors.newSingleThreadScheduledExecutor();
        }

        // An initial delay of 0 shows the time at once, then it refreshes every second; each tick
        // hops to the UI thread because views cannot be changed from the executor thread.
        futureSchedulerPromo = schedulerPromo.scheduleAtFixedRate(new Runnable() {
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        UpdateTextPromo();
                    }
                });
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    // stop a scheduler task if is started
    public void stopPromoTimer() {

        if (futureSchedulerPromo != null) {
            // cancel(true) also interrupts a tick in progress; the executor stays alive for a
            // later start.
            futureSchedulerPromo.cancel(true);
            futureSchedulerPromo = null;
        }

    }
}
