/*
 * Posts or removes one notification that reopens a given activity, only when
 * SharesPrefHelper.getIsNotifBackToApp returns true. Both create methods go through
 * createForAppOnPauseBase with the fixed id NOTIF_ONGOING, so each call replaces the earlier
 * notification and deleteForAppOnPause removes it. The save variant stays until cancelled, while
 * the pause variant also clears itself when tapped.
 */
package com.dornezo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dornezo.helpers.SharesPrefHelper;
import com.lanretro.dornezo.R;

public class NotificationOngoing {

	public static final String TAG = NotificationOngoing.class.getSimpleName();
	
	/**
	 * Single notification id shared by every create and delete call here.
	 */
	private static int NOTIF_ONGOING = 99;
	
	private static final String TITLE = "City Domination";
	private static final String TEXT_ONGOING = "Retour \u00e0 l'application";
	private static final String TEXT_ONSAVE = "Sauvegarde en cours ...";

	public static void createForAppOnPause(Context context, Class<?> activity){
		createForAppOnPauseBase(context, activity, TITLE, TEXT_ONGOING, false);
		
	}
	
	public static void createForAppOnSave(Context context, Class<?> activity){
		createForAppOnPauseBase(context, activity, TITLE, TEXT_ONSAVE, true);
		
	}
	
	private static void createForAppOnPauseBase(Context context, Class<?> activity, String title, String subtitle, boolean isOnGoing){
		
		if (!SharesPrefHelper.getIsNotifBackToApp(context))
			return;
		
		NotificationManager mNotificationManager =
			    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent intent = new Intent(context, activity);
		// If the activity is already in the task, activities above it are closed and the existing
		// instance receives the intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

		mBuilder.setContentTitle(title)
				.setContentText(subtitle)
				.setPriority(Notification.PRIORITY_HIGH)
				.setSmallIcon(R.drawable.notif_logo)
				.setContentIntent(pendingIntent)
				.setDefaults(Notification.DEFAULT_ALL)
				;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			String CHANNEL_ID = "channel01";
			CharSequence name = context.getString(R.string.app_name);

			// Importance is raised to high before the channel is registered. On Android 8 and
			// later, the channel rather than the builder decides sound, lights and vibration.
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name,   NotificationManager.IMPORTANCE_DEFAULT);
			mChannel.enableLights(true);
			mChannel.enableVibration(true);
			mChannel.setLightColor(Color.GREEN);
			mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
			mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

			mBuilder.setChannelId(CHANNEL_ID);
			mNotificationManager.createNotificationChannel(mChannel);
		}

		Notification notification = mBuilder.getNotification();
		// This assignment replaces any flags the builder set. Every notification here is ongoing,
		// and only the pause variant also auto-cancels on tap.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		if (!isOnGoing)
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
		mNotificationManager.notify(NOTIF_ONGOING, notification);
	}
	
	public static void deleteForAppOnPause(Context mContext){
		
		// Clears the application-wide flag as well, even when no notification is showing.
		DorneZoApplication.homeOrBackBehavior = false;
		
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIF_ONGOING);
	}

	
}
