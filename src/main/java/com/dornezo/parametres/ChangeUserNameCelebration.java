/*
 * Final result screen of the username change, driven by the "Success" and "Err" extras. On success
 * it greets the player by the name now held in Player and offers only Continue. Otherwise it shows
 * the error text and offers Cancel, or Buy, which opens PurchaseIngotsActivity and closes this
 * screen. Every button ends in finish.
 */
package com.dornezo.parametres;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.Player;
import com.dornezo.commerce.PurchaseIngotsActivity;
import com.lanretro.dornezo.R;

public class ChangeUserNameCelebration extends BaseDorneZoSherlockActivity {
	
	private TextView mTextView;  
	private Button mButtonCancel;  
	private Button mButtonBuy;  
	private Button mButtonContinue;
	private String Err;
	private Boolean Success=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_username_celebration);

		// getBoolean yields false when the extra is absent, so a missing flag produces the failure
		// layout.
		Success = getIntent().getExtras().getBoolean("Success");
		Err = getIntent().getExtras().getString("Err");
		
		mTextView =  (TextView) findViewById(R.id.mTextView);
		mButtonCancel =  (Button) findViewById(R.id.mButtonCancel);
		mButtonBuy =  (Button) findViewById(R.id.mButtonBuy);
		mButtonContinue =  (Button) findViewById(R.id.mButtonContinue);		
		
		if (Success){
			mButtonCancel.setVisibility(View.GONE);
			mButtonBuy.setVisibility(View.GONE);
			mButtonContinue.setVisibility(View.VISIBLE);
			// Reads the name from Player, which the confirm screen updates before it opens this
			// one.
			mTextView.setText(getResources().getString(R.string.change_username_celebrate)+" "+Player.getInstance().getUserName());
			mButtonContinue.setOnClickListener(new View.OnClickListener() {  
		        @Override  
		        public void onClick(View v) {
		        	finish();
		        }
		    });				
		}
		else{
			// Shows the text passed in "Err", which the confirm screen sets to the
			// not-enough-ingots message.
			mTextView.setText(Err);
			
			mButtonCancel.setVisibility(View.VISIBLE);
			
			mButtonCancel.setOnClickListener(new View.OnClickListener() {  
			        @Override  
			        public void onClick(View v) {
			        	finish();
			        }
			});
			
			
		    mButtonBuy.setVisibility(View.VISIBLE);
			
			mButtonBuy.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			                Intent newdestination = new Intent(getBaseContext(),PurchaseIngotsActivity.class);
			                // The screen closes right after launching the purchase screen, so the
			                // purchase screen takes its place rather than returning here.
			                startActivityForResult(newdestination, 1);
			                finish();
			            }
			    });
			
			mButtonContinue.setVisibility(View.GONE);				
		}
	}
	
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {  
	    final int idAbHomeNative = android.R.id.home;  
	    switch (item.getItemId()) {  
	    	case idAbHomeNative : { 
	           	finish();  
	            break;  
	        }  
	    }  
	    return true;  
	} 
	
}
