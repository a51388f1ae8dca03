/*
 * Covers private messages between two accounts. threadWithRival opens a conversation with rival
 * from his chat message, send types and sends a text, and rivalReads logs rival in as if on
 * another device and opens the conversation from his inbox. The tests check the server's unread
 * counter, blocking from a message and from the menu, paging of older messages, and sending to a
 * blocked player.
 */
package com.dornezo;

import static com.dornezo.social.SocialTest.click;
import static com.dornezo.social.SocialTest.rows;
import static com.dornezo.social.SocialTest.errorDialog;
import static com.dornezo.social.SocialTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.Menu;

import android.widget.EditText;
import android.widget.ListView;

import com.dornezo.mapv2.CityMapsV2ActivityTest;
import com.dornezo.menu.MenuActivity;
import com.dornezo.social.OptionMessageDialog;
import com.dornezo.social.SocialActivity;
import com.facebook.login.LoginManager;
import com.lanretro.dornezo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import gameserver.World;

public class MessagesThreadActivityTest extends GameTest {

	static SocialActivity social(MenuActivity menu) {
		menu.findViewById(R.id.buttonSocial).performClick();
		return open(SocialActivity.class, waitForStart(SocialActivity.class));
	}

	/** From a chat message of rival: the options, then the conversation of this player with him. */
	static MessagesThreadActivity threadWithRival(String name) {
		SocialActivity social = social(loginAs(name, name));
		ListView chat = social.findViewById(R.id.liste_messages_tchat);
		// The row with this text is rival's chat message; clicking it brings up the options for
		// that message.
		waitUntil("the chat", () -> rows(chat).contains("Salut tout le monde !"));
		click(chat, "Salut tout le monde !");
		OptionMessageDialog options = open(OptionMessageDialog.class, waitForStart(OptionMessageDialog.class));
		click(options.findViewById(R.id.listViewChoixActionMessage), "Envoyer un message");
		return open(MessagesThreadActivity.class, waitForStart(MessagesThreadActivity.class));
	}

	/** The other player, on another phone: the first account's saved login and Facebook session are not there. */
	public static MenuActivity loginOnAnotherPhone(String name) {
		// commit writes the removal at once, before the next login reads these preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("loginPrefs", 0).edit()
				.remove("username").remove("password").commit();
		LoginManager.getInstance().logOut();
		return loginAs(name, name);
	}

	static void send(MessagesThreadActivity thread, String text) {
		((EditText) thread.findViewById(R.id.editTextMessage)).setText(text);
		thread.findViewById(R.id.buttonSend).performClick();
	}

	/** Rival's conversation with this player, from his inbox, once it shows the message. */
	static ActivityController<MessagesThreadActivity> rivalReads(String name, String message) {
		SocialActivity social = social(loginOnAnotherPhone("rival"));
		// Tab 2 of the social screen holds the inbox list.
		social.getSupportActionBar().selectTab(social.getSupportActionBar().getTabAt(2));
		ListView inbox = social.findViewById(R.id.liste_mp);
		waitUntil("the conversations", () -> rows(inbox).contains(message));
		click(inbox, name);
		// A controller is kept instead of an opened activity so the caller can pause and resume
		// this screen later.
		ActivityController<MessagesThreadActivity> read = Robolectric.buildActivity(MessagesThreadActivity.class, waitForStart(MessagesThreadActivity.class)).setup();
		ListView received = read.get().findViewById(R.id.liste_elements);
		waitUntil("the conversation", () -> rows(received).contains(message));
		return read;
	}

	@Test
	public void replyToAChatMessageThenTheRecipientReadsIt() {
		// The unread count is read before sending, so the check below is relative to whatever
		// earlier messages left.
		int unread = server.world.byName("rival").newMessages;
		MessagesThreadActivity thread = threadWithRival("demo");
		ListView messages = thread.findViewById(R.id.liste_elements);
		send(thread, "On attaque ce soir ?");
		waitUntil("the message sent", () -> rows(messages).contains("On attaque ce soir ?"));
		assertEquals(unread + 1, server.world.byName("rival").newMessages);

		rivalReads("demo", "On attaque ce soir ?");
		// Reading the conversation brings rival's unread count back to zero.
		assertEquals(0, server.world.byName("rival").newMessages);
	}

	@Test
	public void theRecipientBlocksTheSenderFromHisMessage() {
		World.PlayerState insistant = CityMapsV2ActivityTest.newPlayer("insistant", "demo");
		MessagesThreadActivity thread = threadWithRival("insistant");
		send(thread, "Réponds-moi !");
		waitUntil("the message sent", () -> rows(thread.findViewById(R.id.liste_elements)).contains("Réponds-moi !"));

		ActivityController<MessagesThreadActivity> read = rivalReads("insistant", "Réponds-moi !");
		click(read.get().findViewById(R.id.liste_elements), "Réponds-moi !");
		OptionMessageDialog options = open(OptionMessageDialog.class, waitForStart(OptionMessageDialog.class));
		click(options.findViewById(R.id.listViewChoixActionMessage), "Bloquer ce joueur");
		waitUntil("the block", options::isFinishing);
		assertTrue(server.world.byName("rival").blockedPlayers.contains(insistant.id));
		// Pausing and resuming the read screen lets it refresh its menu, which must now offer
		// unblocking.
		read.pause().resume();
		Menu menu = shadowOf(read.get()).getOptionsMenu();
		waitUntil("the conversation to show it", () -> menu.findItem(R.id.buttonUnblockPlayer).isVisible());
		assertFalse(menu.findItem(R.id.buttonBlockPlayer).isVisible());
	}

	@Test
	public void olderMessagesLoadAtTheTop() {
		MessagesThreadActivity thread = threadWithRival("demo");
		ListView messages = thread.findViewById(R.id.liste_elements);
		send(thread, "Le plus ancien");
		waitUntil("the first message", () -> rows(messages).contains("Le plus ancien"));
		// Ten more messages after the oldest make 11 in all, and reopening the thread shows a last
		// page that leaves the oldest out.
		for (int i = 1; i <= 10; i++) {
			String text = "Suite " + i;
			send(thread, text);
			waitUntil(text, () -> rows(messages).contains(text));
		}
		MessagesThreadActivity again = open(MessagesThreadActivity.class, thread.getIntent());
		ListView last = again.findViewById(R.id.liste_elements);
		waitUntil("the last messages", () -> rows(last).contains("Suite 10"));
		assertFalse(rows(last).contains("Le plus ancien"));
		// Scrolling to the top row loads the older page, which brings the oldest message back.
		last.setSelection(0);
		waitUntil("the older messages", () -> rows(last).contains("Le plus ancien"));
	}

	@Test
	public void blockedPlayerCannotBeWrittenToUntilUnblocked() {
		MessagesThreadActivity thread = threadWithRival("demo");
		World.PlayerState demo = server.world.byName("demo");
		int rival = server.world.byName("rival").id;
		// An empty text is refused with an error dialog before any blocking is tried.
		send(thread, "");
		assertTrue(errorDialog().contains("Le message est vide."));

		waitUntil("the menu", () -> shadowOf(thread).getOptionsMenu() != null);
		Menu menu = shadowOf(thread).getOptionsMenu();
		shadowOf(thread).clickMenuItem(R.id.buttonBlockPlayer);
		waitUntil("the block", () -> menu.findItem(R.id.buttonUnblockPlayer).isVisible());
		assertFalse(menu.findItem(R.id.buttonBlockPlayer).isVisible());
		assertTrue(demo.blockedPlayers.contains(rival));

		// Sending to a blocked player opens a dialog whose OK unblocks him; sending again
		// afterwards goes through.
		send(thread, "Encore là ?");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("Vous avez bloqué ce joueur."));
		dialog.findViewById(R.id.dialog_confirmation_ok_tv).performClick();
		waitUntil("the unblock", () -> menu.findItem(R.id.buttonBlockPlayer).isVisible());
		assertFalse(demo.blockedPlayers.contains(rival));
		ListView messages = thread.findViewById(R.id.liste_elements);
		send(thread, "Encore là ?");
		waitUntil("the message sent", () -> rows(messages).contains("Encore là ?"));
	}
}
