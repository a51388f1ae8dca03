/*
 * Lets the player switch location hiding on or off behind confirmation dialogs and sends the
 * change to the server. onCreate shows a single checkbox row whose value comes from the Player
 * singleton. OnClickHandler asks for two confirmations when the box is checked and one when it is
 * cleared. Cancelling restores the box, and confirming starts JSONRequestUpdateHiddenLoc. That
 * task posts the inverse of the stored flag, updates Player from the response, shows a toast for
 * the outcome and closes the screen.
 */
package com.dornezo.parametres;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.ui.adapters.NotifParamAdapter;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityParamsActivity extends BaseDorneZoSherlockActivity {
	
	private ActionBar mActionBar;
	private ListView securityParamlistListView;
	private ArrayList<HashMap<String, String>> listItem;
	private NotifParamAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_security_params);
        
        //DEBUT Actionbar
 		mActionBar = getSupportActionBar();
 		mActionBar.setDisplayHomeAsUpEnabled(true);
 		mActionBar.setBackgroundDrawable(getResources().getDrawable(
 				R.drawable.top_navigation));
 		mActionBar.setTitle(getBaseContext().getString(R.string.compte));
 		//FIN Actionbar
 		
 		securityParamlistListView = (ListView) findViewById(R.id.liste_elements);

 		listItem = new ArrayList<>();

        // The only row. Its notif_code is what OnClickHandler checks before acting.
        HashMap<String, String> map = new HashMap<>();
		map.put("notif_name", getString(R.string.masquer_ma_position));
		map.put("notif_value", Player.getInstance().getIsLocationHidden().toString());
		map.put("notif_code","hiddenLocation");
		listItem.add(map);

		adapter = new NotifParamAdapter(this, 0);
 		
 		 securityParamlistListView = (ListView) findViewById(R.id.liste_elements);
         securityParamlistListView.setAdapter(adapter);


	    // Chargement des données dans l'adapter
     	adapter.addAll(listItem);

	}

	/**
	 * v must be a CheckBox inside a list row. getPositionForView maps it back to a row index,
	 * which selects the map in listItem. The box already shows its new state here, so checked
	 * means the user asks to hide the location.
	 */
	public void OnClickHandler(View v) {

		final CheckBox cb = (CheckBox) v;
		final int position = securityParamlistListView.getPositionForView(v);
		if(listItem.get(position).get("notif_code").compareTo("hiddenLocation")==0){	
				
			// Hiding needs two confirmations. The positive button of the first dialog opens the
			// second, and only the second sends the request.
			if(cb.isChecked()==true){
			AlertDialog alertDialog = new AlertDialog.Builder(SecurityParamsActivity.this).create();
			// Setting Dialog Title
			alertDialog.setTitle(getString(R.string.avertissement_));
			// Setting Dialog Message
			alertDialog.setMessage(getString(R.string.attention_vous_tes_sur_l)+getString(R.string.voulez_vous_vraiment_masquer_votre_position_));

			// Setting OK Button: asks a second confirmation
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.confirmer), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AlertDialog alertDialog2 = new AlertDialog.Builder(SecurityParamsActivity.this).create();
					// Setting Dialog Title
					alertDialog2.setTitle(getString(R.string.vraiment_sur) + "?");
					// Setting Dialog Message
					alertDialog2.setMessage(getString(R.string.string_vraiment_sur));

					// Setting OK Button
					alertDialog2.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.confirmer), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new JSONRequestUpdateHiddenLoc().execute();
						}
					});

					// Setting Negative "NO" Button
					alertDialog2.setButton(AlertDialog.BUTTON_NEGATIVE,
							getString(R.string.annuler), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The box is checked at this point, so negating it clears it
									// and undoes the click.
									cb.setChecked(!cb.isChecked());

								}
							});

					// Showing Alert Message
					alertDialog2.show();
				}
			});

			// Setting Negative "NO" Button
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
					getString(R.string.annuler), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							cb.setChecked(!cb.isChecked());

						}
					});

			// Showing Alert Message
			alertDialog.show();
				
			}
			else{
                // Clearing the box needs one confirmation. Cancelling sets it checked again.
                AlertDialog alertDialog = new AlertDialog.Builder(SecurityParamsActivity.this).create();
                // Setting Dialog Title
                alertDialog.setTitle(getString(R.string.avertissement_));
                // Setting Dialog Message
                alertDialog.setMessage(getString(R.string.attention_e1));

                // Setting OK Button
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.confirmer), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The request ignores the checkbox state and sends the opposite of the
                        // value held in Player.
                        new JSONRequestUpdateHiddenLoc().execute();



                    }
                });

                // Setting Negative "NO" Button
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                        getString(R.string.annuler), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                cb.setChecked(true);

                            }
                        });

                // Showing Alert Message
                alertDialog.show();
			}
		}
	}


    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Home closes the screen. True is returned for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
    			finish();
            	break;
        }
        return true;
    }

	class JSONRequestUpdateHiddenLoc extends AsyncTask<String, String, String> {

		private static final String Tag = "JSONRequestUpdateHiddenLoc-Security Params";
		/**
		 * succed means the date part of the response was handled. isSuccess means the stored
		 * hidden flag actually changed. boolDebut keeps the flag as it was before the request.
		 */
		private Boolean succed = false;
		private ProgressDialog pDialog;
		private Boolean isSuccess = false;
		private Boolean boolDebut = false;
		private String dateMessageFormatted = null;
		
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Being cancelable, the dialog can be dismissed with the back key. That does not stop
			// the background task.
			pDialog = new ProgressDialog(SecurityParamsActivity.this);
			pDialog.setMessage(SecurityParamsActivity.this.getString(R.string.v_rification_));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		protected String doInBackground(String... params) {

			// Building Parameters
        List<NameValuePair> param = new ArrayList<>();
        // Requests a toggle: if Player says hidden is true, "false" is posted, and the other way
        // round.
        param.add(new BasicNameValuePair("locationHidden", 
                        Boolean.toString(!Player.getInstance().getIsLocationHidden())));
		
			// Captured before the response overwrites Player, so the old and new values can be
			// compared.
			boolDebut = Player.getInstance().getIsLocationHidden();
			// sending modified data through http request
			if(getApplicationContext() != null) {
				JSONParser jsonParser = new JSONParser(getApplicationContext());
				JSONObject json = jsonParser.makeHttpRequest("POST",
						param, "players/self/edit");
				
				if(json!=null){
                    try {
                        JSONObject JSONresponse = json.getJSONObject("response");
                        // If the response has a player object with locationhidden, Player takes
                        // that value; otherwise the flag is forced to false. In both branches
                        // isSuccess is set only when the result differs from boolDebut. For
                        // example, an old value of true and a response without the field gives
                        // false, which counts as a change.
                        if(JSONresponse.has("player") && JSONresponse.getJSONObject("player").has("locationhidden")) {
                            Player.getInstance().setIsLocationHidden(JSONresponse.getJSONObject("player").getBoolean("locationhidden"));
                            if (boolDebut != Player.getInstance().getIsLocationHidden()) {
                                isSuccess = true;
                            }
                        }
                        else{
                            Player.getInstance().setIsLocationHidden(false);

                            if (boolDebut != Player.getInstance().getIsLocationHidden()) {
                                isSuccess = true;
                            }


                        }

                        if(JSONresponse.has("player") && JSONresponse.getJSONObject("player").has("datelocationhidden")) {
                            String dateMessage = JSONresponse.getJSONObject("player").getString("datelocationhidden");


                            // Expects the literal CET between the date and the time. The text is
                            // parsed in CET and formatted in the device's default time zone.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
                            sdf.setTimeZone(TimeZone.getTimeZone("CET"));

                            // No time zone is set on this formatter, so the date is shown in the
                            // device's default zone.
                            SimpleDateFormat sdfDest = new SimpleDateFormat("dd/MM/yyyy, HH:mm");

                            try {
                                Date date = sdf.parse(dateMessage);

                                dateMessageFormatted = sdfDest.format(date);
                                // succed becomes true only when the date parses. A response
                                // without the date field also counts as success, while a parse
                                // failure leaves succed false.
                                succed = true;

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        else{
                            succed = true;


                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
					
				}
			}

			
			return null;
		}

		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			// The dialog may already be gone, for instance after the user cancelled it. Any error
			// from dismissing it is ignored.
			if (pDialog != null && pDialog.isShowing()) {
				try {
					pDialog.dismiss();
				} catch (Exception e) {
				}
			}
			// When the flag did not change, a long toast shows a fixed text followed by
			// dateMessageFormatted, which is the text "null" if no date was parsed. Otherwise
			// succed chooses between the success and error messages.
			if(isSuccess == false) {
				ToastCd.makeText(getBaseContext(), "2131624360" + dateMessageFormatted, Toast.LENGTH_LONG).show();
			}
			else  if(succed==true) {
				ToastCd.makeText(getBaseContext(), R.string.le_changement_a_t_correctement_effectu_, Toast.LENGTH_SHORT).show();
			}
			else{
				ToastCd.makeText(getBaseContext(), R.string.une_erreur_s_est_produite, Toast.LENGTH_SHORT).show();
			}
			// The screen closes after every request, whatever the outcome.
			finish();

		}
	}

}
