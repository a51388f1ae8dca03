/*
 * Registers the push registration id passed to the constructor with the server, along with device
 * and account details from AndroidSystemHelper, and reports the result to a weakly held observer.
 * doInBackground gathers these values and posts them. It returns true only when the reply holds a
 * response object with an ok key. A max_migrations error sets a localized message and the maxMig
 * flag. On failure, onPostExecute passes both to onNoSucccessRegId.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;
import com.dornezo.helpers.AndroidSystemHelper;
import com.lanretro.dornezo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SetRegIdAsyncTask extends AsyncTask <String, String, Boolean> {

	private static final String Tag = "CheckMigrationAsyncTask";
	private Context context = null;
	private String msg;
	private String GCMregId = null;
	private WeakReference<SetRegIdInterface> Observer = null;
	private boolean maxMig = false;
	
	public SetRegIdAsyncTask(Context context, SetRegIdInterface SetRegIdInterface, String id) {
		this.Observer = new WeakReference<SetRegIdInterface>(SetRegIdInterface);
		this.context = context;
		this.GCMregId = id;
		
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		try {
			String phone_id = AndroidSystemHelper.GetAndroidId(context);
			
			String deviceId = AndroidSystemHelper.BuildUniqueIdDevice(context);
			
			String gg = AndroidSystemHelper.GetFirstGoogleAccount(context, false);
			
			String osVersion = AndroidSystemHelper.GetAndroidVersion();

			String model = AndroidSystemHelper.GetPhoneModel();
			
			// The version is prefixed with the platform name, so an osVersion of 10 is sent as
			// "Android 10".
			String osv = "Android " + osVersion;
			List<NameValuePair> Params = new ArrayList<NameValuePair>();
			Params.add(new BasicNameValuePair(JSonConstants.regId, GCMregId));
			Params.add(new BasicNameValuePair(JSonConstants.phoneId, phone_id));
			Params.add(new BasicNameValuePair(JSonConstants.otherdeviceid, deviceId));
			Params.add(new BasicNameValuePair(JSonConstants.googleAccount, gg));
			Params.add(new BasicNameValuePair(JSonConstants.osVersion, osv));
			Params.add(new BasicNameValuePair(JSonConstants.phoneModel, model));
			// If the context is null here, no request is made and the task returns false with msg
			// still null.
			if (context != null) {
				JSONParser jP = new JSONParser(context);
				JSONObject json = jP.makeHttpRequest("POST", Params , JSonURL.players_self_setRegId);
				// A null reply, or a reply without a "response" object, throws and
				// ends in the catch below with false.
				JSONObject error = json.optJSONObject("error");
				// The migration check runs before the response lookup, so msg and maxMig stay set
				// even when that lookup then throws and the method returns false.
				if (error != null && error.has("type") && error.getString("type").contentEquals("max_migrations")) {
					msg = context.getString(R.string.max_mig_exceed);
					maxMig = true;
				}
				JSONObject response = json.getJSONObject("response");
				// A response without an ok key falls through to false, with msg left null unless
				// the migration error was present.
				if (response.has("ok")) {
					return true;
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	} 
	
    @Override
    protected void onPostExecute(Boolean success) {
    	// Any exception here, including one from an observer that has been collected, is
    	// swallowed, so the callback is skipped without notice.
    	try{
	    	super.onPostExecute(success);
	    	if (success){
	            Observer.get().onSucccessRegId();
	    	}else{
	    		Observer.get().onNoSucccessRegId(msg, maxMig);
	    	}
    	}catch(Exception e){}
    }

    public interface SetRegIdInterface {
    	public abstract void onSucccessRegId();
    	public abstract void onNoSucccessRegId(String message, boolean maxMig);
    }
}
