/*
 * Deletes one social message on the server in the background and reports the outcome to a
 * caller-supplied callback on the UI thread. The constructor stores the message id, a type string
 * and the callback; doInBackground posts both values and records the outcome in the success field,
 * which onPostExecute then reads to choose which callback method to call. The callback is held
 * weakly, so a caller that has already been collected gets no notification.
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

public class DeleteSocialMessageAsyncTask extends AsyncTask<String, String, String>{

    /**
     * Held weakly so a pending task does not keep the screen that started it alive; onPostExecute
     * checks for a cleared reference before calling it.
     */
    private WeakReference<Interfaces.MessageDeleteCallback> Observer = null;
    private Context context;
    private int idMessage;
    private String type;
    private ProgressDialog pDialog;
    /**
     * Written on the background thread and read in onPostExecute; it stays false unless the server
     * reply carries no error message.
     */
    private boolean success = false;
    private Player playerClass;



    public DeleteSocialMessageAsyncTask(Context context, int idMessage,String type, Interfaces.MessageDeleteCallback msCallback) {
        this.context = context;
        this.idMessage = idMessage;
        playerClass = Player.getInstance();
        this.Observer = new WeakReference<Interfaces.MessageDeleteCallback>(msCallback);
        this.type = type;

    }


    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... args) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Returning early leaves success false, so the failure callback fires.
        if(context == null) return null;
        if(context.getApplicationContext() == null) return null;
        JSONParser jParser = new JSONParser(context);
        params.add(new BasicNameValuePair("messageId", "" + idMessage));
        params.add(new BasicNameValuePair("type", "" + type));
        try {
            JSONObject json = jParser.makeHttpRequest("POST", params, "socialMessages/deleteFor");
            Log.v("Suppr mesage", json.toString());
            JSONObject jError = json.getJSONObject("error");
            // Success means the reply's "error" object exists but has no "message" key; a reply
            // without an "error" object throws and lands in the catch, leaving success false.
            if (json != null && !jError.has("message")) {
                success = true;
            }
        } catch(Exception e){
            e.printStackTrace();
        }


        return null;
    }

    @Override
    protected void onPostExecute(String sucess)
    {
        if(context == null) return;
        // Errors while dismissing are swallowed so the callback below still runs.
        if (pDialog != null && pDialog.isShowing()) {
            try {
                pDialog.dismiss();
            }
            catch (final Exception e) {
            }
        }
        if(Observer.get() == null) return;
        if(success)
        {
            Observer.get().onMsgDeleteSucess();
        } else {
            Observer.get().onMsgDeleteNoSucess();
        }

    }


}
