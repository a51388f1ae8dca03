/*
 * Promotes or demotes a gang member as banker. params[0] is the player id, and params[1] is "up"
 * or "down", which chooses the promoteBanker or destituteBanker path under the current player's
 * gang. It POSTs the playerId, counts the call a success when the response object has an "ok" key,
 * and reports to the listener. onPreExecute sets OneGangActivity.NEED_UPDATE before the request is
 * sent, whatever the outcome.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.gang.OneGangActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignBankierAsyncTask extends AsyncTask<String, String, String> {

	private static final String Tag = "AssignBankierAsyncTask";
	private Context context = null;
	private Player playerClass;
	private WeakReference<AssignBankierListener> listener;
	/**
	 * Set in doInBackground and read in onPostExecute, which AsyncTask runs only after the
	 * background work ends.
	 */
	private boolean sucess = false;

	public AssignBankierAsyncTask(Context context) {
		this.context = context;
	}

	public void setListener(AssignBankierListener listener) {
		this.listener = new WeakReference<AssignBankierListener>(listener);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		OneGangActivity.NEED_UPDATE = true;
	}

	@Override
	protected String doInBackground(String... params) {
		// If params[1] is neither "up" nor "down", the path stays the empty string when the
		// request is made.
		String url = "";
		List<NameValuePair> linkContent = new ArrayList<NameValuePair>();
		playerClass = Player.getInstance();

		// params must hold at least two elements; with fewer, indexing throws
		// ArrayIndexOutOfBoundsException.
		if (params[1].compareTo("up") == 0) {
			url = "gangs/" + playerClass.getGangId() + "/promoteBanker";
		} else if (params[1].compareTo("down") == 0) {
			url = "gangs/" + playerClass.getGangId() + "/destituteBanker";
		}

		linkContent.add(new BasicNameValuePair("playerId", "" + params[0]));

		// Send params
		JSONParser jp = new JSONParser(context);
		JSONObject jsonObj = jp.makeHttpRequest("POST", linkContent, url);

		// Get response and log
		if (jsonObj != null) {
			Log.v(Tag, jsonObj.toString());
		}

		// Get data
		JSONObject response = null;

		try {
			if (jsonObj != null && jsonObj.has("response")) {
				response = jsonObj.getJSONObject("response");
				// Only the presence of the "ok" key matters; its value is not read.
				if (response.has("ok")) {
					sucess = true;
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The outcome travels through the sucess field, not through this return value.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// The listener is held weakly and is skipped when it was never set or is already gone.
		AssignBankierListener target = listener != null ? listener.get() : null;
		// A null context also suppresses both callbacks.
		if (context != null && target != null) {
			if (sucess) {
				target.onSucessAsyncTask();
			} else {
				target.onNoSucessAsyncTask();
			}
		}
	}

	public interface AssignBankierListener {
		public void onSucessAsyncTask();

		public void onNoSucessAsyncTask();
	}

}
