/*
 * A search screen for players and gangs by name. Each button reads the typed text, shows a
 * progress dialog and starts an async task, passing this activity as the listener. The task
 * reports back through one of two callbacks per search type. Both result types share one ListView:
 * each successful result clears both adapters, sets its own adapter and replaces the item click
 * listener. Every callback returns early if getBaseContext() is null, and otherwise dismisses the
 * progress dialog.
 */
package com.dornezo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.dornezo.compte.CompteActivity;
import com.dornezo.gang.OneGangActivity;
import com.dornezo.gang.OneGangSherlockActivity;
import com.dornezo.model.GangRankingInfo;
import com.dornezo.model.PlayerRankingInfo;
import com.dornezo.tasks.GetGangsByNameAsyncTask;
import com.dornezo.tasks.GetPlayerByNameAsyncTask;
import com.dornezo.ui.adapters.GangRankingAdapter;
import com.dornezo.ui.adapters.RankingAdapter;
import com.dornezo.utils.Utility;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.List;

public class ResearchActivity extends BaseDorneZoSherlockActivity implements GetPlayerByNameAsyncTask.GetPlayerByNameInterface, GetGangsByNameAsyncTask.GetGangsByNameInterface {
	private Button mBoutonPlayer, mBoutonGang;
	private EditText mEditText;
	private ListView mlistViewResult;
	private TextView mTv;
	private ActionBar mActionBar;
	/**
	 * One adapter per result type. Only the one currently set on mlistViewResult holds data,
	 * because each result clears both.
	 */
	private RankingAdapter rankingAdapter;
	private GangRankingAdapter adapter;
	/**
	 * Only the most recently shown dialog is kept here, so unShowProcessDialog can dismiss only
	 * that one.
	 */
	private ProgressDialog pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_reasearch);
		mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle(getBaseContext().getString(R.string.rechercher));
		
		mEditText = (EditText) findViewById(R.id.EditTextRecherchez);
		mBoutonGang = (Button) findViewById(R.id.ButtonRecherchezGang);
		mBoutonPlayer = (Button) findViewById(R.id.ButtonRecherchezPlayer);
		mlistViewResult = (ListView) findViewById(R.id.ListViewResearchResult);
		mTv = (TextView) findViewById(R.id.TvRecherchezIndice);
		
		rankingAdapter = new RankingAdapter(this, 0, R.layout.listview_rankings);
		adapter = new GangRankingAdapter(getBaseContext(), 0);
		
		mBoutonPlayer.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// This counts raw characters, so whitespace-only input such as " " (length 1)
				// still starts a search. Empty input only updates the hint text.
				if( mEditText.length() > 0 ) {
					showProcessDialog(getString(R.string.chargement_player));
					// The result arrives later through onPlayersFound or onNoPlayersFound, since
					// this activity is the listener.
					new GetPlayerByNameAsyncTask(getBaseContext(), ResearchActivity.this, mEditText.getText().toString()).execute();
				} else {
					// Html.fromHtml renders any markup contained in the two joined string
					// resources.
					mTv.setText(Html.fromHtml(getString(R.string.entrez_recherche) + " " + getString(R.string.pas_assez_de_texte)));
				}
			}
		});
		
		mBoutonGang.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if( mEditText.length() > 0 ) {
					showProcessDialog(getString(R.string.chargement_player));
					new GetGangsByNameAsyncTask(getBaseContext(), ResearchActivity.this, mEditText.getText().toString()).execute();
				} else {
					mTv.setText(Html.fromHtml(getString(R.string.entrez_recherche) + " " + getString(R.string.pas_assez_de_texte)));
				}
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Only the home item is handled. True is returned for every item, so all menu selections
		// count as consumed.
		switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
		}
	
		return true;
	}

	@Override
	public void onPlayersFound(List<PlayerRankingInfo> listPlayerRaking) {
		if(getBaseContext() != null) {
			// An empty result leaves the previous list and adapter in place and only changes the
			// hint text.
			if( listPlayerRaking.size() > 0 ) {
				rankingAdapter.clear();
				adapter.clear();
				
				rankingAdapter.addAll(listPlayerRaking);
				mlistViewResult.setAdapter(rankingAdapter);
				Utility.setListViewHeightBasedOnChildren(mlistViewResult);
				
				// The listener is replaced on every player result so that the position indexes
				// rankingAdapter, the adapter now shown.
				mlistViewResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						PlayerRankingInfo clickedPlayer = (PlayerRankingInfo) rankingAdapter.getItem(position);
						String clickedPlayerId = clickedPlayer.getIdJoueur();
						Intent i = new Intent(getBaseContext(), CompteActivity.class);
						// The player id is passed as a String under the "id" key.
						i.putExtra("id", clickedPlayerId);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
				});

			} else {
				mTv.setText(Html.fromHtml("<b>" + getString(R.string.aucun_joueur_recherche) + "</b>"));
			}
			
			unShowProcessDialog();
		}
	}

	@Override
	public void onNoPlayersFound() {
		if(getBaseContext() != null) {
			// On failure the list keeps whatever it showed before, and only the message changes.
			mTv.setText(getString(R.string.error));
			unShowProcessDialog();
		}
	}
	
	/* process dialog */
	private void showProcessDialog(String message) {
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(message);
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		pDialog.show();
	}
		
	private void unShowProcessDialog() {
		// Exceptions from dismiss() are swallowed, so a failed dismiss never propagates out of a
		// result callback.
		if (getBaseContext() != null) {
		    if (pDialog != null && pDialog.isShowing()) {
		        try {
		        	pDialog.dismiss();
		        } catch (Exception e) {
		        }
		    }
		}
	}
	
	/* gang found */
	@Override
	public void onGangsFound(ArrayList<GangRankingInfo> listGangRanking) {
		if(getBaseContext() != null) {
			// This mirrors onPlayersFound, but fills and binds the gang adapter instead.
			if( listGangRanking.size() > 0 ) {
				rankingAdapter.clear();
				adapter.clear();
				
				adapter.addAll(listGangRanking);
				mlistViewResult.setAdapter(adapter);
				Utility.setListViewHeightBasedOnChildren(mlistViewResult);
				
				mlistViewResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						GangRankingInfo mGangRanking = (GangRankingInfo) adapter.getItem(position);
						Intent i = new Intent(ResearchActivity.this, OneGangSherlockActivity.class);
						// Concatenating with "" turns the numeric area gang id into a String; for
						// example, 42 becomes "42".
						i.putExtra(OneGangActivity.EXTRA_GANG_ID, "" + mGangRanking.getGang().getIdAreaGang());
						startActivity(i);
					}
				});

			} else {
				mTv.setText(Html.fromHtml("<b>" + getString(R.string.aucun_gang_recherche) + "</b>"));
			}
			
			unShowProcessDialog();
		}
	}

	@Override
	public void onNogangsFound() {
		if(getBaseContext() != null) {
			mTv.setText(getString(R.string.error));
			unShowProcessDialog();
		}
	}
}
