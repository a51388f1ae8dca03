/*
 * Logs a user in through their Facebook id and turns the server's answer into a CodeErrorServer
 * value for a weakly held listener. doInBackground posts the username and Facebook id from the
 * first two execute arguments; on success it stores any returned credentials in the Player
 * singleton, and on error it maps the error type text to a code. onPostExecute calls the success
 * method only for NoError and passes every other code to the failure method. setListener must be
 * called before the task finishes.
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

public class FBAuthenticateAsyncTask extends AsyncTask<String, Void, CodeErrorServer> {
    private static final String TAG = FBAuthenticateAsyncTask.class.getSimpleName();
    private static final boolean DEBUG = true;

    private WeakReference<FbAuthenticateListener> listener;

    private Context context;

    public FBAuthenticateAsyncTask(Context context) {
        this.context = context;

    }

    public void setListener(FbAuthenticateListener listener) {
        this.listener = new WeakReference<FbAuthenticateListener>(listener);
    }

    @Override
    protected CodeErrorServer doInBackground(String... params) {
        // Bad_Id is also what comes back when the reply is null or its error type matches none of
        // the checks below.
        CodeErrorServer result = CodeErrorServer.Bad_Id;

        try{

            List<NameValuePair> args = new ArrayList<NameValuePair>();

            String username = params[0];
            String facebookId = params[1];
            if (DEBUG)Log.d(TAG,"username: ["+username+"] | facebookId : ["+facebookId+"]");

            JSONParser jsonParser = new JSONParser(context);
            JSONObject json = null;
            args.add(new BasicNameValuePair(JSonConstants.username, username));
            args.add(new BasicNameValuePair(JSonConstants.facebookId, facebookId));
            json = jsonParser.makeHttpRequest("POST", args, "authenticateFacebook_v2");
            if(json != null)
            {
                // The response may carry the account password, so only its error part is logged
                if (DEBUG)Log.d(TAG, json.getJSONObject("error").toString(1));
                JSONObject jError = json.getJSONObject("error");
                // A missing "error" object throws here, turning the result into JSonIncorrect.
                if(!jError.has("type")){
                    JSONObject jResponse = json.getJSONObject("response");
                    // Credentials are optional: without them the result is still NoError and the
                    // Player keeps its stored username and password.
                    if(jResponse.has("credentials"))
                    {
                        Player.getInstance().setUserName(jResponse.getJSONObject("credentials").getString("username"));
                        Player.getInstance().setPassword(jResponse.getJSONObject("credentials").getString("password"));
                    }
                    result = CodeErrorServer.NoError;
                }
                else
                {
                    String sError =  jError.getString("type");
                    // Checks use contains and run in this order, so the first matching substring
                    // decides; a type of "account_blocked" yields User_blocked, while
                    // "other_error" leaves Bad_Id.
                    if(sError.contains("user_not_registered"))
                    {
                        result = CodeErrorServer.UnknownUser;
                    }
                    else if(sError.contains("wrong_android_version"))
                    {
                        result = CodeErrorServer.Wrong_Android_Version;
                    }
                    else if(sError.contains("account_blocked"))
                    {
                        result = CodeErrorServer.User_blocked;
                    }
                }
            }
        } catch (JSONException e) {
            result = CodeErrorServer.JSonIncorrect;
            Log.e(TAG, "Error while parsing json", e);
        }
        catch (Exception e) {
            // Any other failure, such as fewer than two execute arguments, gives ExceptionFromApp.
            result = CodeErrorServer.ExceptionFromApp;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(CodeErrorServer result) {
        // Only a collected listener is skipped here; the reference itself is created by
        // setListener.
        if (listener.get() == null) {
            return;
        }

        if (result == CodeErrorServer.NoError) {
            listener.get().onFbAuthenticateSuccess();
        }
        else{
            listener.get().onFbAuthenticateFailed(result);
        }
    }

    public interface FbAuthenticateListener {

        public void onFbAuthenticateSuccess();

        public void onFbAuthenticateFailed(CodeErrorServer error);
    }
}
