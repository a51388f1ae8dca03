/*
 * Hosts three commerce fragments under action-bar tabs and shows one at a time by hiding the
 * others. onCreate builds the tabs and picks the starting tab from saved state, then the
 * "tabToView" intent extra, and forces the objects tab at the CLICK_ON_PACKS_BUTTON mini-tutorial
 * step. setupFragments then attaches or recovers the fragments, all hidden, and showFragment
 * reveals the chosen one. mVisible records the shown fragment so the next switch can hide it.
 * While the mini tutorial runs, back, home and tab switching are restricted, and the public
 * NEED_REFRESH flag makes onResume start one player reload.
 */
package com.dornezo.commerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dornezo.BaseDorneZoSherlockFragmentActivity;
import com.dornezo.Player;
import com.dornezo.miniTutorial.MiniTutorialManager;
import com.dornezo.miniTutorial.StepPacks;
import com.dornezo.social.BadgeNotifMenuConstructor;
import com.dornezo.tasks.GetPlayerAsyncTask;
import com.dornezo.typesCD.BadgesCd;
import com.dornezo.typesCD.DataPlayerCD;
import com.lanretro.dornezo.R;

import java.util.List;

public class CommerceTabActivity extends BaseDorneZoSherlockFragmentActivity implements GetPlayerAsyncTask.GetPlayerInterface {

	private static final String Tag = "CommerceTabActivity";
	/**
	 * Assigned the latest created instance in onCreate and exposed publicly.
	 */
	public static Activity thisActivity = null;
	/**
	 * Bundle key written in onSaveInstanceState and read back in onCreate as the tab index.
	 */
	public static String ACTIVE_TAB = "activeTab";
	private ActionBar mActionBar = null;
	private Player playerClass = null;
	/**
	 * Static, but reassigned from MiniTutorialManager.getInstance() before each use.
	 */
	private static MiniTutorialManager miniTutorialManager = null;

	private CommerceIngotsActivity fragIngots = null;
	private CommerceActivity fragCommerce = null;
	private CommerceObjectsActivity fragObject = null;
	/**
	 * Fragment currently shown; showFragment hides it before showing the next one.
	 */
	private Fragment mVisible = null;
	/**
	 * Checked and cleared in onResume; when true, one RefreshPlayer call is made.
	 */
	public static boolean NEED_REFRESH = false;


	@Override
	public void onBackPressed() {
		miniTutorialManager = MiniTutorialManager.getInstance();
		// Back is ignored while the mini tutorial runs, so the screen stays open.
		if (!miniTutorialManager.isDoingMiniTuto()) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commerce_tab);
		thisActivity = this;
		playerClass = Player.getInstance();

		mActionBar = getSupportActionBar();
		mActionBar.setTitle(getBaseContext().getString(R.string.commerce));
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
		mActionBar.setDisplayHomeAsUpEnabled(true);
		// Tab positions follow the add order below: 0 objects, 1 men, 2 ingots; MyTabListener maps
		// positions the same way.
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		ActionBar.Tab tab = mActionBar.newTab().setCustomView(BadgeNotifMenuConstructor.renderTabView(getBaseContext(),
				R.string.achat_objets, R.drawable.tabicon_market_object, -1,
				getResources()))
				.setTabListener(new MyTabListener());
		mActionBar.addTab(tab);

		ActionBar.Tab tabMen = mActionBar.newTab().setCustomView(BadgeNotifMenuConstructor.renderTabView(getBaseContext(),
				R.string.achat_hommes, R.drawable.tabicon_market_men, -1, getResources())).setTabListener(new MyTabListener());
		// Selecting here reaches onTabSelected before setupFragments has run, so fragCommerce is
		// still null and showFragment returns early; the real starting tab is applied further
		// down.
		mActionBar.addTab(tabMen, true);


		ActionBar.Tab tabIngots = mActionBar.newTab().setCustomView(BadgeNotifMenuConstructor.renderTabView(getBaseContext(),
				R.string.lingots, R.drawable.tabicon_market_ingot, -1, getResources()))
				.setTabListener(new MyTabListener());
		mActionBar.addTab(tabIngots);

		// 0 shows objects, 1 shows commerce, any other value shows ingots; e.g. tabToView=2 opens
		// ingots, and a saved index wins over the extra.
		int WhichTab = 0;
		if (savedInstanceState != null) {
			WhichTab = savedInstanceState.getInt(ACTIVE_TAB);
		} else if (getIntent().hasExtra("tabToView")) {
			WhichTab = getIntent().getExtras().getInt("tabToView");
		}

		miniTutorialManager = MiniTutorialManager.getInstance();
		if (miniTutorialManager.isDoingMiniTuto()) {
			// At this tutorial step the objects tab is forced, overriding both saved state and the
			// extra.
			if (miniTutorialManager.getCurrentStepName().equals(StepPacks.CLICK_ON_PACKS_BUTTON.name())) {
				WhichTab = 0;
			}
		}
		// Must run before showFragment, which silently returns for a null fragment.
		setupFragments();
		if (WhichTab == 0) {
			showFragment(fragObject);
			mActionBar.setSelectedNavigationItem(0);
		} else if (WhichTab == 1) {
			mActionBar.setSelectedNavigationItem(1);
			showFragment(fragCommerce);
		} else {
			showFragment(fragIngots);
			mActionBar.setSelectedNavigationItem(2);
		}

	}

	/**
	 * Reloads the current user through GetPlayerAsyncTask with this activity as callback; any
	 * exception while creating or starting it is only printed.
	 */
	private void RefreshPlayer() {
		try {
			GetPlayerAsyncTask myGetPlayerAT = new GetPlayerAsyncTask(this.getBaseContext(), playerClass.getIdUser(), true, this);
			myGetPlayerAT.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		miniTutorialManager = MiniTutorialManager.getInstance();
		if (miniTutorialManager.isDoingMiniTuto()) {
			// Standard navigation mode removes the tab bar, so tabs cannot be switched during the
			// tutorial.
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}

		if (NEED_REFRESH) {
			// Cleared before the reload so a later resume does not start another one.
			NEED_REFRESH = false;
			RefreshPlayer();
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the selected tab index that onCreate reads back into WhichTab.
		outState.putInt(ACTIVE_TAB, getSupportActionBar().getSelectedNavigationIndex());
		super.onSaveInstanceState(outState);
	}

	class MyTabListener implements ActionBar.TabListener {

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (tab.getPosition() == 0) {
				showFragment(fragObject);
			} else if (tab.getPosition() == 1) {
				showFragment(fragCommerce);
			} else {
				showFragment(fragIngots);
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Hides the outgoing fragment in the transaction supplied by the action bar, alongside
			// showFragment's own hide of mVisible.
			if (tab.getPosition() == 0) {
				if (fragObject != null)
					ft.hide(fragObject);
			} else if (tab.getPosition() == 1) {
				ft.hide(fragCommerce);
			} else {
				ft.hide(fragIngots);
			}
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		// Up button: finishes except when the tutorial is at CLICK_ON_PACKS_BUTTON; outside the
		// tutorial, or at any other step, it finishes.
		if (itemId == android.R.id.home) {
			miniTutorialManager = MiniTutorialManager.getInstance();
			if (!miniTutorialManager.isDoingMiniTuto()) {
				finish();
			} else {
				if (!miniTutorialManager.getCurrentStepName().equals(StepPacks.CLICK_ON_PACKS_BUTTON.name())) {
					finish();
				}
			}
		}
		// Returns false for every item, home included.
		return false;
	}

	/**
	 * Affiche le fragment spécifié. (cache le fragment actuellement visible si
	 * nécessaire avec une animation)
	 *
	 * @param fragment
	 */
	private void showFragment(Fragment fragment) {
		// Null occurs while setupFragments has not yet run.
		if (fragment == null)
			return;

		// Utilise la librairie de compatibiltité pour les animations
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		// Cache le fragment actuel.
		if (mVisible != null) {
			ft.hide(mVisible);
		}
		// Affiche le fragment.
		ft.show(fragment).commit();

		// Recorded so the next call knows which fragment to hide.
		mVisible = fragment;
	}

	/**
	 * Makes sure one fragment of each type is attached to the activity root, all hidden in a
	 * single commit, recovering those the fragment manager already holds.
	 */
	private void setupFragments() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// After a re-creation, the fragment manager already holds the three fragments.
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof CommerceIngotsActivity)
				fragIngots = (CommerceIngotsActivity) fragment;
			else if (fragment instanceof CommerceActivity)
				fragCommerce = (CommerceActivity) fragment;
			else if (fragment instanceof CommerceObjectsActivity)
				fragObject = (CommerceObjectsActivity) fragment;
		}
		if (fragIngots == null)
			ft.add(android.R.id.content, fragIngots = new CommerceIngotsActivity(), CommerceIngotsActivity.TAG);
		ft.hide(fragIngots);

		if (fragCommerce == null)
			ft.add(android.R.id.content, fragCommerce = new CommerceActivity(), fragCommerce.TAG);
		ft.hide(fragCommerce);

		if (fragObject == null) {
			fragObject = new CommerceObjectsActivity();
			ft.add(android.R.id.content, fragObject, fragObject.TAG);
		}
		// Set on both new and recovered instances, since a recovered fragment is a fresh object
		// without this reference.
		fragObject.commerceTabActivity = this;
		ft.hide(fragObject);

		// Later showFragment transactions are queued after this one, so the chosen fragment is
		// revealed after all are hidden.
		ft.commit();
	}

	/**
	 * Selecting tab 2 fires onTabSelected, which also shows the ingots fragment.
	 */
	public void showIngotsTab() {
		mActionBar.selectTab(mActionBar.getTabAt(2));
		showFragment(fragIngots);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(Tag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPlayerFound(DataPlayerCD datPlayerCD, List<BadgesCd> badgeCDs) {

	}

	@Override
	public void onNoPlayerFound() {

	}
}
