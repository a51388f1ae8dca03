/*
 * Abstract AppCompatActivity base that fixes the screen to portrait before creation and wraps each
 * overridden lifecycle callback in BaseDorneZoActivityHelper's Before and After hooks around the
 * super call. It opens a Flurry session in onStart after OnBeforeStart and ends it in onStop after
 * OnBeforeStop, so the Before hooks run at opposite points of the session. Subclasses must be
 * concrete activities, and any override should call super to keep the hooks and the session
 * running.
 */
package com.dornezo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dornezo.helpers.BaseDorneZoActivityHelper;
import com.flurry.android.FlurryAgent;

public abstract class BaseDorneZoSherlockActivity extends AppCompatActivity {
	
	private static final String TAG = BaseDorneZoSherlockActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// API 26 alone keeps the orientation unspecified: on that release the platform throws when
		// a translucent activity requests a fixed orientation. Every other level is locked to
		// portrait.
		if(Build.VERSION.SDK_INT == 26) {
			BaseDorneZoSherlockActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}else {
			BaseDorneZoSherlockActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
			
		// The orientation request comes before OnBeforeCreate and super.onCreate, so it is already
		// in place when the window is set up.
		BaseDorneZoActivityHelper.OnBeforeCreate(this);
		super.onCreate(savedInstanceState);
		BaseDorneZoActivityHelper.OnAfterCreate(this);
	}

	@Override
	protected void onStart() {
		BaseDorneZoActivityHelper.OnBeforeStart(this);
		// The session opens after OnBeforeStart, so that hook runs before any session exists.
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
	}

	@Override
	protected void onStop() {
		BaseDorneZoActivityHelper.OnBeforeStop(this);
		// OnBeforeStop runs inside the session, OnAfterStop after it has closed.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The request code, result code and data reach both hooks and super unchanged.
		BaseDorneZoActivityHelper.OnBeforeActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		BaseDorneZoActivityHelper.OnAfterActivityResult(this, requestCode, resultCode, data);
		
	}
}
