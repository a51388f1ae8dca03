/*
 * Posts a player's homezone coordinates and square id to the server off the UI thread and reports
 * the outcome to a weakly held listener. The constructor turns the int arguments into strings.
 * doInBackground sends them and records success, plus any server error type, in fields.
 * onPostExecute runs on the UI thread after doInBackground, reads those fields and calls one of
 * the two listener methods, unless the listener has been collected.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SetHomezoneAsyncTask extends AsyncTask <String, String, String> {
	 	private Context context;
		private String lat;
		private String longi;
		private String squareId;
	    private int	playerId;
	    private boolean remove = false;
	    /**
	     * Starts false, so a null context or a null reply is reported to the observer as failure.
	     */
	    private boolean succes = false;
	    /**
	     * Holds the server's error type, and stays empty for a null context, a null reply or a
	     * JSON read failure, so the listener may receive an empty string.
	     */
	    private String error = "";
		/**
		 * Held weakly so a pending request does not keep the listener reachable; onPostExecute
		 * drops the result once it has been collected.
		 */
		private WeakReference<SetHomezoneInterface> Observer = null;

    /**
     * Class's Constructor
     * @param context
     * @param lat
     * @param longi
     * @param squareId
     * @param SetHomezoneInterface
     */
    public SetHomezoneAsyncTask(Context context, int lat, int longi, int squareId, SetHomezoneInterface SetHomezoneInterface) {
        this.context = context;

        this.lat = String.valueOf(lat);

        this.longi= String.valueOf(longi);

        this.squareId = String.valueOf(squareId);
    	
		this.Observer = new WeakReference<SetHomezoneInterface>(SetHomezoneInterface);
    }
	
	@Override
	protected String doInBackground(String... params) {
		// The form keys are lat, long and squareId, filled from the strings built in the
		// constructor.
		List<NameValuePair> Params = new ArrayList<NameValuePair>();
		Params.add(new BasicNameValuePair("lat", lat));
		Params.add(new BasicNameValuePair("long", longi));
		Params.add(new BasicNameValuePair("squareId", squareId));
		// With a null context no request is sent and succes stays false, so the listener gets
		// onHomeZoneSetError with an empty error.
		if (context != null) {
			JSONParser jP = new JSONParser(context);
			JSONObject json = jP.makeHttpRequest("POST", Params, "players/self/updateHomezone");
			if (json != null){
				succes = true;
				try {
					// A reply with no "error" object counts as success.
					if(json.has("error") && json.getJSONObject("error").has("type")){
						// A typed error overrides the success set just above, so the outcome
						// depends on the error object alone once any reply arrives.
						succes = false;
						error = json.getJSONObject("error").getString("type");
					}
				} catch (JSONException e) {
					succes = false;
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	protected void onPostExecute(String result){
		SetHomezoneInterface observer = Observer.get();
		if(observer == null)
			return;
		if(succes)
			observer.onHomezoneSuccessfullySet();
		else
			observer.onHomeZoneSetError(error);
	}
	public interface SetHomezoneInterface {
		public abstract void onHomeZoneSetError(String error);
		public abstract void onHomezoneSuccessfullySet();
	}
		
}
