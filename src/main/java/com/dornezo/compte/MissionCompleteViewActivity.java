/*
 * Shows a popup summing up a finished mission. It reads square coordinates, reward strings, a
 * percentage and a collected flag from the extras. The percentage and the flag pick one of three
 * messages and decide whether the Missions button works. onLoad then shows the rank block for
 * levels 1 to 6. The Missions button reopens MissionsViewActivity at the same square and closes
 * this popup.
 */
package com.dornezo.compte;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.Player;
import com.lanretro.dornezo.R;

public class MissionCompleteViewActivity extends BaseDorneZoSherlockActivity {

	/**
	 * Square coordinates used only to forward to MissionsViewActivity; they stay 0 when the extras
	 * lack them.
	 */
	private int latitude = 0;
	private int longitude = 0;
	private String cash = "0";
	private String men = "0";
	private String points = "0";
	private int percentage = 0;
	/**
	 * Copied from the "collected" extra; the separate collected field is derived from it and the
	 * percentage, and it enables the Missions button.
	 */
	private boolean playerCollectAll = false;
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
	
	private Button missionCompleteButtonMission = null;
	private Button missionCompleteButtonOk = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission_complete_view);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// Récupère tous les extras si il y en a
		if(getIntent() != null && getIntent().getExtras() != null){
			if(getIntent().getExtras().containsKey("squareLat"))
				latitude = getIntent().getExtras().getInt("squareLat");
			if(getIntent().getExtras().containsKey("squareLong"))
				longitude = getIntent().getExtras().getInt("squareLong");
			// Unlike the coordinates, these are overwritten even when the key is missing
			// (getString then gives null), so the "0" defaults hold only when there are no extras
			// at all.
			cash = getIntent().getExtras().getString("cash");
			men = getIntent().getExtras().getString("men");
			points = getIntent().getExtras().getString("points");
			isHideAccount = getIntent().getExtras().getBoolean("hideAccount");
			// A missing percentage reads as 0, which selects the too-late branch below.
			percentage = getIntent().getExtras().getInt("percentage");
			if(getIntent().getExtras().containsKey("collected")){
				playerCollectAll = getIntent().getExtras().getBoolean("collected");
				Log.e("allcollectedComplete", playerCollectAll + "");
			}
		}

		// Bloc du rank, caché par défaut, visible si le niveau du joueur est connu
		missionCompleteRelativeLayoutRank = (RelativeLayout) findViewById(R.id.missionCompleteRelativeLayoutRank);
		missionCompleteImageViewRank = (ImageView) findViewById(R.id.missionCompleteImageViewRank);
		missionCompleteTextViewRank = (TextView) findViewById(R.id.missionCompleteTextViewRank);
		missionCompleteRelativeLayoutRank.setVisibility(View.GONE);
		
		// Bulle info 
		missionCompleteTextInfoCompleteTitre = (TextView) findViewById(R.id.missionCompleteTextInfoCompleteTitre);
		missionCompleteTextInfoComplete = (TextView) findViewById(R.id.missionCompleteTextInfoComplete);
		// Percentage 0 shows the too-late text and keeps Missions enabled. A nonzero percentage
		// without full collection shows the spend-resources text and disables it. Otherwise the
		// complete text formats the percentage, e.g. 75, into the amount string.
		if(percentage == 0){
			missionCompleteTextInfoCompleteTitre.setText(getResources().getString(R.string.too_late));
			collected = true;
			// Hour count formatted into the reward-gone message.
			int nbeHeuresAvantForfait = 24;
			String completeInfo = String
					.format(getResources().getString(R.string.mission_collect_reward_gone), nbeHeuresAvantForfait);
			missionCompleteTextInfoComplete.setText(completeInfo);
		} else if (!playerCollectAll) { 
			Log.e("allcollect", playerCollectAll + " " +percentage );
			missionCompleteTextInfoCompleteTitre.setText(getResources().getString(R.string.spend_ressources));
			collected = false;
			missionCompleteTextInfoComplete.setText(getResources().getString(R.string.missions_collect_too_much_ressources));
		} else { 
			collected = true;
			missionCompleteTextInfoCompleteTitre.setText(R.string.mission_complete);
			String formatMissionCollectAmount = getResources().getString(R.string.missions_collect_amount);
			String completeInfo = String.format(formatMissionCollectAmount, percentage);
			missionCompleteTextInfoComplete.setText(completeInfo);
		}
		
		// TextView des récompenses
		missionCompleteTextViewRewards = (TextView) findViewById(R.id.missionCompleteTextViewRewards);
		missionCompleteTextViewRewards.setText(getString(R.string.reward));
		missionCompleteTextViewCash = (TextView) findViewById(R.id.missionCompleteTextViewCash);
		missionCompleteTextViewCash.setText(cash);
		missionCompleteTextViewMen = (TextView) findViewById(R.id.missionCompleteTextViewMen);
		missionCompleteTextViewMen.setText(men);
		missionCompleteTextViewPoints = (TextView) findViewById(R.id.missionCompleteTextViewPoints);
		missionCompleteTextViewPoints.setText(points);
		
		// Mission
		missionCompleteButtonMission = (Button) findViewById(R.id.missionCompleteButtonMission);
		missionCompleteButtonMission.setBackgroundResource(R.drawable.red_button);
		missionCompleteButtonMission.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ouvre les missions
				Intent openMissions = new Intent(getBaseContext(), MissionsViewActivity.class);
				openMissions.putExtra("squareLat", latitude);
				openMissions.putExtra("squareLong", longitude);
				startActivity(openMissions);
				finish();
			}
		});
		// Disabled in three ways at once: enabled false, grey background and not clickable.
		if(!collected){
			missionCompleteButtonMission.setEnabled(false);
			missionCompleteButtonMission.setBackgroundResource(R.drawable.grey_button);
			missionCompleteButtonMission.setClickable(false);
		}
		
		// Ok
		missionCompleteButtonOk = (Button) findViewById(R.id.missionCompleteButtonOk);
		missionCompleteButtonOk.setText(getString(R.string.ok));
		missionCompleteButtonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blocks repeated taps while the activity is finishing.
				v.setClickable(false);

				finish();
			}
		});

		// Runs last because it uses the rank views looked up earlier in onCreate.
		onLoad();
	}

	private void onLoad() {
		// Levels outside 1 to 6 leave the rank block GONE, as set in onCreate.
		int playerRank = Player.getInstance().getLevel();		
		if (playerRank >= 1 && playerRank <= 6) {
			if (playerRank == 1) {
				missionCompleteTextViewRank.setText(getString(R.string.rank_vermine));
				missionCompleteImageViewRank.setImageResource(R.drawable.mission_header_rank1);
			} else if (playerRank == 2) {
				missionCompleteTextViewRank.setText(getString(R.string.rank_trafiquant));
				missionCompleteImageViewRank.setImageResource(R.drawable.mission_header_rank2);
			} else if (playerRank == 3) {
				missionCompleteTextViewRank.setText(getString(R.string.rank_tueur));
				missionCompleteImageViewRank.setImageResource(R.drawable.mission_header_rank3);
			} else if (playerRank == 4) {
				missionCompleteTextViewRank.setText(getString(R.string.rank_pointure));
				missionCompleteImageViewRank.setImageResource(R.drawable.mission_header_rank4);
			} else if (playerRank == 5) {
				missionCompleteTextViewRank.setText(getString(R.string.rank_frabriquant));
				missionCompleteImageViewRank.setImageResource(R.drawable.mission_header_rank5);
			} else if (playerRank == 6) {
				missionCompleteTextViewRank.setText(getString(R.string.rank_boss));
				missionCompleteImageViewRank.setImageResource(R.drawable.mission_header_rank6);
			}

			missionCompleteRelativeLayoutRank.setVisibility(View.VISIBLE);
		}
	}

}
