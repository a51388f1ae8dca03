/*
 * Collects the rewards of one action mission on the server and pushes the reply into shared game
 * state before notifying a weakly held MissionInterface observer. doInBackground posts to a path
 * built from the mission square's top-left coordinates and stores the last badge through
 * LastAchievementOnMap. It builds a ProgressionCd from the player block and a reward triple from
 * the mission block. It also rebuilds the square's action mission list and writes it to
 * MissionManager, the matching AreaManagerV2 square and CityMapsV2Activity's selected square.
 * onPostExecute then picks one observer method from the success flag and the server error type.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.compte.MissionInterface;
import com.dornezo.map.LastAchievementOnMap;
import com.dornezo.mapv2.AreaManagerV2;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.mission.MissionManager;
import com.dornezo.typesCD.ActionMissionCd;
import com.dornezo.typesCD.ProgressionCd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CollectMissionAsyncTask extends AsyncTask<String, String, String> {

	/** Tag for logs */
	private static final String TAG = "StartMissionAsyncTask";

	/** We need a context for string */
	private Context context = null;

	/** Success or not */
	private boolean success = false;

	/** Url of the task */
	private String url = "";

	/** the mission collected */
	private ActionMissionCd actionMission = null;

	/**
	 * Server error type. It stays empty when the reply has no error type, and that sends a failure
	 * to onErrorMission.
	 */
	private String errorType = "";

	/**
	 * Reward amounts in the order cash, men, points; an entry stays null when the mission block
	 * lacks its key.
	 */
	private String[] rewards = null;

	/**
	 * Remaining percentage from the reply. It is kept only when a mission block is present and is
	 * otherwise 0.
	 */
	private int percentage = 0;

	private boolean collected = false;

	/**
	 * Power points of the square; 0 when the reply has no square block or no powerpoints key.
	 */
	private int powerpointsmission = 0;

	private ProgressionCd progression = null;

	/**
	 * Held weakly; onPostExecute checks both the reference and get() for null before any callback.
	 */
	private WeakReference<MissionInterface> Observer = null;

	/**
	 * Mission collect thread
	 * 
	 * @param mactionMission  the mission collected
	 */
	public CollectMissionAsyncTask(Context mcontext, MissionInterface mi, ActionMissionCd mactionMission) {
		this.context = mcontext;
		this.actionMission = mactionMission;
		Observer = new WeakReference<MissionInterface>(mi);
	}

	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();

		Log.e("collectMissionOverlay1", " 1  " + System.currentTimeMillis());
	}

	/**
	 * Collects the mission rewards on the server
	 */
	protected String doInBackground(String... args) 
	{

		// Building Parameters
		ArrayList<NameValuePair> paramsStart = new ArrayList<NameValuePair>();
		// Without a context no request is sent, success stays false, and onPostExecute also skips
		// every callback.
		if(context != null)
		{
			// Format is squares/<lat>/<long>/missions/collect
			url = "squares/"+actionMission.getSquareTopLeftLat() + "/" + actionMission.getSquareTopLeftLong()+"/missions/collect";

			JSONParser jsonParser = new JSONParser(context);
			// The request carries no parameters; the mission is identified by the path alone.
			JSONObject json = jsonParser.makeHttpRequest("POST", paramsStart, url);
			Log.v(TAG, "missions/collect");

			percentage = 0;

			if(json != null)
			{
				Log.v(TAG, json.toString());
			}

			if (json != null)
			{
				try
				{
					// A missing response object throws here, and a missing error object throws a
					// few lines below. In both cases the catch turns the whole reply into a
					// failure, before any mission or square data is read.
					JSONObject response = json.getJSONObject("response");

					// save the last achievement won
					LastAchievementOnMap.getInstance().setLastBadgeWin(response);

					// get percentage
					int remainingPercentage = 0;
					if(response.has("remainingPercentage"))
					{
						remainingPercentage = response.getInt("remainingPercentage");
					}

					// get all collected
					if(response.has("allCollected"))
					{
						collected  = response.getBoolean("allCollected");
					}
					
					// Fetched early but only checked at the end, so an error type overrides a
					// success set by the mission block.
					JSONObject error = json.getJSONObject("error");

					
					String actionReward = null;
					if(response.has("actionReward"))
					{
						actionReward = response.getString("actionReward");
					}
					if(response.has("player") )
					{
						JSONObject player = response.getJSONObject("player");
						// Each player field defaults to -1 when absent, e.g. a player block
						// holding only level 5 yields ProgressionCd(-1, -1, 5, -1, -1,
						// actionReward).
						int pointsToNextStep = -1;
						if(player.has("pointstonextstep"))
						{
							pointsToNextStep = player.getInt("pointstonextstep");
						}
						int sublevel = -1;
						if(player.has("sublevel"))
						{
							sublevel = player.getInt("sublevel");
						}
						int level = -1;
						if(player.has("level"))
						{
							level = player.getInt("level");
						}
						int pointsNextStep = -1;
						if(player.has("pointsnextstep"))
						{
							pointsNextStep = player.getInt("pointsnextstep");
						}
						int powerPoints = -1;
						if(player.has("powerpoints"))
						{
							powerPoints = player.getInt("powerpoints");
						}
						progression  	= new ProgressionCd(pointsToNextStep, sublevel, level, pointsNextStep, powerPoints,actionReward);

					}

					if(response.has("mission") )
					{
						JSONObject jsonMission = response.getJSONObject("mission");
						
						String nbcash = null;
						
						if(jsonMission.has("nbcash"))
						{
							nbcash = jsonMission.getString("nbcash");
						}
						
						String nbmen = null;
						
						if(jsonMission.has("nbmen"))
						{
							nbmen = jsonMission.getString("nbmen");
						}
						
						String nbpoints = null;
						
						if(jsonMission.has("nbpoints"))
						{
							nbpoints = jsonMission.getString("nbpoints");
						}
						
						// Values are kept as the server's strings and are not parsed as numbers.
						rewards  	= new String[]{nbcash , nbmen, nbpoints};
						
						percentage = remainingPercentage;
						// Success requires a mission block, so a reply with only player or square
						// data counts as a failure.
						success = true;
					}
					
					if (response.has("square")) {
					
						JSONObject square = response.getJSONObject("square");
					
						// coordlat and coordlong are required: getInt throws when either is
						// missing. They are stamped on every rebuilt ActionMissionCd.
						int coordlat = square.getInt("coordlat");
						int coordlong = square.getInt("coordlong");
						if (square.has("powerpoints"))
							powerpointsmission = square.getInt("powerpoints");
						
						if (square.has("actionmissions")) {
							
							ArrayList <ActionMissionCd> actionMissions = new ArrayList <ActionMissionCd>();

							
							JSONArray jsonActionMissions = square.getJSONArray("actionmissions");
							
							for (int i = 0; i < jsonActionMissions.length(); i++) {

								JSONObject missionJSON = jsonActionMissions.getJSONObject(i);
								if( missionJSON != null )
								{
									String datebegin = null;
									int  missionid =  missionJSON.getInt("missionid");


									if(missionJSON.has("datebegin"))
									{
										datebegin   = missionJSON.getString("datebegin");
									}

									String dateend = null;

									if(missionJSON.has("dateend"))
									{
										dateend     = missionJSON.getString("dateend");
									}

									int interval	= 0;

									if(missionJSON.has("interval"))
									{
										interval    = missionJSON.getInt("interval");
									}

									// Negative intervals are clamped, e.g. -30 becomes 0.
									if(interval< 0)
									{
										interval = 0;
									}

									actionMissions.add(new ActionMissionCd(missionid, datebegin, dateend, interval, coordlat, coordlong));
								}
							}
							if(jsonActionMissions.length() == 0)
							{
								Log.v("StartMissionAsyncTask", "Empty Action Missions");
							}
						
							
							// The same list instance is handed to the mission manager, the area
							// square and the selected square.
							MissionManager.getInstance().setAllMissionsFromPoint(actionMissions);
							
							// The area square is updated only when one exists at the mission's
							// top-left point.
							if( AreaManagerV2.getInstance().getSquareFromPoint(actionMission.getSquareTopLeftLat() ,
									 actionMission.getSquareTopLeftLong()) != null)
									 AreaManagerV2.getInstance().getSquareFromPoint(actionMission.getSquareTopLeftLat() ,
											 actionMission.getSquareTopLeftLong()).setActionMissions(actionMissions);
							
							
							if (CityMapsV2Activity.mSelectedSquare != null) {
								
								CityMapsV2Activity.mSelectedSquare.setActionMissions(actionMissions);
							}
							
						}
					}
					
					// get error
					if (error != null && error.has("type")) {
					
						// Example: a reply with a mission block and error type too_soon ends with
						// success false and reaches onTooSoonToStart.
						errorType = error.getString("type");
						
					
						success = false;
						
					} 
					
					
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

	protected void onPostExecute(String file_url) 
	{
		Log.e("collectMissionOverlay1", " 2  " + System.currentTimeMillis());

		// Callbacks need a context and a still-reachable observer; otherwise the result is dropped
		// silently.
		if(context != null && Observer != null && Observer.get() != null)
		{  

			if(success)
			{
				Observer.get().onCollectedRewards(actionMission, rewards, percentage , collected, powerpointsmission , progression);
			}
			else
			{
				// Matching uses contains and is tried in this order, so the first listed substring
				// found in the type decides the callback; an empty or unknown type falls through
				// to onErrorMission.
				if(errorType.contains("mission_not_collected"))
				{
					Observer.get().onNotCollectedRewards(actionMission);
				}
				else if (errorType.contains("already_collected"))
				{
					Observer.get().onAlreadyCollectedRewards(actionMission);
				}
				else if (errorType.contains("mission_not_finished"))
				{
					Observer.get().onRunningMission(actionMission);
				}
				else if(errorType.contains("too_soon"))
				{
					Observer.get().onTooSoonToStart(actionMission);
				}
				else
				{
					Observer.get().onErrorMission(actionMission);
				}
			}
		}
	}

}
