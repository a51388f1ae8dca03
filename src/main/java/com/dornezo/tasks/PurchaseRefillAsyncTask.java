/*
 * Buys a refill with ingots on a background thread and reports the outcome to a weakly held
 * listener on the UI thread. doInBackground POSTs the premium id to the buy endpoint and, on
 * success, stores the returned ingot count in the Player singleton. onPostExecute calls the
 * success callback, or the failure callback with the server error type and the cost passed in. The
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

public class PurchaseRefillAsyncTask extends AsyncTask<String, String, Boolean> {

	private static final String TAG = "PurchaseRefilAsyncTask";

	private String error = "";
	/**
	 * Kept only so the failure callback can give the price back to the caller.
	 */
	private int objectCost = 0;

	private WeakReference<PurchaseRefillInterface> Observer = null;

	private JSONObject json;
	private Context context;

	public PurchaseRefillAsyncTask(Context ctxt) {

		context = ctxt;
	}

	public void setListener(PurchaseRefillInterface pri) {
		Observer = new WeakReference<PurchaseRefillInterface>(pri);
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		Boolean rez = false;
		// Expects arg0[0] as the premium id and arg0[1] as a decimal cost; parseInt throws
		// NumberFormatException for a non-numeric cost, outside the JSON catch.
		String brid = arg0[0];
		objectCost = Integer.parseInt(arg0[1]);

		params.add(new BasicNameValuePair("premiumId", brid + ""));
		
		if (context != null) {
			Player.getInstance();

			JSONParser jsmgr = new JSONParser(context);

			// achat de la recharge
			json = jsmgr.makeHttpRequest("POST", params, "premium/self/buyObject");

			if (json != null) {
				try {
					// toString(1) indents the logged reply by one space per level and can throw
					// JSONException, which is caught below.
					Log.v(TAG, json.toString(1));
					// Sending Error
					if (json.has("error")) {
						// Only an error with a "type" ends the call here.
						if (json.getJSONObject("error").has("type")) {
							error = json.getJSONObject("error").getString("type");
							return rez;
						}
					}
					if (json.has("response")) {

						JSONObject response = json.getJSONObject("response");
						if (response.has("player")) {
							JSONObject jsonPlayer = response.getJSONObject("player");
							Player.getInstance().setIngots(jsonPlayer.getInt("nblingots"));
							
							// Success requires both "response" and "player"; otherwise the task
							// fails with an empty error.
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
			
			Observer.get().onBuyRefillSucced();
		}
		else {
			Observer.get().onBuyRefillNoSucced(error, objectCost);
		}
	}

	public interface PurchaseRefillInterface {
		void onBuyRefillSucced();

		void onBuyRefillNoSucced(String error, int currentCost);
	}
}
