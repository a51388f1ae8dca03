/*
 * Shows a private conversation between the current player and one partner, and lets the user send
 * a message or block and unblock that partner. The partner id in idToView comes from the intent
 * extra "id" and is sent as playerId by every request. On each resume, JSONRequest reloads the
 * latest messages into listItem and the adapter, while JSONRequestCheckBlocked fetches the two
 * block flags. changeUI maps those flags onto the menu, and the send button checks them before
 * posting. Scrolling to the top asks GetOldMessagesPrivateAsyncTask for earlier messages, and its
 * callback puts them in front of the list. A successful send clears the list and reruns
 * JSONRequest.
 */
package com.dornezo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.enums.DialogFrom;
import com.dornezo.social.OptionMessageDialog;
import com.dornezo.tasks.BlockPlayerAsyncTask;
import com.dornezo.tasks.GetOldMessagesPrivateAsyncTask;
import com.dornezo.typesCD.MessageCd;
import com.dornezo.ui.adapters.MessageAdapter;
import com.dornezo.utils.CommonUtils;
import com.dornezo.utils.EndlessScroll;
import com.dornezo.utils.IConfirmationPlayerBlock;
import com.lanretro.dornezo.R;

import interfaces.Interfaces;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessagesThreadActivity extends BaseDorneZoSherlockActivity
		implements EndlessScroll.EndlessScrollListener, GetOldMessagesPrivateAsyncTask.GetOldMessagesPrivateInterface,
		Interfaces.PlayerBlockCallback, IConfirmationPlayerBlock {

	public static final String TAG = "MessagesThreadActivity";
	/**
	 * Limit shown in the length warnings. The send check below accepts up to 999 characters, so a
	 * 1000-character text is refused and reported as 1000/999.
	 */
	public static final Integer NB_CARACTER_MAX = 999;

	private EditText editTextMessage;
	private MessageAdapter adapterMessages;

	private String tchatMessage;
	private Player playerClass = null;

	private ProgressBar bar;
	private RelativeLayout relativeParentLayout;
	private RelativeLayout relativeLayoutLoadMoreMessage;
	private ListView messagesThreadListView;
	/**
	 * Partner id. It stays "self" until ManagerIntent reads the "id" extra, and it is passed as
	 * playerId to each request.
	 */
	private String idToView = "self";
	private EndlessScroll endLessScroll = null;
	/**
	 * Reference passed along when loading older messages. It is set from the first report of
	 * JSONRequest and from each GetOldMessagesPrivateAsyncTask result.
	 */
	private int idLastMessage = 0;
	/**
	 * Messages in display order. A full reload replaces it, older messages are added at its front,
	 * and it is then copied into the adapter.
	 */
	private ArrayList<MessageCd> listItem = new ArrayList<MessageCd>();

	public static final int NB_MESSAGES_LIMIT = 10;
	/**
	 * Largest length at which the too-long warning last fired, so deleting characters above the
	 * limit does not show the warning again.
	 */
	private int nbCharBefore = 0;

	/**
	 * Parses server dates whose date and time parts are separated by the literal text CET.
	 * JSONRequest sets its time zone to CET inside its loop before parsing.
	 */
	private SimpleDateFormat formatServer = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
	/**
	 * Display format for message times, applied by parseDate in the device's default time zone.
	 */
	private SimpleDateFormat formatApplication = new SimpleDateFormat("dd/MM, HH:mm");

	private MenuItem blockButton;
	private MenuItem unBlockButton;

	/**
	 * Block flags filled by JSONRequestCheckBlocked: whether you block the partner and whether the
	 * partner blocks you. Either one stops sending.
	 */
	private boolean isPlayerBlockedByYou = false;
	private boolean playerBlockYou = false;
	private ActionBar mActionBar;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages_thread);

		mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}
		mActionBar.setTitle(getBaseContext().getString(R.string.envoyer_message));
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
		adapterMessages = new MessageAdapter(this, 0);

		messagesThreadListView = (ListView) findViewById(R.id.liste_elements);
		relativeParentLayout = (RelativeLayout) findViewById(R.id.relativeParentLayout);
		messagesThreadListView.setAdapter(adapterMessages);

		bar = (ProgressBar) findViewById(R.id.progressBarRefreshMessageThreadActivity);
		relativeLayoutLoadMoreMessage = (RelativeLayout) findViewById(R.id.relativeLayoutLoadingMoreMessagesThread);
		editTextMessage = (EditText) findViewById(R.id.editTextMessage);
		playerClass = Player.getInstance();
		// Reads the partner id from the launching intent before any request uses it.
		ManagerIntent(null);

		Button buttonSend = (Button) findViewById(R.id.buttonSend);
		buttonSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tchatMessage = editTextMessage.getText().toString();

				// Sending runs through three checks in order: empty text, then a block in either
				// direction, then length. Only text under 1000 characters is posted.
				if (tchatMessage.length() == 0) {
					ShowDialogClass.showDialogGen(getBaseContext(), getString(R.string.permission_denied),
							getString(R.string.message_0_caracter));
				} else {
					if (isPlayerBlockedByYou || playerBlockYou) {
						// isPlayerBlockedByYou tells the dialog which side holds the block. This
						// activity is also passed as the IConfirmationPlayerBlock, whose onUnblock
						// sends the unblock action.
						ShowDialogClass.showPlayerBlockDialog(MessagesThreadActivity.this, isPlayerBlockedByYou, MessagesThreadActivity.this);
					} else if (tchatMessage.length() < 1000) {
						new JSONRequest_send().execute();
					} else {
						ShowDialogClass.showDialogGen(getBaseContext(), getString(R.string.permission_denied),
								getString(R.string.texte_trop_long) + tchatMessage.length() + "/"
										+ NB_CARACTER_MAX);
					}
				}

			}
		});

		editTextMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String tmp = editTextMessage.getText().toString();
				// Warns once the text reaches 999 characters, but only while the length is not
				// below the last warned length. Typing to 1001 warns at 999, 1000 and 1001;
				// deleting back to 1000 stays silent; typing to 1001 again warns again.
				if (tmp.length() >= NB_CARACTER_MAX && tmp.length() >= nbCharBefore) {
					nbCharBefore = tmp.length();
					ShowDialogClass.showDialogGen(getBaseContext(), getString(R.string.permission_denied),
							getString(R.string.big_message) + tmp.length() + "/" + NB_CARACTER_MAX);
				}
			}
		});

		messagesThreadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Opens the message option screen for the tapped row in a new task.
				Intent intent = new Intent(MessagesThreadActivity.this, OptionMessageDialog.class);
				MessageCd object = adapterMessages.getItem(position);

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// A message whose sender name matches the current player, ignoring case, is passed
				// with id "self"; any other message is passed with the partner id.
				if (object.getPseudo().compareToIgnoreCase(playerClass.getUserName()) == 0) {
					intent.putExtra("id", "self");
					intent.putExtra("id_message", object.getId());
				} else {
					intent.putExtra("id", idToView);
					intent.putExtra("id_message", object.getId());
				}
				// Passes the row as one quoted string of sender, date and text.
				intent.putExtra("message", "\"" + object.getPseudo() + " " + object.getDate() + " "
						+ object.getMessage() + "\"");
				intent.putExtra("fromMP", true);
				intent.putExtra("dialogFrom", DialogFrom.Private_Message);
				startActivity(intent);
			}
		});

		// Registers this activity as the EndlessScroll listener, so onScrollReachTop is driven by
		// list scrolling.
		endLessScroll = new EndlessScroll();
		endLessScroll.setListener(this);
		messagesThreadListView.setOnScrollListener(endLessScroll);

	}

	/**
	 * Shows the progress bar and reloads the latest messages; JSONRequest.onPostExecute hides the
	 * bar again.
	 */
	private void refresh() {
		if (getBaseContext() != null) {
			bar.setVisibility(View.VISIBLE);
			new JSONRequest().execute();
		}
	}

	/**
	 * Reloads messages and block state on every resume, so returning from another screen shows
	 * current data.
	 */
	protected void onResume() {

		CommonUtils.hideKeyboard(this);
		CommonUtils.setupUI(relativeParentLayout, this);

		playerClass = Player.getInstance();

		super.onResume();
		refresh();
		new JSONRequestCheckBlocked().execute();

	}

	@Override
	protected void onPause() {
		CommonUtils.hideKeyboard(this);
		super.onPause();
	}

	/**
	 * A new intent may name another partner. ManagerIntent reads the stored intent first, then
	 * lets the new one override it.
	 */
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ManagerIntent(intent);
	}

	/**
	 * idToView is taken from getIntent() and then, when intent is non-null, from that intent. A
	 * missing extras bundle throws, is logged, and leaves any value already set.
	 */
	private void ManagerIntent(Intent intent) {
		try {
			if (getIntent() != null) {
				idToView = getIntent().getExtras().getString("id");
				if (intent != null) {
					idToView = intent.getExtras().getString("id");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "ManagerIntent", e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Action "0" blocks the partner and "1" unblocks. Every item is reported as handled.
		switch (item.getItemId()) {
		case R.id.buttonMenRefresh:
			refresh();
			break;
		case R.id.buttonBlockPlayer:
			blockUnblockPlayer("0");
			break;
		case R.id.buttonUnblockPlayer:
			blockUnblockPlayer("1");
			break;
		case android.R.id.home:
			this.finish();
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * The loading layout shown here is hidden again by onPlayerBlockSuccess or
	 * onPlayerBlockFailure.
	 */
	private void blockUnblockPlayer(String action) {

		new BlockPlayerAsyncTask(MessagesThreadActivity.this, idToView, action, MessagesThreadActivity.this).execute();
		relativeLayoutLoadMoreMessage.setVisibility(View.VISIBLE);

	}

	@Override
	public void onScrollReachTop() {

		// Only asks for older messages when the row count is a multiple of 10, zero included. A
		// count of 10 or 20 loads; a count of 15 sends nothing.
		if (messagesThreadListView.getCount() % NB_MESSAGES_LIMIT == 0) {
			relativeLayoutLoadMoreMessage.setVisibility(View.VISIBLE);
			// Passes 20 together with idLastMessage and the partner id. Results arrive in
			// onOldPrivateMessagesFound or onNoOldPrivateMessagesFound.
			new GetOldMessagesPrivateAsyncTask(getApplicationContext(), this, 20, idLastMessage, idToView).execute();
		}
	}

	@Override
	public void onOldPrivateMessagesFound(ArrayList<MessageCd> oldMessagesPrivate, int idLastMessages) {
		if (getBaseContext() != null) {
			relativeLayoutLoadMoreMessage.setVisibility(View.GONE);
			// Lets EndlessScroll trigger the next top-of-list load.
			endLessScroll.setCanLookForUpdate(true);
			idLastMessage = idLastMessages;

			Log.v(TAG, "MessagesThreadActivity-list size = " + listItem.size());
			int newSize = oldMessagesPrivate.size();
			// Older messages go in front: the callback's list is extended with the current ones
			// and becomes the new listItem.
			oldMessagesPrivate.addAll(listItem);
			listItem = new ArrayList<MessageCd>(oldMessagesPrivate);
			adapterMessages.clear();
			adapterMessages.addAll(listItem);
			Log.v(TAG, "MessagesThreadActivity-adapter size = " + adapterMessages.getCount());
			messagesThreadListView.setAdapter(adapterMessages);
			// Keeps the view near where the user was. With 20 older messages, row 18 is selected,
			// just above the first message shown before.
			messagesThreadListView.setSelection(newSize - 2);
		}
	}

	@Override
	public void onNoOldPrivateMessagesFound() {
		if (getBaseContext() != null) {
			relativeLayoutLoadMoreMessage.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_message_thread, menu);
		blockButton = menu.findItem(R.id.buttonBlockPlayer);
		unBlockButton = menu.findItem(R.id.buttonUnblockPlayer);
		// Menu items exist only from here on, so block flags that arrived earlier are applied now.
		changeUI();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onPlayerBlockSuccess() {
		if (getBaseContext() != null) {
			relativeLayoutLoadMoreMessage.setVisibility(View.GONE);
			// Re-reads the block flags so the menu and the send checks follow the new state.
			new JSONRequestCheckBlocked().execute();
		}
	}

	@Override
	public void onPlayerBlockFailure() {
		if (getBaseContext() != null) {
			relativeLayoutLoadMoreMessage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onUnblock() {
		// Unblock requested through the dialog opened from the send button; it uses the same
		// action "1" as the menu item.
		blockUnblockPlayer("1");

	}

	/**
	 * Loads the latest messages of the conversation in the background and swaps them into the list
	 * on the UI thread.
	 */
	public class JSONRequest extends AsyncTask<String, String, String> {
		// A date that fails to parse is left null and shown as "[]"
		private Date dateMessageParsed;
		JSONObject json;
		private ArrayList<MessageCd> newListItem;
		private Integer newIdLastMessage;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			try {
				if(getApplicationContext() == null) {
					return null;
				}

				JSONParser jParser = new JSONParser(getApplicationContext());
				params.add(new BasicNameValuePair("playerId", "" + idToView));

				// A null reply leaves json null, so onPostExecute keeps the current list.
				json = jParser.makeHttpRequest("GET", params, "players/self/privateMessages/last");

				if (json == null) {
					return null;
				}

				Log.v(TAG, json.toString(1));

				// newListItem is created before the first report is read. An empty reports array
				// therefore throws at index 0, and onPostExecute clears the list to empty.
				JSONArray reports = json.getJSONObject("response").getJSONArray("reports");
				newListItem = new ArrayList<MessageCd>();

				// The first report's id becomes the reference for loading older messages.
				newIdLastMessage = reports.getJSONObject(0).getInt("id");

				Date dateRead = null;

				for (int i = 0; i < reports.length(); i++) {

					String message = reports.getJSONObject(i).getString("message");
					JSONObject sender = reports.getJSONObject(i).getJSONObject("sender");
					int newplayer = 0;
					// newplayer stays 0 when the report has no newplayer object.
					if(reports.getJSONObject(i).has("newplayer"))
						newplayer = reports.getJSONObject(i).getJSONObject("newplayer").getInt("id");
					String msg_sender = sender.getString("username");
					String date = reports.getJSONObject(i).getString("datesent");
					int idMessage = reports.getJSONObject(i).getInt("id");
					Log.v(TAG, "msg_sender: " + msg_sender);

					dateMessageParsed = null;
					try {
						formatServer.setTimeZone(TimeZone.getTimeZone("CET"));
						dateMessageParsed = formatServer.parse(reports.getJSONObject(i).getString("datesent"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					// dateread is parsed with the same CET formatter; when the field is absent,
					// dateRead is reset to null.
					try {
						if (reports.getJSONObject(i).has("dateread")) {
							dateRead = formatServer.parse(reports.getJSONObject(i).getString("dateread"));
						} else
							dateRead = null;
					} catch (Exception e) {
						e.printStackTrace();
					}

					MessageCd enregistrementDB = new MessageCd(msg_sender, message,
							"[" + (dateMessageParsed != null ? parseDate(dateMessageParsed.getTime()) : "") + "]", idMessage, newplayer);

					// Every report is added. Only a message sent by the current player with a
					// parsed send date and a non-null dateRead is marked as seen.
					if (dateMessageParsed != null) {
						if (dateRead != null) {
							if (msg_sender.compareToIgnoreCase(playerClass.getUserName()) == 0)
								enregistrementDB.setIsSee();
							newListItem.add(enregistrementDB);
						} else
							newListItem.add(enregistrementDB);
					} else
						newListItem.add(enregistrementDB);

				}

				return null;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String file_url) {

			// Runs on the UI thread. The list is replaced only when a reply arrived, and listItem
			// or idLastMessage keep their old values if parsing stopped before setting them.
			bar.setVisibility(View.INVISIBLE);
			if (json != null) {
				if (newListItem != null) {
					listItem = newListItem;
				}
				if (newIdLastMessage != null) {
					idLastMessage = newIdLastMessage;
				}
				adapterMessages.clear();
				adapterMessages.addAll(listItem);
				// Scrolls to the last row.
				messagesThreadListView.setSelection(adapterMessages.getCount() - 1);
			}
		}
	}

	/**
	 * Posts the typed message to the partner, then reloads the conversation on success.
	 */
	private class JSONRequest_send extends AsyncTask<String, String, String> {

		private boolean success = false;
		private ProgressDialog pDialog;

		/**
		 * Before starting background thread Show Progress Dialog
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MessagesThreadActivity.this);
			pDialog.setMessage(getString(R.string.chargement_player));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
			editTextMessage = (EditText) findViewById(R.id.editTextMessage);
			// Reads the text again at execute time, so the posted text is what the field holds
			// now.
			tchatMessage = editTextMessage.getText().toString();
		}

		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			try {
				if(getApplicationContext() == null) {
					return null;
				}

				JSONParser jParser = new JSONParser(getApplicationContext());

				params.add(new BasicNameValuePair("message", tchatMessage));
				params.add(new BasicNameValuePair("playerId", idToView));
				JSONObject json = jParser.makeHttpRequest("POST", params, "players/self/privateMessages/add");

				// Success needs a privateMessage key in the response. A null reply throws here and
				// is caught, leaving success false.
				if (json.getJSONObject("response").has("privateMessage")) {
					success = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		}

		/**
		 * After completing background task Dismiss the progress dialog **
		 */
		protected void onPostExecute(String file_url) {

			try {

				if (MessagesThreadActivity.this != null) {

					pDialog.dismiss();

					// On success the field and list are cleared and a fresh JSONRequest refills
					// the list; any other outcome shows a generic error.
					if (success) {
						editTextMessage.setText("");
						adapterMessages.clear();
						new JSONRequest().execute();
					} else {
						ShowDialogClass.showDialogGen(getBaseContext(),getString(R.string.error), getString(R.string.une_erreur_s_est_produite));
					}
				}

			} catch (Exception e) {

			}
		}

	}

	/**
	 * Turns epoch milliseconds into the dd/MM, HH:mm display text.
	 */
	String parseDate(long timestamp) {
		Date d = new Date();
		d.setTime(timestamp);

		return formatApplication.format(d);
	}

	/**
	 * Formats a date with any pattern in the named zone. A null or blank zone falls back to the
	 * device's current zone, and a null date yields an empty string.
	 */
	public static String formatDateToString(Date date, String pattern, String timeZone) {

		String ret = "";
		if (date != null) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			if (timeZone == null || "".equalsIgnoreCase(timeZone.trim())) {
				timeZone = Calendar.getInstance().getTimeZone().getID();
			}
			sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
			ret = sdf.format(date);
		}
		return ret;
	}

	/**
	 * Fetches both block flags for the partner and refreshes the menu when they arrive.
	 */
	private class JSONRequestCheckBlocked extends AsyncTask<String, String, String> {

		private boolean success = false;
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			relativeLayoutLoadMoreMessage.setVisibility(View.VISIBLE);
		}

		protected String doInBackground(String... args) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			try {
				if(getApplicationContext() == null) {
					return null;
				}

				JSONParser jParser = new JSONParser(getApplicationContext());
				params.add(new BasicNameValuePair("playerId", idToView));

				JSONObject json = jParser.makeHttpRequest("POST", params, "player/blockInfos");

				// The flags change only when blockInfos is present. Otherwise, or on any error,
				// the previous values stay and the menu is not touched.
				if (json.getJSONObject("response").has("blockInfos")) {
					success = true;
					isPlayerBlockedByYou = json.getJSONObject("response").getJSONObject("blockInfos")
							.getBoolean("isPlayerBlockByMe");
					playerBlockYou = json.getJSONObject("response").getJSONObject("blockInfos")
							.getBoolean("isMeBlockByPlayer");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			relativeLayoutLoadMoreMessage.setVisibility(View.GONE);
			if (success) {
				changeUI();
			}
		}

	}

	/**
	 * Shows block when you don't block the partner and unblock when you do; does nothing until the
	 * menu exists.
	 */
	private void changeUI() {
		if (unBlockButton != null && blockButton != null) {

			blockButton.setVisible(!isPlayerBlockedByYou);
			unBlockButton.setVisible(isPlayerBlockedByYou);
		}

		// For two fixed partner ids, both items are hidden whatever the flags say.
		if ((idToView.equals("828363") || idToView.equals("1")) && blockButton != null && unBlockButton != null) {
			blockButton.setVisible(false);
			unBlockButton.setVisible(false);

		}

	}

}
