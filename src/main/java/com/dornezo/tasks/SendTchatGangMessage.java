/*
 * Posts a gang chat message to "gangs/self/messages/add" while a progress dialog the user cannot
 * cancel is shown, then closes the dialog. The reply is ignored and there is no callback, so the
 * caller learns nothing about the outcome.
 */
package com.dornezo.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendTchatGangMessage extends AsyncTask<String, String, String> {

	private ProgressDialog pDialog;
	private Context context;
	private String text = "";

	public SendTchatGangMessage(Context context, String message) {
		this.context = context;
		this.text = message;
		
		Player mPlayer = Player.getInstance();
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Any exception while creating or showing the dialog is swallowed without logging, and the
		// post still runs.
		try {
			pDialog = new ProgressDialog(context);
			pDialog.setMessage(context.getString(R.string.chargement_player));
			pDialog.setIndeterminate(false);
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		} catch (Exception e) {

		}
	}

	@Override
	protected String doInBackground(String... params) {
		List<NameValuePair> nvpsList = new ArrayList<NameValuePair>();

		// The post is skipped when there is no context or application context; onPostExecute still
		// closes the dialog afterward.
		if ( context != null && context.getApplicationContext() != null) {

			JSONParser jParser = new JSONParser(context.getApplicationContext());

			nvpsList.add(new BasicNameValuePair("message", text));

			jParser.makeHttpRequest("POST", nvpsList, "gangs/self/messages/add");

		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		if (context != null && pDialog != null && pDialog.isShowing()) {
			try {
				pDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
