/*
 * Asks the server whether this device has migrations pending and reports one of three outcomes to
 * a weakly held observer. doInBackground sends the push registration id with the Android ID, a
 * built device id and the first Google account. It sets nbMigration and isAMigration from the
 * reply and returns whether the reply held "ok". onPostExecute chooses the callback from that
 * result and the flag.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;
import com.dornezo.helpers.AndroidSystemHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CheckMigrationAsyncTask extends AsyncTask<String, String, Boolean> {
	private Context context = null;
	private String gCMregId = null;
	private WeakReference<GetIsMigrationInterface> Observer = null;
	/**
	 * Reset to 0 on any exception, and meaningful only when isAMigration is true.
	 */
	private int nbMigration = 0;
	private boolean isAMigration = false;

	public interface GetIsMigrationInterface{
		void onSucccessMigration(int nb);
		void onSucccessNoMigration();
		void onNoSucccess();
	}

	public CheckMigrationAsyncTask(Context mContext, GetIsMigrationInterface obs, String mRegId){
		this.Observer = new WeakReference<CheckMigrationAsyncTask.GetIsMigrationInterface>(obs);
		this.context = mContext;
		this.gCMregId = mRegId;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean bool = false;
		try {
			//Get Android ID otherdeviceid
			String android_id = AndroidSystemHelper.GetAndroidId(context);
			String otherdeviceid = AndroidSystemHelper.BuildUniqueIdDevice(context);
			String compte_goog_android_phone = AndroidSystemHelper.GetFirstGoogleAccount(context, false);
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair(JSonConstants.regId, this.gCMregId));

			data.add(new BasicNameValuePair(JSonConstants.phoneId, android_id));
			data.add(new BasicNameValuePair(JSonConstants.otherdeviceid, otherdeviceid));
			data.add(new BasicNameValuePair(JSonConstants.googleAccount, compte_goog_android_phone));

			JSONObject json = null;
			if(context != null){
				JSONParser jParser = new JSONParser(context);
				json = jParser.makeHttpRequest("GET", data, JSonURL.players_check_migration);
				// the result is only kept if reading the migrations count succeeds too
				Boolean result = bool;
				// A null reply, or a reply without "response", throws here and ends in the catch,
				// so the task reports onNoSucccess.
				if (json.getJSONObject("response").has("ok")) {
					result = true;
				}
				if(json.getJSONObject("response").has("migrations")){
					nbMigration = json.getJSONObject("response").getInt("migrations");
					isAMigration = true;
				}
				return result;
			}
		} catch (Exception e) {
			// isAMigration is set only after getInt succeeds, so on this path it stays false.
			nbMigration = 0;
			e.printStackTrace();
		}
		return bool;
	}

	@Override
	protected void onPostExecute(Boolean bool){

		// If the observer has been collected, get() returns null and the call throws; the empty
		// catch drops that exception, so nothing is reported.
		try {
			super.onPostExecute(bool);

			// {"response":{"ok":true,"migrations":2}} gives onSucccessMigration(2), and
			// {"response":{"ok":true}} gives onSucccessNoMigration. A reply with "migrations" but
			// no "ok" returns false and gives onNoSucccess.
			if (bool && isAMigration) {
				this.Observer.get().onSucccessMigration(nbMigration);
			} else if(bool){
				this.Observer.get().onSucccessNoMigration();
			}
			else{
				this.Observer.get().onNoSucccess();
			}
		} catch (Exception e) { }
	}
}
