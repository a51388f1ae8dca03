/*
 * Lists the ingot products held by the Commerce singleton, starts a billing purchase when a row is
 * tapped, and reacts to the billing callbacks Commerce sends to it. The activity registers itself
 * as Commerce's popup listener in onCreate and removes itself in onDestroy. onResume either builds
 * the list at once, when Commerce is ready, or calls retry and waits for onSetupSuccess or
 * onQueryInventorySuccess to build it. When a consume succeeds, GetPlayerAsyncTask reloads the
 * player, the shared Player is updated, the map screen is refreshed and the activity closes. While
 * Commerce reports a promotion, a one-second timer shows the time left and stops itself when the
 * promotion ends.
 */
package com.dornezo.commerce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.MainActivity;
import com.dornezo.Player;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.tasks.GetPlayerAsyncTask;
import com.dornezo.typesCD.BadgesCd;
import com.dornezo.typesCD.DataPlayerCD;
import com.dornezo.ui.adapters.IngotsAdapter;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PurchaseIngotsActivity  extends BaseDorneZoSherlockActivity implements AdapterView.OnItemClickListener, Commerce.CommerceListener, GetPlayerAsyncTask.GetPlayerInterface {
    private static final String TAG = PurchaseIngotsActivity.class.getSimpleName();
    /**
     * timer and task are created together in onShowProducts and cleared together by the timer task
     * or onDetachedFromWindow; a null timer means no countdown is running.
     */
    private Timer timer;
    private ListView listView;
    private Context context = null;
    private ProgressBar progressBar = null;
    private TimerTask task = null;
    private ImageView imageViewCommerceTitle = null;
    private RelativeLayout layout_timerPromoIAP = null;
    private TextView txt_timerPromoIAP = null;
    /**
     * Guards onInitialize so the list is built once; onQueryInventorySuccess clears it to force a
     * rebuild from new inventory.
     */
    private boolean isInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_ingots);
        context = this;

        listView = (ListView) findViewById(R.id.liste_elements_purchase);
        listView.setOnItemClickListener(this);

        this.imageViewCommerceTitle = (ImageView)this.findViewById(R.id.imageViewCommerceTitle);
        this.layout_timerPromoIAP = (RelativeLayout) this.findViewById(R.id.layout_timerPromoIAP);
        this.txt_timerPromoIAP = (TextView) this.findViewById(R.id.txt_timerPromoIAP);

        progressBar = (ProgressBar) findViewById(R.id.progressBarActivityPurchase);

        // Routes Commerce's billing callbacks to this screen until onDestroy clears the listener.
        Commerce.getInstance().setListenerPopup(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When billing is not ready, the list stays empty until onSetupSuccess or
        // onQueryInventorySuccess calls onInitialize.
        if (Commerce.getInstance().isReady()) {
            onInitialize();
        } else {
            Commerce.getInstance().retry();
        }
    }

    //////////////////////////////////////////////////////////////////////
    // Billing
    //////////////////////////////////////////////////////////////////////

    public void onInitialize() {
        // onResume and two Commerce callbacks all reach this method, so without the flag the list
        // and promo setup would be redone on every resume.
        if (isInitialized) {
            return;
        }

        isInitialized = true;

        // The adapter is posted to the UI thread, whichever thread calls onInitialize, because
        // building it touches the list view.
        runOnUiThread(new Runnable() {
            public void run() {
                onShowProducts();
            }
        });

        onHideProgressBar();
    }

    public void onShowProducts() {
        // Each product becomes one map of strings. The from/to arrays below bind only cost, text
        // and promo to row views; sku, ingots, oldPrice and skupromo ride along in the map. Row
        // order equals the order of getProductsIngots, which onItemClick relies on.
        ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
        Product product;

        for (int i = 0; i < Commerce.getInstance().getNbProductsIngots(); i++) {
            product = Commerce.getInstance().getProductsIngots().get(i);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("sku", product.getSku());
            map.put("ingots", String.valueOf(product.getValue()));
            map.put("cost", product.getPrice());
            map.put("oldPrice", product.getOldPrice());
            map.put("skupromo", product.getSkuPromo());
            map.put("text", product.getDescription().trim());
            map.put("promo", product.getPromo());

            listItem.add(map);
        }

        IngotsAdapter adapter = new IngotsAdapter(getBaseContext(), listItem, R.layout.listview_purchase,
                new String[] { "cost", "text", "promo" }, new int[] {
                    R.id.textViewCost, R.id.textViewPurchaseDescription, R.id.textViewPurchaseDescriptionPromo } );

        listView.setAdapter(adapter);

        // The promo title and countdown are shown only while Commerce reports a promotion. Because
        // of the null check, a rebuild of the list does not start a second timer.
        if (Commerce.getInstance().Ispromoiap()) {
            this.imageViewCommerceTitle.setVisibility(View.VISIBLE);
            this.layout_timerPromoIAP.setVisibility(View.VISIBLE);

            if (timer == null) {
                // Any leftover task is cancelled before a new one is made, so at most one task
                // runs.
                if(this.task != null) {
                    this.task.cancel();
                    this.task = null;
                }
                this.task = getTask();
                timer = new Timer();
                // The first tick runs at once, then one every 1000 ms.
                timer.scheduleAtFixedRate(task, 0, 1000);
            }
        }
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

    /**
     * The tap is ignored unless billing is ready, no purchase is already under way, and the
     * position falls inside the product list.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!Commerce.getInstance().isReady()) {
            return;
        }

        if (Commerce.getInstance().isPurchasing()) {
            return;
        }

        if (Commerce.getInstance().getProductsIngots().isEmpty()) {
            return;
        }

        if ((Commerce.getInstance().getProductsIngots() == null) ||
            (position >= Commerce.getInstance().getProductsIngots().size())) {
            return;
        }

        // The list position indexes straight into getProductsIngots, because onShowProducts built
        // the rows in that order.
        Product product = Commerce.getInstance().getProductsIngots().get(position);
        Commerce.getInstance().purchaseProduct(PurchaseIngotsActivity.this, product);
        // The progress bar stays visible until a cancel, purchase failure, validation failure or
        // consume callback hides it.
        onShowProgressBar();

        Log.v(TAG, "onItemClick " + product.getPrice());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this screen so Commerce stops calling back into a destroyed activity.
        Commerce.getInstance().setListenerPopup(null);
    }

    public void onSetupSuccess() {
        onInitialize();
    }

    public void onSetupFailure() {}
    public void onQueryInventorySuccess(ArrayList<Product> listProducts) {
        // Resets the guard so onInitialize rebuilds the list from the freshly queried inventory.
        isInitialized = false;
        onInitialize();
    }
    public void onQueryInventoryFailure() {}
    public void onPurchaseStarted() {}
    public void onAlreadyPurchaseProduct(Purchase purchase) {}
    public void onPurchaseProductSuccess(Purchase purchase) {}

    public void onCancelPurchaseProduct(Purchase purchase) {
        onHideProgressBar();
    }

    public void onPurchaseProductFailure(Purchase purchase) {
        onHideProgressBar();
        ToastCd.makeText(getApplicationContext(), getString(R.string.une_erreur_c_est_produite_merci), Toast.LENGTH_LONG).show();
    }

    public void onValidationFailure(Purchase purchase, String error) {
        onHideProgressBar();
        ToastCd.makeText(getApplicationContext(), getString(R.string.une_erreur_c_est_produite_merci), Toast.LENGTH_LONG).show();
    }

    public void onValidationSuccess(Purchase purchase) {}

    /**
     * After a consume, the player is reloaded from the server and onPlayerFound closes the screen.
     * If creating or starting the task throws, the trace is printed, and the progress bar is still
     * hidden and the toast still shown.
     */
    public void onConsumeProductSuccess(Purchase purchase) {
        try {
            GetPlayerAsyncTask getPlayerTask = new GetPlayerAsyncTask(this.getBaseContext(), Player.getInstance().getIdUser(), true, PurchaseIngotsActivity.this);
            getPlayerTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        onHideProgressBar();
        ToastCd.makeText(getApplicationContext(), getString(R.string.achat_consomm_), Toast.LENGTH_LONG).show();
    }

    public void onConsumeProductFailure(Purchase purchase) {
        onHideProgressBar();
        ToastCd.makeText(getApplicationContext(), getString(R.string.une_erreur_c_est_produite_merci), Toast.LENGTH_LONG).show();
    }

    /**
     * Copies the fetched values into the Player singleton; the fetched radius is written both as
     * radius and as radius without boost.
     */
    public void onUpdatePlayer(DataPlayerCD player) {
        Player.getInstance().setDescription(player.getDescription());
        Player.getInstance().setMoney(player.getMoney());
        Player.getInstance().setIncome(player.getIncome());
        Player.getInstance().setProgression(player.getProgression());
        Player.getInstance().setGangName(player.getGangName());
        Player.getInstance().setGangTag(player.getGangTag());
        Player.getInstance().setGangId(player.getGangId());
        Player.getInstance().setCanBuildQG(player.getCanBuildQG());
        Player.getInstance().setIngots(player.getIngots());
        Player.getInstance().setMaxCash(player.getMaxCash());
        Player.getInstance().setMaxMen(player.getMaxMen());
        Player.getInstance().setRadius(player.getRadius());
        Player.getInstance().setRadiusWithoutBoost(player.getRadius());
    }

    @Override
    public void onPlayerFound(DataPlayerCD player, List<BadgesCd> badges) {
        onUpdatePlayer(player);

        try {
            // The map screen is refreshed through its static reference when it exists. Any
            // exception is swallowed so that finish() still runs.
            if (CityMapsV2Activity.mActivity != null) {
                com.dornezo.mapv2.CityMapsV2Activity mActivity = CityMapsV2Activity.mActivity;
                if (mActivity != null) {
                    mActivity.RefreshDataPlayer();
                }
            }
        } catch(Exception e) {}

        finish();
    }

    @Override
    public void onNoPlayerFound() {
        ToastCd.makeText(getApplicationContext(), getString(R.string.une_erreur_c_est_produite_merci), Toast.LENGTH_LONG).show();
    }


    /**
     * A Timer thread cannot touch views, so each tick posts to MainActivity.thisActivity's UI
     * thread, and the tick does nothing when that reference is null. Once the promotion ends, the
     * posted code cancels the task and the timer, nulls both and hides the promo views, so a later
     * onShowProducts can start a fresh countdown.
     */
    private TimerTask getTask() {
        return new TimerTask() {
            public void run() {
                if (MainActivity.thisActivity != null) {
                    MainActivity.thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (Commerce.getInstance().Ispromoiap()) {
                                txt_timerPromoIAP.setText(timeFormat(Commerce.getInstance().getTimePromoIAP()));
                            } else {
                                if (task != null) {
                                    task.cancel();
                                    task = null;
                                }
                                if (timer != null) {
                                    timer.cancel();
                                    timer.purge();
                                    timer = null;
                                }
                                imageViewCommerceTitle.setVisibility(View.GONE);
                                layout_timerPromoIAP.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        };
    }
    /**
     * Formats a count of seconds as mm:ss, hh:mm:ss, or days plus hh:mm:ss; zero or negative gives
     * "00:00". Example: 125 gives 0 days, 0 hours, 2 minutes, 5 seconds, so "02:05". Another:
     * 90061 leaves 3661 after one day, then 61 after one hour, then 1 after one minute, so "1",
     * the days string, and " 01:01:01".
     */
    public String timeFormat(long seconds) {
        if (seconds <= 0) {
            return ("00:00");
        } else {
            int days = (int) (seconds / 3600 / 24);
            seconds -= days * 3600 * 24;

            int hours = (int) (seconds / 3600);
            seconds -= hours * 3600;
            int minutes = (int) (seconds / 60);
            seconds -= minutes * 60;

            if ((days == 0) && (hours == 0)) {
                return (String.format("%02d", minutes) + ":" + String.format("%02d", seconds));

            } else if (days == 0) {
                return (String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));

            } else {
                return (String.valueOf(days) + getString(R.string.days) + " " + String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
            }
        }
    }
    /**
     * Stops the countdown when the window goes away, so the timer thread no longer posts updates
     * to views that are gone. Nulling both fields lets onShowProducts start a new timer later.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
}
