/*
 * Requests the premium item list for the building category and copies the lingot cost of three
 * refill types into the BuildingManager singleton. The work is this side effect on
 * BuildingManager: the class has no onPostExecute, so it delivers its Boolean result to no one.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.batiments.BuildingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRefillInvestBuildingAsyncTask extends AsyncTask<String, String, Boolean>{

    private Context context;
	private JSONObject json;
	private ArrayList<HashMap<String, String>> listItem;
     
	public GetRefillInvestBuildingAsyncTask(Context context){
		super();
		this.context = context;
	}
	
	@Override
	protected Boolean doInBackground(String... args) {
		// Building parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// Sent as the only query parameter; GetRefillsAsyncTask queries the same endpoint with the
		// refill category instead.
		NameValuePair action_name = new BasicNameValuePair("categorie", "building");
		params.add(action_name);
		
		listItem = new ArrayList<HashMap<String, String>>();
		
		if(context != null){
			Player.getInstance();
			JSONParser jParser = new JSONParser(context);
			// getting JSON string from URL
			json = jParser.makeHttpRequest("GET", params, "premium/self/list");
			
			if(json!=null) {
				try {
					// Checking for the response object
					if(json.has("response")){
						JSONObject response = json.getJSONObject("response");
						if(response.has("objects")){
							// data are available on response->objects
						    JSONArray objects = response.getJSONArray("objects");
						    
						    // Get all objects 
						    for(int i = 0; i<objects.length(); i++) 
							{
						    	// Storing each json item in variable
						    	String idBuilding = objects.getJSONObject(i).getString("type");
						    	
						    	// Each entry is checked against all three type names. Other types
						    	// are ignored, and if a type appears twice, the later entry's cost
						    	// wins.
						    	if(idBuilding.equals("refillInvest")){
									int refillInvestCost = objects.getJSONObject(i).getInt("nblingots");
									BuildingManager.getInstance().setRefillInvestCost(refillInvestCost);
								}
						    	
						    	if(idBuilding.equals("refillCasinoInvest")){
									int refillInvestCost = objects.getJSONObject(i).getInt("nblingots");
									BuildingManager.getInstance().setRefillInvestCasinoCost(refillInvestCost);
								}
						    	
						    	if(idBuilding.equals("refillBankInvest")){
									int refillInvestCost = objects.getJSONObject(i).getInt("nblingots");
									BuildingManager.getInstance().setRefillInvestBankCost(refillInvestCost);
								}
							}
						}else{
							return false;
						}
					}else{
						return false;
					}     
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
			}
			else{
				return false;
			}
		}
		else{
			return false;
		}
		// True even when none of the three types appeared, in which case BuildingManager is left
		// unchanged.
		return true;
	}
}
