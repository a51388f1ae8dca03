/*
 * Posts a block request for one player with a caller-chosen type string and tells a weakly held
 * callback whether it worked. doInBackground sets the success field from the server reply.
 * onPostExecute, on the UI thread, turns that field into onPlayerBlockSuccess or
 * onPlayerBlockFailure.
 */
package com.dornezo.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.Player;

import interfaces.Interfaces;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BlockPlayerAsyncTask extends AsyncTask<String, String, String>{

    private Context context;
    private ProgressDialog pDialog;
    private String idPlayer;
    private Player playerClass ;
    /**
     * Starts false, so any path that skips the request or throws is reported as a failure.
     */
    private boolean success = false;
    private WeakReference<Interfaces.PlayerBlockCallback> Observer = null;
    private String type;

    public BlockPlayerAsyncTask(Context _context, String idPlayer, String mType, Interfaces.PlayerBlockCallback obs){
        this.context = _context;
        this.idPlayer = idPlayer;
        this.playerClass = Player.getInstance();
        this.Observer = new WeakReference<Interfaces.PlayerBlockCallback>(obs);
        this.type = mType;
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
        if(context != null && context.getApplicationContext() != null){

            JSONParser jParser = new JSONParser(context);

            // The "" + concatenation turns a null id or type into the text "null" rather than
            // failing here.
            data.add(new BasicNameValuePair("playerId", "" + idPlayer));
            data.add(new BasicNameValuePair("type", "" + type));

            JSONObject json = null;

            try {
                json = jParser.makeHttpRequest("POST", data, "player/blockPlayer");
                Log.v("Suppr mesage", json.toString());
                // Success means the reply has an "error" object with no "message" key. A reply
                // lacking the "error" object throws, and the catch turns that into failure.
                if(json != null && !json.getJSONObject("error").has("message"))
                {
                    success = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected void onPostExecute(String param){
        // With a null context no callback is made at all, not even the failure one.
        if(context !=null){
            if (pDialog != null && pDialog.isShowing()) {
                try {
                    pDialog.dismiss();
                } catch (Exception e) { }
            }
            // Null once the observer has been collected, in which case the result is dropped
            // without notice.
            Interfaces.PlayerBlockCallback obs = this.Observer.get();
            if(obs == null)
                return;
            if(success)
                obs.onPlayerBlockSuccess();
            else{
                obs.onPlayerBlockFailure();
            }
        }
    }

}
