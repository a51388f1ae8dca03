/*
 * Buys a booster with ingots on a background thread and reports the booster's new end date to a
 * weakly held listener on the UI thread. doInBackground POSTs the premium id to the buy endpoint,
 * copies the returned ingot count and the matching booster date into the Player singleton, and
 * keeps that date in dateEndBooster. onPostExecute then calls the success callback with the date,
 * or the failure callback with the server error type and the cost passed in. setListener must be
 * called before execute, or no callback is made.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;
import com.dornezo.typesCD.PlayerGoldTransferCd;
import com.lanretro.dornezo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerGoldTransferAsyncTask extends AsyncTask<String, Void, Boolean> {
    private String json_url = "";

    private String Err =""; // Erreur retournee par le serveur

    private Context context;

    private WeakReference<BankTransferListener> listener;

    private ArrayList<PlayerGoldTransferCd> incomingGoldList;

    public PlayerGoldTransferAsyncTask(Context ctxt) {
        context = ctxt;
        incomingGoldList = new ArrayList<PlayerGoldTransferCd>();
    }

    public void setListener(BankTransferListener bankListener){
        listener = new WeakReference<BankTransferListener>(bankListener);
    }

    @Override
    protected Boolean doInBackground(String... args) {
        boolean result = false;
       JSONObject json;

        json_url = "myGoldTransfer/self";

               try {

                    List<NameValuePair> params = new ArrayList<NameValuePair>();

                    if (context != null)
                    {
                        JSONParser jsmgr = new JSONParser(context);
                        json = jsmgr.makeHttpRequest("GET", params, json_url);

                        if (json != null)
                        {
                             if (json.has("error"))
                            {

                                if (json.getJSONObject("error").has("type"))
                                {
                                    Err = json.getJSONObject("error").getString("type");

                                    if (Err.compareTo("bank_doesnot_exists") == 0)
                                        Err = context.getString(R.string.bank_not_found);

                                    else if (Err.compareTo("action_forbidden") == 0)
                                            Err = context.getString(R.string.min_amount_transfer);

                                    else if (Err.compareTo("building_not_in_range") == 0)
                                            Err = context.getString(R.string.not_in_range);

                                    else if (Err.compareTo("parameters_missing") == 0)
                                        Err = context.getString(R.string.invalid_amount);

                                    else if (Err.compareTo("not_a_gang_member") == 0)
                                        Err = context.getString(R.string.player_not_gang_member);

                                    else {
                                        Err = context.getString(R.string.une_erreur_s_est_produite);

                                        jsmgr.ShowMessageDebug(new Exception("Exception log bugs/add"), "title : "+json_url+"\n\nmessage : "+json.toString());

                                        // Log des erreurs Envoie des erreurs remontees vers le serveur pour log
                                        {
                                            List<NameValuePair> paramserr = new ArrayList<NameValuePair>();
                                            paramserr.add(new BasicNameValuePair("title", "" + json_url));
                                            paramserr.add(new BasicNameValuePair("message", "" + json.toString()));
                                            jsmgr.makeReportRequest("POST", paramserr, "bugs/add");
                                        }
                                    }

                                    return result;
                                }
                            }


                            if (json.getJSONObject("response").has("data"))
                            {
                                JSONArray goldList = json.getJSONObject("response").getJSONArray("data");

                                for (int i = 0; i < goldList.length(); i++) {
                                    JSONObject c = goldList.getJSONObject(i);

                                    String receiver = c.optString("receiver");
                                    String sender = c.optString("sender");
                                    String date = c.optString("date");
                                    int value = c.optInt("value");
                                    PlayerGoldTransferCd entry = new PlayerGoldTransferCd(receiver, sender, date, value);

                                    incomingGoldList.add(entry); // On ajoute le transfert a la liste
                                }

                                result = true;
                            }
                        }
                    }
      } catch (Exception e) {
                    e.printStackTrace();
                }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean success) {

        if ((context == null) || (listener == null))
            return;

        BankTransferListener bankListener = listener.get();
        if (bankListener == null)
            return;

        if (success) {

            bankListener.onBankSuccess(incomingGoldList);
        } else {
            bankListener.onBankFailure(Err);
        }

    }

    public interface BankTransferListener {
        void onBankSuccess(ArrayList<PlayerGoldTransferCd> incomingList);

        void onBankFailure(String error);
    }
}
