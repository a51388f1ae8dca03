/*
 * Sends the player id given as the first execute argument to the cross-promotion reward endpoint
 * in the background, keeps the reply in the json field, and returns false in every case. execute
 * must be given at least one argument, since params[0] is read.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RewardCrossPromoAsyncTask extends AsyncTask<String,String,Boolean>{
	
	private Context context;
	private JSONObject json = null;
	
	
	
	public RewardCrossPromoAsyncTask( Context context) {
		
		this.context = context;
	}



	@Override
	protected Boolean doInBackground(String... params) {
		
		List<NameValuePair> nvpsList = new ArrayList<NameValuePair>();
		nvpsList.add(new BasicNameValuePair("playerId", ""+params[0]));
		
		if(context != null){
			JSONParser jParser = new JSONParser(context);
			json = jParser.makeHttpRequest("POST", nvpsList, "premium/rewardingCrossPromoZZ");
		}
		return false;
	}
	

}
