/*
 * Shows a see-through, title-less list of actions for one chat message. The list is built from
 * launch extras: the sender id ("self", "al_capone" or another player), the message text, the
 * message id, origin flags and a DialogFrom value. onCreate stores these in fields and calls one
 * of three builders, which fill listItem with rows of display text plus a typeMenu name and bind
 * them through a SimpleAdapter. A click turns the stored name back into typeMenu and runs the
 * action: it starts another activity, copies text, asks for confirmation or starts a background
 * task. Delete and block tasks show a progress dialog, and their callbacks dismiss it and close
 * the activity.
 */
package com.dornezo.social;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.MessagesThreadActivity;
import com.dornezo.compte.CompteActivity;
import com.dornezo.enums.DialogFrom;
import com.dornezo.gang.TchatGangActivity;
import com.dornezo.helpers.StringHelper;
import com.dornezo.tasks.BlackListPlayerAsyncTask;
import com.dornezo.tasks.BlockPlayerAsyncTask;
import com.dornezo.tasks.DeleteGangMessageAsyncTask;
import com.dornezo.tasks.DeletePrivateMessageAsyncTask;
import com.dornezo.tasks.DeleteSocialMessageAsyncTask;
import com.dornezo.tasks.SendSignalBadMessage;
import com.dornezo.tasks.SendTchatGangMessage;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

import interfaces.Interfaces;

import java.util.ArrayList;
import java.util.HashMap;

public class OptionMessageDialog extends BaseDorneZoSherlockActivity implements
		Interfaces.OptionMessageDialogCallBack, Interfaces.BlacklistPlayerCallBack,
		Interfaces.MessageDeleteCallback, Interfaces.PlayerBlockCallback {
	private String TAG = "OptionMessageDialog";

	/**
	 * Each row is a map with "element_content" (the shown text) and "type" (a typeMenu constant
	 * name). The click handler parses "type" with valueOf, so every row must set both keys.
	 */
	private ArrayList<HashMap<String, String>> listItem;
	private ListView mListView;
	/**
	 * onCreate overwrites this with the "id" extra, and that value decides which of the three
	 * menus is built.
	 */
	private String idToView = "self";
	private String mMessage;
	/**
	 * Holds what StringHelper.extractUrl returns for the message. While it is null no open-link
	 * row is added, so OuvrirLien only runs with a non-null value.
	 */
	private String urlFromMessage;

	/**
	 * The -1 default stays when the extra is absent. Any value of 0 or below hides the share and
	 * report rows for other players and makes signalerMessage and blacklistPlayer do nothing.
	 */
	private int idMess = -1;

	private boolean fromSocial = false;
	private boolean fromMP = false;

	/**
	 * Decides which delete task deleteMessage starts and whether the block row appears.
	 */
	private DialogFrom dialogFrom;

	/**
	 * Rows store these names through String.valueOf, and the click handler reads them back with
	 * valueOf, so a constant's name is also its stored key.
	 */
	private enum typeMenu {
		ProfilJoueur, PartagerMessage, MessageCopier, EnvoyerMP, SignalerMessage, OuvrirLien, BlackList, DeleteMessageForMe, DeleteMessageForAll, BlockPlayer, UnblockPlayer
	}

	private ProgressDialog mProgressDialog;

	/**
	 * Called right after a delete or block task starts. The reference is kept so stopProgessDialog
	 * can dismiss it from the task's callback. Being cancelable, it can be closed by the user
	 * while the activity stays open.
	 */
	void startProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.chargement_player));
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	/**
	 * Dismisses only a showing dialog and ignores any exception from dismiss, so callbacks can
	 * call it even when no dialog was started.
	 */
	void stopProgessDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onMsgDeleteSucess() {
		stopProgessDialog();
		TchatGangActivity.NEED_REFRESH = true;
		GlobalSocialActivity.NEED_REFRESH = true;
		finish();
	}

	@Override
	public void onMsgDeleteNoSucess() {
		stopProgessDialog();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before setContentView, because Android rejects a window feature requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_option_message);

		this.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		listItem = new ArrayList<HashMap<String, String>>();
		mListView = (ListView) this.findViewById(R.id.listViewChoixActionMessage);

		this.idToView = this.getIntent().getExtras().getString("id");
		this.mMessage = this.getIntent().getExtras().getString("message");
		if (mMessage != null) {
			urlFromMessage = StringHelper.extractUrl(mMessage);
		}
		// Missing extras fall back to defaults: -1 for the message id and false for both flags.
		this.idMess = this.getIntent().getExtras().getInt("id_message", -1);

		this.fromSocial = this.getIntent().getExtras()
				.getBoolean("fromSocial", false);

		this.fromMP = this.getIntent().getExtras().getBoolean("fromMP", false);

		// The DialogFrom value is read as a serialized extra and cast back to the enum.
		this.dialogFrom = (DialogFrom) this.getIntent().getExtras()
				.get("dialogFrom");

		// Compares exact strings. "self" gets the owner menu, "al_capone" gets share, copy and
		// link only, and any other id gets the player menu.
		if (this.idToView.compareTo("self") == 0) {
			this.optionForSelf();
		} else if (this.idToView.compareTo("al_capone") == 0) {
			this.optionForCapone();
		} else {
			this.optionForPlayer();
		}
	}

	/**
	 * Builds share, copy and, when a URL was found, open-link rows. This menu has no profile,
	 * delete or block rows.
	 */
	private void optionForCapone() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("element_content", this.getString(R.string.message_partager_gang));
		map.put("type", String.valueOf(typeMenu.PartagerMessage));
		listItem.add(map);

		map = new HashMap<String, String>();
		map.put("element_content", this.getString(R.string.message_copier));
		map.put("type", String.valueOf(typeMenu.MessageCopier));
		listItem.add(map);

		if (urlFromMessage != null) {
			map = new HashMap<String, String>();
			map.put("element_content", this.getString(R.string.ouvrir_le_lien));
			map.put("type", String.valueOf(typeMenu.OuvrirLien));
			listItem.add(map);
		}

		

		// g4rer l'apparence de notre liste

		SimpleAdapter mSchedule = new SimpleAdapter(this.getBaseContext(), listItem,
				R.layout.listview_options_messages, new String[] { "element_content" },
				new int[] { R.id.element_content });

		mListView.setAdapter(mSchedule);
		mListView.setOnItemClickListener(mOnClickListener);

	}

	/**
	 * Example: for player "42" with idMess 5, fromMP true, fromSocial false, dialogFrom
	 * Private_Message and no URL, the rows are profile, share, copy, delete for me and block. Send
	 * message is hidden by fromMP, and report is hidden because fromSocial is false.
	 */
	private void optionForPlayer() {
		HashMap<String, String> map = null;

		map = new HashMap<String, String>();
		map.put("element_content", this.getString(R.string.profil_joueur));
		map.put("type", String.valueOf(typeMenu.ProfilJoueur));
		listItem.add(map);

		if (this.idMess > 0) {
			map = new HashMap<String, String>();
			map.put("element_content", this.getString(R.string.message_partager_gang));
			map.put("type", String.valueOf(typeMenu.PartagerMessage));
			listItem.add(map);
		}

		map = new HashMap<String, String>();
		map.put("element_content", this.getString(R.string.message_copier));
		map.put("type", String.valueOf(typeMenu.MessageCopier));
		listItem.add(map);
		if (!this.fromMP) {
			map = new HashMap<String, String>();
			map.put("element_content", this.getString(R.string.envoyer_message));
			map.put("type", String.valueOf(typeMenu.EnvoyerMP));
			listItem.add(map);
		}

		if (urlFromMessage != null) {
			map = new HashMap<String, String>();
			map.put("element_content", this.getString(R.string.ouvrir_le_lien));
			map.put("type", String.valueOf(typeMenu.OuvrirLien));
			listItem.add(map);
		}

		// Ids "828363" and "1" never get the delete, report or block rows. Each check is an exact
		// string comparison.
		if (!this.idToView.equals("828363") && !this.idToView.equals("1")) {
			map = new HashMap<String, String>();
			map.put("element_content", this.getString(R.string.delete_message_for_me));
			map.put("type", String.valueOf(typeMenu.DeleteMessageForMe));
			listItem.add(map);
		}

		// Reporting needs both a positive message id and the social origin flag.
		if (this.idMess > 0 && this.fromSocial && !this.idToView.equals("828363")
				&& !this.idToView.equals("1")) {
			map = new HashMap<String, String>();
			map.put("element_content", this.getString(R.string.signaler_message));
			map.put("type", String.valueOf(typeMenu.SignalerMessage));
			listItem.add(map);
		}

		// The block row needs the dialog to have come from a private message.
		if (this.dialogFrom == DialogFrom.Private_Message && !this.idToView.equals("828363")
				&& !this.idToView.equals("1")) {
			map = new HashMap<String, String>();
			map.put("element_content", this.getString(R.string.block_this_player));
			map.put("type", String.valueOf(typeMenu.BlockPlayer));
			listItem.add(map);
		}

		// g4rer l'apparence de notre liste
		SimpleAdapter mSchedule = new SimpleAdapter(this.getBaseContext(), listItem,
				R.layout.listview_options_messages, new String[] { "element_content" },
				new int[] { R.id.element_content });

		mListView.setAdapter(mSchedule);
		mListView.setOnItemClickListener(mOnClickListener);
	}

	/**
	 * Own messages get share, copy and both delete rows in every case; only the link row depends
	 * on the message.
	 */
	private void optionForSelf() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("element_content", this.getString(R.string.message_partager));
		map.put("type", String.valueOf(typeMenu.PartagerMessage));
		listItem.add(map);

		map = new HashMap<String, String>();
		map.put("element_content", this.getString(R.string.message_copier));
		map.put("type", String.valueOf(typeMenu.MessageCopier));
		listItem.add(map);

		map = new HashMap<String, String>();
		map.put("element_content", this.getString(R.string.delete_message_for_me));
		map.put("type", String.valueOf(typeMenu.DeleteMessageForMe));
		listItem.add(map);

		map = new HashMap<String, String>();
		map.put("element_content", this.getString(R.string.delete_message_for_all));
		map.put("type", String.valueOf(typeMenu.DeleteMessageForAll));
		listItem.add(map);

		if (urlFromMessage != null) {
			map = new HashMap<String, String>();
			map.put("element_content", this.getString(R.string.ouvrir_le_lien));
			map.put("type", String.valueOf(typeMenu.OuvrirLien));
			listItem.add(map);
		}

		

		// g4rer l'apparence de notre liste
		SimpleAdapter mSchedule = new SimpleAdapter(this.getBaseContext(), listItem,
				R.layout.listview_options_messages, new String[] { "element_content" },
				new int[] { R.id.element_content });

		mListView.setAdapter(mSchedule);
		mListView.setOnItemClickListener(mOnClickListener);
	}

	/**
	 * Being a field initializer, this listener exists before onCreate, so the builders can attach
	 * it.
	 */
	AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Get the type choisi
			@SuppressWarnings("unchecked")
			HashMap<String, String> item = (HashMap<String, String>) parent
					.getItemAtPosition(position);

			// Link clicked choisi
			typeMenu lienChoisi = typeMenu.valueOf(item.get("type"));
			switch (lienChoisi) {
			case ProfilJoueur:
				Log.v(TAG, "Voir le profil  du joueur");
				voirProfilJoueur();
				break;
			case PartagerMessage:
				Log.v(TAG, "Partager le message");
				partagerMessageGang();
				break;
			case MessageCopier:
				Log.v(TAG, "Copier le message");
				copyMessage();
				break;
			case OuvrirLien:
				// Unlike most actions, opening the link does not finish the menu.
				LaunchBrowser(urlFromMessage);
				break;
			case EnvoyerMP:
				Log.v(TAG, "Envoyer un MP");
				envoyerMp();
				break;
			case SignalerMessage:
				Log.v(TAG, "Signaler le messager");
				signalerMessage();
				break;
			case BlackList:
				blacklistPlayer();
				break;
			case DeleteMessageForMe:
				deleteMessage("0");
				break;
			case DeleteMessageForAll:
				deleteMessage("1");
				break;
			// "0" blocks, as the conversation's block item does; the dialog closes on the answer.
			case BlockPlayer:
				new BlockPlayerAsyncTask(OptionMessageDialog.this, idToView, "0", OptionMessageDialog.this).execute();
				startProgressDialog();
				break;

			default:
				Log.v(TAG, "Pas d'actions");
				finish();
				break;
			}

		}
	};

	@Override
	public void onSucess() {
		if (this.getBaseContext() != null) {
			ToastCd.makeText(this.getBaseContext(), this.getString(R.string.ok),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onNoSucess() {
		if (this.getBaseContext() != null) {
			ToastCd.makeText(this.getBaseContext(), this.getString(R.string.error),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Picks the delete task from dialogFrom and passes idMess and deleteType unchanged. The menu
	 * rows pass "0" for delete for me and "1" for delete for all. This activity is the callback,
	 * so onMsgDeleteSucess or onMsgDeleteNoSucess closes it. For a DialogFrom value with no case,
	 * no task starts and the menu stays open.
	 */
	private void deleteMessage(String deleteType) {
		switch (this.dialogFrom) {

		case Private_Message:
			new DeletePrivateMessageAsyncTask(this, this.idMess, deleteType, this)
					.execute();
			startProgressDialog();
			break;
		case Gang_message:
			new DeleteGangMessageAsyncTask(this, this.idMess, deleteType, this).execute();
			startProgressDialog();
			break;
		case Social_Message:
			new DeleteSocialMessageAsyncTask(this, this.idMess, deleteType, this).execute();
			startProgressDialog();
			break;

		}
	}

	/**
	 * Opens the account screen with the same id, then finishes the menu.
	 */
	private void voirProfilJoueur() {
		Intent mIntent = new Intent(this.getBaseContext(), CompteActivity.class);
		mIntent.putExtra("id", this.idToView);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(mIntent);
		finish();
	}

	/**
	 * On yes, sends mMessage as a new gang chat message. The task gets the application context
	 * rather than this activity, which finishes right after execute. On no, the menu just closes.
	 */
	private void partagerMessageGang() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();

		dialog.setTitle(R.string.partager_message);
		dialog.setMessage(this.getString(R.string.partager_message_confirmation));

		dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.oui),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						new SendTchatGangMessage(getApplicationContext(),
								mMessage).execute();
						finish();
					}
				});

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.non),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						finish();
					}
				});

		dialog.show();
	}

	/**
	 * Any exception from startActivity, such as no app handling the URI, is printed and ignored.
	 */
	private void LaunchBrowser(String urlTolaunch) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlTolaunch));
		try {
			startActivity(i);
		} catch (Exception _e) {
			_e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private void copyMessage() {

		// API 11 and later use android.content.ClipboardManager with a plain-text ClipData; older
		// releases use android.text.ClipboardManager.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData.newPlainText(
					"label", mMessage);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(mMessage);
		}

		finish();
	}

	/**
	 * Opens the private message thread with this player's id, then closes the menu.
	 */
	private void envoyerMp() {
		Intent mIntent = new Intent(this.getBaseContext(), MessagesThreadActivity.class);
		mIntent.putExtra("id", this.idToView);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(mIntent);
		finish();
	}

	/**
	 * With idMess of 0 or below no confirmation appears and the menu stays open. On yes, the
	 * report task starts, the social refresh flag is set and the menu finishes without waiting for
	 * a result.
	 */
	private void signalerMessage() {

		if (this.idMess > 0) {
			AlertDialog dialog = new AlertDialog.Builder(this).create();

			dialog.setTitle(R.string.signaler_message_title);
			dialog.setMessage(this.getString(R.string.signaler_message_confirmation));

			dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					this.getString(R.string.oui), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (idMess > 0) {
								new SendSignalBadMessage(getApplicationContext(),
										idMess).execute();
							}

							GlobalSocialActivity.NEED_REFRESH = true;
							finish();
						}
					});

			dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					this.getString(R.string.non), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							finish();
						}
					});

			dialog.show();
		}
	}

	/**
	 * Shows the confirmation only for a positive idMess and an idToView other than "0" and "self".
	 * The yes handler checks the same conditions again before calling the task.
	 */
	private void blacklistPlayer() {
		if (this.idMess > 0 && !"0".equals(this.idToView) && !"self".equals(this.idToView)) {
			AlertDialog dialog = new AlertDialog.Builder(this).create();

			dialog.setTitle(R.string.bloquer_user);
			dialog.setMessage(this.getString(R.string.vraiment_sur));

			dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					this.getString(R.string.oui), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (idMess > 0 && !"0".equals(idToView) && !"self".equals(idToView)) {
								callBlacklist();
							}
							GlobalSocialActivity.NEED_REFRESH = true;
							finish();
						}
					});

			dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					this.getString(R.string.non), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							finish();
						}
					});

			dialog.show();
		}
	}

	/**
	 * Passes this instance as the BlacklistPlayerCallBack, so results come back to
	 * onSucessBlacklist or onFailBlacklist.
	 */
	private void callBlacklist() {
		new BlackListPlayerAsyncTask(this.getApplicationContext(), this.idToView, true,
				this).execute();
	}

	@Override
	public void onSucessBlacklist() {
	}

	@Override
	public void onPlayerBlockSuccess() {
		stopProgessDialog();
		finish();
	}

	@Override
	public void onPlayerBlockFailure() {
		stopProgessDialog();
		finish();
	}

	@Override
	public void onFailBlacklist(String error) {
		Log.e(TAG, error);
	}
}
