/*
 * Drives a gang merge from the leader's side: openMerge reaches the merge screen through the gang
 * screen's menu, and mergeWith searches a name, picks the matching row and accepts the two
 * confirmation dialogs. The first test follows a request until the other leader accepts it through
 * a direct request, then checks that both members carry his gang id. The second checks that the
 * server refuses a merge into one's own gang and a merge sent by a player who is no longer leader.
 */
package com.dornezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.dornezo.gang.GangActivity;
import com.dornezo.gang.Gangs;
import com.lanretro.dornezo.R;

import gameserver.World;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MergeGangActivityTest extends GameTest {

	/** The merge screen from the menu of the "my gang" tab. */
	static MergeGangActivity openMerge(String leader) {
		GangActivity gang = Gangs.openGang(leader, 2);
		// A filled-in gang name shows the gang screen has loaded before its menu is used.
		waitUntil("my gang", () -> ((TextView) gang.findViewById(R.id.MynomGang)).length() > 0);
		Gangs.choose(gang, R.id.buttonMenuGangMergeGang);
		return open(MergeGangActivity.class, waitForStart(MergeGangActivity.class));
	}

	/** Searches a gang by name, picks it and confirms both dialogs. */
	static void mergeWith(MergeGangActivity merge, String search, String row) {
		((TextView) merge.findViewById(R.id.gangNameEt)).setText(search);
		merge.findViewById(R.id.continueMergeGangBt).performClick();
		waitUntil("the gangs found", () -> Gangs.rows(merge.findViewById(R.id.searchGangResultLv)).contains(row));
		Gangs.clickRow(merge.findViewById(R.id.searchGangResultLv), row);
		for (int i = 0; i < 2; i++) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling the main looper after each click lets the second dialog appear before it is
			// accepted.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void mergeRequestPassesTheMemberCheckAndTheOtherLeaderTakesTheGangIn() {
		World.PlayerState[] mine = Gangs.gang(server, "Les Fusionnes", "FUS", "fusionneur", "fusionne");
		World.PlayerState[] other = Gangs.gang(server, "Les Absorbants", "ABS", "absorbeur");
		MergeGangActivity merge = openMerge("fusionneur");
		merge.findViewById(R.id.continueMergeGangBt).performClick();
		assertEquals("Please enter gang name", ShadowToast.getTextOfLatestToast());
		mergeWith(merge, "absorb", "Les Absorbants [ABS]");
		waitUntil("the request", merge::isFinishing);
		assertEquals("Demande de fusion envoyée.", ShadowToast.getTextOfLatestToast());

		// the other leader takes the request among his applicants (ManageInvitationFragmentManagerTest)
		Gangs.post("absorbeur", "gangs/self/respondApplying", "playerId=" + mine[0].id, "accept=true");
		// Every member of the requesting gang, not only its leader, now has the accepting gang's
		// id.
		assertEquals(Gangs.gangId(other[0]), Gangs.gangId(mine[0]));
		assertEquals(Gangs.gangId(other[0]), Gangs.gangId(mine[1]));
	}

	@Test
	public void memberCheckRefusesOwnGangAndAForgedMerge() {
		World.PlayerState[] mine = Gangs.gang(server, "Les Tricheurs", "TRI", "tricheur", "complice");
		Gangs.gang(server, "Les Victimes", "VIC", "victime");
		MergeGangActivity merge = openMerge("tricheur");
		mergeWith(merge, "tricheurs", "Les Tricheurs [TRI]");
		waitUntil("the refusal", () -> "Ce joueur est déjà dans un gang.".equals(ShadowToast.getTextOfLatestToast()));
		// from another device, the leader names his accomplice leader: this screen still offers the merge
		Gangs.post("tricheur", "gangs/" + Gangs.gangId(mine[0]) + "/changeLeader", "playerId=" + mine[1].id);
		// This screen still reflects the old leadership, so the merge is sent by a player who is
		// no longer leader and is flagged as cheating; the screen stays open.
		mergeWith(merge, "victimes", "Les Victimes [VIC]");
		waitUntil("the cheat", () -> "Une triche a été détectée.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(merge.isFinishing());
	}
}
