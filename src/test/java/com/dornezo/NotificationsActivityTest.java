package com.dornezo;

import static com.dornezo.social.SocialTest.click;
import static com.dornezo.social.SocialTest.rows;
import static com.lanretro.dornezo.FCMIntentServiceTest.push;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dornezo.commerce.CommerceTabActivity;
import com.dornezo.compte.CompteActivity;
import com.dornezo.gang.GangActivity;
import com.dornezo.gang.ManageInvitationFragmentManager;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.menu.MenuActivity;
import com.dornezo.social.OptionMessageDialog;
import com.lanretro.dornezo.R;

import org.junit.Test;

public class NotificationsActivityTest extends GameTest {

	@Test
	public void eachNotificationOpensTheScreenOfItsType() {
		MenuActivity menu = loginAs("demo", "demo");
		String rival = String.valueOf(server.world.byName("rival").id);
		Object[][] routes = {
				{"GM", "Réunion du gang à 18h", GangActivity.class},
				{"news", "rival : nouvelle saison !", OptionMessageDialog.class},
				{"inviteGang", "Les Rivaux vous invitent", ManageInvitationFragmentManager.class},
				{"maxCash", "Votre coffre est plein", CommerceTabActivity.class},
				{"newBadge", "Nouveau badge", CompteActivity.class},
				{"zoneLost", "Vous avez perdu Vaise", CityMapsV2Activity.class},
				{"gangMemberQuit", "Un membre a quitté le gang", MenuActivity.class}};
		for (Object[] route : routes) push((String) route[0], (String) route[1], rival);
		waitUntil("the menu", () -> shadowOf(menu).getOptionsMenu() != null);

		for (Object[] route : routes) {
			shadowOf(menu).getOptionsMenu().findItem(R.id.buttonNotifications).getActionView()
					.findViewById(R.id.ButtonItemNotif).performClick();
			NotificationsActivity list = open(NotificationsActivity.class, waitForStart(NotificationsActivity.class));
			ListView notifications = list.findViewById(R.id.liste_elements);
			waitUntil("the notifications", () -> rows(notifications).contains((String) route[1]));
			click(notifications, (String) route[1]);
			@SuppressWarnings("unchecked")
			Intent target = waitForStart((Class<? extends Activity>) route[2]);
			assertEquals(rival, target.getStringExtra("id"));
			assertEquals(route[0].equals("GM") ? 3 : 0, target.getIntExtra("defaultTab", -1));
		}
	}
}
