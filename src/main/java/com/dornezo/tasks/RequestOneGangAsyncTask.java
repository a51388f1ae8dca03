/*
 * Fetches one gang's details from the server in the background, parses the JSON into fields, a
 * member list and gang building objects, then on the UI thread builds a GangCdV2, saves it through
 * SquareSQL and passes it to the listener. The request path depends on the traitor flag and on
 * whether the id is the player's own gang. The constructor clears BuildingManager's gang buildings
 * and doInBackground adds back one per building type present, so the clearing happens once per
 * task, before its request. doInBackground fills the fields that onPostExecute reads, and also
 * updates banker and traitor-leader state on the Player singleton.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.Data;
import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.batiments.BuildingManager;
import com.dornezo.model.ImageBundle;
import com.dornezo.typesCD.GangBatimentCd;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.utils.SquareSQL;
import com.lanretro.dornezo.R;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestOneGangAsyncTask extends AsyncTask<String, String, Boolean> {
    private final String Tag = "RequestOneGangAsyncTask";
    /**
     * Built only in onPostExecute, and only when doInBackground returned true.
     */
    private GangCdV2 monGang = null;
    private Context context = null;
    /**
     * Default to empty strings; the description keeps "" when the gang JSON has no description
     * key.
     */
    private String gangName = "", gangTag = "", gangDescription = "";
    private int gangIconId;
    private String gangColor;
    private String gangBorderColor;
    /**
     * Kept as the server's string and passed unchanged to onGangFound; stays "0" when the gang
     * JSON lacks nbsquares.
     */
    private String nbSquares = "0";
    private boolean is_trahison;
    /**
     * Count of applying players read from the response root; stays 0 when absent.
     */
    private int nbDemandes = 0;
    /**
     * -1 marks a value the response did not send; all four go to setMafiaPoints as they are.
     */
    private int mafiapoints = -1, level = -1, pointsLastLevel = -1, pointsNextLevel = -1;
    private String relation = "";
    /**
     * Starts as the requested gang id; doInBackground overwrites it with the gang id found in each
     * parsed building, and onPostExecute passes the final value to GangCdV2.
     */
    private int gang_id;
    /**
     * Held weakly so the task does not keep the listener reachable; onPostExecute reads it through
     * get().
     */
    private WeakReference<RequestOneGangListener> listener;
    /**
     * One map per member, keyed by strings such as id, player, title and status, ordered with the
     * leader first as built in the player loop.
     */
    private ArrayList<HashMap<String, String>> pseudoList;
    /**
     * The quoted 'CET' is matched as literal text between date and time; parsed times use the
     * device's default time zone. SimpleDateFormat is not thread-safe, and this instance is only
     * used from doInBackground.
     */
    private SimpleDateFormat formatServer = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
    /**
     * Set at the start of doInBackground; used for the request path and the no-gang fallback name.
     */
    private Player playerClass = null;
    /**
     * Stays 0 when the gang JSON has no points key.
     */
    private int points;

    public RequestOneGangAsyncTask(Context context, boolean is_trahison_, int gang_id) {
        this.context = context;
        this.is_trahison = is_trahison_;
        this.gang_id = gang_id;
        // Runs on the constructing thread, so the refill in doInBackground starts from an empty
        // set; if the request then fails, the set stays empty.
        BuildingManager.getInstance().removeGangsBuilding();
    }

    /**
     * Must be called before the task completes, since onPostExecute reads the listener without
     * checking that it was set.
     */
    public void setListener(RequestOneGangListener listener) {
        this.listener = new WeakReference<RequestOneGangListener>(listener);
    }

    /**
     * The varargs are not read; every input comes from the constructor. Returns false when the
     * request yields no JSON or a JSONException is thrown, true otherwise, including a response
     * with no gang.
     */
    protected Boolean doInBackground(String... values) {

        // Sent empty: the GET selects the gang by its path alone.
        ArrayList<NameValuePair> paramsRequest = new ArrayList<NameValuePair>();
        pseudoList = new ArrayList<HashMap<String, String>>();

        Log.v(Tag, "Trahison :  " + this.is_trahison);

        JSONObject json;
        String pathGangRequest = "";
        playerClass = Player.getInstance();

        // Traitor requests ignore gang_id; otherwise the player's own gang uses the self path and
        // any other id is appended, so gang_id 17 gives gangs/17.
        if (is_trahison) {
            pathGangRequest = "gangs/trahison";
        } else {
            if (this.gang_id == playerClass.getGangId()) {
                pathGangRequest = "gangs/self";
            } else {
                pathGangRequest = "gangs/" + gang_id;
            }
        }

        json = new JSONParser(this.context).makeHttpRequest("GET", paramsRequest, pathGangRequest);   // On lance la requete et on recoit ce qu'il faut

        if (json != null) {
            try {
                // toString(1) indents by one space and can throw JSONException, which ends the
                // task with false.
                Log.v(Tag, json.toString(1));
                Date jsonDate = new Date();
                if (json.has("date")) {
                    try {
                        // The server date is in seconds and Date takes milliseconds, so 2 becomes
                        // 2000; a missing or unreadable value falls back to the current time.
                        // jsonDate is later given to each own-gang building.
                        long dateToLong = json.getLong("date") * 1000;
                        jsonDate = new Date(dateToLong);
                    } catch (Exception e) {
                        jsonDate = new Date(System.currentTimeMillis());
                    }
                } else {
                    jsonDate = new Date(System.currentTimeMillis());
                }

                // getJSONObject throws when response is missing, so such a reply returns false.
                JSONObject response = json.getJSONObject("response");
                // Banker flags go straight onto the Player singleton, whether or not a gang
                // follows in the response.
                if (response.has("bank")) {
                    JSONObject bank = response.getJSONObject("bank");
                    if (bank.has("isBankerAssigned")) {
                        Player.getInstance().setBankerAssigned(bank.getBoolean("isBankerAssigned"));
                    }
                    if (bank.has("dateBankerAssign")) {
                        Player.getInstance().setDateBankerAssigned(bank.getString("dateBankerAssign"));
                    }
                }
                if (response.has("gang")) {
                    JSONObject gang = response.getJSONObject("gang");
                    // relation is read from the response root, not from the gang object.
                    if (response.has("relation")) {
                        this.relation = response.getString("relation");
                    }
                    final int id_gang = gang.getInt("id");
                    if (gang.has("nbsquares")) {
                        this.nbSquares = gang.getString("nbsquares");
                    }
                    // name and tag are required: a missing key throws JSONException and the task
                    // returns false, while Player updates made above stay applied.
                    this.gangName = gang.getString("name");

                    this.gangTag = gang.getString("tag");
                    if (gang.has("description")) {
                        this.gangDescription = gang.getString("description");
                    }
                    if (gang.has("points")) {
                        this.points = gang.getInt("points");
                    }
                    if (gang.has("mafiapoints")) {
                        mafiapoints = gang.getInt("mafiapoints");
                    }
                    if (gang.has("level")) {
                        level = gang.getInt("level");
                    }

                    // Level bounds come from the response root and are only read when a gang is
                    // present; without them both fields stay -1.
                    if (response.has("gangleveldetails")) {
                        JSONObject levelDetails = response.getJSONObject("gangleveldetails");
                        if (levelDetails.has("pointsLastLevel")) {
                            pointsLastLevel = levelDetails.getInt("pointsLastLevel");
                        }
                        if (levelDetails.has("pointsToReach")) {
                            pointsNextLevel = levelDetails.getInt("pointsToReach");
                        }
                    }

                    // leader.id is required; it decides which member is placed first and the
                    // traitor-leader flag.
                    JSONObject leader = gang.getJSONObject("leader");
                    int id_Leader = leader.getInt("id");

                    if (response.has("nbApplyingPlayers")) {
                        this.nbDemandes = response.getInt("nbApplyingPlayers");
                    }

                    // The traitor-leader flag is written only for traitor requests, true when the
                    // current user leads; other requests leave it unchanged.
                    if (this.is_trahison && (id_Leader == Player.getInstance().getIdUser())) {
                        Player.getInstance().setIsLeaderTrahison(true);
                    } else if (this.is_trahison && (id_Leader != Player.getInstance().getIdUser())) {
                        Player.getInstance().setIsLeaderTrahison(false);
                    }

                    // The icon id arrives as a string and is converted to the int that
                    // onPostExecute uses to look up the ImageBundle.
                    this.gangIconId = Integer.parseInt(gang.getString("icon"));
                    this.gangColor = gang.getString("color");
                    // Colours stay as the server's strings; GangCdV2 receives them unchanged.
                    this.gangBorderColor = gang.getString("bordercolor");
                    JSONArray tableauPlayer = gang.getJSONArray("players");

                    // The current user's own investments, one per building type; they stay 0 when
                    // the user is not in the player list or a key is missing, and feed the
                    // building constructors below.
                    long investDollarChef = 0;
                    long bankinvestdollars = 0;
                    long casinoinvestdollars = 0;

                    for (int i = 0; i < tableauPlayer.length(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put("id", tableauPlayer.getJSONObject(i).getString("id"));

                        // Ids are compared as strings, so the user's int id 42 matches "42" but
                        // not "042".
                        if (tableauPlayer.getJSONObject(i).getString("id").equals("" + Player.getInstance().getIdUser())) {
                            if (tableauPlayer.getJSONObject(i).has("investdollars")) {
                                investDollarChef = tableauPlayer.getJSONObject(i).getLong("investdollars");
                            }

                            if (tableauPlayer.getJSONObject(i).has("casinoinvestdollars")) {
                                casinoinvestdollars = tableauPlayer.getJSONObject(i).getLong("casinoinvestdollars");
                            }

                            if (tableauPlayer.getJSONObject(i).has("bankinvestdollars")) {
                                bankinvestdollars = tableauPlayer.getJSONObject(i).getLong("bankinvestdollars");
                            }

                        }

                        if (tableauPlayer.getJSONObject(i).has("coordlat")) {
                            map.put("coordlat", tableauPlayer.getJSONObject(i).getString("coordlat"));
                        }
                        if (tableauPlayer.getJSONObject(i).has("coordlong")) {
                            map.put("coordlong", tableauPlayer.getJSONObject(i).getString("coordlong"));
                        }
                        if (tableauPlayer.getJSONObject(i).has("datelastmove")) {
                            map.put("datelastmove", tableauPlayer.getJSONObject(i).getString("datelastmove"));
                        }
                        if (tableauPlayer.getJSONObject(i).has("powerpoints")) {
                            map.put("powerpoints", tableauPlayer.getJSONObject(i).getString("powerpoints"));
                        }
                        if (tableauPlayer.getJSONObject(i).has("nbmafiapoints")) {
                            // The member map stores the server's nbmafiapoints under the key
                            // mafiapoints.
                            map.put("mafiapoints", tableauPlayer.getJSONObject(i).getString("nbmafiapoints"));

                        }

                        // Read from investweeklydollars but stored as playerinvestdollars; an
                        // absent value is stored as "0", and ingots below work the same way.
                        int playerinvestdollars = 0;
                        if (tableauPlayer.getJSONObject(i).has("investweeklydollars")) {
                            playerinvestdollars = tableauPlayer.getJSONObject(i).getInt("investweeklydollars");
                        }
                        map.put("playerinvestdollars", "" + playerinvestdollars);

                        int playerinvestingots = 0;
                        if (tableauPlayer.getJSONObject(i).has("investingots")) {
                            playerinvestingots = tableauPlayer.getJSONObject(i).getInt("investingots");
                        }
                        map.put("playerinvestingots", "" + playerinvestingots);

                        // username is required; a member without it ends the task with false.
                        map.put("player", tableauPlayer.getJSONObject(i).getString("username"));
                        int playerid = tableauPlayer.getJSONObject(i).getInt("id");
                        // Roles are tested as leader, banker, adjoint, recruit, plain member, and
                        // the first match wins. The leader goes to index 0, an adjoint to index 1,
                        // the rest to the end, so order depends on arrival: member A, leader L,
                        // adjoint D gives [L, D, A], but A, D, L gives [L, A, D].
                        if (playerid == id_Leader) {
                            // title holds a localized label with a trailing space, while status
                            // holds a fixed English value that does not depend on locale.
                            map.put("title", this.context.getString(R.string.chef) + " ");
                            map.put("status", "Leader");
                            pseudoList.add(0, map);
                        } else if (tableauPlayer.getJSONObject(i).has("isbanker")
                                && tableauPlayer.getJSONObject(i).getBoolean("isbanker")) {
                            map.put("title", this.context.getString(R.string.banker) + " ");
                            map.put("status", "Banker");
                            pseudoList.add(map);

                        } else if (tableauPlayer.getJSONObject(i).has("isadjoint")
                                && tableauPlayer.getJSONObject(i).getBoolean("isadjoint")) {
                            map.put("title", this.context.getString(R.string.adjoint) + " ");
                            // Index 1 needs at least one entry, so an adjoint arriving into an
                            // empty list is appended; a later leader then pushes it to index 1.
                            if (pseudoList.isEmpty()) {
                                map.put("status", "Adjoint");
                                pseudoList.add(map);
                            } else {
                                map.put("status", "Adjoint");
                                pseudoList.add(1, map);
                            }

                        } else if (tableauPlayer.getJSONObject(i).has("rank")
                                && tableauPlayer.getJSONObject(i).getString("rank").equals("recruit")) {
                            map.put("title", this.context.getString(R.string.recruit) + " ");
                            map.put("status", "Recruit");
                            pseudoList.add(map);

                        } else {
                            map.put("title", "");
                            map.put("status", "");
                            pseudoList.add(map);
                        }

                    }
                    // i values 0, 1 and 2 select mansion, casino and bank; a type is skipped
                    // unless the response has that key with a building object inside.
                    for (int i = 0; i < 3; i++) {
                        GangBatimentCd building;
                        String typeOfBuilding = i == 0 ? "mansion" : (i == 1 ? "casino" : "bank");
                        JSONObject buildingJson;
                        if (response != null && response.has(typeOfBuilding) && response.getJSONObject(typeOfBuilding).has("building")) {
                            buildingJson = response.getJSONObject(typeOfBuilding).getJSONObject("building");
                            // Buildings are read in full detail when gang_id matches the player's
                            // gang, otherwise with the reduced constructor below.
                            if (gang_id == Player.getInstance().getGangId()) {

                                // These keys are required; a missing one throws and ends the task
                                // with false, with buildings from earlier passes already added to
                                // BuildingManager.
                                int buildingId = buildingJson.getInt("id");
                                gang_id = buildingJson.getJSONObject("gang").getInt("id");
                                long coordLat = buildingJson.getLong("coordlat");
                                long coordLong = buildingJson.getLong("coordlong");
                                int lvl = buildingJson.getInt("level");
                                int currentinvest = buildingJson.getInt("currentinvest");
                                int currentIngots = buildingJson.getInt("currentingots");
                                boolean isactive = buildingJson.getBoolean("isactive");
                                boolean destroy = buildingJson.getBoolean("destroy");
                                // Optional keys default to false, "" or 0.
                                boolean isBankPlaced = buildingJson.has("isbankplaced") ? buildingJson.getBoolean("isbankplaced") : false;


                                String hiddenStartdate = buildingJson.has("hiddenstartdate") ? buildingJson.getString("hiddenstartdate") : "";
                                String hiddenEndate = buildingJson.has("hiddenenddate") ? buildingJson.getString("hiddenenddate") : "";
                                String bankRelocation = buildingJson.has("datebankrelocate") ? buildingJson.getString("datebankrelocate") : "";
                                String attacktime = buildingJson.has("datebuildingattack") ? buildingJson.getString("datebuildingattack") : "";
                                String relocatedateEnd = buildingJson.has("relocateenddate") ? buildingJson.getString("relocateenddate") : "";
                                String relocatedateStart = buildingJson.has("relocatestartdate") ? buildingJson.getString("relocatestartdate") : "";
                                int nbrelocation = buildingJson.has("relocatecount") ? buildingJson.getInt("relocatecount") : 0;
                                Date DateBeginninBat = new Date();
                                Date DateEndInBat = new Date();
                                Date dateCreationBat = new Date();
                                Date dateDesactivationBat = new Date();
                                // The four dates share one try, so a ParseException stops the
                                // rest: if datebegin fails, dateend, datedesactivation and
                                // datecreation keep the current time. A missing datecreation
                                // raises JSONException, which this catch does not handle.
                                try {

                                    if (buildingJson.has("datebegin")) {
                                        String temp = buildingJson.getString("datebegin");
                                        DateBeginninBat = formatServer.parse(temp);

                                    }

                                    if (buildingJson.has("dateend")) {
                                        String temp = buildingJson.getString("dateend");
                                        DateEndInBat = formatServer.parse(temp);

                                    }

                                    if (buildingJson.has("datedesactivation")) {
                                        String temp = buildingJson.getString("datedesactivation");
                                        dateDesactivationBat = formatServer.parse(temp);

                                    }

                                    String temp = buildingJson.getString("datecreation");
                                    dateCreationBat = formatServer.parse(temp);

                                } catch (ParseException e1) {
                                    e1.printStackTrace();
                                }
                                // Kept as the server's string, "0" when absent.
                                String isActiveCount = "0";
                                if (buildingJson.has("isactivecount")) {
                                    isActiveCount = buildingJson.getString("isactivecount");
                                }
                                // The investment argument is the player's day total in this
                                // building: bank, casino or mansion.
                                building = new GangBatimentCd(
                                        buildingId,
                                        typeOfBuilding,
                                        gang_id,
                                        coordLat,
                                        coordLong,
                                        lvl,
                                        currentinvest,
                                        (typeOfBuilding.equals("bank") ? bankinvestdollars : (typeOfBuilding.equals("casino") ? casinoinvestdollars : investDollarChef))/*investdollars*/,
                                        isactive,
                                        destroy,
                                        DateBeginninBat,
                                        DateEndInBat,
                                        dateCreationBat,
                                        jsonDate,
                                        dateDesactivationBat,
                                        isBankPlaced,
                                        hiddenStartdate,
                                        hiddenEndate,
                                        bankRelocation,
                                        nbrelocation,
                                        attacktime,
                                        currentIngots,
                                        relocatedateStart,
                                        relocatedateEnd,
                                        isActiveCount);

                                // The revenge gang's colours are hex strings parsed to ints, so
                                // "0000FF" becomes 255.
                                if (buildingJson.has("gangrevenge")) {
                                    JSONObject gangrevenge = buildingJson.getJSONObject("gangrevenge");
                                    int id = gangrevenge.getInt("id");
                                    int icon = gangrevenge.getInt("icon");
                                    int bordercolor = Integer.parseInt(gangrevenge.getString("bordercolor"), 16);
                                    int color = Integer.parseInt(gangrevenge.getString("color"), 16);
                                    int glevel = gangrevenge.getInt("level");
                                    building.setGangRevenge(id, icon, bordercolor, color, glevel);
                                }
                                // InvestorInfos sits at the response root, so the same values go
                                // onto every own-gang building.
                                if (response.has("InvestorInfos")) {
                                    JSONObject investorinfo = response.getJSONObject("InvestorInfos");
                                    boolean canInvest = investorinfo.getBoolean("selfCanInvest");
                                    int nbInvestors = investorinfo.getInt("nbInvestors");
                                    building.setCurrentInvestors(canInvest, nbInvestors);
                                }
                                // Added only after all optional setters have run, so the manager
                                // receives the finished object.
                                BuildingManager.getInstance().addGangBuildings(building);

                            } else {
                                int id = buildingJson.getInt("id");
                                gang_id = buildingJson.getJSONObject("gang").getInt("id");
                                // level is optional here and defaults to 0.
                                int lvl = buildingJson.has("level") ? buildingJson.getInt("level") : 0;
                                boolean isactive = buildingJson.getBoolean("isactive");
                                boolean destroy = buildingJson.getBoolean("destroy");
                                String isactiveCount = buildingJson.has("isactivecount") ? buildingJson.getString("isactivecount") : "0";
                                building = new GangBatimentCd(id, typeOfBuilding, gang_id, lvl, isactive, destroy, isactiveCount);
                                // spyReport is read from the response root and copied onto every
                                // other-gang building; a bad or missing datelastupdate keeps the
                                // current time, while player, username and rank are required.
                                if (response.has("spyReport")) {
                                    JSONObject spyReport = response.getJSONObject("spyReport");
                                    String username = spyReport.getJSONObject("player").getString("username");
                                    String rank = spyReport.getJSONObject("player").getString("rank");
                                    Date dateReport = new Date();

                                    try {
                                        dateReport = formatServer.parse(spyReport.getString("datelastupdate"));
                                    } catch (Exception e) {

                                    }

                                    building.setSpying(username, rank, dateReport);
                                }
                                // Coordinates are set only when both are present; otherwise the
                                // reduced constructor's values stand.
                                if (buildingJson.has("coordlong") && buildingJson.has("coordlat")) {
                                    building.setLatitude(buildingJson.getLong("coordlat"));
                                    building.setLongitude(buildingJson.getLong("coordlong"));
                                }
                                BuildingManager.getInstance().addGangBuildings(building);
                            }


                        }

                    }

                } else {
                    // No gang in the response: the player is alone in a traitor gang
                    this.gangName = "Gang traitre de " + playerClass.getUserName();
                    // Placeholder appearance: icon 0 and colours in the same six-hex-digit string
                    // form that server colours use.
                    this.gangTag = "";
                    this.gangIconId = 0;
                    this.gangColor = "000000";
                    this.gangBorderColor = "000000";
                    // This single map has only the player key, with the localized leader label
                    // after the name, unlike server-built entries that also carry id, title and
                    // status.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("player", playerClass.getUserName() + " " + this.context.getString(R.string.chef));
                    pseudoList.add(map);
                }
                // Also reached in the no-gang case, so onGangFound fires with the placeholder
                // values.
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Runs on the UI thread with the fields doInBackground set. The gang is updated in SquareSQL
     * when a record with its area gang id exists, otherwise added. Any exception while building,
     * storing or notifying is printed and swallowed, so the listener then gets no callback.
     */
    protected void onPostExecute(Boolean isFound) {
        try {
            if (context != null) {
                if (isFound) {
                    // Looks up the icon by the parsed icon id, which is 0 in the no-gang case.
                    ImageBundle bundleIcon = Data.getInstance().getImageBundleById(gangIconId);
                    this.monGang = new GangCdV2(this.gangColor, this.gangBorderColor, this.gang_id, this.gangTag, this.gangName, bundleIcon, this.gangIconId, this.gangDescription);
                    this.monGang.setPoints(points);
                    monGang.setMafiaPoints(mafiapoints, level, pointsLastLevel, pointsNextLevel);
                    monGang.setRelationWithSelf(relation);
                    if (SquareSQL.getInstance().getGang(context, this.monGang.getIdAreaGang()) != null) {
                        SquareSQL.getInstance().updateGang(context, this.monGang.getIdAreaGang(), this.monGang);
                    } else {
                        SquareSQL.getInstance().addGang(context, this.monGang);
                    }

                    listener.get().onGangFound(this.monGang, pseudoList, nbSquares, nbDemandes);
                } else {
                    listener.get().onNoGangFound();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface RequestOneGangListener {
        void onGangFound(GangCdV2 gang, ArrayList<HashMap<String, String>> players, String squares, int demandes);

        void onNoGangFound();
    }
}
