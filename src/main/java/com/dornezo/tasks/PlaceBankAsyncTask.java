/*
 * Asks the server to relocate a gang building to new integer coordinates and reports the outcome
 * to a callback. The constructor converts the coordinates to strings and stores the callback
 * weakly. doInBackground posts the building id, lat and long to a relocate URL built from
 * playerId, sets succes only for a reply without a typed error, and turns an error type into a
 * localized message. The String result is always null, since only the fields carry the outcome to
 * onPostExecute.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;
import com.lanretro.dornezo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceBankAsyncTask extends AsyncTask<String, String, String> {


    private Context context;
    private String longi;
    private String lat;
    private int playerId;
    private String buildingId;
    private boolean remove = false;
    /**
     * Starts false, so a null context or a null reply reaches onBankPlaceError.
     */
    private boolean succes = false;
    private String error = "";
    /**
     * Held weakly; a collected callback gets no call at all.
     */
    private WeakReference<PLaceBankInterface> Observer = null;

    public PlaceBankAsyncTask(Context context, int playerId, int latitude, int longitude, String buildingId, PLaceBankInterface callback) {
        this.context = context;
        this.playerId = playerId;
        this.lat = String.valueOf(latitude);
        this.longi = String.valueOf(longitude);
        this.buildingId = buildingId;
        Observer = new WeakReference<>(callback);

    }


    @Override
    protected String doInBackground(String... params) {
        List<NameValuePair> Params = new ArrayList<>();
        // playerId forms the gang path; for example, 7 gives "gangs/7/building/relocate".
        String url = "gangs/" + playerId + "/building/relocate";
        Params.add(new BasicNameValuePair("buildingId", buildingId));
        Params.add(new BasicNameValuePair("lat", lat));
        Params.add(new BasicNameValuePair("long", longi));


        if (context != null) {
            JSONParser jsonDoer = new JSONParser(context);
            JSONObject json = jsonDoer.makeHttpRequest("POST", Params, url);
            if (json != null) {
                // Set to true before parsing, then reset to false on a typed error or a parse
                // failure.
                succes = true;

                try {
                    // A reply without an "error" object is a successful relocation.
                    JSONObject errorObject = json.optJSONObject("error");
                    if (errorObject != null && errorObject.has("type")) {
                        error = errorObject.getString("type");
                        // Only relocate_time_end has its own message; any other type gets the
                        // generic error string.
                        if (error.equals("relocate_time_end"))
                             error = context.getString(R.string.pick_up_time_end);
                        else error = context.getString(R.string.error);
                        succes = false;
                    }
                } catch (JSONException e) {
                    succes = false;
                    e.printStackTrace();
                }
            }

        }
        // The outcome is left in succes and error for onPostExecute to read.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        PLaceBankInterface callback = Observer.get();
        if (callback == null)
            return;
        // error is still empty when the failure came from a null context or a null reply.
        if (succes)
            callback.onBankSuccessfullyPlaced();
        else
            callback.onBankPlaceError(error);
    }

    public interface PLaceBankInterface {
        void onBankSuccessfullyPlaced();
        void onBankPlaceError(String error);
    }
}
