/*
 * Fetches nearby players from the server and turns them into map entries for other players. The
 * search is centred on a chosen geo point or, failing that, on the player's own position. The
 * background step sends the GET query, records the reply's badge data and handles any gangs sent
 * with it. It then reads each player, skipping the current user and any player whose gang id is
 * not positive or has no local gang record; that gang record supplies the colours, tag, emblem and
 * level copied onto each entry. onPostExecute hands the built list to the listener on success and
 * signals failure otherwise.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.map.LastAchievementOnMap;
import com.dornezo.mapv2.GeoPointV2;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.OtherPlayerCd;
import com.dornezo.utils.CreateGangUtils;
import com.dornezo.utils.SquareSQL;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @class MapShowPlayerV2AsyncTask
 *
 * @brief This class extends an async task in order to retrieve players to display.
 *
 */

public class MapShowPlayerV2AsyncTask extends AsyncTask<String, String, Boolean> {

    /**
     * Held weakly so the task does not keep the listener alive; onPostExecute reads it through
     * get().
     */
    private WeakReference<ShowPlayerInterface> listener;    /**< Our callback interface.             */
    private Context context;                                /**< Our activity's context.             */
    /**
     * Filled in doInBackground and read in onPostExecute; stays null when no reply arrives or the
     * context is null.
     */
    private ArrayList<OtherPlayerCd> enemyOverlayList = null;
    /**
     * Optional centre for the search; when it is null, the player's stored position is sent
     * instead.
     */
    private GeoPointV2 mGeoPoint = null;
    /**
     * Sent unchanged as the radius query parameter, in its Java string form.
     */
    private double radiusDisplay;

    public MapShowPlayerV2AsyncTask(Context context, double radiusDisplay) {
        this.context = context;
        this.radiusDisplay = radiusDisplay;
    }

    /**
     * Must be set before the task completes; if it is left unset, the call in onPostExecute throws
     * and is caught there, so no callback runs.
     */
    public void setListener(ShowPlayerInterface listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Call before execute so that doInBackground, which runs on the worker thread, sees the point.
     */
    public void setGeoPoint(GeoPointV2 geopoint) {
        this.mGeoPoint = geopoint;
    }

    /**
     * Our task that retrieves enemies.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        try {
            List<NameValuePair> Params = new ArrayList<>();
            // With a null context no request is made, and the method falls through to return
            // false.
            if (context != null) {
                JSONParser jsonDoer = new JSONParser(context);
                if (mGeoPoint != null) {

                    // The geo point's coordinates are sent as they come from its E6 getters.
                    Params.add(new BasicNameValuePair("long", mGeoPoint.getLongitudeE6() + ""));
                    Params.add(new BasicNameValuePair("lat", mGeoPoint.getLatitudeE6() + ""));
                    Params.add(new BasicNameValuePair(JSonConstants.radius, radiusDisplay + ""));
                } else {
                    // The player's position is multiplied by 1E6 so that both branches send scaled
                    // coordinates; for example, 2.35 becomes about 2350000.0.
                    Params.add(new BasicNameValuePair("long", (Player.getInstance().getLongPos() * 1E06) + ""));
                    Params.add(new BasicNameValuePair("lat", (Player.getInstance().getLatPos() * 1E06) + ""));
                    Params.add(new BasicNameValuePair(JSonConstants.radius, radiusDisplay + ""));
                }
                // A null reply skips all parsing and ends with false, leaving the list null.
                JSONObject json = jsonDoer.makeHttpRequest("GET", Params, "players/searchOnMap");

                if (json != null) {

                    enemyOverlayList = new ArrayList<>();
                    // A missing "response" or "players" key throws a JSONException, which is
                    // caught below and reported as failure.
                    JSONObject response = json.getJSONObject("response");

                    LastAchievementOnMap.getInstance().setLastBadgeWin(response);

                    JSONArray playerJsonList = response.getJSONArray("players");

                    // Gang data, when present, is handled before the player loop runs its gang
                    // lookups.
                    if (response.has("gangs")) {
                        JSONArray gangJsonList = response.getJSONArray("gangs");
                        CreateGangUtils.CreateGangFromJsonArray(gangJsonList, context);
                    }


                    SquareSQL squareSQL = SquareSQL.getInstance();

                    for (int i = 0; i < playerJsonList.length(); i++) {
                        JSONObject eachPlayerJson = playerJsonList.getJSONObject(i);
                        // The id arrives as a string; a non-numeric value throws, and the whole
                        // task then fails even if some entries were already built.
                        int idFromUser = Integer.parseInt(eachPlayerJson.getString("id"));

                        // The current user is left out of the list.
                        if(Player.getInstance().getIdUser()!=idFromUser) {
                            // Coordinates arrive as scaled strings and are divided by 1E6 below;
                            // for example, "48856600" gives 48.8566.
                            double latFromUser = Double.parseDouble(eachPlayerJson.getString("coordlat"));
                            double lngFromUser = Double.parseDouble(eachPlayerJson.getString("coordlong"));
                            String nameFromUser = eachPlayerJson.getString("username");
                            JSONObject jsonGangFromUser = eachPlayerJson.getJSONObject("gang");
                            String action = "";
                            // The action is optional and defaults to an empty string.
                            if (eachPlayerJson.has("action")) {
                                action = eachPlayerJson.getString("action");
                            }

                            int idGangFromUser = jsonGangFromUser.getInt("id");
                            // A player whose gang id is zero or less, or whose gang is not found
                            // by SquareSQL, gets no entry.
                            if (idGangFromUser > 0) {
                                GangCdV2 gangFromEachUser = squareSQL.getGang(context, idGangFromUser);
                                if (gangFromEachUser != null) {
                                    OtherPlayerCd oPlayer = new OtherPlayerCd();
                                    oPlayer.setEnemyGeoPonint(new GeoPointV2(latFromUser / 1E6, lngFromUser / 1E6));
                                    oPlayer.setAreaColor(gangFromEachUser.getAreaBackgroundColor());
                                    oPlayer.setAreaBorderColor(gangFromEachUser.getAreaBorderColor());
                                    oPlayer.setGangId(idGangFromUser);
                                    oPlayer.setGangName(gangFromEachUser.getGangName());
                                    oPlayer.setGangTag(gangFromEachUser.getGangTag());
                                    oPlayer.setEmblemNumber(gangFromEachUser.getEmblemNumber());
                                    oPlayer.setLevel(gangFromEachUser.getLevel());
                                    oPlayer.setAction(action);
                                    oPlayer.setUsername(nameFromUser);
                                    oPlayer.setEnemyId(idFromUser);
                                    enemyOverlayList.add(oPlayer);
                                }
                            }
                        }
                    }
                    // Returns true even when every player was skipped, so success can carry an
                    // empty list.
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Once the task is done, the result is passed to the listener.
     */

    @Override
    protected void onPostExecute(Boolean resultBoolean) {
        try {
            if (resultBoolean){
            // Runs on the UI thread; a null or collected listener makes this call throw, and the
            // catch below swallows it.
            listener.get().onSuccess(enemyOverlayList);
            } else {
                listener.get().onNoSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @interface ShowPlayerInterface
     *
     * @brief This interface allows us to set a callback in order to receive
     *        asynchronous task's result.
     */

    public interface ShowPlayerInterface {
        void onSuccess(ArrayList<OtherPlayerCd> listPlayers);

        void onNoSuccess();
    }

}// Class END
