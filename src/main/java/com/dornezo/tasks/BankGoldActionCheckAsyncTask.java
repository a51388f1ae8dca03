/*
 * Asks the server for the gold figures tied to a type, with a POST to useGangTresureCheck/self
 * carrying the type given to the constructor, and reports them to a weakly held listener. On
 * success, doInBackground stores ingots and totalIngots from the response into goldAmount and
 * currentbalance. On a server error, it turns the error type into a localized message in Err.
 * onPostExecute then passes those fields to the matching callback on the UI thread, and
 * unrecognized errors are also shown in debug form and reported to bugs/add.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.JSONParser;
import com.lanretro.dornezo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BankGoldActionCheckAsyncTask extends AsyncTask<String, Void, Boolean> {

	public interface BankGoldCheckTransferListener {
		public void onBankGoldCheckSuccess( String type, int amount, int balance );

		public void onBankGoldCheckFailure( String error );
	}

	private WeakReference<BankGoldCheckTransferListener>	listener;
	private String				json_url	= "";
	private String				type		= "";
	/**
	 * Message handed to onBankGoldCheckFailure; it is set only when the server reports an error or
	 * the response lacks ingots.
	 */
	private String				Err			= "";
	private int					goldAmount	= 0;
	private int					currentbalance	= 0;
	private Context				context;

	public BankGoldActionCheckAsyncTask( Context context, String type ) {

		this.context = context;
		this.type = type;
	}

	public void setListener( BankGoldCheckTransferListener listener ) {

		this.listener = new WeakReference<BankGoldCheckTransferListener>( listener );
	}

	@Override
	protected Boolean doInBackground( String... params ) {

		json_url = "useGangTresureCheck/self";

		try {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add( new BasicNameValuePair( "type", type ) );


			// Without a context no request is made and execution falls to the final return false;
			// onPostExecute then skips the callbacks as well.
			if ( context != null ) {
				JSONParser jParser = new JSONParser( context );
				JSONObject json = jParser.makeHttpRequest( "POST", parameters, json_url );
				if ( json != null ) {
					// An error object counts only when it has a "type"; otherwise the reply is
					// read as a success body.
					if ( json.has( "error" )
							&& json.getJSONObject( "error" ).has( "type" ) ) {
						// The first five codes must match exactly through compareTo; the remaining
						// ones match as substrings through contains.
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
						} else if ( Err.contains( "not_enough_gold_to_set_hq" ) ) {
							// The HQ case must stay ahead of the plain not_enough_gold test: both
							// use contains, and "not_enough_gold" is part of
							// "not_enough_gold_to_set_hq", so swapping them would give the HQ
							// error the generic gold message.
							Err = context.getString( R.string.there_must_be_50000_gold_in_bank );
						} else if ( Err.contains( "not_enough_gold" ) ) {
							Err = context.getString( R.string.not_enough_gold );
						}
						else if ( Err.contains( "building_is_under_relocate" ) ) {
							Err = context.getString( R.string.building_is_under_relocate );
						} else if ( Err.contains( "no_recruit_member_found" ) ) {
							Err = context.getString( R.string.no_recruit_member_found );
						} else {
							// Any other error type still yields a user message, and the raw reply
							// is also shown in debug form and posted to bugs/add with the endpoint
							// as title.
							Err = context.getString( R.string.unable_to_calculate_the_charges );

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
						// Every error-type path ends here with false after Err has been set.
						return false;
					} else {
						if ( json.getJSONObject( "response" ).has( "ingots" ) ) {

							// Both ingots and totalIngots must be present: a missing totalIngots
							// throws, the catch returns false, and Err keeps whatever it held.
							this.goldAmount = json.getJSONObject( "response" ).getInt(
								"ingots" );
							this.currentbalance = json.getJSONObject( "response" ).getInt(
									"totalIngots" );

							return true;
						} else {
							Err = context.getString( R.string.unable_to_calculate_the_charges );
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
			// Any exception, including a reply without "response", ends here as a failure, with
			// Err keeping whatever it held at that point.
			e.printStackTrace();
			return false;
		}
		return false;

	}

	@Override
	protected void onPostExecute( Boolean result ) {

		// Callbacks fire only when there is both a context and a live listener; the empty branches
		// below drop the result.
		if ( context != null ) {
			BankGoldCheckTransferListener target = listener != null ? listener.get() : null;
			if ( target != null ) {
				if ( result ) {
					target.onBankGoldCheckSuccess( this.type, this.goldAmount, this.currentbalance );
				} else {
					target.onBankGoldCheckFailure( this.Err );
				}

			} else {
				// happen when no listener are available
			}
		} else {
			// no context available
		}
	}

}
