/*
 * Fetches the refill items from the premium list, turns each one into a map of strings, and hands
 * the list to a listener on the UI thread. The listener must be registered with setListener before
 * the task finishes; otherwise onPostExecute finds none and the list is dropped. Any JSON error
 * discards the whole list and yields onNoListFound.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.Player;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRefillsAsyncTask extends AsyncTask<String, String, Boolean>{

    private Context context;
	private JSONObject json;
	/**
	 * Filled by doInBackground and passed as is to onListFound; each run creates a new list.
	 */
	private ArrayList<HashMap<String, String>> listItem;
     
    
	public interface GetRefillsInterface{
		public void onListFound(ArrayList<HashMap<String, String>> listItem);
		public void onNoListFound();
	}
	
	/**
	 * Null until setListener is called; held weakly so the task does not keep the listener alive.
	 */
	private WeakReference<GetRefillsInterface> Observer = null;
	
	public GetRefillsAsyncTask(Context context){
		super();
		this.context = context;
	}
	
	public void setListener(GetRefillsInterface gri){
		Observer = new WeakReference<GetRefillsAsyncTask.GetRefillsInterface>(gri);
	}
	
	@Override
	protected Boolean doInBackground(String... args) {
		// Building parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		NameValuePair action_name = new BasicNameValuePair("categorie", "refill");
		params.add(action_name);
		
		listItem = new ArrayList<HashMap<String, String>>();
		
		if(context != null){
			Player.getInstance();
			JSONParser jParser = new JSONParser(context);
			// getting JSON string from URL
			json = jParser.makeHttpRequest("GET", params, "premium/self/list");
			
			if(json!=null) {
				try {
					Log.v("GetRefillsAsyncTask", json.toString(1));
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
						    	String type = objects.getJSONObject(i).getString("type");
								// The id and nblingots keys are required. A missing one throws,
								// and the catch turns the whole run into onNoListFound.
								int idObject = objects.getJSONObject(i).getInt("id");
								int nblingots = objects.getJSONObject(i).getInt("nblingots");
								
								// Fallback text used when the entry has no description key.
								String description = "Pas de description";
							    if(objects.getJSONObject(i).has("description") && 
							    		objects.getJSONObject(i).getString("description") != null){
							    	description = objects.getJSONObject(i).getString("description");
							    }
							    
							    // The keys type, idObject, objectCost and description are always
							    // set; value and interval are set only when the server sends them.
							    HashMap<String, String> ObjectInfo = new HashMap<String, String>();
							    
							    if(objects.getJSONObject(i).has("attributes")){
									JSONObject attributes = objects.getJSONObject(i).getJSONObject("attributes");
									if(attributes.has("value")){
										// The integer is stored as text, so a value of 500 becomes
										// "500".
										ObjectInfo.put("value", ""+attributes.getInt("value"));
									}
								}
							    
							    if(objects.getJSONObject(i).has("interval")){
							    	// getString also accepts a numeric interval and returns its
							    	// text form.
							    	ObjectInfo.put("interval", objects.getJSONObject(i).getString("interval"));
							    }
							    
							    // adding HashList to ArrayList
							    ObjectInfo.put("type", ""+type);
							    ObjectInfo.put("idObject", ""+idObject);
							    ObjectInfo.put("objectCost", ""+nblingots);
							    ObjectInfo.put("description", ""+description);
							    
							    listItem.add(ObjectInfo);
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
		// An empty objects array still returns true, so the listener receives an empty list.
		return true;
	}


	@Override
	protected void onPostExecute(Boolean results) {
		// No callback fires when the context is null, setListener was never called, or the
		// listener was collected.
		if(context != null && Observer != null && Observer.get() != null){
			if(results){
				Observer.get().onListFound(listItem);
			}
			else{
				Observer.get().onNoListFound();
			}
		}
	}
}
