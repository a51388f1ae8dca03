/*
 * Runs the game's main menu screen: it sends each menu button to its own screen, keeps badge
 * counters on the action bar and buttons, and decides which tutorial, event, backup, rating or
 * promo popup to show. onCreate finds the views, loads the player and starts the mission and help
 * refresh; each onResume fetches the player again, rebuilds the badges and click handlers, and
 * registers a receiver for pushed message counts, which onPause unregisters. Missions and helps
 * are refetched once their interval has passed since the time stored in shared preferences. A
 * Timer then calls the same method again, and the error callbacks erase the stored time so the
 * next check fetches again. Static fields hold the current instance, the message count with its
 * observers, and flags that last for the whole process.
 */
package com.dornezo.menu;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dornezo.AcceptTermsActivity;
import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.DorneZoApplication;
import com.dornezo.ClassementActivity;
import com.dornezo.ConnectionManager;
import com.dornezo.DataPrivacyActivity;
import com.dornezo.MainActivity;
import com.dornezo.NotificationsActivity;
import com.dornezo.Player;
import com.dornezo.commerce.Commerce;
import com.dornezo.commerce.CommerceTabActivity;
import com.dornezo.compte.CompteActivity;
import com.dornezo.enums.EtatNotification;
import com.dornezo.enums.ServerDorneZo;
import com.dornezo.events.EventsManager;
import com.dornezo.events.PopupNewEventActivity;
import com.dornezo.events.PopupResultEventActivity;
import com.dornezo.events.PopupResultVirusEventActivity;
import com.dornezo.gang.GangActivity;
import com.dornezo.gang.ManageInvitationFragmentManager;
import com.dornezo.help.RubriqueWindowActivity;
import com.dornezo.helpers.AccountBackupHelper;
import com.dornezo.helpers.AndroidSystemHelper;
import com.dornezo.helpers.GooglePlayHelper;
import com.dornezo.helpers.LocationHelper;
import com.dornezo.helpers.RatingHelper;
import com.dornezo.helpers.SharesPrefHelper;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.mapv2.GeoPointV2;
import com.dornezo.miniTutorial.MiniTutorialManager;
import com.dornezo.miniTutorial.StepGangInvitation;
import com.dornezo.miniTutorial.StepPacks;
import com.dornezo.parametres.ChangeGenderActivity;
import com.dornezo.promotions.PromotionManager;
import com.dornezo.social.BadgeNotifMenuConstructor;
import com.dornezo.social.SocialActivity;
import com.dornezo.tasks.GetEventsAsyncTask;
import com.dornezo.tasks.GetEventsStepAsyncTask;
import com.dornezo.tasks.GetHelpsAsyncTask;
import com.dornezo.tasks.GetMissionsAsyncTask;
import com.dornezo.tasks.GetPlayerAsyncTask;
import com.dornezo.tasks.GetRefillInvestBuildingAsyncTask;
import com.dornezo.tasks.RewardCrossPromoAsyncTask;
import com.dornezo.tutorial.MenuActivityTutorial;
import com.dornezo.tutorial.TutorialManager;
import com.dornezo.tutorial.TutorialStep;
import com.dornezo.tutorialmapv2.CityMapActivityV2Tutorial;
import com.dornezo.typesCD.BadgesCd;
import com.dornezo.typesCD.DataPlayerCD;
import com.dornezo.typesCD.HelpCd;
import com.dornezo.typesCD.MissionCd;
import com.dornezo.ui.anim.ColorBeating;
import com.dornezo.ui.views.BadgeView;
import com.dornezo.ui.views.GIFView;
import com.dornezo.utils.CDGameHelper;
import com.dornezo.utils.MessageNotifSQL;
import com.dornezo.utils.SquareSQL;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lanretro.dornezo.FCMIntentService;
import com.lanretro.dornezo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also acts as the listener for the player, mission, help and event async tasks and for the
 * promotion manager, so their results come back through the callback methods below.
 */
public class MenuActivity extends BaseDorneZoSherlockActivity implements CDGameHelper.CDGameHelperListener,
		GetMissionsAsyncTask.GetMissionsInterface, GetHelpsAsyncTask.GetHelpsInterface,
		GetPlayerAsyncTask.GetPlayerInterface, PromotionManager.UpdateSpecialOfferInterface,
		GetEventsAsyncTask.GetEventInterface {
	public final static String Tag = "MenuActivity";
	
	/**
	 * Request codes for the fine-location prompt; onRequestPermissionsResult uses them to pick
	 * which launch to retry, so the two values must stay different.
	 */
	public static final int LOCATION_REQUEST_PERMISSION_MAP_ACTIVITY = 123;
	public static final int LOCATION_REQUEST_PERMISSION_COMPTE_ACTIVIY = 124;

	/**
	 * Points to the most recently created instance, set in onCreate, so other classes can reach
	 * the menu.
	 */
	public static MenuActivity menuActivity;

	public static boolean promobought = false;

	/**
	 * Same object as Player.getInstance(), stored in onCreate before
	 * setNewPlayerPositionLocationDefault reads it.
	 */
	private Player playerClass = null;

	private MenuItem itemNotifs;

	private Button buttonChooseDestination;
	private ActionBar mActionBar;
	/**
	 * The pattern has the literal text CET between the date and the time; it is used both to write
	 * and to read the refresh timestamps in updatePreferences, so changing it makes stored values
	 * fail to parse.
	 */
	private SimpleDateFormat formatServer;
	

	/**
	 * Static, so it survives the activity being recreated: it is false until the first onResume
	 * finishes, and it picks between the first-display prompts and the resume path in
	 * initiliseActivityNormal and gates the menu analytics event in onCreate.
	 */
	private static boolean menuHasBeenDisplayedBefore;
	/**
	 * Keeps the rating dialog to at most one showing per process; setRatingHasBeenDisplayedBefore
	 * lets other code reset or set it.
	 */
	private static boolean ratingHasBeenDisplayedBefore;
	private static MiniTutorialManager miniTutorialManager;
	/**
	 * Not null only while a mini tutorial bubble is on screen; the hide methods use it as their
	 * guard and set it back to null.
	 */
	private static View tutorialBubbleView;
	/**
	 * Holds the running pulse animation on the commerce button, or null when none runs, so
	 * InitBadgePromoIAP starts only one at a time and can stop it.
	 */
	private ColorBeating colorBeatingCommerce = null;
	
	/**
	 * True while a mini tutorial locks the menu; the action bar and badge listeners are not
	 * removed by disableOnClicksOnMenuButtons, so they check this flag instead.
	 */
	private boolean clickOnMenuItemsDisabled = false;
	
	private Button buttonPromoIAP;
	private Button buttonSocial;
	private Button buttonCommerce;
	private Button buttonHelp;
	private Button buttonDataPrivacy;
	private Button buttonTerms;
	private Button buttonCompte;
	private Button buttonClassement;
	private Button buttonGang;
	private Button buttonBadgeNewRequest;

	private TextView textCompte;
	private TextView textClassement;	
	private TextView textHelp;
	private TextView textPromo;
	private TextView textPromolabel;

	private RelativeLayout header;
	private ImageView buttonItemNotifs;
	private BadgeView badgeNotifs;
	private BadgeView badgeNewRequests;
	
	private LinearLayout LayoutPromo;

	private Button ButtonPromo;


	//notif
	private Button buttonBadgeMP;
	private BadgeView badgeMP;
	private BadgeView badgePromoIAP;

	/**
	 * Created lazily by getNbMessageObserver; every listener in it is told the new count when
	 * setNbNewMessage changes it.
	 */
	private static List<BadgeNotifMenuConstructor.BadgeNotifListener> nbMessageObserver;
	private static int nbNewMessage = 0;
	/**
	 * Read by InitBadgeNewRequests and by the first-display check for the gang invitation mini
	 * tutorial; this class never assigns it, so it is kept current from outside.
	 */
	public static int nbNewRequests = 0;
	/**
	 * A new receiver is made on each onResume and dropped in onPause, so at most one is registered
	 * at a time.
	 */
	private BroadcastReceiver mReceiver;

	private SharedPreferences updatePreferences;
	/**
	 * A single editor kept for the activity's lifetime; each refresh puts its timestamp and
	 * commits at once.
	 */
	private SharedPreferences.Editor updatePrefsEditor;
	public static final String UPDATE_PREFERENCES = "updatePrefs";
	public static final String UPDATE_PREFERENCES_MISSIONS = "updateMissions";
	/**
	 * 1000 * 60 * 60 * 1 = 3,600,000 ms, one hour between mission fetches; the value fits in an
	 * int.
	 */
	private int UPDATE_MISSIONS_INTERVAL = 1000 * 60 * 60*1; // each hour
	/**
	 * 1000 * 60 * 60 * 2 = 7,200,000 ms, two hours between help fetches.
	 */
	private int UPDATE_HELPS_INTERVAL = 1000 * 60 * 60*2; // each two hour
	public static final String UPDATE_PREFERENCES_HELPS = "updateHelp";
	public static final String EMAIL_CONFIRMATION_SCREEN_TAG = "EMAIL_CONFIRMATION_SCREEN_TAG";
	/**
	 * Each refresh keeps its own Timer and task; a new schedule cancels the old pair first, and
	 * onDestroy cancels the timers.
	 */
	private Timer updateMissionsTimer;
	private TimerTask updateMissionsTimerTask;

	private Timer updateHelpsTimer;
	private TimerTask updateHelpsTimerTask;

	private static final int DISPLAY_PROMO_MIN_PTS = 5000;
	private static final int DISPLAY_PROMO_MAX_PTS = 100000;

	public static final String LOGIN_PREFERENCES_FIRST = "first_connection";
	
	/**
	 * Set once event handling has fallen through to the promo step, so displayNewPromo counts a
	 * start and may open a promo at most once per instance.
	 */
	private boolean isInitialized = false;

	/**
	 * Returns the live shared list, creating it on first use, so callers that change it change the
	 * registry itself.
	 */
	public static List<BadgeNotifMenuConstructor.BadgeNotifListener> getNbMessageObserver() {
		if (nbMessageObserver == null) {
			nbMessageObserver = new ArrayList<BadgeNotifMenuConstructor.BadgeNotifListener>();
		}
		return nbMessageObserver;
	}

	/**
	 * Uses contains, that is equals, so adding the same listener twice keeps a single entry.
	 */
	public static void addNbMessageObserver(BadgeNotifMenuConstructor.BadgeNotifListener nbMessageObserverListener) {
		if (nbMessageObserver == null) {
			nbMessageObserver = getNbMessageObserver();
		}
		if (!nbMessageObserver.contains(nbMessageObserverListener)) {
			nbMessageObserver.add(nbMessageObserverListener);
		}
	}

	/**
	 * A null listener, or one not in the list, is ignored.
	 */
	public static void removeNbMessageObserver(BadgeNotifMenuConstructor.BadgeNotifListener nbMessageObserverListener) {
		if (nbMessageObserver == null) {
			nbMessageObserver = getNbMessageObserver();
		}
		if ((nbMessageObserverListener != null) && nbMessageObserver.contains(nbMessageObserverListener)) {
			nbMessageObserver.remove(nbMessageObserverListener);
		}
	}

	public static int getNbNewMessage() {
		return nbNewMessage;
	}

	/**
	 * Notifies only on a real change: setting 3 when the count is already 3 does nothing, while
	 * going from 3 to 0 tells every non-null observer 0.
	 */
	public static void setNbNewMessage(int nbNewMessageParam) {
		if (nbNewMessage != nbNewMessageParam) {
			nbNewMessage = nbNewMessageParam;

			for (BadgeNotifMenuConstructor.BadgeNotifListener observer : getNbMessageObserver()) {
				if (observer != null) {
					observer.onNbMessageChanged(getNbNewMessage()); // Appel de la méthode abstraite qui sera implémentée par l'objet observeur
				}
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.activity_newmenu);
		menuActivity = this;

		mActionBar = getSupportActionBar();
		// Cleared here; onResume sets a server label instead when the player is in dev mode.
		mActionBar.setTitle("");
		mActionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.top_navigation));

		buttonChooseDestination = (Button) findViewById(R.id.buttonMap);
		buttonSocial = (Button) findViewById(R.id.buttonSocial);	
		buttonGang = (Button) findViewById(R.id.buttonGang);
		buttonCommerce = (Button) findViewById(R.id.buttonCommerce);
		buttonHelp = (Button) findViewById(R.id.buttonHelp);
		buttonDataPrivacy = (Button) findViewById(R.id.buttonDataPrivacy);
		buttonTerms = (Button) findViewById(R.id.buttonTerms);
		buttonCompte = (Button) findViewById(R.id.buttonCompte);
		buttonClassement = (Button) findViewById(R.id.buttonRankings);
		buttonBadgeMP = (Button) findViewById(R.id.button_badgemp);		
		buttonPromoIAP = (Button) findViewById(R.id.buttonPromoIAP);
		buttonBadgeNewRequest = (Button) findViewById(R.id.button_badgenewrequests);

		textHelp = (TextView) findViewById(R.id.textHelp);
		textCompte = (TextView) findViewById(R.id.textCompte);
		textClassement = (TextView) findViewById(R.id.textRanking);
		LayoutPromo = (LinearLayout) findViewById(R.id.LayoutPromo);
		// Hidden until UpdateSpecialOfferText learns whether an offer is running.
		LayoutPromo.setVisibility(View.GONE);
		ButtonPromo = (Button) findViewById(R.id.ButtonPromo);
		textPromo = (TextView) findViewById(R.id.textTimePromo);
		textPromolabel = (TextView) findViewById(R.id.textStarterPack);

		header = (RelativeLayout) findViewById(R.id.header);

		//redirection si changement sexe
		if(Player.getInstance().getPlayerGender().equals("0")){
			Intent i = new Intent(this, ChangeGenderActivity.class);
			startActivity(i);
		}
		
		// Opens the promo screen only if an offer exists at tap time, passing it as the
		// Serializable extra "promotion".
		if(ButtonPromo != null){
			ButtonPromo.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					if(PromotionManager.getInstance(getApplicationContext()).getSpecialOffer() != null){
						Intent intent = new Intent(MenuActivity.this, PromoActivity.class);
						Bundle extras = new Bundle();
						extras.putSerializable("promotion", PromotionManager.getInstance(getApplicationContext()).getSpecialOffer());
						intent.putExtras(extras);
						startActivity(intent);
					}				
				};
			});
		}
		
		//cache miniTuto
		if(Player.getInstance().getPoints()>=10000) SharesPrefHelper.disabledMiniTuto(true);

		playerClass = Player.getInstance();

		// Must come after playerClass is set, since the method reads it.
		setNewPlayerPositionLocationDefault();

		if (playerClass.getLevelDebug()==1) {
			AndroidSystemHelper.getExternalIpAddressAsynch();
		}

		// formatServer and updatePreferences must exist before onUpdateMissions and onUpdateHelp
		// run just below; otherwise those methods throw, their catch blocks swallow it, and no
		// refresh is scheduled.
		formatServer = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
		updatePreferences = getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE);
		updatePrefsEditor = getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE).edit();

		// Starts the player fetch; the result comes back later through onPlayerFound, so the level
		// and money read further down may still be the old values.
		updatePlayer();
		onUpdateMissions();
		onUpdateHelp();
		initBtnCompte();
		
		
		// The homezone popup opens at creation; onResume passes the same flag as the blocked
		// argument of displayNewEvent, so the event popup stays off while it is set.
		if(PromotionManager.getInstance(this).isSetHomezonePopup()){	
			displayWardPopup();
		}

		// Fetches event steps with no listener, so nothing here waits for its result.
		new GetEventsStepAsyncTask(getBaseContext(), null).execute();
		
		// menuHasBeenDisplayedBefore is only set at the end of onResume, so this event is logged
		// once per process, on the first creation.
		if(!menuHasBeenDisplayedBefore){
			FlurryAgent.logEvent("6-Main_Menu");	
		}		
	}

	/**
	 * Maps levels 1 to 6 to avatar images, for example level 4 to ic_account_4; any other level,
	 * such as 0 or 7, leaves the current background as it is.
	 */
	private void initBtnCompte(){
		//avatar
		int level = Player.getInstance().getLevel();
		if(level>=1 && level<=6){
			if(buttonCompte!=null){
				if(level==1){
					buttonCompte.setBackgroundResource(R.drawable.ic_account_1);
				}else if(level==2){
					buttonCompte.setBackgroundResource(R.drawable.ic_account_2);
				}else if(level==3){
					buttonCompte.setBackgroundResource(R.drawable.ic_account_3);
				}else if(level==4){
					buttonCompte.setBackgroundResource(R.drawable.ic_account_4);
				}else if(level==5){
					buttonCompte.setBackgroundResource(R.drawable.ic_account_5);
				}else if(level==6){
					buttonCompte.setBackgroundResource(R.drawable.ic_account_6);
				}	
			}
		}
	}

	/**
	 * Refetches helps when no timestamp is stored or at least UPDATE_HELPS_INTERVAL has passed,
	 * then stores now and schedules itself again in two hours. When less time has passed nothing
	 * is fetched and the existing timer, if any, is left alone: a stamp 90 minutes old gives
	 * 5,400,000 ms, under 7,200,000, so the next check comes from onResume or the pending timer.
	 */
	private void onUpdateHelp(){

		try{
			Calendar c = Calendar.getInstance();
			Date currentDate = c.getTime();
			SimpleDateFormat format = formatServer;
			// The format and parse round trip drops the milliseconds, so the current time matches
			// the whole-second precision of the stored string.
			currentDate = format.parse(format.format(currentDate));

			String dateString = updatePreferences.getString(UPDATE_PREFERENCES_HELPS, null);
			Date storedDate = null;
			if (dateString != null) {
				storedDate = format.parse(dateString);
			}

			if (storedDate != null) {
				long diff = currentDate.getTime() - storedDate.getTime();
				if (diff >= UPDATE_HELPS_INTERVAL) {

					new GetHelpsAsyncTask(getBaseContext(), this).execute();
					updatePrefsEditor.putString(UPDATE_PREFERENCES_HELPS, format.format(currentDate));
					updatePrefsEditor.commit();
					// c still holds the exact current time, so adding the interval gives the
					// moment for the next run.
					c.add(Calendar.MILLISECOND, UPDATE_HELPS_INTERVAL);
					currentDate = c.getTime();

					// Cancels the previous timer and task so only one help refresh stays pending
					// per activity.
					if(updateHelpsTimer!=null){
						updateHelpsTimer.cancel();
						updateHelpsTimer=null;
					}
					if(updateHelpsTimerTask!=null){
						updateHelpsTimerTask.cancel();
						updateHelpsTimerTask = null;
					}

					// The task runs on the Timer's own background thread, not on the UI thread,
					// and calls this method again there.
					updateHelpsTimerTask = new TimerTask() {					
						@Override
						public void run() {
							onUpdateHelp();					
						}
					};

					updateHelpsTimer=new Timer();
					// Timer.schedule with a Date runs the task at once if that moment is already
					// past.
					updateHelpsTimer.schedule(updateHelpsTimerTask, currentDate);
				}	
			} else {
				// No stored stamp means a first run, or a stamp erased by onErrorHelps: fetch at
				// once and start the two-hour cycle.
				new GetHelpsAsyncTask(getBaseContext(), this).execute();
				updatePrefsEditor.putString(UPDATE_PREFERENCES_HELPS, format.format(currentDate));
				updatePrefsEditor.commit();
				c.add(Calendar.MILLISECOND, UPDATE_HELPS_INTERVAL);
				currentDate = c.getTime();

				if(updateHelpsTimer!=null){
					updateHelpsTimer.cancel();
					updateHelpsTimer=null;
				}
				if(updateHelpsTimerTask!=null){
					updateHelpsTimerTask.cancel();
					updateHelpsTimerTask = null;
				}

				updateHelpsTimerTask = new TimerTask() {					
					@Override
					public void run() {
						onUpdateHelp();					
					}
				};

				updateHelpsTimer=new Timer();
				updateHelpsTimer.schedule(updateHelpsTimerTask, currentDate);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Works exactly like onUpdateHelp with the one-hour interval and the missions key. It is
	 * synchronized on the activity, the same lock onDestroy takes while it cancels the mission
	 * timer, so a timer-driven run cannot overlap that cancel.
	 */
	public synchronized void onUpdateMissions() {
		try{
			Calendar c = Calendar.getInstance();
			Date currentDate = c.getTime();
			SimpleDateFormat format = formatServer;
			currentDate = format.parse(format.format(currentDate));

			String dateString = updatePreferences.getString(UPDATE_PREFERENCES_MISSIONS, null);
			Date storedDate = null;
			if (dateString != null) {
				storedDate = format.parse(dateString);
			}

			if (storedDate != null) {
				long diff = currentDate.getTime() - storedDate.getTime();
				if (diff >= UPDATE_MISSIONS_INTERVAL) {

					// The timestamp is written as soon as the task is started, before its result
					// is known; onErrorMissions erases it if the fetch fails.
					new GetMissionsAsyncTask(getBaseContext(), this).execute();
					updatePrefsEditor.putString(UPDATE_PREFERENCES_MISSIONS, format.format(currentDate));
					updatePrefsEditor.commit();
					c.add(Calendar.MILLISECOND, UPDATE_MISSIONS_INTERVAL);
					currentDate = c.getTime();

					if(updateMissionsTimer!=null){
						updateMissionsTimer.cancel();
						updateMissionsTimer=null;
					}
					if(updateMissionsTimerTask!=null){
						updateMissionsTimerTask.cancel();
						updateMissionsTimerTask = null;
					}

					updateMissionsTimerTask = new TimerTask() {					
						@Override
						public void run() {
							onUpdateMissions();					
						}
					};

					updateMissionsTimer=new Timer();
					updateMissionsTimer.schedule(updateMissionsTimerTask, currentDate);
				}	
			} else {
				new GetMissionsAsyncTask(getBaseContext(), this).execute();
				updatePrefsEditor.putString(UPDATE_PREFERENCES_MISSIONS, format.format(currentDate));
				updatePrefsEditor.commit();
				c.add(Calendar.MILLISECOND, UPDATE_MISSIONS_INTERVAL);
				currentDate = c.getTime();

				if(updateMissionsTimer!=null){
					updateMissionsTimer.cancel();
					updateMissionsTimer=null;
				}
				if(updateMissionsTimerTask!=null){
					updateMissionsTimerTask.cancel();
					updateMissionsTimerTask = null;
				}

				updateMissionsTimerTask = new TimerTask() {					
					@Override
					public void run() {
						onUpdateMissions();					
					}
				};

				updateMissionsTimer=new Timer();
				updateMissionsTimer.schedule(updateMissionsTimerTask, currentDate);
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onLoadMissions(List<MissionCd> missions) {
		// Hands the downloaded missions to the local SquareSQL store.
		SquareSQL.getInstance().addAllMissions(getBaseContext(), missions);		
	}

	@Override
	public void onErrorMissions() {
		// getSharedPreferences with the same name opens the same app-wide file this activity uses,
		// so erasing the key makes the next onUpdateMissions treat the refresh as a first run. If
		// MainActivity.thisActivity is null nothing is erased and the full hour must pass.
		try{
			if(MainActivity.thisActivity!=null){
				SharedPreferences.Editor updatePrefsEditor = MainActivity.thisActivity.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE).edit();
				updatePrefsEditor.remove(UPDATE_PREFERENCES_MISSIONS);
				updatePrefsEditor.commit();
			}
		} catch(Exception e){}
	}

	@Override
	public void onLoadHelps(List<HelpCd> helps) {
		// Hands the downloaded helps to the local SquareSQL store, which the help button later
		// counts.
		SquareSQL.getInstance().addAllHelps(getBaseContext(), helps);
	}

	@Override
	public void onErrorHelps() {
		// Erases the help timestamp through the same preferences file, so the next onUpdateHelp
		// refetches at once instead of waiting two hours.
		try{
			if(MainActivity.thisActivity!=null){
				SharedPreferences.Editor updatePrefsEditor = MainActivity.thisActivity.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE).edit();
				updatePrefsEditor.remove(UPDATE_PREFERENCES_HELPS);
				updatePrefsEditor.commit();
			}
		} catch(Exception e){}
	}

	/**
	 * Runs only for players with fewer than 2 points and gives them the last passive location as
	 * their position. The E6 values are microdegrees, so 45500000 / 1E6 becomes 45.5 degrees.
	 */
	private void setNewPlayerPositionLocationDefault() {
		if (playerClass != null && playerClass.getPoints()<2) {
			GeoPointV2 genlocalisation = LocationHelper.getLastKnownLocationPassiveGeoPoint(this);
			playerClass.setPlayerPosition(genlocalisation);
			playerClass.setLatPos((double) genlocalisation.getLatitudeE6()/1E6);
			playerClass.setLongPos((double) genlocalisation.getLongitudeE6()/1E6);

		}
	}

	/**
	 * The back event is passed on only when the player's max men is above 90; otherwise it is
	 * swallowed.
	 */
	@Override
	public void onBackPressed() {
		//verif si didacticiel
		if(Player.getInstance().getMaxMen()>90){
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//majt player
		updatePlayer();
		
		// In dev mode the title shows the label for the server URL in the preferences; otherwise
		// it stays empty.
		if (mActionBar!=null && Player.getInstance().getModeDev()) {
			String URL_SERVER = SharesPrefHelper.getUrlServer(getBaseContext());
			mActionBar.setTitle(ServerDorneZo.getLibelle(URL_SERVER));
		}else{
			mActionBar.setTitle("");
		}	

		// Must run before menuHasBeenDisplayedBefore is set below, so the first resume still takes
		// the first-display branch there.
		initiliseActivityNormal();

		// Updates the notifications badge with the count sent with the broadcast; a missing count
		// defaults to 0, which hides the badge, and an intent with no extras is ignored.
		mReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				//affichage badge notifs
				if (intent.getExtras() != null) {
					int notifCount = intent.getExtras().getInt(FCMIntentService.intentPushNumberNewMessageNotif, 0);
					InitBadgeNotif(notifCount);
				}
			}
		};
		// Registered here and unregistered in onPause, so pushes only update the badge while the
		// menu is in the foreground.
		registerReceiver(mReceiver, new IntentFilter(FCMIntentService.ACTION_NEW_MESSAGE));

		// From now on, creation and resume take the later-resume paths.
		menuHasBeenDisplayedBefore=true;
		
		// Checked again on each return, but a fetch only happens once its interval has passed.
		onUpdateMissions();
		onUpdateHelp();
		
		//check partit un event qd on revient du refresh map
		if(EventsManager.getInstance().needCheckEvent()){
			// The event answer arrives in onGetEventSuccess or onGetEventFailed, which go on to
			// the popup or promo logic.
			new GetEventsAsyncTask(getBaseContext(), this, "").execute();
		}else{
			//rajouter le homezone ici si pas d'event
			displayNewEvent("",PromotionManager.getInstance(this).isSetHomezonePopup());
		}

		//avatar
		initBtnCompte();

		//rafraichir montant à rembourser investissement
		new GetRefillInvestBuildingAsyncTask(getApplicationContext()).execute();
		//envoi les lingots du jour
		Commerce.getInstance().getListLingots();
	}


	/**
	 * Event id 9 gets its own result popup and every other id the general one. After that the
	 * event fields stored in MainActivity's own preferences are zeroed and the manager marks the
	 * event as shown. An exception, for instance with no MainActivity instance, is printed and the
	 * remaining steps are skipped.
	 */
	private void showResultEventPopup(){
		try{			
			if (EventsManager.getInstance().getEventId() == 9){
				Intent intent = new Intent(this,PopupResultVirusEventActivity.class);  
				startActivity(intent);
			}else{
				Intent intent = new Intent(this,PopupResultEventActivity.class);  
				startActivity(intent);
			}
			SharedPreferences.Editor editor = MainActivity.thisActivity.getPreferences(Context.MODE_PRIVATE).edit();
			editor.putInt("id", 0);
			editor.putString("name", "");
			editor.putString("description", "");
			editor.putInt("finalReward", 0);
			editor.putLong("duration", 0);
			editor.putLong("remainingTime", 0);
			editor.putLong("date", 0);
			editor.apply();
			EventsManager.getInstance().beDisplayed();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause(); 
		// Null after unregistering, so a second onPause does not unregister twice.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * Builds the action bar badges. This usually runs after the first onResume, and until then the
	 * badge fields are null and the Init calls in onResume do nothing, so each badge is filled
	 * here after it is created.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {  
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_menu, menu);

		itemNotifs = menu.findItem(R.id.buttonNotifications);
		// With a custom action view the taps land on the view, so the ImageView below gets the
		// same listener as the item; both check the tutorial lock.
		itemNotifs.setActionView(R.layout.menu_item_notifs );
		itemNotifs.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				if(!clickOnMenuItemsDisabled){
					startActivity(new Intent(MenuActivity.this, NotificationsActivity.class));
				}
				return true;
			}
		});

		buttonItemNotifs = (ImageView) itemNotifs.getActionView().findViewById(R.id.ButtonItemNotif);

		buttonItemNotifs.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				if(!clickOnMenuItemsDisabled){
					startActivity(new Intent(MenuActivity.this, NotificationsActivity.class));
				}
			}
		});

		// Badges are created once and reused when the menu is rebuilt, while their position and
		// colours are set again each time.
		if (badgeNotifs == null) {
			badgeNotifs = new BadgeView(getApplicationContext(), buttonItemNotifs);
		}        
		badgeNotifs.setBadgePosition(2);
		badgeNotifs.setBadgeBackgroundColor(getResources().getColor(R.color.red));
		badgeNotifs.setTextSize(8f);
		badgeNotifs.setTextColor(getResources().getColor(R.color.white));
		InitBadgeNotif();

		if(badgeMP==null){
			badgeMP = new BadgeView(getApplicationContext(), buttonBadgeMP);
		}
		badgeMP.setBadgePosition(5);
		badgeMP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!clickOnMenuItemsDisabled){
					// Opens the social screen at a given tab; the value 2 is passed through as it
					// stands.
					Intent intent = new Intent(MenuActivity.this, SocialActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("defaultTab", 2);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
		});
		InitBadgeMP();
		
		if(badgePromoIAP==null){
			badgePromoIAP = new BadgeView(getApplicationContext(), buttonPromoIAP);
		}
		badgePromoIAP.setBadgePosition(5);
		badgePromoIAP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!clickOnMenuItemsDisabled){
					// Opens the commerce screen on the tab passed as tabToView.
					Intent intent = new Intent(MenuActivity.this, CommerceTabActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("tabToView", 2);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
		});
		InitBadgePromoIAP();
		
		if(badgeNewRequests==null){
			badgeNewRequests = new BadgeView(getApplicationContext(), buttonBadgeNewRequest);
		}
		badgeNewRequests.setBadgePosition(5);
		badgeNewRequests.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!clickOnMenuItemsDisabled){
					Intent intent = new Intent(MenuActivity.this, ManageInvitationFragmentManager.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
		});
		InitBadgeNewRequests();
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * A value of -1 means use the static nbNewRequests. With nbNewRequests at 3, a call with -1
	 * shows "3" on both the button and the badge, while 0 or less hides the badge and leaves the
	 * button text as it was.
	 */
	private void InitBadgeNewRequests(int nbMsg) {
		if (badgeNewRequests!=null) {
			int _nbMsg = nbMsg;
			if (_nbMsg == -1) {
				_nbMsg = nbNewRequests;
			}
			if (_nbMsg>0) {
				buttonBadgeNewRequest.setText(String.valueOf(_nbMsg));
				badgeNewRequests.setText(String.valueOf(_nbMsg));
				badgeNewRequests.show();
			}else {
				badgeNewRequests.hide();
			}	
		}

	}
	private void InitBadgeNewRequests() {
		InitBadgeNewRequests(-1);
	}
	/**
	 * Same rule as InitBadgeNewRequests, with nbNewMessage as the fallback for -1.
	 */
	private void InitBadgeMP(int nbMsg) {
		if (badgeMP!=null) {
			int _nbMsg = nbMsg;
			if (_nbMsg == -1) {
				_nbMsg = nbNewMessage;
			}
			if(_nbMsg>0){
				buttonBadgeMP.setText(String.valueOf(_nbMsg));
				badgeMP.setText(String.valueOf(_nbMsg));
				badgeMP.show();
			} else {
				badgeMP.hide();
			}
		}
	}
	private void InitBadgeMP() {
		InitBadgeMP(-1);
	}
	/**
	 * While Commerce reports an in-app promo it shows "!" and starts one pulse on the commerce
	 * button, but only if that button is visible and no pulse runs yet; when the promo ends it
	 * hides the badge and stops and drops the pulse.
	 */
	private void InitBadgePromoIAP() {
		if (badgePromoIAP!=null) {			
			if(Commerce.getInstance().Ispromoiap()) {
				if(colorBeatingCommerce==null){
					if(buttonCommerce!=null) {
						if(buttonCommerce.getVisibility()==View.VISIBLE) {
							colorBeatingCommerce = new ColorBeating(this, buttonCommerce,255,160,120,80,150);	
							colorBeatingCommerce.start();
						}
					} 
				}
				
				buttonPromoIAP.setText("!");
				badgePromoIAP.setText("!");
				badgePromoIAP.show();
			} else {
				badgePromoIAP.hide();
				if (colorBeatingCommerce!=null) {
					colorBeatingCommerce.stop();
					colorBeatingCommerce = null;
				}
			}
		}
	}
	/**
	 * A value of -1 counts the locally stored notifications whose state is nouveau; any count
	 * above zero is shown on the badge.
	 */
	private void InitBadgeNotif(int nbMsg) {
		if (badgeNotifs!=null) {
			int _nbMsg = nbMsg;
			if (_nbMsg == -1) {
				_nbMsg = MessageNotifSQL.getInstance(getApplicationContext()).countNewMessage(EtatNotification.nouveau);
			}
			if(_nbMsg>0){
				badgeNotifs.setText(String.valueOf(_nbMsg));
				badgeNotifs.show();
			} else {
				badgeNotifs.hide();
			}
		}
	}
	private void InitBadgeNotif() {
		InitBadgeNotif(-1);
	}

	/**
	 * Runs on every resume. It may start the main tutorial, refreshes every badge, resets tutorial
	 * arrows and cross promo, and restores the click handlers. It then either ends a stale mini
	 * tutorial, shows one first-display prompt, relocks the menu for the gang step, or offers the
	 * rating.
	 */
	private void initiliseActivityNormal() {
		launchTutorialIfNeccessary();

		InitBadgeNotif();
		InitBadgeMP();
		InitBadgeNewRequests();
		InitBadgePromoIAP();
		
		// Arrows are hidden on each resume; the mini tutorial display methods show the one they
		// need again.
		ImageView imageTutorialMapArrow = (ImageView) findViewById(R.id.tutorialMapArrow);
		imageTutorialMapArrow.setVisibility(View.GONE);
		ImageView imageTutorialGangArrow = (ImageView) findViewById(R.id.tutorialGangArrow);
		imageTutorialGangArrow.setVisibility(View.GONE);
		ImageView imageTutorialCommerceArrow = (ImageView) findViewById(R.id.tutorialCommerceArrow);
		imageTutorialCommerceArrow.setVisibility(View.GONE);
		
		ImageView imageViewDorneZo = (ImageView) findViewById(R.id.imageViewDorneZo);
		imageViewDorneZo.setVisibility(View.VISIBLE);
		if(PromotionManager.getInstance(this).isCrossPromo()){
			imageViewDorneZo.setVisibility(View.INVISIBLE);
			loadCrossPromo();
		}
		
		// Looked up again with the same ids as in onCreate before listeners are attached.
		buttonChooseDestination = (Button) findViewById(R.id.buttonMap);
		buttonSocial = (Button) findViewById(R.id.buttonSocial);
		buttonGang = (Button) findViewById(R.id.buttonGang);
		buttonCommerce = (Button) findViewById(R.id.buttonCommerce);
		buttonHelp = (Button) findViewById(R.id.buttonHelp);
		buttonDataPrivacy = (Button) findViewById(R.id.buttonDataPrivacy);
		buttonTerms = (Button) findViewById(R.id.buttonTerms);
		buttonCompte = (Button) findViewById(R.id.buttonCompte);
		buttonClassement = (Button) findViewById(R.id.buttonRankings);

		textHelp = (TextView) findViewById(R.id.textHelp);
		textCompte = (TextView) findViewById(R.id.textCompte);
		textClassement = (TextView) findViewById(R.id.textRanking);

		miniTutorialManager = MiniTutorialManager.getInstance();

		// Listeners are set before the tutorial decision so that the display methods below can
		// remove them again.
		setOnClicksOnMenuButtons();

		// Registers this activity as the promotion listener, so UpdateSpecialOfferText and
		// onStopPromo start reaching it.
		LoadPromo();

		//tutorial
		if(miniTutorialManager.isDoingMiniTuto() && 
				!miniTutorialManager.getCurrentStepName().equals(StepGangInvitation.CLICK_ON_GANG_BUTTON.name()) && 
				!miniTutorialManager.getCurrentStepName().equals(StepPacks.AL_CAPONE_EXPLAINS.name())){
			miniTutorialManager.endMiniTutorial();	

		}

		// don't do the tutorial again when a player presses the HOME button - just continue where they left off.
		if (!menuHasBeenDisplayedBefore) {

			if(nbNewRequests>0 && !SharesPrefHelper.isMiniTutoGangInvitationDone(getApplicationContext()) && ConnectionManager.getConnectionNumber(getApplicationContext()) > 0){
				displayMiniTutoGangInvitation();
			}
			else if ((playerClass.getMaxCash() == playerClass.getMoney()) && !SharesPrefHelper.isMiniTutoUpgradeMaxMoneyDone(getApplicationContext()) && ConnectionManager.getConnectionNumber(getApplicationContext()) > 1) {
				displayMiniTutoUpgradeMaxMoney();
			}
			else if(!AccountBackupHelper.getInstance().isBackupDone(getApplicationContext()) && (ConnectionManager.getConnectionNumber(getApplicationContext())==2 || ConnectionManager.getConnectionNumber(getApplicationContext())==6 || ConnectionManager.getConnectionNumber(getApplicationContext())>= 15)){
				displayAccountBackUpPopup();
			}

		} else {
			// A gang invitation tutorial that was interrupted locks the menu again, leaving only
			// the gang button.
			if (miniTutorialManager.isDoingMiniTuto()) {
				if (miniTutorialManager.getCurrentStepName().equals(StepGangInvitation.CLICK_ON_GANG_BUTTON.name())){
					disableOnClicksOnMenuButtons();
					enableGangButton();
				}
			}
			else {
				if (!ratingHasBeenDisplayedBefore) {
					// Offered on connections 10, 20, 30 and so on (never on 0), while no rating is
					// recorded, and only once per process because of the flag set just before.
					if (!RatingHelper.isRatingDone(getApplicationContext()) && (ConnectionManager.getConnectionNumber(getApplicationContext()) % 10 == 0) && ConnectionManager.getConnectionNumber(getApplicationContext()) != 0){
						ratingHasBeenDisplayedBefore = true;
						RatingHelper.showRatingDialog(getApplicationContext());
					}
				}
			}
		}
	}
	
	/**
	 * Shows the cross promo animation and HTML text from PromotionManager; a tap opens the promo
	 * store page and starts the reward task with the user id as a string.
	 */
	private void loadCrossPromo(){
		GIFView myGIF = (GIFView) findViewById(R.id.viewGif);
		findViewById(R.id.txt_viewGif).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.txt_viewGif)).setText(Html.fromHtml(PromotionManager.getInstance(MenuActivity.this).getTextZZ()));
		myGIF.setVisibility(View.VISIBLE);
		myGIF.setImageResource(R.drawable.city_cross_zz);
		myGIF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAppRating();
				new RewardCrossPromoAsyncTask(MenuActivity.this).execute(""+Player.getInstance().getIdUser());
			}
		});
	}
	
	/**
	 * Looks for the Play Store package among the activities that can open the promo URL and, if
	 * found, targets it directly in a new or reset task. Otherwise it sends a plain VIEW intent
	 * and lets the system choose; if nothing handles it, startActivity throws
	 * ActivityNotFoundException.
	 */
	private void openAppRating() {
	 	Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(PromotionManager.getInstance(MenuActivity.this).getUrlZZ()));
	 	boolean marketFound = false;
	 	final List<ResolveInfo> otherApps = getPackageManager().queryIntentActivities(rateIntent, 0);
	 	for (ResolveInfo otherApp: otherApps)
	 	{
	 	         // look for the Android Market application
	 	         // first get the package name
	 	         String otherAppPackageName = otherApp.activityInfo.applicationInfo.packageName;
	 	
	 	         if (otherAppPackageName.equals("com.android.vending"))
	 	         {
	 	             // give a generated intent the target package name of the Android Market
	 	             ComponentName otherAppActivity = new ComponentName(otherAppPackageName, otherApp.activityInfo.name);
	 	             rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	 	             rateIntent.setComponent(otherAppActivity);
	 	             startActivity(rateIntent);
	 	             marketFound = true;
	 	             break;
	 
	 	         }
	 	}
	 	// if GooglePlay not present on device, open web browser
	 	if (!marketFound) {
	 	     Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(PromotionManager.getInstance(MenuActivity.this).getUrlZZ()));
	 	     startActivity(webIntent);
	 	}
	}

	/**
	 * Marks this mini tutorial as done before showing it, so it is not offered again even if it is
	 * abandoned; then it locks every button except commerce and points the arrow at it.
	 */
	private void displayMiniTutoUpgradeMaxMoney() {
		miniTutorialManager = MiniTutorialManager.getInstance();
		miniTutorialManager.startMiniTutorial(MiniTutorialManager.MiniTutorialType.PACKS);

		SharesPrefHelper.setMiniTutoUpgradeMaxMoneyDone(getApplicationContext(), true);

		tutorialBubbleView = MiniTutorialManager.createBubbleView(getLayoutInflater(), this.getWindow());

		disableOnClicksOnMenuButtons();
		enableTradeButton();

		TextView tutorialText = (TextView) tutorialBubbleView.findViewById(R.id.tvAlcapone);
		Button tutorialButton = (Button) tutorialBubbleView.findViewById(R.id.tutorialButton);
		ImageView nextArrow = (ImageView) tutorialBubbleView.findViewById(R.id.tutorialNextArrow);

		ImageView imageTutorialCommerceArrow = (ImageView) findViewById(R.id.tutorialCommerceArrow);
		tutorialButton.setVisibility(View.GONE);
		nextArrow.setVisibility(View.GONE);
		imageTutorialCommerceArrow.setVisibility(View.VISIBLE);
		MiniTutorialManager.startHorizontalMovement(imageTutorialCommerceArrow, false);

		tutorialText.setText(R.string.mini_tutorial_upgrade_max_money);
	}

	/**
	 * Same flow as the upgrade tutorial, marked done first, with the gang button left active and
	 * the gang arrow shown.
	 */
	private void displayMiniTutoGangInvitation() {
		miniTutorialManager = MiniTutorialManager.getInstance();
		miniTutorialManager.startMiniTutorial(MiniTutorialManager.MiniTutorialType.GANG_INVITATION);

		SharesPrefHelper.setMiniTutoGangInvitationDone(getApplicationContext(), true);

		tutorialBubbleView = MiniTutorialManager.createBubbleView(getLayoutInflater(), this.getWindow());

		disableOnClicksOnMenuButtons();
		enableGangButton();

		TextView tutorialText = (TextView) tutorialBubbleView.findViewById(R.id.tvAlcapone);
		Button tutorialButton = (Button) tutorialBubbleView.findViewById(R.id.tutorialButton);
		ImageView nextArrow = (ImageView) tutorialBubbleView.findViewById(R.id.tutorialNextArrow);

		ImageView imageTutorialMiniTutorialArrow = (ImageView) findViewById(R.id.tutorialGangArrow);
		tutorialButton.setVisibility(View.GONE);
		nextArrow.setVisibility(View.GONE);
		imageTutorialMiniTutorialArrow.setVisibility(View.VISIBLE);
		MiniTutorialManager.startHorizontalMovement(imageTutorialMiniTutorialArrow, true);


		tutorialText.setText(R.string.mini_tutorial_invitation);
	}

	/**
	 * Stops and hides the arrow, detaches the bubble, moves the mini tutorial one step on and
	 * clears the bubble; with no bubble present the call does nothing, so a second tap does not
	 * advance the step twice.
	 */
	private void hideMiniTutoGangInvitationIfNeccessary() {
		if(tutorialBubbleView != null){
			ImageView tutorialAlCaponeArrow = (ImageView) findViewById(R.id.tutorialGangArrow);
			MiniTutorialManager.stopArrowMovement((View) tutorialAlCaponeArrow);
			tutorialAlCaponeArrow.setVisibility(View.GONE);
			((ViewGroup)tutorialBubbleView.getParent()).removeView(tutorialBubbleView);

			MiniTutorialManager.getInstance().goToNextStep();
			tutorialBubbleView = null;
		}
	}

	/**
	 * Same as the gang version but for the commerce arrow.
	 */
	private void hideMiniTutoUpgradeMaxMoneyIfNeccessary() {
		if(tutorialBubbleView != null){
			ImageView tutorialAlCaponeArrow = (ImageView) findViewById(R.id.tutorialCommerceArrow);
			MiniTutorialManager.stopArrowMovement((View) tutorialAlCaponeArrow);
			tutorialAlCaponeArrow.setVisibility(View.GONE);
			((ViewGroup)tutorialBubbleView.getParent()).removeView(tutorialBubbleView);

			MiniTutorialManager.getInstance().goToNextStep();
			tutorialBubbleView = null;
		}
	}

	/**
	 * Not cancelable, so the user must choose; "not now" only closes it, and the prompt can come
	 * back on a later qualifying connection.
	 */
	private void displayAccountBackUpPopup() {
		Log.v("account_backup", "displayAccountBackUpPopup()");

		AlertDialog alert = new AlertDialog.Builder(this)
		.create();
		alert.setTitle(getString(R.string.account_backup_title));
		alert.setMessage(getString(R.string.account_backup_explanation));
		alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.account_backup_button_ok), new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AccountBackupHelper.showAccountBackupDialog(getApplicationContext());
			}
		});
		alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.account_backup_button_not_now), new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		alert.setCancelable(false);
		alert.show();
	}

	private void disableOnClicksOnMenuButtons() {
		// The flag covers the action bar and badge listeners, which are not removed here.
		clickOnMenuItemsDisabled = true;
		buttonChooseDestination.setOnClickListener(null);
		buttonSocial.setOnClickListener(null);
		buttonCommerce.setOnClickListener(null);
		buttonHelp.setOnClickListener(null);
		buttonDataPrivacy.setOnClickListener(null);
		buttonTerms.setOnClickListener(null);
		textHelp.setOnClickListener(null);
		buttonCompte.setOnClickListener(null);
		textCompte.setOnClickListener(null);
		buttonClassement.setOnClickListener(null);
		textClassement.setOnClickListener(null);
		buttonGang.setOnClickListener(null);
	}

	/**
	 * setOnClicksOnMenuButtons runs first and replaces this very listener with the normal one, so
	 * only the first tap goes through the tutorial path before the screen opens.
	 */
	private void enableGangButton() {
		buttonGang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setOnClicksOnMenuButtons();
				hideMiniTutoGangInvitationIfNeccessary();

				Intent intent = new Intent(MenuActivity.this, GangActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	}

	/**
	 * Same pattern for commerce: unlock, close the upgrade tutorial, then open the store.
	 */
	private void enableTradeButton() {
		buttonCommerce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setOnClicksOnMenuButtons();
				hideMiniTutoUpgradeMaxMoneyIfNeccessary();

				Intent intent = new Intent(MenuActivity.this, CommerceTabActivity.class);			
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	}

	private void setOnClicksOnMenuButtons() {
		// Clearing the flag re-enables the action bar and badge listeners too.
		clickOnMenuItemsDisabled = false;
		buttonChooseDestination.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The map goes through the Play Services, permission, location and mock checks in
				// ManageLaunchMap.
				ManageLaunchMap();		    	  
			}
		});
		
		buttonSocial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenuActivity.this, SocialActivity.class);			
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
		buttonGang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(MenuActivity.this, GangActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
		buttonCommerce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(MenuActivity.this, CommerceTabActivity.class);			
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
		// Shared by the help button and its label; the help screen opens only when the local store
		// holds at least one help entry, so before the first fetch a tap does nothing.
		View.OnClickListener helpOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int nb = SquareSQL.getInstance().getLenHelp(getApplicationContext());
				if (nb > 0) {
					Intent intent = new Intent(MenuActivity.this, RubriqueWindowActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
		};
		
		buttonHelp.setOnClickListener(helpOnClickListener);
		
		buttonDataPrivacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenuActivity.this, DataPrivacyActivity.class);			
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
		buttonTerms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenuActivity.this, AcceptTermsActivity.class);			
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
		textHelp.setOnClickListener(helpOnClickListener);
		
		View.OnClickListener compteOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LanuchCompteActivity();
			}
		};
		buttonCompte.setOnClickListener(compteOnClickListener);
		textCompte.setOnClickListener(compteOnClickListener);
		
		View.OnClickListener classementOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				Intent intent = new Intent(MenuActivity.this, ClassementActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		};
		
		buttonClassement.setOnClickListener(classementOnClickListener);	
		textClassement.setOnClickListener(classementOnClickListener);
	}

	/**
	 * On Android 6 and later, without fine location it only asks for permission, and
	 * onRequestPermissionsResult calls this again once it is granted. The account screen opens for
	 * "self" only when the location check returns true.
	 */
	private void LanuchCompteActivity(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_PERMISSION_COMPTE_ACTIVIY);		
		} else {
			//verif start map isd désactivé // géoloc
			if(LocationHelper.AlertGeolocalisationImpossibleIfNecessary(this,false)) {
				Intent intent = new Intent(MenuActivity.this, CompteActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("id", "self");
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}
	}
	
	private boolean GooglePlayServicesInstalled(){
		// True only when the availability check returns exactly SUCCESS; any other result, such as
		// a service needing an update, counts as not installed.
		return (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS);
	}
	
	public void ManageLaunchMap() {
		// While Play Services is missing, the install prompt comes back until the user has
		// declined 9 times; each decline adds one to the stored count and still goes on to the
		// map, and after 9 the map opens without asking. Install only sends to the store.
		if (!GooglePlayServicesInstalled() && (SharesPrefHelper.getCountQueryInstallGoogleServicesPlay(getApplicationContext()) < 9)) {
			//installer GooglePlay Service
			AlertDialog alert = new AlertDialog.Builder(this)
			.create();
			alert.setTitle(getString(R.string.recommandation));
			alert.setMessage(getString(R.string.installation_googleplayservice));
			alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.install), new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						GooglePlayHelper.LaunchToProduct(getApplicationContext(), MenuActivity.this, GooglePlayHelper.googlePlayService);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.annuler), new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharesPrefHelper.setCountQueryInstallGoogleServicesPlay(getApplicationContext(), SharesPrefHelper.getCountQueryInstallGoogleServicesPlay(getApplicationContext()) + 1);
					LaunchMapVerifCheat();
				}
			});
			alert.setCancelable(false);
			alert.show(); 
		} else {
			LaunchMapVerifCheat();
		}
	}
	
	private void LaunchMapVerifCheat() {
		// Same permission step as the account screen, with its own request code. The map opens
		// only when the location check returns true and the mock location check returns false.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_PERMISSION_MAP_ACTIVITY);
		} else {
			//verif start map isd désactivé // géoloc
			if(LocationHelper.AlertGeolocalisationImpossibleIfNecessary(this,false)) {
				if(!AndroidSystemHelper.AlertIsMockLocationOn(this,false)) {	 
					Intent intent = new Intent(MenuActivity.this, CityMapsV2Activity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
		}
	}
	
	/**
	 * Starts the main tutorial for players with fewer than 12 points who have not finished it.
	 * Stored step numbers are ordinal + 1, and the first branch is tested first: the map-button
	 * step, or any step from the gang-button step on other than the exit-gang step, goes to the
	 * menu tutorial, while the steps from the Alcatraz zone to the return from the map, and the
	 * exit-gang step, go to the map tutorial.
	 */
	private void launchTutorialIfNeccessary() {
		
		
		Log.v("new_connexion", "connexionNumberMenu: " + ConnectionManager.getConnectionNumber(getApplicationContext()));
		
		int playerPoints = Player.getInstance().getPoints();

		boolean tutorialDone = SharesPrefHelper.isTutorialDone(getApplicationContext());

		if (playerPoints < 12 && !tutorialDone) {
			Intent intentTutorial = null;
			TutorialManager.getInstance().startTutorial();
			if(TutorialManager.getInstance().getCurrentStepNumber() == TutorialStep.CLICK_ON_MAP_BUTTON.ordinal() + 1 || (TutorialManager.getInstance().getCurrentStepNumber() >=  TutorialStep.CLICK_ON_GANG_BUTTON.ordinal() + 1 && TutorialManager.getInstance().getCurrentStepNumber() != TutorialStep.EXIT_GANG_ACTIVITY.ordinal() + 1)) {
				intentTutorial = new Intent(MenuActivity.this, MenuActivityTutorial.class);	
			}
			else if(TutorialManager.getInstance().getCurrentStepNumber() >= TutorialStep.CLICK_ON_ALCATRAZ_ZONE.ordinal() + 1 && TutorialManager.getInstance().getCurrentStepNumber() <= TutorialStep.GO_MENU_FROM_MAP.ordinal() + 1){
				intentTutorial = new Intent(MenuActivity.this, CityMapActivityV2Tutorial.class);
			} else if(TutorialManager.getInstance().getCurrentStepNumber() == TutorialStep.EXIT_GANG_ACTIVITY.ordinal() + 1){
				intentTutorial = new Intent(MenuActivity.this, CityMapActivityV2Tutorial.class);
			} 
			startActivity(intentTutorial);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		// While a mini tutorial locks the menu every item is ignored; up finishes the screen, and
		// both notification ids open the same list.
		if(!clickOnMenuItemsDisabled){
			switch (item.getItemId()) {
	
			case android.R.id.home:
				finish();
				break;
	
			case R.id.buttonNotifications:
				startActivity(new Intent(MenuActivity.this, NotificationsActivity.class));
				break;
	
			case R.id.itemNotifications:
				startActivity(new Intent(MenuActivity.this, NotificationsActivity.class));
				break;
	
			default:
				break;
			}
		}
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Takes the same lock as onUpdateMissions before cancelling its timer. Cancelling both
		// timers stops their threads, which would otherwise keep running the refresh after the
		// screen is gone.
		synchronized (this) {
			if(updateMissionsTimer!=null){
				updateMissionsTimer.cancel();
				updateMissionsTimer=null;
			}
		}
		if(updateHelpsTimer!=null){
			updateHelpsTimer.cancel();
			updateHelpsTimer=null;
		}
		super.onDestroy();
	}

	private void Logout() {

		// Sets the shared back-or-home flag, then finishes and sends the whole task to the
		// background instead of showing the previous screen.
		DorneZoApplication.homeOrBackBehavior = true;

		finish();

		moveTaskToBack(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to CDGameHelper after the normal handling.
		CDGameHelper.getInstance().onActivityResult(requestCode,resultCode,data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// The back key is always handled here and never reaches super, so back leaves through
		// Logout.
		case KeyEvent.KEYCODE_BACK:
			if (SharesPrefHelper.getIsNotifBackToApp(this)) {
				DorneZoApplication.homeOrBackBehavior = true;
			}
			Logout();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	static public void setRatingHasBeenDisplayedBefore(boolean ratingHasBeenDisplayedBefore) {
		MenuActivity.ratingHasBeenDisplayedBefore = ratingHasBeenDisplayedBefore;
	}

	class JSONRequestComments extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {

			return "";
		}
	}

	@Override
	public void onSignInGPGSSuccess() {
		System.out.println("SUCCED GPGS");

	}

	@Override
	public void onSignInGPGSFailed() {
		System.out.println("FAILED GPGS");
	}

	//update player
	public void updatePlayer() {
		// Fetches the player by id; the data returns through onPlayerFound and onUpdatePlayer, and
		// a failure to start is only printed.
		try{
			GetPlayerAsyncTask getPlayerAsyncTask = new GetPlayerAsyncTask(getBaseContext(),Player.getInstance().getIdUser(),false, this);
			getPlayerAsyncTask.execute();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Copies server fields onto the local Player; the radius is written both as the radius and as
	 * the radius without boost. Points are not copied, so the 10,000-point check below uses the
	 * points already held locally.
	 */
	public void onUpdatePlayer(DataPlayerCD player) {
		//mise à jour du player
		Player local = Player.getInstance();
		local.setDescription(player.getDescription());
		local.setMoney(player.getMoney());
		local.setIncome(player.getIncome());
		local.setProgression(player.getProgression());
		local.setGangName(player.getGangName());
		local.setGangTag(player.getGangTag());
		local.setGangId(player.getGangId());
		local.setCanBuildQG(player.getCanBuildQG());
		local.setIngots(player.getIngots());
		local.setMaxCash(player.getMaxCash());
		local.setMaxMen(player.getMaxMen());
		local.setRadius(player.getRadius());
		local.setRadiusWithoutBoost(player.getRadius());
		local.setLevel(player.getLevel());

		initBtnCompte();
		//maj miniTuto
		if(Player.getInstance().getPoints()>=10000) SharesPrefHelper.disabledMiniTuto(true);
	}

	@Override
	public void onNoPlayerFound() {							
	}

	@Override
	public void onPlayerFound(final DataPlayerCD dataPlayerCD, List<BadgesCd> badges) {
		// A null payload is ignored, and the local player keeps its current values.
		if (dataPlayerCD != null) {
			onUpdatePlayer(dataPlayerCD);
		} 	
	}

	
	void LoadPromo() {
		PromotionManager.getInstance(getApplicationContext()).setListener(this);
	}


	@Override
	public void onGetEventSuccess(String actionNameParam, Boolean blocked) {
		displayNewEvent(actionNameParam, blocked);
		new GetEventsStepAsyncTask(getBaseContext(), null).execute();
	}

		
	/**
	 * Two passes. With an empty action name and an event in progress, it starts the countdown and
	 * asks again with "checkTimer"; that answer comes back here and opens the new-event popup.
	 * With no event in progress the result popup opens. If results need not be shown, a tutorial
	 * runs, or blocked is set, it goes to the promo step instead.
	 */
	private void displayNewEvent(String actionNameParam, Boolean blocked){
		//on commence par vérifier si on dois afficher un popout de de résultats d'event
		if(EventsManager.getInstance().mustBeDisplayed() && !TutorialManager.getInstance().isDoingTuto() && !MiniTutorialManager.getInstance().isDoingMiniTuto() && !blocked){	

			//s'il n'y a pas d'event actif dans les prochaines secondes
			if(!EventsManager.getInstance().isEventInProgress()){
				showResultEventPopup();
			}else{//sinon

				//on démarre le countdown
				EventsManager.getInstance().startCountdown();

				if(actionNameParam.equals("")){
					//re-check event side sql
					GetEventsAsyncTask getEventsAsyncTask = new GetEventsAsyncTask(getBaseContext(), this, "checkTimer");
					getEventsAsyncTask.execute();
					return;
				}else if(actionNameParam.equals("checkTimer")){
					Intent intent = new Intent(MenuActivity.this, PopupNewEventActivity.class);
					startActivity(intent);
					EventsManager.getInstance().beDisplayed();
				}
			}
		}else{
			displayNewPromo();
			isInitialized = true;

		}
	}

	/**
	 * Counts menu starts under "indexStarting" in MainActivity's preferences and opens the promo
	 * when the count read is even and at least 2, with no tutorial, an offer present and no
	 * homezone popup. Counts read: 0 gives no promo and stores 1, 1 stores 2, 2 may show it and
	 * stores 3. It does nothing after isInitialized is set.
	 */
	private void displayNewPromo(){
		SharedPreferences.Editor editor = null;

		SharedPreferences prefs = MainActivity.thisActivity.getPreferences(Context.MODE_PRIVATE);
		int index = prefs.getInt("indexStarting", 0);

		if(!isInitialized){
			if (index>=2 && (index%2 == 0) && !TutorialManager.getInstance().isDoingTuto() && !MiniTutorialManager.getInstance().isDoingMiniTuto() && PromotionManager.getInstance(getApplicationContext()).getSpecialOffer()!=null && !PromotionManager.getInstance(getApplicationContext()).isSetHomezonePopup()){
				Intent intent = new Intent(MenuActivity.this, PromoActivity.class);
				Bundle extras = new Bundle();
				extras.putSerializable("promotion", PromotionManager.getInstance(getApplicationContext()).getSpecialOffer());
				intent.putExtras(extras);
				startActivity(intent);
			}
			editor = prefs.edit();
			editor.putInt("indexStarting", ++index);
			editor.apply();
		}	
	}

	private void displayWardPopup(){

		// The ward popup is skipped while either tutorial is running.
		if(!TutorialManager.getInstance().isDoingTuto() && !MiniTutorialManager.getInstance().isDoingMiniTuto()){
		
			Intent intent = new Intent(MenuActivity.this, WardPopupDialog.class);
			startActivity(intent);
		}
	
	}


	@Override
	public void onGetEventFailed() {		

		// If an event was counting down when the fetch failed, it stops the countdown, shows the
		// result popup from MainActivity, and zeroes the same stored event fields as
		// showResultEventPopup; the promo step follows in every case.
		if (EventsManager.getInstance().isEventInProgress()) {
			EventsManager.getInstance().stopCountDown();
			if (EventsManager.getInstance().getEventId() == 9){
				Intent intent = new Intent(MainActivity.thisActivity, PopupResultVirusEventActivity.class);  
				MainActivity.thisActivity.startActivity(intent);
			}else{
				Intent intent = new Intent(MainActivity.thisActivity, PopupResultEventActivity.class);  
				MainActivity.thisActivity.startActivity(intent);
			}
			
			SharedPreferences.Editor editor = MainActivity.thisActivity.getPreferences(Context.MODE_PRIVATE).edit();
			editor.putInt("id", 0);
			editor.putString("name", "");
			editor.putString("description", "");
			editor.putInt("finalReward", 0);
			editor.putLong("duration", 0);
			editor.putLong("remainingTime", 0);
			editor.putLong("date", 0);
			editor.apply();
		}
		displayNewPromo();
		isInitialized = true;

	}

	@Override
	public void UpdateSpecialOfferText() {
		// No offer, or a finished one, hides the promo strip and shows the header; a running offer
		// shows the strip with its remaining time and hides the header. Starter packs also get the
		// headstart label.
		if(PromotionManager.getInstance(getApplicationContext()).getSpecialOffer()!=null){
			if(PromotionManager.getInstance(getApplicationContext()).getSpecialOffer().isStarterPack()){
				textPromolabel.setText(getString(R.string.starter_pack_headstart));
				textPromolabel.setVisibility(View.VISIBLE);
			}
			textPromo.setText(" " + PromotionManager.getInstance(getApplicationContext()).getSpecialOffer().timeFormat(getApplicationContext()));
			// 100% -> cacher layoutpromo
			if(PromotionManager.getInstance(getApplicationContext()).getSpecialOffer().isComplete()){
				if(LayoutPromo!=null){
					LayoutPromo.setVisibility(View.GONE);					
				}
				if(header!=null)header.setVisibility(View.VISIBLE);
			}else{
				if(LayoutPromo!=null){
					LayoutPromo.setVisibility(View.VISIBLE);					
				}
				if(header!=null)header.setVisibility(View.GONE);
			}
		}else{
			if(LayoutPromo!=null){
				LayoutPromo.setVisibility(View.GONE);					
			}
			if(header!=null)header.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStopPromo() {
		if(LayoutPromo!=null){
			LayoutPromo.setVisibility(View.GONE);					
		}
		if(header!=null)header.setVisibility(View.VISIBLE);		
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A grant retries the launch that asked; a denial, or an empty result from a cancelled
        // prompt, does nothing.
        switch (requestCode) {
            case LOCATION_REQUEST_PERMISSION_MAP_ACTIVITY: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LaunchMapVerifCheat();
                }
            } break;
            case LOCATION_REQUEST_PERMISSION_COMPTE_ACTIVIY: {
            	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LanuchCompteActivity();
                }
            }
        }
    }
}
