/*
 * Asks the server to remove a stuck state of the given type for the current player and passes a
 * message to an observer. The type comes from the constructor, and the execute arguments are not
 * read. doInBackground posts to players/self/stuckRemove and turns a known error type into a
 * message. onPostExecute passes that message to onRemoveStuckSuccess whenever the observer is
 * still alive.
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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RemoveStuckAsyncTask  extends AsyncTask<String, String, String> {

    private static final String TAG = RemoveStuckAsyncTask.class.getSimpleName();

    private WeakReference<RemoveStuckInterface> observer = null;
    private Context context;
    private String type;

    public RemoveStuckAsyncTask(Context context, RemoveStuckInterface observer, String type) {
        this.context = context;
        this.observer = new WeakReference<RemoveStuckInterface>(observer);
        this.type = type;
    }

    @Override
    protected String doInBackground(String... params) {
        // Stays empty when the request succeeds, when the context or the reply is null, when there
        // is no error type, and when the error type is not recognised; callers receive an empty
        // string in all these cases.
        String errorMessage = "";
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();

        pairs.add(new BasicNameValuePair("type", ""+type));
        if (context != null) {
            JSONParser jsonParser = new JSONParser(context);

            JSONObject jsonObject = jsonParser.makeHttpRequest("POST", pairs, "players/self/stuckRemove");

            if (jsonObject != null) {
                try {
                    Log.v(TAG, jsonObject.toString(1));

                    JSONObject error = jsonObject.getJSONObject("error");
                    if (error.has("type")) {
                        String typeError = error.getString("type");
                        // not_enough_lingots must match exactly, while already_stuck_removed only
                        // needs to appear within the type.
                        if (typeError.contentEquals("not_enough_lingots")) {
                            errorMessage = "Not enough Gold";
                        } else if (typeError.contains("already_stuck_removed")) {
                            errorMessage = "Already stuck removed";
                        }
                    }
                } catch (Exception ex) {
                    // Any exception, including a missing error object, is only logged, and the
                    // message stays empty.
                    Log.e(TAG, ex.getMessage());
                }
            }
        }
        return errorMessage;
    }

    @Override
    protected void onPostExecute(String result) {
        if(observer!=null && observer.get()!=null){
            // The callback also fires for errors; a non-empty message is how a failure shows.
            observer.get().onRemoveStuckSuccess(result);
        }
        super.onPostExecute(result);
    }

    public interface RemoveStuckInterface {
        void onRemoveStuckSuccess(String message);
    }
}
