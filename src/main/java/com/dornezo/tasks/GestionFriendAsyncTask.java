/*
 * Adds or removes a friend of the current player with a POST of friendId, choosing the path from
 * the remove flag, and reports the outcome to a weakly held observer on the UI thread.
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
import org.json.JSONException;
import org.json.JSONObject;

public class GestionFriendAsyncTask extends AsyncTask<String, String, String> {

	private Context context;
	private int playerId;
	/**
	 * true removes, false adds; onPostExecute passes its negation, so callers get true after an
	 * add.
	 */
	private boolean remove = false;
	/**
	 * Starts false, so a null response or a null context reports failure.
	 */
	private boolean succes = false;
	private WeakReference<GestionFriendInterface> Observer = null;

	public interface GestionFriendInterface {
		public void onChangeFriendSucces(boolean add);

		public void onNoChangeFriendSucces();
	}

	public GestionFriendAsyncTask(Context context, int playerId, boolean remove, GestionFriendInterface gfi) {
		this.context = context;
		this.playerId = playerId;
		Player.getInstance();
		this.remove = remove;
		this.Observer = new WeakReference<GestionFriendInterface>(gfi);
	}

	@Override
	protected String doInBackground(String... params) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		JSONObject jObject = null;
		String tempUrl = null;

		if (remove) {
			tempUrl = "players/self/friends/remove";
		} else {
			tempUrl = "players/self/friends/add";
		}

		list.add(new BasicNameValuePair("friendId", "" + playerId));
		// With a null context no request is sent and the task reports failure.
		if (context != null) {
			JSONParser jParser = new JSONParser(context);
			jObject = jParser.makeHttpRequest("POST", list, tempUrl);
			if (jObject != null) {
				try {
					// Success means the response carries an error object without a type key. A
					// response with no error object at all makes getJSONObject throw, which is
					// counted as failure.
					JSONObject jsonObjectTemp = jObject.getJSONObject("error");
					if (jsonObjectTemp.has("type")) {
						succes = false;
					} else {
						succes = true;
					}
				} catch (JSONException e) {
					succes = false;
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	protected void onPostExecute(String all) {
		GestionFriendInterface gfi = Observer.get();
		if (gfi == null) {
			return;
		}
		if (succes) {
			gfi.onChangeFriendSucces(!remove);
		} else {
			gfi.onNoChangeFriendSucces();
		}
	}
}
