/*
 * Base plain Activity that wraps each overridden lifecycle callback in BaseDorneZoActivityHelper's
 * Before and After hooks around the super call. Shared behaviour therefore lives in the helper,
 * and subclasses inherit it just by extending this class. It also opens a Flurry analytics session
 * in onStart and ends it in onStop, so a session covers the time the activity is visible.
 */
package com.dornezo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dornezo.helpers.BaseDorneZoActivityHelper;
import com.flurry.android.FlurryAgent;

public class BaseDorneZoActivity extends Activity {
	private static final String TAG = BaseDorneZoActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		BaseDorneZoActivityHelper.OnBeforeCreate(this);
		super.onCreate(savedInstanceState);
		BaseDorneZoActivityHelper.OnAfterCreate(this);
	}

	@Override
	protected void onStart() {
		// Here the session opens before OnBeforeStart, so both start hooks run inside an open
		// session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		BaseDorneZoActivityHelper.OnBeforeStart(this);
		super.onStart();
		BaseDorneZoActivityHelper.OnAfterStart(this);
	}

	@Override
	protected void onDestroy() {
		BaseDorneZoActivityHelper.OnBeforeDestroy(this);
		super.onDestroy();
		BaseDorneZoActivityHelper.OnAfterDestroy(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		
		BaseDorneZoActivityHelper.OnBeforeNewIntent(this, intent);
		super.onNewIntent(intent);
		BaseDorneZoActivityHelper.OnAfterNewIntent(this, intent);
	}

	@Override
	protected void onStop() {
		BaseDorneZoActivityHelper.OnBeforeStop(this);
		// The session ends between the two stop hooks: OnBeforeStop runs while it is open,
		// OnAfterStop after it has ended.
		FlurryAgent.onEndSession(this);
		super.onStop();
		BaseDorneZoActivityHelper.OnAfterStop(this);
	}

	@Override
	protected void onPause() {
		BaseDorneZoActivityHelper.OnBeforePause(this);
		super.onPause();
		BaseDorneZoActivityHelper.OnAfterPause(this);
	}

	@Override
	protected void onResume() {
		BaseDorneZoActivityHelper.OnBeforeResume(this);
		super.onResume();
		BaseDorneZoActivityHelper.OnAfterResume(this);
	}

	@Override
	public void onUserLeaveHint() {
		
		BaseDorneZoActivityHelper.OnBeforeUserLeaveHint(this);
		super.onUserLeaveHint();
		BaseDorneZoActivityHelper.OnAfterUserLeaveHint(this);
		
		
	}

	/**
	 * The request code, result code and data go unchanged to both hooks and to super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		BaseDorneZoActivityHelper.OnBeforeActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		BaseDorneZoActivityHelper.OnAfterActivityResult(this, requestCode, resultCode, data);
	}
}
