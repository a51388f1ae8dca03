/*
 * Sends a POST with the given parameters to a server path while a cancellable progress dialog
 * shows, then reports the outcome on the UI thread. doInBackground turns a server error type into
 * a user message and clears success; onPostExecute shows that message as a toast, or as an alert
 * dialog for the member-limit case. After every run, success or not, the observer is refreshed
 * with the request kind if it is set and still reachable, and the progress dialog is dismissed
 * last.
 */
package com.dornezo.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.enums.EnumInvitation;
import com.dornezo.ui.adapters.DemandeCdAdapter;
import com.lanretro.dornezo.R;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestPostGen extends AsyncTask<String, String, String> {

    private static final String Tag = "RequestPostGen";
    private ProgressDialog pDialog = null;
    private JSONObject json = null;
    /**
     * Starts true and only doInBackground clears it; onPostExecute shows feedback only when it is
     * false.
     */
    private boolean success = true;
    private String error;
    private WeakReference<DemandeCdAdapter.CandidatureInterface> Observer = null;
    private Context context = null;
    private String URL = null;
    private List<NameValuePair> params = null;
    private String message = null;
    /**
     * Passed back through the observer's refresh; null with the three-argument constructor.
     */
    private EnumInvitation EnumRequete = null;

    public RequestPostGen(Context c, String url, String message, List<NameValuePair> params, EnumInvitation requete) {
        context = c;
        URL = url;
        this.params = params;
        this.message = message;
        this.EnumRequete = requete;
    }

    /**
     * Leaves message null, so the progress dialog is given a null message, and EnumRequete null.
     */
    public RequestPostGen(Context c, String url, List<NameValuePair> params) {
        context = c;
        URL = url;
        this.params = params;
        this.EnumRequete = null;
    }

    public void setListener(DemandeCdAdapter.CandidatureInterface ob) {
        this.Observer = new WeakReference<DemandeCdAdapter.CandidatureInterface>(ob);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Without a context no dialog is created, and onPostExecute then has nothing to dismiss.
        if (context != null) {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage(message);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }
    }

    /**
     * Returns the error message, or null when nothing failed. When context or params is null no
     * request is made, success stays true and the observer is still refreshed afterwards.
     */
    @Override
    protected String doInBackground(String... args) {

        Player playerClass = Player.getInstance();

        String url = this.URL;
        if (context != null && params != null) {
            JSONParser jsonParser = new JSONParser(this.context);
            // Any exception from the request is swallowed, leaving json null so it is handled as a
            // failed request below.
            try {
                this.json = jsonParser.makeHttpRequest("POST", params, url);
            } catch (Exception e) {
            }

            if (json != null) {
                Log.v(Tag, json.toString());
                try {
                    // An error object without a type leaves success true. The first test is exact
                    // and the rest are substring tests tried in order, so the first matching
                    // branch wins; an unknown type gives "Error".
                    if (json.has("error") && json.getJSONObject("error").has("type")) {
                        String message = json.getJSONObject("error").getString("type");
                        String type = message;
                        success = false;
                        if (type.contentEquals("cheat_detected")) {
                            error = context.getString(R.string.une_1);
                        } else if (type.contains("action_forbidden")) {
                            error = context.getString(R.string.already_in_gang);
                        } else if (type.contains("max_gang_members_limit_reached")) {
                            // Kept as the raw type rather than localized text, because
                            // onPostExecute compares against it to choose the alert dialog.
                            error = "max_gang_members_limit_reached";
                        }
                        else if (type.contains("gang_not_found")) {
                            error = context.getString(R.string.error_gangname_not_valid);
                        } else if (type.contains("request_already_pending")) {
                            error = context.getString(R.string.merge_request_already_pending);
                        } else if (type.contains("request_not_pending")) {
                            error = "Request not exists";
                        } else if (type.contains("player_already_in_your_gang")) {
                            error = context.getString(R.string.error_player_already_in_your_gang);
                        } else if (type.contains("player_not_found")) {
                            error = context.getString(R.string.player_not_found);
                        } else if (type.contains("gang_request_not_found")) {
                            error = "Request not exists";
                        } else {
                            error = "Error";
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A missing response (no answer, or one that does not parse) fails with the
                // generic error message.
                success = false;
                error = context.getString(R.string.une_erreur_s_est_produite);
                Log.v(Tag, "aie");
            }
        }


        return error;
    }

    @Override
    protected void onPostExecute(String error) {
        if (!success && context != null) {
            // Calling equals on the literal also handles a null error without throwing.
            if ("max_gang_members_limit_reached".equals(error)) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle("Merge Gang with another gang");
                dialog.setMessage("Al Capone only allows 50 member in one gang !");

                dialog.setPositiveButton(this.context.getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                });

                dialog.show();
            } else {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();

            }
        }
        // Runs whether or not the request succeeded.
        if (this.Observer != null) {
            DemandeCdAdapter.CandidatureInterface ob = this.Observer.get();
            if (ob != null) {
                ob.refresh(this.EnumRequete);
            }
        }


        // Any exception from dismiss is ignored.
        if (pDialog != null && pDialog.isShowing()) {
            try {
                pDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }
}
