/*
 * Asks the server to rename the signed-in player and reports the outcome to a weakly held
 * listener. doInBackground posts the new name, maps known error types to localized messages in
 * Err, and reports unknown types to "bugs/add". The change counts as done only when the reply text
 * carries the new name. onPostExecute delivers onChangeUserNameConfirm or
 * onNoChangeUserNameConfirm(Err).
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

public class ChangeUserNameConfirmAsyncTask extends AsyncTask<String, Void, Boolean> {

	private Context context;
	private String Err = "";
	private String username = "";

	private static final String json_url = "players/self/changeUsername";
	private WeakReference<ChangeUserNameConfirmInterface> listener;

	public ChangeUserNameConfirmAsyncTask(Context aContext, String aUsername){
		this.context = aContext;
		this.username = aUsername;
	}

	public void setListener(ChangeUserNameConfirmInterface mListener ) {
		listener = new WeakReference<ChangeUserNameConfirmInterface>(mListener);
    }

	@Override
	protected Boolean doInBackground(String... value) {
		try {
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("newUsername", username));
			if(context != null){
				JSONParser jParser = new JSONParser(context);
				JSONObject json = jParser.makeHttpRequest("POST", data, json_url);

				if (json != null){
					Log.v("Change username", json.toString(0));
					String json2 = json.toString(0);
					if (json.has("error") && json.getJSONObject("error").has("type")) {
						Err = json.getJSONObject("error").getString("type");
						// Several server types share one message: "unchanged_username",
						// "already_used" and "username_not_correct" all show error_username_used.
						// "player_notfound" shows the connection-lost text, and
						// "not_enough_lingots" shows the not-enough-ingots text.
						if(Err.compareTo("player_notfound")==0){
							Err = context.getString(R.string.connection_perdu);
						}
						else if(Err.compareTo("unchanged_username")==0){
							Err = context.getString(R.string.error_username_used);
						}
						else if(Err.compareTo("already_used")==0){
							Err = context.getString(R.string.error_username_used);
						}
						else if(Err.compareTo("username_not_correct")==0){
							Err = context.getString(R.string.error_username_used);
						}
						else if(Err.compareTo("not_enough_lingots")==0){
							Err = context.getString(R.string.not_enought_ingots);
						}
						else{
							Err = context.getString(R.string.une_erreur_s_est_produite);
							JSONParser jp = new JSONParser(context);
							// Any other type is displayed through ShowMessageDebug and sent to
							// "bugs/add" with the endpoint as title and the raw reply as message.
							jp.ShowMessageDebug(new Exception("Exception log bugs/add"), "title : "+ json_url + "\n\n" + "message : " + json.toString());

							List<NameValuePair> data2 = new ArrayList<NameValuePair>();
							data2.add(new BasicNameValuePair("title", json_url));
							data2.add(new BasicNameValuePair("message", ""+json.toString()));
							
							jp.makeReportRequest("POST", data2, "bugs/add");
						}
						return false;
					}
					// Success needs the serialized reply to contain the exact pattern username":
					// "<new name>". A reply without it returns false with Err "", so the listener
					// gets an empty message.
					if(json2.contains("username\": \""+username+"\"")){
						return true;
					}
					return false;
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
		// Covers both a listener that was never set and one that was collected; neither case gets
		// a callback.
		ChangeUserNameConfirmInterface l = listener != null ? listener.get() : null;
		if(context != null && l != null ){
			if (success) {
				l.onChangeUserNameConfirm();
			}
			else
				l.onNoChangeUserNameConfirm(Err);
		}
	}

	public interface ChangeUserNameConfirmInterface{
		void onChangeUserNameConfirm ();
		void onNoChangeUserNameConfirm(String err);
	}
}
