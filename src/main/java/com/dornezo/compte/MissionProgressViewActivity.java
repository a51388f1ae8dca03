/*
 * Shows the countdown for one running mission on a map square, and lets the player speed it up
 * with ingots or collect it once it is done. onCreate reads the mission id, square coordinates and
 * collect flag from the intent extras. It finds the square either through AreaManagerV2 or through
 * the map's selected square, and finishes at once when no action mission is found. onLoad fills
 * the fixed views and wires the buttons, and start schedules onUpdate once a second on the UI
 * thread until onPause or onDestroy cancels it. Speed-up and collect run async tasks that are
 * handed this activity as their MissionInterface, and several of its callbacks show a toast and
 * close the screen.
 */
package com.dornezo.compte;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.MainActivity;
import com.dornezo.Player;
import com.dornezo.dialog.NotEnoughIngotsDialog;
import com.dornezo.mapv2.AreaManagerV2;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.mapv2.GroundOverlayEnumFilters;
import com.dornezo.tasks.CollectMissionAsyncTask;
import com.dornezo.tasks.SpeedUpMissionAsyncTask;
import com.dornezo.typesCD.ActionMissionCd;
import com.dornezo.typesCD.MissionCd;
import com.dornezo.typesCD.ProgressionCd;
import com.dornezo.typesCD.SquareV2Cd;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MissionProgressViewActivity extends BaseDorneZoSherlockActivity implements MissionInterface {

	/**
	 * Preference file and key read by getSpeedBase; the stored int is the number of remaining
	 * seconds that one ingot buys in getAccelerateCost.
	 */
	public static String SPEED_BASE_PREFERENCES = "missionSpeedBasePrefs";
	public static String SPEED_BASE = "missionSpeedBase";
	private static SharedPreferences missionSpeedPreferences;
	private static SharedPreferences.Editor missionSpeedPrefsEditor;
	
	/**
	 * Square coordinates as ints from the intent extras; they stay 0 when the extra is absent.
	 */
	private int latitude = 0;
	private int longitude = 0;
	private int missionId = 0;
	private ActionMissionCd actionMission = null;
	private MissionCd mission = null;
	/**
	 * Set from the "collect" extra; when true, onUpdate shows the collect state even if the
	 * mission is not yet complete.
	 */
	private boolean isCollect = false;
	/**
	 * Guards the automatic collect in onUpdate so it fires at most once, even though onResume and
	 * onSpeedUpMission call onUpdate again.
	 */
	private boolean isJustCollect = false;
	
	private RelativeLayout missionProgressRelativeLayoutRank = null;
	private ImageView missionProgressImageViewRank = null;
	private TextView missionProgressTextViewRank = null;
	
	private RelativeLayout missionProgressRelativeLayoutStatus = null;
	private TextView missionProgressTextViewStatus = null;
	
	private RelativeLayout missionProgressRelativeLayoutMission = null;
	private ImageView missionProgressImageViewMission = null;
	private Button missionProgressButtonMission = null;
	
	private RelativeLayout missionProgressRelativeLayoutProgress = null;
	private TextView missionProgressTextViewProgress = null;
	private ProgressBar missionProgressProgressBarProgress = null;
	
	private Button missionProgressButtonAccelerate = null;
	
	private LinearLayout missionProgressLinearLayoutAccount = null;
	private Button missionProgressButtonAccount = null;
	
	private Button missionProgressButtonOk = null;
	
	private boolean isCollectRewards = false;
	
	/**
	 * Handle of the repeating refresh task; it is null whenever no refresh is scheduled, and stop
	 * relies on that.
	 */
	private ScheduledFuture<?> futureScheduler = null;
	
	/**
	 * Created lazily by start and shut down only in onDestroy, so pausing and resuming reuse the
	 * same thread.
	 */
	private ScheduledExecutorService scheduler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// A window feature must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission_progress_view);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		// Missing extras keep their defaults of 0 and false, which then feed the square lookup
		// below.
		if (getIntent() != null && getIntent().getExtras() != null)
		{
			Bundle extras = getIntent().getExtras();
			if (extras.containsKey("missionId"))
			{
				missionId = extras.getInt("missionId");
			}
			if (extras.containsKey("squareLat"))
			{
				latitude = extras.getInt("squareLat");
			}
			if (extras.containsKey("squareLong"))
			{
				longitude = extras.getInt("squareLong");
			}
			if (extras.containsKey("collect"))
			{
				isCollect = extras.getBoolean("collect");
			}
		}
		
	SquareV2Cd square = null;
	// When the map screen is gone or the account screen exists, the square is looked up by
	// coordinates; otherwise the square selected on the map is reused.
	if (CityMapsV2Activity.mActivity == null || CompteActivity.thisActivity != null)
	{
		square = AreaManagerV2.getInstance().getSquareFromPoint(latitude, longitude);
	}
	else
	{
		if (CityMapsV2Activity.mSelectedSquare != null)
		{
			square = CityMapsV2Activity.mSelectedSquare;
		}
	}
	
	if(square != null)
	{
		 actionMission = square.getActionMission(missionId, latitude, longitude);
	}
	
	// finish() does not end onCreate, so the return is needed to keep onLoad and start from
	// running without a mission.
	if(actionMission == null)
	{
		finish();
		return;
	}
	
	if (actionMission != null)
	{
		mission = actionMission.getMission(this.getApplicationContext());
	}
	
	missionProgressRelativeLayoutRank = (RelativeLayout) findViewById(R.id.missionProgressRelativeLayoutRank);
	missionProgressImageViewRank = (ImageView) findViewById(R.id.missionProgressImageViewRank);
	missionProgressTextViewRank = (TextView) findViewById(R.id.missionProgressTextViewRank);
	
	// Hidden here; onLoad shows it again only for player levels 1 to 6.
	missionProgressRelativeLayoutRank.setVisibility(View.GONE);
	
	missionProgressRelativeLayoutStatus = (RelativeLayout) findViewById(R.id.missionProgressRelativeLayoutStatus);
	missionProgressTextViewStatus = (TextView) findViewById(R.id.missionProgressTextViewStatus);
	
	missionProgressRelativeLayoutMission = (RelativeLayout) findViewById(R.id.missionProgressRelativeLayoutMission);
	missionProgressImageViewMission = (ImageView) findViewById(R.id.missionProgressImageViewMission);
	missionProgressButtonMission = (Button) findViewById(R.id.missionProgressButtonMission);
	
	missionProgressRelativeLayoutProgress = (RelativeLayout) findViewById(R.id.missionProgressRelativeLayoutProgress);
	missionProgressTextViewProgress = (TextView) findViewById(R.id.missionProgressTextViewProgress);
	missionProgressProgressBarProgress = (ProgressBar) findViewById(R.id.missionProgressProgressBarProgress);
	
	missionProgressButtonAccelerate = (Button) findViewById(R.id.missionProgressButtonAccelerate);
	missionProgressLinearLayoutAccount = (LinearLayout) findViewById(R.id.missionProgressLinearLayoutAccount);
	missionProgressButtonAccount = (Button) findViewById(R.id.missionProgressButtonAccount);
	
	missionProgressButtonOk = (Button) findViewById(R.id.missionProgressButtonOk);
	// The OK button is optional in the layout, hence the null check.
	if (missionProgressButtonOk != null)
	{
		missionProgressButtonOk.setText(getString(R.string.ok));
		missionProgressButtonOk.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Button button = (Button)v;
				// Disabling the button stops a quick second tap from calling finish again.
				button.setClickable(false);
				MissionProgressViewActivity.this.finish();
				}
		});
	}
	
	// onLoad must run first because it binds the accelerate button that every onUpdate tick
	// rewrites.
	onLoad();
	start();
	}
	
	public int getSpeedBase()
	{
		// Read on every call, so a stored value that changes is picked up on the next tick; an
		// unset key yields 0.
		SharedPreferences preferences = getSharedPreferences(SPEED_BASE_PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getInt(SPEED_BASE, 0);
	}
	
	public int getAccelerateCost()
	{
		// Example: 125 seconds left with a speed base of 60 gives 125 / 60 = 2.08, rounded up to 3
		// ingots. With a speed base of 0 the float division gives infinity, which the int cast
		// turns into Integer.MAX_VALUE.
		int cost = (int) Math.ceil((float) actionMission.getSecondsLeftToCompleteMission() / getSpeedBase());
		return cost;
	}
	
	public void onLoad()
	{
		int level = Player.getInstance().getLevel();
		// Levels outside 1 to 6 leave the rank header hidden.
		if (level >= 1 && level <= 6)
		{			
			if (level == 1)
			{
				missionProgressTextViewRank.setText(getString(R.string.rank_vermine));
				missionProgressImageViewRank.setImageResource(R.drawable.mission_header_rank1);
			}
			else if (level == 2)
			{
				missionProgressTextViewRank.setText(getString(R.string.rank_trafiquant));
				missionProgressImageViewRank.setImageResource(R.drawable.mission_header_rank2);
			}
			else if (level == 3)
			{
				missionProgressTextViewRank.setText(getString(R.string.rank_tueur));
				missionProgressImageViewRank.setImageResource(R.drawable.mission_header_rank3);
			}
			else if (level == 4)
			{
				missionProgressTextViewRank.setText(getString(R.string.rank_pointure));
				missionProgressImageViewRank.setImageResource(R.drawable.mission_header_rank4);
			}
			else if (level == 5)
			{
				missionProgressTextViewRank.setText(getString(R.string.rank_frabriquant));
				missionProgressImageViewRank.setImageResource(R.drawable.mission_header_rank5);
			}
			else if (level == 6)
			{
				missionProgressTextViewRank.setText(getString(R.string.rank_boss));
				missionProgressImageViewRank.setImageResource(R.drawable.mission_header_rank6);
			}
			
			missionProgressRelativeLayoutRank.setVisibility(View.VISIBLE);
		}
		
		missionProgressTextViewStatus.setText(getString(R.string.mission) + " " + getString(R.string.ongoing));
		
		if (mission != null)
		{
			missionProgressButtonMission.setText(mission.getDescription());
			
			// Chain missions take their icon from step 1 to 5, with a generic chain icon for other
			// steps; other missions take theirs from the type, with icon_none for unknown types.
			if (mission.getIsChain() == 1)
			{
				if (mission.getStep() == 1)
				{
					missionProgressImageViewMission.setImageResource(R.drawable.mission_chain_lvl_1);	
				}
				else if (mission.getStep() == 2)
				{
					missionProgressImageViewMission.setImageResource(R.drawable.mission_chain_lvl_2);	
				}
				else if (mission.getStep() == 3)
				{
					missionProgressImageViewMission.setImageResource(R.drawable.mission_chain_lvl_3);	
				}
				else if (mission.getStep() == 4)
				{
					missionProgressImageViewMission.setImageResource(R.drawable.mission_chain_lvl_4);	
				}
				else if (mission.getStep() == 5)
				{
					missionProgressImageViewMission.setImageResource(R.drawable.mission_chain_lvl_5);	
				}
				else
				{
					missionProgressImageViewMission.setImageResource(R.drawable.mission_chain_lvl);	
				}	
			}
			else if(mission.getType() == MissionCd.MissionTypeBusiness)
			{
				missionProgressImageViewMission.setImageResource(R.drawable.icon_buisness);
			}
			else if(mission.getType() == MissionCd.MissionTypeViolence)
			{
				missionProgressImageViewMission.setImageResource(R.drawable.icon_violence);
			}
			else if(mission.getType() == MissionCd.MissionTypeRespect)
			{
				missionProgressImageViewMission.setImageResource(R.drawable.icon_respect);
			}
			else if(mission.getType() == MissionCd.MissionTypeDiplomacy)
			{
				missionProgressImageViewMission.setImageResource(R.drawable.icon_diplomatie);
			}
			else
			{
				missionProgressImageViewMission.setImageResource(R.drawable.icon_none);
			}
		}
		
		// Placeholder values, replaced by the first onUpdate tick, which start schedules with no
		// delay.
		missionProgressProgressBarProgress.setMax(0);
		missionProgressProgressBarProgress.setProgress(0);
		missionProgressTextViewProgress.setText("0:0");
		
		missionProgressButtonAccelerate.setText(getString(R.string.accelerate));
		if (actionMission != null)
		{
			// The click handler below reads the mission from this tag, not from the field, and
			// does nothing when no tag is set.
			missionProgressButtonAccelerate.setTag(actionMission);
		}
		
		missionProgressButtonAccelerate.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				
				ActionMissionCd actionMission = (ActionMissionCd)v.getTag();
				if (actionMission != null)
				{
					// A finished mission is collected at once; otherwise a confirmation screen
					// opens with request code 2, and onActivityResult handles its answer.
					if (actionMission.isComplete())
					{
						collectMission(actionMission);
					}
					else
					{
						Intent intent = new Intent(MissionProgressViewActivity.this.getBaseContext(), MissionConfirmSpeedUp.class);
						MissionProgressViewActivity.this.startActivityForResult(intent, 2);
					}
				}
				
				}
		});
		
		missionProgressButtonAccount.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				
				Button button = (Button)v;
				button.setClickable(false);
				
				Intent accountIntent = new Intent(MissionProgressViewActivity.this.getBaseContext(), CompteActivity.class);
				// The user id is passed as a string, built by concatenation.
				accountIntent.putExtra("id", ""+Player.getInstance().getIdUser());
				accountIntent.putExtra("tabToView", 3);
				MissionProgressViewActivity.this.startActivity(accountIntent);	
				MissionProgressViewActivity.this.finish();
				}
		});
	}
	
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode)
		{
		// Request code 2 is the speed-up confirmation; any result other than RESULT_OK leaves the
		// mission running untouched.
		case 2:
			if (resultCode == RESULT_OK)
			{
				speedUpMission(actionMission);
			}	
			break;
		}	
	}
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	// Restarts the one-second refresh after the screen comes back; because start calls stop
    	// first, the task begun in onCreate is replaced and not doubled.
    	start();
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	// Only the repeating task is cancelled; the executor thread survives for the next start.
    	stop();
    }
    
    @Override
    public void onDestroy()
    {
    	// The task is cancelled before the executor shuts down, and the field is nulled so a later
    	// start would create a new executor.
    	stop();
    	if (scheduler != null)
		{
			scheduler.shutdown();
			scheduler = null;
		}
    	super.onDestroy();
    }
    
    public void start()
	{
		// Cancelling first keeps exactly one repeating refresh alive, however often start is
		// called.
		stop();
		if (scheduler == null) scheduler = Executors.newSingleThreadScheduledExecutor();

		// refresh the progress display every second on the UI thread
		futureScheduler = scheduler.scheduleAtFixedRate
		(
		    new Runnable()
		    {
		      public void run()
		      {
		        // Views may only be changed on the main thread, so the background tick posts
		        // onUpdate there.
		        runOnUiThread(new Runnable()
		        {
		          public void run()
		          {
		        	  onUpdate();
		          }
		        });
		      }
		    },
		    0L, 1L, TimeUnit.SECONDS
		);
	}
    
    public void stop()
	{
		if (futureScheduler != null)
		{
			// cancel(true) stops future runs, but a refresh already posted to the UI thread can
			// still run once.
			futureScheduler.cancel(true);
			futureScheduler = null;
		}
	}

    /**
     * Example: 3725 seconds gives 1 hour, remainder 125, 2 minutes, 5 seconds, so "1:02:05". 125
     * seconds drops the hour part and gives "02:05". Zero or negative input gives "0:0".
     */
    private String getHMSText(long leftTime)
    {
    	if ( leftTime > 0)
    	{
    		int hours = (int) ( leftTime / 3600);
        	long remainder = leftTime - hours * 60 * 60;
        	int mins = (int) (remainder / 60);
        	remainder = remainder - mins * 60;
        	long secs = (int) remainder;
        	
        	String leftH = hours == 0 ? "" :  String.valueOf(hours);
        	String leftM = String.format("%02d", mins);
        	String leftS = String.format("%02d", secs);
        	
        	String hms =  hours == 0 ? leftM + ":" + leftS : leftH + ":" + leftM + ":" + leftS;
        	return hms;
    	}
    	else if (leftTime == 0)
    	{
    		return "0:0";
    	}
    	else
    	{
    		return "0:0";
    	}
    	
    }
    
    private void onUpdate()
    {
    	if(actionMission != null)
    	{
    		// Once complete, or when opened with the collect flag, the timer stops and the
    		// accelerate button becomes the collect button; its tag still holds the mission, so a
    		// tap collects.
    		if(actionMission.isComplete() || isCollect)
    		{
    			stop();
    			missionProgressButtonAccelerate.setText(getString(R.string.collect));
    			missionProgressButtonAccelerate.setBackgroundResource(R.drawable.red_button);
    			missionProgressButtonAccelerate.setTextColor(getResources().getColor(R.color.white));
    			missionProgressProgressBarProgress.setMax(100);
    			missionProgressProgressBarProgress.setProgress(100);
    			missionProgressTextViewProgress.setText(getString(R.string.mission_complete));
    			
    			// With the map's mission filter active, collecting starts without a tap, and
    			// isJustCollect keeps it from starting twice.
    			if(CityMapsV2Activity.mOverlayFilters == GroundOverlayEnumFilters.filterMission && !isJustCollect)
    			{
    				isJustCollect = true;
    				collectMission(actionMission);
    			}
    		}
    		else
    		{
    			missionProgressTextViewStatus.setText(getString(R.string.mission) + " " + getString(R.string.ongoing));

    			// The displayed cost is recomputed each second from the shrinking time left.
    			String accelerate = getString(R.string.accelerate) + " (" + getAccelerateCost()  + " " + getString(R.string.lingots) + ")";
    			missionProgressButtonAccelerate.setText(accelerate);
    			
    			// Both values are cast to int; progress is the elapsed time. Example: total 600
    			// with 450 left gives progress 150 of 600 and the text "07:30 / 10:00".
    			long total = (int)actionMission.getTotalSecondsToCompleteMission();
    			long leftTime = (int)actionMission.getSecondsLeftToCompleteMission();
    			missionProgressProgressBarProgress.setMax((int)total);
    			missionProgressProgressBarProgress.setProgress((int)(total - leftTime));
    			String hms = getHMSText(leftTime);
    			String hmsTotal = "/ " + getHMSText(total);
    			String accelerateText = hms  + " " + hmsTotal;
    			missionProgressTextViewProgress.setText(accelerateText);	
    		}
    		  		
    	}
    	else
    	{
    		// Without a mission there is nothing to show, so the timer stops and the screen
    		// closes.
    		stop();
    		finish();
    		Log.e("UPDATE ERROR USELESS", "no Mission is null, need to stop process !!");  
    	}		
    }
    
    public void speedUpMission(ActionMissionCd actionMission)
    {
    	// The cost is taken now from the seconds left, and may be lower than the figure shown when
    	// the user tapped.
    	int cost = getAccelerateCost();
	    if (cost > Player.getInstance().getIngots()) {
	    	// intent non modal pour l'achat des lingo
        	Intent intent = new Intent(this.getBaseContext(), NotEnoughIngotsDialog.class);
        	intent.putExtra("price", cost);
			// When the player lacks ingots, the purchase dialog is started from the map activity
			// with the required price, and this screen closes.
			CityMapsV2Activity.mActivity.startActivity(intent);
	    	finish();
	    }
	    else {
	    	// The task is given this activity as its MissionInterface callback target, together
	    	// with the mission to speed up.
	    	SpeedUpMissionAsyncTask speedUpMission = new SpeedUpMissionAsyncTask(this.getBaseContext(), (MissionInterface)this, actionMission);
	        speedUpMission.execute();
	    }
    }
    
    public void collectMission(ActionMissionCd actionMission)
    {
    	// The outcome of the collect request is reported to this activity through its
    	// MissionInterface.
    	CollectMissionAsyncTask collectMission = new CollectMissionAsyncTask(this.getBaseContext(), (MissionInterface)this, actionMission);
    	collectMission.execute();
    }
	
	@Override
	public void onStartMission(ActionMissionCd actionMission) {
		// Tells local listeners that mission state changed.
		setBroadcast();
	}

	@Override
	public void onSpeedUpMission(ActionMissionCd actionMission) {
		// Stores the mission returned by the speed-up and redraws at once, so the new time left
		// shows without waiting for the next tick.
		this.actionMission = actionMission;
		onUpdate();
		
		try
		{
			// Exceptions from updating the map screen are swallowed, so the accelerate button is
			// still re-enabled below.
			if(CityMapsV2Activity.mActivity != null) {
				CityMapsV2Activity activity = CityMapsV2Activity.mActivity;
				if(activity != null) {
					activity.onUpdatePlayer();
					setBroadcast();
				}
			}
			
		}
		catch(Exception e) {}
		missionProgressButtonAccelerate.setClickable(true);
	}

	@Override
	public void onCollectedRewards(ActionMissionCd actionMission, String[] rewards, int xp, boolean levelUp, int playerPowerPoint, ProgressionCd progression) {
		// The completion screen is shown through MainActivity with the rewards, xp and level-up
		// flag before this screen closes.
		MainActivity.thisActivity.showMissionComplete(actionMission, rewards, false, xp, levelUp);
		try
		{
			if(CityMapsV2Activity.mActivity != null) 
			{
				CityMapsV2Activity activity = CityMapsV2Activity.mActivity;
				if(activity != null) 
				{
					activity.onUpdatePlayer();
					activity.refreshProgression(progression);
					setBroadcast();
				}
			}
			
			// The selected map square gets the player's power point value sent back by the
			// collect.
			if (CityMapsV2Activity.mSelectedSquare != null)
			{
				CityMapsV2Activity.mSelectedSquare.setPowerpoint(playerPowerPoint);
			}
		}
		catch(Exception e) {}	
		finish();
	}
	
	@Override
	public void onNotCollectedRewards(ActionMissionCd actionMission) {

	}
	
	@Override
	public void onAlreadyCollectedRewards(ActionMissionCd actionMission) {	
		// Each of these outcome callbacks shows its own short toast and then closes the screen.
		ToastCd.makeText(this.getBaseContext(), getString(R.string.mission_alreadyCollected) , Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_HIGH).show();
		finish();
	}

	@Override
	public void onRunningMission(ActionMissionCd actionMission) {
		
		ToastCd.makeText(this.getBaseContext(), getString(R.string.une_erreur_c_est_produite_merci) , Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_HIGH).show();
		finish();
	}

	@Override
	public void onErrorMission(ActionMissionCd actionMission) {
		
		ToastCd.makeText(this.getBaseContext(), getString(R.string.une_erreur_s_est_produite) , Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_HIGH).show();
		finish();
	}

	@Override
	public void onMissionAlreadyRunning(ActionMissionCd actionMission) {
		ToastCd.makeText(this.getBaseContext(), getString(R.string.mission_already_running), Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_HIGH).show();
		finish();
	}
	
	@Override
	public void onTooSoonToStart(ActionMissionCd actionMission) {
		ToastCd.makeText(this.getBaseContext(), getString(R.string.mission_cannotYet), Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_HIGH).show();
		finish();
	}
	
	private void setBroadcast()
	{
		// The broadcast is local to the app and carries only the action string, so receivers must
		// register for that exact string.
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		Intent i = new Intent();
		i.setAction("Mission Update");
	    localBroadcastManager.sendBroadcast(i);
	}
}
