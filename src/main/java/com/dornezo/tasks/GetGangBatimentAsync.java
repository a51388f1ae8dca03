/*
 * Fetches one gang building from the server on a background thread, turns the JSON reply into a
 * GangBatimentCd, hands it to the shared BuildingManager, and then reports the outcome on the UI
 * thread. doInBackground sends the building id from its first argument as a GET parameter. Along
 * the way it also updates the Player singleton's banker fields. It returns true only when a
 * "building" object was fully parsed and stored. onPostExecute then calls onGangBatimentFound or
 * onGangBatimentNotFound on a listener held through a WeakReference, so no callback happens once
 * that listener has been collected.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.Player;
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
import org.json.JSONException;
import org.json.JSONObject;

public class GetGangBatimentAsync extends AsyncTask<String, String, Boolean>
{
	private String json_url = "";

	private Context context = null;

	/**
	 * The quoted CET is matched as literal text between the date and the time, not as a time zone,
	 * so parsed dates are read in the device's default time zone.
	 */
	private SimpleDateFormat formatServer = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");

	/**
	 * Overwritten with the gang id found in the reply's building before it is passed to
	 * GangBatimentCd.
	 */
	private int id_gang = 0;

	public interface GangBatimentInterface
	{
		public void onGangBatimentFound();

		public void onGangBatimentNotFound();
	}

	private WeakReference<GangBatimentInterface> observer = null;

	public GetGangBatimentAsync(Context context, int id_gang, GangBatimentInterface listener)
	{
		this.context = context;
		this.id_gang = id_gang;
		observer = new WeakReference<GetGangBatimentAsync.GangBatimentInterface>(listener);
	}

	@Override
	protected Boolean doInBackground(String... args)
	{
		Boolean ret = false;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Requires at least one argument; calling execute() with none throws
		// ArrayIndexOutOfBoundsException here, before any request is made.
		String buildingId = args[0];
		params.add(new BasicNameValuePair("buildingId", buildingId));

		JSONParser jsonParser = new JSONParser(context);
		json_url = "gangs/self/building/get";

		JSONObject json = jsonParser.makeHttpRequest("GET", params, json_url);

		if (json != null)
		{
			try
			{
				Log.v("GetGangBatimentAsync", json.toString(1));
				JSONObject responseElements = json.getJSONObject("response");
				// The server date defaults to the device clock and is replaced below when the
				// reply carries a usable "date".
				Date cdServerDate = new Date();


				if (json.has("date"))
				{
					try
					{
						long unixSeconds = json.getLong("date");

						// The server sends seconds, so a date of 60 becomes new Date(60000).
						Date dateJava = new Date(unixSeconds * 1000L); // *1000 is to convert seconds to milliseconds
						cdServerDate = dateJava;
					}
					catch (Exception e)
					{
						// A "date" that is not a number falls back to the device clock instead of
						// failing the whole task.
						long systemTime = System.currentTimeMillis();
						cdServerDate = new Date(systemTime);
					}
				}
				else
				{
					long systemTime = System.currentTimeMillis();
					cdServerDate = new Date(systemTime);
				}

				// The banker fields are written to Player before the building is checked, so they
				// update even when the task ends up reporting not-found.
				if(responseElements != null && responseElements.has("dateBankerAssign"))
				{
					String dateBankerAssigned = responseElements.getString("dateBankerAssign");
					Player.getInstance().setDateBankerAssigned(dateBankerAssigned);
				}

				if(responseElements != null && responseElements.has("isBankerAssigned"))
				{
					Player.getInstance().setBankerAssigned(responseElements.getBoolean("isBankerAssigned"));
				}

				// This is the only branch that sets ret to true; a reply without "building"
				// reports not-found.
				if (responseElements != null && responseElements.has("building"))
				{
					JSONObject building = responseElements.getJSONObject("building");

					int id = building.getInt("id");
					String type = building.getString("type");
					int idgang = building.getJSONObject("gang").getInt("id");
					id_gang = idgang;
					long location_x = building.getLong("coordlat");
					long location_y = building.getLong("coordlong");
					int level = building.getInt("level");
					int currentInvest = building.getInt("currentinvest");
					int currentIngots = building.getInt("currentingots");
					long selfDailyDollarsInvest = 0;
					// isNull is true both for a missing key and for a JSON null, so in either case
					// the value stays 0.
					if(!responseElements.isNull("selfDailyDollarsInvest"))
					{
						selfDailyDollarsInvest = responseElements.getLong("selfDailyDollarsInvest");
					}
					boolean isActive = building.getBoolean("isactive");
					boolean isInDestroy = building.getBoolean("destroy");
					boolean isBankPlaced = false;
					if(building.has("isbankplaced"))
					{
						isBankPlaced= building.getBoolean("isbankplaced");
					}
					// Optional dates keep the current time when their keys are absent.
					Date dateBegin = new Date();
					Date dateEnd = new Date();
					Date dateCreation = new Date();
					Date dateDesactivation = new Date();

					String hiddenStartDate = "";
					String hiddenEndDate = "";
					String dateBankRelocate = "";
					String dateBuildingAttack = "";
					String relocateStartDate = "";
					String relocateEndDate = "";
					int relocateCount = 0;
					// isactivecount is kept as a string, defaulting to "0".
					String isActiveCount = "0";

					if (building.has("hiddenstartdate"))
					{
						hiddenStartDate = building.getString("hiddenstartdate");
					}
					if (building.has("hiddenenddate"))
					{
						hiddenEndDate = building.getString("hiddenenddate");
					}
					if (building.has("datebankrelocate"))
					{
						dateBankRelocate = building.getString("datebankrelocate");
					}

					if(building.has("datebuildingattack"))
					{
						dateBuildingAttack = building.getString("datebuildingattack");
					}

					if(building.has("relocateenddate"))
					{
						relocateEndDate = building.getString("relocateenddate");
					}

					if(building.has("relocatestartdate"))
					{
						relocateStartDate = building.getString("relocatestartdate");
					}

					if(building.has("relocatecount"))
					{
						relocateCount = building.getInt("relocatecount");
					}

					if(building.has("isactivecount"))
					{
						isActiveCount = building.getString("isactivecount");
					}

					// Creation des dates
					try
					{	
						if (building.has("datebegin"))//cas ou la date n'est pas presente
						{
							String dateb = building.getString("datebegin");							
							dateBegin = formatServer.parse(dateb);
						}
						if (building.has("dateend"))//cas ou la date n'est pas presente
						{
							String datef = building.getString("dateend");
							dateEnd = formatServer.parse(datef);
						}
						// datecreation is required: a missing key throws JSONException, which the
						// outer catch turns into a false result.
						String datec = building.getString("datecreation");
						dateCreation = formatServer.parse(datec);
						if (building.has("datedesactivation"))//cas ou la date n'est pas presente
						{
							String datedesac = building.getString("datedesactivation");
							dateDesactivation = formatServer.parse(datedesac);
						}
					}
					catch (ParseException e)
					{
						// A badly formatted date ends the task with false before anything is added
						// to BuildingManager.
						e.printStackTrace();
						return false;
					}

					GangBatimentCd gbi = new GangBatimentCd(id, type, id_gang, location_x, location_y, level,
							currentInvest, selfDailyDollarsInvest, isActive, isInDestroy, dateBegin, dateEnd, dateCreation, cdServerDate, dateDesactivation,isBankPlaced,
							hiddenStartDate, hiddenEndDate,dateBankRelocate,relocateCount,dateBuildingAttack,currentIngots,relocateStartDate,relocateEndDate,isActiveCount);

					if (building.has("gangrevenge"))
					{
						JSONObject jsonObjectG = building.getJSONObject("gangrevenge");
						int gId = jsonObjectG.getInt("id");
						int icon = jsonObjectG.getInt("icon");
						String bordercolor = jsonObjectG.getString("bordercolor");
						String color = jsonObjectG.getString("color");
						int gLevel = jsonObjectG.getInt("level");

						// Colours are read as hexadecimal, so "ff" gives 255 and "ff0000" gives
						// 16711680.
						gbi.setGangRevenge(gId, icon, Integer.parseInt(bordercolor, 16),
								Integer.parseInt(color, 16), gLevel);
					}

					if ((responseElements != null) && (responseElements.has("buildingInfos")))
					{
						JSONObject buildingInfos = responseElements.getJSONObject("buildingInfos");						
						String leader = buildingInfos.getString("leader");					
						int totalInvestedDollars = buildingInfos.getInt("totalInvestedDollars");
						int totalInvestedIngots = buildingInfos.getInt("totalInvestedIngots");
						int interest = 0;
						if(buildingInfos.has("interest"))
						{
							interest = buildingInfos.getInt("interest");
						}
						String mainInvestisorNameDollars = "";
						if(buildingInfos.has("mainInvestisorDollars")) {
							if(buildingInfos.getJSONObject("mainInvestisorDollars").has("username")) {
								mainInvestisorNameDollars = buildingInfos.getJSONObject("mainInvestisorDollars").getString("username");
							}
						}
						String mainInvestisorNameIngots = "";
						if(buildingInfos.has("mainInvestisorIngots")) {
							if(buildingInfos.getJSONObject("mainInvestisorIngots").has("username")) {
								mainInvestisorNameIngots = buildingInfos.getJSONObject("mainInvestisorIngots").getString("username");
							}
						}
						// Always passed to setExtraData as 0, because no field of the reply is
						// read for it.
						int maininvestisorPi = 0;
						int troopsCurrent = buildingInfos.getInt("nbMenCurrently");
						int troopsMax = buildingInfos.getInt("nbMenTotal");
						int troopsLos = buildingInfos.getInt("nbMenLoss");

						gbi.setExtraData(leader, totalInvestedDollars, totalInvestedIngots, mainInvestisorNameDollars, mainInvestisorNameIngots, maininvestisorPi, troopsCurrent, troopsMax, troopsLos,interest);

					}

					if ((responseElements != null) && (responseElements.has("InvestorInfos")))
					{
						JSONObject InvestorInfos = responseElements.getJSONObject("InvestorInfos");	
						boolean selfCanInvest = InvestorInfos.getBoolean("selfCanInvest");
						int nbInvestors = InvestorInfos.getInt("nbInvestors");

						gbi.setCurrentInvestors(selfCanInvest, nbInvestors);

					}

					// Stored only after the optional revenge, extra-data and investor sections
					// have been attached, so BuildingManager receives the complete object.
					BuildingManager.getInstance().addGangBuildings(gbi);
					ret = true;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		// The listener may already have been collected, in which case neither callback is made.
		if(observer != null && observer.get() != null)
		{
			if(result)
			{
				observer.get().onGangBatimentFound();
			}
			else
			{
				observer.get().onGangBatimentNotFound();
			}
		}
	}
}
