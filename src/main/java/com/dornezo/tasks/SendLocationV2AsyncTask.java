/*
 * Sends the device position, plus the current map square when it can be read, to
 * "players/self/updatePosition_v2" in the background, then tells a weakly held listener the
 * outcome. Only the first GeoPointV2 passed to execute is used. The reply from makeHttpRequest is
 * discarded, so true means only that the parameters were built and the call was reached; it is
 * also true when context is null and no request is made.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.mapv2.GeoPointV2;
import com.dornezo.typesCD.SquareV2Cd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendLocationV2AsyncTask extends AsyncTask<GeoPointV2, Void, Boolean> {

	private static final String Tag = "SendLocationAsyncTask";

	private static final String json_url = "players/self/updatePosition_v2";

	final private boolean Debug = false;

	public interface SendLocationInterface {
		void onSuccessSendLocation();

		void onNoSuccessSendLocation();
	}

	private WeakReference<SendLocationInterface> listener;

	private Context context;

	public SendLocationV2AsyncTask(Context context) {
		this.context = context;

	}

	public void setListener(SendLocationInterface sli) {
		listener = new WeakReference<SendLocationV2AsyncTask.SendLocationInterface>(sli);

	}

	@Override
	protected Boolean doInBackground(GeoPointV2... params) {

		try {
			// With no arguments nothing is sent and false is returned.
			if (params.length > 0) {
				GeoPointV2 geoPoint = params[0];

				List<NameValuePair> nvpList = new ArrayList<NameValuePair>();

				// Longitude and latitude are sent as rounded E6 values in decimal text.
				nvpList.add(new BasicNameValuePair("long", "" + Math.round(geoPoint.getLongitudeE6())));
				nvpList.add(new BasicNameValuePair("lat", "" + Math.round(geoPoint.getLatitudeE6())));

				// les valeurs du square courant envoyees au serveur
				try {
					// The square fields are optional: any exception while reading the map
					// activity's square, such as when the static mActivity is null, is caught here
					// so the position is still sent without them.
					SquareV2Cd squareCurrent = CityMapsV2Activity.mActivity.getUserSquareValue();

					nvpList.add(new BasicNameValuePair("playerSquareId", "" + squareCurrent.getSquareId()));
					nvpList.add(new BasicNameValuePair("playerSquareLatitude", "" + squareCurrent.getTopLeft()
							.getLatitudeE6()));
					nvpList.add(new BasicNameValuePair("playerSquareLongitude", ""
							+ squareCurrent.getTopLeft().getLongitudeE6()));
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (context != null) {
					JSONParser jParser = new JSONParser(context);
					jParser.makeHttpRequest("POST", nvpList, json_url);
				}

				return true;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Nothing is reported when no listener was set or its target has been collected.
		if (context != null && listener != null && listener.get() != null) {
			if (result)
				listener.get().onSuccessSendLocation();
			else
				listener.get().onNoSuccessSendLocation();
		}
	}
}
