package com.dornezo.help;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.dornezo.BaseDorneZoSherlockFragmentActivity;
import com.lanretro.dornezo.R;

/**
 * The help window. A tab per help category (map, gang, player, social) drives both help
 * fragments: above, the help entries stored on the device (RubriqueActivity); below, the
 * category's help page on the web (CaponeHelpActivityV2). Opened from an in-game help with its
 * "help_rubrique_ID", it starts on that entry's category, scrolled to the entry.
 */
public class RubriqueWindowActivity extends BaseDorneZoSherlockFragmentActivity {

	private static final String[] CATEGORIES = {"help_map", "help_gang", "help_player", "help_social"};
	private static final int[] TITLES = {R.string.carte, R.string.gang, R.string.joueur, R.string.social};

	private RubriqueActivity rubriqueFragment;
	private CaponeHelpActivityV2 webFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rubrique_window);

		String helpRubriqueId = getIntent().getStringExtra("help_rubrique_ID");
		int category = 0;
		for (int i = 0; i < CATEGORIES.length; i++) {
			if (helpRubriqueId != null && helpRubriqueId.contains(CATEGORIES[i]))
				category = i;
		}

		if (savedInstanceState != null) {
			rubriqueFragment = (RubriqueActivity) getSupportFragmentManager().findFragmentById(R.id.layoutRubriqueListe);
			webFragment = (CaponeHelpActivityV2) getSupportFragmentManager().findFragmentById(R.id.layoutRubriqueWeb);
		}
		if (rubriqueFragment == null || webFragment == null) {
			Bundle rubriqueArgs = new Bundle();
			rubriqueArgs.putString("help_rubrique_ID", helpRubriqueId);
			rubriqueFragment = new RubriqueActivity();
			rubriqueFragment.setArguments(rubriqueArgs);
			Bundle webArgs = new Bundle();
			webArgs.putString("position", String.valueOf(category));
			webFragment = new CaponeHelpActivityV2();
			webFragment.setArguments(webArgs);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.layoutRubriqueListe, rubriqueFragment)
					.replace(R.id.layoutRubriqueWeb, webFragment)
					.commitNow();
		}

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.aide));
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (int i = 0; i < TITLES.length; i++)
			actionBar.addTab(actionBar.newTab().setText(TITLES[i]).setTabListener(new CategoryTabListener()), i, i == category);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The fragments opened on the category the tabs start on; a tab then switches both.
	 */
	class CategoryTabListener implements ActionBar.TabListener {

		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			rubriqueFragment.changeTabView(tab.getPosition());
			if (webFragment.getView() != null)
				webFragment.changeTabView(tab.getPosition());
		}

		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
