/*
 * Sends a rally request for the selected map square and updates the local player and square state
 * from the reply. onPreExecute resets the listener's async info and marks the square selected in
 * CityMapsV2Activity as rallying now. doInBackground posts to a rally URL built from integer
 * latitude and longitude parameters, shows any step reward and adds the men won to the player,
 * capped at the maximum. onPostExecute stamps the rally time on success, sets the square's final
 * rally state and then calls the listener.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.events.EventsManager;
import com.dornezo.map.LastAchievementOnMap;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.typesCD.SquareV2Cd;

import interfaces.Interfaces;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OneClickRallyAsyckTask extends AsyncTask<String, String, Boolean> {
    private Context context;

    private static final String Tag = "MapShowPlayerAsyncTask";    /**< Log tag.                      */

    private WeakReference<Interfaces.OneClickRallyInterface> listener;        /**< Our callback interface.       */

    /**
     * Men won, read from the reply; -2 marks a too-soon refusal that is still reported as success.
     */
    private int nbMenWin = 0;

    /**
     * The distanceRatio text from the reply, passed unchanged to the listener; it stays null when
     * absent.
     */
    private String valeurDebug;

    private int latitude = 0;
    private int longitude = 0;

    /**
     * Captured in onPreExecute, so later changes to the static selection do not affect which
     * square this task updates.
     */
    private SquareV2Cd selectedOverlay = null;

    public OneClickRallyAsyckTask(Context context) {
        this.context = context;
    }

    public void setListener(Interfaces.OneClickRallyInterface listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected void onPreExecute() {
        // setListener must be called before execute, because the listener is dereferenced here.
        listener.get().resetAsyncInfo();

        // Requires a selected square; the rally state set on it is replaced in onPostExecute.
        selectedOverlay = CityMapsV2Activity.mSelectedSquare;
        selectedOverlay.setIsPiable(SquareV2Cd.ralliementEnum.rallieNow);
        super.onPreExecute();
    }

    /**
     * Our task that sends the rally request for the given square.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        JSONObject json;
        List<NameValuePair> Params = new ArrayList<>();
        // The params are expected in the order name, latitude, longitude; latitude and longitude
        // must parse as int, or a NumberFormatException leaves this method.
        String playerId = params[0];
        latitude = Integer.parseInt(params[1]);
        longitude = Integer.parseInt(params[2]);

        Params.add(new BasicNameValuePair("name", playerId + ""));
        // For example, latitude 48856600 and longitude 2352200 give the squares prefix, then
        // "48856600/2352200", then the rally suffix.
        String windowUrl = JSonURL.squares + latitude  + "/" + longitude + JSonURL.rally;
        JSONParser jsonDoer = new JSONParser(context);
        json = jsonDoer.makeHttpRequest("POST", Params, windowUrl);

        if (json != null) {
            if (context != null) {
                try {
                    Log.v("OneClickRally", json.toString());
                    boolean hasResponse = json.has("response");
                    // Without a "response" key an empty object is used, so every has() check below
                    // fails and control reaches the error branch.
                    JSONObject response = hasResponse ? json.getJSONObject("response") : new JSONObject();

                    if (hasResponse) {
                        LastAchievementOnMap.getInstance().setLastBadgeWin(response);
                    }

                    if (response.has("reward")) {
                        JSONObject reward = response.getJSONObject("reward");
                        int nb_cristaux = reward.getInt("nbLingots");
                        int cash_reward = reward.getInt("cash");
                        int nbMen = reward.getInt("nbMen");
                        EventsManager.getInstance().showStepResult(nb_cristaux, cash_reward, nbMen);
                    }

                    // The presence of nbMenWin marks success even when its value is zero or
                    // negative.
                    if (response.has("nbMenWin")) {
                        nbMenWin = response.getInt("nbMenWin");
                        if (nbMenWin > 0) {
                            // Caps the total at the maximum; for example, with 90 men, a maximum
                            // of 100 and 15 won, the player gets 100, while 5 won gives 95.
                            if (Player.getInstance().getNbMen() + nbMenWin > Player.getInstance().getMaxMen()) {
                                Player.getInstance().setNbMen(Player.getInstance().getMaxMen());
                            } else {
                                Player.getInstance().setNbMen(Player.getInstance().getNbMen() + nbMenWin);
                            }
                        }
                        if (response.has("distanceRatio")) {
                            valeurDebug = response.getString("distanceRatio");
                        }
                        return true;
                    } else {
                        // Any error type that contains "too_soon" counts as a handled refusal
                        // rather than a failure.
                        if (json.has("error") && json.getJSONObject("error").has("type") && json.getJSONObject("error").getString("type").contains("too_soon")) {
                            nbMenWin = -2;
                            return true;
                        } else {
                            return false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                Log.v("OneClickRally", "contextNull");
                return false;
            }
        } else {
            Log.v("OneClickRally", "jsonNull");
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Runs on the UI thread after doInBackground.
        if(success){
            Player.getInstance().setTimeStampLastRally();
            if (nbMenWin == -1) {
                selectedOverlay.setIsPiable(SquareV2Cd.ralliementEnum.rallieNoMen);
            } else {
                // A too-soon refusal (-2) also lands here, so it marks the square rallieTrue and
                // stamps the rally time.
                selectedOverlay.setIsPiable(SquareV2Cd.ralliementEnum.rallieTrue);
            }
            // The square's state is updated even when the listener is gone; only the callback
            // depends on it.
            if (listener.get() != null)
                listener.get().onSuccessOneClickRally(nbMenWin, latitude, longitude, valeurDebug);
        }else {
            selectedOverlay.setIsPiable(SquareV2Cd.ralliementEnum.rallieFalse);
            if (listener.get() != null)
                listener.get().onNoSuccessOneClickRally();
        }
    }
}
