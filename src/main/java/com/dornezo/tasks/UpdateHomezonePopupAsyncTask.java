/*
 * POSTs an empty parameter list to "players/self/updateHomezonePopup" and records in the succes
 * field whether the server reported an error.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHomezonePopupAsyncTask extends AsyncTask<String, String, String>
{
	/**
	 * Starts true and stays true when the context is null or no response arrives; it turns false
	 * only on an error type or a parse failure.
	 */
	private boolean succes=true;
	private Context context;

	public UpdateHomezonePopupAsyncTask(Context context)
	{
		super();
		this.context=context;
	}

	@Override
	protected String doInBackground(String... params) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		

		if(context != null){
			//url passage en paramètre
			JSONParser jParser = new JSONParser(this.context);
			JSONObject json = jParser.makeHttpRequest("POST", nvps, "players/self/updateHomezonePopup");
			if (json != null) 
			{
				try { 
				
					// Throws JSONException when "error" is missing, which also sets the flag
					// false.
					JSONObject err=json.getJSONObject("error");
					
					if(err.has("type"))
					{
						succes=false;
					}
				} catch (JSONException e) {
					succes=false;
					e.printStackTrace();
				}
			}
		}
			
		return null;
	}
}
