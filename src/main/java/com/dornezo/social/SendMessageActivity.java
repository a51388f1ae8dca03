/*
 * Lets the player pick a recipient by name, with autocomplete from a player search, and send them
 * a private message. Each edit of the name field restarts a MyRun debounce task. Once more than
 * 1.5 s have passed since the last edit, it starts GetPlayerByNameAsyncTask, whose callback fills
 * the dropdown and caches the matching players in playerListLoc. The send menu item looks up the
 * typed name in that cache and starts SendMessageAsyncTask, whose callbacks report the result in
 * mTextView. The progress bar also acts as the "search pending" flag: every edit shows it, the
 * search callbacks hide it, and sending is refused while it is visible.
 */
package com.dornezo.social;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.model.PlayerRankingInfo;
import com.dornezo.tasks.GetPlayerByNameAsyncTask;
import com.dornezo.tasks.SendMessageAsyncTask;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.List;

public class SendMessageActivity extends BaseDorneZoSherlockActivity implements
		GetPlayerByNameAsyncTask.GetPlayerByNameInterface, SendMessageAsyncTask.SendMessagePrivateInterface {

    /********** Tag Debug **********/
	private static final String Tag = "SendMessageActivity";
    /*******************************/

	// Timer de la requête de recherche auto complete nom.
	private MyRun TimerRequette = null;

	// Liste des joueurs en cache.
	private List<PlayerRankingInfo> playerListLoc = null;
	
	// Liste qui servira à la base de l'autocomplete textview.
	private ArrayList<String> Players = null;
	
	// L'autocomplete textview du nom du joueur.
	private AutoCompleteTextView userName = null;
	
	// L'éditext du message à envoyer au joueur.
	private EditText userMessage = null;
	
	// Donn info d'erreur ou pas
	private TextView mTextView = null;
	
	// Barre de progression lorsqu'on tape dans l'autocomplete une fois que le droid à pull tout les joeurs.
	private ProgressBar mProgressBar = null;
	
	// Gestion si on lance auto complete.
	private boolean focus = false;
	
	// Relance le timer de recherche à chaque saisie dans le nom du joueur.
	private TextWatcher filterTextWatcher = new TextWatcher() {
	    // Runs after onTextChanged for the same edit, so TimerRequette is by then a fresh,
	    // unstarted MyRun. Starting it here and marking it as executing means one AsyncTask
	    // instance is never executed twice.
	    public void afterTextChanged(Editable s) {
	    	
	    	// ON REGARDE SI LE TIMER_REQUETTE N'EXECUTE QUELQUE CHOSE.
            if (TimerRequette != null)
            	if (!TimerRequette.isExecute())
            	{
    				TimerRequette.execute();
    				TimerRequette.setIsExecute();
            	}
	    }

	    // Restarts the debounce on every edit. The running MyRun is flagged to stop and replaced,
	    // because an AsyncTask can run only once, and the new one measures its 1.5 s from this
	    // moment.
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	// Timer de requête.
	    	if (TimerRequette != null)
	    	{
	    		TimerRequette.kill();
	    		TimerRequette = new MyRun();
		    	TimerRequette.setTimeBase(System.currentTimeMillis());
		    	// Marks a search as pending; the send action refuses to proceed while this bar is
		    	// visible, and only the search callbacks hide it.
		    	mProgressBar.setVisibility(View.VISIBLE);
	    	}
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_message);
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle(this.getBaseContext().getString(R.string.title_new_message));
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
		userName = (AutoCompleteTextView) findViewById(R.id.autoCompleteUserName);
		userMessage = (EditText) findViewById(R.id.editTextMessageContent);
		userName.addTextChangedListener(filterTextWatcher);
		// Starts empty, so containsString returns -1 and sending is refused until a search returns
		// at least one player.
		playerListLoc= new ArrayList<PlayerRankingInfo>();
		// Without this initial MyRun, the text watcher's null checks would skip every edit and no
		// search would ever start.
		TimerRequette = new MyRun();
		mTextView = (TextView) findViewById(R.id.textViewError);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBarSendMessage);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu){
		getMenuInflater().inflate(R.menu.activity_send_message, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()) {
		
			case android.R.id.home:
				this.finish();
				break;
			case R.id.buttonMenuMessagerieEnvoyer:
				// Sending needs a non-empty message, no search in flight, and a name matching a
				// cached player; each failed check shows its own message instead.
				if (userMessage.getText().toString().length() > 0)
				{
					// Recherche du joueur encore en cours.
					if (mProgressBar.getVisibility() == View.VISIBLE)
					{
						mTextView.setVisibility(View.VISIBLE);
						mTextView.setText(getString(R.string.patientez_svp));
						mTextView.setTextColor(getResources().getColor(R.color.orange));
					}
					else
					{
						mTextView.setVisibility(View.INVISIBLE);
						// Looks up the typed name among the players from the last non-empty search
						// result; the whole name must match, ignoring case.
						int IndexOfUser = containsString(userName.getText().toString());
						if (IndexOfUser != -1)
						{
							// The recipient id is parsed from the id string of the cached player
							// at the matched index.
							SendMessageAsyncTask TaskSendM = new SendMessageAsyncTask(userMessage.getText().toString(), Integer.parseInt(playerListLoc.get(IndexOfUser).getIdJoueur()), this);
							TaskSendM.setInterface(this);
							TaskSendM.execute();
							// Flags the current debounce to stop so that it launches no further
							// search.
							TimerRequette.kill();
						}
						else
						{
							mTextView.setTextColor(getResources().getColor(R.color.red));
							mTextView.setText(getString(R.string.aucun_joueur_recherche));
							mTextView.setVisibility(View.VISIBLE);
						}
					}
				}
				else
				{
					mTextView.setTextColor(getResources().getColor(R.color.red));
					mTextView.setText(getString(R.string.pas_assez_de_texte));
					mTextView.setVisibility(View.VISIBLE);
				}
				break;
		}
		return true;
	}
	
	/**
	 * Returns the index of the first cached player whose name equals s ignoring case, or -1. For
	 * example, typing "bob" matches a cached "Bob", while "bo" returns -1.
	 */
	private int containsString(String s)
	{
		for(int i = 0 ; i < playerListLoc.size(); i++)
		{
			if (playerListLoc.get(i).getName().compareToIgnoreCase(s) == 0)
			{
				return i;
			}
		}
		
		return -1;
	}
	
	@Override
	public void onPlayersFound(List<PlayerRankingInfo> pl) {
		// Skips all view updates when the activity has no base context.
		if (getBaseContext() != null)
		{
			mProgressBar.setVisibility(View.INVISIBLE);
			Players = new ArrayList<String>();
			
			// An empty result shows the error only if the name field had focus when the search was
			// launched. It leaves playerListLoc untouched, so the previous result can still be
			// used for sending.
			if (pl.size() == 0)
			{
				if (focus)
				{
					mTextView.setTextColor(getResources().getColor(R.color.red));
					mTextView.setVisibility(View.VISIBLE);
					mTextView.setText(getString(R.string.aucun_joueur_recherche));
				}
			}
			else
			{	
				for (int i = 0; i < pl.size(); i++)
				{
					Players.add(pl.get(i).getName());
				}
				
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,Players);
				// Only non-empty results replace the cache, and its indices line up with the
				// Players list behind the adapter.
				playerListLoc = pl;
				
				// When the field had lost focus, the results are only cached: no dropdown opens,
				// but the send action can still find the name.
				if (focus)
				{
					userName.setAdapter(adapter);
					userName.showDropDown();
		
					// Picking a suggestion moves focus to the message field.
					userName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				        @Override
				        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				            userName.clearFocus();
				            userMessage.requestFocus();
				        }
				    });
				}
			}
		}
		
	}
	
	@Override
	public void onNoPlayersFound() {
		// Unlike the other error paths, this does not make mTextView visible, so the error text
		// shows only if the view already was visible.
		if (getBaseContext() != null)
		{
			mProgressBar.setVisibility(View.INVISIBLE);
			mTextView.setTextColor(getResources().getColor(R.color.red));
			mTextView.setText(getString(R.string.error));
		}
	}
	
	/**
	 * Stops the current debounce and installs an unstarted replacement that the next edit will
	 * start.
	 */
	public void destroyTask()
	{
		TimerRequette.kill();
		TimerRequette = new MyRun();
	}

	// Attend 1,5 s sans saisie avant de lancer la recherche du joueur.
	class MyRun extends AsyncTask<String, String, String>
	{
		/**
		 * Set by kill or after a search is launched; the polling loop exits at its next check.
		 */
		private boolean killMe = false;
		/**
		 * Time of the last edit, set right after construction in onTextChanged.
		 */
		private long baseTime;
		private long actualTime = 0;
		long diff = 0;
		/**
		 * True once afterTextChanged has started this task; both kill and launchRequest clear it.
		 */
		boolean execute = false;
		
		/**
		 * Called from the background polling loop once the delay has passed. The focus value
		 * recorded here decides, in onPlayersFound, whether results open the dropdown or are only
		 * cached.
		 */
		public void launchRequest()
		{
			if (userName.isFocused())
			{
				Log.v(Tag, "Time out + focus, je lance l'auto complete");
				focus = true;
			}
			else
			{
				Log.v(Tag, "Time out + !focus, je dois uniqument garder le r\ufffdsultat");
				focus = false;
			}
			
			// An empty name launches no search, so no player callback follows.
			if (userName.getText().toString().length() > 0)
			{
				Context c = getBaseContext();
				String nameToSearch = userName.getText().toString();
				GetPlayerByNameAsyncTask GetPlayers = new GetPlayerByNameAsyncTask(c, SendMessageActivity.this, nameToSearch);
				GetPlayers.execute();
			}
			// A MyRun launches at most one search; further edits replace it with a new instance.
			killMe = true;
			execute = false;
		}
		
		/**
		 * Only sets flags. The background loop sees killMe at its next iteration, up to 500 ms
		 * later, and returns without searching.
		 */
		public void kill()
		{
			Log.v(Tag, "Kill brutal");
			killMe = true;
			execute = false;
		}
		
		public void setIsExecute()
		{
			execute = true;
		}
		
		public boolean isExecute()
		{
			return (execute);
		}
		
		public void setTimeBase(long n)
		{
			baseTime = n;
		}
		
		@Override
		protected String doInBackground(String... args) {
			while (!killMe)
			{				
				actualTime = System.currentTimeMillis();
				diff = actualTime - baseTime;
				
				Log.v(Tag, "" + diff);
				
				// Polling every 500 ms puts the search between 1.5 and 2 s after the last edit.
				// For an edit at 0, the checks at 0, 500, 1000 and 1500 ms see a diff of at most
				// 1500, which is not greater than 1500, and the check near 2000 ms launches it.
				if (diff > 1500)
				{
					launchRequest();
				}
				SystemClock.sleep(500);
			}
			return null;
		}
	}

	@Override
	public void onMessagePost() {
		if (getBaseContext() != null)
		{
			mTextView.setTextColor(getResources().getColor(R.color.green_strong));
			mTextView.setText(getString(R.string.ok));
			mTextView.setVisibility(View.VISIBLE);
			// Clearing the name fires the text watcher, which restarts the debounce; with an empty
			// name it launches no search.
			userName.setText("");
			userMessage.setText("");
		}
	}

	@Override
	public void onNoMessagePost() {
		if (getBaseContext() != null)
		{
			mTextView.setTextColor(getResources().getColor(R.color.red));
			mTextView.setText(getString(R.string.error));
			mTextView.setVisibility(View.VISIBLE);
		}
	}
}
