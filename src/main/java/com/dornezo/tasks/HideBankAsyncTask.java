/*
 * Asks the server to hide a gang bank building by posting the building id to
 * gangs/<idPlayer>/hidebank. The result is reported to a weakly held listener as a boolean
 * together with the Err text. doInBackground fills Err, and onPostExecute reads it later on the UI
 * thread. Known server error types become localized string resources. An unknown type gets a
 * generic message and is also posted with the raw JSON to bugs/add.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;
import com.lanretro.dornezo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HideBankAsyncTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    String buildingId;
    private WeakReference<HideBankListener> listener;

    private String json_url = "";    
    private String Err = "";
    /**
     * Goes into the URL path, e.g. 42 gives "gangs/42/hidebank".
     */
    private int IdP  = 0;


    public interface HideBankListener {
	public void onBankHideSuccess();
	public void onBankHideFailure(String error);
    }
    
    public HideBankAsyncTask(Context c,int idPlayer, int bldId) {
	context = c;
	IdP = idPlayer;
	buildingId = String.valueOf(bldId);
    }

    public void setListener(HideBankListener listener) {
	this.listener = new WeakReference<HideBankListener>(listener);
    }
        
    @Override
    protected Boolean doInBackground(String... args) {
	json_url = "gangs/"+Integer.toString(IdP)+ "/hidebank";
	
	try {	    	    
	    List<NameValuePair> params = new ArrayList<>();	    
	    params.add(new BasicNameValuePair("buildingId", buildingId));
	    // With a null context no request is made, and the task returns false with Err still empty.
	    if (context != null) {
		JSONParser jParser = new JSONParser(context);
		JSONObject json = jParser.makeHttpRequest("POST", params, json_url);
		if (json != null) {		    
		    // A typed error always means failure; success needs no typed error and a "building"
		    // key in "response".
		    if (json.has("error") && json.getJSONObject("error").has("type")) {		    
			Err = json.getJSONObject("error").getString("type");
			if (Err.compareTo("building_notfound") == 0) {
			    Err = context.getString(R.string.bank_not_found);
			} else if (Err.compareTo("not_enough_ingots") == 0) {
			    Err = context.getString(R.string.not_enough_ignots);
			} else if (Err.compareTo("building_not_in_range") == 0) {
			    Err = context.getString(R.string.not_in_range);
			} else if (Err.compareTo("already_hidden") == 0) {
			    Err = context.getString(R.string.bank_alrady_hidden);
			} else if (Err.contains("building_is_under_relocate")){
			    Err = context.getString(R.string.building_is_under_relocate);
			} else {					    
			    Err = context.getString(R.string.une_erreur_s_est_produite);
			    // For an unrecognised type, shows a debug message and reports the endpoint and raw
			    // reply to bugs/add.
			    JSONParser jParser2 = new JSONParser(context);
			    jParser2.ShowMessageDebug(new Exception("Exception log bugs/add"), "title : " + json_url + "\n\nmessage : " + json.toString());
			    List<NameValuePair> params2 = new ArrayList<>();
			    params2.add(new BasicNameValuePair("title", "" + json_url));
			    params2.add(new BasicNameValuePair("message", "" + json.toString()));
			    jParser2.makeReportRequest("POST", params2, "bugs/add");
			}
			return false;
		    } else if (json.getJSONObject("response").has("building") == true) {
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
	// Also handles the case where setListener was never called.
	HideBankListener l = listener != null ? listener.get() : null;
	if (context != null && l != null) {
	    if (success) {
		l.onBankHideSuccess();
	    } else {
		l.onBankHideFailure(Err);
	    }
	}
    }
}
