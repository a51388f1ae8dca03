/*
 * Shows the players near the user, without rank positions, sorted by PlayerRankingInfo's natural
 * order. The search starts in onCreate and again from each onResume through Refresh, so the first
 * display sends two requests. A single progress dialog is created on first use and reused for each
 * search. The result callbacks close it, and tapping a player opens CompteActivity with that
 * player's id.
 */
package com.dornezo.social;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.IDorneZoFragment;
import com.dornezo.compte.CompteActivity;
import com.dornezo.model.PlayerRankingInfo;
import com.dornezo.tasks.GetPlayersAroundMeAsyncTask;
import com.dornezo.ui.adapters.RankingAdapter;
import com.dornezo.utils.Utility;
import com.lanretro.dornezo.R;

import java.util.Collections;
import java.util.List;

public class NearbyPlayersActivity extends BaseDorneZoSherlockActivity implements
		IDorneZoFragment, GetPlayersAroundMeAsyncTask.GetPlayersAroundMeInterface {

	private static final String TAG = NearbyPlayersActivity.class.getSimpleName();
	private ProgressDialog pDialog;
	private RankingAdapter rankingAdapter;
	private ListView playersListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_nearby_players);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));

		playersListView = (ListView) findViewById(R.id.liste_elements);
		rankingAdapter = new RankingAdapter(this, 0,
				R.layout.listview_friendlist);
		// Ranks are hidden, because this list is ordered by the sort rather than by ranking
		// position.
		rankingAdapter.setAfffichePosition(false);

		playersListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						PlayerRankingInfo rankingInfo = (PlayerRankingInfo) rankingAdapter
								.getItem(position);

						String idJoueur = rankingInfo.getIdJoueur();

						Intent i = new Intent(getBaseContext(),
								CompteActivity.class);

						i.putExtra("id", idJoueur);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						startActivity(i);
					}
				});

		playersListView.setAdapter(rankingAdapter);

		searchNearbyPlayers();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen; every item, handled or not, returns true.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		Refresh();
	}

	@Override
	public void onClassementPlayerFound(List<PlayerRankingInfo> players) {
		// The list is sorted in place, and then a new adapter replaces the old one before the rows
		// are added.
		if (getBaseContext() != null) {
			rankingAdapter.clear();
			sortPlayers(players);

			((TextView) findViewById(R.id.tvList))
					.setText(getString(R.string.joueurs_proches));

			rankingAdapter = new RankingAdapter(this, 0,
					R.layout.listview_friendlist);
			rankingAdapter.setAfffichePosition(false);

			playersListView.setAdapter(rankingAdapter);

			rankingAdapter.addAll(players);

			// The list height is set from its rows after they are added.
			Utility.setListViewHeightBasedOnChildren(playersListView, 40);
		}
		// Exceptions from closing the dialog are ignored.
		try {
			pDialog.dismiss();
		} catch (Exception e2) {
		}
	}

	private void sortPlayers(List<PlayerRankingInfo> players) {
		Collections.sort(players);
	}

	@Override
	public void onNoClassementPlayerFound() {
		// The dialog is cancelled and then dismissed, and the header shows an error text instead
		// of the list title.
		pDialog.cancel();
		((TextView) findViewById(R.id.tvList))
				.setText(getString(R.string.une_erreur_c_est_produite_merci));
		try {
			pDialog.dismiss();
		} catch (Exception e2) {
		}
	}

	@Override
	public void Refresh() {
		try {
			// Exceptions from clearing are ignored, so the search still starts.
			rankingAdapter.clear();
		} catch (Exception ex) {

		}

		searchNearbyPlayers();
	}

	private void searchNearbyPlayers() {
		// showing dialog
		if (pDialog == null) {
			pDialog = new ProgressDialog(this);
			pDialog.setMessage(getString(R.string.chargement_player));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
		}
		pDialog.show();

		new GetPlayersAroundMeAsyncTask(getBaseContext(), this).execute(new String[0]);
	}
}
