/*
 * Shows the tutorial's attack report as a fixed victory. It fills the counts and multipliers from
 * the launching Intent's extras. The left gang icon comes from the player's gang, looked up
 * through SquareSQL, and the right icon from CityMapActivityV2Tutorial.mSelectedGang. onCreate
 * builds the tutorial bubble, wires the buttons and fills the report. Then, if TutorialManager is
 * on one of two result-closing steps, it hides the "attack again" button and shows a bubble button
 * that moves to the next step and closes the screen. reDo opens the tutorial menu and finishes
 * this activity.
 */
package com.dornezo.tutorial;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.Player;
import com.dornezo.tutorialmapv2.CityMapActivityV2Tutorial;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.ui.views.IconeGangImageView;
import com.dornezo.utils.SquareSQL;
import com.lanretro.dornezo.R;

/**
 * Every path through onCreate sets the win text and the victory/defeat images, so this screen
 * never shows a defeat.
 */
public class RapportAttaqueActivityTutorial extends BaseDorneZoSherlockActivity{

	/* ------------ Layout Items ----------------*/
	private ImageView imageLeft = null;
	private ImageView imageRight = null;
	private ImageView imageBonusTrahison = null;
	/**
	 * Left icon, drawn from the player's own gang in onCreate.
	 */
	private IconeGangImageView mIconeMyGang = null;
	/**
	 * Right icon, drawn from the gang held in CityMapActivityV2Tutorial.mSelectedGang.
	 */
	private IconeGangImageView mIconeOtherGang = null;
	private TextView nbMenAttaque = null;
	private TextView nbMenDefense = null;
	private TextView nbMenAttaqueResult = null;
	private TextView nbMenDefenseResult = null;

	private TextView bonusAttaque = null;
	private TextView bonusDefense = null;
	private TextView bonusWardAttaque = null;
	private TextView bonusWardDefense = null;
	private TextView bonusTrahison = null;
	private TextView textViewResult = null;
	private TextView textViewRapport = null;
	private TextView VS = null;
	
	
	private String mAreaName;
	private int mIdGang;
	private String mTagName;
	private String mGangName;
	private int mNbMenLast;

	/**
	 * Defaults to "0" so that, without a "bonusTrahison" extra, the parsed value is not above 1
	 * and the betrayal row stays hidden.
	 */
	private String bonusTrahisonValue = "0";
	/**
	 * Filled from the "squareLat" and "squareLong" extras in onCreate.
	 */
	private int latitude = 0;
	private int longitude = 0;
	
	private Menu mMenu = null;

	private Button ButtonOk;
	private Button attaquer_encore;

	/**
	 * Set from TutorialManager.getInstance() when the bubble is built. The step checks at the end
	 * of onCreate and the bubble button listeners read it.
	 */
	TutorialManager tutorialManager;
	private View tutorialBubbleView;
	private TextView tvAlcapone;
	private Button tutorialButton;
	private ImageView tutorialNextArrow;
	private ImageView tutorialArrowClose;
	private Button buttonCloseReport;

	/**
	 * Only ACTION_OUTSIDE touches are reported as handled; every other event returns false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction()==MotionEvent.ACTION_OUTSIDE) {
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this runs
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rapport_attaque);

		attaquer_encore = (Button) findViewById(R.id.attaquer_encore_button);

		// The mafia-points block and building image are hidden, since this report does not fill
		// them.
		findViewById(R.id.layout_mafiapointswon).setVisibility(View.GONE);
		findViewById(R.id.img_buildingImage).setVisibility(View.GONE);
		
		// On a new instance the field is null, so this builds the bubble once. The bubble's
		// button, arrow, close arrow and close-report button start hidden until a tutorial step
		// shows them. tutorialArrowClose and buttonCloseReport come from the activity layout, not
		// the bubble.
		if (tutorialBubbleView == null) {
			tutorialManager = TutorialManager.getInstance();
			tutorialBubbleView = TutorialManager.createBubbleViewLittleWindow(getLayoutInflater(), getWindow(), getBaseContext());
			tvAlcapone = (TextView) tutorialBubbleView.findViewById(R.id.tvAlcapone);
			tutorialButton = (Button) tutorialBubbleView.findViewById(R.id.tutorialButton);
			tutorialNextArrow = (ImageView) tutorialBubbleView.findViewById(R.id.tutorialNextArrow);
			tutorialArrowClose = (ImageView) findViewById(R.id.tutorialArrowClose);
			buttonCloseReport = (Button) findViewById(R.id.buttonCloseReport);

			tutorialButton.setVisibility(View.GONE);
			tutorialNextArrow.setVisibility(View.GONE);
			tutorialArrowClose.setVisibility(View.GONE);
			buttonCloseReport.setVisibility(View.GONE);
		}
		
		// These two images later get the victory and defeat drawables.
		imageLeft = (ImageView) findViewById(R.id.tutorialNextArrow);
		imageRight = (ImageView) findViewById(R.id.tutorialAlCapone);
		
		// This gang is drawn in mIconeOtherGang, the right-hand icon.
		GangCdV2 attackerGang = CityMapActivityV2Tutorial.mSelectedGang;
		
		VS = (TextView) findViewById(R.id.textVS);
		VS.setVisibility(View.INVISIBLE);
		
		mIconeMyGang = (IconeGangImageView) findViewById(R.id.MygangAttaquant);
		mIconeOtherGang = (IconeGangImageView) findViewById(R.id.MygangDefenseur);

		mIconeMyGang.setVisibility(View.VISIBLE);
		mIconeOtherGang.setVisibility(View.VISIBLE);

		
		// Any exception in either icon setup, for example a null gang or a color Color.parseColor
		// rejects, is printed. The remaining icon calls are skipped, but the rest of the report is
		// still filled.
		try {

			String borderColor = attackerGang.getAreaBorderColor();

			// Color.parseColor needs a leading '#'. A stored "FF0000" becomes "#FF0000", while a
			// value already holding '#' is kept as is.
			if (!borderColor.contains("#")){
				borderColor = "#" + borderColor;
			}

			String BackgroundColor = attackerGang.getAreaBackgroundColor();

			if (!BackgroundColor.contains("#")){
				BackgroundColor = "#" + BackgroundColor;
			}

			// The player's gang is found by the id from Player. Its two colors get the same '#'
			// prefixing inline.
			GangCdV2 myGang = SquareSQL.getInstance().getGang(getApplicationContext(), Player.getInstance().getGangId());

			mIconeMyGang.setGangDataFromData(
					myGang.getEmblemNumber(),
					Color.parseColor(myGang.getAreaBorderColor().contains("#") ? myGang.getAreaBorderColor() : "#" + myGang.getAreaBorderColor()),
					Color.parseColor(myGang.getAreaBackgroundColor().contains("#") ? myGang.getAreaBackgroundColor() : "#" + myGang.getAreaBackgroundColor()),-1);
			
			mIconeOtherGang.setGangDataFromData(
					attackerGang.getEmblemNumber(), Color.parseColor(borderColor), Color.parseColor(BackgroundColor), -1);      


		}catch (Exception e) {
			e.printStackTrace();
		}

		textViewRapport = (TextView) findViewById(R.id.textRapportAttaque);
		textViewResult = (TextView) findViewById(R.id.textRapportAttaqueResult);

		nbMenAttaque = (TextView) findViewById(R.id.textViewNbMenAttaque);
		nbMenDefense = (TextView) findViewById(R.id.textViewNbMenDefense);

		nbMenAttaqueResult = (TextView) findViewById(R.id.textViewAttaqueResult);
		nbMenDefenseResult = (TextView) findViewById(R.id.textViewDefenseResult);

		bonusAttaque = (TextView) findViewById(R.id.textViewBonusAttaque);
		bonusDefense = (TextView) findViewById(R.id.textViewBonusDefense);

		bonusWardAttaque = (TextView) findViewById(R.id.textViewWardAttaqueBonus);
		bonusWardDefense = (TextView) findViewById(R.id.textViewWardDefenseBonus);
		bonusTrahison = (TextView) findViewById(R.id.textViewBonusTrahison);
		imageBonusTrahison = (ImageView) findViewById(R.id.imageViewBonusTrahison);
		ButtonOk = (Button) findViewById(R.id.ButtonOk);

		// "Attack again" goes through reDo, and OK just closes the report.
		attaquer_encore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				reDo();
			}
		});
		ButtonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		// The launching Intent must carry extras. In a Bundle, a missing int key reads as 0 and a
		// missing string key reads as null.
		latitude = getIntent().getExtras().getInt("squareLat");
		longitude = getIntent().getExtras().getInt("squareLong");
		
		String rapport = getIntent().getExtras().getString("text");
		String result = getIntent().getExtras().getString("nbMen");
		String areaName = getIntent().getExtras().getString("areaName");
		String gangName = getIntent().getExtras().getString("gangName");
		String tagName = getIntent().getExtras().getString("tagName");
		int nbmenLast = getIntent().getExtras().getInt("nbmenlast");
		int idGang = getIntent().getExtras().getInt("idGang");

		int beforeAttaqueNbMen = getIntent().getExtras().getInt("beforeAttaqueNbMen");
		int nbMenDead = getIntent().getExtras().getInt("nbMenDead");

		String bonusAttaqueRetour = getIntent().getExtras().getString("bonusAttaque");
		String bonusDefenseRetour = getIntent().getExtras().getString("bonusDefense");

		String bonusWardAttaqueRetour = getIntent().getExtras().getString("bonusWardAttaque");
		String bonusWardDefenseRetour = getIntent().getExtras().getString("bonusWardDefense");

		int beforeAttaqueEnemieDefense = getIntent().getExtras().getInt("beforeAttaqueEnemieDefense");


		// The default "0" is only replaced when the extra is present.
		if (getIntent().hasExtra("bonusTrahison")){
			bonusTrahisonValue = getIntent().getExtras().getString("bonusTrahison");
		}

		// The report text is followed by a blank line and then the "nbMen" string.
		textViewRapport.setText(rapport + "\r\n\r\n" + result);

		nbMenAttaque.setText("" + beforeAttaqueNbMen);
		// A defense count of -1 means unknown and is shown as "?".
		nbMenDefense.setText("" + (beforeAttaqueEnemieDefense == -1 ? "?" : beforeAttaqueEnemieDefense));

		// Example: 50 men before and 12 dead prints "50 - 12 = 38".
		nbMenAttaqueResult.setText(beforeAttaqueNbMen + " - " + nbMenDead + " = " + (beforeAttaqueNbMen - nbMenDead));
		// Example: a defense of 30 and nbmenlast 0 prints "30 => 0". A -1 on either side prints
		// "?".
		nbMenDefenseResult.setText((beforeAttaqueEnemieDefense == -1 ? "?" : beforeAttaqueEnemieDefense) + " => " + (nbmenLast != -1 ? nbmenLast : "?"));

		bonusAttaque.setText("x " + bonusAttaqueRetour);
		bonusDefense.setText("x " + bonusDefenseRetour);

		// Only a multiplier above 1 is shown. "1.5" prints "x 1.5", while "1" or the default "0"
		// hides both the text and its icon.
		if (Double.parseDouble(bonusTrahisonValue) > 1){
			bonusTrahison.setText("x " + bonusTrahisonValue);
		}else{
			bonusTrahison.setVisibility(View.INVISIBLE);
			imageBonusTrahison.setVisibility(View.INVISIBLE);
		}

		bonusWardAttaque.setText("x " + bonusWardAttaqueRetour);
		bonusWardDefense.setText("x " + bonusWardDefenseRetour);

		// The result text is the win message on every path.
		textViewResult.setText(R.string.congratulation_win);
		
		imageLeft.setImageResource(R.drawable.victory_action);
		imageRight.setImageResource(R.drawable.defeat_action);

		if (mMenu != null) {
			mMenu.findItem(R.id.buttonMenuRapportAttaqueActivityRefaire).setVisible(false);
		}
		
		this.mAreaName = areaName;
		this.mIdGang = idGang;
		this.mTagName = tagName;
		this.mGangName = gangName;
		this.mNbMenLast = nbmenLast;
		
		
		// When the current step is neither of the two result steps, the bubble button stays hidden
		// and "attack again" stays visible.
		if (tutorialManager.getCurrentStep() == TutorialStep.CLOSE_ALCATRAZ_ZONE_ATTACK_RESULT) {
			attaquer_encore.setVisibility(View.GONE);

			TutorialManager.moveBubbleViewToBottom(tutorialBubbleView);
			tvAlcapone.setText(R.string.tutorial_victoire);

			tutorialButton.setVisibility(View.VISIBLE);
			tutorialNextArrow.setVisibility(View.VISIBLE);
			TutorialManager.startHorizontalMovement(tutorialNextArrow, true);
			// The step is checked again at click time, so a click after the step has changed does
			// nothing. The step advances before the activity closes.
			tutorialButton.setOnClickListener(view -> {
				if (tutorialManager.getCurrentStep() == TutorialStep.CLOSE_ALCATRAZ_ZONE_ATTACK_RESULT) {
					tutorialManager.goToNextStep();
					finish();
				}
			});
		}else if(tutorialManager.getCurrentStep() == TutorialStep.CLOSE_ATTACK_ON_REAL_ZONE_RESULT){
			attaquer_encore.setVisibility(View.GONE);

			TutorialManager.moveBubbleViewToBottom(tutorialBubbleView);
			tvAlcapone.setText(R.string.tutorial_bravo_tu_as_ecrase_adversaire);

			tutorialButton.setVisibility(View.VISIBLE);
			tutorialNextArrow.setVisibility(View.VISIBLE);
			TutorialManager.startHorizontalMovement(tutorialNextArrow, true);
			tutorialButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (tutorialManager.getCurrentStep() == TutorialStep.CLOSE_ATTACK_ON_REAL_ZONE_RESULT) {
						tutorialManager.goToNextStep();
						finish();
					}
				}
			});
		}
	}

	/**
	 * Opens the tutorial menu, then finishes this report so it is not left behind that menu.
	 */
	public void reDo() {
		Intent intent = new Intent(getBaseContext(), MenuActivityTutorial.class);
		startActivity(intent);
		
		finish();
	}
}
