/*
 * Walks from the menu to the nearby-players list through a social screen menu item. It waits for
 * "rival" to appear, checks the list's title, then taps rival's row and expects the account screen
 * to open for rival's id on the server.
 */
package com.dornezo.social;

import static com.dornezo.social.SocialTest.click;
import static com.dornezo.social.SocialTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.dornezo.GameTest;
import com.dornezo.compte.CompteActivity;
import com.lanretro.dornezo.R;

import org.junit.Test;

public class NearbyPlayersActivityTest extends GameTest {

	@Test
	public void playersNearbyAreListedAndOpenTheirProfile() {
		loginAs("demo", "demo").findViewById(R.id.buttonSocial).performClick();
		SocialActivity social = open(SocialActivity.class, waitForStart(SocialActivity.class));
		shadowOf(social).clickMenuItem(R.id.buttonSocialNearbyPlayers);
		NearbyPlayersActivity nearby = open(NearbyPlayersActivity.class, waitForStart(NearbyPlayersActivity.class));
		ListView players = nearby.findViewById(R.id.liste_elements);
		waitUntil("the players nearby", () -> rows(players).contains("rival"));
		assertEquals("Joueurs proches", ((TextView) nearby.findViewById(R.id.tvList)).getText().toString());
		click(players, "rival");
		// The "id" extra is a string, so the server's numeric id goes through String.valueOf
		// before comparing.
		assertEquals(String.valueOf(server.world.byName("rival").id), waitForStart(CompteActivity.class).getStringExtra("id"));
	}
}
