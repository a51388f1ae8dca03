package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.typesCD.HelpCd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads every help entry from "help/traduction" and hands the list to the listener.
 */
public class GetHelpsAsyncTask extends AsyncTask<String, String, String>
{

	private static final String TAG ="GetHelpsAsyncTask";
	
	private Context context = null; 			// le context de de la vue

	private boolean success = false;

	private String url = "";

	private List<HelpCd> listHelps = null;

	public interface GetHelpsInterface
	{
		public void onLoadHelps(List<HelpCd> listHelps); 	// callback retournant la liste des aides

		public void onErrorHelps();
	}

	private WeakReference<GetHelpsInterface> Observer = null;

	public GetHelpsAsyncTask(Context context, GetHelpsInterface ghi)
	{
		this.context = context;							// on initialise le context de du fragment

		listHelps = new ArrayList<HelpCd>();

		Observer = new WeakReference<GetHelpsAsyncTask.GetHelpsInterface>(ghi);
	}

	@Override
	protected String doInBackground(String... strings)
	{

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();			// on initialise la liste de PARAMS vide
		// With a null context no request is made, and onPostExecute reports nothing either.
		if (context != null)
		{
			// Get All traductions
			url = "help/traduction";

			JSONParser jsonParser = new JSONParser(context);
			JSONObject json = jsonParser.makeHttpRequest("GET", params, url);							// on fait l'interrogation des donnees a retourner
			if (json != null)
			{
				try
				{	
					Log.v(TAG,json.toString(1));
					JSONObject js = json.getJSONObject("response");
					JSONArray jsArray = js.getJSONArray("traductions");
                    // looping through All traduction
                    for(int i = 0; i < jsArray.length(); i++)
                    {
						JSONObject c = jsArray.getJSONObject(i);
						
						System.out.println(c.toString());
						// A missing field leaves id at 0 and the strings null.
						int id = 0;
						String contentId = null;
						String title = null;
						String text = null;
						String protips = null;
						
						if(c.has("id")){
							id = c.getInt("id");
						}
						if(c.has("contentid")){
							contentId = c.getString("contentid");					
						}
						if(c.has("title")){
							title = c.getString("title");						
						}

                        if(c.has("text")){
                            text = c.getString("text");
                        }
                        if(c.has("protips")){
                            protips = c.getString("protips");
                        }

						HelpCd foundHelp = new HelpCd(id, contentId, title, text, protips);
						listHelps.add(foundHelp);
					}
                    // Set only after the whole array parsed.
                    success = true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					success = false;
				}
			} 
			
		}
		return null;
	}

	@Override
	protected void onPostExecute(String file_url)
	{
		// in UI Thread after the background is done
		GetHelpsInterface listener = Observer.get();
		if (context != null && listener != null)
		{
			// Both the context and the listener reference are checked here.
			if(success)
			{
			// on informe le fragment que ses donnees sont pretes
				listener.onLoadHelps(listHelps);
			}
			else
			{
				listener.onErrorHelps();
			}
		}
	}
}
