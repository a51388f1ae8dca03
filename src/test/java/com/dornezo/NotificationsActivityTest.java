/*
 * Checks notifications in two ways: pushes of each type, listed on the notifications screen, must
 * open the screen of their type with the sender's id; and a return-to-app notification is posted
 * when the player leaves a screen and removed by a push or by coming back. Pushes go through the
 * push helper of the messaging service test, with rival's id as the sender.
 */
package com.dornezo;

import static com.dornezo.social.SocialTest.click;
import static com.dornezo.social.SocialTest.rows;
import static com.lanretro.dornezo.FCMIntentServiceTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.dornezo.commerce.CommerceTabActivity;
import com.dornezo.compte.CompteActivity;
import com.dornezo.gang.GangActivity;
import com.dornezo.gang.ManageInvitationFragmentManager;
import com.dornezo.helpers.SharesPrefHelper;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.menu.MenuActivity;
import com.dornezo.social.OptionMessageDialog;
import com.dornezo.social.SocialActivity;
import com.lanretro.dornezo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationsActivityTest extends GameTest {

	@Test
	public void eachNotificationOpensTheScreenOfItsType() {
		MenuActivity menu = loginAs("demo", "demo");
		String rival = String.valueOf(server.world.byName("rival").id);
		// Each row is a push type, the text it carries and the screen that a click on it must
		// start.
		Object[][] routes = {
				{"GM", "Réunion du gang à 18h", GangActivity.class},
				{"news", "rival : nouvelle saison !", OptionMessageDialog.class},
				{"inviteGang", "Les Rivaux vous invitent", ManageInvitationFragmentManager.class},
				{"maxCash", "Votre coffre est plein", CommerceTabActivity.class},
				{"newBadge", "Nouveau badge", CompteActivity.class},
				{"zoneLost", "Vous avez perdu Vaise", CityMapsV2Activity.class},
				{"gangMemberQuit", "Un membre a quitté le gang", MenuActivity.class}};
		// All pushes are sent first; the loop below then opens each one from the list in turn.
		for (Object[] route : routes) push((String) route[0], (String) route[1], rival);
		waitUntil("the menu", () -> shadowOf(menu).getOptionsMenu() != null);

		for (Object[] route : routes) {
			// The notification button sits in the menu item's action view, so it is clicked there
			// and not through the menu.
			shadowOf(menu).getOptionsMenu().findItem(R.id.buttonNotifications).getActionView()
					.findViewById(R.id.ButtonItemNotif).performClick();
			NotificationsActivity list = open(NotificationsActivity.class, waitForStart(NotificationsActivity.class));
			ListView notifications = list.findViewById(R.id.liste_elements);
			waitUntil("the notifications", () -> rows(notifications).contains((String) route[1]));
			click(notifications, (String) route[1]);
			@SuppressWarnings("unchecked")
			Intent target = waitForStart((Class<? extends Activity>) route[2]);
			assertEquals(rival, target.getStringExtra("id"));
			// Only the GM type opens its screen on tab 3; every other route asks for tab 0, and -1
			// would mean the extra is missing.
			assertEquals(route[0].equals("GM") ? 3 : 0, target.getIntExtra("defaultTab", -1));
		}
	}

	@Test
	public void leavingTheGamePostsTheWayBackUntilAPushOrTheReturn() {
		MenuActivity menu = loginAs("demo", "demo");
		// Turns on the return-to-app notification that the leaving checks below rely on.
		SharesPrefHelper.setIsNotifBackToApp(menu, true);
		menu.findViewById(R.id.buttonSocial).performClick();
		ActivityController<SocialActivity> social = Robolectric.buildActivity(SocialActivity.class, waitForStart(SocialActivity.class)).setup();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE));

		// Leaving the social screen posts notification 99, whose text and target screen are
		// checked; a push then cancels it.
		social.userLeaving().pause().stop();
		Notification back = notifications.getNotification(99);
		assertEquals("Retour à l'application", back.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(SocialActivity.class.getName(), shadowOf(back.contentIntent).getSavedIntent().getComponent().getClassName());
		push("GM", "Réunion du gang à 20h", null);
		assertNull(notifications.getNotification(99));

		// Coming back and leaving again posts it anew, and coming back without leaving removes it.
		social.restart().resume().userLeaving().pause().stop();
		assertNotNull(notifications.getNotification(99));
		social.restart().resume();
		assertNull(notifications.getNotification(99));
	}
}
