/*
 * Offers ingot packs when the player cannot afford something. It lists up to three products from
 * the shared Commerce instance whose ingot value reaches the price passed in the intent, and a tap
 * starts a purchase of the matching product. The activity registers itself as Commerce's listener
 * in onCreate and clears it in onDestroy. The list is built once, either on resume if Commerce is
 * ready or on its setup-success callback. Cancel and failure callbacks hide the progress bar and
 * show a toast. A consumed purchase reloads the player from the server, copies the fresh data into
 * the Player singleton, refreshes the map screen and closes this dialog.
 */
package com.dornezo.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.Player;
import com.dornezo.commerce.Commerce;
import com.dornezo.commerce.Product;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.tasks.GetPlayerAsyncTask;
import com.dornezo.typesCD.BadgesCd;
import com.dornezo.typesCD.DataPlayerCD;
import com.dornezo.ui.adapters.IngotsAdapter;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotEnoughIngotsDialog extends BaseDorneZoSherlockActivity implements AdapterView.OnItemClickListener,
        Commerce.CommerceListener, GetPlayerAsyncTask.GetPlayerInterface {

    private ListView listView;
    private ImageView buttonClose;
    private TextView tvAlcapone;
    private ProgressBar progressBar = null;
    /**
     * Ingots needed, from the "price" extra; it stays 0 when the extra is absent, which lets every
     * product qualify.
     */
    private int price = 0;
    /**
     * Offset from list row to product position, set by onShowProducts and read by onItemClick.
     */
    private int index = 0;

    static final String TAG = NotEnoughIngotsDialog.class.getSimpleName();
    /**
     * Prevents building the list twice, since both onResume and onSetupSuccess can call
     * onInitialize.
     */
    private boolean isInitialized = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_not_enough_ingots);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        listView = (ListView) findViewById(R.id.liste_elements_purchase);
        listView.setOnItemClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progressBarMissionProgress);
        tvAlcapone = (TextView) findViewById(R.id.tvAlcapone);
        // Puts the player's current ingot count into the prompt text.
        tvAlcapone.setText(getString(R.string.need_more_ingots, Player.getInstance().getIngots()));

        if(getIntent().hasExtra("price"))
            price = getIntent().getExtras().getInt("price");

        buttonClose = (ImageView) findViewById(R.id.closeButton);
        buttonClose.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        finish();
                    }
        });
        // Registered before onResume checks readiness, so a later setup result reaches this
        // screen.
        Commerce.getInstance().setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Commerce.getInstance().isReady()) {
            onInitialize();
        } else {
            // When Commerce is not ready, a retry is requested and onSetupSuccess builds the list
            // later.
            Commerce.getInstance().retry();
        }
    }

    private void onInitialize() {

        if(isInitialized) return;
        // Set before the list is posted, so a second call returns early even if the first post has
        // not run yet.
        isInitialized = true;

        // Posted so the list view is only touched on the UI thread, whichever thread calls this.
        runOnUiThread(new Runnable() {
            public void run() {
                onShowProducts();
            }
        });

        onHideProgressBar();
    }

    public void onShowProducts() {

        ArrayList<HashMap<String, String>> liste_elements_purchase = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map;

        int count = 0;
        // Starts at -1 and grows by one per skipped product. Example with values 10, 20, 50, 100,
        // 200 and price 30: the first two are skipped so index ends at 1, and rows 0, 1, 2 map to
        // positions 2, 3, 4.
        index = -1;
        //clean list
        if (liste_elements_purchase.size() > 0) {
            liste_elements_purchase.clear();
        }

        // Products worth less than price are skipped, and the loop stops once three are listed.
        for (int i = 0; i < Commerce.getInstance().getNbProductsIngots(); i++) {

            Product product = Commerce.getInstance().getProductsIngots().get(i);
            if(product.getValue() < price){
                index++;
                continue;
            }
            map = new HashMap<String, String>();
            map.put("sku", product.getSku());
            map.put("ingots", String.valueOf(product.getValue()));
            map.put("cost", product.getPrice());
            map.put("oldPrice", product.getOldPrice());
            map.put("skupromo", product.getSkuPromo());
            map.put("text", product.getDescription().trim());
            map.put("promo", product.getPromo());

            liste_elements_purchase.add(map);

            count++;
            if(count >= 3)
                break;
        }

        // Only cost, description and promo text are bound to views; the other keys ride along in
        // each row's map.
        IngotsAdapter adapter = new IngotsAdapter(this.getBaseContext(), liste_elements_purchase,
                R.layout.listview_purchase, new String[] { "cost", "text", "promo"}, new int[] {
                R.id.textViewCost, R.id.textViewPurchaseDescription, R.id.textViewPurchaseDescriptionPromo });
        listView.setAdapter(adapter);

    }

    public void onShowProgressBar() {

        runOnUiThread(new Runnable() {

            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    public void onHideProgressBar() {

        runOnUiThread(new Runnable() {

            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int i, long arg3) {
        // Ignores taps while Commerce is not ready, a purchase is running, or there are no ingot
        // products.
        if (!Commerce.getInstance().isReady()) return;
        if (Commerce.getInstance().isPurchasing()) return;
        if (Commerce.getInstance().getProductsIngots().isEmpty()) return;

        if (Commerce.getInstance().getProductsIngots() != null
                && (index + (i+1)) < Commerce.getInstance().getProductsIngots().size()) {
            Product product = Commerce.getInstance().getProductsIngots().get(index + (i+1));
            Commerce.getInstance().purchaseProduct(this, product);
            // The bar stays visible until a cancel, failure or consume callback hides it.
            onShowProgressBar();
            Log.v(TAG, "onItemClick " + product.getPrice());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so later Commerce callbacks no longer reach this activity.
        Commerce.getInstance().setListener(null);
    }

    @Override
    public void onSetupSuccess() {
        onInitialize();
    }

    /**
     * This and the other empty callbacks below need no action here; after a purchase succeeds the
     * progress bar stays up until the consume result arrives.
     */
    @Override
    public void onSetupFailure() {

    }


        @Override
    public void onQueryInventoryFailure() {

    }


    @Override
    public void onQueryInventorySuccess(ArrayList<Product> products) {

    }



    @Override
    public void onPurchaseStarted() {

    }

    @Override
    public void onAlreadyPurchaseProduct(Purchase purchase) {

    }

    @Override
    public void onPurchaseProductSuccess(Purchase purchase) {
    }

    @Override
    public void onCancelPurchaseProduct(Purchase purchase) {

        onHideProgressBar();
    }

    @Override
    public void onPurchaseProductFailure(Purchase purchase) {

        onHideProgressBar();
        Toast.makeText(getApplicationContext(), getString(R.string.une_erreur_c_est_produite_merci), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onValidationSuccess(Purchase purchase) {


    }

    @Override
    public void onValidationFailure(Purchase purchase, String reason) {

        onHideProgressBar();
        Toast.makeText(getApplicationContext(), getString(R.string.une_erreur_c_est_produite_merci), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConsumeProductSuccess(Purchase purchase) {

        try
        {
            // Reloads the player so the new ingot count is fetched. A failure to start the reload
            // is only logged, and the toast below still shows.
            GetPlayerAsyncTask asyncTask = new GetPlayerAsyncTask(getBaseContext(), Player.getInstance().getIdUser(), true, this);
            asyncTask.execute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        onHideProgressBar();
        Toast.makeText(getApplicationContext(), getString(R.string.achat_consomm_), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConsumeProductFailure(Purchase purchase) {

        onHideProgressBar();
        Toast.makeText(getApplicationContext(), getString(R.string.une_erreur_c_est_produite_merci), Toast.LENGTH_LONG).show();
    }

    // GetPlayer callback
    public void onUpdatePlayer(DataPlayerCD dataPlayerCD)
    {
        // Copies each field into the Player singleton; the radius without boost is set from the
        // same radius value.
        Player player = Player.getInstance();
        player.setDescription(dataPlayerCD.getDescription());
        player.setMoney(dataPlayerCD.getMoney());
        player.setIncome(dataPlayerCD.getIncome());
        player.setProgression(dataPlayerCD.getProgression());
        player.setGangName(dataPlayerCD.getGangName());
        player.setGangTag(dataPlayerCD.getGangTag());
        player.setGangId(dataPlayerCD.getGangId());
        player.setIngots(dataPlayerCD.getIngots());
        player.setMaxCash(dataPlayerCD.getMaxCash());
        player.setMaxMen(dataPlayerCD.getMaxMen());
        player.setRadius(dataPlayerCD.getRadius());
        player.setRadiusWithoutBoost(dataPlayerCD.getRadius());
        player.setLevel(dataPlayerCD.getLevel());

    }
    @Override
    public void onPlayerFound(DataPlayerCD playerData, List<BadgesCd> badgesCds)
    {
        onUpdatePlayer(playerData);

        try
        {
            // Refreshes the map screen only if its static instance exists; any error there is
            // swallowed so the dialog still closes.
            if (CityMapsV2Activity.mActivity != null)
            {
                if (CityMapsV2Activity.mActivity != null)
                {
                    CityMapsV2Activity.mActivity.RefreshDataPlayer();
                }
            }
        }
        catch (Exception e) {}
        finish();
    }
    @Override
    public void onNoPlayerFound()
    {
        // Leaves the dialog open after a failed reload.
        Toast.makeText(getApplicationContext(), getString(R.string.une_erreur_c_est_produite_merci), Toast.LENGTH_LONG).show();
    }

}
