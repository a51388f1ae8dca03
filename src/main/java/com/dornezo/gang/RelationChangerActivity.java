package com.dornezo.gang;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.utils.SquareSQL;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Une classe pour gŽrer les demandes (envoi) de relation <br>
 *   => Alliance, neutre, Guerre
 *
 */
public class RelationChangerActivity extends BaseDorneZoSherlockActivity {
	
	/**
	 * Status codes used throughout: 0 ally, 2 neutral, 4 war. This keeps the status last written
	 * locally so actualiseMyStatus knows which local relation to remove.
	 */
	private int first_choice = 0; // 0 allie, 2 neutre, 4 guerre
	private RadioGroup mRadioGroup;
	private int choice = 2;     	//la bonne valeur par defaut
	private int gang_id = 0;        // le gang dont on souhaite changer ses relations
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relation_changer);
		// on rŽcupre la valeur du gang_id passŽe dans l'extra
		gang_id = getIntent().getExtras().getInt("idGang");
		
		//On rŽcupŽre nos objets graphiques
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroupDiplomatie);
		
		//Initialisation
		SquareSQL ssql = SquareSQL.getInstance();
		// Both lists come from the local base for the player's own gang. If gang_id is in both,
		// the ally test below wins.
		ArrayList<Integer> listAlliance = ssql.getIdGangAllieArrayList(getApplicationContext(), Player.getInstance().getGangId());
		ArrayList<Integer> listGuerre =  ssql.getIdGangEnemieArrayList(getApplicationContext(), Player.getInstance().getGangId());
		if (listAlliance.contains(gang_id)){
			mRadioGroup.check(R.id.radio_allie);
			choice = 0;
		}
		else if (listGuerre.contains(gang_id)) {
			mRadioGroup.check(R.id.radio_guerre);
			choice = 4;
		}
		else {
			mRadioGroup.check(R.id.radio_neutre);
			choice = 2;
		}
		// Set here to the opening status, then updated by actualiseMyStatus after each
		// local change.
		first_choice = choice;
		
		// The listener is attached only after the initial check(), so setting the opening state
		// does not fire a server request.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			
			//Gestion des onCheckedChangedListener
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
	        	// An unknown id keeps the current value, so it sends no request.
	        	int choice_temp = choice;
	        	switch(checkedId){
		        	case R.id.radio_neutre:
		        		choice_temp = 2;
		        		break;
		        	case R.id.radio_allie:
		        		choice_temp = 0;
		        		break;
		        	case R.id.radio_guerre:
		                choice_temp = 4;
		                break;
	        	}
	        	// A request is sent only on a real change. choice is updated first because the
	        	// task reads the field when it runs, not when it is launched.
	        	if (choice_temp != choice){
	        		choice = choice_temp;
	        		new JSONRequest().execute();
	        	}
	        }
		});
	}
	
	//Fonction appelŽe quand l'utilisateur clique sur l'ActionBar
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle item selection
	    	switch (item.getItemId()) {
	       	case android.R.id.home:
	       		finish();
	    }
	    return true;
	}

	/**
	 * Fonction pour actualiser la liste des (non)alliŽs localement.
	 */
	public void actualiseMyStatus() {
		SquareSQL ssql = SquareSQL.getInstance();
		// On supprime l'ennemi ou l'alliance sur la base locale si on a changŽ le statut
		if (first_choice == 0)
			ssql.removeAlly(getApplicationContext(), Player.getInstance().getGangId(), gang_id);
		else if (first_choice == 2)
			; // Dans le cas du neutre, rien a supprimer
		else if (first_choice == 4){ // 4 pour guerre
			ssql.removeEnemie(getApplicationContext(), Player.getInstance().getGangId(), gang_id);
		}
		// On ajoute l'enemi ou l'alliance sur la base locale
		if (choice == 0) // alliance
			;
		else if (choice == 2)
			;
		else if (choice == 4){ // 4 pour guerre
			// Only war is written locally. Alliance and neutral add nothing.
			ssql.addEnemies(getApplicationContext(), Player.getInstance().getGangId(), gang_id);
		}
		first_choice = choice;
	}	
	
	/**
	 * Une tache asynchrone qui va s'occuper d'effectuer les requetes JSON pour changer les relations.
	 *
	 */
	class JSONRequest extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(RelationChangerActivity.this);
            pDialog.setMessage(getString(R.string.changement_des_relations));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            JSONParser jsonParser = new JSONParser(getApplicationContext());
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // state stays empty only if choice is not 0, 2 or 4, which the listener never sets.
            String state="";
            if (choice == 0) // alliance
                state = "alliance";
            else if (choice == 2)
                state = "neutral";
            else if (choice == 4) // 4 pour guerre
                state = "war";

            params.add(new BasicNameValuePair("state",state));
            String url_register = "gangs/" + gang_id + "/relations/changeState";
            // A result is returned only when the server accepts: its "error" object has no "type".
            JSONObject json = jsonParser.makeHttpRequest("POST", params, url_register);
            try {
                if (json != null && !json.getJSONObject("error").has("type"))
                    return state;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            TextView textViewChange = (TextView) findViewById(R.id.textViewChange);

            // Only 0, 2 and 4 are ever assigned in this class. The 1 and 3 tests never match on
            // their own. A failed or refused request shows an error and changes nothing locally.
            if (file_url == null)
                textViewChange.setText(getString(R.string.une_erreur_s_est_produite));
            else if (choice == 0 || choice == 1)
                textViewChange.setText(getString(R.string.alliance_send));
            else if (choice == 2)
                textViewChange.setText(getString(R.string.neutre_send));
            else if (choice == 3 || choice ==4) // 4 pour guerre
                textViewChange.setText(getString(R.string.guerre_send));

            if (file_url != null)
                actualiseMyStatus(); // on actualise le status en local
            // on dismiss le dialog
            if (pDialog != null && pDialog.isShowing()) {
            	// Any exception from dismiss is swallowed.
            	try{
                    pDialog.dismiss();
            	} catch (Exception e){
            		//Erreur inconnue
            	}
            }
        }
	}
}
