/*
 * Deletes one message through an endpoint chosen by where the request came from and reports the
 * result to a weakly held OptionMessageDialogCallBack. doInBackground maps the provenance to a
 * URL, posts messageId there, and marks success when the reply's error object lacks a message.
 * onPostExecute dismisses any showing progress dialog and calls onSucess or onNoSucess.
 */
package com.dornezo.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.social.GlobalSocialActivity;

import interfaces.Interfaces;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DeleteMessageAsyncTask extends AsyncTask<String, String, String> {

	private Context context;

	private Player playerClass;

	private ProgressDialog pDialog;

	private int idMessage;

	/**
	 * Success of the deletion
	 */
	private boolean success = false;

	/**
	 * Listeneur de la classe
	 */
	private WeakReference<Interfaces.OptionMessageDialogCallBack> Observer = null;

	/**
	 * Provenance
	 */
	private String provenanceString;

	/**
	 * @param mcontext
	 * @param idMessage
	 * @param callback
	 * @param provenanceString
	 */
	public DeleteMessageAsyncTask(Context mcontext, int idMessage,
			Interfaces.OptionMessageDialogCallBack callback, String provenanceString) {
		this.context = mcontext;

		this.idMessage = idMessage;

		playerClass = Player.getInstance();

		Observer = new WeakReference<Interfaces.OptionMessageDialogCallBack>(callback);

		// Compared exactly against MessagesThreadActivity, TchatGangActivity and
		// GlobalSocialActivity.TAG to choose the endpoint.
		this.provenanceString = provenanceString;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	/**
	 * Sends the deletion request to the url matching the provenance
	 * */
	@Override
	protected String doInBackground(String... args) {

		String url = "";

		// Example: provenance TchatGangActivity selects /gangs/self/messages/delete. An unmatched
		// provenance sends nothing and leaves success false, so onNoSucess fires if the observer
		// is still reachable.
		if (provenanceString.compareTo("MessagesThreadActivity") == 0)
			url = "/players/"+playerClass.getIdUser()+"/privateMessages/delete";
		else if(provenanceString.compareTo("TchatGangActivity") == 0)
			url = "/gangs/self/messages/delete";
		else if(provenanceString.compareTo(GlobalSocialActivity.TAG) == 0)
			url = "/socialMessage/delete";
		else
			return null;

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Without a usable context nothing is sent, and the observer later receives onNoSucess.
		if (context == null || context.getApplicationContext() == null)

			return null;

		JSONParser jsonParser = new JSONParser(context);

		// The id is concatenated into a decimal string; no other parameter is sent, and the
		// private-message path carries the user id instead.
		params.add(new BasicNameValuePair("messageId", "" + this.idMessage));
		
		JSONObject json = null;

		try {
			json = jsonParser.makeHttpRequest("POST", params, url);

			Log.v("Suppr mesage", json.toString());

			// on verifie si ca s'est bien passé
			if (json != null) {
				// A reply without an error object throws and is caught, so only an error object
				// that lacks message counts as success.
				if (!json.getJSONObject("error").has("message")) {
					this.success = true;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(String file_url) {

		if (this.context != null) {

			// Dismiss failures are swallowed so the callback still runs.
			if (pDialog != null && pDialog.isShowing()) {
				try {
					pDialog.dismiss();
				} catch (Exception e) {

				}
			}

			// Read once into a local, so the null check and the call use the same reference.
			Interfaces.OptionMessageDialogCallBack observer = Observer.get();
			if (observer == null)
				return;

			if (this.success)
				observer.onSucess();

			else
				observer.onNoSucess();

		}

	}
}
