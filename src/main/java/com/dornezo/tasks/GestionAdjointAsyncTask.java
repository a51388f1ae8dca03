/*
 * Promotes or demotes a member of the current player's gang to or from adjoint by POSTing playerId
 * to a gang-scoped path, then tells a weakly held listener on the UI thread whether the server
 * answered with response.ok. The outcome travels from doInBackground to onPostExecute through the
 * sucess field; the returned string is always null.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.Player;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GestionAdjointAsyncTask extends AsyncTask<String, String, String> {
	private static final String Tag = "GestionAdjointAsyncTask";
	private WeakReference<CompteListener> listener;
	private Context context = null;
	/**
	 * Set only when the response holds response.ok; a null response or a JSON error leaves it
	 * false.
	 */
	private boolean sucess = false;
	private Player playerClass;

	public interface CompteListener {
		public void onSucessAsyncTask();

		public void onNoSucessAsyncTask();
	}

	public void setListener(CompteListener listener) {
		this.listener = new WeakReference<CompteListener>(listener);
	}

	public GestionAdjointAsyncTask(Context c) {
		this.context = c;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		String tempUrl = "";
		playerClass = Player.getInstance();

		// params[0] is the target player id and params[1] picks the action, "up" or "down"; any
		// other value leaves the path empty. Fewer than two params throws.
		if (params[1].compareTo("up") == 0) {
			tempUrl = "gangs/" + playerClass.getGangId() + "/promoteAdjoint";
		} else if (params[1].compareTo("down") == 0) {
			tempUrl = "gangs/" + playerClass.getGangId() + "/destituteAdjoint";
		}
		list.add(new BasicNameValuePair("playerId", "" + params[0]));

		JSONParser jParser = new JSONParser(context);
		JSONObject jsonResult = jParser.makeHttpRequest("POST", list, tempUrl);
		if (jsonResult != null) {
			Log.v(Tag, jsonResult.toString());
		}
		try {
			if (jsonResult != null && jsonResult.has("response")) {
				JSONObject jsonObjectTemp = jsonResult.getJSONObject("response");
				if (jsonObjectTemp.has("ok")) {
					sucess = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void onPostExecute(String all) {
		// If no listener was set before execute, or it has been collected, the result is dropped.
		CompteListener l = listener != null ? listener.get() : null;
		if (context != null && l != null) {
			if (sucess) {
				l.onSucessAsyncTask();
			} else {
				l.onNoSucessAsyncTask();
			}
		}
	}
}
