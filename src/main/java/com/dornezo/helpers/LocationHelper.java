package com.dornezo.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.dornezo.Player;
import com.dornezo.mapv2.GeoPointV2;
import com.lanretro.dornezo.R;

/**
 * Checks on the platform location providers, and the dialog shown when none can locate the player.
 */
public class LocationHelper {

	public static boolean isLocationProviderEnabled(LocationManager locationManager, String provider) {
		return locationManager.isProviderEnabled(provider);
	}

	/**
	 * True when the GPS or the network provider is on. Otherwise shows the "géolocalisation
	 * impossible" dialog, which offers the location settings, and returns false. With
	 * finishActivity, cancelling the dialog also closes the activity, which cannot work unlocated.
	 */
	public static boolean AlertGeolocalisationImpossibleIfNecessary(Activity activity, boolean finishActivity) {
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		if (isLocationProviderEnabled(locationManager, LocationManager.GPS_PROVIDER)
				|| isLocationProviderEnabled(locationManager, LocationManager.NETWORK_PROVIDER))
			return true;
		showAlertGeolocalisationImpossible(activity, finishActivity, true);
		return false;
	}

	static void showAlertGeolocalisationImpossible(final Activity activity, final boolean finishActivity, boolean cancelable) {
		if (activity.isFinishing())
			return;
		AlertDialog alert = new AlertDialog.Builder(activity).create();
		alert.setTitle(activity.getString(R.string.g_olocalisation_impossible));
		alert.setMessage(activity.getString(R.string.activez_la_localisation_dans_les_parametres));
		alert.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.parametres), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		alert.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.annuler), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (finishActivity)
					activity.finish();
			}
		});
		alert.setCancelable(cancelable);
		alert.show();
	}

	/**
	 * The last fix any provider made, without asking for a new one. With no fix yet, the player's
	 * stored position (the default one before any location).
	 */
	public static GeoPointV2 getLastKnownLocationPassiveGeoPoint(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		try {
			location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		} catch (SecurityException e) {
			// Location permission not granted.
		}
		if (location == null)
			return new GeoPointV2(Player.getInstance().getLatPos(), Player.getInstance().getLongPos());
		return new GeoPointV2(location.getLatitude(), location.getLongitude());
	}
}
