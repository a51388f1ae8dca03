/*
 * Collects positions from the Android LocationManager and passes accepted ones to an
 * AccurateLocationListener, unless it was set up for the Google service path, in which case init
 * requests nothing and the callbacks do nothing. init registers this object for GPS and network
 * updates and returns a starting location taken from the last known network or GPS position. Each
 * later update goes through onLocationChanged, which filters it against bestLocation, the last
 * accepted one. On acceptance it updates the Player position for GPS updates and notifies the
 * listener. The provider callbacks register updates again when GPS is switched on or off.
 */
package com.dornezo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.dornezo.helpers.LocationHelper;
import com.dornezo.mapv2.CityMapsV2Activity;

import java.text.DecimalFormat;

public class LocationProvider implements LocationListener {

    /**
     * Callback that receives each location accepted by onLocationChanged.
     */
    public interface AccurateLocationListener {
        public void gotLocation(Location location);
    }

    private LocationManager locationManager;
    private AccurateLocationListener listener;
    private Context context;
    /**
     * Last accepted location; while it is null, the next update is accepted without filtering.
     */
    private Location bestLocation;
    private Activity activity;

    private static final String TAG = LocationProvider.class.getSimpleName();
    private static final boolean DEBUG = true;
    private boolean mIsGoogleServiceLocation;

    /**
     * Keeps the application context for system services and permission checks, and the activity
     * for the geolocation alert.
     */
    public void initContext(Activity act) {
        context = act.getApplicationContext();
        activity = act;
    }

	public Location init(Activity act, AccurateLocationListener listener, boolean isGoogleServiceLocation) {
		initContext(act);
		this.listener = listener;
		mIsGoogleServiceLocation = isGoogleServiceLocation;

		if (!mIsGoogleServiceLocation) {

			// acquire a reference to the system Location Manager
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			bestLocation = null;

			// Nothing is registered, and null is returned, unless this helper returns true.
			if (LocationHelper.AlertGeolocalisationImpossibleIfNecessary(act,
					true)) {
				if (LocationHelper.isLocationProviderEnabled(
						locationManager, LocationManager.GPS_PROVIDER)) {
					// GPS updates are requested with no minimum interval and a 5 m minimum
					// distance, and only when GPS is enabled and either location permission is
					// granted.
					if (((ActivityCompat.checkSelfPermission(context,
							Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ActivityCompat
							.checkSelfPermission(context,
									Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))) {

						// get location using GPS
						locationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER, 0, 5, this);
					}
				}
				// get location using network based service

				boolean mIsWifi = true;

				// Network updates come at most every 3000 ms and 5 m apart.
				locationManager
						.requestLocationUpdates(
								LocationManager.NETWORK_PROVIDER, 3000, 5, this);

				Location netLocation = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

				// mIsWifi stays true only when the network provider has no last known location.
				if (netLocation != null) {
					mIsWifi = false;
					bestLocation = netLocation;

				}

				// Falls back to the last GPS location; if GPS is off, netLocation is still null
				// here and so is bestLocation.
				if (bestLocation == null) {
					if (LocationHelper.isLocationProviderEnabled(
							locationManager, LocationManager.GPS_PROVIDER)) {
						netLocation = locationManager
								.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					}

					bestLocation = netLocation;
				}

				// Any exception from the Player update is swallowed so init still returns the
				// location.
				try {
					if (CityMapsV2Activity.mAlliesPlayerGangsIds != null) {
						if (mIsWifi) {
							if (bestLocation != null) {
								Player.getInstance().setLatPos(bestLocation.getLatitude());
							}
							Player.getInstance().setLongPos(bestLocation.getLongitude());
						}
					}
				} catch (Exception e) {
				}


			}
		}
		// May be null when no last known location exists; on the Google service path it is
		// whatever value an earlier call left.
		return bestLocation;
	}

    public void stop() {
        // removeUpdates drops this listener from every provider, GPS and network alike.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Called when a new location is found by the network location provider.
        if (!mIsGoogleServiceLocation) {
            if (location != null && location.hasAccuracy()) {
                Log.d(TAG, "[" + location.getProvider() + "] accuracy : " + location.getAccuracy() + " | time  :" + (System.currentTimeMillis() - location.getTime()));
            }

            // These strings only feed logging; they are never null, so the speed test below
            // depends only on the location's speed.
            String distanceTo = "";
            String SpeedFormate = "";
            String SpeedFormate1 = "";
            if (bestLocation != null) {
                distanceTo  = formatNumber(bestLocation.distanceTo(location));
                SpeedFormate = formatNumber(location.getSpeed());
                SpeedFormate1 = String.valueOf(location.getAccuracy());

                Log.e("LocationTag"," j  "+location.getSpeed());                            }

            boolean send = true;
            if (bestLocation != null) {

                // Updates under 0.3 m/s are rejected, so a stationary device keeps its accepted
                // location.
                if(SpeedFormate != null && (SpeedFormate != null && location.getSpeed() < 0.3)){
                    send = false;
                }

                if(location.getAccuracy() < 0){
                    send = false;
                }
                if(location.getAccuracy() > 70){
                    send = false;
                }
                // Applied even to rejected updates: an accuracy of 45 m sets DistanceValue to 50,
                // and 20 m sets it to 10.
                if(location.getAccuracy() > 30){
                    CityMapsV2Activity.DistanceValue = 50;
                }
                else{
                    CityMapsV2Activity.DistanceValue = 10;
                }

                // An update older than the accepted one is rejected, as is one more than 5000 ms
                // behind the device clock.
                if(bestLocation != null && location.getTime() - bestLocation.getTime() < 0){
                      send = false;
                 }
                long tDelta = System.currentTimeMillis() - location.getTime();
                 if (tDelta > 5000) {
                     send = false;
                 }
            }
            // Example: with an accepted location in place, an update with speed 2 m/s, accuracy 25
            // m and age 1 s passes every test and replaces it.
            boolean isBetter = (bestLocation == null) ? true : send;
            Log.v("OnLocationChangedValue", "lat " + isBetter + " lon ");

            if (isBetter) {
                Bundle extras = location.getExtras();
                Log.v(TAG, "onLocationChanged : provider " + location.getProvider());
                // The player position changes here only for GPS fixes whose extras report at
                // least one satellite. Other accepted fixes only update bestLocation and reach the
                // listener.
                if (extras != null && location.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
                    int nbSat = extras.getInt("satellites");
                    Log.v(TAG, "onLocationChanged : nb sat " + nbSat);
                    if (nbSat >= 1) {
                        Player.getInstance().setLatPos(location.getLatitude());
                        Player.getInstance().setLongPos(location.getLongitude());
                    }
                }

                // Stored before the listener is called, so later filtering compares against the
                // same location the listener received.
                bestLocation = location;
                listener.gotLocation(location);
            }
        }
    }

    /**
     * Two decimals at most, e.g. 12.5678 gives 12.57.
     */
    public String formatNumber(double distance) {

        return new DecimalFormat("##.##").format(distance);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Whenever any provider is enabled, GPS updates are requested again if GPS itself is now on
     * and a location permission is granted.
     */
    @Override
    public void onProviderEnabled(String provider) {
        if (!mIsGoogleServiceLocation) {
            if (LocationHelper.isLocationProviderEnabled(
                    locationManager, LocationManager.GPS_PROVIDER)) {
                if (((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED))) {

                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 0, 5, this);
                }
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (!mIsGoogleServiceLocation) {
            // Clearing bestLocation makes the next update pass without filtering.
            if (LocationHelper.AlertGeolocalisationImpossibleIfNecessary(
                    activity, true)) {
                bestLocation = null;
            }

            // removeUpdates(this) removes every provider registered for this listener, including
            // the network one, so network updates are registered again whenever GPS is turned off.
            if (provider.equals(LocationManager.GPS_PROVIDER)) {
                locationManager.removeUpdates(this);
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 3000, 5, this);
            }
        }
    }
}
