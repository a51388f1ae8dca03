/*
 * Fetches square, gang and bundle data for a list of map bundles on a background thread and hands
 * the parsed results to a listener on the main thread. run calls processCommand, which tells the
 * listener it started and sends each bundle's latitude, longitude and timestamp plus the player's
 * scaled position as GET parameters. It then parses the response into squareList, gangList and
 * bundleListLoc. Only when parsing finishes does end post to the main looper, whose callback
 * passes those three lists to the listener; otherwise the failure callback fires on this worker
 * thread. The listener is held weakly, so each callback is skipped once it has been collected.
 */
package com.dornezo.taskrunnable;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dornezo.ConstantsManager;
import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.mapv2.AreaBundleV2;
import com.dornezo.mapv2.GeoPointV2;
import com.dornezo.typesCD.ActionMissionCd;
import com.dornezo.typesCD.GangBatimentCd;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.SquareV2Cd;
import com.dornezo.utils.CreateGangUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetSquareRunnableV2 extends HandlerThread implements Runnable {

	private static final boolean DEBUG = true;
	private static final String TAG = GetSquareRunnableV2.class.getSimpleName();  

	private Context context;	
	/**
	 * Stays null until setListener is called, and every callback checks for null, so setListener
	 * must come before start or nothing is reported.
	 */
	private WeakReference<GetSquareFromBundleListener> listener;

	private List<AreaBundleV2> bundleList;
	/**
	 * Bundles already changed locally: a server bundle that contains() finds here, by
	 * AreaBundleV2's equals, is left out of bundleListLoc.
	 */
	private List<AreaBundleV2> bundleModifiedList;
	/**
	 * Filled on the worker thread and read by the main-thread callback, which receives this same
	 * list instance.
	 */
	private List<AreaBundleV2> bundleListLoc = new ArrayList<AreaBundleV2>();	

	private List<SquareV2Cd> squareList = new ArrayList<SquareV2Cd>();
	private List<GangCdV2> gangList = new ArrayList<GangCdV2>();

	private final Player mPlayerClass ;

	public GetSquareRunnableV2(Context context, List<AreaBundleV2> bundleList,List<AreaBundleV2> modifiedbundleList,
			Player mPlayerClass, String threadName) {

		super(threadName);
		this.context = context;
		this.bundleList = bundleList;
		this.bundleModifiedList = modifiedbundleList;
		this.mPlayerClass = mPlayerClass;
	}

	public interface GetSquareFromBundleListener{
		void onGetSquareFromBundleStarted();
		void onGetSquareFromBundleSucced(List<AreaBundleV2> bundleLoadedList, List<SquareV2Cd> squareList,
					List<GangCdV2> gangList);
		void onGetSquareFromBundleFailed();
	}

	/**
	 * Wraps the listener weakly so this thread does not keep it alive.
	 */
	public void setListener(GetSquareFromBundleListener listener){
		this.listener = new WeakReference<GetSquareFromBundleListener>(listener);
	}

	@Override
	public void run() {
		Log.e("StartTimeOfapiCallkk", " kkk " + System.currentTimeMillis());
		// Only a fully parsed response posts a result. A false return reports a failure to the
		// listener.
		if(Boolean.TRUE.equals(processCommand())){
			end();
		}else if(listener != null && listener.get()!= null){
			listener.get().onGetSquareFromBundleFailed();
		}
	}

	/**
	 * Returns true only when the whole response parses. A missing required key such as coordlat,
	 * powerpoints or gang.id throws, the catch leaves ret false, and any squares already added
	 * stay in squareList but are never posted.
	 */
	private Boolean processCommand() {

		if(listener != null && listener.get()!= null){
			listener.get().onGetSquareFromBundleStarted();
		}

		Boolean ret = false;

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		int j=0;

		Log.e("BundleListSize", " j "+bundleList.size());
		// Bundle index j is part of each key, so the second bundle sends bundles[1][0],
		// bundles[1][1] and bundles[1][2].
		for(AreaBundleV2 bundle : bundleList){
			params.add(new BasicNameValuePair("bundles["+j+"][0]", ""+bundle.latitude));
			params.add(new BasicNameValuePair("bundles["+j+"][1]", ""+bundle.longitude));
			params.add(new BasicNameValuePair("bundles["+j+"][2]", ""+bundle.timestamp));
			j++;
		}

		// The position is scaled to millionths and sent through String.valueOf(double), so a
		// latitude of 2.5 is sent as "2500000.0".
		params.add(new BasicNameValuePair("playerLat", String.valueOf(mPlayerClass.getLatPos() * 1E6)));
		params.add(new BasicNameValuePair("playerLong", String.valueOf(mPlayerClass.getLongPos() * 1E6)));

		JSONParser jSonParser = new JSONParser(this.context);
		JSONObject json = jSonParser.makeHttpRequest("GET", params, "squares/diffInfoNew_v2");
		Log.v("Appel", "appel diffinfo");

		// A null response leaves ret false, so only the failure is reported.
		if(json!= null){

			try{
				JSONObject reponseV2 = null;
				JSONArray jSquareArr = null;
				JSONObject jSquare = null;

				JSONArray bundleArr = null;

				int latitude = 0;
				int longitude = 0;
				int nbMen = 0;
				int powerpoints = 0;
				int gangId = 0;
				String name = "";
				SquareV2Cd.ralliementEnum ishisralliable = SquareV2Cd.ralliementEnum.rallieFalse;
				Boolean isHq = false;
				boolean isHqVisible = true;

				Log.e("StartTimeOfapiCall", " 2  "+ System.currentTimeMillis());
				// Both "response" and "squares" are required; if either is absent, getJSONObject
				// or getJSONArray throws and the whole call fails.
				reponseV2 = json.getJSONObject("response");
				jSquareArr = reponseV2.getJSONArray("squares");

				if(reponseV2.has("gangs")){
					// The initial empty gang list is replaced only when the server sends "gangs".
					gangList = CreateGangUtils.GetGangFromJsonArray(reponseV2.getJSONArray("gangs"),context);
				}

				if(reponseV2.has("bundles")){
					bundleArr = reponseV2.getJSONArray("bundles");
					for(int i = 0;i<bundleArr.length();i++){
						if(bundleArr.getJSONObject(i).has("lat") && bundleArr.getJSONObject(i).has("long")){
							// Only entries with both lat and long are kept, and the timestamp is
							// set to 0.
							AreaBundleV2  bundleLoad = new AreaBundleV2 (bundleArr.getJSONObject(i).getLong("lat") , bundleArr.getJSONObject(i).getLong("long"), 0);
							// Locks on this, the same monitor that the synchronized end() uses.
							synchronized (this) {
								if (!this.bundleModifiedList.contains(bundleLoad)) {
									bundleListLoc.add(bundleLoad);
								}
							}

						}
					}
				}

				for(int i = 0; i < jSquareArr.length(); i++){
					ArrayList<ActionMissionCd> actionsMissionsList = new ArrayList<ActionMissionCd>();

					// A square's fields may sit under a "square" key or directly in the array
					// entry; both forms are accepted.
					if(jSquareArr.getJSONObject(i).has("square"))
						jSquare = jSquareArr.getJSONObject(i).getJSONObject("square");
					else
						jSquare = jSquareArr.getJSONObject(i);

					// on recupéré les position du poly
					latitude = jSquare.getInt("coordlat");
					// Coordinates arrive as integers in millionths of a degree and are divided by
					// 1E6 when the point is built.
					longitude = jSquare.getInt("coordlong");
					// nb men sur le poly
					nbMen = jSquare.has("nbmen") ? jSquare.getInt("nbmen") : -1;

					// le pwer point du poly
					powerpoints = jSquare.getInt("powerpoints");

					// on regarde si le poly est ralliable
					ishisralliable = SquareV2Cd.ralliementEnum.rallieFalse;
					// A present isralliable of false maps to rallieTrue; an absent or true value
					// keeps rallieFalse.
					if(jSquare.has("isralliable")){
						if(jSquare.getBoolean("isralliable") == false){
							ishisralliable = SquareV2Cd.ralliementEnum.rallieTrue;
						}
					}

					//on regarde si le poly contient un hq ou pas
					isHq = false;
					if(jSquare.has("ishq")){
						isHq =  jSquare.getBoolean("ishq");
					}

					//on regarde si le hq du poly est visible
					isHqVisible = true;
					if(jSquare.has("ishqvisible")){
						isHqVisible =  jSquare.getBoolean("ishqvisible");
					}

					// la gang du poly
					gangId = jSquare.getJSONObject("gang").getInt("id");

					// on regarde si le poly a un nom
					name = "";
					if(jSquare.has("name")){
						name = jSquare.getString("name");
					}

					// Each mission gets this square's coordinates. Missing dates stay null, and a
					// missing or negative interval becomes 0.
					if (jSquare.has("actionmissions")) {
						JSONArray actionsMissAr = jSquare.getJSONArray("actionmissions");
						for (int k = 0; k < actionsMissAr.length(); k++) {
							JSONObject actionmissionObject = actionsMissAr.getJSONObject(k);
							if (actionmissionObject != null) {
								int missionId = actionmissionObject.getInt("missionid");
								String datebegin = (actionmissionObject.has("datebegin")) ? actionmissionObject.getString("datebegin") : null;
								String dateend = (actionmissionObject.has("dateend")) ? actionmissionObject.getString("dateend") : null;
								int interval = (actionmissionObject.has("interval")) ? actionmissionObject.getInt("interval") : 0;
								if (interval < 0) interval = 0;

								ActionMissionCd actionMission = new ActionMissionCd(missionId, datebegin, dateend, interval, latitude, longitude);
								actionsMissionsList.add(actionMission);
							}
						}
						if (actionsMissAr.length() == 0)
							Log.v(TAG, "Empty Action Missions");
					}

					ArrayList<GangBatimentCd> buildings = new ArrayList<GangBatimentCd>();

					int buildingGangId;
					String type;
					int id;
					int level;
					int currentinvest;
					int maxInvest;
					JSONArray buildingsArr;
					JSONObject building;
					boolean isbankplaced;
					boolean isactive;
					boolean destroy;
					long coordLong;
					long coordLat;
					String hiddenStartDate;
					String hiddenEndDate;
					String isactivecount;

					// Buildings are looked up on the outer entry first, which then wins over any
					// list inside "square". The outer form uses the short constructor, without
					// investment, coordinates or hidden dates.
					if(jSquareArr.getJSONObject(i).has("buildings")){
						Log.e("SquareObjectInDiffNewI", "Sqauere  "+jSquare);
						buildingsArr = jSquareArr.getJSONObject(i).getJSONArray("buildings");
						for(int m = 0;m<buildingsArr.length();m++){
							building = buildingsArr.getJSONObject(m);
							id = building.getInt("id");
							type = building.getString("type");
							buildingGangId = building.getJSONObject("gang").getInt("id");
							level = building.has("level") ? building.getInt("level") : 0;
							isactive = building.getBoolean("isactive");
							destroy = building.getBoolean("destroy");
							isactivecount = building.has("isactivecount") ? building.getString("isactivecount") : "0";

							buildings.add(new GangBatimentCd(id, type, buildingGangId, level, isactive,destroy,isactivecount));

						}
					}else if (jSquare.has("buildings")) {
						Log.e("SquareObjectInDiffNew", "Sqauere  "+jSquare);
						buildingsArr = jSquare.getJSONArray("buildings");
						for(int m = 0;m<buildingsArr.length();m++){
							building = buildingsArr.getJSONObject(m);
							id = building.getInt("id");
							type = building.getString("type");
							buildingGangId = building.getJSONObject("gang").getInt("id");
							level = building.has("level") ? building.getInt("level") : 0;

							// The switch picks a case by the type's hash code, and equals then
							// confirms an exact match. An exact "bank" or "mansion" reads
							// buildingLevelUp plus the level, and any other type reads
							// casinoLevelUp plus the level. For example, a level-2 mansion reads
							// "buildingLevelUp2". A non-numeric constant makes parseInt throw, and
							// the outer catch turns that into a failed parse.
							switch (type.hashCode()) {
								case 3016252: // bank
									if (type.equals("bank")) {
										maxInvest = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingLevelUp" + level, "invest"));
									} else {
										maxInvest = Integer.parseInt(ConstantsManager.getInstance().getValue("casinoLevelUp" + level, "invest"));
									}
									break;
								case 835798799: // mansion
									if (type.equals("mansion")) {
										maxInvest = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingLevelUp" + level, "invest"));
									} else {
										maxInvest = Integer.parseInt(ConstantsManager.getInstance().getValue("casinoLevelUp" + level, "invest"));
									}
									break;
								default:
									maxInvest = Integer.parseInt(ConstantsManager.getInstance().getValue("casinoLevelUp" + level, "invest"));
									break;
							}

							// When currentinvest is missing it defaults to maxInvest, so the
							// building counts as fully invested.
							currentinvest = building.has("currentinvest") ? building.getInt("currentinvest") : maxInvest;
							isactive = building.getBoolean("isactive");
							destroy = building.getBoolean("destroy");
							isbankplaced = building.has("isbankplaced") ? building.getBoolean("isbankplaced") : false;

							coordLat = 0;
							coordLong = 0;
							// Coordinates are taken only when both are present; otherwise both
							// stay 0.
							if(building.has("coordlong") && building.has("coordlat")){
								coordLat = building.getLong("coordlat");
								coordLong = building.getLong("coordlong");
							}

							hiddenStartDate = "";
							hiddenEndDate = "";

							if(building.has("hiddenstartdate")){
								hiddenStartDate = building.getString("hiddenstartdate");
							}
							if(building.has("hiddenenddate")){
								hiddenEndDate = building.getString("hiddenenddate");
							}
							isactivecount = building.has("isactivecount") ? building.getString("isactivecount") : "0";

							buildings.add(new GangBatimentCd(id, type,buildingGangId, level, isactive, destroy, isbankplaced, currentinvest, maxInvest, coordLat, coordLong, hiddenStartDate, hiddenEndDate,isactivecount));
						}
					}

					// These flags are read from the outer entry, not the square object, and
					// default to false.
					boolean gangPointsCollected = jSquareArr.getJSONObject(i).has("gangPointsCollected") ? jSquareArr.getJSONObject(i).getBoolean("gangPointsCollected") : false;
					boolean stuckPlayerSquare = jSquareArr.getJSONObject(i).has("stuckPlayerSquare") ? jSquareArr.getJSONObject(i).getBoolean("stuckPlayerSquare") : false;
					boolean isVirusAttackPossible = jSquareArr.getJSONObject(i).has("isVirusAttackPossible") ? jSquareArr.getJSONObject(i).getBoolean("isVirusAttackPossible") : false;

					// on creer un poly
					SquareV2Cd sq = new SquareV2Cd(new GeoPointV2(latitude/1E6,longitude/1E6),powerpoints,isHq,true,ishisralliable,nbMen,gangId,name,gangPointsCollected,stuckPlayerSquare, isVirusAttackPossible);
					sq.setHqVisible(isHqVisible);
					sq.setActionMissions(actionsMissionsList);
					sq.setBuildings(buildings);
					if (jSquare.has("id")) {
						sq.setSquareId(jSquare.getInt("id"));
					}
					squareList.add(sq);

				}

				ret = true;
			}catch(Exception e){
				e.printStackTrace();
			}		
		}
		return ret;
	}

	/**
	 * Linear search using SquareV2Cd.Equal that stops at the first match; an empty list gives
	 * false.
	 */
	private static Boolean squareReachableList(List<SquareV2Cd> sqReachable, SquareV2Cd sq) {
		Boolean ret = false;
		for (SquareV2Cd mSqReachable : sqReachable) {
			if(sq.Equal(mSqReachable) == true){
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * When the listener is already gone, nothing is posted and the run reports nothing.
	 */
	private synchronized void end() {
		if(listener != null && listener.get()!= null){
			Log.e("StartTimeOfapiCall", " 3  "+ System.currentTimeMillis());
			// A Handler on the main looper makes the callback run on the UI thread after this
			// thread has filled the lists.
			new Handler(Looper.getMainLooper(), mMainCallback).sendEmptyMessage(0);
		}
	}
	private Handler.Callback mMainCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Checks again because the listener can be collected between the post and its
			// delivery.
			if(listener ==null || (listener!= null && listener.get()== null))
				return false;
			listener.get().onGetSquareFromBundleSucced(bundleListLoc,squareList,gangList);

			return true;
		}
	};

}
