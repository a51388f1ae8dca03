/*
 * Posts a username, taken from the first execute argument, to the server's fake-location detection
 * endpoint in the background. The reply is discarded; exceptions go to the parser's debug display
 * and are printed, and no result reaches the caller.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DetectFakeLocationTask extends AsyncTask<String, Void, Void> {
	
	private String json = "";

	private InputStream is = null;
	private String json_url = "players/detectFakeLocation";
	Context context;
	
	public DetectFakeLocationTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(String... args) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("username", args[0]));
		JSONParser jParser = new JSONParser(context);
		try {

			jParser.makeHttpRequest("POST", params, json_url);
		} catch(Exception e){
			jParser.ShowMessageDebug(e, "Exception");
			e.printStackTrace();
		}

		return null;
	}
}
