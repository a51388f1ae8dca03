/*
 * Checks the account screen against server data, both for the player's own account opened from the
 * menu and for another player's profile opened from the ranking. ownAccount grants location
 * permission, taps the account button and waits until the pager has an adapter, which is the sign
 * that the player has loaded. The tests read header texts, open a badge from the badges tab, and
 * use menu items that start the contact mail and a message thread.
 */
package com.dornezo.compte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.DirectionalViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dornezo.ClassementActivityTest;
import com.dornezo.ClassementActivity;
import com.dornezo.GameTest;
import com.dornezo.MessagesThreadActivity;
import com.dornezo.menu.MenuActivity;
import com.lanretro.dornezo.R;

import gameserver.World;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CompteActivityTest extends GameTest {

	/** The account as the menu's account button opens it, once the player is loaded. */
	public static CompteActivity ownAccount(MenuActivity menu) {
		// Permission is granted before the button is tapped, so the account opens with location
		// access already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		menu.findViewById(R.id.buttonCompte).performClick();
		CompteActivity compte = open(CompteActivity.class, waitForStart(CompteActivity.class));
		waitUntil("the account", () -> ((DirectionalViewPager) compte.findViewById(R.id.pager)).getAdapter() != null);
		return compte;
	}

	static String text(CompteActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void ownAccountShowsTheServersPlayerAndOpensABadge() {
		World.PlayerState p = server.world.addPlayer("compte1", "compte1");
		// The player shares demo's gang map, which is where the gang name shown below comes from.
		p.json.put("gang", server.world.byName("demo").json.get("gang"));
		p.json.put("cash", "7300");
		p.json.put("nbmen", "240");
		CompteActivity compte = ownAccount(loginAs("compte1", "compte1"));
		assertEquals("compte1", text(compte, R.id.NameFragmentAccountHeaderProgression));
		assertEquals("7300", text(compte, R.id.TextViewAccountValueDollar));
		assertEquals("Les Lyonnais", text(compte, R.id.TextViewAccountGangName));
		compte.getSupportActionBar().setSelectedNavigationItem(1);
		// Navigation item 1 is the badges tab.
		assertEquals(View.VISIBLE, compte.findViewById(R.id.layoutBadges).getVisibility());
		ListView badges = compte.findViewById(R.id.liste_badges);
		shadowOf(badges).performItemClick(0);
		BadgesViewActivity badge = open(BadgesViewActivity.class, waitForStart(BadgesViewActivity.class));
		assertEquals("Troupe (2)", ((TextView) badge.findViewById(R.id.textViewTitreLevel)).getText().toString());
		// The badge's progress uses the 240 men set above, against the level's 500.
		assertEquals("(240/500)", ((TextView) badge.findViewById(R.id.AvancementTextView)).getText().toString());

		compte.onOptionsItemSelected(shadowOf(compte).getOptionsMenu().findItem(R.id.buttonContactUs));
		// Contact starts a chooser whose EXTRA_INTENT holds the mail intent, whose subject carries
		// the player's name.
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Nous contacter - compte1 (Android)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void anotherPlayersProfileFromTheRanking() {
		World.PlayerState viper = server.world.addPlayer("Viper", "viper");
		viper.json.put("gang", server.world.gangs.get(2));
		viper.json.put("description", "Roi du quartier");
		viper.json.put("powerpoints", "70000");
		ClassementActivity ranking = ClassementActivityTest.ranking();
		ListView list = ranking.findViewById(R.id.liste_elements);
		int row = ClassementActivityTest.names(list).indexOf("Viper");
		shadowOf(list).performItemClick(row);
		Intent intent = waitForStart(CompteActivity.class);
		// The ranking passes the player's id as a string extra, matching the id in the server's
		// JSON.
		assertEquals(viper.json.get("id"), intent.getStringExtra("id"));
		CompteActivity profile = open(CompteActivity.class, intent);
		waitUntil("the profile", () -> ((DirectionalViewPager) profile.findViewById(R.id.pager)).getAdapter() != null);
		assertEquals("Profil du joueur", profile.getSupportActionBar().getTitle());
		assertEquals("Viper", text(profile, R.id.NameFragmentAccountHeaderProgression));
		assertEquals("Roi du quartier", text(profile, R.id.TextViewFragmentAccountDescription));
		assertEquals("Les Rivaux", text(profile, R.id.TextViewAccountGangNameDescription));
		Menu menu = shadowOf(profile).getOptionsMenu();
		assertTrue(menu.findItem(R.id.buttonAddFriend).isVisible());
		// On another player's profile the add-friend item is shown and the settings item is
		// hidden.
		assertFalse(menu.findItem(R.id.buttonParametres).isVisible());
		profile.onOptionsItemSelected(menu.findItem(R.id.buttonMessage));
		// Messaging opens a thread for the same player id.
		assertEquals(viper.json.get("id"), waitForStart(MessagesThreadActivity.class).getStringExtra("id"));
	}
}
