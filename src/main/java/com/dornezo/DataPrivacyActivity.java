/*
 * Shows the data privacy text, parsed from an HTML string resource, under a styled action bar
 * whose Up button closes the screen.
 */
package com.dornezo;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.dornezo.dialog.BaseDialogClass;
import com.lanretro.dornezo.R;

public class DataPrivacyActivity extends BaseDialogClass{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_data_privacy);
		
		ActionBar mActionBar = this.getSupportActionBar();
		
		TextView mTextView = (TextView) findViewById(R.id.textView); 
		// Html.fromHtml turns the resource's markup into styled text for the TextView.
		mTextView.setText(Html.fromHtml(getString(R.string.data_privacy_text)));
		
		mActionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.top_navigation));
		mActionBar.setTitle(this.getBaseContext().getString(R.string.data_privacy));
		mActionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			return true;
			
		}
		// Every menu item is reported as handled, so none reaches other handlers.
		return true;
	}

}
