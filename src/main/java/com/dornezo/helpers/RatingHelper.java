package com.dornezo.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dornezo.menu.MenuActivity;
import com.lanretro.dornezo.R;

/**
 * Asks the player, from the menu, to rate the game on the store, until they rate it or refuse.
 */
public class RatingHelper {

	public static boolean isRatingDone(Context context) {
		return SharesPrefHelper.isRatingDone(context);
	}

	/**
	 * The dialog shows over the menu (context is the application's). "Plus tard" asks again at a
	 * later connection.
	 */
	public static void showRatingDialog(final Context context) {
		final MenuActivity menuActivity = MenuActivity.menuActivity;
		if (menuActivity == null || menuActivity.isFinishing())
			return;
		AlertDialog alert = new AlertDialog.Builder(menuActivity).create();
		alert.setTitle(context.getString(R.string.noter_le_jeu));
		alert.setMessage(context.getString(R.string.vous_aimez_le_jeu_donnez_votre_avis));
		alert.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.noter), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharesPrefHelper.setRatingDone(context, true);
				GooglePlayHelper.LaunchToProduct(context, menuActivity, context.getPackageName());
			}
		});
		alert.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.plus_tard), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.non_merci), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharesPrefHelper.setRatingDone(context, true);
			}
		});
		alert.show();
	}
}
