/*
 * Asks the server to speed up a radius mission on a square and hands the outcome to a weakly held
 * listener as a success call or a localized error string. doInBackground posts the square id and
 * level to a path that holds the coordinates. It counts the request as done only when the reply
 * has a response with an ok key and no typed error. For error types other than not_enough_lingots
 * it files a report through bugs/add. onPostExecute, on the UI thread, reads the sucess and Err
 * fields that doInBackground left behind.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.lanretro.dornezo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedUpRadiusMissionAsyncTask extends AsyncTask<String, String, String> {
	private static final String Tag = "SpeedUpRadiusMissionAsyncTask";
	
	private Context context = null;
	private Player playerClass;
	private boolean sucess = false;
	private String Err = "";
	private WeakReference<SpeedUpRadiusMissionListener> listener;
	
	String latitude;
	String longitude;
	
	String squareIds;
	String level;
	String type;
	
	public interface SpeedUpRadiusMissionListener {
		public void onSpeedUpRadiusMissionSuccessAsyncTask();
		public void onSpeedUpRadiusMissionFailureAsyncTask(String msg_error);
	}

	/**
     * Class's Constructor
     * @param context
     * @param squareId
     * @param level
     * @param latitude
     * @param longitude
     * @param listener
     */
	public SpeedUpRadiusMissionAsyncTask(Context context , String squareId, String level,  int latitude, int longitude, SpeedUpRadiusMissionListener listener) {
		this.context = context;
		this.squareIds = squareId;
		this.level = String.valueOf(level);
		this.latitude = String.valueOf(latitude);
		this.longitude = String.valueOf(longitude);
		this.Err = "";
		this.listener = new WeakReference<SpeedUpRadiusMissionListener>(listener);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.e("speedMissionOverlay", " 1  "+System.currentTimeMillis());
	}
	
	@Override
	protected String doInBackground(String... params) {
		List<NameValuePair> Params = new ArrayList<NameValuePair>();	
		playerClass = Player.getInstance();
		// Latitude 48 and longitude 2 give squares/48/2/speedUpRadiusMission; square id and level
		// travel in the form body.
		String url = "squares/"+  latitude +"/"+  longitude +"/speedUpRadiusMission";
		Params.add(new BasicNameValuePair("squareid", squareIds));
		Params.add(new BasicNameValuePair("level", level));
		JSONParser jP = new JSONParser(context);
		JSONObject json = jP.makeHttpRequest("POST", Params , url);
		if (json != null)
			Log.v(Tag, json.toString());
		// A null reply leaves sucess false, and the listener receives the empty Err set in the
		// constructor.
		if (json != null){						
			try{ 
				if (json.has("error") && json.getJSONObject("error").has("type")){
					sucess = false;
					Err = json.getJSONObject("error").getString("type");
					// compareTo returning 0 means an exact match; only this type gets a specific
					// message, and every other type becomes the generic error text.
					if (Err.compareTo("not_enough_lingots") == 0){
						Err = context.getString(R.string.not_enought_ingots);
					}else{
						Err = context.getString(R.string.une_erreur_s_est_produite);
						// A second parser instance shows the debug message and sends the report,
						// with the path as title and the whole reply as message, before
						// doInBackground returns.
						JSONParser jP1 = new JSONParser(context);
						jP1.ShowMessageDebug(new Exception("Exception log bugs/add"), "title : "+url+"\n\nmessage : "+json.toString());
						// Send report Bugs
						List<NameValuePair> Params1 = new ArrayList<NameValuePair>();
						Params1.add(new BasicNameValuePair("title", ""+url)); 
						Params1.add(new BasicNameValuePair("message", ""+json.toString()));
						
						jP1.makeReportRequest("POST", Params1 , "bugs/add");
					}
				}else{
					if (json.has("response")){
						if (json.getJSONObject("response").has("ok"))
							sucess = true;
					} 
				}
			}catch (JSONException e){
				// A JSON read failure is only printed; sucess stays false because it is set true
				// only inside the ok branch.
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(final String result){
		Log.e("speedMissionOverlay", " 2 "+System.currentTimeMillis());
		// The listener is read once, so the null check and the call use the same reference.
		SpeedUpRadiusMissionListener l = listener.get();
		if (context != null && l != null)
			if (sucess)
				l.onSpeedUpRadiusMissionSuccessAsyncTask();
			else
				l.onSpeedUpRadiusMissionFailureAsyncTask(Err); 
	}
}
