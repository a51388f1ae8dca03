/*
 * Asks the server for players near the current position and delivers them to an observer as
 * PlayerRankingInfo entries. doInBackground sends the Player singleton's latitude and longitude to
 * players/searchAround and saves every gang in the response through SquareSQL.addManyGang. Only
 * then does it build entries for players whose gang SquareSQL returns by id, so the saved gangs
 * are in place before the player loop looks them up. Entries carry rank -1, a distance from the
 * player's own position and the last-move date. onPostExecute calls the found callback when
 * success is set and the not-found one otherwise, as long as the context and the weakly held
 * observer still exist.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.Data;
import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.model.ImageBundle;
import com.dornezo.model.PlayerRankingInfo;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.utils.CalculeDistance;
import com.dornezo.utils.SquareSQL;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask -
 * On donne en parametre la position actuelle du joueur
 */
public class GetPlayersAroundMeAsyncTask  extends AsyncTask<String,String,String> {


    /**
     * Always true here, so the verbose logs of the response and of the counts are written on every
     * run.
     */
    private static final boolean DEBUG = true;
    private Context context = null;
    private static final String TAG = "GetClassementAsyncTask";
    /**
     * Captured in the constructor; its latitude and longitude are read when the request is built
     * in doInBackground, not at construction.
     */
    private Player monPlayer = null;
    private String json_url = "players/searchAround";
    private List<PlayerRankingInfo> rankingInfo = null;
    private WeakReference<GetPlayersAroundMeInterface> Observer = null;

    /**
     * Filled from the response's gangs and written to SquareSQL; it is not passed to the observer.
     */
    private ArrayList<GangCdV2> neededGangsList = null;

    private Date dateMessageParsed;
    private SimpleDateFormat formatServer = null;
    private boolean success = false;

    public GetPlayersAroundMeAsyncTask(Context context, GetPlayersAroundMeInterface observerM) {
        this.context = context;
        this.monPlayer = Player.getInstance();
        Observer = new WeakReference<>(observerM);
        rankingInfo = new ArrayList<>();
        neededGangsList = new ArrayList<>();
        formatServer = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
        formatServer.setTimeZone(TimeZone.getTimeZone("CET"));

    }

    @Override
    protected String doInBackground(String... params) {
        JSONParser jsonParser = new JSONParser(this.context);
        List<NameValuePair> pairs = new ArrayList<>();
        // Sent as text made by string concatenation of the values the player holds; the reply's
        // coordinates are divided by 1E6 before being compared with those same values.
        pairs.add(new BasicNameValuePair("lat", ""+monPlayer.getLatPos()));
        pairs.add(new BasicNameValuePair("long", ""+monPlayer.getLongPos()));

        JSONObject json = jsonParser.makeHttpRequest("GET", pairs, json_url);

        JSONArray playerResult = null;
        if (json != null){
            JSONObject jsonResponse = null;
            try {
                // toString(1) indents the logged JSON by one space per level.
                if (DEBUG) Log.v("PLAYER SEARCH AROUND", json.toString(1));
                jsonResponse = json.getJSONObject("response");
                // Getting Array of jsonArrayResponse
                if (jsonResponse.has("players")) {
                    playerResult = jsonResponse.getJSONArray("players");
                }



            } catch (JSONException e) {
                e.printStackTrace();
                success = false;
            }

            //Parse GANGS
            try {
                if (jsonResponse != null && jsonResponse.has("gangs")){
                    JSONArray gangs = jsonResponse.getJSONArray("gangs");
                    for (int i = 0; i < gangs.length(); i++) {
                        int id = gangs.getJSONObject(i).getInt("id");
                        String tag = gangs.getJSONObject(i).getString("tag");
                        String name = gangs.getJSONObject(i).getString("name");
                        String color = gangs.getJSONObject(i).getString("color");
                        String bcolor = gangs.getJSONObject(i).getString("bordercolor");
                        int icon = gangs.getJSONObject(i).getInt("icon");

                        ImageBundle emblem = Data.getInstance().getImageBundleById(icon);
                        int level = -1;
                        if (gangs.getJSONObject(i).has("level")) {
                            level = gangs.getJSONObject(i).getInt("level");
                        }
                        GangCdV2 neededGang = new GangCdV2(color, bcolor, id, tag, name, emblem, icon);
                        neededGang.setLevel(level);
                        neededGangsList.add(neededGang);
                    }

                    // Only a non-empty list is written, so a gangs array with no entries causes no
                    // database call.
                    if(neededGangsList.size() != 0){
                        SquareSQL.getInstance().addManyGang(context,neededGangsList);
                        if (DEBUG) Log.v(TAG, neededGangsList.size() + " Gangs ajoutés");
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                success = false;
            }

            // looping in players array
            if (playerResult != null){
                try {
                    for (int i = 0; i < playerResult.length(); i++) {
                        String id = playerResult.getJSONObject(i).getString("id");
                        String powerpoints = playerResult.getJSONObject(i).getString("powerpoints");

                        // Reset for each player so a missing or unparsable date gives null rather
                        // than the previous player's value.
                        dateMessageParsed = null;
                        if (playerResult.getJSONObject(i).has("datelastmove")){
                            //Format de la date côté serveur

                            try {
                                dateMessageParsed = formatServer.parse(playerResult.getJSONObject(i).getString("datelastmove"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                                success = false;
                            }
                        }

                        double coordLat = 0;
                        double coordLong = 0;
                        if (playerResult.getJSONObject(i).has("coordlat")){
                            coordLat = playerResult.getJSONObject(i).getDouble("coordlat");
                        }
                        if (playerResult.getJSONObject(i).has("coordlong")){
                            coordLong = playerResult.getJSONObject(i).getDouble("coordlong");
                        }

                        double distance = 0;
                        // Coordinates arrive scaled by 1E6, so 48856600 becomes 48.8566 degrees;
                        // (0, 0) means no position and keeps the distance at 0.
                        if (!(coordLat == 0 && coordLong == 0)) {
                            distance = CalculeDistance.calculateDistance((coordLat / 1E6), (coordLong / 1E6),
                                    Player.getInstance().getLatPos(),
                                    Player.getInstance().getLongPos());
                        }
                        String username = playerResult.getJSONObject(i).getString("username");

                        //gang JSON field
                        JSONObject gang_json = playerResult.getJSONObject(i).optJSONObject("gang");

                        if(gang_json != null){
                            int gangID = gang_json.getInt("id");
                            // The gang comes from SquareSQL by id and can be one saved just above;
                            // when it returns null, the player is skipped and logged.
                            GangCdV2 gang = SquareSQL.getInstance().getGang(context,gangID);
                            if (gang != null) {
                                // Entries here get rank -1 rather than a position number.
                                PlayerRankingInfo player = new PlayerRankingInfo(-1, username, powerpoints, id, gang, distance,dateMessageParsed);
                                rankingInfo.add(player);
                            }else {
                                Log.e(TAG, "Player [" + username + "] not displayed because no gang was found for id [" + gangID + "]");
                            }
                        }else {
                            // This false is replaced when the loop ends, so a player missing the
                            // gang object is only logged and skipped.
                            success = false;
                            Log.e(TAG, "Player [" + username + "] not displayed because no gang object was found in xml parsing");
                        }


                    }
                    success = true;
                } catch (Exception e) {
                    // A failure inside the loop, such as a missing id, powerpoints or username,
                    // sets success false; entries added before it stay in rankingInfo but are not
                    // delivered.
                    success = false;
                    e.printStackTrace();
                }
            }

        }
        else {
            if (DEBUG) Log.v("PLAYER SEARCH AROUND", "json null");
            success = false;
        }

        return null;
    }


    @Override
    protected void onPostExecute(String file_url) {
        GetPlayersAroundMeInterface observer = Observer.get();
        if (context != null && observer != null) {
            if (success) { //On execute le callback de la data trouvée
                if (DEBUG) Log.v(TAG, rankingInfo.size() + "Players a renvoyer");

                observer.onClassementPlayerFound(rankingInfo);
            } else {
                observer.onNoClassementPlayerFound();
            }
        }
    }


    public interface GetPlayersAroundMeInterface {
        void onClassementPlayerFound(List<PlayerRankingInfo> listP);
        void onNoClassementPlayerFound();
    }

}
