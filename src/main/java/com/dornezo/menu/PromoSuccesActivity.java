/*
 * Shows the confirmation dialog after a promotion is bought, using the PromoCd passed in the
 * "promotion" extra. For the ingots row and each of up to three packs, it prints the player's
 * current value next to that value plus the pack's amount. It then sets the logo from the player's
 * free icon. Last, it marks the purchase on MenuActivity and clears the special offer and its
 * timer in PromotionManager; all of this happens inside onCreate.
 */
package com.dornezo.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.Player;
import com.dornezo.dialog.BaseDialogClass;
import com.dornezo.promotions.PromotionManager;
import com.dornezo.typesCD.PackCd;
import com.dornezo.typesCD.PromoCd;
import com.flurry.android.FlurryAgent;
import com.lanretro.dornezo.R;

public class PromoSuccesActivity extends BaseDialogClass {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_succes);


        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Guards against a missing intent, but promotion stays null if the extra itself is absent.
        if(getIntent() != null) {
            promotion = (PromoCd) getIntent().getSerializableExtra("promotion");
        }

        LayoutPackPromoSuccessIngots = (RelativeLayout) findViewById(R.id.LayoutPackPromoSuccessIngots);
        TextViewValueBeforePromoIngots = (TextView) findViewById(R.id.TextViewValueBeforePromoIngots);
        TextViewValueAfterPromoIngots = (TextView) findViewById(R.id.TextViewValueAfterPromoIngots);


        // For example, with 40 ingots and a pack of 100 the row shows "40" before and "140" after.
        if (promotion.isStarterPack()) {
            LayoutPackPromoSuccessIngots.setVisibility(View.VISIBLE);
            TextViewValueBeforePromoIngots.setText("" + Player.getInstance().getIngots());
            TextViewValueAfterPromoIngots.setText("" + (Player.getInstance().getIngots() + promotion.getNbLingots()));
        }

        ImageViewPinPromoSuccess0 = (ImageView) findViewById(R.id.ImageViewPinPromoSuccess0);
        ImageViewPinPromoSuccess1 = (ImageView) findViewById(R.id.ImageViewPinPromoSuccess1);
        ImageViewLogoPromoSuccess = (ImageView) findViewById(R.id.ImageViewLogoPromoSuccess);


        // Uses the same three-slot naming scheme as the offer screen, with ids built as
        // LayoutPackPromoSuccess0 to 2 and the matching view names.
        for (int i = 0; i < 3; i++){

            PackCd p= null;
            if(promotion != null)
                p = promotion.getPack(i);


            LayoutPackPromoSuccess[i] = (RelativeLayout) findViewById(context.getResources().getIdentifier("LayoutPackPromoSuccess" + i, "id", context.getPackageName()));


            // Stricter than the offer screen: a pack is also hidden when its description is null
            // or empty.
            if ((p == null) || (p != null && (p.getdescription() == null || p.getdescription().compareTo("") == 0))) {
                LayoutPackPromoSuccess[i].setVisibility(View.GONE);
            } else {

                // Ids are resolved inline by name; the null checks below skip any of these views
                // that were not found.
                ImageViewPromoSuccess[i] = (ImageView) findViewById(context.getResources().getIdentifier("ImageViewPromoSuccess" + i, "id", context.getPackageName()));
                TextViewValueBeforePromo[i] = (TextView) findViewById(context.getResources().getIdentifier("TextViewValueBeforePromo" + i, "id", context.getPackageName()));
                TextViewUnitBeforePromo[i] = (TextView) findViewById(context.getResources().getIdentifier("TextViewUnitBeforePromo" + i, "id", context.getPackageName()));
                TextViewValueAfterPromo[i] = (TextView) findViewById(context.getResources().getIdentifier("TextViewValueAfterPromo" + i, "id", context.getPackageName()));
                TextViewUnitAfterPromo[i] = (TextView) findViewById(context.getResources().getIdentifier("TextViewUnitAfterPromo" + i, "id", context.getPackageName()));

                // Type is matched by substring, and each matching keyword overwrites the image and
                // texts, so a type containing several keywords ends up showing the last one
                // checked.
                if(p.gettype().contains("maxMen")) {
                    if(ImageViewPromoSuccess != null && ImageViewPromoSuccess[i] !=null)
                        ImageViewPromoSuccess[i].setImageResource(R.drawable.pack_men);
                    if(TextViewValueBeforePromo != null && TextViewUnitBeforePromo[i] !=null && TextViewValueAfterPromo != null && TextViewUnitAfterPromo[i] !=null){
                        TextViewUnitBeforePromo[i].setText(R.string.achat_hommes);
                        TextViewUnitAfterPromo[i].setText(R.string.achat_hommes);
                    }
                    if(TextViewValueBeforePromo != null && TextViewValueBeforePromo[i] !=null && TextViewValueAfterPromo != null && TextViewValueAfterPromo[i] !=null){
                        TextViewValueBeforePromo[i].setText(""+ Player.getInstance().getMaxMen());
                        // The after value is the current maximum plus the pack value, so 50 men
                        // and a pack of 10 show "50" and "60".
                        TextViewValueAfterPromo[i].setText(""+ (Player.getInstance().getMaxMen()+ p.getvalue()));
                    }
                }
                if(p.gettype().contains("maxCash")) {
                    if(ImageViewPromoSuccess != null && ImageViewPromoSuccess[i] !=null)
                        ImageViewPromoSuccess[i].setImageResource(R.drawable.pack_cash);
                    if(TextViewValueBeforePromo != null && TextViewUnitBeforePromo[i] !=null && TextViewValueAfterPromo != null && TextViewUnitAfterPromo[i] !=null) {
                        TextViewUnitBeforePromo[i].setText("$");
                        TextViewUnitAfterPromo[i].setText("$");

                    }
                    if(TextViewValueBeforePromo != null && TextViewValueBeforePromo[i] !=null && TextViewValueAfterPromo != null && TextViewValueAfterPromo[i] !=null){
                        TextViewValueBeforePromo[i].setText(""+ Player.getInstance().getMaxCash());
                        TextViewValueAfterPromo[i].setText(""+ (Player.getInstance().getMaxCash()+ p.getvalue()));
                    }
                }

                if(p.gettype().contains("radius")) {
                    if(ImageViewPromoSuccess != null && ImageViewPromoSuccess[i] !=null)
                        ImageViewPromoSuccess[i].setImageResource(R.drawable.button_pack_radius);
                    if(TextViewValueBeforePromo != null && TextViewUnitBeforePromo[i] !=null && TextViewValueAfterPromo != null && TextViewUnitAfterPromo[i] !=null) {
                        TextViewUnitBeforePromo[i].setText(R.string.squares_label);
                        TextViewUnitAfterPromo[i].setText(R.string.squares_label);

                    }
                    if(TextViewValueBeforePromo != null && TextViewValueBeforePromo[i] !=null && TextViewValueAfterPromo != null && TextViewValueAfterPromo[i] !=null){
                        // Radius is shown divided by 1000, so a radius of 3000 and a pack of 500
                        // give "3.0" before and "3.5" after.
                        TextViewValueBeforePromo[i].setText(""+ Player.getInstance().getRadius() / 1000f);
                        TextViewValueAfterPromo[i].setText(""+ ((float) Player.getInstance().getRadius() + p.getvalue()) / 1000f);
                    }
                }
            }
        }

        // Static flag on MenuActivity recording that a promotion was bought.
        MenuActivity.promobought = true;

        String icon = Player.getInstance().getFreeIcon();

        if(icon != null){
            // Drops the first four characters of the free icon name and parses the rest as an
            // integer; if that yields 7, the logo becomes the drawable icon_7. A value of -1
            // leaves the logo unchanged.
            String image = icon.substring(4, icon.length());

            if(image != null) {
                int iconResId = Integer.parseInt(image);
                if (ImageViewLogoPromoSuccess != null && iconResId != -1) {
                    int resourceId = context.getResources().getIdentifier("icon_" + iconResId, "drawable", context.getPackageName());
                    ImageViewLogoPromoSuccess.setImageResource(resourceId);
                }
            }
        }

        // Clears the manager's current special offer and stops its timer, reaching the singleton
        // through the application context.
        PromotionManager.getInstance(getApplicationContext()).setSpecialOffer(null);
        PromotionManager.getInstance(getApplicationContext()).stopPromoTimer();


    }

    //tracking start------------------------------------------------------------------------------------
    @Override
    protected void onStart() {
        // The Flurry session opens before super.onStart and ends in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }
    //tracking end------------------------------------------------------------------------------------


    private ImageView ImageViewPinPromoSuccess0;
    private ImageView ImageViewPinPromoSuccess1;
    private ImageView ImageViewLogoPromoSuccess;
    private RelativeLayout[] LayoutPackPromoSuccess = new RelativeLayout[3];
    private ImageView[] ImageViewPromoSuccess = new ImageView[3];
    private TextView[] TextViewValueBeforePromo = new TextView[3];
    private TextView[] TextViewUnitBeforePromo = new TextView[3];
    private TextView[] TextViewValueAfterPromo = new TextView[3];
    private TextView[] TextViewUnitAfterPromo = new TextView[3];

    private RelativeLayout LayoutPackPromoSuccessIngots = null;
    private TextView TextViewValueBeforePromoIngots = null;
    private TextView TextViewValueAfterPromoIngots = null;

    /**
     * Purchased promotion read from the intent extra; it stays null when the intent has no extra.
     */
    private PromoCd promotion = null;
    /**
     * The activity itself, used as the Context for resource-name lookups.
     */
    private Context context = this;
}
