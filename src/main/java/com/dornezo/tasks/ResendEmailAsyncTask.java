/*
 * Posts the current player's user name and a new email address to the server on a background
 * thread, then reports success or a localized error message to a weakly held listener on the UI
 * thread. doInBackground fills the Err field when the server returns an error type, and
 * onPostExecute reads it afterward, so the text given to onFailure depends on doInBackground
 * having run first. Error types it does not recognize are also shown as a debug message and
 * forwarded, with the raw reply, to a bug-report endpoint.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.lanretro.dornezo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ResendEmailAsyncTask extends AsyncTask<String, Void, Boolean> {


	private static final String json_url = "players/resendNewEmail_v2";

	public interface ResendEmailLisetner {
		void onSuccess();

		void onFailure(String stringMessageError);
	}

	/**
	 * Held weakly so a pending task does not keep the listener alive; if it was never set or has
	 * been collected, the result is dropped.
	 */
	private WeakReference<ResendEmailLisetner> listener;

	private Context context;
	private String email;

	/**
	 * Set only on the error-type branch; it stays empty for a null reply, a reply without
	 * response.success, or an exception, so onFailure can receive "".
	 */
	private String Err = "";

	public ResendEmailAsyncTask(Context context, String email) {
		this.context = context;
		this.email = email;
	}

	public void setListener(ResendEmailLisetner lisetner) {
		this.listener = new WeakReference<ResendEmailAsyncTask.ResendEmailLisetner>(lisetner);
	}

	@Override
	protected Boolean doInBackground(String... params) {

		try {



			List<NameValuePair> nvpList = new ArrayList<NameValuePair>();

			nvpList.add(new BasicNameValuePair("username", Player.getInstance().getUserName()));
			nvpList.add(new BasicNameValuePair("newEmail", email));

			if (context != null) {
				JSONParser jParser = new JSONParser(context);
				JSONObject json = jParser.makeHttpRequest("POST", nvpList, json_url);

				if (json != null) {
					// A reply is an error only when it has an "error" object that itself has
					// "type"; otherwise "response" must hold "success". A missing "response"
					// throws, is caught below and gives false.
					if(!(json.has("error") && json.getJSONObject("error").has("type"))) {
						if(json.getJSONObject("response").has("success"))
							return true;
						else return false;
					} else {
						Err = json.getJSONObject("error").getString("type");
						// Known codes map to string resources, e.g. "email_used" becomes
						// R.string.error_email_used; any other type gets the generic message.
						if(Err.compareTo("wrong_password") == 0){
							Err = context.getString(R.string.wrong_password);
						}
						else if(Err.compareTo("email_used") == 0){
							Err = context.getString(R.string.error_email_used);
						}
						else{
							Err = context.getString(R.string.une_erreur_s_est_produite);
							
							// Reports the endpoint and the full reply to "bugs/add" from this
							// background thread.
							JSONParser reportParser = new JSONParser(context);
							reportParser.ShowMessageDebug(new Exception("Exception log bugs/add"),
									"title : " + json_url + "\n\n" +
											"message : " + json.toString() );
							List<NameValuePair> nvpList2 = new ArrayList<NameValuePair>();
				        	nvpList2.add(new BasicNameValuePair("title", json_url));
				        	nvpList2.add(new BasicNameValuePair("message", ""+ json.toString()));
				        	reportParser.makeReportRequest("POST", nvpList2, "bugs/add");
						}
						return false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		ResendEmailLisetner currentListener = listener != null ? listener.get() : null;
		if (context != null && currentListener != null) {
			if (result)
				currentListener.onSuccess();
			else
				currentListener.onFailure(Err);
		}
	}
}
