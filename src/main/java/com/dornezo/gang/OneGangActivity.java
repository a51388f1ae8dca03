/*
 * Displays one gang's page in a fragment. refreshGang fetches the gang, its member rows, its
 * square count and its invitation count through RequestOneGangAsyncTask. onGangFound stores them
 * and has end() fill the header, level progress, relation label and member list. A three-page
 * ViewFlipper browses the mansion, casino and bank: updateFlipperView turns the shown page into
 * buildingType, and setViewDataFromBuilding reads that value when it fills the page from
 * BuildingManager after a 200 ms delay. Comparing gang_id with the Player singleton's gang id
 * picks the own-gang controls or the other-gang spying view, while location callbacks keep
 * Player's position current and AsyncTasks send leave and trahison requests.
 */
package com.dornezo.gang;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dornezo.ConstantsManager;
import com.dornezo.Data;
import com.dornezo.JSONParser;
import com.dornezo.LocationBroadcastManager;
import com.dornezo.LocationProvider;
import com.dornezo.MainActivity;
import com.dornezo.MergeGangActivity;
import com.dornezo.Player;
import com.dornezo.ResearchActivity;
import com.dornezo.batiments.BuildingManager;
import com.dornezo.batiments.GangBatimentActivity;
import com.dornezo.batiments.GangBatimentBankActivity;
import com.dornezo.batiments.IconGangBuilding;
import com.dornezo.batiments.InvestGangBatiment;
import com.dornezo.compte.CompteActivity;
import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.dialog.WaitingActivity;
import com.dornezo.enums.StatusGPS;
import com.dornezo.help.HelpInGameAcitivity;
import com.dornezo.helpers.AndroidSystemHelper;
import com.dornezo.helpers.AntiCheatPositionHelper;
import com.dornezo.helpers.LocationHelper;
import com.dornezo.helpers.SharesPrefHelper;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.mapv2.GeoPointV2;
import com.dornezo.miniTutorial.MiniTutorialManager;
import com.dornezo.miniTutorial.StepGangInvitation;
import com.dornezo.model.ImageBundle;
import com.dornezo.services.ServiceSat;
import com.dornezo.social.FriendlistFbActivity1;
import com.dornezo.tasks.GetPlayerAsyncTask;
import com.dornezo.tasks.JSonConstants;
import com.dornezo.tasks.RequestOneGangAsyncTask;
import com.dornezo.tutorial.TutorialManager;
import com.dornezo.typesCD.BadgesCd;
import com.dornezo.typesCD.DataPlayerCD;
import com.dornezo.typesCD.GangBatimentCd;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.ui.adapters.PlayerOneGangAdapter;
import com.dornezo.ui.views.IconeGangImageView;
import com.dornezo.ui.views.ProgressionGangView;
import com.dornezo.utils.CalculeDistance;
import com.dornezo.utils.DateUtil;
import com.dornezo.utils.SquareSQL;
import com.dornezo.utils.Utility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lanretro.dornezo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listener interfaces let the gang request task, the investment child fragment, Play services
 * and the player request task call back into this fragment. The two player callbacks at the end
 * are empty, so only the gang, location and building callbacks change the screen.
 */
public class OneGangActivity extends Fragment implements RequestOneGangAsyncTask.RequestOneGangListener, InvestGangBatiment.InvestissorObserver,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, GetPlayerAsyncTask.GetPlayerInterface {
    /**
     * Static, so every instance shares it. clearExtraGangId sets it, and onResume then reloads the
     * building page for the player's own gang before refreshing, clearing the flag at the end of
     * that same onResume.
     */
    public static boolean NEED_UPDATE = false;
    public String TAG = OneGangActivity.class.getSimpleName();
    public static String EXTRA_GANG_ID = "gang_id";
    /**
     * Key of the boolean extra that afficheInvitationsTrahison sets to true. seeGangJoinRequest
     * and voirInvitation open the same ManageInvitationFragmentManager screen without it.
     */
    public static final String EXTRA_TRAHISON = "trahison";
    /**
     * Selects the trahison variant. It is passed to RequestOneGangAsyncTask and picks the leave
     * endpoint in JSONRequestLeaveGang. When true, it also makes end() copy the member count into
     * nbMembres, which lancerTrahison needs to be at least 2.
     */
    public boolean is_trahison = false;
    /**
     * True after setExtraGangId. It keeps onActivityCreated from replacing gang_id with the
     * player's own gang id, so an id set before the view is built survives initialisation.
     */
    private boolean is_autre_gang = false;

    private Boolean hasTrahisonInvitations = false;
    /**
     * Pending join requests reported by onGangFound. end() shows the invitation warning when this
     * is above zero, and nbInvitationGang exposes it.
     */
    private int nbDemandes = 0;
    /**
     * Id of the gang on screen. Many branches compare it with Player's gang id to choose own-gang
     * or other-gang behaviour, so it must be settled before onResume and refreshGang run.
     */
    private int gang_id = 0;
    /**
     * Member count used by lancerTrahison and getNbJoueurtrahison. end() updates it only while
     * is_trahison is true, so on other pages it keeps its starting value of 0.
     */
    private int nbMembres = 0;
    /**
     * Gang returned by the last onGangFound, and null until then. afficheOption dereferences it,
     * so that entry needs a finished load.
     */
    private GangCdV2 gangClass = null;

    /**
     * Member rows from the gang request, one map per member, read here through the keys coordlat,
     * coordlong (integer micro-degrees as text), datelastmove and id. end() adds distance and time
     * keys to these same maps before handing them to the adapter.
     */
    private ArrayList<HashMap<String, String>> pseudoList = null;
    private Button buttonFb = null;
    private ScrollView scrollView = null;
    /**
     * Parser for member move dates, created in onActivityCreated. It expects year-month-day, then
     * the literal letters CET, then hour:minute:second, and reads the result in the CET zone.
     */
    private SimpleDateFormat formatServer = null;
    /**
     * Scratch value reused for each member in end(). It is reset to null at every row, so one
     * member's date cannot carry over to the next row.
     */
    private Date dateMessageParsed;
    /**
     * Square count as text from onGangFound. end() parses it with Long.parseLong, so a non-numeric
     * value throws there, and onGangFound's try catches it.
     */
    private String nbSquaresLoc;

    private ImageView HelpButtonMission = null;
    private ImageView HelpButtonMissionOverlay = null;

    private String help_header = null;

    /**
     * Help ids, one ingame/rubrique pair per building: IDa with rubrique_ID for the mansion, IDb
     * with ID2 for the casino, and IDc with ID3 for the bank. The three rubrique ids are also the
     * keys in the helpPrefs preferences that keep the help overlay animating until help has been
     * opened.
     */
    private String help_ingame_IDa = "help_gang_building";
    private String help_rubrique_ID = "help_gang_building";
    private String help_ingame_IDb = "help_gang_casino";
    private String help_rubrique_ID2 = "help_gang_casino";
    private String help_ingame_IDc = "help_gang_bank";
    private String help_rubrique_ID3 = "help_gang_bank";

    private RelativeLayout layout_mansionLabel = null;
    private LinearLayout layout_gangbuildingglobal = null;
    private TextView txt_titlebuilding_label = null;
    private IconGangBuilding txt_BuildingLevel_mansion = null;
    private IconGangBuilding txt_BuildingLevel_casino = null;
    private IconGangBuilding txt_BuildingLevel_bank = null;

    private ViewFlipper gangBuildingViewflipper = null;
    private ImageView page_selection1 = null;
    private ImageView page_selection2 = null;
    private ImageView page_selection3 = null;
    private ImageView buttonLeftViewflipper = null;
    private ImageView buttonRightViewflipper = null;

    private TextView txt_BonusMen_mansion = null;
    private TextView txt_BonusDefense_mansion = null;
    private TextView txt_BonusRange_mansion = null;

    private TextView txt_BonusMen_casino = null;
    private TextView txt_BonusIncome_casino = null;
    private TextView txt_BonusRange_casino = null;

    private TextView txt_BonusMen_bank = null;
    private TextView txt_BonusIncome_bank = null;
    private TextView txt_BonusRange_bank = null;

    private RelativeLayout layout_spyingGang_global = null;
    private InvestGangBatiment view_investGangBatiment = null;
    private TextView txt_InvestEnableDescription = null;

    private TextView txt_spyingGang_rank = null;
    private TextView txt_spyingGang_name = null;
    private TextView txt_spyingGang_label = null;
    private TextView txt_spyingGang_date = null;
    private Button btn_locateBuilding = null;

    private RelativeLayout layout_specialDelivery = null;
    private TextView txt_specialDelivery = null;

    /**
     * Countdown task for the special delivery, paired with timer. Both are cancelled when the
     * countdown reaches zero and in onDetach.
     */
    private TimerTask task = null;
    /**
     * Building on the flipper's current page: page 0 is mansion, 1 casino, 2 bank. It is written
     * only by updateFlipperView and read by setViewDataFromBuilding, the help button,
     * checkIfBankShouldShowOrNot and onBuildingLevelUp. It stays empty until the first
     * updateFlipperView.
     */
    private String buildingType = "";
    /**
     * Set by onResume when the own gang's page cannot use location or a mock location is reported.
     * While it is true, the flipper arrows and onGangFound skip setViewDataFromBuilding, so the
     * building page keeps its earlier content.
     */
    private boolean desactivate_building_functionality = false;

    /**
     * Satellite count from the last ServiceSat broadcast; -1 until one arrives.
     */
    int numberOfSat = -1;
    /**
     * GPS verdict; onConnected requests fixes only when it is isRealGPS. Outside debug level 2,
     * StartServiceAntiFakeGPS sets it directly; otherwise the service broadcast receiver sets it.
     */
    StatusGPS lastStatusGPS = StatusGPS.beingAnalyzed;
    /**
     * Receiver for the service's sendData broadcasts. It is registered once while the debug level
     * is 2, then unregistered and nulled by StopServiceAntiFakeGPS.
     */
    RefreshBroadcastReceiverServiceAntiFakeGps thisBroadCastReceiver;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated here, but views are looked up later in onActivityCreated through
        // the activity. OnCreateLocation runs now because the client builder and the fused client
        // need the attached activity that getActivity returns at this stage.
        View onCreateView = inflater.inflate(R.layout.activity_one_gang, container, false);
        Log.e("OnCreateCalled", "hua");
        OnCreateLocation();
        return onCreateView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listens for local Update broadcasts, on which mMessageReceiver calls refreshGang.
        // Registering here and unregistering in onDestroyView ties the receiver to the view's
        // lifetime, so no refresh is triggered while the views are gone.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Update");
        FragmentActivity activity = getActivity();
        if(activity != null)
            LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("OnDestroyMeAaya", " view  ");
        // Uses the same LocalBroadcastManager instance as onViewCreated, so the receiver
        // registered there is the one removed.
        FragmentActivity activity = getActivity();
        if(activity != null)
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);
    }
    /**
     * Switches the page to another gang. The id string must be numeric, or Integer.parseInt throws
     * NumberFormatException. When called before onActivityCreated, the id survives initialisation;
     * a later call takes effect at the next refreshGang.
     */
    public void setExtraGangId(String id) {
        gang_id = Integer.parseInt(id);
        is_autre_gang = true;
    }
    /**
     * Returns to the player's own gang and sets NEED_UPDATE, so the next onResume reloads the
     * building page before refreshing the gang.
     */
    public void clearExtraGangId() {
        gang_id = Player.getInstance().getGangId();
        is_autre_gang = false;
        NEED_UPDATE=true;
    }
    private TextView txt_gangpoints;
    private TextView txt_nbmembres;
    private TextView txt_nbzones;
    private TextView txt_ganglevel;

    private ProgressionGangView progressBarMafiaPoints;
    private LinearLayout layoutPbGangLevel;
    private TextView txtCompletionGanglevel;
    private TextView txtMpNextlevel;

    private TextView txtRelationStatusGang;
    private RelativeLayout layoutRelationStatusGang;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are found through the activity rather than the fragment's own view. This works
        // because, by onActivityCreated, the inflated layout is part of the activity's hierarchy,
        // and findViewById returns the first view carrying each id.
        txt_gangpoints = (TextView) getActivity().findViewById(R.id.txt_nbPointsGangValue);
        txt_nbmembres = (TextView) getActivity().findViewById(R.id.txt_nbMembresGangValue);
        txt_nbzones = (TextView) getActivity().findViewById(R.id.txt_nbSquareGangValue);
        txt_ganglevel = (TextView) getActivity().findViewById(R.id.txt_niveauGangValue);
        scrollView = (ScrollView) getActivity().findViewById(R.id.itemContainerScroll);

        progressBarMafiaPoints = (ProgressionGangView) getActivity().findViewById(R.id.progressBarMafiaPoints);
        layoutPbGangLevel = (LinearLayout) getActivity().findViewById(R.id.layout_progressBarGangLevel);
        txtCompletionGanglevel = (TextView) getActivity().findViewById(R.id.txt_completion_nextlevel_value);
        txtMpNextlevel = (TextView) getActivity().findViewById(R.id.txt_mafiapoints_nextlevel_value);

        txtRelationStatusGang = (TextView) getActivity().findViewById(R.id.txt_relationStatusGang_value);
        layoutRelationStatusGang = (RelativeLayout) getActivity().findViewById(R.id.layout_relationStatusGang);


        myGangMembersListeView = (ListView) getActivity().findViewById(R.id.Myliste_elements_membres);
        gangDisplayPreview = (IconeGangImageView) getActivity().findViewById(R.id.MygangDisplayPreview);
        descriptionGang = (TextView) getActivity().findViewById(R.id.MyDescriptionMomGang);
        MytextView1 = (TextView) getActivity().findViewById(R.id.MytextView1);

        buttonFb = (Button) getActivity().findViewById(R.id.buttonFb);
        // The pattern quotes CET as literal text, and setTimeZone makes the parsed times count as
        // CET wall-clock values.
        formatServer = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
        formatServer.setTimeZone(TimeZone.getTimeZone("CET"));

        // Opens FriendlistFbActivity1 unless a mini tutorial is running. The listener also stores
        // the MiniTutorialManager instance in the static field that the other click handlers read.
        buttonFb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                miniTutorialManager = MiniTutorialManager.getInstance();

                if(!miniTutorialManager.isDoingMiniTuto()){
                    Intent i = new Intent(getActivity(), FriendlistFbActivity1.class);
                    getActivity().startActivity(i);
                }


            }
        });

        // Without setExtraGangId, the page shows the player's own gang, read fresh from Player
        // here.
        if (!is_autre_gang) {
            gang_id = Player.getInstance().getGangId();
        }

        Log.d(TAG, "OneGang onResume()");

        // initCreatedView must run first, because initUserControls dereferences the views and
        // child fragments it finds, such as the flipper, its arrows and the investment panel.
        initCreatedView();
        initUserControls();
    }
    /**
     * For the player's own gang, location is checked first. If geolocation is possible and no mock
     * location is reported, ActivateGPS starts the client and the GPS check, and a pending
     * NEED_UPDATE reloads the building page; otherwise the building page is switched off.
     * refreshGang then runs for any gang, and NEED_UPDATE is cleared afterwards.
     */
    public void onResume() {
        super.onResume();
        Log.e("ResumeCalled", "OnGangActivity");
        if (gang_id == Player.getInstance().getGangId()) {
            if (LocationHelper.AlertGeolocalisationImpossibleIfNecessary(getActivity(), false)) {

                if (!AndroidSystemHelper.AlertIsMockLocationOn(getActivity(), false)) {
                    ActivateGPS();

                    if (NEED_UPDATE){
                        setViewDataFromBuilding(1);
                    }

                } else
                    desactivate_building_functionality = true;

            } else
                desactivate_building_functionality = true;
        }
        refreshGang();
        if (NEED_UPDATE) {
            Log.e("NeedUpdateTrue", " hua ");
            NEED_UPDATE=false;
        }
    }
    /**
     * Reloads the current player by user id. The GetPlayerInterface callbacks in this class are
     * empty, so nothing here waits on the result. refreshGang calls this before starting the gang
     * request, and the two requests then run side by side.
     */
    public void updatePlayer() {
        // UPDATE PLAYER STATUS
        GetPlayerAsyncTask getPlayerButlerAsyncTask = new GetPlayerAsyncTask(getActivity(), Player.getInstance().getIdUser(), true, this);
        getPlayerButlerAsyncTask.execute();
    }

    /**
     * Static and shared by every instance. refreshGang and the tutorial paths reassign it from
     * getInstance, while the building click handlers only read it, relying on refreshGang having
     * run first.
     */
    private static MiniTutorialManager miniTutorialManager;
    /**
     * Bubble that displayMiniTutoOtherGangIfNeccessary adds to the window. It is static, so
     * onDestroy and hideMiniTutorialBubble null it explicitly.
     */
    private static View tutorialBubbleView;

    /**
     * Stops the arrow's movement through TutorialManager, then hides it. The lookup result is used
     * without a null check, so the activity layout must contain miniTutorialArrow.
     */
    public void hideArrowOnMenuButton(){
        ImageView arrow = (ImageView) getActivity().findViewById(R.id.miniTutorialArrow);
        TutorialManager.stopArrowMovement(arrow);
        arrow.setVisibility(View.GONE);
    }

    /**
     * Same steps as hideArrowOnMenuButton, applied to the miniTutorialArrowPostuler arrow, which
     * must exist in the activity layout.
     */
    public void hideArrowOnMenuItem(){
        ImageView arrow = (ImageView) getActivity().findViewById(R.id.miniTutorialArrowPostuler);
        TutorialManager.stopArrowMovement(arrow);
        arrow.setVisibility(View.GONE);
    }

    /**
     * Runs the OTHER_GANG mini tutorial once per stored preference. The done flag is saved right
     * after starting, so leaving the screen mid-tutorial still counts as done. It returns early
     * when the fragment is detached, because the preference calls need a context.
     */
    private void displayMiniTutoOtherGangIfNeccessary(){
        if(getActivity() == null || getActivity().getBaseContext() == null)
            return;

        boolean miniTutoOtherGangDone = SharesPrefHelper.isMiniTutoOtherGangDone(getActivity().getBaseContext());
        if(!miniTutoOtherGangDone){
            miniTutorialManager = MiniTutorialManager.getInstance();
            miniTutorialManager.startMiniTutorial(MiniTutorialManager.MiniTutorialType.OTHER_GANG);
            SharesPrefHelper.setMiniTutoOtherGangDone(getActivity().getBaseContext(), true);

            //show bubble view
            tutorialBubbleView = TutorialManager.createBubbleViewLittleWindow(getActivity().getLayoutInflater(), getActivity().getWindow(), getActivity().getBaseContext());
            TutorialManager.moveBubbleViewToBottom(tutorialBubbleView);

            // The bubble's own button and next arrow are hidden below, so the user moves on by
            // tapping the bouncing menu arrow instead.
            TextView explanation = (TextView) tutorialBubbleView.findViewById(R.id.tvAlcapone);
            Button tutorialValidationButton = (Button) tutorialBubbleView.findViewById(R.id.tutorialButton);
            ImageView tutorialNextArrow = (ImageView) tutorialBubbleView.findViewById(R.id.tutorialNextArrow);
            ImageView menuArrow = (ImageView) getActivity().findViewById(R.id.miniTutorialArrow);

            // hide tutorial button
            tutorialValidationButton.setVisibility(View.GONE);
            tutorialNextArrow.setVisibility(View.GONE);
            // show menu arrow
            menuArrow.setVisibility(View.VISIBLE);
            TutorialManager.startVerticalMovement(menuArrow, true);

            explanation.setText(R.string.mini_tutorial_gang);
        }
    }

    /**
     * Removes the bubble from its parent. The cast assumes the bubble is still attached; if
     * getParent returned null, removeView would throw a NullPointerException.
     */
    public void hideMiniTutorialBubble(){
        if(tutorialBubbleView != null){
            ViewGroup parent = (ViewGroup) tutorialBubbleView.getParent();
            parent.removeView(tutorialBubbleView);
            tutorialBubbleView = null;
        }
    }

    /**
     * Shows the bouncing menu arrow only while a mini tutorial is running and its current step
     * name equals StepGangInvitation.CLICK_ON_MENU_BUTTON's enum name.
     */
    private void displayMiniTutoGangInvitationIfNeccessary(){
        if(getActivity() == null)
            return;

        miniTutorialManager = MiniTutorialManager.getInstance();
        if(miniTutorialManager.isDoingMiniTuto() && miniTutorialManager.getCurrentStepName().equals(StepGangInvitation.CLICK_ON_MENU_BUTTON.name())){
            // show arrow on menu button
            ImageView arrow = (ImageView) getActivity().findViewById(R.id.miniTutorialArrow);
            arrow.setVisibility(View.VISIBLE);
            MiniTutorialManager.startVerticalMovement(arrow, true);
        }
    }
    /**
     * Opens DiplomatiqueViewActivity for the gang on screen, passing gang_id as the int extra
     * idGang.
     */
    public void affcheDiplomatie() {
        Intent i = new Intent(getActivity().getBaseContext(), DiplomatiqueViewActivity.class);
        i.putExtra("idGang", gang_id);
        startActivity(i);
    }
    /**
     * Asks for confirmation, then sends the leave request; the negative button only closes the
     * dialog. The task updates Player, but it does not reload this page.
     */
    public void quitterGang() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getActivity().getString(R.string.confirmez_vous));
        alertDialog.setMessage(getActivity().getString(R.string.etes_vous_sur_de_vouloir_quitter_votre_gang_));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.oui), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new JSONRequestLeaveGang().execute();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.non), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    public void voirInvitation() {
        Intent i = new Intent(getActivity(), ManageInvitationFragmentManager.class);
        startActivity(i);
    }

    /**
     * Requires at least two members in nbMembres, which end() fills only for trahison pages; with
     * fewer, a permission message appears. Otherwise the confirmation text inserts nbMembres three
     * times. With 3 members it reads 3 members, an attack bonus of x3 for 3 hours, against the
     * zones of the player's gang tag, closed by a bracket.
     */
    public void lancerTrahison() {
        if (nbMembres < 2) {
            // showError
            String title = getString(R.string.permission_denied);
            String message = getString(R.string.it_s_take_two_to_tango);
            ShowDialogClass.showDialogGen(getActivity(), title, message);
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle(getActivity().getString(R.string.lancer_la_trahison));
            alertDialog.setMessage(getActivity().getString(R.string.attention_msg) + nbMembres + getActivity().getString(R.string._membres_et_aurez_donc_un_bonus_d_attaque_x)
                    + nbMembres + getActivity().getString(R.string._pendant_) + nbMembres + getActivity().getString(R.string._heures_contre_les_zones_de_)
                    + Player.getInstance().getGangTag() + "]");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Lancer", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    new JSONRequestLauchTrahison().execute();
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.annuler), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.setCancelable(true);
            alertDialog.show();
        }
    }

    /**
     * Shares JSONRequestLeaveGang with quitterGang. Inside the task, is_trahison decides which
     * endpoint is called and which Player fields change.
     */
    public void quitterTrahison() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getActivity().getString(R.string.quitter_la_trahison_));
        alertDialog.setMessage(getActivity().getString(R.string.etes_vous_sur_de_vouloir_quitter_le_gang_traitre_));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.oui), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new JSONRequestLeaveGang().execute();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.non), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * Read straight from Player, not from the loaded gang.
     */
    public boolean isLeaderTrahison() {
        return Player.getInstance().getIsLeaderTrahison();
    }

    /**
     * Passes the loaded gang's name and tag to SettingGangSherlockActivity. gangClass must be
     * non-null, so this only works after onGangFound.
     */
    public void afficheOption() {
        Intent i = new Intent(getActivity(), SettingGangSherlockActivity.class);
        i.putExtra("setting_gang_name", gangClass.getGangName());
        i.putExtra("setting_gang_tag", gangClass.getGangTag());
        startActivity(i);
    }
    public void afficheInvitationsTrahison() {
        Intent invitationIntent = new Intent(getActivity().getBaseContext(), ManageInvitationFragmentManager.class);
        invitationIntent.putExtra(EXTRA_TRAHISON, true);
        startActivity(invitationIntent);
    }
    public void seeGangJoinRequest() {
        Intent seeGangRequest = new Intent(getActivity(), ManageInvitationFragmentManager.class);
        startActivity(seeGangRequest);
    }
    private ListView myGangMembersListeView;
    private TextView MytextView1;
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /**
     * gangDisplayPreview : the gang emblem
     * descriptionGang
     */
    public IconeGangImageView gangDisplayPreview;
    private TextView descriptionGang;

    /**
     * Fills the screen from gangClass, pseudoList and nbSquaresLoc once onGangFound has stored
     * them, and does nothing while the fragment is detached. onGangFound wraps the call in a try,
     * so an exception here, such as a bad number, stops the remaining updates but not the tutorial
     * and building steps that follow.
     */
    private void end() {
        // fin de l'activity les différentes vues sont mise a jour
        if (this.getActivity() != null) {
            // upgrade de la préview du gang
            gangDisplayPreview = (IconeGangImageView) getActivity().findViewById(R.id.MygangDisplayPreview);
            try {
                // Colors may arrive without a leading #, so one is added and Color.parseColor
                // reads ff0000 as #ff0000. A parse failure only skips the emblem update.
                String border = gangClass.getAreaBorderColor();
                if (!border.contains("#")) {
                    border = "#" + border;
                }
                String back = gangClass.getAreaBackgroundColor();
                if (!back.contains("#")) {
                    back = "#" + back;
                }
                gangDisplayPreview.setGangDataFromData(gangClass.getEmblemNumber(), Color.parseColor(border), Color.parseColor(back), gangClass.getLevel());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // text view
            txt_nbzones.setText(String.format("%,d", Long.parseLong(nbSquaresLoc)).replace(",", "."));
            ((TextView) getActivity().findViewById(R.id.MynomGang)).setText(gangClass.getGangName() + " [" + gangClass.getGangTag() + "]");
            txt_gangpoints.setText(
                    String.format("%,d", Long.parseLong(String.valueOf(gangClass.getPoints()))).replace(",", ".") + " " + this.getString(R.string.string_points)
            );
            // A level of 0 or below shows a dash instead of a number.
            if (gangClass.getLevel() > 0) {
                txt_ganglevel.setText("" + gangClass.getLevel());
            } else {
                txt_ganglevel.setText("-");
            }
            // A value of -1 in any of the three fields means there is no level data, and the bar
            // is hidden. Example: last 1000, next 1500 and 1200 mafia points give max 500,
            // progress 200, the text 200/500 and 300 points missing for level+1. A next threshold
            // not above the last gives max 0, and points below the last give progress 0, while the
            // text still shows the raw differences.
            if (gangClass.getPointsNextLevel() != -1 && gangClass.getPointsLastLevel() != -1 && gangClass.getMafiapoints() != -1) {
                layoutPbGangLevel.setVisibility(View.VISIBLE);

                if (gangClass.getPointsNextLevel() > gangClass.getPointsLastLevel()) {
                    progressBarMafiaPoints.setMax(gangClass.getPointsNextLevel() - gangClass.getPointsLastLevel());
                } else {
                    progressBarMafiaPoints.setMax(0);
                }

                if (gangClass.getMafiapoints() > gangClass.getPointsLastLevel()) {
                    progressBarMafiaPoints.setProgress(gangClass.getMafiapoints() - gangClass.getPointsLastLevel());
                } else {
                    progressBarMafiaPoints.setProgress(0);
                }

                txtCompletionGanglevel.setText((gangClass.getMafiapoints() - gangClass.getPointsLastLevel()) + "/"
                        + (gangClass.getPointsNextLevel() - gangClass.getPointsLastLevel()));

                int nextLvl = (gangClass.getLevel() + 1);
                int nextLvlPointsMissing = gangClass.getPointsNextLevel() - gangClass.getMafiapoints();
                txtMpNextlevel.setText(getString(R.string.pg_next_level, nextLvlPointsMissing, nextLvl));
            } else {
                layoutPbGangLevel.setVisibility(View.GONE);
            }

            // For another gang, the level bar is hidden even if the block above showed it. The
            // relation label maps alliance, war and neutral to localised words, and anything else,
            // including null, to ???.
            if (gang_id != Player.getInstance().getGangId()) {
                layoutPbGangLevel.setVisibility(View.GONE);
                layoutRelationStatusGang.setVisibility(View.VISIBLE);

                if (gangClass != null && gangClass.getRelationWithSelf() != null && gangClass.getRelationWithSelf().equals("alliance")) {
                    txtRelationStatusGang.setText(getResources().getText(R.string.allie));
                } else if (gangClass != null && gangClass.getRelationWithSelf() != null && gangClass.getRelationWithSelf().equals("war")) {
                    txtRelationStatusGang.setText(getResources().getText(R.string.guerre));
                } else if (gangClass != null && gangClass.getRelationWithSelf() != null && gangClass.getRelationWithSelf().equals("neutral")) {
                    txtRelationStatusGang.setText(getResources().getText(R.string.neutre));
                } else {
                    txtRelationStatusGang.setText("???");
                }
            } else {
                layoutRelationStatusGang.setVisibility(View.GONE);
            }

            if (gang_id == Player.getInstance().getGangId()) {
                buttonFb.setVisibility(View.VISIBLE);
            }

            ArrayList<HashMap<String, String>> listItem2 = new ArrayList<HashMap<String, String>>();
            double distance;
            // Builds the adapter rows from pseudoList, adding a distance label and a last-move
            // time to each member map in place.
            for (int i = 0; i < pseudoList.size(); i++) {
                try {
                    // Member coordinates are stored as integer micro-degrees, so dividing by 1E6
                    // gives degrees; for example, 45123456 becomes 45.123456. Any parse failure,
                    // including a missing key, gives a distance of -1.
                    distance = CalculeDistance.calculateDistance(Double.parseDouble("" + pseudoList.get(i).get("coordlat")) / 1E6,
                            Double.parseDouble((pseudoList.get(i).get("coordlong"))) / 1E6, Player.getInstance().getLatPos(), Player
                                    .getInstance().getLongPos());
                } catch (Exception e) {
                    distance = -1;
                }
                String distanceString;
                // The distance is read as kilometres. Below 0 shows ?, exactly 0 shows the here
                // string, below 1 shows whole metres (0.35 gives 350 m), and anything else shows
                // truncated kilometres (12.8 gives 12 km).
                if (distance < 0) {
                    distanceString = getString(R.string.a_xx_km, "?", getString(R.string.km));
                } else if (distance == 0) {
                    distanceString = getString(R.string.ici);
                } else if (distance < 1) {
                    distanceString = getString(R.string.a_xx_km, (int) (distance * 1000), getString(R.string.m));
                } else {
                    distanceString = getString(R.string.a_xx_km, (int) distance, getString(R.string.km));
                }
                // A missing or unparseable datelastmove leaves null, and HowMuchTimeGang receives
                // that null as it is.
                dateMessageParsed = null;
                try {
                    if (pseudoList.get(i).get("datelastmove") != null)
                        dateMessageParsed = formatServer.parse(pseudoList.get(i).get("datelastmove"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar calendar = Calendar.getInstance();
                String timeString = DateUtil.HowMuchTimeGang(getActivity().getBaseContext(), dateMessageParsed, calendar);
                pseudoList.get(i).put("distance", distanceString);
                pseudoList.get(i).put("time", timeString);
                listItem2.add(pseudoList.get(i));
            }

            String textView1;
            if (gang_id != Player.getInstance().getGangId()) {
                textView1 = getString(R.string.members);
            } else {
                textView1 = getString(R.string.members);
            }


            MytextView1.setText(textView1);
            Boolean isOwn = true;
            if (gang_id != Player.getInstance().getGangId()) {
                isOwn = false;
            }
            // The members label reads count / base maximum +building bonus; for example, 12
            // members, a maxGangMembers of 20 and 3 extra give 12 / 20 +3. The maximum comes from
            // ConstantsManager as text, and Integer.parseInt throws if it is not numeric.
            int maxGangUpgrade = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingGeneralconst", "maxGangMembers"));
            int gangExtra = getTotalExtramembers();
            txt_nbmembres.setText(pseudoList.size() + " / " + maxGangUpgrade + " +" + gangExtra);
            PlayerOneGangAdapter dataAdapter = new PlayerOneGangAdapter(getActivity(), 0, isOwn);
            dataAdapter.addAll(listItem2);
            myGangMembersListeView.setAdapter(dataAdapter);
            myGangMembersListeView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View arg1, int arg2, long arg3) {
                    // The clicked row is looked up by its row id, which matches the list position
                    // when the adapter uses positions as ids. The member's profile opens with that
                    // member's id unless a mini tutorial is running.
                    HashMap<String, String> data2 = listItem2.get((int) arg3);

                    miniTutorialManager = MiniTutorialManager.getInstance();

                    if(!miniTutorialManager.isDoingMiniTuto()){
                        Intent i = new Intent(getActivity().getBaseContext(), CompteActivity.class);
                        i.putExtra("id", data2.get("id"));
                        startActivity(i);
                    }


                }
            });
            descriptionGang.setText(gangClass.getDescription());
            Utility.setListViewHeightBasedOnChildren(myGangMembersListeView, 40);

            if (nbDemandes > 0) {
                warningInvitations();
            }
            // nbMembres is refreshed only on trahison pages, and lancerTrahison checks that value.
            if (is_trahison) {
                nbMembres = pseudoList.size();
            }

            Log.d(TAG, "gangid = [" + gangClass.getIdAreaGang() + "] | bkg color = [" + gangClass.getAreaBackgroundColor() + "]");
        }
    }

    /**
     * Adds the bonusmember constant of each gang building that exists; missing buildings add
     * nothing. A gang with only a mansion at level 2 gets the value stored under section
     * buildingLevelUp2.
     */
    private int getTotalExtramembers() {
        int gangExtra = 0;
        if (BuildingManager.getInstance().getGangBuilding("mansion") != null) {
            gangExtra += getExtraMembers("buildingLevelUp", "mansion");
        }
        if (BuildingManager.getInstance().getGangBuilding("casino") != null) {
            gangExtra += getExtraMembers("casinoLevelUp", "casino");
        }
        if (BuildingManager.getInstance().getGangBuilding("bank") != null) {
            gangExtra += getExtraMembers("bankLevelUp", "bank");
        }
        return gangExtra;
    }
    /**
     * Reads bonusmember from the section named by the prefix plus the building's current level.
     * The building must exist, and getTotalExtramembers checks that before calling.
     */
    private int getExtraMembers(String buildinglevelupType, String mansionType) {
        return Integer.parseInt(ConstantsManager.getInstance().getValue(buildinglevelupType + BuildingManager.getInstance().getGangBuilding(mansionType).getCurrentlevel(),
                "bonusmember"));
    }


    /**
     * A BitmapDrawable hands back its own bitmap. Other drawables are drawn into a new ARGB_8888
     * bitmap of their intrinsic size. Drawables without an intrinsic size report -1, and
     * Bitmap.createBitmap throws IllegalArgumentException for sizes below 1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
    /**
     * getNbJoueurtrahison, nbInvitationGang and hasInvitationtrahison expose the counts as they
     * stood after the last load.
     */
    public int getNbJoueurtrahison() {
        return nbMembres;
    }

    public int nbInvitationGang() {
        return nbDemandes;
    }

    public boolean hasInvitationtrahison() {
        return hasTrahisonInvitations;
    }
    public void rechercherGang() {
        Intent i = new Intent(getActivity(), ResearchActivity.class);
        startActivity(i);
    }
    public void mergeGang() {
        Intent i = new Intent(getActivity(), MergeGangActivity.class);
        startActivity(i);
    }
    public void setHomeZone() {
        Intent i = new Intent(getActivity(), CityMapsV2Activity.class);
        i.putExtra("setHomezone", true);
        startActivity(i);
    }
    /**
     * Shows a progress dialog, then starts the player and gang requests; onGangFound or
     * onNoGangFound dismisses the dialog. During a mini tutorial the dialog cannot be cancelled,
     * so the user waits for the answer. Each call creates a new dialog, so pDialog only tracks the
     * latest one.
     */
    public void refreshGang() {
        pDialog = new ProgressDialog(getActivity());
        if (is_trahison) {
            pDialog.setMessage(getActivity().getString(R.string.chargement_player));
        } else {
            pDialog.setMessage(getActivity().getString(R.string.chargement_player));
        }
        pDialog.setIndeterminate(false);

        miniTutorialManager = MiniTutorialManager.getInstance();
        if(miniTutorialManager.isDoingMiniTuto()){
            pDialog.setCancelable(false);
        }
        else{
            pDialog.setCancelable(true);
        }

        pDialog.show();

        //UPDATE CURRENT PLAYER
        updatePlayer();
        //UPDATE CURRENT GANG

        RequestOneGangAsyncTask requestGangAsyncTask = new RequestOneGangAsyncTask(getActivity().getBaseContext(), is_trahison, gang_id);
        // The fragment registers itself as the listener before execute. The task takes is_trahison
        // and gang_id as they stand at this call.
        requestGangAsyncTask.setListener(this);
        requestGangAsyncTask.execute();
    }

    /**
     * Looks up the building, flipper, bonus and spying views. The three building icons and the
     * investment panel are child fragments declared in the layout, so they come from the child
     * fragment manager instead of findViewById.
     */
    private void initCreatedView() {
        HelpButtonMission = (ImageView) getActivity().findViewById(R.id.HelpButtonMission);
        HelpButtonMissionOverlay = (ImageView) getActivity().findViewById(R.id.HelpButtonMissionOverlay);

        layout_mansionLabel = (RelativeLayout) getActivity().findViewById(R.id.layout_mansionLabel);
        layout_gangbuildingglobal = (LinearLayout) getActivity().findViewById(R.id.layout_gangbuildingglobal);
        txt_titlebuilding_label = (TextView) getActivity().findViewById(R.id.txt_titlebuilding_label);
        txt_BuildingLevel_mansion = (IconGangBuilding) getChildFragmentManager().findFragmentById(R.id.iconGangBatiment_mansion);
        txt_BuildingLevel_casino = (IconGangBuilding) getChildFragmentManager().findFragmentById(R.id.iconGangBatiment_casino);
        txt_BuildingLevel_bank = (IconGangBuilding) getChildFragmentManager().findFragmentById(R.id.iconGangBatiment_bank);

        gangBuildingViewflipper = (ViewFlipper) getActivity().findViewById(R.id.gangBuildingViewflipper);
        page_selection1 = (ImageView) getActivity().findViewById(R.id.page_selection1);
        page_selection2 = (ImageView) getActivity().findViewById(R.id.page_selection2);
        page_selection3 = (ImageView) getActivity().findViewById(R.id.page_selection3);
        buttonLeftViewflipper = (ImageView) getActivity().findViewById(R.id.buttonLeftViewflipper);
        buttonRightViewflipper = (ImageView) getActivity().findViewById(R.id.buttonRightViewflipper);

        txt_BonusMen_mansion = (TextView) getActivity().findViewById(R.id.textViewBonusMen_mansion);
        txt_BonusDefense_mansion = (TextView) getActivity().findViewById(R.id.textViewBonusDefense_mansion);
        txt_BonusRange_mansion = (TextView) getActivity().findViewById(R.id.textViewBonusRange_mansion);

        txt_BonusMen_casino = (TextView) getActivity().findViewById(R.id.textViewBonusMen_casino);
        txt_BonusIncome_casino = (TextView) getActivity().findViewById(R.id.textViewBonusIncome_casino);
        txt_BonusRange_casino = (TextView) getActivity().findViewById(R.id.textViewBonusRange_casino);

        txt_BonusMen_bank = (TextView) getActivity().findViewById(R.id.textViewBonusMen_bank);
        txt_BonusIncome_bank = (TextView) getActivity().findViewById(R.id.textViewBonusIncome_bank);
        txt_BonusRange_bank = (TextView) getActivity().findViewById(R.id.textViewBonusRange_bank);

        view_investGangBatiment = (InvestGangBatiment) getChildFragmentManager().findFragmentById(R.id.investGangBatiment);
        layout_spyingGang_global = (RelativeLayout) getActivity().findViewById(R.id.layout_spyingGang_global);
        txt_InvestEnableDescription = (TextView) getActivity().findViewById(R.id.txt_InvestEnableDescription);
        btn_locateBuilding = (Button) getActivity().findViewById(R.id.btn_locateBuilding);

        txt_spyingGang_rank = (TextView) getActivity().findViewById(R.id.txt_spyingGang_rank);
        txt_spyingGang_name = (TextView) getActivity().findViewById(R.id.txt_spyingGang_name);
        txt_spyingGang_label = (TextView) getActivity().findViewById(R.id.txt_spyingGang_label);
        txt_spyingGang_date = (TextView) getActivity().findViewById(R.id.txt_spyingGang_date);

        layout_specialDelivery = (RelativeLayout) getActivity().findViewById(R.id.layout_specialDelivery);
        txt_specialDelivery = (TextView) getActivity().findViewById(R.id.txt_specialDelivery);
    }

    /**
     * Wires the help button, the investment observer and the flipper arrows, and sets the
     * own/other visibility of the investment and locate views. buildingType is still empty on the
     * first call, so the header chosen at the top is recomputed from the page shown when the help
     * button is clicked.
     */
    private void initUserControls() {


        Log.e("BuildingTypeIn", " n n " + buildingType);
        if (buildingType.equals("mansion")) {
            help_header = getResources().getString(R.string.gang_building_mansion_label);
        }
        if (buildingType.equals("bank")) {
            help_header = getResources().getString(R.string.gang_building_bank_label);
        } else {
            help_header = getResources().getString(R.string.gang_building_casino_label);
        }
        // The helpPrefs preferences hold one boolean per help rubrique. The editor is kept final
        // so the click handler can write through it.
        SharedPreferences settings = getActivity().getSharedPreferences("helpPrefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor helpPrefsEditor = getActivity().getSharedPreferences("helpPrefs", Context.MODE_PRIVATE).edit();

        if (help_rubrique_ID != null && settings != null && helpPrefsEditor != null) {
            // If any of the three rubriques is still unread, the overlay is tinted white and
            // slides from one of its widths left of its place to six widths right over 3 seconds,
            // repeating without end. Once all three are true, it is hidden.
            if (!settings.getBoolean(help_rubrique_ID, false) || !settings.getBoolean(help_rubrique_ID2, false) || !settings.getBoolean(help_rubrique_ID3, false)) {
                HelpButtonMissionOverlay.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

                TranslateAnimation animation = new TranslateAnimation
                        (
                                Animation.RELATIVE_TO_SELF, -1f,//fromXDelta
                                Animation.RELATIVE_TO_SELF, +6f,//toXDelta
                                Animation.ABSOLUTE, 0,                 //fromYDelta
                                Animation.ABSOLUTE, 0         //toYDelta
                        );
                animation.setInterpolator(new LinearInterpolator());

                animation.setRepeatCount(Animation.INFINITE);
                animation.setDuration(3000);
                HelpButtonMissionOverlay.startAnimation(animation);

            } else {
                HelpButtonMissionOverlay.setVisibility(View.GONE);
            }
        }

        if (HelpButtonMission != null) {
            HelpButtonMission.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("BuildingTypeIn", " n n " + buildingType);
                    if (buildingType.equals("mansion")) {
                        help_header = getResources().getString(R.string.gang_building_mansion_label);
                    } else if (buildingType.equals("bank")) {
                        help_header = getResources().getString(R.string.gang_building_bank_label);
                    } else {
                        help_header = getResources().getString(R.string.gang_building_casino_label);
                    }
                    // Opening help marks all three rubriques as read at once and commits
                    // synchronously. The overlay therefore stays hidden on later visits, even if
                    // the user viewed only one building's help.
                    HelpButtonMissionOverlay.setVisibility(View.GONE);
                    helpPrefsEditor.putBoolean(help_rubrique_ID, true);
                    helpPrefsEditor.putBoolean(help_rubrique_ID2, true);
                    helpPrefsEditor.putBoolean(help_rubrique_ID3, true);
                    helpPrefsEditor.commit();


                    Intent help_intent = new Intent(getActivity().getBaseContext(), HelpInGameAcitivity.class);
                    if (help_header != null) {
                        help_intent.putExtra("help_header", help_header);
                    }
                    // The bank and casino branches put their ids under the same extra keys as the
                    // mansion, help_ingame_IDa and help_rubrique_ID; only the values differ.
                    if (buildingType.equals("mansion")) {
                        if (help_ingame_IDa != null) {
                            help_intent.putExtra("help_ingame_IDa", help_ingame_IDa);
                        }
                        if (help_rubrique_ID != null) {
                            help_intent.putExtra("help_rubrique_ID", help_rubrique_ID);
                        }
                    } else if (buildingType.equals("bank")) {
                        Log.e("BankerValaClickHua", "hai");
                        if (help_ingame_IDc != null) {
                            help_intent.putExtra("help_ingame_IDa", help_ingame_IDc);
                        }
                        if (help_rubrique_ID3 != null) {
                            help_intent.putExtra("help_rubrique_ID", help_rubrique_ID3);
                        }
                    } else {
                        if (help_ingame_IDb != null) {
                            help_intent.putExtra("help_ingame_IDa", help_ingame_IDb);
                        }
                        if (help_rubrique_ID2 != null) {
                            help_intent.putExtra("help_rubrique_ID", help_rubrique_ID2);
                        }
                    }
                    help_intent.putExtra("building_type", buildingType);
                    startActivity(help_intent);
                }
            });
        }

        // investment batiment
        if (view_investGangBatiment != null) {

            view_investGangBatiment.setObserver(this);
        }

        // The revenge description starts hidden. setViewDataFromBuilding shows it when a building
        // is marked as revenge and is inactive.
        txt_InvestEnableDescription.setVisibility(View.GONE);

        // Another gang gets the locate button and no investment panel. The own gang gets the
        // investment panel, with neither the spying block nor the locate button.
        if (gang_id != Player.getInstance().getGangId()) {
            view_investGangBatiment.getView().setVisibility(View.GONE);
            btn_locateBuilding.setVisibility(View.VISIBLE);
        } else {
            view_investGangBatiment.getView().setVisibility(View.VISIBLE);
            layout_spyingGang_global.setVisibility(View.GONE);
            btn_locateBuilding.setVisibility(View.GONE);
        }

        // Runs before the arrow listeners are attached, so buildingType and the arrow visibility
        // match the page already shown.
        updateFlipperView();

        // From page 1 the left arrow goes back to the mansion, and from page 2 back to the casino.
        // Each move calls updateFlipperView before the reload, because setViewDataFromBuilding
        // reads buildingType. Page 0 has no branch, and updateFlipperView hides this arrow there.
        buttonLeftViewflipper.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("ViewFlipperValue", desactivate_building_functionality + " j  " + gangBuildingViewflipper.getDisplayedChild());
                if (gangBuildingViewflipper.getDisplayedChild() == 1) {
                    gangBuildingViewflipper.setInAnimation(getActivity(), R.anim.slide_in_from_left);
                    gangBuildingViewflipper.setOutAnimation(getActivity(), R.anim.slide_out_to_right);

                    gangBuildingViewflipper.showPrevious();
                    updateFlipperView();

                    if (!desactivate_building_functionality) {
                        setViewDataFromBuilding(1);
                    }
                } else if (gangBuildingViewflipper.getDisplayedChild() == 2) {
                    gangBuildingViewflipper.setInAnimation(getActivity(), R.anim.slide_in_from_left);
                    gangBuildingViewflipper.setOutAnimation(getActivity(), R.anim.slide_out_to_right);

                    gangBuildingViewflipper.showPrevious();
                    updateFlipperView();

                    if (!desactivate_building_functionality) {
                        setViewDataFromBuilding(3);
                    }
                }
            }
        });
        // The right arrow mirrors the left one: page 0 moves to the casino and page 1 to the bank,
        // while on page 2 updateFlipperView hides the arrow.
        buttonRightViewflipper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("ViewFlipperValue", desactivate_building_functionality + " j  " + gangBuildingViewflipper.getDisplayedChild());
                if (gangBuildingViewflipper.getDisplayedChild() == 0) {
                    gangBuildingViewflipper.setInAnimation(getActivity(), R.anim.slide_in_from_right);
                    gangBuildingViewflipper.setOutAnimation(getActivity(), R.anim.slide_out_to_left);

                    gangBuildingViewflipper.showNext();
                    updateFlipperView();

                    if (!desactivate_building_functionality) {
                        setViewDataFromBuilding(4);
                    }
                } else if (gangBuildingViewflipper.getDisplayedChild() == 1) {
                    gangBuildingViewflipper.setInAnimation(getActivity(), R.anim.slide_in_from_right);
                    gangBuildingViewflipper.setOutAnimation(getActivity(), R.anim.slide_out_to_left);

                    gangBuildingViewflipper.showNext();
                    updateFlipperView();

                    if (!desactivate_building_functionality) {
                        setViewDataFromBuilding(5);
                    }
                }
            }
        });
    }

    /**
     * Maps the displayed page to buildingType, hides the arrow at the first or last page and fills
     * the matching dot. A page index outside 0 to 2 leaves everything unchanged.
     */
    private void updateFlipperView() {

        Log.e("GetDisplayedChild", " j  " + gangBuildingViewflipper.getDisplayedChild());

        if (gangBuildingViewflipper.getDisplayedChild() == 0) {
            buildingType = "mansion";

            buttonLeftViewflipper.setVisibility(View.GONE);
            buttonRightViewflipper.setVisibility(View.VISIBLE);

            page_selection1.setImageResource(R.drawable.page_selection_dot_full);
            page_selection2.setImageResource(R.drawable.page_selection_dot_empty);
            page_selection3.setImageResource(R.drawable.page_selection_dot_empty);
        } else if (gangBuildingViewflipper.getDisplayedChild() == 1) {
            buildingType = "casino";

            buttonLeftViewflipper.setVisibility(View.VISIBLE);
            buttonRightViewflipper.setVisibility(View.VISIBLE);

            page_selection1.setImageResource(R.drawable.page_selection_dot_empty);
            page_selection2.setImageResource(R.drawable.page_selection_dot_full);
            page_selection3.setImageResource(R.drawable.page_selection_dot_empty);
        } else if (gangBuildingViewflipper.getDisplayedChild() == 2) {
            buildingType = "bank";

            buttonLeftViewflipper.setVisibility(View.VISIBLE);
            buttonRightViewflipper.setVisibility(View.GONE);

            page_selection1.setImageResource(R.drawable.page_selection_dot_empty);
            page_selection2.setImageResource(R.drawable.page_selection_dot_empty);
            page_selection3.setImageResource(R.drawable.page_selection_dot_full);
        }
    }


    /**
     * Fills the current building page from BuildingManager after a 200 ms delay, using a Handler
     * bound to the calling UI thread's looper; k only appears in the log. The delayed body reads
     * buildingType when it runs, not when it was posted, so a page change within the delay fills
     * the newer page.
     */
    private void setViewDataFromBuilding(int k) {
        Log.e("SetViewDataComingFrom", " k " + k);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // the casino, mansion fragment surface view has not been created immediately loading xml
                if (txt_BuildingLevel_mansion.getView() == null || txt_BuildingLevel_casino.getView() == null) {
                    return;
                }
                Log.e("BuildingTypeInSetView", BuildingManager.getInstance().getGangBuilding(buildingType) + "  j  " + buildingType + " k " + gang_id + " l "
                        + Player.getInstance().getGangId());
                // For another gang, the label and panel become visible only when its building of
                // this type exists. For the own gang, they are shown unconditionally.
                if (gang_id != Player.getInstance().getGangId()) {
                    if (BuildingManager.getInstance().getGangBuilding(buildingType) != null) {
                        layout_mansionLabel.setVisibility(View.VISIBLE);
                        layout_gangbuildingglobal.setVisibility(View.VISIBLE);
                    }
                } else {
                    layout_mansionLabel.setVisibility(View.VISIBLE);
                    layout_gangbuildingglobal.setVisibility(View.VISIBLE);
                }

                switch (buildingType) {
                    case "casino":
                        txt_titlebuilding_label.setText(getString(R.string.gang_building_casino_label));
                        break;
                    case "bank":
                        txt_titlebuilding_label.setText(getString(R.string.gang_building_bank_label));
                        break;
                    case "mansion":
                        txt_titlebuilding_label.setText(getString(R.string.gang_building_mansion_label));
                        break;
                }

                // Revenge clicks are switched off for the mansion and casino icons on each fill
                // that passes the view check above; the bank icon is not touched.
                txt_BuildingLevel_mansion.setRevengeClickable(false);
                txt_BuildingLevel_casino.setRevengeClickable(false);


                // A missing building for the current page shows ??? bonuses and level 0, with its
                // icon controls set up in their empty mode. The three blocks differ only in the
                // building they handle.
                if (BuildingManager.getInstance().getGangBuilding("mansion") == null) {
                    if (buildingType.equals("mansion")) {
                        txt_BonusMen_mansion.setText("???");
                        txt_BonusDefense_mansion.setText("???");
                        txt_BonusRange_mansion.setText("???");

                        txt_BuildingLevel_mansion.setButton(false);
                        txt_BuildingLevel_mansion.setLevelBuilding(0);

                        txt_BuildingLevel_mansion.initUserControls("mansion", true, "3");
                    }
                }
                if (BuildingManager.getInstance().getGangBuilding("casino") == null) {
                    if (buildingType.equals("casino")) {
                        txt_BonusMen_casino.setText("???");
                        txt_BonusIncome_casino.setText("???");
                        txt_BonusRange_casino.setText("???");

                        txt_BuildingLevel_casino.setButton(false);
                        txt_BuildingLevel_casino.setLevelBuilding(0);

                        txt_BuildingLevel_casino.initUserControls("casino", true, "4");
                    }
                }
                if (BuildingManager.getInstance().getGangBuilding("bank") == null) {
                    if (buildingType.equals("bank")) {
                        txt_BonusMen_bank.setText("???");
                        txt_BonusIncome_bank.setText("???");
                        txt_BonusRange_bank.setText("???");
                        Log.e("BankIsNotNull", " false ");
                        txt_BuildingLevel_bank.setButton(false);
                        txt_BuildingLevel_bank.setLevelBuilding(0);

                        txt_BuildingLevel_bank.initUserControls("bank", true, "5");
                    }
                }
                // Without the current building nothing more can be shown. The investment panel
                // gets the type, the spying, description and locate views are hidden, and the fill
                // ends.
                if (BuildingManager.getInstance().getGangBuilding(buildingType) == null) {
                    view_investGangBatiment.setData(buildingType);
                    layout_spyingGang_global.setVisibility(View.GONE);
                    txt_InvestEnableDescription.setVisibility(View.GONE);
                    btn_locateBuilding.setVisibility(View.GONE);
                    return;
                }

                // For the own gang, the current building's icon becomes a button that opens its
                // screen unless a mini tutorial is running, and the bonus fields show the
                // building's real values.
                if (gang_id == Player.getInstance().getGangId()) {
                    Log.e("BuildingTyoeee", " k  " + buildingType);

                    if (BuildingManager.getInstance().getGangBuilding("mansion") != null && buildingType.equals("mansion")) {
                        txt_BuildingLevel_mansion.setButton(true);

                        // The handler rereads buildingType and BuildingManager at click time. With
                        // buildingType bank it opens the bank screen; otherwise it opens the
                        // mansion screen.
                        txt_BuildingLevel_mansion.getView().setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!miniTutorialManager.isDoingMiniTuto()) {


                                    if (BuildingManager.getInstance().getGangBuilding("mansion") == null)
                                        return;
                                    if (buildingType.equals("bank")) {
                                        Intent i = new Intent(getActivity(), GangBatimentBankActivity.class);
                                        i.putExtra("idBuilding", "" + BuildingManager.getInstance().getGangBuilding("bank").getId_building());
                                        i.putExtra("buildingType", "bank");
                                        getActivity().startActivity(i);
                                    } else {
                                        Log.e("MansionIsClicked", "hua");
                                        Intent i = new Intent(getActivity(), GangBatimentActivity.class);
                                        i.putExtra("idBuilding", "" + BuildingManager.getInstance().getGangBuilding("mansion").getId_building());
                                        i.putExtra("buildingType", "mansion");
                                        getActivity().startActivity(i);
                                    }
                                }
                            }
                        });
                        txt_BonusMen_mansion.setText("" + BuildingManager.getInstance().getGangBuilding("mansion").getMaxMen());
                        txt_BonusDefense_mansion
                                .setText("x "
                                        + (BuildingManager.getInstance().getGangBuilding("mansion")
                                        .getBonusdefense()));
                        txt_BonusRange_mansion.setText(getString(R.string.cases_ward,
                                BuildingManager.getInstance().getGangBuilding("mansion").getBonusrange()));
                    }

                    if (BuildingManager.getInstance().getGangBuilding("casino") != null && buildingType.equals("casino")) {
                        txt_BuildingLevel_casino.setButton(true);

                        txt_BuildingLevel_casino.getView().setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!miniTutorialManager.isDoingMiniTuto()) {

                                    if (BuildingManager.getInstance().getGangBuilding("casino") == null)
                                        return;
                                    Intent i = new Intent(getActivity(), GangBatimentActivity.class);
                                    i.putExtra("idBuilding", "" + BuildingManager.getInstance().getGangBuilding("casino").getId_building());
                                    i.putExtra("buildingType", "casino");
                                    getActivity().startActivity(i);
                                }
                            }
                        });
                        txt_BonusMen_casino.setText("" + BuildingManager.getInstance().getGangBuilding("casino").getMaxMen());
                        txt_BonusIncome_casino.setText("x "
                                + (BuildingManager.getInstance().getGangBuilding("casino").getBonusdefense()));
                        txt_BonusRange_casino.setText(getString(R.string.cases_ward,
                                BuildingManager.getInstance().getGangBuilding("casino").getBonusrange()));
                    }

                    // The bank is shown only when checkIfBankShouldShowOrNot allows it. Otherwise
                    // its fields are blanked and the fill stops here.
                    if (BuildingManager.getInstance().getGangBuilding("bank") != null && buildingType.equals("bank")) {
                        if (checkIfBankShouldShowOrNot()) {
                            setBankIfPersonalBank();
                        } else {
                            setBankButtonBankIfNull();
                            return;
                        }

                    }

                } else {

                    // For another gang, a building's stats appear only when its getNom_dude_spying
                    // value is non-empty; otherwise the fields show ???.
                    if (BuildingManager.getInstance().getGangBuilding("mansion") != null && buildingType.equals("mansion")) {

                        if (!BuildingManager.getInstance().getGangBuilding("mansion").getNom_dude_spying().equals("")) {
                            txt_BonusMen_mansion.setText("" + BuildingManager.getInstance().getGangBuilding("mansion").getMaxMen());
                            txt_BonusDefense_mansion
                                    .setText("x "
                                            + (BuildingManager.getInstance().getGangBuilding("mansion")
                                            .getBonusdefense()));
                            txt_BonusRange_mansion.setText(getString(R.string.cases_ward,
                                    BuildingManager.getInstance().getGangBuilding("mansion").getBonusrange()));
                        } else {
                            txt_BonusMen_mansion.setText("???");
                            txt_BonusDefense_mansion.setText("???");
                            txt_BonusRange_mansion.setText("???");

                        }
                    }

                    if (BuildingManager.getInstance().getGangBuilding("casino") != null && buildingType.equals("casino")) {
                        if (!BuildingManager.getInstance().getGangBuilding("casino").getNom_dude_spying().equals("")) {
                            txt_BonusMen_casino.setText("" + BuildingManager.getInstance().getGangBuilding("casino").getMaxMen());
                            txt_BonusIncome_casino.setText("x "
                                    + (BuildingManager.getInstance().getGangBuilding("casino").getBonusdefense()));
                            txt_BonusRange_casino.setText(getString(R.string.cases_ward,
                                    BuildingManager.getInstance().getGangBuilding("casino").getBonusrange()));
                        } else {
                            txt_BonusMen_casino.setText("???");
                            txt_BonusIncome_casino.setText("???");
                            txt_BonusRange_casino.setText("???");
                        }
                    }

                    if (BuildingManager.getInstance().getGangBuilding("bank") != null && buildingType.equals("bank")) {

                        setBankIfSomeoneElseBank();
                    }

                    // The spying block uses the same non-empty test on the current building. It
                    // shows the rank, the name, the time elapsed since getDate_spying and a locate
                    // button; otherwise the block and the button are hidden and the listener is
                    // removed.
                    if (!BuildingManager.getInstance().getGangBuilding(buildingType).getNom_dude_spying().equals("")) {
                        layout_spyingGang_global.setVisibility(View.VISIBLE);
                        btn_locateBuilding.setVisibility(View.VISIBLE);
                        txt_spyingGang_rank
                                .setText(BuildingManager.getInstance().getGangBuilding(buildingType).getRank_spying());
                        txt_spyingGang_name.setText(BuildingManager.getInstance().getGangBuilding(buildingType).getNom_dude_spying());
                        // Elapsed milliseconds divided by 1000 give seconds for timeFormat; 93780
                        // s reads as 1 day, 2 hours and 3 minutes. The format's first argument is
                        // an empty string.
                        txt_spyingGang_date
                                .setText(getString(R.string.gang_building_x_player_spied, "",
                                        timeFormat((new Date().getTime() - BuildingManager.getInstance().getGangBuilding(buildingType)
                                                .getDate_spying().getTime()) / 1000)));

                        btn_locateBuilding.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // A running CityMapsV2Activity is first finished through its
                                // static reference. A new one then opens on the building, with its
                                // coordinates cast to int and locateplayer set to false.
                                if (CityMapsV2Activity.mActivity != null) {
                                    CityMapsV2Activity.mActivity.finish();
                                }
                                Intent habManage = new Intent(getActivity().getApplicationContext(), CityMapsV2Activity.class);
                                habManage.putExtra("coordlat", (int) BuildingManager.getInstance().getGangBuilding(buildingType).getLatitude());
                                habManage.putExtra("coordlong", (int) BuildingManager.getInstance().getGangBuilding(buildingType).getLongitude());
                                habManage.putExtra("locateplayer", false);
                                startActivity(habManage);
                            }
                        });
                    } else {
                        layout_spyingGang_global.setVisibility(View.GONE);
                        btn_locateBuilding.setVisibility(View.GONE);
                        btn_locateBuilding.setOnClickListener(null);
                    }
                }


                Log.e("MansionKeIfMe", " k " + BuildingManager.getInstance().getGangBuilding("mansion"));
                // Level icons are refreshed for the current building when it exists. For the bank,
                // a hidden bank blanks the fields and ends the fill.
                if (BuildingManager.getInstance().getGangBuilding("mansion") != null && buildingType.equals("mansion")) {
                    Log.e("MansionKeIfMe", " k1 ");
                    txt_BuildingLevel_mansion.setLevelBuilding(BuildingManager.getInstance().getGangBuilding("mansion").getCurrentlevel());
                    txt_BuildingLevel_mansion.initUserControls("mansion", false, "6");
                }
                if (BuildingManager.getInstance().getGangBuilding("casino") != null && buildingType.equals("casino")) {
                    txt_BuildingLevel_casino.setLevelBuilding(BuildingManager.getInstance().getGangBuilding("casino").getCurrentlevel());
                    txt_BuildingLevel_casino.initUserControls("casino", false, "7");
                }
                if (BuildingManager.getInstance().getGangBuilding("bank") != null && buildingType.equals("bank")) {
                    Log.e("OnegangBank", " k " + checkIfBankShouldShowOrNot());
                    if (!checkIfBankShouldShowOrNot()) {
                        setBankButtonBankIfNull();
                        return;
                    } else {
                        setBankButtonBankIfNotNull();
                    }
                }

                // A building that isGangRevenge and is not active shows the description: the
                // conquered text for the mansion and the bank, the deactivated text for the
                // casino.
                if (BuildingManager.getInstance().getGangBuilding(buildingType).isGangRevenge()
                        && !BuildingManager.getInstance().getGangBuilding(buildingType).isActive()) {
                    Log.e("InvestGangBatiman", " 0  ");
                    txt_InvestEnableDescription.setVisibility(View.VISIBLE);
                    if (buildingType.equals("mansion")) {
                        txt_InvestEnableDescription.setText(getString(R.string.gang_building_conquered_by_x_gang));
                    } else if (buildingType.equals("bank")) {
                        txt_InvestEnableDescription.setText(getString(R.string.gang_building_conquered_by_x_gang));
                    } else {
                        txt_InvestEnableDescription.setText(getString(R.string.gang_building_casino_desactivated));
                    }
                } else {
                    Log.e("InvestGangBatiman", " 0 -1  ");
                    txt_InvestEnableDescription.setVisibility(View.GONE);
                }

                // An inactive building loses the locate button and its listener, overriding
                // whatever the spying block set above.
                if (!BuildingManager.getInstance().getGangBuilding(buildingType).isActive()) {
                    btn_locateBuilding.setVisibility(View.GONE);
                    btn_locateBuilding.setOnClickListener(null);
                }

                // A placed bank fills the investment panel for any gang. Every other case fills
                // the panel and subscribes the special delivery countdown for the own gang only.
                if (buildingType.equals("bank") && BuildingManager.getInstance().getGangBuilding(buildingType).isBankPlaced()) {
                    setInvestDataFromBuilding();
                } else {
                    if (gang_id == Player.getInstance().getGangId()) {
                        setInvestDataFromBuilding();
                        onSubscribeSpecialDelivery();
                    }
                }
            }
        }, 200);
    }


    /**
     * Blanks the bank stats and hides the spying, description and locate views. The investment
     * panel receives the current buildingType, which is bank wherever this is called here.
     */
    public void setBankButtonBankIfNull() {
        txt_BonusMen_bank.setText("???");
        txt_BonusIncome_bank.setText("???");
        txt_BonusRange_bank.setText("???");

        view_investGangBatiment.setData(buildingType);
        layout_spyingGang_global.setVisibility(View.GONE);
        txt_InvestEnableDescription.setVisibility(View.GONE);
        btn_locateBuilding.setVisibility(View.GONE);
    }

    /**
     * Sets the bank icon's level and controls; its callers have already checked that the bank
     * exists.
     */
    public void setBankButtonBankIfNotNull() {
        Log.e("BankIsNotNull", " true ");

        txt_BuildingLevel_bank.setLevelBuilding(BuildingManager.getInstance().getGangBuilding("bank").getCurrentlevel());
        txt_BuildingLevel_bank.initUserControls("bank", false, "8");
    }

    /**
     * For the own bank, the icon opens GangBatimentBankActivity with the bank's building id as
     * text. The stats show max men, the defence bonus as an x value and the range through the
     * cases_ward string. The bank must exist, because it is dereferenced without a check.
     */
    public void setBankIfPersonalBank() {
        txt_BuildingLevel_bank.setButton(true);

        txt_BuildingLevel_bank.getView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("BankIconclickedhua", "hai");
                if (!miniTutorialManager.isDoingMiniTuto()) {

                    if (BuildingManager.getInstance().getGangBuilding("bank") == null)
                        return;
                    Intent i = new Intent(getActivity(), GangBatimentBankActivity.class);
                    i.putExtra(
                            "idBuilding",
                            ""
                                    + BuildingManager.getInstance().getGangBuilding("bank")
                                    .getId_building()
                    );
                    i.putExtra("buildingType", "bank");
                    getActivity().startActivity(i);
                }
            }
        });
        txt_BonusMen_bank.setText("" + BuildingManager.getInstance().getGangBuilding("bank").getMaxMen());
        txt_BonusIncome_bank
                .setText("x "
                        + (BuildingManager.getInstance().getGangBuilding("bank").getBonusdefense()));
        txt_BonusRange_bank.setText(getString(R.string.cases_ward,
                BuildingManager.getInstance().getGangBuilding("bank").getBonusrange()));
    }

    /**
     * For another gang's bank, the stats show only when getNom_dude_spying is non-empty. The bank
     * must exist, because it is dereferenced without a check.
     */
    public void setBankIfSomeoneElseBank() {
        if (!BuildingManager.getInstance().getGangBuilding("bank").getNom_dude_spying().equals("")) {
            txt_BonusMen_bank.setText("" + BuildingManager.getInstance().getGangBuilding("bank").getMaxMen());
            txt_BonusIncome_bank
                    .setText("x "
                            + (BuildingManager.getInstance().getGangBuilding("bank").getBonusdefense()));
            txt_BonusRange_bank.setText(getString(R.string.cases_ward,
                    BuildingManager.getInstance().getGangBuilding("bank").getBonusrange()));
        } else {
            txt_BonusMen_bank.setText("???");
            txt_BonusIncome_bank.setText("???");
            txt_BonusRange_bank.setText("???");
        }
    }

    /**
     * Decides whether the bank on the current page may be shown; buildingType must name an
     * existing building, since it is dereferenced unchecked. For the own gang, an unplaced bank,
     * an inactive bank or a level-0 bank is shown. A placed, active bank above level 0 is shown
     * unless it is hidden, in which case only a leader or banker sees it. For another gang, the
     * bank is shown unless it is hidden.
     */
    public boolean checkIfBankShouldShowOrNot() {
        Player player = Player.getInstance();
        GangBatimentCd currentBuilding = BuildingManager.getInstance().getGangBuilding(buildingType);

        // The hidden state comes from the building's start and end hide dates, checked through
        // DateUtil.
        boolean isBankHidden = DateUtil.isBankHidden(BuildingManager.getInstance().getGangBuilding(buildingType).getStartHideBankDate(),
                BuildingManager.getInstance().getGangBuilding(buildingType).getEndHideBankDate());
        boolean isBankPlaced = currentBuilding.isBankPlaced();
        boolean isBankActive = currentBuilding.isActive();
        boolean isBankOfPlayerGang = currentBuilding.getId_gang() == player.getGangId();
        boolean isLeaderBanker = player.getIsLeader() || player.getIsBanker();

        if (isBankOfPlayerGang) {
            if (!isBankPlaced) {
                Log.e("OnegangBank", " k 4");
                return true;
            } else if (isBankActive) {
                if (currentBuilding.getCurrentlevel() > 0) {
                    if (isBankHidden) {
                        if (isLeaderBanker) {
                            Log.e("OnegangBank", " k 1");
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        Log.e("OnegangBank", " k 2");
                        return true;
                    }
                } else {
                    Log.e("OnegangBank", " k 3");
                    return true;
                }
            } else {
                Log.e("OnegangBank", " k 3");
                return true;
            }
        } else {
            if (isBankHidden) {
                return false;
            } else {
                Log.e("OnegangBank", " k 5");
                return true;
            }

        }
    }

    private void setInvestDataFromBuilding() {
        view_investGangBatiment.setData(buildingType);
    }

    /**
     * Stores the counts and lists, dismisses the progress dialog, then fills the header through
     * end() only when a gang came back. After that, the tutorials, the page state and the building
     * fill run even if end() failed or the gang was null.
     */
    @Override
    public void onGangFound(GangCdV2 g, ArrayList<HashMap<String, String>> pull_gang_members, String nbSquaresLoc, int nbinvitations) {
        Log.e("OnGangFoundMe", " aaya ");
        this.nbSquaresLoc = nbSquaresLoc;
        this.nbDemandes = nbinvitations;
        if (pDialog != null && pDialog.isShowing()) {
            try {
                pDialog.dismiss();
            } catch (Exception e) {
            }
        }
        gangClass = g;
        pseudoList = pull_gang_members;
        if (gangClass != null) {
            try {
                end();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // On the own gang's page the invitation mini tutorial may continue; another gang's page
        // starts the one-time OTHER_GANG tutorial.
        if (gang_id == Player.getInstance().getGangId()) {
            displayMiniTutoGangInvitationIfNeccessary();
        }
        else{
            displayMiniTutoOtherGangIfNeccessary();
        }

        updateFlipperView();

        if (!desactivate_building_functionality) {
            setViewDataFromBuilding(6);
        }
        // The scroll is posted so it runs after the current layout pass, and the page then starts
        // at the top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * The error dialog appears only while the progress dialog is still showing, so a load the user
     * has already cancelled ends silently.
     */
    @Override
    public void onNoGangFound() {
        if(getActivity() != null){
            if (pDialog != null && pDialog.isShowing()) {
                try {
                    ShowDialogClass.showDialogGen(getActivity(), getString(R.string.error), getString(R.string.une_erreur_c_est_produite_merci));
                    pDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Progress dialog of the latest refreshGang call. The request tasks below use their own fields
     * with the same name.
     */
    private ProgressDialog pDialog;

    /**
     * Shows the pending invitation count from the last load, with the count in brackets after the
     * label, for example (3).
     */
    public void warningInvitations() {
        TextView tvInvitation = (TextView) getActivity().findViewById(R.id.tvNewInvitations);
        tvInvitation.setVisibility(View.VISIBLE);
        tvInvitation.setText(getActivity().getString(R.string.string_invitations_non_traitees) + " (" + nbInvitationGang() + ")");
    }

    /**
     * intent for ask change a state with another gang
     */
    public void changeStaut() {
        // Opens RelationChangerActivity for the gang on screen, with gang_id as the idGang extra.
        Intent seeGangRequest = new Intent(getActivity(), RelationChangerActivity.class);
        seeGangRequest.putExtra("idGang", gang_id);
        startActivity(seeGangRequest);
    }

    @Override
    public void onInvestDone(int amount) {
    }

    /**
     * After a level-up, the current building's investment is reset to 0 and both its dates are set
     * to now. The object is stored back through addGangBuildings and the page is refilled. Nothing
     * happens if the building is missing.
     */
    @Override
    public void onBuildingLevelUp() {
        GangBatimentCd currentBuilding = BuildingManager.getInstance().getGangBuilding(buildingType);
        if (currentBuilding != null) {
            currentBuilding.setCurrentinvestissement(0);
            currentBuilding.setDatebegin(new Date());
            currentBuilding.setDateend(new Date());

            BuildingManager.getInstance().addGangBuildings(currentBuilding);

            updateFlipperView();
            setViewDataFromBuilding(7);
        }
    }

    /**
     * Splits seconds into days, hours and minutes, dropping the leftover seconds: 93780 gives 1
     * day (93780/86400), 2 hours (7380/3600) and 3 minutes (180/60). Zero or a negative value
     * returns 0 followed by the minute unit.
     */
    private String timeFormat(long seconds) {

        if (seconds <= 0) {
            return "0" + getActivity().getApplicationContext().getString(R.string.min);
        }

        final long s = seconds;
        int day = (int) ((s / 3600) / 24);
        int hour = (int) ((s - day * 60 * 60 * 24) / 3600);
        int minutes = (int) ((s - (hour * 60 * 60) - (day * 60 * 60 * 24)) / 60);

        return getString(R.string.day_hour_min_format, day, hour, minutes);
    }

    private GoogleApiClient googleApiClient;


    /**
     * Creates a fresh LocationBroadcastManager, reconnects the client that onStop disconnected,
     * starts the GPS check and records whether Play services are available. onConnected later
     * relies on the manager and the GPS status set here.
     */
    private void ActivateGPS() {
        locationBroadcastManager = new LocationBroadcastManager(getActivity().getApplicationContext());
        if (googleApiClient != null && !googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
        StartServiceAntiFakeGPS();
        OnResumeLocation();
    }

    /*
     * Called when the Activity is no longer visible at all. Stop updates and
     * disconnect.
     */
    @Override
    public void onStop() {
        // Stops location updates and disconnects, then stops the GPS check service. For the own
        // gang, ActivateGPS in onResume starts both again.
        super.onStop();
        BeforeOnStopLocation();
        StopServiceAntiFakeGPS();
    }

    boolean mUpdatesRequested;
    FusedLocationProviderClient mLocationClient;

    /**
     * Builds and connects the Play services client with this fragment as its callbacks, gets the
     * fused provider client and prepares the request. The connection outcome arrives in
     * onConnected or onConnectionFailed.
     */
    private void OnCreateLocation() {
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        googleApiClient.connect();

        mLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        mUpdatesRequested = false;
        InitLocationRequest();
    }

    /**
     * Normal cadence: an update every 5000 ms (1000 × 5), with at most one per 1000 ms.
     */
    private static final int MILLISECONDS_PER_SECOND = 1000;
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND
            * UPDATE_INTERVAL_IN_SECONDS;
    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
    private static final long FASTEST_INTERVAL =
            MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

    LocationRequest mLocationRequest;

    /**
     * Creates a high-accuracy request. With the boost preference on, it asks for a 1000 ms
     * interval and a 500 ms fastest interval; otherwise it uses the 5000 ms and 1000 ms constants
     * above. It is built in OnCreateLocation, so a preference change applies once the view is
     * created again.
     */
    private void InitLocationRequest() {

        if (mLocationRequest != null) {
            mLocationRequest = null;
        }

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        mLocationRequest.setInterval(
                SharesPrefHelper.getisBoostLocalisation(getActivity()) ? 1000 : UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(
                SharesPrefHelper.getisBoostLocalisation(getActivity()) ? 500 : FASTEST_INTERVAL);

    }

    /**
     * Local Update broadcasts reload the gang through refreshGang; any other action is ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("message");
             if (intent.getAction()!=null&&intent.getAction().equals("Update")){
                 refreshGang();
             }
        }
    };

    public static void pushUpdate() {

    }

    /**
     * At debug level 2, the ServiceSat service starts, as a foreground service from Android O
     * onward, and its sendData broadcasts set the GPS status. Otherwise the status is set at once:
     * an emulator counts as fake GPS unless the player is a dev, and a real device counts as real
     * GPS.
     */
    private void StartServiceAntiFakeGPS() {
        Log.v("ServiceSat", "StartServiceGPS");
        if (Player.getInstance().getLevelDebug() == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().getApplication().startForegroundService(new Intent(getActivity(), ServiceSat.class));
            } else {
                getActivity().startService(new Intent(getActivity(), ServiceSat.class));
            }

            // The null check keeps the receiver from being registered twice;
            // StopServiceAntiFakeGPS clears it.
            if (thisBroadCastReceiver == null) {
                thisBroadCastReceiver = new RefreshBroadcastReceiverServiceAntiFakeGps();
                getActivity().registerReceiver(thisBroadCastReceiver, new IntentFilter("sendData"));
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
     * Only debug level 2 starts the service, so only that level has anything to stop. From Android
     * O onward, the stop is sent as a STOP action through startForegroundService rather than
     * through stopService.
     */
    private void StopServiceAntiFakeGPS() {
        Log.v("ServiceSat", "StopServiceGPS");
        if (Player.getInstance().getLevelDebug() == 2) {
            if (thisBroadCastReceiver != null) {
                getActivity().unregisterReceiver(thisBroadCastReceiver);
                thisBroadCastReceiver = null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent(getActivity(), ServiceSat.class);
                intent.setAction("STOP");
                getActivity().getApplication().startForegroundService(intent);
            } else {
                getActivity().stopService(new Intent(getActivity(), ServiceSat.class));
            }
        }
    }


    /**
     * Turns ServiceSat broadcasts into a GPS status. statusGPS is an ordinal of StatusGPS, so an
     * out-of-range value throws ArrayIndexOutOfBoundsException, and a missing extra gives the
     * first declared constant. Analysing or fake status disconnects the client when Play services
     * are available. Real status stops the service and then either calls onConnected directly, if
     * the client is already connected, or reconnects it.
     */
    private class RefreshBroadcastReceiverServiceAntiFakeGps extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            numberOfSat = intent.getIntExtra("numberSat", 0);
            lastStatusGPS = StatusGPS.values()[intent.getIntExtra("statusGPS", 0)];
            switch (lastStatusGPS) {
                case beingAnalyzed:
                    if (googleServiceConnected) {
                        googleApiClient.disconnect();
                    }
                    break;
                case isRealGPS:
                    StopServiceAntiFakeGPS();
                    if (googleApiClient.isConnected()) {
                        onConnected(null);
                    } else if (googleServiceConnected) {
                        googleApiClient.connect();
                    }
                    break;
                case isFakeGPS:
                    StopServiceAntiFakeGPS();
                    if (googleServiceConnected) {
                        googleApiClient.disconnect();
                    }
                    break;
            }
        }
    }

    /**
     * Removes fused updates only while the client is connected, then disconnects it. Returns early
     * if the client was never built.
     */
    private void BeforeOnStopLocation() {
        if(googleApiClient == null)
            return;
        // If the client is connected
        if (googleApiClient.isConnected()) {
            //Remove updates
            mLocationClient.removeLocationUpdates(mLocationCallback);
        }
        // Disconnect the client
        googleApiClient.disconnect();
    }


    /**
     * Stores whether Play services report SUCCESS. The GPS receiver connects or disconnects the
     * client only when this is true.
     */
    private void OnResumeLocation() {
        googleServiceConnected = servicesConnected();
    }

    boolean googleServiceConnected;

    private boolean servicesConnected() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Last known location from onConnected. Right after initwithLocation, its coordinates are
     * overwritten with Player's stored position.
     */
    private Location lastLocation;

    /**
     * Forwards the newest fix of each fused result to onLocationChanged and skips empty results.
     */
    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult != null && locationResult.getLastLocation() != null) {
                onLocationChanged(locationResult.getLastLocation());
            }
        }
    };

    // This callback method must be implemented to provide your Activity's
    // current location to the system
    @Override
    public void onLocationChanged(Location location) {
        // Keeps the fix and logs the satellites extra when present. It runs initwithLocation until
        // a fix has been accepted, then passes every fix to gotLocation.
        this.location = location;
        Log.v("Location", "lat " + this.location.getLatitude() + " lon " + this.location.getLongitude());

        Bundle bundle = this.location.getExtras();
        if (bundle != null) {
            int satellite = bundle.getInt("satellites");
            Log.e(this.TAG, "onLocationChanged : nb sat " + satellite);

        }

        if (!locationInitialised) {
            initwithLocation(this.location);
        }
        gotLocation(location);
    }

    /**
     * Accepts a fix when it is non-null and Player's stored position differs from the fixed
     * coordinate pair in the test; the test reads Player, not the new fix. Accepting closes
     * WaitingActivity, sets locationInitialised and writes the position into Player. Otherwise it
     * keeps waiting and shows the waiting dialog if none is open and network location is active.
     */
    private void initwithLocation(Location location) {
        // Report to the UI that the location was updated
        if (location != null && (Player.getInstance().getLatPos() != 45.780394 || Player.getInstance().getLongPos() != 4.851705)) {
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

        } else {
            if (location != null) {
                Log.v("Location", "lat " + location.getLatitude() + " lon " + location.getLongitude());
            }
            locationInitialised = false;
            if (WaitingActivity.thisActivity == null
                    && AndroidSystemHelper.isLocationNetworkActive(getActivity().getApplicationContext())) {
                ShowDialogClass.showWaitingGen(getActivity().getBaseContext(), getString(R.string.location_encours),
                        getString(R.string.g_olocalisation_impossible));
            }
        }
    }

    /**
     * Static, so the last position and the initialised flag outlive this fragment and are shared
     * by every instance.
     */
    public static GeoPointV2 playerGeoPoint;
    public static boolean locationInitialised;
    private Location location;
    private LocationProvider locationProvider;

    /**
     * Writes a non-null fix into Player, lets the investment panel test proximity again, then
     * broadcasts a copy through locationBroadcastManager. A failure in the Player or panel step is
     * logged and does not stop the broadcast.
     */
    public void gotLocation(Location location) {
        if(location != null){
            this.location = location;
            try {
                Log.v("Location", "lat " + location.getLatitude() + " lon " + location.getLongitude());

                playerGeoPoint = new GeoPointV2(location.getLatitude(), location.getLongitude());

                Player.getInstance().setLatPos(location.getLatitude());
                Player.getInstance().setLongPos(location.getLongitude());
                Player.getInstance().setPlayerPosition(playerGeoPoint);
                view_investGangBatiment.testProximity();
            } catch (Exception e) {
                Log.e(TAG, "Exception player.setPlayerGeoPoint", e);
            }
            Log.d(TAG, "location " + location.getLatitude() + " " + location.getLongitude());
            locationBroadcastManager.setLocation(new Location(location));
        }
    }

    @Override
    public void onConnectionSuspended(int arg0) {

    }

    /**
     * When Play services offer a resolution, its flow starts with request code 9000; otherwise the
     * error code is logged.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this.getActivity(),
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);

				/*
                 * Thrown if Google Play services canceled the original
				 * PendingIntent
				 */

            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "no resolution is available : code error = " + connectionResult.getErrorCode());
        }
    }

    /**
     * Proceeds only when geolocation is possible, the GPS status is isRealGPS and a location
     * permission is granted. The last known fix goes through initwithLocation, then fused updates
     * start on the main looper. The broadcast manager is initialised with the current location
     * field, which can still be null at this point.
     */
    @Override
    public void onConnected(Bundle arg0) {

        locationProvider = new LocationProvider();
        locationProvider.initContext(getActivity());

        if (LocationHelper.AlertGeolocalisationImpossibleIfNecessary(getActivity(), true)) {
            if (lastStatusGPS == StatusGPS.isRealGPS) {

                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // getLastLocation is asynchronous, so the update request below can start before
                // this listener runs.
                mLocationClient.getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // Got last known location. In some rare situations this can be null.
                                lastLocation = location;
                                Location locationTest = lastLocation;
                                initwithLocation(locationTest);
                                if (lastLocation != null) {
                                    lastLocation.setLatitude(Player.getInstance().getLatPos());
                                    lastLocation.setLongitude(Player.getInstance().getLongPos());
                                }
                            }
                        });

                mLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.getMainLooper());
                locationBroadcastManager.init(location);
            }
        }
    }

    private LocationBroadcastManager locationBroadcastManager;

    /**
     * Leaves the current gang or the trahison on a background thread, showing its own progress
     * dialog while the request runs.
     */
    class JSONRequestLeaveGang extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getActivity().getString(R.string.chargement_player));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Sends a POST with no parameters; is_trahison picks gangs/trahison/leave or
            // gangs/self/leave.
            String requestName = is_trahison ? "gangs/trahison/leave" : "gangs/self/leave";

            if (getActivity() == null || getActivity().getApplicationContext() == null)
                return null;

            JSONParser jsonParser = new JSONParser(getActivity());
            JSONObject json = jsonParser.makeHttpRequest("POST", params, requestName);
            if (json != null) {
                try {
                    Log.v(TAG, json.toString());
                    // A normal leave copies the gang fields and the cash from response.gang and
                    // response.player into Player; a trahison leave only clears the leader flag. A
                    // missing key throws JSONException, which is printed, and the fields already
                    // written stay in place.
                    if (!is_trahison) {
                        JSONObject response = json.getJSONObject("response");
                        JSONObject gang = response.getJSONObject("gang");
                        JSONObject player = response.getJSONObject("player");

                        Player.getInstance().setGangBordercolor(gang.getString("bordercolor"));
                        Player.getInstance().setGangColor(gang.getString("color"));
                        Player.getInstance().setGangIcon(gang.getInt("icon"));
                        Player.getInstance().setGangId(gang.getInt("id"));
                        Player.getInstance().setGangName(gang.getString("name"));
                        Player.getInstance().setGangTag(gang.getString("tag"));
                        Player.getInstance().setMoney(player.getInt(JSonConstants.cash));
                    } else {
                        Player.getInstance().setIsLeaderTrahison(false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // The dialog is dismissed only while the fragment is attached; errors from dismissing
            // it are swallowed.
            if(getActivity() != null){
                // dismiss the dialog once done
                if (pDialog != null && pDialog.isShowing()) {
                    try {
                        pDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Starts a trahison and, when the response carries a gang, switches Player to that gang.
     */
    class JSONRequestLauchTrahison extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;
        private boolean success = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getActivity().getString(R.string.trahison_en_cour_de_lancement_));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            // pseudoList is replaced by an empty list on the background thread before the request
            // is sent.
            pseudoList = new ArrayList<HashMap<String, String>>();
            String TAG_ICON = "icon";
            String TAG_ID = "id";
            String TAG_Name = "name";
            String TAG_Tag = "tag";
            String TAG_Bordercolor = "bordercolor";
            String TAG_COLOR = "color";

            if (getActivity() == null || getActivity().getApplicationContext() == null)
                return null;
            JSONParser jsonParser = new JSONParser(getActivity());
            JSONObject json = jsonParser.makeHttpRequest("POST", params, "gangs/trahison/start");
            if (json != null) {
                try {

                    Log.v(TAG, json.toString());
                    JSONObject response = json.getJSONObject("response");
                    // With a gang in the response, the gang is stored through SquareSQL, and
                    // Player becomes its leader with its id, name, tag, colours and emblem. The
                    // icon is parsed from text, so a non-numeric icon throws
                    // NumberFormatException, which the IllegalArgumentException handler catches.
                    if (response.has("gang")) {
                        JSONObject gang = response.getJSONObject("gang");
                        int id_gang = gang.getInt(TAG_ID);
                        String name = gang.getString(TAG_Name);
                        String tag = gang.getString(TAG_Tag);
                        int iconGang = Integer.parseInt(gang.getString(TAG_ICON));

                        String color = gang.getString(TAG_COLOR);
                        String bordercolor = gang.getString(TAG_Bordercolor);

                        Player player = Player.getInstance();

                        int emblem = iconGang;
                        ImageBundle imageBundle = Data.getInstance().getImageBundleById(emblem);
                        GangCdV2 Mygang = new GangCdV2(bordercolor, color, id_gang, tag, name, imageBundle, emblem);
                        SquareSQL.getInstance().addGang(getActivity().getApplicationContext(), Mygang);

                        player.setGangId(id_gang);
                        player.setGangName(name);
                        player.setGangTag(tag);
                        player.setGangBordercolor(bordercolor);
                        player.setGangColor(color);
                        player.setGangIcon(emblem);
                        player.setIsLeader(true);
                    }
                    // success becomes true once the response object has been read, even when it
                    // holds no gang. A null response, or a JSON or argument error, leaves it
                    // false.
                    success = true;
                } catch (JSONException e) {
                    e.printStackTrace();

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            if(getActivity() != null){
                // dismiss the dialog once done
                if (pDialog != null && pDialog.isShowing()) {
                    try {
                        pDialog.dismiss();
                    } catch (Exception e) {
                    }
                }

                // The result dialog appears only while the fragment is attached: a trahison
                // confirmation on success, the generic error otherwise.
                if (success) {
                    ShowDialogClass.showDialogGen(getActivity(), getString(R.string.trahison), getString(R.string.trahison_commence));
                } else {
                    ShowDialogClass.showDialogGen(getActivity(), getString(R.string.error), getString(R.string.une_erreur_c_est_produite_merci));
                }
            }
        }
    }

    /**
     * Builds the one-second countdown task. It runs on the Timer thread and switches to the UI
     * thread through MainActivity.thisActivity, skipping the tick when that reference is null.
     */
    private TimerTask getTask() {
        return new TimerTask() {
            @Override
            public void run() {
                if (MainActivity.thisActivity != null) {
                    MainActivity.thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (view_investGangBatiment != null) {
                                txt_specialDelivery.setText(view_investGangBatiment
                                        .timeFormat(BuildingManager.getInstance().getTimeSpecialDevivery()));
                            }
                            // At zero or below, the task and the timer cancel themselves, the
                            // delivery banner is hidden and the investment panel is refilled, so
                            // the countdown ends without outside help.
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

    private Timer timer;

    /**
     * Acts only when BuildingManager reports a special delivery: it shows the banner and starts
     * one countdown. The timer null check keeps repeated subscriptions from stacking timers.
     */
    @Override
    public void onSubscribeSpecialDelivery() {
        if (BuildingManager.getInstance().HasSpecialDelivery()) {
            layout_specialDelivery.setVisibility(View.VISIBLE);
            if (timer == null) {
                if (task != null) {
                    task.cancel();
                    task = null;
                }
                // refresh the countdown every second, starting immediately
                task = getTask();
                timer = new Timer();
                timer.scheduleAtFixedRate(task, 0, 1000);
            }
        }
    }

    /**
     * Cancels the countdown when the fragment leaves its activity, because the task writes into
     * this fragment's views.
     */
    @Override
    public void onDetach() {
        super.onDetach();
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
     * Clears the static bubble reference and removes the mansion icon, casino icon and investment
     * panel child fragments while they are still resumed; the bank icon is not removed here.
     * Errors are printed, so super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        Log.e("OnDestroyMeAaya", " destroyed  ");
        tutorialBubbleView = null;

        try {
            if (txt_BuildingLevel_mansion.isResumed()) {
                getChildFragmentManager().beginTransaction().remove(txt_BuildingLevel_mansion).commit();
            }

            if (txt_BuildingLevel_casino.isResumed()) {
                getChildFragmentManager().beginTransaction().remove(txt_BuildingLevel_casino).commit();
            }
            if (view_investGangBatiment.isResumed()) {
                getChildFragmentManager().beginTransaction().remove(view_investGangBatiment).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    @Override
    public void onPlayerFound(DataPlayerCD myPlayer, List<BadgesCd> listBadge) {

    }

    @Override
    public void onNoPlayerFound() {

    }
}
