/*
 * Requests application start-up data from the path in JSonURL.players_initialisation. It reads
 * state, download link, version numbers and the unsupported Android versions from response.data,
 * and wraps them in an AppInfo for a weakly held listener. A null context, a null response or a
 * missing required field leads to null, which the listener receives as onReceiveAppInfoFailed.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.model.AppInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoAsyncTask extends AsyncTask<Void, Void, AppInfo> {
	/** Constant used as a tag while logging. */
	private static final String TAG = AppInfoAsyncTask.class.getSimpleName();

	/** Constant used to indicate that it is the debug mode. */
	private static final boolean DEBUG = false;

	private WeakReference<AppInfoListener> listener;
	private Context context;

	public AppInfoAsyncTask(Context context) {
		this.context = context;
	}

	public void setListener(AppInfoListener listener) {
		this.listener = new WeakReference<AppInfoListener>(listener);
	}

	@Override
	protected AppInfo doInBackground(Void... params) {
		List<NameValuePair> linkContent = new ArrayList<NameValuePair>();
		String jsonToTreat = JSonURL.players_initialisation;

		// 1. Initialize parser
		if (context != null) {
			JSONParser jp = new JSONParser(context);
			JSONObject jsonObject = jp.makeHttpRequest("GET",
					linkContent, jsonToTreat);

			// 2. Launch parsing
			if (jsonObject != null) {
				try {
					// These two lines log the OS release at error level and print the whole
					// response to standard output on every parsed response, whatever DEBUG is set
					// to.
					Log.e("AndroidVersion10", " k "+Build.VERSION.RELEASE);
					System.out.println(jsonObject);

					JSONObject myResponse = jsonObject.getJSONObject("response");
					JSONObject data = myResponse.getJSONObject("data");

					String state = data.getString("state");

					// The empty default lets a missing or non-array "unsupportedOsVersionAndroid"
					// produce zero unsupported versions; the inner catch keeps that failure from
					// aborting the whole parse.
					JSONArray jsunSupportedVersions = new JSONArray();
					try {
						jsunSupportedVersions = data.getJSONArray("unsupportedOsVersionAndroid");

					} catch (Exception d) {
						d.printStackTrace();
					}
					String[] unSupportedVersions = new String[jsunSupportedVersions.length()];
					for (int i = 0; i < jsunSupportedVersions.length(); i++) {
						// The elements are copied in order, so ["4.4","5.0"] becomes a two-element
						// String array.
						unSupportedVersions[i] = jsunSupportedVersions.getString(i);
					}

					// lastVersion is optional and defaults to 0, just as minSupportedVersion below
					// defaults to "".
					double lastVersion = 0;
					if (data.has(JSonConstants.lastVersion)) {
						lastVersion = data.getDouble(JSonConstants.lastVersion);
					}
					// "state", "link" and lastCompatibleVersion are required; if any is missing, a
					// JSONException sends control to the catch, and the method returns null.
					String link = data.getString("link");
					String minSupportedVersion = "";
					if(data.has("minSupportedVersionAndroid")) {
						minSupportedVersion = data.getString("minSupportedVersionAndroid");
					}
					double lastCompatibleVersion = data.getDouble(JSonConstants.lastCompatibleVersion);
					AppInfo appInfo = new AppInfo(lastVersion, lastCompatibleVersion, link, state, unSupportedVersions,minSupportedVersion);

					return appInfo;
				} catch (JSONException e) {
					jp.ShowMessageDebug(e, "error while parsing application init informations");
				}
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(AppInfo result) {
		if (listener != null && listener.get() != null) {
			if (result != null) {
				this.listener.get().onReceiveAppInfoSucced(result);
			} else {
				this.listener.get().onReceiveAppInfoFailed();
			}
		}
	}

	/**
	 * Listener used to notify the result of the task.
	 */
	public interface AppInfoListener {
		public void onReceiveAppInfoSucced(AppInfo result);

		public void onReceiveAppInfoFailed();
	}
}
