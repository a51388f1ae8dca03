/*
 * Asks the server to transfer the gang bank treasure to the receiver named in the constructor,
 * then reports either success or a localized error message to the listener. doInBackground posts
 * the request and maps each known server error type to a string resource, stored in Err. For an
 * unknown type it also shows a debug message and posts a bug report containing the URL and the raw
 * reply. onPostExecute runs on the UI thread and passes Err on only when the result is false.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;
import com.lanretro.dornezo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MergeBankAsyncTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private WeakReference<BankTransferListener> listener;
    private String recieverName;
    private String json_url = "";
    /**
     * Message passed to onBankFailure; it stays empty when the failure comes from a null reply, a
     * null context or an exception.
     */
    private String Err = "";

    private int IdP = 0;

    public MergeBankAsyncTask(Context context, String recieverName) {
        this.context = context;
        this.recieverName = recieverName;
    }

    public void setListener(BankTransferListener listener) {
        this.listener = new WeakReference<>(listener);
    }


    @Override
    protected Boolean doInBackground(String... params) {
        json_url = "gangs/self/bankTresureTransfer";

        try {
            List<NameValuePair> Params = new ArrayList<NameValuePair>();

            Params.add(new BasicNameValuePair("name", recieverName));

            if (context != null) {
                JSONParser jsonDoer = new JSONParser(context);

                JSONObject json = jsonDoer.makeHttpRequest("POST", Params, json_url);

                if (json != null) {
                    // An error object that has a type decides the outcome before any response
                    // content is looked at.
                    if (json.has("error") && json.getJSONObject("error").has("type")) {
                        Err = json.getJSONObject("error").getString("type");
                        // compareTo(...) == 0 tests for exact equality; the relocate case below
                        // instead matches any type that contains its text.
                        if (Err.compareTo("building_doesnot_exists") == 0) {
                            Err = context.getString(R.string.bank_not_found);
                        } else if (Err.compareTo("action_forbidden") == 0) {
                            Err = context.getString(R.string.min_amount_transfer);
                        } else if (Err.compareTo("building_not_in_range") == 0) {
                            Err = context.getString(R.string.not_in_range);
                        } else if (Err.compareTo("parameters_missing") == 0) {
                            Err = context.getString(R.string.invalid_amount);
                        } else if (Err.compareTo("receiver_building_doesnot_exists") == 0) {
                            Err = context.getString(R.string.bank_not_found);
                        } else if (Err.compareTo("gang_not_fount") == 0) {
                            Err = context.getString(R.string.error_gangname_not_valid);
                        } else if (Err.contains("building_is_under_relocate")) {
                            Err = context.getString(R.string.building_is_under_relocate);
                        } else {
                            // For an unrecognised type the user sees a generic message, and the
                            // raw reply is also reported.
                            Err = context.getString(R.string.une_erreur_s_est_produite);

                            JSONParser jsonDoer2 = new JSONParser(context);
                            jsonDoer2.ShowMessageDebug(new Exception("Exception log bugs/add"), "title : " + json_url + "\n\nmessage : " + json.toString());
                            List<NameValuePair> Params2 = new ArrayList<NameValuePair>();
                            Params2.add(new BasicNameValuePair("title", json_url + ""));
                            Params2.add(new BasicNameValuePair("message", json.toString() + ""));
                            // The report request is made on this worker thread before false is
                            // returned.
                            jsonDoer2.makeReportRequest("POST", Params2, "bugs/add");

                        }
                        return false;
                    } else {
                        // Success requires a "messages" key inside "response"; a missing
                        // "response" throws and is caught as failure.
                        if (json.getJSONObject("response").has("messages")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Guards against both an unset listener and one that has been collected, and also requires
        // a context, before any callback runs.
        BankTransferListener callback = listener != null ? listener.get() : null;
        if (context != null && callback != null) {
            if (aBoolean) {
                callback.onBankSuccess();
            } else {
                callback.onBankFailure(Err);
            }
        }
    }

    public interface BankTransferListener {
        void onBankSuccess();

        void onBankFailure(String message);
    }


}
