/*
 * Tells the server to blacklist or un-blacklist one player and reports the outcome to a weakly
 * held callback. The constructor fixes the player id and the direction. doInBackground picks the
 * endpoint from that flag, posts the id, and records success and an error type in fields.
 * onPostExecute then reads those fields on the UI thread to choose between onSucessBlacklist and
 * onFailBlacklist.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;

import interfaces.Interfaces;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BlackListPlayerAsyncTask extends AsyncTask<String, String, String>{

    private Context context;
    private boolean success;
    private String error = "";
    /**
     * Held weakly so a pending request does not keep the callback's owner alive; once the callback
     * is collected, the result is dropped.
     */
    private WeakReference<Interfaces.BlacklistPlayerCallBack> Observer = null;
    private String id_player ;
    private boolean isBlacklisted ;

    public BlackListPlayerAsyncTask(Context context, String id_player,  boolean isBlacklisted, Interfaces.BlacklistPlayerCallBack obs){
        this.context = context;
        this.id_player = id_player;
        this.isBlacklisted = isBlacklisted;
        this.Observer = new WeakReference<Interfaces.BlacklistPlayerCallBack>(obs);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params)
    {
        // Building Parameters
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        String lien="";

        // The same ignoredPlayerId parameter goes to either endpoint, so only this flag tells
        // adding apart from removing.
        if(isBlacklisted)
        {
            lien = "socialMessages/blackList";
        }

        else
        {
            lien = "socialMessages/undoBlackList";
        }
        // With no context or application context no request is made, so success stays false and
        // the callback gets onFailBlacklist with an empty error.
        if(context != null && context.getApplicationContext() != null) {

            JSONParser jParser = new JSONParser(context);

            data.add(new BasicNameValuePair("ignoredPlayerId", id_player));
            JSONObject json = null;
            try {
                json = jParser.makeHttpRequest("POST", data, lien);
                Log.v("BlackListPlayerAsync", json.toString());
                if(json != null)
                {
                    // A reply without an "error" object makes getJSONObject throw, and the catch
                    // leaves success false. If the reply has neither an error type nor a response
                    // "ok", success also stays false and error stays "".
                    if(json.getJSONObject("error").has("type")){
                        error = json.getJSONObject("error").getString("type");
                        success = false;
                    }
                    else
                    {
                        if(json.getJSONObject("response").has("ok"))
                            success = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected void onPostExecute(String param){
        Interfaces.BlacklistPlayerCallBack obs = this.Observer.get();
        if(obs == null)
            return;
        if(success)
            obs.onSucessBlacklist();
        else{
            obs.onFailBlacklist(error);
        }
    }
}
