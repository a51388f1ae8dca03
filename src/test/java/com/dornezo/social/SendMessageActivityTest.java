/*
 * Opens the new-message screen from the social screen's third tab and checks its status line on
 * each send: too little text, waiting while the name search runs, no player found, then "OK".
 * Sending to "rival" must raise rival's unread count on the server by exactly one. Before that, a
 * MyRun countdown is killed before it executes, and the test gives it one second to end.
 */
package com.dornezo.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornezo.GameTest;
import com.lanretro.dornezo.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SendMessageActivityTest extends GameTest {

	@Test
	public void messageGoesToThePlayerFoundByNameOnly() throws Exception {
		loginAs("demo", "demo").findViewById(R.id.buttonSocial).performClick();
		SocialActivity social = open(SocialActivity.class, waitForStart(SocialActivity.class));
		social.getSupportActionBar().selectTab(social.getSupportActionBar().getTabAt(2));
		shadowOf(social).clickMenuItem(R.id.buttonSocialNouveauMessage);
		SendMessageActivity send = open(SendMessageActivity.class, waitForStart(SendMessageActivity.class));
		EditText name = send.findViewById(R.id.autoCompleteUserName);
		EditText message = send.findViewById(R.id.editTextMessageContent);
		TextView status = send.findViewById(R.id.textViewError);
		View searching = send.findViewById(R.id.progressBarSendMessage);
		// Read before any send, so the last assertion measures only this test's message.
		int unread = server.world.byName("rival").newMessages;

		// a countdown that a later keystroke stopped before it began ends at once
		settle();
		SendMessageActivity.MyRun stopped = send.new MyRun();
		stopped.setTimeBase(System.currentTimeMillis());
		stopped.kill();
		stopped.execute();
		// get throws if the stopped countdown is still running after one second, which fails the
		// test.
		stopped.get(1, TimeUnit.SECONDS);

		shadowOf(send).clickMenuItem(R.id.buttonMenuMessagerieEnvoyer);
		assertEquals("Pas assez de texte.", status.getText().toString());
		message.setText("Rendez-vous à Bellecour");
		name.setText("inconnu");
		shadowOf(send).clickMenuItem(R.id.buttonMenuMessagerieEnvoyer);
		// A send while the name search runs only shows the waiting text, so the test waits for the
		// progress bar to hide before sending again.
		assertEquals("Patientez, svp…", status.getText().toString());
		waitUntil("the search", () -> searching.getVisibility() != View.VISIBLE);
		shadowOf(send).clickMenuItem(R.id.buttonMenuMessagerieEnvoyer);
		assertEquals("Aucun joueur trouvé.", status.getText().toString());

		name.setText("rival");
		// Changing the name starts a new search, so the wait comes before the next send.
		waitUntil("the search", () -> searching.getVisibility() != View.VISIBLE);
		shadowOf(send).clickMenuItem(R.id.buttonMenuMessagerieEnvoyer);
		waitUntil("the message sent", () -> "OK".equals(status.getText().toString()));
		assertEquals(unread + 1, server.world.byName("rival").newMessages);
	}
}
