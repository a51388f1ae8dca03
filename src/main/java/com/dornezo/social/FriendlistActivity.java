package com.dornezo.social;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dornezo.IDorneZoFragment;
import com.dornezo.ResearchActivity;
import com.dornezo.compte.CompteActivity;
import com.dornezo.model.PlayerRankingInfo;
import com.dornezo.tasks.GetPlayerFriendListTask;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.PlayerCd;
import com.dornezo.ui.adapters.RankingAdapter;
import com.dornezo.utils.CommonUtils;
import com.dornezo.utils.SquareSQL;
import com.dornezo.utils.Utility;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.List;

public class FriendlistActivity extends Fragment implements IDorneZoFragment,
		GetPlayerFriendListTask.GetPlayerFriendListInterface {

	// Param√®tre
	private static final boolean DEBUG = true;
	/**
	 * Class simple name, so log lines carry "FriendlistActivity".
	 */
	private static final String TAG = FriendlistActivity.class.getSimpleName();

	// Composants
	private Button buttonAddFriend;
	private Button buttonFb;
	private ProgressBar progressBarLoading = null;
	private ListView friendlistListView;
	private TextView textViewFriendlist;
	private List<PlayerRankingInfo> playerRankingInfo;
	private RankingAdapter rankingAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.activity_friendlist,
				container, false);

		return rootView;
	}

	public void onResume() {

		super.onResume();
		// cache le clavier virtuel
		CommonUtils.hideKeyboard(this.getActivity());
		// ligne de code pour cacher le clavier virtuel si l'utilisateur a appuy√©
		// √† c√¥t√© du editText. Le nom de la variable, getView(), est
		// relativement explicite: c'est la view du Fragment pas de l'activit√®.
		CommonUtils.setupUI(this.getView(), this.getActivity());

		// ligne de code qui met √† jours la liste des amis.
		Refresh();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initialise l'adapteur (gŠre les visuels des LayoutRanking).
		rankingAdapter = new RankingAdapter(this.getActivity(), 0, R.layout.listview_friendlist);
		rankingAdapter.setAfffichePosition(false);
		
		// recupere les vues.
		progressBarLoading = (ProgressBar) this.getActivity().findViewById(
				R.id.progressBarLoading);
		friendlistListView = (ListView) this.getActivity().findViewById(
				R.id.liste_amis);
		textViewFriendlist = (TextView) this.getActivity().findViewById(
				R.id.textViewFriendlist);
		buttonFb = (Button) this.getActivity().findViewById(
				R.id.buttonFb);
		// Initialise le bouton qui emmene √† la page de recherche de joueur
		// √† ajouter.
		this.buttonAddFriend = (Button) this.getActivity().findViewById(
				R.id.buttonFriendlist);
		this.buttonAddFriend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// rending vers l'activity "recherche de joueur"
				Intent rending = new Intent(getActivity(),
						ResearchActivity.class);
				getActivity().startActivity(rending);
			}
		});
		buttonFb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Rendu √† la friendlist Facebook
				Intent rendu = new Intent(getActivity(),
						FriendlistFbActivity1.class);
				getActivity().startActivity(rendu);
			}
		});
	}

	@Override
	public void Refresh() {
		// Any exception from clearing the adapter is ignored so that the reload still starts.
		try {
			rankingAdapter.clear();
		} catch (Exception e) {
		}

		progressBarLoading.setVisibility(View.VISIBLE);
		// The result comes back through onListFound or onNoListFound, and both hide the progress
		// bar again.
		new GetPlayerFriendListTask(getActivity(), this).execute();
	}

	@Override
	public void onListFound(List<PlayerCd> listPlayerCd, List<GangCdV2> listGangs) {
		// The fragment may be detached when the task returns, and then the result is ignored.
		if (getActivity() != null) {
			progressBarLoading.setVisibility(View.INVISIBLE);

			// Gangs go into the local base before the players are shown, because seeFriends looks
			// up each player's gang there. Without this, players from new gangs would be left out.
			if (listGangs != null)
				this.addNewGangs(listGangs);

			if (listPlayerCd != null) {
				// A null player list changes nothing. An empty one shows the "no friends" text.
				if (listPlayerCd.isEmpty()) {
					textViewFriendlist.setVisibility(View.VISIBLE);
				} else {
					if (textViewFriendlist.getVisibility() == View.VISIBLE)
						textViewFriendlist.setVisibility(View.GONE);
					this.seeFriends(listPlayerCd);
				}
			}
		}
	}

	@Override
	public void onNoListFound() {
		// ne devrait jamais arriver si tout se passe bien.
		if (getActivity() != null) {
			progressBarLoading.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Permet de mettre √† jours la liste d'amis (affiche les amis dans la
	 * listView).
	 */
	private void seeFriends(List<PlayerCd> listPlayerCd) {
		if (listPlayerCd == null || listPlayerCd.isEmpty())
			return;
		PlayerRankingInfo tempInfo;
		playerRankingInfo = new ArrayList<PlayerRankingInfo>();
		GangCdV2 tempGang;
		SquareSQL db = SquareSQL.getInstance();
		// par gang, va chercher et ajout √† la liste.

		for (int i = 0; i < listPlayerCd.size(); i++) {
			// A player whose gang is not in the local base is logged and not shown.
			tempGang = db.getGang(getActivity().getApplicationContext(),
					listPlayerCd.get(i).getIdGang());
			// v√©rifie si un gang particulier a bien √©t√© trouv√©.
			if (tempGang != null) {
				tempInfo = listPlayerCd.get(i).createPlayerInfoDate(tempGang);
				playerRankingInfo.add(tempInfo);
			} else {
				// si le gang n'a pas √©t√© trouv√©, alors on n'affiche pas le
				// joueur.
				Log.e(TAG, "Player [" + listPlayerCd.get(i).getUsername()
						+ "] not displayed because no gang was found for id ["
						+ listPlayerCd.get(i).getIdGang() + "]");
				
			}
		}

		// si l'adapteur existe, alors il l'ajoute √† la liste.
		if (rankingAdapter != null) {
			// Each load sets the adapter and click listener again on the same ListView.
			friendlistListView.setAdapter(rankingAdapter);

			// rend sur un mini profil du joueur clique
			friendlistListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								final View view, int position, long id) {
							PlayerRankingInfo currentItem = rankingAdapter
									.getItem(position);
							String idJoueur = currentItem.getIdJoueur();
							Intent rendu = new Intent(getActivity()
									.getBaseContext(), CompteActivity.class);
							// The profile screen receives the clicked player's id under the extra
							// "id".
							rendu.putExtra("id", idJoueur);
							rendu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							FriendlistActivity.this.startActivity(rendu);
						}
					});
		}
		rankingAdapter.addAll(playerRankingInfo);

		Utility.setListViewHeightBasedOnChildren(friendlistListView, 40);
	}

	/**
	 * Ajoute les gangs recus a la base locale.
	 */
	private void addNewGangs(List<GangCdV2> gangs) {
		if (gangs == null)
			return;
		SquareSQL db = SquareSQL.getInstance();
		if (db == null) {
			db = SquareSQL.getInstance();
		}

		// The gangs are only stored while the fragment is attached, because the database call
		// needs the application context.
		if(getActivity() != null) {
			db.addManyGang(getActivity().getApplicationContext(), gangs);
			Log.v(TAG, " " + gangs.size() + " gangs ajout\ufffds");
		}
	}

}
