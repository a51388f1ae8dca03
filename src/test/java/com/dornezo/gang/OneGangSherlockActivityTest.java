/*
 * Tests another gang's page as a player reaches it from the world ranking, and the application
 * sent from it. openOtherGang takes the ranking path: tab, row, page, then the menu choice that
 * closes the tutorial. The test then checks the relation and member list, that an empty
 * application is refused, and that a written one reaches the gang's member on the server.
 */
package com.dornezo.gang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dornezo.GameTest;
import com.lanretro.dornezo.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneGangSherlockActivityTest extends GameTest {

	/** Another gang's page, opened from the world ranking as the player does, its tutorial closed. */
	static OneGangSherlockActivity openOtherGang(GangActivity gang, String name) {
		// Tab 1 holds the world ranking, and its rows are filled only after a server answer, hence
		// the wait before the row is clicked.
		gang.getSupportActionBar().getTabAt(1).select();
		waitUntil("the world ranking", () -> Gangs.rows(gang.findViewById(R.id.liste_gangs_classement)).contains(name));
		Gangs.clickRow(gang.findViewById(R.id.liste_gangs_classement), name);
		OneGangSherlockActivity page = open(OneGangSherlockActivity.class, waitForStart(OneGangSherlockActivity.class));
		// Pages opened this way show their data late, so this waits until the gang name shown
		// matches before the caller reads other fields.
		waitUntil("the gang page", () -> name.contentEquals(((TextView) page.findViewById(R.id.MynomGang)).getText()));
		Gangs.choose(page, R.id.buttonMenuAction);
		return page;
	}

	@Test
	public void anotherGangsPageShowsItAndTakesAnApplication() {
		// Puts "postulant" in a gang of his own, so the "Les Parisiens" gang is another gang to
		// him.
		Gangs.gang(server, "Les Solitaires", "SOL", "postulant");
		GangActivity gang = Gangs.openGang("postulant", 0);
		OneGangSherlockActivity page = openOtherGang(gang, "Les Parisiens [PAR]");
		assertEquals("Neutre", ((TextView) page.findViewById(R.id.txt_relationStatusGang_value)).getText().toString());
		assertTrue(Gangs.rows(page.findViewById(R.id.Myliste_elements_membres)).contains("titi"));

		Gangs.choose(page, R.id.buttonJoinGang);
		SendGangRequest request = open(SendGangRequest.class, waitForStart(SendGangRequest.class));
		request.findViewById(R.id.buttonSendRequestGang).performClick();
		// With the text field still empty, the screen must stay open.
		assertFalse("an empty application is not sent", request.isFinishing());
		((TextView) request.findViewById(R.id.editTextMyRequestGang)).setText("Je connais Paris.");
		request.findViewById(R.id.buttonSendRequestGang).performClick();
		assertTrue(request.isFinishing());
		// The application counts on titi's pending requests on the server, which go from 0 to 1.
		waitUntil("the application", () -> server.world.byName("titi").newRequests == 1);
	}
}
