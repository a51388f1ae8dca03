/*
 * Fetches the player's current event step from "events/self/step_v2" on a background thread and
 * spreads it across several shared stores: the EventsManager singleton, static flags on
 * CityMapsV2Activity and the preferences behind MainActivity.mSharedPrefs. doInBackground builds
 * an EventStepCd from the player, reward and event sections and sorts the offered premiums into
 * booster and pack lists. It then stores the step and derives the stuck-screen flag from the stuck
 * end time it has just recorded. All these writes happen inside doInBackground, so they take
 * effect before onPostExecute delivers the two lists to the weakly held listener or signals
 * failure.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.MainActivity;
import com.dornezo.events.EventsManager;
import com.dornezo.helpers.DateHelper;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.typesCD.EventStepCd;
import com.dornezo.typesCD.PremiumCd;
import com.dornezo.utils.DateUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEventsStepAsyncTask extends AsyncTask<String, String, Boolean> {

    private static final String TAG = GetEventsStepAsyncTask.class.getSimpleName();
    private WeakReference<GetEventStepInterface> observer = null;
    /**
     * Stay null unless doInBackground reaches the premium parsing; success is only returned after
     * that point, so the success callback always receives lists.
     */
    private List<PremiumCd> boosters = null;
    private List<PremiumCd> packs = null;

    private Context context;

    public GetEventsStepAsyncTask(Context context, GetEventStepInterface gesi) {
        this.context = context;
        observer= new WeakReference<>(gesi);
    }

    @Override
    protected Boolean doInBackground(String... params) {

        List<NameValuePair> param = new ArrayList<>();

        if(context == null)
            return false;

        JSONParser jsonParser = new JSONParser(context);
        JSONObject jsonResp = jsonParser.makeHttpRequest("GET", param, "events/self/step_v2");

        try {

            if(jsonResp == null)
                return false;

            // A reply without an "error" object throws here and ends in the outer catch with
            // false.
            if(jsonResp.getJSONObject("error").has("type"))
                return false;
            else {
                System.out.println(jsonResp);
                // Starting values kept for any field the reply does not provide.
                EventStepCd eventStepCd = new EventStepCd(0, "", "", -1, 0, 0, 0 , 0, -1 , -1);

                JSONObject response = jsonResp.getJSONObject("response");


                // Infection state is written both to preferences and to EventsManager, and
                // defaults to false when absent.
                if (response.has("isPlayerInfected")){
                    MainActivity.mSharedPrefs.edit().putBoolean("isPlayerInfected",response.getBoolean("isPlayerInfected")).apply();
                    EventsManager.getInstance().setPlayerInfected(response.getBoolean("isPlayerInfected"));
                }
                else
                {
                    MainActivity.mSharedPrefs.edit().putBoolean("isPlayerInfected",false).apply();
                    EventsManager.getInstance().setPlayerInfected(false);
                }
                // While the map's eventEnd flag is set, the rank and point counters keep their
                // previous values.
                if(!CityMapsV2Activity.eventEnd) {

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

                }


                // A missing key resets the static radius to 0 instead of keeping an older value.
                if(response.has("staticRedius")){
                    CityMapsV2Activity.staticRadius = response.getInt("staticRedius");
                }else  CityMapsV2Activity.staticRadius = 0;

                if (response.has("player")) {
                    JSONObject player = response.getJSONObject("player");

                    if (player.has("step"))
                        eventStepCd.setStep(player.getInt("step"));

                    // -1 is stored as the remaining time when the player has no interval.
                    if (player.has("interval"))
                    {
                        eventStepCd.setRemainingTime(player.getInt("interval"));
                    }
                    else
                    {
                        eventStepCd.setRemainingTime(-1);
                    }
                    if (player.has("completion"))
                        eventStepCd.setCompletion(player.getInt("completion"));

                    if (player.has("stepduration"))
                        eventStepCd.setDuration(player.getInt("stepduration"));

                    if (player.has("stepduration"))
                        eventStepCd.setDuration(player.getInt("stepduration"));

                    // Stuck and immune times are reset to empty strings when absent, and the end
                    // times also go to preferences. Without a player object none of these are
                    // touched, so getTimeDifferenceOfStuck then uses the stuck end time from an
                    // earlier run.
                    if(player.has("stuckdatestart")){
                        EventsManager.getInstance().setStuckStartTime(player.getString("stuckdatestart"));
                    }else{
                        EventsManager.getInstance().setStuckStartTime("");
                    }

                    if(player.has("stuckdateend")) {
                        MainActivity.mSharedPrefs.edit().putString("stuckEndDate",player.getString("stuckdateend")).apply();
                        EventsManager.getInstance().setStuckEndTime(player.getString("stuckdateend"));
                    }else{
                        MainActivity.mSharedPrefs.edit().putString("stuckEndDate","").apply();
                        EventsManager.getInstance().setStuckEndTime("");
                    }

                    // True only when both step dates exist; either one alone counts as not
                    // started.
                    if(player.has("datebeginstep") && player.has("dateendstep")){
                        CityMapsV2Activity.isEventStartForMe = true;
                    }else{
                        CityMapsV2Activity.isEventStartForMe = false;
                    }

                    if(player.has("immunedatestart")){
                        EventsManager.getInstance().setImmuneStartTime(player.getString("immunedatestart"));
                    }else{
                        EventsManager.getInstance().setImmuneStartTime("");
                    }

                    if(player.has("immunedateend")) {
                        MainActivity.mSharedPrefs.edit().putString("immuneEndDate",player.getString("immunedateend")).apply();
                        EventsManager.getInstance().setImmuneEndTime(player.getString("immunedateend"));
                    }else{
                        MainActivity.mSharedPrefs.edit().putString("immuneEndDate","").apply();
                        EventsManager.getInstance().setImmuneEndTime("");
                    }
                }

                if(response.has("reward")) {

                    JSONObject reward = response.getJSONObject("reward");
                    // Each reward field is optional and keeps its starting value when absent;
                    // lingots are read from "nbLingots" here.
                    if (reward.has("cash"))
                        eventStepCd.setCash(reward.getInt("cash"));

                    if (reward.has("nbLingots"))
                        eventStepCd.setNbLingots(reward.getInt("nbLingots"));

                    if (reward.has("nbMen"))
                        eventStepCd.setNbMen(reward.getInt("nbMen"));

                }

                // A reply with an event marks for the map that the step API has data.
                if (response.has("event")) {
                    JSONObject event = response.getJSONObject("event");
                    CityMapsV2Activity.isStepApiHaveData = true;

                    if (event.has("descriptionstep"))
                        eventStepCd.setDescriptionStep(event.getString("descriptionstep"));

                } else {
                    Log.e("StepAPiHvaeDtaaFalse","huahai");
                    CityMapsV2Activity.isStepApiHaveData = false;
                    // This clear runs after the infection, stuck and immune values were already
                    // applied above, so it also removes those entries from preferences, while
                    // EventsManager keeps its in-memory copies.
                    MainActivity.mSharedPrefs.edit().clear().apply();
                }

                if(response.has("objective"))
                    eventStepCd.setObjective(response.getInt("objective"));

                if(response.has("objectiveString"))
                    eventStepCd.setObjectiveDesc(response.getString("objectiveString"));



                // Recreated on every run, so a reply without premiums gives empty lists instead of
                // stale ones.
                boosters = new ArrayList<>();
                packs = new ArrayList<>();
                if(response.has("premiums")) {
                    JSONArray premiums = response.getJSONArray("premiums");
                    for (int i = 0; i < premiums.length(); i++) {
                        // An entry with a missing or mistyped field is dropped on its own; the
                        // rest of the array still loads.
                        try {
                            PremiumCd premiumCd = new PremiumCd(premiums.getJSONObject(i).getInt("id"), premiums.getJSONObject(i).getString("type"),
                                    premiums.getJSONObject(i).getInt("nblingots"), premiums.getJSONObject(i).getString("description"));
                            // Any type containing "booster" is a booster; everything else is
                            // treated as a pack.
                            if (premiumCd.getType().contains("booster"))
                                boosters.add(premiumCd);
                            else
                                packs.add(premiumCd);
                        }catch(JSONException e) {
                        }

                    }
                }

                // Stored before the stuck check, which reads only the stuck end time already set
                // above.
                EventsManager.getInstance().setEventStepCd(eventStepCd);
                getTimeDifferenceOfStuck();
                return true;
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return false;
    }

    /**
     * Sets CityMapsV2Activity.isScreenStuck and the "isScreenStuck" preference to the same value.
     * It is true only when a stuck end time is recorded and DateUtil.diffMilli between it and the
     * current calendar is positive; it is false otherwise, including when the end time is empty.
     * Called from doInBackground, so both writes happen on the background thread.
     */
    public void getTimeDifferenceOfStuck(){
        if(!EventsManager.getInstance().getStuckEndTime().equals("")){
            Calendar cal = DateHelper.ConvertFromServerInIndia(EventsManager.getInstance().getStuckEndTime());
            long diff = DateUtil.diffMilli(cal.getTime(), Calendar.getInstance());
            if(diff > 0){
                MainActivity.mSharedPrefs.edit().putBoolean("isScreenStuck",true).apply();
                CityMapsV2Activity.isScreenStuck = true;
                return;
            }else{
                CityMapsV2Activity.isScreenStuck = false;
                String stuckEndDate = MainActivity.mSharedPrefs.getString("stuckEndDate","");
                MainActivity.mSharedPrefs.edit().putBoolean("isScreenStuck",false).apply();
                return;
            }
       }
        CityMapsV2Activity.isScreenStuck = false;
        String stuckEndDate = MainActivity.mSharedPrefs.getString("stuckEndDate","");
        MainActivity.mSharedPrefs.edit().putBoolean("isScreenStuck",false).apply();
    }


    @Override
    protected void onPostExecute(Boolean success) {

        // No callback runs if the listener has been collected.
        if (observer != null && observer.get() != null) {
            if(success)
                observer.get().onGetEventStepSuccess(boosters, packs);
            else
                observer.get().onGetEventStepFailed();
        }


        super.onPostExecute(success);
    }

    public interface GetEventStepInterface {
        void onGetEventStepSuccess(List<PremiumCd> boosters, List<PremiumCd> packs);
        void onGetEventStepFailed();
    }
}
