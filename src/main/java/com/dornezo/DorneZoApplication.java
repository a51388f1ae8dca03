package com.dornezo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dornezo.helpers.AntiCheatPositionHelper;

/**
 * The application: gives the application context to code that has none, and tells whether one of
 * its screens is in the foreground.
 */
public class DorneZoApplication extends Application {

	private static Context context;

	/**
	 * Set when the player leaves the menu by back or home, cleared when the ongoing notification
	 * is removed.
	 */
	public static boolean homeOrBackBehavior = false;

	/**
	 * True from the resume of a screen until its pause.
	 */
	public static boolean isActivityVisible = false;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();

		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				isActivityVisible = true;
			}

			@Override
			public void onActivityPaused(Activity activity) {
				isActivityVisible = false;
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	public static Context getAppContext() {
		return context;
	}

	/**
	 * The emulator check sent to the server as the simulator flag.
	 */
	public static boolean isEmulator() {
		return AntiCheatPositionHelper.isEmulator();
	}
}
