/*
 * Tracks progress through the ordered TutorialStep values in a lazily created singleton. It
 * snapshots the Player's men, money, ingots and radius values when the tutorial starts and writes
 * them back when it ends, so changes made during the tutorial are undone. startTutorial reads the
 * saved step from SharesPrefHelper and rewinds some interrupted ranges to a resumable step;
 * goToNextStep advances one step, saves it and logs a Flurry event. Static helpers add the
 * tutorial bubble to a Window, reposition its inner layout and animate arrow images. Step numbers
 * are 1-based (ordinal + 1), while saved values are 0-based ordinals.
 */
package com.dornezo.tutorial;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dornezo.MainActivity;
import com.dornezo.Player;
import com.dornezo.helpers.SharesPrefHelper;
import com.flurry.android.FlurryAgent;
import com.lanretro.dornezo.R;

public class TutorialManager {

	private static TutorialManager instance;
	private TutorialStep tutorialStep;
	private boolean doingTuto = false;
	/**
	 * The snapshot fields are filled by startTutorial and read back by endTutorial; calling
	 * endTutorial without a prior startTutorial writes back the int defaults of zero.
	 */
	private int nbMenBeforeTutorial;
	private int moneyBeforeTutorial;
	private int ingotsBeforeTutorial;
	private int radiusBeforeTutorial;
	private int radiusWithoutBoostBeforeTutorial;

	private boolean displayRadiusOnMap = false;

	public boolean isDisplayRadiusOnMap() {
		return displayRadiusOnMap;
	}

	public void setDisplayRadiusOnMap(boolean displayRadiusOnMap) {
		this.displayRadiusOnMap = displayRadiusOnMap;
	}

	/**
	 * Created on the first call and shared afterwards, so step and snapshot state live for the
	 * whole process.
	 */
	public static TutorialManager getInstance() {
		if (instance == null) {
			instance = new TutorialManager();
		}
		return instance;
	}

	private TutorialManager() {
		// Starts on the first step so the step getters have a value before startTutorial runs.
		tutorialStep = TutorialStep.values()[0];
	}

	public void startTutorial() {
		doingTuto = true;
		nbMenBeforeTutorial = Player.getInstance().getNbMen();
		moneyBeforeTutorial = Player.getInstance().getMoney();
		ingotsBeforeTutorial = Player.getInstance().getIngots();
		radiusBeforeTutorial = Player.getInstance().getRadius();
		radiusWithoutBoostBeforeTutorial = Player.getInstance()
				.getRadiusWithoutBoost();

		// The saved value is a 0-based ordinal written by goToNextStep and later used to index
		// values(). Each range check is inclusive. For example, a saved ordinal anywhere between
		// the Alcatraz spy click and closing its attack result resumes at CLICK_ON_ALCATRAZ_ZONE.
		// The rewound step is not saved here, only on the next goToNextStep.
		int currentStepTutorial = SharesPrefHelper
				.getCurrentStepTutorial(MainActivity.thisActivity
						.getApplicationContext());

		// First case : the tuto was interrupted during the Alcatraz zone
		// actions
		if (currentStepTutorial >= TutorialStep.CLICK_ON_ATTACK_ALCATRAZ_ZONE_TO_SPY
				.ordinal()
				&& currentStepTutorial <= TutorialStep.CLOSE_ALCATRAZ_ZONE_ATTACK_RESULT
						.ordinal()) {

			// we must reset him just before the alcatraz to go click on it
			currentStepTutorial = TutorialStep.CLICK_ON_ALCATRAZ_ZONE
					.ordinal();

		}
		// Second case : the tuto has already been done till the share his
		// position press !
		else if (currentStepTutorial >= TutorialStep.CLICK_ON_SHARE_LOCALIZATION
				.ordinal()
				&& currentStepTutorial <= TutorialStep.ATTACK_REAL_ZONE_WITH_20_MEN
						.ordinal()) {

			// we fake a 'go on the real map press'
			currentStepTutorial = TutorialStep.CLICK_ON_CENTER_THE_MAP
					.ordinal();

		}
		// Third case : the tuto was interrupted between the real zone attack
		// result and the pack buy
		else if (currentStepTutorial >= TutorialStep.CLOSE_ATTACK_ON_REAL_ZONE_RESULT
				.ordinal()
				&& currentStepTutorial <= TutorialStep.GO_BACK_ON_MAP_AFTER_PACK_BUY
						.ordinal()) {

			// we resume from the menu
			currentStepTutorial = TutorialStep.GO_MENU_FROM_MAP.ordinal();

		}

		// on va à la tuto étape ...
		tutorialStep = TutorialStep.values()[currentStepTutorial];

		Log.v("Tutorial", "Tutorial .");
		Log.v("Tutorial", "Etape actuelle : " + getCurrentStepName());
	}

	public void endTutorial() {
		doingTuto = false;

		// The done flag is saved before the Player values are restored.
		SharesPrefHelper.setTutorialDone(
				MainActivity.thisActivity.getApplicationContext(), true);

		// On remet l'état d'avant le tutorial
		Player.getInstance().setNbMen(nbMenBeforeTutorial);
		Player.getInstance().setMoney(moneyBeforeTutorial);
		Player.getInstance().setIngots(ingotsBeforeTutorial);
		Player.getInstance().setRadius(radiusBeforeTutorial);
		Player.getInstance()
				.setRadiusWithoutBoost(radiusWithoutBoostBeforeTutorial);

		Log.v("Tutorial", "Tutorial .");
	}

	public boolean isDoingTuto() {
		return doingTuto;
	}

	public static View createBubbleView(LayoutInflater layoutInflater,
			Window window) {
		// we build the bubble
		View bubble = layoutInflater.inflate(R.layout.tutorial_bubble, null);

		// With WRAP_CONTENT params, addContentView lays the bubble over the window's existing
		// content.
		RelativeLayout.LayoutParams bubble_p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// add the bubble to the window
		window.addContentView(bubble, bubble_p);

		return bubble;
	}

	/**
	 * Wraps the bubble in a full-window RelativeLayout so that alignment rules relative to the
	 * parent can apply to it.
	 */
	public static View createBubbleViewLittleWindow(
			LayoutInflater layoutInflater, Window window, Context context) {
		// we build the bubble
		View bubble = layoutInflater.inflate(R.layout.tutorial_bubble, null);

		// we create the container view
		RelativeLayout rl = new RelativeLayout(context);
		rl.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		// we align the bubble to the container's left and right
		RelativeLayout.LayoutParams bubble_p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Aligning to both the left and the right edge stretches the bubble across the container.
		// setMargins takes pixels.
		bubble_p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bubble_p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bubble_p.setMargins(15, 25, 15, 25);

		bubble.setLayoutParams(bubble_p);
		rl.addView(bubble);

		// add the bubble to the window
		window.addContentView(rl,
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));

		return bubble;
	}

	/**
	 * Replaces the params of the inner relativeLayoutTutorial view, not the bubble root. Fresh
	 * params drop any earlier rules before the bottom rule is added.
	 */
	public static void moveBubbleViewToBottom(View bubble) {
		RelativeLayout.LayoutParams bubble_p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		RelativeLayout bubbleContainer = (RelativeLayout) bubble
				.findViewById(R.id.relativeLayoutTutorial);

		bubble_p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bubble_p.setMargins(15, 25, 15, 25);

		bubbleContainer.setLayoutParams(bubble_p);
	}

	public static void moveBubbleViewToTop(View bubble) {
		RelativeLayout.LayoutParams bubble_p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		RelativeLayout bubbleContainer = (RelativeLayout) bubble
				.findViewById(R.id.relativeLayoutTutorial);

		// A subject of 0 clears the bottom rule. On freshly created params this leaves no vertical
		// rule, so the layout falls back to the parent's top.
		bubble_p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		bubble_p.setMargins(15, 25, 15, 25);

		bubbleContainer.setLayoutParams(bubble_p);
	}

	/**
	 * Moves 50 px along X from the view's position. REVERSE with INFINITE repeats swings it out
	 * and back, so one full cycle takes 2400 ms.
	 */
	public static void startHorizontalMovement(ImageView imageView,
			boolean toLeft) {

		TranslateAnimation ta;

		if (toLeft) {
			ta = new TranslateAnimation(0, -50, 0, 0);

		} else {
			ta = new TranslateAnimation(0, 50, 0, 0);

		}

		ta.setDuration(1200);
		ta.setRepeatCount(Animation.INFINITE);
		ta.setRepeatMode(Animation.REVERSE);

		imageView.startAnimation(ta);
	}

	/**
	 * Same as the horizontal case, on the Y axis: positive goes down and negative goes up.
	 */
	public static void startVerticalMovement(ImageView imageView, boolean toBot) {

		TranslateAnimation ta;

		if (toBot) {
			ta = new TranslateAnimation(0, 0, 0, 50);

		} else {
			ta = new TranslateAnimation(0, 0, 0, -50);

		}

		ta.setDuration(1200);
		ta.setRepeatCount(Animation.INFINITE);
		ta.setRepeatMode(Animation.REVERSE);

		imageView.startAnimation(ta);
	}

	/**
	 * clearAnimation ends the infinite translation started by either movement helper.
	 */
	public static void stopArrowMovement(ImageView imageView) {
		imageView.clearAnimation();
	}

	// Tutorial steps functions

	public TutorialStep getCurrentStep() {
		return tutorialStep;
	}

	public String getCurrentStepName() {
		return tutorialStep.name();
	}

	/**
	 * 1-based: ordinal 0 is step 1.
	 */
	public int getCurrentStepNumber() {
		return tutorialStep.ordinal() + 1;
	}

	/**
	 * With N steps, this is true for step numbers 1 to N-1.
	 */
	public boolean hasNextStep() {
		return getCurrentStepNumber() < TutorialStep.numberOfSteps();
	}

	/**
	 * Ordinal + 2 is the 1-based number of the following step.
	 */
	public int getNextStepNumber() {
		return tutorialStep.ordinal() + 2;
	}

	public void goToNextStep() {

		// Impossible d'aller à une étape plus loin
		if (getNextStepNumber() > TutorialStep.numberOfSteps()) {
			return;
		}

		// Notre étape est la suivante
		tutorialStep = TutorialStep.values()[getNextStepNumber() - 1];

		// Saves the new 0-based ordinal, which is the value startTutorial reads back.
		SharesPrefHelper.setCurrentStepTutorial(
				MainActivity.thisActivity.getApplicationContext(),
				getCurrentStepNumber() - 1);

		Log.v("Tutorial", "Etape actuelle : " + getCurrentStepName());

		// On envoi à Flurry
		FlurryAgent.logEvent("0-step-" + getCurrentStepNumber());
	}

	/**
	 * Unlike goToNextStep, this neither saves the step nor sends a Flurry event.
	 */
	public void goToStep(TutorialStep step) {
		tutorialStep = step;
		Log.v("Tutorial", "Etape actuelle : " + getCurrentStepName());
	}

	/**
	 * Also not saved; the step only changes in memory.
	 */
	public void goToLastStep() {
		// On va à la dernière étape, après on terminera le tutorial
		tutorialStep = TutorialStep.values()[TutorialStep.numberOfSteps() - 1];
		Log.v("Tutorial", "Etape actuelle : " + getCurrentStepName());
	}

	/**
	 * The comparison holds while the current ordinal is at most CLICK_ON_CENTER_THE_MAP's ordinal,
	 * including that step itself.
	 */
	public boolean isOnAlcatraz() {
		return getCurrentStepNumber() <= TutorialStep.CLICK_ON_CENTER_THE_MAP
				.ordinal() + 1;
	}

	public boolean isOnRealMap() {
		return !isOnAlcatraz();
	}

	@Override
	public String toString() {
		// The step name is shown only while isDoingTuto is true.
		return "Tutoriel "
				+ (isDoingTuto() ? "en cours (?tape: " + tutorialStep.name()
						+ ")." : "non d?marr?.");
	}

}
