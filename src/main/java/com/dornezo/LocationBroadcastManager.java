/*
 * Pushes the device position to the server at regular intervals while running. init stores a
 * location and runs a check at once, then run reposts itself on the Handler every 60 seconds until
 * stop removes the pending callback. setLocation only replaces the location that the next run
 * reads. A location is sent when none has been sent yet, or when it lies at least 100 m from the
 * last sent one and passes the speed, accuracy and age filters; each send starts a
 * SendLocationV2AsyncTask that reports back to this object.
 */
package com.dornezo;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.mapv2.GeoPointV2;
import com.dornezo.tasks.SendLocationV2AsyncTask;

import java.text.DecimalFormat;

public class LocationBroadcastManager implements Runnable, SendLocationV2AsyncTask.SendLocationInterface {

    private static final String TAG = LocationBroadcastManager.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Minimum distance in metres between the last sent location and the current one; at 99.9 m
     * nothing is sent.
     */
    private static final double ACCURACY = 100.0;
    /**
     * Delay in milliseconds between two runs, so one check per minute.
     */
    private static final int BROADCAST_FREQUENCY = 60000;

    private boolean keepRunning;
    private Handler handler;
    private Location currentLocation;
    private Location lastSentLocation;
    private Context context;
    private SendLocationV2AsyncTask sendLocationV2AsyncTask = null;

    public LocationBroadcastManager(Context context) {
        this.keepRunning = false;
        this.context = context;
        // A Handler built with no arguments binds to the Looper of the constructing thread, so run
        // executes on that thread.
        handler = new Handler();
    }

    public void setLocation(Location location) {
        currentLocation = location;
    }

    public void init(Location location) {
        currentLocation = location;
        keepRunning = true;
        run();
    }

    public void stop() {
        keepRunning = false;
        handler.removeCallbacks(this);
    }

    public void run() {
        if (currentLocation != null && CityMapsV2Activity.mLocationInitialised) {
            if (lastSentLocation == null || areLocalisationRealyDifferent(lastSentLocation, currentLocation)) {

                boolean send = true;
                // The first location skips every filter below and is sent as is.
                if (lastSentLocation != null) {
                    if (currentLocation.getSpeed() < 0.3) {
                        send = false;
                    }

                    if(currentLocation.getAccuracy() < 0){
                        send = false;
                    }
                    if(currentLocation.getAccuracy() > 70){
                        send = false;
                    }
                    // This runs whether or not the location is sent: an accuracy of 45 m sets
                    // DistanceValue to 50, and one of 20 m sets it to 10.
                    if(currentLocation.getAccuracy() > 30){
                        CityMapsV2Activity.DistanceValue = 50;
                    }
                    else{
                        CityMapsV2Activity.DistanceValue = 10;
                    }

                    if (lastSentLocation != null && currentLocation.getTime() - lastSentLocation.getTime() < 0) {
                        send = false;
                    }

                    // Age of the location against the wall clock; one taken 6000 ms ago is
                    // rejected.
                    long tDelta = System.currentTimeMillis() - currentLocation.getTime();
                    if (tDelta > 5000) {
                        send = false;
                    }
                }

                if (send) {

                    sendLocation(currentLocation);

                }

            }
        }

        // Rescheduling happens even when nothing was checked or sent, so a null location only
        // delays sending to a later tick.
        if (keepRunning) {
            handler.postDelayed(this, BROADCAST_FREQUENCY);
        }

    }

    private void sendLocation(Location location) {
        // Recorded before the task runs, so the next distance check uses this location whatever
        // the task's outcome.
        lastSentLocation = location;
        sendLocationV2AsyncTask = new SendLocationV2AsyncTask(context);
        sendLocationV2AsyncTask.setListener(this);
        sendLocationV2AsyncTask.execute(new GeoPointV2(location.getLatitude(), location.getLongitude()));
    }

    private boolean areLocalisationRealyDifferent(Location lastLocalisation,
                                                  Location newLocalisation) {
        final float dist = lastLocalisation.distanceTo(newLocalisation);
        Log.e("SendingNewLocation", "   jjj   " + dist);
        if (dist < ACCURACY) {
            return false;
        }
        return true;
    }

    public String formatNumber(double distance) {

        // Keeps at most two decimals, e.g. 3.14159 becomes 3.14.
        return new DecimalFormat("##.##").format(distance);
    }

    public void onNoSuccessSendLocation() {
    }

    public void onSuccessSendLocation() {

    }
}
