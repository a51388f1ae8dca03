/*
 * Lets the user edit either the gang's description or their own, chosen by the type_provenance
 * extra ("gang" or "joueur"), with limits of 2000 and 250 characters. A live counter shows what
 * remains. On validation the text is stored, for a gang also locally through SquareSQL, a progress
 * dialog opens and DescriptionJoueurAsyncTask sends it. The task answers through
 * onDescriptionJoueurSet, which returns the text as result and closes, or
 * onNoDescriptionJoueurSet, which shows an error and closes.
 */
package com.dornezo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.dornezo.compte.CompteActivity;
import com.dornezo.tasks.DescriptionJoueurAsyncTask;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.ui.widget.ToastCd;
import com.dornezo.utils.SquareSQL;
import com.lanretro.dornezo.R;

public class DescriptionActivity extends BaseDorneZoSherlockActivity implements DescriptionJoueurAsyncTask.DescriptionListener {

	protected static final String Tag = "DescriptionActivity";
	private ProgressDialog pDialog;

	private Player monPlayer = null;
	private GangCdV2 monGang=null;
	private Button buttonValider = null;
	private EditText editTexte=null;
	private TextView nombreDeCaracteresRestant=null;
	private String description=null;
	private String type=null;
	/**
	 * KEY_DESCRIPTION and EXTRA_DESCRIPTION_GANG share the key "description", so the incoming gang
	 * text and the returned result use the same extra.
	 */
	public static final String KEY_DESCRIPTION="description"; 
	public static final String EXTRA_DESCRIPTION_GANG="description";
	public static final String EXTRA_TYPE_PROVENANCE="type_provenance";
	private ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_description);

		mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.top_navigation));
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle(this.getBaseContext().getString(R.string.bouton_description));

		buttonValider = (Button) findViewById(R.id.bouton_valider);
		editTexte = (EditText) findViewById(R.id.description_texte_field);
		// The intent must carry extras with this key; if it is missing, type is null and the
		// compareTo calls below throw NullPointerException. Any other value leaves the field
		// empty, the counter unset and the button without effect.
		type = getIntent().getExtras().getString(EXTRA_TYPE_PROVENANCE);

		// on récupère de quelle fenetre on vient suivant le type
		if (type.compareTo("gang")==0){
			monPlayer = Player.getInstance();
			monGang  = SquareSQL.getInstance()
					.getGang(getApplicationContext(), monPlayer.getGangId());
			editTexte.setText(getIntent().getExtras().getString(EXTRA_DESCRIPTION_GANG));
		}else if (type.compareTo("joueur")==0){
			monPlayer = Player.getInstance();
			editTexte.setText(monPlayer.getdescription());
		}

		nombreDeCaracteresRestant = (TextView) findViewById(R.id.TextNumTexteRestant);


		if (type.compareTo("gang")==0){
			// Remaining count is limit minus length: 1995 characters shows 5/2000, and it goes
			// negative past the limit.
			nombreDeCaracteresRestant.setText((2000-editTexte.getText().toString().length())+"/2000");
		}else if (type.compareTo("joueur")==0){
			nombreDeCaracteresRestant.setText((250-editTexte.getText().toString().length())+"/250");
		}


		buttonValider.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				description = editTexte.getText().toString();

				Log.v(Tag, description);

				// Text over the limit is ignored without feedback; nothing is saved or sent.
				if (type.compareTo("gang")==0 && description.length() <= 2000){
					monGang.setDescription(description);
					monPlayer.setGangDescription(description);
					SquareSQL.getInstance()
					.updateGang(getApplicationContext(), monPlayer.getGangId(), monGang);
					// The gang is read back after the update and sent only if the stored
					// description is non-empty, so clearing it saves locally but sends nothing and
					// the screen stays open.
					monGang = SquareSQL.getInstance()
							.getGang(getApplicationContext(), monPlayer.getGangId());
					if (monGang.getDescription().length() > 0) {

						pDialog = new ProgressDialog(DescriptionActivity.this);
						pDialog.setMessage(getBaseContext().getString(R.string.patientez_svp));
						pDialog.setIndeterminate(false);
						pDialog.setCancelable(true);
						pDialog.show();

						sendDescription(type);
					}
				}else if (type.compareTo("joueur")==0){

					if( description.length() <= 250 ){
						monPlayer.setDescription(description);

						pDialog = new ProgressDialog(DescriptionActivity.this);
						pDialog.setMessage(getBaseContext().getString(R.string.patientez_svp));
						pDialog.setIndeterminate(false);
						pDialog.setCancelable(true);
						pDialog.show();
						sendDescription(type);
					}
				}

			}
		});


		editTexte.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Recomputes the counter after every edit, using the same limits as onCreate.
			public void afterTextChanged(Editable s) {
				if (type.compareTo("gang")==0){
					nombreDeCaracteresRestant.setText((2000-editTexte.getText().toString().length())+"/2000");
				}else if (type.compareTo("joueur")==0){
					nombreDeCaracteresRestant.setText((250-editTexte.getText().toString().length())+"/250");
				}
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			return true;
		}
		return true;
	}

	@Override
	public void onDescriptionJoueurSet() {
		
		// The result is set only while the progress dialog shows; since the dialog is cancelable,
		// a user who dismissed it stays on this screen when the task succeeds.
		if (pDialog != null && pDialog.isShowing())
		{   
			try{
				pDialog.dismiss();
			}catch (Exception e){}
			// Sets CompteActivity.NEED_REFRESH before finishing so that screen can reload.
			CompteActivity.NEED_REFRESH = true;
			
			Intent intentResult = new Intent();
			intentResult.putExtra(EXTRA_DESCRIPTION_GANG, editTexte.getText().toString());	
			setResult(RESULT_OK, intentResult);
			finish();
		}
	}

	/**
	 * An AsyncTask may run only once (executing it again throws IllegalStateException), so each
	 * send gets a new task.
	 */
	private void sendDescription(String type) {
		DescriptionJoueurAsyncTask task = new DescriptionJoueurAsyncTask(getApplicationContext());
		task.setListener(this);
		task.execute(type);
	}

	@Override
	public void onNoDescriptionJoueurSet() {
		if (pDialog != null && pDialog.isShowing())
		{
			try{
				pDialog.dismiss();
			}catch (Exception e){}
		}
		// Failure finishes whether or not the dialog was showing and sets no result, so the caller
		// gets RESULT_CANCELED.
		ToastCd.makeText(this.getBaseContext(), getBaseContext().getString(R.string.une_erreur_s_est_produite), Toast.LENGTH_LONG).show();
		finish();
	}
}
