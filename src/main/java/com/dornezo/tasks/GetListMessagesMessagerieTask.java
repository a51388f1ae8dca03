/*
 * Builds the private-messaging conversation list from "players/self/messagesCountWithLastMesage".
 * It first passes any gangs in the response to CreateGangUtils. It then turns each player entry
 * into a MessagerieItemCd holding the unread count, distance, last-move date, gang id and first
 * message text, and gives the list to a weakly held listener on the UI thread. The inner
 * GetLastMessage task fetches one player's last private message and appends that item to the same
 * outer list, so it relies on the outer task's listItem and context.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.typesCD.MessagerieItemCd;
import com.dornezo.utils.CalculeDistance;
import com.dornezo.utils.CreateGangUtils;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetListMessagesMessagerieTask extends AsyncTask<String, String, String> {

    
public interface GetListMessagesMessagerieInterface {
        
        public void onListFound(ArrayList<MessagerieItemCd> listItem);
        public void onNoListFound();
    }

	private final static String TAG = "GetListMessagesMessagerieTask";
	private static final String NB_UNREAD ="nbunread";
	/**
	 * Public key of the player array in the response.
	 */
	public static final String PLAYERS = "players";
	
	private JSONObject json;
	private Context context;
	private ArrayList<MessagerieItemCd> listItem;
	private boolean success = false;
	private WeakReference<GetListMessagesMessagerieInterface> Observer = null;


	public GetListMessagesMessagerieTask(Context context, GetListMessagesMessagerieInterface Listener) {
		this.context=context;
		this.Observer=new WeakReference<GetListMessagesMessagerieInterface>(Listener);
	}


	@Override
	protected String doInBackground(String... params) {
	    
	    	    
		ArrayList<NameValuePair> paramsToServer = new ArrayList<NameValuePair>();

		if(context != null){
			Player.getInstance();
			JSONParser jParser = new JSONParser(context);

			// getting JSON string from URL
			json = jParser.makeHttpRequest("GET", paramsToServer, "players/self/messagesCountWithLastMesage");

			if(json != null){
			    
			    // Gangs are handled in a separate try, so a failure there does not stop the player
			    // list from being built.
			    try {
                    JSONObject jResponse = json.getJSONObject("response");
                    Log.e("ResponseOfMessageScreen", "  jj  " + jResponse);
                    if(jResponse.has("gangs")){
                        JSONArray gangs = jResponse.getJSONArray("gangs");
                        CreateGangUtils.CreateGangFromJsonArray(gangs, context);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

				// Any exception, not only a JSON one, leaves success false, and the listener gets
				// onNoListFound even if some items were already built.
				try {
				    
					listItem=new ArrayList<MessagerieItemCd>();
					JSONObject  jResponse = json.getJSONObject("response");
					JSONArray player = jResponse.getJSONArray(PLAYERS);
					int playerLength = player.length();
					for(int i=0; i<playerLength;i++){
						JSONObject jPlayer = player.getJSONObject(i).getJSONObject("player");
						// 0 when the player has no unread count.
						int nbMessageUnread = 0;
						if(jPlayer.has(NB_UNREAD)){
							nbMessageUnread = jPlayer.getInt(NB_UNREAD);
						}
						
						//distance
						double distance = 0;
						double latPlayerCompared = 0;
						double longPlayerCompared = 0;
				
						
						// "coordlong" is read only when "coordlat" exists, and must then exist
						// too.
						if (jPlayer.has("coordlat")){
							 latPlayerCompared = jPlayer.getDouble("coordlat");
							 longPlayerCompared = jPlayer.getDouble("coordlong");
						}
						// Coordinates arrive as millionths of a degree, so 45500000 becomes 45.5.
						// When both are 0 or absent, the distance stays 0 and no calculation is
						// done.
						if(latPlayerCompared != 0 || longPlayerCompared !=0){
							distance = CalculeDistance.calculateDistance(latPlayerCompared/1000000, longPlayerCompared/1000000, Player.getInstance().getLatPos(), Player.getInstance().getLongPos());
						}
						jPlayer.getInt("powerpoints");
						
						String userId = jPlayer.getString("id");
						String userName = jPlayer.getString("username");
						
						
						//Date last connection
						String dateLastSuccessConnect1 = jPlayer.getString("datelastmove");
						// This date is read in central European time, as the server marks it. If
						// parsing fails, the item gets a null date.
						SimpleDateFormat formatServer = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
						formatServer.setTimeZone(TimeZone.getTimeZone("CET"));
						Date dateLastConnect = null;
						try {
							dateLastConnect=formatServer.parse(dateLastSuccessConnect1);
						} catch (ParseException e) {
							e.printStackTrace();
						}
											

						
						MessagerieItemCd item = new MessagerieItemCd();
						item.setNbMessageUnread(nbMessageUnread);
						item.setUserId(userId);
						item.setUserName(userName);
						item.setDateLastConnect(dateLastConnect);
						item.setDistance(distance);
						// Every player must have a gang object with an id, or parsing of the whole
						// list stops.
						item.setGangId(jPlayer.getJSONObject("gang").getInt("id"));
						
						//get lastMessage
						String MessageText = "";
						// Only the first element of "message" is used; with no key or an empty
						// array, the text is "".
						if(player.getJSONObject(i).has("message")){
						JSONArray jMessages = player.getJSONObject(i).getJSONArray("message");
						if(jMessages.length()>0){
							MessageText=jMessages.getJSONObject(0).getString("message");
						}
						}
						item.setLastMessage(MessageText);
						listItem.add(item);
					}
					success = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		GetListMessagesMessagerieInterface listener = Observer.get();
		if(context != null && listener != null){

			if (success == true) {
				listener.onListFound(listItem);
			} else {
				listener.onNoListFound();
			}
		}
	}
	
	/**
	 * Inner, non-static task that reuses the outer context, success flag and listItem. It requests
	 * "players/self/privateMessages/last" for one playerId and takes the last element of
	 * "reports".
	 */
	public class GetLastMessage extends AsyncTask<String, String, MessagerieItemCd>{

		JSONObject json;
		 String userId = "";
		 String lastMessage = "";
		MessagerieItemCd item;
		public GetLastMessage(String userId, MessagerieItemCd item) {
			this.userId = userId;
			this.item = item;
		}

		@Override
		protected void onPreExecute() {
		super.onPreExecute();
		}
		
		@Override
		protected MessagerieItemCd doInBackground(String... params) {
			List<NameValuePair> paramsToServer = new ArrayList<NameValuePair>();
			try{
				if(context != null){
					JSONParser jParser = new JSONParser(context);
					paramsToServer.add(new BasicNameValuePair("playerId", ""+userId));
					// getting JSON string from URL
					json = jParser.makeHttpRequest("GET",paramsToServer,"players/self/privateMessages/last");
				
					if(json != null){
						JSONObject jResponse = json.getJSONObject("response");
						JSONArray jReports = jResponse.getJSONArray("reports");
						if(jReports.length()>0){
							JSONObject jMessage = jReports.getJSONObject(jReports.length()-1);//last element of list
							lastMessage = jMessage.getString("message");
						}
						// With no reports, the item gets an empty last message.
						item.setLastMessage(lastMessage);
						// Sets the outer task's flag, not a flag of this task.
						success=true;
					}	
				}
			}catch(Exception e){
				e.printStackTrace();
			}	
			// The item is returned even if the request failed, so it is still appended.
			return item;
		}
		
		@Override
		protected void onPostExecute(MessagerieItemCd item) {
			// Runs on the UI thread and appends to the outer listItem, which must already exist;
			// it is created once the outer task starts parsing.
			listItem.add(item);
		}
	}
}
