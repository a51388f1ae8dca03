/*
 * Fetches a page of older private messages for one player from the server off the main thread,
 * then reports the outcome to a weakly held observer on the UI thread. doInBackground builds the
 * GET parameters, turns the response's "reports" array into MessageCd items with display
 * timestamps, and records the success flag and the first report's id in fields. onPostExecute
 * reads those fields, which AsyncTask runs only after doInBackground has finished.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.typesCD.MessageCd;
import com.lanretro.dornezo.R;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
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

public class GetOldMessagesPrivateAsyncTask extends AsyncTask<String, String, String> {
    private static final String TAG = GetOldMessagesAsyncTask.class.getSimpleName();

    private boolean success = false;

    private Context context = null;
    private String idToView = "0";
    private int MESSAGE_LIMIT = 0;
    private int idOlderMessage = 0;
    /**
     * Held weakly so the pending task does not keep the observer alive; if it has been collected,
     * onPostExecute returns without reporting anything.
     */
    private WeakReference<GetOldMessagesPrivateInterface> Observer = null;

    private ArrayList<MessageCd> listItem = new ArrayList<MessageCd>();

    private DateFormat formatServer;
    private DateFormat formatApplication;

    private Date dateMessageParsed;
    /**
     * Id of the report at index 0, passed to the observer as idFirstMessage.
     */
    private int idLastMessage;

    public GetOldMessagesPrivateAsyncTask(Context context, GetOldMessagesPrivateInterface Observer, int numberMaximumMessages, int idOlderMessage, String playerId) {
        this.context = context;
        this.MESSAGE_LIMIT = numberMaximumMessages;
        this.idOlderMessage = idOlderMessage;
        this.Observer = new WeakReference<GetOldMessagesPrivateInterface>(Observer);

        // The quoted 'CET' is matched as literal text, so the zone is set: times are read as CET
        // and shown in the device's default zone, as in MessagesThreadActivity.
        this.formatServer = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
        this.formatServer.setTimeZone(TimeZone.getTimeZone("CET"));
        this.formatApplication = new SimpleDateFormat("dd/MM, HH:mm");
        this.idToView = playerId;
    }

    @Override
    protected String doInBackground(String... params) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.clear();
        Player.getInstance();

        if(context != null) {

            JSONParser jsonParser = new JSONParser(context);
            nameValuePairs.add(new BasicNameValuePair("limit", ""+MESSAGE_LIMIT));
            nameValuePairs.add(new BasicNameValuePair("playerId", ""+idToView));

            // Integer.MAX_VALUE acts as "no older-message cursor", so messageId is left out of the
            // request; any other value is sent as messageId to bound the page.
            if(idOlderMessage != Integer.MAX_VALUE)
                nameValuePairs.add(new BasicNameValuePair("messageId", ""+idOlderMessage));

            //Retrouver les messages qui correspondent au Format du NameValuePair : Array of NameValuePair
            JSONObject json = jsonParser.makeHttpRequest("GET", nameValuePairs, "players/self/privateMessages/old");

            if (json != null) {
                try {

                    JSONObject response = json.getJSONObject("response");
                    JSONArray data = response
                            .getJSONArray("reports");

                    listItem = new ArrayList<MessageCd>();

                    // An empty "reports" array throws JSONException here, which is caught below,
                    // so success stays false and the observer gets onNoOldPrivateMessagesFound.
                    idLastMessage = data.getJSONObject(0).getInt("id");

                    for (int i = 0; i < data.length(); i++) {

                        String msg_content = data.getJSONObject(i).getString("message");
                        String msg_sender = data.getJSONObject(i).getJSONObject("sender").getString("username");
                        data.getJSONObject(i).getString("datesent");
                        int idMessage = data.getJSONObject(i).getInt("id");

                        Log.v(TAG, "msg_sender: "+msg_sender);

                        // Reset for each report so that a date that fails to parse does not reuse
                        // the previous report's date.
                        dateMessageParsed = null;
                        try{
                            dateMessageParsed = formatServer.parse(data.getJSONObject(i).getString("datesent"));
                        }catch(Exception e){e.printStackTrace();}

                        if(dateMessageParsed != null) {
                            listItem.add(new MessageCd(msg_sender, msg_content, "["+formatApplication.format(dateMessageParsed)+"]", idMessage, 0));
                        }else{
                            // A date that cannot be parsed gets a fixed label from string
                            // resources instead of a time.
                            listItem.add(new MessageCd(msg_sender, msg_content, "["+context.getString(R.string.il_y_a_longtemps)+"]", idMessage, 0));
                        }

                        // Set inside the loop, so if a later report lacks a field (for example
                        // "sender"), the exception ends the loop with success already true, and
                        // the observer receives only the items parsed before it.
                        success = true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "json = " + json.toString(), e);
                }
            }
        }

        // The result is unused; onPostExecute works only from the fields set above.
        return null;
    }

    @Override
    protected void onPostExecute(String dummy) {
        // With a null context nothing was fetched, and neither callback is made.
        if(context != null){
            GetOldMessagesPrivateInterface observer = Observer.get();
            if(observer == null){
                return;
            }
            if(success == true){
                observer.onOldPrivateMessagesFound(listItem, idLastMessage);
            }else{
                observer.onNoOldPrivateMessagesFound();
            }
        }
    }

    /**
     * Both callbacks run on the UI thread from onPostExecute, and exactly one of them fires per
     * completed task.
     */
    public interface GetOldMessagesPrivateInterface {
        public void onOldPrivateMessagesFound(ArrayList<MessageCd> versionnedListItem, int idFirstMessage);
        public void onNoOldPrivateMessagesFound();
    }

}
