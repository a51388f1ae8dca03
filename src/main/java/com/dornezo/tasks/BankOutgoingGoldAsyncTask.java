/*
 * Loads the bank's outgoing gold entries with a GET to bankOutgoing/self and delivers them to a
 * weakly held listener. On a server error, doInBackground maps the error type to a localized
 * message in Err. Otherwise it builds a BankOutgoingGoldCd from each item of response.data and
 * adds it to incomingGoldList. onPostExecute passes that list or the message to the matching
 * callback on the UI thread, and error types other than the five known ones are also shown in
 * debug form and reported to bugs/add.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;
import com.dornezo.typesCD.BankOutgoingGoldCd;
import com.lanretro.dornezo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BankOutgoingGoldAsyncTask extends AsyncTask<String, Void, Boolean> {

	public interface BankTransferListener {
		public void onBankSuccess( ArrayList<BankOutgoingGoldCd> incomingGold );
		public void onBankFailure( String error );
	}

	private WeakReference<BankTransferListener>	listener;
	private String				json_url	= "";
	private String			Err	= "";
	private Context				context;
	/**
	 * Filled in the background and passed by reference to onBankSuccess; entries added before a
	 * failure are not delivered.
	 */
	private ArrayList<BankOutgoingGoldCd> incomingGoldList;
	
	public BankOutgoingGoldAsyncTask( Context context ) {

		this.context = context;
		this.incomingGoldList = new ArrayList<BankOutgoingGoldCd>();
	}

	public void setListener( BankTransferListener listener ) {

		this.listener = new WeakReference<BankTransferListener>( listener );
	}

	@Override
	protected Boolean doInBackground( String... params ) {

		json_url = "bankOutgoing/self";

		try {
			ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();


			// A null context skips the request and ends on the final return false, and
			// onPostExecute then calls no listener.
			if ( context != null ) {
				JSONParser jParser = new JSONParser( context );
				JSONObject json = jParser.makeHttpRequest( "GET", parameters, json_url );
				if ( json != null ) {
					if ( json.has( "error" )
							&& json.getJSONObject( "error" ).has( "type" ) ) {
						// Known codes must match exactly through compareTo; anything else falls to
						// the generic branch.
						Err = json.getJSONObject( "error" ).getString( "type" );

						// ERR
						if ( Err.compareTo( "bank_doesnot_exists" ) == 0 ) {
							Err = context.getString( R.string.bank_not_found );
						} else if ( Err.compareTo( "action_forbidden" ) == 0 ) {
							Err = context.getString( R.string.min_amount_transfer );
						} else if ( Err.compareTo( "building_not_in_range" ) == 0 ) {
							Err = context.getString( R.string.not_in_range );
						} else if ( Err.compareTo( "parameters_missing" ) == 0 ) {
							Err = context.getString( R.string.invalid_amount );
						} else if ( Err.compareTo( "not_a_gang_member" ) == 0 ) {
							Err = context.getString( R.string.player_not_gang_member );
						}else {
							// Unrecognized types produce a generic message, a debug display and a
							// bugs/add report holding the endpoint and the raw reply.
							Err = context.getString( R.string.une_erreur_s_est_produite );

							JSONParser parser = new JSONParser( context );
							parser.ShowMessageDebug( new Exception( "Exception log bugs/add" ), "title : " + json_url
									+ "\n\n" + "message : " + json.toString() );
							// bugs/add
							List<NameValuePair> log = new ArrayList<NameValuePair>();
							log.add( new BasicNameValuePair( "title", "" + json_url ) );
							log.add( new BasicNameValuePair( "message", "" + json.toString() ) );
							parser.makeReportRequest( "POST", log,
									"bugs/add" );
						}
						return false;
					} else {
						if ( json.getJSONObject( "response" ).has( "data" ) ) {
							JSONArray json_list = json.getJSONObject( "response" ).getJSONArray(
								"data" );
							for ( int i = 0; i < json_list.length(); i++ ) {
							
								JSONObject tempObject = json_list.getJSONObject( i );
								// investsType and value default to 0 when missing, and the date is
								// checked with has and set empty when absent, e.g.
								// {"investsType":2,"value":500} gives type 2, no date and 500
								// gold.
								int investsType = tempObject.optInt( "investsType" );
								String date =  tempObject.has( "date" ) ? tempObject.optString( "date" ) : "";
								int outgoingGold = tempObject.optInt( "value" );
								
								BankOutgoingGoldCd incomingGoldCd = new BankOutgoingGoldCd(investsType, date, outgoingGold);
								incomingGoldList.add(incomingGoldCd);
								
							}
							
							// An empty data array still counts as success and delivers an empty
							// list.
							return true;
						} else {
							// Without a data key the task fails with Err unchanged; a missing
							// "response" instead throws into the catch.
							return false;
						}
					}
				} else {
					// happen when network is missing ( or other errors )
					// no error to display here
					return false;
				}
			}

		} catch ( Exception e ) {
			// Every exception ends as a failure without touching Err.
			e.printStackTrace();
			return false;
		}
		return false;

	}

	@Override
	protected void onPostExecute( Boolean result ) {

		// Callbacks fire only when there is both a context and a live listener; otherwise the
		// result is dropped.
		if ( context != null ) {
			BankTransferListener currentListener = listener != null ? listener.get() : null;
			if ( currentListener != null ) {
				if ( result ) {
					currentListener.onBankSuccess(this.incomingGoldList);
				} else {
					currentListener.onBankFailure(this.Err);
				}

			} else {
				// happen when no listener are available
			}
		} else {
			// no context available
		}

	}
	


}
