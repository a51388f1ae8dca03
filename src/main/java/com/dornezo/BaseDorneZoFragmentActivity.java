/*
 * Base FragmentActivity that wraps lifecycle callbacks in BaseDorneZoActivityHelper's Before and
 * After hooks around each super call, as the plain-Activity base does. It opens a Flurry session
 * in onStart and closes it in onStop. onPostResume, onResumeFragments and onSaveInstanceState are
 * overridden but only call super, so the helper sees none of those three callbacks.
 */
package com.dornezo;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.dornezo.helpers.BaseDorneZoActivityHelper;
import com.flurry.android.FlurryAgent;

public class BaseDorneZoFragmentActivity extends FragmentActivity {
	private static final String TAG = BaseDorneZoFragmentActivity.class.getSimpleName();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		BaseDorneZoActivityHelper.OnBeforeCreate(this);
		super.onCreate(savedInstanceState);
		BaseDorneZoActivityHelper.OnAfterCreate(this);
		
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
	protected void onPause() {
		
		BaseDorneZoActivityHelper.OnBeforePause(this);
		super.onPause();
		BaseDorneZoActivityHelper.OnAfterPause(this);
		
	}

	@Override
	public void onUserLeaveHint() {
		
		BaseDorneZoActivityHelper.OnBeforeUserLeaveHint(this);
		super.onUserLeaveHint();
		BaseDorneZoActivityHelper.OnAfterUserLeaveHint(this);
		
	}

	/**
	 * Only calls super; no helper hook runs for this callback.
	 */
	@Override
	protected void onPostResume() {
		
		super.onPostResume();
	}

	@Override
	protected void onResume() {
		
		BaseDorneZoActivityHelper.OnBeforeResume(this);
		super.onResume();
		BaseDorneZoActivityHelper.OnAfterResume(this);
	}

	/**
	 * Only calls super; fragments resume after onResume's hooks have already run.
	 */
	@Override
	protected void onResumeFragments() {
		
		super.onResumeFragments();
	}

	/**
	 * Only calls super, so this class itself puts nothing into outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		
	}

	@Override
	protected void onStart() {
		
		BaseDorneZoActivityHelper.OnBeforeStart(this);
		// Here OnBeforeStart runs before the session opens, the reverse of BaseDorneZoActivity's
		// order.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		super.onStart();
		BaseDorneZoActivityHelper.OnAfterStart(this);
		
	}

	@Override
	protected void onStop() {
		
		BaseDorneZoActivityHelper.OnBeforeStop(this);
		// OnBeforeStop still runs inside the session; OnAfterStop runs after it has ended.
		FlurryAgent.onEndSession(this);
		super.onStop();
		BaseDorneZoActivityHelper.OnAfterStop(this);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The request code, result code and data are forwarded unchanged to both hooks and to
		// super.
		BaseDorneZoActivityHelper.OnBeforeActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		BaseDorneZoActivityHelper.OnAfterActivityResult(this, requestCode, resultCode, data);
	}
}
