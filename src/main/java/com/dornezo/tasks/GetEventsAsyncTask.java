/*
 * Fetches the current event from the "events/get" endpoint on a background thread, stores it in
 * the EventsManager singleton, and reports the outcome to a weakly held listener on the UI thread.
 * doInBackground parses the reply and records the homezone popup flag in a field that
 * onPostExecute later passes to the listener, together with the check mode given at construction.
 * The check mode decides what is stored: an empty string replaces the whole event, while
 * "checkTimer" only refreshes the remaining time and saves it with the current clock to the
 * activity preferences.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.MainActivity;
import com.dornezo.events.EventsManager;
import com.dornezo.typesCD.EventCd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEventsAsyncTask extends AsyncTask<String, String, Boolean> {

    private static final String TAG = GetEventsAsyncTask.class.getSimpleName();
    /**
     * Held weakly so a pending request does not keep the listener alive; if it has been collected
     * by the time the task finishes, no callback runs.
     */
    private WeakReference<GetEventInterface> observer = null;
    private boolean isSetHomezonePopup = false;

    /**
     * Chooses the storage mode in doInBackground and is echoed to onGetEventSuccess; any value
     * other than "" or "checkTimer" still stores the event id and reports success, but stores
     * nothing else.
     */
    private String check = "";

    private Context context;

    public GetEventsAsyncTask(Context context , GetEventInterface gei, String check) {
        this.context = context;
        this.observer = new WeakReference<>(gei);
        this.check = check;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        List<NameValuePair> param = new ArrayList<>();

        if (context == null)
            return false;

        JSONParser jsonParser = new JSONParser(context);
        JSONObject jsonResp = jsonParser.makeHttpRequest("GET", param, "events/get");

        if(jsonResp == null)
            return false;
        try {
            // getJSONObject throws when "error" is missing, which lands in the outer catch and
            // yields false, so every reply must carry an error object; one holding a "type" key
            // marks a server-side failure.
            if(jsonResp.getJSONObject("error").has("type"))
                return false;
            else {


                JSONObject response = jsonResp.getJSONObject("response");

                if(response.has("isSetHomezonePopup")) {
                    isSetHomezonePopup = response.getBoolean("isSetHomezonePopup");
                }

                if (response.has("event")) {
                    JSONObject event = response.getJSONObject("event");
                    try {
                        // Left at -1 when the event carries no "interval" key.
                        long interval = -1;
                        if (event.has("interval"))
                            interval = event.getLong("interval");

                        EventCd eventCd = new EventCd(event.getInt("id"), event.getString("name"), event.getString("description"),
                                response.getInt("finalReward"), event.getLong("eventduration"), interval);

                        EventsManager.getInstance().setEventId(event.getInt("id"));
                        if (check.equals("")) {

                            EventsManager.getInstance().setEventCd(eventCd);
                            Log.e("EventIdPrint", " nj "+ event.getInt("id") );
                        }else if(check.equals("checkTimer")){
                            // Writes the remaining time alongside the moment it was read. A
                            // non-JSON exception in this branch skips the inner catch and reaches
                            // the outer one, so the task returns false.
                            SharedPreferences mPrefs = MainActivity.thisActivity.getPreferences(Context.MODE_PRIVATE);
                            SharedPreferences.Editor mSharedPrefsEditor = mPrefs.edit();
                            EventsManager.getInstance().getEventCd().setRemainingTime(eventCd.getRemainingTime());
                            mSharedPrefsEditor.putLong("remainingTime",eventCd.getRemainingTime());
                            mSharedPrefsEditor.putLong("date", System.currentTimeMillis());
                            mSharedPrefsEditor.apply();

                        }

                        return true;
                    } catch (JSONException e) {
                        // Malformed event fields fall through to the final return false instead of
                        // reporting success.
                        Log.v(TAG, e.toString());
                    }
                }
                else {
                    // No active event: every entry behind MainActivity.mSharedPrefs is wiped and
                    // the task falls through to return false.
                    MainActivity.mSharedPrefs.edit().clear().apply();
                }
            }

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {

        GetEventInterface gei = observer.get();
        if (gei == null) {
            super.onPostExecute(success);
            return;
        }
        // Success passes the check mode back, so the listener can tell a full load from a timer
        // refresh.
        if(success)
            gei.onGetEventSuccess(check, isSetHomezonePopup);
        else
            gei.onGetEventFailed();

        super.onPostExecute(success);
    }

    public interface GetEventInterface {
        void onGetEventSuccess(String check, Boolean isSetHomeZonePopup) ;
        void onGetEventFailed() ;
    }


}
