/*
 * Posts either a gang application or a reply to one to "players/self/gangApply_v2" while a
 * progress dialog is shown, then hands a status string to a weakly held listener. The
 * constructor's type picks the form: a non-null type sends gangId, applying=false and the type,
 * while a null type sends an empty message, gangId and the gangMerge flag. AsyncTask runs
 * onPreExecute (dialog shown), doInBackground (request) and onPostExecute (dialog dismissed,
 * listener told) in that order.
 */
package com.dornezo.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.lanretro.dornezo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SendGangMergeRequestAsyncTask extends
		AsyncTask<String, String, String> {

	private ProgressDialog pDialog;

	private Context context;

	private int idGang = 0;

	private String type;

	private boolean gangMerge = false;

	private static final String SendRequestGangFromPlayer = null;

	public interface SendGangMergeRequestListener {
		public void onSendGangMergeRequest(String message);
	}

	private WeakReference<SendGangMergeRequestListener> listener;

	public SendGangMergeRequestAsyncTask(int idGang, Context context,
			boolean gangMerge, String type) {
		this.context = context;
		this.idGang = idGang;
		this.gangMerge = gangMerge;
		this.type = type;
	}

	public void setListener(SendGangMergeRequestListener listener) {
		this.listener = new WeakReference<SendGangMergeRequestListener>(listener);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Any failure building or showing the dialog is only logged; pDialog may then be null or
		// not showing, which onPostExecute checks before dismissing.
		try {

			pDialog = new ProgressDialog(context);
			pDialog.setMessage(context.getString(R.string.chargement_player));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(String... params) {

		// recupere l'instance du player
		Player mCurrentPlayer = Player.getInstance();

		List<NameValuePair> nvpsList = new ArrayList<NameValuePair>();

		JSONParser jParser = new JSONParser(context);

		JSONObject json;

		// Si on as une reponse a une demande de mergeGang message vide
		// sioon on a une demande
		if (type != null) {
			nvpsList.add(new BasicNameValuePair("gangId", Integer.toString(idGang)));
			nvpsList.add(new BasicNameValuePair("applying", Boolean.toString(false)));
			nvpsList.add(new BasicNameValuePair("type", type));
		} else {
			nvpsList.add(new BasicNameValuePair("message",""));
			nvpsList.add(new BasicNameValuePair("gangId", Integer.toString(idGang)));
			nvpsList.add(new BasicNameValuePair("gangMerge", Boolean.toString(gangMerge)));
		}

		json = jParser.makeHttpRequest("POST", nvpsList, "players/self/gangApply_v2");

		if (json != null) {
			Log.v(SendRequestGangFromPlayer, json.toString());

			// Result strings: the server's type when "error" has one, "OK" when "error" exists
			// without "type", and "" when the reply is null or has no "error" object, since
			// getJSONObject then throws JSONException. Example: {"error":{"type":"x"}} gives "x";
			// {"error":{}} gives "OK".
			String Err = "OK";
			
			try {
				if(json.getJSONObject("error").has("type"))
					Err = (String) json.getJSONObject("error").get("type");
				
				return Err;
				
			} catch (JSONException e) {
				jParser.ShowMessageDebug( e, "JSONException" );
				e.printStackTrace();
			}			
		}
		
		return "";
	}

	@Override
	protected void onPostExecute(String result) {

		// Exceptions from dismiss are ignored so the listener below is still notified.
		if (context != null && pDialog != null && pDialog.isShowing()) {
			try {
				pDialog.dismiss();
			} catch (Exception e) {
			}
		}
		
		// With no listener set, or one that has been collected, the result is dropped.
		SendGangMergeRequestListener l = listener != null ? listener.get() : null;
		if (l != null)
			l.onSendGangMergeRequest(result);
	}
}
