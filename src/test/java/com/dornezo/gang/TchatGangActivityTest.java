/*
 * Tests the gang chat tab. The first test loads the newest messages, then older ones on scrolling
 * up, refuses an empty message and sends a real one. The second test sends a message whose
 * background step runs only after the gang screen has been destroyed, and passes if finishing that
 * send throws nothing.
 */
package com.dornezo.gang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dornezo.GameTest;
import com.dornezo.social.SocialTest;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TchatGangActivityTest extends GameTest {

	@Test
	public void gangChatShowsTheLastMessagesThenOlderOnesAndSends() {
		Gangs.gang(server, "Les Bavards", "BAV", "bavard", "causeur");
		// 55 messages, numbered 0 to 54, more than the first load shows, so scrolling has older
		// ones to fetch.
		for (int i = 0; i < 55; i++) Gangs.post("causeur", "gangs/self/messages/add", "message=Message+" + i);
		GangActivity gang = Gangs.openGang("bavard", 3);
		waitUntil("the last messages", () -> Gangs.rows(gang.findViewById(R.id.liste_messages_tchat)).contains("Message 54"));
		ListView list = gang.findViewById(R.id.liste_messages_tchat);
		// The trailing space and newline keep "Message 4" from matching rows such as "Message 40"
		// to "Message 49", which are among the newest.
		assertFalse(Gangs.rows(list).contains("Message 4 \n"));
		// Scrolling to the top of the list is what asks for the older page.
		list.setSelection(0);
		waitUntil("the older messages", () -> Gangs.rows(list).contains("Message 4 \n"));

		gang.findViewById(R.id.buttonEnvoyer).performClick();
		assertTrue(SocialTest.errorDialog().contains("Le message est vide."));
		((TextView) gang.findViewById(R.id.editTextMessage)).setText("On se retrouve aux Terreaux");
		gang.findViewById(R.id.buttonEnvoyer).performClick();
		waitUntil("the message sent", () -> Gangs.rows(list).contains("On se retrouve aux Terreaux"));
		// A successful send empties the input field.
		assertEquals("", ((TextView) gang.findViewById(R.id.editTextMessage)).getText().toString());
	}

	@Test
	public void sendStillGoingWhenThePlayerLeavesTheChatEndsQuietly() {
		loginAs("demo", "demo").findViewById(R.id.buttonGang).performClick();
		ActivityController<GangActivity> screen = Robolectric.buildActivity(GangActivity.class, waitForStart(GangActivity.class)).setup();
		screen.get().getSupportActionBar().getTabAt(3).select();
		settle();
		((TextView) screen.get().findViewById(R.id.editTextMessage)).setText("Je file");
		// the send's background step waits until the player has left the gang screen
		List<Runnable> sending = new ArrayList<>();
		// Queues the send's task instead of running it, so it can be run after the activity is
		// gone.
		ShadowPausedAsyncTask.overrideExecutor(sending::add);
		screen.get().findViewById(R.id.buttonEnvoyer).performClick();
		// Resets the executor so later tasks run normally again.
		ShadowPausedAsyncTask.overrideExecutor(null);
		screen.pause().stop().destroy();
		// The test asserts nothing further; it fails only if completing the send on a destroyed
		// screen throws.
		sending.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
