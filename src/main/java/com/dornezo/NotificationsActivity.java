/*
 * Shows the stored notifications as a list loaded from MessageNotifSQL off the UI thread, sorted
 * by date or by type through two action bar tabs. Selecting or reselecting a tab calls Load, which
 * starts an AsynchLoadNotifs task; its background step turns each notification into a map of
 * strings, and its UI step binds them to the list and attaches the click handlers. A tap opens the
 * screen chosen by getActivityClassFromTypeNotification, and a long tap opens OptionMessageDialog;
 * both mark the entry read and move the remaining new entries to in-progress. The static noRefresh
 * flag lets one reload be skipped after such a click. The fromNotif and fromMap flags come from
 * the intent: they show or hide menu items, fromMap changes the title, and fromMap is passed to
 * most database calls.
 */
package com.dornezo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBar.Tab;
import androidx.fragment.app.FragmentTransaction;

import com.dornezo.commerce.CommerceTabActivity;
import com.dornezo.compte.CompteActivity;
import com.dornezo.enums.EtatNotification;
import com.dornezo.enums.TypeNotifications;
import com.dornezo.gang.GangActivity;
import com.dornezo.gang.ManageInvitationFragmentManager;
import com.dornezo.helpers.BaseDorneZoActivityHelper;
import com.dornezo.helpers.SharesPrefHelper;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.menu.MenuActivity;
import com.dornezo.social.OptionMessageDialog;
import com.dornezo.ui.adapters.NotifsAdapter;
import com.dornezo.utils.MessageNotifSQL;
import com.lanretro.dornezo.FCMIntentService;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * NotificationsActivity : c'est l'activity qui gère les notifications
 * C'est une liste de notification
 * Quand on fait un long clique, ça ouvre une vue pour écrire
 * Quand on fait un clique, ça émet une intent vers l'activity liée au type de notification
 * 
 * On a un tri par date de notification
 * On a un tri par type de notification
 * 
 * Le menu permet d'effacer les notifications lues, toutes les notifications,
 * toutes sauf celles des zones, et d'actualiser la liste
 */
public class NotificationsActivity extends BaseDorneZoSherlockActivity {

    private static final String TAG = NotificationsActivity.class
            .getSimpleName();
    /**
     * Extra key read in ManagerIntent and also put on every intent started by a tap, so the target
     * screen knows it was opened from here.
     */
    public static String intentFromNotif = "FromNotification";
    public static String intentFromMap = "FromMap";
    private MessageNotifSQL messageNotifSQL;

    private ListView notifsListView;
    private ActionBar mActionBar;
    /**
     * Highest notification id seen so far; it is never reset, so it keeps the maximum across every
     * load of this activity instance.
     */
    private int lastMaxIdMessage = 0;
    /**
     * Both lists are filled in doInBackground on the worker thread and read in onPostExecute on
     * the UI thread, so a new load replaces them wholesale rather than editing them.
     */
    private ArrayList<MessageNotif> alMessageNotif;
    private ArrayList<HashMap<String, String>> listItem;
    private MenuItem itemHomeDorneZo;
    private MenuItem itemDeleteAllNotifsWithoutZones;

    private Boolean fromNotif;
    private Boolean fromMap;
    /**
     * Static, so it is shared by every instance; it is set by the click handlers and consumed by
     * Load.
     */
    private static boolean noRefresh = false;
    private TextView textViewNotif = null;
    /**
     * Kept so Load can refuse to start a second task while this one is still running.
     */
    private AsynchLoadNotifs asynchLoadNotifs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kept false through the whole startup sequence; it is only set back to true at the end of
        // onResume.
        BaseDorneZoActivityHelper.restartBehavior = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        textViewNotif = (TextView) findViewById(R.id.textViewNotifs);

        messageNotifSQL = MessageNotifSQL.getInstance(getBaseContext());

        // Get the action bar
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        Drawable bg = getResources().getDrawable(R.drawable.top_navigation);
        mActionBar.setBackgroundDrawable(bg);
        mActionBar.setTitle(getBaseContext().getString(R.string.notifications));
        // Tab order matters: Load treats position 0 as date sort and position 1 as type sort.
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        ActionBar.Tab tab = mActionBar
                .newTab()
                .setText(getBaseContext().getString(R.string.title_tri_date))
                .setTabListener(new NotificationsActivity.MyTriListener());
        // Added without selecting, so no load starts here; the first load comes from onResume
        // selecting tab 0.
        mActionBar.addTab(tab, false);
        tab = mActionBar
                .newTab()
                .setText(getBaseContext().getString(R.string.title_tri_type))
                .setTabListener(new NotificationsActivity.MyTriListener());
        mActionBar.addTab(tab, false);
        // Must run before onCreateOptionsMenu, which unboxes fromNotif and fromMap into
        // setVisible.
        ManagerIntent(null);
    }

    @Override
    protected void onStart() {
        // Reset on both start and stop, so noRefresh only survives a pause and resume without a
        // stop; a full stop lets the next resume reload the list.
        noRefresh = false;
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's extras override the ones read from getIntent, which still returns the
        // intent that first created the activity.
        ManagerIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.notifications_activity_menu, menu);

        itemHomeDorneZo = menu.findItem(R.id.itemHome);
        // The home item is shown only when the screen was opened from a notification.
        itemHomeDorneZo.setVisible(fromNotif);
        itemDeleteAllNotifsWithoutZones = menu
                .findItem(R.id.itemDeleteAllNotifsWithoutZones);
        // Hidden when opened from the map, since that delete does not take the fromMap filter.
        itemDeleteAllNotifsWithoutZones.setVisible(!fromMap);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Its single Boolean parameter picks the sort: true groups by type, false by date.
     */
    class AsynchLoadNotifs extends
            AsyncTask<Boolean, String, String> {
        private ProgressBar progressBarRefresh;

        @Override
        protected void onPreExecute() {
            // Views are looked up on the UI thread before the work starts; the list stays hidden
            // until onPostExecute shows it again.
            notifsListView = (ListView) findViewById(R.id.liste_elements);
            notifsListView.setVisibility(View.INVISIBLE);
            progressBarRefresh = (ProgressBar) findViewById(R.id.progressBarRefresh);
            progressBarRefresh.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Boolean... params) {
            // Load always passes exactly one value, so params[0] is present.
            Boolean isTriType = params[0];
            listItem = new ArrayList<HashMap<String, String>>();
            alMessageNotif = messageNotifSQL.getMessageArrayList(isTriType,
                    fromMap);
            // Running maximum: with lastMaxIdMessage at 5 and ids 3, 9, 7, it goes 5, 9, 9 and
            // lastMaxIdMessage ends at 9.
            int max = 0;
            for (MessageNotif t : alMessageNotif) {
                max = lastMaxIdMessage < t.getIdMessageNotif() ? t
                        .getIdMessageNotif() : lastMaxIdMessage;
                lastMaxIdMessage = max;
                HashMap<String, String> map = new HashMap<String, String>();
                // In type mode the section header is the type label and the detail is the date; in
                // date mode the header is the date and the detail is the type label.
                String sections = isTriType ? t.getTypeNotif() : t
                        .getDateHeure();
                String infos = isTriType ? t.getDateHeure() : BuildLibelle(t
                        .getTypeNotif());
                // The raw type is turned into its label only after infos has been built from the
                // raw values, so both modes use the label once.
                sections = isTriType ? BuildLibelle(sections) : sections;
                map.put("idNotif", String.valueOf(t.getIdMessageNotif()));
                map.put("sections", sections);
                map.put("infos",
                        sections
                                + " - "
                                + (infos != "" ? ("[" + infos + "]") : infos));
                // Same text as "infos" but in HTML, with the section coloured gold; the colour is
                // written as the decimal int returned by getColor.
                map.put("infosFormatHtml",
                        "<FONT COLOR="
                                + getResources().getColor(R.color.gold) + " >"
                                + sections + "</FONT> - "
                                + (infos != "" ? ("<small>[" + infos + "]</small>") : ("<small>" + infos + "</small>")));
                map.put("message", t.getMessageText());
                map.put("type", t.getTypeNotif());
                // Coordinates, state and player id are stored as strings; the click handlers read
                // them back with Integer.parseInt.
                map.put("coordlat", String.valueOf(t.getCoordLat()));
                map.put("coordlong", String.valueOf(t.getCoordLong()));
                map.put("etat", String.valueOf(t.getEtat()));
                map.put("idPlayer", String.valueOf(t.getIdPlayer()));
                listItem.add(map);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Listview doit etre créée uniquement si on a une activity valide
            if (NotificationsActivity.this != null) {
                // The adapter is given the keys infos and message, mapped to the two text views of
                // each row.
                NotifsAdapter mSchedule = new NotifsAdapter(getBaseContext(),
                        listItem, R.layout.listview_reports, new String[] {
                        "infos", "message" }, new int[] { R.id.infos,
                        R.id.message});

                notifsListView.setAdapter(mSchedule);

                notifsListView
                        .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                            @Override
                            public boolean onItemLongClick(
                                    AdapterView<?> parent, View v,
                                    int position, long id) {
                                // Set before opening the dialog, so the Load triggered by the next
                                // resume is skipped and this list is kept.
                                noRefresh = true;
                                int idnotif = 0;
                                int idplayer = 0;
                                String message = "";
                                try {
                                    @SuppressWarnings("unchecked")
                                    HashMap<String, String> map = (HashMap<String, String>) parent
                                            .getItemAtPosition(position);
                                    // If the row cannot be read or parsed, the defaults stay: id
                                    // 0, player 0 and an empty message.
                                    idnotif = Integer.parseInt(map
                                            .get("idNotif"));
                                    idplayer = Integer.parseInt(map
                                            .get("idPlayer"));
                                    // Si player info n'est pas présent on met
                                    // self
                                    message = "\"" + map.get("infos") + " : "
                                            + map.get("message") + "\"";
                                } catch (Exception ex) {
                                }
                                SharesPrefHelper.setPlayerLogged(
                                        getBaseContext(), true);
                                Intent intentOpt = new Intent(
                                        NotificationsActivity.this,
                                        OptionMessageDialog.class);
                                // A player id of 0 is sent as "self".
                                intentOpt.putExtra("id",
                                        idplayer == 0 ? "self" : String
                                                .valueOf(idplayer));
                                intentOpt.putExtra("message", message);
                                intentOpt
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intentOpt);
                                // Runs after startActivity, so the row is marked read even though
                                // this activity stays open under the dialog.
                                TraitementSQLNotifs(idnotif);
                                return true;
                            }
                        });

                notifsListView
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View v, int position, long id) {
                                // Same skip flag as the long click, for the case where this
                                // activity is only paused.
                                noRefresh = true;

                                int idnotif = 0;
                                int idplayer = 0;
                                int coordlat = 0;
                                int coordlong = 0;
                                String typeNotif = "";
                                try {
                                    @SuppressWarnings("unchecked")
                                    HashMap<String, String> map = (HashMap<String, String>) parent
                                            .getItemAtPosition(position);
                                    typeNotif = map.get("type");
                                    // If any parse fails, the fields not yet set keep their
                                    // defaults, and an empty type falls through to MenuActivity
                                    // below.
                                    coordlat = Integer.parseInt(map
                                            .get("coordlat"));
                                    coordlong = Integer.parseInt(map
                                            .get("coordlong"));
                                    idnotif = Integer.parseInt(map
                                            .get("idNotif"));
                                    idplayer = Integer.parseInt(map
                                            .get("idPlayer"));

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                SharesPrefHelper.setPlayerLogged(
                                        getBaseContext(), true);

                                // Whether a player id is present only matters for news, which
                                // needs one to open the message dialog.
                                ActivityClassToStart acts = getActivityClassFromTypeNotification(
                                        typeNotif,
                                        idplayer != 0 ? true : false);
                                Intent intentAct = new Intent(
                                        NotificationsActivity.this,
                                        acts.getActivityClass());
                                intentAct.putExtra("id", idplayer == 0 ? "self"
                                        : String.valueOf(idplayer));
                                intentAct
                                        .putExtra("defaultTab", acts.getDefaultTab());
                                intentAct
                                        .putExtra(intentFromNotif, true);
                                intentAct
                                        .putExtra("coordlat", (int) coordlat);
                                intentAct.putExtra("coordlong",
                                        (int) coordlong);
                                // Only deal notifications set this to true; every other type
                                // leaves it at its default.
                                intentAct.putExtra("locateplayer",
                                        acts.getLocatePlayer());
                                intentAct
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intentAct);

                                // Marks this notification read and moves the other new ones to
                                // in-progress before the activity may finish.
                                TraitementSQLNotifs(idnotif);
                                // The list is closed unless the target is the message dialog; for
                                // example news with player 12 keeps it open, while zoneWin opens
                                // the map and finishes it.
                                if (acts.getActivityClass() != OptionMessageDialog.class)
                                    finish();
                            }
                        });
                // Clears the system notification once the list has been shown.
                FCMIntentService.CancelNotification(getBaseContext());
            }

            // Runs after every load, so the spinner is always hidden and the list shown again.
            progressBarRefresh.setVisibility(View.INVISIBLE);
            notifsListView.setVisibility(View.VISIBLE);
            // The empty-list text is shown when nothing was loaded and hidden otherwise.
            if (alMessageNotif == null || alMessageNotif.size() == 0)
                textViewNotif.setVisibility(View.VISIBLE);
            else
                textViewNotif.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A pending noRefresh skips exactly one load and is cleared. Otherwise a new task starts only
     * if none is running, so a request made during a load is dropped. Tab 0 loads by date and tab
     * 1 by type; any other position loads nothing.
     */
    private void Load(Tab tab) {
        if (noRefresh)
            noRefresh = false;
        else {
            if (asynchLoadNotifs == null
                    || asynchLoadNotifs.getStatus() != AsyncTask.Status.RUNNING) {
                int position = tab.getPosition();
                switch (position) {
                    case 0:
                        asynchLoadNotifs = (AsynchLoadNotifs) new AsynchLoadNotifs()
                                .execute(false);
                        break;
                    case 1:
                        asynchLoadNotifs = (AsynchLoadNotifs) new AsynchLoadNotifs()
                                .execute(true);
                        break;
                }
            }
        }
    }

    private void ManagerIntent(Intent intent) {
        try {
            // If getIntent returns null, both flags keep their previous values; any exception is
            // logged and the title is then left unchanged.
            if (getIntent() != null) {
                fromNotif = getIntent().getBooleanExtra(intentFromNotif, false);
                fromMap = getIntent().getBooleanExtra(intentFromMap, false);
                // Called with null from onCreate, so only the original intent is read there.
                if (intent != null) {
                    fromNotif = intent.getBooleanExtra(intentFromNotif, false);
                    fromMap = intent.getBooleanExtra(intentFromMap, false);
                }
            }
            InitAfterIntent();
        } catch (Exception ex) {
            Log.e(TAG, "ManagerIntent", ex);
        }
    }

    /**
     * Only changes the title when opened from the map; the normal title comes from onCreate.
     */
    protected void InitAfterIntent() {
        if (fromMap)
            mActionBar.setTitle(R.string.notificationsZones);
    }

    /**
     * Selecting and reselecting both reload, so tapping the current tab refreshes the list.
     */
    class MyTriListener implements ActionBar.TabListener {

        public MyTriListener() {
        }

        @Override
        public void onTabReselected(Tab tab, FragmentTransaction ft) {
            Load(tab);
        }

        @Override
        public void onTabSelected(Tab tab, FragmentTransaction ft) {
            Load(tab);
        }

        @Override
        public void onTabUnselected(Tab tab, FragmentTransaction ft) {
            // Ne fait rien
        }

    }

    @Override
    protected void onResume() {
        BaseDorneZoActivityHelper.restartBehavior = false;
        super.onResume();
        // Selecting tab 0 on every resume resets the sort to date and reloads through
        // onTabSelected or onTabReselected, unless noRefresh is pending.
        mActionBar.setSelectedNavigationItem(0);
        // On active le redemarrage
        BaseDorneZoActivityHelper.restartBehavior = true;

    }

    @Override
    protected void onStop() {
        noRefresh = false;
        super.onStop();
    }

    @Override
    public void onUserLeaveHint() {
        // Runs when the user leaves through the home button rather than back.
        CreateNotifOnPauseIfNecessary();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back leaves the new notifications marked as in-progress, then finishes;
                // returning true skips the default back handling.
                CreateNotifOnPauseIfNecessary();
                messageNotifSQL.MigrateEtat(EtatNotification.nouveau,
                        EtatNotification.encours, fromMap);
                finish();
                return true;
        }

        return super.onKeyDown(keyCode, msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cleared so that a menu-driven refresh or delete is never skipped.
        noRefresh = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up and the home item both move new notifications to in-progress before closing,
                // as the back key does.
                messageNotifSQL.MigrateEtat(EtatNotification.nouveau,
                        EtatNotification.encours, fromMap);
                finish();
                break;
            case R.id.itemHome:
                // Only reachable when the item is visible, which onCreateOptionsMenu allows only
                // when opened from a notification.
                startActivity(new Intent(this, MenuActivity.class));
                messageNotifSQL.MigrateEtat(EtatNotification.nouveau,
                        EtatNotification.encours, fromMap);
                finish();
                break;
            case R.id.itemDeleteAllNotifs:
                DeleteAllNotifs();
                break;
            case R.id.itemDeleteAllNotifsWithoutZones:
                DeleteAllNotifsWithoutZones();
                break;
            case R.id.itemDeleteNotifsLu:
                DeleteNotifsLu();
                break;
            case R.id.itemNotifsRefresh:
                RefreshNotifications();
                break;
        }
        // Returns true for every item, including ids not handled here.
        return true;
    }

    protected void RefreshNotifications() {
        // Reloads with the sort of the currently selected tab, and like any Load does nothing
        // while a task is running.
        Load(mActionBar.getSelectedTab());
    }

    /**
     * Asks for confirmation; on yes it deletes only read notifications within the fromMap filter
     * and reloads, while no or cancel changes nothing.
     */
    public void DeleteNotifsLu() {
        // Demande confirmation avant suppression
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.confirmez_vous);
        alertDialog.setMessage(getString(R.string.souhaitez_vous_supr_notifs_lu));

        // Setting Positive "Yes" Button
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.oui), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        messageNotifSQL.DeleteOnlyRead(fromMap);
                        RefreshNotifications();
                    }
                });

        // Setting NEGATIVE "NO" Button
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.non), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Ne fait rien
                    }
                });
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * Same confirm-then-reload flow as DeleteNotifsLu, but deletes every notification within the
     * fromMap filter.
     */
    public void DeleteAllNotifs() {
        // Demande confirmation avant suppression
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.confirmez_vous);
        alertDialog
                .setMessage(getString(R.string.souhaitez_vous_supr_toutes_notifs));

        // Setting Positive "Yes" Button
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.oui), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        messageNotifSQL.DeleteAll(fromMap);
                        RefreshNotifications();
                    }
                });

        // Setting NEGATIVE "NO" Button
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.non), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Ne fait rien
                    }
                });
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * Same flow, calling DeleteAllWithoutZones, which takes no fromMap argument; its menu item is
     * hidden when opened from the map.
     */
    public void DeleteAllNotifsWithoutZones() {
        // Demande confirmation avant suppression
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.confirmez_vous);
        alertDialog
                .setMessage(getString(R.string.souhaitez_vous_garder_notifs_zone));

        // Setting Positive "Yes" Button
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.oui), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        messageNotifSQL.DeleteAllWithoutZones();
                        RefreshNotifications();
                    }
                });

        // Setting NEGATIVE "NO" Button
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.non), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Ne fait rien
                    }
                });
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * Order matters: this row is set to read first, then every remaining new one within the
     * fromMap filter becomes in-progress. With id 0, from a failed parse, the update targets id 0.
     */
    private void TraitementSQLNotifs(int idnotif) {
        // Modifie l etat passe de nouveau a lu
        messageNotifSQL.UpdateEtat(idnotif, EtatNotification.lu);
        messageNotifSQL.MigrateEtat(EtatNotification.nouveau,
                EtatNotification.encours, fromMap);
    }

    /**
     * Maps a stored type name to its display label. An unknown name makes valueOf throw
     * IllegalArgumentException and a null name throws NullPointerException; both are logged and
     * give "", as does any type without a case.
     */
    private String BuildLibelle(String typeToSearch) {
        String retour = "";
        try {
            TypeNotifications type = TypeNotifications.valueOf(typeToSearch);
            switch (type) {
                case zoneWin:
                    retour = getBaseContext().getString(
                            R.string.Notification_zoneWin);
                    break;
                case zoneLost:
                    retour = getBaseContext().getString(
                            R.string.Notification_zoneLost);
                    break;
                case PM:
                    retour = getBaseContext().getString(
                            R.string.Notification_PM);
                    break;
                case GM:
                    retour = getBaseContext().getString(
                            R.string.Notification_GM);
                    break;
                case maxCash:
                    retour = getBaseContext().getString(
                            R.string.Notification_maxCash);
                    break;
                case gangMemberNew:
                    retour = getBaseContext().getString(
                            R.string.Notification_gangMemberNew);
                    break;
                case gangMemberQuit:
                    retour = getBaseContext().getString(
                            R.string.Notification_gangMemberQuit);
                    break;
                case inviteGang:
                    retour = getBaseContext().getString(
                            R.string.Notification_inviteGang);
                    break;
                case news:
                    retour = getBaseContext().getString(
                            R.string.Notification_news);
                    break;
                case newBadge:
                    // This type reuses the general badges string rather than a Notification_
                    // string.
                    retour = getBaseContext().getString(R.string.badges);
                    break;
                case deal:
                    retour = getBaseContext().getString(
                            R.string.Notification_deal);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.w(TAG, "Exception BuildLibelle", e);
        }
        return retour;
    }

    /**
     * Picks the screen and its options for a type: the default tab is 0, except GM which uses 3.
     * For example "deal" gives the map with locatePlayer true, "news" without a player gives
     * MenuActivity, and an unknown or null name is caught and also gives MenuActivity.
     */
    private ActivityClassToStart getActivityClassFromTypeNotification(
            String typeToSearch, Boolean idPlayerPresent) {
        ActivityClassToStart act = new ActivityClassToStart();
        act.setDefaultTab(0);
        try {
            TypeNotifications type = TypeNotifications.valueOf(typeToSearch);
            switch (type) {
                case zoneWin:
                    act.setActivityClass(CityMapsV2Activity.class);
                    break;
                case zoneLost:
                    act.setActivityClass(CityMapsV2Activity.class);
                    break;
                case PM:
                    act.setActivityClass(MessagesThreadActivity.class);
                    break;
                case GM:
                    act.setDefaultTab(3);
                    act.setActivityClass(GangActivity.class);
                    break;
                case maxCash:
                    act.setActivityClass(CommerceTabActivity.class);
                    break;
                case gangMemberNew:
                // Both gang membership types open the main menu.
                case gangMemberQuit:
                    act.setActivityClass(MenuActivity.class);
                    break;
                case inviteGang:
                    act.setActivityClass(ManageInvitationFragmentManager.class);
                    break;
                case news:
                    // pas d id player indispensable pour envoyer un message
                    if (idPlayerPresent)
                        act.setActivityClass(OptionMessageDialog.class);
                    else
                        act.setActivityClass(MenuActivity.class);
                    break;
                case newBadge:
                    act.setActivityClass(CompteActivity.class);
                    break;
                case deal:
                    act.setActivityClass(CityMapsV2Activity.class);
                    act.setLocatePlayer(true);
                    break;
                default:
                    act.setActivityClass(MenuActivity.class);
            }
        } catch (Exception ex) {
            act.setActivityClass(MenuActivity.class);
        }
        return act;
    }

    private void CreateNotifOnPauseIfNecessary() {
    }

}
