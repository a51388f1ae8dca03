/*
 * Posts a high-priority notification that opens a given activity, with its declared parent
 * activities behind it in the back stack. Every call uses id 0, so a new notification replaces the
 * previous one.
 */
package com.dornezo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.lanretro.dornezo.R;

public class NotificationReceiver {
	private static final String CHANNEL_ID = "notifications";

	public void createNotification(Context context, Class<?> activity, String title, String subtitle){

		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(context, activity);



		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Adds the activity's declared parents, so Back from the opened screen goes up through
		// them.
		stackBuilder.addParentStack(activity);
		stackBuilder.addNextIntent(intent);
		PendingIntent resultPI = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Notifications",
					NotificationManager.IMPORTANCE_HIGH);
			channel.enableVibration(true);
			// Pattern in milliseconds: wait 200, vibrate 300, pause 400, vibrate 500. On Android 8
			// and later, the channel's pattern is what applies.
			channel.setVibrationPattern(new long[]{200, 300, 400, 500});
			mNotificationManager.createNotificationChannel(channel);
		}

		NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
		notifBuilder.setContentTitle(title)
				.setContentText(subtitle)
				.setPriority(Notification.PRIORITY_HIGH)
				.setSmallIcon(R.drawable.notif_logo)
				.setContentIntent(resultPI)    ;


		Notification notification = notifBuilder.getNotification();
		notification.vibrate = new long[]{200, 300, 400, 500};
		// DEFAULT_VIBRATE is cleared so the default does not override the custom pattern set just
		// above.
		notification.defaults &= ~Notification.DEFAULT_VIBRATE;
		// Tapping the notification removes it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(0, notification);
	}
}
