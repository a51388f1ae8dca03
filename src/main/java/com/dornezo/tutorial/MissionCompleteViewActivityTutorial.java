/*
 * Shows the mission-result screen used during the tutorial, filled from intent extras for cash,
 * men, points, percentage, collected and hideAccount. onCreate picks a title and message from
 * those values, shows the rewards and the player's rank header, and hides the OK button. When the
 * tutorial is at CLICK_ON_MISSION_INFO, a speech bubble appears, and its button advances the step
 * and reveals OK. OK advances a CLICK_ON_MISSION_FINISH step, hides the bubble and closes the
 * screen, while the back key is ignored.
 */
package com.dornezo.tutorial;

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
import com.lanretro.dornezo.R;

public class MissionCompleteViewActivityTutorial extends BaseDorneZoSherlockActivity {
	
	private Button tutorialButton = null;
	private ImageView tutorialFinishMissionArrow;
	private TutorialManager tutorialManager;
	private View tutorialBubbleView;
	private TextView tvAlcapone;
	
	/**
	 * These defaults are always replaced in onCreate. They stay strings because they are shown
	 * as-is and only parsed for the all-zero check.
	 */
	private String cash = "0";
	private String men = "0";
	private String points = "0";
    private int percentage = 0;
    private boolean collected = false;
    private boolean isHideAccount = false;

	private RelativeLayout missionCompleteRelativeLayoutRank = null;
	private ImageView missionCompleteImageViewRank = null;
	private TextView missionCompleteTextViewRank = null;
	private TextView missionCompleteTextInfoCompleteTitre = null;
	private TextView missionCompleteTextInfoComplete = null;
	private TextView missionCompleteTextViewRewards = null;
	private TextView missionCompleteTextViewCash = null;
	private TextView missionCompleteTextViewMen = null;
	private TextView missionCompleteTextViewPoints = null;
	private Button missionCompleteButtonAccount = null;
	private Button missionCompleteButtonOk = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must run before setContentView, because Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mission_complete_view_activity_tutorial);
		
		// A transparent window background lets the activity underneath show around this layout.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		// The intent must carry an extras bundle, since each read below calls getExtras() without
		// a null check.
		cash = getIntent().getExtras().getString("cash");
		men = getIntent().getExtras().getString("men");
		points = getIntent().getExtras().getString("points");
		isHideAccount = getIntent().getExtras().getBoolean("hideAccount");
		percentage = getIntent().getExtras().getInt("percentage");
		collected = getIntent().getExtras().getBoolean("collected");
		
		tutorialManager = TutorialManager.getInstance();
		tutorialFinishMissionArrow = (ImageView) findViewById(R.id.tutorialFinishMissionArrow);
		
		if(tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_MISSION_INFO){
			tutorialFinishMissionArrow.setVisibility(View.GONE);
			// The arrow starts animating while hidden, so it is already moving when the bubble
			// button makes it visible.
			TutorialManager.startVerticalMovement(tutorialFinishMissionArrow, true);
			
			// The field is null on a fresh instance, so the bubble is created here once per
			// activity.
			if(tutorialBubbleView == null){
				tutorialBubbleView = TutorialManager.createBubbleViewLittleWindow(getLayoutInflater(), getWindow(), getBaseContext());
			}
			
			tutorialBubbleView.findViewById(R.id.tutorialNextArrow).setVisibility(View.VISIBLE);
			TutorialManager.startHorizontalMovement((ImageView) tutorialBubbleView.findViewById(R.id.tutorialNextArrow), false);
			TutorialManager.moveBubbleViewToTop(tutorialBubbleView);
			
			tvAlcapone = (TextView) tutorialBubbleView.findViewById(R.id.tvAlcapone);
			tutorialButton = (Button) tutorialBubbleView.findViewById(R.id.tutorialButton);
			tutorialBubbleView.setVisibility(View.VISIBLE);
			tvAlcapone.setVisibility(View.VISIBLE);
			tutorialButton.setVisibility(View.VISIBLE);
			tutorialButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Re-checking the step makes later taps do nothing once the step has advanced.
					if(tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_MISSION_INFO){
						tutorialButton.setVisibility(View.GONE);
						tutorialBubbleView.findViewById(R.id.tutorialNextArrow).setVisibility(View.GONE);
						tutorialManager.goToNextStep();
						tutorialFinishMissionArrow.setVisibility(View.VISIBLE);
						tvAlcapone.setText(R.string.tuto_mission_actionRay);
						// missionCompleteButtonOk is assigned further down in onCreate, but this
						// runs only on a click after onCreate returns, so the field is set by
						// then.
						missionCompleteButtonOk.setVisibility(View.VISIBLE);
						missionCompleteButtonOk.setClickable(true);
					}
				}
			});
			tvAlcapone.setText(R.string.tuto_mission_specialMissions);
		}

		missionCompleteRelativeLayoutRank = (RelativeLayout) this.findViewById(R.id.missionCompleteRelativeLayoutRank);
		missionCompleteImageViewRank = (ImageView) this.findViewById(R.id.missionCompleteImageViewRank);
		missionCompleteTextViewRank = (TextView) this.findViewById(R.id.missionCompleteTextViewRank);
		// The rank header stays hidden unless onLoad finds a rank from 1 to 6.
		missionCompleteRelativeLayoutRank.setVisibility(View.GONE);
		
		missionCompleteTextInfoCompleteTitre = (TextView) this.findViewById(R.id.missionCompleteTextInfoCompleteTitre);
		missionCompleteTextInfoComplete = (TextView) this.findViewById(R.id.missionCompleteTextInfoComplete);
		// Example: percentage 0 shows the "too late" text. Percentage 50, not collected and
		// cash/men/points all "0" shows the spend-resources text. Percentage 50 with cash "100"
		// shows mission complete with 50 formatted into the message.
		if(percentage == 0) {
			missionCompleteTextInfoCompleteTitre.setText(getResources().getString(R.string.too_late));
			// The literal 24 is substituted into the format string of mission_collect_reward_gone.
			String tmp = String.format(getResources().getString(R.string.mission_collect_reward_gone), 24);
			missionCompleteTextInfoComplete.setText(tmp);
		} else if(!collected && Integer.parseInt(cash) == 0 && Integer.parseInt(men) == 0 && Integer.parseInt(points) == 0) {
			missionCompleteTextInfoCompleteTitre.setText(getResources().getString(R.string.spend_ressources));
			missionCompleteTextInfoComplete.setText(getResources().getString(R.string.missions_collect_too_much_ressources));
		} else {
			missionCompleteTextInfoCompleteTitre.setText(R.string.mission_complete);
			String tmp = String.format(getResources().getString(R.string.missions_collect_amount), percentage);
			missionCompleteTextInfoComplete.setText(tmp);
		}

		missionCompleteTextViewRewards = (TextView) this.findViewById(R.id.missionCompleteTextViewRewards);		
		missionCompleteTextViewRewards.setText(this.getString(R.string.reward));
		missionCompleteTextViewCash = (TextView) this.findViewById(R.id.missionCompleteTextViewCash);
		missionCompleteTextViewCash.setText(cash);
		missionCompleteTextViewMen = (TextView) this.findViewById(R.id.missionCompleteTextViewMen);
		missionCompleteTextViewMen.setText(men);
		missionCompleteTextViewPoints = (TextView) this.findViewById(R.id.missionCompleteTextViewPoints);
		missionCompleteTextViewPoints.setText(points);
		
		missionCompleteButtonAccount = (Button) this.findViewById(R.id.missionCompleteButtonAccount);
		// The account button is never clickable on this screen, and it is removed from layout
		// entirely when hideAccount is true.
		missionCompleteButtonAccount.setClickable(false);
		if(isHideAccount) {
			missionCompleteButtonAccount.setVisibility(View.GONE);
		}

		missionCompleteButtonOk = (Button) this.findViewById(R.id.missionCompleteButtonOk);
		missionCompleteButtonOk.setText(this.getString(R.string.ok));
		missionCompleteButtonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				((Button)v).setClickable(false);
				if(tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_MISSION_FINISH){
					tutorialManager.goToNextStep();
				}
				
				// The bubble is null when the screen opened outside the CLICK_ON_MISSION_INFO
				// step.
				if(tutorialBubbleView != null)
					tutorialBubbleView.setVisibility(View.GONE);
				
				finish();				
			}
		});
		
		// OK stays hidden and unclickable until the tutorial bubble's button reveals it.
		missionCompleteButtonOk.setVisibility(View.GONE);
		missionCompleteButtonOk.setClickable(false);
		
		onLoad();
	}
	
	@Override
	 public boolean onTouchEvent(MotionEvent event) {
		// Touches outside the window are reported as consumed, and every other touch returns
		// false.
		return event.getAction() == MotionEvent.ACTION_OUTSIDE;
	}
	
	@Override
	public void onBackPressed() {
		// The back key is swallowed, so the screen cannot be dismissed that way.
		return;
	}

	/**
	 * Reads the level from the Player singleton and maps levels 1 to 6 to a rank title and header
	 * image, then shows the rank layout.
	 */
	private void onLoad() {
        Player player = Player.getInstance();
		int rank = player.getLevel();
		// Any level outside 1 to 6 returns early, leaving the header hidden as set in onCreate.
		if(rank < 1 || rank > 6)
			return;
		
		if(rank == 1) {
			missionCompleteTextViewRank.setText(this.getString(R.string.rank_vermine));
			missionCompleteImageViewRank.setImageResource(R.drawable.mission_header_rank1);
		} else if(rank == 2) {
			missionCompleteTextViewRank.setText(this.getString(R.string.rank_trafiquant));
			missionCompleteImageViewRank.setImageResource(R.drawable.mission_header_rank2);
		} else if(rank == 3) {
			missionCompleteTextViewRank.setText(this.getString(R.string.rank_tueur));
			missionCompleteImageViewRank.setImageResource(R.drawable.mission_header_rank3);
		} else if(rank == 4) {
			missionCompleteTextViewRank.setText(this.getString(R.string.rank_pointure));
			missionCompleteImageViewRank.setImageResource(R.drawable.mission_header_rank4);
		} else if(rank == 5) {
			missionCompleteTextViewRank.setText(this.getString(R.string.rank_pointure));
			missionCompleteImageViewRank.setImageResource(R.drawable.mission_header_rank5);
		} else if(rank == 6) {
			missionCompleteTextViewRank.setText(this.getString(R.string.rank_boss));
			missionCompleteImageViewRank.setImageResource(R.drawable.mission_header_rank6);
		}
		
		// This is reached only after one of the six branches has set both the text and the image.
		missionCompleteRelativeLayoutRank.setVisibility(View.VISIBLE);
	}

}
