/*
 * Shows the report of an attack on a map square: men lost on each side, the bonus multipliers,
 * mafia points won, the target building and both gang emblems. onCreate runs four steps in a fixed
 * order: getView binds views and listeners, getIntents reads the extras and sets the title,
 * setupInterface fills the texts and images, and gestionGang loads both emblems from SquareSQL.
 * The attaquer_encore button reopens AttaqueActivity on the same square. The help button works
 * only after a defeat and marks the help as read in the "helpPrefs" preferences. finish() refills
 * the player's cash when an HQ attack was won.
 */
package com.dornezo.actions.map;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.Player;
import com.dornezo.help.HelpInGameAcitivity;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.ui.views.IconeGangImageView;
import com.dornezo.utils.DateUtil;
import com.dornezo.utils.SquareSQL;
import com.lanretro.dornezo.R;

public class RapportAttaqueActivity extends BaseDorneZoSherlockActivity {

	private ImageView imageLeft = null;
	private ImageView imageRight = null;
	private ImageView imageBonusTrahison = null;

	private TextView nbMenAttaque = null; // IN
	private TextView nbMenDefense = null; // IN
	private TextView nbMenAttaqueResult = null; // IN
	private TextView nbMenDefenseResult = null;// IN

	private TextView bonusAttaque = null; // IN
	private TextView bonusDefense = null;// IN

	private TextView bonusWardAttaque = null;// IN
	private TextView bonusWardDefense = null; // IN

	private TextView bonusTrahison = null; // IN
	private TextView textViewResult = null; // IN
	private TextView textViewRapport = null; // IN
	private TextView txtMafiaPointsWon = null;
	private ImageView img_buildingImage = null;

	private ImageView CloseButtonRapport = null; // IN
	private ImageView HelpButtonRapport = null; // IN
	private ImageView HelpButtonRapportOverlay = null; // IN
	private String help_header = null;
	/**
	 * Sent to HelpInGameAcitivity as the help texts to show; help_rubrique_ID is also the
	 * "helpPrefs" key that records the help as read.
	 */
	private String help_ingame_IDa = "help_inGame_wards";
	private String help_ingame_IDb = "help_inGame_boosters";
	private String help_rubrique_ID = "help_player_boosters1";

	/**
	 * Read from "nbmenlast" with a default of 0, and passed by reDo as the defender count.
	 * nbMenLast reads the same extra with a default of -1 so the report can show "?".
	 */
	private int mNbMenLast;
	/**
	 * Defending gang from the extras. reDo replaces it with the player's gang after a win.
	 */
	private int mIdGang;
	/**
	 * Reused by gestionGang: first the defender, then the player's gang.
	 */
	private GangCdV2 gang;
	private Button attaquer_encore;
	private Player playerClass = null; // IN

	private int latitude = 0; // IN
	private int longitude = 0; // IN

	private IconeGangImageView mIconeMyGang = null;
	private IconeGangImageView mIconeOtherGang = null;

	private boolean result = false; // IN
	private int nbMenLast = -1;

	/**
	 * -1 marks "unknown", but getIntents overwrites these values. Only a defender count sent as -1
	 * still displays "?".
	 */
	private int beforeAttaqueNbMen = -1; // IN
	private int nbMenDead = -1; // IN
	private int nbMenDefenseBeforeAttaque = -1; // IN
	private int mafiapoints = -1; // IN

	/**
	 * Shown as is when the extra is absent. bonusTrahisonValue must parse as a double in
	 * setupInterface.
	 */
	private String bonusAttaqueVal = "1"; // IN
	private String bonusDefenseVal = "1"; // IN
	private String bonusWardAttaqueVal = "1"; // IN
	private String bonusWardDefenseVal = "1"; // IN
	private String mTagName = "gang";
	private String mGangName = "G";
	private String bonusTrahisonValue = "0"; // IN
	private String mAreaName = "";
	/**
	 * With a win, makes finish() refill the player's cash.
	 */
	private boolean isHQ = false;
	/**
	 * When true, the mafia points block is hidden.
	 */
	private boolean isTicked = false;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		// Must come before setContentView, or Android throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.activity_rapport_attaque);

		playerClass = Player.getInstance();

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// getView must run first because getIntents writes textViewResult and setupInterface fills
		// every bound view.
		getView();
		getIntents();
		setupInterface();
		gestionGang();

	}

	private void setupInterface() {
		Log.e("GetbuildingImageMethod", "RapportActivituy");
		// Example: 50 men sent and 12 dead gives "x 50" and "50 - 12 = 38".
		nbMenAttaque.setText("x " + beforeAttaqueNbMen);
		nbMenDefense.setText("" + (nbMenDefenseBeforeAttaque == -1 ? "?" : nbMenDefenseBeforeAttaque + " x"));
		nbMenAttaqueResult.setText(beforeAttaqueNbMen + " - " + nbMenDead + " = " + (beforeAttaqueNbMen - nbMenDead));

		// d is the number of defenders lost. Example: 30 before and 18 left gives "18 = 30 - 12".
		int d = nbMenDefenseBeforeAttaque - nbMenLast;
		if (nbMenDefenseBeforeAttaque == -1 || nbMenLast == -1) {
			nbMenDefenseResult.setText("? = ? - ?");
		} else {
			nbMenDefenseResult.setText(nbMenLast + " = " + nbMenDefenseBeforeAttaque + " - " + d);
		}
		bonusAttaque.setText("x " + bonusAttaqueVal);
		bonusDefense.setText(bonusDefenseVal + " x");

		// Shown only above 1, so "1.5" displays "x 1.5", while "1" or the default "0" hides both
		// the text and its icon. Non-numeric text throws NumberFormatException.
		if (Double.parseDouble(bonusTrahisonValue) > 1) {
			bonusTrahison.setText("x " + bonusTrahisonValue);
		} else {
			bonusTrahison.setVisibility(View.INVISIBLE);
			imageBonusTrahison.setVisibility(View.INVISIBLE);
		}

		bonusWardAttaque.setText("x " + bonusWardAttaqueVal);
		bonusWardDefense.setText(bonusWardDefenseVal + " x");

		// On a win the help buttons are removed, because the help click handler does nothing
		// unless the attack was lost.
		if (result) {
			if (HelpButtonRapport != null) {
				HelpButtonRapport.setVisibility(View.GONE);
				if (HelpButtonRapportOverlay != null) {
					HelpButtonRapportOverlay.setVisibility(View.GONE);
				}
			}
			// Survivors are sent minus dead. Exactly 1 uses the singular string and 2 or more use
			// the plural.
			textViewRapport.setText(getString(R.string.bravo_bonne_lecon, beforeAttaqueNbMen - nbMenDead,
					getString(beforeAttaqueNbMen - nbMenDead > 1 ? R.string.survivants : R.string.survivant)) + " ");
			imageLeft.setImageResource(R.drawable.win_cup);
			// setScaleX needs API 11; a scale of -1 mirrors the image horizontally.
			if (android.os.Build.VERSION.SDK_INT > 11) {
				imageLeft.setScaleX(-1);
			}
			imageRight.setImageResource(R.drawable.defeat_action);

			attaquer_encore.setText(getString(R.string.more_defence));
			attaquer_encore.setBackgroundResource(R.drawable.blue_button);

		} else {
			if (HelpButtonRapport != null) {
				HelpButtonRapport.setVisibility(View.VISIBLE);

				// Help already read, so the animated hint overlay is hidden and only the button
				// stays.
				if (getSharedPreferences("helpPrefs", MODE_PRIVATE).getBoolean(help_rubrique_ID, false)) {
					HelpButtonRapportOverlay.setVisibility(View.GONE);
				}

			}
			imageLeft.setImageResource(R.drawable.defeat_action);

			if (android.os.Build.VERSION.SDK_INT > 11) {
				imageLeft.setScaleX(-1);
			}
			imageRight.setImageResource(R.drawable.win_cup);
			// The defeat text uses the player's current men count from the Player singleton, not
			// an extra.
			textViewRapport.setText(getString(R.string.ils_etaient_trop_nombreux, Player.getInstance().getNbMen()));
		}

		// Mafia points are shown only for a win that is not ticked, by a player who is not a
		// recruit.
		if ( isTicked || !result || Player.getInstance().isRecruit()) {
			findViewById(R.id.layout_mafiapointswon).setVisibility(View.INVISIBLE);
		}

		// An absent extra leaves -1, which is clamped here so the text reads "+ 0".
		if (mafiapoints < 0) {
			mafiapoints = 0;
		}
		txtMafiaPointsWon.setText("+ " + mafiapoints);

		// The building comes from the square selected on the map activity's static field. Without
		// one, the image is removed.
		if (CityMapsV2Activity.mSelectedSquare != null && CityMapsV2Activity.mSelectedSquare.getBuildingToShow() != null) {

			int lvlbuilding = CityMapsV2Activity.mSelectedSquare.getBuildingToShow().getCurrentlevel();
			if (CityMapsV2Activity.mSelectedSquare.getBuildingToShow().getType().equals("mansion")) {
				// Level bands are 1–4, 5–9, 10–14 and 15. A level above 15 matches no branch and
				// keeps the layout's default image.
				if (lvlbuilding <= 4) {
					img_buildingImage.setImageResource(R.drawable.mansion_level1_big);
				} else if (lvlbuilding <= 9) {
					img_buildingImage.setImageResource(R.drawable.mansion_level2_big);
				} else if (lvlbuilding <= 14) {
					img_buildingImage.setImageResource(R.drawable.mansion_level3_big);
				} else if (lvlbuilding <= 15) {
					img_buildingImage.setImageResource(R.drawable.mansion_level4_big);
				}
			} else if (CityMapsV2Activity.mSelectedSquare.getBuildingToShow().getType().equals("bank")) {

				// While the bank is in its hidden period, the destroyed bank animation is loaded
				// as a GIF by Glide, with source data cached on disk.
				if (!DateUtil.isBankHidden(CityMapsV2Activity.mSelectedSquare.getBuildingToShow().getStartHideBankDate(), CityMapsV2Activity.mSelectedSquare.getBuildingToShow().getEndHideBankDate())) {// if bank is not in hiding mode show normal draw
					img_buildingImage.setImageResource(R.drawable.bank);
				} else {// show .gif DESTROYED BANK
					Glide.with(this)
							.load(R.drawable.destroyed_bank)
							.asGif()
							.diskCacheStrategy(DiskCacheStrategy.SOURCE)
							.crossFade()
							.into(img_buildingImage);
				}

			} else if (lvlbuilding <= 4) {
				img_buildingImage.setImageResource(R.drawable.casino_lvl1_big);
			} else if (lvlbuilding <= 9) {
				img_buildingImage.setImageResource(R.drawable.casino_lvl2_big);
			} else if (lvlbuilding <= 14) {
				img_buildingImage.setImageResource(R.drawable.casino_lvl3_big);
			} else if (lvlbuilding <= 15) {
				img_buildingImage.setImageResource(R.drawable.casino_lvl4_big);
			}
		}
		else {
			img_buildingImage.setVisibility(View.GONE);
		}

	}

	private void getIntents() {
		// Get the numbers of the square
		latitude = getIntent().getExtras().getInt("squareLat", 0);
		longitude = getIntent().getExtras().getInt("squareLong", 0);

		result = getIntent().getExtras().getBoolean("result", false);
		// Same key as nbMenLast below, but with a different default: 0 here and -1 there.
		mNbMenLast = getIntent().getExtras().getInt("nbmenlast", 0);
		mIdGang = getIntent().getExtras().getInt("idGang", 0);
		beforeAttaqueNbMen = getIntent().getExtras().getInt("beforeAttaqueNbMen", 0);
		nbMenDead = getIntent().getExtras().getInt("nbMenDead", 0);
		// No default is given, so a missing extra yields 0 and not -1.
		nbMenDefenseBeforeAttaque = getIntent().getExtras().getInt("beforeAttaqueEnemieDefense");
		nbMenLast = getIntent().getExtras().getInt("nbmenlast", -1);

		if (getIntent().hasExtra("isHQ")) {
			isHQ = getIntent().getExtras().getBoolean("isHQ");
		}

		if (getIntent().hasExtra("mafiapoints")) {
			mafiapoints = getIntent().getExtras().getInt("mafiapoints");
		}
		// The help title is always the defeat title, since help only opens after a defeat.
		help_header = getString(R.string.defeat_big);
		if (getIntent().hasExtra("bonusAttaque")) {
			bonusAttaqueVal = getIntent().getExtras().getString("bonusAttaque");
		}
		if (getIntent().hasExtra("bonusDefense")) {
			bonusDefenseVal = getIntent().getExtras().getString("bonusDefense");
		}
		if (getIntent().hasExtra("bonusWardAttaque")) {
			bonusWardAttaqueVal = getIntent().getExtras().getString("bonusWardAttaque");
		}
		if (getIntent().hasExtra("tagName")) {
			mTagName = getIntent().getExtras().getString("tagName");
		}
		if (getIntent().hasExtra("areaName")) {
			mAreaName = getIntent().getExtras().getString("areaName");
		}
		if (getIntent().hasExtra("gangName")) {
			mGangName = getIntent().getExtras().getString("gangName");
		}
		if (getIntent().hasExtra("bonusWardDefense")) {
			bonusWardDefenseVal = getIntent().getExtras().getString("bonusWardDefense");
		}
		if (getIntent().hasExtra("bonusTrahison")) {
			bonusTrahisonValue = getIntent().getExtras().getString("bonusTrahison");
		}
		if (getIntent().hasExtra("isHQ")) {
			isHQ = getIntent().getExtras().getBoolean("isHQ");
		}
		if (getIntent().hasExtra("isTicked")) {

			isTicked = getIntent().getExtras().getBoolean("isTicked");
		}
		// The title is set here, so textViewResult must already be bound by getView.
		if (result) {
			// result text

			textViewResult.setText(R.string.congratulation_win);
		} else {
			textViewResult.setText(R.string.defeat_big);
		}
	}

	/**
	 * Colors get a "#" prefix when missing, so Color.parseColor accepts them: "FF0000" becomes
	 * "#FF0000". Any failure, such as a gang not found or a bad color, is printed and stops the
	 * method, so later icons stay unset.
	 */
	private void gestionGang() {
		try {
			gang = SquareSQL.getInstance().getGang(getApplicationContext(), mIdGang);
			String otherGangBorderColor = gang.getAreaBorderColor();
			if (otherGangBorderColor.contains("#") == false) {
				otherGangBorderColor = "#" + otherGangBorderColor;
			}
			String otherGangBackgroundColor = gang.getAreaBackgroundColor();
			if (otherGangBackgroundColor.contains("#") == false) {
				otherGangBackgroundColor = "#" + otherGangBackgroundColor;
			}
			int bgNumberEmblemOtherGang = gang.getEmblemNumber();
			Log.e("GangIdddd", "  2  " + gang.getEmblemNumber());
			// Emblem 0 means the gang has no emblem, so the default icon is used.
			if (bgNumberEmblemOtherGang == 0) {
				// default emblem
				mIconeOtherGang.setImageDrawable(getResources().getDrawable(R.drawable.new_icon_200));
			} else {
				mIconeOtherGang.setGangDataFromDataInVirus(bgNumberEmblemOtherGang, Color.parseColor(otherGangBorderColor),
						Color.parseColor(otherGangBackgroundColor), -1);
			}

			// Second lookup, for the player's own gang, drawn on the attacker side.
			gang = SquareSQL.getInstance().getGang(getApplicationContext(), Player.getInstance().getGangId());
			String MygangBorderColor = gang.getAreaBorderColor();
			if (MygangBorderColor.contains("#") == false) {
				MygangBorderColor = "#" + MygangBorderColor;
			}
			String MygangBackgroundColor = gang.getAreaBackgroundColor();
			if (MygangBackgroundColor.contains("#") == false) {
				MygangBackgroundColor = "#" + MygangBackgroundColor;
			}
			int bgNumberEmblem = gang.getEmblemNumber();
			mIconeMyGang.setGangDataFromData(bgNumberEmblem, Color.parseColor(MygangBorderColor), Color.parseColor(MygangBackgroundColor), -1);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getView() {
		imageLeft = (ImageView) findViewById(R.id.tutorialNextArrow);
		imageRight = (ImageView) findViewById(R.id.tutorialAlCapone);
		imageRight.setVisibility(View.VISIBLE);
		imageLeft.setVisibility(View.VISIBLE);
		// Get elements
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

		mIconeMyGang = (IconeGangImageView) findViewById(R.id.MygangAttaquant);
		mIconeOtherGang = (IconeGangImageView) findViewById(R.id.MygangDefenseur);

		txtMafiaPointsWon = (TextView) findViewById(R.id.txt_mafiapointswon_value);

		img_buildingImage = (ImageView) findViewById(R.id.img_buildingImage);

		// CLOSE BUTTON
		// -------------------------------------------------------------------------------------------------
		CloseButtonRapport = (ImageView) findViewById(R.id.CloseButtonRapport);
		// Goes through the overridden finish(), so closing after an HQ win still refills cash.
		if (CloseButtonRapport != null) {
			CloseButtonRapport.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		// HELP BUTTON
		// --------------------------------------------------------------------------------------------------
		HelpButtonRapport = (ImageView) findViewById(R.id.HelpButtonRapport);
		HelpButtonRapportOverlay = (ImageView) findViewById(R.id.HelpButtonRapportOverlay);

		// Mode 0 is MODE_PRIVATE, the same file that setupInterface reads.
		final SharedPreferences HelpPrefs = getSharedPreferences("helpPrefs", 0);
		final SharedPreferences.Editor helpPrefsEditor = getSharedPreferences("helpPrefs", 0).edit();

		try {
			if (HelpButtonRapportOverlay != null) {
				// Until the help is read, the overlay is tinted white and slides from -1 to 6
				// times its own width every 3 seconds, without end.
				if (help_rubrique_ID != null && HelpPrefs != null && helpPrefsEditor != null && HelpPrefs.getBoolean(help_rubrique_ID, false) == false) {
					HelpButtonRapportOverlay.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN); // white icon
					TranslateAnimation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
							Animation.RELATIVE_TO_SELF, 6f,
							Animation.ABSOLUTE, 0.0f,
							Animation.ABSOLUTE, 0.0f);
					transAnim.setInterpolator(new LinearInterpolator());
					transAnim.setRepeatCount(Animation.INFINITE);
					transAnim.setDuration(3000);
					HelpButtonRapportOverlay.startAnimation(transAnim);
				} else {
					HelpButtonRapportOverlay.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
		}

		if (HelpButtonRapport != null) {
			HelpButtonRapport.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// help is only shown after a defeat
					if (!result) {
						if (HelpButtonRapportOverlay != null) {
							HelpButtonRapportOverlay.setVisibility(View.GONE);
						}
						if (helpPrefsEditor != null) {
							// commit writes synchronously, so the read flag is stored before the
							// help activity starts.
							helpPrefsEditor.putBoolean(help_rubrique_ID, true);
							helpPrefsEditor.commit();
						}

						Intent intent = new Intent(getBaseContext(), HelpInGameAcitivity.class);
						if (help_header != null) { // name may be at top
							intent.putExtra("help_header", help_header);
						}
						if (help_ingame_IDa != null) { // text below , 1st part aligned to left, using "1 under the other" style
							intent.putExtra("help_ingame_IDa", help_ingame_IDa);
						}
						if (help_ingame_IDb != null) { // (optional) text below 1st, 2nd part aligned to right, using "1 under the other" style (skip parameter to hide
														// this)
							intent.putExtra("help_ingame_IDb", help_ingame_IDb);
						}
						if (help_rubrique_ID != null) { // (required) used to notify and save help has been been read -> where GREEN spot disappears to prevent show it
														// again
							intent.putExtra("help_rubrique_ID", help_rubrique_ID);
						}
						// An empty building type is sent to the help activity.
						intent.putExtra("building_type", "");
						startActivity(intent);
					}
				}
			});
		}

		// On a win setupInterface relabels this button with the more_defence text and a blue
		// background; the action stays reDo.
		attaquer_encore = (Button) findViewById(R.id.attaquer_encore_button);
		attaquer_encore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				reDo();
			}
		});

	}

	/**
	 * Relaunches the attack screen on the same square with the remaining defenders from
	 * mNbMenLast. After a win the square's owner is the player, so the player's gang id, tag and
	 * name replace the defender's. Otherwise the defender's values from the extras are reused.
	 */
	public void reDo() {
		Intent	intent = new Intent(getBaseContext(), AttaqueActivity.class);
		intent.putExtra("squareLat", latitude);
		intent.putExtra("squareLong", longitude);

		intent.putExtra("name", mAreaName);
		if (result) {// nous
			mIdGang = playerClass.getGangId();
			mTagName = playerClass.getGangTag();
			mGangName = playerClass.getGangName();
		} //else ce sera par defaut l'autre
		intent.putExtra("idAreaGang", mIdGang);
		intent.putExtra("tagAreaGang", mTagName);

		intent.putExtra("nameAreaGang", mGangName);//gang name

		intent.putExtra("nbMenDefense", mNbMenLast);
		intent.putExtra("isHQ", isHQ);
		startActivity(intent);

		// Calls the overridden finish(), so an HQ win also refills cash on this path.
		finish();
	}

	@Override
	public void finish() {
		// Runs on every close path (close button, reDo, or any other finish call). It refills
		// money to the maximum and refreshes the map through its static activity.
		if (result && isHQ) {
			Player.getInstance().setMoney(Player.getInstance().getMaxCash());
			CityMapsV2Activity.mActivity.RefreshDataPlayer();
		}
		super.finish();

	}

}
