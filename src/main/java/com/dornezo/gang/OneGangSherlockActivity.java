/*
 * Shows one gang's detail fragment and turns action-bar menu presses into calls on it. onCreate
 * reads the gang id from the launching intent, defaulting to "0", then reuses or creates the
 * fragment and hands it that id. onCreateOptionsMenu compares the same id with the current
 * player's gang to decide which items to show. A mini-tutorial singleton can block back and up
 * navigation. Clicking the menu button during its CLICK_ON_MENU_BUTTON step ends the tutorial.
 */
package com.dornezo.gang;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.dornezo.BaseDorneZoSherlockFragmentActivity;
import com.dornezo.Player;
import com.dornezo.miniTutorial.MiniTutorialManager;
import com.dornezo.miniTutorial.StepOtherGang;
import com.lanretro.dornezo.R;

/**
 * Activity correspond à la gestion des fragments : affichage du menu, des actions.
 * 
 *
 */
public class OneGangSherlockActivity extends BaseDorneZoSherlockFragmentActivity {

	private static final String Tag = "OneGangSherlockActivity";
	private Menu mMenu;
	private String gang_id_string;
	private Player playerClass;
	private ActionBar mActionBar;
	public static String EXTRA_GANG_ID = "gang_id";

	/**
	 * Static, and refetched from the singleton before each use, so it always reflects the tutorial
	 * state at the moment of the call.
	 */
	private static MiniTutorialManager miniTutorialManager;
	@Override
	public void onBackPressed() {
		// initialisation de GangId
		Log.e("OnBackPressedCalled", "hua");
		fragOneGang.clearExtraGangId();
		miniTutorialManager = MiniTutorialManager.getInstance();
		
		// The fragment's gang id is cleared on every back press, but the activity finishes only
		// when no mini-tutorial is running; during a tutorial, back does nothing more.
		if (!miniTutorialManager.isDoingMiniTuto()) {
			finish();
		}
		
	}

	private OneGangActivity fragOneGang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_gang_sherlock);

		
		
		mActionBar = getSupportActionBar();
		mActionBar
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.top_navigation));

		mActionBar.setTitle(getBaseContext().getString(R.string.gang));
		mActionBar.setDisplayHomeAsUpEnabled(true);
		gang_id_string = "0";
		if (getIntent().hasExtra(EXTRA_GANG_ID))
			gang_id_string = getIntent().getExtras().getString(EXTRA_GANG_ID);

		playerClass = Player.getInstance();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Log.v(Tag, "Je suis dans OneGangSherlockActivity");
		Log.v(Tag, "Extra Id gang " + gang_id_string);

		// Looking up an existing fragment first keeps a recreated activity from adding a second
		// copy; either way the fragment gets the fresh id and is_trahison reset to false.
		fragOneGang = (OneGangActivity) getSupportFragmentManager().findFragmentById(android.R.id.content);
		boolean isNewFragment = fragOneGang == null;
		if (isNewFragment)
			fragOneGang = new OneGangActivity();
		fragOneGang.is_trahison = false;
		fragOneGang.setExtraGangId(gang_id_string);
		if (isNewFragment)
			ft.add(android.R.id.content, fragOneGang, fragOneGang.TAG);

		ft.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.sherlock_activity_menu, menu);
		mMenu = menu;

		// The id string must hold a decimal integer or parseInt throws. For example, with id "12"
		// and the player in gang 12, the leave item shows, plus invitation management for an
		// adjoint or leader; for any other gang only a leader sees the status-change item.
		if (Integer.parseInt(gang_id_string) == playerClass.getGangId()) {

			mMenu.findItem(R.id.buttonbuttonLeaveGangmenu).setVisible(true);
			if (playerClass.getIsAdjoint() || playerClass.getIsLeader()) {
				mMenu.findItem(R.id.buttonManageInvitationsgangMenuSherlock)
						.setVisible(true);
			}
		} else {
			if (Player.getInstance().getIsLeader()) {
				mMenu.findItem(R.id.buttonDiplomatieChangeStatus).setVisible(
						true);
			}
		}
		mMenu.findItem(R.id.buttonJoinGang).setVisible(true);
		mMenu.findItem(R.id.buttonDiplomatieMenu).setVisible(true);
		miniTutorialManager = MiniTutorialManager.getInstance();
		mMenu.findItem(R.id.buttonMenuAction).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Returning false leaves the click unconsumed, so the normal item dispatch still
				// runs after the tutorial check.
				if (miniTutorialManager.isDoingMiniTuto()
						&& miniTutorialManager
								.getCurrentStepName()
								.equals(StepOtherGang.CLICK_ON_MENU_BUTTON.name())) {
					miniTutorialManager.endMiniTutorial();
					fragOneGang.hideArrowOnMenuButton();
					fragOneGang.hideMiniTutorialBubble();
					mMenu.findItem(R.id.buttonJoinGang).setIcon(R.drawable.arrow_right);
				}
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) { // Handle presses on the action bar items
		case R.id.buttonMenuGangSearch:
			fragOneGang.rechercherGang();
			break;
		case R.id.buttonManageInvitationsgangMenuSherlock:
			fragOneGang.seeGangJoinRequest();
			break;
		case R.id.buttonbuttonLeaveGangmenu:
			fragOneGang.quitterGang();
			break;
		case android.R.id.home:
			miniTutorialManager = MiniTutorialManager.getInstance();
			if (miniTutorialManager.isDoingMiniTuto()) {
				
				// Up is ignored only while the tutorial waits on the menu-button step; any other
				// step, or no tutorial, finishes the activity.
				if (!miniTutorialManager.getCurrentStepName().equals(
						StepOtherGang.CLICK_ON_MENU_BUTTON.name())) {
					finish();
				}
			} else {
				finish();
			}
			
			break;
		case R.id.buttonDiplomatieChangeStatus:
			fragOneGang.changeStaut();

			break;
		case R.id.buttonJoinGang:
			mMenu.findItem(R.id.buttonJoinGang)
			.setIcon(R.drawable.ic_invitation);
			sendGangJoinRequest();

			break;
		case R.id.buttonDiplomatieMenu:
			fragOneGang.affcheDiplomatie();
			break;
		}
		// Every item id, including unmatched ones, is reported as handled, so the superclass never
		// receives them.
		return true;
	}

	public void sendGangJoinRequest() {
		Intent i = new Intent(getBaseContext(), SendGangRequest.class);
		// The id goes under "id_gang", a different key from EXTRA_GANG_ID.
		i.putExtra("id_gang", gang_id_string);
		startActivity(i);
	}

}
