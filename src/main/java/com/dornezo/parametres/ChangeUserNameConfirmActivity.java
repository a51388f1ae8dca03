/*
 * Second step of a username change. The screen shows free or paid confirmation text, depending on
 * IsFirstChange, for the name passed in "username". Confirm runs ChangeUserNameConfirmAsyncTask.
 * On success the name is written to Player and to "loginPrefs". Either outcome opens
 * ChangeUserNameCelebration with a "Success" flag and then finishes this screen.
 */
package com.dornezo.parametres;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.Player;
import com.dornezo.tasks.ChangeUserNameConfirmAsyncTask;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

public class ChangeUserNameConfirmActivity extends BaseDorneZoSherlockActivity
		implements ChangeUserNameConfirmAsyncTask.ChangeUserNameConfirmInterface {

	private TextView mTextView;
	private Button mButtonCancel;  
	private Button mButtonConfirm;
	private String username;
	private Intent newdestination=null;
    private boolean IsFirstChange=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_username_confirm);

		// Name chosen on ChangeUserNameActivity; it is sent as is to the confirm task and stored
		// on success.
		username = getIntent().getExtras().getString("username");
		
		if (getIntent().getExtras().containsKey("IsFirstChange")) {
	    	IsFirstChange = getIntent().getExtras().getBoolean("IsFirstChange");
	    }
	    
		mTextView =  (TextView) findViewById(R.id.mTextView);
	    if (IsFirstChange) {
	    	mTextView.setText(getResources().getString(R.string.change_username_confirmation_free));
	    }
	    else {
	    	mTextView.setText(getResources().getString(R.string.change_username_confirmation_paid));	    	
	    }
	    
		
		mButtonCancel =  (Button) findViewById(R.id.mButtonCancel);
		mButtonConfirm =  (Button) findViewById(R.id.mButtonConfirm);
			
		mButtonCancel.setOnClickListener(new View.OnClickListener() {  
	        @Override  
	        public void onClick(View v) {
	        	finish();
	        }
	    });
		
		mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
	        	// Disabled before the task starts so repeated taps cannot submit twice; both
	        	// callbacks finish the screen, so it is never re-enabled.
	        	mButtonConfirm.setEnabled(false);
	        	ChangeUserNameConfirmAsyncTask task = new ChangeUserNameConfirmAsyncTask(getBaseContext(),username);
	    		task.setListener(ChangeUserNameConfirmActivity.this);
	    		task.execute();
            }
		});		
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

	@Override
	public void onChangeUserNameConfirm() {
		// Player is updated before the celebration screen starts, because that screen reads the
		// name from Player.
		Player.getInstance().setUserName(username);
		SharedPreferences.Editor loginPrefsEditor = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit();
        loginPrefsEditor.putString("username",username);
        // commit writes synchronously, so the stored name is saved before the screen finishes.
        loginPrefsEditor.commit();
		
		newdestination = new Intent(getBaseContext(),ChangeUserNameCelebration.class);
		newdestination.putExtra("Success",true);
		startActivity(newdestination);
		ToastCd.makeText(getBaseContext(),R.string.mot_de_passe_chang_,0);
    	finish();
	}

	@Override
	public void onNoChangeUserNameConfirm(String message) {
		// The task's message is not shown; every failure reaches the celebration screen as the
		// not-enough-ingots text.
		newdestination = new Intent(getBaseContext(),ChangeUserNameCelebration.class);
		newdestination.putExtra("Success",false);
		newdestination.putExtra("Err",getBaseContext().getString(R.string.not_enought_ingots));
		startActivity(newdestination);
    	finish();		
	}   
    
	
}
