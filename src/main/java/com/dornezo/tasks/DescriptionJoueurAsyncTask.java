/*
 * Sends the player's or the player's gang's description to the server and tells a weakly held
 * listener whether the server accepted it. The first execute argument picks the target: "joueur"
 * posts the description from the Player singleton, and "gang" loads the player's gang from the
 * local SquareSQL store and posts that gang's description. Success is recorded in a field during
 * doInBackground and read in onPostExecute to choose between the listener's two methods. Without a
 * prior setListener call no callback fires.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.utils.SquareSQL;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DescriptionJoueurAsyncTask extends AsyncTask<String, String, String>{


    private WeakReference<DescriptionListener> listener;

    /**
     * One endpoint per role; doInBackground copies the chosen one into json_url.
     */
    private static final String json_url_joueur = "players/self/edit";
    private String json_url_gang = "gangs/self/edit";
    private String json_url;

    /**
     * Set only in doInBackground, when the reply's "response" object holds a "player" or a "gang"
     * entry.
     */
    private Boolean succes = false;
    private Player monPlayer = null;
    private GangCdV2 monGang = null;
    private Context context = null;

    public DescriptionJoueurAsyncTask(Context context) {
        this.context = context;
    }

    public void setListener(DescriptionListener listener) {
        this.listener = new WeakReference<DescriptionListener>(listener);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        List<NameValuePair> args = new ArrayList<NameValuePair>();

        String role = params[0];

        // compareTo returning 0 means an exact, case-sensitive match, so "Joueur" or "gang " match
        // neither branch.
        if (role.compareTo("joueur") == 0){
            this.json_url = json_url_joueur;
            this.monPlayer = Player.getInstance();
            args.add(new BasicNameValuePair("description", this.monPlayer.getdescription()));
        }
        else if (role.compareTo("gang") == 0){
            this.monPlayer = Player.getInstance();
            this.json_url = json_url_gang;
            SquareSQL sql = SquareSQL.getInstance();
            try {
                this.monGang = sql.getGang(context,monPlayer.getGangId());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Without a locally stored gang the request is not sent and succes stays false, so the
            // failure callback fires.
            if (this.monGang == null) return null;
            args.add(new BasicNameValuePair("description", this.monGang.getDescription()));
        }
        JSONParser jParser = new JSONParser(context);

        JSONObject json = jParser.makeHttpRequest("POST", args, this.json_url);

        if (json != null)
        {
            try {
                // Either key counts as success, whichever endpoint was called.
                if (json.has("response"))
                {
                    if (json.getJSONObject("response").has("player"))
                    {
                        succes = true;
                    }
                    else if (json.getJSONObject("response").has("gang"))
                    {
                        succes = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String sucess)
    {
        if(context == null) return;
        if(listener == null || listener.get() == null) return;

        if (succes)
        {
            listener.get().onDescriptionJoueurSet();
        }
        else
        {
            listener.get().onNoDescriptionJoueurSet();
        }
    }

    public interface DescriptionListener
    {
        public void onDescriptionJoueurSet();
        public void onNoDescriptionJoueurSet();
    }
}
