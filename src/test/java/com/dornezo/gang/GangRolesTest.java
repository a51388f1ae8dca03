/*
 * Checks the leader's role actions on a member's profile: naming and removing a deputy, kicking,
 * naming a banker and handing over leadership. `profileOf` taps the member's row in the "my gang"
 * tab and returns the started profile intent. `open` opens that intent again each time and waits
 * until a given menu item is visible, since the menu follows the roles loaded from the server.
 * Steps run in order because each action changes the roles that the next menu shows. Results are
 * checked on the players' JSON in the server's world.
 */
package com.dornezo.gang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.DirectionalViewPager;
import android.widget.TextView;

import com.dornezo.GameTest;
import com.dornezo.Player;
import com.dornezo.compte.CompteActivity;
import com.lanretro.dornezo.R;

import gameserver.World;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Promote, demote, kick, name a leader or a banker: the leader's menu on a member's profile. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GangRolesTest extends GameTest {

	/** The profile of a member, as a tap on his row of the "my gang" tab opens it. */
	static Intent profileOf(GangActivity gang, String member) {
		// `clickRow` throws when no row matches, so the member list must be loaded first.
		waitUntil("the members", () -> Gangs.rows(gang.findViewById(R.id.Myliste_elements_membres)).contains(member));
		Gangs.clickRow(gang.findViewById(R.id.Myliste_elements_membres), member);
		return waitForStart(CompteActivity.class);
	}

	/** Opens a profile and waits for the menu its player's roles give. */
	static CompteActivity open(Intent profile, int shownItem) {
		CompteActivity compte = open(CompteActivity.class, profile);
		// A visible item shows that the roles have loaded and the menu has been rebuilt from them.
		waitUntil("the profile", () -> shadowOf(compte).getOptionsMenu().findItem(shownItem).isVisible());
		return compte;
	}

	/**
	 * This confirms the latest dialog, which the kick and leadership items each ask for.
	 */
	static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void leaderPromotesDemotesAndKicksMembers() {
		// The leader is index 0, "soldat" is index 1 and "sortant" is index 2.
		World.PlayerState[] g = Gangs.gang(server, "Les Hierarchiques", "HIE", "hierarque", "soldat", "sortant");
		GangActivity gang = Gangs.openGang("hierarque", 2);
		Intent soldat = profileOf(gang, "soldat");
		// The same profile intent is reopened for the demotion, so that menu reflects the
		// promotion.
		CompteActivity compte = open(soldat, R.id.buttonNommeAdjoint);
		Gangs.choose(compte, R.id.buttonNommeAdjoint);
		waitUntil("the promotion", compte::isFinishing);
		// The deputy flag is stored as a boolean here.
		assertEquals(true, g[1].json.get("isadjoint"));

		CompteActivity again = open(soldat, R.id.buttonExclureAdjoint);
		Gangs.choose(again, R.id.buttonExclureAdjoint);
		waitUntil("the demotion", again::isFinishing);
		assertEquals(false, g[1].json.get("isadjoint"));

		// Kicking goes through a confirmation. Afterwards the kicked player's gang id no longer
		// matches the leader's.
		CompteActivity sortant = open(profileOf(gang, "sortant"), R.id.buttonExclureGang);
		Gangs.choose(sortant, R.id.buttonExclureGang);
		yes();
		waitUntil("the kick", sortant::isFinishing);
		assertEquals("sortant a été exclu du gang.", ShadowToast.getTextOfLatestToast());
		assertTrue(Gangs.gangId(g[2]) != Gangs.gangId(g[0]));
	}

	@Test
	public void leaderNamesABankerAndANewLeaderButNoRecruit() {
		World.PlayerState[] g = Gangs.gang(server, "Les Successeurs", "SUC", "ancien", "heritier", "bleu");
		// Before any profile opens, "heritier" is made a deputy and "bleu" a recruit.
		g[1].json.put("isadjoint", true);
		g[1].json.put("powerpoints", "1000000"); // the client asks this much of a banker
		g[2].json.put("rank", "recruit");
		GangActivity gang = Gangs.openGang("ancien", 2);
		CompteActivity bleu = open(profileOf(gang, "bleu"), R.id.buttonNommerChefGang);
		// For a recruit, the leader-naming and deputy items are shown but disabled.
		assertFalse(shadowOf(bleu).getOptionsMenu().findItem(R.id.buttonNommerChefGang).isEnabled());
		assertFalse(shadowOf(bleu).getOptionsMenu().findItem(R.id.buttonNommeAdjoint).isEnabled());

		Intent heritier = profileOf(gang, "heritier");
		CompteActivity banker = open(heritier, R.id.buttonAssignBankier);
		Gangs.choose(banker, R.id.buttonAssignBankier);
		waitUntil("the banker", banker::isFinishing);
		// The banker flag is stored as the string "true", unlike the boolean leader and deputy
		// flags.
		assertEquals("true", g[1].json.get("isbanker"));
		g[1].json.put("powerpoints", "12"); // below the sample players again in the rankings

		CompteActivity leader = open(heritier, R.id.buttonNommerChefGang);
		Gangs.choose(leader, R.id.buttonNommerChefGang);
		yes();
		waitUntil("the new leader", leader::isFinishing);
		// Leadership moves across: the heir becomes leader, the former leader loses the flag, and
		// so does the client's logged-in player.
		assertEquals(true, g[1].json.get("isleader"));
		assertEquals(false, g[0].json.get("isleader"));
		assertFalse("the former leader is no longer leader here", Player.getInstance().getIsLeader());
	}
}
