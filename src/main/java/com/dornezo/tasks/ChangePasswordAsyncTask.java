/*
 * Changes the signed-in player's password, optionally with an email, and passes a user-facing
 * result to a weakly held listener. doInBackground posts the old and new passwords and maps known
 * server error types to localized strings in Err. It files a bug report for unknown types and
 * returns whether the reply confirmed the change. onPostExecute passes that result to onChangeMDP
 * or onNoChangeMDP(Err), but only if setListener was called first.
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
import org.json.JSONObject;

public class ChangePasswordAsyncTask extends AsyncTask<String, Void, Boolean> {

	private Context context;
	private String Err = "";
	private String newPassword = "";
	private String oldPassword = "";
	/**
	 * Stays "" when null is passed, so this field is never null.
	 */
	private String mailInscription = "";

	private static final String json_url = "players/self/changePassword_v2";
	private WeakReference<ChangePasswordInterface> listener;

	public ChangePasswordAsyncTask(Context aContext, String oldPwd, String newPwd, String inscriptionMail){
		this.context = aContext;
		this.newPassword = newPwd;
		this.oldPassword = oldPwd;
		if(inscriptionMail != null){
			mailInscription = inscriptionMail;
		}
	}

	public void setListener(ChangePasswordInterface mListener ) {
        listener = new WeakReference<ChangePasswordInterface>(mListener);
    }

	@Override
	protected Boolean doInBackground(String... value) {
		try {
			List<NameValuePair> data = new ArrayList<NameValuePair>();

			data.add(new BasicNameValuePair("oldPassword", oldPassword));
			data.add(new BasicNameValuePair("newPassword", newPassword));

			// The email is sent only when non-empty; with "" the field is left out of the request.
			if(mailInscription != null && !mailInscription.equals("")){
				data.add(new BasicNameValuePair("email", mailInscription));
			}

			// With a null context no request is made, and the task reports failure with Err still
			// "".
			if(context != null){
				JSONParser jParser = new JSONParser(context);
				JSONObject json = jParser.makeHttpRequest("POST", data, json_url);

				if (json != null){
					Log.v("Change Mdp", json.toString(1));
					// For example, error type "email_used" becomes the error_email_used string,
					// while an unlisted type such as "x" becomes the generic message and is
					// reported.
					if (json.has("error") && json.getJSONObject("error").has("type")) {
						Err = json.getJSONObject("error").getString("type");
						if(Err.compareTo("wrong_password")==0){
							Err = context.getString(R.string.wrong_password);
						}
						else if(Err.compareTo("email_used")==0){
							Err = context.getString(R.string.error_email_used);
						}
						else{
							Err = context.getString(R.string.une_erreur_s_est_produite);
							JSONParser jp = new JSONParser(context);
							// Unknown error types are shown through ShowMessageDebug and posted to
							// "bugs/add" with the endpoint as title and the raw reply as message.
							// This runs synchronously on the background thread before returning
							// false.
							jp.ShowMessageDebug(new Exception("Exception log bugs/add"), "title : "+ json_url + "\n\n" + "message : " + json.toString());

							List<NameValuePair> data2 = new ArrayList<NameValuePair>();
							data2.add(new BasicNameValuePair("title", json_url));
							data2.add(new BasicNameValuePair("message", ""+json.toString()));
							
							jp.makeReportRequest("POST", data2, "bugs/add");
						}
						return false;
					}
					// A reply with neither an error type nor a response "ok" falls through to
					// false with Err "". A missing "response" object throws into the catch.
					if(json.getJSONObject("response").has("ok"))
						return true;
				}	
			}
		} catch (Exception e) { 
			e.printStackTrace();
			return false;
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// If the listener was never set or has been collected, no callback is made.
		if(context != null && listener != null ){
			ChangePasswordInterface mListener = listener.get();
			if (mListener == null)
				return;
			if (success) {
				mListener.onChangeMDP();
			} else {
				mListener.onNoChangeMDP(Err);
			}
		}
	}

	public interface ChangePasswordInterface{
		void onChangeMDP ();
		void onNoChangeMDP (String err);
	}
}
