package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.Data;
import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.model.GangRankingInfo;
import com.dornezo.model.ImageBundle;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.utils.SquareSQL;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches gangs whose name matches the given pattern. Each match becomes a GangCdV2, is cached
 * through SquareSQL, and is returned as a ranking entry in server order.
 */
public class GetGangsByNameAsyncTask extends AsyncTask<String, String, String>
{

	private static final String TAG = "GetGangByNameAsyncTask";

	private Context context = null; 			            // le context de de la vue

	private String json_url = "gangs/searchBy";		            // partie de l'URL par laquelle on join la page souhaitee

	private ArrayList<GangCdV2> neededGangsList = null;
	private ArrayList<GangRankingInfo> neededGang= null;

	/**
	 * Starts false, so a null response reports onNogangsFound.
	 */
	private boolean success = false;
	private String paternUser = "";

	public interface GetGangsByNameInterface
	{
		public void onGangsFound(ArrayList<GangRankingInfo> neededGang);				// callback retournant la liste des gangs trouves

		public void onNogangsFound();
	}

	/**
	 * A weak reference keeps a pending task from holding the listener alive.
	 */
	private WeakReference<GetGangsByNameInterface> Observer = null;

	public GetGangsByNameAsyncTask(Context context,
								   GetGangsByNameInterface listener, String paternUser2)
	{

		this.context = context;																	// on initialise le context de du fragment

		Player.getInstance(); 															// on pointe sur le singleton du joueur

		this.Observer = new WeakReference<GetGangsByNameAsyncTask.GetGangsByNameInterface>(listener);							// on initialise le callback

		neededGangsList = new ArrayList<GangCdV2>();

		neededGang = new ArrayList<GangRankingInfo>();

		paternUser = paternUser2;

	}

	@Override
	protected String doInBackground(String... args)
	{

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		// Appending "" turns a null pattern into the text "null" rather than throwing.
		params.add(new BasicNameValuePair("name", paternUser + ""));

		JSONParser jsonParser = new JSONParser(context);

		JSONObject json = jsonParser.makeHttpRequest("GET", params, json_url);					// on fait l'interrogation
		// des donnees a retourner

		if (json != null)
		{
			success = true;
			Log.v(TAG, json.toString());

			JSONObject responseElements = null;												// l'ensemble des informations de la reponse est contenue ici

			try
			{
				// la réponse est contenue au tag response
				responseElements = json.getJSONObject("response");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				success = false;
			}

			try
			{
				if (responseElements != null)
				{ // la repsonse n'est pas nulle

					if (responseElements.has("gangs"))
					{
						// on recupere le tableau de gangs
						JSONArray JSONbatiments = responseElements.getJSONArray("gangs");

						for (int i = 0; i < JSONbatiments.length(); i++)
						{

							// on recupere les elements du gang
							int idGang = JSONbatiments.getJSONObject(i).getInt("id");
							String gangTag = JSONbatiments.getJSONObject(i).getString("tag");
							String gangName = JSONbatiments.getJSONObject(i).getString("name");
							String color = JSONbatiments.getJSONObject(i).getString("color");
							String bordercolor = JSONbatiments.getJSONObject(i).getString("bordercolor");
							int idIcon = JSONbatiments.getJSONObject(i).getInt("icon");
							ImageBundle thisBundle = Data.getInstance().getImageBundleById(idIcon);

							// -1 stands for an unknown level when the server omits it.
							int level = -1; // permet de passer le
											// niveau a -1 si niveau
											// de gang inconnu
							if (JSONbatiments.getJSONObject(i).has("level"))
							{
								level = JSONbatiments.getJSONObject(i).getInt("level");
							}

							// creation du gang correspondant
							GangCdV2 neededGangv2 = new GangCdV2(color, bordercolor, idGang, gangTag, gangName,
									thisBundle, idIcon);
							neededGangv2.setLevel(level);

							// On ajoute les points
							if (JSONbatiments.getJSONObject(i).has("points"))
							{
								neededGangv2.setPoints(JSONbatiments.getJSONObject(i).getInt("points"));
							}
							// on ajoute le gang a la liste
							neededGangsList.add(neededGangv2);

							// On ajoute les gangs a la liste des gangs

							SquareSQL.getInstance().addManyGang(context, neededGangsList);

							// The rank is the position in the response array plus one, e.g. the
							// third gang gets rank 3.
							GangRankingInfo ganksFound = new GangRankingInfo(i + 1,neededGangv2);
							neededGang.add(ganksFound);
						}
					}				
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				success = false;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String file_url)
	{
		// in UI Thread after the background is done

		GetGangsByNameInterface listener = Observer.get();
		if (context != null && listener != null)
		{
			if(success)
			{
				listener.onGangsFound(neededGang);
			}
			else
			{
				listener.onNogangsFound();
			}

		}
	}
}
