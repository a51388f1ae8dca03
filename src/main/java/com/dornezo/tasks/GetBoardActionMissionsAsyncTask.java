/*
 * Loads the mission board with a GET on missions/board, centred on the player's position when one
 * is known, and splits the response into missions to collect and missions to speed up. Both lists
 * are filled in fields during doInBackground and handed together to a weakly held observer in
 * onPostExecute, or the error callback runs when the load failed. The observer reference is
 * created in the constructor, so only its referent can be missing.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.typesCD.ActionMissionCd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetBoardActionMissionsAsyncTask extends AsyncTask<String, String, String> {

	private static final String TAG = "GetBoardActionMissionsAsyncTask";
	private Context context = null;
	/**
	 * Set only after both arrays are read without exception; a null context or null response
	 * leaves it false and triggers the error callback.
	 */
	private boolean success = false;
	private String url = "";
	private List<ActionMissionCd> listCollects = null;
	private List<ActionMissionCd> listAccelerates = null;

	private WeakReference<GetBoardActionMissionsInterface> Observer = null;

	public interface GetBoardActionMissionsInterface {
		public void onLoadActionMissions(List<ActionMissionCd> listCollects, List<ActionMissionCd> listAccelerates);

		public void onErrorActionMissions();
	}

	public GetBoardActionMissionsAsyncTask(Context context, GetBoardActionMissionsInterface gbai) {
		super();
		this.context = context;
		listCollects = new ArrayList<ActionMissionCd>();
		listAccelerates = new ArrayList<ActionMissionCd>();
		this.Observer = new WeakReference<GetBoardActionMissionsInterface>(gbai);
	}

	@Override
	protected String doInBackground(String... params) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		Player player = Player.getInstance();
		// Without a position the request carries no centerLat or centerLong.
		if (player.getPlayerPosition() != null) {
			list.add(new BasicNameValuePair("centerLat", "" + player.getPlayerPosition().getLatitudeE6()));
			list.add(new BasicNameValuePair("centerLong", "" + player.getPlayerPosition().getLongitudeE6()));
		}
		if (context != null) {
			url = "missions/board";
			JSONParser jParser = new JSONParser(context);
			JSONObject jObject = jParser.makeHttpRequest("GET", list, url);
			if (jObject != null) {
				try {
					JSONArray jsonArray;
					ActionMissionCd actionMission;
					JSONObject objectMissionJson = jObject.getJSONObject("response");
					// Either array may be absent; an absent one leaves its list empty while the
					// load still succeeds.
					if (objectMissionJson.has("missionToCollect")) {
						jsonArray = objectMissionJson.getJSONArray("missionToCollect");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonMission = jsonArray.getJSONObject(i);
							if (jsonMission != null) {
								// Missing coordinates default to 0 and missing dates to null, but
								// missionid is required: its absence throws, the catch marks the
								// whole load failed, and the missions already added are not
								// delivered.
								int latitude = 0, longitude = 0, idMission;
								String dateStart = null, dateEnd = null;
								if (jsonMission.has("coordlat")) {
									latitude = jsonMission.getInt("coordlat");
								}
								if (jsonMission.has("coordlong")) {
									longitude = jsonMission.getInt("coordlong");
								}

								idMission = jsonMission.getInt("missionid");
								if (jsonMission.has("datebegin")) {
									dateStart = jsonMission.getString("datebegin");
								}
								if (jsonMission.has("dateend")) {
									dateEnd = jsonMission.getString("dateend");
								}
								// Missions to collect always get an interval of 0.
								actionMission = new ActionMissionCd(idMission, dateStart, dateEnd, 0, latitude, longitude);
								listCollects.add(actionMission);
							}
						}
					}
					if (objectMissionJson.has("missionToSpeedUp")) {
						jsonArray = objectMissionJson.getJSONArray("missionToSpeedUp");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonMission = jsonArray.getJSONObject(i);
							if (jsonMission != null) {
								int latitude = 0, longitude = 0, idMission, interval = 0;
								String dateStart = null, dateEnd = null;
								if (jsonMission.has("coordlat")) {
									latitude = jsonMission.getInt("coordlat");
								}
								if (jsonMission.has("coordlong")) {
									longitude = jsonMission.getInt("coordlong");
								}

								idMission = jsonMission.getInt("missionid");

								if (jsonMission.has("datebegin")) {
									dateStart = jsonMission.getString("datebegin");
								}
								if (jsonMission.has("dateend")) {
									dateEnd = jsonMission.getString("dateend");
								}
								if (jsonMission.has("interval")) {
									interval = jsonMission.getInt("interval");
								}
								// A negative interval is clamped to 0, so -30 becomes 0 while 45
								// passes through.
								if (interval < 0) {
									interval = 0;
								}
								actionMission = new ActionMissionCd(idMission, dateStart, dateEnd, interval, latitude, longitude);
								listAccelerates.add(actionMission);
							}
						}
					}
					success = true;
				} catch (Exception e) {
					e.printStackTrace();
					success = false;
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// The callback is skipped when the context is null, and a collected observer skips the
		// callback.
		if (context != null && Observer.get() != null) {
			if (success) {
				Observer.get().onLoadActionMissions(listCollects, listAccelerates);
			} else {
				Observer.get().onErrorActionMissions();
			}
		}
	}
}
