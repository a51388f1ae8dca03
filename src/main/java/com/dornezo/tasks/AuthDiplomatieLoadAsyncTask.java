/*
 * Loads the current gang's relations from "gangs/self/relations" and replaces the locally stored
 * relations with them. The ids in the "alliance" and "war" arrays are collected first. Then the
 * relation table is truncated, and each id is stored as an ally or an enemy of the player's gang.
 * The result is true only when this whole sequence completes, and the listener is told success or
 * failure.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.utils.SquareSQL;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthDiplomatieLoadAsyncTask extends AsyncTask<String, Void, Boolean> {
	/** Constant used as a tag while logging. */
	public static final String TAG = AuthDiplomatieLoadAsyncTask.class.getSimpleName();
	
	/** Constant used to indicate that it is the debug mode. */
    public static final boolean DEBUG = true;
	
	private WeakReference<AuthDiplomatieLoadAsyncTask.LoadDiplomatieListener> listener;
	private Context context;
    
    public AuthDiplomatieLoadAsyncTask(Context context) {
    	this.context = context;
	}
    
    public void setListener(AuthDiplomatieLoadAsyncTask.LoadDiplomatieListener listener) {
        this.listener = new WeakReference<AuthDiplomatieLoadAsyncTask.LoadDiplomatieListener>(listener);
    }
    
    @Override
    protected Boolean doInBackground(String... params){
    	Boolean ok = false;
    	List<NameValuePair> linkContent = new ArrayList<NameValuePair>();
		// 1. Prepare request parameters
    	String jsonToTreat = "gangs/self/relations";
		
		// 2. Initialize parser and get json response
    	JSONParser jp = new JSONParser(context);
		JSONObject jsonObject = jp.makeHttpRequest("GET", linkContent, jsonToTreat);
		
		// 3. Parse params
    	if(jsonObject !=  null)
		{
			try {
				JSONObject responseData = jsonObject.getJSONObject("response").getJSONObject("relations");
				SquareSQL db = SquareSQL.getInstance();
				
				//Les Amis
				JSONArray jsonArrayAlliance = responseData.getJSONArray("alliance");
				// Both arrays are read completely before anything is deleted, so a malformed
				// response leaves the earlier relations untouched.
				List<Integer> allianceIds = new ArrayList<Integer>();
				for(int i = 0; i < jsonArrayAlliance.length(); i++)
				{
					allianceIds.add(jsonArrayAlliance.getJSONObject(i).getInt("id"));
				}
				
				//Les Ennemies
				JSONArray jsonArraywars = responseData.getJSONArray("war");
				List<Integer> warIds = new ArrayList<Integer>();
				for(int i = 0; i < jsonArraywars.length(); i++)
				{
					warIds.add(jsonArraywars.getJSONObject(i).getInt("id"));
				}
				
				//Vider la base de données
				db.trucateTableRelation(context);
				
				for(Integer allyId : allianceIds)
				{
					// Every row is keyed by the gang id that Player holds at the time of the call.
					db.addAllies(context, Player.getInstance().getGangId(), allyId);
				}
				
				for(Integer enemyId : warIds)
				{
					db.addEnemies(context, Player.getInstance().getGangId(), enemyId);
				}
				
				// Also true when both arrays are empty; the table is then left cleared.
				ok = true;
			} catch (JSONException e) {
				jp.ShowMessageDebug(e, "JSONException");
				e.printStackTrace();
			}
		}
    	
		// False when the request returned nothing or a lookup threw.
		return ok;
    }
    
    
    @Override
    protected void onPostExecute(Boolean result){
	    if (listener != null && listener.get() != null)
	    {
	        if (result)
	        {
	        	this.listener.get().onReceiveDiplomatieSucced();
	        }
	        else 
	        {
	        	this.listener.get().onReceiveDiplomatieFailed();
	        }
	    }
    }

    /**
     * Listener used to notify the result of the task.
     */
    public interface LoadDiplomatieListener {
        public void onReceiveDiplomatieSucced();
        public void onReceiveDiplomatieFailed();
    }
}
