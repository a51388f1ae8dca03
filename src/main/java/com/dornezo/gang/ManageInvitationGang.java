package com.dornezo.gang;

import android.content.Intent;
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

import androidx.fragment.app.Fragment;

import com.dornezo.Data;
import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.compte.CompteActivity;
import com.dornezo.enums.EnumInvitation;
import com.dornezo.model.ImageBundle;
import com.dornezo.tasks.RequestPostGen;
import com.dornezo.typesCD.DemandeCd;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.ui.adapters.DemandeCdAdapter;
import com.dornezo.utils.SquareSQL;
import com.dornezo.utils.Utility;
import com.lanretro.dornezo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageInvitationGang  extends Fragment {

    public static final String Tag = "ManageInvitationGang";

    ImageView gangDisplayPreview;
    private ListView requestsListView = null;
    private ListView requestsListViewMesCandidatures;
    private ArrayList<DemandeCd> listItemCandidat;
    private ArrayList<DemandeCd> listItemInvitation;
    private DemandeCdAdapter adapterCandidat, adapterInvitation;
    private ProgressBar bar;
    private TextView textViewRequestsListView, textViewRequestsListView1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View RootView = inflater.inflate(R.layout.activity_manage_invitation_gang, container, false);
        return RootView;
    }

    @Override
    public void onResume() {

        Player.getInstance();

       bar = (ProgressBar) getActivity().findViewById(R.id.progressBarLoadRequestManage);
       textViewRequestsListView = (TextView) getActivity().findViewById(R.id.tv_liste_elements_2);
       requestsListViewMesCandidatures = (ListView) getActivity().findViewById(R.id.liste_elements_manage_1);
       requestsListView = (ListView) getActivity().findViewById(R.id.liste_elements_manage_2);
       textViewRequestsListView1 = (TextView) getActivity().findViewById(R.id.tv_liste_elements_1);

        bar.setVisibility(View.INVISIBLE);

        showInvit();

        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        requestsListViewMesCandidatures = (ListView) getActivity().findViewById(R.id.liste_elements_manage_1);
        requestsListView = (ListView) getActivity().findViewById(R.id.liste_elements_2);
        bar = (ProgressBar) getActivity().findViewById(R.id.progressBarLoadRequestManage );
        textViewRequestsListView = (TextView) getActivity().findViewById(R.id.tv_liste_elements_2);
        textViewRequestsListView1 = (TextView) getActivity().findViewById(R.id.tv_liste_elements_1);
    }

    public void showInvit(){
        if (this.getActivity() != null){
            new JSONRequestShowInvit().execute();
        }
    }

    public void ClickRejectProposition(View v, ManageInvitationFragmentManager context){



        if (requestsListView != null) {
            int position = requestsListView.getPositionForView(v);
            if ( listItemInvitation == null || position >= listItemInvitation.size()){
                return;
            }
            DemandeCd demandeSelectedTitle = listItemInvitation.get(position);

            int playerId = demandeSelectedTitle.getPlayerID();

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("invite",Boolean.toString(false)));
            nameValuePairs.add(new BasicNameValuePair("playerId",Integer.toString(playerId)));
            RequestPostGen requestPostGen = new RequestPostGen(context,"gangs/self/invitePlayer", getString(R.string.chargement_player),nameValuePairs, EnumInvitation.DemandeGangAnnuler);
            requestPostGen.setListener(context);
            requestPostGen.execute();
        }
    }

    public void ClickRefuseCandidature(View v, ManageInvitationFragmentManager context){

        if (requestsListViewMesCandidatures != null) {
            int position = requestsListViewMesCandidatures.getPositionForView(v);
            if ( listItemCandidat == null || position >= listItemCandidat.size()) return;
            DemandeCd demandeSelectedTitle = listItemCandidat.get(position);
            int playerId = demandeSelectedTitle.getPlayerID();

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("accept",Boolean.toString(false)));
            nameValuePairs.add(new BasicNameValuePair("playerId",Integer.toString(playerId)));
            RequestPostGen requestPostGen = new RequestPostGen(context,"gangs/self/respondApplying", getString(R.string.chargement_player), nameValuePairs, EnumInvitation.DemandeGangRefuser);
            requestPostGen.setListener(context);
            requestPostGen.execute();
        }

    }


    public void ClickSeeProfil(View v, ManageInvitationFragmentManager context){

        if (requestsListViewMesCandidatures != null) {
            int position = requestsListViewMesCandidatures.getPositionForView(v);
            if ( listItemCandidat == null || position >= listItemCandidat.size()) return;
            DemandeCd demandeSelectedTitle = listItemCandidat.get(position);
            int playerId = demandeSelectedTitle.getPlayerID();
            Intent intent = new Intent(getActivity().getBaseContext(), CompteActivity.class);
            intent.putExtra("id", playerId + "");
            startActivity(intent);
        }

    }

    public void ClickAcceptCandidature(View v, ManageInvitationFragmentManager context){


        if (requestsListViewMesCandidatures != null) {
            int position = requestsListViewMesCandidatures.getPositionForView(v);
            if ( listItemCandidat == null || position >= listItemCandidat.size()) return;
            DemandeCd demandeSelectedTitle = listItemCandidat.get(position);

            int playerId = demandeSelectedTitle.getPlayerID();

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("playerId",Integer.toString(playerId)));
            nameValuePairs.add(new BasicNameValuePair("accept",Boolean.toString(true)));
            RequestPostGen requestPostGen = new RequestPostGen(context,"gangs/self/respondApplying", getString(R.string.chargement_player), nameValuePairs, EnumInvitation.DemandeGangAccepter);
            requestPostGen.setListener(context);
            requestPostGen.execute();
        }

    }


    class JSONRequestShowInvit extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            bar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            JSONObject json = null;
            try {
                if (ManageInvitationGang.this.getActivity() == null) return null;

                json = new JSONParser(getActivity()).makeHttpRequest("GET", params, "gangs/self/invitationsList");
                listItemCandidat = new ArrayList<>();
                listItemInvitation = new ArrayList<>();
                if (json == null) return null;

                Log.v(Tag, json.toString());
                ArrayList<GangCdV2> gangCdV2List = new ArrayList<>();

                try {
                    JSONArray demandesJson = json.getJSONObject("response").getJSONArray("applyingPlayers");
                    SimpleDateFormat dateSQLLF = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
                    SimpleDateFormat dateSpecialLF = new SimpleDateFormat("dd/MM, HH:mm");
                    Date dateLF;
                    for(int i = 0;i < demandesJson.length() ;i++) {
                        dateLF = null;
                        JSONObject currentDemande = demandesJson.getJSONObject(i);
                        Log.v(Tag, "listItemCandidat : " + currentDemande.toString());
                        if( currentDemande.getJSONObject("player").has("datelastmove")){
                            try {
                                dateLF = dateSQLLF.parse(currentDemande.getJSONObject("player").getString("datelastmove"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        int gangId = 0;
                        String gangName = "";

                        JSONObject playerObject = currentDemande.getJSONObject("player");
                        if(!playerObject.isNull("gang")){
                            JSONObject gangObject = playerObject.getJSONObject("gang");
                            gangId = gangObject.getInt("id");
                            gangName = currentDemande.getJSONObject("player").getJSONObject("gang").getString("name") + " [" + currentDemande.getJSONObject("player").getJSONObject("gang").getString("tag") + "]";

                            int rid = gangObject.getInt("icon");
                            ImageBundle imageBundle = Data.getInstance().getImageBundleById(rid);
                            int level = -1;
                            if (gangObject.has("level")) level = gangObject.getInt("level");
                            GangCdV2 gangCdV2 = new GangCdV2(gangObject.getString("color"),
                                            gangObject.getString("bordercolor"),
                                            gangObject.getInt("id"),
                                            gangObject.getString("tag"),
                                            gangObject.getString("name"),
                                            imageBundle,rid);
                            gangCdV2.setLevel(level);
                            gangCdV2List.add(gangCdV2);
                        }

                        int playercoordlong = 0;
                        int playercoordlat = 0;
                        if( currentDemande.getJSONObject("player").has("coordlong")){
                            playercoordlong = currentDemande.getJSONObject("player").getInt("coordlong");
                        }
                        if( currentDemande.getJSONObject("player").has("coordlat")){
                            playercoordlat = currentDemande.getJSONObject("player").getInt("coordlat");
                        }

                        DemandeCd currentDemandeCd = new DemandeCd(currentDemande.getJSONObject("player").getInt("id"),
                                gangId,
                                currentDemande.getJSONObject("player").getString("username"),
                                currentDemande.getString("message"),
                                gangName,
                                playercoordlong,
                                playercoordlat,
                                currentDemande.getJSONObject("player").getInt("powerpoints"),
                                dateLF != null ? dateSpecialLF.format(dateLF) : "");
                        listItemCandidat.add(currentDemandeCd);

                    }
                    SquareSQL.getInstance().addManyGang(ManageInvitationGang.this.getActivity(),gangCdV2List);
                } catch (JSONException je) {
                    je.printStackTrace();
                }

                try {
                    JSONArray demandesJson = json.getJSONObject("response").getJSONArray("invitedPlayers");
                    Log.v(Tag, "listItemInvitation : " + demandesJson.toString());
                    for(int i = 0;i < demandesJson.length() ;i++) {
                        JSONObject currentDemande = demandesJson.getJSONObject(i);
                        DemandeCd currentDemandeCd = new DemandeCd(
                                currentDemande.getJSONObject("player").getInt("id"),
                                currentDemande.getJSONObject("player").getString("username"),
                                getString(R.string.pseudo_not_found),
                                true);
                        listItemInvitation.add(currentDemandeCd);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }

            }catch (Exception ex){
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String content) {
            if ( ManageInvitationGang.this.getActivity() == null ) return;

            if( listItemCandidat.size() == 0){
                //no wait for request
                textViewRequestsListView1.setText(getString(R.string.no_candidat));
                if (adapterCandidat != null) adapterCandidat.clear();
            }else{
                //there's request
                adapterCandidat = new DemandeCdAdapter(getActivity(), 0,EnumInvitation.DemandeGangRefuser);
                adapterCandidat.addAll(listItemCandidat);
                requestsListViewMesCandidatures.setAdapter(adapterCandidat);
            }

            if( listItemInvitation.size() == 0){
                //no wait for request
                textViewRequestsListView.setText(getString(R.string.no_candidature));
                if (adapterInvitation != null) adapterInvitation.clear();
            }else{
                //there's request
                adapterInvitation = new DemandeCdAdapter(getActivity(), 0,EnumInvitation.DemandeGangAnnuler);
                adapterInvitation.addAll(listItemInvitation);
                requestsListView.setAdapter(adapterInvitation);
            }

            if ( ManageInvitationGang.this.getActivity() != null ) {
                Utility.setListViewHeightBasedOnChildren(requestsListViewMesCandidatures, 40);
                Utility.setListViewHeightBasedOnChildren(requestsListView, 40);
                bar.setVisibility(View.INVISIBLE);
            }

        }
    }
}
