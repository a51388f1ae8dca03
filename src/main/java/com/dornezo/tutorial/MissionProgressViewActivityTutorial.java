/*
 * Shows the progress of one tutorial mission and lets the player speed it up and then collect it.
 * onCreate takes the active action mission from the tutorial city map, shows the tutorial bubble
 * when the current step is CLICK_ON_MISSION_ACCELERATE, and calls onLoad to fill the rank, mission
 * icon and button listener. start then runs onUpdate once a second on the UI thread, which redraws
 * the countdown until the mission is complete or was opened for collection; then it stops the
 * timer and turns the accelerate button into a collect button. On the first tap the single button
 * speeds the mission up, and on the next tap it opens the completion screen with fixed rewards.
 * The timer is started in onCreate and onResume, cancelled in onPause and shut down in onDestroy.
 */
package com.dornezo.tutorial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.Player;
import com.dornezo.tutorialmapv2.CityMapActivityV2Tutorial;
import com.dornezo.typesCD.ActionMissionCd;
import com.dornezo.typesCD.MissionCd;
import com.lanretro.dornezo.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MissionProgressViewActivityTutorial extends BaseDorneZoSherlockActivity  {

	private TextView tvAlcapone;
	private ImageView tutorialAccelerateMissionArrow;
	private TutorialManager tutorialManager;
	private View tutorialBubbleView;
	private Button tutorialButton;
	
	private int latitude = 0, longitude = 0;
	private int missionId = 0;
	private ActionMissionCd actionMission = null;
	private MissionCd mission = null;
	/**
	 * When the intent carries collect=true, onUpdate shows the collect state at once, whatever the
	 * mission's remaining time.
	 */
	private boolean isCollect = false;
	// missionProgress baseXml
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
    private RelativeLayout missionProgressRelativeLayoutAccelerate = null;
    private Button missionProgressButtonAccelerate = null;
    private LinearLayout missionProgressLinearLayoutAccount = null;
    private Button missionProgressButtonAccount = null;	
    private Button missionProgressButtonOk = null;
    
    private boolean isCollectRewards = false;
    /**
     * Handle of the current once-a-second task; stop cancels it, and start replaces it.
     */
    private ScheduledFuture<?> futureScheduler = null;
    /**
     * Created lazily by start and reused by later calls; onDestroy shuts it down and clears it.
     */
    private ScheduledExecutorService scheduler = null;
    /**
     * Preference file and key read by getSpeedBase; the stored int is the divisor in the gold bar
     * cost.
     */
    public static String SPEED_BASE = "missionSpeedBase";
	public static String SPEED_BASE_PREFERENCES = "missionSpeedBasePrefs";
    private static SharedPreferences missionSpeedPreferences;
	private static SharedPreferences.Editor missionSpeedPrefsEditor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 
		    // Android requires window features to be requested before setContentView adds the
		    // content.
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_mission_progress_view_activity_tutorial); 

	        
			// A transparent window background lets the activity underneath stay visible around
			// this layout.
			getWindow().setBackgroundDrawableResource(android.R.color.transparent); 
	        
	    	// load saved parameters
	    	missionId = getIntent().getExtras().getInt("missionId");
	    	latitude = getIntent().getExtras().getInt("squareLat");
	    	longitude = getIntent().getExtras().getInt("squareLong");
	    	
			// The collect extra is optional; without it isCollect keeps its default of false.
			if (getIntent().getExtras().containsKey("collect"))
				isCollect = getIntent().getExtras().getBoolean("collect");
			
			// The mission shown comes from the static tutorial map object, not from missionId, so
			// that map must have an active action mission before this screen opens; getMission is
			// called on it directly.
			actionMission = CityMapActivityV2Tutorial.mActionMissionsSquareTutorial.getActiveActionMission();
			mission = (actionMission.getMission(getApplicationContext()));
	        
			tutorialManager = TutorialManager.getInstance();
			
			// tutorial
			tutorialManager = TutorialManager.getInstance();
			tutorialAccelerateMissionArrow = (ImageView) findViewById(R.id.tutorialAccelerateMissionArrow);
			
			// The arrow and bubble appear only during the accelerate step; in any other step
			// tvAlcapone and tutorialButton are not looked up here.
			if (tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_MISSION_ACCELERATE) {
				tutorialAccelerateMissionArrow.setVisibility(View.VISIBLE);
				TutorialManager.startVerticalMovement(tutorialAccelerateMissionArrow, true);
				
				if (tutorialBubbleView == null) {
					tutorialBubbleView = TutorialManager.createBubbleViewLittleWindow(getLayoutInflater(), getWindow(), getBaseContext());
				}
				// With the next arrow and the bubble's button hidden, the only way forward from
				// this bubble is the accelerate button.
				tutorialBubbleView.findViewById(R.id.tutorialNextArrow).setVisibility(View.GONE);
				TutorialManager.moveBubbleViewToTop(tutorialBubbleView);
				tvAlcapone = (TextView) tutorialBubbleView.findViewById(R.id.tvAlcapone);
				tutorialButton = (Button) tutorialBubbleView.findViewById(R.id.tutorialButton);
	    		tutorialBubbleView.setVisibility(View.VISIBLE);
	    		tvAlcapone.setVisibility(View.VISIBLE);
	    		tutorialButton.setVisibility(View.GONE);
				tvAlcapone.setText(R.string.tuto_mission_goldbars);
			}
			
			// Locate XML resources
			missionProgressRelativeLayoutRank = (RelativeLayout) findViewById(R.id.missionProgressRelativeLayoutRank);
	        missionProgressImageViewRank = (ImageView) findViewById(R.id.missionProgressImageViewRank);
	        missionProgressTextViewRank = (TextView) findViewById(R.id.missionProgressTextViewRank);
	        // The rank header stays hidden unless onLoad finds a level from 1 to 6.
	        missionProgressRelativeLayoutRank.setVisibility(View.GONE);
	        missionProgressRelativeLayoutStatus = (RelativeLayout) findViewById(R.id.missionProgressRelativeLayoutStatus);
	        missionProgressTextViewStatus = (TextView) findViewById(R.id.missionProgressTextViewStatus);
	        missionProgressRelativeLayoutMission = (RelativeLayout) findViewById(R.id.missionProgressRelativeLayoutMission);
	        missionProgressImageViewMission = (ImageView) findViewById(R.id.missionProgressImageViewMission);
	        missionProgressButtonMission = (Button) findViewById(R.id.missionProgressButtonMission);
	        missionProgressRelativeLayoutProgress = (RelativeLayout) findViewById(R.id.missionProgressRelativeLayoutProgress);
	        missionProgressTextViewProgress = (TextView) findViewById(R.id.missionProgressTextViewProgress);
	        missionProgressProgressBarProgress = (ProgressBar) findViewById(R.id.missionProgressProgressBarProgress);
	        missionProgressRelativeLayoutAccelerate = (RelativeLayout) findViewById(R.id.missionProgressRelativeLayoutAccelerate);
	        missionProgressButtonAccelerate = (Button) findViewById(R.id.missionProgressButtonAccelerate);
	        missionProgressLinearLayoutAccount = (LinearLayout) findViewById(R.id.missionProgressLinearLayoutAccount);
	        missionProgressButtonAccount = (Button) findViewById(R.id.missionProgressButtonAccount);
	        missionProgressButtonOk = (Button) findViewById(R.id.missionProgressButtonOk);

	        missionProgressButtonOk.setText(getString(R.string.ok));
	        // The OK button is shown but not clickable.
	        missionProgressButtonOk.setClickable(false);
	        
	        // onLoad must run before start, because the first tick (zero delay) writes into the
	        // widgets and reads the mission that onLoad uses.
	        onLoad();
	        start();
	}

	/**
	 * Falls back to 0 when the key has never been stored.
	 */
	public int getSpeedBase() {
    	SharedPreferences pref = getSharedPreferences(SPEED_BASE_PREFERENCES,Context.MODE_PRIVATE);
		return pref.getInt(SPEED_BASE, 0);
	}
	
	public int getAccelerateCost() {
		// Calculate buying price
		int accelerateCost = (int) Math.ceil((float) actionMission.getSecondsLeftToCompleteMission() / (float) getSpeedBase());
		return accelerateCost;
	}
	
	public void onLoad() {
	       int playerRank = Player.getInstance().getLevel();
	       // Levels outside 1–6 skip this block, so no rank text or image is set.
	       if(playerRank >= 1 && playerRank <= 6) {
	    	   
	    	   if(playerRank == 1){
		    	   missionProgressTextViewRank.setText(getString(R.string.rank_vermine));
			       missionProgressImageViewRank.setImageResource(R.drawable.mission_header_rank1);
	    	   } else if (playerRank == 2){
	    		   	missionProgressTextViewRank.setText(getString(R.string.rank_trafiquant));
			       	missionProgressImageViewRank.setImageResource(R.drawable.mission_header_rank2);
	    	   } else if (playerRank == 3){
				   	missionProgressTextViewRank.setText(getString(R.string.rank_tueur));
			       	missionProgressImageViewRank.setImageResource(R.drawable.mission_header_rank3);
	    	   } else if (playerRank == 4){
				   	missionProgressTextViewRank.setText(getString(R.string.rank_pointure));
			       	missionProgressImageViewRank.setImageResource(R.drawable.mission_header_rank4);
	    	   } else if (playerRank == 5){
				  	missionProgressTextViewRank.setText(getString(R.string.rank_pointure));
			      	missionProgressImageViewRank.setImageResource(R.drawable.mission_header_rank5);
	    	   } else if (playerRank == 6){
				   	missionProgressTextViewRank.setText(getString(R.string.rank_boss));
					missionProgressImageViewRank.setImageResource(R.drawable.mission_header_rank6);
	    	   }
	    	   missionProgressRelativeLayoutRank.setVisibility(View.VISIBLE);
	       }
	      
	       missionProgressTextViewStatus.setText(getString(R.string.mission) + " " + getString(R.string.ongoing));
	       missionProgressButtonMission.setText(mission.getDescription());
			// Chain missions get an icon by step 1–5 with a generic chain icon for any other step;
			// other missions get an icon by type, with icon_none as the fallback.
			if (mission.getIsChain()==1) {
				if (mission.getStep()==1)
					missionProgressImageViewMission.setImageResource(R.drawable.mission_chain_lvl_1);
				else if (mission.getStep()==2)
					missionProgressImageViewMission.setImageResource(R.drawable.mission_chain_lvl_2);
				else if (mission.getStep()==3)
					missionProgressImageViewMission.setImageResource(R.drawable.mission_chain_lvl_3);
				else if (mission.getStep()==4)
					missionProgressImageViewMission.setImageResource(R.drawable.mission_chain_lvl_4);
				else if (mission.getStep()==5)
					missionProgressImageViewMission.setImageResource(R.drawable.mission_chain_lvl_5);
				else
					missionProgressImageViewMission.setImageResource(R.drawable.mission_chain_lvl);
			} else {
				if(mission.getType() == MissionCd.MissionTypeBusiness) {
					missionProgressImageViewMission.setImageResource(R.drawable.icon_buisness);
				} else if(mission.getType() == MissionCd.MissionTypeViolence) {
					missionProgressImageViewMission.setImageResource(R.drawable.icon_violence);
				} else if(mission.getType() == MissionCd.MissionTypeRespect) {
					missionProgressImageViewMission.setImageResource(R.drawable.icon_respect);
				} else if(mission.getType() == MissionCd.MissionTypeDiplomacy) {
					missionProgressImageViewMission.setImageResource(R.drawable.icon_diplomatie);
				} else {
					missionProgressImageViewMission.setImageResource(R.drawable.icon_none);
				}
			}		
			// Placeholder values only; the first onUpdate tick replaces them with the real totals.
			missionProgressProgressBarProgress.setMax(0);
	    	missionProgressProgressBarProgress.setProgress(0);
	    	missionProgressTextViewProgress.setText("0:0");
	        
	        missionProgressButtonAccelerate.setText(getString(R.string.accelerate));
	        // The listener reads the action mission back from the view's tag rather than from the
	        // field.
	        missionProgressButtonAccelerate.setTag(actionMission);
	        missionProgressButtonAccelerate.setOnClickListener(new View.OnClickListener() {
				
	            @Override
	            public void onClick(View v) {	  	        	            	
	            	ActionMissionCd action = (ActionMissionCd)v.getTag();
	            	// Collect
	            	
	            	if(action.isComplete() )
	            	{
	            		// The two checks run in order, so if the step after
	            		// CLICK_ON_MISSION_ACCELERATE is CLICK_ON_MISSION_COLLECT, one tap moves
	            		// past both before collecting.
	            		if (tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_MISSION_ACCELERATE){
	            			tutorialManager.goToNextStep();
	            		}
	            		if (tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_MISSION_COLLECT){
	            			tutorialManager.goToNextStep();
	            		}
	            		
	            		collectMission();
	            	}
	            	// Speed UP
	            	else
	            	{
	            		// Here the tutorial advances without checking the current step; the bubble
	            		// text changes only if the new step is the collect step.
	            		tutorialManager.goToNextStep();
	            		if (tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_MISSION_COLLECT){
	            			tvAlcapone.setText(R.string.tuto_mission_getReward);
	            		}
	            		speedUpMission();
	            	}
	            }
	        });
	        
	        missionProgressButtonAccount.setClickable(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		start();
	}
	
	@Override
	public void onPause() {
    	super.onPause();
    	stop();
    }
	
	@Override
	public void onDestroy() {		
		// The periodic task is cancelled before the executor is shut down; clearing the field lets
		// a later start build a new executor.
		stop();		
		if(scheduler != null) {
			scheduler.shutdown();
			scheduler = null;
		}
		super.onDestroy();
    }
    
    /**
     * The empty body ignores the back key, so the screen is left only through collectMission,
     * which finishes it.
     */
    @Override
    public void onBackPressed() {
    	
    }
	

	public void start() {
		// Cancelling first keeps only one periodic task alive, since onCreate and the onResume
		// that follows both call start.
		stop();
		if(scheduler == null) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
		}
		// The task starts at once and repeats every second on the executor thread; it only posts
		// onUpdate to the UI thread, because views may be changed only there.
		futureScheduler = scheduler.scheduleAtFixedRate(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						onUpdate();
					}
				});
			}
		}, 0, 1, TimeUnit.SECONDS);
	}
	
	public void stop() {
		if(futureScheduler != null) {			
			// cancel(true) may interrupt a running tick. The reference is kept, and cancelling an
			// already-cancelled future has no effect, so repeated stop calls do no harm.
			futureScheduler.cancel(true);
		}	
	}

	/**
	 * Splits seconds into hours, minutes and seconds with no zero padding, e.g. 3725 becomes
	 * 1:2:5; zero or negative input gives 0:0:0.
	 */
	private String getHMSText(long time) {
		String hms = "0:0:0";
		if(time > 0) {
			int hours = (int)(time / 3600);
			time -= hours * 60 * 60;
			int minutes = (int)(time / 60);
			time -= minutes * 60;
			int seconds = (int)time;
			hms = String.valueOf(hours) + ":" + String.valueOf(minutes) + ":" + String.valueOf(seconds);
		}		
		return hms;
	}
	
    /**
     * Runs on the UI thread, either from the timer or directly from speedUpMission and
     * collectMission.
     */
    private void onUpdate() { 	 
        // Check if complete
    	if (actionMission.isComplete() || isCollect) {    	
    		 // Collect and stop
    		stop();
   		 	// In the finished state the timer is cancelled and the bar is forced to 100 of 100, so
   		 	// the display stays fixed until the button is tapped.
   		 	missionProgressButtonAccelerate.setText(getString(R.string.collect));
   		 	missionProgressButtonAccelerate.setBackgroundResource(R.drawable.red_button);
   		 	missionProgressButtonAccelerate.setTextColor(getResources().getColor(R.color.white));
   		 	missionProgressProgressBarProgress.setMax(100);
   		 	missionProgressProgressBarProgress.setProgress(100);
   		 	missionProgressTextViewProgress.setText(getString(R.string.mission_complete));	   		 	
      	} else {
    		// Update GUI
            missionProgressTextViewStatus.setText(getString(R.string.mission) + " " + getString(R.string.ongoing));
            // The cost is recomputed each tick, so the label falls as the remaining time shrinks.
            String accelerate = getString(R.string.accelerate) + " (" + getAccelerateCost() + " " + getString(R.string.lingots) + ")";
            missionProgressButtonAccelerate.setText(accelerate);
            int total = (int) actionMission.getTotalSecondsToCompleteMission();
            int seconds = (int) actionMission.getSecondsLeftToCompleteMission();        
            missionProgressProgressBarProgress.setMax(total);
            // The bar shows elapsed time, e.g. total 600 and 150 left gives 450 of 600 with the
            // text 0:2:30 / 0:10:0.
            missionProgressProgressBarProgress.setProgress(total - seconds);
            String progress = getHMSText(seconds) + " / " + getHMSText(total);
            missionProgressTextViewProgress.setText(progress);     		
      	}    	
    }
	
	public void speedUpMission() {	  
		// Setting the end date to the begin date gives the mission zero length; the immediate
		// onUpdate then redraws it, and shows the collect state once isComplete reports true.
		actionMission.setEndDate(actionMission.getBeginDate());
		onUpdate(); 
		missionProgressButtonAccelerate.setClickable(true);
	}
	
	public void collectMission() {
			onUpdate(); 
			missionProgressButtonAccelerate.setClickable(true);
			
			// Set Gain
			Intent intent = new Intent(getBaseContext(), MissionCompleteViewActivityTutorial.class);
			// Tutorial rewards are fixed values; cash, men and points are passed as strings, while
			// the other extras are a boolean and an int.
			intent.putExtra("cash", "35");
			intent.putExtra("men", "1");
			intent.putExtra("points", "1");
			intent.putExtra("hideAccount", false);
			intent.putExtra("percentage", 100);
			intent.putExtra("collected", true);

			// The bubble is hidden before the completion screen starts, and finish removes this
			// screen, so back from the next screen does not return here.
			if (tutorialBubbleView != null){
				tutorialBubbleView.setVisibility(View.GONE);
			}
			startActivity(intent);
			finish();
	} 

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 4 = ACTION_OUTSIDE: consume touches outside the window so they do not close the activity
		return event.getAction() == 4;
	}

}
