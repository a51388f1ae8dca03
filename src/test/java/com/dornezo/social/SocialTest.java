package com.dornezo.social;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornezo.GameTest;
import com.dornezo.menu.MenuActivity;
import com.lanretro.dornezo.R;

import org.junit.Test;

public class SocialTest extends GameTest {

	/** The texts a player sees in a list: every TextView of every row. */
	public static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		if (list.getAdapter() != null) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				texts(list.getAdapter().getView(i, null, list), out);
			}
		}
		return out.toString();
	}

	private static void texts(View v, StringBuilder out) {
		if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	@Test
	public void globalChatShowsMessagesAndSendsOne() {
		MenuActivity menu = loginAs("demo", "demo");
		menu.findViewById(R.id.buttonSocial).performClick();
		SocialActivity social = open(SocialActivity.class, waitForStart(SocialActivity.class));
		ListView list = social.findViewById(R.id.liste_messages_tchat);
		waitUntil("the chat", () -> rows(list).contains("Salut tout le monde !"));

		((EditText) social.findViewById(R.id.editTextMessage)).setText("Qui veut attaquer Vaise ?");
		social.findViewById(R.id.buttonEnvoyer).performClick();
		waitUntil("the message sent", () -> rows(list).contains("Qui veut attaquer Vaise ?"));
		assertTrue(rows(list).contains("demo"));
	}
}
