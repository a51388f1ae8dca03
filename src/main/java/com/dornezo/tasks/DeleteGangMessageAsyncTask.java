/*
 * Posts a request to delete one gang message for the given type and reports the outcome to a
 * weakly held MessageDeleteCallback. doInBackground sends messageId and type to
 * gangs/self/messages/deleteFor and marks success when the reply's error object has no message.
 * onPostExecute dismisses any showing progress dialog and then calls the matching callback.
 */
package com.dornezo.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.Player;

import interfaces.Interfaces;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DeleteGangMessageAsyncTask extends
		AsyncTask<String, String, String> {

	private Context context;

	private Player playerClass;

	private ProgressDialog pDialog;

	private int idMessage;

	/**
	 * Sent in the type parameter through string concatenation, so a null value is sent as the text
	 * "null".
	 */
	private String type;

	/**
	 * Success of the deletion
	 */
	private boolean success = false;

	/**
	 * Listeneur de la classe
	 */
	private WeakReference<Interfaces.MessageDeleteCallback> Observer = null;

	/**
	 * @param mcontext
	 * @param idMessage
	 * @param type
	 * @param callback
	 */
	public DeleteGangMessageAsyncTask(Context mcontext, int idMessage,
			String type, Interfaces.MessageDeleteCallback callback) {
		this.context = mcontext;

		this.idMessage = idMessage;

		playerClass = Player.getInstance();

		Observer = new WeakReference<Interfaces.MessageDeleteCallback>(callback);
		this.type = type;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	/**
	 * Sends the deletion request
	 * */
	@Override
	protected String doInBackground(String... args) {

		String url = "gangs/self/messages/deleteFor";

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Without a usable context nothing is sent, and success stays false.
		if (context == null || context.getApplicationContext() == null)

			return null;

		JSONParser jsonParser = new JSONParser(context);

		// The id is concatenated into a decimal string, e.g. 42 becomes "42".
		params.add(new BasicNameValuePair("messageId", "" + this.idMessage));

		params.add(new BasicNameValuePair("type", "" + this.type));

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

			// Exactly one of the two callbacks fires whenever the context is non-null and the
			// callback is still reachable.
			Interfaces.MessageDeleteCallback callback = Observer.get();
			if (callback == null)
				return;

			if (this.success)
				callback.onMsgDeleteSucess();

			else
				callback.onMsgDeleteNoSucess();

		}

	}
}
