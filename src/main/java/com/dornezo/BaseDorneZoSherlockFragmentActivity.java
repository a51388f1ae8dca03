/*
 * Abstract AppCompatActivity base that applies the same portrait rule, lifecycle hooks and Flurry
 * session as the other AppCompat base. It also keeps defaultTab in step with
 * BaseDorneZoActivityHelper.defaultTab. Each refresh is placed relative to a helper hook, so a
 * value the helper changes during create, new-intent, pause or resume handling is what subclasses
 * read next. Subclasses that override these callbacks must call super, or the copy goes stale.
 */
package com.dornezo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dornezo.helpers.BaseDorneZoActivityHelper;
import com.flurry.android.FlurryAgent;

public abstract class BaseDorneZoSherlockFragmentActivity extends AppCompatActivity {
	private static final String TAG = BaseDorneZoSherlockFragmentActivity.class.getSimpleName();
	/**
	 * A copy of BaseDorneZoActivityHelper.defaultTab. It is refreshed in onCreate, onNewIntent,
	 * onPause and onResume, so subclasses read the helper's latest value.
	 */
	protected int defaultTab = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		// API 26 is left unspecified because that release throws when a translucent activity fixes
		// its orientation; every other level is locked to portrait.
		if(Build.VERSION.SDK_INT == 26) {
			BaseDorneZoSherlockFragmentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}else {
			BaseDorneZoSherlockFragmentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		BaseDorneZoActivityHelper.OnBeforeCreate(this);
		// Copied before super.onCreate, so a subclass's onCreate code that runs after its super
		// call reads the current tab, including any value OnBeforeCreate wrote.
		InitParamProtected();
		super.onCreate(savedInstanceState);
		
		BaseDorneZoActivityHelper.OnAfterCreate(this);
		
	}

	/**
	 * Reads the shared static value; it is not written back, so changing defaultTab here does not
	 * affect the helper.
	 */
	private void InitParamProtected() { defaultTab = BaseDorneZoActivityHelper.defaultTab; }

	@Override
	protected void onStart() {
		
		BaseDorneZoActivityHelper.OnBeforeStart(this);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");		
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
		// Copied after OnAfterNewIntent, so a tab chosen while the helper handles the new intent
		// is picked up.
		InitParamProtected();
		
	}

	@Override
	protected void onStop() {
		
		BaseDorneZoActivityHelper.OnBeforeStop(this);
		FlurryAgent.onEndSession(this);
		super.onStop();
		BaseDorneZoActivityHelper.OnAfterStop(this);
		
	}

	@Override
	protected void onPause() {
		
		BaseDorneZoActivityHelper.OnBeforePause(this);
		super.onPause();
		BaseDorneZoActivityHelper.OnAfterPause(this);
		// Copied last, after OnAfterPause, so a value the pause hooks set survives into the next
		// read.
		InitParamProtected();
		
	}

	@Override
	protected void onResume() {
		// Copied first, before any resume hook and before super.onResume, so fragments resumed by
		// super see the latest tab.
		InitParamProtected();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
		BaseDorneZoActivityHelper.OnBeforeActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		BaseDorneZoActivityHelper.OnAfterActivityResult(this, requestCode, resultCode, data);
		
	}
}
