/*
 * Asks the server to pick up a gang building for relocation and tells a listener whether it
 * worked. doInBackground posts the building id to gangs/{gangId}/building/setRelocate and treats a
 * reply whose response contains a building as success. onPostExecute then calls
 * onRelocatePickUpSuccess or onRelocatePickUpFailed. The failure callback receives no reason, and
 * setListener must be called before execute for any callback to happen.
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

public class RelocatePickUpAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = RelocatePickUpAsyncTask.class.getSimpleName();
    private static final boolean DEBUG = false;

    public Context context;
    private WeakReference<RelocatePickUpListener> listener;

    String buildingId, gangId;

    public interface RelocatePickUpListener {
        public void onRelocatePickUpFailed();
        public void onRelocatePickUpSuccess();

    }
    String goldCharge = "";

    public RelocatePickUpAsyncTask(Context context, String buildingId, String gangId) {
        this.context = context;
        this.buildingId = buildingId;
        this.gangId = gangId;
    }

    public void setListener(RelocatePickUpListener listener) {
        this.listener = new WeakReference<RelocatePickUpListener>(listener);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        String url = "gangs/" + gangId + "/building/setRelocate";
        // Stays false for a null context, a null reply, a missing response object, or a response
        // without a building.
        boolean isPick = false;


        if(context!=null)
        {
            pairs.add(new BasicNameValuePair("buildingId", buildingId));

            JSONParser Jparser = new JSONParser(context);
            JSONObject j = Jparser.makeHttpRequest("POST", pairs, url);
            if (j != null) {
                try {

                    Log.e("aaGayaMeAndr"," j  "+ j.toString());

                    System.out.println(j);
                    // The error object is not read, so only the response decides the result; a
                    // missing response throws a JSONException that is caught below.
                    JSONObject response = j.getJSONObject("response");

                    {
                        if (response.has("building")) {
                            Log.e("aaGayaMeAndr"," j  "+ isPick);
                            isPick = true;

                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Jparser.ShowMessageDebug(e, "error while parsing application init informations");
                }

            }
        }



        return isPick;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if(listener!=null && listener.get()!=null){
            if(result) {
                listener.get().onRelocatePickUpSuccess();
            }
            else {
                listener.get().onRelocatePickUpFailed();
            }
        }
    }



}
