/*
 * Asks the server to start a mission on a square by POSTing the mission id to a path built from
 * the square's top-left coordinates. On success it updates the mission's dates and interval from
 * the response. doInBackground writes its outcome into the success and errorType fields and always
 * returns null. onPostExecute reads those fields on the UI thread and calls exactly one observer
 * callback.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.compte.MissionInterface;
import com.dornezo.map.LastAchievementOnMap;
import com.dornezo.typesCD.ActionMissionCd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class StartMissionAsyncTask  extends AsyncTask<String, String, String>{

	private static final String TAG = "StartMissionAsyncTask";
	private Context context = null;
	private boolean success = false;
	private String url = "";
	private ActionMissionCd actionMission = null;
	private String errorType = "";
	/**
	 * Weak so the task does not keep the observer alive; if it has been collected, no callback is
	 * made.
	 */
	private WeakReference<MissionInterface> Observer = null;
	
	/**
	 * These codes and the literal ones below are matched by substring in onPostExecute, not by
	 * equality.
	 */
	public static final String  ERROR_TYPE_MISSION_NOT_COLLECTED ="mission_not_collected";
	public static final String ERROR_TYPE_MISSION_ALREADY_COLLECTED ="already_collected";
	public static final String ERROR_TYPE_MISSION_NOT_FINISHED = "mission_not_finished";
	
	public StartMissionAsyncTask(Context context, MissionInterface owner, ActionMissionCd actionMission){
		super();
		this.context = context;
		this.actionMission = actionMission;
		Observer = new WeakReference<MissionInterface>(owner);
	}
	
	@Override
	protected String doInBackground(String... params) {

		List<org.apache.http.NameValuePair> nvps = new ArrayList<org.apache.http.NameValuePair>();
		if(context != null){
			
			// For a square at lat 48.5 and long 2.25 the path is
			// "squares/48.5/2.25/missions/start", and JSONParser sends it as the request path.
			url = "squares/"+actionMission.getSquareTopLeftLat()+"/"+actionMission.getSquareTopLeftLong()+"/"+"missions"+"/"+"start";
			nvps.add(new BasicNameValuePair("missionId",""+actionMission.getMissionId()));
			
			JSONParser MissionStarter = new JSONParser(this.context);
			JSONObject json = MissionStarter.makeHttpRequest("POST", nvps, url);
						
				
			
			if (json != null) {
				Log.v(TAG, json.toString());
				try {
					JSONObject rep = json.getJSONObject("response");
					// Each parsed response with a "response" object is recorded as the last badge
					// win before it is known whether the mission started.
					LastAchievementOnMap.getInstance().setLastBadgeWin(rep);
					// getJSONObject throws when "error" is absent, which jumps to the catch and
					// leaves success false even if "response" held a mission.
					JSONObject err= json.getJSONObject("error");
					
					
					// Success depends only on an "actionMission" object being present in the
					// response.
					if (( rep.has( "actionMission"))) {
						
						JSONObject badgeBn = rep.getJSONObject("actionMission");
						
						String dateBegin=null;
						String dateEnd=null;
						int truc=0;
						
						if(badgeBn.has("datebegin")){
							dateBegin =  badgeBn.getString("datebegin");
						}
						if(badgeBn.has("dateend")){
							dateEnd =  badgeBn.getString("dateend");
						}
						if(badgeBn.has("interval")){
							// The interval arrives as a string; a non-numeric value throws
							// NumberFormatException, caught below as failure. Missing keys leave
							// the dates null and the interval 0.
							truc =  Integer.parseInt(badgeBn.getString("interval"));
						}
						Log.v("log interval",truc+"sec");
						// Negative intervals are clamped, so -5 becomes 0.
						if(truc<0){
							truc=0;
						}
						actionMission.updateDates(dateBegin, dateEnd,truc);
						
						
						success = true;
						
					}else{
						
						// An error without a "type" leaves errorType empty, which ends in
						// onErrorMission.
						if (err != null && err.has("type")){
							errorType = err.getString("type");
							success = false;
						}
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
					success = false;
				}
			}
		}
		return null;
	}
	@Override
	protected void onPostExecute(String unused){
		
		
		// A null context suppresses every callback, including the failure ones.
		if((context != null) && (Observer != null) && (Observer.get()!=null))
		{
			
			if(success)
			{
				
				Observer.get().onStartMission(actionMission);
			}
			else
			{
				// Branches are tried in order and the first substring match wins, so a type
				// containing several codes triggers only the earliest.
				if (errorType.contains(ERROR_TYPE_MISSION_NOT_COLLECTED)) {
					//Mission pas finie avant de la redemarré
					Observer.get().onNotCollectedRewards(actionMission);
				}else if(errorType.contains(ERROR_TYPE_MISSION_ALREADY_COLLECTED)){
					//mission déjà collectée
					Observer.get().onAlreadyCollectedRewards(actionMission);
				
				}else if(errorType.contains(ERROR_TYPE_MISSION_NOT_FINISHED)){
					//mission pas finie
					Observer.get().onRunningMission(actionMission);
				}else if(errorType.contains("too_soon")){
					//trop tôt pour démarrer
					Observer.get().onTooSoonToStart(actionMission);
				
				}else if(errorType.contains("mission_already_running")){
					//déjà en cours
					Observer.get().onMissionAlreadyRunning(actionMission);
				
				}else 	{
					// Also reached when errorType is still empty: no response, a parse exception,
					// or an error with no type.
					Observer.get().onErrorMission(actionMission);
				}
				
				
				
		}	
	}
}
}
