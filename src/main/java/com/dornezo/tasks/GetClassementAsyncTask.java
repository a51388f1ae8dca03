/*
 * Loads the global player ranking with a GET on players/ranking/global and builds up to two lists
 * of PlayerRankingInfo: the top list from response.ranking and, when the current player's rank is
 * 25 or more, a second list of the players around them from rankingOfPlayer. Each entry gets a
 * last-move date, a distance from the current player's position and the gang looked up through
 * SquareSQL; any gangs sent with the response are passed to CreateGangUtils before players are
 * read. Results and the success flag live in fields and reach a weakly held observer in
 * onPostExecute.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetClassementAsyncTask extends AsyncTask<String, String, String> {
	private static final String TAG = "GetClassementAsyncTask";
	private static final boolean DEBUG = true;

	private Context context = null;

	private String json_url = "players/ranking/global";
	private SimpleDateFormat formatServer = null;
	/**
	 * Raised to true as soon as a response arrives, then lowered by a date parse error or by any
	 * exception outside the second-list block, so one bad entry fails the whole load even though
	 * the lists keep what was read.
	 */
	private boolean success = false;
	/**
	 * A field rather than a local; it only carries the current entry's date into its
	 * PlayerRankingInfo.
	 */
	private Date dateMessageParsed;

	private List<PlayerRankingInfo> rankingInfo = null;
	private List<PlayerRankingInfo> rankingInfoSeccond = null;

	private WeakReference<GetClassementInterface> Observer = null;

	public GetClassementAsyncTask(Context context, GetClassementInterface gci) {
		this.context = context;
		Player.getInstance();
		Observer = new WeakReference<GetClassementInterface>(gci);
		rankingInfo = new ArrayList<PlayerRankingInfo>();
		rankingInfoSeccond = new ArrayList<PlayerRankingInfo>();
		// The server puts the literal text CET between date and time, and its times are CET.
		formatServer = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
		formatServer.setTimeZone(TimeZone.getTimeZone("CET"));
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			JSONObject json = null;
			JSONParser jParser = new JSONParser(context);
			json = jParser.makeHttpRequest("GET", param, json_url);
			JSONObject jsonObjectTemp;
			if (json != null) {
				success = true;
				try {
					if (DEBUG) {
						Log.v("GetClassementAsyncTask", json.toString(1));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSONArray jsonArray;
				jsonObjectTemp = json.getJSONObject("response");
				// A missing response or ranking key throws here and is caught by the outer catch,
				// which reports failure with empty lists.
				jsonArray = jsonObjectTemp.getJSONArray("ranking");
				if (jsonObjectTemp.has("gangs")) {
					JSONArray jsonArrayTemp = jsonObjectTemp.getJSONArray("gangs");
					CreateGangUtils.CreateGangFromJsonArray(jsonArrayTemp, context);
				}
				String tempId, tempName, tempPowerPoint, tempUsername;
				double distance, tempCoordlat, tempCoordlong;
				Player player = Player.getInstance();
				int compteur = 0;
				// compteur advances with i even when an entry is skipped, so ranks keep gaps: if
				// the second entry's gang is unknown, the third entry still gets rank 3.
				for (int i = 0; i < jsonArray.length(); i++, compteur++) {
					tempId = jsonArray.getJSONObject(i).getString("id");
					tempPowerPoint = jsonArray.getJSONObject(i).getString("powerpoints");
					tempCoordlat = 0;
					tempCoordlong = 0;
					// dateMessageParsed is reset per entry, so an entry without datelastmove
					// has no date. A parse error marks the whole load failed but keeps reading.
					dateMessageParsed = null;
					if (jsonArray.getJSONObject(i).has("datelastmove")) {
						try {
							dateMessageParsed = formatServer.parse(jsonArray.getJSONObject(i).getString("datelastmove"));
						} catch (java.text.ParseException e) {
							e.printStackTrace();
							success = false;
						}
					}

					if (jsonArray.getJSONObject(i).has("coordlat")) {
						tempCoordlat = jsonArray.getJSONObject(i).getDouble("coordlat");
					}
					if (jsonArray.getJSONObject(i).has("coordlong")) {
						tempCoordlong = jsonArray.getJSONObject(i).getDouble("coordlong");
					}
					// Coordinates are scaled down by 1,000,000 before the distance call, so
					// 45500000 becomes 45.5; an entry at exactly 0,0, or without coordinates, gets
					// distance 0 instead.
					if (tempCoordlat != 0 || tempCoordlong != 0) {
						distance = CalculeDistance.calculateDistance((double) (tempCoordlat / 1000000), (double) (tempCoordlong / 1000000), player.getLatPos(), player.getLongPos());
					} else {
						distance = 0;
					}
					tempUsername = jsonArray.getJSONObject(i).getString("username");
					// getJSONObject throws when the gang key is missing, so such an entry ends the
					// loop through the outer catch and the load fails.
					JSONObject jsonObjectGang = jsonArray.getJSONObject(i).getJSONObject("gang");
					if (jsonObjectGang != null) {
						int gangId = jsonObjectGang.getInt("id");
						GangCdV2 gangCd = SquareSQL.getInstance().getGang(context, gangId);
						// A gang id unknown to SquareSQL drops the player from the list without
						// failing the load.
						if (gangCd != null) {
							PlayerRankingInfo player1 = new PlayerRankingInfo(compteur + 1, tempUsername, tempPowerPoint, tempId, gangCd, distance, dateMessageParsed);
							rankingInfo.add(player1);
						} else {
							if (DEBUG) {
								Log.e(TAG, "Player [" + tempUsername + "] not displayed because no gang was found for id [" + gangId + "]");
							}
						}
					} else {
						if (DEBUG) {
							Log.e(TAG, "Player [" + tempUsername + "] not displayed because no gang object was found in xml parsing");
						}
						success = false;
					}
				}
				try {
					// A missing rank or rankingOfPlayer, or any JSON error in this block, is
					// swallowed by the empty catch: the second list keeps what was read and
					// success is unchanged.
					int buddyRank = jsonObjectTemp.getInt("rank");
					// Below rank 25 the second list stays empty.
					if (buddyRank >= 25) {
						JSONArray jsonArray2 = jsonObjectTemp.getJSONArray("rankingOfPlayer");
						// ranks of the players around the current player, centered on its own rank
						compteur = buddyRank - (int) jsonArray2.length() / 2;
						// compteur is incremented before each use, so with rank 40 and five
						// entries it starts at 38 and the entries get ranks 39 to 43.
						for (int i = 0; i < jsonArray2.length(); i++) {
							compteur++;
							tempId = jsonArray2.getJSONObject(i).getString("id");
							tempPowerPoint = jsonArray2.getJSONObject(i).getString("powerpoints");
							tempCoordlat = 0;
							tempCoordlong = 0;
							dateMessageParsed = null;
							if (jsonArray2.getJSONObject(i).has("datelastmove")) {
								try {
									dateMessageParsed = formatServer.parse(jsonArray2.getJSONObject(i).getString("datelastmove"));
								} catch (java.text.ParseException e) {
									e.printStackTrace();
									success = false;
								}
							}
							if (jsonArray2.getJSONObject(i).has("coordlat")) {
								tempCoordlat = jsonArray2.getJSONObject(i).getDouble("coordlat");
							}
							if (jsonArray2.getJSONObject(i).has("coordlong")) {
								tempCoordlong = jsonArray2.getJSONObject(i).getDouble("coordlong");
							}

							if (tempCoordlat != 0 || tempCoordlong != 0) {
								distance = CalculeDistance.calculateDistance((double) (tempCoordlat / 1000000), (double) (tempCoordlong / 1000000), player.getLatPos(), player.getLongPos());
							} else {
								distance = 0;
							}
							tempUsername = jsonArray2.getJSONObject(i).getString("username");
							JSONObject jsonObjectGang = jsonArray2.getJSONObject(i).getJSONObject("gang");
							if (jsonObjectGang != null) {
								int gangId = jsonObjectGang.getInt("id");
								GangCdV2 gangCd = SquareSQL.getInstance().getGang(context, gangId);
								if (gangCd != null) {
									// Unlike the first list, the rank here is compteur itself,
									// already incremented for this entry.
									PlayerRankingInfo player1 = new PlayerRankingInfo(compteur, tempUsername, tempPowerPoint, tempId, gangCd, distance, dateMessageParsed);
									rankingInfoSeccond.add(player1);
								} else {
									if (DEBUG) {
										Log.e(TAG, "Player [" + tempUsername + "] not displayed because no gang was found for id [" + gangId + "]");
									}
								}
							} else {
								if (DEBUG) {
									Log.e(TAG, "Player [" + tempUsername + "] not displayed because no gang object was found in xml parsing");
								}
								success = false;
							}
						}
					}
				} catch (JSONException e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return null;
	}

	protected void onPostExecute(String all) {
		// A null context or a collected observer skips the callback.
		if (context != null && Observer.get() != null) {
			// onClassementFound always gets both lists, the second possibly empty.
			if (success) {
				Observer.get().onClassementFound(rankingInfo, rankingInfoSeccond);
			} else {
				Observer.get().onNoClassementFound();
			}
		}
	}

	public interface GetClassementInterface {
		public void onClassementFound(List<PlayerRankingInfo> rankingInfo, List<PlayerRankingInfo> rankingInfoSeccond);

		public void onNoClassementFound();
	}
}
