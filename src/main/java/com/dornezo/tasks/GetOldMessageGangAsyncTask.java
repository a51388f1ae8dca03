/*
 * Pages backwards through gang chat. It requests "gangs/self/messages/old" with a limit and,
 * optionally, the id of the oldest message already held. Each message is turned into a
 * MessageGangTchatCd with a date shown in the device's zone. Messages the current player sent and
 * flagged deleteforme are dropped. On success the listener gets the list plus the id of the first
 * message in the response, which it can pass back to fetch the next page. The outcome travels
 * through the success field.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.typesCD.MessageGangTchatCd;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOldMessageGangAsyncTask extends AsyncTask<String, String, String> {
	private  static final String TAG = GetOldMessagesAsyncTask.class.getSimpleName();

	private boolean success = false;
	private Context context = null;

	/**
	 * Number of messages requested per page, sent as "limit".
	 */
	private int MESSAGE_LIMIT = 0;
	/**
	 * Integer.MAX_VALUE means no "id" parameter is sent; after a response with messages it holds
	 * the id of the response's first message.
	 */
	private int idOlderMessage = 0;
	private WeakReference<GetOldMessageGangInterface> Observer = null;
	private List<MessageGangTchatCd> listMessOldmessage = new ArrayList<MessageGangTchatCd>();

	public GetOldMessageGangAsyncTask( Context context,
			GetOldMessageGangInterface observer, int messCount, int nbMessOld) {
		this.context = context;
		this.MESSAGE_LIMIT = messCount;
		// The last constructor argument is stored as a message id, not as a count.
		this.idOlderMessage = nbMessOld;
		this.Observer = new WeakReference<GetOldMessageGangInterface>(observer);
	}

	@Override
	protected String doInBackground(String... params) {
		List<NameValuePair> memberParams = new ArrayList<NameValuePair>();
		memberParams.clear();

		JSONObject json;

		Player.getInstance();
		if (context != null) {

			JSONParser parser = new JSONParser(context);

			memberParams.add(new BasicNameValuePair("limit", "" + MESSAGE_LIMIT));
			 // Omitting "id" lets the server choose the starting point when no older message is
			 // known.
			 if (idOlderMessage != Integer.MAX_VALUE)
		            memberParams.add(new BasicNameValuePair("id", ""+ idOlderMessage));
			json = parser.makeHttpRequest("GET", memberParams,
					"gangs/self/messages/old");

			if (json != null) {

				try {
					JSONObject response = json.getJSONObject("response");
					JSONArray memberMessArray = response.getJSONArray("gangMessages");
					String displayableDate = null;

					for (int i = 0; i < memberMessArray.length(); i++) {
						// The id comes from element 0, so the server's ordering decides which
						// message marks the page; with an empty array the value passed in is
						// returned unchanged.
						if (i == 0) {
							idOlderMessage = (int) memberMessArray.getJSONObject(i).getInt("id");
						}

						String message = (String) memberMessArray
								.getJSONObject(i).getString("message");

						String date = (String) memberMessArray
								.getJSONObject(i).getString("date");
						// The text is read as CET and formatted in the device zone, for example
						// 14:00 CET in winter shows as 13:00 on a UTC device.
						SimpleDateFormat formatServer = new SimpleDateFormat(
								"yyyy-MM-dd'CET'HH:mm:ss");
						formatServer.setTimeZone(TimeZone.getTimeZone("CET"));
						SimpleDateFormat formatDisplay = new SimpleDateFormat(
								"dd/MM, HH:mm");
						formatDisplay.setTimeZone(TimeZone.getDefault());
						boolean deleteForMe = false ;
                        if (memberMessArray
                                .getJSONObject(i).has("deleteforme")){
                          deleteForMe = (boolean) memberMessArray
                                    .getJSONObject(i).getBoolean("deleteforme");
                        }
						// On a parse failure displayableDate keeps the previous message's value,
						// or null for the first message.
						try {
							displayableDate = formatDisplay.format(
									formatServer.parse(date)).toString();
						} catch (ParseException e) {
							e.printStackTrace();
						}

						String sender = memberMessArray.getJSONObject(i)
								.getJSONObject("sender").getString("username");

						int senderId = memberMessArray.getJSONObject(i).getJSONObject("sender").getInt("id");
						
						int iplayerid = Player.getInstance().getIdUser();
						
						Log.e("PlayerObjectdata", i  + "  k   " + deleteForMe + "   k    " + senderId + "   k  " + Player.getInstance().getIdUser());
						// A message is kept unless it is both flagged deleteforme and sent by the
						// current player, so a flagged message from someone else still shows.
						if(!(deleteForMe && senderId == iplayerid)){
							MessageGangTchatCd messageTchat = new MessageGangTchatCd(
									"[" + displayableDate + "]", sender, message,
									memberMessArray.getJSONObject(i).getJSONObject("sender")
											.getString("id"), memberMessArray.getJSONObject(i)
											.getInt("id"));							
						  listMessOldmessage.add(messageTchat);
						}
						

					}
					// Set even when the array is empty or every message was filtered out, so the
					// listener can receive an empty list.
					success = true;

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "json = " + json.toString(), e);
				}
			}

		}
		return null;
	}

	/**
	 * After completing background task.
	 * **/
	@Override
	protected void onPostExecute(String file_url) {
		// Observer is set in the constructor, so only the referent can be null here.
		if (context != null && Observer.get() != null) {

			if (success) {
				Observer.get().onOldMessagesFound(listMessOldmessage, idOlderMessage);
			} else {
				Observer.get().onNoOldMessagesFound();
			}
		}
	}

	public interface GetOldMessageGangInterface {

		public void onOldMessagesFound(List<MessageGangTchatCd> listeOldMessage,
				int idOldMessage);

		public void onNoOldMessagesFound();
	}
}
