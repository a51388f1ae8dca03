/*
 * Fetches the player's locked premium icons from the server on a background thread and hands a
 * listener four lists: unlocked icon numbers, locked icon numbers, unlock costs and record ids.
 * doInBackground fills the lists and returns whether the response held an "objects" array.
 * onPostExecute then runs on the UI thread and calls onListFound or onNoListFound. The listener is
 * held weakly and must be set with setListener before the task finishes, or no callback is made.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetIconListAsyncTask extends AsyncTask<String, String, Boolean> {
	
	
	public interface GetIconListInterface {
        public void onListFound(ArrayList<Integer> listItemUnlocked, ArrayList<Integer> listItemLocked, ArrayList<Integer> listItemUnLockCost, ArrayList<Integer> listItemId);
        public void onNoListFound();
    }
	
	private JSONObject json;
	private Context context;
	private ArrayList<Integer> listItemLocked;
	private ArrayList<Integer> listItemUnLockCost;
	private ArrayList<Integer> listItemUnLocked;
	private ArrayList<Integer> listItemLockId;
	
	/**
	 * Weak, so the task does not keep the listener alive; if it has been collected by the time the
	 * task ends, the result is dropped.
	 */
	private WeakReference<GetIconListInterface> Observer = null;


	public GetIconListAsyncTask(Context context) {
		this.context=context;
	}


	public void setListener(GetIconListInterface Listener) {
		this.Observer = new WeakReference<GetIconListInterface>(Listener);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		List<NameValuePair> paramsToServer = new ArrayList<NameValuePair>();
		paramsToServer.add(new BasicNameValuePair("categorie", "icon"));
		// The lists are created before any request, so a failed run still leaves them empty rather
		// than null.
		listItemLocked = new ArrayList<Integer>();
		listItemUnLocked = new ArrayList<Integer>();
		listItemUnLockCost = new ArrayList<Integer>();
		listItemLockId = new ArrayList<Integer>();
		if(context != null){
			Player.getInstance();
			JSONParser jParser = new JSONParser(context);
			// getting JSON string from URL
			json = jParser.makeHttpRequest("GET", paramsToServer, "premium/self/list");

			if(json != null){

				try {
					Log.v("getIconListAsyncTask;", json.toString());
					if (json.has("response")){
					    JSONObject jResponse = json.getJSONObject("response");
					    if (jResponse.has("objects")) {
                            JSONArray lockedObject = jResponse.getJSONArray("objects");
                            for (int i = 0; i < lockedObject.length(); i++) {

                                // icon number taken from characters 4..6 of the type, without a leading zero
                                String icon = lockedObject.getJSONObject(i).getString("type");
                                String iconCode = "";
                                // Reads characters 4 to 6 and drops only a zero at position 4:
                                // "007" gives "07" and so 7, "012" gives 12, "120" gives 120. The
                                // type must be at least 7 characters of digits there, or charAt or
                                // parseInt throws an exception that the JSONException handler does
                                // not catch.
                                for (int z = 4; z < 7; z++) {
                                    if (icon.charAt(z) != '0' || z > 4) {
                                        iconCode = iconCode + icon.charAt(z);
                                    }
                                }
                                int iconId = Integer.parseInt(iconCode);

                                int iconIdDatabase = lockedObject.getJSONObject(i).getInt("id");
                                int nblingots = lockedObject.getJSONObject(i).getInt("nblingots");


                                // The locked, id and cost lists are parallel: index i in each
                                // describes the same server object.
                                listItemLocked.add(iconId);

                                listItemLockId.add(iconIdDatabase);
                                listItemUnLockCost.add(nblingots);
                            }


                            // Unlocked means every number from 1 to 95 not in the locked list;
                            // contains boxes i, so it compares by value. Locked {3, 7} gives 1, 2,
                            // 4, 5, 6, 8 … 95.
                            for (int i = 1; i < 96; i++) {

                                if (listItemLocked.contains(i) != true) {

                                    listItemUnLocked.add(i);
                                }

                            }

                            return true;
                        }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		// Reached when the context is null, there is no response, "response" or "objects" is
		// absent, or parsing threw.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The list argument order is unlocked, locked, cost, id, which differs from the field
		// declaration order.
		if((context != null)&&(Observer != null)&&(Observer.get()!=null)){
			if (result) {
				Observer.get().onListFound(listItemUnLocked,listItemLocked,listItemUnLockCost, listItemLockId);
			} else {
				Observer.get().onNoListFound();
			}
		}
	}
}
