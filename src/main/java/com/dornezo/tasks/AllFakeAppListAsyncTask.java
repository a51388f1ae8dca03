/*
 * Fetches the server's cheaters-apps data with a GET that carries no parameters. It collects the
 * "title" of each entry into a list of strings and hands that list to a weakly held listener on
 * the UI thread. The listener must be set with setListener before execute, or the result is
 * dropped. A null response or a failed lookup of the outer keys yields an empty list rather than
 * an error.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllFakeAppListAsyncTask extends AsyncTask<Void, Void, List<String>> {
    /** Constant used as a tag while logging. */
    private static final String TAG = AllFakeAppListAsyncTask.class.getSimpleName();
    
    /** Constant used to indicate that it is the debug mode. */
    private static final boolean DEBUG = true;
    
    private static final String json_url = "players/cheatersAppsData";
    /**
     * Held weakly so the task does not keep the listener, such as a screen, alive; once it is
     * collected, onPostExecute does nothing.
     */
    private WeakReference<FakeAppListListener> listener;
    private Context context;
    
    public AllFakeAppListAsyncTask(Context context){
        this.context = context;
    }
    
    public void setListener(FakeAppListListener listener){
        this.listener = new WeakReference<FakeAppListListener>(listener);
    }
    
    @Override
    protected List<String> doInBackground(Void... params) {
        // Empty parameter list: the GET sends no query values.
        List<NameValuePair> linkContent = new ArrayList<NameValuePair>();
        JSONParser jp = new JSONParser(context);
        final JSONObject allLied;
        
        
        allLied = jp.makeHttpRequest("GET", linkContent, json_url);
        if (DEBUG) {
            if (allLied != null) {
                Log.d(TAG, allLied.toString());
            }
        }
        // Created before the try block so the list is returned even when the response is null or a
        // lookup throws.
        List<String> alliedIdList = new ArrayList<String>();
        try {
            alliedIdList = new ArrayList<String>();
            if (allLied != null)
            {
                // A JSONException can only come from the lookups of "response" or
                // "cheatersAppsData", before any title is added, so the caught case returns an
                // empty list.
                JSONArray ParamData = allLied.getJSONObject("response").getJSONArray("cheatersAppsData");
                int size = ParamData.length();
                for (int i = 0; i < size; i++) {
                    // optString gives an empty string when an entry has no "title", so that entry
                    // still adds one element.
                    alliedIdList.add(ParamData.optJSONObject(i).optString("title"));                	
                }  
            }
        } catch (JSONException e) {
            jp.ShowMessageDebug(e, "error while parsing list");
            Log.e(TAG, "error while parsing gangs\n", e);
        } catch (IllegalArgumentException e) {
            jp.ShowMessageDebug(e, "IllegalArgumentException");
            e.printStackTrace();
        }
        return alliedIdList;
    }
    
    @Override
    protected void onPostExecute(List<String> result) {
        // Callbacks run only when a listener was set and is still reachable.
        if (listener != null && listener.get() != null) {
            if (result != null) {
                this.listener.get().onFakeAppListFound(result);
            } else {
                this.listener.get().onNoFakeAppFound();               
            }
        }
    }
    
    /**
     * Listener used to notify the result of the task.
     */
    public interface FakeAppListListener {
        public void onFakeAppListFound(List<String> FakeAppList);
        public void onNoFakeAppFound();
    }
}
