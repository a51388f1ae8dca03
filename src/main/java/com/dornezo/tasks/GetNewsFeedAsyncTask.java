/*
 * Loads the news feed of a building whose id is passed as the first execute argument. Each message
 * becomes a NewsFeedCd with a parsed date. The request goes to the endpoint held in json_url after
 * its last assignment. doInBackground fills the newsFeed field and returns a flag. onPostExecute
 * then passes either the list or a not-found notice to the weakly held observer.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.typesCD.NewsFeedCd;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNewsFeedAsyncTask extends AsyncTask<String, String, Boolean> {
	private String json_url = "";

	private Context context = null;

	/**
	 * No time zone is set on this formatter, so the text is parsed in the device's default zone;
	 * the pattern expects the literal CET between date and time.
	 */
	private SimpleDateFormat formatServer = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
	private ArrayList<NewsFeedCd> newsFeed = new ArrayList<NewsFeedCd>();
	private WeakReference<GetNewsFeedInterface> observer = null;

	public GetNewsFeedAsyncTask(Context context, GetNewsFeedInterface observer) {
		this.context = context;
		this.observer = new WeakReference<GetNewsFeedInterface>(observer);
	}

	@Override
	protected Boolean doInBackground(String... arg) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// At least one argument is required; execute() with none throws
		// ArrayIndexOutOfBoundsException on the background thread.
		String buildingId = (String) arg[0];

		params.add(new BasicNameValuePair("buildingId", buildingId));

		json_url = "gangs/self/building/newsfeed";
		json_url = "gangs/self/building/getLastNewsFeed";
		// Only this last assignment takes effect, so the request goes to getOldNewsFeed.
		json_url ="gangs/self/building/getOldNewsFeed";
		
		JSONObject json = new JSONParser(context).makeHttpRequest("GET", params, json_url);

		if (json != null) {
			try {

			

				Log.v("GetNewsFeedAsyncTask", json.toString(1));
				JSONObject response = json.getJSONObject("response");
				if (response == null) {
					return false;
				}
				if (response.has("newsFeedsMessages")) {
					JSONArray newsFeedsJson = response.getJSONArray("newsFeedsMessages");

					// An empty array skips the loop but still returns true, so the observer
					// receives an empty list.
					if (newsFeedsJson != null && newsFeedsJson.length() > 0) {
						for (int i = 0; i < newsFeedsJson.length(); i++) {
							JSONObject j = newsFeedsJson.getJSONObject(i);
							int id = j.getInt("id");
							// Kept as the current time when the server date cannot be parsed.
							Date realDate = new Date();
							try {
								Log.e("DateInHistory", " j " + j.getString("date"));
								realDate = formatServer.parse(j.getString("date"));
							} catch (ParseException e) {
								e.printStackTrace();
							}

							
							String message = (String) j.getString("message");
							String type = (String) j.getString("type");
							NewsFeedCd nf = new NewsFeedCd(id, realDate, message, type);
							
							newsFeed.add(nf);

						}
					}
					return true;
				} else {
					return false;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else

		{
			return false;
		}
		return false;

	}

	@Override
	protected void onPostExecute(Boolean result) {

		// Unlike the other tasks, the context is not checked here, only whether the observer is
		// still alive.
		if (observer.get() == null) return;
		if (result == true)
			observer.get().onNewsFeedFound(newsFeed);
		else
			observer.get().onNewsFeedNotFound();

	}

	public interface GetNewsFeedInterface {
		public void onNewsFeedFound(ArrayList<NewsFeedCd> newsFeed);

		public void onNewsFeedNotFound();

	}

}
