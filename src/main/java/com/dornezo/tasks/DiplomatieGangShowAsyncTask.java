/*
 * Loads a gang's alliances and wars from the server and hands them to a weakly held listener. The
 * gang id comes from the first execute argument and goes into the request path; the reply's
 * "alliance" and "war" arrays are turned into gang lists by CreateGangUtils and returned in a map
 * under "allies" and "enemies". onPostExecute treats a non-empty map as found and an empty one as
 * not found, so both a missing reply and a JSON error reach onNoGangDiplomatieFound.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.utils.CreateGangUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiplomatieGangShowAsyncTask extends AsyncTask<String, Void, HashMap<String, List<GangCdV2>>> {
    /**
     * Log lines from this task are tagged with GangRankingAsyncTask's simple name.
     */
    private static final String TAG = GangRankingAsyncTask.class.getSimpleName();
    private static final boolean DEBUG = true;

    private WeakReference<DiplomatiqueListener> listener;

    private Context context;

    public DiplomatieGangShowAsyncTask(Context context) {
        this.context = context;
    }

    public void setListener(DiplomatiqueListener listener) {
        this.listener = new WeakReference<DiplomatiqueListener>(listener);
    }

    @Override
    protected HashMap<String, List<GangCdV2>> doInBackground(String... strings) {
        // Stays empty: the gang id travels in the URL path of the GET request.
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        String gang_id = strings[0];

        JSONParser jsonParser = new JSONParser(context);

        JSONObject json = null;


        if (DEBUG)Log.d(TAG,"id gang ["+gang_id+"]");


        json = jsonParser.makeHttpRequest("GET", params, "gangs/"+gang_id+"/relations");
        HashMap<String, List<GangCdV2>> mapGang = new HashMap<String,List<GangCdV2>>();
        mapGang.clear();
        if(json != null) {
            List<GangCdV2> mGangAllies = null;
            List<GangCdV2> mGangWar = null;
            try {
                // Both lists exist before parsing, so whichever conversion fails with
                // IllegalArgumentException leaves a non-null empty list in its place.
                mGangAllies = new ArrayList<GangCdV2>();
                mGangWar = new ArrayList<GangCdV2>();
                // On recupere les relations du gang (alliances et guerres)
                Log.v(TAG, json.toString());
                JSONObject jRes = json.getJSONObject("response");
                JSONObject jRel = jRes.getJSONObject("relations");
                JSONArray jAllies = jRel.getJSONArray("alliance");
                mGangAllies = CreateGangUtils.GetGangFromJsonArray(jAllies,context);
                JSONArray jWar = jRel.getJSONArray("war");
                mGangWar = CreateGangUtils.GetGangFromJsonArray(jWar, context);
            } catch (JSONException e) {
                Log.e(TAG, "error parsing json gang ranking file", e);
                return mapGang;
            } catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            // Both keys are put only when the reply parsed; a parse error leaves the map empty,
            // which reports as not found.
            mapGang.put("allies", mGangAllies);
            mapGang.put("enemies", mGangWar);
        }
        return mapGang;
    }

    @Override
    protected void onPostExecute(HashMap<String, List<GangCdV2>> gang) {
        if (listener == null || listener.get() == null) {
            return;
        }

        if (gang != null && gang.size()>0) {
            listener.get().onGangDiplomatieFound(gang);
        }
        else{
            listener.get().onNoGangDiplomatieFound();;
        }
    }

    public interface DiplomatiqueListener {

        public void onGangDiplomatieFound(HashMap<String, List<GangCdV2>> gangs);
        public void onNoGangDiplomatieFound();
    }
}
