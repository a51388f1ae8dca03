/*
 * Sends a trace message to the server on a background thread through JSONParser.LogTraceToServer,
 * passing the message and the in-memory flag given at construction. Any exception is printed and
 * swallowed, and the Boolean result stays false.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;

public class AddBugToServerAsynchTask extends AsyncTask<String, String, Boolean> {

	private static final String Tag = "AddBugToServerAsynchTask";
	private Context context = null;
	private String messageToLog = null;
	private boolean logAppInMemory;

	public AddBugToServerAsynchTask(Context context, String message, boolean logAppInMemory) {
		this.messageToLog = message;
		this.context = context;
		this.logAppInMemory = logAppInMemory;
	}

	@Override
    protected Boolean doInBackground(String...args) {
		Boolean response = false;
		
		try {
			// With a null context nothing is sent and the task simply finishes.
			if(context != null) {
				new JSONParser(context).LogTraceToServer(messageToLog, logAppInMemory);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
    }

    @Override
    protected void onPostExecute(Boolean response) {
    	try {
			super.onPostExecute(response);    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }	
}
