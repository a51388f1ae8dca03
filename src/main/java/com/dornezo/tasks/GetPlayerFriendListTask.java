/*
 * Fetches the current player's friend list from players/self/friends and returns it together with
 * the gangs the response describes. doInBackground makes a GET with no parameters and first turns
 * the response's gangs array into GangCdV2 objects in neededGangsList. It then turns each friend
 * that has a gang object into a PlayerCd carrying only that gang's id, and sets success once both
 * steps finish. onPostExecute passes both lists to the weakly held observer, so the matching gang
 * objects travel alongside the friends, or it reports no list when parsing failed.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.Data;
import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.model.ImageBundle;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.PlayerCd;
import com.dornezo.utils.CalculeDistance;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPlayerFriendListTask extends AsyncTask<String, String, String> {

    private Context context;
    private static final String Tag = "GetPlayerFriendListTask";

    /**
     * Raw server reply, kept as a field but read only inside doInBackground.
     */
    private JSONObject json;
    private boolean success = false;
    private SimpleDateFormat formatServer = null;
    /**
     * Shared across loop iterations and reset to null before each friend's date is parsed.
     */
    private Date dateMessageParsed = null;

    private WeakReference<GetPlayerFriendListInterface> Observer = null;
    private List<PlayerCd> rankingInfo = null;
    /**
     * Stays null when the response has no gangs array, and onListFound then receives null for it.
     */
    private List<GangCdV2> neededGangsList = null;

    public GetPlayerFriendListTask(Context context, GetPlayerFriendListInterface obs) {
        this.context = context;
        Observer = new WeakReference<>(obs);
        formatServer = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
        formatServer.setTimeZone(TimeZone.getTimeZone("CET"));
    }

    @Override
    protected String doInBackground(String... params) {

        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        Player.getInstance();
        // Without a context no request is made and success stays false; onPostExecute then calls
        // neither callback because it checks the context too.
        if (context != null) {
            JSONParser jsonParser = new JSONParser(context);

            json = jsonParser.makeHttpRequest("GET", paramsList, "players/self/friends");
            if (json != null) {
                try {

                    JSONObject jsonResponse = json.getJSONObject("response");

                    // Getting Array of jsonArrayResponse
                    JSONArray rankingResult = jsonResponse.getJSONArray("friends");

                    //Parse GANGS
                    try {
                        // A JSONException in this block ends gang parsing early, keeping the gangs
                        // read so far, and friend parsing still goes on.
                        if (jsonResponse.has("gangs")) {
                            JSONArray gangs = jsonResponse.getJSONArray("gangs");

                            neededGangsList = new ArrayList<>();
                            for (int i = 0; i < gangs.length(); i++) {
                                int id = gangs.getJSONObject(i).getInt("id");
                                String tag = gangs.getJSONObject(i).getString("tag");
                                String name = gangs.getJSONObject(i).getString("name");
                                String color = gangs.getJSONObject(i).getString("color");
                                String bcolor = gangs.getJSONObject(i).getString("bordercolor");
                                int icon = gangs.getJSONObject(i).getInt("icon");

                                // The icon id is resolved to an ImageBundle through Data, and the
                                // raw id is also given to the gang.
                                ImageBundle emblem = Data.getInstance().getImageBundleById(icon);

                                // -1 marks a gang whose level the server did not send.
                                int level = -1;
                                if (gangs.getJSONObject(i).has("level")) {
                                    level = gangs.getJSONObject(i).getInt("level");
                                }

                                GangCdV2 neededGang = new GangCdV2(color, bcolor, id, tag, name, emblem, icon);
                                neededGang.setLevel(level);
                                neededGangsList.add(neededGang);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // looping through friend
                    rankingInfo = new ArrayList<PlayerCd>();
                    // np numbers friends in server order and also counts those skipped for lacking
                    // a gang, so numbers can have gaps, such as 1 then 3 when the second friend
                    // has no gang.
                    int np = 0;
                    for (int i = 0; i < rankingResult.length(); i++) {
                        Log.v(Tag, rankingResult.getJSONObject(i).toString());
                        np++;
                        String id = rankingResult.getJSONObject(i).getString("id");
                        String powerpoints = rankingResult.getJSONObject(i).getString("powerpoints");
                        String username = rankingResult.getJSONObject(i).getString("username");
                        dateMessageParsed = null;
                        try {
                            // datelastmove is read without a has check, so a friend without it
                            // throws a JSONException to the outer catch, which ends the parse with
                            // success false; only a badly formatted date is absorbed here, leaving
                            // the date null.
                            dateMessageParsed = formatServer.parse(rankingResult.getJSONObject(i).getString("datelastmove"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        double coordLat = 0;
                        double coordLong = 0;
                        if (rankingResult.getJSONObject(i).has("coordlat")) {
                            coordLat = rankingResult.getJSONObject(i).getDouble("coordlat");
                        }
                        if (rankingResult.getJSONObject(i).has("coordlong")) {
                            coordLong = rankingResult.getJSONObject(i).getDouble("coordlong");
                        }
                        double distance = 0;
                        // Coordinates are scaled by 1E6 as in the other tasks; (0, 0) counts as
                        // unknown and keeps distance at 0.
                        if (!(coordLat == 0 && coordLong == 0)) {
                            distance = CalculeDistance.calculateDistance((coordLat / 1E6), (coordLong / 1E6),
                                    Player.getInstance().getLatPos(),
                                    Player.getInstance().getLongPos());
                        }

                        // Gang JSON field
                        JSONObject gang_json = rankingResult.getJSONObject(i).optJSONObject("gang");

                        if (gang_json != null) {

                            int gangId = gang_json.getInt("id");

                            // The string id is parsed to an int for PlayerCd, and np is passed as
                            // the first argument.
                            PlayerCd player = new PlayerCd(np, gangId, Integer.parseInt(id), distance, powerpoints, username, dateMessageParsed);
                            rankingInfo.add(player);
                        }
                    }
                    success = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String file_url) {

        GetPlayerFriendListInterface obs = Observer.get();
        if (context != null && obs != null) {
            if (success) { //On execute le callback de la data trouvée
                // Both lists are the ones built in doInBackground; the friend list can be empty
                // when no friend had a gang object.
                obs.onListFound(rankingInfo, neededGangsList);
            } else {
                obs.onNoListFound();
            }
        }
    }

    public interface GetPlayerFriendListInterface {
        void onListFound(List<PlayerCd> theList, List<GangCdV2> list);

        void onNoListFound();
    }
}
