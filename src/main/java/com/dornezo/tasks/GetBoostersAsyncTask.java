/*
 * Fetches the premium catalogue entries of category booster from premium/self/list and flattens
 * each object into a map of strings for a weakly held listener. doInBackground fills listItem and
 * returns whether the response had an objects array; onPostExecute picks the callback from that
 * flag.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.Player;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBoostersAsyncTask extends AsyncTask<String, String, Boolean> {

	private ArrayList<HashMap<String, String>> listItem;
	private JSONObject json;
	private Context context;

	/**
	 * Null until setListener is called; onPostExecute checks this before reading the referent.
	 */
	private WeakReference<GetBoostersInterface> Observer = null;

	public interface GetBoostersInterface {

		public void onListFound(ArrayList<HashMap<String, String>> catalog);

		public void onNoListFound();
	}

	public GetBoostersAsyncTask(Context context) {
		super();
		this.context = context;
	}

	public void setListener(GetBoostersInterface gbi) {
		this.Observer = new WeakReference<GetBoostersInterface>(gbi);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("categorie", "booster"));
		// Recreated on each run; onNoListFound is called without it, and a failure partway leaves
		// earlier maps in it.
		listItem = new ArrayList<HashMap<String, String>>();
		if (context != null) {
			Player.getInstance();
			JSONParser jParser = new JSONParser(context);
			json = jParser.makeHttpRequest("GET", param, "premium/self/list");
			if (json != null) {
				try {
					Log.v("GetListIngotsAsyncTask", json.toString(1));
					JSONObject objectJSON;
					if (json.has("response")) {
						objectJSON = json.getJSONObject("response");
						if (objectJSON.has("objects")) {
							JSONArray objectsJSON = objectJSON.getJSONArray("objects");
							for (int i = 0; i < objectsJSON.length(); i++) {
								String type = objectsJSON.getJSONObject(i).getString("type");
								int id = objectsJSON.getJSONObject(i).getInt("id");
								int valueLingots = objectsJSON.getJSONObject(i).getInt("nblingots");
								// Fallback text kept when the object has no description field.
								String description = "Pas de description";
								if (objectsJSON.getJSONObject(i).has("description") && objectsJSON.getJSONObject(i).getString("description") != null) {
									description = objectsJSON.getJSONObject(i).getString("description");
								}

								HashMap<String, String> map = new HashMap<String, String>();
								if (objectsJSON.getJSONObject(i).has("attributes")) {
									JSONObject objectTemp = objectsJSON.getJSONObject(i).getJSONObject("attributes");
									if (objectTemp.has("value")) {
										// Stored via getDouble, so a value of 5 becomes the string
										// "5.0".
										map.put("value", "" + objectTemp.getDouble("value"));
									}
									if (objectTemp.has("duration")) {
										map.put("duration", objectTemp.getString("duration"));
									}
								}

								// Every map holds type, idObject, objectCost and description;
								// value and duration appear only when the attributes object has
								// them.
								map.put("type", "" + type);
								map.put("idObject", "" + id);
								map.put("objectCost", "" + valueLingots);
								map.put("description", "" + description);
								listItem.add(map);
							}
							// An objects array that is present but empty still counts as found and
							// delivers an empty list.
							return true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached for a null context, a null response, a missing response or objects key, or a
		// JSON error while reading an entry.
		return false;
	}

	protected void onPostExecute(Boolean found) {
		if (context != null && Observer != null && Observer.get() != null) {
			if (found) {
				Observer.get().onListFound(listItem);
			} else {
				Observer.get().onNoListFound();
			}
		}
	}
}
