/*
 * Logs a player in on a background thread by sending credentials and device identifiers to
 * players/connexion_v2, then turning the JSON reply into a CodeErrorServer result. On success it
 * also fills the Player singleton, the BuildingManager special-delivery state, the gang table in
 * SquareSQL and some shared preferences. doInBackground does all the network and parsing work and
 * returns only the code. onPostExecute then runs on the main thread and turns NoError into
 * onLoginSuccess and every other code into onLoginFailed. setListener has to be called before
 * execute, because onPostExecute reads the reference that it stores. Parsing writes into shared
 * singletons one step at a time, so a failure partway through leaves the fields already set in
 * place.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.Data;
import com.dornezo.JSONParser;
import com.dornezo.MainActivity;
import com.dornezo.Player;
import com.dornezo.batiments.BuildingManager;
import com.dornezo.enums.CodeErrorServer;
import com.dornezo.helpers.SharesPrefHelper;
import com.dornezo.model.ImageBundle;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.utils.SquareSQL;
import com.scottyab.rootbeer.RootBeer;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the seven strings passed to execute, publishes no progress, and delivers a single
 * CodeErrorServer code to onPostExecute.
 */
public class LoginAsyncTask extends AsyncTask<String, Void, CodeErrorServer> {
    /**
     * Because this is true, the masked credential line and the full JSON reply are logged on every
     * login.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = LoginAsyncTask.class.getSimpleName();
    /**
     * 'CET' is quoted, so it is matched as literal text between date and time, as in
     * yyyy-MM-ddCETHH:mm:ss. No time zone is taken from it; the constructor sets CET.
     */
    private SimpleDateFormat formatServer = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
    /**
     * Used by JSONParser, by the RootBeer root check, by SquareSQL when storing the gang, and by
     * SharesPrefHelper for the preference writes.
     */
    private Context context;
    /**
     * Held weakly so that the task does not keep the listener alive; onPostExecute skips the
     * callbacks once it has been collected.
     */
    private WeakReference<LoginListener> listener;

    /**
     * Because of the CET zone, specialdeliverydate is read as CET wall-clock time, and the
     * remaining-seconds value in doInBackground depends on that.
     */
    public LoginAsyncTask(Context context) {
        this.context = context;
        formatServer.setTimeZone(TimeZone.getTimeZone("CET"));
    }

    /**
     * Calling this again replaces the earlier listener; only the last one is notified.
     */
    public void setListener(LoginListener listenerP) {
        this.listener = new WeakReference<>(listenerP);
    }

    @Override
    protected CodeErrorServer doInBackground(String... params) {
        // Bad_Id is the fallback result. It stays when no reply arrives and the simulator flag is
        // not "true", and when the error type matches none of the known strings.
        CodeErrorServer codeErrorServer = CodeErrorServer.Bad_Id;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // params must hold, in order, login, password, phone id, other device id, Google
            // account, dev flag and simulator flag. With fewer than seven, an
            // ArrayIndexOutOfBoundsException is thrown and the last catch turns it into
            // ExceptionFromApp.
            String mLogin = params[0];
            String mPassword = params[1];
            String mPhoneId = params[2];
            String mOtherId = params[3];
            String mGoogleAccount = params[4];
            String flagDev = params[5];
            String flagSim = params[6];
            if (DEBUG) {
                // Only the password is masked; the login and both device ids are logged as given.
                Log.d(TAG, "username: [" + mLogin + "] | password : [***"
                    + "] | android_id : [" + mPhoneId +
                    "] | otherDevideId : [" + mOtherId + "]");
            }

            String url_connexion = "players/connexion_v2";
            Player Player = com.dornezo.Player.getInstance();
            JSONParser jParser1 = new JSONParser(mLogin, mPassword, context);
            nameValuePairs.add(new BasicNameValuePair(JSonConstants.username, mLogin));
            nameValuePairs.add(new BasicNameValuePair(JSonConstants.password, mPassword));
            nameValuePairs.add(new BasicNameValuePair(JSonConstants.phoneId, mPhoneId));
            nameValuePairs.add(new BasicNameValuePair(JSonConstants.otherdeviceid, mOtherId));
            nameValuePairs.add(new BasicNameValuePair(JSonConstants.dev, flagDev));
            nameValuePairs.add(new BasicNameValuePair(JSonConstants.googleAccount, mGoogleAccount));
            nameValuePairs.add(new BasicNameValuePair("version", String.valueOf(118)));
            nameValuePairs.add(new BasicNameValuePair("appVersion", String.valueOf(MainActivity.appVersion)));

            RootBeer rootBeer = new RootBeer(context);

            // flagSim is compared with the exact string "true". If it matches, the sim pair is
            // added and the root check is skipped. Otherwise isJbdd=true is added only when
            // RootBeer reports a rooted device. A null flagSim throws NullPointerException, which
            // is reported as ExceptionFromApp.
            if (flagSim.equals("true")) {
                nameValuePairs.add(new BasicNameValuePair(JSonConstants.sim, flagSim));
            } else if ((rootBeer.isRooted())) {
                nameValuePairs.add(new BasicNameValuePair("isJbdd", "true"));
            }

            JSONObject json = jParser1.makeHttpRequest(JSonConstants.GET, nameValuePairs, url_connexion);
            // When the simulator flag is set the reply is never parsed, and the else branch
            // returns Simulator whether or not a reply came back.
            if (json != null && !flagSim.equals("true")) {
                if (DEBUG) {
                    Log.v(TAG, json.toString(1));
                }
                // checking for an error code
                JSONObject jsonError = json.getJSONObject("error");
                // The error object itself must be present, or getJSONObject throws and the result
                // is JSonIncorrect. Only a present type marks a failure; an error object without a
                // type is treated as a successful login.
                if (jsonError.has("type")) {
                    String error = jsonError.getString("type");
                    // wrong_password must match exactly, while the other types match as
                    // substrings, so "player_blocked_temp" still gives User_blocked. The checks
                    // run in this order and the first match wins.
                    if (error.contentEquals("wrong_password")) {
                        codeErrorServer = CodeErrorServer.IncorrectPassword;
                    } else if (error.contains("player_notfound")) {
                        codeErrorServer = CodeErrorServer.UnknownUser;
                    } else if (error.contains("wrong_android_version")) {
                        codeErrorServer = CodeErrorServer.Wrong_Android_Version;
                    } else if (error.contains("email_not_verified")) {
                        codeErrorServer = CodeErrorServer.Email_Not_Verified;
                    } else if (error.contains("player_blocked")) {
                        codeErrorServer = CodeErrorServer.User_blocked;
                    } else if (error.contains("jailbroken_device_detected")) {
                        codeErrorServer = CodeErrorServer.JailBrokenDevice;
                    }
                } else {
                    // succeed to login
                    JSONObject jsonResponse = json.getJSONObject("response");
                    // Reading stops at the first required key that is missing: response, events,
                    // player and gang must exist. Guarded keys such as loginType are applied only
                    // when present.
                    if(jsonResponse.has("loginType"))
                    	Player.setLoginType(jsonResponse.getInt("loginType"));
                    if(jsonResponse.has("isAccountSyncWithSocialLogin"))
                    	Player.setIsAccountSyncWithSocialLogin(jsonResponse.getInt("isAccountSyncWithSocialLogin"));
                    if(jsonResponse.has("isSetHomezone"))
                        Player.setHomezone(jsonResponse.getBoolean("isSetHomezone"));

                    JSONObject jsonEvent = json.getJSONObject("events");
                    // newreports arrives as a string. A non-numeric value throws
                    // NumberFormatException, which is an IllegalArgumentException, so the result
                    // is ExceptionFromApp rather than JSonIncorrect.
                    Player.setReports(Integer.parseInt(jsonEvent.getString("newreports")));

                    JSONObject jsonPlayer = jsonResponse.getJSONObject("player");
                    if (jsonPlayer.has("username")) {
                        Player.setUserName(jsonPlayer.getString("username"));
                    } else {
                        // Falls back to the login that was typed when the reply has no username.
                        Player.setUserName(mLogin);
                    }
                    // The password stored is the one the user entered, not a value from the reply.
                    Player.setPassword(mPassword);
                    // cash, id, nbmen, powerpoints and radius are required, and each is read as a
                    // string and parsed to int.
                    Player.setMoney(Integer.parseInt(jsonPlayer.getString(JSonConstants.cash)));
                    Player.setIdUser(Integer.parseInt(jsonPlayer.getString("id")));
                    Player.setNbMen(Integer.parseInt(jsonPlayer.getString(JSonConstants.nbmen)));
                    Player.setPoints(Integer.parseInt(jsonPlayer.getString("powerpoints")));
                    Player.setRadius(Integer.parseInt(jsonPlayer.getString(JSonConstants.radius)));
                    Player.setRadiusWithoutBoost(Integer.parseInt(jsonPlayer.getString(JSonConstants.radius)));

                    //** Ajout du timer de Boost.
                    if(jsonPlayer.has("dateboosterrally")) {
                        // Booster dates are stored as raw strings; nothing here parses or checks
                        // them.
                        Player.setDateboosterrally(jsonPlayer.getString("dateboosterrally"));
                    }
                    if(jsonPlayer.has("dateboosterattack")) {
                        Player.setDateboosterattack(jsonPlayer.getString("dateboosterattack"));
                    }
                    if(jsonPlayer.has("dateboosterincome")) {
                        Player.setDateboosterincome(jsonPlayer.getString("dateboosterincome"));
                    }
                    if(jsonPlayer.has("dateboosterradius")) {
                        Player.setDateboosterradius(jsonPlayer.getString("dateboosterradius"));
                    }

                    // todo add on the screen the name - firstname & lastname
                    if (jsonPlayer.has("nblingots")) {
                        // When a guarded key is absent, its setter is not called, so the Player
                        // singleton keeps the value from any earlier login instead of resetting
                        // it.
                        Player.setIngots(jsonPlayer.getInt("nblingots"));
                    }
                    if (jsonPlayer.has("maxmen")) {
                        Player.setMaxMen(jsonPlayer.getInt("maxmen"));
                    }
                    if (jsonPlayer.has("maxcash")) {
                        Player.setMaxCash(jsonPlayer.getInt("maxcash"));
                    }
                    if (jsonPlayer.has("lastname")) {
                        Player.setLastname(jsonPlayer.getString("lastname"));
                    }
                    if (jsonPlayer.has("firstname")) {
                        Player.setFirstname(jsonPlayer.getString("firstname"));
                    }

                    if (jsonPlayer.has("coordlong")) {
                        // Coordinates come as integers scaled by one million, so "48856613"
                        // becomes 48.856613.
                        Player.setLongPos(Double.parseDouble(jsonPlayer.getString("coordlong")) / 1000000);
                    }
                    if (jsonPlayer.has("coordlat")) {
                        Player.setLatPos(Double.parseDouble(jsonPlayer.getString("coordlat")) / 1000000);
                    }

                    if (jsonPlayer.has("isleader")) {
                        Player.setIsLeader(jsonPlayer.getBoolean("isleader"));
                    }
                    if (jsonPlayer.has("isadjoint")) {
                        Player.setIsAdjoint(jsonPlayer.getBoolean("isadjoint"));
                    }
                    if (jsonPlayer.has("isbanker")) {
                        // This one flag is read as a string and is true only when its text equals
                        // "true", while the flags around it use getBoolean.
                        Player.setIsBanker(jsonPlayer.getString("isbanker").equals("true") ? true : false);
                    }
                    if (jsonPlayer.has("isleadertr")) {
                        Player.setIsLeaderTrahison(jsonPlayer.getBoolean("isleadertr"));
                    }
                    // rank sets or clears recruit; member is only ever set to true here.
                    if (jsonPlayer.has("rank")) {
                        Player.setRecruit(jsonPlayer.getString("rank").equals("recruit"));
                        if (jsonPlayer.getString("rank").equals("member")) {
                            Player.setMember(true);
                        }
                    }
                    if (jsonPlayer.has("locationhidden")) {
                        Player.setIsLocationHidden(jsonPlayer.getBoolean("locationhidden"));
                    }
                    if (jsonPlayer.has("canbuildhq")) {
                        Player.setCanBuildQG(jsonPlayer.getBoolean("canbuildhq"));
                    }
                    if (jsonPlayer.has("canbuildbuilding")) {
                        Player.setCanBuildMansion(jsonPlayer.getBoolean("canbuildbuilding"));
                    }
                    if (jsonPlayer.has("canbuildcasino")) {
                        Player.setCanBuildCasino(jsonPlayer.getBoolean("canbuildcasino"));
                    }
                    if (jsonPlayer.has("canbuildbank")) {
                        Player.setCanbuildbank(jsonPlayer.getBoolean("canbuildbank"));
                    }
                    if (jsonPlayer.has("email")) {
                        Player.setEmail(jsonPlayer.getString("email"));
                    }
                    if (jsonPlayer.has("requestemail")) {
                        Player.setNewEmail(jsonPlayer.getString("requestemail"));
                    }
                    if (jsonPlayer.has("isemailconfirmed")) {
                        Player.setEmailConfirmed(jsonPlayer.getBoolean("isemailconfirmed"));
                    }
                    if (jsonPlayer.has("description")) {
                        Player.setDescription(jsonPlayer.getString("description"));
                    }

                    // Gang part
                    JSONObject jsonGang = jsonPlayer.getJSONObject("gang");
                    // The gang object and its id, tag, name, color, bordercolor and icon are
                    // required; only level is optional and becomes -1 when absent.
                    Player.setGangId(jsonGang.getInt("id"));
                    Player.setGangTag(jsonGang.getString("tag"));
                    Player.setGangName(jsonGang.getString("name"));
                    Player.setGangColor(jsonGang.getString("color"));
                    Player.setGangBordercolor(jsonGang.getString("bordercolor"));
                    Player.setGangIcon(jsonGang.getInt("icon"));
                    Player.setGangLevel(jsonGang.has("level") ? jsonGang.getInt("level") : -1);

                    // The icon id is looked up in Data to get its image. The same gang values then
                    // build a GangCdV2, which SquareSQL stores using the task's context.
                    ImageBundle imageBundle = Data.getInstance().getImageBundleById(jsonGang.getInt("icon"));
                    GangCdV2 gangCd = new GangCdV2(jsonGang.getString("color"), jsonGang.getString("bordercolor"),
                        jsonGang.getInt("id"), jsonGang.getString("tag"),
                        jsonGang.getString("name"), imageBundle, jsonGang.getInt("icon"));
                    SquareSQL.getInstance().addGang(context, gangCd);

                    if (jsonPlayer.has("leveldebug")) {
                        Player.setLevelDebug(jsonPlayer.getInt("leveldebug"));
                    }
                    if (jsonPlayer.has("onnotifsquarelost")) {
                        Player.setOnNotifSquareLost(jsonPlayer.getBoolean("onnotifsquarelost"));
                    }
                    if (jsonPlayer.has("onnotifsquarelostdistance")) {
                        // The four distance settings are kept as strings and fall back to "0" when
                        // absent, unlike the on/off flags, which are left unchanged.
                        Player.setOnNotifSquareLostDistance(jsonPlayer.getString("onnotifsquarelostdistance"));
                    } else {
                        Player.setOnNotifSquareLostDistance("0");
                    }
                    if (jsonPlayer.has("onnotifhqlost")) {
                        Player.setOnNotifHqLost(jsonPlayer.getBoolean("onnotifhqlost"));
                    }
                    if (jsonPlayer.has("onnotifhqlostdistance")) {
                        Player.setOnNotifHqLostDistance(jsonPlayer.getString("onnotifhqlostdistance"));
                    } else {
                        Player.setOnNotifHqLostDistance("0");
                    }
                    if (jsonPlayer.has("onnotifcasinolost")) {
                        Player.setOnNotifCasinoLost(jsonPlayer.getBoolean("onnotifcasinolost"));
                    }
                    if (jsonPlayer.has("onnotifmansionlost")) {
                        Player.setOnNotifMansionLost(jsonPlayer.getBoolean("onnotifmansionlost"));
                    }
                    if (jsonPlayer.has("onnotifbanklost")) {
                        Player.setOnNotifBankLost(jsonPlayer.getBoolean("onnotifbanklost"));
                    }
                    if (jsonPlayer.has("onnotifsquarewin")) {
                        Player.setOnNotifSquareWin(jsonPlayer.getBoolean("onnotifsquarewin"));
                    }
                    if (jsonPlayer.has("onnotifsquarewindistance")) {
                        Player.setOnNotifSquareWinDistance(jsonPlayer.getString("onnotifsquarewindistance"));
                    } else {
                        Player.setOnNotifSquareWinDistance("0");
                    }
                    if (jsonPlayer.has("onnotifhqwin")) {
                        Player.setOnNotifHqWin(jsonPlayer.getBoolean("onnotifhqwin"));
                    }
                    if (jsonPlayer.has("onnotifhqwindistance")) {
                        Player.setOnNotifHqWinDistance(jsonPlayer.getString("onnotifhqwindistance"));
                    } else {
                        Player.setOnNotifHqWinDistance("0");
                    }
                    if (jsonPlayer.has("onnotifcasinowin")) {
                        Player.setOnNotifCasinoWin(jsonPlayer.getBoolean("onnotifcasinowin"));
                    }
                    if (jsonPlayer.has("onnotifmansionwin")) {
                        Player.setOnNotifMansionWin(jsonPlayer.getBoolean("onnotifmansionwin"));
                    }
                    if (jsonPlayer.has("onnotifbankwin")) {
                        Player.setOnNotifBankWin(jsonPlayer.getBoolean("onnotifbankwin"));
                    }

                    if (jsonPlayer.has("onnotifpm")) {
                        Player.setNotifNewMessagePrive(jsonPlayer.getBoolean("onnotifpm"));
                    }
                    if (jsonPlayer.has("onnotifgm")) {
                        Player.setNotifNewMessageGang(jsonPlayer.getBoolean("onnotifgm"));
                    }
                    if (jsonPlayer.has("onnotifmaxcash")) {
                        Player.setNotifCashMax(jsonPlayer.getBoolean("onnotifmaxcash"));
                    }
                    if (jsonPlayer.has("onnotifgangmembernew")) {
                        Player.setNotifGangNewMember(jsonPlayer.getBoolean("onnotifgangmembernew"));
                    }
                    if (jsonPlayer.has("onnotifgangmemberquit")) {
                        Player.setNotifGangMemberQuit(jsonPlayer.getBoolean("onnotifgangmemberquit"));
                    }
                    if (jsonPlayer.has("onnotifnews")) {
                        Player.setNotifNews(jsonPlayer.getBoolean("onnotifnews"));
                    }
                    if (jsonPlayer.has("onnotifinvitegang")) {
                        Player.setNotifGangInvit(jsonPlayer.getBoolean("onnotifinvitegang"));
                    }

                    if (jsonPlayer.has("onnotifcasinounderattack")) {
                        Player.setOnNotifCasinoUnderAttack(jsonPlayer.getBoolean("onnotifcasinounderattack"));
                    }

                    if (jsonPlayer.has("onnotifmansionunderattack")) {
                        Player.setOnNotifMansionUnderAttack(jsonPlayer.getBoolean("onnotifmansionunderattack"));
                    }

                    if (jsonPlayer.has("onnotifbankunderattack")) {
                        Player.setOnNotifBankUnderAttack(jsonPlayer.getBoolean("onnotifbankunderattack"));
                    }

                    if (jsonPlayer.has("onnotifsoundintro")) {
                        // Only a false value writes soundIntro = 1 to preferences. A true value
                        // writes nothing, so an earlier 1 stays.
                        boolean soundIntro = jsonPlayer.getBoolean("onnotifsoundintro");
                        if (!soundIntro)
                            SharesPrefHelper.setSoundIntro(context, 1);
                    }

                    if (jsonPlayer.has("playergender")) {
                        // An empty gender string is ignored, so the previous gender is kept.
                        if (!jsonPlayer.getString("playergender").isEmpty())
                            Player.setPlayerGender(jsonPlayer.getString("playergender"));
                    }

                    // The top-level date is server time in seconds and is multiplied by 1000 to
                    // get milliseconds. The remaining time is (delivery − now) / 1000 seconds: a
                    // date of 1000 gives 1,000,000 ms, and a delivery parsed to 4,600,000 ms gives
                    // 3600. The result is negative once the delivery time has passed. A string
                    // that does not fit formatServer throws ParseException, which becomes
                    // ExceptionFromApp before the flag is set.
                    if (jsonPlayer.has("specialdeliverydate") && json.has("date")) {
                        Date currentTime = new Date(json.getLong("date") * 1000);
                        Date specialDevivery = formatServer.parse(jsonPlayer.getString("specialdeliverydate"));
                        BuildingManager.getInstance().setSpecialDelivery(true);
                        BuildingManager.getInstance().setTimeSpecialDevivery((specialDevivery.getTime() - currentTime.getTime()) / 1000);
                    } else {
                        // The flag is cleared when either key is missing, so a delivery from an
                        // earlier login does not carry over.
                        BuildingManager.getInstance().setSpecialDelivery(false);
                    }
                    // end of parse

                    codeErrorServer = CodeErrorServer.NoError;

                    // forcedlogout=true overrides NoError after all state has been written.
                    // onPostExecute then reports a failure even though Player is already filled.
                    if (jsonPlayer.has("forcedlogout")) {
                        if (jsonPlayer.getBoolean("forcedlogout")) {
                            codeErrorServer = CodeErrorServer.ForceLogout;
                        }
                    }

                }
            } else {
                if (flagSim.equals("true")) {
                    codeErrorServer = CodeErrorServer.Simulator;
                }
            }
        } catch (JSONException e) {
            // Covers any missing required key and any value of the wrong type for getInt,
            // getBoolean or getJSONObject.
            codeErrorServer = CodeErrorServer.JSonIncorrect;
            Log.e(TAG, "Error while parsing json", e);
        } catch (IllegalArgumentException e) {
            // This also catches NumberFormatException from the parseInt and parseDouble calls
            // above.
            codeErrorServer = CodeErrorServer.ExceptionFromApp;
            e.printStackTrace();
        } catch (Exception e) {
            // Catches the remaining failures, such as a missing parameter, a null flag or a
            // ParseException from the delivery date.
            codeErrorServer = CodeErrorServer.ExceptionFromApp;
            e.printStackTrace();
        }

        return codeErrorServer;
    }

    @Override
    protected void onPostExecute(CodeErrorServer codeErrorServer) {
        if (listener.get() != null) {
            // Only NoError counts as success; ForceLogout, Simulator and every other code go to
            // onLoginFailed.
            boolean isOk = codeErrorServer == CodeErrorServer.NoError;
            if (isOk) {
                // The logged-in flag is saved before onLoginSuccess runs, so anything the callback
                // reads from preferences already sees it.
                SharesPrefHelper.setPlayerLogged(context, true);
                listener.get().onLoginSuccess();
            } else {
                listener.get().onLoginFailed(codeErrorServer);
            }
        }
    }

    /**
     * Receives the outcome on the main thread from onPostExecute; one of the two methods is called
     * per run, unless the listener has been collected.
     */
    public interface LoginListener {
        public void onLoginSuccess();

        public void onLoginFailed(CodeErrorServer failureType);
    }
}
