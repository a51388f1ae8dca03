/*
 * Shows the in-app ingot products as a clickable list and runs the purchase flow for the one the
 * user picks, reacting to the shared Commerce singleton through its listener callbacks. The
 * fragment registers itself as the Commerce listener in onCreate and removes itself in onDestroy.
 * On resume it either builds the list at once or asks Commerce to retry setup, and the list is
 * built later by onSetupSuccess or onQueryInventorySuccess. Each purchase shows the progress bar,
 * and the failure, cancel and consume callbacks hide it again. A successful consume reloads the
 * player from the server and copies the result into the Player singleton. While a promotion is
 * active, a one-second Timer updates a countdown label until the promotion ends or the fragment
 * detaches.
 */
package com.dornezo.commerce;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.Purchase;
import com.dornezo.MainActivity;
import com.dornezo.Player;
import com.dornezo.tasks.GetPlayerAsyncTask;
import com.dornezo.typesCD.BadgesCd;
import com.dornezo.typesCD.DataPlayerCD;
import com.dornezo.ui.adapters.IngotsAdapter;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CommerceIngotsActivity extends Fragment
        implements AdapterView.OnItemClickListener, Commerce.CommerceListener, GetPlayerAsyncTask.GetPlayerInterface {
    public static final String TAG = PurchaseIngotsActivity.class.getSimpleName();
    private ListView listView = null;
    private ProgressBar progressBar = null;

    /**
     * Timer and task are always created, cancelled and cleared together; a null timer means no
     * countdown is running.
     */
    private TimerTask task = null;
    private Timer timer;

    private ImageView imageViewCommerceTitle = null;
    private RelativeLayout layout_timerPromoIAP = null;
    private TextView txt_timerPromoIAP = null;

    /**
     * Guards onInitialize so the product list is built once per setup. onQueryInventorySuccess
     * clears it to force a rebuild with new inventory.
     */
    private boolean isInitialized = false;

    ///////////////////////////////// GESTION DU CYCLE DE VIE DE L'ACTIVITE ET DES OBJETS
    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {

        final View view =  inflater.inflate(R.layout.activity_commerce_ingots, container, false);

        imageViewCommerceTitle = view.findViewById(R.id.imageViewCommerceTitle);
        layout_timerPromoIAP = view.findViewById(R.id.layout_timerPromoIAP);
        txt_timerPromoIAP = view.findViewById(R.id.txt_timerPromoIAP);

        return view;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Registered here and cleared in onDestroy, so Commerce callbacks reach only a fragment
        // that has not been destroyed.
        Commerce.getInstance().setListener(this);
	}

    @Override
    public void onResume() {
        super.onResume();

        if (listView == null) {
            // Both views are found through the host activity, not through this fragment's own
            // view. They are looked up only on the first resume.
            listView = getActivity().findViewById(R.id.liste_elements_purchase);
            listView.setOnItemClickListener(this);
        }

        if (progressBar == null) {
            progressBar = getActivity().findViewById(R.id.progressBarActivityPurchase);
        }

        final Commerce commerce = Commerce.getInstance();
        // If Commerce is not ready yet, retry() starts setup again. The list is then built when
        // Commerce calls onSetupSuccess.
        if(commerce.isReady()) {
            onInitialize();
        } else {
            commerce.retry();
        }
    }

    public void onInitialize() {
        if (isInitialized) {
            return;
        }
        isInitialized = true;
        // onShowProducts touches views, so it is posted to the UI thread because the Commerce
        // callbacks that call this method may run elsewhere. Hiding the progress bar is posted the
        // same way.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onShowProducts();
            }
        });
        onHideProgressBar();
    }

    public void onShowProducts() {
        // Each product becomes a string map. The adapter binds only "cost", "text" and "promo" to
        // the row's text views; the other keys stay in the map for the adapter's own use.
        final ArrayList<Map<String, String>> productValuesList = new ArrayList<>();

        final Commerce commerce = Commerce.getInstance();
        // List positions match the indexes of getProductsIngots(), and onItemClick relies on this
        // to find the clicked product.
        for (int i = 0; i < commerce.getNbProductsIngots(); i++) {
            final Product produit = commerce.getProductsIngots().get(i);
            final Map<String, String> productValues = new HashMap<>();
            productValues.put("sku", produit.getSku());
            productValues.put("ingots", String.valueOf(produit.getValue()));
            productValues.put("cost", produit.getPrice());
            productValues.put("oldPrice", produit.getOldPrice());
            productValues.put("skupromo", produit.getSkuPromo());
            productValues.put("text", produit.getDescription().trim());
            productValues.put("promo", produit.getPromo());
            productValuesList.add(productValues);
        }

        final IngotsAdapter ingotsAdapter = new IngotsAdapter(getActivity().getBaseContext(),
                productValuesList,
                R.layout.listview_purchase,
                new String[]{
                        "cost",
                        "text",
                        "promo"
                },
                new int[]{
                        R.id.textViewCost,
                        R.id.textViewPurchaseDescription,
                        R.id.textViewPurchaseDescriptionPromo
                });

        listView.setAdapter(ingotsAdapter);

        if (commerce.Ispromoiap()) {
            // Show ingots promo
            imageViewCommerceTitle.setVisibility(View.VISIBLE);
            layout_timerPromoIAP.setVisibility(View.VISIBLE);
            // The timer is started only when none is running, so rebuilding the list after an
            // inventory refresh does not stack a second countdown. The leftover task is cancelled
            // before a new one is made.
            if(timer == null) {
                if (task != null) {
                    task.cancel();
                    task = null;
                }
                task = getTask();

                ///////////// TIMER
                timer = new Timer();
                // The first tick runs at once, with no delay, so the label is filled before a full
                // second has passed.
                timer.scheduleAtFixedRate(task, 0, 1000);  // 1000ms = 1s
                /////////////
            }
        }
    }

    public void onShowProgressBar() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void onHideProgressBar() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long arg)
	{
		// Logs the three conditions that can block a purchase, in order: not ready, purchase
		// already in progress, no products.
		final String clic=!Commerce.getInstance().isReady()+" "+Commerce.getInstance().isPurchasing()+" "+Commerce.getInstance().getProductsIngots().isEmpty();
		Log.v("Clic item ingots ",clic);
		// Clicks are ignored until Commerce is ready and while another purchase is running, so two
		// purchase flows never overlap.
		if(!Commerce.getInstance().isReady())
			return;
		if(Commerce.getInstance().isPurchasing())
			return;

		if(Commerce.getInstance().getProductsIngots().isEmpty()!=true)
		{
			if(Commerce.getInstance().getProductsIngots()!=null)
			if(position<Commerce.getInstance().getProductsIngots().size())
			{
				Product pr=Commerce.getInstance().getProductsIngots().get(position);

				Commerce.getInstance().purchaseProduct(getActivity(),pr);
                // The progress bar stays visible until a purchase failure, cancel, validation
                // failure or consume result hides it.
                onShowProgressBar();
				Log.v(TAG,"onItemClick "+pr.getPrice());
			}
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        Commerce.getInstance().setListener(null);
    }

    @Override
    public void onSetupSuccess() {
            onInitialize();
    }

    @Override
    public void onSetupFailure() {
    }

    @Override
    public void onQueryInventorySuccess(ArrayList<Product> products) {
        // Clears the flag so onInitialize rebuilds the list with the refreshed inventory instead
        // of returning early.
        isInitialized = false;
        onInitialize();
    }

    @Override
    public void onQueryInventoryFailure() {
    }

    @Override
    public void onPurchaseStarted() {
    }

    @Override
    public void onPurchaseProductSuccess(Purchase purchase) {
    }

    @Override
    public void onPurchaseProductFailure(Purchase purchase) {
        onHideProgressBar();
        ToastCd.makeText(getActivity().getApplicationContext(), getString(R.string.une_erreur_c_est_produite_merci), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancelPurchaseProduct(Purchase purchase) {
        onHideProgressBar();
    }

    @Override
    public void onAlreadyPurchaseProduct(Purchase purchase) {
    }

    @Override
    public void onValidationSuccess(Purchase purchase) {
    }

    @Override
    public void onValidationFailure(Purchase purchase, String message) {
        onHideProgressBar();
        ToastCd.makeText(getActivity().getApplicationContext(), getString(R.string.une_erreur_c_est_produite_merci), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConsumeProductSuccess(Purchase purchase) {
        try {
            // The purchase has been consumed, so the player is reloaded from the server to get the
            // new ingot count. The result comes back through onPlayerFound or onNoPlayerFound.
            new GetPlayerAsyncTask(getActivity().getBaseContext(), Player.getInstance().getIdUser(), true, this).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        onHideProgressBar();
        ToastCd.makeText(getActivity().getApplicationContext(), getString(R.string.achat_consomm_), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConsumeProductFailure(Purchase purchase) {
        onHideProgressBar();
        ToastCd.makeText(getActivity().getApplicationContext(), getString(R.string.une_erreur_c_est_produite_merci), Toast.LENGTH_LONG).show();
    }

    /**
     * Copies the server's player fields into the Player singleton so that other screens read the
     * updated ingots, money and gang data.
     */
    public void onUpdatePlayer(DataPlayerCD dataPlayer) {
        final Player player = Player.getInstance();
        player.setDescription(dataPlayer.getDescription());
        player.setMoney(dataPlayer.getMoney());
        player.setIncome(dataPlayer.getIncome());
        player.setProgression(dataPlayer.getProgression());
        player.setGangName(dataPlayer.getGangName());
        player.setGangTag(dataPlayer.getGangTag());
        player.setGangId(dataPlayer.getGangId());
        player.setIngots(dataPlayer.getIngots());
        player.setCanBuildQG(dataPlayer.getCanBuildQG());
        player.setMaxCash(dataPlayer.getMaxCash());
        player.setMaxMen(dataPlayer.getMaxMen());
        player.setRadius(dataPlayer.getRadius());
        player.setRadiusWithoutBoost(dataPlayer.getRadius());
    }

    @Override
    public void onPlayerFound(DataPlayerCD dataPlayer, List<BadgesCd> badges) {
        onUpdatePlayer(dataPlayer);
    }

    @Override
    public void onNoPlayerFound() {
        // The reload may finish after the fragment has been detached, and then getActivity() is
        // null and there is no context for the toast.
        if (getActivity() == null) {
            return;
        }
        ToastCd.makeText(getActivity().getApplicationContext(), getString(R.string.une_erreur_c_est_produite_merci), Toast.LENGTH_LONG).show();
    }

    /////////////////////////////// TIMER PROMO IAP ////////////////////////////////
    private TimerTask getTask(){
        // Runs on the Timer thread every second and posts the real work to MainActivity's UI
        // thread, because it changes views. When MainActivity.thisActivity is null the tick is
        // skipped.
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {

                if (MainActivity.thisActivity != null) {
                    MainActivity.thisActivity.runOnUiThread(new Runnable() {
                        public void run() {

                            if (Commerce.getInstance().Ispromoiap()) {
                                txt_timerPromoIAP.setText(timeFormat(Commerce.getInstance().getTimePromoIAP()));
                            } else {
                                // Once the promotion is over, the task and the timer stop
                                // themselves and the promo views are hidden. A later
                                // onShowProducts can then start a new timer if a new promotion
                                // begins.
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
        return timerTask;
    }

    /**
     * Splits a duration in seconds into days, hours, minutes and seconds by repeated division and
     * subtraction. For example, 90061 gives day 1 (90061/3600 = 25, 25/24 = 1), leaves 3661, then
     * gives hour 1, minute 1 and second 1. The result is "1" plus the days string plus "
     * 01:01:01". An input of 125 gives "02:05".
     */
    public String timeFormat(long time_s) {
        // getString below needs an attached fragment, so a detached fragment returns the zero
        // time.
        if (getActivity() == null) {
            return "00:00";
        }

        if (time_s <= 0) {
            return "00:00";
        }

        int day = (int)((time_s / 3600) / 24);
        time_s -= day*24*60*60;
        int hour = (int)(time_s / 3600);
        time_s -= hour*60*60;
        int minute = (int)(time_s / 60);
        time_s -= minute*60;
        int seconde = (int)time_s;

            // The shortest format is used: mm:ss when under an hour, hh:mm:ss when under a day,
            // and otherwise the day count in front.
            if (day == 0 && hour == 0) {
                return String.format("%02d", (int) minute) + ":" + String.format("%02d", (int) seconde);
            } else if (day == 0) {
                return String.format("%02d", (int)hour) + ":" + String.format("%02d", (int)minute) + ":" + String.format("%02d", (int)seconde);
            } else {
                return String.valueOf(day) + getString(R.string.days) + " " + String.format("%02d", (int)hour) + ":" + String.format("%02d", (int)minute) + ":" + String.format("%02d", (int)seconde);
            }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the countdown when the fragment leaves its activity, so no tick posts view changes
        // for a detached fragment.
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
