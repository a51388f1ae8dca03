/*
 * Asks the server to force a logout for a user and reports whether the reply's player object has
 * forcedlogout set to true. The username, password and player id are given to the JSON parser, and
 * only the username is posted as a parameter. doInBackground returns false for a null context, a
 * null reply, a missing key or a parse error. onPostExecute calls the listener's success or
 * failure method.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerForceLogoutAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = PlayerForceLogoutAsyncTask.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Held weakly; nothing is called when it is unset or has been collected.
     */
    private WeakReference<ForceLogoutListener> listener;
    public Context context;
    /**
     * Given to the JSONParser constructor; only the username is also sent as a request parameter.
     */
    String username,password,idPlayer;

    public PlayerForceLogoutAsyncTask(Context context, String nameOfUser, String pass, String idPlayer) {
        this.context = context;
        this.username=nameOfUser;
        this.password=pass;
        this.idPlayer=idPlayer;

    }

    public void setListener(ForceLogoutListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        JSONObject json;
        // Starts false, so every path without a forcedlogout value reports failure.
        boolean val = false;
        List<NameValuePair> Params = new ArrayList<>();
        if (context != null) {

            Log.e("UserNamevalue", " l " + username);
            // Building Parameters
            Params.add(new BasicNameValuePair(JSonConstants.username, username));

            JSONParser jsonDoer = new JSONParser(context,username,password,idPlayer);
            json = jsonDoer.makeHttpRequest("POST", Params, "player/forcedLogout");
            if (json != null) {
                try {
                    Log.e("aaGayaMeAndr", " j  " + json.toString());
                    System.out.println(json);
                    // A missing "response" or "player" object throws; the catch shows a debug
                    // message and the method returns false.
                    JSONObject player = json.getJSONObject("response").getJSONObject("player");
                    if(player.has("forcedlogout")){
                        Log.e("aaGayaMeAndr", " j  " + val);
                        val = player.getBoolean("forcedlogout");
                    }
                    // The key's own value decides the result, so a false value there is reported
                    // as failure.
                    return val;
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonDoer.ShowMessageDebug(e, "error while parsing application init informations");
                }

            }
        }
        return val;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (listener != null && listener.get() != null) {
        if (result) {
            // result is always true on this branch.
            listener.get().onForceLogoutSucced(result);
        } else {
            listener.get().onForceLogoutFailed();
        }
        }
    }

    public interface ForceLogoutListener {
        void onForceLogoutSucced(Boolean forceLogout);

        void onForceLogoutFailed();
    }
}
