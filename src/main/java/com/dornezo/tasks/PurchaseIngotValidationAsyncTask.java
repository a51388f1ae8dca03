/*
 * Sends a store purchase's token and details to the game server for validation on a background
 * thread, then reports the verdict to a weakly held listener together with the Purchase given to
 * the constructor. On acceptance it stores in the Player singleton any free icon the server
 * grants. Both callbacks receive the same Purchase, so the caller can finish or retry that
 * purchase. The listener must be set before execute.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.android.billingclient.api.Purchase;
import com.dornezo.JSONParser;
import com.dornezo.Player;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseIngotValidationAsyncTask extends AsyncTask<String, String, Boolean> {

	private static final String TAG = "PurchaseIngotValidationAsyncTask";

	private String error = "";

	/**
	 * Overwritten on every accepted reply, and null when the reply has no "freeIcon", so a stale
	 * icon in Player is cleared.
	 */
	private String freeIcon = null;

	private WeakReference<PurchaseIngotValidationInterface> Observer = null;

	private JSONObject json;
	private Context context;
	/**
	 * Passed back unchanged to both callbacks; this task only reads its own arguments and never
	 * reads this object.
	 */
	private Purchase purchase;

	public PurchaseIngotValidationAsyncTask(Context ctxt, Purchase purch) {

		context = ctxt;
		purchase = purch;
	}

	public void setListener(PurchaseIngotValidationInterface cdli) {
		Observer = new WeakReference<PurchaseIngotValidationInterface>(cdli);
	}

	@Override
	protected Boolean doInBackground(String... arg0) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		Boolean rez = false;
		// Expects six arguments in this order: ingot count, price, purchase token, package name,
		// transaction id and subscription id. String concatenation turns a null argument into the
		// text "null" instead of failing.
		String nbL = "" + arg0[0];
		String price = "" + arg0[1];
		String purchaseToken = "" + arg0[2];
		String packageName = "" + arg0[3];
		String transactionId = "" + arg0[4];
		String subscriptionId = "" + arg0[5];

		params.add(new BasicNameValuePair("nbL", nbL + ""));
		params.add(new BasicNameValuePair("price", price + ""));
		params.add(new BasicNameValuePair("purchaseToken", purchaseToken + ""));
		params.add(new BasicNameValuePair("packageName", packageName + ""));
		params.add(new BasicNameValuePair("transactionId", transactionId + ""));
		params.add(new BasicNameValuePair("subscriptionId", subscriptionId + ""));

		if (context != null) {
			Player.getInstance();

			JSONParser jsmgr = new JSONParser(context);

			// send token purchase for validation
			json = jsmgr.makeHttpRequest("POST", params, JSonURL.ingotsTransaction);

			if (json != null) {
				try {
					// Sending Error
					if (json.has("error")) {
						// Only an error with a "type" ends the call here; the type is passed on as
						// is, without translation.
						if (json.getJSONObject("error").has("type")) {
							error = json.getJSONObject("error").getString("type");
							return rez;
						}
					}
					// Any reply that has "response" counts as accepted, whatever that object
					// contains.
					if (json.has("response")) {

						JSONObject responseObj = json.getJSONObject("response");

						if(responseObj != null) {

							// For retrieving FreeIcon
							freeIcon = responseObj.has("freeIcon") ? responseObj.getString("freeIcon") : null;
							Player.getInstance().setFreeIcon(freeIcon);
						}

						return true;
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

		// A null context or a missing or collected listener means no callback, so the Purchase is
		// not handed back.
		if (context == null)
			return;

		if (Observer == null || Observer.get() == null )
			return;

		if (success) {
			Observer.get().onBuyIngotsSucced(purchase);
		} else {
			Observer.get().onBuyIngotsNoSucced(purchase, error);
		}
	}

	public interface PurchaseIngotValidationInterface {
		void onBuyIngotsSucced(Purchase purch);

		void onBuyIngotsNoSucced(Purchase purch, String error);
	}
}
