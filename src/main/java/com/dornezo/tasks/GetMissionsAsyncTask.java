/*
 * Downloads mission description entries from "missions/traduction" and builds a list of MissionCd.
 * As a side effect, it stores the server's integer "speedBase" in shared preferences. The outcome
 * travels through the success field, not through the return value, which is always null.
 * onPostExecute passes either the list or an error to a listener given at construction and held
 * weakly. With a null context, no request is made and no callback is made either.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.compte.MissionProgressViewActivity;
import com.dornezo.typesCD.MissionCd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetMissionsAsyncTask extends AsyncTask<String, String, String> {
	private static final String TAG = "GetMissionsAsyncTask";

	private Context context = null;
	private boolean success = false;
	private String url = "";
	private List<MissionCd> listMissions = null;
	/**
	 * Set in the constructor, so it is never null when onPostExecute dereferences it.
	 */
	private WeakReference<GetMissionsInterface> Observer = null;
	

	public GetMissionsAsyncTask(Context context,  GetMissionsInterface missionsInterface) {
		this.context = context;
		this.listMissions = new ArrayList<MissionCd>();
		this.Observer = new WeakReference<GetMissionsInterface>(missionsInterface);
	}

	@Override
	protected String doInBackground(String... params) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();

		if (context != null) {

			url = "missions/traduction";
			JSONObject	json = new JSONParser(context).makeHttpRequest("GET", param, url);
			if (json != null)
			{
				Log.v(TAG, json.toString());
				try 
				{
					JSONObject tmp =json.getJSONObject("response");  
					
					// A missing "speedBase" throws here, which skips all missions and leaves
					// success false.
					String speedBase = tmp.getString("speedBase");
					if(speedBase != null){
						// A value that is not an integer is ignored silently, and mission parsing
						// continues with the stored preference unchanged.
						try{
							int speed = Integer.parseInt(speedBase);
							SharedPreferences prefs = context.getSharedPreferences(MissionProgressViewActivity.SPEED_BASE_PREFERENCES, 0);
			    	        SharedPreferences.Editor editor = prefs.edit();
			    	        editor.putInt(MissionProgressViewActivity.SPEED_BASE, speed);
			    	        // commit writes synchronously, which is acceptable because this runs
			    	        // off the UI thread.
			    	        editor.commit();
						}catch(Exception e){}
					}
						
					
					JSONArray content = tmp.getJSONArray("traductions");

					for (int i = 0; i < content.length(); i++) 
					{
						JSONObject missionMessage = content.getJSONObject(i);  
						System.out.println(missionMessage.toString());
						int type = (int) missionMessage.getInt("type");
						int id = (int) missionMessage.getInt("id");
						// "step" is optional and defaults to 0, while "type", "id", "ischained"
						// and "description" are required and abort the whole load if missing.
						int step = 0;
						if (missionMessage.has("step"))
							step = (int) missionMessage.getInt("step");
						int isChained = (int) missionMessage.getInt("ischained");
						String desc = (String) missionMessage.getString("description");
						MissionCd mission = new MissionCd(id, type,
								step, isChained, desc);
						this.listMissions.add(mission);

					}
					// Set only after every entry has parsed; a failure midway leaves success false
					// and the partly filled list is not delivered.
					success = true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					success = false;
				}
			}

		}
		return null;
	}

	@Override
	protected void onPostExecute(String file_url) {
		GetMissionsInterface observer = Observer.get();
		if (context != null && observer != null) {
			if (success) {
				observer.onLoadMissions(this.listMissions);
			} else {
				observer.onErrorMissions();
			}
		}
	}

	public interface GetMissionsInterface {

		public void onLoadMissions(List<MissionCd> listeMissions);

		public void onErrorMissions();

	}
}
