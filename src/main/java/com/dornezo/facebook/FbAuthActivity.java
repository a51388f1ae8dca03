/*
 * Sets up a Facebook sign-in screen: onCreate inflates the layout, styles the action bar, looks up
 * the pseudo and godfather inputs, opens two preference stores and then calls signInWithFacebook.
 * The helper methods show a toast, store an access token with its expiry time in the default
 * shared preferences, and dismiss the progress dialog. onDestroy calls that dismissal so no dialog
 * stays bound to a finished activity.
 */
package com.dornezo.facebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

public class FbAuthActivity extends BaseDorneZoSherlockActivity {

	private Button choosePseudoButton = null;
	private ProgressBar progressBarFb = null;
	private TextView textViewFbInfo = null;
	private EditText editTextFbPseudo = null;
	private EditText editTextGodFather = null;
	private String pseudoChoose = "";
	private String mGodfatherName = "";
	private String fbToken = "";
	private ProgressDialog mProgress;
	/**
	 * Default shared preferences, assigned in onCreate; saveFacebookSharedPreferences writes only
	 * once this is non-null.
	 */
	private SharedPreferences mPrefs;
	/**
	 * Editor on the private "loginPrefs" store, opened once in onCreate.
	 */
	private SharedPreferences.Editor loginPrefsEditor;

	/**
	 * Permission for getting name basic info from Facebook
	 */
    private static final String PERMISSION_ABOUT_ME = "public_profile";

	/**
	 * Shared Preferences
	 */
	private static final String PREFERENCE_ACCESS_TOKEN = "facebookAccessToken";
	/**
	 * Key for the expiry, stored as a long beside the token string kept under
	 * PREFERENCE_ACCESS_TOKEN.
	 */
	private static final String PREFERENCE_EXPIRATION_DATE = "facebookAccessTokenExpires";


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fb_auth);
		
		ActionBar bar = getSupportActionBar();
		bar.setTitle(getBaseContext().getString(R.string.app_name));
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));

		choosePseudoButton = (Button) findViewById(R.id.buttonChoosePseudoFb);
		progressBarFb = (ProgressBar) findViewById(R.id.progressBarFbLoad);
		textViewFbInfo = (TextView) findViewById(R.id.currentInfoFb);
		editTextFbPseudo = (EditText) findViewById(R.id.editTextPseudoFb);
		editTextGodFather = (EditText) findViewById(R.id.editTextGodFather);

		// Both preference stores are opened before signInWithFacebook runs, so a token save made
		// during sign-in finds mPrefs already set.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		loginPrefsEditor = getSharedPreferences("loginPrefs",
				Context.MODE_PRIVATE).edit();

		// Sign-in starts last in onCreate, after every view and preference field has been
		// assigned.
		signInWithFacebook();

	}

	private void signInWithFacebook() {
	}

	/**
	 * Popup a toast
	 */
	private void showToast(final String str) {
		ToastCd.makeText(
			getApplicationContext(), 
			str, 
			1
		).show();
	}

	/**
	 * Save Facebook Shared Preferences in SharedPreferences
	 */
	private void saveFacebookSharedPreferences(String fbAccessToken,
			long fbAccessTokenExpires) {
		// If this is called before onCreate has assigned mPrefs, nothing is written.
		if (mPrefs != null) {
			SharedPreferences.Editor prefsEditor = mPrefs.edit();
			prefsEditor
					.putString(PREFERENCE_ACCESS_TOKEN, fbAccessToken);
			prefsEditor.putLong(PREFERENCE_EXPIRATION_DATE,
					fbAccessTokenExpires);
			// commit() writes to storage synchronously on the calling thread, and its boolean
			// result is not checked.
			prefsEditor.commit();
		}
	}

	/**
	 * Cancel a progress dialog
	 */
	private void cancelProgressDialog() {
		// Can be called repeatedly: the first call dismisses the dialog and nulls the field, so
		// later calls do nothing.
		if (mProgress != null) {
			if (mProgress.isShowing())
				mProgress.dismiss();
			mProgress = null;
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed after super.onDestroy(), during the same teardown.
		super.onDestroy();

		// Cancel displayed progress dialog
		cancelProgressDialog();
	}

}
