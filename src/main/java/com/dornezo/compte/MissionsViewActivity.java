/*
 * Shows the missions available on one map square and lets the player start one of them. onCreate
 * gets the mission list, either from the square selected on the map screen or by looking it up
 * from the coordinates in the intent, and closes the screen when there are fewer than three
 * missions. Otherwise it binds five rows (a chain row and four standard rows), hides them and
 * calls onLoad. onLoad fills rows according to missionType, or hands off to the progress screen
 * when a listed mission already has an end date. A tapped row runs StartMissionAsyncTask with this
 * activity as its MissionInterface, and the callbacks below react to the outcome. Behaviour
 * depends on static state held by MainActivity, CompteActivity and CityMapsV2Activity.
 */
package com.dornezo.compte;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.MainActivity;
import com.dornezo.Player;
import com.dornezo.enums.MapOverlayMissionType;
import com.dornezo.help.HelpInGameAcitivity;
import com.dornezo.mapv2.AreaManagerV2;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.mission.MissionManager;
import com.dornezo.tasks.StartMissionAsyncTask;
import com.dornezo.typesCD.ActionMissionCd;
import com.dornezo.typesCD.MissionCd;
import com.dornezo.typesCD.ProgressionCd;
import com.dornezo.typesCD.SquareV2Cd;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

import java.util.ArrayList;

/**
 * Implements MissionInterface so the start task can report its outcome here; every outcome except
 * collected rewards and speed-up ends by finishing this screen.
 */
public class MissionsViewActivity extends BaseDorneZoSherlockActivity implements MissionInterface{

	/**
	 * Set once in onCreate and read by the three lookup methods and by onLoad; when the activity
	 * gets past onCreate, this list is non-null and holds more than two entries.
	 */
	private ArrayList<ActionMissionCd> actionMissions = null;
	
	 /**
	  * Rank header, hidden in onCreate and shown by onLoad only for levels 1 to 6.
	  */
	 private RelativeLayout missionsRelativeLayoutRank = null;
	    private ImageView missionsImageViewRank = null;
	    private TextView missionsTextViewRank = null;
	    
	    private RelativeLayout missionsRelativeLayoutMissionChain = null;
	    private RelativeLayout missionsRelativeLayoutMission0 = null;
	    private RelativeLayout missionsRelativeLayoutMission1 = null;
	    private RelativeLayout missionsRelativeLayoutMission2 = null;
	    private RelativeLayout missionsRelativeLayoutMission3 = null;
	    
	    private ImageView missionsImageViewMissionChain = null;
	    /**
	     * Not added to the row lists, so it is never shown as a row; onLoad only changes its tint.
	     */
	    private Button missionsButtonMissionOk = null;
	    private ImageView missionsImageViewMission0 = null;
	    private ImageView missionsImageViewMission1 = null;
	    private ImageView missionsImageViewMission2 = null;
	    private ImageView missionsImageViewMission3 = null;
	    private Button missionsButtonMissionChain = null;
	    private Button missionsButtonMission0 = null;
	    private Button missionsButtonMission1 = null;
	    private Button missionsButtonMission2 = null;
	    private Button missionsButtonMission3 = null;
	    private ImageView CloseButtonMission = null;
	    
	    //--------------------------------------------------------------------------------
	    private ImageView  HelpButtonMission  = null;
	    /**
	     * Overlay that runs an animated hint until the player first opens help.
	     */
	    private ImageView  HelpButtonMissionOverlay         = null;
	    
	    /**
	     * Extras for the help screen; help_header is filled from resources in onCreate, and
	     * help_rubrique_ID is also the key of the seen flag in helpPrefs.
	     */
	    private String help_header 		  = null;
	    private String help_ingame_IDa    = "help_map_specialMissions";
	    private String help_ingame_IDb    = "help_map_missionTypes";
	    private String help_rubrique_ID   = "help_map_missions";
	    
	    /**
	     * These three lists are filled in onCreate in the same order (chain, 0, 1, 2, 3), so index
	     * 0 is always the chain row and indexes 1 to 4 are the standard rows; standardMission and
	     * specialMission index them directly.
	     */
	    private ArrayList<RelativeLayout> missionRelativeLayouts = new ArrayList<RelativeLayout>();
	    private ArrayList<ImageView> missionImageViews = new ArrayList<ImageView>();
	    private ArrayList<Button> missionButtons = new ArrayList<Button>();
	    
	    /**
	     * Square coordinates from the intent extras; each stays 0 when its extra is missing and is
	     * still used for the lookups.
	     */
	    private int latitude                       =  0;
		private int longitude                      =  0;
		/**
		 * Chooses the filtering branch in onLoad; it stays null without the extra, and null takes
		 * the mixed branch.
		 */
		private MapOverlayMissionType missionType;
		/**
		 * Ensures specialMission starts a chain mission on its own at most once per instance, even
		 * if several chain entries reach it.
		 */
		private boolean chainMissionAutoStarted = false;
		
		//--------------------------------------------------------------------------------
		//-- ERROR TYPES
		//--------------------------------------------------------------------------------
			
			public static final String ERROR_TYPE_MISSION_ALREADY_COLLECTED 	= "already_collected";
			public static final String ERROR_TYPE_MISSION_ALREADY_RUNNING 		= "mission_already_running";
			public static final String ERROR_TYPE_MISSION_NOT_FINISHED 			= "mission_not_finished";
			public static final String ERROR_TYPE_MISSION_NOT_COLLECTED 		= "mission_not_collected";
			public static final String ERROR_TYPE_MISSION_TOO_SOON 				= "too_soon";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

	    // The no-title request must come before setContentView, or the framework throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_missions_view);
		
		// A transparent window background lets the screen underneath show around the layout.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		if (getIntent() != null && getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey("squareLat")) {
				latitude = getIntent().getExtras().getInt("squareLat");
			}

			if (getIntent().getExtras().containsKey("squareLong")) {
				longitude = getIntent().getExtras().getInt("squareLong");
			}
			
			if (getIntent().getExtras().containsKey("missionType")) {
				// The enum arrives as a Serializable extra, so it is read with get and cast.
				missionType = (MapOverlayMissionType) getIntent().getExtras().get("missionType");
			}
		}

		// Where the square comes from: if the map screen is alive and the account screen is not,
		// the square selected on the map is used; if the account screen is alive, the square is
		// looked up by coordinates; if neither is alive, no square is used.
		SquareV2Cd fromBDDSquare = null;
		if (CityMapsV2Activity.mActivity != null && CompteActivity.thisActivity == null) {
			if (CityMapsV2Activity.mSelectedSquare != null)
			{			
				fromBDDSquare = CityMapsV2Activity.mSelectedSquare;
			}
		} else if (CompteActivity.thisActivity != null) {
			fromBDDSquare = AreaManagerV2.getInstance().getSquareFromPoint(latitude, longitude);
		}
		
		if (fromBDDSquare != null) 
		{			
			// If a square holds two or fewer missions, the list is reloaded from MissionManager by
			// coordinates. For example, a square caching 2 entries triggers a reload, and if the
			// reload also yields 2 the screen closes below.
			if (fromBDDSquare.getActionMissions() == null || fromBDDSquare.getActionMissions().size() <= 2) {
				this.actionMissions = (ArrayList<ActionMissionCd>) 
						MissionManager.getInstance().getAllMissionsFromPoint(latitude, longitude);
			} else {
				this.actionMissions = fromBDDSquare.getActionMissions();
			}

			// A missing list, or one with fewer than three entries, closes the screen before any
			// view is bound, so onLoad and the lookups never see a short or null list.
			if(this.actionMissions != null)
			{
				if(this.actionMissions.size() <= 2)
				{
					finish();
					return;
				}
			}
			else
			{
				finish();
				return;
			}
		} 
		else 
		{
			// With no square, the coordinates alone decide the list, and the same three-entry
			// minimum applies.
			this.actionMissions = (ArrayList<ActionMissionCd>) 
					MissionManager.getInstance().getAllMissionsFromPoint(latitude, longitude);
			
			if(this.actionMissions != null)
			{
				if(this.actionMissions.size() <= 2)
				{
					finish();
					return;
				}
			}
			else
			{
				finish();
				return;
			}
		}
		
		//--------------------------------------------------------------------------------
		//-- Help
		//--------------------------------------------------------------------------------

				help_header= getResources().getString(R.string.mission);
				
		//--------------------------------------------------------------------------------
		//-- Views
		//--------------------------------------------------------------------------------

		missionsRelativeLayoutRank = (RelativeLayout) findViewById(R.id.missionsRelativeLayoutRank);
		missionsImageViewRank = (ImageView) findViewById(R.id.missionsImageViewRank);
		missionsTextViewRank = (TextView) findViewById(R.id.missionsTextViewRank);

		// Hidden here and shown again by onLoad only for a level from 1 to 6.
		missionsRelativeLayoutRank.setVisibility(View.GONE);
		
		missionsRelativeLayoutMissionChain = (RelativeLayout) findViewById(R.id.missionsRelativeLayoutMissionChain);
		missionRelativeLayouts.add(missionsRelativeLayoutMissionChain);
		
	    missionsRelativeLayoutMission0 = (RelativeLayout) findViewById(R.id.missionsRelativeLayoutMission0);
	    missionRelativeLayouts.add(missionsRelativeLayoutMission0);
	    
	    missionsRelativeLayoutMission1 = (RelativeLayout) findViewById(R.id.missionsRelativeLayoutMission1);
	    missionRelativeLayouts.add(missionsRelativeLayoutMission1);
	    
	    missionsRelativeLayoutMission2 = (RelativeLayout) findViewById(R.id.missionsRelativeLayoutMission2);
	    missionRelativeLayouts.add(missionsRelativeLayoutMission2);
	    
	    missionsRelativeLayoutMission3 = (RelativeLayout) findViewById(R.id.missionsRelativeLayoutMission3);
	    missionRelativeLayouts.add(missionsRelativeLayoutMission3);
	    
	    missionsImageViewMissionChain = (ImageView) findViewById(R.id.missionsImageViewMissionChain);
	    missionImageViews.add(missionsImageViewMissionChain);
	    
	    missionsButtonMissionOk = (Button) findViewById(R.id.missionsButtonMissionOk);
	    // The Ok button never takes taps; onLoad only tints it to show whether a chain mission is
	    // available.
	    missionsButtonMissionOk.setClickable(false);
	    
	    missionsImageViewMission0 = (ImageView) findViewById(R.id.missionsImageViewMission0);
	    missionImageViews.add(missionsImageViewMission0);
	    
	    missionsImageViewMission1 = (ImageView) findViewById(R.id.missionsImageViewMission1);
	    missionImageViews.add(missionsImageViewMission1);
	    
	    missionsImageViewMission2 = (ImageView) findViewById(R.id.missionsImageViewMission2);
	    missionImageViews.add(missionsImageViewMission2);
	    
	    missionsImageViewMission3 = (ImageView) findViewById(R.id.missionsImageViewMission3);
	    missionImageViews.add(missionsImageViewMission3);
	    
	    missionsButtonMissionChain = (Button) findViewById(R.id.missionsButtonMissionChain);
	    missionButtons.add(missionsButtonMissionChain);
	    
	    missionsButtonMission0 = (Button) findViewById(R.id.missionsButtonMission0);
	    missionButtons.add(missionsButtonMission0);
	    
	    missionsButtonMission1 = (Button) findViewById(R.id.missionsButtonMission1);
	    missionButtons.add(missionsButtonMission1);
	    
	    missionsButtonMission2 = (Button) findViewById(R.id.missionsButtonMission2);
	    missionButtons.add(missionsButtonMission2);
	    
	    missionsButtonMission3 = (Button) findViewById(R.id.missionsButtonMission3);
	    missionButtons.add(missionsButtonMission3);
	    
	    
	    //Croix---------------------------------------------------------------------
		CloseButtonMission = (ImageView) findViewById(R.id.CloseButtonMission);
		if (CloseButtonMission != null)
		{
			CloseButtonMission.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					finish();
				}
			});
		}
        
	    //Help---------------------------------------------------------------------
	    HelpButtonMission =  (ImageView) findViewById(R.id.HelpButtonMission);
		HelpButtonMissionOverlay =  (ImageView) findViewById(R.id.HelpButtonMissionOverlay);
		
		// The boolean under help_rubrique_ID in helpPrefs records whether help was ever opened;
		// while it is false, the overlay plays the hint animation.
		final SharedPreferences HelpPrefs = getSharedPreferences("helpPrefs", MODE_PRIVATE);
		final SharedPreferences.Editor HelpPrefsEditor = getSharedPreferences("helpPrefs", MODE_PRIVATE).edit();
		
		if (help_rubrique_ID != null && HelpPrefs != null && HelpPrefsEditor != null && 
			 HelpPrefs.getBoolean(help_rubrique_ID, false) == false )
		{
		//Lancement initial
		HelpButtonMissionOverlay.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		Animation animation   = null;
		// Slides the overlay along X from -1 to 6 times its own width while Y stays fixed. For
		// example, a 40 px wide overlay moves from -40 px to 240 px, each sweep takes 3000 ms at a
		// linear pace, and it repeats without end.
		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,  	-1.0f, 
				Animation.RELATIVE_TO_SELF,  	 6.0f,
		        Animation.ABSOLUTE,  0.0f, 
		        Animation.ABSOLUTE,  0.0f);	
			
		    animation.setInterpolator(new LinearInterpolator());   	    	    
		    animation.setRepeatCount(Animation.INFINITE);
		    animation.setDuration(3000);
		   HelpButtonMissionOverlay.startAnimation(animation);
		} 
		else 
		{
			HelpButtonMissionOverlay.setVisibility(View.GONE);
		}

			if (HelpButtonMission != null)
			{
				HelpButtonMission.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						// Hides the hint and stores the seen flag before opening help, so the next
						// visit skips the animation; commit writes synchronously.
						HelpButtonMissionOverlay.setVisibility(View.GONE);
						HelpPrefsEditor.putBoolean(help_rubrique_ID, true);
						HelpPrefsEditor.commit();					    
					    
						// Only non-null help IDs are added as extras, and building_type is always
						// sent as an empty string.
						final Intent i = new Intent(getBaseContext(), HelpInGameAcitivity.class);
						if (help_header != null)
						{
							i.putExtra("help_header", help_header);
						}
						if (help_ingame_IDa != null)
						{
							i.putExtra("help_ingame_IDa", help_ingame_IDa);
						}
						if (help_ingame_IDb != null)
						{
							i.putExtra("help_ingame_IDb", help_ingame_IDb);
						}
						if (help_rubrique_ID != null)
						{
							i.putExtra("help_rubrique_ID", help_rubrique_ID);
						}
						i.putExtra("building_type", "");
						startActivity(i);
					}
				});	
			}
		
		
		
		// All five rows start hidden; onLoad makes visible only the rows it fills.
		for (int i = 0; i < missionRelativeLayouts.size(); i++) {
			missionRelativeLayouts.get(i).setVisibility(View.GONE);
		}
		
		onLoad();
	}
	
	/**
	 * Returns the first entry that has an end date and the given mission's id, but only when that
	 * mission is a chain (isChain 1); for any other mission it returns null without matching.
	 */
	public ActionMissionCd getSpecialActiveActionMission(MissionCd mission) {
		for (int i = 0; i < actionMissions.size(); i++) {
			ActionMissionCd actionMission = actionMissions.get(i);
			if (actionMission.getEndDate() != null)
			{
				if (mission.getIsChain() == 1 && mission.getId() == actionMission.getMissionId()) {
					return actionMission;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Mirrors the chain lookup for missions whose isChain is not 1; a chain mission always gets
	 * null.
	 */
	public ActionMissionCd getStandardActiveActionMission(MissionCd mission) {
		for (int i = 0; i < actionMissions.size(); i++) {
			ActionMissionCd actionMission = actionMissions.get(i);
			if (actionMission.getEndDate() != null) {
				if (mission.getIsChain() != 1 && mission.getId() == actionMission.getMissionId()) {
					return actionMission;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the first entry with an end date, whatever its mission; the mixed branch of onLoad
	 * treats such an entry as the running mission.
	 */
	public ActionMissionCd getActiveActionMission() {
		for (int i = 0; i < actionMissions.size(); i++) {
			ActionMissionCd actionMission = actionMissions.get(i);
			if (actionMission.getEndDate() != null) {
				return actionMission;
			}
		}
		
		return null;
	}
	
	//--------------------------------------------------------------------------------
	private void onLoad() {
		// With no player instance, the screen stays with every row hidden and the Ok button
		// untouched.
		if(Player.getInstance() == null){return;}
		int level = Player.getInstance().getLevel();

		// Each level from 1 to 6 maps to its own rank text and header image; any other level
		// leaves the header hidden.
		if (level >= 1 && level <= 6) {

			if (level == 1) {
				missionsTextViewRank.setText(getString(R.string.rank_vermine));
				missionsImageViewRank.setImageResource(R.drawable.mission_header_rank1);
			} else if (level == 2) {
				missionsTextViewRank.setText(getString(R.string.rank_trafiquant));
				missionsImageViewRank.setImageResource(R.drawable.mission_header_rank2);
			} else if (level == 3) {
				missionsTextViewRank.setText(getString(R.string.rank_tueur));
				missionsImageViewRank.setImageResource(R.drawable.mission_header_rank3);
			} else if (level == 4) {
				missionsTextViewRank.setText(getString(R.string.rank_pointure));
				missionsImageViewRank.setImageResource(R.drawable.mission_header_rank4);
			} else if (level == 5) {
				missionsTextViewRank.setText(getString(R.string.rank_frabriquant));
				missionsImageViewRank.setImageResource(R.drawable.mission_header_rank5);
			} else if (level == 6) {
				missionsTextViewRank.setText(getString(R.string.rank_boss));
				missionsImageViewRank.setImageResource(R.drawable.mission_header_rank6);
			}
			
			missionsRelativeLayoutRank.setVisibility(View.VISIBLE);
		}
		
		boolean isSpecial = false;
		// i is the next free standard row and starts at 1 because row 0 belongs to chain missions.
		// standardMission returns i+1, so after four standard missions i is 5, and the i <= 4
		// check then skips all remaining entries, chain ones included.
		int i = 1;
		
		if (actionMissions != null) {
			for (int j = 0; j < actionMissions.size(); j++) {
				
				ActionMissionCd actionMission = actionMissions.get(j);
				if (null != actionMission) {
				
					// Entries whose mission cannot be resolved are skipped and use no row.
					MissionCd mission = actionMission.getMission(getApplicationContext());
					if (mission == null) {
						continue;
					}

					if (i <= 4) {
						if (missionType == MapOverlayMissionType.SPECIAL)
						{
							// Special branch: only chain missions are considered. If one has an
							// active entry, progress is shown and the loop stops; otherwise the
							// mission goes into row 0, so with several chain missions the last one
							// processed fills that row.
							ActionMissionCd activeActionMission = getSpecialActiveActionMission(mission);
							if (mission.getIsChain() == 1) {
								if (activeActionMission != null) {
									setMissionProgress(activeActionMission);
									break;
								} else {
									isSpecial = specialMission(0, actionMission, mission);
								}
							}
						} 
                                           
						else if (missionType == MapOverlayMissionType.STANDARD)
						{
							// Standard branch: only non-chain missions are considered. An active
							// entry shows progress and stops the loop; otherwise the mission takes
							// the next of rows 1 to 4.
							ActionMissionCd activeActionMission = getStandardActiveActionMission(mission);
							if (mission.getIsChain() != 1) {
								if (activeActionMission != null) {
									setMissionProgress(activeActionMission);
									break;
								} else {
									i = standardMission(i, actionMission, mission);
								}
							}
						}
						
						else 
						{
							// Mixed branch: the lookup ignores the current mission, so any entry
							// with an end date stops the listing on the first resolvable mission.
							ActionMissionCd activeActionMission = getActiveActionMission();
							if (activeActionMission != null) 
							{
								setMissionProgress(activeActionMission);
								break;
							} else 
							{
								//-----------------------------------------------------------------------------------------------------------------------------------
								if (mission.getIsChain() == 1) 
								{
									isSpecial = specialMission(0, actionMission, mission);
								} else {
									i = standardMission(i, actionMission, mission);
								}
								//-----------------------------------------------------------------------------------------------------------------------------------
							}
						}
					}
				}
			}
		}

		// Multiplying by opaque white leaves the Ok button's look unchanged. Without a chain row
		// (outside the standard branch), the button is greyed and row 0 shows the generic chain
		// icon with the no_chain_mission text. For example, a null missionType with only standard
		// missions gives isSpecial false, so this placeholder appears.
		if (isSpecial || missionType == MapOverlayMissionType.STANDARD) {
			if (missionsButtonMissionOk != null)
			{
				missionsButtonMissionOk.getBackground().setColorFilter(Color.argb(255, 255, 255, 255), PorterDuff.Mode.MULTIPLY);
			}
		}
		
		else 
		{
			if (missionsButtonMissionOk != null) 
			{
				// Set button as disabled
				missionsButtonMissionOk.getBackground().setColorFilter(Color.argb(150, 131, 131, 131), PorterDuff.Mode.MULTIPLY);
				missionImageViews.get(0).setImageResource(R.drawable.mission_chain_lvl);
				missionRelativeLayouts.get(0).setVisibility(View.VISIBLE);
				missionButtons.get(0).setText(getResources().getString(R.string.no_chain_mission));
			}
		}
	}
	
	/**
	 * For launch states 0, 2 and 3, this opens the progress screen; after states 2 and 3 it also
	 * sets the state to 4. Any other state opens nothing, yet onLoad still stops its loop.
	 */
	private void setMissionProgress(ActionMissionCd activeActionMission) {

		if (MainActivity.stateMissionLaunch == 0) {
			
			showMissionProgress(activeActionMission, false);
			
		} else if (MainActivity.stateMissionLaunch == 2) {
			
			showMissionProgress(activeActionMission, false);
			MainActivity.stateMissionLaunch = 4;
			
		} else if (MainActivity.stateMissionLaunch == 3) {
			
			showMissionProgress(activeActionMission, false);
			MainActivity.stateMissionLaunch = 4;
		
		}		
	}

	/**
	 * Fills standard row i with an icon chosen by mission type (unknown types get icon_none) and
	 * the description as button text, then returns the next row index.
	 */
	private int standardMission(int i, ActionMissionCd actionMission, MissionCd mission) {
		
		missionRelativeLayouts.get(i).setVisibility(View.VISIBLE);
		
		ImageView imageView = missionImageViews.get(i);
		if (mission.getType() == MissionCd.MissionTypeBusiness) {
			imageView.setImageResource(R.drawable.icon_buisness);
		} else if (mission.getType() == MissionCd.MissionTypeViolence) {
			imageView.setImageResource(R.drawable.icon_violence);
		} else if (mission.getType() == MissionCd.MissionTypeRespect) {
			imageView.setImageResource(R.drawable.icon_respect);
		} else if (mission.getType() == MissionCd.MissionTypeDiplomacy) {
			imageView.setImageResource(R.drawable.icon_diplomatie);
		} else {
			imageView.setImageResource(R.drawable.icon_none);
		}

		Button btn = missionButtons.get(i);
		btn.setText(mission.getDescription());
		// The tag carries the entry, so the click handler reads it from the tapped view.
		btn.setTag(actionMission);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				// Disables every row button so no second start task can be launched; they are not
				// re-enabled anywhere in this class.
				for(int i=0;i<missionButtons.size();i++){
					missionButtons.get(i).setClickable(false);
				}
				
				if (view != null && view.getTag() != null) 
				{
					ActionMissionCd at = (ActionMissionCd) view.getTag();
					if (at != null) {
						startMission(at);
					}
				}
			}
		});
		
		return i+1;
	}

	/**
	 * Always returns true, which is how onLoad learns that a chain row was filled. Steps 1 to 5
	 * get their own icon, and any other step gets the generic chain icon.
	 */
	private boolean specialMission(int i, ActionMissionCd actionMission, MissionCd mission) {

		missionRelativeLayouts.get(i).setVisibility(View.VISIBLE);
		
		ImageView imageView = missionImageViews.get(i);
	
		if (mission.getStep() == 1) {
			 imageView.setImageResource(R.drawable.mission_chain_lvl_1);
		} else if (mission.getStep() == 2) {
			imageView.setImageResource(R.drawable.mission_chain_lvl_2);
		} else if (mission.getStep() == 3) {
			imageView.setImageResource(R.drawable.mission_chain_lvl_3);
		} else if (mission.getStep() == 4) {
			imageView.setImageResource(R.drawable.mission_chain_lvl_4);
		} else if (mission.getStep() == 5) {
			imageView.setImageResource(R.drawable.mission_chain_lvl_5);
		}else {
			imageView.setImageResource(R.drawable.mission_chain_lvl);
		}

		Button btn = missionButtons.get(i);
		btn.setText(mission.getDescription());
		btn.setTag(actionMission);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				for(int i=0;i<missionButtons.size();i++){
					missionButtons.get(i).setClickable(false);
				}
				if (view != null && view.getTag() != null) 
				{
					ActionMissionCd at = (ActionMissionCd) view.getTag();
					if (at != null) {
						startMission(at);
					}
				}
			}
		});
		
		// Later steps of a chain mission start directly when launch state 4 is set outside the account screen
		if (MainActivity.stateMissionLaunch == 4) {
			if (CompteActivity.thisActivity == null) {
				// The flag is set before the call, so later chain entries in the same load cannot
				// launch a second task; step 1 and steps above 5 always wait for a tap.
				if (!chainMissionAutoStarted && mission.getStep() > 1 && mission.getStep() <= 5 && actionMission != null)
				{
					chainMissionAutoStarted = true;
					startMission(actionMission);
				}
			}
		}
		
		return true;
	}

	/**
	 * A new task is created for each call, with the base context and this activity as the receiver
	 * of its outcome.
	 */
	public void startMission(ActionMissionCd actionMission) {
		StartMissionAsyncTask startMissionAsyncTask = new StartMissionAsyncTask(getBaseContext(), this, actionMission);
		startMissionAsyncTask.execute();
	}

	/**
	 * If the account screen is alive, the started mission is added to its list and the list is
	 * refreshed; otherwise the main screen opens its progress view. Then listeners are notified
	 * and this screen closes.
	 */
	@Override
	public void onStartMission(ActionMissionCd actionMission) {


		if (CompteActivity.thisActivity != null) {
			CompteActivity.thisActivity.getListMissions().add(actionMission);
			CompteActivity.thisActivity.refreshLstViewMissions();

		} else {
			MainActivity.thisActivity.showMissionProgress(actionMission, false);
		}
		
		setBroadcast();
		finish();
	}

	/**
	 * Refreshes the map screen's progression and player only while that screen exists. Any
	 * exception from the refresh is caught and ignored, and this screen stays open.
	 */
	@Override
	public void onCollectedRewards(ActionMissionCd actionMission, String[] rewards, int experience, boolean levelUp, int actionMissionDuration, ProgressionCd pCD) {
		
		try{
			
			if(CityMapsV2Activity.mActivity == null){return;}
			
			CityMapsV2Activity.mActivity.refreshProgression(pCD);
			CityMapsV2Activity.mActivity.refreshPlayer();
			setBroadcast();
		}catch(Exception e){
		}
	}

	/**
	 * Sends the player to the progress view in collect mode (the true flag) and closes this
	 * screen.
	 */
	@Override
	public void onNotCollectedRewards(ActionMissionCd actionMission) {
		MainActivity.thisActivity.showMissionProgress(actionMission, true);
		finish();
	}
	
	/**
	 * Each failure callback below shows its own toast text and closes the screen; the two error
	 * cases also reset the map screen's timer info when it exists.
	 */
	@Override
	public void onMissionAlreadyRunning(ActionMissionCd actionMission) {
		ToastCd.makeText(getBaseContext(), getString(R.string.mission_already_running), 0, ToastCd.OFFSET_Y_HIGH).show();
		finish();
	}


	@Override
	public void onAlreadyCollectedRewards(ActionMissionCd actionMission) {
		ToastCd.makeText(getBaseContext(), getString(R.string.mission_alreadyCollected), 0, ToastCd.OFFSET_Y_HIGH).show();
		finish();
	}

	@Override
	public void onRunningMission(ActionMissionCd actionMission) {
		if (CityMapsV2Activity.mActivity != null) {
			CityMapsV2Activity.mActivity.resetTimerDiffinfo();
		} 
		ToastCd.makeText(getBaseContext(), getString(R.string.une_erreur_c_est_produite_merci), 0, ToastCd.OFFSET_Y_HIGH).show();
		finish();
	}

	@Override
	public void onErrorMission(ActionMissionCd actionMission) {
		if (CityMapsV2Activity.mActivity != null) {
			CityMapsV2Activity.mActivity.resetTimerDiffinfo();
		}
		ToastCd.makeText(getBaseContext(), getString(R.string.une_erreur_s_est_produite), 0, ToastCd.OFFSET_Y_HIGH).show();
		finish();
	}
	
	@Override
	public void onTooSoonToStart(ActionMissionCd actionMission) {
		ToastCd.makeText(getBaseContext(), getString(R.string.mission_cannotYet), 0, ToastCd.OFFSET_Y_HIGH).show();
		finish();
		
	}
	
    /**
     * If the account screen is alive, the launch state is first reset to 0 so the progress screen
     * always opens. Otherwise state 1 or 4 blocks it. For example, with state 4 and no account
     * screen, nothing happens and this screen stays open.
     */
    public void showMissionProgress(ActionMissionCd actionMission, boolean collectRewards) {
    	
    	    if(CompteActivity.thisActivity != null)
	    	    {
	    	    	MainActivity.stateMissionLaunch = 0;
	    	    }
    	//--------------------------------------------------------------------------------
    	    
    		if (actionMission != null 
    			&& MainActivity.stateMissionLaunch != 1 
    			&& MainActivity.stateMissionLaunch != 4)
    		{
	    		final Intent intent = new Intent(this, MissionProgressViewActivity.class);

				// The progress screen gets the mission id, the top-left corner of the square and
				// the collect flag.
				intent.putExtra("missionId", 				actionMission.getMissionId());
				intent.putExtra("squareLat", 				actionMission.getSquareTopLeftLat());
				intent.putExtra("squareLong", 				actionMission.getSquareTopLeftLong());
				intent.putExtra("collect", 					collectRewards);

				startActivity(intent);
				finish();
    		}
		
    }

	/**
	 * Speed-up results need no handling on this screen.
	 */
	@Override
	public void onSpeedUpMission(ActionMissionCd actionMission) {
	}
	
	//--------------------------------------------------------------------------------		
	//-- Broadcast mission updates
	//-------------------------------------------------------------------------------- 
		
		private void setBroadcast()
		{		
		// Sends a local broadcast with the action "Mission Update" and no extras; it reaches only
		// receivers registered for that action inside this process.
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);	
		final Intent markerMission = new Intent();
		markerMission.setAction("Mission Update");
		broadcastManager.sendBroadcast(markerMission);	
		}
}
