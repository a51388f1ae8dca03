/*
 * Registers or logs in a player through Facebook and converts the server reply into a
 * CodeErrorServer for a listener. doInBackground sends the user's identifiers together with a
 * generated phone id to registerFacebook_v2. It maps an error type to a code, or copies the
 * returned player fields into the Player singleton and shared preferences. onPostExecute treats
 * only NoError as success, saves the logged-in flag and calls the matching listener method.
 * setListener must be called before execute for any callback to happen.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.dialog.Installation;
import com.dornezo.enums.CodeErrorServer;
import com.dornezo.helpers.AndroidSystemHelper;
import com.dornezo.helpers.SharesPrefHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFbAsyncTask extends AsyncTask<String, Void, CodeErrorServer> {
    private static final String TAG = RegisterFbAsyncTask.class.getSimpleName();
    private static final boolean DEBUG = true;

    private Context context;
    private WeakReference<RegisterFbListener> listener;

    public interface RegisterFbListener {
        public void onRegisterFbFailed(CodeErrorServer profile);
        public void onRegisterFbSuccess();
    }

    public RegisterFbAsyncTask(Context context) {
        this.context = context;
    }

    public void setListener(RegisterFbListener listener) {
        this.listener = new WeakReference<RegisterFbListener>(listener);
    }

    @Override
    protected CodeErrorServer doInBackground(String... params) {
        // Bad_Id is the result whenever nothing below assigns another code, for example a null
        // reply or an error type that none of the checks below matches.
        CodeErrorServer errorServer = CodeErrorServer.Bad_Id;
        try {
            List<NameValuePair> nvps = new ArrayList<>();
            // params must hold five strings in this order: username, Facebook id, godfather name,
            // emulator flag and Facebook email; with fewer, the index exception is caught and
            // reported as ExceptionFromApp.
            String username = params[0];
            String facebookId = params[1];
            String godfatherName = params[2];
            String isEmulator = params[3];
            String facebookEmail = params[4];

            if(DEBUG) Log.d(TAG, "username: ["+username+"] | facebookId : ["+facebookId+"] | godfatherName : ["+godfatherName+"] | facebookEmail : ["+facebookEmail+"]" );

            JSONParser jsonParser = new JSONParser(context);

            int version = 118;

            nvps.add(new BasicNameValuePair(JSonConstants.username, username));
            nvps.add(new BasicNameValuePair(JSonConstants.facebookId, facebookId));
            nvps.add(new BasicNameValuePair(JSonConstants.godfatherName, godfatherName));
            nvps.add(new BasicNameValuePair(JSonConstants.email, facebookEmail));
            nvps.add(new BasicNameValuePair("version", String.valueOf(version)));

            // The phone id joins the first Google account, the installation id and the current
            // time in whole seconds, so 1234567 ms adds 1234; calls made in different seconds
            // therefore send different values.
            String androidId = AndroidSystemHelper.GetFirstGoogleAccount(context, false) + Installation.uniqueAndroidID() + Long.toString(Calendar.getInstance().getTimeInMillis()/1000);
            nvps.add(new BasicNameValuePair(JSonConstants.phoneId, androidId));

            JSONObject jsonResponse = jsonParser.makeHttpRequest("POST", nvps, "registerFacebook_v2");

            // The request is sent before the emulator flag is checked; when the flag is "true",
            // the reply is ignored and the code becomes Simulator.
            if (jsonResponse != null && !isEmulator.equals("true")) {
                if(DEBUG) Log.d(TAG, jsonResponse.toString(1));
                // The reply must contain an error object even on success; without one, a
                // JSONException yields JSonIncorrect.
                JSONObject error = jsonResponse.getJSONObject("error");
                if (error.has("type")) {
                    String typeError = error.getString("type");
                    // wrong_password must match exactly, while the other types below only need to
                    // appear inside the type string; an unmatched type leaves Bad_Id.
                    if (typeError.contentEquals("wrong_password")) {
                        errorServer = CodeErrorServer.IncorrectPassword;
                    } else if (typeError.contains("player_notfound")) {
                        errorServer = CodeErrorServer.UnknownUser;
                    } else if (typeError.contains("wrong_android_version")) {
                        errorServer = CodeErrorServer.Wrong_Android_Version;
                    }else if (typeError.contains("email_not_verified")) {
                        errorServer = CodeErrorServer.Email_Not_Verified;
                    }else if (typeError.contains("player_blocked")) {
                        errorServer = CodeErrorServer.User_blocked;
                    }else if (typeError.contains("jailbroken_device_detected")) {
                        errorServer = CodeErrorServer.JailBrokenDevice;
                    }else if (typeError.contains("username_used")) {
                        errorServer = CodeErrorServer.username_used;
                    }
                } else {
                    // A missing error type means registration succeeded, so the returned player
                    // fields are copied into the Player singleton.
                    Player player = Player.getInstance();

                    JSONObject response = jsonResponse.getJSONObject("response");
                    JSONObject playerJson = response.getJSONObject("player");
                    if (playerJson.has("id")) {
                        player.setIdUser(playerJson.getInt("id"));
                    }
                    if (playerJson.has("username")) {
                        player.setUserName(playerJson.getString("username"));
                    }else {
                        // Falls back to the username that was sent.
                        player.setUserName(username);
                    }
                    if (playerJson.has("email")) {
                        player.setEmail(playerJson.getString("email"));
                    }
                    if (playerJson.has("isbanker")) {
                        player.setIsBanker(playerJson.getBoolean("isbanker"));
                    }
                    // Only recruit and member set a flag; any other rank leaves both flags
                    // untouched.
                    if(playerJson.has("rank")){
                        if( playerJson.getString("rank").equals("recruit")){
                            player.setRecruit(true);
                        }
                        else if(playerJson.getString("rank").equals("member"))
                        {
                            player.setMember(true);
                        }
                    }
                    if(playerJson.has("isemailconfirmed")){
                        if(playerJson.getBoolean("isemailconfirmed")){
                            player.setEmailConfirmed(true);
                        }else{
                            player.setEmailConfirmed(false);
                        }
                    }
                    if(playerJson.has("forcedlogout")){
                        if(playerJson.getBoolean("forcedlogout")){
                            // ForceLogout is kept here and is not replaced by NoError at the end,
                            // so the listener receives it as a failure.
                            errorServer = CodeErrorServer.ForceLogout;
                        }
                    }
                    if(playerJson.has("onnotifsoundintro")){
                        // Only a false value writes 1; a true value leaves the stored preference
                        // as it is.
                        if(!playerJson.getBoolean("onnotifsoundintro"))
                            SharesPrefHelper.setSoundIntro(context, 1);
                    }
                    if(playerJson.has("ispolicebadgeenabled")){
                        player.setIspolicebadgeenabled(playerJson.getBoolean("ispolicebadgeenabled"));
                    }
                    // set notifs distances
                    if(playerJson.has("onnotifsquarelostdistance")){
                        player.setOnNotifSquareLostDistance(playerJson.getString("onnotifsquarelostdistance"));
                    }else{
                        player.setOnNotifSquareLostDistance("0");
                    }

                    if(playerJson.has("onnotifhqlostdistance")){
                        player.setOnNotifHqLostDistance(playerJson.getString("onnotifhqlostdistance"));
                    }else{
                        player.setOnNotifHqLostDistance("0");
                    }

                    if(playerJson.has("onnotifsquarewindistance")){
                        player.setOnNotifSquareWinDistance(playerJson.getString("onnotifsquarewindistance"));
                    }else{
                        player.setOnNotifSquareWinDistance("0");
                    }

                    if(playerJson.has("onnotifhqwindistance")){
                        player.setOnNotifHqWinDistance(playerJson.getString("onnotifhqwindistance"));
                    }else{
                        player.setOnNotifHqWinDistance("0");
                    }

                    // An empty gender string is skipped, so the player's existing value is kept.
                    if(playerJson.has("playergender") && !playerJson.getString("playergender").isEmpty()){
                        player.setPlayerGender(playerJson.getString("playergender"));
                    }
                    if (errorServer != CodeErrorServer.ForceLogout) {
                        errorServer = CodeErrorServer.NoError;
                    }
                }
            } else if(isEmulator.equals("true")){
                errorServer = CodeErrorServer.Simulator;
            }
        } catch (JSONException ex) {
            // JSON parsing failures and other exceptions get separate codes, so the listener can
            // tell them apart.
            errorServer = CodeErrorServer.JSonIncorrect;
            Log.e(TAG, "Error while parsing json", ex);
        } catch (Exception e) {
            errorServer = CodeErrorServer.ExceptionFromApp;
            e.printStackTrace();
        }

        return errorServer;
    }

    @Override
    protected void onPostExecute(CodeErrorServer codeError) {
        if (listener != null && listener.get() != null) {
            // Only NoError counts as success; ForceLogout, Simulator and every error code go to
            // onRegisterFbFailed.
            boolean result = (codeError == CodeErrorServer.NoError);
            if (result) {
                // The logged-in flag is saved only on success, and only while a listener is still
                // alive.
                SharesPrefHelper.setPlayerLogged(context, result);
                listener.get().onRegisterFbSuccess();
            } else {
                listener.get().onRegisterFbFailed(codeError);
            }
        }
    }

}
