/*
 * Asks the server to set a radius mission on the square at the given coordinates, then reports
 * success or a localized error message to a weakly held listener. doInBackground posts the square
 * ids and level. It sets sucess only when the reply has a response object with an ok key and no
 * typed error. It turns any error type into a user-facing string. For errors other than
 * not_enough_lingots it also shows a debug message and posts the url and the raw reply to
 * bugs/add. onPostExecute reads the sucess and Err fields on the UI thread.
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

public class SetRadiusMissionAsyncTask extends AsyncTask<String, String, String> {
	private static final String Tag = "SetRadiusMissionAsync";
	
	private Context context = null;
	private Player playerClass;
	private boolean sucess = false;
	private String Err = "";
	private WeakReference<SetRadiusMissionListener> listener;
	
	String latitude;
	String longitude;
	
	String squareIds;
	String level;
	String type;
	
	public interface SetRadiusMissionListener {
		public void onSetRadiusMissionSuccessAsyncTask();
		public void onSetRadiusMissionFailureAsyncTask(String msg_error);
	}

	/**
     * Class's Constructor
     * @param context
     * @param squareUids
     * @param level
     * @param latitude
     * @param longitude
     * @param listener
     */
	public SetRadiusMissionAsyncTask(Context context , String squareUids, String level,  int latitude, int longitude, SetRadiusMissionListener listener) {
		this.context = context;
		this.squareIds = squareUids;
		this.level = String.valueOf(level);
		this.latitude = String.valueOf(latitude);
		this.longitude = String.valueOf(longitude);
		this.Err = "";
		this.listener = new WeakReference<SetRadiusMissionListener>(listener);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.e("setMissionOverlay", " 1  "+System.currentTimeMillis());
	}
	
	@Override
	protected String doInBackground(String... params) {
		List<NameValuePair> Params = new ArrayList<NameValuePair>();	
		playerClass = Player.getInstance();
		// Coordinates go in the path, so latitude 48 and longitude 2 give
		// squares/48/2/setRadiusMission; square ids and level go in the form body.
		String url = "squares/"+  latitude +"/"+  longitude +"/setRadiusMission";
		Params.add(new BasicNameValuePair("squareid", squareIds));
		Params.add(new BasicNameValuePair("level", level));
		JSONParser jP = new JSONParser(context);
		JSONObject json = jP.makeHttpRequest("POST", Params , url);
		if (json != null)
			Log.v(Tag, json.toString());
		// A null reply leaves sucess false and Err empty, so the listener is called with an empty
		// message.
		if (json != null){						
			try{ 
				// A typed error wins over any response object in the same reply, and the ok check
				// below is skipped.
				if (json.has("error") &&json.getJSONObject("error").has("type") ){
						sucess = false;
						Err = json.getJSONObject("error").getString("type");		
					// Only the lingots shortage gets its own message; every other type is replaced
					// by the generic error string, so the raw type never reaches the listener.
					if (Err.compareTo("not_enough_lingots")== 0){
						Err = context.getString(R.string.not_enought_ingots);
					}else{
						Err = context.getString(R.string.une_erreur_s_est_produite);
						JSONParser jP1 = new JSONParser(context);
						// The debug message and the report both carry the request path as title
						// and the full reply as message.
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
				// only as the last step of the ok branch.
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(final String result){
		Log.e("setMissionOverlay", " 2  "+System.currentTimeMillis());
		// Nothing is reported if the context is null or the listener has been collected.
		if (context != null && listener != null && listener.get() != null)
			if (sucess)
				listener.get().onSetRadiusMissionSuccessAsyncTask();
			else
				listener.get().onSetRadiusMissionFailureAsyncTask(Err);
	}
}
