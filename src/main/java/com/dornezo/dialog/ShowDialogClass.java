/*
 * Static helpers that put the app's dialogs on screen, in two groups. The connection-lost,
 * connection-alert, maintenance, no-answer, generic-error, waiting and map-overlay methods share
 * the ableToShowDialog gate. Each of these checks the gate, closes it and then starts an activity
 * or shows a fragment, so once one has shown, all later gated calls do nothing until
 * setAbleToShowDialog runs. The remaining methods build an AlertDialog from an inflated layout and
 * wire its text views as buttons. Most of them report the user's choice to a caller-supplied
 * listener before dismissing, and none of them reads or changes the gate.
 */
package com.dornezo.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dornezo.enums.EnumRadiusMission;
import com.dornezo.mapv2.MapLongPressOverlayV2;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.SquareV2Cd;
import com.dornezo.utils.IConfirmationDialog;
import com.dornezo.utils.IConfirmationDialogOk;
import com.dornezo.utils.IConfirmationHideBank;
import com.dornezo.utils.IConfirmationPlayerBlock;
import com.dornezo.utils.IEmailMissingDialog;
import com.dornezo.utils.IPermissionConfirmationDialogOk;
import com.dornezo.utils.IRadiusMissionConfirmation;
import com.dornezo.utils.IRadiusMissionDialogLevelSelectListener;
import com.dornezo.utils.IRadiusMissionDialogListener;
import com.dornezo.utils.IResendEmailDialog;
import com.lanretro.dornezo.MaintenanceAlertActivity;
import com.lanretro.dornezo.R;

public class ShowDialogClass {

	/**
	 * Shared gate for the gated methods: true means one of them may open a dialog. Every read and
	 * write goes through a static synchronized method, so each access holds the class lock.
	 */
	private static Boolean ableToShowDialog = true;

	/**
	 * Both the check and the clear happen under the same class lock. Two threads racing into this
	 * or any other gated method therefore cannot both pass the check: the second finds the flag
	 * false and returns without showing anything.
	 */
	public static synchronized void showConnectionLostDialog(Context context) {

		if (ShowDialogClass.isAbleToShowDialog()) {
			ShowDialogClass.setUnAbleToShowDialog();
			Intent intent = new Intent(context, ConnectionLostActivity.class);
			// FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an Activity, such
			// as an application context, which Android otherwise rejects. setFlags replaces all
			// flags, which on a fresh intent has the same effect as addFlags.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Same gate-then-launch sequence as the connection-lost case, with a different target
	 * activity.
	 */
	public static synchronized void showConnectionAlert(Context context) {
		if (ShowDialogClass.isAbleToShowDialog()) {
			ShowDialogClass.setUnAbleToShowDialog();
			Intent intent = new Intent(context, ConnectionAlertActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

	}

	/**
	 * Delegates with an empty debug message, which switches off the truncation step in the
	 * four-argument overload, so a long message passes through whole.
	 */
	public static synchronized void showDialogGen(Context context, String title,
			String message) {
		showDialogGen(context, title, message, "");
		
	}
	
	public static synchronized void showMaintenanceAlert(Context context, String title,
			String message) {
		if (ShowDialogClass.isAbleToShowDialog()) {
			ShowDialogClass.setUnAbleToShowDialog();
			Intent intent = new Intent(context, MaintenanceAlertActivity.class);
			// The title and message travel as the extras "title" and "message", not the err_ keys
			// the error dialog uses.
			intent.putExtra("title", title);
			intent.putExtra("message", message);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

	}
	
	public static synchronized void showNoAnswerServerDialog(Context context) {

		if (ShowDialogClass.isAbleToShowDialog()) {
			ShowDialogClass.setUnAbleToShowDialog();

			Intent intent = new Intent(context, NoAnswerServerDialog.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}


	/**
	 * Gated like the others. messagedebug must not be null, because equals is called on it.
	 */
	public static synchronized void showDialogGen(Context context, String title,
			String message, String messagedebug) {
		if (ShowDialogClass.isAbleToShowDialog()) {
			ShowDialogClass.setUnAbleToShowDialog();

			// Truncation applies only when a debug text exists and the message is over 255
			// characters. Example: a 300-character message with debug "trace" leaves message as
			// its first 255 characters and debug as the full 300 characters, a blank line, then
			// "trace". With an empty debug text the long message is kept whole.
			if(!messagedebug.equals("") && message.length()>255){
				messagedebug=message+"\n\n"+messagedebug;
				message=message.substring(0, 255);
			}
			Intent intent = new Intent(context, ErrorDialogGen.class);
			// The texts are keyed err_message, err_messagedebug and err_title, and anything
			// reading them must use those exact names.
			intent.putExtra("err_message", message);
			intent.putExtra("err_messagedebug", messagedebug);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("err_title", title);
			context.startActivity(intent);
		}
	}

	/*
	 * ----------- GANG SQUARE Overlay -----------------
	 */
	public static synchronized void showMapOverlayV2(Activity activity, GangCdV2 gangCd, SquareV2Cd squareCd, int gangId) {
		// Also gated, but shows a MapLongPressOverlayV2 fragment built from the gang, the square
		// and the gang id instead of launching an activity. It goes through the framework
		// FragmentManager under the tag "dialog".
		if (ShowDialogClass.isAbleToShowDialog()) {
			ShowDialogClass.setUnAbleToShowDialog();
			MapLongPressOverlayV2.newInstance(gangCd, squareCd, gangId).show(activity.getFragmentManager(), "dialog");
		}
	}
	
	public static synchronized void showCasinoAnimOverlay(Activity activity){
	}

	public static synchronized void showWaitingGen(Context context, String title,
			String message) {
		if (ShowDialogClass.isAbleToShowDialog()) {
			ShowDialogClass.setUnAbleToShowDialog();
			// Reuses the err_message and err_title extra keys of the error dialog, though the
			// target is WaitingActivity.
			Intent intent = new Intent(context, WaitingActivity.class);
			intent.putExtra("err_message", message);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("err_title", title);
			context.startActivity(intent);
		}
	}

	/**
	 * Returns the boxed flag. Callers that unbox it in an if rely on it never being null, which
	 * holds because only true and false are ever assigned.
	 */
	public static synchronized Boolean isAbleToShowDialog() {
		return ableToShowDialog;

	}

	/**
	 * The only method that reopens the gate. Until something calls it after a gated dialog has
	 * shown, every gated method returns silently.
	 */
	public static synchronized void setAbleToShowDialog() {
		
		ShowDialogClass.ableToShowDialog = true;
	}

	/**
	 * Each gated method calls this while already holding the class lock. The lock is reentrant, so
	 * the nested call does not block.
	 */
	public static synchronized void setUnAbleToShowDialog() {
		
		ShowDialogClass.ableToShowDialog = false;
	}

	/**
	 * Shows the resend form filled with the user id and user_email. The possibly edited address
	 * reaches onResendEmail only once it passes validation.
	 */
	public static void showResendEmailDialog(final Activity context,
			final IResendEmailDialog iConfirmationDialogOk, final int userId, final String user_email) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		LayoutInflater inflater = context.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.dialog_resend_email, null);
		alertDialogBuilder.setView(dialogView);

		final TextView textUserId = (TextView) dialogView.findViewById(R.id.textUserId);
		final TextView textEmailId = (TextView) dialogView.findViewById(R.id.textEmailId);
		final TextView dialog_confirmation_ok_tv = (TextView) dialogView.findViewById(R.id.dialog_confirmation_ok_tv);
		final TextView dialog_confirmation_cancel_tv = (TextView) dialogView.findViewById(R.id.dialog_confirmation_cancel_tv);

		// The label is R.string.user_id followed by ": " and the id, so userId 42 reads as that
		// label then ": 42".
		textUserId.setText(context.getString(R.string.user_id) + ": " + userId);
		textEmailId.setText(user_email);

		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();

		// The window background is made transparent so the default dialog frame does not draw
		// behind the layout's own background.
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		// Not cancelable: back presses and outside taps do not close it. The dialog therefore
		// closes only through the buttons, and each button that closes it first calls a listener
		// method.
		dialog.setCancelable(false);

		dialog_confirmation_ok_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks the field's current text against the platform email pattern at click
				// time. On failure a toast appears and the dialog stays open for another try.
				if(!android.util.Patterns.EMAIL_ADDRESS.matcher(textEmailId.getText().toString()).matches()) {
					Toast.makeText(context, "Error: " + context.getString(R.string.email_address_not_valid), Toast.LENGTH_LONG).show();
				} else {
					// The callback runs before dismiss, so if it throws, the dialog stays on
					// screen.
					iConfirmationDialogOk.onResendEmail(textEmailId.getText().toString());
					dialog.dismiss();
				}
			}
		});

		dialog_confirmation_cancel_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				iConfirmationDialogOk.onCancel();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Same flow as the resend form, but this method writes nothing into the email field. The user
	 * types the address, and a valid one goes to onEmailMissingConfirm.
	 */
	public static void showEmailVerifyDialog(final Activity context,
			final IEmailMissingDialog iConfirmationDialogOk, final int userId) {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		LayoutInflater inflater = context.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.dialog_email_verify, null);
		alertDialogBuilder.setView(dialogView);

		final TextView textUserId = (TextView) dialogView.findViewById(R.id.textUserId);
		final TextView textEmailId = (TextView) dialogView.findViewById(R.id.textEmailId);
		final TextView dialog_confirmation_ok_tv = (TextView) dialogView.findViewById(R.id.dialog_confirmation_ok_tv);
		final TextView dialog_confirmation_cancel_tv = (TextView) dialogView.findViewById(R.id.dialog_confirmation_cancel_tv);

		textUserId.setText(context.getString(R.string.user_id) + ": " + userId);

		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();

		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		dialog.setCancelable(false);

		dialog_confirmation_ok_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(!android.util.Patterns.EMAIL_ADDRESS.matcher(textEmailId.getText().toString()).matches()) {
					Toast.makeText(context, "Error: " + context.getString(R.string.email_address_not_valid), Toast.LENGTH_LONG).show();
				} else {
					iConfirmationDialogOk.onEmailMissingConfirm(textEmailId.getText().toString());
					dialog.dismiss();
				}
			}
		});

		dialog_confirmation_cancel_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				iConfirmationDialogOk.onCancel();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Single-button notice. It is not cancelable, so tapping OK, which calls onConfirm and then
	 * dismisses, is the only way out.
	 */
	public static void showSignUpSuccessfulDialog(Activity activity,
			final IConfirmationDialogOk iConfirmationDialogOk) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.dialog_signup_success, null);
		alertDialogBuilder.setView(dialogView);

		final TextView dialog_confirmation_ok_tv = (TextView) dialogView.findViewById(R.id.dialog_confirmation_ok_tv);

		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();

		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		dialog.setCancelable(false);

		dialog_confirmation_ok_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				iConfirmationDialogOk.onConfirm();
				dialog.dismiss();
			}
		});
	}

	public static void showResendEmailDialog(Activity activity,
			final IConfirmationDialogOk iConfirmationDialogOk) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.dialog_resend_email, null);
		alertDialogBuilder.setView(dialogView);

		final TextView dialog_confirmation_ok_tv = (TextView) dialogView.findViewById(R.id.dialog_confirmation_ok_tv);
		final TextView dialog_confirmation_cancel_tv = (TextView) dialogView.findViewById(R.id.dialog_confirmation_cancel_tv);

	}

	/**
	 * Public entry that forwards its arguments unchanged to the private builder. Either text may
	 * be null to keep the layout's own wording.
	 */
	public static void showCreateBankDialog(Activity activity,
			final IConfirmationDialogOk iConfirmationDialogOk,
			String titleText, String bodyText) {
		
		ShowDialogClass.showBankCreationDialog(activity,
				iConfirmationDialogOk, titleText, bodyText);
	}
	
	private static void showBankCreationDialog(Activity activity,
			final IConfirmationDialogOk iConfirmationDialogOk,
			String title, String body) {
		
		// R.style.MyDialog themes this builder, unlike the email and sign-up dialogs, which use
		// the builder's default theme.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.MyDialog);

		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.dialog_create_bank, null);
		alertDialogBuilder.setView(dialogView);

		final TextView dialog_confirmation_ok_tv = (TextView) dialogView.findViewById(R.id.dialog_confirmation_ok_tv);
		final TextView dialog_confirmation_cancel_tv = (TextView) dialogView.findViewById(R.id.dialog_confirmation_cancel_tv);
		final TextView dialog_confirmation_title_tv = (TextView) dialogView.findViewById(R.id.dialog_confirmation_title_tv);
		final TextView dialog_confirmation_body_tv = (TextView) dialogView.findViewById(R.id.dialog_confirmation_body_tv);

		// Null leaves the text the layout defines, while an empty string would blank the view.
		if (title != null) {
			dialog_confirmation_title_tv.setText(title);
		}

		if (body != null) {
			dialog_confirmation_body_tv.setText(body);
		}
		
		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();

		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		dialog.setCancelable(false);

		// OK maps to onConfirm and cancel maps to onCancel, and each then dismisses.
		dialog_confirmation_ok_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				iConfirmationDialogOk.onConfirm();
				dialog.dismiss();
			}
		});
		
		dialog_confirmation_cancel_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				iConfirmationDialogOk.onCancel();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Built exactly like the bank-creation dialog, including the dialog_create_bank layout. Only
	 * the caller-supplied title and body tell the two apart on screen.
	 */
	public static void showSetHomezoneDialog(Activity activity,
											 final IConfirmationDialogOk iConfirmationDialogOk,
											 String title, String body) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.MyDialog);

		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.dialog_create_bank, null);
		alertDialogBuilder.setView(dialogView);

		final TextView dialog_confirmation_ok_tv = (TextView) dialogView.findViewById(R.id.dialog_confirmation_ok_tv);
		final TextView dialog_confirmation_cancel_tv = (TextView) dialogView.findViewById(R.id.dialog_confirmation_cancel_tv);
		final TextView dialog_confirmation_title_tv = (TextView) dialogView.findViewById(R.id.dialog_confirmation_title_tv);
		final TextView dialog_confirmation_body_tv = (TextView) dialogView.findViewById(R.id.dialog_confirmation_body_tv);

		if (title != null) {
			dialog_confirmation_title_tv.setText(title);
		}

		if (body != null) {
			dialog_confirmation_body_tv.setText(body);
		}

		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();

		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		dialog.setCancelable(false);

		dialog_confirmation_ok_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				iConfirmationDialogOk.onConfirm();
				dialog.dismiss();
			}
		});

		dialog_confirmation_cancel_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				iConfirmationDialogOk.onCancel();
				dialog.dismiss();
			}
		});
	}
	
	private static void showComingSoonAlert(Context context) {
		// Uses the framework AlertDialog rather than the AppCompat one. The title, message and OK
		// label come from string resources, no cancelable setting is applied, and no listener is
		// called.
		android.app.AlertDialog.Builder alertbox = new android.app.AlertDialog.Builder(context);
		alertbox.setTitle(context.getString(R.string.alert));
		alertbox.setMessage(context.getString(R.string.coming_soon));

		alertbox.setPositiveButton(context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialogInterface, int which) {

						dialogInterface.dismiss();
					}
				});

		alertbox.show();
	}

	/**
	 * Single-button error notice: OK calls onConfirm and then dismisses. Not cancelable, so that
	 * tap is the only exit.
	 */
	public static void showBankerAssginErrorDialog(Activity activity,
			final IConfirmationDialogOk iConfirmationDialogOk) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(
				R.layout.dialog_assign_banker_error, null);
		alertDialogBuilder.setView(dialogView);

		final TextView dialog_confirmation_ok_tv = (TextView) dialogView
				.findViewById(R.id.dialog_confirmation_ok_tv);

		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();

		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		dialog.setCancelable(false);

		dialog_confirmation_ok_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				iConfirmationDialogOk.onConfirm();
				dialog.dismiss();
			}
		});

	}

	/**
	 * Takes no listener: OK only dismisses. Because the dialog is not cancelable, that tap is the
	 * only exit.
	 */
	public static void showBankPlaceErrorDialog(Activity activity,
			String titleText, String bodyText) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.MyDialog);

		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.dialog_bank_place_error, null);
		alertDialogBuilder.setView(dialogView);

		final TextView dialog_confirmation_ok_tv = (TextView) dialogView.findViewById(R.id.dialog_confirmation_ok_tv);
		final TextView dialog_confirmation_title_tv = (TextView) dialogView.findViewById(R.id.dialog_confirmation_title_tv);
		final TextView dialog_confirmation_body_tv = (TextView) dialogView.findViewById(R.id.dialog_confirmation_body_tv);

		if (titleText != null) {
			dialog_confirmation_title_tv.setText(titleText);
		}

		if (bodyText != null) {
			dialog_confirmation_body_tv.setText(bodyText);
		}

		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();

		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		dialog.setCancelable(false);

		dialog_confirmation_ok_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
	}

	/**
	 * Each of the six level buttons calls its own level callback and passes the mission type
	 * through. The listener thus learns both the chosen level and which mission it applies to.
	 */
	public static void showRadiusMissionLevelSelectDialog(Activity activity,
			final IRadiusMissionDialogLevelSelectListener dialogListener,
			final EnumRadiusMission missionType) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.MyDialog);

		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.dialog_radius_level_select, null);
		alertDialogBuilder.setView(dialogView);

		final TextView level1Button = (TextView) dialogView.findViewById(R.id.dialogSelectLevel1);
		final TextView level2Button = (TextView) dialogView.findViewById(R.id.dialogSelectLevel2);
		final TextView level3Button = (TextView) dialogView.findViewById(R.id.dialogSelectLevel3);
		final TextView level4Button = (TextView) dialogView.findViewById(R.id.dialogSelectLevel4);
		final TextView level5Button = (TextView) dialogView.findViewById(R.id.dialogSelectLevel5);
		final TextView level6Button = (TextView) dialogView.findViewById(R.id.dialogSelectLevel6);
		final ImageView closeButton = (ImageView) dialogView.findViewById(R.id.closeButton);

		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();

		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		// Cancelable, unlike the confirmation dialogs. Back, an outside tap or the close icon
		// dismisses it without calling any listener method, so a caller cannot count on receiving
		// a level.
		dialog.setCancelable(true);

		level1Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialogListener.onLevel1Selected(missionType);
				dialog.dismiss();
			}
		});

		level2Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialogListener.onLevel2Selected(missionType);
				dialog.dismiss();
			}
		});

		level3Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialogListener.onLevel3Selected(missionType);
				dialog.dismiss();
			}
		});

		level4Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialogListener.onLevel4Selected(missionType);
				dialog.dismiss();
			}
		});

		level5Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialogListener.onLevel5Selected(missionType);
				dialog.dismiss();
			}
		});

		level6Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialogListener.onLevel6Selected(missionType);
				dialog.dismiss();
			}
		});

		// The close icon only dismisses and reports nothing.
		closeButton.setOnClickListener(v -> dialog.dismiss());
	}

	/**
	 * Action menu whose set, speed-up and collect buttons each call their listener method and then
	 * dismiss. It is also cancelable, so it can close with no callback.
	 */
	public static void showRadiusMissionDialog(Activity activity,
											   final IRadiusMissionDialogListener listener) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.MyDialog);

		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.dialog_radius_mission, null);
		alertDialogBuilder.setView(dialogView);

		final TextView setMissionButton = (TextView) dialogView.findViewById(R.id.dialogSetMission);
		final TextView speedUpButton = (TextView) dialogView.findViewById(R.id.dialogSpeedUpMission);
		final TextView collectButton = (TextView) dialogView.findViewById(R.id.dialogCollectMission);
		final ImageView closeButton = (ImageView) dialogView.findViewById(R.id.closeButton);

		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();

		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		dialog.setCancelable(true);

		setMissionButton.setOnClickListener(v -> {
			listener.onSetMissionClicked();
			dialog.dismiss();
		});

		speedUpButton.setOnClickListener(v -> {
			listener.onSpeedUpMissionClicked();
			dialog.dismiss();
		});

		collectButton.setOnClickListener(v -> {
			listener.onCollectMissionClicked();
			dialog.dismiss();
		});

		closeButton.setOnClickListener(v -> dialog.dismiss());
	}

	/**
	 * Reuses the bank-creation layout. OK reports onHideBank and cancel reports onDontHideBank,
	 * each before dismissing.
	 */
	public static void showHideBankDialog(Activity activity,
			final IConfirmationHideBank iConfirmationDialogOk,
			String titleText, String bodyText) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.MyDialog);

		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater
				.inflate(R.layout.dialog_create_bank, null);
		alertDialogBuilder.setView(dialogView);

		final TextView dialog_confirmation_ok_tv = (TextView) dialogView
				.findViewById(R.id.dialog_confirmation_ok_tv);
		final TextView dialog_confirmation_cancel_tv = (TextView) dialogView
				.findViewById(R.id.dialog_confirmation_cancel_tv);
		final TextView dialog_confirmation_title_tv = (TextView) dialogView
				.findViewById(R.id.dialog_confirmation_title_tv);
		final TextView dialog_confirmation_body_tv = (TextView) dialogView
				.findViewById(R.id.dialog_confirmation_body_tv);

		if (titleText != null) {
			dialog_confirmation_title_tv.setText(titleText);
		}

		if (bodyText != null) {
			dialog_confirmation_body_tv.setText(bodyText);
		}

		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();

		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		dialog.setCancelable(false);

		dialog_confirmation_ok_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				iConfirmationDialogOk.onHideBank();
				dialog.dismiss();
			}
		});

		dialog_confirmation_cancel_tv
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						iConfirmationDialogOk.onDontHideBank();
						dialog.dismiss();
					}
				});
	}

	/**
	 * blockByMe selects one of two versions of the same layout. True shows the blocked-by-you
	 * text, an unblock button and a cancel button. False shows the blocked-you text and a single
	 * OK button.
	 */
	public static void showPlayerBlockDialog(Activity activity,
			boolean blockByMe, final IConfirmationPlayerBlock iConfirmationDialogOk) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.MyDialog);

		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(
				R.layout.dialog_player_blocked, null);
		alertDialogBuilder.setView(dialogView);

		final TextView dialog_confirmation_ok_tv = (TextView) dialogView
				.findViewById(R.id.dialog_confirmation_ok_tv);
		final TextView dialog_confirmation_cancel_tv = (TextView) dialogView
				.findViewById(R.id.dialog_confirmation_cancel_tv);
		final TextView dialog_confirmation_body_tv = (TextView) dialogView
				.findViewById(R.id.dialog_confirmation_body_tv);

		if (blockByMe) {
			dialog_confirmation_body_tv.setText(activity.getString(R.string.playerBlockedByYouMsg));
		} else {
			dialog_confirmation_body_tv.setText(activity.getString(R.string.playerBlockedYouMsg));
		}

		if (blockByMe) {
			dialog_confirmation_ok_tv.setText(activity.getString(R.string.unblock));
		} else {
			dialog_confirmation_ok_tv.setText(activity.getString(R.string.ok));
			// GONE removes the cancel button from the layout entirely. Its click listener is still
			// attached below but cannot be reached.
			dialog_confirmation_cancel_tv.setVisibility(View.GONE);
		}

		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();

		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		dialog.setCancelable(false);

		dialog_confirmation_ok_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only the unblock version calls the listener. When blockByMe is false, OK just
				// closes the dialog, so onUnblock never fires in that case.
				if (blockByMe) {
					iConfirmationDialogOk.onUnblock();
				}

				dialog.dismiss();
			}
		});

		dialog_confirmation_cancel_tv
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});
	}

	/**
	 * Same layout as the placement error, but OK reports onConfirmPressed before closing.
	 */
	public static void showBankPlaceSuccessDialog(Activity activity,
			String titleText, String bodyText, final IConfirmationDialog iConfirmationDialogOk) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.MyDialog);

		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.dialog_bank_place_error, null);
		alertDialogBuilder.setView(dialogView);

		final TextView dialog_confirmation_ok_tv = (TextView) dialogView.findViewById(R.id.dialog_confirmation_ok_tv);
		final TextView dialog_confirmation_title_tv = (TextView) dialogView.findViewById(R.id.dialog_confirmation_title_tv);
		final TextView dialog_confirmation_body_tv = (TextView) dialogView.findViewById(R.id.dialog_confirmation_body_tv);

		if (titleText != null) {
			dialog_confirmation_title_tv.setText(titleText);
		}

		if (bodyText != null) {
			dialog_confirmation_body_tv.setText(bodyText);
		}

		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();

		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		dialog.setCancelable(false);

		dialog_confirmation_ok_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				iConfirmationDialogOk.onConfirmPressed();
				dialog.dismiss();
			}
		});
	}

	/**
	 * A single OK button reports onPermissionConfirm. The dialog is not cancelable, and the key
	 * listener below also consumes the back key.
	 */
	public static void showPermessionDialog(Activity activity,
			final IPermissionConfirmationDialogOk iConfirmationDialogOk
			) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater
				.inflate(R.layout.dialog_permession, null);
		alertDialogBuilder.setView(dialogView);

		final TextView dialog_confirmation_ok_tv = (TextView) dialogView
				.findViewById(R.id.dialog_confirmation_ok_tv);

		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();

		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		dialog.setCancelable(false);

		dialog_confirmation_ok_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				iConfirmationDialogOk.onPermissionConfirm();
				dialog.dismiss();
			}
		});

		// Returning true consumes every key event, so the back key never closes this dialog. A
		// back press only reaches onPermissionBackPressed. onKey is delivered for both key down
		// and key up, so the callback runs only on key up, once per press.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
				if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
					iConfirmationDialogOk.onPermissionBackPressed();
				}
				return true;
			}
		});
	}

	/**
	 * Confirms one radius-mission action. The body text is formatted from the level, the action
	 * name, the cost and the hp, and OK passes the type and level back.
	 */
	public static void showRadiusMissionConfirmationDialog(Activity activity,
														   final IRadiusMissionConfirmation iConfirmationDialog,
														   final EnumRadiusMission type, final String level,
														   String cost, String hp) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.MyDialog);

		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater
				.inflate(R.layout.dialog_radius_mission_confirm, null);
		alertDialogBuilder.setView(dialogView);

		final TextView dialog_confirmation_ok_tv = (TextView) dialogView
				.findViewById(R.id.dialog_confirmation_ok_tv);
		final TextView dialog_confirmation_cancel_tv = (TextView) dialogView
				.findViewById(R.id.dialog_confirmation_cancel_tv);
		final TextView dialog_confirmation_body_tv = (TextView) dialogView
				.findViewById(R.id.dialog_confirmation_body_tv);

		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();

		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		dialog.setCancelable(false);

		String typeStr;
		// A switch on a null type throws NullPointerException. Any constant other than the three
		// listed gets an empty action name; for example, COLLECT_MISSION maps to
		// R.string.collected.
		switch (type) {
			case SET_MISSION: typeStr = activity.getString(R.string.set); break;
			case SPEED_UP_MISSION: typeStr = activity.getString(R.string.speed_up); break;
			case COLLECT_MISSION: typeStr = activity.getString(R.string.collected); break;
			default: typeStr = "";
		}

		// String.format fills the resource's placeholders from level, action name, cost and hp in
		// that argument order. A placeholder that does not fit its argument throws here, after the
		// dialog is already showing.
		dialog_confirmation_body_tv.setText(String.format(activity.getString(R.string.radius_mission_confirm_msg), level, typeStr, cost, hp));

		dialog_confirmation_ok_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Type and level go back unchanged. Cost and hp are only displayed and are never
				// reported.
				iConfirmationDialog.onPlayMissionAction(type, level);
				dialog.dismiss();
			}
		});

		dialog_confirmation_cancel_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cancel reports onCancelMissionAction and then dismisses. Because the dialog is
				// not cancelable, each way out calls exactly one of the two callbacks.
				iConfirmationDialog.onCancelMissionAction();
				dialog.dismiss();
			}
		});
	}

}
