/*
 * Shows a spy report on one gang during the tutorial: onCreate reads the gang's name, tag, id,
 * defender count and bonus strings from the launching intent's extras, loads the gang's colors and
 * emblem through SquareSQLV2Tutorial, and fills the report views. When the shared TutorialManager
 * is at the CLOSE_ALCATRAZ_ZONE_SPY_RESULT step, the attack-again button is swapped for a close
 * button with an animated arrow, and pressing it advances the tutorial and finishes the activity.
 */
package com.dornezo.tutorial;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.tutorialmapv2.SquareSQLV2Tutorial;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.ui.views.IconeGangImageView;
import com.lanretro.dornezo.R;

public class EspionnageActivityTutorial extends
		BaseDorneZoSherlockActivity {
	public static String TAG = EspionnageActivityTutorial.class.getSimpleName();
	private TextView mTextViewEspionnage = null;
	private TextView mTvMenOnSquare = null;
	private TextView mTvBonusTeamDef = null;
	private TextView mTvBonusTeamAttack = null;
	private TextView mTvBonusWardDef = null;
	private TextView mTvBonusWardAttack = null;
	private TextView mTvBonusWardTrahison = null;
	private IconeGangImageView mIconeGang = null;

	private ImageView imageTrahison = null;
	private ImageView tutorialArrowClose;
	private Button buttonCloseReport;

	/**
	 * These defaults hold only until onCreate overwrites them from the extras; the treason bonus
	 * keeps "0" when its extra is absent, which keeps its row hidden.
	 */
	private String mTagGang = "";
	private String mGangName = "";
	private int mIdGang = 1;
	private int mNbMenDef = 0;
	private String teamBonusAttack = "1";
	private String teamBonusDefense = "1";
	private String wardBonusAttack = "1";
	private String wardBonusDefense = "1";
	private String trahisonBonusAttack = "0";
	private GangCdV2 gang = null;
	private Button attaquer_encore;

	TutorialManager tutorialManager;

	/**
	 * Touches reported outside the window are consumed; every other touch is reported as
	 * unhandled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

			return true;
		}

		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_rapport_espionnage);

		attaquer_encore = (Button) findViewById(R.id.attaquer_encore_button);

		tutorialManager = TutorialManager.getInstance();

		tutorialArrowClose = (ImageView) findViewById(R.id.tutorialArrowClose);
		buttonCloseReport = (Button) findViewById(R.id.buttonCloseReport);

		tutorialArrowClose.setVisibility(View.GONE);
		buttonCloseReport.setVisibility(View.GONE);

		// Only at this step does the report offer a close path; at any other step the close button
		// and arrow stay hidden as set just above.
		if (tutorialManager.getCurrentStep() == TutorialStep.CLOSE_ALCATRAZ_ZONE_SPY_RESULT) {

			buttonCloseReport.setVisibility(View.VISIBLE);
			attaquer_encore.setVisibility(View.GONE);
			tutorialArrowClose.setVisibility(View.VISIBLE);

			TutorialManager.startHorizontalMovement(tutorialArrowClose, false);

			buttonCloseReport.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The step is checked again at click time, so the tutorial advances only while
					// it is still at this step; the arrow animation is stopped before the views
					// are hidden.
					if (tutorialManager.getCurrentStep() == TutorialStep.CLOSE_ALCATRAZ_ZONE_SPY_RESULT) {
						TutorialManager.stopArrowMovement(tutorialArrowClose);
						buttonCloseReport.setVisibility(View.GONE);
						tutorialArrowClose.setVisibility(View.GONE);
						tutorialManager.goToNextStep();
						finish();
					}
				}
			});
		}

		mIconeGang = (IconeGangImageView) findViewById(R.id.MygangDisplayPreview);
		mTextViewEspionnage = (TextView) findViewById(R.id.espionnage_on_gang);
		mTvMenOnSquare = (TextView) findViewById(R.id.nb_men_on_square);

		mTvBonusTeamDef = (TextView) findViewById(R.id.textViewBonusDefense);
		mTvBonusWardDef = (TextView) findViewById(R.id.textViewWardDefenseBonus);
		mTvBonusTeamAttack = (TextView) findViewById(R.id.textViewBonusAttack);
		mTvBonusWardAttack = (TextView) findViewById(R.id.textViewWardAttackBonus);
		mTvBonusWardTrahison = (TextView) findViewById(R.id.textViewBonusTrahison);
		imageTrahison = (ImageView) findViewById(R.id.imageViewBonusTrahison);

		// The extras are read with no null check, so the launching intent must carry them; bonus
		// values arrive as strings and are shown verbatim after an "x".
		Bundle bundle = getIntent().getExtras();
		this.mGangName = bundle.getString("gangName");
		this.mTagGang = bundle.getString("tagName");
		this.mIdGang = bundle.getInt("idGang");

		this.teamBonusAttack = bundle.getString("bonusAttaque");
		this.teamBonusDefense = bundle.getString("bonusDefense");
		this.wardBonusAttack = bundle.getString("bonusWardAttaque");
		this.wardBonusDefense = bundle.getString("bonusWardDefense");
		this.mNbMenDef = bundle.getInt("beforeAttaqueEnemieDefense");

		if (getIntent().hasExtra("bonusTrahison")) {
			this.trahisonBonusAttack = bundle.getString("bonusTrahison");

		}

		// If no gang is returned, the resulting exception is caught below and the emblem is left
		// unset, while the text views are still filled.
		gang = SquareSQLV2Tutorial.getInstance().getGang(getApplicationContext(), mIdGang);

		try {

			// Stored colors may lack the leading "#": "FF0000" becomes "#FF0000", while "#FF0000"
			// is used as is, since Color.parseColor needs the prefix; a malformed string throws
			// and is caught below.
			String bgColor = gang.getAreaBorderColor();
			String gangBorderColor = "#" + bgColor;
			if (bgColor.contains("#")) {
				gangBorderColor = gang.getAreaBorderColor();
			}

			String foregroundcolor = gang.getAreaBackgroundColor();
			String gangBackgroundColor = "#" + foregroundcolor;
			if (foregroundcolor.contains("#")) {
				gangBackgroundColor = gang.getAreaBackgroundColor();
			}
			mIconeGang.setGangDataFromData(gang.getEmblemNumber(),
					Color.parseColor(gangBorderColor),
					Color.parseColor(gangBackgroundColor), gang.getLevel());

		} catch (Exception e) {
			e.printStackTrace();
		}

		mTextViewEspionnage.setText(getString(R.string.espionner) + " "
				+ mGangName + "[" + mTagGang + "]");
		mTvMenOnSquare.setText(mNbMenDef + "");
		mTvBonusTeamDef.setText("x" + teamBonusDefense);
		mTvBonusWardDef.setText("x" + wardBonusDefense);
		mTvBonusTeamAttack.setText("x" + teamBonusAttack);
		mTvBonusWardAttack.setText("x" + wardBonusAttack);
		// The treason bonus is shown only above 1: "1.5" shows "x1.5", while "1" or the default
		// "0" leaves its text and icon at their layout visibility.
		if (Double.parseDouble(trahisonBonusAttack) > 1) {
			mTvBonusWardTrahison.setText("x" + trahisonBonusAttack);
			mTvBonusWardTrahison.setVisibility(View.VISIBLE);
			imageTrahison.setVisibility(View.VISIBLE);
		}

	}
}
