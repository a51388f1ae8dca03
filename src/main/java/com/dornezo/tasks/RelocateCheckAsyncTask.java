/*
 * Asks the server whether a gang building can be relocated and at what ingot price, then reports
 * to a listener. doInBackground posts the building id to gangs/{gangId}/building/relocateCheck and
 * stores the price in goldCharge or a message in err. onPostExecute reads those fields and calls
 * onRelocateSuccess or onRelocateFailed. setListener must be called before execute for any
 * callback to happen.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.lanretro.dornezo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RelocateCheckAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = RelocateCheckAsyncTask.class.getSimpleName();
    private static final boolean DEBUG = false;

    public Context context;
    private WeakReference<RelocateCheckListener> listener;

    String buildingId, gangId;

    public interface RelocateCheckListener {
        public void onRelocateFailed(String message);
        public void onRelocateSuccess(Boolean success, String price);

    }
    String goldCharge = "";
    String err ="";
    public RelocateCheckAsyncTask(Context context, String buildingId, String gangId) {
        this.context = context;
        this.buildingId = buildingId;
        this.gangId = gangId;
    }

    public void setListener(RelocateCheckListener listener) {
        this.listener = new WeakReference<RelocateCheckListener>(listener);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        String url = "gangs/" + gangId + "/building/relocateCheck";
        boolean isRelo = false;


        if(context!=null)
        {
            pairs.add(new BasicNameValuePair("buildingId", buildingId));

            JSONParser Jparser = new JSONParser(context);
            JSONObject j = Jparser.makeHttpRequest("POST", pairs, url);
            if (j != null) {
                try {

                    Log.e("aaGayaMeAndr"," j  "+ j.toString());

                    System.out.println(j);
                    // Both the response object and the error object must be present; if either is
                    // missing, a JSONException is caught and the result stays false.
                    JSONObject response = j.getJSONObject("response");

                    if(j.getJSONObject("error").has("type") ) {

                        // Only bank_is_hidden gets a message; any other error type fails with err
                        // still empty.
                        if (j.getJSONObject("error").getString("type").equals("bank_is_hidden")) {
                            err = context.getString(R.string.bank_alrady_hidden);

                        }

                    }
                    else
                    {
                        if (response.has("ingots")) {
                            Log.e("aaGayaMeAndr"," j  "+ isRelo);
                            goldCharge = response.getString("ingots");
                            // Success requires that the error has no type and that the response
                            // has an ingots entry.
                            isRelo = true;

                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Jparser.ShowMessageDebug(e, "error while parsing application init informations");
                }

            }
        }



        return isRelo;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if(listener!=null && listener.get()!=null){
            if(result) {
                // The first argument is always true, because this branch runs only on a true
                // result.
                listener.get().onRelocateSuccess(result,goldCharge);
            }
            else {
                listener.get().onRelocateFailed(err);
            }
        }
    }



}
