/*
 * Shows the player's latest reports as a list of dated one-line messages. Each onResume starts a
 * JSONRequest task: onPreExecute shows the progress bar, doInBackground fetches the reports with a
 * GET and turns each into a map holding a bracketed date and a message, and onPostExecute binds
 * those maps to the ListView and hides the bar. listItem, message_to_display and
 * dateMessageFormatted are activity fields written on the background thread and read afterwards on
 * the UI thread. The action bar's up arrow closes the screen.
 */
package com.dornezo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.ActionBar;

import com.lanretro.dornezo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportsActivity extends BaseDorneZoSherlockActivity {

	/**
	 * Rows for the list, each with an infos key holding the date and a message key; rebuilt from
	 * scratch on every successful fetch.
	 */
	private ArrayList<HashMap<String, String>> listItem;
	public static final String TAG = "ReportsActivity";
	private String message_to_display;
	/**
	 * Formatted date of the report being processed; it is reassigned for each report, so a failed
	 * parse does not carry an earlier date into the next row.
	 */
	private String	dateMessageFormatted="";

	EditText editTextMessage;
	private ListView reportsListView;
	private ProgressBar  progressBarRefresh = null;
	private ActionBar	 mActionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reports);
		// Action Bar
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle(getBaseContext().getString(R.string.rapports));
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
	}


	@Override
	protected void onResume() {
		super.onResume();
		// An AsyncTask instance can run only once, so a new one is created on each resume, and the
		// list reloads every time the screen comes back into view.
		JSONRequest jsonRequest = new JSONRequest();
		jsonRequest.execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as handled, but only the home (up) item does anything, closing
		// this screen.
		switch (item.getItemId()) {
		case android.R.id.home:
			 this.finish();
			break;
		}
		return (true);
	}

	class JSONRequest extends AsyncTask<String, String, String> {

		JSONObject json = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The bar is looked up here because onCreate does not assign it.
			progressBarRefresh = (ProgressBar) findViewById(R.id.progressBarRefresh);
			progressBarRefresh.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... arg0) {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// If the context is gone or the request returns null, json stays null and the list is
			// left unchanged.
			if (getApplicationContext() != null) {
				JSONParser jsonParser = new JSONParser(getApplicationContext());
				String rest_url = "players/self/reports/last";
				json = jsonParser.makeHttpRequest("GET", params, rest_url);

				if (json != null) {
					try {
						Log.v(TAG, json.toString(1));
						listItem = new ArrayList<HashMap<String, String>>();
						// Expects response.reports to be an array. A missing key throws
						// JSONException, which stops the loop but keeps the rows already added.
						JSONArray array = json.getJSONObject("response").getJSONArray("reports");
						for (int i=0;i<array.length();i++) {
							String type = array.getJSONObject(i).getString("type");
							
							// matches is a full regular-expression match; these literals have no
							// special characters, so it acts as exact equality.
							if(type.matches("defenseFight")){
								JSONObject square = array.getJSONObject(i).getJSONObject("square");
								// Fallback label when the square has no name.
								String square_name = "Une zone";
								if(square.has("name"))
									square_name = square.getString("name");
								if(array.getJSONObject(i).getString("outcome").matches("attackSucceeded"))
									message_to_display = getString(R.string.vous_vous_etes_fait_reprendre)+ square_name;
								else
									message_to_display = getString(R.string.def_reussi)+square_name;
							}else if(type.matches("gangInvite")){
								JSONObject requestgang = array.getJSONObject(i).getJSONObject("requestgang");
								// Any state other than accepted or pending is shown as refused.
								if(requestgang.getString("state").matches("accepted"))
									message_to_display = getString(R.string.invitation_gang_acceptee);
								else if(requestgang.getString("state").matches("pending"))
									message_to_display = getString(R.string.invitation_gang_recu);
								else // Refused
									message_to_display = getString(R.string.invitation_gang_refuse);
							}else {
								// Unknown report types show their raw type string as the message.
								message_to_display = type;
							}

							String date = array.getJSONObject(i).getString("date");
							// Server dates carry the literal CET between date and time. They are
							// parsed as CET and shown in the device's default time zone.
							SimpleDateFormat original_date_format = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
							original_date_format.setTimeZone(TimeZone.getTimeZone("CET"));
							SimpleDateFormat convertTime = new SimpleDateFormat("dd/MM, HH:mm");	
							
							//Convert the report date to the display format
							try {
								// If parsing fails, dateMessageFormatted is left empty.
								Date creation_date = original_date_format.parse(date);
								dateMessageFormatted = convertTime.format(creation_date);
							} catch (ParseException e) {
								// Leaves an empty "[]" tag in the row.
								dateMessageFormatted = "";
								e.printStackTrace();
							}

							HashMap<String, String> map = new HashMap<String, String>();
							// A parsed date appears as [dd/MM, HH:mm] beside the message in each
							// row.
							map.put("infos","[" + dateMessageFormatted + "]");
							map.put("message", message_to_display);
							listItem.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return (null);
		}

		@Override
		protected void onPostExecute(String file_url) {
			if (ReportsActivity.this != null) {
				// Fill the reports list
				if (json != null) {
					// When the fetch failed, json is null and this block is skipped, so any
					// earlier adapter stays in place.
					reportsListView = (ListView) findViewById(R.id.liste_elements);

					/**
					 *  creation de la SimpleAdapter
					 */
					SimpleAdapter mSchedule = new SimpleAdapter (getBaseContext(), listItem, R.layout.listview_reports,
							new String[] {"infos", "message"}, new int[] {R.id.infos, R.id.message});

					//Affichage dans la ListView
					reportsListView.setAdapter(mSchedule);
				}
				
				// Loading is done so hide progress bar
				progressBarRefresh = (ProgressBar)findViewById(R.id.progressBarRefresh);
				// The bar is hidden in every case, including when the fetch failed.
				progressBarRefresh.setVisibility(View.INVISIBLE);
			}
		}
	}
}
