/*
 * Fetches the local gang ranking from the server, caches the ranked gangs in the local SquareSQL
 * store and delivers the ranking plus an area string to a weakly held listener. doInBackground
 * sends a GET with local=true, builds one GangCdV2 per entry of the reply's "gangs" array and
 * wraps each with its position to form the ranking list. The "departement" value is kept in a
 * field that onPostExecute passes along with the list. A null list, which only a missing reply
 * produces, is reported as not found.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.Data;
import com.dornezo.JSONParser;
import com.dornezo.model.GangRankingInfo;
import com.dornezo.model.ImageBundle;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.utils.SquareSQL;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronous task fetching the local gang ranking from the server.
 */
public class GangLocalRankingAsyncTask extends AsyncTask<Void, Void, List<GangRankingInfo>> {
    private static final String TAG = GangRankingAsyncTask.class.getSimpleName();
    private static final boolean DEBUG = true;

    private static final String json_url = "gangs/ranking";

    private WeakReference<RankingLocalListener> listener;

    /**
     * Holds the reply's "departement" value; stays empty when the reply has none.
     */
    private String dep ="";
    private Context context;

    public GangLocalRankingAsyncTask(Context context) {
        this.context = context;
    }

    public void setListener(RankingLocalListener listener) {
        this.listener = new WeakReference<RankingLocalListener>(listener);
    }

    @Override
    protected List<GangRankingInfo> doInBackground(Void... nothing) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        JSONParser jsonParser = new JSONParser(context);

        params.add(new BasicNameValuePair("local", "true"));


        JSONObject json = jsonParser.makeHttpRequest("GET", params, json_url);

        List<GangRankingInfo> mListRanking = null;

        if(json != null) {
            try {
                Log.v(TAG, json.toString(1));

                // Created before parsing, so a JSON error part-way returns the entries read so far
                // instead of null, and the listener still treats it as found.
                mListRanking = new ArrayList<GangRankingInfo>();

            // On recupere le tableau de classement des gangs
                JSONObject jRes = json.getJSONObject("response");
                JSONArray jRanking = jRes.getJSONArray("gangs");
                if (jRes.has("departement")) {
                    dep = jRes.getString("departement");
                }
                List<GangCdV2> mListGang = new ArrayList<>();
                // On parcourt chaque objet du tableau
                for(int x = 0; x < jRanking.length(); x++) {

                    int points = jRanking.getJSONObject(x).getInt("points");
                    int id = jRanking.getJSONObject(x).getInt("id");
                    String tag = jRanking.getJSONObject(x).getString("tag");
                    String name = jRanking.getJSONObject(x).getString("name");
                    String color = jRanking.getJSONObject(x).getString("color");
                    String borderColor = jRanking.getJSONObject(x).getString("bordercolor");
                    int icon = jRanking.getJSONObject(x).getInt("icon");
                    // The icon id selects an image bundle from Data; the raw id is also kept on
                    // the gang.
                    ImageBundle bundle = Data.getInstance().getImageBundleById(icon);
                    // -1 marks an entry that has no level.
                    int level = -1;
                    if(jRanking.getJSONObject(x).has("level")){
                        level = jRanking.getJSONObject(x).getInt("level");
                    }
                    GangCdV2 gang = new GangCdV2(color, borderColor, id, tag, name, bundle, icon);
                    gang.setLevel(level);
                    gang.setPoints(points);
                    mListGang.add(gang);



                    // Rank follows array order starting at 1: the entry at index 0 becomes rank 1,
                    // index 4 rank 5.
                    mListRanking.add(new GangRankingInfo(x + 1, gang));
                }
                // The cache write happens only after every entry parsed; a parse error skips it
                // entirely.
                SquareSQL.getInstance().addManyGang(context, mListGang);

            } catch (JSONException e) {
                Log.e(TAG, "error parsing json gang ranking file", e);
            } catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }

        return mListRanking;
    }

    @Override
    protected void onPostExecute(List<GangRankingInfo> gang) {
        if (listener == null || listener.get() == null) {
            return;
        }

        // A list left empty because the reply had no gangs still counts as found.
        if (gang != null) {
            listener.get().onGangRankingFound(gang,dep);
        }
        else{
            listener.get().onNoGangRankingFound();
        }
    }

    /**
     * Generic listener which allows to be called when the task succeed or not.
     */
    public interface RankingLocalListener {

        /**
         * Receives the ranking in server order together with the "departement" value, which is
         * empty if none was sent.
         */
        public void onGangRankingFound(List<GangRankingInfo> rankingInfo, String dep);
        public void onNoGangRankingFound();
    }
}
