package com.dornezo.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dornezo.enums.StatusGPS;
import com.dornezo.helpers.AntiCheatPositionHelper;
import com.lanretro.dornezo.R;

/**
 * Judges whether the GPS position is real, for the screens that need the player on the spot. It
 * watches the satellites of the GPS fixes and broadcasts "sendData" with "statusGPS" (a StatusGPS
 * ordinal) and "numberSat" at each change: beingAnalyzed until a fix is judged, isFakeGPS for a fix
 * from a mock provider or on an emulator, isRealGPS for a fix made with at least MIN_SATELLITES
 * satellites. The "STOP" action, or stopService, ends it.
 */
public class ServiceSat extends Service implements LocationListener {

	private static final String TAG = ServiceSat.class.getSimpleName();
	private static final String ACTION_SEND_DATA = "sendData";
	private static final String ACTION_STOP = "STOP";
	private static final String CHANNEL_ID = "channelGps";
	private static final int NOTIF_ID = 98;
	private static final int MIN_SATELLITES = 4;

	private LocationManager locationManager;
	private int numberSat = 0;
	private StatusGPS statusGPS = StatusGPS.beingAnalyzed;

	private final GnssStatus.Callback gnssCallback = new GnssStatus.Callback() {
		@Override
		public void onSatelliteStatusChanged(GnssStatus status) {
			int used = 0;
			for (int i = 0; i < status.getSatelliteCount(); i++) {
				if (status.usedInFix(i))
					used++;
			}
			numberSat = used;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (AntiCheatPositionHelper.isEmulator()) {
			statusGPS = StatusGPS.isFakeGPS;
			return;
		}
		try {
			locationManager.registerGnssStatusCallback(gnssCallback, new Handler(Looper.getMainLooper()));
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
		} catch (SecurityException e) {
			Log.e(TAG, "location permission missing", e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A service started with startForegroundService must go to the foreground, even to stop.
		startForeground(NOTIF_ID, buildNotification());
		if (intent != null && ACTION_STOP.equals(intent.getAction())) {
			stopForeground(true);
			stopSelf();
			return START_NOT_STICKY;
		}
		sendStatus();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		locationManager.removeUpdates(this);
		locationManager.unregisterGnssStatusCallback(gnssCallback);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		if (statusGPS != StatusGPS.beingAnalyzed)
			return;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? location.isMock() : location.isFromMockProvider())
			statusGPS = StatusGPS.isFakeGPS;
		else if (numberSat >= MIN_SATELLITES)
			statusGPS = StatusGPS.isRealGPS;
		sendStatus();
	}

	private void sendStatus() {
		Intent intent = new Intent(ACTION_SEND_DATA);
		intent.setPackage(getPackageName());
		intent.putExtra("numberSat", numberSat);
		intent.putExtra("statusGPS", statusGPS.ordinal());
		sendBroadcast(intent);
	}

	private Notification buildNotification() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
		return new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.notif_logo)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.analyse_gps_en_cours))
				.build();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
