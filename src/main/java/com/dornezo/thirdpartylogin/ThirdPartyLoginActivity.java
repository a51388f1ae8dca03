/*
 * Signs a player in through Facebook or Google, picked by the "ThirdPartySignIn" intent extra,
 * then sends the provider id to the game server through async tasks whose listener callbacks this
 * activity implements. The Facebook callback fetches the email with a Graph request, and the
 * Google result returns through onActivityResult. Both then either link the provider to an account
 * of login type 0 that is not yet synced, or run an authenticate task. An UnknownUser authenticate
 * failure reveals a username form; its button runs a register task, and on success authentication
 * runs again. Success paths start MainActivity with the Player singleton's credentials, and most
 * failures end the screen.
 */
package com.dornezo.thirdpartylogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.DorneZoApplication;
import com.dornezo.MainActivity;
import com.dornezo.Player;
import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.enums.CodeErrorServer;
import com.dornezo.helpers.SharesPrefHelper;
import com.dornezo.tasks.FBAuthenticateAsyncTask;
import com.dornezo.tasks.GoogleAuthenticateAsyncTask;
import com.dornezo.tasks.GoogleRegisterAsyncTask;
import com.dornezo.tasks.RegisterFbAsyncTask;
import com.dornezo.tasks.ResendEmailAsyncTask;
import com.dornezo.tasks.SyncSocialMediaAccountAsyncTask;
import com.dornezo.ui.widget.ToastCd;
import com.dornezo.utils.IResendEmailDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.lanretro.dornezo.R;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLoginActivity extends BaseDorneZoSherlockActivity implements FBAuthenticateAsyncTask.FbAuthenticateListener,
        View.OnClickListener, RegisterFbAsyncTask.RegisterFbListener, IResendEmailDialog,
        ResendEmailAsyncTask.ResendEmailLisetner, GoogleAuthenticateAsyncTask.GoogleAuthenticateListener,
        GoogleRegisterAsyncTask.GoogleRegisterListener, SyncSocialMediaAccountAsyncTask.SyncSocialMediaAccountListener {

    /**
     * Loading dialog created by startProgressDialog and dismissed by stopProgressDialog; each
     * start replaces the reference, so only the latest dialog is tracked.
     */
    private ProgressDialog mProgressDialog;
    private ProgressBar progressBarFb = null;
    private EditText editTextFbPseudo = null;
    private EditText editTextGodFather = null;
    private Button buttonChoosePseudoFb = null;
    private TextView currentInfoFb = null;
    /**
     * Facebook user id, empty until the login callback sets it; onClick and onRegisterFbSuccess
     * read it later to register and re-authenticate.
     */
    private String facebookId = "";
    /**
     * Stays empty when the Graph response has no object or no "email" key, because getString then
     * throws and the exception is only printed; register and sync tasks then receive "".
     */
    private String facebookEmail = "";
    private AlertDialog alertDialog;
    /**
     * Google account id set in handleSignInResult and reused by the register and re-authentication
     * steps.
     */
    private String googleId = "";
    /**
     * Request code that routes onActivityResult to the Google handler; any other code goes to the
     * Facebook callbackManager.
     */
    private static final int RC_SIGN_IN = 1001;
    private String TAG = ThirdPartyLoginActivity.class.getSimpleName();
    /**
     * Keys under which success paths store, and failure paths null out, the Player credentials in
     * the "loginPrefs" file.
     */
    public final String LOGIN_PREFERENCES_USERNAME = "username";
    public final String LOGIN_PREFERENCES_PASSWORD = "password";
    private SharedPreferences.Editor loginPrefsEditor;
    /**
     * Sent to both register tasks as the string "true" or "false".
     */
    private boolean simulator = DorneZoApplication.isEmulator();
    /**
     * Provider chosen in onCreate, compared case-sensitively against "Facebook" and "Google" both
     * there and in onClick.
     */
    private String thirdPartyLogin = "";
    /**
     * Created only in signInWithFacebook; it receives forwarded activity results so the Facebook
     * SDK can deliver the login outcome to the registered callback.
     */
    private CallbackManager callbackManager;
    /**
     * Keys used by saveFacebookSharedPreferences in the default preferences, not in "loginPrefs".
     */
    private static final String PREFERENCE_ACCESS_TOKEN = "facebookAccessToken";
    private static final String PREFERENCE_EXPIRATION_DATE = "facebookAccessTokenExpires";
    private SharedPreferences mPrefs;
    private ProgressDialog mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party_login);
        ActionBar ab = getSupportActionBar();
        ab.setTitle(getBaseContext().getString(R.string.app_name));
        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
        progressBarFb = (ProgressBar) findViewById(R.id.progressBarFbLoad);
        editTextFbPseudo = (EditText) findViewById(R.id.editTextPseudoFb);
        editTextGodFather = (EditText) findViewById(R.id.editTextGodFather);
        buttonChoosePseudoFb = (Button) findViewById(R.id.buttonChoosePseudoFb);
        currentInfoFb = (TextView)findViewById(R.id.currentInfoFb);
        mPrefs = PreferenceManager.getDefaultSharedPreferences (this);
        // One editor kept for the activity's lifetime; every success and failure branch writes
        // through it and then commits or applies.
        loginPrefsEditor = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit();
        buttonChoosePseudoFb.setOnClickListener(this);
        // getExtras() is called without a null check, so the launching intent is expected to carry
        // extras; without the key, neither sign-in starts and the screen waits idle.
        if(getIntent().getExtras().containsKey("ThirdPartySignIn")) {
            thirdPartyLogin = getIntent().getExtras().get("ThirdPartySignIn").toString();
            if(thirdPartyLogin.equals("Facebook")) {
                signInWithFacebook();
            }else if(thirdPartyLogin.equals("Google")){
                signInWithGoogle();
            }
        }
    }

    private void signInWithGoogle() {
        // Adding requestEmail makes account.getEmail() available, which the sync branch in
        // handleSignInResult sends to the server.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder( GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The outcome comes back in onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }


    private void signInWithFacebook() {
        // Logging out first clears the SDK's current token, so the null check below normally
        // launches the login dialog; with a cached token the else branch would only log and no
        // callback would fire.
        LoginManager.getInstance().logOut();
        LoginManager manager = LoginManager.getInstance();
        // WEB_ONLY makes the SDK use its web login dialog rather than the Facebook app.
        manager.setLoginBehavior(LoginBehavior.WEB_ONLY);
        // The callback must be registered before logInWithReadPermissions, because the login
        // result reaches it only through callbackManager.onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        manager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The id comes from the access token, so it is known even when the later email
                // lookup fails.
                facebookId = loginResult.getAccessToken().getUserId();
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    if (object != null) facebookEmail = object.getString("email");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Login type 0 with no social link means a signed-in account to
                                // attach this provider to, so the sync task runs with provider
                                // code "1" (Google uses "2"); any other state authenticates with
                                // an empty first argument and the Facebook id.
                                if (Player.getInstance().getLoginType() == 0 && Player.getInstance().getIsAccountSyncWithSocialLogin() == 0) {
                                    SyncSocialMediaAccountAsyncTask syncSocialMediaAccountAsyncTask = new SyncSocialMediaAccountAsyncTask(getApplicationContext());
                                    syncSocialMediaAccountAsyncTask.setListener(ThirdPartyLoginActivity.this);
                                    syncSocialMediaAccountAsyncTask.execute("1", facebookId, facebookEmail);
                                } else {
                                    startProgressDialog();
                                    FBAuthenticateAsyncTask fBAuthenticateAsyncTask = new FBAuthenticateAsyncTask(getApplicationContext());
                                    fBAuthenticateAsyncTask.setListener(ThirdPartyLoginActivity.this);
                                    fBAuthenticateAsyncTask.execute("", facebookId);
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Requests the profile fields from the Graph API; only "email" is read in
                // onCompleted.
                parameters.putString("fields", "id,name,email,gender, birthday");
                request.setParameters(parameters);
                // Runs asynchronously; the sync-or-authenticate decision is made later in
                // onCompleted, not here.
                request.executeAsync();
                Log.d(TAG, loginResult.toString());
            }
            @Override
            public void onCancel() {
                // Cancelling the Facebook dialog ends this screen with no result set.
                Log.e(TAG, "Login cancel");
                finish();
            }
            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "Login ERROR: " + error.getMessage());
                showToast(error.getMessage());
                finish();
            }

        });
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Check for an existing access token
        if (accessToken == null) {
            manager.logInWithReadPermissions(this, Arrays.asList("email", "user_posts"));
        } else {
            Log.d(TAG, "Else--- accessToken "+accessToken);
        }
    }

    /**
     * Long-duration toast through the app's ToastCd wrapper, using the application context.
     */
    private void showToast(String msg) {
        ToastCd.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    /*
     * saveFacebookSharedPreferences
     */
    private void saveFacebookSharedPreferences(String accessToken, long experationDate){
        // Silently does nothing when mPrefs is still null, that is before onCreate has run; commit
        // writes synchronously.
        if (mPrefs != null){
            SharedPreferences.Editor ed = mPrefs.edit();
            ed.putString(PREFERENCE_ACCESS_TOKEN, accessToken);
            ed.putLong(PREFERENCE_EXPIRATION_DATE, experationDate);
            ed.commit();
        }
    }

    /*
     * Cancel Progress Dialog
     */
    private void cancelProgressDialog(){
        // Dismisses mProgress, a dialog separate from mProgressDialog, and drops the reference so
        // a second call does nothing.
        if (mProgress != null){
                if (mProgress.isShowing()){
                        mProgress.dismiss();
                }
		mProgress = null;
        }        
    }

    /**
     * The blocked account's dialog cannot be cancelled; its button closes this screen.
     */
    private void showBannedDialog() {
        // The dialog is kept in alertDialog, the same field the simulator and rooted-device
        // dialogs reuse, so it holds only the last dialog shown.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.error);
        alertDialog.setMessage(getString(R.string.this_account_is_banned));
        alertDialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                getString(R.string.string_accepter),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ThirdPartyLoginActivity.this.finish();
                    }
                }
        );
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both progress dialogs are dismissed so neither outlives the activity window.
        cancelProgressDialog();
        stopProgressDialog();
    }

    @Override
    public void onFbAuthenticateSuccess() {
        Log.d(TAG,"onFbAuthenticateSuccess");
        stopProgressDialog();
        loginPrefsEditor.putString(LOGIN_PREFERENCES_USERNAME, Player.getInstance().getUserName());
        loginPrefsEditor.putString(LOGIN_PREFERENCES_PASSWORD, Player.getInstance().getPassword());
        loginPrefsEditor.commit();
        FlurryAgent.logEvent("4-already_have_account");
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("username", Player.getInstance().getUserName());
        intent.putExtra("password", Player.getInstance().getPassword());
        startActivity(intent);
        finish();
    }

    @Override
    public void onFbAuthenticateFailed(CodeErrorServer codeErrorServer) {
        Log.d(TAG,"onFbAuthenticateFailed");
        stopProgressDialog();
        if(codeErrorServer == CodeErrorServer.UnknownUser) {
            editTextFbPseudo.setVisibility(View.VISIBLE);
            editTextGodFather.setVisibility(View.VISIBLE);
            buttonChoosePseudoFb.setVisibility(View.VISIBLE);
            currentInfoFb.setText(getString(R.string.chooseUsername,"Facebook"));
        }else if(codeErrorServer == CodeErrorServer.Wrong_Android_Version){
            ToastCd.makeText(getBaseContext(), getString(R.string.old_app_version_usage_error_message), Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
        } else if (codeErrorServer == CodeErrorServer.User_blocked) {
            showBannedDialog();
        }else {
            showToast(getString(R.string.une_1));
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // Any failed or cancelled Google sign-in surfaces later as an ApiException thrown from
            // getResult inside handleSignInResult.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed, and the catch below shows the
            // status code and finishes; on success the account id and email feed the sync or
            // authenticate step.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            googleId = account.getId();

            Log.d(TAG, "signInResult:success id=" + account.getId());
            // Same test as the Facebook path in the other order: an unsynced account of login type
            // 0 is linked with provider code "2", otherwise the Google id is authenticated; no
            // progress dialog is shown on this path.
            if (Player.getInstance().getIsAccountSyncWithSocialLogin() == 0 && Player.getInstance().getLoginType() == 0) {
                SyncSocialMediaAccountAsyncTask syncSocialMediaAccountAsyncTask = new SyncSocialMediaAccountAsyncTask(getApplicationContext());
                syncSocialMediaAccountAsyncTask.setListener(this);
                syncSocialMediaAccountAsyncTask.execute("2", googleId, account.getEmail());
            } else {
                GoogleAuthenticateAsyncTask googleAuthenticateAsyncTask = new GoogleAuthenticateAsyncTask(getApplicationContext());
                googleAuthenticateAsyncTask.setListener(this);
                googleAuthenticateAsyncTask.execute("", googleId);
            }
        } catch (ApiException e) {
            Toast.makeText(this, "signInResult:failed code=" + e.getStatusCode() + ", " + e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.d(TAG, "signInResult:failed code=" + e.getStatusCode());
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(editTextFbPseudo.getText().toString())) {
                startProgressDialog();
                if(thirdPartyLogin.equals("Facebook")) {
                    RegisterFbAsyncTask registerFbAsyncTask = new RegisterFbAsyncTask(getApplicationContext());
                    registerFbAsyncTask.setListener(ThirdPartyLoginActivity.this);
                    // Arguments in order are username, provider id, godfather text (may be empty),
                    // simulator flag and, for Facebook only, the email.
                    registerFbAsyncTask.execute(editTextFbPseudo.getText().toString(), facebookId, editTextGodFather.getText().toString(), String.valueOf(simulator), facebookEmail);
                }else if(thirdPartyLogin.equals("Google")){
                    GoogleRegisterAsyncTask googleRegisterAsyncTask = new GoogleRegisterAsyncTask(getApplicationContext());
                    googleRegisterAsyncTask.setListener(ThirdPartyLoginActivity.this);
                    googleRegisterAsyncTask.execute(editTextFbPseudo.getText().toString(), googleId, editTextGodFather.getText().toString(),String.valueOf(simulator));
                }

        } else {
            showToast("Username is required");
        }
    }

    @Override
    public void onRegisterFbSuccess() {
        Log.d(TAG,"onRegisterFbSuccess");
        FBAuthenticateAsyncTask fBAuthenticateAsyncTask = new FBAuthenticateAsyncTask(getApplicationContext());
        fBAuthenticateAsyncTask.setListener(this);
        fBAuthenticateAsyncTask.execute("",facebookId);
    }

    @Override
    public void onRegisterFbFailed(CodeErrorServer codeErrorServer) {
        Log.d(TAG,"onRegisterFbSuccess");
        stopProgressDialog();
        if(codeErrorServer == CodeErrorServer.UnknownUser || codeErrorServer == CodeErrorServer.IncorrectPassword || codeErrorServer == CodeErrorServer.Wrong_Android_Version){
            // Putting null for a key in SharedPreferences removes the entry, so a later read finds
            // no stored credentials.
            loginPrefsEditor.putString(LOGIN_PREFERENCES_USERNAME, null);
            loginPrefsEditor.putString(LOGIN_PREFERENCES_PASSWORD, null);
            loginPrefsEditor.commit();
            if(codeErrorServer == CodeErrorServer.Wrong_Android_Version) {
                ToastCd.makeText(getBaseContext(), getString(R.string.old_app_version_usage_error_message), Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
            }else{
                ToastCd.makeText(getBaseContext(), R.string.bad_id, Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
            }
            Intent myIntent = new Intent(this, MainActivity.class);
            myIntent.putExtra("first_connection", "false");
            startActivity(myIntent);
            finish();
        }else if(codeErrorServer == CodeErrorServer.Simulator){
            loginPrefsEditor.putString(LOGIN_PREFERENCES_USERNAME, null);
            loginPrefsEditor.putString(LOGIN_PREFERENCES_PASSWORD, null);
            loginPrefsEditor.commit();
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(R.string.simulator_device_title);
            alertDialog.setMessage(getString(R.string.simulator_device_alert));
            alertDialog.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.string_accepter),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ThirdPartyLoginActivity.this.finish();
                            setResult(Activity.RESULT_CANCELED);
                        }
                    }
            );
            alertDialog.setCancelable(false);
            alertDialog.show();
        } else if (codeErrorServer == CodeErrorServer.Email_Not_Verified) {
            loginPrefsEditor.putString(LOGIN_PREFERENCES_USERNAME, null);
            loginPrefsEditor.putString(LOGIN_PREFERENCES_PASSWORD, null);
            loginPrefsEditor.commit();
            // Clears credentials and offers to resend the verification email, with this activity
            // receiving the dialog's choice through IResendEmailDialog.
            showMailConfirmationDialog(Player.getInstance().getIdUser(), Player.getInstance().getEmail());
        }else if(codeErrorServer == CodeErrorServer.JailBrokenDevice){
            // For Jailbroken device
            loginPrefsEditor.putString(LOGIN_PREFERENCES_USERNAME, null);
            loginPrefsEditor.putString(LOGIN_PREFERENCES_PASSWORD, null);
            // apply writes asynchronously, unlike the commit used in the other branches; the
            // dialog is shown without waiting for the write.
            loginPrefsEditor.apply();
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(R.string.simulator_device_title);
            alertDialog.setMessage(getString(R.string.rooted_device_alert));
            alertDialog.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.string_accepter),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ThirdPartyLoginActivity.this.finish();
                            setResult(Activity.RESULT_CANCELED);
                        }
                    }
            );
            alertDialog.setCancelable(false);
            alertDialog.show();

        } else if (codeErrorServer == CodeErrorServer.User_blocked) {
            showBannedDialog();
        } else if (codeErrorServer == CodeErrorServer.ForceLogout) {
            // Server-side logout: wipe local preferences and return to MainActivity.
            forceLogout();
        } else if (codeErrorServer == CodeErrorServer.username_used) {
            showToast("This username is not available");
        }else{
            finish();
            // The activity is finished first and the no-answer dialog is shown with the
            // application context, not this activity's.
            ShowDialogClass.showNoAnswerServerDialog(getApplicationContext());
        }
    }

    /**
     * Public so it can be invoked directly; clears preferences, then opens MainActivity and ends
     * this screen.
     */
    public void forceLogout() {
        clearAppData();
        Intent intent=new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void clearAppData() {
        try {
            // Any exception from clearing preferences is printed and ignored, so forceLogout still
            // navigates.
            SharesPrefHelper.clearPrefs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMailConfirmationDialog(int id_user, String email){
        // This activity is passed both as the Context and as the IResendEmailDialog listener, so
        // the dialog's choice returns to onResendEmail or onCancel.
        ShowDialogClass.showResendEmailDialog(this, this, id_user, email);
    }

    @Override
    public void onResendEmail(String email) {
        // The task's outcome comes back through onSuccess or onFailure, which stop the progress
        // dialog started just after execute.
        ResendEmailAsyncTask resendEmailAsyncTask = new ResendEmailAsyncTask(getBaseContext(), email);
        resendEmailAsyncTask.setListener(ThirdPartyLoginActivity.this);
        resendEmailAsyncTask.execute();
        startProgressDialog();
    }

    @Override
    public void onCancel() {
        // Ends this screen without storing credentials or opening MainActivity.
        finish();
    }

    void startProgressDialog(){
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.chargement_player));
        mProgressDialog.setIndeterminate(false);
        // Not cancellable, so the back key cannot remove it; only stopProgressDialog or onDestroy
        // can dismiss it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    public void onSuccess() {
        // Result of the verification-email resend: confirms the link was sent and closes the
        // screen.
        stopProgressDialog();
        ToastCd.makeText(getBaseContext(), R.string.email_verification_link_send_successfully, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onFailure(String code) {
        stopProgressDialog();
        // The code string from the task is shown directly as the toast text before the screen
        // closes.
        ToastCd.makeText(getBaseContext(), code, Toast.LENGTH_SHORT).show();
        finish();
    }

    void stopProgressDialog(){
        // The reference is not cleared, so a second call finds it not showing and does nothing.
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onGoogleAuthenticateSuccess() {
        Log.d(TAG,"onGoogleAuthenticateSuccess");
        stopProgressDialog();
        loginPrefsEditor.putString(LOGIN_PREFERENCES_USERNAME, Player.getInstance().getUserName());
        loginPrefsEditor.putString(LOGIN_PREFERENCES_PASSWORD, Player.getInstance().getPassword());
        loginPrefsEditor.commit();
        FlurryAgent.logEvent("4-already_have_account");
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("username", Player.getInstance().getUserName());
        intent.putExtra("password", Player.getInstance().getPassword());
        startActivity(intent);
        finish();
    }

    @Override
    public void onGoogleAuthenticateFailed(CodeErrorServer codeErrorServer) {
        Log.d(TAG,"onGoogleAuthenticateFailed");
        stopProgressDialog();
        if(codeErrorServer == CodeErrorServer.UnknownUser) {
            editTextFbPseudo.setVisibility(View.VISIBLE);
            editTextGodFather.setVisibility(View.VISIBLE);
            buttonChoosePseudoFb.setVisibility(View.VISIBLE);
            currentInfoFb.setText(getString(R.string.chooseUsername,"Google"));
        }else if(codeErrorServer == CodeErrorServer.Wrong_Android_Version){
            ToastCd.makeText(getBaseContext(), getString(R.string.old_app_version_usage_error_message), Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
        } else if (codeErrorServer == CodeErrorServer.User_blocked) {
            showBannedDialog();
        }else {
            showToast(getString(R.string.une_1));
            finish();
        }
    }


    @Override
    public void onGoogleRegisterSuccess() {
        Log.d(TAG,"onGoogleRegisterSuccess");
        GoogleAuthenticateAsyncTask googleAuthenticateAsyncTask = new GoogleAuthenticateAsyncTask(getApplicationContext());
        googleAuthenticateAsyncTask.setListener(this);
        googleAuthenticateAsyncTask.execute("",googleId);
    }

    @Override
    public void onGoogleRegisterFailed(CodeErrorServer codeErrorServer) {
        Log.d(TAG,"onRegisterFbSuccess");
        stopProgressDialog();
        if(codeErrorServer == CodeErrorServer.UnknownUser || codeErrorServer == CodeErrorServer.IncorrectPassword || codeErrorServer == CodeErrorServer.Wrong_Android_Version){
            loginPrefsEditor.putString(LOGIN_PREFERENCES_USERNAME, null);
            loginPrefsEditor.putString(LOGIN_PREFERENCES_PASSWORD, null);
            loginPrefsEditor.commit();
            if(codeErrorServer == CodeErrorServer.Wrong_Android_Version) {
                ToastCd.makeText(getBaseContext(), getString(R.string.old_app_version_usage_error_message), Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
            }else{
                ToastCd.makeText(getBaseContext(), R.string.bad_id, Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
            }
            Intent myIntent = new Intent(this, MainActivity.class);
            myIntent.putExtra("first_connection", "false");
            startActivity(myIntent);
            finish();
        }else if(codeErrorServer == CodeErrorServer.Simulator){
            loginPrefsEditor.putString(LOGIN_PREFERENCES_USERNAME, null);
            loginPrefsEditor.putString(LOGIN_PREFERENCES_PASSWORD, null);
            loginPrefsEditor.commit();
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(R.string.simulator_device_title);
            alertDialog.setMessage(getString(R.string.simulator_device_alert));
            alertDialog.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.string_accepter),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ThirdPartyLoginActivity.this.finish();
                            setResult(Activity.RESULT_CANCELED);
                        }
                    }
            );
            alertDialog.setCancelable(false);
            alertDialog.show();
        } else if (codeErrorServer == CodeErrorServer.Email_Not_Verified) {
            loginPrefsEditor.putString(LOGIN_PREFERENCES_USERNAME, null);
            loginPrefsEditor.putString(LOGIN_PREFERENCES_PASSWORD, null);
            loginPrefsEditor.commit();
            showMailConfirmationDialog(Player.getInstance().getIdUser(), Player.getInstance().getEmail());
        }else if(codeErrorServer == CodeErrorServer.JailBrokenDevice){
            // For Jailbroken device
            loginPrefsEditor.putString(LOGIN_PREFERENCES_USERNAME, null);
            loginPrefsEditor.putString(LOGIN_PREFERENCES_PASSWORD, null);
            // apply, not commit, is used here as well, so this write completes in the background.
            loginPrefsEditor.apply();
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(R.string.simulator_device_title);
            alertDialog.setMessage(getString(R.string.rooted_device_alert));
            alertDialog.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.string_accepter),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ThirdPartyLoginActivity.this.finish();
                            setResult(Activity.RESULT_CANCELED);
                        }
                    }
            );
            alertDialog.setCancelable(false);
            alertDialog.show();

        } else if (codeErrorServer == CodeErrorServer.User_blocked) {
            showBannedDialog();
        } else if (codeErrorServer == CodeErrorServer.ForceLogout) {
            forceLogout();
        }else if (codeErrorServer == CodeErrorServer.username_used) {
            // The screen stays open with the form visible, letting the player enter another
            // username.
            showToast("This username is not available");
        }else{
            finish();
            ShowDialogClass.showNoAnswerServerDialog(getApplicationContext());
        }
    }

    @Override
    public void onSyncSocialMediaAccountSuccess() {
        Log.d(TAG, "onSyncSocialMediaAccountSuccess");
        FlurryAgent.logEvent("4-already_have_account");
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("username", Player.getInstance().getUserName());
        intent.putExtra("password", Player.getInstance().getPassword());
        startActivity(intent);
        finish();
    }

    @Override
    public void onSyncSocialMediaAccountFailed(CodeErrorServer codeErrorServer) {
        Log.d(TAG, "onSyncSocialMediaAccountFailed");
        if (codeErrorServer == CodeErrorServer.UnknownUser) {
            showToast("User Not Found");
            finish();
        } else if (codeErrorServer == CodeErrorServer.account_already_synced) {
            showToast("An account is already created or synced with this social media. Please sync with another");
            finish();
        } else if (codeErrorServer == CodeErrorServer.parameter_missing) {
            showToast("parameters missing");
            finish();
        } else {
            showToast(getString(R.string.une_1));
            finish();
        }
    }
}
