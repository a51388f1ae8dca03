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

/**
 * Classes to asynchronaly call check gang members to server test if there's right to merge gangs.
 * 
 *
 */
public class CheckGangMembersAsyncTask extends AsyncTask<String, Void, CodeErrorServer>{
	private String TAG = CheckGangMembersAsyncTask.class.getSimpleName();
	private static final boolean DEBUG = true;

	/**
	 * Listener used to return the error code of the check
	 * 
	 *
	 */
	public interface CheckGangMembersListener{
		public void checkGangMembers(CodeErrorServer codeErrorServer);
	}

	private Context context;
	private WeakReference<CheckGangMembersListener> listener;

	/**
	 * Constructor using the context
	 * @param context The context of the application to fetch data
	 */
	public CheckGangMembersAsyncTask(Context context) {
		this.context = context;
	}
	
	/**
	 * Function used to set the listener notified with the result.
	 * @param listener The listener notified with the result.
	 */
	public void setListener(CheckGangMembersListener listener) {
		this.listener = new WeakReference<CheckGangMembersAsyncTask.CheckGangMembersListener>(listener);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected CodeErrorServer doInBackground(String... params) {
		// Bad_Id is returned for a null response, an unrecognised error type, or a response
		// without gangMerge.
		CodeErrorServer codeErrorServer = CodeErrorServer.Bad_Id;
		try {

			/*
			* params format :
			* params[0] = id gang callee
			*
			*/

			List<NameValuePair> data = new ArrayList<NameValuePair>();

			// params[0] must hold the callee gang id; without it the index exception ends as
			// ExceptionFromApp.
			String calleeId = params[0];
			Log.d(TAG, "gangId: ["+calleeId+"]");

			JSONParser jsonParser = new JSONParser(context);

			data.add(new BasicNameValuePair("gangId", calleeId));

			JSONObject jsonObject = jsonParser.makeHttpRequest("POST", data, "gangs/self/checkGangMembers" );

			if(jsonObject != null){

                Log.d(TAG, jsonObject.toString(1));

                // A missing "error" object throws JSONException, which turns the result into
                // JSonIncorrect.
                JSONObject jsonError = jsonObject.getJSONObject("error");

                if(jsonError.has("type")){

                    String type = jsonError.getString("type");

                    // cheat_detected must match exactly, while the other types below match as
                    // substrings.
                    if(type.contentEquals("cheat_detected")){
                        //if this error it's a hacked request and we notify
                        codeErrorServer = CodeErrorServer.cheat_detected;
                    }
                    else if(type.contains("action_forbidden")){
                        codeErrorServer = CodeErrorServer.action_forbidden;
                    }
                    else if(type.contains("max_gang_members_limit_reached")){
                        //if this error max gang exceeded and we notify
                        codeErrorServer = CodeErrorServer.max_gang_members_limit_reached;
                    }
					else if(type.contains("gang_not_found")){
						// A missing gang is reported with the UnknownUser code.
						codeErrorServer = CodeErrorServer.UnknownUser;
                    }
                }
                else{

                    JSONObject jsonResponse = jsonObject.getJSONObject("response");

                    // Only a gangMerge entry in the response means the merge check passed.
                    if(jsonResponse.has("gangMerge")){
                        codeErrorServer = CodeErrorServer.NoError;
                    }



                }
			}

		}catch(JSONException e){
			codeErrorServer = CodeErrorServer.JSonIncorrect;
			Log.e(TAG, "Error while parsing json", e);
		} catch (Exception e) {
			codeErrorServer = CodeErrorServer.ExceptionFromApp;
			e.printStackTrace();
		}

		return codeErrorServer;
	}

	@Override
	protected void onPostExecute(CodeErrorServer codeErrorServer) {
		// The result is dropped if the listener has been garbage collected.
		if (listener.get() != null) {
			listener.get().checkGangMembers(codeErrorServer);
		}
		super.onPostExecute(codeErrorServer);
	}
}
