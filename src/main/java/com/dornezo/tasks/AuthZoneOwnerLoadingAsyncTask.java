/*
 * Fetches the daily ownership diff from zones/diffInfo for the date passed as the first parameter,
 * clears the stored daily area information through SquareSQL, and reports back with the server's
 * new timestamp. doInBackground stores that timestamp in newTimeStamp and raises the shared
 * is_running_update flag while it processes the response. onPostExecute then hands newTimeStamp to
 * the listener on success or calls the failure callback.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.map.LastAchievementOnMap;
import com.dornezo.utils.SquareSQL;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthZoneOwnerLoadingAsyncTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * Public and static, so one value is shared by every instance and readable from any class; it
	 * is raised while doInBackground processes a response and lowered when that processing ends or
	 * hits a JSONException.
	 */
	public static boolean is_running_update = false;

	public interface LoadOwnerGangsListener {
		public void onReceiveOwnerGangsSucced( String newTimeStamp );

		public void onReceiveOwnerGangsFailed();
	}

	private Context								context;
	private WeakReference<LoadOwnerGangsListener>	listener;

	private static final boolean				DEBUG	= true;
	private static final String					TAG		= AuthZoneOwnerLoadingAsyncTask.class.getSimpleName();

	/**
	 * Stays "0" unless the reply has a top-level "date", so the success callback receives "0" when
	 * the server omits it.
	 */
	private String								newTimeStamp	= "0";

	public AuthZoneOwnerLoadingAsyncTask( Context context ) {

		this.context = context;
	}

	public void setListener( LoadOwnerGangsListener listener ) {

		this.listener = new WeakReference<LoadOwnerGangsListener>( listener );
	}

	@Override
	protected Boolean doInBackground( String... params ) {

		String date = params[0];

		// Starts false, so a null response reaches the failure callback with no further checks.
		Boolean result = false;
		// Building Parameters
		List<NameValuePair> godsconfig = new ArrayList<NameValuePair>();
		godsconfig.add( new BasicNameValuePair( "long", "0" ) );
		godsconfig.add( new BasicNameValuePair( "lat", "0" ) );
		godsconfig.add( new BasicNameValuePair( JSonConstants.radius, "200" ) );
		godsconfig.add( new BasicNameValuePair( "date", date ) );
		JSONParser jParser = new JSONParser( context );

		long start1 = System.currentTimeMillis();
		long end1 = System.currentTimeMillis(); 
		Log.d(TAG, "[TIME] init : " + (start1 - end1) + " ms");
		// get JSON
		JSONObject global = jParser.makeHttpRequest( "GET", godsconfig, "zones/diffInfo" );
		end1 = System.currentTimeMillis();
		Log.d(TAG, "[TIME] request : " + (end1 - start1) + " ms");
		
		if ( global != null ) {
			try {
				
				
				// The timestamp is taken before "response" is read, so a later JSONException
				// leaves it updated even though only the failure callback runs.
				if ( global.has( "date" ) ) {
					newTimeStamp = global.getString( "date" );
				}

				is_running_update = true;

				// If "response" is missing, the JSONException skips the reset below and the stored
				// daily data stays as it was.
				JSONObject json = global.getJSONObject( "response" );
				LastAchievementOnMap.getInstance().setLastBadgeWin(json);
				
				// Reset owner gang in zones en areas
				SquareSQL.getInstance().resetDailyAreaInfo( context );

				// Each timing step reuses the previous end as its start, so every log shows the
				// time since the prior checkpoint.
				start1 = end1;
				end1 = System.currentTimeMillis();
				Log.d(TAG, "[TIME] reset : " + (end1 - start1) + " ms");

				if ( json.has( "zones" ) ) {
					JSONArray zone_list = json.getJSONArray( "zones" );
					for ( int i = 0; i < zone_list.length(); i++ ) {
					}
				}
				if ( json.has( "areas" ) ) {
					JSONArray area_list = json.getJSONArray( "areas" );
					for ( int i = 0; i < area_list.length(); i++ ) {
					}
				}
				
				
				start1 = end1;
				end1 = System.currentTimeMillis();
				Log.d(TAG, "[TIME] before request : " + (end1 - start1) + " ms");

				start1 = end1;
				end1 = System.currentTimeMillis();
				Log.d(TAG, "[TIME] after : " + (end1 - start1) + " ms");
				
				is_running_update = false;

				result = true;
			} catch ( JSONException e ) {
				// The flag is lowered on the parse-failure path as well, so a malformed reply does
				// not leave it raised.
				is_running_update = false;
				jParser.ShowMessageDebug( e, "JSONException" );
				if ( DEBUG )
					Log.e( TAG, "error while parsing application init informations", e );
			}
		}

		return result;

	}

	@Override
	protected void onPostExecute( Boolean result ) {

		// The callback runs only if a listener was set and has not been collected.
		if ( listener != null && listener.get() != null ) {
			if ( result ) {
				listener.get().onReceiveOwnerGangsSucced( newTimeStamp );

			} else {
				listener.get().onReceiveOwnerGangsFailed();
			}
		}
	}

}
