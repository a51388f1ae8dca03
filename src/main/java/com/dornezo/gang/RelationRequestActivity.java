package com.dornezo.gang;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.ui.adapters.CustomAdapter;
import com.dornezo.ui.widget.ToastCd;
import com.dornezo.utils.SquareSQL;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cette classe permet de gŽrer la vue pour les demandes de relations.
 *
 */
public class RelationRequestActivity extends BaseDorneZoSherlockActivity {

	/**
	 * Log tag for this activity.
	 */
	private static final String Tag = "RelationRequestActivity";
	private ListView listView2 = null;
	/**
	 * Set by the click handlers just before JSONRequestResultGang runs, and read in its
	 * doInBackground.
	 */
	private int gang_id_listView2 = 0;
	private ArrayList<HashMap<String, String>> listItem2;
	private ActionBar mActionBar;
	/**
	 * Sent as the "state" value. "neutral" refuses a request and "alliance" accepts it.
	 */
	private String decision = "alliance"; // alliance, neutral.


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relation_request);
		//On rŽcupre l'ActionBar
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
		mActionBar.setTitle(getBaseContext().getString(R.string.diplomatie));
		// On rŽcupre le singleton joueur, qui contient l'id du joueur et du gang
		Player.getInstance();
		//On rŽcupre l'ensemble des views : listView et spinner
		listView2 = (ListView) findViewById(R.id.liste_elements_diplomatie_request);

		//Demande d'invitation vers le serveur.
		new JSONRequestShowInvit().execute();
	}

	/**
	 * Action sur le button "Refuser"
	 * @param v
	 */
	public void myClickRefuse(View v) {
		// v must lie inside a list row. Row positions match listItem2 because the adapter is built
		// from that same list.
		int pos = listView2.getPositionForView(v);
		// The id is stored as a String in the row map and parsed back here.
		gang_id_listView2 = Integer.parseInt(listItem2.get(pos).get("gang_id"));
		decision = "neutral";
		new JSONRequestResultGang().execute();
	}
	/**
	 * Action sur le button "Accepter"
	 * @param v
	 */
	public void myClick(View v) {
		int pos = listView2.getPositionForView(v);
		gang_id_listView2 = Integer.parseInt(listItem2.get(pos).get("gang_id"));
		decision = "alliance";
		new JSONRequestResultGang().execute();
	}

	/**
	 * Cette fonction est appelŽe quand l'utilisateur clique sur l'ActionBar
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle item selection
        switch (item.getItemId()) {
       	case android.R.id.home:
       		finish();
       }
       return true;
	}

	class JSONRequestShowInvit extends AsyncTask<String, String, String> {
		ArrayList<NameValuePair> params;
		private Boolean haveInvitation = false;
		private Boolean requestFailed = false;



		public JSONRequestShowInvit(){
		}

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
        	JSONParser jParser = null;
        	params = new ArrayList<NameValuePair>();
        	// Lists the relation requests received by the player's own gang.
        	String url = "gangs/" + Player.getInstance().getGangId() + "/relations/received";

            // getting JSON string from URL
            if (getApplicationContext() != null){ // empecher le crash de l'appli sur un nullpointer si on quitte l'appli pendant une requete sur un autre thread.
				jParser = new JSONParser(getApplicationContext());
				JSONObject json = jParser.makeHttpRequest("GET", params, url);
	            // Replaced on every run, so rows from an earlier load are never kept.
	            listItem2 = new ArrayList<HashMap<String, String>>(); // liste des gangs allies
	            if (json != null){ // si la requete n'est pas null
		            Log.v(Tag, "json:" + json.toString());
		            try {
		            	JSONObject response = json.getJSONObject("response");
		            	JSONObject relations = response.getJSONObject("relations");
		            	Log.v(Tag,relations.toString());
		            	JSONArray gangs = null;
						// Only the "alliance" array is read. Other relation kinds in the response
						// are ignored.
						gangs = relations.getJSONArray("alliance");

		                //CrŽation de notre base de donnŽe
		                SquareSQL.getInstance();
		                int id;
		                for(int i=0; i<gangs.length(); i++){
		                	// Becomes true only if at least one entry exists. An empty array, a
		                	// null response or a parse failure leaves it false.
		                	haveInvitation = true;
		                	JSONObject c = gangs.getJSONObject(i);
			                HashMap<String, String> map = new HashMap<String, String>();
			                id = c.getInt("id");
			                // Displayed as name[tag], for example "Foo[FOO]".
			                map.put("text_view_gang", c.getString("name")+"["+c.getString("tag")+"]");
			                map.put("gang_id", id+"");
			                listItem2.add(map);
		                }
					} catch (JSONException e) {
						// Entries parsed before the error are dropped.
						requestFailed = true;
						listItem2.clear();
						e.printStackTrace();
					} catch (IllegalArgumentException e){
						requestFailed = true;
						listItem2.clear();
						e.printStackTrace();
					}
	            } else {
	            	requestFailed = true;
	            }
            }
        	return null;
        }
        protected void onPostExecute(String file_url) {
        	//Si on n'a pas d'invitation alors on quitte l'activitŽ.
        	if (requestFailed){
				ToastCd.makeText(getBaseContext(), "Erreur de connexion au serveur.", Toast.LENGTH_LONG).show();
        	} else if (!haveInvitation){
				// A duration of 1 equals Toast.LENGTH_LONG.
				ToastCd.makeText(getBaseContext(), getString(R.string.pas_d_invitation_alliance), 1).show();
				// finish() does not return, so the adapter below is still set on the closing
				// activity.
				finish();
        	}
            CustomAdapter mAdapter2 = new CustomAdapter (
                    RelationRequestActivity.this, listItem2, R.layout.listview_gang_requests,
                    new String[] {"text_view_gang"}, new int[] {R.id.textViewPseudo});
            listView2.setAdapter(mAdapter2);
            ProgressBar progress = (ProgressBar) findViewById(R.id.progressBarLoadRequest);
            progress.setVisibility(View.INVISIBLE);
        }
	}

	class JSONRequestResultGang extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(RelationRequestActivity.this);
            pDialog.setMessage(getString(R.string.changement_des_relations));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
        	List<NameValuePair> params = new ArrayList<NameValuePair>();
        	// decision is read when the task runs, so it carries the value from the last click.
        	params.add(new BasicNameValuePair("state",decision));

        	// on rentre ici le texte destinŽ en fonction du statut utilisŽ. Le texte decision
        	String url_register = "gangs/" + gang_id_listView2 + "/relations/changeState";
        	if (getApplicationContext() != null){
        		JSONParser jsonParser = new JSONParser(getApplicationContext());
        		jsonParser.makeHttpRequest("POST", params, url_register);
        	}

        	return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
        	ToastCd.makeText(getBaseContext(), getString(R.string.changement_effectue), Toast.LENGTH_SHORT).show();
        	// The activity closes and the toast is shown after every request, whatever the server
        	// answered.
        	finish();
        	// on dismiss le dialog
            if (pDialog != null && pDialog.isShowing()) {
                // The dialog is dismissed after finish(). Any exception is ignored.
                try {
                	pDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }
	}
}
