/*
 * Tests the invitations screen from both sides: a leader handling applicants and the invitations
 * he sent, and a lone player handling his applications, received invitations and a merge request.
 * Other players' actions are posted straight to the server with `Gangs.post` before the screen
 * opens, so the first load already shows them. The tests then find row buttons by their text and
 * wait for the lists to refresh. `openInvitations` reaches the screen from the "my gang" tab's
 * menu, and `waitForList` and `waitForText` poll for a row or an empty-list label.
 */
package com.dornezo.gang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.dornezo.GameTest;
import com.dornezo.Player;
import com.lanretro.dornezo.R;

import gameserver.World;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManageInvitationFragmentManagerTest extends GameTest {

	/** The invitations screen from the menu of the "my gang" tab. */
	static ManageInvitationFragmentManager openInvitations(String player) {
		// Tab 2 is "my gang". Its name must be filled before `Gangs.choose`, which asserts the
		// menu item is visible.
		GangActivity gang = Gangs.openGang(player, 2);
		waitUntil("my gang", () -> ((TextView) gang.findViewById(R.id.MynomGang)).length() > 0);
		Gangs.choose(gang, R.id.buttonManageInvitationsgangMenu);
		return open(ManageInvitationFragmentManager.class, waitForStart(ManageInvitationFragmentManager.class));
	}

	static void waitForList(ManageInvitationFragmentManager screen, int list, String text) {
		// Both conditions are needed: `rows` reads the adapter, while `Gangs.row` searches only
		// laid-out children.
		waitUntil(text, () -> Gangs.rows(screen.findViewById(list)).contains(text) && ((ListView) screen.findViewById(list)).getChildCount() > 0);
	}

	static void waitForText(ManageInvitationFragmentManager screen, int id, String text) {
		// `contentEquals` compares against the `CharSequence` that `getText` returns.
		waitUntil(text, () -> text.contentEquals(((TextView) screen.findViewById(id)).getText()));
	}

	@Test
	public void leaderAcceptsRefusesApplicantsAndCancelsAnInvitation() {
		// Each candidate and the invited player leads a one-member gang of his own, so each has a
		// gang record before joining another.
		World.PlayerState boss = Gangs.gang(server, "Les Recruteurs", "REC", "recruteur")[0];
		World.PlayerState c1 = Gangs.gang(server, "Solo Un", "SU", "candidatun")[0];
		Gangs.gang(server, "Solo Deux", "SD", "candidatdeux");
		World.PlayerState invited = Gangs.gang(server, "Solo Trois", "ST", "invitetrois")[0];
		Gangs.post("candidatun", "players/self/gangApply", "gangId=" + Gangs.gangId(boss), "message=Prenez-moi");
		Gangs.post("candidatdeux", "players/self/gangApply", "gangId=" + Gangs.gangId(boss), "message=Moi aussi");
		// The recruiter invites by player id, so this invitation shows in his sent list.
		Gangs.post("recruteur", "gangs/self/invitePlayer", "playerId=" + invited.id);
		ManageInvitationFragmentManager screen = openInvitations("recruteur");
		// Tab 1 holds the applicants in `liste_elements_manage_1` and the sent invitations in
		// `liste_elements_manage_2`.
		screen.getSupportActionBar().getTabAt(1).select();
		waitForList(screen, R.id.liste_elements_manage_1, "candidatdeux");
		assertTrue(Gangs.rows(screen.findViewById(R.id.liste_elements_manage_1)).contains("Prenez-moi"));

		Gangs.find(Gangs.row(screen.findViewById(R.id.liste_elements_manage_1), "candidatun"), "Accepter").performClick();
		// The server's state is awaited first; the refreshed list is checked separately after it.
		waitUntil("candidatun in the gang", () -> Gangs.gangId(c1) == Gangs.gangId(boss));
		waitUntil("the list refreshed", () -> !Gangs.rows(screen.findViewById(R.id.liste_elements_manage_1)).contains("candidatun"));
		// The list is rebuilt after the acceptance, so the remaining row must be found again
		// before its button is tapped.
		waitForList(screen, R.id.liste_elements_manage_1, "candidatdeux");
		Gangs.find(Gangs.row(screen.findViewById(R.id.liste_elements_manage_1), "candidatdeux"), "Refuser").performClick();
		waitForText(screen, R.id.tv_liste_elements_1, "Aucun candidat.");
		// Two members are expected: the recruiter and "candidatun", since the second candidate was
		// refused.
		assertEquals(2, server.world.players.values().stream().filter(p -> Gangs.gangId(p) == Gangs.gangId(boss)).count());

		waitForList(screen, R.id.liste_elements_manage_2, "invitetrois");
		Gangs.find(Gangs.row(screen.findViewById(R.id.liste_elements_manage_2), "invitetrois"), "Annuler").performClick();
		waitForText(screen, R.id.tv_liste_elements_2, "Aucune candidature.");
	}

	@Test
	public void acceptingAnApplicantIntoAFullGangShowsAlCaponesLimit() {
		// Fifty accounts fill one gang, with "plein0" as its leader.
		String[] names = new String[50];
		for (int i = 0; i < 50; i++) names[i] = "plein" + i;
		World.PlayerState boss = Gangs.gang(server, "Les Complets", "CPL", names)[0];
		Gangs.gang(server, "Solo Quatre", "SQ", "candidatquatre");
		Gangs.post("candidatquatre", "players/self/gangApply", "gangId=" + Gangs.gangId(boss), "message=Une place ?");
		ManageInvitationFragmentManager screen = openInvitations("plein0");
		screen.getSupportActionBar().getTabAt(1).select();
		waitForList(screen, R.id.liste_elements_manage_1, "candidatquatre");
		Gangs.find(Gangs.row(screen.findViewById(R.id.liste_elements_manage_1), "candidatquatre"), "Accepter").performClick();
		// `ProgressDialog` is a subclass of `AlertDialog`, so it is excluded to make the wait end
		// on the message dialog.
		waitUntil("the limit", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Al Capone only allows 50 member in one gang !", shadowOf(dialog).getMessage().toString());
		// The member count stays at 50 after the refused acceptance.
		assertEquals(50, server.world.players.values().stream().filter(p -> Gangs.gangId(p) == Gangs.gangId(boss)).count());
	}

	@Test
	public void playerDeniesAcceptsInvitationsAndCancelsHisApplication() {
		World.PlayerState me = Gangs.gang(server, "Solo Cinq", "SC", "courtise")[0];
		World.PlayerState a = Gangs.gang(server, "Les Premiers", "PRE", "premier")[0];
		World.PlayerState b = Gangs.gang(server, "Les Seconds", "SEC", "second")[0];
		World.PlayerState c = Gangs.gang(server, "Les Troisiemes", "TRO", "troisieme")[0];
		// This player receives two invitations and sends one application, which fill both of his
		// lists.
		Gangs.post("premier", "gangs/self/invitePlayer", "playerId=" + me.id);
		Gangs.post("second", "gangs/self/invitePlayer", "playerId=" + me.id);
		Gangs.post("courtise", "players/self/gangApply", "gangId=" + Gangs.gangId(c), "message=Salut");
		ManageInvitationFragmentManager screen = openInvitations("courtise");
		// On this player's screen `liste_elements_1` lists his applications and `liste_elements_2`
		// his received invitations.
		waitForList(screen, R.id.liste_elements_1, "Les Troisiemes [TRO]");
		Gangs.find(Gangs.row(screen.findViewById(R.id.liste_elements_1), "Les Troisiemes"), "Annuler").performClick();
		waitForText(screen, R.id.tv_liste_elements_my_gang_1, "Vous n'avez envoyé aucune candidature.");

		waitForList(screen, R.id.liste_elements_2, "Les Premiers [PRE]");
		Gangs.find(Gangs.row(screen.findViewById(R.id.liste_elements_2), "Les Premiers"), "Refuser").performClick();
		waitUntil("the list refreshed", () -> !Gangs.rows(screen.findViewById(R.id.liste_elements_2)).contains("Les Premiers"));
		waitForList(screen, R.id.liste_elements_2, "Les Seconds [SEC]");
		Gangs.find(Gangs.row(screen.findViewById(R.id.liste_elements_2), "Les Seconds"), "Accepter").performClick();
		// Accepting an invitation closes the screen. The player's gang name then has no tag, and
		// his gang id becomes the second gang's.
		waitUntil("the screen closed", screen::isFinishing);
		assertEquals("Les Seconds", Player.getInstance().getGangName());
		assertEquals(Gangs.gangId(b), Gangs.gangId(me));
		assertTrue(Gangs.gangId(a) != Gangs.gangId(me));
	}

	@Test
	public void leaderTakesHisMergeRequestBack() {
		Gangs.gang(server, "Les Hesitants", "HES", "hesitant");
		World.PlayerState other = Gangs.gang(server, "Les Convoites", "CON", "convoite")[0];
		// Posting to `gangApply_v2` with `gangMerge=true` makes this a merge request from the
		// leader's gang to the other gang.
		Gangs.post("hesitant", "players/self/gangApply_v2", "message=", "gangId=" + Gangs.gangId(other), "gangMerge=true");
		ManageInvitationFragmentManager screen = openInvitations("hesitant");
		waitForList(screen, R.id.liste_elements_1, "Les Convoites [CON]");
		Gangs.find(Gangs.row(screen.findViewById(R.id.liste_elements_1), "Les Convoites"), "Annuler").performClick();
		waitUntil("the request taken back", screen::isFinishing);
		assertEquals("Demande de fusion supprimée.", ShadowToast.getTextOfLatestToast());
		// After the request is taken back, the target leader's count of new requests is back to 0.
		assertEquals(0, other.newRequests);
	}
}
