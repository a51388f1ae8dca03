/*
 * Sends a rally request for one map square on a background thread and reports the outcome on the
 * main thread. setArgs must run before start: it takes the square currently selected in
 * CityMapsV2Activity, plus the area name and integer coordinates from its string arguments. run
 * marks the square as rallying and POSTs the name to a URL built from the coordinates. It records
 * the badge, rewards and men gained, then end posts to the main looper, where the square's rally
 * state is set and the listener is told of success or failure. Without a selected square, nothing
 * is sent or reported.
 */
package com.dornezo.taskrunnable;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.events.EventsManager;
import com.dornezo.map.LastAchievementOnMap;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.tasks.JSonURL;
import com.dornezo.typesCD.SquareV2Cd;

import interfaces.Interfaces;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OneClickRallyRunnable extends HandlerThread implements Runnable {

	private static final String Tag ="OneClickRallyRunnable";
	private String valeurDebug ;
	private WeakReference<Interfaces.OneClickRallyInterface> listener;
	private Context context;
	/**
	 * Men gained, as sent by the server; -2 marks a "too_soon" error that is still handled as
	 * success.
	 */
	private int nbMenWin = 0;
	private int latitude = 0;
	private int longitude = 0;
	private SquareV2Cd selectedSquare = null;
	private boolean succes = false;
	private String areaName = null;


	public OneClickRallyRunnable(String threadName, WeakReference<Interfaces.OneClickRallyInterface> listener, Context context) {
		super(threadName);
		// Copies the current referent into a new weak reference.
		this.listener = new WeakReference<Interfaces.OneClickRallyInterface>(listener.get());
		this.context = context;
	}
	/**
	 * The arguments are name, latitude and longitude in that order; fewer than three, or a
	 * coordinate that is not an integer, throws.
	 */
	public void setArgs(String ... args)
	{
		selectedSquare = CityMapsV2Activity.mSelectedSquare;
		areaName = args[0];
		latitude = Integer.parseInt(args[1]);
		longitude = Integer.parseInt(args[2]);
	}
	@Override
	public void run() {
		succes = false;
		if (selectedSquare!=null)
		{
			selectedSquare.setIsPiable(SquareV2Cd.ralliementEnum.rallieNow);
			succes = processCommand();
		}
		if(selectedSquare!=null)
		{
			end();
		}
	}

	private boolean processCommand()
	{
		boolean ret = false;
		JSONObject json = null;
		JSONObject reponse = null;
		JSONParser jsp = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", areaName+""));
		// For example, latitude 2500000 and longitude 1000000 give squares + "2500000/1000000" +
		// rally.
		String URL = JSonURL.squares + latitude +
				"/" + longitude +
				JSonURL.rally;
		jsp = new JSONParser(context);
		json = jsp.makeHttpRequest("POST" , params, URL);

		if(json != null)
		{
			if (context != null)
			{
				try{
					// A missing response becomes an empty object, so only the error branch can
					// then return true.
					reponse = json.has("response") ? json.getJSONObject("response") : new JSONObject();
					LastAchievementOnMap.getInstance().setLastBadgeWin(reponse);

					if (reponse.has("distanceRatio"))
					{
						valeurDebug = reponse.getString("distanceRatio");
					}
					if(reponse.has("reward")){
						JSONObject reward = reponse.getJSONObject("reward");
						int lingots = reward.getInt("nbLingots");
						int cash = reward.getInt("cash");
						int men = reward.getInt("nbMen");
						EventsManager.getInstance().showStepResult(lingots, cash, men);
					}

					if(reponse.has("nbMenWin"))
					{
						nbMenWin = reponse.getInt("nbMenWin");
						if (nbMenWin > 0)
						{
							// Caps the men at the maximum: with 8 men, a maximum of 10 and 5 won,
							// the count is set to 10.
							if((Player.getInstance().getNbMen() + nbMenWin) > Player.getInstance().getMaxMen()){
								Player.getInstance().setNbMen(Player.getInstance().getMaxMen());
							}else{
								Player.getInstance().setNbMen(Player.getInstance().getNbMen() + nbMenWin);
							}
						}
						// Any nbMenWin, including 0, counts as success.
						ret = true;
					}
					else if(json.has("error"))
					{
						// The error is checked only when the response has no nbMenWin.
						if(json.getJSONObject("error").has("type") && json.getJSONObject("error").getString("type").contains("too_soon"))
						{
							nbMenWin = -2;
							ret = true;
						}
					}

				}
				catch (JSONException e) {e.printStackTrace();}
			}
		}
		return ret;
	}

	private synchronized void end() {
		if(listener != null && listener.get()!= null)
		{
			new Handler(Looper.getMainLooper(), mMainCallback).sendEmptyMessage(0);
		}
	}

	private Handler.Callback mMainCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (listener ==null)
			{ return false;}
			else if(succes)
			{
				// Stored on every success, including the too_soon case.
				Player.getInstance().setTimeStampLastRally();

				// -1 maps to rallieNoMen; every other value, including -2, maps to rallieTrue.
				if (nbMenWin == -1)
				{
					selectedSquare.setIsPiable(SquareV2Cd.ralliementEnum.rallieNoMen);
				}

				else
                {
                    selectedSquare.setIsPiable(SquareV2Cd.ralliementEnum.rallieTrue);
                }

				Interfaces.OneClickRallyInterface callback = listener.get();
				if (callback != null)
				{
					callback.onSuccessOneClickRally(nbMenWin,latitude, longitude,valeurDebug);
				}

			}else
			{
				// The square's state is reset even when the listener has been collected.
				selectedSquare.setIsPiable(SquareV2Cd.ralliementEnum.rallieFalse);
				Interfaces.OneClickRallyInterface callback = listener.get();
				if (callback != null)
				{
					callback.onNoSuccessOneClickRally();
				}
			}
			return true;
		}
	};
}
