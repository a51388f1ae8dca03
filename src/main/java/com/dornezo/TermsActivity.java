/*
 * Shows the terms text, rendered from an HTML string resource, in an activity built on
 * BaseDialogClass. The action bar carries a title and an up button that closes the screen.
 */
package com.dornezo;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.dornezo.dialog.BaseDialogClass;
import com.lanretro.dornezo.R;

public class TermsActivity extends BaseDialogClass {
	private ActionBar mActionBar;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);
		
		mActionBar = getSupportActionBar();
		TextView textview = (TextView) findViewById(R.id.textView);
		textview.setText(Html.fromHtml(getString(R.string.terms_text)));
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
		mActionBar.setTitle(getBaseContext().getString(R.string.terms));
		mActionBar.setDisplayHomeAsUpEnabled(true);	
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Only the home item finishes the screen. True is returned for every item.
		switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
		}
	
		return true;
	}
}
