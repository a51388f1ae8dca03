/*
 * Requests the "ward" category of premium objects from "premium/self/list" in the background. Each
 * object is turned into a string map that includes radius, power and duration attributes. The
 * outcome is reported to a weakly held listener on the UI thread. doInBackground fills the
 * listItem field and returns a flag that onPostExecute uses to pick the callback. Unlike the pack
 * task, a successful empty list is passed to onListFound. Exceptions thrown by the listener's
 * callbacks are caught and printed.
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

public class GetListWardsAsyncTask extends AsyncTask<String, String, Boolean> {

    private static final String TAG = "GetListWardsAsyncTask";
    /**
     * Weak so the task does not keep the listener alive; setListener must have been called before
     * the task finishes or no callback runs.
     */
    private WeakReference<GetListWardsInterface> Observer = null;
    private ArrayList<HashMap<String, String>> listItem;
    private JSONObject json;
    private Context context;

    public GetListWardsAsyncTask(Context context) {
        this.context = context;
    }

    public void setListener(GetListWardsInterface listener) {
        Observer = new WeakReference<GetListWardsInterface>(listener);
    }

    @Override
    protected Boolean doInBackground(String... args) {

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("categorie", "ward"));
            listItem = new ArrayList<HashMap<String, String>>();

            // With a null context no request is made, json stays null and the method reaches the
            // final return false.
            if (context != null) {
                Player.getInstance();
                json = new JSONParser(context).makeHttpRequest("GET", params,
                        "premium/self/list");
            }

            if (context != null && json != null) {
                // Logs the whole raw response at verbose level.
                Log.v(TAG, json.toString());
                if (json.has("response")) {
                    JSONObject response = json.getJSONObject("response");
                    if (response.has("objects")) {
                        JSONArray wards = response.getJSONArray("objects");

                        // One map per element of "objects"; a missing "type", "id" or "nblingots"
                        // throws JSONException, caught below, and the task returns false.
                        for (int i2 = 0; i2 < wards.length(); i2++) {
                            String type = wards.getJSONObject(i2).getString("type");
                            int idObject = wards.getJSONObject(i2).getInt("id");
                            int cost = wards.getJSONObject(i2).getInt("nblingots");
                            String description = "Pas de description";
                            // Only presence is checked here, so whatever string the server sends
                            // replaces the default.
                            if (wards.getJSONObject(i2).has("description")) {
                                description = wards.getJSONObject(i2).getString(
                                        "description");
                            }

                            HashMap<String, String> map = new HashMap<String, String>();
                            // Defaults used when attributes or a key are absent: a ward with no
                            // attributes yields "0", "0.0" and "0".
                            double power = 0.0;
                            int radius = 0;
                            int duration = 0;
                            if (wards.getJSONObject(i2).has("attributes")) {
                                JSONObject attributes;
                                attributes = wards.getJSONObject(i2)
                                        .getJSONObject("attributes");
                                if (attributes.has("radius"))
                                    radius = attributes.getInt("radius");
                                if (attributes.has("powerpoints"))
                                    power = attributes.getDouble("powerpoints");
                                if (attributes.has("duration"))
                                    duration = attributes.getInt("duration");
                            }

                            map.put("radius", "" + radius);
                            map.put("power", "" + power);
                            map.put("duration", "" + duration);

                            map.put("type", "" + type);
                            map.put("idObject", "" + idObject);
                            map.put("objectCost", "" + cost);

                            map.put("description", "" + description);

                            listItem.add(map);
                        }
                    } else
                        return false;
                } else
                    return false;

                // Returns true even when "objects" is an empty array.
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;

    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (context != null && Observer != null && Observer.get() != null) {
            try {
                if (success) {
                    // listItem is assigned before any parsing, so on success this branch is taken
                    // even for an empty list.
                    if (listItem != null)
                        ((GetListWardsInterface) Observer.get()).onListFound(listItem);
                    else
                        ((GetListWardsInterface) Observer.get()).onNoListFound();

                } else {
                    ((GetListWardsInterface) Observer.get()).onNoListFound();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface GetListWardsInterface {
        public void onListFound(ArrayList<HashMap<String, String>> listItem);

        public void onNoListFound();
    }
}
