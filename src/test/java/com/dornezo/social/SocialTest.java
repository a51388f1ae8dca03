/*
 * Holds the list helpers that the other social tests import, and two tests of the global chat.
 * rows and click build each row through the adapter with no recycled view, so they read what every
 * row would show, on screen or not. texts walks a view tree depth-first. The tests cover showing
 * and sending messages, the empty-message error, older messages loading when the list is scrolled
 * to the top, and a message written in another session appearing with no action.
 */
package com.dornezo.social;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornezo.GameTest;
import com.dornezo.MessagesThreadActivityTest;
import com.dornezo.dialog.ErrorDialogGen;
import com.dornezo.menu.MenuActivity;
import com.lanretro.dornezo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SocialTest extends GameTest {

	/** The texts a player sees in a list: every TextView of every row, one a line. */
	public static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		// The adapter is checked on every pass, so a list without an adapter yields "" instead of
		// throwing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return out.toString();
	}

	public static String texts(View v) {
		// Any TextView subclass counts, and each text ends with "\n". For example, a row holding
		// TextViews "demo" and "Salut" gives "demo\nSalut\n".
		String out = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out += texts(((ViewGroup) v).getChildAt(i));
		}
		return out;
	}

	/** Taps the first row of the list that shows the text. */
	public static void click(ListView list, String text) {
		// The list must already have an adapter here.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				// performItemClick with the row's position and id calls the list's item click
				// listener as a tap would.
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		// The failure lists the texts of every row, to show what was there instead.
		throw new AssertionError("no row shows " + text + " in\n" + rows(list));
	}

	/** The error dialog the program opened: its texts, then closed with its button. */
	public static String errorDialog() {
		// The dialog is built from the intent the program started and set up through resume, so
		// its views exist.
		ActivityController<ErrorDialogGen> c = Robolectric.buildActivity(ErrorDialogGen.class, waitForStart(ErrorDialogGen.class)).setup();
		String text = texts(c.get().getWindow().getDecorView());
		c.get().findViewById(R.id.okConnectionbutton).performClick();
		// The dialog activity is taken through the rest of its lifecycle after its button is
		// clicked.
		c.pause().stop().destroy();
		return text;
	}

	@Test
	public void globalChatShowsSendsAndLoadsOlderMessages() {
		MenuActivity menu = loginAs("demo", "demo");
		menu.findViewById(R.id.buttonSocial).performClick();
		SocialActivity social = open(SocialActivity.class, waitForStart(SocialActivity.class));
		ListView list = social.findViewById(R.id.liste_messages_tchat);
		waitUntil("the chat", () -> rows(list).contains("Salut tout le monde !"));
		// The trailing "\n" keeps "Message 10" and the like from matching; older messages must not
		// be loaded yet.
		assertFalse(rows(list).contains("Message 1\n"));

		social.findViewById(R.id.buttonEnvoyer).performClick();
		assertTrue(errorDialog().contains("Le message est vide."));
		((EditText) social.findViewById(R.id.editTextMessage)).setText("Qui veut attaquer Vaise ?");
		social.findViewById(R.id.buttonEnvoyer).performClick();
		waitUntil("the message sent", () -> rows(list).contains("Qui veut attaquer Vaise ?"));
		assertTrue(rows(list).contains("demo"));

		// Scrolling to position 0 is what makes the chat load older messages.
		list.setSelection(0);
		waitUntil("the older messages", () -> rows(list).contains("Message 1\n"));
	}

	@Test
	public void openChatShowsWhatOthersWriteWithoutAction() {
		loginAs("demo", "demo").findViewById(R.id.buttonSocial).performClick();
		ListView list = open(SocialActivity.class, waitForStart(SocialActivity.class)).findViewById(R.id.liste_messages_tchat);
		waitUntil("the chat", () -> rows(list).contains("Salut tout le monde !"));

		// A second session for rival, whose message must reach demo's list above without any tap.
		MessagesThreadActivityTest.loginOnAnotherPhone("rival").findViewById(R.id.buttonSocial).performClick();
		SocialActivity other = open(SocialActivity.class, waitForStart(SocialActivity.class));
		((EditText) other.findViewById(R.id.editTextMessage)).setText("Les Rivaux arrivent");
		other.findViewById(R.id.buttonEnvoyer).performClick();
		waitUntil("the message of rival in the chat of demo", () -> rows(list).contains("Les Rivaux arrivent"));
	}
}
