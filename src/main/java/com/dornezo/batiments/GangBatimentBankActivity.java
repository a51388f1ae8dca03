/*
 * Shows and manages a gang's bank building: it polls the server for the building and the player,
 * renders level, bonuses, investments, gold and timers, and enables bank menu actions by role,
 * distance and relocation state. Fused-location updates start in onResume once the GPS checks
 * pass, and each fix updates the shared Player position that checkInRange reads. Relocation runs
 * in two server steps: a check task, then a confirmation dialog whose onConfirm starts the pick-up
 * task; each success refreshes the view. Static flags on this class and on CityMapsV2Activity
 * carry state between screens.
 */
package com.dornezo.batiments;

import android.Manifest;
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
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dornezo.BaseDorneZoSherlockFragmentActivity;
import com.dornezo.ConstantsManager;
import com.dornezo.LocationBroadcastManager;
import com.dornezo.LocationProvider;
import com.dornezo.MainActivity;
import com.dornezo.Player;
import com.dornezo.batiments.bank.BankIncomingGoldActivity;
import com.dornezo.batiments.bank.BankOutgoingGoldActivity;
import com.dornezo.batiments.bank.GoldTranferToBankActivity;
import com.dornezo.batiments.bank.GoldTransferFromBankActivity;
import com.dornezo.batiments.bank.MergeBankActivity;
import com.dornezo.batiments.bank.NewGoldTransferActivity;
import com.dornezo.batiments.bank.PlayerGoldTransferHistoryActivity;
import com.dornezo.batiments.bank.UseGangBankActivity;
import com.dornezo.commerce.PurchaseIngotsActivity;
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
import com.dornezo.tasks.GetPlayerAsyncTask;
import com.dornezo.tasks.HideBankAsyncTask;
import com.dornezo.tasks.RelocateCheckAsyncTask;
import com.dornezo.tasks.RelocatePickUpAsyncTask;
import com.dornezo.typesCD.BadgesCd;
import com.dornezo.typesCD.DataPlayerCD;
import com.dornezo.typesCD.GangBatimentCd;
import com.dornezo.typesCD.NewsFeedCd;
import com.dornezo.ui.views.IconeGangImageView;
import com.dornezo.ui.views.ProgressionGangView;
import com.dornezo.ui.widget.ToastCd;
import com.dornezo.utils.DateUtil;
import com.dornezo.utils.IConfirmationDialogOk;
import com.dornezo.utils.IConfirmationHideBank;
import com.dornezo.utils.MapUtilsV2;
import com.dornezo.utils.SquareUtilsV2;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.libraries.maps.model.LatLng;
import com.lanretro.dornezo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is the listener for every async task, the invest fragment, the progress view, the
 * confirmation dialogs and the Google API client, so each background result lands in one of the
 * callbacks below.
 */
public class GangBatimentBankActivity extends BaseDorneZoSherlockFragmentActivity implements GetGangBatimentAsync.GangBatimentInterface,
        InvestGangBatiment.InvestissorObserver, GetNewsFeedAsyncTask.GetNewsFeedInterface, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        IConfirmationDialogOk, IConfirmationHideBank, HideBankAsyncTask.HideBankListener, RelocateCheckAsyncTask.RelocateCheckListener, ProgressionGangView.ProgressGangViewObserver,
        RelocatePickUpAsyncTask.RelocatePickUpListener, GetPlayerAsyncTask.GetPlayerInterface {

    public String TAG = GangBatimentBankActivity.class.getSimpleName();
    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
    /**
     * Divides TIME_10_MIN in setHideTimeLeftProgress, turning 600,000 ms into a 600-second bar
     * maximum.
     */
    private static final int MILLISECONDS_PER_SECOND = 1000;
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;

    /**
     * Filled by OnResumeLocation from the client's connection state at that moment; the
     * anti-fake-GPS receiver connects or disconnects the client only when it is true.
     */
    boolean googleServiceConnected;

    /**
     * Intervals in milliseconds used by InitLocationRequest when the boost preference is off; with
     * it on, 1000 and 500 ms are used instead.
     */
    private static final long UPDATE_INTERVAL = 5000;
    private static final long FASTEST_INTERVAL = 1000;
    /**
     * Request code handed to startResolutionForResult when a connection failure has a resolution.
     */
    private final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    LocationRequest mLocationRequest;
    GoogleApiClient mGoogleApiClient;
    FusedLocationProviderClient mLocationClient;
    /**
     * Fused-provider updates arrive here and are forwarded to onLocationChanged with only the most
     * recent location of each batch, so both update paths share one handler.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            GangBatimentBankActivity.this.onLocationChanged(locationResult.getLastLocation());
        }
    };

    // Flag that indicates if a request is underway.
    boolean mUpdatesRequested;
    /**
     * Static, so it is shared by every instance: once a usable fix has been applied, later fixes,
     * even in a new instance, skip initwithLocation and go straight to gotLocation.
     */
    public static boolean locationInitialised = false;
    /**
     * Non-null only while registered; StartServiceAntiFakeGPS registers it once and
     * StopServiceAntiFakeGPS unregisters and clears it, so neither a second registration nor a
     * double unregister happens.
     */
    RefreshBroadcastReceiverServiceAntiFakeGps thisBroadCastReceiver;

    /**
     * Set to true in onResume after map placement or relocation mode, or after a bank function;
     * this class only writes it.
     */
    public boolean NEED_UPDATE = true;
    private ProgressDialog pDialog;

    /**
     * In seconds (7,776,000), matching the seconds returned by checkBankerAssignDate for the
     * banker tenure bar.
     */
    public long TIME_3_MONTHS = 90 * 24 * 60 * 60;
    /**
     * In seconds (1,209,600), used as the maximum of the long-hide bar.
     */
    public long TIME_14_DAYS = 14 * 24 * 60 * 60;
    /**
     * In milliseconds (3,600,000), unlike the two above; getRelocationTimeLeft subtracts elapsed
     * milliseconds from it and the relocation bar divides it by 1000 for a 3600-step maximum.
     */
    public long TIME_1_HOURS = 1 * 60 * 60 * 1000;
    /**
     * Remaining relocation wait in milliseconds, written by getRelocationTimeLeft and read by the
     * relocation runnable to move the bar.
     */
    public long relocateTimeDifference = 0;
    /**
     * Static flag read in onResume: when true it forces NEED_UPDATE and is cleared there, so it
     * acts once per resume.
     */
    public static boolean BANK_FUNCTION_PERFORMED = false;
    /**
     * Milliseconds (600,000); divided by MILLISECONDS_PER_SECOND to give the 600-step short-hide
     * bar.
     */
    public int TIME_10_MIN = 10 * 60 * 1000;
    /**
     * Milliseconds (7,200,000): the wait after the building's attack date during which relocation
     * is refused.
     */
    public long TIME_2_HOUR = 2 * 60 * 60 * 1000;
    /**
     * Stays -1 until the anti-fake-GPS broadcast supplies a satellite count.
     */
    int numberOfSat = -1;
    /**
     * onConnected requests location only when this is isRealGPS; it starts as beingAnalyzed and is
     * set by StartServiceAntiFakeGPS or by the anti-fake receiver.
     */
    StatusGPS lastStatusGPS = StatusGPS.beingAnalyzed;

    /**
     * Empty when the launching intent has no "idBuilding" extra; refreshView and the history tab
     * skip their fetches in that case.
     */
    private String id_building = "";
    private RelativeLayout layout_gang_batiment_container = null;
    private ListView layout_news_batiment_container = null;

    // help
    private ImageView HelpButtonMission = null;
    private ImageView HelpButtonMissionOverlay = null;

    private String help_header = null;
    private String help_ingame_IDb = "help_gang_bank";
    /**
     * Also the preference key marking help as seen, so opening help once hides the animated
     * overlay on later visits.
     */
    private String help_rubrique_ID2 = "help_gang_bank";

    private IconeGangImageView view_gangIcon = null;
    private TextView txt_gangName = null;
    private TextView txt_leaderName = null;
    private TextView txt_BonusMen = null;
    private ImageView imageViewBonusDefense = null;
    private ImageView imageViewBonusIncome = null;
    private TextView txt_BonusDefense = null;
    private TextView txt_BonusRange = null;
    private RelativeLayout layoutViewBonusNextLvl = null;
    private TextView txt_BonusMen_NextLvl = null;
    private TextView txt_BonusDefense_NextLvl = null;
    private TextView txt_BonusRange_NextLvl = null;
    private TextView goldAmount = null;
    private Button btn_locateBuilding = null;
    private Button btn_destroyBuilding = null;
    private TextView txt_BuildingLvl = null;
    private TextView txt_BuildingDate = null;
    private TextView txt_buildingValueTotalDollars = null;
    private TextView txt_buildingValueMainInvestorDollars = null;
    private TextView txt_buildingValueTotalIngots = null;
    private TextView txt_buildingValueMainInvestorIngots = null;
    private TextView txt_buildingValueTotalInterest = null;
    private TextView txt_menOnBuilding = null;
    private TextView txt_menOnBuildingTotal = null;
    private TextView txt_menOnBuildingLosts = null;
    private TextView txt_ExtraMembersBuilding = null;
    private TextView txt_UltimateBonusBuilding = null;
    private TextView txt_UltimateBonusBuildingLabel = null;
    private TextView txt_buildingValue = null;
    private TextView txt_bankInactive = null;
    private IconGangBuilding txt_BuildingLevel = null;
    private InvestGangBatiment view_investGangBatiment = null;
    private LinearLayout layout_bonus_building_pi = null;
    private TextView txt_bonus_building_pi = null;
    private RelativeLayout layout_specialDelivery = null;
    private TextView txt_specialDelivery = null;
    /**
     * Together with timer, only one special-delivery countdown runs at a time:
     * onSubscribeSpecialDelivery creates the pair only when timer is null, and both the final tick
     * and onDetachedFromWindow cancel and null them.
     */
    private TimerTask task = null;
    private RelativeLayout relocateContainer;
    private TextView txt_relocateBuilding;
    private Button relocateBuildingBtn;
    private ProgressionGangView relocateTimerBarProgress;
    private TextView relocateTimerText;
    /**
     * Text shared by the three time-left checks; each overwrites it, so a dialog that reads it
     * shows whichever check ran last.
     */
    private String relocationTimeLeft;
    private LinearLayout progressBarChangeBankerLayout, progressBarHideBankLayout;
    private ProgressBar missionProgressProgressBarProgress, hideBankProgressBarProgress;
    private TextView missionProgressTextViewProgress, hideBankProgressBarMessageTv, hideBankProgressTextViewProgress;
    private ProgressDialog mProgressDialog;
    private RelativeLayout relocateTimerRelativeLayoutProgress;
    /**
     * Self-reposting one-second tick for the relocation bar; onDestroy removes it.
     */
    private Runnable relocateRunnable;

    private Timer timer;
    /**
     * Created on the main thread, so posted runnables run on the UI thread and can touch views
     * directly.
     */
    private Handler apiRefreshHandler = new Handler();
    /**
     * Self-reposting fetch loop set up by refreshView.
     */
    private Runnable apiRefreshRunnable;
    private Handler relocateHandler = new Handler();

    /**
     * Null until the history tab's first load; displayTab fetches only while it is null.
     */
    private ArrayList<NewsFeedCd> lst_newsFeed = null;
    private GangBatimentNewsFeedAdapter newsfeed_adapter = null;
    /**
     * Key used with BuildingManager for every building lookup in this class; empty if the intent
     * lacks the "buildingType" extra.
     */
    private String buildingType = "";

    private SimpleDateFormat formatApplication = new SimpleDateFormat(" HH:mm:ss");
    private Location lastLocation;
    private Location location = null;

    private LocationProvider locationProvider = null;
    private LocationBroadcastManager locationBroadcastManager;
    private ActionBar mActionBar;
    private Menu mMenu;

    private MenuItem buttonMenuTransferGoldToBank;
    private MenuItem buttonMenuTransferHistoryIncoming;
    private MenuItem buttonMenuTransferHistoryOutgoing;
    private MenuItem buttonMenuUseBank;
    private MenuItem buttonMenuMakeNewTransfer;
    private MenuItem buttonMenuMyGoldTransfer;
    private MenuItem buttonMenuHideBank;
    private MenuItem buttonMenuMergeGang;
    private MenuItem buttonMenuTransferGoldFromBank;

    /**
     * Handles local broadcasts registered in onCreate and reloads the screen; the action check
     * ignores any intent with another or no action.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("message");
            if (intent.getAction() != null && intent.getAction().equals("Update Gang Bank")) {
                refreshView();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gang_batiment_bank);
        OnCreateLocation();

        // Missing extras keep the empty defaults; an empty id makes refreshView skip the fetch.
        if (getIntent().hasExtra("idBuilding")) {
            id_building = getIntent().getStringExtra("idBuilding");
        }
        if (getIntent().hasExtra("buildingType")) {
            buildingType = getIntent().getStringExtra("buildingType");
        }

        initCreatedView();
        initUserControls();

        mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
        mActionBar.setTitle(getResources().getString(R.string.gang_building_bank_label));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.Tab tab2 = mActionBar.newTab()
                .setCustomView(BadgeNotifMenuConstructor.renderTabView(getBaseContext(), R.string.status_caps, R.drawable.icon_tab_building, -1, getResources()))
                .setTabListener(new MyTabListener());
        mActionBar.addTab(tab2, 0, (defaultTab == 0));
        tab2 = mActionBar.newTab()
                .setCustomView(BadgeNotifMenuConstructor.renderTabView(getBaseContext(), R.string.history_caps, R.drawable.icon_tab_historic, -1, getResources()))
                .setTabListener(new MyTabListener());
        mActionBar.addTab(tab2, 1, (defaultTab == 1));


        // Registered through LocalBroadcastManager so only broadcasts sent inside the app arrive;
        // onDestroy unregisters the same receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Update Gang Bank");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (relocateRunnable != null) {
            relocateHandler.removeCallbacks(relocateRunnable);
        }

        if (apiRefreshRunnable != null) {
            apiRefreshHandler.removeCallbacks(apiRefreshRunnable);
        }

        CityMapsV2Activity.PLACE_BANK_ENABLED = false;
        CityMapsV2Activity.RELOCATE_BANK_ENABLED = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Caches the menu items once the menu exists; before onCreateOptionsMenu it does nothing
     * because mMenu is null. enableMenuOptions also uses these fields, so it relies on this having
     * run first.
     */
    private void setOptionsMenu() {
        if (mMenu != null) {
            buttonMenuTransferGoldToBank = mMenu.findItem(R.id.buttonMenuTransferGoldToBank);
            buttonMenuTransferHistoryIncoming = mMenu.findItem(R.id.buttonMenuTransferHistoryIncoming);
            buttonMenuTransferHistoryOutgoing = mMenu.findItem(R.id.buttonMenuTransferHistoryOutgoing);
            buttonMenuUseBank = mMenu.findItem(R.id.buttonMenuUseBank);
            buttonMenuMakeNewTransfer = mMenu.findItem(R.id.buttonMenuMakeNewTransfer);
            buttonMenuMyGoldTransfer = mMenu.findItem(R.id.buttonMenuMyGoldTransfer);
            buttonMenuHideBank = mMenu.findItem(R.id.buttonMenuHideBank);
            buttonMenuMergeGang = mMenu.findItem(R.id.buttonMenuMergeGang);
            buttonMenuTransferGoldFromBank = mMenu.findItem(R.id.buttonMenuTransferGoldFromBank);

            this.visibleMenuItems();
        }
    }

    /**
     * Visibility by role. Any leader, adjoint, recruit or member who is not the banker counts as a
     * member; the banker sees every item. Example: a leader who is not banker sees both histories,
     * new transfer and my transfers, but not use bank, hide, merge or withdraw; a player with none
     * of these roles sees only the deposit item.
     */
    private void visibleMenuItems() {
        boolean isBanker = false;
        boolean isLeaderOrAdjoint = false;
        boolean isLeaderNotBanker = false;
        boolean isMember = false;

        Player player = Player.getInstance();

        // Banker status overrides every other role: a banker who is also leader falls through to
        // the isBanker branch.
        isLeaderOrAdjoint = player.getIsLeader() || player.getIsAdjoint() || player.isRecruit() || player.isMember();
        isLeaderOrAdjoint = isLeaderOrAdjoint && !player.getIsBanker();
        if (isLeaderOrAdjoint) {
            isLeaderNotBanker = player.getIsLeader();
            isMember = true;
        } else if (player.getIsBanker()) {
            isBanker = true;
        }

        buttonMenuTransferGoldToBank.setVisible(true);
        buttonMenuTransferHistoryIncoming.setVisible(isLeaderNotBanker || isBanker);
        buttonMenuTransferHistoryOutgoing.setVisible(isLeaderNotBanker || isBanker);
        buttonMenuUseBank.setVisible(isBanker);
        buttonMenuMakeNewTransfer.setVisible(isBanker || isMember);
        buttonMenuMyGoldTransfer.setVisible(isBanker || isMember);
        buttonMenuHideBank.setVisible(isBanker);
        buttonMenuMergeGang.setVisible(isBanker);
        buttonMenuTransferGoldFromBank.setVisible(isBanker);
    }

    /**
     * Enablement is applied in steps, each overriding the last: an active, placed bank enables
     * everything but deposit for non-recruits; an inactive bank enables only use-bank, for the
     * banker; a banker out of range loses all of it; a pending pick-up re-enables the three
     * history items and disables the rest. Deposit is enabled only with no pick-up pending and a
     * passed range check.
     */
    private void enableMenuOptions() {
        GangBatimentCd building = BuildingManager.getInstance().getGangBuilding(this.buildingType);
        Player player = Player.getInstance();

        boolean isEnableGoldFromBank = false;
        boolean isEnableGoldToBank = false;
        boolean isEnableIncomingGoldTransfer = false;
        boolean isEnableOutgoingGoldTransfer = false;
        boolean isEnableUseBank = false;
        boolean isEnableMakeTransfer = false;
        boolean isEnableMyGoldTransfer = false;
        boolean isEnableHideBank = false;
        boolean isEnableMerge = false;
        // Stays true for non-bankers, whose range is never checked, so their deposit item depends
        // only on the pick-up state.
        boolean isInRange = true;

        if (building.isActive() && building.isBankPlaced() && !player.isRecruit()) {
            isEnableGoldFromBank = true;
            isEnableIncomingGoldTransfer = true;
            isEnableOutgoingGoldTransfer = true;
            isEnableUseBank = true;
            isEnableMakeTransfer = true;
            isEnableMyGoldTransfer = true;
            isEnableHideBank = true;
            isEnableMerge = true;
        } else if (player.getIsBanker() && !building.isActive()) {
            isEnableUseBank = true;
        }

        if (player.getIsBanker()) {
            
            if (!checkInRange()) {
                isInRange = false;
                isEnableGoldFromBank = false;
                isEnableIncomingGoldTransfer = false;
                isEnableOutgoingGoldTransfer = false;
                isEnableUseBank = false;
                isEnableMakeTransfer = false;
                isEnableMyGoldTransfer = false;
                isEnableHideBank = false;
                isEnableMerge = false;
            }
        }
       
        // Runs after the range block, so a banker out of range with a pending pick-up still gets
        // the history items. Example: banker, active placed bank, out of range, pick-up pending
        // gives my transfers, incoming and outgoing enabled and everything else, deposit included,
        // disabled.
        if (getPickUpTimeLeft()) {
            isEnableMyGoldTransfer = true;
            isEnableOutgoingGoldTransfer = true;
            isEnableIncomingGoldTransfer = true;

            isEnableGoldFromBank = false;
            isEnableMakeTransfer = false;
            isEnableUseBank = false;
            isEnableHideBank = false;
            isEnableMerge = false;
        } else {
            isEnableGoldToBank = isInRange;
        }

        buttonMenuTransferGoldToBank.setEnabled(isEnableGoldToBank);
        buttonMenuTransferHistoryIncoming.setEnabled(isEnableIncomingGoldTransfer);
        buttonMenuTransferHistoryOutgoing.setEnabled(isEnableOutgoingGoldTransfer);
        buttonMenuUseBank.setEnabled(isEnableUseBank);
        buttonMenuMakeNewTransfer.setEnabled(isEnableMakeTransfer);
        buttonMenuMyGoldTransfer.setEnabled(isEnableMyGoldTransfer);
        buttonMenuHideBank.setEnabled(isEnableHideBank);
        buttonMenuMergeGang.setEnabled(isEnableMerge);
        buttonMenuTransferGoldFromBank.setEnabled(isEnableGoldFromBank);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bank_info, menu);
        this.mMenu = menu;
        this.setOptionsMenu();
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onResume() {
        super.onResume();

        if (CityMapsV2Activity.PLACE_BANK_ENABLED || CityMapsV2Activity.RELOCATE_BANK_ENABLED) {
            NEED_UPDATE = true;
        }
        if (BANK_FUNCTION_PERFORMED) {
            NEED_UPDATE = true;
            BANK_FUNCTION_PERFORMED = false;
        }

        // The mock-location check runs only when the first check returns true.
        if (LocationHelper.AlertGeolocalisationImpossibleIfNecessary(this, false))
            if (!AndroidSystemHelper.AlertIsMockLocationOn(this, false)) {
                ActivateGPS();
            }

        refreshView();
    }

    /**
     * Re-fetches the current player by id; the player callbacks below do nothing with the result.
     */
    public void updatePlayer() {
        new GetPlayerAsyncTask(this, Player.getInstance().getIdUser(), true, this).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                break;
            case R.id.buttonMenuTransferGoldToBank:
                Intent intenGoldTransferToBank = new Intent(this, GoldTranferToBankActivity.class);
                startActivity(intenGoldTransferToBank);
                break;
            case R.id.buttonMenuTransferHistoryIncoming:
                Intent intenIncomStory = new Intent(this, BankIncomingGoldActivity.class);
                startActivity(intenIncomStory);
                break;
            case R.id.buttonMenuTransferHistoryOutgoing:
                Intent intenOutgoStory = new Intent(this, BankOutgoingGoldActivity.class);
                startActivity(intenOutgoStory);
                break;
            case R.id.buttonMenuUseBank:
                Intent intentUseBank = new Intent(this, UseGangBankActivity.class);
                GangBatimentCd building = BuildingManager.getInstance().getGangBuilding(this.buildingType);
                intentUseBank.putExtra("buildingTypeActive", building.isActive());
                startActivity(intentUseBank);
                break;
            case R.id.buttonMenuMakeNewTransfer:
                Intent intentNewTransfer = new Intent(this, NewGoldTransferActivity.class);
                startActivity(intentNewTransfer);
                break;
            case R.id.buttonMenuMyGoldTransfer:
                Intent intentMyTransfer = new Intent(this, PlayerGoldTransferHistoryActivity.class);
                startActivity(intentMyTransfer);
                break;
            case R.id.buttonMenuHideBank:
                ShowDialogClass.showHideBankDialog(this,
                        this, getString(R.string.hide_your_bank),
                        getString(R.string.hide_your_bank_msg));
                break;
            case R.id.buttonMenuMergeGang:
                Intent intentMergeGang = new Intent(this, MergeBankActivity.class);
                startActivity(intentMergeGang);
                break;
            case R.id.buttonMenuTransferGoldFromBank:
                Intent intentGoldTransferFromBank = new Intent(this, GoldTransferFromBankActivity.class);
                startActivity(intentGoldTransferFromBank);
                break;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                if (result.equals("done")) {
                    OneGangActivity.NEED_UPDATE = true;
                    finish();
                }
            }
        }
    }

    /**
     * Shows a loading dialog and restarts the polling loop; a pending runnable is removed first so
     * repeated calls do not stack loops. The first fetch runs after 1 s, then every 10 s, each
     * fetching the building, whose answer dismisses the dialog, and the player. Only the latest
     * dialog stays referenced by pDialog.
     */
    private void refreshView() {
        if (!id_building.equals("")) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage(getString(R.string.chargement_player));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
            if (apiRefreshRunnable != null) {
                apiRefreshHandler.removeCallbacks(apiRefreshRunnable);
            }
            apiRefreshRunnable = () -> {
                Log.e("apiRefreshRunnable", " l ");
                GetGangBatimentAsync getGangBatiment = new GetGangBatimentAsync(getApplicationContext(), Player.getInstance().getGangId(), GangBatimentBankActivity.this);
                getGangBatiment.execute(id_building);

                this.updatePlayer();


                // Re-posting from inside the runnable keeps the loop going until onDestroy or the
                // next refreshView removes it.
                apiRefreshHandler.postDelayed(apiRefreshRunnable, 10000);
            };

            apiRefreshHandler.postDelayed(apiRefreshRunnable, 1000);
        }
    }

    /**
     * Binds views and the two fragments from the layout; must run before initUserControls and
     * before any building callback, which use these fields.
     */
    private void initCreatedView() {
        HelpButtonMission = (ImageView) findViewById(R.id.HelpButtonMission);
        HelpButtonMissionOverlay = (ImageView) findViewById(R.id.HelpButtonMissionOverlay);
        layout_gang_batiment_container = (RelativeLayout) findViewById(R.id.layout_gang_batiment_container);
        layout_news_batiment_container = (ListView) findViewById(R.id.layout_news_batiment_container);
        view_gangIcon = (IconeGangImageView) findViewById(R.id.MygangDisplayPreview);
        txt_gangName = (TextView) findViewById(R.id.txt_nomGang);
        txt_leaderName = (TextView) findViewById(R.id.txt_nomLeader);
        txt_bankInactive = (TextView) findViewById(R.id.txt_bankInactive);
        imageViewBonusDefense = (ImageView) findViewById(R.id.imageViewBonusDefense);
        imageViewBonusIncome = (ImageView) findViewById(R.id.imageViewBonusIncome);
        txt_BonusMen = (TextView) findViewById(R.id.textViewBonusMen);
        txt_BonusDefense = (TextView) findViewById(R.id.textViewBonusDefense);
        txt_BonusRange = (TextView) findViewById(R.id.textViewBonusRange);

        layoutViewBonusNextLvl = (RelativeLayout) findViewById(R.id.layoutViewBonusNextLvl);
        txt_BonusMen_NextLvl = (TextView) findViewById(R.id.textViewBonusMenNextLvl);
        txt_BonusDefense_NextLvl = (TextView) findViewById(R.id.textViewBonusDefenseNextLvl);
        txt_BonusRange_NextLvl = (TextView) findViewById(R.id.textViewBonusRangeNextLvl);

        goldAmount = (TextView) findViewById(R.id.goldAmount);
        btn_locateBuilding = (Button) findViewById(R.id.btn_locateBuilding);
        txt_BuildingLvl = (TextView) findViewById(R.id.txt_buildingValueLevel);
        txt_BuildingDate = (TextView) findViewById(R.id.txt_buildingValueDate);
        txt_buildingValueTotalDollars = (TextView) findViewById(R.id.txt_buildingValueTotalDollars);
        txt_buildingValueMainInvestorDollars = (TextView) findViewById(R.id.txt_buildingValueMainInvestorDollars);
        txt_buildingValueTotalIngots = (TextView) findViewById(R.id.txt_buildingValueTotalIngots);
        txt_buildingValueMainInvestorIngots = (TextView) findViewById(R.id.txt_buildingValueMainInvestorIngots);
        txt_buildingValueTotalInterest = (TextView) findViewById(R.id.txt_buildingValueTotalInterest);
        txt_menOnBuilding = (TextView) findViewById(R.id.txt_menOnBuilding);
        txt_menOnBuildingTotal = (TextView) findViewById(R.id.txt_menOnBuildingTotal);
        txt_menOnBuildingLosts = (TextView) findViewById(R.id.txt_menOnBuildingLosts);
        txt_ExtraMembersBuilding = (TextView) findViewById(R.id.txt_ExtraMembersBuilding);
        txt_UltimateBonusBuilding = (TextView) findViewById(R.id.txt_UltimateBonusBuilding);
        txt_UltimateBonusBuildingLabel = (TextView) findViewById(R.id.txt_UltimateBonusBuildingLabel);
        txt_buildingValue = (TextView) findViewById(R.id.txt_buildingValue);
        layout_specialDelivery = (RelativeLayout) findViewById(R.id.layout_specialDelivery);
        txt_specialDelivery = (TextView) findViewById(R.id.txt_specialDelivery);
        this.txt_relocateBuilding = (TextView) findViewById(R.id.txt_relocateBuilding);
        txt_BuildingLevel = (IconGangBuilding) getSupportFragmentManager().findFragmentById(R.id.iconGangBatiment);
        view_investGangBatiment = (InvestGangBatiment) getSupportFragmentManager().findFragmentById(R.id.investGangBatiment);
        layout_bonus_building_pi = (LinearLayout) findViewById(R.id.layout_bonus_building_pi);
        txt_bonus_building_pi = (TextView) findViewById(R.id.txt_bonus_building_pi);
        btn_destroyBuilding = (Button) findViewById(R.id.btn_destroyBuilding);
        this.relocateContainer = (RelativeLayout) findViewById(R.id.relocateContainer);
        this.relocateBuildingBtn = (Button) findViewById(R.id.btn_relocateBuilding);
        this.relocateTimerText = (TextView) findViewById(R.id.relocateTimer);

        relocateTimerRelativeLayoutProgress = (RelativeLayout) findViewById(R.id.relocateTimerRelativeLayoutProgress);
        relocateTimerBarProgress = (ProgressionGangView) findViewById(R.id.relocateTimerBarProgress);
        this.progressBarChangeBankerLayout = (LinearLayout) findViewById(R.id.layout_progressBarChangeBanker);
        this.missionProgressProgressBarProgress = (ProgressBar) findViewById(R.id.missionProgressProgressBarProgress);
        this.missionProgressTextViewProgress = (TextView) findViewById(R.id.missionProgressTextViewProgress);
        this.progressBarHideBankLayout = (LinearLayout) findViewById(R.id.layout_progressBarHideBank);
        this.hideBankProgressBarProgress = (ProgressBar) findViewById(R.id.hideBankProgressBarProgress);
        this.hideBankProgressTextViewProgress = (TextView) findViewById(R.id.hideBankProgressTextViewProgress);
        this.hideBankProgressBarMessageTv = (TextView) findViewById(R.id.hideBankProgressBarMessageTv);

    }

    /**
     * Until the help button has been pressed once, the overlay icon is tinted white and slid
     * repeatedly; pressing it stores the seen flag, hides the overlay and opens in-game help with
     * header, ids and building type. Then registers as the invest fragment's observer and draws
     * the gang icon and name from Player.
     */
    private void initUserControls() {
        help_header = getResources().getString(R.string.gang_building_bank_label);
        SharedPreferences prefs = getSharedPreferences("helpPrefs", MODE_PRIVATE);
        final SharedPreferences.Editor prefsEditor = getSharedPreferences("helpPrefs", MODE_PRIVATE).edit();

        // The overlay is hidden when preferences are unavailable or the help key is already stored
        // as true; only a false or missing key shows it.
        if (prefs == null || prefsEditor == null || (prefs.getBoolean(help_rubrique_ID2, false) != false)) {
            HelpButtonMissionOverlay.setVisibility(View.GONE);
        } else {
            HelpButtonMissionOverlay.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

            // Horizontal slide from one own-width left of its position to six own-widths right,
            // with no vertical movement, over 3000 ms, looping forever at constant speed.
            TranslateAnimation anim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 6.0f,
                    TranslateAnimation.ABSOLUTE, 0.0f,
                    TranslateAnimation.ABSOLUTE, 0.0f);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(3000);

            HelpButtonMissionOverlay.startAnimation(anim);
        }

        if (HelpButtonMission != null) {
            HelpButtonMission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HelpButtonMissionOverlay.setVisibility(View.GONE);
                    prefsEditor.putBoolean(help_rubrique_ID2, true);
                    prefsEditor.commit();

                    Intent intent = new Intent(getBaseContext(), HelpInGameAcitivity.class);
                    if (help_header != null) {
                        intent.putExtra("help_header", help_header);
                    }
                    if (help_ingame_IDb != null) {
                        // The help_ingame_IDb value is sent under the "help_ingame_IDa" key.
                        intent.putExtra("help_ingame_IDa", help_ingame_IDb);
                    }
                    if (help_rubrique_ID2 != null) {
                        intent.putExtra("help_rubrique_ID", help_rubrique_ID2);
                    }

                    intent.putExtra("building_type", buildingType);
                    startActivity(intent);
                }
            });
        }

        if (view_investGangBatiment != null) {
            view_investGangBatiment.setObserver(this);
        }

        // Colors may come without a leading "#", which Color.parseColor needs; "ff0000", for
        // example, becomes "#ff0000". A parse error is caught and only the icon is skipped; the
        // name is still set below.
        try {
            String strBorder = Player.getInstance().getGangBordercolor();
            if (!strBorder.contains("#")) {
                strBorder = "#" + strBorder;
            }
            String strColor = Player.getInstance().getGangColor();
            if (!strColor.contains("#")) {
                strColor = "#" + strColor;
            }
            view_gangIcon.setGangDataFromData(Player.getInstance().getGangIcon(),
                    Color.parseColor(strBorder),
                    Color.parseColor(strColor),
                    Player.getInstance().getGangLevel());
        } catch (Exception e) {
            e.printStackTrace();
        }
        txt_gangName.setText(Player.getInstance().getGangName() + " [" + Player.getInstance().getGangTag() + "]");
    }

    /**
     * Renders the cached building for buildingType into every view and rebinds button listeners;
     * runs after each successful fetch and after a level-up. It also drives menu enablement and
     * starts or stops the relocation countdown, so every poll re-evaluates range and timers.
     */
    private void setViewDataFromBuilding() {
        Log.e("RangeCheckIn ", " jj " + checkInRange());
        txt_leaderName.setText(getResources().getString(R.string.chef) + " : " + BuildingManager.getInstance().getGangBuilding(buildingType).getName_leader());

        if (!BuildingManager.getInstance().getGangBuilding(buildingType).isActive()) {
            txt_bankInactive.setVisibility(View.VISIBLE);
        } else {
            txt_bankInactive.setVisibility(View.GONE);
        }
        txt_BuildingLevel.setLevelBuilding(BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentlevel());
        txt_BuildingLevel.initUserControls("bank", false, "2");
        
        //ini banker
        initBanker();
        
        //ini hide bank
        initHideBank();
        
        layoutViewBonusNextLvl.setVisibility(View.VISIBLE);
        // Next-level lines show differences, e.g. 20 max men now and 25 at the next level shows
        // "5".
        txt_BonusMen_NextLvl.setText("" + (BuildingManager.getInstance().getGangBuilding(buildingType).getMaxMennextlvl() - BuildingManager.getInstance().getGangBuilding(buildingType).getMaxMen()));
        txt_BonusDefense_NextLvl.setText("x " + (BuildingManager.getInstance().getGangBuilding(buildingType).getBonusdefensenextlvl() - BuildingManager.getInstance().getGangBuilding(buildingType).getBonusdefense()));
        txt_BonusRange_NextLvl.setText(getString(R.string.cases_ward, (BuildingManager.getInstance().getGangBuilding(buildingType).getBonusrangenextlvl() - BuildingManager.getInstance().getGangBuilding(buildingType).getBonusrange())));
        txt_UltimateBonusBuilding.setTextColor(getResources().getColor(R.color.grey_font));
        imageViewBonusDefense.setVisibility(View.INVISIBLE);
        imageViewBonusIncome.setVisibility(View.VISIBLE);
        txt_BonusMen.setText("" + BuildingManager.getInstance().getGangBuilding(buildingType).getMaxMen());
        txt_BonusDefense.setText("x " + BuildingManager.getInstance().getGangBuilding(buildingType).getBonusdefense());
        txt_BonusRange.setText(getString(R.string.cases_ward, BuildingManager.getInstance().getGangBuilding(buildingType).getBonusrange()));
        btn_locateBuilding.setBackgroundResource(R.drawable.setting_icon);
        // Opens the map on the bank, first finishing any open map instance so only one remains.
        btn_locateBuilding.setOnClickListener(view -> {
            if (CityMapsV2Activity.mActivity != null) {
                CityMapsV2Activity.mActivity.finish();
            }
            Intent intent = new Intent(getApplicationContext(), CityMapsV2Activity.class);
            // Coordinates are cast to int; checkInRange divides the same values by 1E6, so they
            // are in millionths of a degree.
            intent.putExtra("coordlat", (int) (BuildingManager.getInstance().getGangBuilding(buildingType).getLatitude()));
            intent.putExtra("coordlong", (int) (BuildingManager.getInstance().getGangBuilding(buildingType).getLongitude()));
            intent.putExtra("locateplayer", false);
            startActivity(intent);
        });

        Log.e("CheckBankerUser", " h " + Player.getInstance().getIsBanker());
        if (Player.getInstance().getIsBanker()) {
            this.relocateBuildingBtn.setVisibility(View.VISIBLE);
        } else {
            this.relocateBuildingBtn.setVisibility(View.GONE);
        }

        // While the bank is hidden, only the banker and adjoints can open it on the map.
        boolean isBankHidden = DateUtil.isBankHidden(BuildingManager.getInstance().getGangBuilding(buildingType).getStartHideBankDate(), BuildingManager.getInstance().getGangBuilding(buildingType).getEndHideBankDate());
        if (isBankHidden && !Player.getInstance().getIsBanker() && !Player.getInstance().getIsAdjoint()) {
            btn_locateBuilding.setBackgroundResource(R.drawable.setting_icon_disabled);
            btn_locateBuilding.setEnabled(false);
        } else {
            btn_locateBuilding.setBackgroundResource(R.drawable.setting_icon);
            btn_locateBuilding.setEnabled(true);
        }

        // Relocation is enabled only for an active bank.
        if (BuildingManager.getInstance().getGangBuilding(buildingType).isActive()) {
            this.relocateBuildingBtn.setBackgroundResource(R.drawable.setting_icon);
            this.relocateBuildingBtn.setEnabled(true);
            
        } else {
            this.relocateBuildingBtn.setBackgroundResource(R.drawable.setting_icon_disabled);
            this.relocateBuildingBtn.setEnabled(false);
        }

        this.enableMenuOptions();

        // The label is also the state the click handler reads: "relocate" while a pick-up is
        // pending, "pick up" otherwise.
        if (this.getPickUpTimeLeft()) {
            this.txt_relocateBuilding.setText(getString(R.string.relocate));
        } else {
            this.txt_relocateBuilding.setText(getString(R.string.pick_up));
        }

        // During the one-hour relocation wait a one-second tick shows the time left and fills the
        // bar with elapsed seconds, e.g. 40 minutes left gives 3600 − 2400 = 1200 of 3600. When
        // the wait ends the tick hides the bar and stops re-posting.
        if (this.getRelocationTimeLeft()) {
            this.relocateTimerRelativeLayoutProgress.setVisibility(View.VISIBLE);
            this.relocateTimerBarProgress.setObserver(this);

            // Swapping the drawable drops its bounds, so the old bounds are copied first and
            // applied again to keep the bar's size.
            Rect rect = this.relocateTimerBarProgress.getProgressDrawable().copyBounds();
            this.relocateTimerBarProgress.setProgressDrawable(getApplicationContext().getResources().getDrawable(R.drawable.layer_progression_building_gang_dollars));
            relocateTimerBarProgress.getProgressDrawable().setBounds(rect);

            this.relocateTimerBarProgress.setMax((int) (this.TIME_1_HOURS / 1000));
            this.relocateTimerBarProgress.setHasDelay(false);
            this.relocateTimerBarProgress.setAnimate(true);

            this.relocateRunnable = new Runnable() {
                @Override
                public void run() {
                    if (getRelocationTimeLeft()) {
                        relocateTimerRelativeLayoutProgress.setVisibility(View.VISIBLE);
                        relocateTimerText.setText("You can now relocate bank only after " + relocationTimeLeft);
                        relocateHandler.postDelayed(relocateRunnable, 1000);
                        relocateTimerBarProgress.setProgress((int) ((TIME_1_HOURS / 1000) - (relocateTimeDifference / 1000)));
                    } else {
                        relocateTimerRelativeLayoutProgress.setVisibility(View.GONE);
                        relocateHandler.removeCallbacks(relocateRunnable);
                    }
                }
            };
            relocateHandler.postDelayed(this.relocateRunnable, 1000);
        } else {
            this.relocateTimerRelativeLayoutProgress.setVisibility(View.GONE);

            if (this.relocateRunnable != null) {
                relocateHandler.removeCallbacks(relocateRunnable);
            }
        }

        if (BuildingManager.getInstance().getGangBuilding(buildingType).isBankPlaced()) {
            // A building attacked under two hours ago always refuses. With label "relocate", after
            // the one-hour wait, a placed bank opens the map in relocation mode. With label "pick
            // up", after the wait and in range, the server check starts and continues in
            // onRelocateSuccess. Each refusal shows the time text of the last check that ran.
            this.relocateBuildingBtn.setOnClickListener(view -> {
                // getAttackRelocationTimeLeft runs first and sets relocationTimeLeft; if it
                // passes, getRelocationTimeLeft overwrites that text before any later dialog reads
                // it.
                if (!getAttackRelocationTimeLeft()) {
                    if (txt_relocateBuilding.getText().toString().equals(getString(R.string.relocate))) {
                        if (!getRelocationTimeLeft()) {
                            if (BuildingManager.getInstance().getGangBuilding(buildingType).isBankPlaced()) {
                                this.relocateBank();
                            } else {
                                if (CityMapsV2Activity.mActivity != null) {
                                    CityMapsV2Activity.mActivity.finish();
                                }
                                Intent intent = new Intent(getApplicationContext(), CityMapsV2Activity.class);
                                intent.putExtra("coordlat",(int) (BuildingManager.getInstance().getGangBuilding(buildingType).getLatitude()));
                                intent.putExtra("coordlong", (int) (BuildingManager.getInstance().getGangBuilding(buildingType).getLongitude()));
                                intent.putExtra("locateplayer", false);
                                startActivity(intent);
                            }
                        } else {
                            ShowDialogClass.showBankPlaceErrorDialog(this, getString(R.string.cannot_relocate),
                                    getString(R.string.cannot_relocate_msg, relocationTimeLeft));
                        }
                    } else {
                        if (!getRelocationTimeLeft()) {
                            if (this.checkInRange()) {
                                //relocate bank
                                startProgressDialog();
                                RelocateCheckAsyncTask task = new RelocateCheckAsyncTask(this, this.id_building, "" + Player.getInstance().getGangId());
                                task.setListener(this);
                                task.execute();
                            } else {
                                ToastCd toastCd = ToastCd.makeText(this, R.string.tooFar_forAction, ToastCd.OFFSET_Y_LOW);
                                toastCd.show();
                            }
                        } else {
                            ShowDialogClass.showBankPlaceErrorDialog(this, getString(R.string.cannot_relocate),
                                    getString(R.string.cannot_relocate_msg, relocationTimeLeft));
                        }
                    }
                } else {
                    ShowDialogClass.showBankPlaceErrorDialog(this, getString(R.string.cannot_relocate),
                            getString(R.string.cannot_relocate_msg, relocationTimeLeft));
                }
            });
        } else {
            this.relocateBuildingBtn.setBackgroundResource(R.drawable.setting_icon_disabled);
        }

        txt_BuildingLvl.setText("" + BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentlevel());

        SimpleDateFormat dateFormatIngame = new SimpleDateFormat("dd/MM/yyyy");
        txt_BuildingDate.setText(dateFormatIngame.format(BuildingManager.getInstance().getGangBuilding(buildingType).getDatecreation()));

        txt_buildingValueTotalDollars.setText("" + BuildingManager.getInstance().getGangBuilding(buildingType).getTotalInvestedDollars());
        txt_buildingValueTotalIngots.setText("" + BuildingManager.getInstance().getGangBuilding(buildingType).getTotalInvestedIngots());
        txt_buildingValueTotalInterest.setText("" + BuildingManager.getInstance().getGangBuilding(buildingType).getInterest());
        txt_buildingValueMainInvestorDollars.setText(BuildingManager.getInstance().getGangBuilding(buildingType).getName_mainInvestorDollars());
        txt_buildingValueMainInvestorIngots.setText(BuildingManager.getInstance().getGangBuilding(buildingType).getName_mainInvestorIngots());
        txt_menOnBuilding.setText("" + BuildingManager.getInstance().getGangBuilding(buildingType).getCurrent_nbMen());
        txt_menOnBuildingTotal.setText("" + BuildingManager.getInstance().getGangBuilding(buildingType).getTotal_nbMen());
        txt_menOnBuildingLosts.setText("" + BuildingManager.getInstance().getGangBuilding(buildingType).getLost_nbMen());
        goldAmount.setText("" + BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentgots());


        // Extra members come from the constants table key "bankLevelUp" plus the level, e.g. level
        // 3 reads "bankLevelUp3", field "bonusmember"; a non-numeric value makes parseInt throw.
        int extraMembers = 0;
        if (BuildingManager.getInstance().getGangBuilding(buildingType) != null) {
            extraMembers = Integer.parseInt(ConstantsManager.getInstance().getValue("bankLevelUp" + BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentlevel(), "bonusmember"));
        }
        txt_ExtraMembersBuilding.setText("+" + extraMembers);
        // The ultimate bonus always reads level 15's "pi" value and shows it cut to an int with
        // "$/h", e.g. 12.7 becomes "+12$/h".
        double _bonus_building_pi = Double.parseDouble(ConstantsManager.getInstance().getValue("bankLevelUp15", "pi"));

        txt_buildingValue.setText(R.string.gang_building_bank_infos);
        txt_UltimateBonusBuildingLabel.setText(getString(R.string.gang_building_ultimate_bank));
        txt_UltimateBonusBuilding.setText("+" + (int) _bonus_building_pi + "$/h");
        // Opens the map in bank-placement mode ("placeBank" true); initBanker shows this button
        // only to a banker whose bank has a level but is not placed.
        btn_destroyBuilding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CityMapsV2Activity.mActivity != null) {
                    CityMapsV2Activity.mActivity.finish();
                }
                Intent intent = new Intent(getApplicationContext(), CityMapsV2Activity.class);
                intent.putExtra("coordlat", (int) (BuildingManager.getInstance().getGangBuilding(buildingType).getLatitude()));
                intent.putExtra("coordlong", (int) (BuildingManager.getInstance().getGangBuilding(buildingType).getLongitude()));
                intent.putExtra("locateplayer", false);
                intent.putExtra("placeBank", true);
                startActivity(intent);
            }
        });

        setInvestDataFromBuilding();

        onSubscribeSpecialDelivery();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CityMapsV2Activity.PLACE_BANK_ENABLED = false;
        CityMapsV2Activity.RELOCATE_BANK_ENABLED = false;
    }

    /**
     * Relocation controls are for the banker only; the placement button appears only for a banker
     * whose bank is at level 1 or more and not placed. Then fills the tenure bar.
     */
    private void initBanker() {
        Log.e("Bankerhaiyanhi", " k " + Player.getInstance().getIsBanker());
        this.relocateContainer.setVisibility(Player.getInstance().getIsBanker() ? View.VISIBLE : View.GONE);
        if (Player.getInstance().getIsBanker()) {
            if (BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentlevel() > 0 && !BuildingManager.getInstance().getGangBuilding(buildingType).isBankPlaced()) {
                this.btn_destroyBuilding.setVisibility(View.VISIBLE);
            } else {
                this.btn_destroyBuilding.setVisibility(View.GONE);
            }
        } else {
            this.btn_destroyBuilding.setVisibility(View.GONE);
        }

        this.initBankerTimer();
    }
    
    private void initHideBank() {
        this.initHideBankTimer();
    }
    
    /**
     * The hide bar is shown only while the hide period runs and the bank is active; the progress
     * is computed either way.
     */
    private void initHideBankTimer() {
        boolean isVisible = DateUtil.isBankHidden(BuildingManager.getInstance().getGangBuilding(this.buildingType).getStartHideBankDate(), BuildingManager.getInstance().getGangBuilding(this.buildingType).getEndHideBankDate());
        if (isVisible && BuildingManager.getInstance().getGangBuilding(this.buildingType).isActive()) {
            this.progressBarHideBankLayout.setVisibility(View.VISIBLE);
        } else {
            this.progressBarHideBankLayout.setVisibility(View.GONE);
        }

        this.setHideTimeLeftProgress();
    }

    /**
     * The tenure layout ends up hidden in both branches, while the progress is still computed.
     */
    private void initBankerTimer() {
        if (Player.getInstance().getIsLeader()) {
            this.progressBarChangeBankerLayout.setVisibility(View.GONE);
            this.setBankerReassinProgress();
        } else {
            this.progressBarChangeBankerLayout.setVisibility(View.GONE);
        }

        this.setBankerReassinProgress();
    }

    /**
     * Returns seconds from now until the given CET time, negative once it has passed, e.g. an end
     * one minute ahead gives 60; both times are divided by 1000 before subtracting. A null string
     * gives 0, and so does an unparseable one, because the current time is read only after a
     * successful parse, leaving both values at 0.
     */
    private long checkBankerAssignDate(String endBankerTenureDate) {
        if (endBankerTenureDate == null) {
            return 0;
        }
        // The literal CET between date and time is matched as text, and the zone is set to CET so
        // the text is read as CET local time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
        TimeZone tzCET = TimeZone.getTimeZone("CET");
        dateFormat.setTimeZone(tzCET);
        long endstart = 0;
        long mills = 0;
        try {
            endstart = dateFormat.parse(endBankerTenureDate).getTime();
            mills = System.currentTimeMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long secsToCurrentTime = mills / 1000;
        long secsToTournamentEndTime = endstart / 1000;

        java.util.Date dateEndTournament = new java.util.Date();
        dateEndTournament.setTime(secsToTournamentEndTime);
        java.util.Date dateCurrentTime = new java.util.Date();
        dateCurrentTime.setTime(secsToCurrentTime);

        return dateEndTournament.getTime() - dateCurrentTime.getTime();
    }

    /**
     * Two scales: short hides use a 600-second bar with the remaining "mm:ss"; longer hides use a
     * 1,209,600-second bar with "remaining / total". Progress is elapsed time, max minus
     * remaining, e.g. 240 seconds left in a short hide gives 360 of 600 and "04:00".
     */
    private void setHideTimeLeftProgress() {
        String startHideBankDate = BuildingManager.getInstance().getGangBuilding(this.buildingType).getStartHideBankDate();
        String endHideBankDate = BuildingManager.getInstance().getGangBuilding(this.buildingType).getEndHideBankDate();

        if (this.isBankHiddenFor10Min(startHideBankDate, endHideBankDate)) {
            int _maxVal = TIME_10_MIN / MILLISECONDS_PER_SECOND;
            // Seconds left until the hide end; once passed it is negative and timeFormat shows
            // "00:00".
            int _progressVal = (int) checkBankerAssignDate(endHideBankDate);
            int _diff = _maxVal - _progressVal;
            this.hideBankProgressBarProgress.setMax(_maxVal);
            this.hideBankProgressBarProgress.setProgress(_diff);
            
            String _progressString = this.timeFormat(_progressVal);
            this.hideBankProgressBarMessageTv.setText(getString(R.string.hide_bank_msg, "minutes"));
            this.hideBankProgressTextViewProgress.setText(_progressString);
        } else {
            // The seconds constant is used as is, so the bar has 1,209,600 one-second steps.
            int _maxVal = (int)TIME_14_DAYS;
            int _progressVal = (int) checkBankerAssignDate(endHideBankDate);
            int _diff = _maxVal - _progressVal;
            this.hideBankProgressBarProgress.setMax(_maxVal);
            this.hideBankProgressBarProgress.setProgress(_diff);
            
            String _progressString = this.timeFormat(_progressVal);
            this.hideBankProgressBarMessageTv.setText(getString(R.string.hide_bank_msg, "days"));

            String finalString = _progressString + " / " + this.timeFormat((int)_maxVal);
            this.hideBankProgressTextViewProgress.setText(finalString);
        }
    }
    
    /**
     * True when the hide span in milliseconds divided by 60 is at most 48000, that is, a span up
     * to 2,880,000 ms. An unparseable end date gives a negative span and true; an unparseable
     * start gives a huge span and false.
     */
    private boolean isBankHiddenFor10Min(String startHideBankDate, String endHideBankDate) {
        long startDate = this.formatDate(startHideBankDate);
        long endDate = this.formatDate(endHideBankDate);
        
        long diff = (endDate - startDate) / 60;
        
        return diff <= 48000;
    }

    /**
     * Parses without setting a time zone, so the device zone applies; isBankHiddenFor10Min only
     * subtracts two such values, so the zone cancels out. Returns 0 on a parse failure.
     */
    private long formatDate(String dateStr) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("mm"); 
        SimpleDateFormat dateFormat3 = new SimpleDateFormat("HH"); 

        Long endstart = 0L;
        try {
            Date _date = dateFormat.parse(dateStr);
            endstart = _date.getTime();
            
            dateFormat2.format(_date);
            dateFormat3.format(_date);
            
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        if (endstart != 0) {
            return endstart;
        }
        
        return 0;
    }

    /**
     * True while the building's relocate end date lies ahead of now; callers treat that as a
     * pick-up in progress. Also writes relocationTimeLeft as unpadded h:m:s with whole days
     * dropped, e.g. 3,725,000 ms gives "1:2:5" and 26 hours gives "2:0:0".
     */
    private boolean getPickUpTimeLeft() {
        String relocateEndDate = BuildingManager.getInstance().getGangBuilding(this.buildingType).getRelocateenddate();
        Log.e("PickUpTimeLeft", " l  " + relocateEndDate);
        long secsToTournamentEndTime = DateUtil.calculateDate(relocateEndDate);
        long mills = System.currentTimeMillis();
        java.util.Date dateEndTournament = new java.util.Date();
        dateEndTournament.setTime(secsToTournamentEndTime);
        java.util.Date dateCurrentTime = new java.util.Date();
        dateCurrentTime.setTime(mills);

        long diff = dateEndTournament.getTime() - dateCurrentTime.getTime();
        long seconds = diff / 1000 % 60;
        long minutes = diff / (60 * 1000) % 60;
        long hours = diff / (60 * 60 * 1000) % 24;
        String timeToEndTournament = "" + hours + ":" + minutes + ":" + seconds;

        this.relocationTimeLeft = timeToEndTournament;

        if (diff > 0) {
            return true;
        }
        return false;
    }

    /**
     * One-hour wait from the bank relocation date: remaining = 3,600,000 − (now − date). Relocated
     * 20 minutes ago gives 2,400,000 ms, text "0:40:0" and true. Also stores the remaining ms for
     * the bar; any exception leaves 0, which reads as no wait.
     */
    private boolean getRelocationTimeLeft() {
        long timeDifference = 0;
        try {
            String relocateDate = BuildingManager.getInstance().getGangBuilding(this.buildingType).getBankRelocationDate();
            Log.e("Locaooaoao", " l  " + relocateDate);
            long secsToTournamentEndTime = DateUtil.calculateDate(relocateDate);
            long mills = System.currentTimeMillis();
            java.util.Date dateEndTournament = new java.util.Date();
            dateEndTournament.setTime(secsToTournamentEndTime);
            java.util.Date dateCurrentTime = new java.util.Date();
            dateCurrentTime.setTime(mills);

            // Positive when the relocation date is in the past; subtracting it from one hour turns
            // elapsed time into time left.
            timeDifference = dateCurrentTime.getTime() - dateEndTournament.getTime();
            timeDifference = TIME_1_HOURS - timeDifference;
            this.relocateTimeDifference = timeDifference;

            long seconds = timeDifference / 1000 % 60;
            long minutes = timeDifference / (60 * 1000) % 60;
            long hours = timeDifference / (60 * 60 * 1000) % 24;
            String timeToEndTournament = "" + hours + ":" + minutes + ":" + seconds;

            this.relocationTimeLeft = timeToEndTournament;

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (timeDifference > 0) {
            return true;
        }
        return false;
    }

    /**
     * Same pattern with a two-hour window from the building's attack date: true while under two
     * hours have passed, e.g. attacked 30 minutes ago leaves 5,400,000 ms and "1:30:0".
     */
    private boolean getAttackRelocationTimeLeft() {
        String attackRelocationDate = BuildingManager.getInstance().getGangBuilding(this.buildingType).getBuildingAttackDate();
        long secsToTournamentEndTime = DateUtil.calculateDate(attackRelocationDate);
        long mills = System.currentTimeMillis();
        java.util.Date dateEndTournament = new java.util.Date();
        dateEndTournament.setTime(secsToTournamentEndTime);
        java.util.Date dateCurrentTime = new java.util.Date();
        dateCurrentTime.setTime(mills);

        long timeDifference = dateCurrentTime.getTime() - dateEndTournament.getTime();
        timeDifference = TIME_2_HOUR - timeDifference;

        long seconds = timeDifference / 1000 % 60;
        long minutes = timeDifference / (60 * 1000) % 60;
        long hours = timeDifference / (60 * 60 * 1000) % 24;
        String timeToEndTournament = "" + hours + ":" + minutes + ":" + seconds;

        this.relocationTimeLeft = timeToEndTournament;

        if (timeDifference > 0) {
            return true;
        }
        return false;
    }

    /**
     * checkBankerAssignDate gives seconds from now to the assignment date, negative in the past;
     * _progressVal is 7,776,000 minus that, and the bar shows max minus _progressVal, which equals
     * those returned seconds. A null date gives 0, so the bar is empty and both sides of the text
     * show the full period.
     */
    private void setBankerReassinProgress() {
        String startBankerAssignDate = Player.getInstance().getDateBankerAssigned();
        int _maxVal = (int) this.TIME_3_MONTHS;
        int _progressVal = (int) (this.TIME_3_MONTHS - checkBankerAssignDate(startBankerAssignDate));
        this.missionProgressProgressBarProgress.setMax(_maxVal);
        this.missionProgressProgressBarProgress.setProgress(_maxVal - _progressVal);

        String finalString = timeFormat((int) _progressVal) + " / " + timeFormat((int) _maxVal);
        this.missionProgressTextViewProgress.setText(finalString);
    }

    /**
     * Seconds to text: under an hour "mm:ss", under a day "hh:mm:ss", otherwise only the whole day
     * count plus the days string. E.g. 125 gives "02:05", 3725 gives "01:02:05", 90000 gives "1"
     * plus the days label. Zero or less gives "00:00".
     */
    public String timeFormat(long secondsA) {
        if (secondsA <= 0) {
            return "00:00";
        }
        // Each unit is peeled off in turn, e.g. 90061 seconds gives 1 day, 1 hour, 1 minute, 1
        // second, shown as the day count only.
        int days = (int) (secondsA / 3600 / 24);
        secondsA -= days * 60 * 60 * 24;
        int hours = (int) (secondsA / 3600);
        secondsA -= hours * 60 * 60;
        int minutes = (int) (secondsA / 60);
        long seconds = secondsA - minutes * 60;

        if (days != 0) {
            return String.valueOf(days) + getString(R.string.days);
        } else if (days == 0 && hours == 0) {
            return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        } else if (days == 0) {
            return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        } else {
            return String.valueOf(days) + getString(R.string.days) + " " + String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        }
    }

    private void setInvestDataFromBuilding() {
        view_investGangBatiment.setData(buildingType);
    }

    @Override
    public void onGangBatimentFound() {
        if (pDialog != null && pDialog.isShowing()) {
            // Any exception from dismiss is ignored so the rendering below still runs.
            try {
                pDialog.dismiss();
            } catch (Exception e) {
            }
        }
        if (!this.isFinishing()) {
            setViewDataFromBuilding();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onGangBatimentNotFound() {
        if (pDialog != null && pDialog.isShowing()) {
            try {
                pDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDontHideBank() {

    }

    @Override
    public void onInvestDone(int typeInvest) {
    }

    @Override
    public void onBuildingLevelUp() {
        GangBatimentCd currentBuilding = BuildingManager.getInstance().getGangBuilding(buildingType);

        currentBuilding.setCurrentinvestissement(0);
        currentBuilding.setDatebegin(new Date());
        currentBuilding.setDateend(new Date());
        BuildingManager.getInstance().addGangBuildings(currentBuilding);

        setViewDataFromBuilding();
    }

    @Override
    public void onNoPlayerFound() {
    }

    @Override
    public void onPlayerFound(DataPlayerCD dataPlayerCd, List<BadgesCd> badgesCdList) {

    }

    /**
     * Handles the satellite service's "sendData" broadcasts: "numberSat" and a "statusGPS" ordinal
     * into StatusGPS, both defaulting to 0. While analysing, the client is disconnected; real GPS
     * stops the service and resumes location, directly through onConnected if connected, else by
     * reconnecting; fake GPS stops the service and disconnects, so no location is requested.
     */
    private class RefreshBroadcastReceiverServiceAntiFakeGps extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            numberOfSat = intent.getIntExtra("numberSat", 0);
            lastStatusGPS = StatusGPS.values()[intent.getIntExtra("statusGPS", 0)];

            switch (lastStatusGPS) {
                case beingAnalyzed:
                    if (googleServiceConnected) {
                        mGoogleApiClient.disconnect();
                    }
                    break;
                case isRealGPS:
                    StopServiceAntiFakeGPS();
                    if (mGoogleApiClient.isConnected()) {
                        onConnected(null);
                    } else if (googleServiceConnected) {
                        mGoogleApiClient.connect();
                    }
                    break;
                case isFakeGPS:
                    StopServiceAntiFakeGPS();
                    if (googleServiceConnected) {
                        mGoogleApiClient.disconnect();
                    }
                    break;
            }
        }
    }

    /**
     * The player's position in millionths of a degree and the bank's coordinates are converted to
     * degrees and passed, with the player's radius and an area height looked up from the player's
     * whole-degree latitude (45.78 becomes 45), to SquareUtilsV2.isReachable.
     */
    private boolean checkInRange() {
        GeoPointV2 locationPlayer = Player.getInstance().getPlayerPosition();

        int areaHeight = MapUtilsV2.getAreaHeight((long) (Player.getInstance().getPlayerPosition().getLatitudeE6() / 1E6));

        boolean result = SquareUtilsV2.isReachable(Player.getInstance().getRadius(),
            areaHeight,
            new LatLng(
                    locationPlayer.getLatitudeE6() / 1E6,
                    locationPlayer.getLongitudeE6() / 1E6),
            BuildingManager.getInstance().getGangBuilding(buildingType).getLatitude() / 1E6,
            BuildingManager.getInstance().getGangBuilding(buildingType).getLongitude() / 1E6
        );

        Log.e("checkValueCLick", " k k  " + result);

        return result;
    }

    @Override
    public void onConfirm() {
        startProgressDialog();
        RelocatePickUpAsyncTask task = new RelocatePickUpAsyncTask(this, this.id_building, "" + Player.getInstance().getGangId());
        task.setListener(this);
        task.execute();
    }
    
    private void relocateBank() {
        if (CityMapsV2Activity.mActivity != null) {
            CityMapsV2Activity.mActivity.finish();
        }
        Intent intent = new Intent(getApplicationContext(), CityMapsV2Activity.class);
        intent.putExtra("coordlat", (int) (BuildingManager.getInstance().getGangBuilding(buildingType).getLatitude()));
        intent.putExtra("coordlong", (int) (BuildingManager.getInstance().getGangBuilding(buildingType).getLongitude()));
        intent.putExtra("locateplayer", false);
        intent.putExtra("relocateBank", true);
        startActivity(intent);
    }

    @Override
    public void onHideBank() {
        if (BuildingManager.getInstance().getGangBuilding(buildingType).getTotalInvestedIngots() > 1000) {
            HideBankAsyncTask task = new HideBankAsyncTask(this.getBaseContext(), Player.getInstance().getGangId(), BuildingManager.getInstance().getGangBuilding(buildingType).getId_building());
            task.setListener(this);
            task.execute();

            this.startProgressDialog();
        } else {
            this.openPurchaseIgnotsActivity();
        }
    }

    private void openPurchaseIgnotsActivity() {
        Intent intent = new Intent(getApplicationContext(), PurchaseIngotsActivity.class);
        startActivity(intent);
    }

    /**
     * Each call creates a new dialog; stopProgessDialog dismisses only the latest one held in
     * mProgressDialog.
     */
    void startProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.chargement_player));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    void stopProgessDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBankHideSuccess() {
        this.stopProgessDialog();
        Toast.makeText(this, getString(R.string.bank_hide_success), Toast.LENGTH_SHORT).show();
        
        this.refreshView();
    }

    @Override
    public void onBankHideFailure(String errorDesc) {
        this.stopProgessDialog();
        
        // The server's error text is compared with the localized not-enough-ingots string; on a
        // match the purchase screen opens instead of an error toast.
        if (errorDesc.equals(getString(R.string.not_enough_ignots))) {
            this.openPurchaseIgnotsActivity();
        } else {
            this.showErrorToast(errorDesc);
        }
    }
    
    private void showErrorToast(String desc) {
        this.getResources();
        Toast.makeText(this, "Error: " + desc, Toast.LENGTH_LONG).show();
    }

    /**
     * Tab 0 is status and tab 1 history, matching the positions given to addTab in onCreate.
     */
    class MyTabListener implements ActionBar.TabListener {
        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction arg1) {
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction arg1) {
            displayTab(tab.getPosition());
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction arg1) {
        }
    }

    /**
     * Tab 0 shows the building panel and help; tab 1 shows the history list, fetched on first
     * selection only, and hides both help icons.
     */
    private void displayTab(int index) {
        if (index == 0) {
            layout_gang_batiment_container.setVisibility(View.VISIBLE);
            layout_news_batiment_container.setVisibility(View.GONE);
            HelpButtonMission.setVisibility(View.VISIBLE);
        } else if (index == 1) {
            if (lst_newsFeed == null && id_building != "") {
                GetNewsFeedAsyncTask getNewsFeed = new GetNewsFeedAsyncTask(getApplicationContext(), this);
                getNewsFeed.execute(id_building);
            }
            layout_gang_batiment_container.setVisibility(View.GONE);
            layout_news_batiment_container.setVisibility(View.VISIBLE);
            HelpButtonMission.setVisibility(View.GONE);
            HelpButtonMissionOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNewsFeedFound(ArrayList<NewsFeedCd> lstNewsFeedCds) {
        lst_newsFeed = lstNewsFeedCds;
        newsfeed_adapter = new GangBatimentNewsFeedAdapter(getApplicationContext(), lst_newsFeed.size());
        newsfeed_adapter.addAll(lst_newsFeed);
        layout_news_batiment_container.setAdapter(newsfeed_adapter);
        layout_news_batiment_container.setSelection(lst_newsFeed.size() - 2);
    }

    @Override
    public void onNewsFeedNotFound() {
        ToastCd toastCd = ToastCd.makeText(getBaseContext(), R.string.une_erreur_s_est_produite, Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW);
        toastCd.show();
    }

    /**
     * Starts location for a resume: new provider and broadcast manager, client connect, anti-fake
     * check, then records whether the client reports connected at that moment.
     */
    private void ActivateGPS() {
        this.locationProvider = new LocationProvider();
        this.locationBroadcastManager = new LocationBroadcastManager(this.getApplicationContext());
        mGoogleApiClient.connect();
        StartServiceAntiFakeGPS();
        OnResumeLocation();
    }

    /**
     * Builds the Google API client with this activity as connection and failure listener and
     * connects at once; the fused client and request are prepared here, while updates start only
     * in onConnected.
     */
    private void OnCreateLocation() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
        mLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mUpdatesRequested = false;

        InitLocationRequest();
    }

    /**
     * Boost preference on gives a 1000 ms interval with a 500 ms fastest; off gives 5000 and 1000
     * ms. Read once, at creation.
     */
    private void InitLocationRequest() {
        if (mLocationRequest != null) mLocationRequest = null;
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(SharesPrefHelper.getisBoostLocalisation(this) ? 1000 : UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(SharesPrefHelper.getisBoostLocalisation(this) ? 500 : FASTEST_INTERVAL);
    }

    /**
     * At debug level 2 the satellite service decides real or fake GPS through the receiver.
     * Otherwise the status is set at once: a real device counts as real GPS, an emulator only for
     * a developer account.
     */
    private void StartServiceAntiFakeGPS() {
        Log.v("ServiceSat", "StartServiceGPS");
        if (Player.getInstance().getLevelDebug() == 2) {
            startService(new Intent(GangBatimentBankActivity.this, ServiceSat.class));
            if (thisBroadCastReceiver == null) {
                thisBroadCastReceiver = new RefreshBroadcastReceiverServiceAntiFakeGps();
                registerReceiver(thisBroadCastReceiver, new IntentFilter("sendData"));
            }
        } else {
            if (AntiCheatPositionHelper.isEmulator()) {
                if (Player.getInstance().isADev()) {
                    lastStatusGPS = StatusGPS.isRealGPS;
                } else {
                    lastStatusGPS = StatusGPS.isFakeGPS;
                }
            } else {
                lastStatusGPS = StatusGPS.isRealGPS;
            }
        }
    }

    /**
     * Only debug level 2 started the service and receiver, so only then is there anything to stop.
     */
    private void StopServiceAntiFakeGPS() {
        Log.v("ServiceSat", "StopServiceGPS");
        if (Player.getInstance().getLevelDebug() == 2) {
            if (thisBroadCastReceiver != null) {
                unregisterReceiver(thisBroadCastReceiver);
                thisBroadCastReceiver = null;
            }
            stopService(new Intent(GangBatimentBankActivity.this, ServiceSat.class));
        }
    }

    private void OnResumeLocation() {
        googleServiceConnected = servicesConnected();
    }

    private boolean servicesConnected() {
        return mGoogleApiClient.isConnected();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        Log.v("Location", "lat " + this.location.getLatitude() + " lon " + this.location.getLongitude());
        Bundle locationBundle = this.location.getExtras();
        if (locationBundle != null) {
            int numSat = locationBundle.getInt("satellites");
            Log.e(TAG, "onLocationChanged : nb sat " + numSat);
        }
        if (!locationInitialised) {
            initwithLocation(this.location);
        }
        gotLocation(location);
    }

    /**
     * A null location, or a stored player position equal to one fixed coordinate pair, counts as
     * no fix: the flag stays false and a waiting screen opens if network location is on and none
     * is showing. Otherwise the waiting screen closes and the location becomes the player's
     * position.
     */
    private void initwithLocation(Location location) {
        if (location == null || (Player.getInstance().getLatPos() == 45.780394 && Player.getInstance().getLongPos() == 4.851705)) {
            if (location != null) {
                Log.v("Location", "lat " + location.getLatitude() + " lon " + location.getLongitude());
            }
            locationInitialised = false;
                if (WaitingActivity.thisActivity == null) {
                    if (AndroidSystemHelper.isLocationNetworkActive(getApplicationContext())) {
                        ShowDialogClass.showWaitingGen(getBaseContext(), getString(R.string.location_encours), getString(R.string.g_olocalisation_impossible));
                    }
                }
        } else {
            if (WaitingActivity.thisActivity != null) {
                WaitingActivity.thisActivity.finish();
                WaitingActivity.thisActivity = null;
            }
            locationInitialised = true;
            Log.v("Location", "lat " + location.getLatitude() + " lon " + location.getLongitude());
            Player.getInstance().setLatPos(location.getLatitude());
            Player.getInstance().setLongPos(location.getLongitude());
            playerGeoPoint = new GeoPointV2(location.getLatitude(), location.getLongitude());
            Player.getInstance().setPlayerPosition(playerGeoPoint);
        }
    }

    /**
     * Stores the fix on the shared Player, lets the invest fragment recheck proximity and hands a
     * copy of the location to the broadcast manager; an error while updating Player is logged and
     * the broadcast still happens. Needs ActivateGPS to have created locationBroadcastManager.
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

                this.view_investGangBatiment.testProximity();

            } catch (Exception e) {
                Log.e(TAG, "Exception player.setPlayerGeoPoint", e);
            }
            Log.d(TAG, "location " + location.getLatitude() + " " + location.getLongitude());
            locationBroadcastManager.setLocation(new Location(location));
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "no resolution is available : code error = " + result.getErrorCode());
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (this.locationProvider != null) {
            this.locationProvider.initContext(this);
        }
        if (LocationHelper.AlertGeolocalisationImpossibleIfNecessary(this, true)) {
            if (lastStatusGPS == StatusGPS.isRealGPS) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mLocationClient.getLastLocation().addOnSuccessListener(location -> {
                    lastLocation = location;
                    if (location != null) {
                        // location and lastLocation are the same object, so both setters change
                        // one Location.
                        location.setLatitude(Player.getInstance().getLatPos());
                        lastLocation.setLongitude(Player.getInstance().getLongPos());
                    }
                    mLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.getMainLooper());
                    initwithLocation(lastLocation);
                    locationBroadcastManager.init(lastLocation);
                });
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onStop() {
        super.onStop();
        BeforeOnStopLocation();
        StopServiceAntiFakeGPS();
    }

    private void BeforeOnStopLocation() {
        if (mLocationClient == null) {
            return;
        }
        // Updates are removed only while the client is connected; disconnect runs either way.
        if (mGoogleApiClient.isConnected()) {
            mLocationClient.removeLocationUpdates(locationCallback);
        }
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onSubscribeSpecialDelivery() {
        if (BuildingManager.getInstance().HasSpecialDelivery()) {
            layout_specialDelivery.setVisibility(View.VISIBLE);
            if (timer == null) {
                if (task != null) {
                    task.cancel();
                    task = null;
                }
                task = getTask();
                timer = new Timer();
                timer.scheduleAtFixedRate(task, 0, 1000);
            }
        }
    }

    /**
     * Timer ticks run on a background thread, so the work is posted to MainActivity's UI thread;
     * if that activity is gone the tick does nothing. When the time left reaches 0 or below, task
     * and timer are cancelled, the banner hidden and the invest data reloaded.
     */
    private TimerTask getTask() {
        return new TimerTask() {
            @Override
            public void run() {
                if (MainActivity.thisActivity != null) {
                    MainActivity.thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (view_investGangBatiment != null) {
                                txt_specialDelivery.setText(view_investGangBatiment.timeFormat(BuildingManager.getInstance().getTimeSpecialDevivery()));
                            }
                            if (BuildingManager.getInstance().getTimeSpecialDevivery() <= 0) {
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
            }
        };
    }

    @Override
    public void onDetachedFromWindow() {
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

    @Override
    public void onRelocateSuccess(Boolean b, String bankId) {
        this.stopProgessDialog();

        if (b) {
            ShowDialogClass.showCreateBankDialog(this, this, getString(R.string.pick_up), getString(R.string.relocating_bank_msg, bankId));
        }
    }

    @Override
    public void onRelocateFailed(String error) {
        this.stopProgessDialog();

        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRelocatePickUpSuccess() {
        this.stopProgessDialog();
        this.txt_relocateBuilding.setText(getString(R.string.relocate));
        
        this.refreshView();
    }

    @Override
    public void onRelocatePickUpFailed() {
        this.stopProgessDialog();
    }

    @Override
    public void onAnimationFinish() {

    }

    @Override
    public void onCancel() {

    }

    /**
     * Static, so the last fix is reachable without an instance; written by initwithLocation and
     * gotLocation.
     */
    public static GeoPointV2 playerGeoPoint = null;
}
