/*
 * Asks the server to destroy a gang building and then brings local state in line with the result.
 * The building id comes from the first execute argument, while the building type given to the
 * constructor decides which Player build permission is restored on success. onPostExecute first
 * notifies the listener, then either clears the building from the map's selected square or shows
 * the parser's error message as a toast.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.ui.widget.ToastCd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DestroyGangBuildingAsyncTask extends AsyncTask<String, String, String> {

	private Context context;
	private WeakReference<DestroyCompleteInterface> listener;
	private boolean succeed = false;
	/**
	 * Compared only against "mansion" and "casino"; any other value restores no build permission.
	 */
	private String buildingType = "";


	public DestroyGangBuildingAsyncTask(Context context, String buildingType, DestroyCompleteInterface dci) {
		this.context = context;
		this.buildingType = buildingType;
		this.listener = new WeakReference<DestroyCompleteInterface>(dci);
	}

	@Override
	protected String doInBackground(String... args) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("buildingId", args[0]));
		if(context == null) return null;
		if(context.getApplicationContext() == null) return null;
		JSONParser jParser = new JSONParser(context);
		try {
			JSONObject json = jParser.makeHttpRequest("POST", params, "gangs/self/building/destroy");
			Log.v("DestroyGangBuildingAsyncTask", json+"");
			// Success is judged by the parser's error message being empty after the request, not
			// by the reply's contents.
			if(jParser.errorMessage.equals(""))
			{
				succeed = true;
			}
			else
			{
				succeed = false;
			}
		} catch(Exception e){
			jParser.ShowMessageDebug(e, "Exception");
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String jsonObject) {

		DestroyCompleteInterface dci = listener.get();
		// The listener hears about completion whether or not the destroy succeeded.
		if(dci != null) dci.onDestroyFinish();
		if(succeed)
		{
			if(buildingType.equals("mansion"))
			{
				Player.getInstance().setCanBuildMansion(true);
			}
			else if(buildingType.equals("casino"))
			{
				Player.getInstance().setCanBuildCasino(true);
			}
			// The map activity's static selected square is null when none is selected; both
			// updates are then skipped.
			if(CityMapsV2Activity.mSelectedSquare != null)
			{
				CityMapsV2Activity.mSelectedSquare.removeGangBuildingForSelf();
				CityMapsV2Activity.mSelectedSquare.setGangBuilding(false);
			}
		}
		else
		{
			// Shows the same static message that doInBackground checked.
			ToastCd.makeText(context, JSONParser.errorMessage, Toast.LENGTH_SHORT,ToastCd.OFFSET_Y_LOW).show();
		}
	}

	public interface DestroyCompleteInterface
	{
		public void onDestroyFinish();
	}
}
