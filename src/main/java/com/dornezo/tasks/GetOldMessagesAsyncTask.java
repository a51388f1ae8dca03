/*
 * Pages backwards through the area-wide social chat. It requests "socialMessages/old" with a
 * radius, a limit and, optionally, the id of the oldest message already held. It parses an
 * optional "gangs" array into GangCdV2 entries, with logos looked up through Data. Each message
 * becomes a MessageTchatCd that carries its sender's gang id. Any message flagged deleteforme is
 * dropped, whoever sent it. Success requires at least one message in the response. The listener
 * then gets the messages, the gang list and the first message's id for the next request.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.Data;
import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.model.ImageBundle;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.MessageTchatCd;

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

public class GetOldMessagesAsyncTask extends AsyncTask<String, String, String> {
	private  static final String TAG = GetOldMessagesAsyncTask.class.getSimpleName();

	private boolean success = false;
	private Context context = null;
	/**
	 * Search radius sent under the key held in JSonConstants.radius.
	 */
	private int distanceRadius = 0;
	private int MESSAGE_LIMIT = 0;
	private int idOlderMessage = 0;
	private WeakReference<GetOldMessagesInterface> Observer = null;
	/**
	 * Stays null when the response has no "gangs" array, so the listener can receive null for the
	 * gang list.
	 */
	private List<GangCdV2> neededGangsList = null;
	private List<MessageTchatCd> listMessOldmessage = new ArrayList<MessageTchatCd>();

	/**
	 * Constructeur
	 */
	public GetOldMessagesAsyncTask(Context context, GetOldMessagesInterface observer, int distanceRadius,
			int messCount, int nbMessOld) {
		this.context = context;
		this.distanceRadius = distanceRadius;
		this.MESSAGE_LIMIT = messCount;
		// The last constructor argument is stored as a message id, not as a count.
		this.idOlderMessage = nbMessOld;
		this.Observer = new WeakReference<GetOldMessagesInterface>(observer);
	}

	@Override
	protected String doInBackground(String... params) {

		List<NameValuePair> memberParams = new ArrayList<NameValuePair>();
		memberParams.clear();

		JSONObject json;

		Player.getInstance();
		if (context != null) {
			JSONParser parser = new JSONParser(context);

			
			memberParams.add(new BasicNameValuePair(JSonConstants.radius, "" + distanceRadius));
			memberParams.add(new BasicNameValuePair("limit", "" + MESSAGE_LIMIT));
			 // With Integer.MAX_VALUE no "id" is sent, so no starting message is given to the
			 // server.
			 if (idOlderMessage != Integer.MAX_VALUE)
		            memberParams.add(new BasicNameValuePair("id", ""+ idOlderMessage));
			json = parser.makeHttpRequest("GET", memberParams,
					"socialMessages/old");

			if (json != null) {
				try {
					JSONObject response = json.getJSONObject("response");
					JSONArray memberMessArray = response.getJSONArray("socialMessages");

					// Gang parsing fails on its own: a bad gang entry leaves the list partly
					// filled, but messages are still parsed.
					try{
					if (response.has("gangs")){
                        JSONArray gangsArray = response.getJSONArray("gangs");
                        neededGangsList = new ArrayList<GangCdV2>();
                        
                        for (int i = 0; i < gangsArray.length(); i++)
                        {
                            int id = gangsArray.getJSONObject(i).getInt("id");
                            String tag = gangsArray.getJSONObject(i).getString("tag");
                            String gangName = gangsArray.getJSONObject(i).getString("name");
                            String colorGangName = gangsArray.getJSONObject(i).getString("color");
                            String colorGangBorder = gangsArray.getJSONObject(i).getString("bordercolor");
                            int idGangLogo = gangsArray.getJSONObject(i).getInt("icon");
                            // The logo is resolved from the icon id through the Data singleton;
                            // the result is stored as returned.
                            ImageBundle logo = Data.getInstance().getImageBundleById(idGangLogo);
                            GangCdV2 gangCd = new GangCdV2(colorGangName, colorGangBorder, id, tag, gangName, logo, idGangLogo);
                            neededGangsList.add(gangCd);                
                        }
                        Log.v(TAG, neededGangsList.size() + " gangs ajout?s");
					}
					}catch(JSONException e){e.printStackTrace();}
					
					String displayableDate = null;
					for (int i = 0; i < memberMessArray.length(); i++) {
						int id = (int) memberMessArray.getJSONObject(i).getInt("id");
						// The first element's id is returned to the caller as the marker for the
						// next page.
						if (i == 0) {
							idOlderMessage = id;
						}

						String message = (String) memberMessArray
								.getJSONObject(i).getString("message");

						String date = (String) memberMessArray
								.getJSONObject(i).getString("date");
						String senderId = Integer.toString(memberMessArray
								.getJSONObject(i).getJSONObject("sender")
								.getInt("id"));
						// Every sender must carry a gang object with an id; a sender without one
						// aborts the whole page.
						String senderGang = Integer.toString(memberMessArray
								.getJSONObject(i).getJSONObject("sender")
								.getJSONObject("gang").getInt("id"));
                        
                        boolean deleteForMe = false ;
                        if (memberMessArray
                                .getJSONObject(i).has("deleteforme")){
                          deleteForMe = (boolean) memberMessArray
                                    .getJSONObject(i).getBoolean("deleteforme");
                        }
						// The server text is read as CET and shown in the device's default zone.
						SimpleDateFormat formatServer = new SimpleDateFormat(
								"yyyy-MM-dd'CET'HH:mm:ss");
						formatServer.setTimeZone(TimeZone.getTimeZone("CET"));
						SimpleDateFormat formatDisplay = new SimpleDateFormat(
								"dd/MM, HH:mm");
						// If parsing fails, displayableDate is left empty.
						try {
							displayableDate = formatDisplay.format(
									formatServer.parse(date)).toString();
						} catch (ParseException e) {
							displayableDate = "";
							e.printStackTrace();
						}

						String sender = memberMessArray.getJSONObject(i)
								.getJSONObject("sender").getString("username");
						// Unlike gang chat, the deleteforme flag alone drops a message, regardless
						// of who sent it.
						if (!deleteForMe){
							MessageTchatCd messageTchat = new MessageTchatCd(
									"[" + displayableDate + "]", sender, message,
									senderId, senderGang, id);
							listMessOldmessage.add(messageTchat);
						}

					}
					// An empty array fails, but a page whose messages were all dropped succeeds:
					// three messages all flagged deleteforme yield onOldMessagesFound with an
					// empty list.
					if (memberMessArray.length() != 0)
					    success = true;

				} catch (JSONException e) {
					// Reached when a required message field is missing; success stays false and
					// the partial list is not delivered.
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
		// Observer is set in the constructor, so only a collected listener or a null context
		// suppresses the callback.
		if (context != null && Observer.get() != null) {

			if (success) {
				Observer.get().onOldMessagesFound(listMessOldmessage,
						neededGangsList, idOlderMessage);
			} else {
				Observer.get().onNoOldMessagesFound();
			}
		}
	}

	public interface GetOldMessagesInterface {

		public void onOldMessagesFound(List<MessageTchatCd> listeOldMessage,
				List<GangCdV2> gangList, int idOldMessage);

		public void onNoOldMessagesFound();
	}
}
