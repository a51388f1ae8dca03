/*
 * Asks the server to collect a radius mission for a list of squares at a given level and tells a
 * weakly held listener whether it worked. doInBackground posts squareid and level to a path built
 * from latitude and longitude. It marks success only when the reply has response.ok, and otherwise
 * turns error.type into localized text. onPostExecute, on the main thread, calls the success or
 * failure method, provided the context and the listener are still present.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.lanretro.dornezo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectRadiusMissionAsyncTask extends AsyncTask<String, String, String>
{

	private static final String Tag = "SetRadiusMissionAsync";
	private WeakReference<CollectRadiusMissionListener> listener;
	private Player playerClass;
	private Context context = null;
	/**
	 * Written on the worker thread and read in onPostExecute. A null reply, or one with neither
	 * response.ok nor error.type, leaves it false.
	 */
	private boolean sucess = false;
	/**
	 * Failure text for the listener; it stays empty unless the reply carried error.type.
	 */
	private String Err = "";
	
	String squareIds;
    String type;
    String level;
    String latitude;
    String longitude;
    
    /**
     * latitude and longitude become decimal strings for the path, e.g. 48 and 2 give
     * squares/48/2/collectRadiusMission.
     */
    public  CollectRadiusMissionAsyncTask(Context mContext, String squareIds , String level, int latitude, int longitude,CollectRadiusMissionListener listener) {
        
    	this.context = mContext;
    	this.squareIds    = squareIds;
    	this.level        = String.valueOf(level);
        this.latitude     = String.valueOf(latitude); 
        this.longitude    = String.valueOf(longitude);
        this.Err          = "";
        this.listener = new WeakReference<CollectRadiusMissionListener>(listener);
    }       

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // Paired with the " 2 " entry in onPostExecute, so the two timestamps bracket the
            // request.
            Log.e("collectMissionOverlay"," 1  "+System.currentTimeMillis());
        }
 
        /**
         * Collects the radius mission on the server
         * */
        @Override
		protected String doInBackground(String... args) {
        	
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
          
            playerClass = Player.getInstance();
            String url = "squares/"+latitude + "/" + longitude+"/collectRadiusMission" ;
            
            params.add(new BasicNameValuePair("squareid", squareIds));
            params.add(new BasicNameValuePair("level", level));

			JSONParser jsonParser = new JSONParser(context);
			JSONObject json = jsonParser.makeHttpRequest("POST", params, url);
            
          
            if(json != null) 
		{
			Log.v(Tag, json.toString());
		}
          
            if (json != null)
            {
            	try 
            	{
            		// if there is an error
            		if(json.has("error") && json.getJSONObject("error").has("type"))
            		{
            			sucess = false;
            		
            			// not_enough_lingots and mission_not_collected each get a dedicated
            			// message; every other type gets the generic error string and a bug
            			// report.
            			Err = json.getJSONObject("error").getString("type");
            			
            			if(Err.compareTo("not_enough_lingots")==0)
            			{
            				Err = context
							.getString(R.string.not_enought_ingots);
            			}
            			else if(Err.compareTo("mission_not_collected")==0)
                    	{
                    		Err = context.getString(R.string.missions_collect_too_much_ressources);
                    	}
            			else
            			{
            				Err = context.getString(R.string.une_erreur_s_est_produite);
            				
            				// The url and the raw reply go to ShowMessageDebug and are also posted
            				// as title and message to bugs/add.
            				JSONParser jsonDebug = new JSONParser(context);
            	    		jsonDebug.ShowMessageDebug(new Exception("Exception log bugs/add"), "title : "+url+"\n\nmessage : "+json.toString());
            	    		List<NameValuePair> params3 = new ArrayList<NameValuePair>();
            	    		params3.add(new BasicNameValuePair("title", ""+url));
            	    		params3.add(new BasicNameValuePair("message", ""+json.toString()));
            	    		jsonDebug.makeReportRequest("POST", params3, "bugs/add");
            				
            			}
            			
            			
            		}
            		// else the collect is confirmed
            		else if (json.has("response") && json.getJSONObject("response").has("ok"))
                	{
            			// Only the presence of response.ok matters; its value is never read.
            			sucess = true;
            		
                	
                	}
                 } 
                catch (JSONException e) 
                {
            		e.printStackTrace();
            	}
            	 
            }

            // Results travel through fields rather than the return value, which is always null.
            return null;
        }
 
        @Override
		protected void onPostExecute(String file_url) 
		{
        	
        		
        	Log.e("collectMissionOverlay"," 2 "+System.currentTimeMillis());
        		
    		// Read once into a local, so the null check and the callback use the same reference
    		// even if the listener is collected in between.
    		CollectRadiusMissionListener l = listener.get();
    		if(context != null && l != null)
    		{  
	    		if(sucess)
	    		{
	    			l.onCollectRadiusMissionSuccessAsyncTask();
	    		}
	    		else
	    		{
	    			l.onCollectRadiusMissionFailureAsyncTask(Err);
	    		}
    		}
	   
            
        }


	/**
	 * Class to notif the Activity that called the thread
	 *
	 */
	public interface CollectRadiusMissionListener
	{
		/**
		 * Method called if collecting the radius mission succeeds
		 */
		void onCollectRadiusMissionSuccessAsyncTask();
		
		/**
		 * called when collecting the radius mission fails
		 */
		void onCollectRadiusMissionFailureAsyncTask(String Error);
	}
}
