/*
 * Searches the server for players by a name pattern and hands the matches to an observer as
 * PlayerRankingInfo entries. The constructor captures the pattern and an observer held only
 * weakly. doInBackground sends a GET to players/searchByName, passes the response's gangs array to
 * CreateGangUtils, and then builds one entry for each player whose gang SquareSQL returns by id.
 * onPostExecute picks the found or not-found callback from the success flag. rankingInfo, success
 * and dateMessageParsed are instance state written in the background step and read afterwards, so
 * one instance serves one execution.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.model.PlayerRankingInfo;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.utils.CalculeDistance;
import com.dornezo.utils.CreateGangUtils;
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

public class GetPlayerByNameAsyncTask extends AsyncTask<String,String,String> {

    private static final boolean DEBUG = true;
    private Context context = null;
    private static final String TAG = "GetPlayerByNameAsyncTask";
    private String json_url = "players/searchByName";
    private List<PlayerRankingInfo> rankingInfo = null;
    /**
     * Held weakly so a pending task does not keep the observer alive; if it has been collected by
     * the time the task finishes, no callback runs.
     */
    private WeakReference<GetPlayerByNameInterface> Observer = null;
    private SimpleDateFormat formatServer = null;
    /**
     * Read by onPostExecute to choose the callback; it ends true only when the player loop runs to
     * its end without throwing.
     */
    private boolean success = false;

    private String paternUser = "";
    private Date dateMessageParsed;

    public GetPlayerByNameAsyncTask(Context context, GetPlayerByNameInterface observerM, String pseudo) {
        this.context = context;
        Player.getInstance();
        Observer = new WeakReference<>(observerM);
        rankingInfo = new ArrayList<>();
        this.paternUser = pseudo;
        // The pattern quotes CET, so the server's dates must have that literal text between date
        // and time. The times are read in central European time, as the server marks them.
        formatServer = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
        formatServer.setTimeZone(TimeZone.getTimeZone("CET"));
    }

    @Override
    protected String doInBackground(String... params) {
        JSONParser jsonParser = new JSONParser(this.context);
        List<NameValuePair> pairs = new ArrayList<>();
        // String concatenation turns a null pattern into the text "null" instead of failing.
        pairs.add(new BasicNameValuePair("username", "" + paternUser));

        JSONObject json = jsonParser.makeHttpRequest("GET", pairs, json_url);

        JSONArray playerResult = null;
        if (json != null) {
            JSONObject jsonResponse = null;
            try {
                jsonResponse = json.getJSONObject("response");
                // Getting Array of jsonArrayResponse
                playerResult = jsonResponse.getJSONArray("players");

            } catch (JSONException e) {
                e.printStackTrace();
                success = false;
            }

            //Parse GANGS
            try {
                // Gangs are handed over before the player loop, which then looks up each player's
                // gang by id through SquareSQL.
                if (jsonResponse != null && jsonResponse.has("gangs")){
                    JSONArray gangsResult = jsonResponse.getJSONArray("gangs");
                    CreateGangUtils.CreateGangFromJsonArray(gangsResult, context);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                success = false;
            }
            try {
                // looping
                int rank = 0;
                // rank counts every array entry, including players later skipped, so ranks follow
                // the server's order: if the second entry has no gang, the third still gets rank
                // 3. When players could not be read, playerResult is null and this loop throws at
                // once; the catch below absorbs it and success stays false.
                for (int i = 0; i < playerResult.length(); i++) {
                    rank++;
                    String id = playerResult.getJSONObject(i).getString("id");
                    String powerpoints = playerResult.getJSONObject(i).getString("powerpoints");

                    // Cleared for each player so a missing or unparsable date gives null instead
                    // of the previous player's date.
                    dateMessageParsed = null;
                    if (playerResult.getJSONObject(i).has("datelastmove")) {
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
                    if (playerResult.getJSONObject(i).has("coordlat")) {
                        coordLat = playerResult.getJSONObject(i).getDouble("coordlat");
                    }
                    if (playerResult.getJSONObject(i).has("coordlong")) {
                        coordLong = playerResult.getJSONObject(i).getDouble("coordlong");
                    }
                    double distance = 0;
                    // Coordinates arrive as whole numbers scaled by 1E6, so 48856600 becomes
                    // 48.8566 degrees; (0, 0) is treated as no position and leaves the distance at
                    // 0.
                    if (!(coordLat == 0 && coordLong == 0)) {
                        distance = CalculeDistance.calculateDistance((coordLat / 1E6), (coordLong / 1E6),
                                Player.getInstance().getLatPos(),
                                Player.getInstance().getLongPos());
                    }
                    String username = playerResult.getJSONObject(i).getString("username");

                    // Gang JSON field
                    JSONObject gang_json = playerResult.getJSONObject(i).optJSONObject("gang");

                    // A player is added only when the gang object is present and SquareSQL finds
                    // that gang; otherwise the entry is dropped.
                    if (gang_json != null) {
                        int gangID = gang_json.getInt("id");
                        GangCdV2 gang = SquareSQL.getInstance().getGang(context, gangID);
                        if (gang != null) {
                            PlayerRankingInfo player = new PlayerRankingInfo(rank, username, powerpoints, id, gang, distance, dateMessageParsed);
                            rankingInfo.add(player);
                        }
                    } else {
                        success = false;
                    }
                }
                // Any false set earlier inside the loop is replaced here, so finishing the loop is
                // what counts as success.
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    @Override
    protected void onPostExecute(String file_url) {
        // Callbacks run on the UI thread, and only when a context was supplied and the observer is still held.
        GetPlayerByNameInterface observer = Observer.get();
        if (context != null && observer != null) {
            if (success) { //On execute le callback de la data trouvée
                // rankingInfo may be empty when every player was skipped or the array had none;
                // that still goes to onPlayersFound.
                observer.onPlayersFound(rankingInfo);
            } else {
                observer.onNoPlayersFound();
            }
        }
    }


    /**
     * Implemented by the caller; both methods are called from onPostExecute, on the UI thread.
     */
    public interface GetPlayerByNameInterface {
        void onPlayersFound(List<PlayerRankingInfo> listJ);
        void onNoPlayersFound();
    }
}
