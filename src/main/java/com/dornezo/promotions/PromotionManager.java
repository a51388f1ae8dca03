/*
 * Keeps promotion state in one shared instance. display shows a non-cancelable progress dialog and
 * runs GetListPackAsyncTask with the manager as listener; onListFound or onNoListFound then closes
 * the dialog and either opens PromotionDialog for the matching pack or shows a toast. A separate
 * one-second timer posts UpdateTextPromo to MainActivity.thisActivity's UI thread, which tells a
 * weakly held listener to refresh its offer text and stops the timer once specialOffer is
 * complete. The remaining fields are plain values stored for other code.
 */
package com.dornezo.promotions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.dornezo.MainActivity;
import com.dornezo.dialog.PromotionDialog;
import com.dornezo.tasks.GetListPackAsyncTask;
import com.dornezo.typesCD.PromoCd;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PromotionManager implements GetListPackAsyncTask.GetListPackInterface {

	public interface UpdateSpecialOfferInterface {
		void UpdateSpecialOfferText();
		void onStopPromo();
	}
	private static PromotionManager instance;
	private Context context;
	private Promotion promotion;
	/**
	 * Held weakly so a registered screen isn't kept alive by the manager; every use calls get()
	 * again and skips null.
	 */
	private WeakReference<UpdateSpecialOfferInterface> listener = null;
	private ProgressDialog pDialog;

	private boolean isCrossPromo = false;
	private int nbLingots = 0;
	private String textZZ = "";
	private String urlZZ = "";
	private PromoCd specialOffer;
	private ScheduledFuture<?> futureSchedulerPromo = null;
	private ScheduledExecutorService schedulerPromo = null;
	private boolean setHomezonePopup = false;

	private PromotionManager(Context context) {
		this.context = context;
	}

	/**
	 * Created on the first call; the context given then is kept for the life of the instance, and
	 * contexts passed to later calls are ignored.
	 */
	public static PromotionManager getInstance(Context context) {
		if (instance == null)
			instance = new PromotionManager(context);
		return instance;
	}

	/**
	 * promotion is stored for onListFound, which runs when the task reports back. The dialog needs
	 * the Activity's window, while strings, the task and later intents use the stored context.
	 */
	public void display(Activity activity, Promotion promotion) {
		if (activity == null || promotion == null) return;

		this.promotion = promotion;
		Log.v("promotions", "Promotion Displayed: " + promotion.name());
		pDialog = new ProgressDialog(activity);
		pDialog.setMessage(context.getString(R.string.chargement_player));
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();

		GetListPackAsyncTask task = new GetListPackAsyncTask(context);
		task.setListener(this);
		task.execute();
	}

	/**
	 * Skips a dialog that was never made or is already closed, and ignores exceptions from
	 * dismiss, so the second call from onListFound does nothing.
	 */
	public void hideProgressDialog(){
		if (pDialog != null && pDialog.isShowing()){
			try {
				pDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onListFound(ArrayList<HashMap<String, String>> list) {
		hideProgressDialog();
		boolean packFound = false;
		int cost = 1000;
		int idObject = 1;
		int value = 0;
		if (promotion == Promotion.INCREASE_RADIUS) {
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, String> map = null;
				// The inner loop repeats the same check once per key in the map, with the same
				// result each time. Every matching map overwrites cost, idObject and value, so if
				// two maps match, the later one in the list wins; a match without a value key gets
				// 20.
				for (int j = 0; j < list.get(i).size(); j++) {
					map = list.get(i);
					// Substring match, so any type containing radius counts. A map with no type
					// key throws NullPointerException, and a non-numeric objectCost, idObject or
					// value throws NumberFormatException.
					if (map.get("type").contains("radius")) {
						packFound = true;
						cost = Integer.parseInt(map.get("objectCost"));
						idObject = Integer.parseInt(map.get("idObject"));

						if (map.containsKey("value")){
							value = Integer.parseInt(map.get("value"));
						}
						else {
							value = 20;
						}
					}
				}
			}

			if (packFound) {
				Intent intent = new Intent(context, PromotionDialog.class);
				// Android requires this flag when an activity is started from a Context that is
				// not an Activity, and the stored context may be one.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The ordinal ties the extra to the order of Promotion's constants; reordering
				// them changes which offer the dialog receives.
				intent.putExtra("promotionIndex", promotion.ordinal());
				intent.putExtra("idObject", idObject);
				intent.putExtra("cost", cost);
				intent.putExtra("value", value);
				context.startActivity(intent);
			}
		} else if (promotion == Promotion.INCREASE_MAX_MEN) {
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, String> map = null;
				for (int j = 0; j < list.get(i).size(); j++) {
					map = list.get(i);
					if (map.get("type").contains("maxMen")) {
						packFound = true;
						cost = Integer.parseInt(map.get("objectCost"));
						idObject = Integer.parseInt(map.get("idObject"));

						if (map.containsKey("value")){
							value = Integer.parseInt(map.get("value"));
						}
						else {
							value = 20;
						}
					}
				}
			}

			if (packFound) {
				Intent intent = new Intent(context, PromotionDialog.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("promotionIndex", promotion.ordinal());
				intent.putExtra("idObject", idObject);
				intent.putExtra("cost", cost);
				intent.putExtra("value", value);
				context.startActivity(intent);
			}
		} else if (promotion == Promotion.INCREASE_MAX_MONEY) {
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, String> map = null;
				for (int j = 0; j < list.get(i).size(); j++) {
					map = list.get(i);
					if (map.get("type").contains("maxCash")) {
						packFound = true;
						cost = Integer.parseInt(map.get("objectCost"));
						idObject = Integer.parseInt(map.get("idObject"));

						if (map.containsKey("value")){
							value = Integer.parseInt(map.get("value"));
						}
						else {
							value = 20;
						}
					}
				}
			}
			if (packFound) {
				Intent intent = new Intent(context, PromotionDialog.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("promotionIndex", promotion.ordinal());
				intent.putExtra("idObject", idObject);
				intent.putExtra("cost", cost);
				intent.putExtra("value", value);
				context.startActivity(intent);
			}
		}
		// Also reached when no branch matches promotion, so the user gets this toast whenever no
		// dialog is started.
		if (!packFound) {
			hideProgressDialog();
			ToastCd.makeText(context, context.getString(R.string.vous_avez_deja_lamelioration_max), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onNoListFound() {
		hideProgressDialog();
		ToastCd.makeText(context, context.getString(R.string.vous_avez_deja_lamelioration_max), Toast.LENGTH_SHORT).show();
	}

	public void setListener(UpdateSpecialOfferInterface e) {
		listener =  new WeakReference<UpdateSpecialOfferInterface>(e);
	}

	public PromoCd getSpecialOffer() {
		return specialOffer;
	}

	public void setSpecialOffer(PromoCd specialOffer) {
		this.specialOffer = specialOffer;
	}

	public boolean isSetHomezonePopup() {
		return setHomezonePopup;
	}

	public void setHomezonePopup(boolean setHomezonePopup) {
		this.setHomezonePopup = setHomezonePopup;
	}

	public void startPromoTimer(){
		// Cancels any earlier run so only one repeating task exists; as a side effect the listener
		// also gets onStopPromo before the new run starts.
		stopPromoTimer(); // sécurité

		if (schedulerPromo == null){
			// The single-thread executor is made once and reused; stopPromoTimer cancels only the
			// task and never shuts it down.
			schedulerPromo = Executors.newSingleThreadScheduledExecutor();
		}
		futureSchedulerPromo= schedulerPromo.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				// With no MainActivity.thisActivity the tick is skipped, but the timer keeps
				// firing every second, starting at once.
				if (MainActivity.thisActivity != null) {
					MainActivity.thisActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UpdateTextPromo();
						}
					});
				}
			}
		}, 0, 1, TimeUnit.SECONDS);
	}

	public void stopPromoTimer(){
        if (futureSchedulerPromo != null){
            // cancel(true) may interrupt a tick already running; clearing the field lets a
            // repeated stop skip this step.
            futureSchedulerPromo.cancel(true);
            futureSchedulerPromo = null;
        }
        if (listener != null && listener.get() != null && MainActivity.thisActivity != null){
        	MainActivity.thisActivity.runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			UpdateSpecialOfferInterface l = listener.get();
        			if (l != null) l.onStopPromo();
        		}
        	});
		}
    }



	/**
	 * Reached from the timer on the UI thread, where runOnUiThread runs its action at once, so a
	 * complete offer gives onStopPromo first and then one last UpdateSpecialOfferText.
	 */
	void UpdateTextPromo(){
		if (specialOffer != null && specialOffer.isComplete()) {
			stopPromoTimer();
		}
        if (listener != null && listener.get() != null && MainActivity.thisActivity != null) {
        	MainActivity.thisActivity.runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			UpdateSpecialOfferInterface l = listener.get();
        			if (l != null) l.UpdateSpecialOfferText();
        		}
        	});
		}
	}

	public boolean isCrossPromo() {
		return isCrossPromo;
	}

	public void setCrossPromo(boolean isCrossPromo) {
		this.isCrossPromo = isCrossPromo;
	}

	public int getNbLingots() {
		return nbLingots;
	}

	public void setNbLingots(int nbLingots) {
		this.nbLingots = nbLingots;
	}

	public String getTextZZ() {
		return textZZ;
	}

	public void setTextZZ(String textZZ) {
		this.textZZ = textZZ;
	}

	public String getUrlZZ() {
		return urlZZ;
	}

	public void setUrlZZ(String urlZZ) {
		this.urlZZ = urlZZ;
	}
}
