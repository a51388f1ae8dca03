/*
 * Requests a speed-up of a gang building, rebuilds that building from the server reply and stores
 * it in the BuildingManager singleton, then tells a weakly held listener whether it worked.
 * doInBackground posts the speed-up time and the building id taken from the first execute
 * argument. It takes a reference time from the reply's date field and parses the building's
 * fields, with defaults for the optional ones. It fills a GangBatimentCd whose daily invest comes
 * from the building the manager already holds for buildingType. On success, onPostExecute hands
 * ingotsSpent back to the listener; the request itself never sends that value.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;
import com.dornezo.batiments.BuildingManager;
import com.dornezo.typesCD.GangBatimentCd;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SpeedUpGangBuildingAsyncTask extends AsyncTask<String, String, String> {

    private WeakReference<SpeedUpGangBuildingInterface> listener;
    private Context context;
    /**
     * Server date strings hold the literal text CET between the date and the time; the format
     * matches it as plain text and parses the rest in the device's default time zone.
     */
    private SimpleDateFormat formatServer = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
    private boolean succeed = false;
    /**
     * Sent unchanged as the time form field.
     */
    private int speedUp = 0;
    /**
     * Not sent to the server; only handed to onSpeedUpDone.
     */
    private int ingotsSpent = 0;
    /**
     * Key for looking up the existing building in BuildingManager, whose daily invest is copied
     * into the rebuilt one.
     */
    private String buildingType = "";

    public SpeedUpGangBuildingAsyncTask(Context context, String buildingType, int speedUp, int ingotsSpent, SpeedUpGangBuildingInterface listener) {
        this.context = context;
        this.buildingType = buildingType;
        this.speedUp = speedUp;
        this.ingotsSpent = ingotsSpent;
        this.listener = new WeakReference<SpeedUpGangBuildingInterface>(listener);
    }

    @Override
    protected String doInBackground(String... arg0) {
        List<NameValuePair> Params = new ArrayList<NameValuePair>();
        Params.add(new BasicNameValuePair("time", speedUp + ""));
        // execute must be called with the building id as its first argument; with no arguments
        // this line throws before any request is made.
        Params.add(new BasicNameValuePair("buildingId", arg0[0]));
        // Without a context or application context nothing is sent and succeed stays false, so the
        // listener gets onSpeedUpFail.
        if (context != null && context.getApplicationContext() != null) {
            JSONParser jP = new JSONParser(context);
            try {
                JSONObject json = jP.makeHttpRequest("POST", Params, "gangs/self/building/speedUp");

                // A non-empty static JSONParser.errorMessage counts as failure whatever json
                // holds; only an empty one lets the reply be parsed.
                if (JSONParser.errorMessage.equals("")) {
                    Date vDate = new Date();
                    // The date field is in seconds and is scaled to milliseconds, so 1700 becomes
                    // 1700000 ms; a missing or unreadable value falls back to the device clock.
                    if (json.has("date")) {
                        try {
                            vDate = new Date(json.getLong("date") * 1000);
                        } catch (Exception e) {
                            vDate = new Date(System.currentTimeMillis());
                        }
                    } else {
                        vDate = new Date(System.currentTimeMillis());
                    }
                    // getJSONObject throws when response is missing, which lands in the outer
                    // catch and leaves succeed false.
                    JSONObject response = json.getJSONObject("response");
                    if (response != null && response.has("building")) {
                        JSONObject building = response.getJSONObject("building");
                        int id = building.getInt("id");
                        String type = building.getString("type");
                        int gangId = building.getJSONObject("gang").getInt("id");
                        long coordLat = building.getLong("coordlat");
                        long coordLong = building.getLong("coordlong");
                        int level = building.getInt("level");
                        int currentInvest = building.getInt("currentinvest");
                        int currentIngots = building.getInt("currentingots");
                        boolean isActive = building.getBoolean("isactive");
                        boolean destroy = building.getBoolean("destroy");
                        // Optional fields fall back to false, empty strings or 0; isactivecount is
                        // read as a string with "0" as its default.
                        boolean isBankPlaced = building.has("isbankplaced") ? building.getBoolean("isbankplaced") : false;
                        String hiddenStartDate = building.has("hiddenstartdate") ? building.getString("hiddenstartdate") : "";
                        String hiddenEndDate = building.has("hiddenenddate") ? building.getString("hiddenenddate") : "";
                        String dateBankRelocate = building.has("datebankrelocate") ? building.getString("datebankrelocate") : "";
                        String dateBuildingAttack = building.has("datebuildingattack") ? building.getString("datebuildingattack") : "";
                        String relocateEndDate = building.has("relocateenddate") ? building.getString("relocateenddate") : "";
                        String relocateStartDate = building.has("relocatestartdate") ? building.getString("relocatestartdate") : "";
                        int relocateCount = building.has("relocatecount") ? building.getInt("relocatecount") : 0;
                        String isActiveCount = building.has("isactivecount") ? building.getString("isactivecount") : "0";
                        // Each date starts as the current device time; a parse failure skips the
                        // rest of the block, so the remaining dates keep that value, and
                        // dateDesactivation keeps it whenever its key is absent.
                        Date dateBegin = new Date();
                        Date dateEnd = new Date();
                        Date dateCreation = new Date();
                        Date dateDesactivation = new Date();
                        try {
                            if (building.has("datebegin"))
                                dateBegin = formatServer.parse(building.getString("datebegin"));
                            else
                                dateBegin = new Date(vDate.getTime());
                            if (building.has("dateend"))
                                dateEnd = formatServer.parse(building.getString("dateend"));
                            else
                                dateEnd = new Date(vDate.getTime());
                            if (building.has("datedesactivation"))
                                dateDesactivation = formatServer.parse(building.getString("datedesactivation"));
                            // datecreation is required: a missing key throws JSONException, which
                            // this catch does not handle, so the outer catch ends the task as a
                            // failure.
                            dateCreation = formatServer.parse(building.getString("datecreation"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // If getGangBuilding returns null for buildingType, this line throws and
                        // the outer catch reports failure before anything is stored.
                        GangBatimentCd gangBuilding = new GangBatimentCd(id, type, gangId, coordLat, coordLong, level, currentInvest, BuildingManager.getInstance().getGangBuilding(buildingType).getDailyInvest(), isActive, destroy, dateBegin, dateEnd, dateCreation, vDate, dateDesactivation, isBankPlaced, hiddenStartDate, hiddenEndDate, dateBankRelocate, relocateCount,
                                dateBuildingAttack, currentIngots, relocateStartDate, relocateEndDate, isActiveCount);
                        BuildingManager.getInstance().addGangBuildings(gangBuilding);
                        // Set only after the building is stored, so a success report always
                        // follows an update of BuildingManager.
                        succeed = true;
                    } else {
                        succeed = false;
                    }
                } else {
                    succeed = false;
                }

            } catch (Exception e) {
                // Any exception, including one from a null reply, is shown through
                // ShowMessageDebug and leaves succeed false.
                jP.ShowMessageDebug(e, "Exception");
                e.printStackTrace();
            }
        }
        return null;
    }

    protected void onPostExecute(String result) {
        // Calls at most one listener method, and neither if the listener has been collected.
        if (succeed) {
            if (listener != null && listener.get() != null) {
                listener.get().onSpeedUpDone(ingotsSpent);
            }

        } else {
            if (listener != null && listener.get() != null) {
                listener.get().onSpeedUpFail();
            }

        }

    }

    public interface SpeedUpGangBuildingInterface {
        public abstract void onSpeedUpDone(int ingotsSpent);

        public abstract void onSpeedUpFail();
    }
}
