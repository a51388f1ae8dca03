/*
 * Tests the screen of actions on another player, which the city map opens when his marker is
 * tapped. It covers the racket, a deal sent by one player and concluded by the other, and the
 * buttons that open messages, a profile and the info screen. tapPlayer is the shared path into
 * that screen: it waits for the player's marker, clicks where it stands and opens the activity the
 * map starts. The tests place players with the CityMapsV2ActivityTest helpers, then check toasts
 * against the server's PlayerState and the local Player singleton.
 */
package com.dornezo.actions.map;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import com.dornezo.GameTest;
import com.dornezo.MessagesThreadActivity;
import com.dornezo.Player;
import com.dornezo.compte.CompteActivity;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.mapv2.CityMapsV2ActivityTest;
import com.dornezo.typesCD.OtherPlayerCd;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.Marker;
import com.lanretro.dornezo.R;

import gameserver.MapApi;
import gameserver.World.PlayerState;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ActionPlayerOnMapActivityTest extends GameTest {

	/** Taps the other player's marker and opens the actions on him the map starts. */
	static ActionPlayerOnMapActivity tapPlayer(CityMapsV2Activity map, String username) {
		GoogleMap google = CityMapsV2ActivityTest.googleMap(map);
		// The marker is kept in a one-element array because a lambda can only capture effectively
		// final locals.
		Marker[] found = new Marker[1];
		waitUntil(username + "'s marker", () -> {
			// Each poll scans every marker and keeps the last match; the wait repeats the scan
			// until one exists.
			for (Marker marker : google.getMarkers()) {
				if (marker.getTag() instanceof OtherPlayerCd && ((OtherPlayerCd) marker.getTag()).getUsername().equals(username)) {
					found[0] = marker;
				}
			}
			return found[0] != null;
		});
		// The map is clicked at the marker's position rather than on the marker object, as a
		// finger would.
		google.click(found[0].getPosition());
		return open(ActionPlayerOnMapActivity.class, waitForStart(ActionPlayerOnMapActivity.class));
	}

	@Test
	public void racketTakesATenthOfTheOthersCashOnce() {
		// A player of the rival gang who has just signed up stands a square away.
		PlayerState passerby = CityMapsV2ActivityTest.newPlayer("passant", "rival");
		// MapApi.cell gives the cell's corner as integer coordinates. The player is stored 1000
		// less in latitude and 1500 more in longitude, as strings, like the rest of the player
		// JSON.
		int[] corner = MapApi.cell(12, 1);
		passerby.json.put("coordlat", "" + (corner[0] - 1000));
		passerby.json.put("coordlong", "" + (corner[1] + 1500));
		CityMapsV2Activity map = CityMapsV2ActivityTest.mapAt("demo", 12, 2).get();
		// Both amounts are read before the racket. With 5000 cash, for example, 500 is taken: the
		// passerby keeps 4500 and demo gains 500. Integer division rounds down, so 1234 gives 123.
		int cash = passerby.getInt("cash"), mine = Player.getInstance().getMoney();
		tapPlayer(map, "passant").findViewById(R.id.racketButton).performClick();
		waitUntil("the racket", () -> ShadowToast.showedToast("Racket réussi : " + cash / 10 + " $"));
		assertEquals(cash - cash / 10, passerby.getInt("cash"));
		assertEquals(mine + cash / 10, Player.getInstance().getMoney());

		// The marker is not reloaded yet and still offers the racket; the stand-in refuses it.
		tapPlayer(map, "passant").findViewById(R.id.racketButton).performClick();
		waitUntil("the refusal", () -> ShadowToast.showedToast("Vous avez déjà interagi avec ce joueur."));
		// Only the passerby's cash is rechecked: the refused racket must leave it where the first
		// one left it.
		assertEquals(cash - cash / 10, passerby.getInt("cash"));
	}

	@Test
	public void dealSentIsConcludedByTheOtherPlayer() {
		CityMapsV2ActivityTest.newPlayer("marco", "rival");
		// marco opens his map at cell 12,4 before demo opens hers at 12,5, where his marker is
		// then expected.
		CityMapsV2ActivityTest.mapAt("marco", 12, 4);
		ActionPlayerOnMapActivity actions = tapPlayer(CityMapsV2ActivityTest.mapAt("demo", 12, 5).get(), "marco");
		actions.findViewById(R.id.buttonDealer).performClick();
		waitUntil("the deal", () -> ShadowToast.showedToast("Deal reçu !"));

		// Her ingots are read before the conclusion, so the 2 ingots of the reward can be checked
		// exactly.
		int ingots = server.world.byName("demo").getInt("nblingots");
		// From marco's side, the same button now offers to conclude the deal demo sent.
		ActionPlayerOnMapActivity back = tapPlayer(CityMapsV2ActivityTest.mapAt("marco", 12, 4).get(), "demo");
		Button deal = back.findViewById(R.id.buttonDealer);
		assertEquals("Conclure", deal.getText().toString());
		deal.performClick();
		waitUntil("the conclusion", () -> ShadowToast.showedToast("Votre coopération a été fructueuse : 2 lingots"));
		assertEquals(ingots + 2, server.world.byName("demo").getInt("nblingots"));
	}

	@Test
	public void messageProfileAndInfoButtonsOpenTheirScreens() {
		// The id is made a string to match the "id" extras, which are read as strings.
		String id = "" + CityMapsV2ActivityTest.newPlayer("luigi", "rival").id;
		CityMapsV2ActivityTest.mapAt("luigi", 12, 7);
		ActionPlayerOnMapActivity actions = tapPlayer(CityMapsV2ActivityTest.mapAt("demo", 12, 8).get(), "luigi");
		actions.findViewById(R.id.buttonMessagePrive).performClick();
		assertEquals(id, waitForStart(MessagesThreadActivity.class).getStringExtra("id"));
		actions.findViewById(R.id.buttonProfil).performClick();
		assertEquals(id, waitForStart(CompteActivity.class).getStringExtra("id"));
		actions.findViewById(R.id.buttonInfo).performClick();
		// The info button only has to start a screen that opens without failing.
		open(InfoDealActivity.class, waitForStart(InfoDealActivity.class));
	}
}
