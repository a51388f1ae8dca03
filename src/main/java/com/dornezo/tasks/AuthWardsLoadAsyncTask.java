/*
 * Loads the player's wards from "players/self/wards/searchOnMap". It records the latest badge
 * information in LastAchievementOnMap, converts each ward into a WardCd and stores it in Data
 * under its id. The result is true only when every ward parses. A JSON error stops the loop, keeps
 * the wards already stored and reports failure. A weakly held listener is told which happened.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.Data;
import com.dornezo.JSONParser;
import com.dornezo.map.LastAchievementOnMap;
import com.dornezo.typesCD.WardCd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthWardsLoadAsyncTask extends AsyncTask<String, Void, Boolean> {
    /** Constant used as a tag while logging. */
    private static final String TAG = AuthWardsLoadAsyncTask.class.getSimpleName();
    private WeakReference<LoadWardsListener> listener;
    private Context context;
    
    public AuthWardsLoadAsyncTask(Context context) {
        this.context = context;
    }
    
    public void setListener(LoadWardsListener listener) {
        this.listener = new WeakReference<LoadWardsListener>(listener);
    }
    
    @Override
    protected Boolean doInBackground(String... params) {
        Boolean WarsAreLoaded = false;
        
        List<NameValuePair> linkContent = new ArrayList<NameValuePair>();
        // 1. Prepare request parameters
        JSONParser jp = new JSONParser(context);
        
        // Longitude and latitude are fixed at 0 and the radius at -1, so the query carries no real
        // position.
        linkContent.add(new BasicNameValuePair("long", "0"));
        linkContent.add(new BasicNameValuePair("lat", "0"));
        linkContent.add(new BasicNameValuePair(JSonConstants.radius, "-1"));
        
        // 2. Initialize parser and get json response
        JSONObject jsonObject = jp.makeHttpRequest("GET", linkContent, "players/self/wards/searchOnMap");
        
        // 3. Parse response
        Data myData = Data.getInstance();
        if (jsonObject == null) {
            Log.v(TAG, "jsonnull");
        } else {
        Log.v(TAG, jsonObject.toString());
            try {
                JSONObject responseData = jsonObject.getJSONObject("response");
                
                //Les information badge que l'on a gagner
                LastAchievementOnMap lastAchievement =  LastAchievementOnMap.getInstance();
                // The whole response object is passed before the wards array is read, so badge
                // data is recorded even if ward parsing fails later.
                lastAchievement.setLastBadgeWin(responseData);
                
                JSONArray jsonArray = responseData.getJSONArray("wards");               
                for (int i = 0; i < jsonArray.length(); i++) {
                    int id = jsonArray.getJSONObject(i).getInt("id");
                    
                    int coordLat = 45760922;
                    if (jsonArray.getJSONObject(i).has("coordlat")) {
                        coordLat = (int) jsonArray.getJSONObject(i).getDouble("coordlat");
                    }
                    int coordLong = 4794885;
                    if (jsonArray.getJSONObject(i).has("coordlong")) {
                        coordLong = (int)jsonArray.getJSONObject(i).getDouble("coordlong");
                    }
                    // player.id, the radius, duration, powerpoints and type are required; a
                    // missing one throws and ends the loop at that ward.
                    int playerId = jsonArray.getJSONObject(i).getJSONObject("player").getInt("id");
                    int size = jsonArray.getJSONObject(i).getInt(JSonConstants.radius);
                    int duration = jsonArray.getJSONObject(i).getInt("duration");
                    float powerPoint = (float) jsonArray.getJSONObject(i).getDouble("powerpoints");
                    // The type string maps to 1 for attack, 2 for defense, 3 for income and 4 for
                    // wardAttackOneTime; any other string leaves 0. So "income" gives 3.
                    int typeWard = 0;
                    if(jsonArray.getJSONObject(i).getString("type").compareTo("attack") == 0)
                    {
                        typeWard = 1;
                    }
                    else if(jsonArray.getJSONObject(i).getString("type").compareTo("defense") == 0)
                    {
                        typeWard = 2;
                    }
                    else if(jsonArray.getJSONObject(i).getString("type").compareTo("income") == 0)
                    {
                        typeWard = 3;
                    }
                    else if(jsonArray.getJSONObject(i).getString("type").compareTo("wardAttackOneTime") == 0)
                    {
                        typeWard = 4;
                    }
                    
                    // Only the presence of "dateendeffect" is checked, not its value.
                    boolean hasValidDate = false;
                    if (jsonArray.getJSONObject(i).has("dateendeffect")) {
                        hasValidDate = true;
                    }
                    
                    // The second and sixth constructor arguments are fixed at 0 and 3 for every
                    // ward.
                    WardCd ward = new WardCd(id, 0, playerId, duration, hasValidDate, 3, size, typeWard, coordLat, coordLong, powerPoint);
                    
                    // Wards are keyed by id: a new load replaces what an earlier login left.
                    myData.removeWard(id);
                    myData.addWard(id, ward);
                }
                // True even when the wards array is empty.
                WarsAreLoaded = true;
            } catch (JSONException e) {
                jp.ShowMessageDebug(e, "JSONException");
                e.printStackTrace();
            }
        }
        // False when the response is null or a JSONException was caught.
        return WarsAreLoaded;
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        if (listener != null && listener.get() != null) {
            if (result) {
                this.listener.get().onReceiveWardsSucced();
            } else {
                this.listener.get().onReceiveWardsFailed();
            }
        }
    }
    
    /**
     * Listener used to notify the result of the task.
     */
    public interface LoadWardsListener {
        public void onReceiveWardsSucced();
        
        public void onReceiveWardsFailed();
    }
}
