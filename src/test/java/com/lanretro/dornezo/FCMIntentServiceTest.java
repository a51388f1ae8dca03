package com.lanretro.dornezo;

import static com.dornezo.social.SocialTest.click;
import static com.dornezo.social.SocialTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dornezo.GameTest;
import com.dornezo.MessagesThreadActivity;
import com.dornezo.NotificationsActivity;
import com.dornezo.Player;
import com.dornezo.enums.EtatNotification;
import com.dornezo.utils.MessageNotifSQL;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;

import gameserver.SocialApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FCMIntentServiceTest extends GameTest {

	/** A push as Firebase hands it to the service: its data keys in the message's bundle. */
	public static void push(String type, String message, String playerId) {
		Bundle data = new Bundle();
		data.putString("message", message);
		data.putString("type", type);
		data.putString("coordlat", "45780394");
		data.putString("coordlong", "4851705");
		data.putString("playerId", playerId);
		Robolectric.setupService(FCMIntentService.class).onMessageReceived(new RemoteMessage(data));
	}

	@Test
	public void privateMessagePushIsShownCountedAndOpensTheConversation() {
		Context app = RuntimeEnvironment.getApplication();
		loginAs("demo", "demo");
		String rival = String.valueOf(server.world.byName("rival").id);
		push("PM", "rival : On se retrouve où ?", rival);

		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		Notification notification = shown.get(shown.size() - 1);
		assertEquals("rival : On se retrouve où ?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("rival : On se retrouve où ?", notification.tickerText.toString());
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent count = broadcasts.get(broadcasts.size() - 1);
		assertEquals(FCMIntentService.ACTION_NEW_MESSAGE, count.getAction());
		assertEquals(MessageNotifSQL.getInstance(app).countNewMessage(EtatNotification.nouveau),
				count.getIntExtra(FCMIntentService.intentPushNumberNewMessageNotif, -1));

		NotificationsActivity list = open(NotificationsActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
		ListView notifications = list.findViewById(R.id.liste_elements);
		waitUntil("the notifications", () -> rows(notifications).contains("On se retrouve où ?"));
		assertTrue(rows(notifications).contains("Messages privés"));
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
		click(notifications, "On se retrouve où ?");
		assertEquals(rival, waitForStart(MessagesThreadActivity.class).getStringExtra("id"));
	}

	@Test
	public void bankerAndRelationPushesUpdateThePlayerAndTellTheGangScreens() {
		loginAs("demo", "demo");
		List<Intent> updates = new ArrayList<>();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updates.add(intent);
			}
		}, new IntentFilter("Update"));

		push("bankerAssign", "Vous êtes le banquier du gang.", null);
		assertTrue(Player.getInstance().getIsBanker());
		push("bankerRemove", "Vous n'êtes plus le banquier du gang.", null);
		assertFalse(Player.getInstance().getIsBanker());
		push("changeRelation", "Les Rivaux vous déclarent la guerre.", null);
		waitUntil("the gang screens told", () -> updates.size() == 3);
	}

	/**
	 * A new token as Firebase hands it: Firebase started as its init provider does with the app's
	 * configuration, the token kept where Firebase keeps it, then the service told.
	 */
	static void newToken(String token) {
		Context app = RuntimeEnvironment.getApplication();
		if (FirebaseApp.getApps(app).isEmpty()) {
			FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("1:1000:android:0001")
					.setApiKey("AIzaSyA00000000000000000000000000000000").setProjectId("partie").setGcmSenderId("1000").build());
		}
		app.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|1000|*", "{\"token\":\""
				+ token + "\",\"appVersion\":\"118\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
		Robolectric.setupService(FCMIntentService.class).onNewToken(token);
	}

	@Test
	public void newTokenIsRegistered() {
		loginAs("demo", "demo");
		newToken("jeton-1");
		waitUntil("the token registered", () -> "jeton-1".equals(SocialApi.regIds.get(server.world.byName("demo").id)));
	}
}
