/*
 * Shows a player profile, either the signed-in player's own or another player's, chosen by the
 * "id" extra, and offers the gang, friend, blacklist and banker actions that apply to it. onCreate
 * builds action-bar tabs whose selection goes through MyTabListener into displayTab, which swaps
 * between the info pager, the badges list, an external web page and the missions list.
 * onCreateOptionsMenu starts refresh, and the player data arrives in onPlayerFound, which fills
 * the pager and badges, copies fresh values into the Player singleton for the own profile, and
 * shows or hides menu items by gang role. Menu actions start async tasks whose callbacks dismiss
 * the shared progress dialog, and several of them then close the screen. The public statics
 * thisActivity and NEED_REFRESH expose the running instance and let a reload be requested for the
 * next onResume.
 */
package com.dornezo.compte;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.DirectionalViewPager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dornezo.BaseDorneZoSherlockFragmentActivity;
import com.dornezo.DescriptionActivity;
import com.dornezo.InventaireActivity;
import com.dornezo.JSONParser;
import com.dornezo.MessagesThreadActivity;
import com.dornezo.Player;
import com.dornezo.commerce.CommerceActivity;
import com.dornezo.commerce.CommerceIngotsActivity;
import com.dornezo.commerce.CommerceObjectsActivity;
import com.dornezo.commerce.PurchaseBoostersActivity;
import com.dornezo.commerce.PurchaseIngotsActivity;
import com.dornezo.commerce.PurchasePackActivity;
import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.gang.OneGangActivity;
import com.dornezo.helpers.LocationHelper;
import com.dornezo.map.LastAchievementOnMap;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.mapv2.GeoPointV2;
import com.dornezo.parametres.AllParametersActivity;
import com.dornezo.social.BadgeNotifMenuConstructor;
import com.dornezo.tasks.AssignBankierAsyncTask;
import com.dornezo.tasks.BlackListPlayerAsyncTask;
import com.dornezo.tasks.DetectFakeLocationTask;
import com.dornezo.tasks.GestionAdjointAsyncTask;
import com.dornezo.tasks.GestionFriendAsyncTask;
import com.dornezo.tasks.GetBoardActionMissionsAsyncTask;
import com.dornezo.tasks.GetPlayerAsyncTask;
import com.dornezo.tasks.GetPositionNameAsyncTask;
import com.dornezo.typesCD.ActionMissionCd;
import com.dornezo.typesCD.BadgesCd;
import com.dornezo.typesCD.DataPlayerCD;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.ui.adapters.AccountAdapter;
import com.dornezo.ui.adapters.ActionMissionsAdapter;
import com.dornezo.ui.adapters.BadgesAdapter;
import com.dornezo.ui.widget.ToastCd;
import com.dornezo.utils.IConfirmationDialogOk;
import com.dornezo.utils.SquareSQL;
import com.dornezo.utils.Utility;
import com.lanretro.dornezo.R;

import interfaces.Interfaces;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each implemented interface matches one group of callbacks below: adjoint and banker results,
 * position-name lookup, player loading, friend changes, mission loading, blacklisting and the
 * confirmation dialog.
 */
public class CompteActivity extends BaseDorneZoSherlockFragmentActivity implements GestionAdjointAsyncTask.CompteListener,
        GetPositionNameAsyncTask.GetPositionNameInterface, GetPlayerAsyncTask.GetPlayerInterface,
        GestionFriendAsyncTask.GestionFriendInterface, GetBoardActionMissionsAsyncTask.GetBoardActionMissionsInterface, Interfaces.BlacklistPlayerCallBack, AssignBankierAsyncTask.AssignBankierListener,
        IConfirmationDialogOk {

    /**
     * Read and reset in onResume. When it is true the profile is reloaded once through refresh,
     * and the flag goes back to false before the reload starts.
     */
    public static Boolean NEED_REFRESH = false;

    private static final String Tag = "CompteActivity";

    private static final float MIN_SCALE = 0.75f;
    private static final float MIN_ALPHA = 0.75f;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance, so
     * destroying an older instance never wipes a newer one. JSONRequestInviteToGang checks it
     * before touching the UI.
     */
    public static CompteActivity thisActivity = null;

    /**
     * Either "self" or a numeric user id taken from the "id" extra. Every own-profile test accepts
     * "self" or the signed-in user's id as a string, and any other value is passed to
     * Integer.parseInt, so it must then be numeric.
     */
    private String idToView = "self";
    private ListView listViewBadges = null;
    private ListView listViewMissions = null;
    public ProgressBar progressBarRefreshPlayer = null;
    private ArrayList<BadgesCd> listBadges;
    private ArrayList<HashMap<String, String>> listItem;
    /**
     * Stays null until the first onPlayerFound. The gang, banker, adjoint and see-player actions
     * read it, so they rely on a completed load.
     */
    private DataPlayerCD playerRet = null;
    /**
     * Set by the menu handler just before the invite or exclusion flow. It is read later on the
     * background thread to pick the endpoint and on the UI thread to pick the messages.
     */
    private Boolean isTrahison = false;
    /**
     * A single shared reference. Each showProcessDialog call replaces it, and unShowProcessDialog
     * dismisses whichever dialog it holds at that time.
     */
    private ProgressDialog pDialog;
    private String namePos = "?";
    private Player player;
    private LinearLayout mPlayerContainer;
    private LinearLayout mBadgesContainer;
    private LinearLayout mMissionsContainer;
    private ActionBar mActionBar;
    private ScrollView maScrollView = null;
    private BadgesAdapter badgesAdapter = null;
    private ActionMissionsAdapter actionMissionsAdapter = null;
    private ArrayList<ActionMissionCd> listMissions;
    /**
     * Makes the missions tab fetch its data only the first time it is displayed. Later visits
     * reuse listMissions, or refreshLstViewMissions rebuilds the list from it.
     */
    private boolean firstTimeLoadMission = true;
    private DirectionalViewPager pager = null;

    /**
     * Created or restored in setupFragments and kept hidden until showFragment reveals one of
     * them. mVisible remembers which fragment is shown so the next switch can hide it.
     */
    private CommerceIngotsActivity fragIngots = null;
    private CommerceActivity fragCommerce = null;
    private CommerceObjectsActivity fragObject = null;
    private Fragment mVisible = null;
    /**
     * A count of hours, compared in checkBankerAssignDate with the hours elapsed since the banker
     * was assigned: 2160 hours is 90 days of 24 hours.
     */
    public long TIME_3_MONTHS = 2160;

    /**
     * The last tab that displayTab actually showed. Selecting the web tab opens the browser and
     * then reselects this tab.
     */
    private int mLastTab;

    /**
     * Assigned in onCreateOptionsMenu just before refresh is first started there. The player,
     * friend, blacklist and position callbacks use it to show, hide and enable items.
     */
    private Menu mMenu;

    /**
     * Context-menu item ids, both handled in onContextItemSelected. Each opens a purchase screen
     * with request code 1, and onActivityResult answers a successful result by reloading the
     * profile.
     */
    final int CONTEXT_MENU_RADIUS_PACK = 1;
    final int CONTEXT_MENU_RADIUS_BOOSTER = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_compte);

        player = Player.getInstance();
        // Without a known position, the player gets the last passive location as a fallback before
        // any other code on this screen reads it.
        if (player.getPlayerPosition() == null) {
            setNewPlayerPositionLocationDefault();
        }

        thisActivity = this;

        // get bundle
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras with an "id" entry. That value decides
        // own-profile versus other-player mode for the rest of the screen.
        idToView = bundle.getString("id");

        mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
        mActionBar.setTitle(getBaseContext().getString(R.string.compte));
        mActionBar.setDisplayHomeAsUpEnabled(true);

        mPlayerContainer = (LinearLayout) findViewById(R.id.layoutCompte);
        mBadgesContainer = (LinearLayout) findViewById(R.id.layoutBadges);
        mMissionsContainer = (LinearLayout) findViewById(R.id.layoutMissions);
        maScrollView = (ScrollView) findViewById(R.id.CompteScrollView);
        progressBarRefreshPlayer = (ProgressBar) findViewById(R.id.progressBarRefreshPlayer);

        pager = (DirectionalViewPager) findViewById(R.id.pager);

        // The commerce fragments are attached or recovered before the tabs are added, so
        // showFragMen can reveal fragCommerce at any time afterwards.
        setupFragments();

        // Check if the profile shown is the player's own one
        if (idToView.compareTo("self") == 0 || idToView.compareTo("" + Player.getInstance().getIdUser()) == 0) {
            // self

            mPlayerContainer.setVisibility(View.GONE);
            // All three containers start hidden. The tab added with setSelected true becomes
            // selected, which calls MyTabListener.onTabSelected and then displayTab to show the
            // matching container.
            mBadgesContainer.setVisibility(View.GONE);
            mMissionsContainer.setVisibility(View.GONE);

            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            // An optional "tabToView" extra selects the first tab: 0 info, 1 badges, 2 web page, 3
            // missions. For example, 3 opens the missions tab, which also starts the first
            // missions load.
            int initialTab = 0;
            if (bundle.containsKey("tabToView")) {
                initialTab = bundle.getInt("tabToView", 0);
            }

            ActionBar.Tab tabinfo = mActionBar
                    .newTab()
                    .setCustomView(BadgeNotifMenuConstructor.renderTabView(getBaseContext(), R.string.account_info, R.drawable.tabicon_profile_infos, -1, getResources()))
                    .setTabListener(new MyTabListener());
            // The tab positions given here are the same numbers displayTab receives through
            // tab.getPosition(), so the order of these addTab calls fixes the tab meanings.
            mActionBar.addTab(tabinfo, 0, initialTab == 0);

            ActionBar.Tab tabbadges = mActionBar
                    .newTab()
                    .setCustomView(BadgeNotifMenuConstructor.renderTabView(getBaseContext(), R.string.account_badges, R.drawable.tabicon_profile_badges, -1, getResources()))
                    .setTabListener(new MyTabListener());
            mActionBar.addTab(tabbadges, 1, initialTab == 1);

            ActionBar.Tab tabwww = mActionBar
                    .newTab()
                    .setCustomView(BadgeNotifMenuConstructor.renderTabView(getBaseContext(), R.string.account_screen_www_tab_name, R.drawable.tabicon_help_gang, -1, getResources()))
                    .setTabListener(new MyTabListener());
            // Selecting this tab never keeps it: displayTab opens the web page and immediately
            // selects the previous tab again.
            mActionBar.addTab(tabwww, 2, initialTab == 2);

            ActionBar.Tab tabActionMissions = mActionBar
                    .newTab()
                    .setCustomView(BadgeNotifMenuConstructor.renderTabView(getBaseContext(), R.string.account_missions, R.drawable.tabicon_profile_missions, -1, getResources()))
                    .setTabListener(new MyTabListener());
            mActionBar.addTab(tabActionMissions, 3, initialTab == 3);

        } else {
            // other player
            mActionBar.setTitle(R.string.player_info_screen_title);

            // Another player's profile gets only two text-labelled tabs, info and badges, and
            // always opens on the info tab.
            mPlayerContainer.setVisibility(View.GONE);
            mBadgesContainer.setVisibility(View.GONE);
            mMissionsContainer.setVisibility(View.GONE);

            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            ActionBar.Tab tabinfo = mActionBar
                    .newTab()
                    .setText(getBaseContext().getString(R.string.account_info))
                    .setTabListener(new MyTabListener());
            mActionBar.addTab(tabinfo, 0, true);

            ActionBar.Tab tabbadges = mActionBar
                    .newTab()
                    .setText(getBaseContext().getString(R.string.account_badges))
                    .setTabListener(new MyTabListener());
            mActionBar.addTab(tabbadges, 1, false);
        }

        // get the badges
        listBadges = new ArrayList<BadgesCd>();
        // Both lists are created empty here. onPlayerFound fills listBadges and
        // onLoadActionMissionsOnBoard fills listMissions.
        listMissions = new ArrayList<ActionMissionCd>();

        // get listview badges
        listViewBadges = (ListView) findViewById(R.id.liste_badges);
        // get listview missions
        listViewMissions = (ListView) findViewById(R.id.listMissions);

        // Sizes the two lists while they are still empty. Each later load sizes them again,
        // because these lists sit inside a ScrollView and need an explicit height.
        Utility.setListViewHeightBasedOnChildren(listViewBadges);
        Utility.setListViewHeightBasedOnChildren(listViewMissions);
    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    /**
     * Empties the missions data and releases the static reference, but only if it still points to
     * this instance.
     */
    protected void onDestroy() {
        if (actionMissionsAdapter != null) {
            actionMissionsAdapter.clear();
        }
        if (listMissions != null) {
            listMissions.clear();
        }
        if (thisActivity == this) {
            thisActivity = null;
        }
        super.onDestroy();
    }

    protected void onResume() {
        // A reload requested from elsewhere is done once and the flag is reset first, so a second
        // resume does not reload again.
        if (NEED_REFRESH) {
            NEED_REFRESH = false;
            refresh();
        }
        super.onResume();
    }

    /**
     * Shows the progress bar above the other views and loads the player from the server. The
     * result arrives in onPlayerFound or onNoPlayerFound.
     */
    public void refresh() {
        if (progressBarRefreshPlayer != null) {
            progressBarRefreshPlayer.setVisibility(View.VISIBLE);
            progressBarRefreshPlayer.bringToFront();
        }

        // check if player self
        if (idToView.compareTo("self") == 0 || idToView.compareTo("" + Player.getInstance().getIdUser()) == 0) {
            // get player self
            new GetPlayerAsyncTask(getBaseContext(), Player.getInstance().getIdUser(), true, this).execute();
        } else {
            // get player by id
            new GetPlayerAsyncTask(getBaseContext(), Integer.parseInt(idToView), true, this).execute();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items not changed below keep the visibility set in the menu resource. Gang, friend,
        // blacklist and banker items are switched later by onPlayerFound.
        getMenuInflater().inflate(R.menu.compte_menu, menu);

        mMenu = menu;
        // The profile is loaded every time the menu is created, so mMenu is set before any player
        // callback needs it.
        refresh();

        // check if player self
        if (idToView.compareTo("self") == 0 || idToView.compareTo("" + Player.getInstance().getIdUser()) == 0) {
            // The own profile gets settings, description, contact and inventory items, while
            // another player's profile gets only the message item here.
            menu.findItem(R.id.buttonParametres).setVisible(true);
            menu.findItem(R.id.buttonDescription).setVisible(true);
            menu.findItem(R.id.buttonContactUs).setVisible(true);
            menu.findItem(R.id.buttonInventaire).setVisible(true);
        } else {
            menu.findItem(R.id.buttonMessage).setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        // Every branch returns false after handling, whatever item was chosen.
        Intent intent = null;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.buttonParametres:
                intent = new Intent(this, AllParametersActivity.class);
                startActivity(intent);
                break;
            case R.id.buttonInviteGang:
                // A plain invitation always clears the treason flag, so JSONRequestInviteToGang
                // posts to the own gang's invitePlayer endpoint.
                isTrahison = false;
                invitationDansGang();
                break;
            case R.id.buttonNommerChefGang:
                nommerLeChefDuGang();
                break;
            case R.id.buttonNommeAdjoint:
                GestionAdjoint(true);
                break;
            case R.id.buttonExclureGang:
                isTrahison = false;
                exclureDuGang();
                break;
            case R.id.buttonExclureGangTrahison:
                // Both exclusion items share exclureDuGang. Only this flag tells the dialog and
                // the request to use the treason variant.
                isTrahison = true;
                exclureDuGang();
                break;
            case R.id.buttonExclureAdjoint:
                GestionAdjoint(false);
                break;
            case R.id.buttonAddFriend:
                showProcessDialog(getString(R.string.patientez_svp));
                // The add and remove friend items differ only in the boolean passed. The result
                // comes back through onChangeFriendSucces or onNoChangeFriendSucces, which dismiss
                // this dialog.
                new GestionFriendAsyncTask(getApplicationContext(), Integer.parseInt(idToView), false, this).execute();
                break;
            case R.id.buttonRemoveFriend:
                showProcessDialog(getString(R.string.patientez_svp));
                new GestionFriendAsyncTask(getApplicationContext(), Integer.parseInt(idToView), true, this).execute();
                break;
            case R.id.buttonSeePlayer:
                intent = new Intent(getBaseContext(), CityMapsV2Activity.class);
                // Opens the map centred on the viewed player's coordinates. CLEAR_TOP with
                // SINGLE_TOP reuses an existing map activity in the task instead of stacking a new
                // one.
                intent.putExtra("coordlat", playerRet.getCoordlat());
                intent.putExtra("coordlong", playerRet.getCoordlong());
                intent.putExtra("locateplayer", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case R.id.buttonBlackListPlayer:
                manageBlackListedPlayer(true);
                break;
            case R.id.buttonUnBlackListPlayer:
                manageBlackListedPlayer(false);
                break;
            case R.id.buttonContactUs:
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type restricts the chooser to email apps. The subject carries
                // the player's name so the request can be identified.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@studio.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_us) + " - " + Player.getInstance().getUserName() + " (Android)");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    startActivity(Intent.createChooser(emailIntent, getText(R.string.contact_us)));
                } catch (android.content.ActivityNotFoundException ex) {
                    // Without any app able to send the email, the chooser cannot start, so a toast
                    // says no email client is available instead.
                    ToastCd.makeText(this, R.string.contact_us_no_email_clients, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_HIGH).show();
                }
                break;
            case R.id.buttonDescription:
                intent = new Intent(this, DescriptionActivity.class);
                intent.putExtra("type_provenance", "joueur");
                startActivity(intent);
                break;
            case R.id.buttonAssignBankier:
                // If the signed-in player already has a banker assigned, only an informational
                // dialog is shown. Otherwise the viewed player is assigned only after the
                // power-points check passes.
                if (Player.getInstance().isBankerAssigned()) {
                    showBankerDialog();
                } else {
                    if (checkPoints())
                        AssignBankier(true);
                }
                break;
            case R.id.buttonRemoveBankier:
                AssignBankier(false);
                break;

            case R.id.buttonInventaire:
                intent = new Intent(this, InventaireActivity.class);
                startActivity(intent);
                break;
            case R.id.buttonMessage:
                intent = new Intent(this, MessagesThreadActivity.class);
                intent.putExtra("id", idToView);
                // NEW_TASK lets the message thread start with its own task flags while carrying
                // the same id string as this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            default:
                break;
        }

        return false;

    }

    /**
     * power points verification before assigning a banker
     */
    private boolean checkPoints() {
        // The threshold is one million power points, inclusive: 1,000,000 passes and 999,999 shows
        // the banker error dialog and returns false.
        if (playerRet.getProgression().getpowerpoints() >= 1000000) {
            return true;
        } else {
            ShowDialogClass.showBankerAssginErrorDialog(this, this);
            return false;
        }
    }

    private void showBankerDialog() {
        // Both buttons only dismiss the dialog. The fake-location task below runs whatever the
        // user chooses.
        new AlertDialog.Builder(this)
                .setTitle(R.string.assign_bankeir)
                .setMessage(R.string.banker_already_assigned)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(R.string.annuler, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing.
                    }
                }).show();

        // Mode 0 is Context.MODE_PRIVATE. The task runs only when a username is stored under
        // "loginPrefs".
        SharedPreferences settings = getSharedPreferences("loginPrefs", 0);
        String username = settings.getString("username", null);
        if (username != null) {
            new DetectFakeLocationTask(this).execute(username);
        }

    }

    public void manageBlackListedPlayer(boolean isBlackListed) {
        // Needs a loaded player and a real other-player id, so it does nothing for "0", "self" or
        // before the first load.
        if (playerRet != null) {
            if (!"0".equals(idToView) && !"self".equals(idToView)) {
                MenuItem blackList = mMenu.findItem(R.id.buttonBlackListPlayer);
                // Both items stay disabled while the request runs, so repeated taps cannot start
                // overlapping requests. onSucessBlacklist and onFailBlacklist enable them again.
                blackList.setEnabled(false);

                MenuItem unBlackList = mMenu.findItem(R.id.buttonUnBlackListPlayer);
                unBlackList.setEnabled(false);

                new BlackListPlayerAsyncTask(getApplicationContext(), idToView, isBlackListed, this).execute();
            }
        }
    }

    public void nommerLeChefDuGang() {
        // ask user
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.que_faire));
        alertDialog.setMessage(getString(R.string.nommer_chef_vraiment));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.oui), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The leader change is sent only after the user confirms. "No" leaves everything
                // unchanged.
                new JSONRequestNommeChef().execute();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.non), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // nothing
            }
        });
        alertDialog.show();

    }

    public void exclureDuGang() {
        // ask user
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.que_faire));

        // The confirmation text depends on isTrahison, which the menu handler set just before this
        // call.
        if (isTrahison)
            alertDialog.setMessage(getString(R.string.confirmer_exclusion_trahison));
        else
            alertDialog.setMessage(getString(R.string.confirmer_exclusion_gang));

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.oui), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new JSONRequestExcludeFromGang().execute();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.non), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // nothing
            }
        });
        alertDialog.show();

    }

    public void invitationDansGang() {
        // Envoi request invitation to player :
        new JSONRequestInviteToGang().execute();
    }

    private void onLoadBadges() {
        // Empties the old adapter before replacing it, so no stale rows survive a reload.
        if (badgesAdapter != null)
            badgesAdapter.clear();

        badgesAdapter = new BadgesAdapter(getBaseContext(), true);

        // listBadges is sorted in place by the BadgesCd natural order before the adapter is
        // filled. The click listener below indexes the same sorted list, so row positions and
        // badges match.
        Collections.sort(listBadges);

        badgesAdapter.addAll(listBadges);

        listViewBadges.setAdapter(badgesAdapter);

        // The height is set again after the adapter changes, because the list sits inside a
        // ScrollView and does not size itself.
        Utility.setListViewHeightBasedOnChildren(listViewBadges);

        listViewBadges.setVisibility(View.VISIBLE);

        listViewBadges.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent(getBaseContext(), BadgesViewActivity.class);

                    // The clicked position indexes the sorted listBadges, which holds the same
                    // badges the adapter shows.
                    BadgesCd badge = listBadges.get(position);

                    if (badge.getBonus().length() > 0)
                        intent.putExtra("bonus", badge.getBonus());
                    else
                        intent.putExtra("bonus", "");

                    intent.putExtra("description", badge.getDescription());
                    // At level 0 the first name is used, otherwise the name just below the level.
                    // For example, level 3 shows names[2] and level 1 shows names[0].
                    if (badge.getIncrementLevel() == 0)
                        intent.putExtra("titre", "" + badge.getNames().get(badge.getIncrementLevel()));
                    else
                        intent.putExtra("titre", "" + badge.getNames().get(badge.getIncrementLevel() - 1));
                    intent.putExtra("level", "" + badge.getIncrementLevel());
                    // For a badge below its maximum, the next step is levels[incrementLevel].
                    // Level 2, for example, sends levels[2] as the next target along with the
                    // current progress. A maxed badge sends -1 for both.
                    if (!badge.isMaximum()) {
                        intent.putExtra("next_step", "" + String.valueOf(badge.getLevels().get(badge.getIncrementLevel())));
                        intent.putExtra("value", "" + badge.getAvancement());
                    } else {
                        intent.putExtra("next_step", Integer.toString(-1));
                        intent.putExtra("value", Integer.toString(-1));
                    }

                    startActivity(intent);

                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });

        // Scrolling is posted so it runs after the list has been laid out. The flag is cleared
        // inside, so the jump to the last won badge happens only once.
        if (LastAchievementOnMap.getInstance().isNew()) {
            maScrollView.post(new Runnable() {
                public void run() {
                    maScrollView.smoothScrollTo(0, findBadgeYScrollById(listBadges, LastAchievementOnMap.getInstance().getLastBadgeWinId()));
                    LastAchievementOnMap.getInstance().setNew(false);
                }
            });
        }
    }

    private int findBadgeYScrollById(ArrayList<BadgesCd> badges, int the_id) {
        // Searches from the end of the list backwards for the badge id. It stops at -1 when the id
        // is absent.
        int ind = badges.size() - 1;
        while (ind > -1 && badges.get(ind).getId() != the_id)
            ind--;
        // A position exists only for rows that have a child view. The result is the row's top plus
        // the list's own top inside the scroll view: index 4 with a row top of 400 and a list top
        // of 120 gives 520. Any other case gives 0.
        if (ind > -1 && ind < listViewBadges.getChildCount())
            return listViewBadges.getChildAt(ind).getTop() + listViewBadges.getTop();
        return 0;
    }

    /**
     * display the friend button
     *
     * @param isAFriend
     */
    private void displayFriendButton(Boolean isAFriend) {
        // Exactly one of the add and remove items is visible, which follows the current friend
        // flag.
        if (isAFriend) {
            mMenu.findItem(R.id.buttonAddFriend).setVisible(false);
            mMenu.findItem(R.id.buttonRemoveFriend).setVisible(true);
        } else {
            mMenu.findItem(R.id.buttonAddFriend).setVisible(true);
            mMenu.findItem(R.id.buttonRemoveFriend).setVisible(false);
        }
    }

    public void GestionAdjoint(boolean promotAdjoint) {
        // "up" promotes the viewed player to adjoint and "down" demotes them. The result arrives
        // through onSucessAsyncTask or onNoSucessAsyncTask, and both close the screen.
        showProcessDialog(getString(R.string.patientez_svp));

        GestionAdjointAsyncTask task = new GestionAdjointAsyncTask(getBaseContext());
        task.setListener(this);
        String action;

        if (promotAdjoint) {
            action = new String("up");
        } else {
            action = new String("down");
        }

        // Requires playerRet to be loaded, since its id is what the task sends.
        task.execute(Integer.toString(playerRet.getIdUser()), action);
    }

    public void AssignBankier(boolean assignBankier) {
        // Same "up"/"down" convention as GestionAdjoint, here to assign or remove the viewed
        // player as banker, with this activity as the listener.
        showProcessDialog(getString(R.string.patientez_svp));

        AssignBankierAsyncTask task = new AssignBankierAsyncTask(getBaseContext());
        task.setListener(this);
        String action;

        if (assignBankier) {
            action = new String("up");
        } else {
            action = new String("down");
        }

        task.execute(Integer.toString(playerRet.getIdUser()), action);
    }

    class JSONRequestNommeChef extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog opened here is dismissed in onPostExecute just before the screen
            // closes.
            showProcessDialog(getString(R.string.chargement_player));
        }

        /**
         * makes the viewed player the leader of the gang
         */

        protected String doInBackground(String... args) {
            // Building Parameters
            JSONObject json = null;
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            String get;

            // Posts to the signed-in player's gang, with the viewed player's id as the new leader.
            get = "gangs/" + Player.getInstance().getGangId() + "/changeLeader";
            params.add(new BasicNameValuePair("playerId", "" + playerRet.getIdUser()));

            // Without an application context no request is made and json stays null, so nothing
            // changes locally.
            if (getApplicationContext() != null) {
                JSONParser sh = new JSONParser(getApplicationContext());
                json = sh.makeHttpRequest("POST", params, get);
            } else {
                json = null;
            }

            if (json != null) {
                try {
                    // change in buffer the isLeader value, once the server accepted the change
                    if (!json.getJSONObject("error").has("type"))
                        Player.getInstance().setIsLeader(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return null;

        }

        /**
         * After completing background task Dismiss the progress dialog and close the screen
         */
        protected void onPostExecute(String file_url) {
            // The screen closes whether or not the server accepted the change.
            unShowProcessDialog();
            finish();
        }

    }

    class JSONRequestExcludeFromGang extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProcessDialog(getString(R.string.patientez_svp));
        }

        /**
         * kicks the viewed player out of the gang
         */

        protected String doInBackground(String... args) {
            // Building Parameters
            JSONObject json = null;
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            String get;

            // The treason variant uses a fixed endpoint. The normal one posts to the signed-in
            // player's gang id.
            if (isTrahison) {
                get = "gangs/trahison/kickPlayer";
            } else {
                get = "gangs/" + Player.getInstance().getGangId() + "/kickPlayer";
            }
            params.add(new BasicNameValuePair("playerId", "" + playerRet.getIdUser()));

            if (getApplicationContext() != null) {
                JSONParser sh = new JSONParser(getApplicationContext());
                json = sh.makeHttpRequest("POST", params, get);
            } else {
                json = null;
            }

            if (json != null) {
                // optJSONObject returns null instead of throwing, so a response with no "error"
                // object, or one without a "type", counts as success and returns "ok".
                JSONObject error = json.optJSONObject("error");
                if (error == null || !error.has("type")) {
                    return "ok";
                }
            }

            return null;

        }

        /**
         * After completing background task Dismiss the progress dialog and close the screen
         */

        protected void onPostExecute(String file_url) {
            // The gang screen is marked for update even when the exclusion failed.
            OneGangActivity.NEED_UPDATE = true;

            // On failure the error toast appears and the dialog is dismissed, but the profile
            // stays open so the user can retry.
            if (file_url == null) {
                ToastCd.makeText(getBaseContext(), getString(R.string.une_erreur_s_est_produite), Toast.LENGTH_LONG, ToastCd.OFFSET_Y_HIGH).show();
                unShowProcessDialog();
                return;
            }

            // The success toast names the excluded player, with a different text for treason, and
            // then the screen closes.
            if (isTrahison) {
                ToastCd.makeText(getBaseContext(), getString(R.string.exclusion_trahison, playerRet.getUserName()), Toast.LENGTH_LONG, ToastCd.OFFSET_Y_HIGH).show();
            } else {
                ToastCd.makeText(getBaseContext(), getString(R.string.exclusion_gang, playerRet.getUserName()), Toast.LENGTH_LONG, ToastCd.OFFSET_Y_HIGH).show();
            }

            unShowProcessDialog();
            finish();
        }

    }

    class JSONRequestInviteToGang extends AsyncTask<String, String, Boolean> {

        /**
         * Filled on the background thread and read in onPostExecute. AsyncTask makes writes in
         * doInBackground visible there.
         */
        private String toastErrorMessage = "";

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProcessDialog(getString(R.string.envoi_en_cours));
        }

        /**
         * sends a gang invitation to the viewed player
         */
        protected Boolean doInBackground(String... args) {
            // Building Parameters
            JSONObject json = null;
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            String get;
            // isTrahison is cleared by the only menu path that starts this task, so the own-gang
            // endpoint is the one used from this screen.
            if (isTrahison)
                get = "gangs/trahison/invitePlayer";
            else
                get = "gangs/self/invitePlayer";

            params.add(new BasicNameValuePair("playerId", "" + playerRet.getIdUser()));

            if (getApplicationContext() != null) {
                JSONParser sh = new JSONParser(getApplicationContext());
                json = sh.makeHttpRequest("POST", params, get);
            } else {
                json = null;
            }

            if (json != null) {
                try {
                    Log.v(Tag, json.toString(2));
                    // A "type" inside the "error" object marks a refusal. Its value picks the
                    // toast text, and any type not listed gets the generic error message.
                    if (json.getJSONObject("error").has("type")) {
                        if (json.getJSONObject("error").getString("type").compareTo("request_already_pending") == 0) {
                            toastErrorMessage = getString(R.string.error_request_already_pending);
                            String error = json.getJSONObject("error").getString("type"); // DEBUG
                        } else if (json.getJSONObject("error").getString("type").compareTo("player_already_in_your_gang") == 0) {
                            toastErrorMessage = getString(R.string.error_player_already_in_your_gang);
                            String error = json.getJSONObject("error").getString("type"); // DEBUG
                        } else if (json.getJSONObject("error").getString("type").equals("max_gang_members_limit_reached")) {
                            toastErrorMessage = getString(R.string.error_player_already_in_your_gang);
                            String error = json.getJSONObject("error").getString("type"); // DEBUG
                        } else {
                            toastErrorMessage = getString(R.string.une_erreur_s_est_produite);
                            String error = json.getJSONObject("error").getString("type"); // DEBUG
                        }
                        // Every refused invitation returns false, and onPostExecute then shows
                        // toastErrorMessage.
                        return false;
                    } else {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Reached when no response came back or reading the JSON threw, for example when there
            // is no "error" object. The generic message is used.
            toastErrorMessage = getString(R.string.une_erreur_s_est_produite);
            return false;

        }

        /**
         * After completing background task Dismiss the progress dialog and close the screen
         */

        protected void onPostExecute(Boolean send
        ) {
            // Nothing happens once the static reference is gone. Otherwise the toast, the
            // dismissal and finish() run whether the invitation succeeded or not.
            if (thisActivity != null) {
                if (send && playerRet != null) {
                    ToastCd.makeText(getBaseContext(), playerRet.getUserName() + " " + getString(R.string.string_invitation_recut) + ".", Toast.LENGTH_LONG, ToastCd.OFFSET_Y_HIGH).show();
                } else {
                    ToastCd.makeText(getBaseContext(), toastErrorMessage, Toast.LENGTH_LONG, ToastCd.OFFSET_Y_HIGH).show();
                }
                unShowProcessDialog();
                finish();
            }
        }
    }

    @Override
    public void onSucessAsyncTask() {
        // Completion callback for the adjoint and banker tasks. The profile closes so the changed
        // role is not shown stale here.
        if (this.getBaseContext() != null) {
            unShowProcessDialog();
            finish();
        }
    }

    @Override
    public void onNoSucessAsyncTask() {
        if (this.getBaseContext() != null) {
            unShowProcessDialog();
            // Shows a generic error dialog and then also closes the screen.
            ShowDialogClass.showDialogGen(getBaseContext(), getString(R.string.une_erreur_s_est_produite), getString(R.string.une_erreur_s_est_produite));
            finish();
        }

    }

    @Override
    public void onPlayerFound(DataPlayerCD ret, List<BadgesCd> bad) {

        // Handles the loaded player. Badges are replaced, not appended, so a second refresh does
        // not duplicate them.
        if (this.getBaseContext() != null) {

            listBadges.clear();

            listBadges.addAll(bad);

            playerRet = ret;

            int areaBackground = 0;
            int areaBorder = 0;
            int iconEmblem = 0;
            boolean isMainPlayer = false;
            int gangLevel = -1;

            // For another player the gang colours, emblem and level come from the local SquareSQL
            // gang store. If the gang is missing, they stay 0 and gangLevel stays -1.
            if (!(idToView.compareTo("self") == 0 || idToView.compareTo("" + Player.getInstance().getIdUser()) == 0)) {
                // other player
                GangCdV2 gang = null;
                try {
                    gang = SquareSQL.getInstance().getGang(getBaseContext(), playerRet.getGangId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (gang != null) {
                    // Stored colours may lack the leading "#", so one is added before
                    // Color.parseColor: "FF0000" becomes "#FF0000", while "#FF0000" is used as is.
                    areaBackground = gang.getAreaBackgroundColor().contains("#") ? Color.parseColor(gang.getAreaBackgroundColor()) : Color.parseColor(
                            "#" + gang.getAreaBackgroundColor());
                    areaBorder = gang.getAreaBorderColor().contains("#") ? Color.parseColor(gang.getAreaBorderColor()) : Color.parseColor(
                            "#" + gang.getAreaBorderColor());
                    iconEmblem = gang.getEmblemNumber();
                    gangLevel = gang.getLevel();
                }

            } else {
                // self player
                isMainPlayer = true;
                // For the own player, a failure at any step inside the try, such as a missing gang
                // or a colour that cannot be parsed, keeps the values set so far. The emblem
                // always comes from the Player singleton.
                try {
                    GangCdV2 gang = SquareSQL.getInstance().getGang(getBaseContext(), playerRet.getGangId());
                    areaBackground = gang.getAreaBackgroundColor().contains("#") ? Color.parseColor(gang.getAreaBackgroundColor()) : Color.parseColor(
                            "#" + gang.getAreaBackgroundColor());
                    areaBorder = gang.getAreaBorderColor().contains("#") ? Color.parseColor(gang.getAreaBorderColor()) : Color.parseColor(
                            "#" + gang.getAreaBorderColor());

                    gangLevel = SquareSQL.getInstance().getGang(getBaseContext(), playerRet.getGangId()).getLevel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                iconEmblem = Player.getInstance().getGangIcon();
            }

            // The pager adapter is created only once. Later reloads keep the pager built from the
            // first loaded data.
            if (pager != null && pager.getAdapter() == null)
                pager.setAdapter(new AccountAdapter(getSupportFragmentManager(), playerRet, isMainPlayer, iconEmblem, areaBorder, areaBackground, gangLevel));

            // Copies the fresh server values into the Player singleton for the own profile only.
            // Both radius fields get the same server radius.
            if (idToView.compareTo("self") == 0 || idToView.compareTo("" + Player.getInstance().getIdUser()) == 0) {
                Player.getInstance().setDescription(playerRet.getDescription());
                Player.getInstance().setMoney(playerRet.getMoney());
                Player.getInstance().setIncome(playerRet.getIncome());
                Player.getInstance().setProgression(playerRet.getProgression());
                Player.getInstance().setGangName(playerRet.getGangName());
                Player.getInstance().setGangTag(playerRet.getGangTag());
                Player.getInstance().setGangId(playerRet.getGangId());
                Player.getInstance().setCanBuildQG(playerRet.getCanBuildQG());
                Player.getInstance().setIngots(playerRet.getIngots());
                Player.getInstance().setMaxCash(playerRet.getMaxCash());
                Player.getInstance().setNbMen(playerRet.getNbMen());
                Player.getInstance().setMaxMen(playerRet.getMaxMen());
                Player.getInstance().setRadius(playerRet.getRadius());
                Player.getInstance().setRadiusWithoutBoost(playerRet.getRadius());
                Player.getInstance().setLevel(playerRet.getLevel());
            }

            // The badges are built after playerRet is stored, so tapping a badge always works on
            // the latest data.
            onLoadBadges();

            // All role-based menu items below apply only to another player. Their state depends on
            // the signed-in player's role and on whether both players share a gang.
            if (!(idToView.compareTo("self") == 0 || idToView.compareTo("" + Player.getInstance().getIdUser()) == 0)) {
                // is a Friend
                displayFriendButton(playerRet.isFriend());

                // check invitation to gang
                if (Player.getInstance().getGangId() != playerRet.getGangId()) {
                    if (Player.getInstance().getIsAdjoint() || Player.getInstance().getIsLeader()) {
                        mMenu.findItem(R.id.buttonInviteGang).setVisible(true);
                    }
                }

                // Both blacklist items are hidden here. Only updateMenuBlacklist, after a
                // blacklist request, makes one of them visible again.
                mMenu.findItem(R.id.buttonBlackListPlayer).setVisible(false);
                mMenu.findItem(R.id.buttonUnBlackListPlayer).setVisible(false);
                // Banker management in the same gang is for the leader only. A banker can be
                // removed, and a non-banker can be assigned only while being an adjoint, otherwise
                // the item shows but is disabled.
                if (Player.getInstance().getGangId() == playerRet.getGangId()) {
                    if (Player.getInstance().getIsLeader()) {
                        if (playerRet.isBanker()) {
                            mMenu.findItem(R.id.buttonAssignBankier).setVisible(false);
                            mMenu.findItem(R.id.buttonRemoveBankier).setVisible(true);
                            mMenu.findItem(R.id.buttonRemoveBankier).setEnabled(true);
                        } else {
                            mMenu.findItem(R.id.buttonAssignBankier).setVisible(true);
                            mMenu.findItem(R.id.buttonRemoveBankier).setVisible(false);
                            if (playerRet.isAdjoint()) {
                                mMenu.findItem(R.id.buttonAssignBankier).setEnabled(true);
                            } else {
                                mMenu.findItem(R.id.buttonAssignBankier).setEnabled(false);
                            }
                        }
                    } else {
                        mMenu.findItem(R.id.buttonAssignBankier).setVisible(false);
                        mMenu.findItem(R.id.buttonRemoveBankier).setVisible(false);
                    }
                }
                // check exclusion to gang
                if (Player.getInstance().getGangId() == playerRet.getGangId()) {
                    if (Player.getInstance().getIsLeader()) {
                        mMenu.findItem(R.id.buttonExclureGang).setVisible(true);
                    } else {
                        if (Player.getInstance().getIsAdjoint()) {
                            if (playerRet.isAdjoint() || playerRet.isLeader()) {
                                // an adjoint can't exclude another adjoint or the leader
                                mMenu.findItem(R.id.buttonExclureGang).setVisible(false);

                            } else {
                                mMenu.findItem(R.id.buttonExclureGang).setVisible(true);
                            }
                        } else {
                            mMenu.findItem(R.id.buttonExclureGang).setVisible(false);
                        }
                    }
                }
                // check nomer chef gang
                if (Player.getInstance().getGangId() == playerRet.getGangId()) {
                    if (Player.getInstance().getIsLeader()) {
                        mMenu.findItem(R.id.buttonNommerChefGang).setVisible(true);
                        if (playerRet.isRecruit()) {
                            // a recruit can't be made leader
                            mMenu.findItem(R.id.buttonNommerChefGang).setEnabled(false);
                        }
                    }
                }

                // check adjoint
                if (Player.getInstance().getIsLeader() && playerRet.getGangId() == Player.getInstance().getGangId() && !playerRet.isAdjoint()) {
                    mMenu.findItem(R.id.buttonNommeAdjoint).setVisible(true);

                    if (playerRet.isRecruit()) {
                        // a recruit can't be made adjoint
                        mMenu.findItem(R.id.buttonNommeAdjoint).setEnabled(false);
                    }

                } else if (Player.getInstance().getIsLeader() && playerRet.getGangId() == Player.getInstance().getGangId() && playerRet.isAdjoint()) {
                    // demote an adjoint
                    mMenu.findItem(R.id.buttonExclureAdjoint).setVisible(true);
                }

                // A banker cannot be demoted from adjoint here, so the demote item is disabled
                // even if shown.
                if (playerRet.isBanker()) {
                    mMenu.findItem(R.id.buttonExclureAdjoint).setEnabled(false);
                }

            }

            // get position name
            new GetPositionNameAsyncTask(playerRet.getCoordlat(), playerRet.getCoordlong(), getBaseContext(), this, true).execute();

            // Hidden only after all the data and menu items above are in place.
            progressBarRefreshPlayer.setVisibility(View.INVISIBLE);
        }

    }

    private boolean checkBankerAssignDate(DataPlayerCD playerRet) {
        // The stored date has a literal "CET" between the date and the time, and it is read in the
        // CET time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("CET"));
        String dateCET = playerRet.getDateBankerAssigned();
        long lastAssignateDateMilis = 0;
        long nowHours = 0;
        long lastAssignDateHours = 0;
        long assignedAgo = 0;
        Date date;
        try {
            date = formatter.parse(dateCET);
            lastAssignateDateMilis = date.getTime();

            // Both instants are turned into whole hours since the epoch, dropping the remainder. A
            // banker assigned 2200 hours ago gives 2200, which is above 2160, so the method
            // returns true.
            nowHours = System.currentTimeMillis() / 3600000 ;
            lastAssignDateHours = lastAssignateDateMilis / 3600000;
            // If parsing fails, or the assignment hour is not positive, assignedAgo stays 0 and
            // the method returns false.
            if(lastAssignDateHours > 0)
                assignedAgo =  nowHours-lastAssignDateHours;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return assignedAgo > TIME_3_MONTHS;
    }

    @Override
    public void onNoPlayerFound() {
        if (this.getBaseContext() != null) {
            // A failed load only hides the progress bar. The menus and lists keep whatever they
            // last showed.
            progressBarRefreshPlayer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onChangeFriendSucces(boolean isAdded) {
        if (this.getBaseContext() != null) {

            // The local friend flag is updated without reloading the player, and the menu follows
            // it through displayFriendButton.
            if (isAdded) {
                // add
                ToastCd.makeText(getBaseContext(), getString(R.string.compte_add_friend), Toast.LENGTH_LONG, ToastCd.OFFSET_Y_HIGH).show();
                playerRet.setFriend(true);
                displayFriendButton(playerRet.isFriend());
            } else {
                // remove
                ToastCd.makeText(getBaseContext(), getString(R.string.compte_remove_friend), Toast.LENGTH_LONG, ToastCd.OFFSET_Y_HIGH).show();
                playerRet.setFriend(false);
                displayFriendButton(playerRet.isFriend());
            }

            unShowProcessDialog();
        }
    }

    @Override
    public void onNoChangeFriendSucces() {
        if (this.getBaseContext() != null) {
            // A generic error dialog is shown and the friend flag and items stay as they were.
            ShowDialogClass.showDialogGen(getBaseContext(), getString(R.string.une_erreur_s_est_produite), getString(R.string.une_erreur_s_est_produite));
            unShowProcessDialog();
        }
    }

    private void showProcessDialog(String message) {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(message);
        pDialog.setIndeterminate(false);
        // Cancelable, so back dismisses only the dialog while the running task carries on.
        pDialog.setCancelable(true);
        pDialog.show();
    }

    private void unShowProcessDialog() {
        if (this.getBaseContext() != null) {
            // Dismisses only a dialog that is still showing. Any exception from dismiss, for
            // example when its window is gone, is ignored.
            if (pDialog != null && pDialog.isShowing()) {
                try {
                    pDialog.dismiss();
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void onSucessBlacklist() {
        // The server accepted the request, so the local flag is flipped instead of being reloaded.
        // The visible item then matches the new state.
        playerRet.setBlacklisted(!playerRet.isBlacklisted());
        updateMenuBlacklist();

        mMenu.findItem(R.id.buttonBlackListPlayer).setEnabled(true);
        mMenu.findItem(R.id.buttonUnBlackListPlayer).setEnabled(true);
    }

    @Override
    public void onFailBlacklist(String error) {
        if (!playerRet.isBlacklisted()) {
            Log.e("CompteActivity", "Error while blacklist player " + error);
        } else {
            Log.e("CompteActivity", "Error while unblacklist player " + error);
        }

        // These two error codes mean the server is already in the requested state, so the local
        // flag is set to match. Other errors leave it unchanged.
        if(error.equals("player_already_blacklisted")){
            playerRet.setBlacklisted(true);
            updateMenuBlacklist();
        }
        else if(error.equals("player_is_notblacklisted")){
            playerRet.setBlacklisted(false);
            updateMenuBlacklist();
        }

        mMenu.findItem(R.id.buttonBlackListPlayer).setEnabled(true);
        mMenu.findItem(R.id.buttonUnBlackListPlayer).setEnabled(true);
    }

    private void updateMenuBlacklist(){
        // Exactly one of the two items is visible: "blacklist" when the player is not blacklisted,
        // "unblacklist" when they are.
        mMenu.findItem(R.id.buttonBlackListPlayer).setVisible(!playerRet.isBlacklisted());
        mMenu.findItem(R.id.buttonUnBlackListPlayer).setVisible(playerRet.isBlacklisted());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        menu.setHeaderTitle(getString(R.string.title_context_menu_up_radius));

        // Both entries lead to purchases that can change the player's radius, handled in
        // onContextItemSelected.
        menu.add(Menu.NONE, CONTEXT_MENU_RADIUS_PACK, Menu.NONE, getString(R.string.packs));
        menu.add(Menu.NONE, CONTEXT_MENU_RADIUS_BOOSTER, Menu.NONE, getString(R.string.title_activity_purchase_boosters));

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case CONTEXT_MENU_RADIUS_PACK:
                // Request code 1 makes onActivityResult reload the profile after a successful
                // purchase.
                startActivityForResult(new Intent(this, PurchasePackActivity.class), 1);
                break;
            case CONTEXT_MENU_RADIUS_BOOSTER:
                startActivityForResult(new Intent(this, PurchaseBoostersActivity.class), 1);
                break;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with RESULT_OK reloads the profile. The pack, booster and ingot
        // screens are all started with that code.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            refresh();
        }

    }

    private void displayTab(final int tabID) {
        // Tab 0 shows the player container and hides the scroll view. Tabs 1 and 3 show the scroll
        // view with their own container.
        if (tabID == 0) {
            mPlayerContainer.setVisibility(View.VISIBLE);
            mBadgesContainer.setVisibility(View.GONE);
            mMissionsContainer.setVisibility(View.GONE);

            if (maScrollView != null)
                maScrollView.setVisibility(View.GONE);

        } else if (tabID == 1) {
            mPlayerContainer.setVisibility(View.GONE);
            mBadgesContainer.setVisibility(View.VISIBLE);
            mMissionsContainer.setVisibility(View.GONE);

            if (maScrollView != null)
                maScrollView.setVisibility(View.VISIBLE);

        } else if (tabID == 2) {
            // open page web
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.studio.example/")));

            // set the last tab
            mActionBar.setSelectedNavigationItem(mLastTab);
            return;
        } else if (tabID == 3) {
            mPlayerContainer.setVisibility(View.GONE);
            mBadgesContainer.setVisibility(View.GONE);
            mMissionsContainer.setVisibility(View.VISIBLE);

            if (maScrollView != null)
                maScrollView.setVisibility(View.VISIBLE);

            // Missions are fetched only on the first visit. The flag is cleared right after the
            // request starts, so a failed load is not retried by switching tabs.
            if (firstTimeLoadMission) {
                loadBoardActiveMissions();
                firstTimeLoadMission = false;
            }
        }
        mLastTab = tabID;
    }

    private void setNewPlayerPositionLocationDefault() {

        GeoPointV2 currentLoc = LocationHelper.getLastKnownLocationPassiveGeoPoint(this);
        player.setPlayerPosition(currentLoc);

        // The E6 values are microdegrees, so dividing by 1E6 gives degrees: 48856600 becomes
        // 48.8566.
        player.setLatPos(currentLoc.getLatitudeE6() / 1E6);
        player.setLongPos(currentLoc.getLongitudeE6() / 1E6);

    }

    public void loadBoardActiveMissions() {
        new GetBoardActionMissionsAsyncTask(getBaseContext(), this).execute();
    }

    @Override
    public void onLoadActionMissions(List<ActionMissionCd> missionCollect, List<ActionMissionCd> missionsBoard) {
        // Forwards both lists to onLoadActionMissionsOnBoard, which refreshRebuilds the whole
        // missions list.
        onLoadActionMissionsOnBoard(missionCollect,missionsBoard);
    }

    public void onLoadActionMissionsOnBoard(List<ActionMissionCd> missionCollect, List<ActionMissionCd> missionsBoard) {
        if (actionMissionsAdapter != null)
            actionMissionsAdapter.clear();

        // Both the adapter and the backing list are emptied first, so the result replaces earlier
        // missions instead of adding to them.
        if (listMissions != null)
            listMissions.clear();

        Log.e("MissionCollectSize"," k "+missionCollect.size());
        // Collected missions come before board missions in the list, and the adapter keeps that
        // order.
        this.listMissions.addAll(missionCollect);
        this.listMissions.addAll(missionsBoard);

        // A new adapter is built only when there is at least one mission. With none, the list
        // keeps its emptied adapter.
        if (listMissions.size() > 0) {
            actionMissionsAdapter = new ActionMissionsAdapter(getBaseContext());
            actionMissionsAdapter.addActionMissions(listMissions);

            listViewMissions.setAdapter(actionMissionsAdapter);
            actionMissionsAdapter.notifyDataSetChanged();
            listViewMissions.setVisibility(View.VISIBLE);
            Utility.setListViewHeightBasedOnChildren(listViewMissions);

            listViewMissions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });
        }
        // The scroll view goes back to the top after every load, whether or not any missions came
        // back.
        maScrollView.smoothScrollTo(0, 0);
    }

    /**
     * Nothing changes on error. Since firstTimeLoadMission is already false, the load is not
     * retried automatically.
     */
    @Override
    public void onErrorActionMissions() {

    }

    @Override
    public void onPositionNameFound(String posName) {
        if (this.getBaseContext() != null) {
            // The see-player item appears only for a non-empty place name and only on another
            // player's profile.
            if (posName != null && posName.length() > 0) {
                if (playerRet.getIdUser() != Player.getInstance().getIdUser()) {
                    mMenu.findItem(R.id.buttonSeePlayer).setVisible(true);
                }
            }
        }
    }

    @Override
    public void onNoPositionNameFound() {
        if (this.getBaseContext() != null) {
            // invisible unable to see player
            mMenu.findItem(R.id.buttonSeePlayer).setVisible(false);
        }
    }

    public void showFragPack() {
        // Packs and ingots open as separate purchase screens with request code 1, while the men
        // purchase uses the embedded commerce fragment.
        startActivityForResult(new Intent(this, PurchasePackActivity.class), 1);
    }

    public void showFragMen() {
        showFragment(fragCommerce);
    }

    public void showFragIngot() {
        startActivityForResult(new Intent(this, PurchaseIngotsActivity.class), 1);
    }

    private void showFragment(Fragment mFrag) {
        // A null fragment is ignored. Otherwise the previously shown fragment is hidden in the
        // same fade transaction, so only one is visible at a time.
        if (mFrag == null) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        if (mVisible != null)
            ft.hide(mVisible);
        ft.show(mFrag).commit();
        mVisible = mFrag;

    }

    private void setupFragments() {

        // All three fragments go into android.R.id.content and end up hidden. A single commit
        // applies the additions and the hides together.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // After a recreation the fragment manager already holds the three fragments: they are
        // reused (CommerceActivity is added with a null tag, so they are found by type).
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof CommerceIngotsActivity)
                this.fragIngots = (CommerceIngotsActivity) restored;
            else if (restored instanceof CommerceActivity)
                this.fragCommerce = (CommerceActivity) restored;
            else if (restored instanceof CommerceObjectsActivity)
                this.fragObject = (CommerceObjectsActivity) restored;
        }

        if (fragIngots == null) {
            this.fragIngots = new CommerceIngotsActivity();
            ft.add(android.R.id.content, fragIngots, CommerceIngotsActivity.TAG);
        }
        ft.hide(fragIngots);

        if (this.fragCommerce == null) {
            this.fragCommerce = new CommerceActivity();
            ft.add(android.R.id.content, fragCommerce, fragCommerce.TAG);
        }
        ft.hide(fragCommerce);

        if (this.fragObject == null) {
            this.fragObject = new CommerceObjectsActivity();
            ft.add(android.R.id.content, fragObject, fragObject.TAG);
        }
        ft.hide(fragObject);

        ft.commit();

    }

    /**
     * Returns the live adapter, not a copy, so changes made by the caller show on the next redraw.
     */
    public ActionMissionsAdapter getActionMissionsAdapter() {
        return actionMissionsAdapter;
    }

    /**
     * Returns the live list. refreshLstViewMissions rebuilds the view from whatever this list
     * holds.
     */
    public ArrayList<ActionMissionCd> getListMissions() {
        return listMissions;
    }

    public void refreshLstViewMissions() {
        // Rebuilds the adapter only when missions remain, then scrolls back to the top in every
        // case.
        if (listMissions.size() > 0) {
            if (actionMissionsAdapter != null)
                actionMissionsAdapter.clear();
            actionMissionsAdapter = new ActionMissionsAdapter(getBaseContext());

            actionMissionsAdapter.addActionMissions(listMissions);

            listViewMissions.setAdapter(actionMissionsAdapter);
            listViewMissions.setVisibility(View.VISIBLE);
            Utility.setListViewHeightBasedOnChildren(listViewMissions);
        }
        maScrollView.smoothScrollTo(0, 0);
    }

    /**
     * Only selection does anything. The tab position is passed to displayTab, which treats it as
     * the tab meaning given at creation.
     */
    class MyTabListener implements ActionBar.TabListener {

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            displayTab(tab.getPosition());
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

    }

    /*Dialog asigner bankier*/
    @Override
    public void onConfirm() {
    }

    /**
     * Neither confirmation-dialog callback changes any state on this screen.
     */
    @Override
    public void onCancel() {

    }

}
