package com.dornezo.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page on the Play Store, or on its web site when the store is not installed.
 */
public class GooglePlayHelper {

	public static final String googlePlayService = "com.google.android.gms";

	public static void LaunchToProduct(Context context, Activity activity, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		if (intent.resolveActivity(context.getPackageManager()) == null)
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
		activity.startActivity(intent);
	}
}
