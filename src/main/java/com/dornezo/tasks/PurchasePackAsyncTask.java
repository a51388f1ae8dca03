/*
 * Buys an upgrade pack with ingots on a background thread and applies the new limits it returns to
 * the Player singleton. doInBackground POSTs the premium id to the buy endpoint, then copies the
 * ingot count and any radius, max men and max cash fields from the reply. onPostExecute calls the
 * success callback, or the failure callback with the error type and the cost passed in. The
 * listener is held weakly and must be set before execute.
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

public class PurchasePackAsyncTask extends AsyncTask<String, String, Boolean> {

    private static final String TAG = "PurchasePackAsyncTask";

    private String error = "";
    /**
     * Kept only to give the price back through onBuyPackNoSucced.
     */
    private int objectCost = 0;

    private WeakReference<PurchasePackInterface> Observer = null;

    private JSONObject json;
    private Context context;

    public PurchasePackAsyncTask(Context ctxt) {

        context = ctxt;
    }

    public void setListener(PurchasePackInterface ppi) {
        Observer = new WeakReference<PurchasePackInterface>(ppi);
    }

    @Override
    protected Boolean doInBackground(String... arg0) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        Boolean rez = false;
        // Expects arg0[0] as the premium id and arg0[1] as a decimal cost; a non-numeric cost
        // makes parseInt throw NumberFormatException, which is not caught.
        String premiumId = arg0[0];
        objectCost = Integer.parseInt(arg0[1]);

        params.add(new BasicNameValuePair("premiumId", premiumId + ""));

        if (context != null) {
            Player.getInstance();

            JSONParser jsmgr = new JSONParser(context);

            // achat du pack
            json = jsmgr.makeHttpRequest("POST", params, "premium/self/buyObject");

            if (json != null) {
                try {
                    Log.v(TAG, json.toString());
                    // Sending Error
                    if (json.has("error")) {
                        // An error with no "type" is not treated as a failure here; the reply is
                        // then read for "response".
                        if (json.getJSONObject("error").has("type")) {
                            error = json.getJSONObject("error").getString("type");
                            return rez;
                        }
                    }
                    if (json.has("response")) {

                        JSONObject response = json.getJSONObject("response");
                        if (response.has("player")) {
                            // Pack fields are read only when "player" is present.
                            JSONObject jsonPlayer = response.getJSONObject("player");

                            // A missing "nblingots" throws JSONException, so the remaining fields
                            // are skipped and the task fails with an empty error.
                            Player.getInstance().setIngots(jsonPlayer.getInt("nblingots"));

                            if (jsonPlayer.has("radius")) {
                                // The same radius is stored both as the current radius and as the
                                // radius without boost.
                                Player.getInstance().setRadius(jsonPlayer.getInt("radius"));
                                Player.getInstance().setRadiusWithoutBoost(jsonPlayer.getInt("radius"));
                            }
                            // Each limit is optional, so a pack that changes only one of them
                            // leaves the others as they were.
                            if (jsonPlayer.has("maxmen")) {
                                Player.getInstance().setMaxMen(jsonPlayer.getInt("maxmen"));
                            }
                            if (jsonPlayer.has("maxcash")) {
                                Player.getInstance().setMaxCash(jsonPlayer.getInt("maxcash"));
                            }
                        }

                        // Unlike the other purchase tasks, this returns success whenever
                        // "response" exists, even if it has no "player".
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return rez;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Nothing is reported when the context is null or the listener is missing or collected.
        if (context == null || Observer == null || Observer.get() == null)
            return;

        if (success) {
            Observer.get().onBuyPackSucced();
        }
        else {
            Observer.get().onBuyPackNoSucced(error, objectCost);
        }
    }

    public interface PurchasePackInterface {
        void onBuyPackSucced();

        void onBuyPackNoSucced(String error, int currentCost);
    }
}
