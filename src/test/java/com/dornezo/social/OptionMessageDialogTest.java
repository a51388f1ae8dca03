/*
 * Exercises the options that open when a message in the global chat is tapped. chat() logs in as
 * demo, opens the social screen, waits for the chat, and stores the list in a field that act()
 * reads, so chat() must run first in each test. One test takes another player's message through
 * profile, report, share to gang and hide. The other sends demo's own message with a link, opens
 * the link, then deletes the message for everyone.
 */
package com.dornezo.social;

import static com.dornezo.social.SocialTest.click;
import static com.dornezo.social.SocialTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dornezo.GameTest;
import com.dornezo.compte.CompteActivity;
import com.dornezo.gang.TchatGangActivity;
import com.lanretro.dornezo.R;

import gameserver.SocialApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OptionMessageDialogTest extends GameTest {

	/**
	 * Null until chat() has run.
	 */
	private ListView chat;

	private ListView chat() {
		loginAs("demo", "demo").findViewById(R.id.buttonSocial).performClick();
		SocialActivity social = open(SocialActivity.class, waitForStart(SocialActivity.class));
		chat = social.findViewById(R.id.liste_messages_tchat);
		waitUntil("the chat", () -> rows(chat).contains("Salut tout le monde !"));
		return chat;
	}

	/** Taps the message in the chat, then the action in its options. */
	private void act(String message, String action) {
		click(chat, message);
		OptionMessageDialog options = open(OptionMessageDialog.class, waitForStart(OptionMessageDialog.class));
		click(options.findViewById(R.id.listViewChoixActionMessage), action);
	}

	private static void confirm() {
		// Report and share ask for confirmation in an alert dialog, so the latest dialog's
		// positive button is pressed after those actions.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void anotherPlayersMessageOpensHisProfileIsReportedSharedAndHidden() {
		chat();
		act("Message 40", "Profil du joueur");
		assertEquals(String.valueOf(server.world.byName("rival").id), waitForStart(CompteActivity.class).getStringExtra("id"));

		act("Message 40", "Signaler le message");
		confirm();
		waitUntil("the report", () -> "Le message a été signalé.".equals(ShadowToast.getTextOfLatestToast()));

		act("Message 40", "Partager le message au gang");
		confirm();
		// The gang chat is read straight from the server's list; the isEmpty check keeps get(size
		// - 1) from running on an empty list.
		waitUntil("the gang message", () -> !SocialApi.gangChat.isEmpty()
				&& SocialApi.gangChat.get(SocialApi.gangChat.size() - 1).text.contains("Message 40"));

		act("Message 40", "Supprimer le message pour moi");
		// rows ends each text with "\n", so this matches only a text ending in exactly "Message
		// 40", not "Message 400".
		waitUntil("the message hidden", () -> !rows(chat).contains("Message 40\n"));
	}

	@Test
	public void ownMessageOpensItsLinkAndIsDeletedForEveryone() {
		chat();
		String text = "Le plan est sur www.example.org/carte";
		((EditText) chat.getRootView().findViewById(R.id.editTextMessage)).setText(text);
		chat.getRootView().findViewById(R.id.buttonEnvoyer).performClick();
		waitUntil("the message sent", () -> rows(chat).contains(text));

		act(text, "Ouvrir le lien");
		Intent link = nextStarted();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.example.org/carte", link.getDataString());

		// a skip the gang chat left pending (it opened a dialog) gives way to the deletion's reload
		TchatGangActivity.NEED_REFRESH = false;
		act(text, "Supprimer le message pour tous");
		waitUntil("the message deleted", () -> !rows(chat).contains(text));
		assertTrue(rows(chat).contains("Salut tout le monde !"));
		// settle lets the pending work run out, after which the deletion's reload must have set
		// the flag that was cleared above.
		settle();
		assertTrue(TchatGangActivity.NEED_REFRESH);
	}
}
