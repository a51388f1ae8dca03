/*
 * Lists purchasable boosters and buys one. onCreate shows the player's ingot count and starts
 * GetBoostersAsyncTask, whose onListFound fills the list with string maps. A buy click reads
 * idObject and objectCost from the clicked row and starts PurchaseBoosterAsyncTask, hiding the
 * list behind the progress bar. Success resets daily area info, toasts the end date, returns
 * RESULT_OK and finishes; failure restores the list and opens NotEnoughIngotsDialog or a generic
 * error.
 */
package com.dornezo.commerce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.Player;
import com.dornezo.dialog.NotEnoughIngotsDialog;
import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.helpers.DateHelper;
import com.dornezo.tasks.GetBoostersAsyncTask;
import com.dornezo.tasks.PurchaseBoosterAsyncTask;
import com.dornezo.ui.adapters.PurchaseBoostersAdapter;
import com.dornezo.ui.widget.ToastCd;
import com.dornezo.utils.SquareSQL;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PurchaseBoostersActivity extends BaseDorneZoSherlockActivity implements GetBoostersAsyncTask.GetBoostersInterface, PurchaseBoosterAsyncTask.PurchaseBoosterInterface {

	/**
	 * Null until onListFound runs; onClickBuyBooster checks it before reading rows.
	 */
	private ArrayList<HashMap<String, String>> listItemBoosters;
	private ListView boosterListView;
	private TextView txtView_nbIngots = null;
	private PurchaseBoostersAdapter adapter = null;
	private ProgressBar progressBarListBoostersLoading =  null;
	/**
	 * Set in onCreate; the list callbacks check it before touching views.
	 */
	private Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be requested before content is set, so it comes before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_boosters);
		boosterListView = (ListView) findViewById(R.id.liste_elements_purchase_boost);
		progressBarListBoostersLoading = (ProgressBar) findViewById(R.id.progressBarListLoading);
		context = this;
		Player player = Player.getInstance();
		txtView_nbIngots = (TextView)findViewById(R.id.TxtViewNbIngots);
		// Cached Player value read once at creation.
		txtView_nbIngots.setText("" + player.getIngots());

		ImageView buttonClose = (ImageView) findViewById(R.id.eventResultCloseButton);
		// Null-checked so a layout without this button still works.
		if(buttonClose != null) {
			buttonClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		GetBoostersAsyncTask getBoostersAsyncTask = new GetBoostersAsyncTask(context);
		getBoostersAsyncTask.setListener(this);
		getBoostersAsyncTask.execute();
	}


	private void proposeToBuyIngots(int cost)  {
		// Skips opening the dialog once the activity is finishing.
		if (!isFinishing()) {
			Intent intent = new Intent(getBaseContext(), NotEnoughIngotsDialog.class);
			// Passes the booster cost that could not be paid as the "price" extra.
			intent.putExtra("price", cost);
			startActivity(intent);
		}
	}


	@Override
	public void onListFound(ArrayList<HashMap<String, String>> boosters) {
		if(context != null) {
			progressBarListBoostersLoading.setVisibility(View.INVISIBLE);
			listItemBoosters = boosters;
			adapter = new PurchaseBoostersAdapter(context, 0);
			adapter.addAll(listItemBoosters);
			boosterListView.setAdapter(adapter);
		}
	}

	@Override
	public void onNoListFound() {
		if(context != null) {
			progressBarListBoostersLoading.setVisibility(View.INVISIBLE);
		}
	}

	public void onClickBuyBooster(View v) {
		if(listItemBoosters != null) {
			// Maps the clicked button to its row; a button in the third row gives index 2.
			final int index = boosterListView.getPositionForView(v);
			// Both fields are parsed with Integer.parseInt, which throws on non-numeric text.
			final int idBooster = Integer.parseInt(listItemBoosters.get(index).get("idObject"));
			final int cost = Integer.parseInt(listItemBoosters.get(index).get("objectCost"));

			PurchaseBoosterAsyncTask purchaseBoosterAsyncTask = new PurchaseBoosterAsyncTask(getApplicationContext());
			purchaseBoosterAsyncTask.setListener(this);
			// Booster id and cost are sent as strings, in that order.
			purchaseBoosterAsyncTask.execute("" + idBooster, "" + cost);

			progressBarListBoostersLoading.setVisibility(View.VISIBLE);
			// The list stays hidden during the request; both purchase callbacks make it visible
			// again.
			boosterListView.setVisibility(View.INVISIBLE);
		} else {
			// Without a loaded list there is no row to buy, so an error is shown and the screen
			// closes.
			ShowDialogClass.showDialogGen(getBaseContext(), getString(R.string.une_erreur_s_est_produite),
					getString(R.string.une_erreur_c_est_produite_merci));
			finish();
		}
	}

	public void onClickInfoPlus(View v) {
	}


	@Override
	public void onBuyBoosterSucced(Date endDate) {
		if(getBaseContext() != null) {
			SquareSQL.getInstance().resetDailyAreaInfo(getApplicationContext());
			progressBarListBoostersLoading.setVisibility(View.INVISIBLE);
			boosterListView.setVisibility(View.VISIBLE);

			ToastCd.makeText(context, getString(R.string.succes_fin_booster_le_XXX, DateHelper.DateTimeToShortString(endDate)), Toast.LENGTH_LONG).show();

			Intent returnIntent = new Intent();
			// Tells a caller that started this for a result that the purchase succeeded; the
			// intent carries no data.
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	@Override
	public void onBuyBoosterNoSucced(String errorCode, int cost) {
		if(getBaseContext() != null) {
			progressBarListBoostersLoading.setVisibility(View.INVISIBLE);
			boosterListView.setVisibility(View.VISIBLE);
			// Substring match, so any error code containing "not_enough_lingots" leads to the
			// buy-ingots dialog.
			if(errorCode.contains("not_enough_lingots")) {
				proposeToBuyIngots(cost);
			} else {
				ShowDialogClass.showDialogGen(getBaseContext(), getString(R.string.une_erreur_s_est_produite),
						getString(R.string.une_erreur_c_est_produite_merci));
			}
		}
	}
}
