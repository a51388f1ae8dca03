/*
 * Hosts the tutorial's gang settings screen as a single fragment in the content area, under an
 * action bar titled with the gang string and an Up button that finishes the activity. onCreate
 * reuses a fragment the framework restored or adds a new one, then showFragment hides whatever was
 * visible, shows it and tracks it in mVisible. Radio button clicks routed to the activity are
 * forwarded to that fragment.
 */
package com.dornezo.tutorial;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dornezo.BaseDorneZoSherlockFragmentActivity;
import com.lanretro.dornezo.R;

/**
 * Class d'affichage des FragmentTab de la zone Gang
 * 
 */
public class GangActivityTutorial extends BaseDorneZoSherlockFragmentActivity {

	public static String ACTIVE_TAB = "activeTab";
	private ActionBar mActionBar;
	private SettingsGangActivityTutorial fragSettingMyGang;
	private Fragment mVisible;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtention de l'ActionBar
		mActionBar = getSupportActionBar();

		mActionBar.setTitle(getBaseContext().getString(R.string.gang));
		mActionBar.setBackgroundDrawable(getResources().getDrawable( R.drawable.top_navigation));
		mActionBar.setDisplayHomeAsUpEnabled(true);

		// Si l'instance a été sauvegardée, on revient sur le même Tab
		if (savedInstanceState != null && mActionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
			getSupportActionBar().setSelectedNavigationItem(savedInstanceState.getInt(ACTIVE_TAB));
		}

		// Obtention du FragmentTransaction
		final FragmentManager fm = getSupportFragmentManager();
		// Checking for a restored fragment first keeps a recreated activity from stacking a second
		// settings fragment in the same container.
		FragmentTransaction ft = fm.beginTransaction();
		Fragment restored = fm.findFragmentById(android.R.id.content);
		if (restored instanceof SettingsGangActivityTutorial) {
			fragSettingMyGang = (SettingsGangActivityTutorial) restored;
		}
		if (fragSettingMyGang == null) {
			fragSettingMyGang = new SettingsGangActivityTutorial();
			ft.add(android.R.id.content, fragSettingMyGang, fragSettingMyGang.TAG);
		}

		showFragment(fragSettingMyGang);
		ft.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.gang_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Runs its own transaction: hides the fragment recorded in mVisible, fades in the given one
	 * and records it; a null argument does nothing.
	 */
	public void showFragment(Fragment fragment) {
		if (fragment == null) {
			return;
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		if (mVisible != null) {
			ft.hide(mVisible);
		}

		ft.show(fragment).commit();
		mVisible = fragment;
	}

	class MyTabListener implements ActionBar.TabListener {

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only Up/Home is handled, by finishing; false is returned in every case.
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			break;
		}
		return false;
	}

	/**
	 * Relies on onCreate having set fragSettingMyGang, which it always does before returning.
	 */
	public void onClickRadioButton(View v) {
		fragSettingMyGang.onClickRadioButton(v);
	}
}
