/*
 * Registration screen shown as a transparent, untitled dialog. Tapping the register button
 * disables it and runs a background task that reads the nickname and password, posts them with the
 * device's ANDROID_ID to the register endpoint, and turns the reply into a numeric code in
 * request_result. When the task finishes, it dismisses its progress dialog and end() acts on that
 * code. For code 0, end() saves the credentials and closes the screen; for any other code it shows
 * a toast and re-enables the button. The nickname, password and code are fields written on the
 * background thread and read by end() on the UI thread, so end() must run only after
 * doInBackground has set them.
 */
package com.dornezo.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.helpers.AndroidSystemHelper;
import com.dornezo.tasks.JSonConstants;
import com.dornezo.tasks.JSonURL;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class InscriptionDialog extends BaseDorneZoSherlockActivity {

	private Button buttonInscription , facebookButton ;
	private ImageView buttonClose;
	private EditText editTextNickname,editTextPassword;
	private SharedPreferences.Editor loginPrefsEditor;
	private String pseudoInscription, passwordInscription;

	/**
	 * Outcome code written by the task and read by end(): 0 success, 3 generic failure, 4 no
	 * reply, 5 empty field, 40 to 45 a specific server error type.
	 */
	protected int request_result = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);


		this.setContentView(R.layout.dialog_inscription);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Get the shared preferences
		SharedPreferences loginPrefs = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
		// Kept so end() can store the credentials after a successful registration.
		loginPrefsEditor = loginPrefs.edit();

		editTextNickname = (EditText) findViewById(R.id.nickname);
		editTextPassword = (EditText) findViewById(R.id.password);
		buttonInscription = (Button) findViewById(R.id.buttonInscription) ;
		facebookButton = (Button) findViewById(R.id.buttonInscriptionFacebook) ;
		buttonClose = (ImageView) findViewById(R.id.closeButton);

		TextView dividerTextLoginFacebook = (TextView) findViewById(R.id.dividerText) ;
		// The Facebook option and its divider are hidden, leaving only the nickname and password
		// form.
		dividerTextLoginFacebook.setVisibility(View.GONE);

		facebookButton.setVisibility(View.GONE);

		buttonInscription.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled so a second tap cannot start a parallel request; end() re-enables it
				// only when it shows an error.
				buttonInscription.setEnabled(false);
				new JSONRequest().execute();

			}
		});

		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}


	/**
	 * Server error type from the last reply, compared against known values to pick codes 40 to 45.
	 */
	private String errorMessage = "";
	@SuppressLint("StaticFieldLeak")
	class JSONRequest extends AsyncTask<String, String, String> {

		private ProgressDialog pDialog ;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(InscriptionDialog.this);
			pDialog.setMessage(getResources().getString(R.string.chargement_player));
			pDialog.setIndeterminate(false);
			// Not cancellable, so the user stays in the progress state until onPostExecute
			// dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}
		protected String doInBackground(String... args) {

			pseudoInscription = editTextNickname.getText().toString();
			passwordInscription = editTextPassword.getText().toString();

			// An empty nickname or password skips the request and yields code 5.
			if (passwordInscription.compareTo("") == 0 || pseudoInscription.compareTo("") == 0) {
				request_result = 5;
			} else {
				if(!pseudoInscription.matches("") && !passwordInscription.matches("")){

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					String url_post = JSonURL.register  ;

					if(InscriptionDialog.this.getApplicationContext()!=null){
						JSONParser jsonParser = new JSONParser(InscriptionDialog.this.getApplicationContext());

						String id_AndroibId = Settings.Secure.getString(InscriptionDialog.this.getContentResolver(), Settings.Secure.ANDROID_ID);
						AndroidSystemHelper.BuildUniqueIdDevice(InscriptionDialog.this.getApplicationContext());
						AndroidSystemHelper.GetFirstGoogleAccount(InscriptionDialog.this.getApplicationContext(), false);

						params.add(new BasicNameValuePair("username", pseudoInscription));
						// The nickname field is sent as both the username and the email.
						params.add(new BasicNameValuePair("email", pseudoInscription));
						params.add(new BasicNameValuePair("password", passwordInscription));
						params.add(new BasicNameValuePair(JSonConstants.phoneId, id_AndroibId));


						// A null reply maps to code 4 below.
						JSONObject json = jsonParser.makeHttpRequest("POST", params, url_post);

						if (json == null) {
							request_result = 4;
						} else {
							if (json != null) {
								try {
									// A reply counts as success only if it holds an "error" object
									// without a "type" key. A reply with no "error" object throws
									// here and becomes code 3, as does any type string not listed.
									// Example: {"error":{"type":"email_used"}} gives 42.
									JSONObject error = json.getJSONObject("error");
									if (error.has("type")) {
										errorMessage = error.getString("type");


										if (errorMessage.compareTo("username_used") == 0) {
											request_result = 40;
										} else if (errorMessage.compareTo("phone_id_used") == 0) {
											request_result = 41;
										} else if (errorMessage.compareTo("email_used") == 0) {
											request_result = 42;
										} else if (errorMessage.compareTo("godfather_notfound") == 0) {
											request_result = 43;
										} else if (errorMessage.compareTo("email_not_correct") == 0) {
											request_result = 44;
										} else if (errorMessage.compareTo("username_not_valid") == 0) {
											request_result = 45;
										} else {
											request_result = 3;
										}


									} else {
										request_result = 0;
									}

								} catch (JSONException e) {
									request_result = 3;

									e.printStackTrace();
								}

							}

						}
					}else{
						request_result = 3;
					}
				}
			}


			// The return value is not used; the outcome travels through request_result.
			return null;
		}

		protected void onPostExecute(String result) {
			if(pDialog!=null && pDialog.isShowing())
			{
				// Failures while dismissing are ignored so end() still runs.
				try{
					pDialog.dismiss();
				}
				catch(Exception e)
				{

				}
			}
			end();
		}
	}

	public void end() {



		// The resource lookups below need a context; without one nothing is shown.
		if(getBaseContext()!=null){
			String errorMess = getResources().getString(R.string.error);
			switch(request_result){
				case 1:
					errorMess += " :"+getResources().getString(R.string.error_mdp);
					break;
				case 3:
					errorMess += " : "+getResources().getString(R.string.error_quelconque);
					break;
				case 4:
					errorMess += " : "+getResources().getString(R.string.error_reseaux);
					break;
				case 5:
					errorMess += " : "+getResources().getString(R.string.error_mail_mdp);
					break;
				case 40:
					errorMess += " : "+getResources().getString(R.string.error_username_used);
					break;
				case 41:
					// Codes 41 and 42 share one message and are told apart by the digit 1 or 2
					// placed before it.
					errorMess += " : 1"+getResources().getString(R.string.error_multicompte);
					break;
				case 42:
					errorMess += " : 2"+getResources().getString(R.string.error_multicompte);
					break;
				case 43:
					errorMess += " : "+getResources().getString(R.string.error_godfather);
					break;
				case 44:
					errorMess += " : "+getResources().getString(R.string.error_email);
					break;
				case 45:
					errorMess += " : "+getResources().getString(R.string.error_username_not_valid);
					break;
				case 0:
					// Credentials are saved with commit, which writes synchronously, and
					// first_connection is flagged before the shared Player gets the same name and
					// password.
					loginPrefsEditor.putString("username",pseudoInscription);
					loginPrefsEditor.putString("password",passwordInscription);
					loginPrefsEditor.putString("first_connection", "true");
                    loginPrefsEditor.commit();
					Player.getInstance().setPassword(passwordInscription);
					Player.getInstance().setUserName(pseudoInscription);

					this.finish();
					// Emptied so the length check below shows no toast and leaves the button
					// disabled.
					errorMess = "";
					break;
			}

			// Every matched code other than 0 appends text, so each of them reaches this toast and
			// re-enables the button.
			if(errorMess.length()>1){
				buttonInscription.setEnabled(true);
				Toast.makeText(getApplicationContext(), errorMess, Toast.LENGTH_LONG).show();
			}
		}
	}

}
