/*
 * Checks a friend's round trip between the chat, the profile and the friend list. The test logs in
 * as demo, opens the social screen and clicks a known chat message. From its options it opens the
 * author's profile and adds the author as a friend through the profile's menu. Demo's server-side
 * friend ids must then hold rival's id, and the social screen's friend tab must list rival.
 * Removing the friend from the same profile screen, still open, takes the id back out.
 */
package com.dornezo.social;

import static com.dornezo.social.SocialTest.click;
import static com.dornezo.social.SocialTest.rows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.dornezo.GameTest;
import com.dornezo.compte.CompteActivity;
import com.dornezo.menu.MenuActivity;
import com.lanretro.dornezo.R;

import gameserver.World;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FriendlistActivityTest extends GameTest {

	@Test
	public void friendAddedFromTheProfileIsListedThenRemoved() {
		MenuActivity menu = loginAs("demo", "demo");
		World.PlayerState demo = server.world.byName("demo");
		// The friends set holds player ids, so rival's id is what the asserts look for.
		int rival = server.world.byName("rival").id;
		menu.findViewById(R.id.buttonSocial).performClick();
		ListView chat = open(SocialActivity.class, waitForStart(SocialActivity.class)).findViewById(R.id.liste_messages_tchat);
		waitUntil("the chat", () -> rows(chat).contains("Salut tout le monde !"));
		click(chat, "Salut tout le monde !");
		OptionMessageDialog options = open(OptionMessageDialog.class, waitForStart(OptionMessageDialog.class));
		click(options.findViewById(R.id.listViewChoixActionMessage), "Profil du joueur");
		CompteActivity profile = open(CompteActivity.class, waitForStart(CompteActivity.class));
		// The profile fills its options menu only after its data loads, so the wait needs the menu
		// to exist and the add button to be visible.
		waitUntil("the profile", () -> shadowOf(profile).getOptionsMenu() != null
				&& shadowOf(profile).getOptionsMenu().findItem(R.id.buttonAddFriend).isVisible());
		shadowOf(profile).clickMenuItem(R.id.buttonAddFriend);
		waitUntil("the friend added", () -> "Ami ajouté.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(demo.friends.contains(rival));

		menu.findViewById(R.id.buttonSocial).performClick();
		SocialActivity social = open(SocialActivity.class, waitForStart(SocialActivity.class));
		// Tab 1 of the social screen holds the friend list.
		social.getSupportActionBar().selectTab(social.getSupportActionBar().getTabAt(1));
		ListView friends = social.findViewById(R.id.liste_amis);
		waitUntil("the friends", () -> rows(friends).contains("rival"));

		// The profile screen is still open, and once rival is a friend its menu offers removal.
		assertTrue(shadowOf(profile).getOptionsMenu().findItem(R.id.buttonRemoveFriend).isVisible());
		shadowOf(profile).clickMenuItem(R.id.buttonRemoveFriend);
		waitUntil("the friend removed", () -> "Ami retiré.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(demo.friends.contains(rival));
	}
}
