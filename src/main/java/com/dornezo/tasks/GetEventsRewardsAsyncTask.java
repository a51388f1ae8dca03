/*
 * Loads the player's event reward summary from "events/self/rewards/get" on a background thread,
 * filling an EventRewardsCd and updating rank and point counters on the EventsManager singleton.
 * Parsing is split into separately guarded blocks, so a bad counter or reward object is only
 * printed and the rest still loads. Failures outside those blocks end the task with false. Only
 * success reaches the weakly held listener; there is no failure callback, so a false result is not
 * reported at all.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.events.EventsManager;
import com.dornezo.typesCD.EventRewardsCd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEventsRewardsAsyncTask extends AsyncTask<String, String, Boolean> {

    private WeakReference<GetEventRewardsInterface> observer = null;
    private EventRewardsCd eventRewardsCd;

    private Context context;

    public GetEventsRewardsAsyncTask(Context context , GetEventRewardsInterface geri) {
        this.context = context;
        observer = new WeakReference<>(geri);

    }

    @Override
    protected Boolean doInBackground(String... params) {

        List<NameValuePair> param = new ArrayList<>();

        if (context == null)
            return false;

        JSONParser jsonParser = new JSONParser(context);

        JSONObject jsonResp = jsonParser.makeHttpRequest("GET", param, "events/self/rewards/get");

        if(jsonResp == null)
            return false;
        try {

            if(jsonResp.getJSONObject("error").has("type"))
                return false;
            else {
                JSONObject response = jsonResp.getJSONObject("response");

                // Created only once the reply has passed the error check; onPostExecute hands it
                // out only on success.
                eventRewardsCd = new EventRewardsCd();

                if(response.has("event")) {
                    JSONObject event = response.getJSONObject("event");

                    // An event present without "finaldescription" throws into the outer catch and
                    // fails the whole task.
                    eventRewardsCd.setFinalDescription(event.getString("finaldescription"));
                }

                try {
                    // Each missing counter is reset to 0 rather than left at a value from an
                    // earlier request.
                    if(response.has("rank")){
                        EventsManager.getInstance().setRankOfPlayer(response.getInt("rank"));
                    }else{
                        EventsManager.getInstance().setRankOfPlayer(0);
                    }

                    if(response.has("totalPointReceived")){
                        EventsManager.getInstance().setTotalPointReceived(response.getInt("totalPointReceived"));
                    }else{
                        EventsManager.getInstance().setTotalPointReceived(0);
                    }

                    if(response.has("totalPlayerCount")){
                        EventsManager.getInstance().setTotalPointCount(response.getInt("totalPlayerCount"));
                    }else{
                        EventsManager.getInstance().setTotalPointCount(0);
                    }

                    if(response.has("virusEventClaimed")){
                        EventsManager.getInstance().setVirusSquareCapture(response.getInt("virusEventClaimed"));
                    }else{
                        EventsManager.getInstance().setVirusSquareCapture(0);
                    }


                }catch(Exception e)
                {
                    e.printStackTrace();
                }


                // Guarded separately: a reward object lacking cash, lingots or nbMen stops the
                // remaining setters but does not fail the task, and fields set before the throw
                // keep their values.
                try {

                    if(response.has("reward")){
                        JSONObject reward = response.getJSONObject("reward");

                        eventRewardsCd.setCash(reward.getInt("cash"));
                        eventRewardsCd.setNbLingots(reward.getInt("lingots"));
                        eventRewardsCd.setNbMen(reward.getInt("nbMen"));
                    }

                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Rank is also copied onto the reward object; this sits outside the guarded
                // blocks, so a non-integer rank fails the task.
                if(response.has("rank"))
                    eventRewardsCd.setRank(response.getInt("rank"));


                try {

                    // Runs after the virusEventClaimed step, so when a player object is present
                    // its squarecapture value, or 0 without it, replaces the one set above; for
                    // example, virusEventClaimed 5 with player.squarecapture 2 leaves 2.
                    if(response.has("player")){
                        JSONObject player = response.getJSONObject("player");
                        if(player.has("squarecapture")){
                            EventsManager.getInstance().setVirusSquareCapture(player.getInt("squarecapture"));
                        }else{
                            EventsManager.getInstance().setVirusSquareCapture(0);
                        }
                    }

                }catch (Exception e)
                {
                    e.printStackTrace();
                }

                if(response.has("player")) {
                    if(response.getJSONObject("player").has("step")){
                        eventRewardsCd.setStep(response.getJSONObject("player").getInt("step"));
                    }
                }

                return true;
            }

        } catch (JSONException e) {
            Log.e("eventReward", e.getMessage());
        } catch (Exception e) {
            Log.e("eventReward", e.getMessage());
        }


        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {

        GetEventRewardsInterface geri = observer.get();
        // A collected listener or a failed request produces no callback.
        if(success && geri != null)
            geri.onGetEventRewardsSuccess(eventRewardsCd);
        super.onPostExecute(success);
    }

    public interface GetEventRewardsInterface {
        void onGetEventRewardsSuccess(EventRewardsCd eventRewardsCd) ;
    }

}
