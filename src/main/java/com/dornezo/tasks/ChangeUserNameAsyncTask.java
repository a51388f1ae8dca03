/*
 * Checks whether a wanted username is free by searching players by that name, and reports to a
 * weakly held listener. doInBackground runs the search and turns server error types into a
 * localized Err. It returns false when the reply text shows the exact name already in use.
 * onPostExecute then calls onChangeUserName or onNoChangeUserName(Err).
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

public class ChangeUserNameAsyncTask extends AsyncTask<String, Void, Boolean> {

	private Context context;
	private String Err = "";
	private String username = "";

	private static final String json_url = "players/searchByName";
	private WeakReference<ChangeUserNameInterface> listener;

	public ChangeUserNameAsyncTask(Context aContext, String aUsername){
		this.context = aContext;
		this.username = aUsername;
	}

	public void setListener(ChangeUserNameInterface mListener ) {
		listener = new WeakReference<ChangeUserNameInterface>(mListener);
    }

	@Override
	protected Boolean doInBackground(String... value) {
		try {
			List<NameValuePair> data = new ArrayList<NameValuePair>();

			data.add(new BasicNameValuePair("username", username));
			if(context != null){
				JSONParser jParser = new JSONParser(context);
				// A GET search only. A true result here means no exact match was found; nothing
				// changes on the server.
				JSONObject json = jParser.makeHttpRequest("GET", data, json_url);

				if (json != null){
					Log.v("Change username", json.toString(0));
					String json2 = json.toString(0);
					if (json.has("error") && json.getJSONObject("error").has("type")) {
						Err = json.getJSONObject("error").getString("type");
						// "parameter_missing" is shown as a prompt to type a new name. Every other
						// type gets the generic message plus a debug display and a "bugs/add"
						// report.
						if(Err.compareTo("parameter_missing")==0){
							Err = context.getResources().getString(R.string.type_new_name);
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
					// The test runs on the serialized text, so it is exact and case-sensitive. For
					// "Neo" it looks for username": "Neo", so a reply holding "username": "neo"
					// does not match and the name counts as free.
					if(json2.contains("username\": \""+username+"\"")){
						Err = context.getString(R.string.error_username_used);
						return false;
					}
					return true;
				}	
			}
		} catch (Exception e) { 
			e.printStackTrace();
			return false;
		}
		// Reached when the context or the reply is null, which reports failure with Err "".
		return false;
	}

	@Override
	protected void onPostExecute(Boolean success) {
        if(context != null && listener != null && listener.get() != null ){
			if (success) {
				listener.get().onChangeUserName();
			}
            else
                listener.get().onNoChangeUserName(Err);
		}
	}

	public interface ChangeUserNameInterface{
		void onChangeUserName ();
		void onNoChangeUserName (String err);
	}
}
