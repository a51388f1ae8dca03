/*
 * Shows a full-width dialog for one map square and turns swipes on it into game actions: up
 * attacks or defends, down and right start a standard or chain mission, left opens the
 * radius-mission flow, and a tap opens the owning gang's page. newInstance packs the gang, square
 * and area height into arguments, and onCreate reads them back and may start a geocoder lookup for
 * a missing square name. onViewCreated binds the views, copies square and player data into fields,
 * styles the panel and builds one GestureDetector that every registered touch view feeds. Each
 * action runs on an AsyncTask whose result comes back through an inner class or one of the
 * implemented listener interfaces; these close progress dialogs, show toasts, update the map
 * activity's static square and gang, and open report screens. The hosting activity must implement
 * IUpdateMapOverlay, which each successful radius-mission action calls.
 */
package com.dornezo.mapv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dornezo.DorneZoApplication;
import com.dornezo.JSONParser;
import com.dornezo.MainActivity;
import com.dornezo.Player;
import com.dornezo.actions.map.RapportAttaqueActivity;
import com.dornezo.actions.map.RapportEspionnageActivity;
import com.dornezo.batiments.BuildingManager;
import com.dornezo.commerce.CommerceTabActivity;
import com.dornezo.compte.MissionInterface;
import com.dornezo.dialog.NotEnoughIngotsDialog;
import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.enums.EnumRadiusMission;
import com.dornezo.events.EventsManager;
import com.dornezo.gang.OneGangActivity;
import com.dornezo.gang.OneGangSherlockActivity;
import com.dornezo.helpers.DateHelper;
import com.dornezo.irishguy.IrishManager;
import com.dornezo.map.LastAchievementOnMap;
import com.dornezo.map.OnSwipeListener;
import com.dornezo.promotions.Promotion;
import com.dornezo.promotions.PromotionManager;
import com.dornezo.tasks.CheckRadiusMissionAsyncTask;
import com.dornezo.tasks.CollectMissionAsyncTask;
import com.dornezo.tasks.CollectRadiusMissionAsyncTask;
import com.dornezo.tasks.JSonConstants;
import com.dornezo.tasks.JSonURL;
import com.dornezo.tasks.SetRadiusMissionAsyncTask;
import com.dornezo.tasks.SpeedUpMissionAsyncTask;
import com.dornezo.tasks.SpeedUpRadiusMissionAsyncTask;
import com.dornezo.tasks.StartMissionAsyncTask;
import com.dornezo.typesCD.ActionMissionCd;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.IrishGuyCd;
import com.dornezo.typesCD.MissionCd;
import com.dornezo.typesCD.ProgressionCd;
import com.dornezo.typesCD.SquareV2Cd;
import com.dornezo.ui.widget.ToastCd;
import com.dornezo.utils.DateUtil;
import com.dornezo.utils.IRadiusMissionConfirmation;
import com.dornezo.utils.IRadiusMissionDialogLevelSelectListener;
import com.dornezo.utils.IRadiusMissionDialogListener;
import com.dornezo.utils.SquareSQL;
import com.dornezo.utils.SquareUtilsV2;
import com.facebook.FacebookSdk;
import com.google.android.libraries.maps.model.LatLng;
import com.lanretro.dornezo.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mission and radius-mission tasks started here take this instance as their listener, so their
 * results come back to the callback methods further down this class.
 */
public class MapLongPressOverlayV2 extends DialogFragment implements View.OnTouchListener, MissionInterface,
        View.OnClickListener, IRadiusMissionDialogListener, IRadiusMissionDialogLevelSelectListener,
        CheckRadiusMissionAsyncTask.CheckRadiusMissionListener, IRadiusMissionConfirmation,
        SetRadiusMissionAsyncTask.SetRadiusMissionListener, SpeedUpRadiusMissionAsyncTask.SpeedUpRadiusMissionListener,
        CollectRadiusMissionAsyncTask.CollectRadiusMissionListener {
    public static final String TAG = MapLongPressOverlayV2.class.getSimpleName();
    /**
     * Holds the geocoder's sub-admin area once JSONRequestGetName finds one; JSONRequestAttack
     * sends it as the dep parameter only while it is non-empty.
     */
    private String DEP = "";
    /**
     * Both public fields are filled in onCreate from the argument bundle; mSquare must be non-null
     * there, because its center is read right away.
     */
    public SquareV2Cd mSquare = null;
    public GangCdV2 mGang = null;
    private RelativeLayout mapOverlay;
    private ImageView defendArrow, attackArrow, standardMissionArrow, specialMissionArrow;
    private LinearLayout attackContainer, radiusMissionContainer, specialMissionContainer, standardMissionContainer;
    /**
     * Copied from the player in setData and sent unchanged as the men count for both attack
     * (nbMen) and defense (number); after an attack, a value of exactly 1 selects the spy report.
     */
    private int nbMen;
    /**
     * Taken from the square in setData; when an attack wins an HQ square, the local row and the
     * selected square both get their HQ flag cleared.
     */
    private boolean isHQ = false;
    private boolean isTicked = false;
    /**
     * Written by the attack task from the response's nbMenDefense, or -1 when the key is absent;
     * that value becomes the selected square's defense after the attack.
     */
    private int nbMenDefense = 0;
    /**
     * Men count before an attack; the report's nbMenDead is this minus the count the server
     * returns, so 50 before and 42 after gives 8.
     */
    private int nbMenOldValue = 0;
    /**
     * Passed with the player radius to SquareUtilsV2.isReachable in each range check.
     */
    private int areaHeight;
    private FrameLayout centerContainer;
    /**
     * Copied from mGang in setData and forwarded to the attack and spy reports.
     */
    private String tagGangArea = "", nameGangArea = "";
    private ImageView userAreaView;
    private int defense = 0;
    /**
     * Built in onCreate from the square's true center coordinates, each divided by 1E6 before the
     * GeoPointV2 constructor; checkInRange reads it back for the reach test.
     */
    private GeoPointV2 center_position;
    private TextView attackTv, radiusMissionTv;
    GestureDetector swipeListener;
    /**
     * Top-left corner of the square as E6 integers; they form the squares/lat/long path of the
     * attack and defense URLs, key the SquareSQL updates and go to the radius-mission tasks.
     */
    private int latitude, longitude;
    private String areaName;
    /**
     * Starts at 1 until setData copies the square's gang id; attackTheArea looks it up in the
     * allied gang list and the win report sends it as idGang.
     */
    private int idGangArea = 1;
    private ProgressDialog mProgressDialog;
    /**
     * Holds a drawable resource id for the gang emblem, set in setUi, not a gang id.
     */
    private int idgang = 0;
    /**
     * The four bonus strings keep these defaults until an attack response carries the matching
     * key, and are forwarded as text to the report screens.
     */
    private String bonusDefense = "1";
    private String bonusAttaque = "1";
    private String bonusWardAttaque = "0";
    private String bonusWardDefense = "0";
    /**
     * Sent to the reports only when above 0, and then as a string.
     */
    private double bonusTrahison = 0;

    /**
     * Captured in onCreate; the report activities and the confirmation dialog start from it after
     * the tasks finish.
     */
    private Activity thisActiviy;

    /**
     * File name and key of the SharedPreferences entry that getSpeedBase reads.
     */
    public String SPEED_BASE = "missionSpeedBase";
    public String SPEED_BASE_PREFERENCES = "missionSpeedBasePrefs";
    /**
     * Defense caps compared after a defense: 2000 for an HQ square, 200 for any other; reaching
     * the cap picks the def_max toast.
     */
    public Integer MAX_DEF = 200;
    public Integer MAX_DEF_QG = 2000;
    /**
     * Set to 0 before a down swipe's mission search and to 1 before a right swipe's;
     * onMissionAlreadyRunning compares it with the mission's chain flag.
     */
    private int isSpecialMission = 0;

    /**
     * Reassigned from mSquare at the start of every mission method; checkIfMissionListIsEmptyOrNot
     * reads this field, so it must be assigned before that check.
     */
    private ArrayList<ActionMissionCd> actionMissions;
    /**
     * Starts at MAX_DEF and is set per square type each time a defense succeeds.
     */
    private int nbMenMax = MAX_DEF;
    /**
     * Mission of the first action mission with an end date, set in setData, or null; it decides
     * whether a down or right swipe may start a mission.
     */
    private MissionCd mActiveMission = null;


    /**
     * Set in onAttach from the host activity and called after each successful radius-mission
     * action.
     */
    private IUpdateMapOverlay iUpdateMapOverlayListener;

    /**
     * Public no-argument constructor for the framework to recreate the fragment; callers use
     * newInstance so that the argument bundle exists.
     */
    public MapLongPressOverlayV2() {

    }

    /**
     * Callback to the host activity; onAttach requires the activity to implement it, and the set,
     * speed-up and collect success callbacks invoke it.
     */
    public interface IUpdateMapOverlay
    {
        void onUpdateMapOverlay();
    }

    /**
     * Casts the activity at attach time, so a host that lacks IUpdateMapOverlay fails here with a
     * ClassCastException instead of later in a task callback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            iUpdateMapOverlayListener = (IUpdateMapOverlay) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnItemClickedListener");
        }
    }


    /**
     * Stores gang and square as Serializable under the keys Gang and Square plus the int
     * AreaHeight; onCreate reads the same keys, so a key changed on one side breaks the other.
     */
    public static MapLongPressOverlayV2 newInstance(GangCdV2 gang, SquareV2Cd square, int areaHeight) {
        MapLongPressOverlayV2 fragment = new MapLongPressOverlayV2();
        Bundle args = new Bundle();
        args.putSerializable("Gang", gang);
        args.putSerializable("Square", square);
        args.putInt("AreaHeight", areaHeight);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActiviy = getActivity();
        // With no arguments the fields stay null, and setData later reads mSquare and mGang
        // without checks.
        if (getArguments() != null) {
            mGang = (GangCdV2) getArguments().getSerializable("Gang");
            Log.e("pintuuSquares", " j " + ((SquareV2Cd) getArguments().getSerializable("Square")));
            mSquare = (SquareV2Cd) getArguments().getSerializable("Square");
            areaHeight = getArguments().getInt("AreaHeight");
            // A stored center of 48856600 becomes 48.8566 after the division.
            center_position = new GeoPointV2(mSquare.getAreaCoordLatCenterTrue() / 1E6, mSquare.getAreaCoordLongCenterTrue() / 1E6);

        }

        // No title bar; the width and height are set again in onStart each time the dialog starts.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
        // Only a square whose name is exactly empty starts a background geocoder lookup; setData
        // copies the name in onViewCreated, which may run before the lookup ends, so the dialog
        // and an early attack can still carry the empty name.
        if (mSquare != null && mSquare.getAreaName().compareTo("") == 0)
            new JSONRequestGetName().execute();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_map_longpress_overlay, container, false);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: findIds binds the views that the listener, UI and GIF steps use, and
        // setData fills the fields the gesture handlers and tasks read.
        findIds(view);
        setOnClickListeners();
        setData();
        setUi();
        setGif();
        // A single detector serves every touch view; onTouch hands each event to it, and its swipe
        // and tap callbacks pick the action.
        swipeListener = new GestureDetector(getActivity(), new OnSwipeListener() {

            @Override
            public boolean onSwipe(Direction direction) {
                // checkInRange also shows or hides the mission containers and, when out of range,
                // opens the radius promotion or a toast; with false no action runs, but the dialog
                // still closes below.
                if (checkInRange()) {
                    // An up swipe on the square whose gang id is 1254439 is refused with a toast
                    // until CityMapsV2Activity.isEventStartForMe is true; otherwise the stuck-time
                    // check decides.
                    if (direction.equals(Direction.up)) {
                        /** city one event handling*/
                        if (mSquare.getId_gang() == 1254439 && !CityMapsV2Activity.isEventStartForMe) {
                            ToastCd.makeText(DorneZoApplication.getAppContext(),DorneZoApplication.getAppContext().getString(R.string.virus_event_start_error),ToastCd.OFFSET_Y_LOW).show();
                            return false;
                        }

                        // An active stuck time on a stuck square, or no active stuck time at all,
                        // leads to the usual attack-or-defend choice; only an active stuck time on
                        // a square that is not stuck is refused with the stunned toast.
                        if (getTimeDifferenceOfStuck() && mSquare.isSquareStucked()) {
                            // The label decides: setUi writes defense_strong only when the
                            // square's gang is the player's gang, so this string compare picks
                            // defense for own squares and attack for the rest.
                            if (attackTv.getText().toString().equals(getString(R.string.defense_strong))) {
                                defendTheArea();
                            } else {
                                attackTheArea();
                            }
                        } else if(getTimeDifferenceOfStuck() && !mSquare.isSquareStucked()) {
                            ToastCd.makeText(DorneZoApplication.getAppContext(), DorneZoApplication.getAppContext().getString(R.string.stunned_error), ToastCd.OFFSET_Y_LOW).show();
                        }
                        else {
                            if (attackTv.getText().toString().equals(getString(R.string.defense_strong))) {
                                defendTheArea();
                            } else {
                                attackTheArea();
                            }
                        }
                    } else if (direction.equals(Direction.down)) {
                        // isSpecialMission is set before the search, so onMissionAlreadyRunning
                        // can read it if the server reports a running mission.
                        if (standardMissionArrow.getVisibility() == View.VISIBLE) {
                            isSpecialMission = 0;
                            findStandardMission();
                        }

                    } else if (direction.equals(Direction.left)) {
                        // No range-based gating beyond checkInRange; the radius-mission dialog
                        // takes over from here.
                        playRadiusMission();
                    } else if (direction.equals(Direction.right)) {
                        // Same pattern as the down swipe, but with isSpecialMission 1 and the
                        // chain-mission search.
                        if (specialMissionArrow.getVisibility() == View.VISIBLE) {
                            isSpecialMission = 1;
                            findSpecialMission();
                        }
                    }
                }
                // The dialog closes after every swipe, whether or not an action ran; the started
                // tasks report back through callbacks and the map activity's static fields.
                getDialog().dismiss();
                return super.onSwipe(direction);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                getDialog().dismiss();
                if (mSquare.getId_gang() != -1) {
                    Intent intent = new Intent(DorneZoApplication.getAppContext(), OneGangSherlockActivity.class);
                    intent.putExtra(OneGangActivity.EXTRA_GANG_ID, "" + mSquare.getId_gang());
                    startActivity(intent);
                }
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });

    }


    /**
     * An empty stuck end time always gives false. Otherwise the result is true only while the
     * end time is still ahead (DateUtil.diffMilli between the converted end time and now is positive).
     */
    public boolean getTimeDifferenceOfStuck() {
        // Boxed Boolean, unboxed on return; every branch assigns it, so it is never null.
        Boolean result = false;
        if (!EventsManager.getInstance().getStuckEndTime().equals("")) {
            long diff = DateUtil.diffMilli(DateHelper.ConvertFromServerInIndia(EventsManager.getInstance().getStuckEndTime()).getTime(), Calendar.getInstance());
            // A difference of exactly 0 counts as already ended.
            if (diff > 0) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }



    /**
     * This fragment implements the radius-mission listener interfaces and is handed in as the
     * receiver of the dialog's choices.
     */
    private void playRadiusMission() {
        ShowDialogClass.showRadiusMissionDialog(getActivity(),this);
    }

    /**
     * Returns the first action mission with a non-null end date in list order, or null when none
     * has one; it also refreshes the actionMissions field as a side effect.
     */
    public ActionMissionCd getActiveActionMission() {
        actionMissions = mSquare.getActionMissions();
        for (int index = 0; index < actionMissions.size(); index++) {
            ActionMissionCd actionMission = actionMissions.get(index);
            if (actionMission.getEndDate() != null) {
                return actionMission;
            }
        }
        return null;
    }


    /**
     * Picks the mission with both dates set when one exists, otherwise a random one, and starts it
     * only when its chain flag is not 1; a chain mission picked here returns without any message.
     */
    private void startStandardMission() {
        actionMissions = mSquare.getActionMissions();
        // Candidate indexes 1 to 4; index 0 is never drawn, and the fallback pick needs the list
        // to hold an element at the drawn index, for example at least four items when 3 is drawn.
        ArrayList<Integer> missionOrder = new ArrayList<Integer>(4) {
            {
                add(1);
                add(2);
                add(3);
                add(4);
            }
        };
        // Drawn before the empty-list check, but only read when no mission has both dates.
        int randomIndex = getRandomElement(missionOrder);
        if(!checkIfMissionListIsEmptyOrNot()){
            return;
        }
        // -1 when no mission has both a begin and an end date.
        int standardMissionIndex = checkifAnyActionMissionActive(actionMissions);


    Log.e("ActionMissionSize", " j " + (actionMissions.size()));

    ActionMissionCd actionMission;
    if(standardMissionIndex != -1){
         actionMission = actionMissions.get(standardMissionIndex);

    }else{
         actionMission = actionMissions.get(randomIndex);
    }
    if (actionMission.getMission(DorneZoApplication.getAppContext()).getIsChain() != 1) {
            startMission(actionMission);
                return;
        }

    }


    /**
     * Scans the whole list and keeps the last match, so with two missions holding both dates the
     * later one wins; indexOf returns the first element equal to the match, so equal duplicates
     * map to the earlier index.
     */
    private int checkifAnyActionMissionActive(ArrayList<ActionMissionCd> actionMissions) {
        int missionIndex = -1;
        for (ActionMissionCd missionCd : actionMissions) {
            if((missionCd.getEndDate()!=null) && (missionCd.getBeginDate() != null)){
                missionIndex = actionMissions.indexOf(missionCd);
            }
        }
        return missionIndex;
    }

    /**
     * nextInt(size) gives 0 to size-1 with equal chance, so each element is equally likely; an
     * empty list makes nextInt throw IllegalArgumentException.
     */
    public int getRandomElement(List<Integer> list) {
        return list.get(new Random().nextInt(list.size()));
    }


    /**
     * With no active mission, or an active non-chain one, startStandardMission runs and the
     * server's answer comes back through the MissionInterface callbacks; an active chain mission
     * blocks it with the already-running toast.
     */
    private void findStandardMission() {
        if (mActiveMission != null) {
            if (mActiveMission.getIsChain() != 1) {
                startStandardMission();
            } else {
                ToastCd.makeText(DorneZoApplication.getAppContext(), getString(R.string.mission_already_running), Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_HIGH).show();
            }
        } else {
            startStandardMission();
        }
    }


    /**
     * The reverse of findStandardMission: an active non-chain mission blocks with the toast, while
     * none or an active chain mission goes on to startSpecialMission.
     */
    private void findSpecialMission() {
        if (mActiveMission != null) {
            if (mActiveMission.getIsChain() == 1) {
                startSpecialMission();
            } else {
                ToastCd.makeText(DorneZoApplication.getAppContext(), getString(R.string.mission_already_running), Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_HIGH).show();
            }
        } else {
            startSpecialMission();
        }
    }


    /**
     * Starts the first action mission whose chain flag is 1, in list order; when none has it, the
     * method returns without a message.
     */
    private void startSpecialMission() {
        actionMissions = mSquare.getActionMissions();
        if(!checkIfMissionListIsEmptyOrNot()){
            return;
        }
        for (int index = 0; index < actionMissions.size(); index++) {
            ActionMissionCd actionMission = actionMissions.get(index);
            if (actionMission.getMission(DorneZoApplication.getAppContext()).getIsChain() == 1) {
                startMission(actionMission);
                return;
            }
        }
    }

    /**
     * Reads the actionMissions field, not mSquare, so callers assign it first; an empty list shows
     * the no-missions toast and returns false.
     */
    public boolean checkIfMissionListIsEmptyOrNot() {
        if (!(actionMissions.size() > 0)) {
            ToastCd.makeText(DorneZoApplication.getAppContext(), getString(R.string.no_missions_in_square), Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_HIGH).show();
            return false;
        }
        return true;
    }

    /**
     * Opens the non-cancelable progress dialog first; the MissionInterface callbacks below close
     * it through stopProgessDialog, either at once or after a follow-up collect or speed-up task.
     */
    public void startMission(ActionMissionCd actionMission) {
        startProgressDialog();
        StartMissionAsyncTask task = new StartMissionAsyncTask(DorneZoApplication.getAppContext(), this, actionMission);
        task.execute();
    }


    /**
     * The defense task sends the player's whole men count copied in setData.
     */
    private void defendTheArea() {
        new JSONRequestAddDefense().execute();

    }

    /**
     * An attack on a gang in the map activity's allied id list asks for confirmation first; a null
     * list skips that check and attacks at once.
     */
    private void attackTheArea() {
        if (CityMapsV2Activity.mAlliesPlayerGangsIds != null && CityMapsV2Activity.mAlliesPlayerGangsIds.contains(idGangArea)) {
            showAlliedGangDialog();
        } else {
            new JSONRequestAttack().execute();
        }
    }

    /**
     * Built with getActivity, which must still return the activity when an up swipe reaches this
     * method.
     */
    private void showAlliedGangDialog() {
        // an activity context is required to show a dialog window
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle(getString(R.string.attention_strong));
        dialog.setMessage(getString(R.string.warning_attaquer_allie));
        // Only the positive button starts the attack; the negative button's empty handler just
        // lets the dialog close.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.attaquer), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new JSONRequestAttack().execute();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.annuler), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }




    /**
     * Returns early without mGang, leaving the default labels and hidden containers from the
     * layout.
     */
    private void setUi() {
        if (mGang == null) return;
        // Emblem 0 uses the buste_al_capone drawable; any other number n looks up icon_n, so 7
        // gives icon_7, and getIdentifier returns 0 when no such drawable exists.
        if(mGang.getEmblemNumber() == 0) {
            idgang = getResources().getIdentifier("buste_al_capone", "drawable", getActivity().getPackageName());
        } else
        idgang = getActivity().getResources().getIdentifier("icon_" + mGang.getEmblemNumber(), "drawable", getActivity().getPackageName());
        // A # is prepended, so the gang color must be hex digits such as FF0000; parseColor throws
        // IllegalArgumentException for any other text.
        String color = "#" + mGang.getAreaBackgroundColor();
        userAreaView.setImageResource(idgang);
        userAreaView.setBackgroundColor(Color.parseColor(color));
        attackTv.setText(R.string.attaque);
        radiusMissionTv.setText(R.string.radius_mission_action);

        // The defense_strong label written in this branch is the exact text the up swipe compares
        // against to choose defense.
        if (mGang != null && mGang.getIdAreaGang() == Player.getInstance().getGangId()) {
            attackTv.setText(R.string.defense_strong);
            radiusMissionContainer.setVisibility(View.VISIBLE);
        } else {
            attackContainer.setVisibility(View.VISIBLE);
            attackTv.setText(R.string.attaque);
        }
    }

    /**
     * Sets only the right margin, in pixels, and zeroes the other three.
     */
    private void setDefenseMargin(int margin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) radiusMissionTv.getLayoutParams();
        ((RelativeLayout.LayoutParams) params).setMargins(0, 0, margin, 0);
        radiusMissionTv.setLayoutParams(params);
    }

    /**
     * Touch views feed onTouch and through it the gesture detector, while mapOverlay and
     * centerContainer use onClick; onTouch consumes every event, so the touch views never get a
     * click.
     */
    private void setOnClickListeners() {
        attackContainer.setOnTouchListener(this);
        defendArrow.setOnTouchListener(this);
        specialMissionArrow.setOnTouchListener(this);
        standardMissionContainer.setOnTouchListener(this);
        mapOverlay.setOnClickListener(this);
        userAreaView.setOnTouchListener(this);
        centerContainer.setOnClickListener(this);
    }

    private void findIds(View view) {
        // The view with id radiusMissionArrow is held as defendArrow and later gets the swipe-left
        // animation.
        defendArrow = (ImageView) view.findViewById(R.id.radiusMissionArrow);
        radiusMissionTv = (TextView) view.findViewById(R.id.radiusMissionTv);
        attackTv = (TextView) view.findViewById(R.id.attackTv);
        attackArrow = (ImageView) view.findViewById(R.id.attackArrow);
        standardMissionArrow = (ImageView) view.findViewById(R.id.standardMissionArrow);
        specialMissionArrow = (ImageView) view.findViewById(R.id.specialMissionArrow);
        userAreaView = (ImageView) view.findViewById(R.id.userAreaView);
        attackContainer = (LinearLayout) view.findViewById(R.id.attackContainer);
        radiusMissionContainer = (LinearLayout) view.findViewById(R.id.radiusMissionContainer);
        specialMissionContainer = (LinearLayout) view.findViewById(R.id.specialMissionContainer);
        standardMissionContainer = (LinearLayout) view.findViewById(R.id.standardlMissionContainer);
        mapOverlay = (RelativeLayout) view.findViewById(R.id.mapOverlay);
        centerContainer = (FrameLayout) view.findViewById(R.id.centerContainer);
    }


    /**
     * Requires mSquare and mGang to be set; it reads the square's top-left corner for the server
     * and SQL keys, while range checks use center_position instead.
     */
    private void setData() {
        defense = mSquare.getDefense();
        latitude = mSquare.getTopLeft().getLatitudeE6();
        longitude = mSquare.getTopLeft().getLongitudeE6();
        areaName = mSquare.getAreaName();
        nbMen = Player.getInstance().getNbMen();
        isHQ = mSquare.getIsQG();
        tagGangArea = mGang.getGangTag();
        nameGangArea = mGang.getGangName();
        idGangArea = mSquare.getId_gang();
        isTicked = mSquare.isTicked();
        // Read at the same moment as nbMen, so both hold the player's count when the dialog opens.
        nbMenOldValue = Player.getInstance().getNbMen();
        ActionMissionCd actionMissionCd;
        // Only the mission of the first action mission with an end date counts as active.
        actionMissionCd = getActiveActionMission();
        if (actionMissionCd != null) {
            mActiveMission = actionMissionCd.getMission(DorneZoApplication.getAppContext());
        }
    }

    /**
     * Three outcomes: inside the player's radius it returns true and shows both mission
     * containers; otherwise a square whose building belongs to the player's gang, while
     * BuildingManager reports a special delivery, returns true with both mission containers
     * hidden; otherwise it returns false with a promotion or a toast.
     */
    private boolean checkInRange() {
        boolean inRange = false;
        Player player = Player.getInstance();
        inRange = SquareUtilsV2.isReachable(player.getRadius(), areaHeight, new LatLng(center_position.getLatitudeE6() / 1E6, center_position.getLongitudeE6() / 1E6), player.getLatPos(), player.getLongPos());

        if (inRange) {
            specialMissionContainer.setVisibility(View.VISIBLE);
            standardMissionContainer.setVisibility(View.VISIBLE);
        } else if (mSquare != null && mSquare.getBuildingToShow() != null && mSquare.getBuildingToShow().getId_gang() == Player.getInstance().getGangId() && BuildingManager.getInstance().HasSpecialDelivery()) {
            inRange = true;
            specialMissionContainer.setVisibility(View.GONE);
            standardMissionContainer.setVisibility(View.GONE);
        } else {
            // Widens the same reach test by 600; with a radius of 400 the second test uses 1000,
            // and a square reachable only there opens the radius promotion while a farther one
            // gets the toast.
            if (SquareUtilsV2.isReachable((player.getRadius() + 600), areaHeight, new LatLng(center_position.getLatitudeE6() / 1E6, center_position.getLongitudeE6() / 1E6), player.getLatPos(), player.getLongPos())) {
                openPromotion();
            } else {
                showToast();
            }
        }
        return inRange;
    }

    private void showToast() {
        ToastCd.makeText(getActivity(), R.string.vous_tes_1, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
    }

    /**
     * Displayed on the map activity's static instance, not this fragment's activity.
     */
    private void openPromotion() {
        PromotionManager.getInstance(getActivity()).display(CityMapsV2Activity.mActivity, Promotion.INCREASE_RADIUS);
    }

    /**
     * Returns true for every event so the view keeps receiving the whole gesture, from the first
     * touch to release, for the detector.
     */
    @Override
    public boolean onTouch(View view, final MotionEvent event) {
        swipeListener.onTouchEvent(event);
        return true;
    }

    //GENERATES ANIMATION/IMAGE********************************************************************
    private void setGif() {
        // Each arrow gets the GIF for its swipe: left on defendArrow, up on attackArrow, right on
        // the special arrow, down on the standard arrow; SOURCE keeps the original file in Glide's
        // disk cache.
        Glide.with(this).load(R.drawable.swipeleft).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(defendArrow);
        Glide.with(this).load(R.drawable.swipeup).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(attackArrow);
        Glide.with(this).load(R.drawable.swiperight).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(specialMissionArrow);
        Glide.with(this).load(R.drawable.swipedown).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(standardMissionArrow);
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Full width and base300dp high; getDialog returns null when the fragment is not shown
            // as a dialog, and then the size is left alone.
            int height = getResources().getDimensionPixelSize(R.dimen.base300dp);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, after the superclass call.
        ShowDialogClass.setAbleToShowDialog();
    }

    /**
     * Opens the commerce screen on tab 1; any exception is printed and the caller goes on.
     */
    public void lanceCommerce() {
        try {
            Intent intent = new Intent(DorneZoApplication.getAppContext(), CommerceTabActivity.class);
            intent.putExtra("tabToView", 1);
            // Started from the application context, so in a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DorneZoApplication.getAppContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * start ProgressDialog
     */
    void startProgressDialog() {
        // Built on CityMapsV2Activity.mActivity, not on this fragment's activity; with no map
        // activity nothing is shown and stopProgessDialog finds nothing to close.
        if (CityMapsV2Activity.mActivity == null) return;
        // Each call replaces mProgressDialog, and stopProgessDialog closes only the latest one.
        mProgressDialog = new ProgressDialog(CityMapsV2Activity.mActivity);
        mProgressDialog.setMessage(CityMapsV2Activity.mActivity.getString(R.string.chargement_player));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * stop ProgressDialog
     */
    void stopProgessDialog() {
        // Does nothing when no dialog exists or it is already hidden; an error while dismissing is
        // printed and ignored.
        if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Same path as a single tap on a touch view: close the dialog, then open the gang page
            // for any gang id other than -1.
            case R.id.centerContainer:
                getDialog().dismiss();
                if (mSquare.getId_gang() != -1) {
                    Intent intent = new Intent(DorneZoApplication.getAppContext(), OneGangSherlockActivity.class);
                    intent.putExtra(OneGangActivity.EXTRA_GANG_ID, "" + mSquare.getId_gang());
                    startActivity(intent);
                }

                break;
            case R.id.mapOverlay:
                getDialog().dismiss();
                break;
        }
    }

    /**
     * The three menu callbacks pass the fixed values 0, 1 and 2 with level 1 to the same check.
     */
    @Override
    public void onSetMissionClicked() {
        checkRadiusMissionAction(0,1);
    }

    @Override
    public void onSpeedUpMissionClicked() {
        checkRadiusMissionAction(1,1);
    }

    @Override
    public void onCollectMissionClicked() {
        checkRadiusMissionAction(2,1);
    }

    @Override
    public void onCancelMissionAction() {

    }

    /**
     * The six level callbacks forward the enum's value with their own level number, 1 through 6.
     */
    @Override
    public void onLevel1Selected(EnumRadiusMission mission) {
        checkRadiusMissionAction(mission.getValue(),1);
    }

    @Override
    public void onLevel2Selected(EnumRadiusMission mission) {
        checkRadiusMissionAction(mission.getValue(),2);
    }

    @Override
    public void onLevel3Selected(EnumRadiusMission mission) {
        checkRadiusMissionAction(mission.getValue(),3);
    }

    @Override
    public void onLevel4Selected(EnumRadiusMission mission) {
        checkRadiusMissionAction(mission.getValue(),4);
    }

    @Override
    public void onLevel5Selected(EnumRadiusMission mission) {
        checkRadiusMissionAction(mission.getValue(),5);
    }

    @Override
    public void onLevel6Selected(EnumRadiusMission mission) {
        checkRadiusMissionAction(mission.getValue(),6);
    }

    /**
     * Sends the whole reachable-square list as its toString text, with the mission value, level
     * and this square's top-left coordinates; the outcome arrives in
     * onCheckRadiusMissionSuccessAsyncTask or onCheckRadiusMissionFailureAsyncTask.
     */
    private void checkRadiusMissionAction(int value, int level) {
        startProgressDialog();
        CheckRadiusMissionAsyncTask checkRadiusMissionAsyncTask = new CheckRadiusMissionAsyncTask(DorneZoApplication.getAppContext(), AreaManagerV2.reachableSqaureIdsList.toString(),value,level,latitude,longitude,this);
        checkRadiusMissionAsyncTask.execute();
    }

    /**
     * Passes the server's franc, time and frMax texts to the confirmation dialog, with this
     * fragment as its IRadiusMissionConfirmation receiver.
     */
    @Override
    public void onCheckRadiusMissionSuccessAsyncTask(EnumRadiusMission missionType, String franc, String time, String frMax) {
        stopProgessDialog();
        ShowDialogClass.showRadiusMissionConfirmationDialog(thisActiviy,this,missionType,franc,time,frMax);
    }

    @Override
    public void onCheckRadiusMissionFailureAsyncTask(String response) {
        // The failure text appends the server response to the echec string;
        // CityMapsV2Activity.mActivity must be non-null to build it.
        stopProgessDialog();
        ToastCd.makeText(com.facebook.FacebookSdk.getApplicationContext(), CityMapsV2Activity.mActivity.getString(R.string.echec)+ "  "+ response, Toast.LENGTH_LONG,ToastCd.OFFSET_Y_LOW).show();
    }

    /**
     * The confirmed type picks the task; each gets the selected level text, the reachable-square
     * list and this square's coordinates, and reports to the matching success or failure callback
     * below.
     */
    @Override
    public void onPlayMissionAction(EnumRadiusMission enumRadiusMission, String selectedLevel) {
        startProgressDialog();
        switch (enumRadiusMission) {
            case SET_MISSION:
                SetRadiusMissionAsyncTask setRadiusMissionAsyncTask = new SetRadiusMissionAsyncTask(DorneZoApplication.getAppContext(),AreaManagerV2.reachableSqaureIdsList.toString(),selectedLevel,latitude,longitude,this);
                setRadiusMissionAsyncTask.execute();
                break;
            case SPEED_UP_MISSION:
                SpeedUpRadiusMissionAsyncTask speedUpRadiusMissionAsyncTask = new SpeedUpRadiusMissionAsyncTask(DorneZoApplication.getAppContext(),AreaManagerV2.reachableSqaureIdsList.toString(),selectedLevel,latitude,longitude,this);
                speedUpRadiusMissionAsyncTask.execute();
                break;
            case COLLECT_MISSION:
                CollectRadiusMissionAsyncTask collectRadiusMissionAsyncTask = new CollectRadiusMissionAsyncTask(DorneZoApplication.getAppContext(),AreaManagerV2.reachableSqaureIdsList.toString(),selectedLevel,latitude,longitude,this);
                collectRadiusMissionAsyncTask.execute();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSetRadiusMissionSuccessAsyncTask() {
        // Success closes the progress dialog, shows the success toast and asks the host to refresh
        // the map overlay.
        stopProgessDialog();
        ToastCd.makeText(com.facebook.FacebookSdk.getApplicationContext(), CityMapsV2Activity.mActivity.getString(R.string.succ_s_), Toast.LENGTH_LONG,ToastCd.OFFSET_Y_LOW).show();
        iUpdateMapOverlayListener.onUpdateMapOverlay();
    }

    @Override
    public void onSetRadiusMissionFailureAsyncTask(String response) {
        stopProgessDialog();
        ToastCd.makeText(com.facebook.FacebookSdk.getApplicationContext(), CityMapsV2Activity.mActivity.getString(R.string.echec)+ "  "+ response, Toast.LENGTH_LONG,ToastCd.OFFSET_Y_LOW).show();
    }

    @Override
    public void onSpeedUpRadiusMissionSuccessAsyncTask() {
        // Same sequence as a set success, for the speed-up task.
        stopProgessDialog();
        ToastCd.makeText(com.facebook.FacebookSdk.getApplicationContext(), CityMapsV2Activity.mActivity.getString(R.string.succ_s_), Toast.LENGTH_LONG,ToastCd.OFFSET_Y_LOW).show();
        iUpdateMapOverlayListener.onUpdateMapOverlay();
    }

    @Override
    public void onSpeedUpRadiusMissionFailureAsyncTask(String response) {
        stopProgessDialog();
        ToastCd.makeText(com.facebook.FacebookSdk.getApplicationContext(), CityMapsV2Activity.mActivity.getString(R.string.echec)+ "  "+ response, Toast.LENGTH_LONG,ToastCd.OFFSET_Y_LOW).show();
    }

    @Override
    public void onCollectRadiusMissionSuccessAsyncTask() {
        // Same sequence as a set success, for the collect task.
        stopProgessDialog();
        ToastCd.makeText(com.facebook.FacebookSdk.getApplicationContext(), CityMapsV2Activity.mActivity.getString(R.string.succ_s_), Toast.LENGTH_LONG,ToastCd.OFFSET_Y_LOW).show();
        iUpdateMapOverlayListener.onUpdateMapOverlay();
    }

    @Override
    public void onCollectRadiusMissionFailureAsyncTask(String response) {
        stopProgessDialog();
        ToastCd.makeText(com.facebook.FacebookSdk.getApplicationContext(), CityMapsV2Activity.mActivity.getString(R.string.echec)+ "  "+ response, Toast.LENGTH_LONG,ToastCd.OFFSET_Y_LOW).show();
    }

    @Override
    public void onStartMission(ActionMissionCd actionMission) {
        // The toast text depends on the chain flag of the started mission: 1 gives the special
        // message, any other value the standard one.
        stopProgessDialog();
        if (actionMission.getMission(DorneZoApplication.getAppContext()).getIsChain() == 1) {
            ToastCd.makeText(DorneZoApplication.getAppContext(), R.string.mission_started_special, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
        } else {
            ToastCd.makeText(DorneZoApplication.getAppContext(), R.string.mission_started_standard, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
        }
    }

    @Override
    public void onSpeedUpMission(ActionMissionCd actionMission) {
        // Picks the special or standard speed-up text by the same chain-flag rule as
        // onStartMission.
        stopProgessDialog();
        if (actionMission.getMission(DorneZoApplication.getAppContext()).getIsChain() == 1) {
            ToastCd.makeText(DorneZoApplication.getAppContext(), R.string.special_mission_speed_up, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
        } else {
            ToastCd.makeText(DorneZoApplication.getAppContext(), R.string.standard_mission_speed_up, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
        }
    }

    @Override
    public void onCollectedRewards(ActionMissionCd actionMission, String[] rewards, int result, boolean allCollected, int powerPoints, ProgressionCd progression) {
        // Closes the progress dialog before collectReward refreshes the map and shows its toast.
        stopProgessDialog();
        collectReward(result, allCollected, powerPoints, progression);
    }

    @Override
    public void onTooSoonToStart(ActionMissionCd actionMission) {
        stopProgessDialog();
    }

    @Override
    public void onNotCollectedRewards(ActionMissionCd actionMission) {
        // Leaves the progress dialog open and starts the collect task; a later callback such as
        // onCollectedRewards closes it.
        collectMission(actionMission);
    }

    @Override
    public void onAlreadyCollectedRewards(ActionMissionCd actionMission) {
        ToastCd.makeText(DorneZoApplication.getAppContext(), getString(R.string.mission_alreadyCollected), Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_HIGH).show();
        stopProgessDialog();
    }

    @Override
    public void onRunningMission(ActionMissionCd actionMission) {
        ToastCd.makeText(DorneZoApplication.getAppContext(), getString(R.string.une_erreur_c_est_produite_merci), Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_HIGH).show();
        stopProgessDialog();
    }

    @Override
    public void onErrorMission(ActionMissionCd actionMission) {
        stopProgessDialog();
    }

    @Override
    public void onMissionAlreadyRunning(ActionMissionCd actionMission) {
        // Either way, the running mission goes to startSpeedUpMission at the price from
        // getAccelerateCost.
        if (actionMission.getMission(DorneZoApplication.getAppContext()).getIsChain() == isSpecialMission) {
            startSpeedUpMission(actionMission, getAccelerateCost(actionMission));
        } else {
            startSpeedUpMission(actionMission, getAccelerateCost(actionMission));
        }
    }

    private void startSpeedUpMission(ActionMissionCd actionMission, int price) {
        // Only a price above the player's ingots is refused, so price 5 with 5 ingots starts the
        // task; when refused, the ingots dialog gets the price and the progress dialog closes,
        // otherwise onSpeedUpMission closes it later.
        if (price > Player.getInstance().getIngots()) {
            Intent intent = new Intent(DorneZoApplication.getAppContext(), NotEnoughIngotsDialog.class);
            intent.putExtra("price", price);
            CityMapsV2Activity.mActivity.startActivity(intent);
            stopProgessDialog();
        } else {
            SpeedUpMissionAsyncTask task = new SpeedUpMissionAsyncTask(DorneZoApplication.getAppContext(), this, actionMission);
            task.execute();
        }
    }

    public int getAccelerateCost(ActionMissionCd actionMission) {
        // Seconds left divided by the speed base, rounded up: 125 seconds with base 60 gives
        // ceil(2.083) = 3; with base 0 the float division yields Infinity, which the int cast
        // turns into Integer.MAX_VALUE, and 0 seconds over base 0 gives NaN, cast to 0.
        return (int) Math.ceil((float) actionMission.getSecondsLeftToCompleteMission() / getSpeedBase());
    }

    public int getSpeedBase() {
        // Mode 0 is MODE_PRIVATE; the default of 0 is returned when the key has never been
        // written.
        return DorneZoApplication.getAppContext().getSharedPreferences(SPEED_BASE_PREFERENCES, 0).getInt(SPEED_BASE, 0);
    }

    public void collectMission(ActionMissionCd actionMission) {
        // Takes its context from MainActivity.thisActivity, which must be non-null when a collect
        // starts.
        CollectMissionAsyncTask task = new CollectMissionAsyncTask(MainActivity.thisActivity.getBaseContext(), this, actionMission);
        task.execute();
    }

    private void collectReward(int result, boolean allCollected, int powerPoints, ProgressionCd progression) {
        try {
            // Any exception while refreshing the map activity or the selected square is swallowed,
            // so the result toast below still shows.
            if (CityMapsV2Activity.mActivity != null) {
                CityMapsV2Activity mapActivity = CityMapsV2Activity.mActivity;
                if (mapActivity != null) {
                    mapActivity.onUpdatePlayer();
                    mapActivity.refreshProgression(progression);
                }
            }
            if (CityMapsV2Activity.mSelectedSquare != null) {
                CityMapsV2Activity.mSelectedSquare.setPowerpoint(powerPoints);
                CityMapsV2Activity.updateSqaure(CityMapsV2Activity.mSelectedSquare);
            }
        } catch (Exception e) {
        }
        // result 0 shows too_late; any other result shows spend_ressources when allCollected is
        // false and mission_complete when it is true.
        if (result == 0) {
            ToastCd.makeText(DorneZoApplication.getAppContext(), R.string.too_late, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
        } else if (!allCollected) {
            Log.e("allcollect", allCollected + " " + result);
            ToastCd.makeText(DorneZoApplication.getAppContext(), R.string.spend_ressources, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
        } else {
            ToastCd.makeText(DorneZoApplication.getAppContext(), R.string.mission_complete, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
        }
    }


    /**
     * Posts an attack for this square's top-left coordinates, parses the reply into task fields
     * and outer fields in the background, then on the main thread updates the map statics and
     * local SQL and opens a win, spy or loss report.
     */
    class JSONRequestAttack extends AsyncTask<String, String, String> {

        private ProgressDialog pDialog;
        /**
         * newIdGang stays 0 unless the reply's square carries a gang, nbMenLast stays 0 until a
         * successful parse, and mafiapoints stays -1 unless nbMafiaPoints arrives with a player
         * block.
         */
        int newIdGang = 0, nbMenLast = 0,mafiapoints=-1;
        SquareV2Cd squareCd = null;
        /**
         * succeed starts false and is set true only once a response is fully parsed, so a null
         * response or an exception while parsing does not reach the result branch of onPostExecute.
         */
        private Boolean succeed = false;
        /**
         * Filled only on a successful parse that includes a player block; null otherwise and
         * passed as is to refreshProgression.
         */
        private ProgressionCd progression = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                // Any failure while building the dialog is printed and the request still runs.
                pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage(CityMapsV2Activity.mActivity.getString(R.string.chargement_player));
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(final String... args) {
            try {
                String url = "";
                final List<NameValuePair> params = new ArrayList<NameValuePair>();
                url = JSonURL.squares + latitude + "/" + longitude + JSonURL.attack;
                // With no SDK context the request is skipped entirely, leaving succeed false.
                if (com.facebook.FacebookSdk.getApplicationContext() != null) {
                    final JSONParser jParser = new JSONParser(com.facebook.FacebookSdk.getApplicationContext());
                    if (DEP.length() > 0)
                        params.add(new BasicNameValuePair("dep", "" + DEP));
                    params.add(new BasicNameValuePair("nbMen", "" + nbMen));
                    params.add(new BasicNameValuePair("name", "" + areaName));

                    // Sends dep only when DEP is non-empty, plus the men count and the square name
                    // copied in setData.
                    final JSONObject obj = jParser.makeHttpRequest("POST", params, url);

                    if (obj != null) {
                        Log.v(TAG, obj.toString(1));
                        if (obj.has("error") && obj.getJSONObject("error").has("type")) {
                            String errorType = obj.getJSONObject("error").getString("type");
                            // The server reports the square as the player's own, so the local row
                            // gets the player's gang id and, with a selected square on the map,
                            // mSelectedGang is reloaded from SQL; succeed stays false.
                            if (errorType.compareTo("cannot_attack_own_gang") == 0) {
                                succeed = false;

                                final SquareSQL squareSql = SquareSQL.getInstance();
                                if (squareSql != null)
                                    squareSql.updateSquareGangId(com.facebook.FacebookSdk.getApplicationContext(), latitude, longitude, Player.getInstance().getGangId());
                                if (CityMapsV2Activity.mSelectedSquare != null) {
                                    if (squareSql != null)
                                        CityMapsV2Activity.mSelectedGang = squareSql.getGang(getActivity(), Player.getInstance().getGangId());
                                }


                            } else if (errorType.compareTo("not_enough_men") == 0) {
                                // Syncs the player's men with the count in the error's response
                                // object.
                                Player.getInstance().setNbMen(obj.getJSONObject("response").getInt("nbMen"));
                                succeed = false;
                            } else {
                                // Any other error type is shown through ShowMessageDebug and
                                // posted to bugs/add with the URL as title and the full JSON as
                                // message.
                                final JSONParser jsonParser = new JSONParser(com.facebook.FacebookSdk.getApplicationContext());
                                jsonParser.ShowMessageDebug(new Exception("Exception log bugs/add"), "title : " + url + "\n\n" + "message : " + obj.toString());
                                final List<NameValuePair> params_bugs = new ArrayList<NameValuePair>();
                                params_bugs.add(new BasicNameValuePair("title", "" + url));
                                params_bugs.add(new BasicNameValuePair("message", "" + obj.toString()));
                                jsonParser.makeReportRequest("POST", params_bugs, "bugs/add");
                                succeed = false;
                            }
                        } else {
                            // getJSONObject throws JSONException when response or square is
                            // missing, which skips to the catch with succeed still false.
                            JSONObject jResponse = obj.getJSONObject("response");
                            LastAchievementOnMap.getInstance().setLastBadgeWin(jResponse);
                            JSONObject jSquare = jResponse.getJSONObject("square");

                            String actionReward = null;
                            if (jResponse.has("actionReward")) {
                                actionReward = jResponse.getString("actionReward");
                            }
                            // The three reward values are read from nbLingots, cash and nbMen and
                            // handed to EventsManager.showStepResult in that order.
                            if (jResponse.has("reward")) {
                                final JSONObject jReward = jResponse.getJSONObject("reward");
                                int pa = jReward.getInt("nbLingots");
                                int bid = jReward.getInt("cash");
                                int bom = jReward.getInt("nbMen");
                                EventsManager.getInstance().showStepResult(pa, bid, bom);
                            }
                            if (jResponse.has("player")) {
                                final JSONObject jLevelMap = jResponse.getJSONObject("player");
                                // Each level field the player block lacks stays -1 in the
                                // ProgressionCd.
                                int nextLevelPoints = -1, pointsNextStep = -1, level = -1, subLevel = -1, powerPoints = -1;
                                if (jLevelMap.has("pointstonextstep")) {
                                    nextLevelPoints = jLevelMap.getInt("pointstonextstep");
                                }
                                if (jLevelMap.has("sublevel")) {
                                    subLevel = jLevelMap.getInt("sublevel");
                                }
                                if (jLevelMap.has("level")) {
                                    level = jLevelMap.getInt("level");
                                }
                                if (jLevelMap.has("pointsnextstep")) {
                                    pointsNextStep = jLevelMap.getInt("pointsnextstep");
                                }
                                if (jLevelMap.has("powerpoints")) {
                                    powerPoints = jLevelMap.getInt("powerpoints");
                                }
                                if (jResponse.has("nbMafiaPoints")){
                                    mafiapoints = jResponse.getInt("nbMafiaPoints");
                                }
                                progression = new ProgressionCd(nextLevelPoints, subLevel, level, pointsNextStep, powerPoints,
                                        actionReward,mafiapoints);
                            }

                            if (jResponse.has("Irish")) {
                                JSONObject jIrish = jResponse.getJSONObject("Irish");
                                int timer = jIrish.getInt("timer");
                                int premiumId = jIrish.getInt("premiumId");
                                int price = jIrish.getInt("price");
                                IrishGuyCd irish = new IrishGuyCd(timer,premiumId,price);
                                IrishManager.getInstance().setIrish(irish);
                            }
                            // newIdGang is the square's gang after the fight; the win check in
                            // onPostExecute compares it with the player's gang.
                            if(jSquare.has("gang")){
                                newIdGang = jSquare.getJSONObject("gang").getInt("id");
                                Log.e("SpyHuahaiOr", " gang bhi aaya " + newIdGang);
                            }
                            // -1 when the reply's square has no men count.
                            if(jSquare.has(JSonConstants.nbmen)){
                                nbMenLast = jSquare.getInt(JSonConstants.nbmen);
                            }else{
                                nbMenLast = -1;
                            }
                            // These writes go to the outer fragment's fields, not to the task.
                            if(jResponse.has("nbMenDefense"))
                                nbMenDefense = jResponse.getInt("nbMenDefense");
                            else
                                nbMenDefense = -1;
                            // Missing bonus keys leave the outer fields unchanged, so values from
                            // an earlier attack from this same dialog stay in place.
                            if(jResponse.has("teamDefenseBonus"))
                                bonusDefense = jResponse.getString("teamDefenseBonus");
                            if(jResponse.has("teamAttackBonus"))
                                bonusAttaque = jResponse.getString("teamAttackBonus");
                            if(jResponse.has("wardDefenseBonus"))
                                bonusWardDefense = jResponse.getString("wardDefenseBonus");
                            if(jResponse.has("wardAttackBonus"))
                                bonusWardAttaque = jResponse.getString("wardAttackBonus");
                            if(jResponse.has("trahisonBonus"))
                                bonusTrahison = jResponse.getDouble("trahisonBonus");

                            Boolean isHq = false, isHqVisible = true;
                            int gangId = 1;
                            // Starts as rallieFalse and becomes rallieTrue only when isralliable
                            // is present and false.
                            SquareV2Cd.ralliementEnum squareTypeLessGang = SquareV2Cd.ralliementEnum.rallieFalse;
                            int squarePower = 0, squareMen = 0;
                            String squareName = areaName;
                            if (jSquare.has("ishq")) {
                                isHq = jSquare.getBoolean("ishq");
                            }
                            if (jSquare.has("ishqvisible")) {
                                isHqVisible = jSquare.getBoolean("ishqvisible");
                            }
                            if (jSquare.has("gang")) {
                                JSONObject gangJSONObject = jSquare.getJSONObject("gang");
                                gangId = gangJSONObject.getInt("id");
                            }
                            if (jSquare.has("isralliable")) {
                                if (!jSquare.getBoolean("isralliable")) {
                                    squareTypeLessGang = SquareV2Cd.ralliementEnum.rallieTrue;
                                }
                            }


                            if (jSquare.has("powerpoints")) {
                                squarePower = jSquare.getInt("powerpoints");
                            }
                            if (jSquare.has(JSonConstants.nbmen)) {
                                squareMen = jSquare.getInt(JSonConstants.nbmen);
                            }

                            if (jSquare.has("name")) {
                                squareName = jSquare.getString("name");
                            }
                            if (jResponse != null && jResponse.has("buildingLevelSpied")) {
                                jResponse.getInt("buildingLevelSpied");
                                if (CityMapsV2Activity.mSelectedGang != null && CityMapsV2Activity.mSelectedSquare.getTopLeft().getLatitudeE6() == latitude
                                        && CityMapsV2Activity.mSelectedSquare.getTopLeft().getLongitudeE6() == longitude) {
                                }
                            }

                            // Built from the parsed values at the top-left coordinates, with the
                            // area name as fallback when the reply has no name.
                            squareCd = new SquareV2Cd(new GeoPointV2(latitude, longitude),
                                    squarePower, isHq, isHqVisible, squareTypeLessGang, squareMen, gangId, squareName, false);


                            // The player block is required here; its men count becomes the
                            // player's new count, and only after that is succeed set true.
                            JSONObject jPlayer = jResponse.getJSONObject("player");
                            Player.getInstance().setNbMen(jPlayer.getInt(JSonConstants.nbmen));
                            succeed = true;


                        }
                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            if (pDialog != null && pDialog.isShowing()) {
                try {
                    pDialog.dismiss();
                } catch (final Exception e) {
                }
            }
            // succeed stays false unless the response was parsed in full. Every error type,
            // not only not_enough_men, lands here and shows the not-enough-men toast before
            // opening the shop.
            if (!succeed) {
                // Shown for any unsuccessful attack, followed by the commerce screen.
                ToastCd.makeText(DorneZoApplication.getAppContext(), R.string.not_enought_men, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
                lanceCommerce();
            } else {
                // Writes nbMenDefense to the selected square and the local row, then picks one
                // outcome: the square now belongs to the player's gang, the attack was sent with
                // exactly one man, or any other result.
                try {
                    final SquareSQL squareSql = SquareSQL.getInstance();
                    if (CityMapsV2Activity.mSelectedSquare != null) {
                        CityMapsV2Activity.mSelectedSquare.setDefense(nbMenDefense);
                        CityMapsV2Activity.updateSqaure(CityMapsV2Activity.mSelectedSquare);
                    }
                    if (CityMapsV2Activity.mActivity != null) {
                        CityMapsV2Activity.mActivity.refreshProgression(progression);
                    }

                    if (squareSql != null)
                        squareSql.updateSquareDefense(getActivity(), latitude, longitude, nbMenDefense);
                    // Win: the local row and, with a selected square, the static gang get the
                    // player's gang id.
                    if (newIdGang == Player.getInstance().getGangId()) {
                        Log.v("TAG", "VICTOIRE");

                        ToastCd.makeText(DorneZoApplication.getAppContext(), R.string.congratulation_win, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
                        if (squareSql != null) {


                            squareSql.updateSquareGangId(com.facebook.FacebookSdk.getApplicationContext(), latitude, longitude, Player.getInstance().getGangId());
                            // A captured HQ has its stored HQ flag cleared, and the selected
                            // square's flag too when one exists.
                            if (isHQ)
                                squareSql.updateSquareIsQG(com.facebook.FacebookSdk.getApplicationContext(), latitude, longitude, 0);

                            if (CityMapsV2Activity.mSelectedSquare != null) {
                                final GangCdV2 gangCd = squareSql.getGang(com.facebook.FacebookSdk.getApplicationContext(), Player.getInstance().getGangId());
                                CityMapsV2Activity.updategang(gangCd, Player.getInstance().getGangId());
                                if (isHQ) {
                                    CityMapsV2Activity.mSelectedSquare.setIsQG(false);
                                    CityMapsV2Activity.updateSqaure(CityMapsV2Activity.mSelectedSquare);
                                }
                            }
                        }
                        // Needs CityMapsV2Activity.mActivity non-null; otherwise the outer catch
                        // ends the win path before the report opens.
                        CityMapsV2Activity.mActivity.invalidateMap();
                        Intent i = new Intent(thisActiviy, RapportAttaqueActivity.class);
                        Log.e("SpyHuahaiOr", " playerValiGangId " + newIdGang);
                        i.putExtra("result", true);
                        i.putExtra("areaName", areaName);
                        i.putExtra("gangName", nameGangArea);
                        i.putExtra("tagName", tagGangArea);
                        i.putExtra("squareLat", latitude);
                        i.putExtra("squareLong", longitude);
                        i.putExtra("idGang", idGangArea);
                        i.putExtra("nbmenlast", nbMenLast);
                        i.putExtra("beforeAttaqueNbMen", nbMen);
                        i.putExtra("beforeAttaqueEnemieDefense", nbMenDefense);
                        i.putExtra("bonusAttaque", bonusAttaque);
                        i.putExtra("bonusDefense", bonusDefense);
                        i.putExtra("bonusWardAttaque", bonusWardAttaque);
                        i.putExtra("bonusWardDefense", bonusWardDefense);
                        // Dead men are the count before the attack minus the count the server
                        // returned.
                        i.putExtra("nbMenDead", nbMenOldValue - Player.getInstance().getNbMen());
                        i.putExtra("isHQ", isHQ);
                        i.putExtra("isTicked", isTicked);
                        i.putExtra("mafiapoints", mafiapoints);

                        // The betrayal bonus goes only when positive, as a string extra.
                        if(bonusTrahison > 0){
                            i.putExtra("bonusTrahison",""+bonusTrahison);
                        }

                        thisActiviy.startActivity(i);
                    } else if (nbMen == 1) {
                        // An attack sent with exactly one man shows the not-enough-men toast,
                        // opens the commerce screen and also opens the spy report with the
                        // square's current gang id.
                        ToastCd.makeText(DorneZoApplication.getAppContext(), R.string.not_enought_men, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
                        lanceCommerce();
                        final Intent intent = new Intent(thisActiviy, RapportEspionnageActivity.class);
                        Log.e("SpyHuahaiOr", " bahar vali gangid " + newIdGang);
                        Log.e("GangIdinVirusBot", " j " + newIdGang);
                        intent.putExtra("areaName", areaName);
                        intent.putExtra("gangName", nameGangArea);
                        intent.putExtra("tagName", tagGangArea);
                        intent.putExtra("squareLat", latitude);
                        intent.putExtra("squareLong", longitude);
                        intent.putExtra("idGang", newIdGang);
                        intent.putExtra("nbmenlast", nbMenLast);
                        intent.putExtra("beforeAttaqueEnemieDefense", nbMenDefense);
                        intent.putExtra("bonusAttaque", bonusAttaque);
                        intent.putExtra("bonusWardDefense", bonusWardDefense);
                        intent.putExtra("bonusWardAttaque", bonusWardAttaque);
                        intent.putExtra("bonusDefense", bonusDefense);
                        intent.putExtra("isHQ", isHQ);
                        if(bonusTrahison > 0){
                            intent.putExtra("bonusTrahison",""+bonusTrahison);
                        }
                        // Uses the selected square without a null check; if it is null, the outer
                        // catch stops before the spy report starts.
                        CityMapsV2Activity.mSelectedSquare.setDefense(nbMenDefense);
                        CityMapsV2Activity.mSelectedSquare.isNeedToShowMens = true;
                        thisActiviy.startActivity(intent);
                    } else {
                        // Loss path for any reply that is neither a capture nor a one-man attack.
                        Log.v("TAG", "DEFAITE");
                        ToastCd.makeText(DorneZoApplication.getAppContext(), R.string.lost, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();

                        // The loss report carries newIdGang, the square's gang after the fight,
                        // while the win report carries idGangArea, the gang that held it before.
                        Intent i = new Intent(thisActiviy, RapportAttaqueActivity.class);
                        i.putExtra("result", false);
                        i.putExtra("areaName", areaName);
                        i.putExtra("gangName", nameGangArea);
                        i.putExtra("tagName", tagGangArea);
                        i.putExtra("squareLat", latitude);
                        i.putExtra("squareLong", longitude);
                        i.putExtra("idGang", newIdGang);
                        i.putExtra("nbmenlast", nbMenLast);
                        i.putExtra("beforeAttaqueNbMen", nbMen);
                        i.putExtra("beforeAttaqueEnemieDefense", nbMenDefense);
                        i.putExtra("bonusAttaque", bonusAttaque);
                        i.putExtra("bonusWardDefense", bonusWardDefense);
                        i.putExtra("bonusWardAttaque", bonusWardAttaque);
                        i.putExtra("bonusDefense", bonusDefense);
                        i.putExtra("nbMenDead", nbMenOldValue - Player.getInstance().getNbMen());
                        i.putExtra("isHQ", isHQ);
                        i.putExtra("isTicked", isTicked);
                        i.putExtra("mafiapoints", mafiapoints);

                        if(bonusTrahison > 0){
                            i.putExtra("bonusTrahison",""+bonusTrahison);
                        }

                        thisActiviy.startActivity(i);

                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "onPostExecute: " + e.getMessage());

                }
            }
        }
    }

    /**
     * Reverse-geocodes the square's center for one address, joins its lines into the square name,
     * stores that name in SquareSQL under the center coordinates, and keeps the sub-admin area in
     * DEP for attacks.
     */
    class JSONRequestGetName extends AsyncTask<String, String, String> {

        Boolean allRight = true;

        @Override
        protected String doInBackground(String... args) {
            final Geocoder gc;

            // The geocoder is only built while the fragment still has an activity; otherwise
            // nothing runs.
            if (getActivity() != null)
                gc = new Geocoder(getActivity(), Locale.getDefault());
            else
                gc = null;


            Log.v("MapLongPressOverlayV2", "no name");
            if (gc != null) {
                try {
                    final List<Address> addresses = gc.getFromLocation(mSquare.getAreaCoordLatCenter() / 1E6,
                            mSquare.getAreaCoordLongCenter() / 1E6, 1);
                    // Lines a and b give the text a, newline, b, newline, so the name always ends
                    // with a newline.
                    String area = "";
                    if (addresses.size() > 0) {
                        // getMaxAddressLineIndex() is the index of the last line, so it is included
                        for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
                            area += addresses.get(0).getAddressLine(i) + "\n";
                        }
                    }
                    // With no address returned, get(0) throws here; the general catch prints it
                    // and neither the name nor DEP changes.
                    if (addresses.get(0).getSubAdminArea() != null)
                        DEP = addresses.get(0).getSubAdminArea();
                    // Sets the name on mSquare in place, from the background thread.
                    mSquare.setAreaName(area);
                    SquareSQL.getInstance().updateSquareName(getActivity(), mSquare.getAreaCoordLatCenter(), mSquare.getAreaCoordLongCenter(), area);
                } catch (final IOException e) {
                    e.printStackTrace();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Posts the player's whole men count to the square's putMen endpoint, returns true on a parsed
     * success, and on the main thread updates the selected square's defense and picks the cap
     * toast.
     */
    class JSONRequestAddDefense extends AsyncTask<String, String, Boolean> {

        private ProgressDialog pDialog;
        /**
         * Starts at the square's defense from setData and becomes the server's square men count
         * when the reply includes a square.
         */
        private int nbMenInDefense = defense;

        private ProgressionCd progression = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike the attack task, building this dialog is not wrapped in a try.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getString(R.string.chargement_player));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(final String... args) {

            String url = "";
            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            url = JSonURL.squares + latitude + "/" + longitude + JSonURL.putMen;

            JSONParser jParser = new JSONParser(com.facebook.FacebookSdk.getApplicationContext());
            params.add(new BasicNameValuePair("number", "" + nbMen));
            // A null result skips parsing and returns false.
            final JSONObject obj = jParser.makeHttpRequest("POST", params, url);

            if (obj != null) {
                try {
                    Log.v(TAG, obj.toString());
                    // Every error returns false, so onPostExecute opens the commerce screen and
                    // shows not_enought_men for any error type.
                    if (obj.has("error") && obj.getJSONObject("error").has("type")) {
                        String errorType = obj.getJSONObject("error").getString("type");
                        if (errorType.compareTo("not_enough_men") == 0) {
                            // Syncs the player's men with the count in the error's response
                            // object.
                            Player.getInstance().setNbMen(obj.getJSONObject("response").getInt("nbMen"));
                        } else {

                            final JSONParser jsonParser = new JSONParser(com.facebook.FacebookSdk.getApplicationContext());
                            jsonParser.ShowMessageDebug(new Exception("Exception log bugs/add"), "title : " + url + "\n\n" + "message : " + obj.toString());

                            final List<NameValuePair> params_bugs = new ArrayList<NameValuePair>();
                            params_bugs.add(new BasicNameValuePair("title", "" + url));
                            params_bugs.add(new BasicNameValuePair("message", "" + obj.toString()));

                            jsonParser.makeReportRequest("POST", params_bugs, "bugs/add");
                        }
                        return false;
                    }
                    JSONObject jResponse = obj.getJSONObject("response");
                    LastAchievementOnMap.getInstance().setLastBadgeWin(jResponse);
                    // getJSONObject throws when player is missing; the catch then returns false.
                    JSONObject jPlayer = jResponse.getJSONObject("player");
                    String actionReward = null;
                    if (jResponse.has("actionReward"))
                        actionReward = jResponse.getString("actionReward");

                    if (jResponse.has("reward")) {
                        final JSONObject jReward = jResponse.getJSONObject("reward");
                        int pa = jReward.getInt("nbLingots");
                        int bid = jReward.getInt("cash");
                        int bom = jReward.getInt("nbMen");
                        EventsManager.getInstance().showStepResult(pa, bid, bom);
                    }


                    if (jResponse.has("player")) {
                        final JSONObject jLevelMap = jResponse.getJSONObject("player");
                        int nextLevelPoints = -1, pointsNextStep = -1, level = -1, subLevel = -1, powerPoints = -1;
                        if (jLevelMap.has("pointstonextstep")) {
                            nextLevelPoints = jLevelMap.getInt("pointstonextstep");
                        }
                        if (jLevelMap.has("sublevel")) {
                            subLevel = jLevelMap.getInt("sublevel");
                        }
                        if (jLevelMap.has("level")) {
                            level = jLevelMap.getInt("level");
                        }
                        if (jLevelMap.has("pointsnextstep")) {
                            pointsNextStep = jLevelMap.getInt("pointsnextstep");
                        }
                        if (jLevelMap.has("powerpoints")) {
                            powerPoints = jLevelMap.getInt("powerpoints");
                        }
                        // Six-argument constructor: this reply's progression carries no mafia
                        // points.
                        progression = new ProgressionCd(nextLevelPoints, subLevel, level, pointsNextStep, powerPoints,
                                actionReward);
                    }
                    if (jResponse.has("Irish")) {
                        JSONObject jIrish = jResponse.getJSONObject("Irish");
                        int timer = jIrish.getInt("timer");
                        int premiumId = jIrish.getInt("premiumId");
                        int price = jIrish.getInt("price");
                        IrishGuyCd irish = new IrishGuyCd(timer,premiumId,price);
                        IrishManager.getInstance().setIrish(irish);
                    }

                    // Without nbmen in the player block, the local count drops by the amount sent,
                    // so sending 30 of 30 leaves 0.
                    if(jPlayer.has(JSonConstants.nbmen)){
                        Player.getInstance().setNbMen(jPlayer.getInt(JSonConstants.nbmen));}else{

                        Player.getInstance().setNbMen(Player.getInstance().getNbMen()-nbMen);
                    }
                    if(jResponse.has("square")){
                        JSONObject jSquare = jResponse.getJSONObject("square");
                        // When the square block is present its men count is required; a missing
                        // key throws into the catch and the task returns false.
                        nbMenInDefense = jSquare.getInt(JSonConstants.nbmen);

                    }
                    return true;
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached on a null reply or a JSONException; other exceptions are not caught here.
            return false;
        }

        /**
         * Runs on the main thread after the background call, so the toasts and the map update
         * happen there.
         */
        @Override
        protected void onPostExecute(final Boolean result) {
            if (pDialog != null && pDialog.isShowing()) {
                try {
                    pDialog.dismiss();
                } catch (final Exception e) {
                }
            }
            // Failures inside the success path are swallowed, so a missing map activity just skips
            // the refresh.
            if (result) {
                try {

                    if (CityMapsV2Activity.mSelectedSquare != null) {
                        CityMapsV2Activity.mSelectedSquare.setDefense(nbMenInDefense);
                        CityMapsV2Activity.updateSqaure(CityMapsV2Activity.mSelectedSquare);
                        // Picks the cap by this dialog's square: 2000 for an HQ, 200 otherwise.
                        if (mSquare != null && mSquare.getIsQG())
                            nbMenMax = MAX_DEF_QG;
                        else
                            nbMenMax = MAX_DEF;
                        // Reaching the cap counts, so 200 of 200 shows def_max while 199 shows
                        // def_applied.
                        if (nbMenInDefense >= nbMenMax) {
                            ToastCd.makeText(DorneZoApplication.getAppContext(), R.string.def_max, Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
                        } else {
                            ToastCd.makeText(DorneZoApplication.getAppContext(), R.string.def_applied, Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
                        }
                    }
                    if (CityMapsV2Activity.mActivity != null) {
                        CityMapsV2Activity.mActivity.refreshProgression(progression);
                    }
                } catch (final Exception e) {
                }
            } else {
                // Any failure opens the commerce screen and shows the not-enough-men toast.
                lanceCommerce();
                ToastCd.makeText(DorneZoApplication.getAppContext(), R.string.not_enought_men, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
            }
        }
    }


}
