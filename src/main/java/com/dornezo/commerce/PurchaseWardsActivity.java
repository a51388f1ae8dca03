/*
 * Shows a shop list of wards and lets the player buy one. onCreate starts GetListWardsAsyncTask
 * with this activity as its listener, and onListFound or onNoListFound then either stores the rows
 * and fills the adapter or shows an error dialog. A buy-button click reads the id and cost from
 * the stored row at the clicked view's position and starts PurchaseWardAsyncTask. The list is
 * hidden behind the progress bar until onBuyWardSucced or onBuyWardNoSucced restores it. onResume
 * shows a tutorial bubble once, as recorded in shared preferences.
 */
package com.dornezo.commerce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.Player;
import com.dornezo.dialog.NotEnoughIngotsDialog;
import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.helpers.SharesPrefHelper;
import com.dornezo.tasks.GetListWardsAsyncTask;
import com.dornezo.tasks.PurchaseWardAsyncTask;
import com.dornezo.tutorial.TutorialManager;
import com.dornezo.ui.adapters.PurchaseWardAdapter;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PurchaseWardsActivity extends BaseDorneZoSherlockActivity implements PurchaseWardAsyncTask.PurchaseWardInterface, GetListWardsAsyncTask.GetListWardsInterface, AdapterView.OnItemClickListener {
	private TextView txtView_speechCapone = null;
	private TextView txtView_nbIngots = null;
	private PurchaseWardAdapter adapter = null;
	private ProgressBar progressBarListWardLoading = null;
	private ListView wardListView = null;
	/**
	 * Rows delivered by onListFound, or null until they arrive; onClickBuyWard reads the keys
	 * "idObject" and "objectCost" from each row and parses both as integers.
	 */
	private ArrayList<HashMap<String,String>> listItemWard = null;
	/**
	 * Bubble currently on screen, or null when none is shown.
	 */
	private View tutorialBubbleView = null;


	/**
	 * Set to this activity in onCreate; onClickBuyWard casts it to the purchase listener and
	 * onBuyWardSucced uses it for the toast.
	 */
	private Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes before
		// setContentView.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_wards);
		wardListView = (ListView)findViewById(R.id.liste_elements_purchase_wards);
		progressBarListWardLoading = (ProgressBar)findViewById(R.id.progressBarListLoading);
		context = this;

		txtView_nbIngots = (TextView) findViewById(R.id.TxtViewNbIngots);
		// The int is concatenated into a String because setText(int) would treat a bare int as a
		// resource id.
		txtView_nbIngots.setText(""+Player.getInstance().getIngots());
		txtView_nbIngots = (TextView) findViewById(R.id.tvAlcapone);
		txtView_nbIngots.setText(R.string.shop_capone_wards);

		ImageView closeButton = (ImageView) findViewById(R.id.eventResultCloseButton);
		if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}

		// Results arrive only through onListFound or onNoListFound, so listItemWard stays null
		// until then.
		GetListWardsAsyncTask getWards = new GetListWardsAsyncTask(getApplicationContext());
		getWards.setListener(this);
		getWards.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
    	// Runs on every resume, but the preference check inside keeps the bubble from reappearing
    	// once the flag is stored.
    	displayMiniTutoWardIfNeccessary();
    
	}
	
	 private void displayMiniTutoWardIfNeccessary() {
		if(!SharesPrefHelper.isMiniTutoWardDone(getApplicationContext())){
			tutorialBubbleView = TutorialManager.createBubbleView(getLayoutInflater(), getWindow());
			TextView window_title = (TextView)tutorialBubbleView.findViewById(R.id.tvAlcapone);
			Button button = (Button)tutorialBubbleView.findViewById(R.id.tutorialButton);
			button.setText(R.string.ok);
			window_title.setText(R.string.mini_tutorial_wards);
			
			TutorialManager.moveBubbleViewToBottom(tutorialBubbleView);
			// The flag is saved as soon as the bubble appears, not when OK is tapped, so leaving
			// the screen without tapping still counts as done.
			SharesPrefHelper.setMiniTutoWardDone(getApplicationContext(), true);
			
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					hideMiniTutoWardIfNeccessary();					
				}
			});
		}		
	}
	 
	 /**
	  * Clearing the reference after removal makes a second call do nothing.
	  */
	 private void hideMiniTutoWardIfNeccessary() {
		if(tutorialBubbleView!=null){
			((ViewGroup) tutorialBubbleView.getParent()).removeView(tutorialBubbleView);
			tutorialBubbleView=null; 
		}		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	/**
	 * The shortfall is passed to NotEnoughIngotsDialog as the "price" extra; nothing is launched
	 * if this screen is already closing.
	 */
	private void proposeToBuyIngots(int missingingots) {
		if (!isFinishing()) {
			Intent intent = new Intent(getBaseContext(), NotEnoughIngotsDialog.class);
			intent.putExtra("price",missingingots);
			startActivity(intent);
		}
	}


	/**
	 * Handles a buy button inside a list row and needs listItemWard to be loaded first.
	 */
	public void onClickBuyWard(View view ){
		if (listItemWard != null){
			// Maps the button, a descendant of a row, to that row's index, which also indexes
			// listItemWard because the adapter was filled from the same list; a tap in the third
			// row gives 2.
			int position = wardListView.getPositionForView(view);
			int idWard = Integer.parseInt(listItemWard.get(position).get("idObject"));
			int priceToPay = Integer.parseInt(listItemWard.get(position).get("objectCost"));
			PurchaseWardAsyncTask purchaseWardAsyncTask = new PurchaseWardAsyncTask(getApplicationContext());
			purchaseWardAsyncTask.setListener((PurchaseWardAsyncTask.PurchaseWardInterface) context);
			// Both values are sent as strings, the id first and then the price.
			purchaseWardAsyncTask.execute(""+idWard, ""+priceToPay);
			// The list stays hidden while the purchase runs, so its buttons cannot be tapped
			// again; both purchase callbacks make it visible again.
			progressBarListWardLoading.setVisibility(View.VISIBLE);
			wardListView.setVisibility(View.INVISIBLE);


		}else{
			// Without a loaded list there is no row to read, so an error dialog is shown and the
			// shop closes.
			ShowDialogClass.showDialogGen(getBaseContext(), getString(R.string.une_erreur_s_est_produite), getString(R.string.une_erreur_c_est_produite_merci));
			finish();
		}
	}


	@Override
	public void onListFound(ArrayList<HashMap<String, String>> p_listWard) {
		progressBarListWardLoading.setVisibility(View.INVISIBLE);
		// Kept so onClickBuyWard can look up rows by position in the same order the adapter shows
		// them.
		listItemWard = p_listWard;
		adapter = new PurchaseWardAdapter(this);
		adapter.addAll(p_listWard);
		wardListView.setAdapter(adapter);
	}

	@Override
	public void onNoListFound() {
		progressBarListWardLoading.setVisibility(View.INVISIBLE);
		ShowDialogClass.showDialogGen(getBaseContext(), getString(R.string.une_erreur_s_est_produite), getString(R.string.une_erreur_c_est_produite_merci));
	}


	public void onClickInfoPlus(View view){

	}


	@Override
	public void onBuyWardSucced() {
		progressBarListWardLoading.setVisibility(View.INVISIBLE);
		wardListView.setVisibility(View.VISIBLE);
		ToastCd.makeText(context, R.string.succ_s_de_l_achat_, Toast.LENGTH_SHORT).show();
		// A successful purchase closes the shop after the toast.
		finish();
	}

	@Override
	public void onBuyWardNoSucced(String error, int missingIngots) {
		progressBarListWardLoading.setVisibility(View.INVISIBLE);
		wardListView.setVisibility(View.VISIBLE);
		// The error is matched by substring; only a "not_enough_lingots" error leads to the ingot
		// offer with missingIngots, and any other error gets the generic dialog while the list
		// stays on screen.
		if (error.contains("not_enough_lingots")) {
			proposeToBuyIngots(missingIngots);
		} else {
			ShowDialogClass.showDialogGen(getBaseContext(), getString(R.string.une_erreur_s_est_produite), getString(R.string.une_erreur_c_est_produite_merci));
		}
	}
}
