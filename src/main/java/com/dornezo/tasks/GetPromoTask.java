/*
 * Fetches the player's promotion data on a background thread, stores the cross-promo and homezone
 * popup settings in the PromotionManager singleton, and builds a PromoCd with its packs.
 * doInBackground leaves the PromoCd in the promotion field and returns whether the response
 * parsed. onPostExecute then runs on the UI thread and reports to the weakly held listener. A true
 * result only means parsing finished without a JSONException, so onPromoFound can receive null
 * when the response had no promoInfo.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.promotions.PromotionManager;
import com.dornezo.typesCD.PackCd;
import com.dornezo.typesCD.PromoCd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPromoTask extends AsyncTask<Void, Void, Boolean> {
	private final static String TAG = "GetPromoTask";
	private Context context;
	/**
	 * Written by doInBackground and read by onPostExecute; stays null unless the response contains
	 * promoInfo.
	 */
	private PromoCd promotion = null;
	
	public interface GetPromoInterface
	{
		public void onPromoFound(PromoCd promo);
		public void onNoPromoFound();
	}
	
	/**
	 * Held weakly so a pending request does not keep the listener alive; once the listener is
	 * collected, the result is dropped silently.
	 */
	private WeakReference<GetPromoInterface> Observer = null;
	public GetPromoTask(Context context, GetPromoInterface gp)
	{
		this.context = context;
		Observer = new WeakReference<GetPromoInterface>(gp);
	}
	  
	@Override
	protected Boolean doInBackground(Void... params) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.clear();

		Player.getInstance();

		String jsonurl = "players/self/getPromoRevamped";
		Log.v(TAG, "Send " + jsonurl);

		
		// Without a context no request is made, and the listener gets onNoPromoFound.
		if(context != null){
				JSONParser jsonParser = new JSONParser(context);
	
				JSONObject json = jsonParser.makeHttpRequest(
						"GET", param, jsonurl);
	
				// check your log for json response
				if (json != null) {
					try {
						Log.v(TAG, json.toString(1));
						// getJSONObject throws JSONException when "response" is absent, so that
						// case ends in the catch and then the final return false.
						JSONObject responseObject = json.getJSONObject("response");
						if(responseObject != null)
						{
							// The three values after the flag are required once CrossPromoZZ is
							// present. If one is missing, the JSONException comes after the
							// earlier setters ran, which leaves PromotionManager partly updated.
							if(responseObject.has("CrossPromoZZ"))
							{
								PromotionManager.getInstance(context).setCrossPromo(responseObject.getBoolean("CrossPromoZZ"));
								PromotionManager.getInstance(context).setNbLingots(responseObject.getInt("nbLingots"));
								PromotionManager.getInstance(context).setTextZZ(responseObject.getString("catchLine"));
								PromotionManager.getInstance(context).setUrlZZ(responseObject.getString("androidUrl"));
							}
							
							if(responseObject.has("isSetHomezonePopup"))
							{
								PromotionManager.getInstance(context).setHomezonePopup(responseObject.getBoolean("isSetHomezonePopup"));
							}
							
							if(responseObject.has("promoInfo"))
							{
								JSONObject promoInfo = 	responseObject.getJSONObject("promoInfo");
								// Each promoInfo field falls back to a default when its key is
								// absent: 0 for numbers, false for flags and null for productId.
								long interval = 0;
								if(promoInfo.has("interval"))
								{
									interval = promoInfo.getLong("interval");
								}
								
								Boolean isAvailable = false;
								// The top-level isAvailable wins over the one inside promoInfo, so
								// a response value of false with a promoInfo value of true gives
								// false.
								if(responseObject.has("isAvailable"))
								{
									isAvailable = responseObject.getBoolean("isAvailable");
								}
								else if(promoInfo.has("isAvailable"))
								{
									isAvailable = promoInfo.getBoolean("isAvailable");
								}
								
								int discount = 0;
								if(promoInfo.has("discount"))
								{
									discount =  promoInfo.getInt("discount");
								}
								
								String productId = null; 
								if(promoInfo.has("productId"))
								{
									productId =  promoInfo.getString("productId");
								}
								
								boolean isStarterPack = false;
								if(promoInfo.has("starterPack"))
								{
									isStarterPack = promoInfo.getBoolean("starterPack");
								}
								
								int nbLingots = 0;
								if(promoInfo.has("nbLingots"))
								{
									nbLingots = promoInfo.getInt("nbLingots");
								}
								
								promotion = new PromoCd(interval, isAvailable, discount, productId, isStarterPack, nbLingots);
							}
							
							// Packs are parsed after promoInfo so they can be attached to the
							// promotion; without promoInfo the built list is discarded.
							if(responseObject.has("packs"))
							{
								JSONArray packs = responseObject.getJSONArray("packs");
								ArrayList<PackCd> listPacks = new ArrayList<PackCd>();
								for(int i = 0; i < packs.length() ; i++)
								{
									// getJSONObject throws on a non-object entry, which aborts the
									// whole parse and makes the task report no promo.
									JSONObject pack = packs.getJSONObject(i);
									if(pack != null)
									{
										int packId = 0;
										if(pack.has("id"))
										{
											packId  = pack.getInt("id");
										}
										
										int value = 0;
										if(pack.has("attributes"))
										{
											JSONObject attributes = pack.getJSONObject("attributes");
											
											if(attributes != null && attributes.has("value"))
											{
												value = attributes.getInt("value");
											}
										}
										
										String packType = null;
										if(pack.has("type"))
										{
											packType = pack.getString("type");
										}
										
										int nbLingots = 0;
										// Packs use the lowercase key "nblingots", unlike the
										// "nbLingots" key inside promoInfo.
										if(pack.has("nblingots"))
										{
											nbLingots  = pack.getInt("nblingots");
										}
										
										String descriptionPack = null;
										if(pack.has("description"))
										{
											descriptionPack = pack.getString("description");
										}
									
										PackCd packcd = new PackCd(packId, value, packType, nbLingots, descriptionPack);
										listPacks.add(packcd);
									}
								}
								
								if(promotion != null)
								{
									promotion.setPacks(listPacks);
								}
							}
						}
						
						// Reached whenever parsing completes, including a response with no
						// promoInfo.
						return true;	
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 
				else 
				{
					return false;
				}
		}
		else{
			return false;
		}
		// Reached only after a JSONException was caught.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean foundPromo) {
		// Callbacks are skipped when the context is null or the listener has been collected.
		if (context != null && Observer != null && Observer.get() != null) {		
			if(foundPromo){
				Observer.get().onPromoFound(promotion);
			}else{
				Observer.get().onNoPromoFound();
			}
		}
	}
}
