/*
 * Shows one promotion offer as a floating activity and lets the player buy it. onCreate reads the
 * promotion ordinal, value, cost and object id from the intent extras, shows the current stat, the
 * increase and the sum, and labels the buy button with the cost. A buy click starts
 * PurchasePackAsyncTask with this activity as its listener; the task then calls onBuyPackSucced,
 * which closes the screen with a toast, or onBuyPackNoSucced, which offers the ingot shop on a
 * lack of ingots and a generic error dialog otherwise.
 */
package com.dornezo.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.Player;
import com.dornezo.commerce.PurchaseIngotsActivity;
import com.dornezo.promotions.Promotion;
import com.dornezo.tasks.PurchasePackAsyncTask;
import com.lanretro.dornezo.R;

public class PromotionDialog extends BaseDorneZoSherlockActivity implements PurchasePackAsyncTask.PurchasePackInterface{
	/**
	 * These defaults are overwritten in onCreate; Bundle.getInt yields 0 for a missing key, so a
	 * missing cost or idObject becomes 0, not 1000 or 1.
	 */
	private int 		value = 0;
	private int 		cost = 1000;
	private int 		idObject = 1;
		
	private Player player = null;
	private ImageView tvIcon = null;
	private TextView tvIssue = null;
	private TextView tvSolution = null;
	private TextView tvNumbers = null;
	private Button buttonBuy = null;
	private Context context = null;
	private ImageView buttonClose = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_promotion);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// The buy listener casts this back to PurchasePackInterface, which holds because the
		// activity implements it.
		context = this;
		player = Player.getInstance();
		tvIssue = (TextView)findViewById(R.id.tvIssue);
		tvIcon = (ImageView)findViewById(R.id.tvIcon);
		buttonClose = (ImageView) findViewById(R.id.closeButton);
		tvSolution = (TextView)findViewById(R.id.tvSolution);
		tvNumbers = (TextView)findViewById(R.id.tvNumbers);
		buttonBuy = (Button)findViewById(R.id.buttonBuy);

		
		buttonClose.setOnClickListener(new View.OnClickListener() {            
			public void onClick(View v) {
				finish();
			}
		});
					
		// promotionIndex is an ordinal into Promotion.values(), so it must follow the enum's
		// declaration order; an index outside the array throws.
		Promotion promotion = Promotion.values()[getIntent().getExtras().getInt("promotionIndex")];
		value = getIntent().getExtras().getInt("value");
		cost = getIntent().getExtras().getInt("cost");
		idObject = getIntent().getExtras().getInt("idObject");
	
		// Only these three promotions fill the texts; any other leaves the layout's defaults.
		// Example: radius 5 and value 2 show "5 + 2 = 7".
		if(promotion == Promotion.INCREASE_RADIUS){
			int newRadius = player.getRadius() + value;

			tvIssue.setText(R.string.promotion_increase_radius);
			tvIcon.setImageResource(R.drawable.button_pack_radius);
			tvSolution.setText(R.string.augmentation_rayon_d_action);
			tvNumbers.setText(player.getRadius()+" + "+value+" = "+newRadius);
		
		}else if(promotion == Promotion.INCREASE_MAX_MEN){
			int newMaxMen = player.getMaxMen() + value;
			
			tvIssue.setText(R.string.promotion_increase_men);	
			tvIcon.setImageResource(R.drawable.button_pack_men);
			tvSolution.setText(R.string.augmentation_nb_hommes_maximum);
			tvNumbers.setText(player.getMaxMen()+" + "+value+" = "+newMaxMen);
		
		}else if(promotion == Promotion.INCREASE_MAX_MONEY){
			int newMaxCash = player.getMaxCash() + value;
			
			tvIssue.setText(R.string.promotion_increase_money);			
			tvIcon.setImageResource(R.drawable.button_pack_cash);
			tvSolution.setText(R.string.augmentation_argent_maximum);
			tvNumbers.setText(player.getMaxCash()+" + "+value+" = "+newMaxCash);
		
		}
				
		// cost is the format argument of the ingot-count string, shown in parentheses after the
		// buy label.
		buttonBuy.setText(getString(R.string.acheter) + " (" + getString(R.string.XXX_lingots, cost) + ")");

		buttonBuy.setOnClickListener(new View.OnClickListener() {            
			public void onClick(View v) {
				// A new task on each click, since an AsyncTask instance can run only once; its
				// parameters are the object id, then the cost, both as strings.
				PurchasePackAsyncTask purchasePackAsyncTask = new PurchasePackAsyncTask(getApplicationContext());
				purchasePackAsyncTask.setListener((PurchasePackAsyncTask.PurchasePackInterface) PromotionDialog.this.context);
				purchasePackAsyncTask.execute(new String []{idObject+"",cost+""});
			}
		});
	}

	public void onBuyPackSucced(){
		Log.v("promotions", "Pack bought.");
        finish();
        Toast.makeText(context, R.string.succ_s_de_l_achat_, Toast.LENGTH_LONG).show();
	}
	public void onBuyPackNoSucced(String api_code, int nbAlikes){
		Log.v("promotions", "Pack not bought.");

		// The code is matched by substring, so any code containing not_enough_lingots leads to the
		// ingot offer.
		if(api_code.contains("not_enough_lingots")){
				proposeToBuyIngots(); 
		}else{
			ShowDialogClass.showDialogGen(getBaseContext(), getString(R.string.une_erreur_s_est_produite), getString(R.string.une_erreur_c_est_produite_merci));
		}
	}
	
	private void proposeToBuyIngots() {
		// Both buttons close the alert; only the positive one also opens PurchaseIngotsActivity.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create(); 
		
		alertDialog.setTitle(R.string.more_ingot); 
		alertDialog.setMessage(getString(R.string.not_enought_ingots)); 
		
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.oui), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(context,PurchaseIngotsActivity.class);
				startActivity(intent);
			}
		});

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,getString(R.string.non), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.setCancelable(true);

		// A finishing activity has no usable window for a dialog, so the alert is skipped then.
		if(!isFinishing()){
			alertDialog.show();
		}
	}
}
