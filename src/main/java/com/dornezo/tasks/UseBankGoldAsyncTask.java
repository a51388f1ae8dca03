/*
 * Spends from the gang bank by POSTing the transfer type to "useGangTresure/self". doInBackground
 * returns true only when the response has a "messages" entry and no typed error. Known server
 * error types become localized messages in Err. Unknown ones get a generic message, a debug
 * display and a report POSTed to "bugs/add". onPostExecute passes the stored type to
 * onBankSuccess, or Err to onBankFailure.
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

public class UseBankGoldAsyncTask extends AsyncTask<String, Void, Boolean> {

	private String json_url = "";
	/**
	 * Holds the raw server error type first, then its localized replacement. It stays empty for
	 * failures without a typed error, such as no response, an exception or a missing "messages"
	 * entry.
	 */
	private String Err = "";
	private Context context;
	private String type;

	public static interface BankTransferListener
	{
		//Succès
		public void onBankSuccess(String type);	
		
		public void onBankFailure(String Err);
	}

	private WeakReference<BankTransferListener> listener;

	public UseBankGoldAsyncTask(Context context,String type) {
		super();
		this.context = context;
		this.type = type;
	}

	public void setListener(BankTransferListener list)
	{
		listener = new WeakReference<BankTransferListener>(list);
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		json_url = "useGangTresure/self";
		
		try {
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("type", type));
			if(context != null){
				//url passage en paramètre
				JSONParser jParser = new JSONParser(this.context);
				JSONObject json = jParser.makeHttpRequest("POST", nvps, json_url);
				if (json != null) {
					
					JSONObject err;
				
					// Checked with has, so a response without an error object goes straight to the
					// "messages" check instead of throwing.
					if(json.has("error"))
					{
						err=json.getJSONObject("error");
		
						if(err.has("type"))
						{
							Err=json.getJSONObject("error").getString("type");	
							
							// The first five codes must match exactly; the later ones match by
							// substring.
							if(Err.compareTo("bank_doesnot_exists") == 0)
							{
								Err = context.getString(R.string.bank_not_found);
							}
							else if(Err.compareTo("action_forbidden") == 0)
							{
								Err =  context.getString(R.string.min_amount_transfer);
							}
							else if(Err.compareTo("building_not_in_range") == 0)
							{
								Err = context.getString(R.string.not_in_range);
							}
							else if(Err.compareTo("parameters_missing") == 0)
							{
								Err= context.getString(R.string.invalid_amount);
							}			
							else if (Err.compareTo("not_a_gang_member") == 0) {
								Err = context.getString(R.string.player_not_gang_member);
							}
							else if (Err.contains("not_enough_gold") && !Err.contains("not_enough_gold_to_set_hq")) {
								Err = context.getString(R.string.not_enough_gold);
							}	
							else if (Err.contains("not_enough_gold_to_set_hq")) {
								Err = context.getString(R.string.there_must_be_50000_gold_in_bank);
							}	
							else if (Err.contains("building_is_under_relocate")){
								Err = context.getString(R.string.building_is_under_relocate);
							}
							else if (Err.contains("no_recruit_member_found")){
								Err = context.getString(R.string.no_recruit_member_found);
							}
							else
							{
								// For an unrecognised type, the raw URL and full JSON are shown as
								// a debug message and sent as a bug report. The user only sees the
								// generic text.
								Err = context.getString(R.string.une_erreur_s_est_produite);
								//envoi du rapport
								JSONParser JreportCrash = new JSONParser(this.context);
								JreportCrash.ShowMessageDebug(new Exception("Exception log bugs/add"), 	"title : "+json_url+"\n\nmessage : "+json.toString());
								final List<NameValuePair> nvpsCrashRequest = new ArrayList<NameValuePair>();
								nvpsCrashRequest.add(new BasicNameValuePair("title", ""+json_url));
								nvpsCrashRequest.add(new BasicNameValuePair("message", ""+json.toString()));
								JreportCrash.makeReportRequest("POST", nvpsCrashRequest, "bugs/add");		
							}
							// Any typed error means failure, whatever the response holds.
							return false;
						}
						
					}
					
					// A missing "response" object throws JSONException, which the outer catch
					// turns into false.
					if(json.getJSONObject("response").has("messages"))
					{
						return true;
					}
					return false;
					
				} 
				else {
					return false;
				}	
				
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Reached only when context is null, so no request is made.
		return false;
	}
	@Override
	protected void onPostExecute(Boolean unused){

		// With a null context, neither callback runs.
		if(context != null){
			if(listener != null && listener.get() != null){
				// Despite its name, this parameter is the outcome returned by doInBackground.
				if(unused){
					listener.get().onBankSuccess(type);
				}else{
					listener.get().onBankFailure(Err);
				}
			}
		}
	}
}
