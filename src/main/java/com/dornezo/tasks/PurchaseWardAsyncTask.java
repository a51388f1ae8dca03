/*
 * Buys a premium ward on the server in the background and reports the result on the UI thread.
 * doInBackground posts the premium id, copies the returned ingot balance into the Player
 * singleton, builds a WardCd from the returned ward and stores it in Data. onPostExecute then
 * calls the listener, which must be registered through setListener before execute or no callback
 * is made. The error type and the cost are kept in fields so the background step can hand them to
 * the callback.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.Data;
import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.typesCD.WardCd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseWardAsyncTask extends AsyncTask<String, String, Boolean>{

	private static final String TAG = "PurchaseWardAsyncTask";
	private Context context;
	private String error = "";
	private int objectCost = 0;
	private JSONObject json;
	/**
	 * Held weakly so that a pending request does not keep its listener alive; if the listener has
	 * been collected, the result is dropped.
	 */
	private WeakReference<PurchaseWardInterface> Observer = null;
	public PurchaseWardAsyncTask(Context context){
		this.context = context;
	}
	
	public void setListener(PurchaseWardInterface observer){
		this.Observer = new WeakReference<PurchaseWardInterface>(observer);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		List<NameValuePair> nvp = new ArrayList<NameValuePair>();
		
		String premiumId = params[0];
		// params[1] must be a decimal integer string such as "50"; the value is only returned in
		// the failure callback.
		objectCost  = Integer.parseInt(params[1]);

		nvp.add(new BasicNameValuePair("premiumId",""+ premiumId));

		if(context!=null)
		{
			Player player = Player.getInstance();
			JSONParser jsonParser = new JSONParser(context);
			json = jsonParser.makeHttpRequest("POST",nvp, "premium/self/buyObject");

			if(json!=null)
			{
				try {
					Log.v(TAG, json.toString());
					// A server error with a type wins over any response content and ends the task
					// as a failure.
					if(json.has("error") && json.getJSONObject("error").has("type")){
						error = json.getJSONObject("error").getString("type");
						return false;
					}
					if(json.has("response")){
						JSONObject response = json.getJSONObject("response");
						if(response.has("player")){
							JSONObject playerjson = response.getJSONObject("player");
							player.setIngots(playerjson.getInt("nblingots"));
						}
						if(response.has("ward")){
							JSONObject ward = response.getJSONObject("ward");
								int wardId=ward.getInt("id");
								int playerId=ward.getJSONObject("player").getInt("id");
								int radius=ward.getInt("radius");
								int duration=ward.getInt("duration");
								float px=(float)ward.getDouble("powerpoints");
								int wardType;
								// Maps the ward type string to a code: attack gives 1, defense 2,
								// income 3, wardAttackOneTime 4, and any other string 0.
								if(ward.getString("type").compareTo("attack")==0){
									wardType = 1;
								}
								else if(ward.getString("type").compareTo("defense")==0){
									wardType = 2;
								}
								else if(ward.getString("type").compareTo("income")==0){
									wardType = 3;
								}
								else if(ward.getString("type").compareTo("wardAttackOneTime")==0){
									wardType = 4;
								}
								else{
									wardType =0;
								}
								WardCd newWard = new WardCd(wardId,1,playerId,duration,false,3,radius,wardType,0,0,px);
								Data.getInstance().addWard(wardId, newWard);
								// Success requires a ward object; a response with only player data
								// still updates the ingots but returns false.
								return true;
							}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if(context!=null && Observer!=null && Observer.get()!=null)
		{
			if (result) {
				Observer.get().onBuyWardSucced();
			}
			else {

				// error is still empty when the failure came from a null reply, a missing ward or
				// a JSON exception.
				Observer.get().onBuyWardNoSucced(error, objectCost);
			}
		}
	}
	
	public interface PurchaseWardInterface{
		void onBuyWardSucced();
		void onBuyWardNoSucced(String  error, int cost);
	}
}
