/*
 * Downloads the gang list from "gangs/search" and builds a GangCdV2 for each entry, with its icon
 * looked up among Data's image bundles. It saves the full list locally through
 * SquareSQL.addManyGang and then reports it to a weakly held listener. A null HTTP response
 * returns null, which the listener receives as onNoGangsFound. A parse error part-way returns the
 * gangs built so far, which are then not stored.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.Data;
import com.dornezo.JSONParser;
import com.dornezo.model.ImageBundle;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.utils.SquareSQL;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllGangAsyncTask extends AsyncTask<Void, Void, List<GangCdV2>> {
    /** Constant used as a tag while logging. */
    private static final String TAG = AllGangAsyncTask.class.getSimpleName();
    
    /** Constant used to indicate that it is the debug mode. */
    private static final boolean DEBUG = true;
    
    private static final String json_url = "gangs/search";
    private WeakReference<GangsListener> listener;
    private Context context;
    
    public AllGangAsyncTask(Context context){
        this.context = context;
    }
    
    public void setListener(GangsListener listener){
        this.listener = new WeakReference<GangsListener>(listener);
    }
    
    @Override
    protected List<GangCdV2> doInBackground(Void... params) {
        List<NameValuePair> linkContent = new ArrayList<NameValuePair>();
        JSONParser jp = new JSONParser(context);
        final JSONObject allGang;
        
        allGang = jp.makeHttpRequest("GET", linkContent, json_url);
        // Returning null here, not an empty list, is what makes onPostExecute choose
        // onNoGangsFound.
        if (allGang == null) {
            return null;
        }
        if (DEBUG) {
            Log.d(TAG, allGang.toString());
        }
        List<GangCdV2> gangList = null;
        try {
            gangList = new ArrayList<GangCdV2>();
            
            JSONArray ParamData = allGang.getJSONObject("response").getJSONArray("gangs");
            int size = ParamData.length();
            // Each entry must have id, tag, name, color, bordercolor and icon; a missing one
            // throws JSONException and ends the loop at that index.
            for (int i = 0; i < size; i++) {
                int id = ParamData.getJSONObject(i).getInt("id");
                String tag = ParamData.getJSONObject(i).getString("tag");
                String name = ParamData.getJSONObject(i).getString("name");
                String color = ParamData.getJSONObject(i).getString("color");
                String colorborder = ParamData.getJSONObject(i).getString("bordercolor");
                int iconId = ParamData.getJSONObject(i).getInt("icon");
                // -1 stands for a gang whose entry has no "level" key.
                int level = -1;
                
                if (ParamData.getJSONObject(i).has("level")) {                        
                    level = ParamData.getJSONObject(i).getInt("level");
                }
                GangCdV2 gang = null;
                ImageBundle imageBundle = null;
                // The icon id selects a bundle from Data, and the raw iconId is also passed to the
                // constructor.
                imageBundle = Data.getInstance().getImageBundleById(iconId);
                gang = new GangCdV2(color, colorborder, id, tag, name, imageBundle, iconId);
                gang.setLevel(level);                        
                // Points are only set when "powerpoint" is present; otherwise the gang keeps the
                // value it was constructed with.
                if (ParamData.getJSONObject(i).has("powerpoint")) {                        
                    gang.setPoints(ParamData.getJSONObject(i).getInt("powerpoint"));
                }
                gangList.add(gang);
            }            
            // Reached only after every entry parsed, so the database receives either the whole
            // list or nothing from this call.
            SquareSQL.getInstance().addManyGang(this.context, gangList);
        } catch (JSONException e) {
            jp.ShowMessageDebug(e, "error while parsing gangs");
            Log.e(TAG, "error while parsing gangs\n", e);
        } catch (IllegalArgumentException e) {
            jp.ShowMessageDebug(e, "IllegalArgumentException");
            e.printStackTrace();
        }
        return gangList;
    }
    
    @Override
    protected void onPostExecute(List<GangCdV2> result) {
        if (listener != null && listener.get() != null) {
            // An empty list still counts as found; only a null result, from a failed request,
            // reports no gangs.
            if (result != null) {
                this.listener.get().onGangsFound(result);
            } else {
                this.listener.get().onNoGangsFound();               
            }
        }
    }
    
    /**
     * Listener used to notify the result of the task.
     */
    public interface GangsListener {
        public void onGangsFound(List<GangCdV2> gangList);
        public void onNoGangsFound();
    }
}
