/*
 * Fetches the signed-in player's profile to learn whether a username change would be the first
 * one. doInBackground requests the profile without badges and maps error types to a localized Err.
 * It sets IsFirstChange when the reply text shows a zero change count. onPostExecute passes that
 * flag to onSuccess, or passes Err to onFailure.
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

public class ChangeUserNameInquiryAsyncTask extends AsyncTask<String, Void, Boolean> {

	private Context context;
	private String Err = "";
	/**
	 * Stays false unless the reply shows a count of zero; it is read only after doInBackground
	 * finishes.
	 */
	private Boolean IsFirstChange = false;

	private static final String json_url = "players/self";
	private WeakReference<ChangeUserNameInquiryInterface> listener;

	public ChangeUserNameInquiryAsyncTask(Context aContext){
		this.context = aContext;
	}

	public void setListener(ChangeUserNameInquiryInterface mListener ) {
		listener = new WeakReference<ChangeUserNameInquiryInterface>(mListener);
    }

	@Override
	protected Boolean doInBackground(String... value) {
		try {
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			// Asks the server to leave badges out of the reply.
			data.add(new BasicNameValuePair("badgesOn", "false"));
			if(context != null){
				JSONParser jParser = new JSONParser(context);
				JSONObject json = jParser.makeHttpRequest("GET", data, json_url);

				if (json != null){
					Log.v("Change username", json.toString(0));
					String json2 = json.toString(0);
					if (json.has("error") && json.getJSONObject("error").has("type")) {
						Err = json.getJSONObject("error").getString("type");
						// "user_not_found" becomes the pseudo_not_found text. Other types get the
						// generic message, a debug display and a "bugs/add" report.
						if(Err.compareTo("user_not_found")==0){
							Err = context.getString(R.string.pseudo_not_found);
						}
						else{
							Err = context.getString(R.string.une_erreur_s_est_produite);
							JSONParser jp = new JSONParser(context);
							jp.ShowMessageDebug(new Exception("Exception log bugs/add"), "title : "+ json_url + "\n\n" + "message : " + json.toString());

							List<NameValuePair> data2 = new ArrayList<NameValuePair>();
							data2.add(new BasicNameValuePair("title", json_url));
							data2.add(new BasicNameValuePair("message", ""+json.toString()));
							
							jp.makeReportRequest("POST", data2, "bugs/add");
						}
						return false;
					}
					// Any reply without an error type counts as success; only the flag differs.
					// Text containing countchangeusername": 0 gives onSuccess(true), while a count
					// of 3 gives onSuccess(false).
					if(json2.contains("countchangeusername\": 0")){
						IsFirstChange = true;
						return true;
					}
					else{
						return true;
					}
				}	
			}
		} catch (Exception e) { 
			e.printStackTrace();
			return false;
		}
		// Reached when the context or the reply is null, which gives onFailure with Err "".
		return false;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if(context != null && listener != null ){
			ChangeUserNameInquiryInterface mListener = listener.get();
			if (mListener == null) {
				return;
			}
			if (success) {
				mListener.onSuccess(IsFirstChange);
			}
			else
				mListener.onFailure(Err);
		}
	}

	public interface ChangeUserNameInquiryInterface{
		void onSuccess (Boolean IsFirstChange);
		void onFailure(String err);
	}
}
