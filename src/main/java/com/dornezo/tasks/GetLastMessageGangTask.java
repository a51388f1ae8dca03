/*
 * Loads the latest gang chat messages from "gangs/self/messages/last" on a background thread. It
 * turns each message into a MessageGangTchatCd with a short formatted date and skips messages that
 * the current player deleted for himself. It then gives the list to a listener on the UI thread,
 * along with the ids of the first and last entries. doInBackground fills the success, listMess and
 * id fields, and onPostExecute reads them, so these fields are the only channel between the two
 * threads.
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
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLastMessageGangTask extends AsyncTask<String, String, String> {

	
public interface GetLastMessagesGangInterface {
        
        public void onLastMessagesFound(ArrayList<MessageGangTchatCd> listMess, int older, int lastIn);
        public void onNoLastMessagesFound();
    }
	
	/**
	 * Set true only after the whole array is read; any JSONException leaves it false, and the
	 * listener then gets onNoLastMessagesFound.
	 */
	private boolean success = false;
	private ArrayList<MessageGangTchatCd> listMess;
	/**
	 * Starts at the constructor value and is replaced by the first message's id when the array is
	 * not empty.
	 */
	private int idOlderMessage=0;
	/**
	 * Id of the last array element; it stays 0 when the array has one or no messages.
	 */
	private int lastMessageIn=0;
	
	private Context context;
	private WeakReference<GetLastMessagesGangInterface> Observer = null;


	public GetLastMessageGangTask(Context context, GetLastMessagesGangInterface Listener, int distance, int idOlderMessage) {
		this.context=context;
		this.idOlderMessage=idOlderMessage;
		this.Observer = new WeakReference<GetLastMessagesGangInterface>(Listener);
	}


	@Override
	protected String doInBackground(String... params) {
		List<NameValuePair> paramsToServer = new ArrayList<NameValuePair>();
		paramsToServer.clear();
		
		if(context != null){
			
			Player.getInstance();
			JSONParser jParser = new JSONParser(context);
			
			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest("GET", paramsToServer, "gangs/self/messages/last");
			JSONObject jResponse;
			JSONArray messagesArray;
			try {
				listMess=new ArrayList<MessageGangTchatCd> ();
				if (json != null) {
					jResponse = json.getJSONObject("response");
					 messagesArray = jResponse.getJSONArray("gangMessages");
					// Declared outside the loop, so a message whose date fails to parse shows the
					// previous message's date, or "null" for the first one.
					String dateNiceToDisplay= null;
					for(int i=0;i<messagesArray.length(); i++){
						int idMess = messagesArray.getJSONObject(i).getInt("id");
						// Ids are taken before the delete filter and can belong to hidden
						// messages. For ids [40, 41, 45], older is 40 and lastIn is 45.
						if(i==0){
							idOlderMessage=idMess;
						}
						else{
							lastMessageIn=idMess;
						}
						String message = messagesArray.getJSONObject(i).getString("message");
						String dateSS = messagesArray.getJSONObject(i).getString("date");
						
						// Server dates have the literal CET between date and time and are read in
						// that zone. formatShort keeps the device's default zone, so the shown
						// time is local.
						SimpleDateFormat formatServer = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
						formatServer.setTimeZone(TimeZone.getTimeZone("CET"));
	
						SimpleDateFormat formatShort = new SimpleDateFormat("dd/MM, HH:mm");
	
						
						// A missing "deleteforme" key counts as not deleted.
						Boolean deleteforme = false;
						if(messagesArray.getJSONObject(i).has("deleteforme")){
							 deleteforme =  messagesArray.getJSONObject(i).getBoolean("deleteforme");
						}
	
						Date dateCompat = null;
						try {
							dateCompat = formatServer.parse(dateSS);
							dateNiceToDisplay = formatShort.format(dateCompat);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						
	
						String pseudo = messagesArray.getJSONObject(i).getJSONObject("sender").getString("username");
						int playerSender = messagesArray.getJSONObject(i).getJSONObject("sender").getInt("id");
						int appPlayer =  Player.getInstance().getIdUser();
						Log.e("PlayerObjectdata", ""+i+"  k   " + deleteforme + "   k    " + playerSender + "   k  " +Player.getInstance().getIdUser());
						
						// messages the current player deleted for himself are hidden
						if(deleteforme == false || playerSender != appPlayer){
						// The date is shown in brackets in the "dd/MM, HH:mm" form, and the sender
						// id is passed as the JSON string.
						MessageGangTchatCd message_tmp = new MessageGangTchatCd("[" + dateNiceToDisplay + "]",
								pseudo, message, 
								messagesArray.getJSONObject(i).getJSONObject("sender").getString("id"),
								messagesArray.getJSONObject(i).getInt("id"));
						listMess.add(message_tmp);
						}
					}
					success=true;
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// The return value is always null; the outcome travels through success.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Read once, so the listener cannot be collected between the null check and the call.
		GetLastMessagesGangInterface listener = Observer.get();
		if(context != null && listener != null){

			if (success == true) {
				listener.onLastMessagesFound(listMess, idOlderMessage, lastMessageIn);
			} else {
				listener.onNoLastMessagesFound();
			}
		}
	}

}
