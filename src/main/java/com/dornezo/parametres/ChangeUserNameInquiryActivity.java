/*
 * Transparent, title-less step with no controls of its own. onCreate runs
 * ChangeUserNameInquiryAsyncTask. On success, onSuccess opens ChangeUserNameActivity with whether
 * this is the free first change, then closes this screen. On failure it closes without any
 * message.
 */
package com.dornezo.parametres;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.tasks.ChangeUserNameInquiryAsyncTask;
import com.lanretro.dornezo.R;

public class ChangeUserNameInquiryActivity extends BaseDorneZoSherlockActivity
		implements ChangeUserNameInquiryAsyncTask.ChangeUserNameInquiryInterface {

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_username_inquiry);
		
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        
        // The task starts immediately, so opening this screen is enough to begin the change flow.
        ChangeUserNameInquiryAsyncTask task = new ChangeUserNameInquiryAsyncTask(getBaseContext());
        task.setListener(this);
        task.execute();		
	}

	@Override
	public void onSuccess(Boolean isFirstChange) {
		Intent newdestination = new Intent(getBaseContext(),ChangeUserNameActivity.class);
		newdestination.putExtra("IsFirstChange", isFirstChange);
        startActivity(newdestination);
        finish();		
	}

	@Override
	public void onFailure(String message) {
        // The failure message is dropped, and the user simply returns to the previous screen.
        finish();
	}
    
	
}
