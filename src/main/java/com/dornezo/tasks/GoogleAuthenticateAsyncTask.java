/*
 * Sends a username and Google id to the "authenticateGoogle" endpoint on a background thread and
 * turns the JSON reply into a CodeErrorServer code. The caller calls setListener before execute(),
 * passing the username then the Google id. When the reply carries credentials, they are written
 * into the Player singleton before NoError is returned. onPostExecute runs on the UI thread and
 * passes the code to the weakly held listener, calling the success callback only for NoError.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.enums.CodeErrorServer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAuthenticateAsyncTask extends AsyncTask<String, Void, CodeErrorServer> {
    
    private static final boolean DEBUG = true;
    private static final String TAG = GoogleAuthenticateAsyncTask.class.getSimpleName();
    private Context context;
    private WeakReference<GoogleAuthenticateListener> listener;
    
    public interface GoogleAuthenticateListener {
	public void onGoogleAuthenticateSuccess();
	public void onGoogleAuthenticateFailed(CodeErrorServer error);
    }
    
    public GoogleAuthenticateAsyncTask(Context c) {
	context = c;
    }
    
    public void setListener(GoogleAuthenticateListener listener) {
	this.listener = new WeakReference<GoogleAuthenticateListener>(listener);
    }

    @Override
    protected CodeErrorServer doInBackground(String... params) {
	// Bad_Id is what is returned when the request yields no JSON, because neither branch below
	// runs then.
	CodeErrorServer idCodeServer = CodeErrorServer.Bad_Id;
	
	try {
	    List<NameValuePair> contentValues = new ArrayList<>();
	    // Expects at least two params; with fewer, the array access throws and the generic catch
	    // returns ExceptionFromApp.
	    String username = params[0];
	    String googleId = params[1];

	    if (DEBUG) {
		Log.d(TAG, "username: [" + username + "] | googleId : [" + googleId + "]");
	    }
	    
	    JSONParser jParser = new JSONParser(context);
	    String urlAuthenticate = "authenticateGoogle";
	    contentValues.add(new BasicNameValuePair(JSonConstants.username, username));
	    contentValues.add(new BasicNameValuePair(JSonConstants.googleId, googleId));
	    
	    JSONObject jsonData = jParser.makeHttpRequest("POST", contentValues, urlAuthenticate);
	    if (jsonData != null) {
		// A reply without an "error" object throws JSONException and ends as JSonIncorrect; an
		// "error" object without "type" is taken as success.
		JSONObject error = jsonData.getJSONObject("error");
		if (error.has("type")) {
		    String strError = error.getString("type");
		    // Matching is by substring, and a type that matches none of these keeps Bad_Id.
		    if (strError.contains("user_not_registered")) {
			idCodeServer = CodeErrorServer.UnknownUser;
		    } else if (strError.contains("wrong_android_version")) {
			idCodeServer = CodeErrorServer.Wrong_Android_Version;
		    } else if (strError.contains("account_blocked")) {
			idCodeServer = CodeErrorServer.User_blocked;
		    } 
		} else {
		    JSONObject response = jsonData.getJSONObject("response");
		    // Credentials are optional: NoError is set whether or not they were present.
		    if (response.has("credentials")) {
			JSONObject credentials = response.getJSONObject("credentials");
			Player.getInstance().setUserName(credentials.getString("username"));
			Player.getInstance().setPassword(credentials.getString("password"));
		    }

		    idCodeServer = CodeErrorServer.NoError;
		}
	    }  	    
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
	// The listener is weakly referenced, so if it has been collected the result is dropped
	// silently.
	if (listener.get() != null) {
	    boolean success = (idCodeServer == CodeErrorServer.NoError);
	    if (success) {
		listener.get().onGoogleAuthenticateSuccess();
	    } else {
		listener.get().onGoogleAuthenticateFailed(idCodeServer);
	    }
	}
    }
}
