package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.Player;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseBoosterAsyncTask extends AsyncTask<String, String, Boolean> {

	private static final String TAG = "PurchaseRefilAsyncTask";

	private String error = "";
	/**
	 * Kept only so the failure callback can hand the price back to the caller.
	 */
	private int objectCost = 0;
	/**
	 * Stays null when the id is not one of the four handled below or the server omits that
	 * booster's date, so onBuyBoosterSucced can receive null.
	 */
	private Date dateEndBooster = null;

	/**
	 * Weak, so a closed screen can be collected while the request runs; the result is then
	 * dropped.
	 */
	private WeakReference<PurchaseBoosterInterface> Observer = null;

	private JSONObject json;
	private Context context;

	public PurchaseBoosterAsyncTask(Context ctxt) {

		context = ctxt;
	}

	public void setListener(PurchaseBoosterInterface puri) {
		Observer = new WeakReference<PurchaseBoosterInterface>(puri);
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		Boolean rez = false;
		// Expects arg0[0] as the premium id and arg0[1] as a decimal cost; parseInt throws
		// NumberFormatException for anything else, and that exception is not caught here.
		String premiumId = arg0[0];
		objectCost = Integer.parseInt(arg0[1]);

		params.add(new BasicNameValuePair("premiumId", premiumId + ""));
		
		if (context != null) {
			Player.getInstance();

			JSONParser jsmgr = new JSONParser(context);

			// achat de l'objet premium
			json = jsmgr.makeHttpRequest("POST", params, "premium/self/buyObject");

			if (json != null) {
				try {
					Log.v(TAG, json.toString());
					// Sending Error
					if (json.has("error")) {
						if (json.getJSONObject("error").has("type")) {
							error = json.getJSONObject("error").getString("type");
							// Only an error that carries a "type" ends the call here; without one,
							// parsing goes on to look for "response".
							return rez;
						}
					}
					if (json.has("response")) {

						JSONObject response = json.getJSONObject("response");
						if (response.has("player")) {
							JSONObject jsonPlayer = response.getJSONObject("player");
							// getInt throws JSONException if "nblingots" is missing; the catch
							// below turns that into a failure with an empty error.
							Player.getInstance().setIngots(jsonPlayer.getInt("nblingots"));

							// Each premium id from 55 to 58 selects one booster field, and a field
							// is applied only when the id matches it. For example, id 56 with
							// "dateboosterattack" in the reply updates the attack booster only.
							if (jsonPlayer.has("dateboosterrally") && Integer.parseInt(premiumId) == 55) {
								Player.getInstance().setDateboosterrally(jsonPlayer.getString("dateboosterrally"));
								dateEndBooster = Player.getInstance().getDateboosterrally();
							}
							if (jsonPlayer.has("dateboosterattack") && Integer.parseInt(premiumId) == 56) {
								Player.getInstance().setDateboosterattack(jsonPlayer.getString("dateboosterattack"));
								dateEndBooster = Player.getInstance().getDateboosterattack();
							}
							if (jsonPlayer.has("dateboosterincome") && Integer.parseInt(premiumId) == 57) {
								Player.getInstance().setDateboosterincome(jsonPlayer.getString("dateboosterincome"));
								dateEndBooster = Player.getInstance().getDateboosterincome();
							}
							if (jsonPlayer.has("dateboosterradius") && Integer.parseInt(premiumId) == 58) {
								Player.getInstance().setDateboosterradius(jsonPlayer.getString("dateboosterradius"));
								dateEndBooster = Player.getInstance().getDateboosterradius();
							}
							// Succeeds whenever "player" is present, even if no booster date was
							// applied.
							return true;
						}
					}
				} catch (JSONException e) {
					jsmgr.ShowMessageDebug(e, "JSONException");
					e.printStackTrace();
				}
			}
		}
		return rez;
	}

	@Override
    protected void onPostExecute(Boolean success) {

		// Nothing is reported when the context is null or the listener was never set or has been
		// collected.
		if (context == null || Observer == null || Observer.get() == null)
			return;

		if (success) {
			
			Observer.get().onBuyBoosterSucced(dateEndBooster);
		}
		else {
			Observer.get().onBuyBoosterNoSucced(error, objectCost);
		}
	}

	public interface PurchaseBoosterInterface {
		void onBuyBoosterSucced(Date dateEnd);

		void onBuyBoosterNoSucced(String error, int currentCost);
	}
}
