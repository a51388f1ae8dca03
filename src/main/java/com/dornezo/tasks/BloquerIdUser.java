/*
 * Sends a user id to the server while a blocking progress dialog is on screen, with no callback
 * and no use of the reply. onPreExecute shows the dialog, doInBackground posts the id, and
 * onPostExecute dismisses the dialog.
 */
package com.dornezo.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BloquerIdUser extends AsyncTask<String, String, String>{

    private ProgressDialog pDialog;
    private Context context;
    private int idUser;

    public BloquerIdUser(Context _context, int mIdUser){
        this.context = _context;
        this.idUser = mIdUser;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // If building or showing the dialog throws, the error is only printed and the request
        // still runs. pDialog may then be null or not showing, which onPostExecute checks.
        try{
            pDialog = new ProgressDialog(context);
            pDialog.setMessage(context.getString(R.string.bloquage_du_joueur_en_cours_));
            pDialog.setIndeterminate(false);
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... params)
    {
        // Building Parameters
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        if(context != null && context.getApplicationContext() != null){
            String lien = "gangs/self/aamessages/add";
            JSONParser jParser = new JSONParser(context);

            // The int id is sent as its decimal text, so 42 becomes "42".
            data.add(new BasicNameValuePair("id", ""+idUser));

            try {
                // The returned JSON is discarded; a failed request shows only through the debug
                // message in the catch.
                jParser.makeHttpRequest("POST", data, lien );
            } catch (Exception e) {
                jParser.ShowMessageDebug(e,"Exception");
                e.printStackTrace();
            }
        }
        return null;
    }

    protected void onPostExecute(String param){
        if(context !=null){
            if (pDialog != null && pDialog.isShowing()) {
                // Any exception from dismiss is swallowed, so finishing the task does not throw on
                // the UI thread.
                try {
                    pDialog.dismiss();
                } catch (Exception e) { }
            }
        }
    }
}
