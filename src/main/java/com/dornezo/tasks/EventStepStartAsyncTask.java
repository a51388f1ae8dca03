/*
 * Starts an event step on the server by sending the squares the map activity holds for the user,
 * plus the square the player stands in, then tells a weakly held observer whether it worked.
 * doInBackground reads both from the map activity's static instance, writes each square's id and
 * top-left latitude and longitude as strings into a JSON array, and posts that with the player
 * square's fields. A true result calls onEventStepStart; false calls onEventStepStartFailed.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.typesCD.SquareV2Cd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventStepStartAsyncTask extends AsyncTask<String, String, Boolean>{

	private WeakReference<EventStepStartInterface> observer = null;

	public interface	EventStepStartInterface{
		/**
		 * Callback used when the event step has been started
		 */
		public void onEventStepStart();

		public void onEventStepStartFailed();		
	}


	private Context context;

	private static final String TAG = EventStepStartAsyncTask.class.getSimpleName();

	public EventStepStartAsyncTask(Context context, EventStepStartInterface essi) {
		this.context = context;
		this.observer = new WeakReference<EventStepStartInterface>(essi);
	}



	@Override
	protected Boolean doInBackground(String... args) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Read through the static activity instance, so that activity must exist when the task
		// runs.
		SquareV2Cd playersquareCd = CityMapsV2Activity.mActivity.getUserSquareValue();
		ArrayList<SquareV2Cd> squareVListMap =CityMapsV2Activity.mActivity.getUserSquareList();
		Log.e("StartEventApi"," k "+ squareVListMap.size());
		JSONObject parentObj ;
		JSONArray m_jArry = new JSONArray();
		/**3 Contem les squares a capturer par le bot*/
		try{

			// Each square becomes one object with string fields squareId, latitude and longitude,
			// so two squares give a two-element array.
			for (int i = 0 ; i< squareVListMap.size() ;i++) {
				SquareV2Cd squareCd = squareVListMap.get(i);
				parentObj = new JSONObject();
				parentObj.put("squareId",""+ squareCd.getSquareId());             
				parentObj.put("latitude", "" +squareCd.getTopLeft().getLatitudeE6());
				parentObj.put("longitude", "" +squareCd.getTopLeft().getLongitudeE6());
				m_jArry.put(parentObj);
				Log.e("JSONOBJECTPRINT"," "+parentObj);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("JSONARRAYREQUEST"," k  "+m_jArry);
		// The whole array travels as its JSON text in a single form field.
		params.add(new BasicNameValuePair("squares", ""+m_jArry));
		
		try{
			/**4 Contem la case dans laquelle se trouve le joueur*/

			params.add(new BasicNameValuePair("playerSquareId", "" +playersquareCd.getSquareId()));
			params.add(new BasicNameValuePair("playerSquareLatitude", "" +playersquareCd.getTopLeft().getLatitudeE6()));
			params.add(new BasicNameValuePair("playerSquareLongitude", "" +playersquareCd.getTopLeft().getLongitudeE6()));
		} catch (Exception E){
			E.printStackTrace();
		}
		// Checked only after the parameters are built; a null context reports failure.
		if(context == null) return false;
		JSONParser jParser = new JSONParser(context);


		JSONObject json = jParser.makeHttpRequest("POST", params, "events/self/step/startvirusbotevent");
		System.out.println("STEP Start "+json);

		if (json != null)
		{
			try {
				JSONObject jError = json.getJSONObject("error");


				// Success means the reply's "error" object has no "type" key; the "response"
				// object is then read, and if it is missing the throw ends in failure.
				if(!jError.has("type")) {

					JSONObject  jResponse = json.getJSONObject("response");
					return true;

				}

			} catch (JSONException e) 
			{
				Log.e(TAG, e.getMessage());
				
			}
			catch(Exception e)
			{
				Log.e(TAG, e.getMessage());
			}
		}

		// Reached when the reply is missing, reports an error or cannot be read, so the failure
		// callback fires.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean ok) {



		if (observer!=null&& observer.get()!=null) {
			if(ok)
			{
				observer.get().onEventStepStart();
			}else{
				observer.get().onEventStepStartFailed();	
			}
		}
		super.onPostExecute(ok);
	}
}
