/*
 * Asks the server whether a radius mission can run for a list of squares at a given type and
 * level, then reports the outcome to a weakly held listener on the main thread. The constructor
 * turns the numeric arguments into strings for the request. doInBackground posts squareid, type
 * and level to a path built from latitude and longitude. From the reply it records either
 * localized error text or the level, square total and gold total. onPostExecute reads those fields
 * after the background step and calls the success or failure method, chosen by the success flag.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.enums.EnumRadiusMission;
import com.lanretro.dornezo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckRadiusMissionAsyncTask extends AsyncTask<String, String, String>
{

	private static final String Tag = "CheckRadiusMissionTask";
	
	/**
	 * Held weakly so a pending request does not keep the listener alive; get() returns null once
	 * the listener has been collected.
	 */
	private WeakReference<CheckRadiusMissionListener> listener ;
	private Player playerClass;
	private Context context = null;
	/**
	 * Written on the worker thread in doInBackground and read in onPostExecute. It becomes true
	 * only when the reply carries response.success, so a null reply or a parse error ends as
	 * failure.
	 */
	private boolean sucess = false;
	/**
	 * User-facing error text handed to the failure callback. It starts empty, so a null reply, or
	 * one with neither error.type nor response.success, reports an empty message.
	 */
	private String Err = "";
	
	/**
	 * Filled from the reply's totalsquare key; optString yields an empty string when the key is
	 * missing, and totalGold below works the same way.
	 */
	private String totalSquare;
	private String totalGold;
	String squareIds;
    String type;
    String level;
    String latitude;
    String longitude;
    
    /**
     * Integer arguments are stored as decimal strings, e.g. type 2 becomes "2", because the URL
     * path and request parameters are built from strings; type is parsed back to an int in
     * onPostExecute.
     */
    public  CheckRadiusMissionAsyncTask(Context mContext, String squareIds , int type , int level, int latitude, int longitude,CheckRadiusMissionListener listener) {
        
    	this.context = mContext;
    	this.squareIds    = squareIds;
        this.type         = String.valueOf(type);
    	this.level        = String.valueOf(level);
        this.latitude     = String.valueOf(latitude); 
        this.longitude    = String.valueOf(longitude);
		this.listener = new WeakReference<CheckRadiusMissionListener>(listener);
    }
       

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // Paired with the " 2 " entry in onPostExecute, so the two timestamps bracket the
            // request.
            Log.e("checkMissionOverlay"," 1  "+System.currentTimeMillis());
        }
 
        /**
         * Checks the radius mission on the server
         * */
        protected String doInBackground(String... args) {
        	
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
          
            playerClass = Player.getInstance();
            // Path example: latitude 48 and longitude 2 give squares/48/2/checkRadiusMission.
            String url = "squares/"+latitude + "/" + longitude+"/checkRadiusMission" ;
            
            params.add(new BasicNameValuePair("squareid", squareIds));
            params.add(new BasicNameValuePair("type", type));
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
            		
            			// A recognised error type is mapped to its own message; any other type
            			// gets the generic error string and is also sent as a bug report.
            			Err = json.getJSONObject("error").getString("type");
            			if(Err.compareTo("square_notfound")==0)
            			{
            				Err = context.getString(R.string.no_square_error_msg);
            			}
            			else if(Err.compareTo("lower_level_radius_mission_active")==0)
            			{
            				Err = context.getString(R.string.lower_lvl_mission_active);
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
            		// else read the mission data
            		else if (json.has("response") && json.getJSONObject("response").has("success"))
                	{
            			JSONObject jsonObject = json.getJSONObject("response").getJSONObject("success");
            			// The server's level replaces the requested one, and it is what the
            			// success callback receives as its status argument.
            			this.level                  	 = jsonObject.optString("level");
            			this.totalSquare                 = jsonObject.optString("totalsquare");
            			this.totalGold                   = jsonObject.optString("totalgold");
            			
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
 
        protected void onPostExecute(String file_url) 
		{
        	
        	try 
        	{
        		Log.e("checkMissionOverlay"," 2 "+System.currentTimeMillis());
        		
        		// Callbacks run only when a context was supplied; an exception thrown during the
        		// listener call is caught and printed below.
        		if(context != null)
        		{  
        			 
        	    	if(sucess)
        			{
	        			// type came from an int, so parseInt recovers it exactly before the
	        			// EnumRadiusMission.fromInteger lookup.
	        			listener.get().onCheckRadiusMissionSuccessAsyncTask(EnumRadiusMission.fromInteger(Integer.parseInt(this.type)), this.level,  this.totalSquare,  this.totalGold);
        			}
	        		else
	        		{
	        			listener.get().onCheckRadiusMissionFailureAsyncTask(Err);
	        		}
        		} 
	    		
        	} 
        	catch (Exception e) 
        	{
        		e.printStackTrace();
        	}
            
        }

		/**
		 * Listener notified of the result of the radius mission check
		 *
		 */
		public interface CheckRadiusMissionListener
		{
			/**
			 * status receives the level string from the reply; totalsquare and totalgold are empty
			 * strings when the reply omits them.
			 */
			void onCheckRadiusMissionSuccessAsyncTask(EnumRadiusMission collectedMission, String status,String totalsquare, String totalgold);

			void onCheckRadiusMissionFailureAsyncTask(String error);
		}
}
