/*
 * Registers a player through the "registerGoogle" endpoint and copies the server's player record
 * into the Player singleton. execute() takes username, Google id, godfather name and a simulator
 * flag, in that order. The POST also carries a version and a phone identifier built from the first
 * Google account, the installation's Android id and the current time in seconds. The reply is
 * parsed only when the flag is not "true"; otherwise Simulator is returned. On NoError,
 * onPostExecute marks the player as logged in in shared preferences before notifying the listener.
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

public class GoogleRegisterAsyncTask extends AsyncTask<String, Void, CodeErrorServer> {

    private static final boolean DEBUG = true;
    private static final String TAG = GoogleRegisterAsyncTask.class.getSimpleName();
    private Context context;
    private WeakReference<GoogleRegisterListener> listener;

    public interface GoogleRegisterListener {
	public void onGoogleRegisterSuccess();
	public void onGoogleRegisterFailed(CodeErrorServer error);
    }
    
    public GoogleRegisterAsyncTask(Context c) {
	context = c;
    }
    
    public void setListener(GoogleRegisterListener listener) {
	this.listener = new WeakReference<GoogleRegisterAsyncTask.GoogleRegisterListener>(listener);
    }

    @Override
    protected CodeErrorServer doInBackground(String... params) {	
	// Stays Bad_Id when a non-simulator request returns no JSON or when the error type matches
	// none of the known ones.
	CodeErrorServer idCodeServer = CodeErrorServer.Bad_Id;
	try {
	    List<NameValuePair> contentValues = new ArrayList<>();
	    String username = params[0];
	    String googleId = params[1];
	    String godfatherName = params[2];
	    // Compared with equals("true") below, so it must not be null; any other text counts as a
	    // real device.
	    String isSimulator = params[3];

	    if(DEBUG){
		Log.d(TAG, "username: [" + username + "] | googleId : [" + googleId + "] | godfatherName : [" + godfatherName + "]");
	    }
	    
	    JSONParser jParser = new JSONParser(context);
	    String urlAuthenticate = "registerGoogle";
	    contentValues.add(new BasicNameValuePair(JSonConstants.username, username));
	    contentValues.add(new BasicNameValuePair(JSonConstants.googleId, googleId));
	    contentValues.add(new BasicNameValuePair(JSonConstants.godfatherName, godfatherName));
	    // App version sent to the server
	    contentValues.add(new BasicNameValuePair("version", String.valueOf(118)));
	    
	    String account = AndroidSystemHelper.GetFirstGoogleAccount(context, false);
	    String androidId = Installation.uniqueAndroidID();
	    String timestamp = Long.toString(Calendar.getInstance().getTimeInMillis() / 1000);
	    // Plain concatenation with no separator, e.g. account "a", id "b" and 12345678 ms giving
	    // "ab12345".
	    String uniqueIdentifierPhone = account + androidId + timestamp;	    
	    contentValues.add(new BasicNameValuePair(JSonConstants.phoneId, uniqueIdentifierPhone));
	    	    
	    JSONObject jsonData = jParser.makeHttpRequest("POST", contentValues, urlAuthenticate);	    
	    // The request has already been sent at this point, even for a simulator; only the parsing
	    // of the reply is skipped.
	    if (jsonData != null && isSimulator.equals("true") == false) {
		if(DEBUG){
		    Log.d(TAG,  jsonData.toString(1));
		}
		
		JSONObject error = jsonData.getJSONObject("error");
		if (error.has("type")) {
		    String strError = error.getString("type");
		    // Only wrong_password needs an exact match; the other types are matched as substrings.
		    if (strError.contentEquals("wrong_password")) {
			idCodeServer = CodeErrorServer.IncorrectPassword;
		    } else if (strError.contains("player_notfound")) {
			idCodeServer = CodeErrorServer.UnknownUser;
		    } else if (strError.contains("wrong_android_version")) {
			idCodeServer = CodeErrorServer.Wrong_Android_Version;			
		    } else if (strError.contains("email_not_verified")) {
			idCodeServer = CodeErrorServer.Email_Not_Verified;
		    } else if (strError.contains("player_blocked")) {
			idCodeServer = CodeErrorServer.User_blocked;
		    } else if (strError.contains("jailbroken_device_detected")) {
			idCodeServer = CodeErrorServer.JailBrokenDevice;
		    } else if(strError.contains("username_used")) {
			idCodeServer = CodeErrorServer.username_used;
		    }
		} else {
		    Player player = Player.getInstance();
		    JSONObject response = jsonData.getJSONObject("response");
		    // The "player" object is required; if it is missing, JSONException turns the result
		    // into JSonIncorrect.
		    JSONObject playerDataServer = response.getJSONObject("player");
		    
		    if (playerDataServer.has("id")) {
			player.setIdUser(playerDataServer.getInt("id"));
		    }
		    
		    if (playerDataServer.has("username")) {
			player.setUserName(playerDataServer.getString("username"));
		    } else {
			player.setUserName(username);
		    }

		    if (playerDataServer.has("email")) {
			player.setEmail(playerDataServer.getString("email"));
		    }

		    if (playerDataServer.has("isbanker")) {
			player.setIsBanker(playerDataServer.getBoolean("isbanker"));
		    }

		    if (playerDataServer.has("rank")) {
			// A rank other than these two sets neither flag, and neither flag is ever reset here.
			if (playerDataServer.getString("rank").equals("recruit")) {
			    player.setRecruit(true);
			} else if (playerDataServer.getString("rank").equals("member")) {
			    player.setMember(true);
			}
		    }
		    
		    if (playerDataServer.has("isemailconfirmed")) {
			player.setEmailConfirmed(playerDataServer.getBoolean("isemailconfirmed"));
		    }

		    // ForceLogout is recorded, but parsing continues so the Player is still filled in; the
		    // ternary at the end keeps this code instead of NoError.
		    if (playerDataServer.has("forcedlogout") && playerDataServer.getBoolean("forcedlogout") == true) {
			idCodeServer = CodeErrorServer.ForceLogout;
		    }

		    // Mettre le son intro selon la reponse du serveur		
		    if (playerDataServer.has("onnotifsoundintro")) {
			if (playerDataServer.getBoolean("onnotifsoundintro") == false) {
			    // Only an explicit false changes the preference; true or an absent key leaves it
			    // as it was.
			    SharesPrefHelper.setSoundIntro(context, 1);
			}
		    }

		    if (playerDataServer.has("ispolicebadgeenabled")) {
			player.setIspolicebadgeenabled(playerDataServer.getBoolean("ispolicebadgeenabled"));
		    }	
		    
		    // Each absent distance field is reset to "0" rather than left at its previous value.
		    if (playerDataServer.has("onnotifsquarelostdistance")) {
			player.setOnNotifSquareLostDistance(playerDataServer.getString("onnotifsquarelostdistance"));
		    } else {
			player.setOnNotifSquareLostDistance("0");
		    }	    
		    if (playerDataServer.has("onnotifhqlostdistance")) {
			player.setOnNotifHqLostDistance(playerDataServer.getString("onnotifhqlostdistance"));
		    } else {
			player.setOnNotifHqLostDistance("0");
		    }	    	
		    if (playerDataServer.has("onnotifsquarewindistance")) {
			player.setOnNotifSquareWinDistance(playerDataServer.getString("onnotifsquarewindistance"));
		    } else {
			player.setOnNotifSquareWinDistance("0");
		    }	    
		    if (playerDataServer.has("onnotifhqwindistance")) {
			player.setOnNotifHqWinDistance(playerDataServer.getString("onnotifhqwindistance"));
		    } else {
			player.setOnNotifHqWinDistance("0");
		    }
		    if (playerDataServer.has("playergender")) {
			// An empty gender string is ignored and the previous value is kept.
			if (!playerDataServer.getString("playergender").isEmpty()) {
			    player.setPlayerGender(playerDataServer.getString("playergender"));
			}
		    }
		    
		    idCodeServer = (idCodeServer == CodeErrorServer.ForceLogout) ? idCodeServer : CodeErrorServer.NoError;
		}
	    } else if(isSimulator.equals("true")){
		idCodeServer = CodeErrorServer.Simulator;
	    }			
	    // Every path without an exception returns here; the final return is reached only after a
	    // catch.
	    return idCodeServer;
	} catch (JSONException e) {
	    idCodeServer = CodeErrorServer.JSonIncorrect;
	    Log.e(TAG, "Error while parsing json", e);
	} catch (Exception e) {
	    idCodeServer = CodeErrorServer.ExceptionFromApp;
	    e.printStackTrace();
	}
	return idCodeServer;
    }

    @Override
    protected void onPostExecute(CodeErrorServer idCodeServer) {
	// ForceLogout and Simulator are not NoError, so they go to the failure callback with their
	// code.
	if (listener.get() != null) {
	    boolean success = (idCodeServer == CodeErrorServer.NoError);
	    if (success) {		
		// The logged-in flag is written only when the listener is still reachable.
		SharesPrefHelper.setPlayerLogged(context, success);
		listener.get().onGoogleRegisterSuccess();
	    } else {
		listener.get().onGoogleRegisterFailed(idCodeServer);
	    }
	}
    }
}
