/*
 * Deletes one private message for the given type through players/self/privateMessages/deleteFor
 * and reports the result to a weakly held MessageDeleteCallback. Besides setting the success flag,
 * doInBackground chooses a toast from the error type when the server refuses. onPostExecute
 * dismisses any showing progress dialog and calls the matching callback.
 */
package com.dornezo.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

import interfaces.Interfaces;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DeletePrivateMessageAsyncTask extends
AsyncTask<String, String, String> {

	private Context context;

	private Player playerClass;

	private ProgressDialog pDialog;

	private int idMessage;

	/**
	 * Sent in the type parameter through string concatenation, so a null value is sent as the text
	 * "null".
	 */
	private String type;

	/**
	 * Success of the deletion
	 */
	private boolean success = false;

	/**
	 * Listeneur de la classe
	 */
	private WeakReference<Interfaces.MessageDeleteCallback> Observer = null;

	/**
	 * @param mcontext
	 * @param idMessage
	 * @param type
	 * @param callback
	 */
	public DeletePrivateMessageAsyncTask(Context mcontext, int idMessage,
			String type, Interfaces.MessageDeleteCallback callback) {
		this.context = mcontext;

		this.idMessage = idMessage;

		playerClass = Player.getInstance();

		Observer = new WeakReference<Interfaces.MessageDeleteCallback>(callback);
		this.type = type;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	/**
	 * Sends the deletion request
	 * */
	@Override
	protected String doInBackground(String... args) {

		String url = "players/self/privateMessages/deleteFor";

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Without a usable context nothing is sent, no toast appears, and success stays false.
		if (context == null || context.getApplicationContext() == null)

			return null;

		JSONParser jsonParser = new JSONParser(context);

		// The id is concatenated into a decimal string, e.g. 42 becomes "42".
		params.add(new BasicNameValuePair("messageId", "" + this.idMessage));

		params.add(new BasicNameValuePair("type", "" + this.type));

		JSONObject json = null;

		try {
			json = jsonParser.makeHttpRequest("POST", params, url);

			// Success needs an error object without a message. A reply with no error object throws
			// and is caught, which leaves success false and shows no toast.
			Log.v("Suppr mesage", json.toString());

			// on verifie si ca s'est bien passé
			
				
				if (!json.getJSONObject("error").has("message")) {
					this.success = true;
				}
				else
				{
					// si cannot delete
					
					if(json.getJSONObject("error").getString("type")
							.compareTo("not_deletable") == 0)
					{
						// not_deletable selects the cannot-perform text and any other type gets
						// the try-again text. An error object without a type throws and is caught
						// without a toast, and success stays false in every branch here.
						ToastCd.makeText(
								this.context,
								this.context
								.getString(R.string.you_cannot_perform_this_action),
								ToastCd.OFFSET_Y_LOW).show();
					}
					else
					{
						// si autre chose
						ToastCd.makeText(
								this.context,
								this.context
								.getString(R.string.try_again),
								ToastCd.OFFSET_Y_LOW).show();
					}
				}
			

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(String file_url) {

		if (this.context != null) {

			// Dismiss failures are swallowed so the callback still runs.
			if (pDialog != null && pDialog.isShowing()) {
				try {
					pDialog.dismiss();
				} catch (Exception e) {

				}
			}

			// Exactly one of the two callbacks fires whenever the context and the callback are non-null.
			Interfaces.MessageDeleteCallback callback = Observer.get();
			if (callback == null)
				return;
			if (this.success)
				callback.onMsgDeleteSucess();

			else
				callback.onMsgDeleteNoSucess();

		}

	}
}
