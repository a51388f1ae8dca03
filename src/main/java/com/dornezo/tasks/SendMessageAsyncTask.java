/*
 * Posts a private message to a given player through "players/self/privateMessages/add" while a
 * progress dialog is shown, then tells a weakly held interface whether it was posted. The sucess
 * field carries the outcome from doInBackground to onPostExecute; the task's own String result is
 * always null. setInterface may be called any time before onPostExecute runs; if it never is, the
 * outcome is dropped.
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
import org.json.JSONObject;

public class SendMessageAsyncTask extends AsyncTask<String, String, String> {
	private ProgressDialog pDialog;
	private Context context;
	private String message;
	private int playerId;
	/**
	 * Set true only when the reply has a top-level "response" key; that object's contents are not
	 * examined, so any reply with "response" counts as posted.
	 */
	private boolean sucess = false;
	private WeakReference<SendMessagePrivateInterface> Observer = null;	
	
	public interface SendMessagePrivateInterface {		
		public void onMessagePost();
		public void onNoMessagePost();	
	}
	
	private static final String TAG = "SendMessageAsyncTask";
	
	public SendMessageAsyncTask( String message, int playerId, Context context) {
		this.message = message;
		this.playerId = playerId;
		this.context = context;
	}
	
	
	public void setInterface(SendMessagePrivateInterface smpi) {
		Observer = new WeakReference<SendMessageAsyncTask.SendMessagePrivateInterface>(smpi);   
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Dialog failures are logged and the request still runs; pDialog may then be null, which
		// onPostExecute allows for.
		try {			
	
			pDialog = new ProgressDialog(context);
			pDialog.setMessage(context.getString(R.string.chargement_player));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		
		// recupere l'instance du player
		Player mCurrentPlayer = Player.getInstance();

		List<NameValuePair> nvpsList = new ArrayList<NameValuePair>();


		JSONParser jParser = new JSONParser(context);

		JSONObject json ;
		
		nvpsList.add(new BasicNameValuePair("message", message));
		nvpsList.add(new BasicNameValuePair("playerId", Integer.toString(playerId) ));

		json = jParser.makeHttpRequest("POST", nvpsList, "players/self/privateMessages/add");

		// A null reply leaves sucess false, so onNoMessagePost is called.
		if (json != null) { 
			Log.v(TAG, json.toString());
			if (json.has("response") ){
				sucess =true;  
			}

		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {

		// With a null context the dialog is not dismissed and the interface is not told.
		if (context != null) {
			if (pDialog != null && pDialog.isShowing()) {
				try {
					pDialog.dismiss();
				} catch (Exception e) {
				}
			}
			
			SendMessagePrivateInterface smpi = (Observer != null) ? Observer.get() : null;
			if(smpi != null) {
				if(sucess)
					smpi.onMessagePost();
				else {
					smpi.onNoMessagePost();
				}
			}
		}

	}

}
