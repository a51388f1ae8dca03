/*
 * Buys a special delivery with ingots on a background thread and starts its countdown in the
 * BuildingManager singleton. doInBackground POSTs the premium id, stores the returned ingot count
 * in Player and, when the reply gives both an end date and the server's current time, sets the
 * delivery active with the seconds left. onPostExecute calls the success callback, or the failure
 * callback with the error text and the cost passed in. The listener is held weakly and must be set
 * before execute.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.batiments.BuildingManager;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseSpecialDeliveryAsyncTask extends AsyncTask<String, String, Boolean> {

	private static final String TAG = "PurchaseSpecialDeliveryAsyncTask";

	/**
	 * Holds the server error type, except "not_enough_lingots", which becomes "Not enough Gold";
	 * it stays empty on network or parse failures.
	 */
	private String error = "";
	private int objectCost = 0;

	private WeakReference<PurchaseSpecialDeliveryInterface> Observer = null;
	/**
	 * Built once per task and used only by that task's background thread.
	 */
	private SimpleDateFormat formatServer;

	private JSONObject json;
	private Context context;

	public PurchaseSpecialDeliveryAsyncTask(Context ctxt) {

		// The quoted 'CET' is matched as literal text between the date and the time. The server's
		// times are CET, so the zone is set apart.
		formatServer = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
		formatServer.setTimeZone(TimeZone.getTimeZone("CET"));
		context = ctxt;
	}

	public void setListener(PurchaseSpecialDeliveryInterface psdi) {
		Observer = new WeakReference<PurchaseSpecialDeliveryInterface>(psdi);
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		Boolean rez = false;
		// Expects arg0[0] as the premium id and arg0[1] as a decimal cost; a non-numeric cost
		// throws NumberFormatException, which is not caught.
		String brid = arg0[0];
		objectCost = Integer.parseInt(arg0[1]);

		params.add(new BasicNameValuePair("premiumId", brid + ""));

		
		if (context != null) {
			Player.getInstance();

			JSONParser jsmgr = new JSONParser(context);

			// achat de la livraison speciale
			json = jsmgr.makeHttpRequest("POST", params, "premium/self/buyObject");

			if (json != null) {
				try {
					// Sending Error
					if (json.has("error")) {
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
							Player.getInstance().setIngots(jsonPlayer.getInt("nblingots"));
							
							// The countdown starts only when both the player's end date and the
							// top-level server "date" are present; otherwise the purchase still
							// succeeds with no delivery state set.
							if (jsonPlayer.has("specialdeliverydate") && json.has("date")) {

								// The server time is in seconds since the epoch, so it is scaled
								// to milliseconds for Date.
								Date dateServer = new Date(json.getLong("date") * 1000L);
								Date dateEndSpecialDelivery =formatServer.parse(jsonPlayer.getString("specialdeliverydate"));

								BuildingManager.getInstance().setSpecialDelivery(true);
								// Seconds left are the end time minus the server time, using
								// server time, not the device clock. For example, an end of
								// 12:00:00 CET and a server time of 11:30:00 CET give 1800000 ms,
								// stored as 1800.
								BuildingManager.getInstance().setTimeSpecialDevivery((dateEndSpecialDelivery.getTime() - dateServer.getTime()) / 1000L);
							}
							return true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e1) {
					e1.printStackTrace();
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
			
			Observer.get().onBuySpecialDeliverySucced();
		}
		else {
			Observer.get().onBuySpecialDeliveryNoSucced(error, objectCost);
		}
	}

	public interface PurchaseSpecialDeliveryInterface {
		void onBuySpecialDeliverySucced();

		void onBuySpecialDeliveryNoSucced(String error, int currentCost);
	}
}
