/*
 * Loads recent public social messages within a radius from "socialMessages/last", together with
 * the gangs those messages refer to. The request sends a radius and a limit, plus an older message
 * id when one is known for paging. The background step builds a GangCdV2 list and a MessageTchatCd
 * list and hides messages the current player deleted for himself. onPostExecute then passes both
 * lists and the first and last message ids to a weakly held listener.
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
import com.dornezo.utils.DateUtil;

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
import org.json.JSONException;
import org.json.JSONObject;

public class GetLastMessagesTask extends AsyncTask<String, String, String> {
    
    
    public interface GetLastMessagesInterface {
        
        public void onLastMessagesFound(ArrayList<MessageTchatCd> listMess, List<GangCdV2> gangsList, int older, int lastIn);
        public void onNoLastMessagesFound();
    }
    
    private boolean success = false;
    private ArrayList<MessageTchatCd> listMess;
    
    /**
     * Stays null unless the response has a "gangs" array, so the listener may receive null.
     */
    private List<GangCdV2> neededGangsList;
    
    private Context context;
    private int distanceRadius = 0;
    /**
     * Sent to the server as "limit".
     */
    private int MESSAGE_LIMIT = 0;
    /**
     * The constructor value is the paging anchor; after a run it holds the first returned
     * message's id.
     */
    private int idOlderMessage=0;
    private int lastMessageIn=0;
    private WeakReference<GetLastMessagesInterface> Observer = null;
    
    
    
    public GetLastMessagesTask(Context context, GetLastMessagesInterface Listener, int distance, int numberOfMessage, int idOlderMessage) {
        this.context=context;
        this.distanceRadius = distance;
        this.MESSAGE_LIMIT = numberOfMessage;
        this.idOlderMessage=idOlderMessage;
        this.Observer = new WeakReference<GetLastMessagesInterface>(Listener);
    }
    
    
    @Override
    protected String doInBackground(String... params) {
        List<NameValuePair> paramsToServer = new ArrayList<NameValuePair>();
        paramsToServer.clear();
        
        if(context != null){
            
            Player.getInstance();
            JSONParser jParser = new JSONParser(context);
            
            // The key name for the radius comes from JSonConstants.
            paramsToServer.add(new BasicNameValuePair(JSonConstants.radius, ""+distanceRadius));
            paramsToServer.add(new BasicNameValuePair("limit", ""+MESSAGE_LIMIT));
            // 0 and Integer.MAX_VALUE both mean no anchor, so the first page is requested without
            // an "id" parameter.
            if(idOlderMessage!=Integer.MAX_VALUE && idOlderMessage!=0){
                paramsToServer.add(new BasicNameValuePair("id", ""+idOlderMessage));
            }
            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest("GET", paramsToServer, "socialMessages/last");
            JSONObject jResponse;
            JSONArray messagesArray;
            try {
                listMess=new ArrayList<MessageTchatCd> ();
                if (json != null) {
                    jResponse = json.getJSONObject("response");
                    messagesArray = jResponse.getJSONArray("socialMessages");

                    // Gangs are parsed in their own try, so a bad gang entry stops gang parsing
                    // but the messages are still read; gangs added before the error stay in the
                    // list.
                    try{
                        if(jResponse.has("gangs"))
                        {
                            JSONArray obj = jResponse.getJSONArray("gangs");
                            neededGangsList = new ArrayList<GangCdV2>();
                            for(int i=0; i<obj.length();i++){
                                int id = obj.getJSONObject(i).getInt("id");
                                String tag = obj.getJSONObject(i).getString("tag");
                                String nameGang = obj.getJSONObject(i).getString("name");

                                String colorInside = obj.getJSONObject(i).getString("color");
                                String colorTop = obj.getJSONObject(i).getString("bordercolor");

                                int iconId = obj.getJSONObject(i).getInt("icon");


                                // The image is looked up through the Data singleton by icon id;
                                // the raw id is also kept in the gang.
                                ImageBundle imageBundle = Data.getInstance().getImageBundleById(iconId);

                                // -1 marks a gang whose entry has no "level".
                                int gangLevel =-1;
                                if(obj.getJSONObject(i).has("level")){
                                    gangLevel = obj.getJSONObject(i).getInt("level");
                                }


                                GangCdV2 gang = new GangCdV2(colorInside, colorTop, id, tag, nameGang, imageBundle,iconId);
                                gang.setLevel(gangLevel);
                                neededGangsList.add(gang);

                            }



                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                    for(int i=0;i<messagesArray.length(); i++){
                        // As in the gang chat task, the first element's id becomes idOlderMessage
                        // and the last one's becomes lastMessageIn, before any filtering.
                        int idMess = messagesArray.getJSONObject(i).getInt("id");
                        if(i==0){
                            idOlderMessage=idMess;
                        }
                        else{
                            lastMessageIn=idMess;
                        }
                        String message = messagesArray.getJSONObject(i).getString("message");
                        String dateSS = messagesArray.getJSONObject(i).getString("date");
                        
                        String userId = Integer.toString(messagesArray.getJSONObject(i).getJSONObject("sender").getInt("id"));
                        // Each sender must carry a gang object with an id, or the outer
                        // JSONException handler ends the run with success false.
                        String gangId = Integer.toString(messagesArray.getJSONObject(i).getJSONObject("sender").getJSONObject("gang").getInt("id"));

                        
                 
                        
                        Boolean deleteforme = false;
                        if(messagesArray.getJSONObject(i).has("deleteforme")){
                            deleteforme =  messagesArray.getJSONObject(i).getBoolean("deleteforme");
                        }
                        
                        SimpleDateFormat formatServer = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
						formatServer.setTimeZone(TimeZone.getTimeZone("CET"));

						SimpleDateFormat formatShort = new SimpleDateFormat("dd/MM, HH:mm");
						formatShort.setTimeZone(TimeZone.getDefault());

						Date dateCompat = null;
						String dateNiceToDisplay= null;
						try {
							dateCompat = formatServer.parse(dateSS);
							dateNiceToDisplay = formatShort.format(dateCompat);
						} catch (ParseException e) {
							e.printStackTrace();
						}

                        // The bracketed timestamp shown for the message is this DateUtil
                        // conversion of the raw server string.
                        String localisedTimeDate = DateUtil.getLocalisedTimeZoneStringDateFromServeur(dateSS);
                        
                        String pseudo = messagesArray.getJSONObject(i).getJSONObject("sender").getString("username");
                        int playerSender = messagesArray.getJSONObject(i).getJSONObject("sender").getInt("id");
                        int appPlayer =  Player.getInstance().getIdUser();
                        Log.e("PlayerObjectdata", ""+i+"  k   " + deleteforme + "   k    " + playerSender + "   k  " +Player.getInstance().getIdUser());
                        
                        // messages the current player deleted for himself are hidden
                        if(deleteforme == false || playerSender != appPlayer){
                        // The user and gang ids are passed as strings and the message id as an
                        // int.
                        MessageTchatCd message_tmp = new MessageTchatCd("[" + localisedTimeDate + "]",
                                pseudo, message,
									userId,gangId,
                                messagesArray.getJSONObject(i).getInt("id"));
                        listMess.add(message_tmp);
                        }
                    }
                    // Set even when the array is empty, so an empty list still reaches
                    // onLastMessagesFound.
                    success=true;
                    
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(String result) {
        // No callback at all when the context is null or the listener has been collected.
        if(context != null){
            
            GetLastMessagesInterface listener = Observer.get();
            if (listener == null) {
                return;
            }
            if (success == true) {
                listener.onLastMessagesFound(listMess,  neededGangsList, idOlderMessage, lastMessageIn);
            } else {
                listener.onNoLastMessagesFound();
            }
        }
    }
    
}
