package com.dornezo.gang;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dornezo.Data;
import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.enums.EnumInvitation;
import com.dornezo.model.ImageBundle;
import com.dornezo.tasks.JSonConstants;
import com.dornezo.tasks.RequestPostGen;
import com.dornezo.tasks.SendGangMergeRequestAsyncTask;
import com.dornezo.typesCD.DemandeCd;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.ui.adapters.DemandeCdAdapter;
import com.dornezo.utils.SquareSQL;
import com.dornezo.utils.Utility;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment correspond à la page "Gestion des invitations" dans le gang
 * 
 */
public class ManageMyInvitation extends Fragment implements
		SendGangMergeRequestAsyncTask.SendGangMergeRequestListener {
	private static final String TAG = ManageMyInvitation.class.getSimpleName();

	private static final boolean DEBUG = true;
	private ProgressBar bar;
	private Player playerClass = null;
	ImageView gangDisplayPreview;
	private ListView requestsListView = null;
	private int selectedGangId = 0;
	private ArrayList<DemandeCd> listItemRequestingGangs;
	private Boolean isTrahison = false;
	private ListView requestsListViewMesCandidatures;
	private ArrayList<DemandeCd> listItem3;
	private TextView textViewRequestsListView;
	private TextView textViewRequestsListView2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_my_gang, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		playerClass = Player.getInstance();
		Log.v(TAG, TAG);
		requestsListView = (ListView) getActivity().findViewById(
				R.id.liste_elements_2);
		bar = (ProgressBar) getActivity().findViewById(
				R.id.progressBarLoadRequest);
		requestsListViewMesCandidatures = (ListView) getActivity()
				.findViewById(R.id.liste_elements_1);
		textViewRequestsListView = (TextView) getActivity().findViewById(
				R.id.tv_liste_elements_my_gang_2);
		textViewRequestsListView2 = (TextView) getActivity().findViewById(
				R.id.tv_liste_elements_my_gang_1);
		Utility.setListViewHeightBasedOnChildren(requestsListViewMesCandidatures,
				40);

		Utility.setListViewHeightBasedOnChildren(requestsListView, 40); // Utilitaire
		showInvit();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		requestsListViewMesCandidatures = (ListView) getActivity()
				.findViewById(R.id.liste_elements_1);
		requestsListView = (ListView) getActivity().findViewById(
				R.id.liste_elements_2);
		bar = (ProgressBar) getActivity().findViewById(
				R.id.progressBarLoadRequest);
		textViewRequestsListView = (TextView) getActivity().findViewById(
				R.id.tv_liste_elements_my_gang_2);
		textViewRequestsListView2 = (TextView) getActivity().findViewById(
				R.id.tv_liste_elements_my_gang_1);
	}

	/**
	 * gestion du click sur Refuser
	 * 
	 * @param v
	 */
	public void myClickRefuse(View v, ManageInvitationFragmentManager callBack) {
		// Requete API pour refuser une invitation
		final int p = requestsListView.getPositionForView(v);
		selectedGangId = listItemRequestingGangs.get(p).getGangId();

		List<NameValuePair> requestPostParameter = new ArrayList<NameValuePair>();
		requestPostParameter.add(new BasicNameValuePair("applying", Boolean
				.toString(false)));
		requestPostParameter.add(new BasicNameValuePair("gangId", Integer
				.toString(selectedGangId)));

		// DemandeJoueurRefuser : Refuse une demande d'un gang
		RequestPostGen requestPostGen = new RequestPostGen(callBack,"gangs/" + selectedGangId + "/denyInvitation", getString(R.string.chargement_player) , requestPostParameter, EnumInvitation.DemandeJoueurRefuser);
		requestPostGen.setListener(callBack);
		requestPostGen.execute();

	}

	/**
	 * Gestion du click Accepter
	 * 
	 * @param v
	 */
	public void myClick(View v, ManageInvitationFragmentManager callBack) {
		final int p = requestsListView.getPositionForView(v);
		if (listItemRequestingGangs.get(p).isTrahison()) {
			isTrahison = true;
		}
		selectedGangId = listItemRequestingGangs.get(p).getGangId();

		JSONRequestAcceptGang accept = new JSONRequestAcceptGang();
		accept.execute();

	}

	public void showInvit() {
		JSONRequestShowInvit requestGang = new JSONRequestShowInvit();
		requestGang.execute();

	}

	/**
	 * Requete JSON Show Invit
	 * 
	 */
	class JSONRequestShowInvit extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			if (getActivity() != null) {

				JSONParser jsonParser = new JSONParser(getActivity());

				String path = "players/self/requestGangs";
				JSONObject success = jsonParser.makeHttpRequest("GET", params,
						path);
				listItemRequestingGangs = new ArrayList<DemandeCd>();
				listItem3 = new ArrayList<DemandeCd>();
				if (success != null) {

					try {

						if (DEBUG)
							Log.v(TAG, success.toString(1));
						JSONObject response = success.getJSONObject("response");

						ArrayList<com.dornezo.typesCD.GangCdV2> gangs = new ArrayList<com.dornezo.typesCD.GangCdV2>();
						// gangs stock table of gangs
						if (response != null && response.has("gangs")) {
							JSONArray jsonArray = response.getJSONArray("gangs");
							for (int i = 0; i < jsonArray.length(); i++) {
								int id = (int) jsonArray.getJSONObject(i).getInt(
										"id");
								String gangTag = jsonArray.getJSONObject(i)
										.getString("tag");
								String gangName = jsonArray.getJSONObject(i)
										.getString("name");
								String gangColor = jsonArray.getJSONObject(i)
										.getString("color");
								String gangBorderColor = jsonArray.getJSONObject(
										i).getString("bordercolor");
								int icon = jsonArray.getJSONObject(i).getInt(
										"icon");
								ImageBundle ib = Data.getInstance()
										.getImageBundleById(icon);
								int level = -1;
								if (jsonArray.getJSONObject(i).has("level"))
									level = jsonArray.getJSONObject(i).getInt(
											"level");
								GangCdV2 gC = new GangCdV2(gangColor,
										gangBorderColor, id, gangTag, gangName,
										ib, icon);
								gC.setLevel(level);
								gangs.add(gC);
							}
							SquareSQL.getInstance().addManyGang(getActivity(),
									gangs);
						}

						JSONArray jsonArray2 = response
								.getJSONArray("requestingGangs");
						for (int j = 0; j < jsonArray2.length(); j++) {

							JSONObject gang = jsonArray2.getJSONObject(j)
									.getJSONObject("gang");
							GangCdV2 g = SquareSQL.getInstance().getGang(
									getActivity(), gang.getInt("id"));

							DemandeCd d = new DemandeCd(Integer.parseInt(gang
									.getString("id")),
									g.getGangName() + " [" + g.getGangTag()
											+ "]",
									getString(R.string.they_want_you),
									Integer.parseInt(gang.getString("id")));

							listItemRequestingGangs.add(d);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						JSONArray jsonArray = success
								.getJSONObject("response").getJSONArray(
										"applyingGangs");

						// On fait la liste des gang auquelle le joueur
						// concurrent
						for (int j = 0; j < jsonArray.length(); j++) {
							String type = ((JSONObject) jsonArray.get(j))
									.optString("type");
							DemandeCd d = new DemandeCd(jsonArray
									.getJSONObject(j).getJSONObject("player")
									.getInt("id"), jsonArray.getJSONObject(j)
									.getJSONObject("gang").getString("name")
									+ " ["
									+ jsonArray.getJSONObject(j)
											.getJSONObject("gang")
											.getString("tag") + "]",
									getString(R.string.they_want_you_or_not),
									true, jsonArray.getJSONObject(j)
											.getJSONObject("gang").getInt("id"),
									true, type);
							listItem3.add(d);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
			return null;
		}

		/**
		 * After completing background task fill the lists and hide the progress bar
		 * **/
		protected void onPostExecute(String file_url) {

			if (!(getActivity() == null)) {
				requestsListView = (ListView) getActivity().findViewById(
						R.id.liste_elements_2);
				DemandeCdAdapter lazyAdapter = new DemandeCdAdapter(getActivity(),
						0, EnumInvitation.DemandeJoueurAnnuler);

				// Player candidating message
				if (listItem3.size() == 0) {
					textViewRequestsListView2
							.setText(getString(R.string.no_candidature_self));
					requestsListViewMesCandidatures.setAdapter(lazyAdapter);
				} else {
					lazyAdapter.addAll(listItem3); // Add our list
					requestsListViewMesCandidatures.setAdapter(lazyAdapter);
				}
				Utility.setListViewHeightBasedOnChildren(
						requestsListViewMesCandidatures, 40); // Utilitaire

				lazyAdapter = new DemandeCdAdapter(getActivity(), 0,
						EnumInvitation.DemandeJoueurAccepter); // Provide our items to your
											// ArrayAdapter
				// class which extends ArrayAdapter
				if (listItemRequestingGangs.size() == 0) {
					textViewRequestsListView
							.setText(getString(R.string.no_invitation_self));
				}
				lazyAdapter.addAll(listItemRequestingGangs); // Add our list
				requestsListView.setAdapter(lazyAdapter);
				Utility.setListViewHeightBasedOnChildren(requestsListView, 40); // Utilitaire

				bar.setVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * Requete JSON accept Gang
	 * 
	 */
	class JSONRequestAcceptGang extends AsyncTask<String, String, String> {

		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage(getString(R.string.chargement_player));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			Log.v(TAG, "id gang: " + selectedGangId);

			String path = "gangs/" + selectedGangId + "/acceptInvitation";

			if (getActivity() != null) {

				JSONParser jsonParser = new JSONParser(getActivity());

				JSONObject success = jsonParser.makeHttpRequest("POST",
						params, path);
				if (success != null) {
					try {
						if (DEBUG)
							Log.v(TAG, success.toString(1));

						

						if (!isTrahison) {
							Log.v(TAG,
									success.toString());
							JSONObject gang = success
									.getJSONObject("response").getJSONObject(
											"gang");

							playerClass.setGangBordercolor(gang
									.getString("bordercolor"));
							playerClass.setGangColor(gang.getString("color"));
							playerClass.setGangIcon(gang.getInt("icon"));
							playerClass.setGangId(gang.getInt("id"));
							playerClass.setGangName(gang.getString("name"));
							playerClass.setGangTag(gang.getString("tag"));
							playerClass.setIsAdjoint(false);
							playerClass.setIsLeader(false);

							OneGangActivity.NEED_UPDATE = true;

						} else {

							playerClass.setIsLeaderTrahison(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			if (pDialog != null) {
				if (pDialog.isShowing()) {

					try {
						pDialog.dismiss();
					} catch (Exception e) {
						// Do Nothing (The dialog was already dismiss)
					}
				}
			}

			getActivity().finish();

		}
	}

	/**
	 * Requete JSON leave Gang
	 * 
	 */
	class JSONRequestLeaveGang extends AsyncTask<String, String, String> {

		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage(getString(R.string.chargement_player));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			String path = "gangs/self/leave";
			if (getActivity() != null) {

				JSONParser jsonParser = new JSONParser(getActivity());

				JSONObject success = jsonParser.makeHttpRequest("POST",
						params, path);

				try {
					JSONObject response = success.getJSONObject("response");
					JSONObject gang = response.getJSONObject("gang");
					JSONObject player = response.getJSONObject("player");

					playerClass.setGangBordercolor(gang
							.getString("bordercolor"));
					playerClass.setGangColor(gang.getString("color"));
					playerClass.setGangIcon(gang.getInt("icon"));
					playerClass.setGangId(gang.getInt("id"));
					playerClass.setGangName(gang.getString("name"));
					playerClass.setGangTag(gang.getString("tag"));
					playerClass.setMoney(player.getInt(JSonConstants.cash));

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			if (pDialog != null) {
				if (pDialog.isShowing()) {
					try {
						pDialog.dismiss();
					} catch (Exception e) {
						// Do Nothing (The dialog was already dismiss)
					}
				}
			}

			getActivity().finish();

		}
	}

	public void myClickRejectDemandePlayer(View v,
			ManageInvitationFragmentManager callBack) {
		final int p = requestsListViewMesCandidatures.getPositionForView(v);
		selectedGangId = listItem3.get(p).getGangId();

		if (listItem3.get(p).getType().equals("gang_merge")) {
			SendGangMergeRequestAsyncTask sendGangMergeRequestAsyncTask = new SendGangMergeRequestAsyncTask(
					selectedGangId, getActivity(), false, listItem3.get(p)
							.getType());
			sendGangMergeRequestAsyncTask.setListener(this);
			sendGangMergeRequestAsyncTask.execute();
		} else {

			List<NameValuePair> requestPostParameter = new ArrayList<NameValuePair>();
			requestPostParameter.add(new BasicNameValuePair("applying", Boolean
					.toString(false)));
			requestPostParameter.add(new BasicNameValuePair("gangId", Integer
					.toString(selectedGangId)));

			// DemandeJoueurAnnuler : Annule une demande de gang
			RequestPostGen requestPostGen = new RequestPostGen(callBack,"players/self/gangApply", getString(R.string.chargement_player) , requestPostParameter, EnumInvitation.DemandeJoueurAnnuler);
			requestPostGen.setListener(callBack);
			requestPostGen.execute();

		}
	}

	/**
	 * Change the display accordingly to status return from
	 * sendGangMergeRequestAsyncTask
	 */
	@Override
	public void onSendGangMergeRequest(String status) {
		switch (status) {
		case "already_in_gang":
			status = "1";
			break;
		case "request_forbidden":
			status = "2";
			break;
		case "OK":
			status = "5";
			break;
		case "request_already_pending":
			status = "0";
			break;
		case "player_not_found":
			status = "3";
			break;
		case "gang_not_found":
			status = "4";
			break;
		default:
			status = "7";
			break;
		}

		switch (status) {
		case "0":
			Toast.makeText(getActivity(),
					getString(R.string.merge_request_already_pending),
					Toast.LENGTH_SHORT).show();
			break;
		case "1":
			Toast.makeText(getActivity(), getString(R.string.already_in_gang),
					Toast.LENGTH_SHORT).show();
			break;
		case "2":
			Toast.makeText(getActivity(),
					getString(R.string.request_forbidden), Toast.LENGTH_SHORT)
					.show();
			break;
		case "3":
			Toast.makeText(getActivity(),
					getString(R.string.player_not_found), Toast.LENGTH_SHORT)
					.show();
			break;
		case "4":
			Toast.makeText(getActivity(),
					getString(R.string.error_gangname_not_valid),
					Toast.LENGTH_SHORT).show();
			break;
		case "5":
			getActivity().finish();
			Toast.makeText(getActivity(),
					getString(R.string.merge_request_deleted),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(getActivity(), getString(R.string.une_1),
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

}
