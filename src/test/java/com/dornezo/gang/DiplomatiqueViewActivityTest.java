/*
 * Exercises the gang diplomacy screens against the game server that `GameTest` provides. Each test
 * makes fresh gangs with `Gangs.gang`, logs in through `Gangs.openGang`, and moves between screens
 * by tapping menu items and taking the intent each tap starts. The `diplomacy` helper leads from
 * the "my gang" tab to the relation lists, which the tests read as text through `Gangs.rows`.
 * Relations change either through `RelationChangerActivity` or through a direct `Gangs.post` as
 * another player. Results are checked on screen after reopening the kept intents.
 */
package com.dornezo.gang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dornezo.GameTest;
import com.lanretro.dornezo.R;

import gameserver.World;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiplomatiqueViewActivityTest extends GameTest {

	/** The diplomacy screen of my gang, from the menu of the "my gang" tab. */
	static Intent diplomacy(GangActivity gang) {
		// Tab index 2 is the "my gang" tab. Its gang name is filled in only after loading, and
		// `Gangs.choose` asserts that the menu item is visible, so the wait has to come first.
		gang.getSupportActionBar().getTabAt(2).select();
		waitUntil("my gang", () -> ((TextView) gang.findViewById(R.id.MynomGang)).length() > 0);
		Gangs.choose(gang, R.id.buttonMenuGangDiplomatie);
		// Only the started intent is returned, so a caller can open it more than once and see the
		// relations reloaded each time.
		return waitForStart(DiplomatiqueViewActivity.class);
	}

	@Test
	public void warDeclaredFromAGangPageListsThatGangAsEnemy() {
		// Both gangs get new names and accounts because the server's world keeps its state across
		// every test in the JVM.
		Gangs.gang(server, "Les Belliqueux", "BEL", "belliqueux");
		Gangs.gang(server, "Les Cibles", "CIB", "cible");
		GangActivity gang = Gangs.openGang("belliqueux", 0);
		OneGangSherlockActivity page = OneGangSherlockActivityTest.openOtherGang(gang, "Les Cibles [CIB]");
		Gangs.choose(page, R.id.buttonDiplomatieChangeStatus);
		RelationChangerActivity changer = open(RelationChangerActivity.class, waitForStart(RelationChangerActivity.class));
		// Before any change the changer shows neutral, since these two new gangs have no relation
		// yet.
		assertTrue(((RadioButton) changer.findViewById(R.id.radio_neutre)).isChecked());
		changer.findViewById(R.id.radio_guerre).performClick();
		// The wait ends only once the server has answered and the changer shows its confirmation
		// text.
		waitUntil("the war sent", () -> "Déclaration de guerre envoyée.".contentEquals(((TextView) changer.findViewById(R.id.textViewChange)).getText()));

		DiplomatiqueViewActivity view = open(DiplomatiqueViewActivity.class, diplomacy(gang));
		waitUntil("the enemies", () -> Gangs.rows(view.findViewById(R.id.liste_elements_enemies)).contains("Les Cibles [CIB]"));
		// The allies list must stay empty: `rows` returns "" when the list has no rows, so any
		// ally row would fail this.
		assertEquals("", Gangs.rows(view.findViewById(R.id.liste_elements)));
	}

	@Test
	public void warRefusedByTheServerIsNotKeptAsSent() {
		// `gang` returns the players in the order given, and index 0 is the leader.
		World.PlayerState me = Gangs.gang(server, "Les Destitues", "DES", "destitue")[0];
		Gangs.gang(server, "Les Epargnes", "EPA", "epargne");
		OneGangSherlockActivity page = OneGangSherlockActivityTest.openOtherGang(Gangs.openGang("destitue", 0), "Les Epargnes [EPA]");
		Gangs.choose(page, R.id.buttonDiplomatieChangeStatus);
		// The intent is kept so the changer can be reopened after the refusal, with its relation
		// loaded again.
		Intent intent = waitForStart(RelationChangerActivity.class);
		RelationChangerActivity changer = open(RelationChangerActivity.class, intent);
		me.json.put("isleader", false); // no longer the leader: the server refuses the war
		// The screen was opened while this player was still leader, so it still offers the war;
		// only the server's answer changes.
		changer.findViewById(R.id.radio_guerre).performClick();
		waitUntil("the refusal", () -> "Une erreur s'est produite".contentEquals(((TextView) changer.findViewById(R.id.textViewChange)).getText()));
		// A fresh changer from the same intent still shows neutral, so the refused war was not
		// stored on the client.
		assertTrue("no war kept locally", ((RadioButton) open(RelationChangerActivity.class, intent).findViewById(R.id.radio_neutre)).isChecked());
	}

	@Test
	public void allianceProposalIsAcceptedFromTheRequests() {
		Gangs.gang(server, "Les Sollicites", "SOL", "sollicite");
		// The player record is looked up to get the gang id for the post path below.
		World.PlayerState me = server.world.byName("sollicite");
		Gangs.gang(server, "Les Proposants", "PRO", "proposant");
		GangActivity gang = Gangs.openGang("sollicite", 0);
		Intent intent = diplomacy(gang);
		DiplomatiqueViewActivity view = open(DiplomatiqueViewActivity.class, intent);
		Gangs.choose(view, R.id.buttonDiplomatiehowRelationRequest);
		Intent requests = waitForStart(RelationRequestActivity.class);
		RelationRequestActivity none = open(RelationRequestActivity.class, requests);
		// With no proposal waiting, the requests screen closes itself and its toast says so.
		waitUntil("no request", none::isFinishing);
		assertEquals("Pas d'invitation d'alliance.", ShadowToast.getTextOfLatestToast());

		// The proposing gang's leader sends the alliance the way his own device would, straight to
		// the server, for the gang id of this player.
		Gangs.post("proposant", "gangs/" + Gangs.gangId(me) + "/relations/changeState", "state=alliance");
		RelationRequestActivity screen = open(RelationRequestActivity.class, requests);
		// The wait is on shown children, not on the adapter, because `Gangs.row` only searches
		// rows already laid out.
		waitUntil("the proposal", () -> ((ListView) screen.findViewById(R.id.liste_elements_diplomatie_request)).getChildCount() > 0);
		// This screen labels the request row with no space before the tag, unlike the allies list
		// checked at the end.
		Gangs.find(Gangs.row(screen.findViewById(R.id.liste_elements_diplomatie_request), "Les Proposants[PRO]"), "Accepter").performClick();
		waitUntil("the answer", screen::isFinishing);
		assertEquals("Changement effectué.", ShadowToast.getTextOfLatestToast());
		// Reopening the first diplomacy intent reloads the relations, so the new ally appears in
		// `liste_elements`.
		DiplomatiqueViewActivity again = open(DiplomatiqueViewActivity.class, intent);
		waitUntil("the allies", () -> Gangs.rows(again.findViewById(R.id.liste_elements)).contains("Les Proposants [PRO]"));
	}
}
