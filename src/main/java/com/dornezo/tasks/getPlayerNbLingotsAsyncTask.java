/*
 * Fetches the player's own profile with a single GET to "players/self", with badgesOn set to
 * false. The fetch runs on the AsyncTask background thread, and only the ingot count is taken from
 * the reply. The Boolean result is passed to onPostExecute on the main thread, which decides
 * whether the listener is called.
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

/**
 * Reads the player's ingot count from the server into Player, then tells the weakly held listener.
 * Nothing is reported when the request fails, so the count shown stays as it was.
 */
public class getPlayerNbLingotsAsyncTask extends AsyncTask<String, String, Boolean> {

	private Context context;
	private WeakReference<getPlayerNbLingotsInterface> observer;

	public getPlayerNbLingotsAsyncTask(Context context, getPlayerNbLingotsInterface observer) {
		this.context = context;
		// A weak reference means a running request does not keep the listener reachable; if the
		// listener has been collected, onPostExecute skips it.
		this.observer = new WeakReference<getPlayerNbLingotsInterface>(observer);
	}

	@Override
	protected Boolean doInBackground(String... args) {
		if (context == null)
			return false;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("badgesOn", "false"));
		try {
			JSONObject json = new JSONParser(context).makeHttpRequest("GET", params, "players/self");
			// A reply counts as success only when its error object has no "type" key. If the
			// error, response or player object is missing, the JSON call throws, the exception is
			// caught below, and the task ends with false.
			if (json != null && !json.getJSONObject("error").has("type")) {
				Player.getInstance().setIngots(json.getJSONObject("response").getJSONObject("player").getInt("nblingots"));
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// success is never null here, because doInBackground returns only true or false.
		if (success && observer.get() != null)
			observer.get().onGetPlayerNbLingotsDone();
	}

	public interface getPlayerNbLingotsInterface {
		void onGetPlayerNbLingotsDone();
	}
}
