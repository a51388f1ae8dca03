/*
 * Sign-up screen that checks the password, its confirmation and the email locally, then posts them
 * with the nickname to the server and turns the reply into a numeric result. A click on the
 * validate button runs isValid, normalizes the nickname, disables the button and starts a
 * JSONRequest task. onPreExecute copies the view values into fields, doInBackground sends the
 * request and sets request_result, and onPostExecute hands over to end(). end() shows an error
 * toast, or on 0 opens the success dialog, whose confirm and cancel callbacks open MainActivity.
 * The button is re-enabled only when an error toast is shown.
 */
package com.dornezo.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.JSONParser;
import com.dornezo.MainActivity;
import com.dornezo.helpers.AndroidSystemHelper;
import com.dornezo.tasks.JSonConstants;
import com.dornezo.utils.IConfirmationDialogOk;
import com.flurry.android.FlurryAgent;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Activity asking user to sign up
 */
public class ChooseNicknameDialog extends BaseDorneZoSherlockActivity implements IConfirmationDialogOk {

    /**
     * Minimum length of the password users register with.
     */
    public static final int PASSWORD_MAX_LENGHT = 6;

    private CheckBox checkBoxGodfather;
    private Button buttonValid;
    private ImageView buttonClose;
    /**
     * Shown only while checkBoxGodfather is checked; its text becomes the optional godfatherName
     * sent with the request.
     */
    private TextView godfatherTextview;
    private TextView nicknameTextview;
    private EditText passwordEditText;
    private EditText passwordConfEditText;
    private EditText emailEditText;

    /**
     * Outcome code of the last sign-up attempt, written in doInBackground and read by end(): 0
     * success, 3 generic error, 4 no reply, -185 app version rejected, 40 to 45 specific server
     * error types. It starts at 0 and is not reset between attempts.
     */
    protected int request_result = 0;

    /**
     * These values are copied from the views in onPreExecute so the background thread works on
     * plain strings and does not touch views; pseudoInscription is set by the click handler
     * instead.
     */
    String parrainInscription;
    private String pseudoInscription;
    private String password;
    private String passwordConf;
    private String email;
    /**
     * Last error type string read from a server reply.
     */
    private String errorMessage = "";

    /**
     * Editor on the private loginPrefs store; commit() writes synchronously and is used for
     * login_email and first_connection.
     */
    private SharedPreferences.Editor loginPrefsEditor;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // displays current layout
        setContentView(R.layout.dialog_choose_nickname);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final SharedPreferences loginPrefs = this.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        loginPrefsEditor = loginPrefs.edit();

        buttonClose = (ImageView) findViewById(R.id.closeButton);
        nicknameTextview = (TextView) findViewById(R.id.nickname);
        godfatherTextview = (TextView) findViewById(R.id.godfather);
        buttonValid = (Button) findViewById(R.id.buttonValid);
        checkBoxGodfather = (CheckBox) findViewById(R.id.checkBoxGodfather);
        passwordEditText = (EditText) findViewById(R.id.password);
        passwordConfEditText = (EditText) findViewById(R.id.passwordConf);
        emailEditText = (EditText) findViewById(R.id.email);


        // Unchecking clears the godfather text as well as hiding it, so onPreExecute reads an
        // empty string and no godfatherName is sent.
        checkBoxGodfather.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    godfatherTextview.setVisibility(View.VISIBLE);
                } else {
                    godfatherTextview.setText("");
                    godfatherTextview.setVisibility(View.INVISIBLE);
                }
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        buttonValid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isValid shows its own toast on failure, so the handler only has to stop here.
                if (!isValid()) {
                    // Fields are incorrect
                    return;
                }

                // Getting values from text fields...
                pseudoInscription = nicknameTextview.getText().toString();
                //replace the multiple spaces by one space
                pseudoInscription = pseudoInscription.replaceAll("\\s+", " ");
                Log.v("new_connexion","pseudoInscription: " + pseudoInscription);

                // A nickname made only of whitespace collapses to a single space, which trim turns
                // empty, so it is rejected before any request is made.
                if (pseudoInscription.trim().compareTo("") == 0) {

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error) + " : " + getResources().getString(R.string.need_username), Toast.LENGTH_LONG).show();
                } else {

                    // After collapsing, at most one trailing space remains, so dropping one
                    // character leaves none; a leading space is kept. Example: '  John   Doe  '
                    // becomes ' John Doe ' and then ' John Doe'.
                    if(pseudoInscription.charAt(pseudoInscription.length()-1) == ' '){
                         pseudoInscription = pseudoInscription.substring(0, pseudoInscription.length()-1);
                     }


                    // Disabled to block double submission; only end() turns it back on, and only
                    // when it shows an error toast.
                    buttonValid.setEnabled(false);
                    // We make the request in background
                    JSONRequest jsonRequest = new JSONRequest();
                    jsonRequest.execute();
                }

            }
        });
    }

    /**
     * @return if fields are valid
     */
    private boolean isValid() {
        // This value is used untrimmed: only the length check trims it, and the comparison with
        // the confirmation uses the raw text.
        String trimmedPassword = passwordEditText.getText().toString();
        String passwordConf = passwordConfEditText.getText().toString();
        String email = emailEditText.getText().toString();

        // Checks run in order and stop at the first failure, so each click shows at most one
        // toast.
        if (TextUtils.isEmpty(trimmedPassword)) {
            show_error_toast(R.string.password_required);
            return false;
        }
        // The minimum applies to the trimmed text, so 'abc   ' (3 after trim) fails while '
        // abcdef' passes; the constant 6 is also the format argument of the message.
        if (trimmedPassword.trim().length() < PASSWORD_MAX_LENGHT) {
            show_error_toast(R.string.password_min_length, PASSWORD_MAX_LENGHT);
            return false;
        }
        // Exact comparison with the untrimmed confirmation, so a trailing space in only one of the
        // two fields fails.
        if (!trimmedPassword.equals(passwordConf)){
            show_error_toast(R.string.passwords_dont_match);
            return false;
        }
        // Uses the platform email pattern; an empty field does not match, so an email is required.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            show_error_toast(R.string.email_address_not_valid);
            return false;
        }

        return true;
    }

    /** The dialog which pop up after successful sign up */
    void showErrorDialog() {

        // Opens the success dialog, passing this activity twice: as the context and as the
        // IConfirmationDialogOk whose onConfirm and onCancel are defined below.
        ShowDialogClass.showSignUpSuccessfulDialog(this, this);
    }

    /**
     * @param errorMessageResourceId the id of the string resource to print in the error toast
     * @param errorMessageParts the parts of the variable in the message if there is
     */
    private void show_error_toast(int errorMessageResourceId, Object... errorMessageParts) {

        try {
            final Resources resources = getResources();
            // Builds '<error> : <message>', where the message resource is formatted with
            // errorMessageParts, for example the length 6 for password_min_length.
            Toast.makeText(this, String.format("%s : %s", resources.getString(R.string.error),
                            resources.getString(errorMessageResourceId, errorMessageParts)),
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // If building the text fails, for example on a missing resource or a bad format
            // argument, the exception is only printed and no toast appears.
            e.printStackTrace();
        }
    }

    /**
     * @return a BasicNameValuePair from the key value couple
     */
    private static NameValuePair ofPair(final String key, final String value) {
        return new BasicNameValuePair(key, value);
    }

    public void end() {

        // end() runs from onPostExecute on the UI thread; without a base context it gives no
        // feedback at all.
        if (getBaseContext() != null) {

            // Starts as the generic error label; each failing case appends its detail, and success
            // clears it.
            String err_message = getResources().getString(R.string.error);

            switch (request_result) {
                // Success records first_connection and logs the sign-up event. It also clears the
                // message, so no toast follows and the button stays disabled.
                case 0:
                    //Reussite
                    loginPrefsEditor.putString("first_connection", "true").commit();
                    FlurryAgent.logEvent("3-1-inscr_pseudo_succes");
                    err_message = "";
                    showErrorDialog();
                    break;

                case -185:
                    err_message += ": " + getString(R.string.old_app_version_usage_error_message);
                    break;

                case 1:
                    err_message += " :" + getResources().getString(R.string.error_mdp);
                    break;

                case 3:
                    err_message += " : " + getResources().getString(R.string.error_quelconque);
                    break;

                case 4:
                    err_message += " : " + getResources().getString(R.string.error_reseaux);
                    break;

                case 5:
                    err_message += " : " + getResources().getString(R.string.error_mail_mdp);
                    break;

                case 40:
                    err_message += " : " + getResources().getString(R.string.error_username_used);
                    break;

                case 41:
                    err_message += " : " + getResources().getString(R.string.error_multicompte);
                    break;

                case 42:
                    err_message += " : " + getResources().getString(R.string.error_email_used);
                    break;

                case 43:
                    err_message +=  " : " + getResources().getString(R.string.error_godfather);
                    break;

                case 44:
                    err_message +=  " : " + getResources().getString(R.string.error_email);
                    break;

                case 45:
                    err_message +=  " : " + getResources().getString(R.string.error_username_not_valid);
                    break;
            }

            // A code with no case, such as 2, keeps the bare error label and still gets a toast if
            // that label is longer than one character; a cleared message skips the toast.
            if (err_message.length() > 1) {

                Toast.makeText(getApplicationContext(), err_message, Toast.LENGTH_LONG).show();
                buttonValid.setEnabled(true);
            }
        }
    }

    @Override
    public void onConfirm() {
        // Closes this screen before opening MainActivity, while onCancel opens MainActivity and
        // leaves this activity on the back stack.
        finish();
         startActivity(new Intent(this, MainActivity.class));
    }
    
    @Override
    public void onCancel() {
        startActivity(new Intent(this, MainActivity.class));
    }


    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, so views are read
     * before the worker thread runs and feedback is given after it ends.
     */
    class JSONRequest extends AsyncTask<String, String, String> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ChooseNicknameDialog.this);
            pDialog.setMessage(getResources().getString(R.string.chargement_player));
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot leave the spinner until onPostExecute dismisses
            // it.
            pDialog.setCancelable(false);
            pDialog.show();

            parrainInscription = godfatherTextview.getText().toString();
            password = passwordEditText.getText().toString();
            passwordConf = passwordConfEditText.getText().toString();
            email = emailEditText.getText().toString();
            // The email is saved before the request is sent, so it stays stored even when sign-up
            // fails.
            loginPrefsEditor.putString("login_email", email).commit();

        }

        /**
         * Sends the sign up request and stores its outcome in request_result
         */
        @Override
        protected String doInBackground(String... params) {

            // For an empty nickname no request is sent, and request_result keeps whatever value it
            // already had.
            if (pseudoInscription.matches("")) {
                return null;
            }

            List<NameValuePair> pairs = new ArrayList<NameValuePair>();

            if (getApplicationContext() != null) {

                JSONParser jParser = new JSONParser(getApplicationContext());
                pairs.add(new BasicNameValuePair("username", pseudoInscription));
                pairs.add(ofPair("password", password));
                pairs.add(ofPair("passwordConfirmation", passwordConf));
                pairs.add(ofPair("email", email));
                // The client version sent is the fixed number 118; a reply whose error type
                // contains wrong_android_version maps to -185.
                pairs.add(new BasicNameValuePair("version", String.valueOf(118)));

                // Requires a length above one, so both an empty field and a one-character name are
                // left out.
                if (parrainInscription.length() > 1) {
                    pairs.add(new BasicNameValuePair("godfatherName", parrainInscription));
                }

                //Informations externes
                String googleAccount = AndroidSystemHelper.GetFirstGoogleAccount(getApplicationContext(), false);
                // phoneId is the account string followed by the installation ID; the account alone
                // is also sent in its own field.
                String phoneField = googleAccount + Installation.uniqueAndroidID();

                pairs.add(new BasicNameValuePair(JSonConstants.phoneId, phoneField));
                pairs.add(new BasicNameValuePair(JSonConstants.googleAccount, googleAccount));

                // Blocking POST of the form pairs to signUp_v2; a null reply counts as a network
                // failure, code 4.
                JSONObject json = jParser.makeHttpRequest("POST", pairs, "signUp_v2");

                if (json == null) {
                    request_result = 4; //ERREUR_RESEAUX

                } else if (json != null) {

                    Log.v("new_connexion", json.toString());
                    JSONObject json_error;
                    try {
                        // getJSONObject throws when the reply has no 'error' object, which leads
                        // to the catch and code 3. Success therefore needs an 'error' object
                        // without a 'type' key.
                        json_error = json.getJSONObject("error");

                        if (json_error.has("type")) {
                            errorMessage = json_error.getString("type");

                            if(errorMessage.compareTo("username_used") == 0) {
                                //username used = 40
                                request_result = 40;

                            } else if (errorMessage.contains("wrong_android_version")) {
                                // Only this type is matched with contains, so any type string that
                                // includes wrong_android_version counts; the other types need
                                // exact equality.
                                request_result = -185; //error app version

                            } else if(errorMessage.compareTo("phone_id_used") == 0) {
                                //phone_id used = 41
                                request_result = 41;

                            } else if(errorMessage.compareTo("email_used") == 0) {
                                //email used = 42
                                request_result = 42;

                            } else if(errorMessage.compareTo("godfather_notfound") == 0) {
                                //godfather not found = 43
                                request_result = 43;

                            } else if(errorMessage.compareTo("email_not_correct") == 0) {
                                //email not correct = 44
                                request_result = 44;

                            } else if(errorMessage.compareTo("username_not_valid") == 0) {
                                //username not valid = 45
                                request_result = 45;

                            } 
                            else {
                                // Any unrecognised error type is reported to the user as a
                                // generic error.
                                request_result = 3; //ERREUR_QUELCONQUE
                            }

                        } else {
                            request_result = 0; //Reussite
                        }

                    } catch (JSONException e) {
                        request_result = 3;
                        e.printStackTrace();
                    }

                }
            } else {
                // Without an application context no request is made and a generic error is
                // reported.
                request_result = 3; //ERREUR_QUELCONQUE
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Any exception from dismiss is swallowed so that end() still runs.
            if (pDialog != null && pDialog.isShowing()) {
                try {
                    pDialog.dismiss();
                } catch (Exception e) {
                }
            }
            end();

        }
    }
}
