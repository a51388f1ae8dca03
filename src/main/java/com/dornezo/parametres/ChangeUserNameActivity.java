/*
 * First step of a username change. The user types a new name and ChangeUserNameAsyncTask submits
 * it. On success, onChangeUserName opens ChangeUserNameConfirmActivity with the name and the
 * IsFirstChange flag and closes this screen. On failure, onNoChangeUserName shows the message
 * inline. IsFirstChange comes from the launching intent: it selects free or priced info text and
 * the ingot icon's visibility, and it is passed on to the confirm step.
 */
package com.dornezo.parametres;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.tasks.ChangeUserNameAsyncTask;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

public class ChangeUserNameActivity extends BaseDorneZoSherlockActivity implements ChangeUserNameAsyncTask.ChangeUserNameInterface {
	
	private ActionBar mActionBar;
    private EditText EditText_NewUserName;
    private Button mButton;
    private TextView mTextView;   
    private TextView mTextViewInfo;  
    private ProgressBar mPBar;
    private ImageView buttonIngots;
    /**
     * Name captured at click time and later forwarded to the confirm screen, so edits made while
     * the task runs are not sent on.
     */
    public String mString ="";
    Intent newdestination=null;
    private boolean IsFirstChange=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_username);
		
		mActionBar = getSupportActionBar();      
	    mActionBar.setDisplayHomeAsUpEnabled(true);
	    mActionBar.setTitle(getBaseContext().getString(R.string.action_settings));
	    mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
	    
	    // Without the extra, IsFirstChange stays false and the paid text and ingot icon are shown.
	    if (getIntent().getExtras().containsKey("IsFirstChange")) {
	    	IsFirstChange = getIntent().getExtras().getBoolean("IsFirstChange");
	    }
	    
	    mButton = (Button) findViewById(R.id.buttonValidUserName);
	    buttonIngots = (ImageView) findViewById(R.id.buttonIngots);
	    mTextViewInfo =  (TextView) findViewById(R.id.mTextViewInfo);
	    if (IsFirstChange) {
	    	mTextViewInfo.setText(getResources().getString(R.string.change_username_free));
	    	buttonIngots.setVisibility(View.GONE);
	    }
	    else {
	    	mTextViewInfo.setText(getResources().getString(R.string.change_username_price));
	    	buttonIngots.setVisibility(View.VISIBLE);
	    }
	    
	    
	    EditText_NewUserName = (EditText) findViewById(R.id.EditText_NewUserName);
	    EditText_NewUserName.setMaxLines(1);	    
	    mTextView =  (TextView) findViewById(R.id.mTextView);
	    mPBar =  (ProgressBar) findViewById(R.id.progressbar);	
	    			    
	    mButton.setOnClickListener(new View.OnClickListener() {  
	        @Override  
	        public void onClick(View v) {  
	        	mString = EditText_NewUserName.getText().toString();
	        	// An empty name starts no task and gives no feedback.
	        	if (!mString.equals("") && mString != null){ 
	        		ChangeUserNameAsyncTask task = new ChangeUserNameAsyncTask(getBaseContext(),EditText_NewUserName.getText().toString());
	        		task.setListener(ChangeUserNameActivity.this);
	        		task.execute();
	        		// Progress bar and orange loading text stay visible until one of the callbacks
	        		// replaces them.
	        		mPBar.setVisibility(View.VISIBLE);
	        		mTextView.setText(R.string.chargement_player);
	        		mTextView.setTextColor(getResources().getColor(R.color.orange));				                            		    
	        	}  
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
	public void onChangeUserName() {
		mTextView.setVisibility(View.VISIBLE);
		mTextView.setTextColor(getResources().getColor(R.color.green_strong));				    	
		mTextView.setText(getString(R.string.succ_s_));
		mPBar.setVisibility(View.GONE);
		// Forwards the flag so the confirm screen can show the free or the paid confirmation text.
		newdestination = new Intent(getBaseContext(),ChangeUserNameConfirmActivity.class);
		newdestination.putExtra("username",mString);
		newdestination.putExtra("IsFirstChange", IsFirstChange);
		startActivity(newdestination);
		ToastCd.makeText(getBaseContext(),R.string.mot_de_passe_chang_,0);
    	// Finishing here takes this form off the back stack, so going back from the confirm screen
    	// skips it.
    	finish();
	}
	
	@Override
    public void onNoChangeUserName(String message) {
		mTextView.setVisibility(View.VISIBLE);
		mTextView.setTextColor(getResources().getColor(R.color.red));				    	
		mTextView.setText(getString(R.string.echec) + "  "+message);
		mPBar.setVisibility(View.GONE);
    }


	
}
