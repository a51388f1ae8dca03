/*
 * Drops a ward at the player's current position. doInBackground POSTs the player's longitude and
 * latitude to wards/{id}/drop, passes the reply's response object to LastAchievementOnMap, and
 * records the outcome in allRight. onPostExecute then updates that ward in Data and asks the
 * listener to refresh the ward list and then the zones. The ward id and allRight are fields
 * because they carry state from the background step to the main-thread step.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.Data;
import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.map.LastAchievementOnMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MapDropWardAsyncTask extends AsyncTask<String, String, String> {
	
	private static final String Tag = "MapDropWardAsyncTask";
    /**
     * Kept so that onPostExecute updates the same ward that was sent to the server.
     */
    private int selectedNewWardId;
    private Context context;
    private WeakReference<MapDropWardsInterface> listener;

	public MapDropWardAsyncTask(Context context) {
    	this.context = context;
    }
    
	public interface MapDropWardsInterface {
		void updateWardList();
		void displayZones();
	}

    public void setListener(MapDropWardsInterface listenerP){
        listener = new WeakReference<>(listenerP);
    }
    
	/**
	 * Read in onPostExecute. Set to false when no response was received, the response could not
	 * be parsed, or JSONParser.errorMessage is non-empty.
	 */
	Boolean allRight = true;
	
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Retrieving the data from server
     */
	@Override
	protected String doInBackground(String... params) {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        Player Player = com.dornezo.Player.getInstance();

        // params[0] must be an integer string; "7", for example, builds the path wards/7/drop.
        selectedNewWardId = Integer.parseInt(params[0]);
        String urlLink =  "wards/" + selectedNewWardId + "/drop";
        
		JSONParser jParser1 = new JSONParser(context);
		nameValuePairs.add(new BasicNameValuePair("long", Player.getLongPos() + ""));  
		nameValuePairs.add(new BasicNameValuePair("lat", Player.getLatPos() + ""));	
		
		JSONObject json = jParser1.makeHttpRequest(JSonConstants.POST, nameValuePairs, urlLink);
    
        if (json != null) {
        	JSONObject responseE;

            Log.v(Tag, json.toString());
            // parsing data
            try {
            	responseE = json.getJSONObject("response");

            	// The badge is set before the error check, so it is updated even when errorMessage
            	// is non-empty.
            	LastAchievementOnMap.getInstance().setLastBadgeWin(responseE);
            	
                if (JSONParser.errorMessage.compareTo("") != 0) {
					allRight = false;
				}
		
            } catch (JSONException e) {
            	e.printStackTrace();
            	allRight = false;
            }
        } else {
            allRight = false;
        }
        
		// Always returns null, and onPostExecute does not use its argument.
		return null;
	}
    
    /**
     * After completing background task, updates the dropped ward and notifies the listener
     * **/
	@Override
	protected void onPostExecute(String file_url) {
        if (context != null) {
            Data Data = com.dornezo.Data.getInstance();

            if (allRight) {
                // The ward's visibility becomes 2 in both branches; only droped depends on whether
                // the drop succeeded.
                Data.getWard(selectedNewWardId).visibility = 2;
                Data.getWard(selectedNewWardId).droped = true;
            } else {
                Data.getWard(selectedNewWardId).visibility = 2;
                Data.getWard(selectedNewWardId).droped = false;
            }

            // The listener may be unset or already collected, in which case no refresh runs;
            // otherwise the ward list is updated before the zones are redrawn.
            MapDropWardsInterface mListener = listener != null ? listener.get() : null;
            if (mListener != null) {
                mListener.updateWardList();
                mListener.displayZones();
            }
        }
	}
    

	
}
