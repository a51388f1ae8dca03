package com.dornezo.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dornezo.DorneZoApplication;
import com.dornezo.MainActivity;
import com.dornezo.NotificationOngoing;
import com.dornezo.Player;

/**
 * Hooks that every base activity runs around each lifecycle step.
 * - The tab asked for by the "defaultTab" extra is kept for the tabbed screens.
 * - When the player leaves the game by home or back, the "back to the app" notification is posted
 *   once no screen of the game is visible any more, and removed when a screen comes back.
 * - With restartBehavior, a screen opened in a process that never logged in (e.g. recreated by the
 *   system after the game was killed) sends the player back to MainActivity, which logs in again.
 *   A screen that works without a login (the notification list) turns it off while it opens.
 */
public class BaseDorneZoActivityHelper {

	public static int defaultTab = 0;

	public static boolean restartBehavior = true;

	public static void OnBeforeCreate(Activity activity) {
		defaultTab = activity.getIntent().getIntExtra("defaultTab", 0);
	}

	public static void OnAfterCreate(Activity activity) {
		RestartIfNotLogged(activity);
	}

	public static void OnBeforeStart(Activity activity) {
	}

	public static void OnAfterStart(Activity activity) {
	}

	public static void OnBeforeResume(Activity activity) {
		RestartIfNotLogged(activity);
	}

	public static void OnAfterResume(Activity activity) {
		if (DorneZoApplication.homeOrBackBehavior)
			NotificationOngoing.deleteForAppOnPause(activity);
	}

	public static void OnBeforePause(Activity activity) {
	}

	/**
	 * The tab asked for applies once: a screen coming back to the front shows its first tab.
	 */
	public static void OnAfterPause(Activity activity) {
		defaultTab = 0;
	}

	public static void OnBeforeStop(Activity activity) {
	}

	public static void OnAfterStop(Activity activity) {
		if (DorneZoApplication.homeOrBackBehavior && !DorneZoApplication.isActivityVisible)
			NotificationOngoing.createForAppOnPause(activity, activity.getClass());
	}

	public static void OnBeforeDestroy(Activity activity) {
	}

	public static void OnAfterDestroy(Activity activity) {
	}

	public static void OnBeforeNewIntent(Activity activity, Intent intent) {
		defaultTab = intent.getIntExtra("defaultTab", 0);
	}

	public static void OnAfterNewIntent(Activity activity, Intent intent) {
	}

	/**
	 * Home was pressed, or the player chose to leave this screen.
	 */
	public static void OnBeforeUserLeaveHint(Activity activity) {
		DorneZoApplication.homeOrBackBehavior = true;
	}

	public static void OnAfterUserLeaveHint(Activity activity) {
	}

	public static void OnBeforeActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public static void OnAfterActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	/**
	 * A push arrived: its own notification replaces the "back to the app" one.
	 */
	public static void DeleteNotificationOnPause(Context context) {
		NotificationOngoing.deleteForAppOnPause(context);
	}

	private static void RestartIfNotLogged(Activity activity) {
		if (!restartBehavior || activity instanceof MainActivity || MainActivity.thisActivity != null
				|| Player.getInstance().getIdUser() != 0 || activity.isFinishing())
			return;
		Intent intent = new Intent(activity, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
}
