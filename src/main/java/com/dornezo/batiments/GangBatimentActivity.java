/*
 * Shows one gang building, a mansion or a casino, for the player's gang in two action-bar tabs: a
 * status page with level, bonuses, investments and men, and a history feed. On the first resume
 * that passes the geolocation and mock-location checks, GetGangBatimentAsync loads the building,
 * and onGangBatimentFound fills every view from BuildingManager, keyed by buildingType. Location
 * fixes from the fused client update the Player singleton and make the invest fragment re-test
 * proximity. Location updates are only requested once lastStatusGPS is isRealGPS, which is set
 * directly or by ServiceSat broadcasts. A Timer ticks a special-delivery countdown every second,
 * onStop tears down location and the service, and onDetachedFromWindow stops the timer.
 */
package com.dornezo.batiments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.dornezo.BaseDorneZoSherlockFragmentActivity;
import com.dornezo.ConstantsManager;
import com.dornezo.LocationBroadcastManager;
import com.dornezo.LocationProvider;
import com.dornezo.MainActivity;
import com.dornezo.Player;
import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.dialog.WaitingActivity;
import com.dornezo.enums.StatusGPS;
import com.dornezo.gang.OneGangActivity;
import com.dornezo.help.HelpInGameAcitivity;
import com.dornezo.helpers.AndroidSystemHelper;
import com.dornezo.helpers.AntiCheatPositionHelper;
import com.dornezo.helpers.LocationHelper;
import com.dornezo.helpers.SharesPrefHelper;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.mapv2.GeoPointV2;
import com.dornezo.services.ServiceSat;
import com.dornezo.social.BadgeNotifMenuConstructor;
import com.dornezo.tasks.GetGangBatimentAsync;
import com.dornezo.tasks.GetNewsFeedAsyncTask;
import com.dornezo.typesCD.GangBatimentCd;
import com.dornezo.typesCD.NewsFeedCd;
import com.dornezo.ui.views.IconeGangImageView;
import com.dornezo.ui.widget.ToastCd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lanretro.dornezo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the callback target for both async tasks, the invest fragment's observer, the Google API
 * client's connection callbacks and the fused location listener, so every result comes back to
 * this same instance.
 */
public class GangBatimentActivity extends BaseDorneZoSherlockFragmentActivity implements GetGangBatimentAsync.GangBatimentInterface, InvestGangBatiment.InvestissorObserver, GetNewsFeedAsyncTask.GetNewsFeedInterface , GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, LocationListener {

    /**
     * Last satellite count from the ServiceSat broadcast; stays -1 until a broadcast arrives, and
     * a broadcast without the extra sets it to 0.
     */
    int numberOfSat = -1;
    public String TAG = GangBatimentActivity.class.getSimpleName();

    /**
     * Because it starts as beingAnalyzed, onConnected requests no location until
     * StartServiceAntiFakeGPS or a broadcast sets isRealGPS.
     */
    StatusGPS lastStatusGPS = StatusGPS.beingAnalyzed; // on empêche de faire des actions pas clair tant qu'on n'a pas validé que c'est clean
    /**
     * Kept so a new registration first unregisters the previous receiver and
     * StopServiceAntiFakeGPS can unregister it; null while none is registered.
     */
    RefreshBroadcastReceiverServiceAntiFakeGps thisBroadCastReceiver;

    private boolean NEED_UPDATE = true; // true tant que l'activité doit être rafraîchie au prochain onResume
    /**
     * Stays empty unless the launching intent carries idBuilding; while it is empty, neither the
     * building nor the news feed is fetched.
     */
    private String id_building = "";

    private RelativeLayout layout_gang_batiment_container = null, layout_specialDelivery;
    private ListView layout_news_batiment_container = null;
    private TextView txt_specialDelivery;

    /**
     * The overlay is animated over the help button until both help keys have been marked as seen.
     */
    private ImageView HelpButtonMission = null, HelpButtonMissionOverlay = null;
    /**
     * The first ID pair is sent for a mansion and the second pair for any other type; both
     * rubrique IDs also serve as boolean keys in the helpPrefs SharedPreferences.
     */
    private String help_header = null, help_ingame_IDa = "help_gang_building", help_rubrique_ID = "help_gang_building", help_ingame_IDb = "help_gang_casino", help_rubrique_ID2 = "help_gang_casino";

    private IconeGangImageView view_gangIcon = null;
    private TextView txt_gangName = null , txt_leaderName = null;
    private ImageView imageViewBonusDefense = null, imageViewBonusIncome = null;
    private TextView txt_BonusMen = null, txt_BonusDefense = null, txt_BonusRange =null, txt_ExtraMembersBuilding;
    private TextView txt_BonusMen_NextLvl = null, txt_BonusDefense_NextLvl = null, txt_BonusRange_NextLvl =null;
    private RelativeLayout layoutViewBonusNextLvl;
    private Button btn_locateBuilding = null, btn_destroyBuilding = null ;
    private TextView txt_BuildingLvl = null, txt_BuildingDate = null , txt_buildingValueTotalDollars = null, txt_buildingValueTotalIngots = null, txt_buildingValueMainInvestorDollars = null , txt_buildingValueMainInvestorIngots = null, txt_menOnBuilding = null,
            txt_menOnBuildingTotal = null, txt_menOnBuildingLosts = null, txt_UltimateBonusBuilding, txt_UltimateBonusBuildingLabel, txt_buildingValue;
    /**
     * Fragment found by id in initCreatedView; setViewDataFromBuilding gives it the current level
     * and initialises its controls.
     */
    private IconGangBuilding txt_BuildingLevel = null ;
    /**
     * Invest fragment: this activity registers as its observer, passes buildingType to setData,
     * asks it for a proximity test on each fix and uses it to format the special-delivery
     * countdown.
     */
    private InvestGangBatiment view_investGangBatiment = null;
    private LinearLayout layout_bonus_building_pi;
    private TextView txt_bonus_building_pi;
    /**
     * task and timer are non-null only while the countdown runs; every cancel path clears both,
     * and creation checks timer alone.
     */
    private TimerTask task = null;
    private Timer timer;

    private ActionBar mActionBar;
    /**
     * Null until the feed arrives; it stays null after a failed fetch, so selecting the history
     * tab again retries.
     */
    private ArrayList<NewsFeedCd> lst_newsFeed = null;
    private GangBatimentNewsFeedAdapter newsfeed_adapter = null;
    /**
     * Shown during the building load and dismissed by either the found or the not-found callback.
     */
    private ProgressDialog pDialog = null;

    /**
     * Read from the intent; "mansion" picks mansion texts and constants, and any other value,
     * including empty, picks the casino ones.
     */
    private String buildingType = "";


    // position, map :
    private Location location = null;
    private LocationProvider locationProvider = null;

    private LocationBroadcastManager locationBroadcastManager;

    //Google
    GoogleApiClient mGoogleApiClient;
    /**
     * Request code for startResolutionForResult; onActivityResult only acts on code 1, so this
     * result only reaches super.
     */
    private final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    FusedLocationProviderClient mLocationClient;
    /**
     * Snapshot of isConnected taken in OnResumeLocation right after connect(); because connect()
     * is asynchronous, it can be false even when the client connects moments later, and the
     * broadcast receiver decides by this snapshot.
     */
    boolean googleServiceConnected;

    /**
     * Built only once, from onCreate, so a change to the boost preference applies the next time
     * the activity is created.
     */
    LocationRequest mLocationRequest;
    // Milliseconds per second
    private static final int MILLISECONDS_PER_SECOND = 1000;
    // Update frequency in seconds
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    // Fastest update frequency in seconds
    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
    // Update frequency in milliseconds
    private static final long UPDATE_INTERVAL =
            MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    // The fastest update frequency, in milliseconds
    private static final long FASTEST_INTERVAL =
            MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

    boolean mUpdatesRequested ;


    /**
     * Result of getLastLocation, whose coordinates are replaced by the Player's stored position
     * before use.
     */
    private Location lastLocation;

    /**
     * Static, so it outlives this activity and can be read by other classes.
     */
    public static GeoPointV2 playerGeoPoint = null ;
    /**
     * Static: once any instance sets it, onLocationChanged in later instances skips
     * initwithLocation.
     */
    public static boolean locationInitialised =false;



    /**
     * Builds the location client first, then reads extras before the view setup, because the help
     * header and action-bar title depend on buildingType. Tabs are added last: selecting a tab
     * calls displayTab, which uses the views found in initCreatedView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gang_batiment);

        OnCreateLocation();

        if (getIntent().hasExtra("idBuilding"))
            id_building = getIntent().getStringExtra("idBuilding");

        // read extras
        if (getIntent().hasExtra("buildingType"))
            buildingType = getIntent().getStringExtra("buildingType");
        Log.e("BuildingType"," k  " + buildingType);

        // initialize view elements
        initCreatedView();

        // initialisation des controls de la vue
        initUserControls();

        // configuration de l'actionbar :
        mActionBar = getSupportActionBar();
        final Drawable img = getResources().getDrawable(R.drawable.top_navigation);
        mActionBar.setBackgroundDrawable(img);
        // Any type other than "mansion" gets the casino title.
        if (buildingType.equals("mansion"))
            mActionBar.setTitle(getResources().getString(R.string.gang_building_mansion_label));
        else
            mActionBar.setTitle(getResources().getString(R.string.gang_building_casino_label));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        final ActionBar.Tab GangBuilding = mActionBar.newTab().setCustomView(BadgeNotifMenuConstructor.renderTabView(getBaseContext(), R.string.status_caps, R.drawable.icon_tab_building, -1, getResources())).setTabListener(new MyTabListener());
        // Position 0 is the status tab; defaultTab decides which of the two tabs starts selected.
        mActionBar.addTab(GangBuilding , 0, defaultTab == 0 );

        final ActionBar.Tab newsFeed_bat = mActionBar.newTab().setCustomView(BadgeNotifMenuConstructor.renderTabView(getBaseContext(), R.string.history_caps, R.drawable.icon_tab_historic,-1, getResources())).setTabListener(new MyTabListener());
        // Position 1 is the history tab, whose feed is fetched on first selection.
        mActionBar.addTab(newsFeed_bat , 1, defaultTab == 1 );

    }

    /**
     * Only selection matters: displayTab maps position 0 to status and 1 to history, and
     * reselecting or unselecting does nothing.
     */
    class MyTabListener implements ActionBar.TabListener    {
        public MyTabListener()
        {

        }



        @SuppressLint("NewApi")
        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
        {
            displayTab(tab.getPosition());
        }

        @SuppressLint("NewApi")
        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
        {

        }

        @SuppressLint("NewApi")
        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
        {

        }
    }

    /**
     * GPS start and the refresh run only when the geolocation helper returns true and the
     * mock-location helper returns false. If either check fails, nothing starts and NEED_UPDATE
     * stays true, so the next resume that passes loads the building.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if (LocationHelper.AlertGeolocalisationImpossibleIfNecessary(this, false) && !AndroidSystemHelper.AlertIsMockLocationOn(this , false)) {
            // active le GPS :
            ActivateGPS();
            if (NEED_UPDATE){
                refreshView();
                NEED_UPDATE = false;
            }
        }
    }

    /**
     * The Up arrow closes the activity; the method returns false in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return false;
        }
        return false;
    }

    /**
     * Request code 1 comes from the destroy button. When that screen returns RESULT_OK with result
     * "done", the gang screen is flagged to reload and this screen closes.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK && data.getStringExtra("result").equals("done"))
        {
            OneGangActivity.NEED_UPDATE = true;
            finish(); // on doit finir l'activité : ( refresh )
        }
    }

    /**
     * Shows a cancelable spinner and fetches the building for the player's gang id and
     * id_building; the task reports back through onGangBatimentFound or onGangBatimentNotFound.
     * With no building id, neither the spinner nor the fetch happens.
     */
    private void refreshView(){

        if ( !"".equals(id_building) ) {

            pDialog = new ProgressDialog(this);
            pDialog.setMessage(getString(R.string.chargement_player));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();

            GetGangBatimentAsync mTask = new GetGangBatimentAsync(getApplicationContext(), Player.getInstance().getGangId() , this);
            mTask.execute(id_building);
        }
    }

    /**
     * Must run before initUserControls and setViewDataFromBuilding, which dereference these
     * references directly.
     */
    private void initCreatedView()
    {
        HelpButtonMission =        (ImageView)findViewById(R.id.HelpButtonMission);
        HelpButtonMissionOverlay = (ImageView)findViewById(R.id.HelpButtonMissionOverlay);

        layout_gang_batiment_container = (RelativeLayout)findViewById(R.id.layout_gang_batiment_container);
        layout_news_batiment_container = (ListView) findViewById(R.id.layout_news_batiment_container);
        view_gangIcon = (IconeGangImageView) this.findViewById(R.id.MygangDisplayPreview);
        txt_gangName =(TextView) findViewById(R.id.txt_nomGang);
        txt_leaderName = (TextView) findViewById(R.id.txt_nomLeader);
        imageViewBonusDefense = (ImageView) findViewById(R.id.imageViewBonusDefense);
        imageViewBonusIncome = (ImageView) findViewById(R.id.imageViewBonusIncome);

        txt_BonusMen = (TextView) findViewById(R.id.textViewBonusMen);
        txt_BonusDefense = (TextView) findViewById(R.id.textViewBonusDefense);
        txt_BonusRange = (TextView) findViewById(R.id.textViewBonusRange);

        layoutViewBonusNextLvl = (RelativeLayout) findViewById(R.id.layoutViewBonusNextLvl);
        txt_BonusMen_NextLvl = (TextView) findViewById(R.id.textViewBonusMenNextLvl);
        txt_BonusDefense_NextLvl = (TextView) findViewById(R.id.textViewBonusDefenseNextLvl);
        txt_BonusRange_NextLvl = (TextView) findViewById(R.id.textViewBonusRangeNextLvl);

        btn_locateBuilding = (Button) findViewById(R.id.btn_locateBuilding);

        txt_BuildingLvl = (TextView) findViewById(R.id.txt_buildingValueLevel);
        txt_BuildingDate = (TextView)findViewById(R.id.txt_buildingValueDate);
        txt_buildingValueTotalDollars = (TextView)findViewById(R.id.txt_buildingValueTotalDollars);
        txt_buildingValueTotalIngots = (TextView)findViewById(R.id.txt_buildingValueTotalIngots);
        txt_buildingValueMainInvestorDollars = (TextView)findViewById(R.id.txt_buildingValueMainInvestorDollars);
        txt_buildingValueMainInvestorIngots = (TextView)findViewById(R.id.txt_buildingValueMainInvestorIngots);
        txt_menOnBuilding = (TextView)findViewById(R.id.txt_menOnBuilding);
        txt_menOnBuildingTotal = (TextView)findViewById(R.id.txt_menOnBuildingTotal);
        txt_menOnBuildingLosts = (TextView)findViewById(R.id.txt_menOnBuildingLosts);
        txt_ExtraMembersBuilding = (TextView) findViewById(R.id.txt_ExtraMembersBuilding);

        txt_UltimateBonusBuilding = (TextView)findViewById(R.id.txt_UltimateBonusBuilding);
        txt_UltimateBonusBuildingLabel = (TextView)findViewById(R.id.txt_UltimateBonusBuildingLabel);

        txt_buildingValue = (TextView) findViewById(R.id.txt_buildingValue);

        layout_specialDelivery = (RelativeLayout)findViewById(R.id.layout_specialDelivery);
        txt_specialDelivery = (TextView) findViewById(R.id.txt_specialDelivery);

        // These two come from the support FragmentManager, as fragments declared in the layout,
        // not from findViewById.
        txt_BuildingLevel = (IconGangBuilding) getSupportFragmentManager().findFragmentById(R.id.iconGangBatiment);
        view_investGangBatiment = (InvestGangBatiment) getSupportFragmentManager().findFragmentById(R.id.investGangBatiment);

        layout_bonus_building_pi = (LinearLayout)findViewById(R.id.layout_bonus_building_pi);
        txt_bonus_building_pi = (TextView)findViewById(R.id.txt_bonus_building_pi);

        btn_destroyBuilding = (Button) findViewById(R.id.btn_destroyBuilding);

    }

    private void initUserControls(){

        if (buildingType.equals("mansion"))
            help_header = getResources().getString(R.string.gang_building_mansion_label);
        else
            help_header = getResources().getString(R.string.gang_building_casino_label);

        // help et overlay
        final SharedPreferences settings_GetHelp = getSharedPreferences("helpPrefs", 0);
        // Declared final so the click listener below can write the seen flags later.
        final SharedPreferences.Editor helpPrefsEditor = getSharedPreferences("helpPrefs", 0).edit();

        // on verifie s'il faut activer le mode Overlay de l'interrogation
        if (help_rubrique_ID != null && settings_GetHelp !=null && helpPrefsEditor !=null &&
                (settings_GetHelp.getBoolean(help_rubrique_ID, false) == false || settings_GetHelp.getBoolean(help_rubrique_ID2, false) == false ) ) {
            // The overlay shows while either help key is still unset and is hidden once both are
            // true. The animation slides it from -1 to 6 times its own width on x, with y fixed,
            // repeating linearly every 3 seconds.
            HelpButtonMissionOverlay.setColorFilter( Color.WHITE , PorterDuff.Mode.SRC_IN );
            TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 6.0f,
                    TranslateAnimation.ABSOLUTE, 0.0f,
                    TranslateAnimation.ABSOLUTE, 0.0f);

            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(Animation.INFINITE);
            animation.setDuration(3000);
            HelpButtonMissionOverlay.startAnimation(animation);
        }
        else  HelpButtonMissionOverlay.setVisibility(View.GONE);

        if (HelpButtonMission != null)
        HelpButtonMission.setOnClickListener(new View.OnClickListener() {
            // A click marks both keys as seen whatever the building type, so the overlay stays
            // hidden afterwards on both the mansion and the casino screens.
            public void onClick(View me) {

                HelpButtonMissionOverlay.setVisibility(View.GONE);
                helpPrefsEditor.putBoolean(help_rubrique_ID, true);
                helpPrefsEditor.putBoolean(help_rubrique_ID2, true);
                helpPrefsEditor.commit();

                Intent intent = new Intent(getBaseContext(), HelpInGameAcitivity.class);

                if (help_header != null ) 	intent.putExtra("help_header", help_header);

                if (buildingType.equals("mansion")) {
                    if (help_ingame_IDa != null) intent.putExtra("help_ingame_IDa", help_ingame_IDa);
                    if (help_rubrique_ID != null) intent.putExtra("help_rubrique_ID", help_rubrique_ID);

                } else {
                    // The casino IDs go under the same extra names as the mansion ones, so the
                    // help screen reads a single key pair either way.
                    if (help_ingame_IDb != null) intent.putExtra("help_ingame_IDa", help_ingame_IDb);
                    if (help_rubrique_ID2 != null) intent.putExtra("help_rubrique_ID", help_rubrique_ID2);
                }

                intent.putExtra("building_type", buildingType);

                startActivity(intent);
            }
        });

        // Registers for invest callbacks such as onBuildingLevelUp and onSubscribeSpecialDelivery.
        if (view_investGangBatiment != null)
        view_investGangBatiment.setObserver(this);

        // il faut créer la vue d'icone de gang :
        try
        {
            // Gang colors may arrive without '#', which Color.parseColor needs, so "ff0000"
            // becomes "#ff0000". Any exception, including an unparsable or null color, is caught:
            // the icon is left unset, but the gang name below is still shown.
            String strborderColor = Player.getInstance().getGangBordercolor();

            if (!strborderColor.contains("#")) {
                strborderColor = "#" + strborderColor;
            }

            String strpriColor = Player.getInstance().getGangColor();
            if (!strpriColor.contains("#")) {
                strpriColor = "#" + strpriColor;
            }

            view_gangIcon.setGangDataFromData(Player.getInstance().getGangIcon(), Color.parseColor(strborderColor), Color.parseColor(strpriColor), Player.getInstance().getGangLevel());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Displays the gang as "Name [TAG]".
        txt_gangName.setText(Player.getInstance().getGangName() + " [" + Player.getInstance().getGangTag() + "]");

    }

    /**
     * Reads the building from BuildingManager by buildingType for every field and returns at once
     * if none is stored, leaving the views as they were.
     */
    private void setViewDataFromBuilding(){

        if (BuildingManager.getInstance().getGangBuilding(buildingType) == null)
            return;

        txt_leaderName.setText(getResources().getString(R.string.chef) + " : " + BuildingManager.getInstance().getGangBuilding(buildingType).getName_leader());

        txt_BuildingLevel.setLevelBuilding(BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentlevel());
        txt_BuildingLevel.initUserControls(buildingType, false , "1");

        double bonusBuildingLevelUp15 = 0;
        // At level 15 or above, the pi bonus is shown; below 15, the gain to the next level is
        // shown. For a mansion, the pi constant is a fraction shown as a percent (0.25 gives
        // "+25%"); for a casino, it is whole dollars per hour (120.7 gives "+120$/h", since the
        // int cast truncates).
        if ( BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentlevel() >= 15  ) {

            layout_bonus_building_pi.setVisibility(View.VISIBLE);

            if (buildingType.equals("mansion")) {
                bonusBuildingLevelUp15 = Double.parseDouble(ConstantsManager.getInstance().getValue("buildingLevelUp15", "pi"));
            }
            else bonusBuildingLevelUp15 = Double.parseDouble(ConstantsManager.getInstance().getValue("casinoLevelUp15", "pi"));

            if (buildingType.equals("mansion")) txt_bonus_building_pi.setText("+" + (int)((bonusBuildingLevelUp15 * 100)) + "% "+getString(R.string.pi_label));
            else txt_bonus_building_pi.setText("+" + (int)(bonusBuildingLevelUp15) + "$/h");

        }
        else {
            layoutViewBonusNextLvl.setVisibility(View.VISIBLE);

            // bonus du nombre d'hommes, de la défense et de la portée de recrutement :
            txt_BonusMen_NextLvl.setText(""+ (BuildingManager.getInstance().getGangBuilding(buildingType).getMaxMennextlvl() - BuildingManager.getInstance().getGangBuilding(buildingType).getMaxMen()));
            // Each next-level value is the difference from the current value, e.g. max men 20 and
            // 25 at the next level shows "5".
            txt_BonusDefense_NextLvl.setText("x " + ( BuildingManager.getInstance().getGangBuilding(buildingType).getBonusdefensenextlvl() - BuildingManager.getInstance().getGangBuilding(buildingType).getBonusdefense() ) );
            txt_BonusRange_NextLvl.setText(getString(R.string.cases_ward, (BuildingManager.getInstance().getGangBuilding(buildingType).getBonusrangenextlvl() - BuildingManager.getInstance().getGangBuilding(buildingType).getBonusrange())));

            // Below level 15, the ultimate bonus is greyed out to show it is not reached yet.
            txt_UltimateBonusBuilding.setTextColor(getResources().getColor(R.color.grey_font));
        }

        if (buildingType.equals("mansion")) {
            imageViewBonusDefense.setVisibility(View.VISIBLE);
            imageViewBonusIncome.setVisibility(View.GONE);
        }
        else {
            // INVISIBLE hides the defense icon for a casino but keeps its layout space, unlike
            // GONE.
            imageViewBonusDefense.setVisibility(View.INVISIBLE);
            imageViewBonusIncome.setVisibility(View.VISIBLE);
        }

        // bonus du nombre d'hommes, de la défense et de la portée de recrutement :
        txt_BonusMen.setText("" + BuildingManager.getInstance().getGangBuilding(buildingType).getMaxMen());
        txt_BonusDefense.setText("x "+BuildingManager.getInstance().getGangBuilding(buildingType).getBonusdefense());
        txt_BonusRange.setText(getString(R.string.cases_ward, BuildingManager.getInstance().getGangBuilding(buildingType).getBonusrange()));

        btn_locateBuilding.setBackgroundResource(R.drawable.setting_icon);
        // Finishes any map activity already open so only one map shows, then centers the map on
        // the building, with coordinates cast to int, which drops any fractional part.
        btn_locateBuilding.setOnClickListener((View.OnClickListener)v -> {
                android.content.Intent intentMap = new android.content.Intent( getApplicationContext() , CityMapsV2Activity.class);
                if (CityMapsV2Activity.mActivity != null)
                    CityMapsV2Activity.mActivity.finish();

                intentMap.putExtra("coordlat", ( int )(BuildingManager.getInstance().getGangBuilding(buildingType).getLatitude()));
                intentMap.putExtra("coordlong", ( int )(BuildingManager.getInstance().getGangBuilding(buildingType).getLongitude()));
                intentMap.putExtra("locateplayer", false);
                startActivity(intentMap);
        });

        // date et details financiers

        txt_BuildingLvl.setText(""+BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentlevel());
        // Formats as day/month/year in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        txt_BuildingDate.setText( sdf.format(BuildingManager.getInstance().getGangBuilding(buildingType).getDatecreation()));

        txt_buildingValueTotalDollars.setText( ""+ BuildingManager.getInstance().getGangBuilding(buildingType).getTotalInvestedDollars() );
        txt_buildingValueTotalIngots.setText( ""+BuildingManager.getInstance().getGangBuilding(buildingType).getTotalInvestedIngots());

        txt_buildingValueMainInvestorDollars.setText(BuildingManager.getInstance().getGangBuilding(buildingType).getName_mainInvestorDollars());
        txt_buildingValueMainInvestorIngots.setText(BuildingManager.getInstance().getGangBuilding(buildingType).getName_mainInvestorIngots());

        // détail sur le nombre d'hommes :
        txt_menOnBuilding.setText( ""+BuildingManager.getInstance().getGangBuilding(buildingType).getCurrent_nbMen()  );
        txt_menOnBuildingTotal.setText( ""+BuildingManager.getInstance().getGangBuilding(buildingType).getTotal_nbMen());
        txt_menOnBuildingLosts.setText(""+BuildingManager.getInstance().getGangBuilding(buildingType).getLost_nbMen());

        int bonusBuilding;
        if (BuildingManager.getInstance().getGangBuilding(buildingType) != null) {
            if (buildingType.equals("mansion")) {
                // The constants key is built from the level: a level-3 mansion reads
                // "buildingLevelUp3"/"bonusmember", a casino "casinoLevelUp3". A non-numeric value
                // throws NumberFormatException.
                bonusBuilding = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingLevelUp" +
                        BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentlevel(), "bonusmember"));
            }
            else bonusBuilding = Integer.parseInt(ConstantsManager.getInstance().getValue("casinoLevelUp" +
                    BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentlevel(), "bonusmember"));
        }
        else bonusBuilding =0;
        txt_ExtraMembersBuilding.setText("+" + bonusBuilding);

        // Read again whatever the level, because the ultimate bonus label is shown at every level.
        if (buildingType.equals("mansion"))
            bonusBuildingLevelUp15 = Double.parseDouble(ConstantsManager.getInstance().getValue("buildingLevelUp15", "pi"));
        else bonusBuildingLevelUp15 = Double.parseDouble(ConstantsManager.getInstance().getValue("casinoLevelUp15","pi"));

        // si manoir :
        if (buildingType.equals("mansion")) {

            txt_buildingValue.setText(R.string.gang_building_mansion_info);

            txt_UltimateBonusBuildingLabel.setText(getString(R.string.gang_building_ultimate_mansion));
            txt_UltimateBonusBuilding.setText(getString(R.string.percent_bonus_pi, (int) (bonusBuildingLevelUp15 * 100) + "%"));
        }
        else {
            txt_buildingValue.setText(R.string.gang_building_casino_infos);

            txt_UltimateBonusBuildingLabel.setText(getString(R.string.gang_building_ultimate_casino));
            txt_UltimateBonusBuilding.setText("+" + (int) (bonusBuildingLevelUp15) + "$/h");
        }
        // inject investissement part :
        setInvestDataFromBuilding();

        // Recruits have the button hidden and everyone else gets the click listener, but the
        // leader check below sets the final visibility: only leaders see the button.
        if (!Player.getInstance().isRecruit())
        btn_destroyBuilding.setOnClickListener(new View.OnClickListener()
        {
            public void onClick( final View v)
            {
                Intent it = new Intent( getApplicationContext() , DestroyGangBuildingActivity.class);
                it.putExtra("buildingType", buildingType);
                // Request code 1 is the one onActivityResult matches.
                startActivityForResult(it , 1 );
            }
        });
        else  btn_destroyBuilding.setVisibility(View.GONE);

        if (Player.getInstance().getIsLeader())
            btn_destroyBuilding.setVisibility(View.VISIBLE);
        else  btn_destroyBuilding.setVisibility(View.GONE);

        // Starts the countdown if BuildingManager reports a special delivery.
        onSubscribeSpecialDelivery();
    }
    private void setInvestDataFromBuilding()
    {
        view_investGangBatiment.setData( buildingType );
    }

    @Override
    public void onGangBatimentFound()
    {
        // Any exception from dismiss is swallowed so that filling the views still runs.
        if (pDialog != null && pDialog.isShowing()) {
            try {
                pDialog.dismiss();
            }
            catch (final Exception e1) {
            }
        }

        setViewDataFromBuilding();
    }
    @Override
    public void onGangBatimentNotFound()
    {
        if (pDialog != null && pDialog.isShowing()) {
            try {
                pDialog.dismiss();
            } catch (final Exception e1) { }
        }
    }
    /**
     * Resets the current investment to 0 and both dates to now, stores the model again in
     * BuildingManager and redraws; the level itself is not changed here.
     */
    @Override
    public void onBuildingLevelUp()
    {
        // on recoit une notification, et donc le level up s'est bien déroulé, on peut marquer les nouvelles informations :
        GangBatimentCd _buildingModel = BuildingManager.getInstance().getGangBuilding(buildingType);
        _buildingModel.setCurrentinvestissement(0);
        _buildingModel.setDatebegin(new Date());
        _buildingModel.setDateend(new Date());
        BuildingManager.getInstance().addGangBuildings(_buildingModel);
        setViewDataFromBuilding();
    }

    /**
     * The news feed is fetched lazily, on the first time the history tab is selected, and only
     * when a building id exists.
     */
    private void displayTab(int position)
    {
        if ( position ==0 ) {
            layout_gang_batiment_container.setVisibility(View.VISIBLE);
            layout_news_batiment_container.setVisibility(View.GONE);
            HelpButtonMission.setVisibility(View.VISIBLE);
        }
        else  if ( position ==1){

            if (lst_newsFeed == null){
                if ( !"".equals(id_building) ) {
                    GetNewsFeedAsyncTask mTask = new GetNewsFeedAsyncTask(getApplicationContext(), this);
                    mTask.execute(id_building);
                }
            }

            layout_gang_batiment_container.setVisibility(View.GONE);
            layout_news_batiment_container.setVisibility(View.VISIBLE);
            HelpButtonMission.setVisibility(View.GONE);
            HelpButtonMissionOverlay.setVisibility(View.GONE);
        }
    }
    @Override
    public void onNewsFeedFound(ArrayList<NewsFeedCd> lst)
    {
        lst_newsFeed = lst;

        // The adapter is sized with the list count before the items are added.
        newsfeed_adapter = new GangBatimentNewsFeedAdapter(getApplicationContext(), lst_newsFeed.size());
        newsfeed_adapter.addAll(lst_newsFeed);

        layout_news_batiment_container.setAdapter(newsfeed_adapter);
        // Scrolls to the second-to-last entry, e.g. with 10 items to position 8.
        layout_news_batiment_container.setSelection(lst_newsFeed.size()-2);
    }
    @Override
    public void onNewsFeedNotFound()
    {
        // Shows an error; lst_newsFeed stays null, so the next selection of the tab fetches again.
        ToastCd.makeText(getBaseContext(), R.string.une_erreur_s_est_produite, Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
    }

    //Méthode permettant l'activation du GPS
    //Sur le create, il faut initialiser les objets.
    //Sur le resume, il faut savoir si les services google sont connectés ou non, car la méthode .connect est async.
    private void ActivateGPS() {

        // Each call replaces the provider and the broadcast manager with new ones. connect() is
        // needed again because onStop disconnects the client. The anti-fake check runs before
        // OnResumeLocation takes the connection snapshot.
        locationProvider = new LocationProvider();

        //stockage des positions : //
        locationBroadcastManager = new LocationBroadcastManager(getApplicationContext());
        mGoogleApiClient.connect();
        StartServiceAntiFakeGPS();
        OnResumeLocation();
    }

    private void OnCreateLocation ()
    {
        // Registers this activity for both connection callbacks; the connect here is asynchronous,
        // and location itself comes from the FusedLocationProviderClient.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        mGoogleApiClient.connect();

        mLocationClient =  LocationServices.getFusedLocationProviderClient(this) ;
        mUpdatesRequested = false;

        InitLocationRequest();
    }

    /**
     * With the boost preference on, the interval is 1000 ms and the fastest is 500 ms; otherwise
     * they are 5000 ms and 1000 ms.
     */
    private void InitLocationRequest(){
        if (mLocationRequest != null) mLocationRequest = null;

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(SharesPrefHelper.getisBoostLocalisation(this)? 1000 : 5000);
        mLocationRequest.setFastestInterval(SharesPrefHelper.getisBoostLocalisation(this)? 500 : 1000);
    }
    /**
     * At debug level 2, it starts ServiceSat and waits for "sendData" broadcasts to set the
     * status. Otherwise, the status is set at once: on an emulator only developers get isRealGPS,
     * and any other device gets isRealGPS.
     */
    private void StartServiceAntiFakeGPS(){
        Log.v("ServiceSat", "StartServiceGPS");
        if (Player.getInstance().getLevelDebug() == 2) {
            Intent intentS = new Intent(this,
                    ServiceSat.class);
            startService(intentS);

            // Unregisters the previous receiver so repeated resumes don't stack registrations.
            if (thisBroadCastReceiver != null) unregisterReceiver(thisBroadCastReceiver);
            thisBroadCastReceiver = new RefreshBroadcastReceiverServiceAntiFakeGps();
            IntentFilter filter = new IntentFilter("sendData"); // attention
            // sendData doit
            // être le même
            // PARTOUT

            registerReceiver(thisBroadCastReceiver, filter, RECEIVER_NOT_EXPORTED);
        }
        else
        {
            if ( AntiCheatPositionHelper.isEmulator() ) { // on vérifie si c'est un émulateur
                if (Player.getInstance().isADev()) lastStatusGPS = StatusGPS.isRealGPS;
                else lastStatusGPS = StatusGPS.isFakeGPS;
            }
            else lastStatusGPS = StatusGPS.isRealGPS;
        }
    }
    /**
     * Only debug level 2 registered a receiver or started the service, so only then is there
     * anything to stop.
     */
    private void StopServiceAntiFakeGPS(){
        Log.v("ServiceSat", "StopServiceGPS");
        if (Player.getInstance().getLevelDebug() == 2) {
            if (thisBroadCastReceiver != null){
                unregisterReceiver(thisBroadCastReceiver);
                thisBroadCastReceiver = null;
            }

            Intent intentS = new Intent(this,
                    ServiceSat.class);
            stopService(intentS);
        }
    }

    private void OnResumeLocation(){
        // Taken right after the connect() call in ActivateGPS.
        googleServiceConnected = servicesConnected();
    }
    private boolean servicesConnected() {
        return mGoogleApiClient.isConnected();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        Log.v("Location", "lat " + this.location.getLatitude() + " lon " + this.location.getLongitude());

        Bundle b = this.location.getExtras();
        if (b != null) {
            // The satellite extra is only logged here; numberOfSat comes from the broadcast
            // instead.
            int sat = b.getInt("satellites");
            Log.e(TAG, "onLocationChanged : nb sat "+sat);
        }

        // Only the first fix after startup goes through initwithLocation; every fix goes through
        // gotLocation.
        if ( !locationInitialised) initwithLocation(this.location);

        gotLocation(location);

    }

    /**
     * Accepts initialisation only for a non-null fix while the Player's stored position differs
     * from that fixed pair; note that it tests the stored position, not the fix. On success, it
     * closes the waiting screen, sets the flag and writes the position to Player. Otherwise, it
     * clears the flag and, if no waiting screen is open and network location is active, shows one.
     */
    private void  initwithLocation(final Location _location){

        if ( _location != null
                && (Player.getInstance().getLatPos()!= 45.780394 || Player.getInstance().getLongPos() != 4.851705) ) {

            if (WaitingActivity.thisActivity != null) {
                WaitingActivity.thisActivity.finish();
                WaitingActivity.thisActivity = null;
            }

            locationInitialised = true;
            Log.v("Location", "lat " + _location.getLatitude() + " lon " + _location.getLongitude());
            Player.getInstance().setLatPos(_location.getLatitude());
            Player.getInstance().setLongPos(_location.getLongitude());

            playerGeoPoint = new GeoPointV2(_location.getLatitude(), _location.getLongitude());
            Player.getInstance().setPlayerPosition(playerGeoPoint);


        }
        else {
            if (_location != null) Log.v("Location", "lat " + _location.getLatitude() + " lon " + _location.getLongitude());
            locationInitialised = false;

            if (WaitingActivity.thisActivity == null  && AndroidSystemHelper.isLocationNetworkActive(getApplicationContext()))
                ShowDialogClass.showWaitingGen(getBaseContext(), getString(R.string.location_encours), getString(R.string.g_olocalisation_impossible));

        }
    }

    /**
     * Every non-null fix updates Player and asks the invest fragment to re-test proximity. An
     * exception there is only logged, and the broadcast manager still gets a copy of the fix, so
     * later changes to the passed object don't reach it.
     */
    public void gotLocation(Location location) {
        if (location != null) {
            this.location = location;
            try {
                Log.v("Location", "lat " + location.getLatitude() + " lon " + location.getLongitude());
                playerGeoPoint = new GeoPointV2(location.getLatitude(), location.getLongitude());
                Player.getInstance().setLatPos(location.getLatitude());
                Player.getInstance().setLongPos(location.getLongitude());
                Player.getInstance().setPlayerPosition(playerGeoPoint);
                view_investGangBatiment.testProximity();

            } catch (final Exception e) {
                Log.e(TAG, "Exception player.setPlayerGeoPoint", e);
            }
            Log.d(TAG , "location "+ location.getLatitude() +" "+ location.getLongitude());
            // locationBroadcastManager exists by now because updates are requested only after
            // ActivateGPS has created it.
            locationBroadcastManager.setLocation(new Location(location));
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Lets Play services show its fix-up screen when one exists; otherwise the error code is
        // only logged.
        if (connectionResult.hasResolution()){
            try {
                connectionResult.startResolutionForResult( this , CONNECTION_FAILURE_RESOLUTION_REQUEST );
            }
            catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
        else Log.e(TAG, "no resolution is available : code error = " + connectionResult.getErrorCode());
    }

    /**
     * Also called directly with null by the receiver once the GPS is judged real. Location is
     * requested only when geolocation is possible and the status is isRealGPS. The method returns
     * quietly only when both fine and coarse permission are missing; either one is enough.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        if (locationProvider != null)
            locationProvider.initContext(this);

        // il faut réactiver google
        if (LocationHelper.AlertGeolocalisationImpossibleIfNecessary(this, true) && lastStatusGPS == StatusGPS.isRealGPS)
        {
                // vérif des autorisations :
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

            // Asynchronous: on success, it starts periodic updates on the main looper and then
            // initialises with the last location.
            mLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    lastLocation = location;
                    if (lastLocation  != null) {
                        // Replaces the fix's coordinates with the Player's stored position; a null
                        // last location is passed on as null, so initwithLocation takes its
                        // failure branch.
                        lastLocation.setLatitude(Player.getInstance().getLatPos());
                        lastLocation.setLongitude(Player.getInstance().getLongPos());
                    }

                    mLocationClient.requestLocationUpdates(mLocationRequest, GangBatimentActivity.this, getMainLooper());

                    Location location2 = lastLocation;
                    initwithLocation(location2);

                    locationBroadcastManager.init(location2);
                }
            });
        }
    }

    /**
     * Stops updates, disconnects and stops the check service; ActivateGPS restarts all of them on
     * the next passing resume.
     */
    @Override
    public void onStop(){
        super.onStop();
        BeforeOnStopLocation();
        StopServiceAntiFakeGPS();
    }
    private void BeforeOnStopLocation (){
        if (mLocationClient == null) return;
        // Updates are only removed while connected, but disconnect always runs.
        if (mGoogleApiClient.isConnected()) {
            mLocationClient.removeLocationUpdates(this);
        }
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }



    /**
     * Receives ServiceSat results: "statusGPS" is used as an index into StatusGPS.values(), e.g. 1
     * selects the second constant, and an out-of-range index is ignored.
     */
    private class RefreshBroadcastReceiverServiceAntiFakeGps extends
            BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // The satellite count is stored even when the status index is then rejected.
            numberOfSat = intent.getIntExtra("numberSat", 0);
            final int statusGPS = intent.getIntExtra("statusGPS", 0);
            final StatusGPS[] statusValues = StatusGPS.values();
            if (statusGPS < 0 || statusGPS >= statusValues.length)
                return;
            lastStatusGPS = statusValues[statusGPS];


            switch (lastStatusGPS) {
                // Acts on the Google client only if it was connected when ActivateGPS last ran,
                // except that a real GPS on a client connected since then requests location at once.
                // While analyzing it disconnects so no fixes arrive, on a real GPS it reconnects,
                // and on a fake GPS it stays disconnected.
                case beingAnalyzed:
                    if (googleServiceConnected)
                        mGoogleApiClient.disconnect();
                    break;
                case isRealGPS:
                    StopServiceAntiFakeGPS(); // on ne surveille plus la position en google service

                    if (mGoogleApiClient.isConnected())
                        onConnected(null);
                    else if (googleServiceConnected)
                        mGoogleApiClient.connect();
                    break;
                case isFakeGPS:

                    StopServiceAntiFakeGPS(); // on ne surveille plus la position en google service

                    if (googleServiceConnected)
                        mGoogleApiClient.disconnect();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Called from setViewDataFromBuilding and by the invest fragment. It starts a countdown only
     * when no timer exists, so repeated calls never create a second one. Ticks run at a fixed
     * rate, first at once and then every 1000 ms.
     */
    @Override
    public void onSubscribeSpecialDelivery()
    {
        if( BuildingManager.getInstance().HasSpecialDelivery() ){
            layout_specialDelivery.setVisibility(View.VISIBLE);

            if (timer == null)
            {
                if (task != null) {
                    task.cancel();  task = null;
                }
                task = getTask();
                timer = new Timer();
                timer.scheduleAtFixedRate(task, 0, 1000);

            }
        }
    }

    /**
     * Runs on the Timer thread and posts view updates through MainActivity's UI thread; when
     * MainActivity.thisActivity is null, the tick does nothing. Once the remaining time is 0 or
     * less, it stops both timer and task, hides the banner and refreshes the invest fragment.
     */
    private TimerTask getTask()
    {
        return  new TimerTask()
        {
            public void run()
            {
                if( MainActivity.thisActivity != null)
                    MainActivity.thisActivity.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            // The countdown text is formatted by the invest fragment, so it is
                            // skipped while the fragment is absent.
                            if (view_investGangBatiment != null )
                                txt_specialDelivery.setText(view_investGangBatiment.timeFormat(BuildingManager.getInstance().getTimeSpecialDevivery()));

                            if( BuildingManager.getInstance().getTimeSpecialDevivery() <= 0 ){

                                if (task != null) {
                                    task.cancel();
                                    task = null;
                                }

                                if (timer != null) {
                                    timer.cancel();
                                    timer.purge();
                                    timer = null;
                                }
                                layout_specialDelivery.setVisibility(View.GONE);
                                setInvestDataFromBuilding();
                            }
                        }
                    });
            }
        };
    }

    /**
     * Stops the countdown so no ticks touch views after the window is gone.
     */
    @Override public  void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        if (task != null) {
            task.cancel();
            task = null;
        }

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Investment results need no action on this screen.
     */
    @Override
    public void onInvestDone(int rank){

    }

}
