/*
 * Lets a player attach an email and a new password to their account through a screen styled as a
 * dialog. Tapping the validate button disables it and runs JSONRequest. onPreExecute shows a
 * blocking progress dialog and copies the three fields; doInBackground validates them, posts a
 * change-password request and encodes the outcome as an integer in request_result; onPostExecute
 * dismisses the dialog and calls end. end turns that code into either a saved password and a
 * closed screen, or an error toast that re-enables the button.
 */
package com.dornezo.dialog;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.helpers.AndroidSystemHelper;
import com.dornezo.tasks.JSonConstants;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountBackupDialog extends BaseDorneZoSherlockActivity {
	/**
	 * These values are copied on the UI thread in onPreExecute, so the background thread never
	 * reads the EditText views.
	 */
	private String mailInscription, passwordInscription, passwordValidInscription;
	 EditText editTextMail, editTextPassword, editTextPasswordValid;
	 private Button buttonValid, facebookButton;
	 /**
	  * Outcome code shared between the background step and end: 0 success, 1 password mismatch, 3
	  * generic error, 4 no response, 5 empty field, 40 to 45 server error types.
	  */
	 protected int	request_result = 0;
	 private ImageView buttonClose;
	 private String errorMessage = "";
		/**
		 * Editor for the private loginPrefs store; end writes the new password here after a
		 * success.
		 */
		private SharedPreferences.Editor	loginPrefsEditor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, which is needed for the window feature to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_account_backup);
	    // A transparent window background lets only the layout's own frame show, so the screen
	    // looks like a dialog.
	    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	  
		editTextPassword = (EditText) findViewById(R.id.passwordInscription);
		editTextPasswordValid = (EditText) findViewById(R.id.passwordValidInscription);
		editTextMail= (EditText) findViewById(R.id.mailInscription);
    	SharedPreferences userPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
		loginPrefsEditor = userPrefs.edit();
		
		buttonClose = (ImageView) findViewById(R.id.closeButton);
		buttonValid = (Button) findViewById(R.id.buttonValid);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		facebookButton = (Button) findViewById(R.id.buttonInscriptionFacebook);
		facebookButton.setVisibility(View.GONE);
		
		buttonValid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled so a second request cannot start while one runs; end re-enables it only
				// when an error toast is shown.
				buttonValid.setEnabled(false);
				new JSONRequest().execute();
			}
		});
		
	}
	
	 class JSONRequest extends AsyncTask<String, String, String> {
     	
        private ProgressDialog pDialog;
        
         /**
          * Before starting background thread
          * Show Progress Dialog
          * */
         @Override
         protected void onPreExecute() {
             super.onPreExecute();
             pDialog = new ProgressDialog(AccountBackupDialog.this);
             pDialog.setMessage(getResources().getString(R.string.chargement_player));
             pDialog.setIndeterminate(false);
             // Not cancelable, so the user waits until the request finishes.
             pDialog.setCancelable(false);
             pDialog.show();
             mailInscription = editTextMail.getText().toString();
             passwordInscription = editTextPassword.getText().toString();
             passwordValidInscription = editTextPasswordValid.getText().toString();
         }
         
         @Override
         protected String doInBackground(String... arg0) {		                
         	// Any empty field yields code 5 without any network call.
         	if(passwordInscription.compareTo("")==0 || mailInscription.compareTo("")==0 ||  passwordValidInscription.compareTo("")==0){
        		request_result = 5;
        	}else if(!mailInscription.matches("") && !passwordInscription.matches("") && !passwordValidInscription.matches("")){
        		// The two passwords must match exactly, otherwise the code is 1.
        		if(passwordInscription.equals(passwordValidInscription)){
	        		 //Building Parameters
	             	List<NameValuePair> params = new ArrayList<NameValuePair>();
	             	if(getApplicationContext() != null){
		             	JSONParser jParser = new JSONParser(getApplicationContext());
		             	// The current password held by Player is sent as oldPassword, alongside
		             	// the new password and the email.
		             	params.add(new BasicNameValuePair("oldPassword",Player.getInstance().getPassword()));
		             	params.add(new BasicNameValuePair("newPassword",passwordInscription));
		             	params.add(new BasicNameValuePair("email",mailInscription));
		             	// Three device identifiers go along with the credentials: ANDROID_ID, an
		             	// id built by the helper, and the first Google account.
		             	String phoneId = Settings.Secure.getString(AccountBackupDialog.this.getContentResolver(), Settings.Secure.ANDROID_ID);
		     			String otherphoneId = AndroidSystemHelper.BuildUniqueIdDevice(getApplicationContext());
		     			String googleAccount =  AndroidSystemHelper.GetFirstGoogleAccount(getApplicationContext(), false);
		     			params.add(new BasicNameValuePair(JSonConstants.phoneId,phoneId));
		     			params.add(new BasicNameValuePair(JSonConstants.otherdeviceid,otherphoneId));
		     			params.add(new BasicNameValuePair(JSonConstants.googleAccount,googleAccount));
		     			
		             	JSONObject result;			             	
		             	result = jParser.makeHttpRequest("POST", params, "players/self/changePassword");
		 				
						// A null result from makeHttpRequest is treated as a network failure, code
						// 4.
						if(result == null){
							request_result = 4;
			 			}else if (result != null) {
			 				try {
			 					Log.v("account_backup", result.toString());
								// getJSONObject throws JSONException when the response has no
								// error object, which lands in code 3; an error object without a
								// type counts as success.
								JSONObject error = result.getJSONObject("error");
								if(error.has("type")) {
									errorMessage = error.getString("type");
									// Known server error types map to codes 40 to 45; any other
									// type becomes 3.
									if(errorMessage.compareTo("username_used")==0){
										request_result = 40;
									}else if(errorMessage.compareTo("phone_id_used")==0){
										request_result = 41;
									}else if(errorMessage.compareTo("email_used")==0){
										request_result = 42;
									}else if(errorMessage.compareTo("godfather_notfound")==0){
										request_result = 43;
									}else if(errorMessage.compareTo("email_not_correct")==0){
										request_result = 44;
									}else if(errorMessage.compareTo("username_not_valid")==0){
										request_result = 45;
									}else{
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
	             	} else {
	             		// Without an application context no request can be built, so this is
	             		// reported as code 3.
	             		request_result = 3;
	             	}
        		}else{
        			request_result = 1;
        		}
        		}

     		// The return value is not used; onPostExecute reads request_result instead.
     		return null;
         }  
         
	        /**
	          * After completing background task
	          * Dismiss the progress dialog **/
	         
	         @Override
	         protected void onPostExecute(String file_url) {
	             // Dismiss the progress dialog
	             if (pDialog != null && pDialog.isShowing()) {
	            	 // Dismissing can throw if the activity window is already gone; the exception
	            	 // is ignored so end still runs.
	            	 try {
	            		 pDialog.dismiss();
	            	 } catch (Exception e) {
	            		 
	            	 }
	             }           
	             end();
	         }
	 }
	 
	 public void end(){
		 // Skipped when the base context is gone, since the messages need resources.
		 if(getBaseContext() != null){
		String text = getResources().getString(R.string.error);
			switch(request_result){
			// Success saves the password to Player and to loginPrefs, closes the screen, and
			// clears text so no toast appears.
			case 0 :
				Player.getInstance().setPassword(passwordInscription);
				loginPrefsEditor.putString("password", passwordInscription);
				loginPrefsEditor.commit();
				this.finish();
			 text = "";
				break;
			case 1 : 
				text += " :"+getResources().getString(R.string.error_mdp);
				break;
			case 3 : 
				text += " : "+getResources().getString(R.string.error_quelconque);
				break;
			case 4 : 
				text += " : "+getResources().getString(R.string.error_reseaux);
				break;
			case 5 : 
				text += " : "+getResources().getString(R.string.error_mail_mdp);
				break;
			case 40 : 
				text += " : "+getResources().getString(R.string.error_username_used);
				break;
			case 41 : 
				text += " : "+getResources().getString(R.string.error_multicompte);
				break;
			case 42 : 
				text += " : "+getResources().getString(R.string.error_email_used);
				break;
			case 43 : 
				text += " : "+getResources().getString(R.string.error_godfather);
				break;
			case 44 : 
				text += " : "+getResources().getString(R.string.error_email);
				break;
			case 45 : 
				text += " : "+getResources().getString(R.string.error_username_not_valid);
				// Code 45 also closes the screen, but its toast is still shown.
				this.finish();
				break;
			default:
				break;
			}
			// Every non-empty message is shown as a toast and re-enables the button so the user
			// can retry; for example code 4 shows the error string, " : " and the network message.
			if(text.length()>1){
				 ToastCd.makeText(getApplicationContext(), text, Toast.LENGTH_LONG, ToastCd.OFFSET_Y_HIGH).show();
				 buttonValid.setEnabled(true);
			 }
		 }
	 }
	

}
