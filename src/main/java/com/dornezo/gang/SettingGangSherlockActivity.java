package com.dornezo.gang;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dornezo.BaseDorneZoSherlockFragmentActivity;
import com.lanretro.dornezo.R;

/**
 * Une activitŽ pour gŽrer les trahisons de Gangs
 *
 */
public class SettingGangSherlockActivity extends BaseDorneZoSherlockFragmentActivity {

	/**
	 * These keys must match the extras set by the caller. Both are read as Strings.
	 */
	private static final  String EXTRA_SETTINGS_GANG_NAME = "setting_gang_name";
	private static final  String EXTRA_SETTINGS_GANG_TAG = "setting_gang_tag";
	// Pour gŽrer l'icon de retour en haut ˆ gauche
	private ActionBar mActionBar;
	
	private SettingsGangActivity fragSetting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_gang_sherlock);
		mActionBar = getSupportActionBar();
		mActionBar.setTitle(getBaseContext().getString(R.string.gang));
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
		mActionBar.setDisplayHomeAsUpEnabled(true);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		// After a recreation, the fragment restored by the FragmentManager is reused.
		fragSetting = (SettingsGangActivity) fragmentManager.findFragmentById(android.R.id.content);
		boolean restored = fragSetting != null;
		if (!restored) {
			fragSetting = new SettingsGangActivity();
		}
		// The betrayal mode is set before a new fragment is added, so it applies from the fragment's
		// first creation.
		fragSetting.isTrahison = true;
		// getExtras() must not be null here, so callers must always pass the name and tag extras.
		fragSetting.setNameAndGangTag(getIntent().getExtras().getString(EXTRA_SETTINGS_GANG_NAME),getIntent().getExtras().getString(EXTRA_SETTINGS_GANG_TAG));
		if (!restored) {
			fragmentTransaction.add(android.R.id.content, fragSetting);
			fragmentTransaction.commit();
		}
	}
	
	/**
	 * Redirige l'information OnClick vers SettingsGangActivity
	 * @param view
	 */
	public void onClickRadioButton(View view) {
		// Click handler declared in the layout for the radio buttons. It relies on fragSetting
		// having been created in onCreate.
		fragSetting.onClickRadioButton(view);
	}

	// Override the menu action
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle item selection
    	switch (item.getItemId()) {
        case android.R.id.home:
	    	   finish();//On finit l'activitŽ.
       }
       return true;
	}
}
