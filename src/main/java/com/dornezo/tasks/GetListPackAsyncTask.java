/*
 * Fetches the "pack" category of premium objects from "premium/self/list" on a background thread
 * and turns each returned object into a map of strings. The result is handed to a weakly held
 * listener on the UI thread. doInBackground fills the listItem field and returns a flag, and
 * onPostExecute reads both. A callback happens only if setListener has been called by the time the
 * task finishes. A successful but empty list is reported as no result.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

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

public class GetListPackAsyncTask extends AsyncTask<String, String, Boolean> {
	/**
	 * Held weakly so the task does not keep the listener alive; if it has been collected by the
	 * time the task ends, no callback is made.
	 */
	private WeakReference<GetListPackInterface> Observer = null;
	private ArrayList<HashMap<String, String>> listItem;
	private JSONObject json;
	private Context context;

	public GetListPackAsyncTask(Context context) {
		this.context = context;
	}

	public void setListener(GetListPackInterface listener) {
		Observer = new WeakReference<GetListPackInterface>(listener);
	}

	@Override
	protected Boolean doInBackground(String... args) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("categorie", "pack"));
		listItem = new ArrayList<HashMap<String, String>>();
		// With a null context no request is sent, json stays null and the task falls through to
		// return false.
		if (context != null) {
			Player.getInstance();
			json = new JSONParser(context).makeHttpRequest("GET", params, "premium/self/list");
		}

		if (context != null && json != null) {
				try {
	                if (json.has("response")) {
	                    JSONObject response = json.getJSONObject("response");
	                    if (response.has("objects")) {
	                        JSONArray price;
	                        price = response.getJSONArray("objects");
	                        int i2 = 0;
	                        // Each element of "objects" becomes one map. A missing "type", "id" or
	                        // "nblingots" throws JSONException, which ends the loop and returns
	                        // false, so the maps already added are never delivered.
	                        while (i2 < price.length()) {
	                            String type = price.getJSONObject(i2).getString("type");
	                            int idObject = price.getJSONObject(i2).getInt("id");
	                            int cost = price.getJSONObject(i2).getInt("nblingots");
	                            // French default text kept when the object has no description.
	                            String description = "Pas de description";
	                            if (price.getJSONObject(i2).has("description") && price.getJSONObject(i2).getString("description") != null)
	                            {
	                                description = price.getJSONObject(i2).getString("description");
	                            }

	                            HashMap<String, String> map = new HashMap<String, String>();
	                            // "value" is put in the map only when the attributes contain it,
	                            // so readers of the map must treat that key as optional.
	                            if (price.getJSONObject(i2).has("attributes"))
	                            {
	                                JSONObject attributes;
	                                attributes = price.getJSONObject(i2).getJSONObject("attributes");
	                                if (attributes.has("value"))
	                                {
	                                    int value = attributes.getInt("value");
	                                    map.put("value", "" + value);
	                                }
	                            }
	                                
	                            // Every value is stored as a string, for example a cost of 50
	                            // becomes "50".
	                            map.put("type", "" + type);
	                            map.put("idObject", "" + idObject);
	                            map.put("objectCost", "" + cost);
	                            map.put("description", "" + description);

	                            listItem.add(map);
	                            i2++;
	                        }
	                    } else return false;
	                } else return false;
	            } catch (JSONException e) {
	                e.printStackTrace();
	                return false;
	            }
			return true;
		}
		return false;

	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (context != null && Observer != null && Observer.get() != null) {
			// A successful request whose "objects" array is empty still leads to onNoListFound.
			if (success && listItem != null && !listItem.isEmpty()) {
				((GetListPackInterface) Observer.get()).onListFound(listItem);
			} else {
				((GetListPackInterface) Observer.get()).onNoListFound();
			}

		}
	}

	public interface GetListPackInterface {
		public void onListFound(ArrayList<HashMap<String, String>> listItem);

		public void onNoListFound();
	}
}
