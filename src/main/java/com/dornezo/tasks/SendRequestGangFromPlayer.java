/*
 * Sends a gang application with a message and gang id to "players/self/gangApply" while a progress
 * dialog is shown. The reply is only logged; no listener or result reports the outcome, and
 * onPostExecute just closes the dialog. AsyncTask runs onPreExecute, doInBackground and
 * onPostExecute in that order, so the dialog shown before the request closes after it.
 */
package com.dornezo.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SendRequestGangFromPlayer extends AsyncTask<String, String, String> {
	private ProgressDialog pDialog;
	private Context context;
	private String message;
	private int idGang = 0;
	private static final String SendRequestGangFromPlayer = null;


	public SendRequestGangFromPlayer( String message, int idGang, Context context) {
		this.message = message;
		this.context = context;
		this.idGang = idGang;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A failure building or showing the dialog is logged and the request still goes out;
		// pDialog may then be null, which onPostExecute checks.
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
		// The gang id is sent as decimal text, e.g. 42 becomes "42".
		nvpsList.add(new BasicNameValuePair("gangId", Integer.toString(idGang) ));

		json = jParser.makeHttpRequest("POST", nvpsList, "players/self/gangApply");

		if (json != null) {
			Log.v(SendRequestGangFromPlayer, json.toString());
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {

		// Dismiss is skipped when context is null, the dialog was never created, or it is already
		// closed; exceptions from dismiss are ignored.
		if (context != null && pDialog != null && pDialog.isShowing()) {
			try {
				pDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

}
