/*
 * Screen that asks the server for a new password, identifying the account either by user id or by
 * email. The click handler validates the filled field and shows a confirmation dialog. On
 * confirmation it shows a progress dialog and starts SendMdpDemandeAsyncTask with this activity as
 * its callback. onSuccess or onNoSuccess then closes the progress dialog and reports the result;
 * success also closes the screen. The activity opens an analytics session on start and ends it on
 * stop.
 */
package com.dornezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dornezo.tasks.SendMdpDemandeAsyncTask;
import com.dornezo.ui.widget.ToastCd;
import com.flurry.android.FlurryAgent;
import com.lanretro.dornezo.R;

public class MdpLostActivity extends Activity implements
		SendMdpDemandeAsyncTask.SendMdpDemandeInterface {

	private Button mBouton = null;
	private EditText mEditTextUserId;
	private EditText mEditTextEmail;
	/**
	 * Created only when a request is confirmed, so it stays null until then; the result callbacks
	 * check for that.
	 */
	private ProgressDialog pDialog = null;

	public static final String EXTRA_USERNAME = "USERNAME_EXTRA";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mdp_lost_new);

		Bundle extras = getIntent().getExtras();
		String mUserName = extras.getString(EXTRA_USERNAME);

		// this makes the dialog popup look nicer + easier on the eye
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		mEditTextUserId = (EditText) findViewById(R.id.editTextUserId);
		mEditTextEmail = (EditText) findViewById(R.id.editTextEmail);

		mBouton = (Button) findViewById(R.id.buttonMyMdp);
		mBouton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The user id field wins when both fields are filled; the email field is read only
				// when the user id is empty.
				if (mEditTextUserId.length() > 0) {

					// A user id that matches the email pattern is refused here instead of being
					// sent as an id.
					if (Patterns.EMAIL_ADDRESS.matcher(
							mEditTextUserId.getText().toString()).matches()) {
						// Error toast can't be using emailID
						showErrorToast(R.string.error_username_not_valid);
					} else {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MdpLostActivity.this);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.setTitle(getString(R.string.title_sur));
						alertDialog.setCancelable(true);
						// The message is built from a formatted prefix naming the field type, then
						// the entered value, then the info text.
						alertDialog.setMessage(getString(R.string.texte_changer_mdp_player_new ,getString(R.string.user_id))
								+ mEditTextUserId.getText().toString()
								+ getString(R.string.texte_changer_mdp_player_info));
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
								getString(R.string.oui),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {

										pDialog = new ProgressDialog(
												MdpLostActivity.this);
										pDialog.setMessage(getString(R.string.send_demande_new_mdp));
										pDialog.setIndeterminate(false);
										pDialog.setCancelable(true);
										pDialog.show();

										// The last argument is false here, marking the value as a
										// user id rather than an email.
										SendMdpDemandeAsyncTask mdpRequestService = new SendMdpDemandeAsyncTask(
												mEditTextUserId.getText()
														.toString(),
												getBaseContext(),
												MdpLostActivity.this, false);
										mdpRequestService.execute();
									}

								});

						alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
								getString(R.string.annuler),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										// Close dialog
									}
								});

						alertDialog.show();
					}

				} else if (mEditTextEmail.length() > 0) {
					// Only a value that matches the email pattern goes on to the confirmation
					// dialog.
					if (!Patterns.EMAIL_ADDRESS.matcher(
							mEditTextEmail.getText().toString()).matches()) {
						showErrorToast(R.string.email_address_not_valid);
					} else {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MdpLostActivity.this);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.setTitle(getString(R.string.title_sur));
						alertDialog.setCancelable(true);
						alertDialog.setMessage(getString(R.string.texte_changer_mdp_player_new ,getString(R.string.email))
								+ mEditTextEmail.getText().toString()
								+ getString(R.string.texte_changer_mdp_player_info));
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
								getString(R.string.oui),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {

										pDialog = new ProgressDialog(
												MdpLostActivity.this);
										pDialog.setMessage(getString(R.string.send_demande_new_mdp));
										pDialog.setIndeterminate(false);
										pDialog.setCancelable(true);
										pDialog.show();

										// Same request as the user id branch, but with the flag
										// set to true for an email.
										SendMdpDemandeAsyncTask mdpRequestService = new SendMdpDemandeAsyncTask(
												mEditTextEmail.getText()
														.toString(),
												getBaseContext(),
												MdpLostActivity.this, true);
										mdpRequestService.execute();
									}

								});

						alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
								getString(R.string.annuler),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										// Close dialog
									}
								});

						alertDialog.show();
					}
				} else {
					// Both fields are empty, so nothing is sent.
					showErrorToast(R.string.enter_userid_or_email);

				}
			}
		});
	}

	private void showErrorToast(int rid) {
		// Each error message is prefixed with "Error: " and shown for the long duration.
		Toast.makeText(MdpLostActivity.this,
				"Error: " + getResources().getString(rid), Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void onSuccess() {

		// The whole result is skipped when the base context is gone.
		if (getBaseContext() != null) {

			if (pDialog != null) {
				if (pDialog.isShowing()) {

					// Exceptions from dismiss are swallowed so the toast and finish still run.
					try {
						pDialog.dismiss();
					} catch (Exception e) {

					}

				}
			}

			ToastCd.makeText(MdpLostActivity.this,
					R.string.send_demande_new_mdp_success, Toast.LENGTH_LONG,
					ToastCd.OFFSET_Y_LOW).show();
			// Closes the screen only on success; on failure the user stays to correct the input.
			finish();
		}
	}

	@Override
	public void onNoSuccess(String userCode, int mKO) {
		if (getBaseContext() != null) {

			if (pDialog != null) {
				if (pDialog.isShowing()) {

					try {
						pDialog.dismiss();
					} catch (Exception e) {

					}

				}
			}
			
			// Maps the failure status to a message: 403 splits on the returned user code, 404 and
			// 400 have their own texts, and any other code, e.g. 500, gets the generic error.
			switch (mKO) {
			
			case 403:
				// Only the exact code email_not_correct selects the email error; any other 403
				// code gets the Facebook account message.
				if (userCode.compareTo("email_not_correct") == 0) {
					showErrorToast(R.string.error_email);
	
				} else {
					// user had Facebook account
					showErrorToast(R.string.texte_err_403_facebook);
	
				}
				break;
	
			case 404:
					showErrorToast(R.string.texte_err_404);
				break;
	
			case 400:
				showErrorToast(R.string.pseudo_not_found);
				break;
	
			default:
				showErrorToast(R.string.une_erreur_c_est_produite_merci);
				break;
			}
		}
	}

	@Override
	protected void onStart() {

		// The session is started before super.onStart and ended before super.onStop, bracketing
		// the screen's visible lifetime.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		super.onStart();
	}

	@Override
	protected void onStop() {

		FlurryAgent.onEndSession(this);

		super.onStop();
	}
}
