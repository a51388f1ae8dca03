/*
 * Shows the tutorial version of the mission list for one map square. It reads the square's action
 * missions from a static field of the tutorial map activity, fills one chain-mission slot and up
 * to four other slots, and shows the player's rank header. At the CLICK_ON_MISSION_CHAIN step,
 * onCreate also adds a moving arrow and a text bubble asking the player to launch the mission.
 * onCreate must fill the three parallel view lists before onLoad runs, because onLoad picks slots
 * by list index. Tapping the chain slot calls startMission, which advances the tutorial, gives the
 * mission a ten-minute window and opens the tutorial progress screen.
 */
package com.dornezo.tutorial;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.Player;
import com.dornezo.tutorialmapv2.CityMapActivityV2Tutorial;
import com.dornezo.typesCD.ActionMissionCd;
import com.dornezo.typesCD.MissionCd;
import com.lanretro.dornezo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MissionsViewActivityTutorial extends BaseDorneZoSherlockActivity
{
	// Mission arrow progressive animation when mission chain is built
	public ImageView tutorialSelectMissionArrow = null;
	// Vector containing actions missions in this square
	private ArrayList<ActionMissionCd> actionMissions = null;

	// Rank bloc
	private RelativeLayout missionsRelativeLayoutRank = null;
	private ImageView missionsImageViewRank = null;
	private TextView missionsTextViewRank = null;

	// Chain mission bloc
	private RelativeLayout missionsRelativeLayoutMissionChain = null;
	private RelativeLayout missionsRelativeLayoutMission0 = null;
	private RelativeLayout missionsRelativeLayoutMission1 = null;
	private RelativeLayout missionsRelativeLayoutMission2 = null;
	private RelativeLayout missionsRelativeLayoutMission3 = null;
	private ImageView missionsImageViewMissionChain = null;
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

	/**
	 * These three lists are parallel. Index 0 holds the chain-mission layout, image and button,
	 * and indexes 1 to 4 hold the other four slots, in the order onCreate adds them. The OK button
	 * is in none of them.
	 */
	private ArrayList<RelativeLayout> missionRelativeLayouts = new ArrayList<RelativeLayout>();
	private ArrayList<ImageView> missionImageViews = new ArrayList<ImageView>();
	private ArrayList<Button> missionButtons = new ArrayList<Button>();
	private TextView tvAlcapone;
	private Button tutorialButton;
	private View tutorialBubbleView;

	private TutorialManager tutorialManager;

	// Flag to know which type of error has been encountered
	public final static String ERROR_TYPE_MISSION_TOO_SOON = "too_soon";
	public final static String ERROR_TYPE_MISSION_NOT_FINISHED = "mission_not_finished";
	public final static String ERROR_TYPE_MISSION_NOT_COLLECTED = "mission_not_collected";
	public final static String ERROR_TYPE_MISSION_ALREADY_COLLECTED = "already_collected";


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Android requires window features to be requested before setContentView, so this call
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_missions_view_activity_tutorial);
		// A transparent window background lets the screen underneath show around the layout.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// The static field on the tutorial map activity must be set before this activity starts,
		// or the call on it throws here.
		actionMissions = CityMapActivityV2Tutorial.mActionMissionsSquareTutorial.getActionMissions();

		missionsRelativeLayoutRank = (RelativeLayout)findViewById(R.id.missionsRelativeLayoutRank);
		missionsImageViewRank = (ImageView)findViewById(R.id.missionsImageViewRank);
		missionsTextViewRank = (TextView)findViewById(R.id.missionsTextViewRank);
		// The rank header starts hidden; onLoad shows it only for a level from 1 to 6.
		missionsRelativeLayoutRank.setVisibility(View.GONE);

		tutorialManager = TutorialManager.getInstance();
		tutorialSelectMissionArrow = (ImageView)findViewById(R.id.tutorialSelectMissionArrow);
		// The arrow and bubble appear only at this tutorial step; at any other step the list shows
		// without tutorial hints.
		if(tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_MISSION_CHAIN) {
			tutorialSelectMissionArrow.setVisibility(View.VISIBLE);
			TutorialManager.startVerticalMovement(tutorialSelectMissionArrow, true);

			if(tutorialBubbleView == null) {
				tutorialBubbleView = TutorialManager.createBubbleViewLittleWindow (getLayoutInflater(),
						getWindow(), getBaseContext());
			}
			// The bubble's next arrow and button stay hidden because at this step the player moves
			// on by tapping the chain mission, not the bubble.
			tutorialBubbleView.findViewById(R.id.tutorialNextArrow).setVisibility(View.GONE);
			TutorialManager.moveBubbleViewToBottom(tutorialBubbleView);
			tvAlcapone = (TextView) tutorialBubbleView.findViewById(R.id.tvAlcapone);
			tutorialButton = (Button) tutorialBubbleView.findViewById(R.id.tutorialButton);
			tutorialBubbleView.setVisibility(View.VISIBLE);
			tvAlcapone.setVisibility(View.VISIBLE);
			tutorialButton.setVisibility(View.GONE);
			tvAlcapone.setText(R.string.tuto_mission_launchMission);
		}

		missionsRelativeLayoutMissionChain = (RelativeLayout)findViewById(R.id.missionsRelativeLayoutMissionChain);
		missionRelativeLayouts.add(missionsRelativeLayoutMissionChain);
		missionsRelativeLayoutMission0 = (RelativeLayout)findViewById(R.id.missionsRelativeLayoutMission0);
		missionRelativeLayouts.add(missionsRelativeLayoutMission0);
		missionsRelativeLayoutMission1 = (RelativeLayout)findViewById(R.id.missionsRelativeLayoutMission1);
		missionRelativeLayouts.add(missionsRelativeLayoutMission1);
		missionsRelativeLayoutMission2 = (RelativeLayout)findViewById(R.id.missionsRelativeLayoutMission2);
		missionRelativeLayouts.add(missionsRelativeLayoutMission2);
		missionsRelativeLayoutMission3 = (RelativeLayout)findViewById(R.id.missionsRelativeLayoutMission3);
		missionRelativeLayouts.add(missionsRelativeLayoutMission3);


		missionsImageViewMissionChain = (ImageView)findViewById(R.id.missionsImageViewMissionChain);
		missionImageViews.add(missionsImageViewMissionChain);
		missionsButtonMissionOk = (Button)findViewById(R.id.missionsButtonMissionOk);

		missionsImageViewMission0 = (ImageView)findViewById(R.id.missionsImageViewMission0);
		missionImageViews.add(missionsImageViewMission0);
		missionsImageViewMission1 = (ImageView)findViewById(R.id.missionsImageViewMission1);
		missionImageViews.add(missionsImageViewMission1);
		missionsImageViewMission2 = (ImageView)findViewById(R.id.missionsImageViewMission2);
		missionImageViews.add(missionsImageViewMission2);
		missionsImageViewMission3 = (ImageView)findViewById(R.id.missionsImageViewMission3);
		missionImageViews.add(missionsImageViewMission3);

		missionsButtonMissionChain = (Button)findViewById(R.id.missionsButtonMissionChain);
		missionButtons.add(missionsButtonMissionChain);

		missionsButtonMission0 = (Button)findViewById(R.id.missionsButtonMission0);
		missionButtons.add(missionsButtonMission0);
		missionsButtonMission1 = (Button)findViewById(R.id.missionsButtonMission1);
		missionButtons.add(missionsButtonMission1);
		missionsButtonMission2 = (Button)findViewById(R.id.missionsButtonMission2);
		missionButtons.add(missionsButtonMission2);
		missionsButtonMission3 = (Button)findViewById(R.id.missionsButtonMission3);
		missionButtons.add(missionsButtonMission3);

		// Every slot, including the chain slot, starts hidden, and onLoad makes visible only the
		// slots it fills.
		for(int i = 0; i < missionRelativeLayouts.size(); i++)
		{
			missionRelativeLayouts.get(i).setVisibility(View.GONE);
		}

		// onLoad relies on actionMissions and all three view lists being set by the lines above.
		onLoad();
	}

    private void onLoad ()
    {
		// Set rank Label & header
		//
        int rank = Player.getInstance ().getLevel ();
        // Levels outside 1 to 6 leave the header hidden. For example, level 7 matches none of the
        // branches, so no text or image is set.
        if (rank >= 1 && rank <= 6)
        {
            if (rank == 1)
            {
                missionsTextViewRank.setText (getString (R.string.rank_vermine));
                missionsImageViewRank.setImageResource (R.drawable.mission_header_rank1);
            }
            else if (rank == 2)
            {
                missionsTextViewRank.setText (getString (R.string.rank_trafiquant));
                missionsImageViewRank.setImageResource (R.drawable.mission_header_rank2);
            }
            else if (rank == 3)
            {
                missionsTextViewRank.setText (getString (R.string.rank_tueur));
                missionsImageViewRank.setImageResource (R.drawable.mission_header_rank3);
            }
            else if (rank == 4)
            {
                missionsTextViewRank.setText (getString (R.string.rank_pointure));
                missionsImageViewRank.setImageResource (R.drawable.mission_header_rank4);
            }
            else if (rank == 5)
            {
                missionsTextViewRank.setText (getString (R.string.rank_pointure));
                missionsImageViewRank.setImageResource (R.drawable.mission_header_rank5);
            }
            else if (rank == 6)
            {
                missionsTextViewRank.setText (getString (R.string.rank_boss));
                missionsImageViewRank.setImageResource (R.drawable.mission_header_rank6);
            }
            missionsRelativeLayoutRank.setVisibility (View.VISIBLE);
		}

		// The chain slot is always index 0. Other missions fill indexes 1 to 4, and
		// nonChainMissionIndex is the next free one, so it ends at most at 5.
		int chainMissionIndex = 0;
		int nonChainMissionIndex = 1;
		boolean chainMissionInSquare = false;
		// Set missions labels
		// Add missions to UI
		for(int i = 0; i < actionMissions.size(); i++)
		{
			ActionMissionCd actionMissionCd = actionMissions.get (i);

			MissionCd mission = actionMissionCd.getMission (getApplicationContext ());

			// Once four non-chain missions are placed, the index is 5 and this test skips every
			// later mission, chain ones included. For example, with four other missions followed
			// by a chain mission, the chain mission is not shown. Missions that resolve to null
			// are skipped without taking a slot.
			if (mission != null && nonChainMissionIndex <= 4)
			{
				// Chain mission case
				if (mission.getIsChain () == 1)
				{
					chainMissionIndex = 0;
					chainMissionInSquare = true;
					// Only one mission chain slot exists for one square
					// If there are more than 1, the last one overwrites the others
					missionRelativeLayouts.get (chainMissionIndex).setVisibility (View.VISIBLE);
					ImageView imageView = missionImageViews.get (chainMissionIndex);

					// Steps 1 to 5 each pick a level image for the chain, and any other step falls
					// back to the plain chain image.
					if (mission.getStep () == 1)
					{
						imageView.setImageResource (R.drawable.mission_chain_lvl_1);
					}
					else if (mission.getStep () == 2)
					{
						imageView.setImageResource (R.drawable.mission_chain_lvl_2);
					}
					else if (mission.getStep () == 3)
					{
						imageView.setImageResource (R.drawable.mission_chain_lvl_3);
					}
					else if (mission.getStep () == 4)
					{
						imageView.setImageResource (R.drawable.mission_chain_lvl_4);
					}
					else if (mission.getStep () == 5)
					{
						imageView.setImageResource (R.drawable.mission_chain_lvl_5);
					}
					else
					{
						imageView.setImageResource (R.drawable.mission_chain_lvl);
					}

					// mission details
					Button button = missionButtons.get (chainMissionIndex);
					button.setText (mission.getDescription ());

					// The tag carries the mission, so the listener reads it back from the clicked
					// view instead of capturing the loop variable.
					button.setTag (actionMissionCd);
					button.setOnClickListener (new View.OnClickListener ()
					{
						@Override
						public void onClick (View v)
						{
							// All mission buttons are made unclickable before startMission, so a
							// second tap cannot start another mission while this activity closes.
							for(int i = 0; i < missionButtons.size(); i++)
							{
								missionButtons.get (i).setClickable (false);
							}
							ActionMissionCd actionMissionCd = (ActionMissionCd)(v.getTag ());

							startMission (actionMissionCd);
						}
					});

				}
				// Other missions than mission chain
				// Maximum of 4 other missions
				else
				{
					missionRelativeLayouts.get (nonChainMissionIndex).setVisibility (View.VISIBLE);
					// The type picks the icon; a type matching none of the four constants gets the
					// neutral icon.
					ImageView imageView = missionImageViews.get (nonChainMissionIndex);

					if (mission.getType () == MissionCd.MissionTypeBusiness)
					{
						imageView.setImageResource (R.drawable.icon_buisness);
					}
					else if (mission.getType () == MissionCd.MissionTypeViolence)
					{
						imageView.setImageResource (R.drawable.icon_violence);
					}
					else if (mission.getType () == MissionCd.MissionTypeRespect)
					{
						imageView.setImageResource (R.drawable.icon_respect);
					}
					else if (mission.getType () == MissionCd.MissionTypeDiplomacy)
					{
						imageView.setImageResource (R.drawable.icon_diplomatie);
					}
					else
					{
						//Pas de type défini
						imageView.setImageResource (R.drawable.icon_none);
					}

					// mission details
					Button button = missionButtons.get (nonChainMissionIndex);
					button.setText (mission.getDescription ());
					button.setTag (actionMissionCd);
					button.setOnClickListener (new View.OnClickListener ()
					{
						@Override
						public void onClick (View v)
						{
							for(int i = 0; i < missionButtons.size(); i++)
							{
								missionButtons.get (i).setClickable (false);
							}
							ActionMissionCd actionMissionCd = (ActionMissionCd)(v.getTag ());

							startMission (actionMissionCd);
						}
					});

					// no action for this button
					button.setClickable (false);

					// next mission
					nonChainMissionIndex++;

				}
			}
		}
		// Set the 'OK' button if no mission chain is displayed
		//
		if (! chainMissionInSquare)
		{
			// Grey out the 'OK' button
			missionsButtonMissionOk.getBackground ().setColorFilter (Color.argb (150, 131, 131, 131), PorterDuff.Mode.MULTIPLY);
			// With no chain mission, slot 0 still appears with the plain chain image and a "no
			// chain mission" label, so the chain area is never empty.
			missionImageViews.get (chainMissionIndex).setImageResource (R.drawable.mission_chain_lvl);
			missionRelativeLayouts.get (chainMissionIndex).setVisibility (View.VISIBLE);
			missionButtons.get (chainMissionIndex).setText (getResources().getString(R.string.no_chain_mission));
			missionButtons.get (chainMissionIndex).setOnClickListener (new View.OnClickListener ()
			{
				@Override
				public void onClick (View v)
				{
					// Passing null skips the tutorial branch of startMission, so this tap only
					// closes the screen.
					startMission (null);
				}
			});
		}
    }

	// Called every time user click on mission
	public void startMission (ActionMissionCd actionMissionCd)
	{
		// The mission starts only at the chain step and with a real mission. Any other call, such
		// as the placeholder's null, falls through to finish alone.
		if(tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_MISSION_CHAIN
			&& actionMissionCd != null) {
			tutorialManager.goToNextStep();

			String startDate = null;
			String endDate = null;

			// Create datetime for startMission and endMission calls
			SimpleDateFormat gmtDateFormat = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
			try {
				// tutorialDuration must be in second
				int tutorialDuration = 10 * 60;
				Date start = new Date();
				Date end = new Date();
				// currentTime stays 0 only if no Calendar is obtained; otherwise it holds the
				// current time in milliseconds since the epoch.
				long currentTime = 0;
				if(Calendar.getInstance() != null) {
					currentTime = Calendar.getInstance().getTime().getTime();
				}

				start.setTime(currentTime);
				end.setTime(currentTime+(tutorialDuration*1000));
				startDate = gmtDateFormat.format(start);
				endDate = gmtDateFormat.format(end);
			}catch(Exception ex) {
				// Dates stay null on failure
			}
			// If formatting threw, both dates are still null when they reach updateDates.
			actionMissionCd.updateDates(startDate, endDate, 600);

			Intent missionsProgressViewActivity1 = new Intent(getApplicationContext(),
					MissionProgressViewActivityTutorial.class);
			// These extras name the mission and its square for the progress screen. collect false
			// tells it this is a launch, not a collection.
			missionsProgressViewActivity1.putExtra ("missionId", actionMissionCd.getMissionId ());
			missionsProgressViewActivity1.putExtra ("squareLat", actionMissionCd.getSquareTopLeftLat ());
			missionsProgressViewActivity1.putExtra ("squareLong", actionMissionCd.getSquareTopLeftLong ());
			missionsProgressViewActivity1.putExtra ("collect", false);

			// The bubble is hidden before the next screen opens, because it was created on this
			// activity's window.
			if(tutorialBubbleView != null) {
				tutorialBubbleView.setVisibility(View.GONE);
			}

			startActivity (missionsProgressViewActivity1);

		}
		// finish runs on every call, whether or not a mission started, so any tap on a clickable
		// slot closes this list.
		finish (); // Disappear this view
	}

	// Disable closing on touch outside
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches outside the window are consumed so they do not close the dialog-style screen;
		// other touches are left unhandled.
		if (event.getAction () == MotionEvent.ACTION_OUTSIDE)
		{
			return true;
		}
		return false;
	}

	/**
	 * With an empty body, the back key does nothing, so the player can leave only through
	 * startMission.
	 */
	@Override
	public void onBackPressed()
	{
		//Disable back button behaviour
	}
}
