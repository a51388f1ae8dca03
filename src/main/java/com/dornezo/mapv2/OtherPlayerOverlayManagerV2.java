/*
 * Decides when to reload the other players near the map center and runs the server request. It
 * then copies the result into CityMapsV2Activity.mEnemyOverlayList and announces it with a local
 * "Other Players" broadcast. init must supply the context and map before doUpdateIfNecessary is
 * called. The last request's center, radius and time are the state that every later decision is
 * compared against.
 */
package com.dornezo.mapv2;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dornezo.tasks.MapShowPlayerV2AsyncTask;
import com.dornezo.typesCD.OtherPlayerCd;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;

public class OtherPlayerOverlayManagerV2 implements MapShowPlayerV2AsyncTask.ShowPlayerInterface {
	public static final String TAG = OtherPlayerOverlayManagerV2.class.getSimpleName();
	public static final long TIME_FOR_UPDATE = 30 * 1000;
	public static OtherPlayerOverlayManagerV2 instance;
	private MapShowPlayerV2AsyncTask mapShowPlayerAsyncTask;
	public static Boolean needUpdate = false;
	private Context context;
	private GoogleMap mGoogleMap = null;
	private GeoPointV2 lastCenterServerCall = null;
	private long dateLastUpdate = 0;
	private double lastRadiusCall = 0;

	protected OtherPlayerOverlayManagerV2 (){}

	public static OtherPlayerOverlayManagerV2 getInstance(){
		if(instance== null){
			instance =  new OtherPlayerOverlayManagerV2();
		}
		return instance;
	}

	public void init (Context context, GoogleMap mMap){
		this.context = context;
		this.mGoogleMap = mMap;
	}

	public void doUpdateIfNecessary(double radius){
		LatLng centerV2 = mGoogleMap.getCameraPosition().target;
		final GeoPointV2 center =  new GeoPointV2(centerV2.latitude, centerV2.longitude);
		long dateNow = Calendar.getInstance().getTimeInMillis();
		// The request covers three times the radius passed in.
		radius = radius*3;
		
		// The static needUpdate flag, a first call, or a time that was never set forces a request
		// without running the other tests.
		if(needUpdate || lastCenterServerCall == null || dateLastUpdate == 0){
			updateFromServer(center,dateNow,radius);
			return;
		}

		// Otherwise a request is made after 30 seconds, when the center leaves the last box, or
		// when the tripled radius is more than twice the last one. For example, a last radius of
		// 300 triggers on anything above 600.
		if( (dateNow > dateLastUpdate + TIME_FOR_UPDATE) || needUpdate(center) || radius > 2 *lastRadiusCall){
			updateFromServer(center,dateNow,radius);
			return;
		}
	}

	private void updateFromServer(final GeoPointV2 center,long dateNow,double radius){
		Log.i("", "Update");
		// The state is recorded before the task runs. So even a request that ends in onNoSuccess
		// blocks repeat requests until one of the triggers above fires.
		needUpdate = false;
		lastCenterServerCall = center;
		lastRadiusCall = radius;
		dateLastUpdate = dateNow;
		mapShowPlayerAsyncTask = new MapShowPlayerV2AsyncTask(context,lastRadiusCall);
		mapShowPlayerAsyncTask.setGeoPoint(center);
		mapShowPlayerAsyncTask.setListener(this);
		mapShowPlayerAsyncTask.execute();
	}

	private Boolean needUpdate(GeoPointV2 center){
		// The box reaches lastRadiusCall to each side of the last center and is compared against
		// the E6 coordinate values.
		if(lastCenterServerCall.getLatitudeE6() + lastRadiusCall < center.getLatitudeE6()){
			return true;
		}
		else if(lastCenterServerCall.getLatitudeE6() - lastRadiusCall > center.getLatitudeE6()){
			return true;
		}
		else if(lastCenterServerCall.getLongitudeE6() - lastRadiusCall > center.getLongitudeE6()){
			return true;
		}
		else if (lastCenterServerCall.getLongitudeE6() + lastRadiusCall < center.getLongitudeE6()){
			return true;
		}
		return false;
	}

	@Override
	public void onSuccess(ArrayList<OtherPlayerCd> result) {
		Log.v("Tutorial", "PlayerOverlayManager Success");
		Log.v("Tutorial", "#enemies: "+ (result != null ? result.size() : 0));
		// A null result keeps the previous list and sends no broadcast.
		if(result != null)
		{
			CityMapsV2Activity.mEnemyOverlayList.clear();
			CityMapsV2Activity.mEnemyOverlayList.addAll(result);
			setBroadcast();
		}
	}
	
	private void setBroadcast (){
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent();
        intent.setAction("Other Players");
        bm.sendBroadcast(intent);
    }

	@Override
	public void onNoSuccess() {
	}
}
