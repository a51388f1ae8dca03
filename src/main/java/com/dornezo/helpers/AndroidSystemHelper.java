package com.dornezo.helpers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.lanretro.dornezo.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Device identity sent with registration and traces, and the location warnings shown before a
 * screen that needs the player's real position.
 */
public class AndroidSystemHelper {

	private static final String TAG = AndroidSystemHelper.class.getSimpleName();
	private static final String URL_IP_INFO = "https://ipinfo.io/json";

	/**
	 * Filled by getExternalIpAddressAsynch; empty until its answer arrives.
	 */
	public static String ipExternal = "";
	public static String ipCountryCode = "";
	public static String ipHostName = "";

	public static String GetAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String GetMacAdressWifi(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wifiManager.getConnectionInfo().getMacAddress();
		} catch (SecurityException e) {
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public static String GetSerialNumber() {
		return Build.SERIAL;
	}

	public static String GetAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String GetAndroidDevice() {
		return Build.DEVICE;
	}

	public static String GetPhoneModel() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String IsEmulator() {
		return String.valueOf(AntiCheatPositionHelper.isEmulator());
	}

	/**
	 * An id of this device that survives a reinstall: built from the Android id and the hardware
	 * fields of the build.
	 */
	public static String BuildUniqueIdDevice(Context context) {
		String build = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
		return new UUID(String.valueOf(GetAndroidId(context)).hashCode(), build.hashCode()).toString();
	}

	/**
	 * The name of the first Google account the app may see. When there is none, "" or, with
	 * nullIfNone, null.
	 */
	public static String GetFirstGoogleAccount(Context context, boolean nullIfNone) {
		try {
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			if (accounts.length > 0)
				return accounts[0].name;
		} catch (SecurityException e) {
			Log.w(TAG, "GetFirstGoogleAccount", e);
		}
		return nullIfNone ? null : "";
	}

	/**
	 * The first IPv4 address of this device that is not the loopback one, or "".
	 */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
						return address.getHostAddress();
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "getLocalIpAddress", e);
		}
		return "";
	}

	/**
	 * Asks a public IP service, on a thread of its own, for the address the device is seen from,
	 * its country and its host name.
	 */
	public static void getExternalIpAddressAsynch() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(URL_IP_INFO).openStream(), "UTF-8"));
					StringBuilder body = new StringBuilder();
					try {
						String line;
						while ((line = reader.readLine()) != null)
							body.append(line);
					} finally {
						reader.close();
					}
					JSONObject ipInfo = new JSONObject(body.toString());
					ipExternal = ipInfo.optString("ip");
					ipCountryCode = ipInfo.optString("country");
					ipHostName = ipInfo.optString("hostname");
				} catch (Exception e) {
					Log.w(TAG, "getExternalIpAddressAsynch", e);
				}
			}
		}).start();
	}

	public static boolean isLocationNetworkActive(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return LocationHelper.isLocationProviderEnabled(locationManager, LocationManager.NETWORK_PROVIDER);
	}

	public static void ShowAlertGeolocalisationImpossibleIfNecessary(Activity activity, boolean finishActivity) {
		ShowAlertGeolocalisationImpossibleIfNecessary(activity, finishActivity, true);
	}

	/**
	 * Shows the "géolocalisation impossible" dialog when the network location is off. Without
	 * cancelable, only its buttons close it.
	 */
	public static void ShowAlertGeolocalisationImpossibleIfNecessary(Activity activity, boolean finishActivity, boolean cancelable) {
		if (!isLocationNetworkActive(activity))
			LocationHelper.showAlertGeolocalisationImpossible(activity, finishActivity, cancelable);
	}

	/**
	 * True, after a warning dialog, when positions may be faked: the mock location developer
	 * setting (before Android 6) or a last known fix that a mock provider made. With
	 * finishActivity, closing the warning also closes the activity.
	 */
	public static boolean AlertIsMockLocationOn(final Activity activity, final boolean finishActivity) {
		if (!isMockLocationOn(activity))
			return false;
		AlertDialog alert = new AlertDialog.Builder(activity).create();
		alert.setTitle(activity.getString(R.string.position_fictive_detectee));
		alert.setMessage(activity.getString(R.string.desactivez_les_positions_fictives_pour_jouer));
		alert.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (finishActivity)
					activity.finish();
			}
		});
		alert.setCancelable(false);
		alert.show();
		return true;
	}

	@SuppressWarnings("deprecation")
	private static boolean isMockLocationOn(Context context) {
		String allowMock = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
		if (allowMock != null && !allowMock.equals("0"))
			return true;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? location.isMock() : location.isFromMockProvider()))
					return true;
			}
		} catch (SecurityException e) {
			// Without the location permission no fix can be read, so none can be seen as mocked.
		}
		return false;
	}
}
