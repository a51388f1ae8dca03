/*
 * Downloads the player's event reward brackets and rank from "events/self/rewards/rank" in the
 * background and hands them to a weakly held listener. doInBackground fills the prizes and rank
 * fields, which onPostExecute then passes to onGetEventPrizesSuccess. Once the context check
 * passes, every path through doInBackground returns true. A missing, error or partly malformed
 * reply therefore reaches the listener as success, with whatever prizes were parsed and rank 0
 * unless it was set.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.typesCD.EventPrizeCd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEventsPrizesAsyncTask extends AsyncTask<String, String, Boolean> {

    private static final String TAG = GetEventsPrizesAsyncTask.class.getSimpleName();
    private WeakReference<GetEventPrizesInterface> observer = null;
    private List<EventPrizeCd> prizes = null;
    private int rank;

    private Context context;

    public GetEventsPrizesAsyncTask(Context context, GetEventPrizesInterface gepi) {
        this.context = context;
        observer = new WeakReference<>(gepi);
    }

    @Override
    protected Boolean doInBackground(String... params) {

        List<NameValuePair> param = new ArrayList<>();

        if (context == null)
            return false;

        JSONParser jsonParser = new JSONParser(context);
        // Created before the request, so the listener gets a non-null list whenever the context
        // check passes, even when nothing is parsed.
        prizes = new ArrayList<>();

        JSONObject jsonResp = jsonParser.makeHttpRequest("GET", param, "events/self/rewards/rank");

        try {

            if (jsonResp == null)
                return true;

            if(jsonResp.getJSONObject("error").has("type"))
                return true;

            JSONObject response = jsonResp.getJSONObject("response");

            if (response.has("rewards")) {
                JSONArray arrayRewards = response.getJSONArray("rewards");
                for (int i = 0; i < arrayRewards.length(); i++) {
                    JSONObject reward = arrayRewards.getJSONObject(i);
                    // A bracket missing any of the five fields is skipped rather than failing the
                    // whole list.
                    if(!reward.has("lingots") || !reward.has("cash") || !reward.has("nbMen") || !reward.has("beg") || !reward.has("end"))
                        continue;
                    int beg = reward.getInt("beg");
                    int end = reward.getInt("end");
                    int cash = reward.getInt("cash");
                    int nbMen = reward.getInt("nbMen");
                    int lingots = reward.getInt("lingots");

                    // A one-place bracket is labelled by its single rank, so beg 3, end 3 gives
                    // "3"; otherwise beg 4, end 10 gives "4 - 10".
                    if (beg == end)
                        prizes.add(new EventPrizeCd((beg+""), nbMen, lingots, cash));
                    else
                        prizes.add(new EventPrizeCd(beg + " - " + end, nbMen, lingots, cash));
                }
                // Rank is read only when a rewards array is present; otherwise it keeps its
                // default of 0.
                if(response.has("rank"))
                    rank = response.getInt("rank");
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {

        if (observer != null && observer.get() != null) {
            if(success)
                observer.get().onGetEventPrizesSuccess(prizes, rank);
            else
                observer.get().onGetEventPrizeFailed();
        }

        super.onPostExecute(success);
    }

    public interface GetEventPrizesInterface {
        void onGetEventPrizesSuccess(List<EventPrizeCd> prizes, int rank);
        void onGetEventPrizeFailed();
    }
}
