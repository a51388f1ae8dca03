/*
 * Runs a shared chat screen: it shows recent messages, sends new ones and loads older ones on
 * demand. A Timer fires every 5 seconds, and while the last list row is visible it calls Refresh
 * on the UI thread, which asks GetLastMessagesTask for messages after idLastMessage. Reaching the
 * top of the list asks GetOldMessagesAsyncTask for messages before idOlderMessage, and the result
 * is put in front of listMess. Sending goes through SendMessageTask, and a successful post
 * triggers a refresh that scrolls to the bottom. Views are bound in onActivityCreated, so they
 * exist before onResume and the timer read them.
 */
package com.dornezo.social;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.dornezo.IDorneZoFragment;
import com.dornezo.Player;
import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.enums.DialogFrom;
import com.dornezo.tasks.GetLastMessagesTask;
import com.dornezo.tasks.GetOldMessagesAsyncTask;
import com.dornezo.tasks.SendMessageTask;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.MessageTchatCd;
import com.dornezo.ui.adapters.MessageTchatAdapter;
import com.dornezo.utils.CommonUtils;
import com.dornezo.utils.EndlessScroll;
import com.dornezo.utils.SquareSQL;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GlobalSocialActivity extends Fragment implements IDorneZoFragment, EndlessScroll.EndlessScrollListener, SendMessageTask.SendMessageInterface, GetOldMessagesAsyncTask.GetOldMessagesInterface, GetLastMessagesTask.GetLastMessagesInterface {

	public static final String TAG = GlobalSocialActivity.class.getSimpleName();

	/**
	 * A message of this length or more is refused on send, and the text watcher warns once the
	 * typed text reaches it.
	 */
	public static final Integer NB_CARACTER_MAX = 999;

	private Button buttonEnvoyer = null;
	private EditText editTextMessage = null;
	private ListView tchatGangListView = null;
	private RelativeLayout relativeLayoutLoadMoreMessage = null;
	private ProgressBar progressBarRefresh = null;
	private EndlessScroll endLessScroll = null;
	/**
	 * Messages in display order, oldest first; each last-messages result replaces it and each
	 * older-messages result is put in front of it.
	 */
	private ArrayList<MessageTchatCd> listMess = null;
	/**
	 * Stays at Integer.MAX_VALUE until a result reports the oldest id, and is passed to
	 * GetOldMessagesAsyncTask as its cursor.
	 */
	private int idOlderMessage = Integer.MAX_VALUE;
	/**
	 * Starts at 0 and takes newLastId from each last-messages result; it is passed to
	 * GetLastMessagesTask on every refresh.
	 */
	private int idLastMessage = 0;
	/**
	 * Static, so every instance shares it; it is set true on start, after a post and when a
	 * refresh fails or runs while detached, and false when a warning dialog or a message dialog is
	 * shown.
	 */
	public static Boolean NEED_REFRESH = true;
	public static Boolean NEED_ONLY_LAST_ITEM = false;
	public static int MESSAGE_LIMIT = 30;
	/**
	 * Passed unchanged to both fetch tasks.
	 */
	public static int distanceRadius = -1;
	private String mMessage = "";
	/**
	 * Length at the last warning: after a warning at 999, typing to 1000 warns again, but deleting
	 * to 998 and typing back to 999 does not, because 999 < 1000.
	 */
	private int nbCharBefore = 0;
	/**
	 * When true, the next last-messages result rebuilds the adapter instead of updating it in
	 * place.
	 */
	private boolean changelocalization = false;
	private Timer timerRefreshChat = null;
	/**
	 * Gates the progress bar in Refresh; each timer tick sets it true.
	 */
	private boolean ShowLoadingButton = true;
	/**
	 * Set after a successful post so the next in-place update scrolls to the bottom even if the
	 * user was not there; it is cleared as soon as it is read.
	 */
	private boolean ForceScrollDown = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.activity_social_global, container, false);
	}

	@Override
	public void onStart()
	{
		NEED_REFRESH = true;
		super.onStart();
	}

	@Override
	public void onPause() {	
		// Stops the polling while paused; onResume starts it again.
		StopTimerRefresh();
		super.onPause();
	}

	@Override
	public void onStop() {
		StopTimerRefresh();
		super.onStop();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Views are looked up in the host activity's hierarchy rather than in getView().
		progressBarRefresh = (ProgressBar)getActivity().findViewById(R.id.progressBarRefresh);
		buttonEnvoyer = (Button) getActivity().findViewById(R.id.buttonEnvoyer);
		tchatGangListView = (ListView) getActivity().findViewById(R.id.liste_messages_tchat);
		editTextMessage = (EditText) getActivity().findViewById(R.id.editTextMessage);
		relativeLayoutLoadMoreMessage = (RelativeLayout) getActivity().findViewById(R.id.relativeLayoutLoadingMoreMessages);
		editTextMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) 
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String mess = editTextMessage.getText().toString();

				// Warns at or above the limit only while the length has not dropped below the
				// length at the last warning.
				if (mess.length() >= NB_CARACTER_MAX && mess.length() >= nbCharBefore )
				{
					nbCharBefore = mess.length();
					ShowDialogClass.showDialogGen(getActivity(), getString(R.string.permission_denied), 				 		
							getString(R.string.big_message)+mess.length()+"/"+NB_CARACTER_MAX);

					NEED_REFRESH= false;
				}
			}
		});
		buttonEnvoyer.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Kept until the post result comes back, so onNoMessagePost can put the failed
				// text back into the box.
				mMessage = editTextMessage.getText().toString();
				// Only messages of 1 to 998 characters are sent, since NB_CARACTER_MAX is 999.
				if ( mMessage.length() > 0 && mMessage.length() < NB_CARACTER_MAX)
				{
					// The box is cleared before the task runs, and it is refilled only on failure.
					editTextMessage.setText("");
					SendMessageTask sendMessageTask = new SendMessageTask(getActivity(), mMessage, GlobalSocialActivity.this);
					sendMessageTask.execute(new String[0]);
				}
				else if (mMessage.length() >= NB_CARACTER_MAX)
				{
					ShowDialogClass.showDialogGen(getActivity(), getString(R.string.permission_denied), 				 		
							getString(R.string.big_message)+mMessage.length()+"/"+NB_CARACTER_MAX);
					NEED_REFRESH= false;
				}
				else
				{
					ShowDialogClass.showDialogGen(getActivity(), getString(R.string.permission_denied), 				 		
							getString(R.string.message_0_caracter));
					NEED_REFRESH= false;
				}
			}
		});
		// Called here and again in onResume; the null check in StartTimerRefresh turns the second
		// call into a no-op.
		StartTimerRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		CommonUtils.hideKeyboard(getActivity());
		CommonUtils.setupUI(getView(),getActivity());
		StartTimerRefresh();
		// A new EndlessScroll is attached on each resume, and it calls back into onScrollReachTop.
		endLessScroll = new EndlessScroll();
		endLessScroll.setListener(this);
		tchatGangListView.setOnScrollListener(endLessScroll);

		if( getActivity().getCurrentFocus()!= null)
		{
			InputMethodManager inputManager = (InputMethodManager)
					getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Shows the loading row, then asks for up to MESSAGE_LIMIT messages older than idOlderMessage
	 * within distanceRadius.
	 */
	@Override
	public void onScrollReachTop() {
		// Get old messages that have the same radius
		relativeLayoutLoadMoreMessage.setVisibility(View.VISIBLE);
		// Get old message
		new GetOldMessagesAsyncTask(getActivity(), this, distanceRadius, MESSAGE_LIMIT, idOlderMessage).execute(new String[0]);
	}

	@Override
	public void onMessagePost() {
		// A message starting with a backslash forces the list to be rebuilt on the next refresh

		if (mMessage!= null && mMessage.length() > 0 && mMessage.charAt(0) == '\\')
		{
				changelocalization= true;
		}
		// Cleared so a later failed post cannot restore text that was already sent.
		mMessage = "";

		GlobalSocialActivity.NEED_REFRESH = true;
		// The flag must be set before Refresh, because the in-place update in setNewListView reads
		// it.
		ForceScrollDown = true;
		Refresh();
	}

	@Override
	public void onNoMessagePost() {
		if (getActivity() != null)
		{
			// Puts the text that failed to send back into the box.
			editTextMessage.setText(mMessage);
			ShowDialogClass.showDialogGen(getActivity(), getString(R.string.une_erreur_s_est_produite), 				 		
					getString(R.string.error_durring_send_message));
		}
	}

	/**
	 * Asks for up to MESSAGE_LIMIT messages relative to idLastMessage; the results arrive in
	 * onLastMessagesFound or onNoLastMessagesFound.
	 */
	@Override
	public void Refresh() 
	{	
		if (getActivity()!= null)
		{
			// Get last message
			if (ShowLoadingButton && progressBarRefresh != null)
				progressBarRefresh.setVisibility(View.VISIBLE);
			GetLastMessagesTask lastMessTask = new GetLastMessagesTask(getActivity(), this, distanceRadius, MESSAGE_LIMIT, idLastMessage);
			lastMessTask.execute(new String[0]);
		}
		else
		{
			// When detached, no request is made and only the shared flag records that a refresh is
			// still due.
			NEED_REFRESH = true;
		}
	}

	/**
	 * The result replaces the whole list and both cursors, then the list is rebuilt if
	 * changelocalization is set and otherwise updated in place; the flag is cleared after that.
	 */
	@Override
	public void onLastMessagesFound(
			ArrayList<MessageTchatCd> listMess,
			List<GangCdV2> listGang,
			int oldestMessageId, int newLastId)
	{
		if (getActivity() != null)
		{
			//Refresh
			this.listMess = listMess;
			idOlderMessage = oldestMessageId;
			idLastMessage = newLastId;
			addNewGangs(listGang);
			setNewListView(listMess, changelocalization );
			changelocalization = false;
			progressBarRefresh.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onNoLastMessagesFound() {
		if (getActivity() != null)
		{
			progressBarRefresh.setVisibility(View.INVISIBLE);
			// A failed refresh also drops any pending rebuild and marks the list as still needing
			// a refresh.
			changelocalization= false;
			NEED_REFRESH = true;
		}
	}

	/**
	 * Puts the older page in front of the current list, rebuilds the adapter and keeps the reading
	 * position near the earlier first message.
	 */
	@Override
	public void onOldMessagesFound(List<MessageTchatCd> listMess,
			List<GangCdV2> listGang, int oldestMessageId) {
		if (getActivity() != null)
		{
			addNewGangs(listGang);
			idOlderMessage = oldestMessageId;
			// Passes true to the scroll listener's setCanLookForUpdate before the list is rebuilt.
			endLessScroll.setCanLookForUpdate(true);

			Log.v(TAG,TAG+"-list size = "+this.listMess.size());

			// Get Actual list
			MessageTchatAdapter adapter = new MessageTchatAdapter(getActivity(), this.getId());

			// Save old position
			int posScroll = listMess.size();
			// Appends the current list to the received older page, so the result is older messages
			// first, followed by the current ones.
			listMess.addAll(this.listMess);

			// Copies the merged list, so the field no longer refers to the list passed in.
			this.listMess =new ArrayList<MessageTchatCd>(listMess);

			// Add the new list again
			adapter.clear();
			adapter.addAll(this.listMess);
			Log.v(TAG,TAG+"-adapter size = "+adapter.getCount());
			// forceRebuild is true, so a new adapter replaces the old one.
			setNewListView(this.listMess, true);

			// Prepare to show the last opened message at the same place
			tchatGangListView.setSelection(posScroll-2);
			if( getActivity().getCurrentFocus()!= null)
			{
				InputMethodManager inputManager = (InputMethodManager)
						getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 
						InputMethodManager.HIDE_NOT_ALWAYS);
			}	
			// Hides the loading row shown by onScrollReachTop.
			relativeLayoutLoadMoreMessage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onNoOldMessagesFound() {
		if (getActivity() != null)
		{
			relativeLayoutLoadMoreMessage.setVisibility(View.GONE);
		}
	}

	/**
	 * Posted to the UI thread by the timer; it sets both flags and then calls Refresh.
	 */
	final Runnable RunbableRefreshChat = new Runnable() {
		public void run() {
			GlobalSocialActivity.NEED_REFRESH = true;
			ShowLoadingButton = true;
			Refresh();
		}
	};

	/**
	 * Schedules ticks at a fixed rate, with no delay and a 5000 ms period, on the Timer thread. A
	 * tick refreshes only when the last row is visible: with 50 rows and last visible position 49
	 * it refreshes, and at 40 it skips.
	 */
	private void StartTimerRefresh()
	{
		if (timerRefreshChat == null)
		{
			timerRefreshChat = new Timer();
			timerRefreshChat.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					if (tchatGangListView != null
							&& tchatGangListView.getLastVisiblePosition() == tchatGangListView.getCount() - 1)  
					{
						getActivity().runOnUiThread(RunbableRefreshChat);
					}

				}
			}, 0,5000);

		}
	}
	private void StopTimerRefresh()
	{
		if (timerRefreshChat != null)
		{
			// A cancelled Timer cannot schedule again, so the field is nulled and
			// StartTimerRefresh creates a new one.
			timerRefreshChat.cancel();
			timerRefreshChat= null;
		}
	}

	/**
	 * Either builds a new adapter with a click handler (first call or forceRebuild), or refills
	 * the existing adapter and scrolls to the bottom when the user was already there.
	 */
	private void setNewListView(ArrayList<MessageTchatCd> listMess, boolean forceRebuild)
	{
		if (tchatGangListView.getAdapter() == null || forceRebuild)
		{
			Log.v(TAG,"Tchat adapter not yet created");
			// The list is stacked from the bottom so the newest messages sit at the bottom.
			tchatGangListView.setStackFromBottom(true);
			final MessageTchatAdapter adapter = new MessageTchatAdapter(getActivity(), this.getId());
			adapter.addAll(listMess);
			tchatGangListView.setAdapter(adapter);

			tchatGangListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Player player = Player.getInstance();
					if (tchatGangListView != null && tchatGangListView.getAdapter() != null && tchatGangListView.getAdapter().getItem(position) != null)
					{
						MessageTchatCd MessSelec = (MessageTchatCd) tchatGangListView.getAdapter().getItem(position);

						Intent i = new Intent(getActivity().getBaseContext(),OptionMessageDialog.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The player id is compared to the current user's id as a case-insensitive
						// string: own messages send "self" and the message id, a fixed pseudonym
						// gets its own fixed id and no message id, and anyone else sends both ids.
						if (MessSelec.getIdPlayer().compareToIgnoreCase(Integer.toString(player.getIdUser())) == 0)
						{	
							i.putExtra("id", "self");
							i.putExtra("id_message", MessSelec.getId());
						}
						else if (MessSelec.getPseudo().compareToIgnoreCase("alcapone") == 0)
						{
							i.putExtra("id", "al_capone");
						}
						else
						{
							i.putExtra("id_message", MessSelec.getId());
							i.putExtra("id",""+ MessSelec.getIdPlayer());
						}

						i.putExtra("fromSocial", true);
						i.putExtra("message","\""+ MessSelec.getPseudo() +" "+MessSelec.getDate()+" "+ MessSelec.getMessage()+"\"");
						i.putExtra("dialogFrom",DialogFrom.Social_Message);
						// Cleared before the message dialog opens.
						NEED_REFRESH = false;
						startActivity(i);
					}
				}
			});	
		}
		else
		{		
			// Read before the adapter is refilled, since the count changes: with 20 rows and last
			// visible position 19 it is true, and at 15 it is true only if ForceScrollDown is set.
			final boolean watchingBottom = (tchatGangListView.getLastVisiblePosition() == tchatGangListView.getCount()-1) || ForceScrollDown;
			Log.v(TAG,tchatGangListView.getLastVisiblePosition()+" "+(tchatGangListView.getCount()-1)+" "+ForceScrollDown);

			ForceScrollDown = false;			

			final MessageTchatAdapter adapter = (MessageTchatAdapter) tchatGangListView.getAdapter();

			adapter.clear();
			for (int i = 0; i<listMess.size(); i++)
			{
				adapter.add(listMess.get(i));
			}

			// Notifying and scrolling are posted to the view's message queue and run after the
			// current callback returns.
			tchatGangListView.post(new Runnable() {
				@SuppressLint("NewApi")
				@SuppressWarnings("deprecation")
				@Override
				public void run() {

					if (tchatGangListView != null)
					{
						adapter.notifyDataSetChanged();

						final int bottom =tchatGangListView.getBottom();

						if (watchingBottom) {		

							// From Honeycomb on, it smooth-scrolls to the last row over 500 ms;
							// before that, a zero-length translate animation that keeps its end
							// state moves the list by its bottom.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								tchatGangListView.smoothScrollToPositionFromTop(tchatGangListView.getCount() - 1, 0, 500);
							}
							else
							{
								TranslateAnimation listAnim = new TranslateAnimation(0, 0, bottom, bottom);
								listAnim.setFillAfter(true);
								listAnim.setDuration(0);
								tchatGangListView.startAnimation(listAnim);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Stores the received gangs through SquareSQL.addManyGang with the application context; a null
	 * list, or a detached fragment, stores nothing.
	 */
	private void addNewGangs(List<GangCdV2> listGang)
	{
		if (listGang != null)
		{
			SquareSQL sql = SquareSQL.getInstance();
			if (sql == null)
			{
				sql = SquareSQL.getInstance();
			}
			if (getActivity() != null)
			{
				sql.addManyGang(getActivity().getApplicationContext(), listGang);
				Log.v(TAG,TAG+"-"+listGang.size()+" gangs ajout\ufffds");
			}
		}
	}
}
