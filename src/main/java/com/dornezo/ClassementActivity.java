/*
 * Shows a player leaderboard in two stacked lists inside one ScrollView, and links the screen to
 * game-services sign-in, leaderboard and achievements through the CDGameHelper singleton. onCreate
 * starts a global ranking load. Its result reaches onClassementFound, which fills the upper list
 * with the global ranking and the lower list with a second ranking, then scrolls. The world menu
 * item switches between that view and a sorted list of nearby players from
 * GetPlayersAroundMeAsyncTask, and the globalClassement flag decides which load runs next. Each
 * load shows pDialog, and the result and failure callbacks dismiss it.
 */
package com.dornezo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.dornezo.compte.CompteActivity;
import com.dornezo.model.PlayerRankingInfo;
import com.dornezo.tasks.GetClassementAsyncTask;
import com.dornezo.tasks.GetPlayersAroundMeAsyncTask;
import com.dornezo.ui.adapters.RankingAdapter;
import com.dornezo.ui.widget.ToastCd;
import com.dornezo.utils.CDGameHelper;
import com.dornezo.utils.Utility;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClassementActivity extends BaseDorneZoSherlockActivity implements CDGameHelper.CDGameHelperListener,
                                                                               GetClassementAsyncTask.GetClassementInterface,
                                                                               GetPlayersAroundMeAsyncTask.GetPlayersAroundMeInterface {

    /**
     * Gets a copy of the global ranking in onClassementFound and is cleared before every reload.
     */
    private List<PlayerRankingInfo> rankingInfo;
    private RankingAdapter          rankingAdapter;
    /**
     * Backs the lower list: it holds the second ranking from a global load and is emptied for the
     * nearby-players view.
     */
    private RankingAdapter          rankingAdapterSeccond;
    private ListView                classementListView;
    private ListView                classementListViewSeccond;
    private ActionBar               mActionBar;
    /**
     * Picks what the world menu item loads next. It is false after a global ranking arrives, so
     * the next tap fetches nearby players, and true after nearby players arrive, so the next tap
     * reloads the global ranking.
     */
    private boolean                 globalClassement              = true;
    private ProgressDialog          pDialog;
    private ImageView               mImage;

    private Button buttonGPGS;
    private Button buttonGPGSAchievement;

    /**
     * Set only when the user taps the sign-in button, so a failed sign-in that the user started
     * shows a toast and other failures stay silent. It is cleared on success or once the toast is
     * shown.
     */
    private boolean needToDisplayGPGSSignInErrorMessage = false;

    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);
        setContentView(R.layout.activity_classement);
        
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getBaseContext().getString(R.string.titre_top_joueur));
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));


        rankingInfo = new ArrayList<PlayerRankingInfo>();


        // One adapter per list with the same row layout; each click listener reads the tapped item
        // from its own list's adapter.
        rankingAdapter = new RankingAdapter(this, 0, R.layout.listview_rankings);
        rankingAdapterSeccond = new RankingAdapter(this, 0, R.layout.listview_rankings);


        classementListView = (ListView) findViewById(R.id.liste_elements);
        classementListViewSeccond = (ListView) findViewById(R.id.liste_elements_moi);
        buttonGPGS = (Button) findViewById(R.id.buttonGPGS);
        buttonGPGSAchievement = (Button) findViewById(R.id.buttonAchiev);
        mImage  = (ImageView)  findViewById(R.id.imageViewThreePts);


        // Both lists open the tapped player's account screen and pass that player's id under the
        // "id" extra.
        classementListViewSeccond.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                final PlayerRankingInfo searched = rankingAdapterSeccond.getItem(position);
                String idJoueur = searched.getIdJoueur();

                Intent intent = new Intent(getBaseContext(), CompteActivity.class);
                intent.putExtra("id", idJoueur);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        classementListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                final PlayerRankingInfo searched = rankingAdapter.getItem(position);
                String idJoueur = searched.getIdJoueur();

                Intent intent = new Intent(getBaseContext(), CompteActivity.class);
                intent.putExtra("id", idJoueur);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });


        // Only the upper list gets an adapter here; the lower list gets its adapter when the first
        // result arrives.
        classementListView.setAdapter(rankingAdapter);
        seeGlobalRanking();

        CDGameHelper.getInstance().init(this);
        // setListener is called again in onResume, so sign-in callbacks come back to this activity
        // each time it returns to the foreground.
        CDGameHelper.getInstance().setListener(this);

    }

    @Override
    protected void onResume(){
        super.onResume();
        CDGameHelper.getInstance().setListener(this);

        // Brings the buttons in line with the current sign-in state before their click handlers
        // are attached.
        showCorrectButton();

        final BaseDorneZoSherlockActivity dorneZoActivity = this;
        // Handlers are attached again on every resume. When signed in the button opens the
        // leaderboard; otherwise it starts sign-in and raises the flag so a failure is reported.
        buttonGPGS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CDGameHelper.getInstance().isSignedIn()) {
                    CDGameHelper.getInstance().showLeaderBoard(dorneZoActivity);
                }
                else {
                    CDGameHelper.getInstance().beginSignIn(dorneZoActivity);
                    needToDisplayGPGSSignInErrorMessage = true;
                }
            }
        });
        
        // Does nothing while signed out; showCorrectButton also hides this button in that state.
        buttonGPGSAchievement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CDGameHelper.getInstance().isSignedIn()) {
                    CDGameHelper.getInstance().showAchievements(dorneZoActivity);
                }
            }
        });
    }
    
    /**
     * Switches the main button between the sign-in icon and the leaderboard icon and shows or
     * hides the achievements button. It runs on resume and after each sign-in outcome.
     */
    private void showCorrectButton() {
        if (!CDGameHelper.getInstance().isSignedIn()) {
            buttonGPGS.setBackgroundResource(R.drawable.common_google_signin_btn_icon_dark_normal);
            buttonGPGSAchievement.setVisibility(View.GONE);            
        }
        else {
            buttonGPGS.setBackgroundResource(R.drawable.gpgs_leaderboard);
            buttonGPGSAchievement.setVisibility(View.VISIBLE);            
        }
    }
    

    @Override
    protected void onStart() {
        super.onStart();
        
    }

    @Override
    protected void onStop() {
        super.onStop();
        
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Passes every activity result on to CDGameHelper after the base handling.
        CDGameHelper.getInstance().onActivityResult(requestCode, responseCode, intent);
    }


    private void seeGlobalRanking() {
        // Dismisses any dialog still showing from an earlier load before a new one replaces it.
        if (pDialog != null) {
            pDialog.dismiss();
        }
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.chargement_player));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();

        // Empties both lists and the copy before the task starts, so rows from the previous view
        // are not shown while loading.
        rankingAdapter.clear();
        rankingAdapterSeccond.clear();
        rankingInfo.clear();

        new GetClassementAsyncTask(getBaseContext(), this).execute();

    }

    @Override
    public void onClassementFound(List<PlayerRankingInfo> globalRanking, List<PlayerRankingInfo> seccondRanking) {

        if (getBaseContext() != null) {

            try {
                // Dismissal errors are swallowed so that filling the lists still goes ahead.
                pDialog.dismiss();

            } catch (Exception e) {

            }

            // Set to false so the next tap on the world item loads nearby players.
            globalClassement = false;
            rankingAdapter.clear();
            rankingAdapterSeccond.clear();
            rankingInfo.clear();
            rankingAdapter.addAll(globalRanking);

            rankingAdapterSeccond.addAll(seccondRanking);

            // The image is hidden only when the second ranking has no rows.
            if (seccondRanking.size() == 0) {
                mImage.setVisibility(View.GONE);
            }

            // Both adapters are set again here; this is the first time the lower list receives its
            // adapter.
            classementListView.setAdapter(rankingAdapter);
            classementListViewSeccond.setAdapter(rankingAdapterSeccond);
            rankingInfo.addAll(globalRanking);

            // Called for each list once both adapters hold their new rows.
            Utility.setListViewHeightBasedOnChildren(classementListView);
            Utility.setListViewHeightBasedOnChildren(classementListViewSeccond);

            final ScrollView ScV = (ScrollView) findViewById(R.id.ScrollViewClassement);

            // With a second ranking, the posted runnable scrolls the ScrollView all the way down
            // after the pending layout pass. Without one, it scrolls toward the current player in
            // the global list.
            if (!seccondRanking.isEmpty()) {

                ScV.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (ClassementActivity.this != null) {
                                ScV.fullScroll(View.FOCUS_DOWN);
                            }
                        } catch (Exception e) {
                        }
                    }

                });
            } else {

                // Scroll to the current player's position in the global ranking
                ScV.post(new Runnable() {
                    int position = 0;
                    @Override
                    public void run() {
                        try {
                            if (ClassementActivity.this != null) {
                                // Linear search for the signed-in user's id, parsing each row id
                                // as an int. If the id is missing or not numeric, the exception
                                // ends the attempt and no scroll happens.
                                while (Integer.parseInt(rankingAdapter.getItem(position).getIdJoueur()) != Player.getInstance().getIdUser()) {
                                    position += 1;
                                }
                                // Offset is bottom/25 × (position − 2) in integer maths. For
                                // bottom 2510 and position 10, that gives 100 × 8 = 800 px.
                                // Positions 0 to 2 give 0 or less, so no scroll.
                                if (classementListView.getBottom() / 25 * (position - 2) > 0) {
                                    ScV.scrollTo(0, classementListView.getBottom() / 25 * (position - 2));
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }

    }

    @Override
    public void onNoClassementFound() {
        // On failure the header text shows an error message and the progress dialog is closed.
        if (getBaseContext() != null) {
            ((TextView) findViewById(R.id.tvList)).setText(getString(R.string.une_erreur_c_est_produite_merci));
            try {
                pDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClassementPlayerFound(List<PlayerRankingInfo> proches) {
        if (getBaseContext() != null) {
            rankingAdapter.clear();
            rankingAdapterSeccond.clear();
            rankingInfo.clear();

            // Sorts proches in place by the natural order of PlayerRankingInfo before it is added
            // to the list.
            extracted(proches);

            ((TextView) findViewById(R.id.tvList)).setText(getString(R.string.joueurs_proches));
            mImage.setVisibility(View.GONE);


            // Replaces the adapter created in onCreate. The click listener reads the
            // rankingAdapter field when a row is tapped, so it uses this new adapter.
            rankingAdapter = new RankingAdapter(this, 0, R.layout.listview_rankings);

            classementListView.setAdapter(rankingAdapter);
            classementListViewSeccond.setAdapter(rankingAdapterSeccond);
            rankingInfo.clear();
            rankingAdapterSeccond.clear();
            rankingAdapter.addAll(proches);


            Utility.setListViewHeightBasedOnChildren(classementListView);
            Utility.setListViewHeightBasedOnChildren(classementListViewSeccond);

            ScrollView ScV = (ScrollView) findViewById(R.id.ScrollViewClassement);
            // Nearby players are shown from the top of the scroll view.
            ScV.scrollTo(0, 0);

            try {
                pDialog.dismiss();
            } catch (Exception e) {
            }

            // Set to true so the next tap on the world item reloads the global ranking.
            globalClassement = true;

        }

    }

    private void extracted(List<PlayerRankingInfo> proches) {
        // Collections.sort needs PlayerRankingInfo to be Comparable and changes the caller's list
        // itself.
        Collections.sort(proches);
    }

    @Override
    public void onNoClassementPlayerFound() {
        ((TextView) findViewById(R.id.tvList)).setText(getString(R.string.une_erreur_c_est_produite_merci));
        try {
            pDialog.dismiss();

        } catch (Exception e) {
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_classement, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for search, false after the world and home items are handled, and the
     * superclass result for any other item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.itemSearch) {

                Intent intent = new Intent(getBaseContext(), ResearchActivity.class);
                startActivity(intent);
                return true;
        } else if (itemId == R.id.itemWorld) {

                // The flag picks the load: nearby players when the global ranking is on screen,
                // the global ranking otherwise.
                if (!globalClassement) {

                    pDialog = new ProgressDialog(ClassementActivity.this);
                    pDialog.setMessage(getString(R.string.chargement_player));
                    pDialog.setIndeterminate(false);
                    pDialog.setCancelable(true);
                    pDialog.show();

                    new GetPlayersAroundMeAsyncTask(getBaseContext(), this).execute();
                } else {

                    seeGlobalRanking();
                }
        } else if (itemId == android.R.id.home) {
                finish();
        } else {
                return super.onOptionsItemSelected(item);
        }

        return false;
    }

    /**
     * Case-insensitive prefix test: true when s1 begins with s2. For example, "Dupont" and "dup"
     * give true. It returns false when s2 is longer than s1.
     */
    public boolean testString(String s1, String s2) {
        if (s1.regionMatches(true, 0, s2, 0, s2.length())) {
            return true;
        }
        return false;
    }

    @Override
    public void onSignInGPGSSuccess() {
        // After sign-in, the player's current points are sent to both the leaderboard and the
        // achievements, then the buttons are refreshed.
        CDGameHelper.getInstance().submitScoreToLeaderboard(Player.getInstance().getPoints());

        CDGameHelper.getInstance().submitAchievementPointForPoint(Player.getInstance().getPoints(), this);
        
        needToDisplayGPGSSignInErrorMessage = false;

        showCorrectButton();
    }

    @Override
    public void onSignInGPGSFailed() {
        // Only a sign-in started from the button shows the toast, and the flag is cleared so it
        // shows once.
        if (needToDisplayGPGSSignInErrorMessage) {
            needToDisplayGPGSSignInErrorMessage = false;
            ToastCd.makeText(ClassementActivity.this, getBaseContext().getString(R.string.une_erreur_s_est_produite), Toast.LENGTH_SHORT).show();
        }
        
        showCorrectButton();
    }

}
