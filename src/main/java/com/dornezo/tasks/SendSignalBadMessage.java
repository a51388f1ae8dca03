/*
 * Reports a social message by id to "socialMessages/{id}/report" with an empty POST body and shows
 * a toast with the outcome. A reply whose response object has "ok" counts as success; any other
 * parsed reply is shown as a debug message and forwarded with the URL to "bugs/add". Null replies,
 * a missing context and exceptions all end as false, which shows the generic error toast.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dornezo.JSONParser;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SendSignalBadMessage extends AsyncTask<String,String,Boolean>{

	private Context context;
	private int idMessage = 0;
	
	public SendSignalBadMessage(Context context, int idMessage) {
		this.context = context;
		this.idMessage = idMessage;
		System.err.println("Id Message + " + this.idMessage);
	}
	
	@Override
	protected Boolean doInBackground(String... params) {

		try {

			ArrayList<NameValuePair> nvpsList = new ArrayList<NameValuePair>();
			
			// The id goes in the path, e.g. idMessage 17 gives "socialMessages/17/report"; the
			// request carries no parameters.
			String url = "socialMessages/" + idMessage + "/report";
			
			if(context != null && context.getApplicationContext() != null) {			

				// The request uses the application context, while the toast in onPostExecute uses
				// the context passed in.
				JSONParser jParser = new JSONParser(context.getApplicationContext());

				JSONObject json = jParser.makeHttpRequest("POST", nvpsList, url);

				if (json != null) {
					Log.v("SendSignalBadMessage", json.toString(1));				
					// A reply without "response" throws here, is caught below, and skips the bug
					// report.
					if(json.getJSONObject("response").has("ok"))
						return true;
					else {
						JSONParser reportParser = new JSONParser(context);
						reportParser.ShowMessageDebug(new Exception("Exception log bugs/add"),
								"title : " + url + "\n\n" +
										"message : " + json.toString() );
						List<NameValuePair> nvpList2 = new ArrayList<NameValuePair>();
			        	nvpList2.add(new BasicNameValuePair("title", ""+ url));
			        	nvpList2.add(new BasicNameValuePair("message", ""+ json.toString()));
			        	reportParser.makeReportRequest("POST", nvpList2, "bugs/add");
					}
				}
			} 
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		
		return false;
	}

	 @Override
     protected void onPostExecute(Boolean result) {
		 // Runs on the UI thread; a null context shows no toast.
		 if(context != null) {
			 if(result) {
				 ToastCd.makeText(context, R.string.le_message_t_signal_, Toast.LENGTH_LONG).show();
			 } else {
				 ToastCd.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
			 }
		 }
		 
    }
	
}
