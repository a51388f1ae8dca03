/*
 * Dialog-style screen for changing the account password, the email address, or both, plus
 * re-sending a verification mail. The Valid button's handler validates the fields and calls
 * callApi, which starts ChangePasswordAsyncTask and shows a progress dialog. The task answers
 * through onChangeMDP or onNoChangeMDP; the resend link runs ResendEmailAsyncTask, which answers
 * through onSuccess or onFailure. All four callbacks dismiss the dialog. mString carries the typed
 * password from the click to onChangeMDP, which saves it to Player and to "loginPrefs" only when
 * it is non-empty.
 */
package com.dornezo.parametres;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.Player;
import com.dornezo.tasks.ChangePasswordAsyncTask;
import com.dornezo.tasks.ResendEmailAsyncTask;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

public class ChangePassordActivity extends BaseDorneZoSherlockActivity implements
ChangePasswordAsyncTask.ChangePasswordInterface, ResendEmailAsyncTask.ResendEmailLisetner {

    private ImageView buttonClose;
    private Button buttonValid;
    EditText editTextPassword, editTextPasswordValid;
    EditText editTextMail;
    private SharedPreferences.Editor loginPrefsEditor;
    /**
     * Password typed at the last Valid click; an empty value means only the email was submitted,
     * and onChangeMDP then leaves the stored password alone.
     */
    private String mString = "";
    private ProgressDialog mProgressDialog;
    private Button facebookButton;
    private TextView resendVerificationMail;

    /**
     * Builds a fresh dialog on every call and overwrites the reference; it is cancellable, so the
     * user can hide it while the task keeps running.
     */
    void startProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.chargement_player));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    /**
     * Dismisses only a dialog that is still showing, and prints any exception from dismiss instead
     * of letting it escape into the task callback.
     */
    void stopProgessDialog() {
        Log.e("StopProgressDialog","   aaayaa   ");
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
                Log.e("StopProgressDialogDismissed","   aaayaa   ");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_account_backup);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        editTextPassword = (EditText) findViewById(R.id.passwordInscription);
        editTextPasswordValid = (EditText) findViewById(R.id.passwordValidInscription);
        editTextMail = (EditText) findViewById(R.id.mailInscription);
        loginPrefsEditor = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit();
        buttonClose = (ImageView) findViewById(R.id.closeButton);
        buttonValid = (Button) findViewById(R.id.buttonValid);
        resendVerificationMail = (TextView) findViewById(R.id.resendVerificationMail);
        // A pending new email makes the resend link visible and prefills the email field with it,
        // so the resend click has an address to check.
        if(Player.getInstance().getNewEmail()!=null && !Player.getInstance().getNewEmail().equals("")){
            resendVerificationMail.setVisibility(View.VISIBLE);
            editTextMail.setText(Player.getInstance().getNewEmail());
        } else {
            resendVerificationMail.setVisibility(View.GONE);
        }

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        facebookButton = (Button)findViewById(R.id.buttonInscriptionFacebook);
        facebookButton.setVisibility(View.GONE);

        buttonValid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("ClickHua","hai");
                // Checks run in a fixed order. With a password: a non-empty email must match the
                // pattern, then the confirmation must match, then the length must be at least 6.
                // With no email, only the last two checks apply. With no password, a valid email
                // alone is sent. Example: "abc12" typed twice with an empty email passes the match
                // check and fails the length check.
                mString = editTextPassword.getText().toString();
                if(!TextUtils.isEmpty(mString)){
                    if(!TextUtils.isEmpty(editTextMail.getText().toString())){
                        if(!Patterns.EMAIL_ADDRESS.matcher(editTextMail.getText().toString()).matches())
                        {
                            showErrorToast((R.string.email_address_not_valid));
                        }else {
                            if(mString.compareTo(editTextPasswordValid.getText().toString())!=0
                                    ){
                                ToastCd.makeText(getApplicationContext(),R.string.error_mdp,1, ToastCd.OFFSET_Y_HIGH).show();
                            }
                            else{
                                if(mString.length()>=6){
                                    callApi(editTextPassword.getText().toString(), editTextMail.getText().toString());
                                }
                                else{
                                    // The 6 is a format argument, so the same minimum appears both
                                    // in the check and in the message.
                                    showErrorToast(R.string.password_min_length, 6);
                                }

                            }
                        }

                    }else if(mString.compareTo(editTextPasswordValid.getText().toString())!=0){
                        ToastCd.makeText(getApplicationContext(),R.string.error_mdp,1, ToastCd.OFFSET_Y_HIGH).show();
                    }else if(mString.length()>=6){
                        callApi(editTextPassword.getText().toString(), editTextMail.getText().toString());
                    }else {
                        showErrorToast(R.string.password_min_length, 6);
                    }
                }
                else{
                    if(!TextUtils.isEmpty(editTextMail.getText().toString()))
                    {    Log.e("ElseIf","hai");
                        if(!Patterns.EMAIL_ADDRESS.matcher(editTextMail.getText().toString()).matches())
                        {
                            showErrorToast((R.string.email_address_not_valid));
                        }else {
                            Log.e("CallApi","hai");
                            // No password was typed, so an empty string goes to the task as the
                            // new password, next to the email.
                            callApi("", editTextMail.getText().toString());
                        }
                    }else {
                        // With both password and email empty, the mismatch toast is the only
                        // feedback.
                        ToastCd.makeText(getApplicationContext(),R.string.error_mdp,1, ToastCd.OFFSET_Y_HIGH).show();
                    }
                }
            }
        });

        resendVerificationMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the field's current text, which the user may have edited after the
                // prefill.
                if(!Patterns.EMAIL_ADDRESS.matcher(editTextMail.getText().toString()).matches()) {
                    showErrorToast((R.string.email_address_not_valid));
                } else {
                    ResendEmailAsyncTask task = new ResendEmailAsyncTask(getBaseContext(), editTextMail.getText().toString());
                    task.setListener(ChangePassordActivity.this);
                    task.execute();
                    startProgressDialog();
                }
            }
        });


    }

    private void callApi(String password, String mail){
        // Sends the password currently held by Player as the first argument, followed by the new
        // password and the email.
        ChangePasswordAsyncTask task = new ChangePasswordAsyncTask(getBaseContext(), Player.getInstance().getPassword(), password, mail);
        task.setListener(ChangePassordActivity.this);
        task.execute();
        startProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so all menu selections count as handled, even though only
        // home acts.
        return true;
    }

    /**
     * Builds "<error> : <message>", with formatArgs filling the placeholders of the message; for
     * example, password_min_length with 6 inserts the minimum length.
     */
    private void showErrorToast(int errorResId, Object...formatArgs) {
        Resources resources = getResources();
        Toast.makeText(this, String.format("%s : %s", resources.getString(R.string.error),
        resources.getString(errorResId, formatArgs)), Toast.LENGTH_LONG).show();
    }

	@Override
	public void onChangeMDP() {
		ToastCd.makeText(getApplicationContext(),R.string.succ_s_,1, ToastCd.OFFSET_Y_HIGH).show();
        stopProgessDialog();
        // The new password is saved only when one was typed, so an email-only change ends without
        // touching the stored password.
        if (mString!=null && !mString.equals("")){
            Player.getInstance().setPassword(mString);
            // This local editor hides the field of the same name; apply writes asynchronously.
            SharedPreferences.Editor loginPrefsEditor = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit();
            loginPrefsEditor.putString("password",mString);
            loginPrefsEditor.apply();
            ToastCd.makeText(getBaseContext(),R.string.mot_de_passe_chang_,0).show();
        }

       // Closes the screen after any successful change, whether the password was stored or not.
       finish();
	}

    @Override
    public void onNoChangeMDP(String message) {
        // Failure keeps the screen open with the user's input, so the user can correct it and
        // retry.
        ToastCd.makeText(getApplicationContext(), getString(R.string.echec) + "  " + message, 1, ToastCd.OFFSET_Y_HIGH).show();
        stopProgessDialog();
    }

    @Override
    public void onSuccess() {
        // A successful resend keeps the screen open, unlike a successful change.
        stopProgessDialog();
        ToastCd.makeText(getBaseContext(),R.string.succ_s_,0).show();
    }

    @Override
    public void onFailure(String message) {
        stopProgessDialog();
        ToastCd.makeText(getApplicationContext(),getString(R.string.echec) + "  "+message,1,ToastCd.OFFSET_Y_HIGH).show();
    }



}
