/*
 * Sends a deal or racket action against another player and reports the outcome through
 * RacketDealInterface. The constructor sets the action and the target. onPreExecute shows a
 * progress dialog, and doInBackground posts to players/{id}/deal or players/{id}/racket and fills
 * nbCash, nbIngots and ok from the reply. onPostExecute then picks the callback and closes the
 * dialog. The same context is used to show the dialog and to build the request.
 */
package com.dornezo.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.map.LastAchievementOnMap;
import com.lanretro.dornezo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RacketAndDealAsyncTask extends AsyncTask<String, String, Boolean> {

	private ProgressDialog pDialog;
	private WeakReference<RacketDealInterface> Observer =null;
	public static String TAG = "RacketAndDealAsyncTask";
	private int playerId = 0;
	private boolean isDeal = true;

	public RacketAndDealAsyncTask(Boolean isDeal,int playerId, Context context,RacketDealInterface Observer){
		this.playerId = playerId;
		this.Observer = new  WeakReference<RacketDealInterface>(Observer);
		this.isDeal = isDeal;
		this.context = context;

	}
	private String error;
	private final String url_raquet = "/racket";
	private final String url_deal = "/deal";
	private final String url_players= "players/";
	private Context context;
	private String URL="";
	private int nbIngots = 0;
	private int nbCash = 0;
	private boolean ok =false;
	/**
	 * A failure while building or showing the dialog is only printed, so the request still runs.
	 */
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			pDialog = new ProgressDialog(context);
			pDialog.setMessage(context.getString(R.string.action_en_cours));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Boolean doInBackground(String... param) {
		if (isDeal) {
			// For playerId 42 this gives players/42/deal; the racket branch gives
			// players/42/racket.
			URL=url_players+playerId+url_deal;
		}else{
			URL=url_players+playerId+url_raquet;
		}
		List<NameValuePair> nvp = new ArrayList<NameValuePair>();
		try {

			JSONParser j = new JSONParser(context);
			JSONObject json = j.makeHttpRequest("POST", nvp,URL );
			JSONObject response= null;
			if(json!=null)
			{
				Log.v(TAG, json.toString(1));
				if(json.has("error") && json.getJSONObject("error").has("type")){
					error = json.getJSONObject("error").getString("type");
					// Any error type other than to_soon, compared ignoring case, is shown through
					// ShowMessageDebug and sent to bugs/add with the URL as title before the task
					// fails.
					if(error.compareToIgnoreCase("to_soon")!=0){
						JSONParser jsonParser = new JSONParser(context);
						List<NameValuePair> report_nvp = new ArrayList<NameValuePair>();
						Exception e = new Exception("Exception log bugs/add");
						String message = "title : "+ URL +"\n\nmessage : "+ json.toString() ;
						jsonParser.ShowMessageDebug( e,message );
						report_nvp.add(new BasicNameValuePair("title",""+URL));


						report_nvp.add(new BasicNameValuePair("message",""+ json.getJSONObject("error").toString()));

						jsonParser.makeReportRequest("POST", report_nvp, "bugs/add");
					}
					return false;
				}
				if(json.has("response")){
					response = json.getJSONObject("response");
					/**
					 * give response tu lastBadge win to save here.
					 */
					LastAchievementOnMap.getInstance().setLastBadgeWin(response);
					if(response.has("result")){
						nbCash = response.getInt("result");

					}
					if(response.has("ingots")){
						nbIngots = response.getInt("ingots");
					}
					if(response.has("ok")){
						// Only the presence of the key counts, not its value.
						ok = true;
					}
					// Any response object counts as success, even one with none of result, ingots
					// or ok.
					return true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace(); 
			return false;
		}
		return false;
	}

	protected void onPostExecute(Boolean result) {
		try {
		RacketDealInterface observer = Observer.get();
		if (observer == null) {
			// The dialog is closed even when nobody is listening; an exception anywhere in this
			// method is caught and printed.
			pDialog.dismiss();
			return;
		}
		if (result) {
			// ok takes priority: the no-argument onSuccess is called and the cash and ingot counts
			// are not delivered.
			if (ok) {
				observer.onSuccess();
			}
			else
			observer.onSuccess(isDeal,nbIngots, nbCash);

		}
		else{
			observer.onNoSuccess(isDeal, error);
		}
		pDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();}
	}

	public interface RacketDealInterface{
		void onSuccess(Boolean isDeal, int ingots, int cash);
		void onNoSuccess(Boolean isDeal,String error);
		void onSuccess();

	}

}
