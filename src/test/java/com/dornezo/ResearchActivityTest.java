/*
 * Drives the gang and player search screen in Robolectric, starting from a player's gang page. The
 * first test checks the hint for an empty query and for a query with no match. It then checks that
 * a partial name lists the gang, and that tapping the row opens that gang's page with its id. The
 * second test searches a player and opens his profile, then has the leader invite him twice from
 * the profile menu. It expects a success toast, then a pending-request toast, and one new request
 * counted on the server.
 */
package com.dornezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dornezo.compte.CompteActivity;
import com.dornezo.gang.GangActivity;
import com.dornezo.gang.Gangs;
import com.dornezo.gang.OneGangActivity;
import com.dornezo.gang.OneGangSherlockActivity;
import com.lanretro.dornezo.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResearchActivityTest extends GameTest {

	@Test
	public void gangSearchListsTheGangsNamedAndOpensOne() {
		GangActivity gang = Gangs.openGang("demo", 2);
		// The gang's name appears only once the page has loaded, so the menu is not used before
		// then.
		waitUntil("my gang", () -> ((TextView) gang.findViewById(R.id.MynomGang)).length() > 0);
		Gangs.choose(gang, R.id.buttonMenuGangSearch);
		ResearchActivity search = open(ResearchActivity.class, waitForStart(ResearchActivity.class));
		TextView hint = search.findViewById(R.id.TvRecherchezIndice);
		// The field is still empty here, and the hint is asserted at once without waiting.
		search.findViewById(R.id.ButtonRecherchezGang).performClick();
		assertEquals("Entrez votre recherche. Pas assez de texte.", hint.getText().toString());

		((TextView) search.findViewById(R.id.EditTextRecherchez)).setText("introuvable");
		search.findViewById(R.id.ButtonRecherchezGang).performClick();
		// This reply comes later than the click, so the hint is polled instead of asserted
		// directly.
		waitUntil("no gang", () -> "Aucun gang trouvé.".contentEquals(hint.getText()));

		((TextView) search.findViewById(R.id.EditTextRecherchez)).setText("pari");
		search.findViewById(R.id.ButtonRecherchezGang).performClick();
		// A lowercase fragment such as "pari" is enough to list "Les Parisiens [PAR]". The rows
		// are matched as text, so other gangs may be listed too.
		waitUntil("the gang found", () -> Gangs.rows(search.findViewById(R.id.ListViewResearchResult)).contains("Les Parisiens [PAR]"));
		Gangs.clickRow(search.findViewById(R.id.ListViewResearchResult), "Les Parisiens [PAR]");
		Intent page = waitForStart(OneGangSherlockActivity.class);
		// The extra holds the id as a string, so the server's id for the gang of player titi is
		// turned into a string before comparing.
		assertEquals(String.valueOf(Gangs.gangOf(server, "titi").get("id")), page.getStringExtra(OneGangActivity.EXTRA_GANG_ID));
	}

	@Test
	public void playerSearchOpensAProfileWhereTheLeaderInvitesHim() {
		Gangs.gang(server, "Les Chasseurs", "CHA", "chasseur");
		// The recruit leads a one-man gang of his own and is the first player that call returns;
		// his state is read at the end.
		gameserver.World.PlayerState recrue = Gangs.gang(server, "Solo Six", "SX", "recrueconvoitee")[0];
		GangActivity gang = Gangs.openGang("chasseur", 2);
		waitUntil("my gang", () -> ((TextView) gang.findViewById(R.id.MynomGang)).length() > 0);
		Gangs.choose(gang, R.id.buttonMenuGangSearch);
		// The intent is taken once, so each pass of the loop opens a fresh search screen from the
		// same start.
		Intent intent = waitForStart(ResearchActivity.class);
		// Both passes run the whole path, from search to invite; only the expected toast differs
		// between them.
		for (String toast : new String[] {"recrueconvoitee a reçu votre invitation.", "Une demande est déjà en attente."}) {
			ResearchActivity search = open(ResearchActivity.class, intent);
			((TextView) search.findViewById(R.id.EditTextRecherchez)).setText("convoit");
			search.findViewById(R.id.ButtonRecherchezPlayer).performClick();
			waitUntil("the player found", () -> Gangs.rows(search.findViewById(R.id.ListViewResearchResult)).contains("recrueconvoitee"));
			Gangs.clickRow(search.findViewById(R.id.ListViewResearchResult), "recrueconvoitee");
			CompteActivity profile = open(CompteActivity.class, waitForStart(CompteActivity.class));
			// The invite item becomes visible only once the profile has loaded and the viewer is
			// seen as a leader.
			waitUntil("the profile", () -> shadowOf(profile).getOptionsMenu().findItem(R.id.buttonInviteGang).isVisible());
			Gangs.choose(profile, R.id.buttonInviteGang);
			waitUntil(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
		}
		// Two invites were sent but the second was refused, so the recruit counts exactly one new
		// request.
		assertEquals(1, recrue.newRequests);
	}
}
