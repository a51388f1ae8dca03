/*
 * Buys a profile icon with ingots on a background thread and tells a weakly held listener on the
 * UI thread whether the purchase went through. doInBackground POSTs the icon id as a premium id to
 * the buy endpoint and, on success, stores the returned ingot count in the Player singleton.
 * onPostExecute calls the success callback, or the failure callback with the error text. The
 * listener must be set before execute.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.Player;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseIconAsyncTask extends AsyncTask<String, String, Boolean> {

	private static final String TAG = "PurchaseIconAsyncTask";

	/**
	 * Holds the raw server error type, except for "not_enough_lingots", which is rewritten as "Not
	 * enough Gold"; it stays empty on network or parse failures.
	 */
	private String error = "";

	private WeakReference<PurchaseIconInterface> Observer = null;

	private JSONObject json;
	private Context context;

	public PurchaseIconAsyncTask(Context ctxt) {

		context = ctxt;
	}

	public void setListener(PurchaseIconInterface puri) {
		Observer = new WeakReference<PurchaseIconInterface>(puri);
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		Boolean rez = false;
		// Only arg0[0] is read; the caller supplies the icon id there.
		String iconId = arg0[0];
		Log.v(TAG, "Id a acheter : "+iconId);

		params.add(new BasicNameValuePair("premiumId", iconId + ""));
		
		// With a null context nothing is sent and the task reports failure.
		if (context != null) {
			Player.getInstance();

			JSONParser jsmgr = new JSONParser(context);

			// achat de l'icone
			json = jsmgr.makeHttpRequest("POST", params, "premium/self/buyObject");

			if (json != null) {
				try {
					Log.v(TAG, json.toString());
					// Sending Error
					if (json.has("error")) {
						// An error object without a "type" does not stop the call; parsing goes on
						// to "response".
						if (json.getJSONObject("error").has("type")) {
							error = json.getJSONObject("error").getString("type");
							if(error.contentEquals("not_enough_lingots")){
								error = "Not enough Gold";
							}
							return rez;
						}
					}
					if (json.has("response")) {

						JSONObject response = json.getJSONObject("response");
						if (response.has("player")) {
							JSONObject jsonPlayer = response.getJSONObject("player");

							// getInt throws if "nblingots" is absent, which lands in the catch
							// below and yields failure.
							Player.getInstance().setIngots(jsonPlayer.getInt("nblingots"));

							// Success needs both "response" and "player"; a reply missing either
							// returns false with an empty error.
							return true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return rez;
	}

	@Override
    protected void onPostExecute(Boolean success) {
		if (context == null || Observer == null || Observer.get() == null)
			return;

		if (success) {
			
			Observer.get().onBuyIconSucced();
		}
		else {
			Observer.get().onBuyIconNoSucced(error);
		}
	}

	public interface PurchaseIconInterface {
		void onBuyIconSucced();

		void onBuyIconNoSucced(String error);
	}
}
