/*
 * Downloads zone and quarter geometry from the zones/diffGeo endpoint in the background, sending
 * the caller's first parameter as the version, and converts each entry into an AreaCd.
 * doInBackground does the request and the parsing. Before it reads any entry, it hands the whole
 * response object to LastAchievementOnMap. Its Boolean result reaches onPostExecute on the UI
 * thread, which picks the success or failure callback of the listener given to setListener. If no
 * listener was set, or the listener has been garbage collected by then, the result is dropped.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.map.LastAchievementOnMap;
import com.dornezo.model.SerializableGeoPoint;
import com.dornezo.typesCD.AreaCd;
import com.dornezo.utils.SquareSQL;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthZoneLoadingAsyncTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * Called on the UI thread from onPostExecute; at most one of the two fires per run, and only
	 * while the listener is still reachable.
	 */
	public interface LoadAreaListener {
		public void onReceiveLoadAreaSucced();

		public void onReceiveLoadAreaFailed();
	}

	private Context	context;
	/**
	 * Held weakly so a pending task does not keep the listener alive; a collected listener simply
	 * receives no callback.
	 */
	private WeakReference<LoadAreaListener> listener;

	private static final boolean DEBUG	= true;
	private static final String	TAG		= AuthZoneLoadingAsyncTask.class.getSimpleName();

	public AuthZoneLoadingAsyncTask( Context context ) {

		this.context = context;
	}

	public void setListener( LoadAreaListener listener ) {

		this.listener = new WeakReference<LoadAreaListener>( listener );
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();

	}

	@Override
	protected Boolean doInBackground( String... params ) {

		// the task reports failure when the request or the parsing fails
		Boolean result = true;

		// The task needs at least one argument; calling execute with none throws
		// ArrayIndexOutOfBoundsException here.
		String auth_timestamp = params[0];
		// Building Parameters
		List<NameValuePair> godsconfig = new ArrayList<NameValuePair>();
		// Position is sent as 0,0 with radius 200 on every call, so the version is the only
		// parameter that varies between runs.
		godsconfig.add( new BasicNameValuePair( "long", "0" ) );
		godsconfig.add( new BasicNameValuePair( "lat", "0" ) );
		godsconfig.add( new BasicNameValuePair( JSonConstants.radius, "200" ) );
		godsconfig.add( new BasicNameValuePair( "version", auth_timestamp ) );

		JSONParser jParser = new JSONParser( context );

		// get JSON
		JSONObject global = jParser.makeHttpRequest( "GET", godsconfig, "zones/diffGeo" );

		// A null response skips all parsing, and the task ends on the failure callback.
		if ( global != null ) {
			try {

				// A missing "response" key throws JSONException, which ends the run on the failure
				// path before any entry is read.
				JSONObject json = global.getJSONObject( "response" );
				// The response is passed on before the entries are parsed, so it is handed over
				// even when a later entry fails.
				LastAchievementOnMap.getInstance().setLastBadgeWin( json );

				SquareSQL squareSQL = SquareSQL.getInstance();
				ArrayList<AreaCd> list = new ArrayList<AreaCd>();

				// fill the zones
				if ( json.has( "zones" ) ) {
					JSONArray zone_list = json.getJSONArray( "zones" );

					for ( int i = 0; i < zone_list.length(); i++ ) {

						int powerPoints;

						// read nbmen
						int nbmem;
						// A missing member count becomes -1; a present value must parse as an
						// integer, e.g. "12" gives 12.
						if ( zone_list.getJSONObject( i ).has( "nbmen" ) ) {
							nbmem = Integer.parseInt( zone_list.getJSONObject( i ).getString( "nbmen" ) );
						} else {
							nbmem = -1;
						}

						// read inRadius
						Boolean inRadius;
						// A missing inradius counts as true.
						if ( zone_list.getJSONObject( i ).has( "inradius" ) ) {
							inRadius = zone_list.getJSONObject( i ).getBoolean( "inradius" );
						} else {
							inRadius = true;
						}

						// read id
						int zone_id = (int) Double.parseDouble( zone_list.getJSONObject( i )
								.getString( "id" ) );

						// read name
						String zone_name = zone_list.getJSONObject( i ).getString( "name" );
						
						// The id above is parsed as a double and truncated, so "42.0" and "42"
						// both give 42; a missing ishq here means false and a missing isralliable
						// below means true.
						Boolean isHQ = false;
						if ( zone_list.getJSONObject( i ).has( "ishq" ) ) {
							isHQ = zone_list.getJSONObject( i ).getBoolean( "ishq" );
						}
						
						Boolean isralliable = true;
						if ( zone_list.getJSONObject( i ).has( "isralliable" ) ) {
							isralliable = zone_list.getJSONObject( i ).getBoolean( "isralliable" );
						}
						
						// read zone coordinates center
						int long_center = (int) ( Double.parseDouble( zone_list.getJSONObject( i ).getString(
								"coordlongcenter" ) ) * 1e6 );
						// Degrees are scaled to integer microdegrees and truncated toward zero,
						// e.g. "48.8566" gives 48856600 and "-2.35219" gives -2352190.
						int lat_center = (int) ( Double.parseDouble( zone_list.getJSONObject( i ).getString(
								"coordlatcenter" ) ) * 1e6 );

						// Missing powerpoints count as 0.
						if ( zone_list.getJSONObject( i ).has( "powerpoints" ) ) {
							powerPoints = zone_list.getJSONObject( i ).getInt( "powerpoints" );
						} else {
							powerPoints = 0;
						}
						// SerializableGeoPoint takes latitude first, so the center is built as
						// (lat, long).
						SerializableGeoPoint cd_geopoint_center = new SerializableGeoPoint( lat_center, long_center );

						ArrayList<SerializableGeoPoint> polygon_list = new ArrayList<SerializableGeoPoint>();

						// read polygon points
						JSONArray polygon = zone_list.getJSONObject( i ).getJSONArray( "polygon" );
						// Each polygon point is a two-element array with longitude at index 0 and
						// latitude at index 1, the reverse of the constructor's order, hence the
						// swap when adding.
						for ( int j = 0; j < polygon.length(); j++ ) {
							JSONArray point = polygon.getJSONArray( j );
							// read longitude
							int long_point = (int) ( Double.parseDouble( point.getString( 0 ) ) * 1e6 );
							// read latitude
							int lat_point = (int) ( Double.parseDouble( point.getString( 1 ) ) * 1e6 );
							polygon_list.add( new SerializableGeoPoint( lat_point, long_point ) );
						}

						// Zones always carry defense 0 and badgeType 0; only quarters read a level
						// into badgeType.
						int defense = 0;
						int badgeType = 0;
						AreaCd zone_cd = new AreaCd( polygon_list,
													 cd_geopoint_center,
													 zone_id,
													 zone_name,
													 nbmem,
													 defense,
													 inRadius,
													 powerPoints,
													 isHQ,
													 isralliable,
													 badgeType);
						list.add( zone_cd );
						
						if (list.size() > 800) {
							list.clear();
						}
					}
				}
				// fill the quarter
				if ( json.has( "areas" ) ) {

					// Quarters come from "areas" and are added to the same list as zones.
					JSONArray zone_list = json.getJSONArray( "areas" );

					for ( int i = 0; i < zone_list.length(); i++ ) {

						int powerPoints;

						// read nbmem
						int nbmem;
						if ( zone_list.getJSONObject( i ).has( "nbmen" ) ) {
							nbmem = Integer.parseInt( zone_list.getJSONObject( i ).getString( "nbmen" ) );
						} else {
							nbmem = -1;
						}

						// read id, quarter ids count down from Integer.MAX_VALUE
						int zone_id = Integer.MAX_VALUE
								- zone_list.getJSONObject( i ).getInt( "id" );

						// read name
						String zone_name = zone_list.getJSONObject( i ).getString( "name" );

						// read zone coordinates center
						int long_center = (int) ( Double.parseDouble( zone_list.getJSONObject( i ).getString(
								"coordlongcenter" ) ) * 1e6 );
						// Center coordinates scale as for zones; by the id rule above, server id 5
						// gives 2147483647 - 5 = 2147483642, and a negative id would overflow and
						// wrap to a negative int.
						int lat_center = (int) ( Double.parseDouble( zone_list.getJSONObject( i ).getString(
								"coordlatcenter" ) ) * 1e6 );

						if ( zone_list.getJSONObject( i ).has( "powerpoints" ) ) {
							powerPoints = zone_list.getJSONObject( i ).getInt( "powerpoints" );
						} else {
							powerPoints = 0;
						}
						SerializableGeoPoint cd_geopoint_center = new SerializableGeoPoint( lat_center, long_center );

						ArrayList<SerializableGeoPoint> polygon_list = new ArrayList<SerializableGeoPoint>();

						// read polygon points
						JSONArray polygon = zone_list.getJSONObject( i ).getJSONArray( "polygon" );
						for ( int j = 0; j < polygon.length(); j++ ) {
							JSONArray point = polygon.getJSONArray( j );
							// read longitude
							int long_point = (int) ( Double.parseDouble( point.getString( 0 ) ) * 1e6 );
							// read latitude
							int lat_point = (int) ( Double.parseDouble( point.getString( 1 ) ) * 1e6 );
							polygon_list.add( new SerializableGeoPoint( lat_point, long_point ) );
						}

						int defense = 0;
						
						int badgeType = 0;
						// A present level becomes the badge type; without it the badge type stays
						// 0.
						if ( zone_list.getJSONObject( i ).has( "level" ) ) {
							badgeType = zone_list.getJSONObject( i ).getInt( "level" );
						} else {
							badgeType = 0;
						}
						
						// Quarters are always built as in radius, not HQ and ralliable, whatever
						// the server sends.
						AreaCd quarter_cd = new AreaCd( polygon_list,
														cd_geopoint_center,
														zone_id,
														zone_name,
														nbmem,
														defense,
														true,
														powerPoints,
														false,
														true,
														badgeType );
						list.add( quarter_cd );
						
						if (list.size() > 800) {
							list.clear();
						}
					}
				}
				if(list.size() > 0) {
					list.clear();
				}
				Log.v(TAG, "bundle number : " + squareSQL.countBundle(context));
			} catch ( JSONException e ) {
				// A JSONException on any entry abandons the remaining entries. The result becomes
				// false.
				result = false;
				jParser.ShowMessageDebug( e, "JSONException" );
				if ( DEBUG )
					Log.e( TAG, "error while parsing application init informations", e );
			}
		} else {
			result = false;
		}

		return result;

	}

	@Override
	protected void onPostExecute( Boolean result ) {

		// Both the reference and its referent are checked: the first is null if setListener was
		// never called, the second once the listener has been collected.
		if ( listener != null && listener.get() != null ) {
			if ( result ) {
				listener.get().onReceiveLoadAreaSucced();

			} else {
				listener.get().onReceiveLoadAreaFailed();
			}
		}

	}

}
