/*
 * Requests a speed-up of a square mission and routes the server's answer to the matching
 * MissionInterface callback. doInBackground builds the path from the mission's top-left square
 * coordinates and passes the response object to LastAchievementOnMap. When the reply contains an
 * actionMission, it updates the caller's ActionMissionCd in place with the new begin and end dates
 * and the interval. Otherwise it keeps the error type, and onPostExecute picks a callback by
 * substrings of that type, falling back to onErrorMission.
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

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class SpeedUpMissionAsyncTask extends AsyncTask<String, String, String> {

    private static final String TAG = "StartMissionAsyncTask";

    private Context context = null;
    private boolean success = false;
    private String url = "";
    private ActionMissionCd actionMission = null;
    private String errorType = "";
    private WeakReference<MissionInterface> Observer = null;

    public SpeedUpMissionAsyncTask(Context context, MissionInterface missionInterface, ActionMissionCd actionMission) {
        this.context = context;
        this.actionMission = actionMission;
        this.Observer = new WeakReference<MissionInterface>(missionInterface);
    }

    @Override
    protected String doInBackground(String... arg0) {
        // The request body is empty; the mission is identified only by the path.
        ArrayList<NameValuePair> Params = new ArrayList<NameValuePair>();
        if (context != null) {
            // Top-left coordinates 48 and 2 give squares/48/2/missions/speedUp.
            url = "squares/" + actionMission.getSquareTopLeftLat() + "/" + actionMission.getSquareTopLeftLong() + "/missions/speedUp";
            JSONParser jP = new JSONParser(context);
            JSONObject json = jP.makeHttpRequest("POST", Params, url);
            if (json != null)
                Log.v(TAG, json.toString());
            try {
                if (json != null) {
                    // Both response and error are fetched with getJSONObject, which throws when
                    // the key is absent, so a reply lacking either lands in the catch with success
                    // false and an empty errorType.
                    JSONObject response = json.getJSONObject("response");
                    // The response is handed over before the actionMission check, so this runs
                    // even when the speed-up is refused.
                    LastAchievementOnMap.getInstance().setLastBadgeWin(response);
                    JSONObject error = json.getJSONObject("error");
                    if (response.has("actionMission")) {
                        JSONObject actionMissionReturn = response.getJSONObject("actionMission");
                        // Missing dates are passed as null and a missing interval as 0.
                        String dateBegin = actionMissionReturn.has("datebegin") ? actionMissionReturn.getString("datebegin") : null;
                        String dateEnd = actionMissionReturn.has("dateend") ? actionMissionReturn.getString("dateend") : null;
                        int interval = actionMissionReturn.has("interval") ? actionMissionReturn.getInt("interval") : 0;
                        // actionMission is the caller's object; it is changed in place and the
                        // same instance is passed to whichever callback runs.
                        actionMission.updateDates(dateBegin, dateEnd, interval);
                        success = true;
                    } else {
                        if (error != null && error.has("type")) {
                            errorType = error.getString("type");
                            success = false;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(final String result) {
        // Nothing is reported if the context is null or the observer has been collected.
        if (context != null && Observer != null && Observer.get() != null)
            if (success)
                Observer.get().onSpeedUpMission(actionMission);
            else {
                // Matching uses contains rather than equality; an empty errorType, as left after
                // an exception or a null reply, matches none and ends in onErrorMission.
                if (errorType.contains("mission_not_collected"))
                    Observer.get().onNotCollectedRewards(actionMission);
                else if (errorType.contains("already_collected"))
                    Observer.get().onAlreadyCollectedRewards(actionMission);
                else if (errorType.contains("mission_not_finished"))
                    Observer.get().onRunningMission(actionMission);
                else if (errorType.contains("mission_not_finished"))
                    Observer.get().onRunningMission(actionMission);
                else
                    Observer.get().onErrorMission(actionMission);
            }
    }
}
