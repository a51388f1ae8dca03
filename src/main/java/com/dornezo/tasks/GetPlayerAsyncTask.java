/*
 * Fetches one player's profile from the server on a background thread, turns it into a
 * DataPlayerCD plus an optional badge list, and reports the outcome to a weakly held observer on
 * the main thread. doInBackground picks the endpoint by comparing the requested id with the Player
 * singleton's id, then sends a GET with an optional badgesOn flag. It fills playerRet from the
 * response and stores the player's gang through SquareSQL. When the profile is the current user's
 * own, it also copies many fields into the Player singleton through updatePlayerData. The success
 * field, set last in the parse, is the only thing onPostExecute uses to choose which observer
 * method to call.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.Data;
import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.helpers.SharesPrefHelper;
import com.dornezo.model.ImageBundle;
import com.dornezo.typesCD.BadgesCd;
import com.dornezo.typesCD.DataPlayerCD;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.ProgressionCd;
import com.dornezo.utils.SquareSQL;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPlayerAsyncTask  extends AsyncTask<String, String, String> {

	private final static String TAG = "GetPlayerAsyncTask";

	private Context	mContext		= null;
	/**
	 * Stays false unless the whole parse in doInBackground finishes, so a null context, a null
	 * response or a JSONException all end in onNoPlayerFound.
	 */
	private boolean	success 		= false;
	/**
	 * Compared with Player.getInstance().getIdUser() in several places to decide whether the
	 * fetched profile is the current user's own.
	 */
	private int 	mIdPlayer		= 0;
	private Player 	playerClass     = null;

	/**
	 * Relative path handed to JSONParser; it is set in doInBackground before the request.
	 */
	private String 		url = "";

	/**
	 * Both adds the badgesOn request parameter and gates badge parsing; when false, listOfBadges
	 * stays an empty list rather than null.
	 */
	private boolean 	isBadgeOn   =  false;

	/**
	 * Created in the constructor and filled in the background; the same instance is handed to the
	 * observer.
	 */
	private List<BadgesCd> listOfBadges = null;
	/**
	 * Filled field by field during parsing; if parsing stops partway, the partly filled object is
	 * not delivered because onNoPlayerFound is called instead.
	 */
	private DataPlayerCD playerRet = null;

	/**
	 * Held weakly so the task does not keep the observer alive; if it has been collected by
	 * onPostExecute, neither callback fires.
	 */
	private WeakReference<GetPlayerInterface> Observer = null;

	/**
	 * At most one of the two methods is called per run, and only when the context is non-null and
	 * the observer is still reachable.
	 */
	public static interface GetPlayerInterface {
		void onPlayerFound(DataPlayerCD dataPlayerCD, List<BadgesCd> badges);
		void onNoPlayerFound();
	}

	/**
	 * The context is held strongly for the task's lifetime and is reused for the request, local
	 * gang storage and shared preferences.
	 */
	public GetPlayerAsyncTask(Context context, int idPlayer, boolean isBadgeOn, GetPlayerInterface observer) {
		this.mContext 	= context;
		this.mIdPlayer 	= idPlayer;
		this.isBadgeOn = isBadgeOn;
		// Calling getInstance here makes sure the singleton exists before doInBackground reads its
		// user id and gang id.
		playerClass = Player.getInstance(); // j'initialise le player si cela n'a pas ete fait au prealable
		listOfBadges = new ArrayList<BadgesCd>();
		playerRet = new DataPlayerCD();
		Observer = new WeakReference<GetPlayerInterface>(observer);
	}

	/**
	 * Always returns null; the outcome travels to onPostExecute through success, playerRet and
	 * listOfBadges, not through the return value.
	 */
	@Override
	protected String doInBackground(String... aurl) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// With a null context no request is made and success stays false.
		if(mContext != null) {
			// For example, with the current user id 42, mIdPlayer 42 gives "players/self", while
			// mIdPlayer 7 gives "players/7".
			if (mIdPlayer == playerClass.getIdUser()) {
				url = "players/self";
			} else {
				url = "players/" + Integer.toString(mIdPlayer);
			}

			JSONParser jsonParser = new JSONParser(mContext);

			JSONObject json = null;

			// When badges are off the parameter list sent is empty.
			if (isBadgeOn) {
				params.add(new BasicNameValuePair("badgesOn", "true"));
			}

			json = jsonParser.makeHttpRequest("GET", params, url);

			// A null result from makeHttpRequest skips parsing, so the observer gets
			// onNoPlayerFound.
			if (json != null) {

				try {

					Log.v(TAG, json.toString(1));

					// "response" is required; if it is missing, a JSONException is thrown, caught
					// below, and the run counts as a failure.
					JSONObject jsonResponse = json.getJSONObject("response");


					// These four singleton updates run before the self check, so they apply even
					// when another player's profile is being viewed.
					if (jsonResponse.has("loginType")) {
						Player.getInstance().setLoginType(jsonResponse.getInt("loginType"));
					}

					if (jsonResponse.has("isAccountSyncWithSocialLogin")) {
						Player.getInstance().setIsAccountSyncWithSocialLogin(jsonResponse.getInt("isAccountSyncWithSocialLogin"));
					}

					if (jsonResponse.has("isSetHomezone")) {
						Player.getInstance().setHomezone(jsonResponse.getBoolean("isSetHomezone"));
					}

					if (jsonResponse.has("isSetHomezonePopup")) {
						Player.getInstance().setHomezonePopup(jsonResponse.getBoolean("isSetHomezonePopup"));
					}

					// "player" and its "gang" object are both required and are read before badges,
					// so a missing gang fails the run before any badge is parsed.
					JSONObject jsonMatireObjet = jsonResponse.getJSONObject("player");

					JSONObject jsonGangObject = jsonMatireObjet.getJSONObject("gang");

					// Badges come from the response object, not from the player object; an absent
					// array leaves the list empty.
					if (isBadgeOn) {
						if (jsonResponse.has("badges")) {
						JSONArray badges = jsonResponse.getJSONArray("badges");

							for (int i = 0; i < badges.length(); i++) {
								JSONObject badgeJson = (JSONObject) badges
										.get(i);

								BadgesCd badgeCD = new BadgesCd();

								String title = "";

								badgeCD.setTitle(title);
								badgeCD.setDescription(badgeJson.getString("description"));
								badgeCD.setAvancement(badgeJson.getInt("points"));
								if (badgeJson.has("bonus")) {
									badgeCD.setBonus(badgeJson.getString("bonus"));
								}
								badgeCD.setId(badgeJson.getInt("id"));
								ArrayList<Integer> lingots = new ArrayList<Integer>();
								// The presence of "lingots1" stands for the whole set, so lingots1
								// through lingots5 must then all exist; without it the bonus ingot
								// list stays empty.
								if (badgeJson.has("lingots1")) {
									for (int j = 1; j < 6; j++)
										lingots.add(badgeJson.getInt("lingots"+ j));
								}
								badgeCD.setBonusIngots(lingots);

								ArrayList<Integer> levels = new ArrayList<Integer>();
								// lvl1..lvl5 and name1..name5 are mandatory, so each list ends
								// with exactly five entries in key order.
								for (int j = 1; j < 6; j++)
									levels.add(badgeJson.getInt("lvl" + j));
								badgeCD.setLevels(levels);

								ArrayList<String> names = new ArrayList<String>();
								for (int j = 1; j < 6; j++)
									names.add(badgeJson.getString("name"+ j));
								badgeCD.setNames(names);

								listOfBadges.add(badgeCD);
							}
						}
					}

					int idGang = jsonGangObject.getInt("id");
					String gangTag = jsonGangObject.getString("tag");
					String gangName = jsonGangObject.getString("name");
					String gangColor = jsonGangObject.getString("color");
					String gangBorderColor = jsonGangObject.getString("bordercolor");
					int gangIconId = jsonGangObject.getInt("icon");

					// -1 marks a gang that sends no level.
					int gangLevel = -1;

					if (jsonGangObject.has("level")) {
						gangLevel = jsonGangObject.getInt("level");
					}

					// The icon is resolved from its numeric id through the Data singleton and kept
					// with the id in GangCdV2.
					ImageBundle gangIcon = Data.getInstance().getImageBundleById(gangIconId);

					GangCdV2 gangCdV2 = new GangCdV2(gangColor, gangBorderColor, idGang, gangTag, gangName, gangIcon, gangIconId);
					gangCdV2.setLevel(gangLevel);

					// j'ajoute la gang localement
					SquareSQL.getInstance().addGang(mContext, gangCdV2);

					// The id is read with getString and then parsed, so both a JSON number and a
					// digit string are accepted.
					playerRet.setIdUser(Integer.parseInt(jsonMatireObjet.getString("id")));
					if (jsonMatireObjet.has("username"))
						playerRet.setUserName(jsonMatireObjet
								.getString("username"));

					// progression
					int pointSteNextStep = -1;
					int subLevel = -1;
					int level = -1;
					int pointsNextStep = -1;
					int powerPoint = -1;

					// "pointstonextstep" and "pointsnextstep" are separate keys; each progression
					// value stays -1 when its key is absent.
					if (jsonMatireObjet.has("pointstonextstep")) {
						pointSteNextStep = jsonMatireObjet.getInt("pointstonextstep");
					}
					if (jsonMatireObjet.has("sublevel")) {
						subLevel = jsonMatireObjet.getInt("sublevel");
					}
					if (jsonMatireObjet.has("level")) {
						level = jsonMatireObjet.getInt("level");
					}
					if (jsonMatireObjet.has("pointsnextstep")) {
						pointsNextStep = jsonMatireObjet.getInt("pointsnextstep");
					}
					// Defaults to false; it is copied into the singleton only for the current
					// user's own profile.
					boolean ispolicebadgeenabled = false;
					if (jsonMatireObjet.has("ispolicebadgeenabled")) {
						ispolicebadgeenabled = jsonMatireObjet.getBoolean("ispolicebadgeenabled");
					}
					if (mIdPlayer == playerClass.getIdUser()) {
						Player.getInstance().setIspolicebadgeenabled(ispolicebadgeenabled);
					}
					if (jsonMatireObjet.has("powerpoints")) {
						powerPoint = jsonMatireObjet.getInt("powerpoints");
					}
					ProgressionCd progression = new ProgressionCd(pointSteNextStep, subLevel, level, pointsNextStep, powerPoint, null, ispolicebadgeenabled);
					playerRet.setProgression(progression);

					// Gang name and tag are read again from the same gang object, so they match
					// the values stored through SquareSQL above.
					playerRet.setGangName(jsonGangObject.getString("name"));
					playerRet.setGangTag(jsonGangObject.getString("tag"));
					playerRet.setGangId(Integer.parseInt(jsonGangObject.getString("id")));

					if (jsonGangObject.has("points")) {
						playerRet.setGangPoints(jsonGangObject.getInt("points"));
					}

					// Coordinates stay in their raw integer form here; updatePlayerData divides
					// them by 1,000,000 for the singleton.
					if (jsonMatireObjet.has("coordlat"))
							playerRet.setCoordlat(jsonMatireObjet.getInt("coordlat"));

					if (jsonMatireObjet.has("coordlong"))
						playerRet.setCoordlong(jsonMatireObjet.getInt("coordlong"));



					if(jsonMatireObjet.has("description"))
						playerRet.setDescription(jsonMatireObjet.getString("description"));

					if(jsonMatireObjet.has("isleader")) {
						boolean isleader =  jsonMatireObjet.getBoolean("isleader");
						playerRet.setIsLeader(isleader);
					}
					if(jsonMatireObjet.has("isadjoint")) {
						boolean isadjoint =  jsonMatireObjet.getBoolean("isadjoint");
						playerRet.setIsAdjoint(isadjoint);
					}
					if(jsonMatireObjet.has("isbanker")) {
						boolean isbanker =  jsonMatireObjet.getBoolean("isbanker");
						playerRet.setIsBanker(isbanker);
					}
					if(jsonMatireObjet.has("datebankerassign")) {
						String datebankerassign =  jsonMatireObjet.getString("datebankerassign");
						playerRet.setDateBankerAssigned(datebankerassign);
					}
					// Any rank other than "recruit" clears the flag; an absent rank leaves it
					// untouched.
					if(jsonMatireObjet.has("rank")) {
						if(jsonMatireObjet.getString("rank").equals("recruit")) {
							playerRet.setIsRecruit(true);
						} else {
							playerRet.setIsRecruit(false);
						}
					}
					// Only the presence of "gangtr" matters; its value is never read.
					if(jsonMatireObjet.has("gangtr")) {
						playerRet.setISTrahison(true);
					}
					if(jsonMatireObjet.has("isfriend")) {
						boolean isfriend =  jsonMatireObjet.getBoolean("isfriend");
						playerRet.setFriend(isfriend);
					}


					// Stored on the result for any player; the block below also pushes it to the
					// singleton when the profile is one's own.
					if(jsonMatireObjet.has("canbuildhq")) {
						playerRet.setCanBuildQG(jsonMatireObjet.getBoolean("canbuildhq"));
					}


					// si c est moi, je mets a jour mes droits de construction
					if (mIdPlayer == playerClass.getIdUser()) {
						// Building rights reach the singleton only when each key is present;
						// absent keys keep the previous value.
						if (jsonMatireObjet.has("canbuildhq")) {
							Player.getInstance().setCanBuildQG(jsonMatireObjet.getBoolean("canbuildhq"));
						}
						if (jsonMatireObjet.has("canbuildbuilding")) {
							Player.getInstance().setCanBuildMansion(jsonMatireObjet.getBoolean("canbuildbuilding"));
						}
						if (jsonMatireObjet.has("canbuildcasino")) {
							Player.getInstance().setCanBuildCasino(jsonMatireObjet.getBoolean("canbuildcasino"));
						}
						if (jsonMatireObjet.has("canbuildbank")) {
							Player.getInstance().setCanbuildbank(jsonMatireObjet.getBoolean("canbuildbank"));
						}
					}

					// Men, cash, ingots and caps are copied only when both players share a gang
					// id; for example, both in gang 12 gives the full stats, while 12 against 5
					// leaves them unset.
					if (playerClass.getGangId() == playerRet.getGangId()) {
						// si est dans ma gang
						if (jsonMatireObjet.has(JSonConstants.nbmen)) {
							playerRet.setNbMen(jsonMatireObjet.getInt(JSonConstants.nbmen));
						}
						if (jsonMatireObjet.has(JSonConstants.cash)) {
							playerRet.setMoney(jsonMatireObjet.getInt(JSonConstants.cash));
						}
						if (jsonMatireObjet.has("nblingots")) {
							playerRet.setIngots(jsonMatireObjet.getInt("nblingots"));
						}
						if (jsonMatireObjet.has("maxmen")) {
							playerRet.setMaxMen(jsonMatireObjet.getInt("maxmen"));
						}
						if (jsonMatireObjet.has("maxcash")) {
							playerRet.setMaxCash(jsonMatireObjet.getInt("maxcash"));
						}
					}

					if (jsonMatireObjet.has("radius"))
						playerRet.setRadius(jsonMatireObjet.getInt("radius"));

					if (jsonMatireObjet.has("income"))
						playerRet.setIncome(jsonMatireObjet.getInt("income"));

					// Level is stored directly on playerRet in addition to the copy inside
					// ProgressionCd.
					if (jsonMatireObjet.has("level"))
						playerRet.setLevel(jsonMatireObjet.getInt("level"));

					if (jsonMatireObjet.has("isBlackListed")) {
						playerRet.setBlacklisted(jsonMatireObjet.getBoolean("isBlackListed"));
					}

					// updatePlayerData catches its own exceptions, so success is still set to true
					// even if the singleton update stops partway.
					if (mIdPlayer == playerClass.getIdUser()) {
						updatePlayerData(jsonMatireObjet);
					}

					success = true;

				} catch (JSONException e) {
					// Only JSONException lands here; success is reset so the observer gets
					// onNoPlayerFound.
					e.printStackTrace();
					success = false;
				}
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the main thread after doInBackground; it checks the context as well as the
		// observer, so a null context means no callback at all.
		if(mContext != null && Observer != null && Observer.get() != null) {
			if (success) {
				Observer.get().onPlayerFound(playerRet, listOfBadges);
			} else {
				Observer.get().onNoPlayerFound();
			}
		}
	}


	/**
	 * aller cherche dans le JSon les donnees du joueur et instancie son profil
	 * @param json
	 */
	public void updatePlayerData(JSONObject json) {
		// cash, id, nbmen, powerpoints and radius are required and parsed from strings; the first
		// failure ends the method, but assignments already made stay on the singleton.
		try {

			Player player = Player.getInstance();
			// les donnees de bases
			player.setMoney(Integer.parseInt(json.getString(JSonConstants.cash)));

			player.setIdUser(Integer.parseInt(json.getString("id")));

			player.setNbMen(Integer.parseInt(json.getString(JSonConstants.nbmen)));
			player.setPoints(Integer.parseInt(json.getString("powerpoints")));
			player.setRadius(Integer.parseInt(json.getString(JSonConstants.radius)));
			// The unboosted radius starts equal to the raw radius sent by the server.
			player.setRadiusWithoutBoost(Integer
					.parseInt(json.getString(JSonConstants.radius)));

			//boost donnees
			if (json.has("dateboosterrally")) {
				// Booster dates are kept as the raw strings received.
				player.setDateboosterrally(json.getString("dateboosterrally"));
			}
			if (json.has("dateboosterattack")) {
				player.setDateboosterattack(json.getString("dateboosterattack"));
			}
			if (json.has("dateboosterincome")) {
				player.setDateboosterincome(json.getString("dateboosterincome"));
			}
			if (json.has("dateboosterradius")) {
				player.setDateboosterradius(json.getString("dateboosterradius"));
			}

			if (json.has("nblingots")) {
				player.setIngots(json.getInt("nblingots"));
			}

			if (json.has("maxmen")) {
				player.setMaxMen(json.getInt("maxmen"));
			}

			if (json.has("maxcash")) {
				player.setMaxCash(json.getInt("maxcash"));
			}

			// nom et prenom
			if (json.has("lastname")) {
				player.setLastname(json.getString("lastname"));
			}
			if (json.has("firstname")) {
				player.setFirstname(json.getString("firstname"));
			}

			// la position du mec
			if (json.has("coordlong")) {
				// Stored coordinates are scaled by one million; for example, "-73567000" becomes
				// -73.567.
				double longT = Double
						.parseDouble(json.getString("coordlong"));
				longT = longT / 1000000;
				player.setLongPos(longT);
			}
			if (json.has("coordlat")) {
				double latT = Double.parseDouble(json.getString("coordlat"));
				latT = latT / 1000000;
				player.setLatPos(latT);
			}
			// leader or not
			if (json.has("isleader")) {
				boolean isLeader = json.getBoolean("isleader");
				player.setIsLeader(isLeader);
			}

			// adjoint or not
			if (json.has("isadjoint")) {
				boolean isAdjoint = json.getBoolean("isadjoint");
				player.setIsAdjoint(isAdjoint);
			}
			
			// banker or not
			if (json.has("isbanker")) {


			    // Compared as text, so both a JSON true and the string "true" make the player a
			    // banker; any other value clears the flag.
			    if (json.getString("isbanker").equals("true")) {
                    player.setIsBanker(true);
                } else {
                    player.setIsBanker(false);
                }
			}

			// leader trahison
			if (json.has("isleadertr")) {
				boolean isleadertr = json.getBoolean("isleadertr");
				player.setIsLeaderTrahison(isleadertr);
			}

			// voir si c est un rookie
			if (json.has("rank")) {
				// The recruit flag is set both ways, but the member flag is only ever set to true
				// here, never cleared.
				player.setRecruit(json.getString("rank").equals("recruit"));
				if (json.getString("rank").equals("member")) {
					player.setMember(true);
				}
			}

			// la loc cachee ou pas ?
			if (json.has("locationhidden")) {
				boolean islochidden = json.getBoolean("locationhidden");
				player.setIsLocationHidden(islochidden);
			}

			// my QG
			if (json.has("canbuildhq")) {
				boolean canbuildhq = json.getBoolean("canbuildhq");
				player.setCanBuildQG(canbuildhq);
			}

			// my mansion
			if (json.has("canbuildbuilding")) {
				boolean canbuildbuilding = json.getBoolean("canbuildbuilding");
				player.setCanBuildMansion(canbuildbuilding);
			}

			// my casino
			if (json.has("canbuildcasino")) {
				boolean canbuildcasino = json.getBoolean("canbuildcasino");
				player.setCanBuildCasino(canbuildcasino);
			}

			// my bank
			if (json.has("canbuildbank")) {
				boolean canbuildbank = json.getBoolean("canbuildbank");
				player.setCanbuildbank(canbuildbank);
			}

			//email check
			if(json.has("email")) {
				String email = json.getString("email");
				player.setEmail(email);
			}

			if(json.has("requestemail")) {
				String requestemail = json.getString("requestemail");
				player.setNewEmail(requestemail);
			}

			if(json.has("isemailconfirmed")) {
				boolean isemailconfirmed = json.getBoolean("isemailconfirmed");
				player.setEmailConfirmed(isemailconfirmed);
			}

			if(json.has("description")) {
				String description = json.getString("description");
				player.setDescription(description);
			}

			// id gang player
			JSONObject jsonGangObject = json.getJSONObject("gang");
			// The gang object is required; without it the gang, notification, sound, gender and
			// homezone updates below are all skipped.
			player.setGangId(jsonGangObject.getInt("id"));
			player.setGangTag(jsonGangObject.getString("tag"));
			player.setGangName(jsonGangObject.getString("name"));
			player.setGangColor(jsonGangObject.getString("color"));
			player.setGangBordercolor(jsonGangObject.getString("bordercolor"));
			player.setGangIcon(jsonGangObject.getInt("icon"));

			int gangLevel = -1;

			if (jsonGangObject.has("level")) {
				gangLevel = jsonGangObject.getInt("level");
			}

			player.setGangLevel(gangLevel);

			ImageBundle gangIcon = Data.getInstance().getImageBundleById(jsonGangObject.getInt("icon"));

			// For one's own profile the gang is written through SquareSQL a second time, after
			// doInBackground has already stored it.
			GangCdV2 gangCdV2 = new GangCdV2(jsonGangObject.getString("color"), jsonGangObject.getString("bordercolor"), jsonGangObject.getInt("id"), jsonGangObject.getString("tag"), jsonGangObject.getString("name"), gangIcon, jsonGangObject.getInt("icon"));

			// je l'ajoute localement
			SquareSQL.getInstance().addGang(mContext, gangCdV2);


			if (json.has("leveldebug")) {
				int level = json.getInt("leveldebug");
				player.setLevelDebug(level);
			}

			if (json.has("onnotifsquarelost")) {
				player.setOnNotifSquareLost(json.getBoolean("onnotifsquarelost"));
			}

			// Missing distance keys reset the stored distance to "0", while missing boolean
			// toggles keep their previous value.
			if (json.has("onnotifsquarelostdistance")) {
				player.setOnNotifSquareLostDistance(json.getString("onnotifsquarelostdistance"));
			} else {
				player.setOnNotifSquareLostDistance("0");
			}

			if (json.has("onnotifhqlost")) {
				player.setOnNotifHqLost(json.getBoolean("onnotifhqlost"));
			}

			if (json.has("onnotifhqlostdistance")) {
				player.setOnNotifHqLostDistance(json.getString("onnotifhqlostdistance"));
			} else {
				player.setOnNotifHqLostDistance("0");
			}

			if (json.has("onnotifcasinolost")) {
				player.setOnNotifCasinoLost(json.getBoolean("onnotifcasinolost"));
			}
			if (json.has("onnotifmansionlost")) {
				player.setOnNotifMansionLost(json.getBoolean("onnotifmansionlost"));
			}

			//opnotifbank
			if (json.has("onnotifbanklost")) {
				player.setOnNotifBankLost(json.getBoolean("onnotifbanklost"));
			}

			// les wins
			if (json.has("onnotifsquarewin")) {
				player.setOnNotifSquareWin(json.getBoolean("onnotifsquarewin"));
			}

			// Win distances follow the same rule as loss distances, defaulting to "0" when the key
			// is absent.
			if (json.has("onnotifsquarewindistance")) {
				player.setOnNotifSquareWinDistance(json.getString("onnotifsquarewindistance"));
			} else {
				player.setOnNotifSquareWinDistance("0");
			}

			if (json.has("onnotifhqwin")) {
				player.setOnNotifHqWin(json.getBoolean("onnotifhqwin"));
			}

			if (json.has("onnotifhqwindistance")) {
				player.setOnNotifHqWinDistance(json.getString("onnotifhqwindistance"));
			} else {
				player.setOnNotifHqWinDistance("0");
			}

			if (json.has("onnotifcasinowin")) {
				player.setOnNotifCasinoWin(json.getBoolean("onnotifcasinowin"));
			}
			if (json.has("onnotifmansionwin")) {
				player.setOnNotifMansionWin(json.getBoolean("onnotifmansionwin"));
			}
			if (json.has("onnotifbankwin")) {
				player.setOnNotifBankWin(json.getBoolean("onnotifbankwin"));
			}

			// les msg & co
			if (json.has("onnotifpm")) {
				player.setNotifNewMessagePrive(json.getBoolean("onnotifpm"));
			}

			if (json.has("onnotifgm")) {
				player.setNotifNewMessageGang(json.getBoolean("onnotifgm"));
			}

			if (json.has("onnotifmaxcash")) {
				player.setNotifCashMax(json.getBoolean("onnotifmaxcash"));
			}

			if (json.has("onnotifgangmembernew")) {
				player.setNotifGangNewMember(json.getBoolean("onnotifgangmembernew"));
			}

			if (json.has("onnotifgangmemberquit")) {
				player.setNotifGangMemberQuit(json.getBoolean("onnotifgangmemberquit"));
			}

			if (json.has("onnotifnews")) {
				player.setNotifNews(json.getBoolean("onnotifnews"));
			}


			if (json.has("onnotifinvitegang")) {
				player.setNotifGangInvit(json.getBoolean("onnotifinvitegang"));
			}
			// notiff under attack
			if (json.has("onnotifcasinounderattack")) {
				player.setOnNotifCasinoUnderAttack(json.getBoolean("onnotifcasinounderattack"));
			}
			if (json.has("onnotifmansionunderattack")) {
				player.setOnNotifMansionUnderAttack(json.getBoolean("onnotifmansionunderattack"));
			}
			if (json.has("onnotifbankunderattack")) {
				player.setOnNotifBankUnderAttack(json.getBoolean("onnotifbankunderattack"));
			}

			// Only a false value acts, setting the sound intro preference to 1; true leaves the
			// preference as it was.
			if (json.has("onnotifsoundintro")) {
				boolean bSound = json.getBoolean("onnotifsoundintro");
				if (!bSound) {
					SharesPrefHelper.setSoundIntro(mContext, 1);
				}
			}
			// set the player gender
			if (json.has("playergender")) {
				String playerGender = json.getString("playergender");
				// An empty gender string is ignored, keeping whatever gender was stored before.
				if (!playerGender.isEmpty()) {
					player.setPlayerGender(playerGender);
				}
			}

			//homezone  data
			if (json.has("homezonelat")) {
				// Homezone coordinates are stored as raw integers, unlike the player position
				// above, which is divided by one million.
				int homezonelat = json.getInt("homezonelat");
				player.setHomezoneLat(homezonelat);
			}

			if (json.has("homezonelong")) {
				int homezonelong = json.getInt("homezonelong");
				player.setHomezoneLong(homezonelong);
			}
			if (json.has("homezonesquare")) {
				int homezonesquare = json.getInt("homezonesquare");
				player.setHomezoneSquare(homezonesquare);
			}
		} catch (Exception e) {
			// Any exception, not only JSONException, is caught here, so a failure in this method
			// never reaches doInBackground's success flag.
			e.printStackTrace();
		}
	}
}
