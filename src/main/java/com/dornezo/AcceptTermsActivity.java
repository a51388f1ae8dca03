/*
 * Shows the terms screen under a styled action bar with an up arrow. The accept button records
 * acceptance through SharesPrefHelper and closes the screen. The up arrow closes it without
 * recording anything.
 */
package com.dornezo;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;

import com.dornezo.dialog.BaseDialogClass;
import com.dornezo.helpers.SharesPrefHelper;
import com.lanretro.dornezo.R;

public class AcceptTermsActivity extends BaseDialogClass {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accept_terms);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
		actionBar.setTitle(getBaseContext().getString(R.string.accept_terms_conditions));
		actionBar.setDisplayHomeAsUpEnabled(true);

		Button buttonAcceptTerms = (Button) findViewById(R.id.buttonAcceptTerms);
		
		buttonAcceptTerms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Passing the application context rather than the activity lets the helper use a
				// context that outlives this screen.
				SharesPrefHelper.setAcceptedTermsAndConditions(getApplicationContext(), true);
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
			
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		
		// Returns true for every item, so no menu selection is passed on to other handlers.
		return true;
	}



}
