/*
 * A transparent, untitled popup that shows the deal info layout. It is opened from the info button
 * on the player action popup.
 */
package com.dornezo.actions.map;

import android.os.Bundle;
import android.view.Window;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.lanretro.dornezo.R;

public class InfoDealActivity extends BaseDorneZoSherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before super.onCreate and setContentView, as Android
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_deal);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}


}
