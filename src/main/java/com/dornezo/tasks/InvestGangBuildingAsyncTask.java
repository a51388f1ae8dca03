/*
 * Posts an investment amount for a gang building to gangs/self/building/invest. On success it
 * rebuilds the building from the reply as a GangBatimentCd and adds it to BuildingManager. The
 * outcome is passed through the succeed and Err fields, not the String result, which is always
 * null. onPostExecute reads those fields to call onInvestDone or onInvestFail on the listener,
 * which is held weakly. The building id comes in as the first execute() argument. buildingType is
 * used only to look up the daily invest in BuildingManager.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;
import com.dornezo.batiments.BuildingManager;
import com.dornezo.typesCD.GangBatimentCd;
import com.lanretro.dornezo.R;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class InvestGangBuildingAsyncTask extends AsyncTask<String, String, String> {
    
    private Context context;
    /**
     * The literal text CET separates the date part from the time part; a parse failure is handled
     * where the dates are read.
     */
    private SimpleDateFormat formatServer = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
    private WeakReference<InvestGangBuildingInterface> listener;
    /**
     * Set to true only after the building has been stored, so any exception or early return ends
     * in onInvestFail.
     */
    private boolean succeed = false;
    private int invest = 0;
    private String buildingType = "";

    String Err = "";
    
    public interface InvestGangBuildingInterface {
	public void onInvestDone();
	public void onInvestFail(String error);
    }
    
    public InvestGangBuildingAsyncTask(Context context, String buildingType, int invest, InvestGangBuildingInterface igbi) {
	this.context = context;
	this.buildingType = buildingType;
	this.invest = invest;
	// The listener is supplied only through this constructor; there is no setter.
	this.listener = new WeakReference<com.dornezo.tasks.InvestGangBuildingAsyncTask.InvestGangBuildingInterface>(igbi);;
    }

    @Override
    protected String doInBackground(String... args) {
	List<NameValuePair> params = new ArrayList<>();
	
	JSONObject json = null;
	params.add(new BasicNameValuePair("invest", "" + invest));
	// args[0] must hold the building id; an empty args array throws before the context check.
	params.add(new BasicNameValuePair("buildingId", args[0]));

	// Returning here leaves succeed false and Err empty, so the listener receives
	// onInvestFail("").
	if (context == null || context.getApplicationContext() == null) {
	    return null;
	}
	
	JSONParser jParser = new JSONParser(context);
	json = jParser.makeHttpRequest("POST", params, "gangs/self/building/invest");
	try {
	    
	    if (json.has("error") && json.getJSONObject("error").has("type")) {			
		Err = json.getJSONObject("error").getString("type");
		if (Err.compareTo("bank_doesnot_exists") == 0) {
		    Err = context.getString(R.string.bank_not_found);
		} else if (Err.compareTo("action_forbidden") == 0) {
		    Err = context.getString(R.string.min_amount_transfer);
		} else if (Err.compareTo("building_not_in_range") == 0) {
		    Err = context.getString(R.string.not_in_range);
		} else if (Err.compareTo("parameters_missing") == 0) {
		    Err = context.getString(R.string.invalid_amount);
		} else if (Err.compareTo("not_a_gang_member") == 0) {
		    Err = context.getString(R.string.player_not_gang_member);
		} else if (Err.contains("not_enough_gold_to_set_hq")){
		    Err = context.getString(R.string.there_must_be_50000_gold_in_bank);
		} else if (Err.contains("not_enough_gold")) {
		    Err = context.getString(R.string.not_enough_gold);
		} else if (Err.contains("building_is_under_relocate")){
		    Err = context.getString(R.string.building_is_under_relocate);
		} else if (Err.contains("no_recruit_member_found")){
		    Err = context.getString(R.string.no_recruit_member_found);
		} else if (Err.contains("building_is_leveling_up")){
		    Err = context.getString(R.string.building_is_leveling_up);
		} else {
		    Err = context.getString(R.string.une_erreur_s_est_produite);
		    JSONParser jParser2 = new JSONParser(context);
		    jParser2.ShowMessageDebug(new Exception("Exception log bugs/add"), "title : gangs/self/building/invest\n\nmessage : " + json.toString());
		    List<NameValuePair> params2 = new ArrayList<>();
		    params2.add(new BasicNameValuePair("title", "gangs/self/building/invest"));
		    params2.add(new BasicNameValuePair("message", "" + json.toString()));
		    jParser2.makeReportRequest("POST", params2, "bugs/add");
		}
	    
	    } else if (JSONParser.errorMessage.equals("") == false) {
		succeed = false;		
		
	    } else {
		Date serverDate = new Date();
		if (json.has("date")) {
		    long timestamp = 0;
		    try {
			// The server date is in seconds and is converted to milliseconds, e.g. 1500 gives
			// 1500000; if it cannot be read, the current time is used.
			timestamp = json.getLong("date") * 1000;
			serverDate = new Date(timestamp);
		    } catch (Exception e) {
			serverDate = new Date(System.currentTimeMillis());
		    }
		} else {
		    serverDate = new Date(System.currentTimeMillis());
		}
		JSONObject response = json.getJSONObject("response");
		// A reply without "building" leaves succeed false and reports an empty Err.
		if (response != null && response.has("building")) {
		    JSONObject building = response.getJSONObject("building");
		    int id = building.getInt("id");
		    String type = building.getString("type");
		    JSONObject gang = building.getJSONObject("gang");
		    int gangId = gang.getInt("id");		
		    long coordlat = building.getLong("coordlat");
		    long coordlong = building.getLong("coordlong");
		    int level = building.getInt("level");		
		    int currentinvest = building.getInt("currentinvest");
		    int currentingots = building.getInt("currentingots");
		    boolean isactive = building.getBoolean("isactive");
		    boolean destroy = building.getBoolean("destroy");
		    // Optional fields fall back to false, "", 0 and "0" when absent.
		    boolean isbankplaced = false;
		    if (building.has("isbankplaced")) {
			isbankplaced = building.getBoolean("isbankplaced");
		    }
		    String hiddenstartdate = "";
		    if (building.has("hiddenstartdate")) {
			hiddenstartdate = building.getString("hiddenstartdate");
		    }
		    String hiddenenddate = "";
		    if (building.has("hiddenenddate")) {
			hiddenenddate = building.getString("hiddenenddate");
		    }
		    String datebankrelocate = "";
		    if (building.has("datebankrelocate")) {
			datebankrelocate = building.getString("datebankrelocate");
		    }
		    String datebuildingattack = "";
		    if (building.has("datebuildingattack")) {
			datebuildingattack = building.getString("datebuildingattack");
		    }
		    String relocateEnddate = "";
		    if (building.has("relocateenddate")) {
			relocateEnddate = building.getString("relocateenddate");
		    }
		    String relocateStartdate = "";
		    if (building.has("relocatestartdate")) {
			relocateStartdate = building.getString("relocatestartdate");
		    }
		    int relocatecount = 0;
		    if (building.has("relocatecount")) {
			relocatecount = building.getInt("relocatecount");
		    }
		    String isActive = "0";
		    if (building.has("isactivecount")) {
			isActive = building.getString("isactivecount");
		    }
			
		    Date dateBegin = new Date();
		    Date dateEnd = new Date();
		    Date dateCreation = new Date();
		    Date dateDesactivation = new Date();

		    // The parses share one try, so one ParseException leaves the later dates at the
		    // current time. "datecreation" is required: if it is missing, a JSONException escapes
		    // to the outer catch.
		    try {
			if (building.has("datebegin")) {
			    dateBegin = formatServer.parse(building.getString("datebegin"));
			}
			if (building.has("dateend")) {
			    dateEnd = formatServer.parse(building.getString("dateend"));
			}
			dateCreation = formatServer.parse(building.getString("datecreation"));
			if (building.has("datedesactivation")) {
			    dateDesactivation = formatServer.parse(building.getString("datedesactivation"));
			}
		    } catch (ParseException e) {
			e.printStackTrace();
		    }		    

		    // The daily invest comes from BuildingManager's entry for buildingType, not from the
		    // reply.
		    GangBatimentCd gb = new GangBatimentCd(id, type, gangId, coordlat, coordlong, level, currentinvest, 
			    BuildingManager.getInstance().getGangBuilding(buildingType).getDailyInvest(), isactive, destroy, dateBegin, dateEnd, 
			    dateCreation, serverDate, dateDesactivation, isbankplaced, hiddenstartdate, hiddenenddate, datebankrelocate, relocatecount, datebuildingattack, 
			    currentingots, relocateStartdate, relocateEnddate, isActive);
		    BuildingManager.getInstance().addGangBuildings(gb);
		    succeed = true;
		} else {
		    succeed = false;	
		}
	    }	    
	} catch (Exception e) {
	    // Any failure while parsing is shown as a debug message, and succeed stays false unless it
	    // was already set.
	    jParser.ShowMessageDebug(e, "Exception");
	    e.printStackTrace();
	}
	return null;
    }
    
    @Override
    protected void onPostExecute(String string) {
	// Chooses the callback from the succeed field set in doInBackground; the String argument is
	// not used.
	if (succeed) {
	    if (listener != null && listener.get() != null) {
		listener.get().onInvestDone();
	    }	    
	} else {
	    if (listener != null && listener.get() != null) {
		listener.get().onInvestFail(Err);
	    }
	}
    }
}
