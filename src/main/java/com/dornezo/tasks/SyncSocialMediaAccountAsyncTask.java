/*
 * Links a social media account to the player by POSTing its type, id and email to
 * "player/syncSocialMediaAccount". doInBackground maps the response's error object onto a
 * CodeErrorServer value. onPostExecute passes that value to a weakly held listener as success or
 * failure. The params must be, in order, the numeric social type, the social id and the email.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.enums.CodeErrorServer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncSocialMediaAccountAsyncTask extends AsyncTask<String, Void, CodeErrorServer> {

	private static final String TAG = SyncSocialMediaAccountAsyncTask.class.getSimpleName();
	/**
	 * While true, the parameters, including the email, and the whole response are written to the
	 * debug log.
	 */
	private static final boolean DEBUG = true;
	
	public static interface SyncSocialMediaAccountListener
	{
		//Sync OK
		public void onSyncSocialMediaAccountSuccess();	
		
		//Sync failed
		public void onSyncSocialMediaAccountFailed(CodeErrorServer errorServer);
	}

	private Context context;
	private WeakReference<SyncSocialMediaAccountListener> listener;
	
	public SyncSocialMediaAccountAsyncTask(Context context) {
		super();
		this.context = context;
	}

	public void setListener(SyncSocialMediaAccountListener list) {
		listener = new WeakReference<SyncSocialMediaAccountListener>(list);
	}
	/**
	 * The result starts as Bad_Id and keeps it when the response is null or the error type matches
	 * none of the known codes.
	 */
	@Override
	protected CodeErrorServer doInBackground(String... params) {
		
		
		//Default error
		CodeErrorServer errorCode = CodeErrorServer.Bad_Id;
		
		try {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			
			//Récuperation des valeurs
			int socialType = Integer.parseInt(params[0]);
			String socialId = params[1];
			String email = params[2];
			
			if(DEBUG)
			{
				Log.d(TAG,"socialType: ["+socialType+"] | socialId : ["+socialId+"] | email : ["+email+"]");

			}
			
			
			
			//instanciation du parseur json
			JSONParser mJsonParser = new JSONParser(this.context);
			
			//Ajout des parametres
			param.add(new BasicNameValuePair(JSonConstants.socialType, "" +socialType));
			param.add(new BasicNameValuePair(JSonConstants.socialId, ""+socialId));
			param.add(new BasicNameValuePair(JSonConstants.email, email));
			
			
			
			
			JSONObject mJsonResponse = mJsonParser.makeHttpRequest("POST", param, "player/syncSocialMediaAccount");
						
			if (mJsonResponse != null) {
				
				if(DEBUG)
				{
					// toString(1) indents by one space and can itself throw JSONException.
					Log.d(TAG, mJsonResponse.toString(1));
				}
								
				// A response without an "error" object throws JSONException, giving JSonIncorrect.
				JSONObject error = mJsonResponse.getJSONObject("error");				
				
				// Only an error object carrying "type" counts as an error; an error object without
				// one means success.
				if (error.has("type")) {
					
					String errorType =error.getString("type");
					
					// Matched by substring, checked in order.
					if (errorType.contains("user_notfound")) {
						
						errorCode = CodeErrorServer.UnknownUser;

					} else if (errorType.contains("parameter_missing")) {
				
						errorCode = CodeErrorServer.parameter_missing;
				
					} else if (errorType.contains("account_already_synced")) {
						
						errorCode = CodeErrorServer.account_already_synced;
										
					}	
				}
				else // pas d'erreur
				{
					errorCode = CodeErrorServer.NoError;
				}
	
			}
		}
		catch (JSONException e) {
			// Listed before the general Exception catch so JSON parse failures get their own code.
			errorCode = CodeErrorServer.JSonIncorrect;
			Log.e(TAG, "Error while parsing json", e);
		}
		catch (Exception e) {
			errorCode = CodeErrorServer.ExceptionFromApp;
			e.printStackTrace();
		}
		
		return errorCode;
	}
	
	@Override
	protected void onPostExecute(CodeErrorServer codeError) {
		
		// setListener must have been called before execution; the callback is skipped if the
		// listener has been collected.
		if(listener.get() != null)
		{
			//Check error code
			boolean errorOccurs = (codeError==CodeErrorServer.NoError) ? false : true;			
			
			if(!errorOccurs)
			{
				listener.get().onSyncSocialMediaAccountSuccess();
			}
			else
			{
				listener.get().onSyncSocialMediaAccountFailed(codeError);
			}
		}
	}
}
