package com.dornezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dornezo.commerce.Commerce;
import com.dornezo.compte.MissionCompleteViewActivity;
import com.dornezo.compte.MissionProgressViewActivity;
import com.dornezo.dialog.ChooseNicknameDialog;
import com.dornezo.dialog.InscriptionDialog;
import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.enums.CodeErrorServer;
import com.dornezo.helpers.AndroidSystemHelper;
import com.dornezo.helpers.SharesPrefHelper;
import com.dornezo.menu.MenuActivity;
import com.dornezo.model.AppInfo;
import com.dornezo.promotions.PromotionManager;
import com.dornezo.tasks.AllFakeAppListAsyncTask;
import com.dornezo.tasks.AppInfoAsyncTask;
import com.dornezo.tasks.AuthDiplomatieLoadAsyncTask;
import com.dornezo.tasks.AuthGangsLoadingAsyncTask;
import com.dornezo.tasks.AuthWardsLoadAsyncTask;
import com.dornezo.tasks.GetGeneralContantsAsyncTask;
import com.dornezo.tasks.GetPromoTask;
import com.dornezo.tasks.LoginAsyncTask;
import com.dornezo.tasks.PlayerForceLogoutAsyncTask;
import com.dornezo.tasks.ResendEmailAsyncTask;
import com.dornezo.terms.TermsConditionsActivity;
import com.dornezo.thirdpartylogin.ThirdPartyLoginActivity;
import com.dornezo.typesCD.ActionMissionCd;
import com.dornezo.typesCD.PromoCd;
import com.dornezo.ui.widget.ToastCd;
import com.dornezo.utils.IResendEmailDialog;
import com.lanretro.dornezo.R;

import java.util.Arrays;
import java.util.List;

/**
 * The launcher. It checks the app version and the terms, logs the player in with the given or
 * saved credentials, or offers the account screens, then opens the menu. It stays under the menu,
 * so the game's other screens use it as their activity through thisActivity.
 */
public class MainActivity extends BaseDorneZoSherlockActivity implements View.OnClickListener,
		AppInfoAsyncTask.AppInfoListener, LoginAsyncTask.LoginListener, PlayerForceLogoutAsyncTask.ForceLogoutListener,
		AllFakeAppListAsyncTask.FakeAppListListener, GetPromoTask.GetPromoInterface, IResendEmailDialog,
		ResendEmailAsyncTask.ResendEmailLisetner {

	public static MainActivity thisActivity = null;
	/** This activity's own preferences, which hold the event state. */
	public static SharedPreferences mSharedPrefs = null;
	/** Where the mission launch stands, 0 to 4, read and written by MissionsViewActivity. */
	public static int stateMissionLaunch = 0;
	/** The version code of the app, sent at login and compared with the server's versions. */
	public static int appVersion = 0;

	/**
	 * The store's in-app products: the ingot packs (the number before "_" is the ingots each
	 * gives) and the special offer.
	 */
	private static final String[] SKUS = {"500_lingots", "1200_lingots", "2500_lingots", "6500_lingots", "dornezo_promo_pack1"};
	private static final int REQUEST_TERMS = 1;
	private static final int REQUEST_INSCRIPTION = 2;
	private static final String LOGIN_PREFERENCES_USERNAME = "username";
	private static final String LOGIN_PREFERENCES_PASSWORD = "password";

	private SharedPreferences loginPrefs;
	private EditText editTextLogin;
	private EditText editTextPassword;
	private Button buttonConnexion;
	private ProgressBar progressBarConnexion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		thisActivity = this;
		mSharedPrefs = getPreferences(MODE_PRIVATE);
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		loginPrefs = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
		editTextLogin = (EditText) findViewById(R.id.editTextLogin);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
		buttonConnexion = (Button) findViewById(R.id.buttonConnexion);
		progressBarConnexion = (ProgressBar) findViewById(R.id.progressBarConnexion);
		buttonConnexion.setOnClickListener(this);
		findViewById(R.id.buttonMdpLost).setOnClickListener(this);
		findViewById(R.id.buttonGuest).setOnClickListener(this);
		findViewById(R.id.buttonInscription).setOnClickListener(this);
		findViewById(R.id.buttonFacebook).setOnClickListener(this);
		findViewById(R.id.buttonGoogle).setOnClickListener(this);

		// A social login hands its credentials as extras. Otherwise the saved ones are used, and
		// after a guest sign-up only the e-mail it saved is known.
		if (getIntent().hasExtra(LOGIN_PREFERENCES_USERNAME)) {
			editTextLogin.setText(getIntent().getStringExtra(LOGIN_PREFERENCES_USERNAME));
			editTextPassword.setText(getIntent().getStringExtra(LOGIN_PREFERENCES_PASSWORD));
		} else {
			fillSavedCredentials();
			if (editTextLogin.length() == 0) {
				editTextLogin.setText(loginPrefs.getString("login_email", ""));
			}
		}

		// The version gate comes first; its answer leads to the terms and then to the login.
		setLoading(true);
		AppInfoAsyncTask appInfoAsyncTask = new AppInfoAsyncTask(getApplicationContext());
		appInfoAsyncTask.setListener(this);
		appInfoAsyncTask.execute();
	}

	private void fillSavedCredentials() {
		editTextLogin.setText(loginPrefs.getString(LOGIN_PREFERENCES_USERNAME, ""));
		editTextPassword.setText(loginPrefs.getString(LOGIN_PREFERENCES_PASSWORD, ""));
	}

	private void setLoading(boolean loading) {
		buttonConnexion.setEnabled(!loading);
		progressBarConnexion.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onReceiveAppInfoSucced(AppInfo result) {
		setLoading(false);
		if (Arrays.asList(result.getUnsupportedOsVersion()).contains(Build.VERSION.RELEASE)) {
			showAlertAndFinish(R.string.alert, R.string.version_android_non_supportee, R.string.ok, null);
		} else if (appVersion < result.getLastCompatibleVersion()) {
			showAlertAndFinish(R.string.alert, R.string.old_app_version_usage_error_message, R.string.install, result.getLink());
		} else {
			checkTerms();
		}
	}

	@Override
	public void onReceiveAppInfoFailed() {
		setLoading(false);
		ShowDialogClass.showConnectionLostDialog(getApplicationContext());
	}

	private void checkTerms() {
		if (SharesPrefHelper.isAcceptedTermsAndConditions(this)) {
			autoLogin();
		} else {
			startActivityForResult(new Intent(this, TermsConditionsActivity.class), REQUEST_TERMS);
		}
	}

	private void autoLogin() {
		if (editTextLogin.length() > 0 && editTextPassword.length() > 0) {
			login();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TERMS) {
			// The game is not open to a player who refuses the terms.
			if (resultCode == Activity.RESULT_OK) {
				SharesPrefHelper.setAcceptedTermsAndConditions(this, true);
				autoLogin();
			} else {
				finish();
			}
		} else if (requestCode == REQUEST_INSCRIPTION) {
			// A successful registration has saved its credentials.
			fillSavedCredentials();
			autoLogin();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.buttonConnexion) {
			login();
		} else if (id == R.id.buttonMdpLost) {
			Intent intent = new Intent(this, MdpLostActivity.class);
			intent.putExtra(MdpLostActivity.EXTRA_USERNAME, editTextLogin.getText().toString());
			startActivity(intent);
		} else if (id == R.id.buttonGuest) {
			startActivity(new Intent(this, ChooseNicknameDialog.class));
		} else if (id == R.id.buttonInscription) {
			startActivityForResult(new Intent(this, InscriptionDialog.class), REQUEST_INSCRIPTION);
		} else if (id == R.id.buttonFacebook || id == R.id.buttonGoogle) {
			Intent intent = new Intent(this, ThirdPartyLoginActivity.class);
			intent.putExtra("ThirdPartySignIn", id == R.id.buttonFacebook ? "Facebook" : "Google");
			startActivity(intent);
		}
	}

	private void login() {
		setLoading(true);
		Context context = getApplicationContext();
		LoginAsyncTask loginAsyncTask = new LoginAsyncTask(context);
		loginAsyncTask.setListener(this);
		loginAsyncTask.execute(editTextLogin.getText().toString(), editTextPassword.getText().toString(),
				AndroidSystemHelper.GetAndroidId(context), AndroidSystemHelper.BuildUniqueIdDevice(context),
				AndroidSystemHelper.GetFirstGoogleAccount(context, false),
				String.valueOf(Player.getInstance().getModeDev()), String.valueOf(DorneZoApplication.isEmulator()));
	}

	private void saveCredentials(String username, String password) {
		SharedPreferences.Editor loginPrefsEditor = loginPrefs.edit();
		loginPrefsEditor.putString(LOGIN_PREFERENCES_USERNAME, username);
		loginPrefsEditor.putString(LOGIN_PREFERENCES_PASSWORD, password);
		loginPrefsEditor.commit();
	}

	@Override
	public void onLoginSuccess() {
		saveCredentials(Player.getInstance().getUserName(), Player.getInstance().getPassword());
		ConnectionManager.incrementConnectionNumber(this);
		// The list of cheat apps is checked before the game opens.
		AllFakeAppListAsyncTask fakeAppListAsyncTask = new AllFakeAppListAsyncTask(getApplicationContext());
		fakeAppListAsyncTask.setListener(this);
		fakeAppListAsyncTask.execute();
	}

	/**
	 * Each refusal gets the message the social login gives for the same code.
	 */
	@Override
	public void onLoginFailed(CodeErrorServer failureType) {
		setLoading(false);
		switch (failureType) {
		case IncorrectPassword:
			saveCredentials(null, null);
			ToastCd.makeText(getBaseContext(), R.string.wrong_password, Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
			break;
		case UnknownUser:
			saveCredentials(null, null);
			ToastCd.makeText(getBaseContext(), R.string.pseudo_not_found, Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
			break;
		case Wrong_Android_Version:
			ToastCd.makeText(getBaseContext(), R.string.old_app_version_usage_error_message, Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
			break;
		case Email_Not_Verified:
			saveCredentials(null, null);
			// The resend request is made in the name of the player who tried to log in.
			Player.getInstance().setUserName(editTextLogin.getText().toString());
			Player.getInstance().setPassword(editTextPassword.getText().toString());
			ShowDialogClass.showResendEmailDialog(this, this, Player.getInstance().getIdUser(), Player.getInstance().getEmail());
			break;
		case User_blocked:
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(R.string.error);
			alertDialog.setMessage(getString(R.string.this_account_is_banned));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.string_accepter), (DialogInterface.OnClickListener) null);
			alertDialog.setCancelable(false);
			alertDialog.show();
			break;
		case JailBrokenDevice:
			saveCredentials(null, null);
			showAlertAndFinish(R.string.simulator_device_title, R.string.rooted_device_alert, R.string.string_accepter, null);
			break;
		case Simulator:
			saveCredentials(null, null);
			showAlertAndFinish(R.string.simulator_device_title, R.string.simulator_device_alert, R.string.string_accepter, null);
			break;
		case ForceLogout:
			setLoading(true);
			PlayerForceLogoutAsyncTask forceLogoutAsyncTask = new PlayerForceLogoutAsyncTask(getApplicationContext(),
					editTextLogin.getText().toString(), editTextPassword.getText().toString(),
					String.valueOf(Player.getInstance().getIdUser()));
			forceLogoutAsyncTask.setListener(this);
			forceLogoutAsyncTask.execute();
			break;
		default:
			ShowDialogClass.showNoAnswerServerDialog(getApplicationContext());
			break;
		}
	}

	/**
	 * The forced logout is acknowledged: what this device kept of the account is wiped and the
	 * player logs in again.
	 */
	@Override
	public void onForceLogoutSucced(Boolean forceLogout) {
		setLoading(false);
		SharesPrefHelper.clearPrefs();
		editTextPassword.setText("");
		ToastCd.makeText(getBaseContext(), R.string.vous_avez_ete_deconnecte_reconnectez_vous, Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
	}

	@Override
	public void onForceLogoutFailed() {
		setLoading(false);
		ToastCd.makeText(getBaseContext(), R.string.une_erreur_s_est_produite, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onFakeAppListFound(List<String> fakeAppList) {
		PackageManager pm = getPackageManager();
		for (ApplicationInfo app : pm.getInstalledApplications(0)) {
			if (fakeAppList.contains(pm.getApplicationLabel(app).toString())) {
				setLoading(false);
				showAlertAndFinish(R.string.alert, R.string.application_de_triche_detectee, R.string.string_accepter, null);
				return;
			}
		}
		enterGame();
	}

	@Override
	public void onNoFakeAppFound() {
		enterGame();
	}

	/**
	 * Starts the loads the game needs after a login, then opens the menu.
	 */
	private void enterGame() {
		setLoading(false);
		Context context = getApplicationContext();
		new AuthGangsLoadingAsyncTask(context).execute();
		new AuthDiplomatieLoadAsyncTask(context).execute();
		new AuthWardsLoadAsyncTask(context).execute();
		new GetGeneralContantsAsyncTask(context, null).execute();
		new GetPromoTask(context, this).execute();
		Commerce.getInstance().resetSku();
		for (String sku : SKUS) {
			Commerce.getInstance().addSku(sku);
		}
		Commerce.getInstance().setup(context, "YOUR_GOOGLE_PLAY_LICENSE_KEY");
		startActivity(new Intent(this, MenuActivity.class));
	}

	@Override
	public void onPromoFound(PromoCd promo) {
		PromotionManager.getInstance(getApplicationContext()).setSpecialOffer(promo);
		if (promo != null) {
			PromotionManager.getInstance(getApplicationContext()).startPromoTimer();
		}
	}

	@Override
	public void onNoPromoFound() {
	}

	@Override
	public void onResendEmail(String email) {
		ResendEmailAsyncTask resendEmailAsyncTask = new ResendEmailAsyncTask(getBaseContext(), email);
		resendEmailAsyncTask.setListener(this);
		resendEmailAsyncTask.execute();
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onSuccess() {
		ToastCd.makeText(getBaseContext(), R.string.email_verification_link_send_successfully, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFailure(String stringMessageError) {
		ToastCd.makeText(getBaseContext(), stringMessageError, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A dialog that only closes the app; link, when given, is opened first.
	 */
	private void showAlertAndFinish(int titleId, int messageId, int buttonId, final String link) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(titleId);
		alertDialog.setMessage(getString(messageId));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(buttonId), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (link != null) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				}
				finish();
			}
		});
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Opens the reward screen of a collected mission. rewards holds cash, men and points.
	 */
	public void showMissionComplete(ActionMissionCd actionMission, String[] rewards, boolean hideAccount, int percentage, boolean collected) {
		Intent intent = new Intent(this, MissionCompleteViewActivity.class);
		intent.putExtra("squareLat", actionMission.getSquareTopLeftLat());
		intent.putExtra("squareLong", actionMission.getSquareTopLeftLong());
		intent.putExtra("cash", rewards[0]);
		intent.putExtra("men", rewards[1]);
		intent.putExtra("points", rewards[2]);
		intent.putExtra("hideAccount", hideAccount);
		intent.putExtra("percentage", percentage);
		intent.putExtra("collected", collected);
		startActivity(intent);
	}

	public void showMissionProgress(ActionMissionCd actionMission, boolean collectRewards) {
		Intent intent = new Intent(this, MissionProgressViewActivity.class);
		intent.putExtra("missionId", actionMission.getMissionId());
		intent.putExtra("squareLat", actionMission.getSquareTopLeftLat());
		intent.putExtra("squareLong", actionMission.getSquareTopLeftLong());
		intent.putExtra("collect", collectRewards);
		startActivity(intent);
	}
}
