/*
 * Posts a social message to "socialMessages/add" under a progress dialog, then tells the observer
 * passed to the constructor whether the reply's response object held a "socialMessage". The
 * success field is written in doInBackground and read in onPostExecute; the String result is
 * always null. A null context skips the dialog, the request and the callback, so in that case
 * nothing is reported at all.
 */
package com.dornezo.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.lanretro.dornezo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageTask extends AsyncTask<String,String,String>{

	
	private Context context;	
	private String message;
	private ProgressDialog pDialog;
	
	
	private static final String Tag = "SendMessageTask";
	private boolean success = false;
	
	
	
	public interface SendMessageInterface {		
		public void onMessagePost();
		public void onNoMessagePost();
		
	}
	
	/**
	 * Assigned in the constructor and never replaced, so it is non-null by the time onPostExecute
	 * runs; only its target can be gone.
	 */
	private WeakReference<SendMessageInterface> Observer = null;
	
	
	
	public SendMessageTask(Context context, String message, SendMessageInterface smi) {
		this.message = message ;
		this.context = context;
		this.Observer = new WeakReference<SendMessageTask.SendMessageInterface>(smi);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(context!=null){
			
			pDialog = new ProgressDialog(context);
			pDialog.setMessage(context.getString(R.string.chargement_player));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}
	}


	@Override
	protected String doInBackground(String... params) {
		List<NameValuePair> nvpsList = new ArrayList<NameValuePair>();
				   
	    Player mCurrentPlayer = Player.getInstance();
	    
	    if(context != null){
	    	
	    	JSONParser jParser = new JSONParser(context);
	    	

	    	nvpsList.add(new BasicNameValuePair("message", message));
	    	
	    	Log.v(Tag, message);
	    	
	    	JSONObject json =	jParser.makeHttpRequest("POST", nvpsList, "socialMessages/add");
	    	
	    	if (json != null)
	    		try {
					// Success needs "response" to contain "socialMessage"; a reply without
					// "response" throws JSONException, which is printed and leaves success false.
					if (json.getJSONObject("response").has("socialMessage") )  {
						
						Log.v(Tag, json.toString());
						
						success = true;
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
	    	
	    }
	    
		return null;
	}

	
	@Override
	protected void onPostExecute(String result) {
		
		if (context != null) {
			// Exceptions from dismiss are ignored so the observer is still told the outcome.
			if (pDialog != null && pDialog.isShowing()) {
				try {
					pDialog.dismiss();
				} catch (Exception e) {
				}
			}
			
			// Returns quietly when the observer has been collected.
			SendMessageInterface observer = Observer.get();
			if(observer == null)
				return;
			if(success)
				observer.onMessagePost();
			else
				observer.onNoMessagePost();
		}
		
	}
 
}
