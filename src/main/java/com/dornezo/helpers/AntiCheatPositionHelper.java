package com.dornezo.helpers;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.List;

/**
 * Device checks against faked positions: the emulator test and the list of running processes
 * that goes into the server trace.
 */
public class AntiCheatPositionHelper {

	/**
	 * True on an emulator: a generic or SDK build, as the emulator images and Genymotion name
	 * themselves in the Build fields.
	 */
	public static boolean isEmulator() {
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT)
				|| Build.PRODUCT.startsWith("sdk")
				|| Build.HARDWARE.equals("goldfish")
				|| Build.HARDWARE.equals("ranchu");
	}

	/**
	 * The names of the running processes the system lets the app see, separated by ", ".
	 */
	public static String getListLaunchProcess(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		StringBuilder list = new StringBuilder();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (list.length() > 0)
					list.append(", ");
				list.append(process.processName);
			}
		}
		return list.toString();
	}
}
