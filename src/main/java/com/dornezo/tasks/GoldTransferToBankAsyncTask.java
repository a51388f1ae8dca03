/*
 * Asks the server, by POST, to move an amount of the player's gold into the gang bank; only the
 * amount is sent. A typed error in the reply becomes a localized message in Err, and unknown types
 * also trigger a debug display and a bugs/add report. Success requires a response object with a
 * messages key. onPostExecute then calls the weakly held listener, passing Err on failure.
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

public class GoldTransferToBankAsyncTask extends AsyncTask<String, Void, Boolean> {
	
	public interface BankTransferListener{
		public void onBankSuccess();
		public void onBankFailure(String err);
	}
	
	/**
	 * Set through setListener; while it stays null, no callback is made.
	 */
	private WeakReference<BankTransferListener> listener;
	private Context context;
	private final String invest;
	private String json_url = "";
	/**
	 * Stays empty unless the server returned a typed error, so other failures reach onBankFailure
	 * with an empty string.
	 */
	private String Err = "";
	private int IdP=0;
	String buildingId;

	public GoldTransferToBankAsyncTask( Context c, String invest) {
		super();
		this.context=c;
		this.invest = invest;
	}
	
	public void setListener(BankTransferListener listener){
		this.listener = new WeakReference<GoldTransferToBankAsyncTask.BankTransferListener>(listener);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Also reused as the title of the bug report below.
		json_url = "gangs/self/bank/transfer";
		
		try {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			
			NameValuePair nameValuePair = new BasicNameValuePair("invest", invest);
			param.add(nameValuePair);
			
			if(context != null){
				JSONParser jsonParser = new JSONParser(context);
				JSONObject json = jsonParser.makeHttpRequest("POST", param, json_url);
				
				if (json != null) {
					// map the server error type to a readable message
					if(json.has("error")){
						JSONObject error = json.getJSONObject("error");
						
						if(error.has("type")){
							Err =  error.getString("type");
							
							// The first four types need an exact match; the last two match when
							// the type contains that text anywhere.
							if (Err.compareTo("building_notfound") == 0){
								Err = context.getString(R.string.bank_not_found);
							}else if (Err.compareTo("action_forbidden") == 0){
								Err = context.getString(R.string.min_amount_transfer);					
							}else if (Err.compareTo("building_not_in_range") == 0){
								Err = context.getString(R.string.not_in_range);
							}else if (Err.compareTo("parameters_missing") == 0){
								Err = context.getString(R.string.invalid_amount);						
							}else if (Err.contains("not_enough_gold_to_set_hq") == true){
								Err = context.getString(R.string.there_must_be_50000_gold_in_bank);
							}else if (Err.contains("building_is_under_relocate") == true){
								Err = context.getString(R.string.building_is_under_relocate);
							}else{
								// Unknown error types fall through to a generic message and are
								// reported with the endpoint and the full reply.
								Err = context.getString(R.string.une_erreur_s_est_produite);
								JSONParser jParser = new JSONParser(context);
							
								jParser.ShowMessageDebug(new Exception("Exception log bugs/add"), "title : " + json_url + "\n\nmessage : " + json.toString() );
								
								List<NameValuePair> params2 = new ArrayList<NameValuePair>();
								
								NameValuePair action_name = new BasicNameValuePair("title", "" + json_url);
								params2.add(action_name);
								action_name = new BasicNameValuePair("message", "" + json.toString());
								params2.add(action_name);
									
								// Link to bugs/add
								jParser.makeReportRequest("POST", params2, "bugs/add");
							}
							// Any typed error ends the task as a failure without checking the
							// response object.
							return false;
						}
					}
					
					// a successful transfer answers with messages
					if (json.getJSONObject("response").has("messages")) {
						return true;
					}else{
						return false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Reached when the context is null or no JSON came back.
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean results) {
		// Callbacks are skipped when the context is null or no live listener is registered.
		if(context != null && listener != null && listener.get() != null){
			if(results){
				listener.get().onBankSuccess();
			}
			else{
				listener.get().onBankFailure(Err);
			}
		}
	}
}
