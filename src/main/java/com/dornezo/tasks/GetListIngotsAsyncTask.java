/*
 * Fetches the ingot offer list from "premium/self/offersRevamped" on a background thread. It also
 * stores promotion and ad settings, plus the server's date, in the Commerce singleton. Each offer
 * becomes a map with "basecodeiap" and "extension" string values. onPostExecute gives that list to
 * a weakly held listener, or reports no list when the request or parsing failed.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.commerce.Commerce;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetListIngotsAsyncTask extends AsyncTask<String, String, String> {


    public interface GetListIngotsInterface {
        public void onListFound(ArrayList<HashMap<String, String>> listItem);
        public void onNoListFound();
    }

    private JSONObject json;
    private Context context;
    private ArrayList<HashMap<String, String>> listItem;
    private SimpleDateFormat formatServer = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
    private boolean success = false;

    private WeakReference<GetListIngotsInterface> Observer = null;


    public GetListIngotsAsyncTask(Context context, GetListIngotsInterface glii) {
        this.context=context;
        this.Observer=new WeakReference<GetListIngotsInterface>(glii);
    }

    @Override
    protected String doInBackground(String... params) {
        ArrayList<NameValuePair> paramsToServer = new ArrayList<NameValuePair>();
        if(context != null){
            JSONParser jParser = new JSONParser(context);

            // getting JSON string from URL
            json = jParser.makeHttpRequest("GET", paramsToServer, "premium/self/offersRevamped");

            if(json != null){

                try {
                    // toString(1) indents by one space and can throw JSONException, which also
                    // ends the run without success.
                    Log.v("GetListIngotsAsyncTask", json.toString(1));

                    listItem=new ArrayList<HashMap<String,String>>();
                    JSONArray offers = null;
                    JSONObject jResponse = json.getJSONObject("response");

                 	// The top-level "date" is in seconds and is multiplied by 1000 for Date: 1500
                 	// gives 1,500,000 ms. If it is missing or unreadable, the current device time
                 	// is used.
                 	Date dateServer = new Date();
                	if(json.has("date")){
						try{
							dateServer = new Date(json.getLong("date")*1000);
						}catch(Exception e){
							dateServer = new Date(System.currentTimeMillis());
						}
                		
                	}else{
                		dateServer = new Date(System.currentTimeMillis());
                	}
                	
                // "offersInfo" is required; getJSONObject throws when it is absent, and the offers
                // are then not delivered either.
                JSONObject infoFromSalesDevice = jResponse.getJSONObject("offersInfo");
                		if(infoFromSalesDevice != null){
                			// "isPromo" and "superSonicAdsEnabled" must both be present booleans,
                			// or the run fails.
                			boolean isPromoIap = infoFromSalesDevice.getBoolean("isPromo");
                			// Defaults to now and is replaced only when a promotion is active and
                			// "dateEnd" (in seconds) is given.
                			Date dateEnd = new Date();
                			try{
                			if(infoFromSalesDevice.has("dateEnd") && isPromoIap == true){	
                				dateEnd = new Date(infoFromSalesDevice.getLong("dateEnd")*1000);
                			}
                			}catch(Exception e){
                				e.printStackTrace();
                			}
                			boolean supersonicactivated = false;
                			supersonicactivated = infoFromSalesDevice.getBoolean("superSonicAdsEnabled");
                			// Commerce is updated before the offers are read, so these values stay
                			// set even if parsing the offers fails later.
                			Commerce.getInstance().setDatereception(dateServer);
                			Commerce.getInstance().setDateendpromoiap(dateEnd);
                			Commerce.getInstance().setIspromoiap(isPromoIap);
                			Commerce.getInstance().setSupersonicadsactivated(supersonicactivated);
                		}
                		
                    offers = jResponse.getJSONArray("offers");
                    
                    for(int i=0; i<offers.length();i++){
						String info = offers.getJSONObject(i).getString("basecodeiap");
						// An offer without "extension" stores an empty string under that key.
						String itemsQuantity = "";
						if(offers.getJSONObject(i).has("extension")){
							itemsQuantity = offers.getJSONObject(i).getString("extension");
						}
						HashMap<String,String> map = new HashMap<String,String>();
						map.put("basecodeiap", ""+info);
						map.put("extension", ""+itemsQuantity);	
						
						listItem.add(map);
                    }
                    // Reached only if every offer parsed; an empty array still counts as success.
                    success = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if(context != null){

            // Read once, so the listener cannot be collected between the check and the call.
            GetListIngotsInterface observer = Observer.get();
            if (observer == null) {
                return;
            }
            if (success == true) {
                observer.onListFound(listItem);
            } else {
                observer.onNoListFound();
            }
        }
    }
}
