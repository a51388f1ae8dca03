/*
 * Asks the server, through "players/requestNewPassword_v2", to handle a password request for an
 * account identified by email or by id, then reports to a weakly held observer given in the
 * constructor. On failure the observer receives the server error type and its httpcode, which
 * doInBackground stores in fields for onPostExecute to read.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;
import com.dornezo.Player;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SendMdpDemandeAsyncTask extends
		AsyncTask<String, String, Boolean> {

	private String pseudo;

	private Context context;

	public interface SendMdpDemandeInterface {
		public void onSuccess();

		public void onNoSuccess(String Error, int idErr);
	}
	
	private WeakReference<SendMdpDemandeInterface> Observer = null;

	private static final String TAG = "SendRequestGangFromPlayer";

	/**
	 * When true the pseudo value is posted under "email", otherwise under "id".
	 */
	private boolean isEmail = false;
	
	/**
	 * These stay "" and 0 when the reply is null, lacks response.success, or parsing throws, so
	 * onNoSuccess may be called with these defaults.
	 */
	private String error = "";
	private int idErr = 0;
	
	public SendMdpDemandeAsyncTask(String pseudo, Context context, SendMdpDemandeInterface smdi, boolean isEmail) {
		this.pseudo = pseudo;
		this.context = context;
		this.Observer = new WeakReference<SendMdpDemandeAsyncTask.SendMdpDemandeInterface>(smdi);
		this.isEmail = isEmail;
	}

	@Override
	protected Boolean doInBackground(String... params) {

		// recupere l'instance du player
		Player mCurrentPlayer = Player.getInstance();

		List<NameValuePair> nvpsList = new ArrayList<NameValuePair>();

		try {
			JSONParser jParser = new JSONParser(context);
			 
			if(isEmail)
				nvpsList.add(new BasicNameValuePair("email", pseudo));
			else
				nvpsList.add(new BasicNameValuePair("id", pseudo));

			JSONObject json = jParser.makeHttpRequest("POST", nvpsList,
					"players/requestNewPassword_v2");

			
			if (json != null) {
				// An error is an "error" object with "type"; otherwise response.success decides.
				// Any exception ends silently in the empty catch and yields false; if "httpcode"
				// is missing, error keeps the type while idErr stays 0.
				if(!(json.has("error") && json.getJSONObject("error").has("type"))) {
					if(json.getJSONObject("response").has("success"))
						return true;
					else return false;
				} else {
					this.error = json.getJSONObject("error").getString("type");
					this.idErr = json.getJSONObject("error").getInt("httpcode");
					return false;
				}
			}			
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		SendMdpDemandeInterface observer = (Observer != null) ? Observer.get() : null;
		if (context != null && observer != null) {
			if(result)
				observer.onSuccess();
			else {
				observer.onNoSuccess(error,idErr);
			}
		}
	}
}
