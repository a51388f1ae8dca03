/*
 * Fetches the gang ranking with a GET on gangs/ranking, turns each entry of response.gangs into a
 * GangCdV2 wrapped in a GangRankingInfo whose rank is its position in the array, and hands the
 * list to a listener on the UI thread. doInBackground also passes the parsed gangs to
 * SquareSQL.addManyGang once the whole array is read. A null result means no response came back
 * and leads to onNoGangRankingFound. The listener is held weakly, so one never set or already
 * collected gets nothing.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GangRankingAsyncTask extends AsyncTask<Void, Void, List<GangRankingInfo>> {
	private static final String TAG = GangRankingAsyncTask.class.getSimpleName();
	private static final boolean DEBUG = true;

	private static final String json_url = "gangs/ranking";

	private Context context;
	/**
	 * Weak so the task does not keep the listener alive; it stays null until setListener is
	 * called.
	 */
	private WeakReference<RankingListener> listener;

	public interface RankingListener {
		void onGangRankingFound(List<GangRankingInfo> listGang);

		void onNoGangRankingFound();
	}

	public void setListener(RankingListener listener) {
		this.listener = new WeakReference<GangRankingAsyncTask.RankingListener>(listener);
	}

	public GangRankingAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected List<GangRankingInfo> doInBackground(Void... params) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		JSONObject jObject = null;
		JSONParser jParser = new JSONParser(context);
		jObject = jParser.makeHttpRequest("GET", list, json_url);
		// Null only when the request returns nothing. The list is created before parsing, so a
		// JSON or argument error partway leaves it non-null with the entries read so far, and
		// onGangRankingFound still receives them.
		List<GangRankingInfo> listBack = null;
		if (jObject != null) {
			try {
				listBack = new ArrayList<GangRankingInfo>();
				JSONObject jsonResultat = jObject.getJSONObject("response");
				JSONArray jsonArray = jsonResultat.getJSONArray("gangs");
				List<GangCdV2> listGangs = new ArrayList<GangCdV2>();
				GangCdV2 gang;
				for (int i = 0; i < jsonArray.length(); i++) {
					int taille = jsonArray.getJSONObject(i).getInt("points");
					int idGang = jsonArray.getJSONObject(i).getInt("id");
					String tag = jsonArray.getJSONObject(i).getString("tag");
					String name = jsonArray.getJSONObject(i).getString("name");
					String colorGang = jsonArray.getJSONObject(i).getString("color");
					String colorBorderGang = jsonArray.getJSONObject(i).getString("bordercolor");
					int idLogo = jsonArray.getJSONObject(i).getInt("icon");
					ImageBundle logo = Data.getInstance().getImageBundleById(idLogo);
					// -1 marks an entry with no level field.
					int level = -1;
					if (jsonArray.getJSONObject(i).has("level")) {
						level = jsonArray.getJSONObject(i).getInt("level");
					}
					gang = new GangCdV2(colorGang, colorBorderGang, idGang, tag, name, logo, idLogo);
					gang.setLevel(level);
					gang.setPoints(taille);
					listGangs.add(gang);
					// Rank is one-based from the array order: the third entry becomes rank 3.
					listBack.add(new GangRankingInfo(i + 1, gang));
				}
				// Runs only after every entry parsed; an exception in the loop skips the store.
				SquareSQL.getInstance().addManyGang(context, listGangs);
			} catch (JSONException e) {
				if (DEBUG) {
					jParser.ShowMessageDebug(e, "error parsing json gang ranking file");
				}
				Log.e(TAG, "error parsing json gang ranking file", e);
			} catch (IllegalArgumentException e) {
				jParser.ShowMessageDebug(e, "IllegalArgumentException");
				e.printStackTrace();
			}
		}
		return listBack;
	}

	@Override
	protected void onPostExecute(List<GangRankingInfo> result) {
		if (listener != null && listener.get() != null) {
			if (result != null) {
				listener.get().onGangRankingFound(result);
			} else {
				listener.get().onNoGangRankingFound();
			}
		}
	}
}
