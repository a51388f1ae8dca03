/*
 * Shows and drives the investment panel for one gang building of type mansion, bank or casino.
 * setData(String) reads the building from BuildingManager and picks a state string from ownership,
 * level, activity, reach and funding. updateButtonInterface and updateUserControls then switch
 * layouts and buttons to match that state. Confirmed button presses start async tasks, and their
 * callbacks update the local totals and the Player singleton before redrawing. While a
 * construction countdown is shown, a Timer ticking once a second lowers remainingTime and posts
 * the countdown text to the UI thread; it is stopped before every rebuild and in onDetach.
 */
package com.dornezo.batiments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dornezo.DorneZoApplication;
import com.dornezo.ConstantsManager;
import com.dornezo.JSONParser;
import com.dornezo.MainActivity;
import com.dornezo.Player;
import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.gang.OneGangActivity;
import com.dornezo.irishguy.IrishManager;
import com.dornezo.map.LastAchievementOnMap;
import com.dornezo.tasks.InvestGangBuildingAsyncTask;
import com.dornezo.tasks.JSonURL;
import com.dornezo.tasks.PurchaseRefillAsyncTask;
import com.dornezo.tasks.PurchaseSpecialDeliveryAsyncTask;
import com.dornezo.tasks.SpeedUpGangBuildingAsyncTask;
import com.dornezo.typesCD.IrishGuyCd;
import com.dornezo.ui.views.ProgressionGangView;
import com.dornezo.ui.widget.ToastCd;
import com.dornezo.utils.MapUtilsV2;
import com.dornezo.utils.SquareUtilsV2;
import com.google.android.libraries.maps.model.LatLng;
import com.lanretro.dornezo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * The fragment registers itself as the listener of the progression view and of each purchase or
 * investment task. Every task result therefore arrives through one of the callback methods below,
 * which mutate the same shared fields (state, totals, timer).
 */
public class InvestGangBatiment extends Fragment implements ProgressionGangView.ProgressGangViewObserver, InvestGangBuildingAsyncTask.InvestGangBuildingInterface, SpeedUpGangBuildingAsyncTask.SpeedUpGangBuildingInterface, PurchaseRefillAsyncTask.PurchaseRefillInterface, PurchaseSpecialDeliveryAsyncTask.PurchaseSpecialDeliveryInterface {

	/**
	 * Three progression drawables (disabled, ingots, dollars) are loaded from the application
	 * resources in onCreateView.
	 */
	Drawable draw_disabled = null;
	Drawable draw_gold = null;
	Drawable draw_blue = null;
	/**
	 * The timer is created only when it is null and is always cancelled, purged and set back to
	 * null together with task. The null check in the update methods relies on that pairing to
	 * decide whether a new one-second countdown must be started.
	 */
	private Timer timer;

	// --------------------------------------------------------------------------------------------------------
	// initialisation
	// --------------------------------------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because a fragment must return an unattached view and let the
		// fragment manager add it to the container.
		View tView = inflater.inflate(R.layout.fragment_invest_gang_batiment, container, false);
		draw_disabled = getActivity().getApplicationContext().getResources().getDrawable(R.drawable.layer_progression_building_gang_disabled);
		draw_gold = getActivity().getApplicationContext().getResources().getDrawable(R.drawable.layer_progression_building_gang_ingots);
		draw_blue = getActivity().getApplicationContext().getResources().getDrawable(R.drawable.layer_progression_building_gang_dollars);

		// initCreatedView must run first: initUserControls dereferences every view field it binds,
		// and they are null before that.
		initCreatedView(tView);
		initUserControls();

		// Every section starts hidden. Nothing becomes visible until setData chooses a state and
		// the matching updateUserControls branch shows its own layouts.
		layout_detailFound.setVisibility(View.GONE);
		RelativeLayoutSeekBar.setVisibility(View.GONE);
		layout_playerMoney.setVisibility(View.GONE);
		layout_speedup_global.setVisibility(View.GONE);
		btn_investment.setVisibility(View.GONE);
		progressBarBuildingInvestment.setVisibility(View.GONE);
		txt_playerInvestmentProgress.setVisibility(View.GONE);
		layout_nbInvestors.setVisibility(View.GONE);
		layout_playerIngots.setVisibility(View.GONE);

		return tView;
	}

	/**
	 * Binds every view field used by the fragment to its widget in the inflated layout. There is
	 * no logic here, but a missing id would leave a field null and fail later in the update
	 * methods.
	 */
	private void initCreatedView(View pView) {
		// Title labels
		txt_foundedValueLabel = (TextView) pView.findViewById(R.id.txt_foundedValueLabel);
		txt_playerfoundLabel = (TextView) pView.findViewById(R.id.txt_playerfoundLabel);

		// Progression view
		progressBarBuildingInvestment = (ProgressionGangView) pView.findViewById(R.id.progressBarBuildingInvestment);

		// seekBar
		seekBar_Investment = (SeekBar) pView.findViewById(R.id.seekBarfinancement);

		txt_playerInvestmentProgress = (TextView) pView.findViewById(R.id.txt_completion_nextlevel_value);

		// Player money view
		txt_playerMoney = (TextView) pView.findViewById(R.id.txt_playerCurrentMoney);
		txt_playerMaxMoney = (TextView) pView.findViewById(R.id.txt_playerTotalMoney);
		txt_viewPlayerIngots = (TextView) pView.findViewById(R.id.txt_viewPlayerIngots);

		// number of investor on gang building
		layout_nbInvestors = (LinearLayout) pView.findViewById(R.id.layout_nbInvestors);
		txt_currentInvestors = (TextView) pView.findViewById(R.id.txt_currentInvestors);
		txt_maxInvestors = (TextView) pView.findViewById(R.id.txt_maxInvestors);

		// Action button
		btn_investment = (Button) pView.findViewById(R.id.btn_foundBuilding);
		btn_speedup1 = (Button) pView.findViewById(R.id.btn_speedup1);
		btn_speedup2 = (Button) pView.findViewById(R.id.btn_speedup2);

		// Layouts
		layout_detailFound = (RelativeLayout) pView.findViewById(R.id.layout_detailFound);
		RelativeLayoutSeekBar = (RelativeLayout) pView.findViewById(R.id.RelativeLayoutSeekBar);
		layout_playerMoney = (LinearLayout) pView.findViewById(R.id.layout_playerMoney);
		layout_playerIngots = (LinearLayout) pView.findViewById(R.id.layout_playerIngots);
		layout_speedup_global = (LinearLayout) pView.findViewById(R.id.layout_speedup_global);

	}

	/**
	 * Installs the labels and listeners once per created view. The seek bar and all three buttons
	 * start disabled, and only setData or updateButtonInterface enable them after a state is
	 * known.
	 */
	private void initUserControls() {
		// Title labels
		txt_foundedValueLabel.setText(getActivity().getResources().getString(R.string.gang_building_financer)+":");
		txt_playerfoundLabel.setText(getActivity().getResources().getString(R.string.total)+":");

		// This shows the ingot count only as it stands at creation time. The ingot-showing states
		// later rewrite it from Player again.
		txt_viewPlayerIngots.setText(""+Player.getInstance().getIngots());
		// Progression view
		progressBarBuildingInvestment.setObserver(this);

		// Player investment seekBar view
		seekBar_Investment.setEnabled(false);
		seekBar_Investment.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				currentInvestment = seekBar_Investment.getProgress();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Clamps the chosen amount in a fixed order: first to the gang's remaining allowance,
			// then to the player's cash, then raised to the minimum when both of those allow it.
			// Example: allowed 10000, gang total 9000, progress 1500 gives 1000. With a remaining
			// 1000, money 800 and progress 900, it gives 800. With a minimum of 200, progress 50,
			// money 800 and a remaining 1000, it gives 200.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				currentInvestment = seekBar_Investment.getProgress();
				if (currentInvestment > (totalGangInvestmentAllowed - totalGangInvestment)) {
					currentInvestment = (totalGangInvestmentAllowed - totalGangInvestment);
					// Calling setProgress from inside onProgressChanged re-enters this listener.
					// The second pass finds the value already in range and only refreshes the
					// label.
					seekBar_Investment.setProgress(currentInvestment);
				}
				else if (currentInvestment > Player.getInstance().getMoney()){
					currentInvestment = Player.getInstance().getMoney();
					seekBar_Investment.setProgress(currentInvestment);
				}
				else if (currentInvestment < MIN_INVESTMENT_ALLOWED && MIN_INVESTMENT_ALLOWED <= Player.getInstance().getMoney()
						&& MIN_INVESTMENT_ALLOWED <= (totalGangInvestmentAllowed - totalGangInvestment)) {
					currentInvestment = MIN_INVESTMENT_ALLOWED;
					seekBar_Investment.setProgress(currentInvestment);
				}

				// The label is rewritten on every change, including the corrected value after a
				// clamp.
				txt_foundedValueLabel.setText(getActivity().getResources().getString(R.string.gang_building_financer) + ": " + currentInvestment + "$");
			}
		});

		// Button action
		btn_investment.setEnabled(false);
		btn_investment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In the toofar state the main button buys a special delivery instead of
				// investing. Its price in ingots comes from the specialDelivery constants.
				if (state.equals("toofar")) {
					if (Player.getInstance().getIngots() >= Integer.parseInt(ConstantsManager.getInstance().getValue("specialDelivery", "nblingots"))) {
						// The button is disabled while the confirmation is open, to prevent a
						// second purchase. Only the negative choice or the task's failure callback
						// re-enables it, and a success rebuilds the screen through setData.
						btn_investment.setEnabled(false);

						AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
						alertDialog.setTitle(getString(R.string.que_faire));
						alertDialog.setMessage(getString(R.string.vraiment_sur));
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.oui), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String mPackId = ConstantsManager.getInstance().getValue("specialDelivery", "id");
								String mNbIngots = ConstantsManager.getInstance().getValue("specialDelivery", "nblingots");

								// The task receives the application context and reports back
								// through onBuySpecialDeliverySucced or
								// onBuySpecialDeliveryNoSucced.
								PurchaseSpecialDeliveryAsyncTask mPurchaseRefillAsyncTask = new PurchaseSpecialDeliveryAsyncTask(getActivity().getApplicationContext());
								mPurchaseRefillAsyncTask.setListener(InvestGangBatiment.this);
								mPurchaseRefillAsyncTask.execute(mPackId, mNbIngots);
							}
						});
						alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.non), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								btn_investment.setEnabled(true);
							}
						});
						alertDialog.show();
					} else {
						ToastCd.makeText(getActivity().getBaseContext(), getString(R.string.need_more_ingots, Player.getInstance().getIngots()), Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
					}
				}
				else {
					// In initial-invest mode no task is started. onInvestDone applies
					// currentInvestment to the local totals and notifies the observer directly.
					if (!isInitialInvest) {
						// isRefillInvest is set by updateUserControlsForDollars once the player's
						// daily total equals the daily cap. In that case the button sells a refill
						// for ingots instead of investing dollars.
						if (!isRefillInvest) {
							// A zero amount does nothing and leaves the button enabled.
							if (currentInvestment > 0) {
								btn_investment.setEnabled(false);
								// The button is disabled before this lookup. If the building is
								// missing, no task starts and the button stays disabled.
								if (BuildingManager.getInstance().getGangBuilding(buildingType) != null) {
									// The task calls onInvestDone or onInvestFail on this
									// fragment. onInvestFail re-enables the button.
									InvestGangBuildingAsyncTask mInvestGangBuildingAsyncTask = new InvestGangBuildingAsyncTask(getActivity().getApplicationContext(), buildingType, currentInvestment, InvestGangBatiment.this);
									mInvestGangBuildingAsyncTask.execute("" + BuildingManager.getInstance().getGangBuilding(buildingType).getId_building());
								}

							}
						} else {
							// The refill price comes from BuildingManager for the current building
							// type and is compared with the player's ingots before any dialog is
							// shown.
							if (Player.getInstance().getIngots() >= BuildingManager.getInstance().getRefillInvestCostValue(buildingType)) {
								btn_investment.setEnabled(false);

								AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
								alertDialog.setTitle(getString(R.string.que_faire));
								alertDialog.setMessage(getString(R.string.vraiment_sur));
								alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.oui), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										String mPackId;
										// The pack id depends on the building type: mansion and
										// any unmatched type use pack index 0, bank uses 3 and
										// casino uses 2.
										if (buildingType.equals("mansion")) {
											mPackId = ConstantsManager.getInstance().getValue("buildingSpeedUpPack" + 0, "id");
										} else if (buildingType.equals("bank")) {
											mPackId = ConstantsManager.getInstance().getValue("buildingSpeedUpPack" + 3, "id");
										} else if (buildingType.equals("casino")) {
											mPackId = ConstantsManager.getInstance().getValue("buildingSpeedUpPack" + 2, "id");
										} else {
											mPackId = ConstantsManager.getInstance().getValue("buildingSpeedUpPack" + 0, "id");
										}

										// The price is passed to the task as a string, together
										// with the pack id.
										String mNbIngots = "" + BuildingManager.getInstance().getRefillInvestCostValue(buildingType);

										PurchaseRefillAsyncTask mPurchaseRefillAsyncTask = new PurchaseRefillAsyncTask(getActivity().getApplicationContext());
										mPurchaseRefillAsyncTask.setListener(InvestGangBatiment.this);
										mPurchaseRefillAsyncTask.execute(mPackId, mNbIngots);
									}
								});
								alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.non), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										btn_investment.setEnabled(true);
									}
								});
								alertDialog.show();
							}
							else {
								ToastCd.makeText(getActivity().getBaseContext(), getString(R.string.need_more_ingots, Player.getInstance().getIngots()), Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
							}
						}
					} else {
						onInvestDone();
					}
				}
			}
		});

		// Html.fromHtml turns the BR tag into a line break, so the button shows the buy label
		// above the ingot price of the buildingSpeedUpPack1 constant.
		btn_speedup1.setText(Html.fromHtml(getActivity().getString(R.string.acheter) + "<BR /> (" + ConstantsManager.getInstance().getValue("buildingSpeedUpPack1", "nblingots") + " " + getActivity().getString(R.string.profil_gold) + ")"));
		btn_speedup1.setEnabled(false);
		btn_speedup1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The price is read again at click time, so it always matches the current
				// constants rather than the text set when the view was created.
				int mPrice = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingSpeedUpPack1", "nblingots"));
				if (Player.getInstance().getIngots() >= mPrice) {
					// Both speed-up buttons are disabled while the dialog is open. The negative
					// choice and onSpeedUpFail re-enable both of them.
					btn_speedup1.setEnabled(false);
					btn_speedup2.setEnabled(false);

					AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
					alertDialog.setTitle(getString(R.string.que_faire));
					alertDialog.setMessage(getString(R.string.vraiment_sur));
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.oui), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The countdown is stopped before the request. Because timer becomes
							// null, the later updateUserControlsForIngots call in onSpeedUpDone
							// starts a fresh timer from the new remaining time.
							if (task != null) {
								task.cancel();
								task = null;
							}
							if (timer != null) {
								timer.cancel();
								timer.purge();
								timer = null;
							}
							if (BuildingManager.getInstance().getGangBuilding(buildingType) != null) {
								// The value 1 passed here and 24 in the other listener select
								// which speed-up is requested. The price is passed so that the
								// callback can deduct it.
								SpeedUpGangBuildingAsyncTask mSpeedUpGangBuildingAsyncTask = new SpeedUpGangBuildingAsyncTask(getActivity().getApplicationContext(), buildingType, 1, mPrice, InvestGangBatiment.this);
								mSpeedUpGangBuildingAsyncTask.execute("" + BuildingManager.getInstance().getGangBuilding(buildingType).getId_building());
							}
						}
					});
					alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.non), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							btn_speedup1.setEnabled(true);
							btn_speedup2.setEnabled(true);
						}
					});
					alertDialog.show();
				} else {
					ToastCd.makeText(getActivity().getBaseContext(), getString(R.string.need_more_ingots, Player.getInstance().getIngots()), Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
				}
			}
		});

		// Same layout as the first speed-up button, using the buildingSpeedUpPack24 constants.
		btn_speedup2.setText(Html.fromHtml(getActivity().getString(R.string.acheter) + "<BR /> (" + ConstantsManager.getInstance().getValue("buildingSpeedUpPack24", "nblingots") + " " + getActivity().getString(R.string.profil_gold) + ")"));
		btn_speedup2.setEnabled(false);
		btn_speedup2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int mPrice = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingSpeedUpPack24", "nblingots"));
				if (Player.getInstance().getIngots() >= mPrice) {
					btn_speedup1.setEnabled(false);
					btn_speedup2.setEnabled(false);

					AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
					alertDialog.setTitle(getString(R.string.que_faire));
					alertDialog.setMessage(getString(R.string.vraiment_sur));
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.oui), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (task != null) {
								task.cancel();
								task = null;
							}
							if (timer != null) {
								timer.cancel();
								timer.purge();
								timer = null;
							}
							if (BuildingManager.getInstance().getGangBuilding(buildingType) != null) {
								SpeedUpGangBuildingAsyncTask mSpeedUpGangBuildingAsyncTask = new SpeedUpGangBuildingAsyncTask(getActivity().getApplicationContext(), buildingType, 24, mPrice, InvestGangBatiment.this);
								mSpeedUpGangBuildingAsyncTask.execute("" + BuildingManager.getInstance().getGangBuilding(buildingType).getId_building());
							}
						}
					});
					alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.non), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							btn_speedup1.setEnabled(true);
							btn_speedup2.setEnabled(true);
						}
					});
					alertDialog.show();
				} else {
					ToastCd.makeText(getActivity().getBaseContext(), getString(R.string.need_more_ingots, Player.getInstance().getIngots()), Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
				}
			}
		});
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * Prepares the panel for funding a new building at level 0. totalGangInvestmentAllowed is
	 * taken from the level-0 invest constant of the type. buildingType must already be set,
	 * because it selects that constant. The state becomes investforconstruction, which uses the
	 * dollar layout.
	 */
	public void setData(int pMinInvestment) {
		MIN_INVESTMENT_ALLOWED = pMinInvestment;
		totalGangInvestment = 0;
		if (buildingType.equals("mansion")) {
			totalGangInvestmentAllowed = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingLevelUp0", "invest"));
		} else if (buildingType.equals("bank")) {
			totalGangInvestmentAllowed = Integer.parseInt(ConstantsManager.getInstance().getValue("bankLevelUp0", "invest"));
		} else {
			totalGangInvestmentAllowed = Integer.parseInt(ConstantsManager.getInstance().getValue("casinoLevelUp0", "invest"));
		}
		// maxInvestPerDay is the daily cap per player. maxPlayerInvestment starts at that cap and
		// initPlayerFinance then lowers it to the gang's remaining allowance.
		MAX_INVESTMENT_ALLOWED =  Integer.parseInt(ConstantsManager.getInstance().getValue("buildingGeneralconst", "maxInvestPerDay"));
		maxPlayerInvestment = MAX_INVESTMENT_ALLOWED;
		state = "investforconstruction";
		initPlayerFinance();
		updateUserControls();
		// Unlike setData(String), this enables the controls directly and does not go through
		// updateButtonInterface.
		seekBar_Investment.setEnabled(true);
		btn_investment.setEnabled(true);

	}

	/**
	 * Main entry point: it rebuilds the whole panel for a building type. testProximity and the
	 * special delivery success callback also call it to refresh after a change.
	 */
	public void setData(String pBuildingType) {
		buildingType = pBuildingType;

		// Any running countdown is cleared first, so that the ingot and too-far branches can start
		// a new timer based on freshly read dates.
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}

		// With no building of this type, every section is hidden and the method returns. state and
		// the totals keep their previous values.
		if (BuildingManager.getInstance().getGangBuilding(pBuildingType) == null) {
			Log.e("InvestGangBatiman", " 1  ");
			layout_detailFound.setVisibility(View.GONE);
			RelativeLayoutSeekBar.setVisibility(View.GONE);
			layout_playerMoney.setVisibility(View.GONE);
			layout_speedup_global.setVisibility(View.GONE);
			btn_investment.setVisibility(View.GONE);
			progressBarBuildingInvestment.setVisibility(View.GONE);
			txt_playerInvestmentProgress.setVisibility(View.GONE);
			layout_nbInvestors.setVisibility(View.GONE);
			return;
		}

		// A bank is shown to every player. The other types are shown only when the building's gang
		// id matches the player's gang.
		if (pBuildingType.equals("bank") || BuildingManager.getInstance().getGangBuilding(pBuildingType).getId_gang() == Player.getInstance().getGangId()) {
			Log.e("InvestGangBatiman", " 3  ");

			totalPlayerInvestment = (int) BuildingManager.getInstance().getGangBuilding(pBuildingType).getDailyInvest();
			totalGangInvestment = BuildingManager.getInstance().getGangBuilding(pBuildingType).getCurrentinvestissement();
			totalGangInvestmentAllowed = BuildingManager.getInstance().getGangBuilding(pBuildingType).getMaxinvestissement();

			// mLvlGang is the gang level required at the building's current level, read from a
			// constant keyed by type and level, for example buildingLevelUp3 for a mansion at
			// level 3.
			int mLvlGang = 0 ;
			MAX_INVESTMENT_ALLOWED =  Integer.parseInt(ConstantsManager.getInstance().getValue("buildingGeneralconst", "maxInvestPerDay"));
			maxPlayerInvestment = MAX_INVESTMENT_ALLOWED;
			if (pBuildingType.equals("mansion")) {
				mLvlGang = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingLevelUp" +BuildingManager.getInstance().getGangBuilding(pBuildingType).getCurrentlevel() , "ganglvl"));
			}
			else if (pBuildingType.equals("bank")) {
				mLvlGang = Integer.parseInt(ConstantsManager.getInstance().getValue("bankLevelUp" +BuildingManager.getInstance().getGangBuilding(pBuildingType).getCurrentlevel() , "ganglvl"));
			}
			else {
				mLvlGang = Integer.parseInt(ConstantsManager.getInstance().getValue("casinoLevelUp" +BuildingManager.getInstance().getGangBuilding(pBuildingType).getCurrentlevel() , "ganglvl"));
			}


			// The first matching branch wins. A fully funded bank goes straight to speedup, and a
			// bank at level 0 goes to invest, before the level, activity and reach checks.
			// Example: an active mansion needing gang level 5, with the player's gang at 4 and the
			// player out of reach, ends in nolevel, not toofar.
			if (pBuildingType.equals("bank") && totalGangInvestmentAllowed <= totalGangInvestment) {
				state = "speedup";
			} else if (pBuildingType.equals("bank") && BuildingManager.getInstance().getGangBuilding(pBuildingType).getCurrentlevel() == 0) {
				state = "invest";
				Log.e("updateUserControls", " k  6");
			} else if (BuildingManager.getInstance().getGangBuilding(pBuildingType).getCurrentlevel() == 15) {
				state = "higherlevel";
				Log.e("updateUserControls", " k  1");
			} else if (!BuildingManager.getInstance().getGangBuilding(pBuildingType).isActive()) {
				state = "inactive";
				Log.e("updateUserControls", " k  2");
			} else if (mLvlGang > Player.getInstance().getGangLevel()) {
				state = "nolevel";
				Log.e("updateUserControls", " k  3");
			} else if (!BuildingManager.getInstance().HasSpecialDelivery() && !SquareUtilsV2.isReachable(Player.getInstance().getRadius(),
					MapUtilsV2.getAreaHeight(BuildingManager.getInstance().getGangBuilding(pBuildingType).getLatitude()),
					new LatLng(BuildingManager.getInstance().getGangBuilding(pBuildingType).getLatitude() / 1000000.0, BuildingManager.getInstance().getGangBuilding(pBuildingType).getLongitude() / 1000000.0),
					Player.getInstance().getLatPos(), Player.getInstance().getLongPos())) {
				state = "toofar";
				Log.e("updateUserControls", " k  4");
			} else if (totalGangInvestmentAllowed <= totalGangInvestment) {
				state = "speedup";
				Log.e("updateUserControls", " k  5");
			} else {
				state = "invest";
				Log.e("updateUserControls", " k  8");
			}
			Log.e("updateUserControls", "" + mLvlGang + " k  " + BuildingManager.getInstance().getGangBuilding(pBuildingType).getCurrentlevel()+" l "+state);
			// Buttons are set before the layouts. Later calls to updateUserControls can still
			// change them; for example, the nolevel layout disables the main button again.
			updateButtonInterface();
			// playerProximity is updated only when both stored coordinates are above 0. Otherwise
			// it keeps its previous value, which testProximity uses for comparison.
			if (BuildingManager.getInstance().getGangBuilding(pBuildingType).getLatitude() > 0 && BuildingManager.getInstance().getGangBuilding(pBuildingType).getLongitude() > 0 && !SquareUtilsV2.isReachable(Player.getInstance().getRadius(),
					MapUtilsV2.getAreaHeight(BuildingManager.getInstance().getGangBuilding(pBuildingType).getLatitude()),
					new LatLng( BuildingManager.getInstance().getGangBuilding(pBuildingType).getLatitude() / 1000000.0, BuildingManager.getInstance().getGangBuilding(pBuildingType).getLongitude() / 1000000.0),
					Player.getInstance().getLatPos(), Player.getInstance().getLongPos())) {
				playerProximity = false;
			} else if (BuildingManager.getInstance().getGangBuilding(pBuildingType).getLatitude() > 0 && BuildingManager.getInstance().getGangBuilding(pBuildingType).getLongitude() > 0) {
				playerProximity = true;
			}

			// totalTime is the level's duration multiplied by 3600, so a duration of 2 gives 7200.
			// This matches the countdown, which removes 1 from remainingTime each second.
			if (pBuildingType.equals("mansion")) {
				totalTime = Long.parseLong(ConstantsManager.getInstance().getValue("buildingLevelUp" + BuildingManager.getInstance().getGangBuilding(pBuildingType).getCurrentlevel(), "duration"));
				totalTime = totalTime * 3600;
			} else if (pBuildingType.equals("bank")) {
				totalTime = Long.parseLong(ConstantsManager.getInstance().getValue("bankLevelUp" + BuildingManager.getInstance().getGangBuilding(pBuildingType).getCurrentlevel(), "duration"));
				totalTime = totalTime * 3600;
			} else {
				totalTime = Long.parseLong(ConstantsManager.getInstance().getValue("casinoLevelUp" + BuildingManager.getInstance().getGangBuilding(pBuildingType).getCurrentlevel(), "duration"));
				totalTime = totalTime * 3600;
			}

			// An investor count below 0 hides the investor row instead of showing it.
			if (BuildingManager.getInstance().getGangBuilding(pBuildingType).getNbInvestors() > -1) {
				txt_currentInvestors.setText("" + BuildingManager.getInstance().getGangBuilding(pBuildingType).getNbInvestors());
				// The member limit is maxGangMembers plus the bonusmember constant for the
				// building's current level. For example, 20 plus 5 shows " / 25".
				final int totalmembers = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingGeneralconst", "maxGangMembers"))
						+ (BuildingManager.getInstance().getGangBuilding(pBuildingType) != null ? (pBuildingType.equals("mansion") ? Integer.parseInt(ConstantsManager.getInstance().getValue("buildingLevelUp" + BuildingManager.getInstance().getGangBuilding(pBuildingType).getCurrentlevel(), "bonusmember"))
						: (pBuildingType.equals("bank") ? Integer.parseInt(ConstantsManager.getInstance().getValue("bankLevelUp" + BuildingManager.getInstance().getGangBuilding(pBuildingType).getCurrentlevel(), "bonusmember"))
						: Integer.parseInt(ConstantsManager.getInstance().getValue("casinoLevelUp" + BuildingManager.getInstance().getGangBuilding(pBuildingType).getCurrentlevel(), "bonusmember")))) : 0);
				txt_maxInvestors.setText(" / " + totalmembers);

				// When the player may not invest in this building, all three click listeners are
				// replaced by a toast that states the member limit.
				if (!BuildingManager.getInstance().getGangBuilding(pBuildingType).isSelfCanInvest()) {
					btn_investment.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ToastCd.makeText(getActivity().getBaseContext(), getString(R.string.gang_malus_info2, "" + totalmembers), Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
						}
					});

					btn_speedup1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ToastCd.makeText(getActivity().getBaseContext(), getString(R.string.gang_malus_info2, "" + totalmembers), Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
						}
					});

					btn_speedup2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ToastCd.makeText(getActivity().getBaseContext(), getString(R.string.gang_malus_info2, "" + totalmembers), Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
						}
					});
				}

			} else {
				layout_nbInvestors.setVisibility(View.GONE);
			}

			// The player's cap must be reduced to the gang's remaining allowance before
			// updateUserControls sizes the seek bar.
			initPlayerFinance();
			updateUserControls();
			seekBar_Investment.setEnabled(true);
		} else {
			Log.e("InvestGangBatiman", " 2  ");
			layout_detailFound.setVisibility(View.GONE);
			RelativeLayoutSeekBar.setVisibility(View.GONE);
			layout_playerMoney.setVisibility(View.GONE);
			layout_speedup_global.setVisibility(View.GONE);
			btn_investment.setVisibility(View.GONE);
			progressBarBuildingInvestment.setVisibility(View.GONE);
			txt_playerInvestmentProgress.setVisibility(View.GONE);
			layout_nbInvestors.setVisibility(View.GONE);
		}
	}

	/**
	 * Lowers the player's cap to what the gang can still take. Example: cap 5000, allowed 10000,
	 * gang total 8000 gives 2000.
	 */
	private void initPlayerFinance() {
		if (maxPlayerInvestment > (totalGangInvestmentAllowed - totalGangInvestment)) {
			maxPlayerInvestment = (totalGangInvestmentAllowed - totalGangInvestment);
		}
	}

	/**
	 * Switches the layout for the current state; investforconstruction shares the dollar layout,
	 * and an unknown state leaves the layout as it was. The recruit check runs last so that it
	 * hides the input sections whatever the state chose.
	 */
	private void updateUserControls() {
		if (state.equals("invest")) {
			updateUserControlsForDollars();
		} else if (state.equals("nolevel")) {
			updateUserControlsForNotEnoughLevel();
		} else if (state.equals("toofar")) {
			updateUserControlsForTooFar();
		} else if (state.equals("speedup")) {
			updateUserControlsForIngots();
		} else if (state.equals("higherlevel")) {
			updateUserControlsMaxLevel();
		} else if (state.equals("inactive")) {
			updateUserControlsForInactiveBuilding();
		} else if (state.equals("investforconstruction")) {
			updateUserControlsForDollars();
		}

		if(Player.getInstance().isRecruit())
		{
			updateUserControlsForRecruit();
		}

	}

	/**
	 * Sets which of the three buttons can be pressed in each state. Recruits get all three
	 * disabled at the end, overriding the state.
	 */
	private void updateButtonInterface(){
		if (state.equals("invest")) {
			btn_investment.setEnabled(true);
			btn_speedup1.setEnabled(false);
			btn_speedup2.setEnabled(false);
		} else if (state.equals("nolevel")) {
			btn_investment.setEnabled(false);
			btn_speedup1.setEnabled(false);
			btn_speedup2.setEnabled(false);
		} else if (state.equals("toofar")) {
			btn_investment.setEnabled(true);
			btn_speedup1.setEnabled(false);
			btn_speedup2.setEnabled(false);
		} else if (state.equals("speedup")) {
			btn_investment.setEnabled(false);
			btn_speedup1.setEnabled(true);
			btn_speedup2.setEnabled(true);
		} else if (state.equals("higherlevel")) {
			btn_investment.setEnabled(false);
			btn_speedup1.setEnabled(false);
			btn_speedup2.setEnabled(false);
		} else if (state.equals("inactive")) {
			// An inactive building's main button is pressable only for the banker, who is the only
			// player given an action there.
			if(Player.getInstance().getIsBanker()) {
				btn_investment.setEnabled(true);
			}
			else {
				btn_investment.setEnabled(false);
			}
			btn_speedup1.setEnabled(false);
			btn_speedup2.setEnabled(false);
		} else if (state.equals("investforconstruction")) {
			btn_investment.setEnabled(true);
			btn_speedup1.setEnabled(false);
			btn_speedup2.setEnabled(false);
		}

		if(Player.getInstance().isRecruit())
		{
			btn_investment.setEnabled(false);
			btn_speedup1.setEnabled(false);
			btn_speedup2.setEnabled(false);
		}
	}

	/**
	 * Dollar-investment layout: seek bar, cash and the funding progress bar are visible, and the
	 * speed-up row is hidden.
	 */
	private void updateUserControlsForDollars() {
		layout_detailFound.setVisibility(View.VISIBLE);
		RelativeLayoutSeekBar.setVisibility(View.VISIBLE);
		layout_playerMoney.setVisibility(View.VISIBLE);
		btn_investment.setVisibility(View.VISIBLE);
		layout_speedup_global.setVisibility(View.GONE);
		progressBarBuildingInvestment.setVisibility(View.VISIBLE);
		txt_playerInvestmentProgress.setVisibility(View.VISIBLE);
		layout_nbInvestors.setVisibility(View.VISIBLE);

		btn_investment.setText(getString(R.string.gang_building_financer));

		// A drawable fresh from resources has no bounds, so the old bounds are copied first and
		// applied to the new drawable to keep it in the same rectangle.
		Rect bounds = progressBarBuildingInvestment.getProgressDrawable().copyBounds();
		progressBarBuildingInvestment.setProgressDrawable(getActivity().getApplicationContext().getResources().getDrawable(R.drawable.layer_progression_building_gang_dollars));
		progressBarBuildingInvestment.getProgressDrawable().setBounds(bounds);

		bounds = progressBarBuildingInvestment.getProgressDrawable().copyBounds();
		progressBarBuildingInvestment.setProgressDrawable(getActivity().getApplicationContext().getResources().getDrawable(R.drawable.layer_progression_building_gang_dollars));
		progressBarBuildingInvestment.getProgressDrawable().setBounds(bounds);

		// Shows gang funding as "total$/allowed$", and the player's daily total against the daily
		// cap.
		txt_playerInvestmentProgress.setText(totalGangInvestment + "$/" + totalGangInvestmentAllowed + "$");
		txt_playerfoundLabel.setText(getActivity().getResources().getString(R.string.total)+": "+totalPlayerInvestment + "$/" + MAX_INVESTMENT_ALLOWED+"$");
		txt_foundedValueLabel.setText(getActivity().getResources().getString(R.string.gang_building_financer)+": "+currentInvestment+"$");

		progressBarBuildingInvestment.setHasDelay(false);
		progressBarBuildingInvestment.setAnimate(true);
		progressBarBuildingInvestment.setMax(totalGangInvestmentAllowed);
		progressBarBuildingInvestment.setProgress(totalGangInvestment);

		// The seek bar range is the player's unused daily allowance, for example a cap of 5000
		// with 3000 invested gives 2000. setProgress then runs the clamping listener.
		seekBar_Investment.setMax(MAX_INVESTMENT_ALLOWED - totalPlayerInvestment);
		seekBar_Investment.setProgress(MIN_INVESTMENT_ALLOWED);
		txt_playerMoney.setText("" + Player.getInstance().getMoney());
		txt_playerMaxMoney.setText("(" + Player.getInstance().getMaxCash() + ")");

		// Refill mode starts only on exact equality with the daily cap. It swaps the button to an
		// ingot purchase and shows the ingot row.
		if (totalPlayerInvestment == MAX_INVESTMENT_ALLOWED) {
			btn_investment.setBackgroundResource(R.drawable.btnacheter);
			btn_investment.setTextColor(getResources().getColor(R.color.black));
			layout_playerIngots.setVisibility(View.VISIBLE);
			txt_viewPlayerIngots.setText(""+Player.getInstance().getIngots());
			btn_investment.setText(Html.fromHtml(getString(R.string.gang_building_invest_refill_inf) + "<BR /> (" + BuildingManager.getInstance().getRefillInvestCostValue(buildingType) + " " + getActivity().getString(R.string.profil_gold) + ")"));
			isRefillInvest = true;
		} else {
			btn_investment.setBackgroundResource(R.drawable.red_button);
			btn_investment.setTextColor(getResources().getColor(R.color.white));
			layout_playerIngots.setVisibility(View.GONE);
			btn_investment.setText(getActivity().getString(R.string.gang_building_financer));
			isRefillInvest = false;
		}
	}

	/**
	 * Speed-up layout for a funded building under construction: the ingot count and speed-up
	 * buttons are shown, and the progress bar measures time instead of money.
	 */
	private void updateUserControlsForIngots() {
		layout_detailFound.setVisibility(View.GONE);
		RelativeLayoutSeekBar.setVisibility(View.GONE);
		layout_playerMoney.setVisibility(View.GONE);
		layout_speedup_global.setVisibility(View.VISIBLE);
		btn_investment.setVisibility(View.GONE);
		progressBarBuildingInvestment.setVisibility(View.VISIBLE);
		txt_playerInvestmentProgress.setVisibility(View.VISIBLE);
		layout_nbInvestors.setVisibility(View.VISIBLE);

		layout_playerIngots.setVisibility(View.VISIBLE);
		txt_viewPlayerIngots.setText(""+Player.getInstance().getIngots());


		Rect bounds = progressBarBuildingInvestment.getProgressDrawable().copyBounds();
		progressBarBuildingInvestment.setProgressDrawable(getActivity().getApplicationContext().getResources().getDrawable(R.drawable.layer_progression_building_gang_ingots));
		progressBarBuildingInvestment.getProgressDrawable().setBounds(bounds);

		bounds = progressBarBuildingInvestment.getProgressDrawable().copyBounds();
		progressBarBuildingInvestment.setProgressDrawable(getActivity().getApplicationContext().getResources().getDrawable(R.drawable.layer_progression_building_gang_ingots));
		progressBarBuildingInvestment.getProgressDrawable().setBounds(bounds);

		// timeLeft is the end date minus the reception date, in seconds. When the begin and end
		// dates are equal, the remaining time is forced to 0.
		long timeLeft = (BuildingManager.getInstance().getGangBuilding(buildingType).getDateend().getTime() / 1000) - (BuildingManager.getInstance().getGangBuilding(buildingType).getDatereception().getTime() / 1000);
		setRemainingTime(BuildingManager.getInstance().getGangBuilding(buildingType).getDatebegin().getTime() == BuildingManager.getInstance().getGangBuilding(buildingType).getDateend().getTime() ? 0 : timeLeft);
		progressBarBuildingInvestment.setMax((int) totalTime);
		progressBarBuildingInvestment.setHasDelay(false);
		progressBarBuildingInvestment.setAnimate(true);
		// Progress is the elapsed time. Example: totalTime 7200 and remaining 1800 give 5400.
		progressBarBuildingInvestment.setProgress((int) (totalTime - getRemainingTime()));

		// A timer is started only if none exists, with no delay and a tick every 1000 ms, so
		// repeated redraws keep a single countdown.
		if (timer == null) {
			if (task != null) {
				task.cancel();
				task = null;
			}
			task = getTask();
			(timer = new Timer()).scheduleAtFixedRate(task, 0, 1000);
		}
	}

	/**
	 * Not-enough-level layout: the main button is greyed and shows the gang level required at the
	 * building's current level. For a bank the button is hidden even though its text is still set.
	 */
	private void updateUserControlsForNotEnoughLevel() {
		layout_detailFound.setVisibility(View.GONE);
		RelativeLayoutSeekBar.setVisibility(View.GONE);
		layout_playerMoney.setVisibility(View.GONE);
		layout_speedup_global.setVisibility(View.GONE);
		btn_investment.setVisibility(View.VISIBLE);
		progressBarBuildingInvestment.setVisibility(View.VISIBLE);
		txt_playerInvestmentProgress.setVisibility(View.VISIBLE);
		layout_nbInvestors.setVisibility(View.GONE);
		layout_playerIngots.setVisibility(View.GONE);

		// The button is disabled and only shows the required gang level.
		btn_investment.setEnabled(false);

		btn_investment.setTextColor(getResources().getColor(R.color.black));
		btn_investment.setBackgroundResource(R.drawable.button_bw);


		if (buildingType.equals("mansion")) {
			btn_investment.setVisibility(View.VISIBLE);
			btn_investment.setText(getActivity().getString(R.string.gang_building_enabled_at_level, Integer.parseInt(ConstantsManager.getInstance().getValue("buildingLevelUp" + BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentlevel(), "ganglvl"))));
		} else if (buildingType.equals("bank")) {
			btn_investment.setVisibility(View.GONE);
			btn_investment.setText(getActivity().getString(R.string.gang_building_enabled_at_level, Integer.parseInt(ConstantsManager.getInstance().getValue("bankLevelUp" + BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentlevel(), "ganglvl"))));
		} else {
			btn_investment.setVisibility(View.VISIBLE);
			btn_investment.setText(getActivity().getString(R.string.gang_building_enabled_at_level, Integer.parseInt(ConstantsManager.getInstance().getValue("casinoLevelUp" + BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentlevel(), "ganglvl"))));
		}



		Rect bounds = progressBarBuildingInvestment.getProgressDrawable().copyBounds();
		progressBarBuildingInvestment.setProgressDrawable(getActivity().getApplicationContext().getResources().getDrawable(R.drawable.layer_progression_building_gang_disabled));
		progressBarBuildingInvestment.getProgressDrawable().setBounds(bounds);
		progressBarBuildingInvestment.setMax(100);
		progressBarBuildingInvestment.setAnimate(true);
		txt_playerInvestmentProgress.setText(totalGangInvestment + "$/" + totalGangInvestmentAllowed + "$");
		progressBarBuildingInvestment.setMax(totalGangInvestmentAllowed);
		progressBarBuildingInvestment.setProgress(totalGangInvestment);
	}

	/**
	 * For a bank, the layout depends on whether a banker is assigned, whether the bank is placed
	 * and whether this player is the banker. Other types always use the generic inactive layout.
	 */
	private void updateUserControlsForInactiveBuilding() {
		if (buildingType.equals("bank")) {
			if (Player.getInstance().isBankerAssigned()) {
				if(BuildingManager.getInstance().getGangBuilding("bank").isBankPlaced())
				{
					inActiveBuildingBank();
				}
				else if( Player.getInstance().getIsBanker()) {
					btn_investment.setVisibility(View.VISIBLE);
					btn_investment.setText(R.string.inactive_bank);
				}
				else
				{
					btn_investment.setVisibility(View.GONE);
				}
			} else {
				layout_detailFound.setVisibility(View.GONE);
				RelativeLayoutSeekBar.setVisibility(View.GONE);
				layout_playerMoney.setVisibility(View.GONE);
				layout_speedup_global.setVisibility(View.GONE);
				btn_investment.setVisibility(View.VISIBLE);
				progressBarBuildingInvestment.setVisibility(View.GONE);
				txt_playerInvestmentProgress.setVisibility(View.GONE);
				layout_nbInvestors.setVisibility(View.GONE);
				layout_playerIngots.setVisibility(View.GONE);

				// Removing the listener makes the "no banker assigned" button do nothing when
				// tapped.
				btn_investment.setOnClickListener(null);
				btn_investment.setVisibility(View.VISIBLE);
				btn_investment.setTextColor(getResources().getColor(R.color.black));
				btn_investment.setBackgroundResource(R.drawable.button_bw);
				btn_investment.setText(getActivity().getString(R.string.no_banker_assigned));
			}
		} else {
			inActiveBuilding();
		}
	}

	/**
	 * Inactive placed bank. Only the banker sees the button, and it becomes active only when the
	 * player can build an HQ; a tap then runs JSONRequestSetQG.
	 */
	private void inActiveBuildingBank() {
		layout_detailFound.setVisibility(View.GONE);
		RelativeLayoutSeekBar.setVisibility(View.GONE);
		layout_playerMoney.setVisibility(View.GONE);
		layout_speedup_global.setVisibility(View.GONE);
		btn_investment.setVisibility(View.VISIBLE);
		progressBarBuildingInvestment.setVisibility(View.VISIBLE);
		txt_playerInvestmentProgress.setVisibility(View.VISIBLE);
		layout_nbInvestors.setVisibility(View.GONE);
		layout_playerIngots.setVisibility(View.GONE);
		if(Player.getInstance().getIsBanker())
		{
			btn_investment.setTextColor(getResources().getColor(R.color.black));
			btn_investment.setBackgroundResource(R.drawable.btnacheter);
			btn_investment.setText(getActivity().getString(R.string.gang_building_need_hq_to_active));
			if(Player.getInstance().getCanBuildQG()){
				btn_investment.setEnabled(true);
				btn_investment.setClickable(true);
				btn_investment.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								JSONRequestSetQG mSetQG = new JSONRequestSetQG();
								mSetQG.execute();
							}
						}
				);
			}
			else{
				btn_investment.setEnabled(false);
				btn_investment.setClickable(false);
				btn_investment.setBackgroundResource(R.drawable.button_bw);
			}

		}
		else {
			btn_investment.setVisibility(View.GONE);
		}

		Rect bounds = progressBarBuildingInvestment.getProgressDrawable().copyBounds();
		progressBarBuildingInvestment.setProgressDrawable(getActivity().getApplicationContext().getResources().getDrawable(R.drawable.layer_progression_building_gang_disabled));
		progressBarBuildingInvestment.getProgressDrawable().setBounds(bounds);
		progressBarBuildingInvestment.setMax(100);
		progressBarBuildingInvestment.setHasDelay(false);
		progressBarBuildingInvestment.setAnimate(true);
		// When the bank is fully funded, the remaining time is the end date minus the deactivation
		// date. No timer is started here, so the countdown text stays fixed.
		if (totalGangInvestmentAllowed <= totalGangInvestment) {
			if (buildingType.equals("mansion")) {
				totalTime = Long.parseLong(ConstantsManager.getInstance().getValue("buildingLevelUp" + BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentlevel(), "duration"));
				totalTime = totalTime * 3600;
			}
			if (buildingType.equals("bank")) {
				totalTime = Long.parseLong(ConstantsManager.getInstance().getValue("bankLevelUp" + BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentlevel(), "duration"));
				totalTime = totalTime * 3600;
			} else {
				totalTime = Long.parseLong(ConstantsManager.getInstance().getValue("casinoLevelUp" + BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentlevel(), "duration"));
				totalTime = totalTime * 3600;
			}
			long extendTime = (BuildingManager.getInstance().getGangBuilding(buildingType).getDateend().getTime() / 1000) - (BuildingManager.getInstance().getGangBuilding(buildingType).getDatedesactivation().getTime() / 1000);
			setRemainingTime(extendTime);
			progressBarBuildingInvestment.setProgress((int) (totalTime - getRemainingTime()));
			progressBarBuildingInvestment.setMax((int) totalTime);
			progressBarBuildingInvestment.setProgress((int) (totalTime - getRemainingTime()));
			txt_playerInvestmentProgress.setText(timeFormat(getRemainingTime()));
		} else {
			// When not fully funded, the bar shows money collected against money allowed.
			txt_playerInvestmentProgress.setText(totalGangInvestment + "$/" + totalGangInvestmentAllowed + "$");
			progressBarBuildingInvestment.setMax(totalGangInvestmentAllowed);
			progressBarBuildingInvestment.setProgress(totalGangInvestment);
		}


	}
	/**
	 * Inactive non-bank building: the button has no listener and only displays a message, while
	 * the progress bar shows either the frozen remaining time or the funding.
	 */
	private void inActiveBuilding() {
		layout_detailFound.setVisibility(View.GONE);
		RelativeLayoutSeekBar.setVisibility(View.GONE);
		layout_playerMoney.setVisibility(View.GONE);
		layout_speedup_global.setVisibility(View.GONE);
		btn_investment.setVisibility(View.VISIBLE);
		progressBarBuildingInvestment.setVisibility(View.VISIBLE);
		txt_playerInvestmentProgress.setVisibility(View.VISIBLE);
		layout_nbInvestors.setVisibility(View.GONE);
		layout_playerIngots.setVisibility(View.GONE);

		btn_investment.setOnClickListener(null);

		btn_investment.setTextColor(getResources().getColor(R.color.black));
		btn_investment.setBackgroundResource(R.drawable.button_bw);
		btn_investment.setText(getActivity().getString(R.string.gang_building_need_hq));
		Rect bounds = progressBarBuildingInvestment.getProgressDrawable().copyBounds();
		progressBarBuildingInvestment.setProgressDrawable(getActivity().getApplicationContext().getResources().getDrawable(R.drawable.layer_progression_building_gang_disabled));
		progressBarBuildingInvestment.getProgressDrawable().setBounds(bounds);
		progressBarBuildingInvestment.setMax(100);
		progressBarBuildingInvestment.setHasDelay(false);
		progressBarBuildingInvestment.setAnimate(true);
		if (totalGangInvestmentAllowed <= totalGangInvestment) {
			if (buildingType.equals("mansion")) {
				totalTime = Long.parseLong(ConstantsManager.getInstance().getValue("buildingLevelUp" + BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentlevel(), "duration"));
				totalTime = totalTime * 3600;
			} else if (buildingType.equals("bank")) {
				totalTime = Long.parseLong(ConstantsManager.getInstance().getValue("bankLevelUp" + BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentlevel(), "duration"));
				totalTime = totalTime * 3600;
			} else {
				totalTime = Long.parseLong(ConstantsManager.getInstance().getValue("casinoLevelUp" + BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentlevel(), "duration"));
				totalTime = totalTime * 3600;
			}
			long extendTime = (BuildingManager.getInstance().getGangBuilding(buildingType).getDateend().getTime() / 1000) - (BuildingManager.getInstance().getGangBuilding(buildingType).getDatedesactivation().getTime() / 1000);
			setRemainingTime(extendTime);
			progressBarBuildingInvestment.setProgress((int) (totalTime - getRemainingTime()));
			progressBarBuildingInvestment.setMax((int) totalTime);
			progressBarBuildingInvestment.setProgress((int) (totalTime - getRemainingTime()));
			txt_playerInvestmentProgress.setText(timeFormat(getRemainingTime()));
		} else {
			txt_playerInvestmentProgress.setText(totalGangInvestment + "$/" + totalGangInvestmentAllowed + "$");
			progressBarBuildingInvestment.setMax(totalGangInvestmentAllowed);
			progressBarBuildingInvestment.setProgress(totalGangInvestment);
		}


	}

	/**
	 * Too-far layout: the main button offers a special delivery priced in ingots, and it is
	 * pressable only when the building is active.
	 */
	private void updateUserControlsForTooFar() {
		layout_detailFound.setVisibility(View.GONE);
		RelativeLayoutSeekBar.setVisibility(View.GONE);
		layout_playerMoney.setVisibility(View.GONE);
		layout_speedup_global.setVisibility(View.GONE);
		btn_investment.setVisibility(View.VISIBLE);
		progressBarBuildingInvestment.setVisibility(View.VISIBLE);
		txt_playerInvestmentProgress.setVisibility(View.VISIBLE);
		layout_nbInvestors.setVisibility(View.GONE);
		layout_playerIngots.setVisibility(View.GONE);

		btn_investment.setTextColor(getResources().getColor(R.color.black));
		btn_investment.setBackgroundResource(R.drawable.btnacheter);
		btn_investment.setText(Html.fromHtml(getString(R.string.dpecial_delivery) + "<BR /> (" + ConstantsManager.getInstance().getValue("specialDelivery", "nblingots") + " " + getActivity().getString(R.string.profil_gold) + ")"));
		if (BuildingManager.getInstance().getGangBuilding(buildingType).isActive()) {
			btn_investment.setEnabled(true);
		} else {
			btn_investment.setEnabled(false);
		}
		Rect bounds = progressBarBuildingInvestment.getProgressDrawable().copyBounds();
		progressBarBuildingInvestment.setProgressDrawable(getActivity().getApplicationContext().getResources().getDrawable(R.drawable.layer_progression_building_gang_disabled));
		progressBarBuildingInvestment.getProgressDrawable().setBounds(bounds);
		progressBarBuildingInvestment.setMax(100);
		progressBarBuildingInvestment.setHasDelay(false);
		progressBarBuildingInvestment.setAnimate(true);
		if (totalGangInvestmentAllowed <= totalGangInvestment) {
			if (buildingType.equals("mansion")) {
				totalTime = Long.parseLong(ConstantsManager.getInstance().getValue("buildingLevelUp" + BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentlevel(), "duration"));
				totalTime = totalTime * 3600;
			} else if (buildingType.equals("bank")) {
				totalTime = Long.parseLong(ConstantsManager.getInstance().getValue("bankLevelUp" + BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentlevel(), "duration"));
				totalTime = totalTime * 3600;
			} else {
				totalTime = Long.parseLong(ConstantsManager.getInstance().getValue("casinoLevelUp" + BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentlevel(), "duration"));
				totalTime = totalTime * 3600;
			}

			// A funded building keeps counting down here. The timer ticks rewrite the text, so
			// this branch sets no text itself.
			long timeLeft = (BuildingManager.getInstance().getGangBuilding(buildingType).getDateend().getTime() / 1000) - (BuildingManager.getInstance().getGangBuilding(buildingType).getDatereception().getTime() / 1000);
			setRemainingTime(timeLeft);
			progressBarBuildingInvestment.setProgress((int) (totalTime - getRemainingTime()));
			progressBarBuildingInvestment.setMax((int) totalTime);

			if (timer == null) {
				if (task != null) {
					task.cancel();
					task = null;
				}
				task = getTask();
				(timer = new Timer()).scheduleAtFixedRate(task, 0, 1000);
			}
		}
		else {
			txt_playerInvestmentProgress.setText(totalGangInvestment + "$/" + totalGangInvestmentAllowed + "$");
			progressBarBuildingInvestment.setMax(totalGangInvestmentAllowed);
			progressBarBuildingInvestment.setProgress(totalGangInvestment);
		}

	}

	/**
	 * The max-level state hides every section of the panel.
	 */
	private void updateUserControlsMaxLevel() {
		layout_detailFound.setVisibility(View.GONE);
		RelativeLayoutSeekBar.setVisibility(View.GONE);
		layout_playerMoney.setVisibility(View.GONE);
		layout_speedup_global.setVisibility(View.GONE);
		btn_investment.setVisibility(View.GONE);
		progressBarBuildingInvestment.setVisibility(View.GONE);
		txt_playerInvestmentProgress.setVisibility(View.GONE);
		layout_nbInvestors.setVisibility(View.GONE);
		layout_playerIngots.setVisibility(View.GONE);
	}

	/**
	 * The recruit layout hides all input, but leaves the progress bar and its text as the state
	 * set them.
	 */
	private void updateUserControlsForRecruit() {
		layout_detailFound.setVisibility(View.GONE);
		RelativeLayoutSeekBar.setVisibility(View.GONE);
		layout_playerMoney.setVisibility(View.GONE);
		layout_speedup_global.setVisibility(View.GONE);
		btn_investment.setVisibility(View.GONE);
		layout_nbInvestors.setVisibility(View.GONE);
		layout_playerIngots.setVisibility(View.GONE);
	}

	/**
	 * Applies a successful investment to the player's side. The minimum drops to 0 so that later
	 * seek bar moves are not forced up to the original minimum.
	 */
	private void updatePlayerFinance() {
		MIN_INVESTMENT_ALLOWED = 0;
		totalPlayerInvestment += currentInvestment;

		// This runs before updateGangFinance, so the gang total is still the old one. Example: cap
		// 5000, invest 1000, allowed 10000, gang total 7000: 4000 exceeds 3000, so the cap becomes
		// 3000.
		if ((maxPlayerInvestment - currentInvestment) > (totalGangInvestmentAllowed - totalGangInvestment)) {
			maxPlayerInvestment = (totalGangInvestmentAllowed - totalGangInvestment);
		} else {
			maxPlayerInvestment = (maxPlayerInvestment - currentInvestment);
		}

		// Cash is deducted only in the local Player copy.
		Player.getInstance().setMoney(Player.getInstance().getMoney() - currentInvestment);
	}

	private void updateGangFinance() {
		totalGangInvestment += currentInvestment;
	}

	/**
	 * Must run after the observer and both finance updates, since all of them read
	 * currentInvestment.
	 */
	private void resetData() {
		currentInvestment = 0;
	}

	/**
	 * The observer is held weakly, so this fragment does not keep it alive.
	 */
	public void setObserver(InvestissorObserver pObserver) {
		observer = new WeakReference<>(pObserver);
	}

	// --------------------------------------------------------------------------------------------------------
	// timeFormat
	// --------------------------------------------------------------------------------------------------------

	public String timeFormat(long pCount) {
		// Formats a count of seconds as mm:ss, hh:mm:ss or days plus hh:mm:ss. It returns "00:00"
		// when detached, because getString needs an attached fragment, and for counts of 0 or
		// below.
		if(getActivity() == null){
			return "00:00";
		}
		if (pCount <= 0) {
			return "00:00";
		}

		// Example: 90061 gives 1 day, then 3661 left gives 1 hour, then 61 left gives 1 minute and
		// 1 second.
		int day = (int) (pCount / 3600 / 24);
		pCount -= (day * 60 * 60 * 24);
		int heures = (int) (pCount / 3600);
		pCount -= (heures * 60 * 60);
		int min = (int) (pCount / 60);
		pCount -= (min * 60);
		long sec = pCount;

		// Days and hours are dropped only when they are 0. For example 3599 gives "59:59", and
		// 90061 gives the day count, the days label, then "01:01:01".
		if (day == 0 && heures == 0) {
			return String.format("%02d", min) + ":" + String.format("%02d", sec);
		} else if (day == 0) {
			return String.format("%02d", heures) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec);
		} else {
			return String.valueOf(day) + getString(R.string.days)+" " + String.format("%02d", heures) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec);
		}

	}

	/**
	 * The task runs on the Timer thread. It decrements through the synchronized setter and posts
	 * the view updates through MainActivity.thisActivity, and it skips the update when that
	 * activity is null.
	 */
	private TimerTask getTask() {
		return new TimerTask() {
			@Override
			public void run() {
				setRemainingTime(getRemainingTime() - 1);
				if (MainActivity.thisActivity != null) {
					MainActivity.thisActivity.runOnUiThread(new Runnable() {
						public void run() {
							// The progress bar advances only on whole-hour boundaries in the
							// speedup state, for example when the remaining time reaches 7200. The
							// text is updated on every tick.
							if ((getRemainingTime() % 3600) == 0 && state.equals("speedup")) {
								progressBarBuildingInvestment.setProgress((int) (totalTime - getRemainingTime()));
							}
							txt_playerInvestmentProgress.setText(timeFormat(getRemainingTime()));
						}
					});
				}
			}
		};
	}

	// --------------------------------------------------------------------------------------------------------
	// Interfaces
	// --------------------------------------------------------------------------------------------------------

	public interface InvestissorObserver {
		/**
		 * Receives the amount just invested. onInvestDone calls it before currentInvestment is
		 * reset.
		 */
		void onInvestDone(int pDollar);

		/**
		 * Called by onAnimationFinish when a speedup countdown reaches 0, before the gang total is
		 * reset.
		 */
		void onBuildingLevelUp();

		/**
		 * Called after a special delivery purchase succeeds, once the panel has been rebuilt.
		 */
		void onSubscribeSpecialDelivery();
	}

	// --------------------------------------------------------------------------------------------------------
	// Variables
	// --------------------------------------------------------------------------------------------------------
	private TextView txt_foundedValueLabel = null;
	private TextView txt_playerfoundLabel = null;

	private ProgressionGangView progressBarBuildingInvestment = null;
	private WeakReference<InvestissorObserver> observer = null;

	private SeekBar seekBar_Investment = null;
	private TextView txt_playerInvestmentProgress = null;
	private TextView txt_playerMoney = null;
	private TextView txt_playerMaxMoney = null;
	private TextView txt_viewPlayerIngots = null;

	private LinearLayout layout_nbInvestors = null;
	private TextView txt_currentInvestors = null;
	private TextView txt_maxInvestors = null;

	private Button btn_investment = null;
	private Button btn_speedup1 = null;
	private Button btn_speedup2 = null;

	// Layouts
	private RelativeLayout layout_detailFound = null;
	private RelativeLayout RelativeLayoutSeekBar = null;
	private LinearLayout layout_playerMoney = null;
	private LinearLayout layout_playerIngots = null;
	private LinearLayout layout_speedup_global = null;

	// Data
	private boolean isInitialInvest = false;
	/**
	 * True while the main button sells a daily refill for ingots instead of investing dollars.
	 */
	private boolean isRefillInvest = false;
	/**
	 * Lower bound applied by the seek bar listener. It is set by setData(int) and reset to 0 after
	 * each investment.
	 */
	private int MIN_INVESTMENT_ALLOWED = 0;
	/**
	 * Daily investment cap per player, read from buildingGeneralconst maxInvestPerDay.
	 */
	private int MAX_INVESTMENT_ALLOWED = 0;
	/**
	 * What the player may still invest: the daily cap, lowered to the gang's remaining allowance
	 * and reduced after each investment.
	 */
	private int maxPlayerInvestment = 0;
	/**
	 * The amount selected on the seek bar. Investment callbacks read it and resetData sets it back
	 * to 0.
	 */
	private int currentInvestment = 0;
	/**
	 * The player's dollars invested today in this building. It is compared with the daily cap to
	 * switch to refill mode.
	 */
	private int totalPlayerInvestment = 0;
	/**
	 * Dollars the gang has put into the current level. When it reaches totalGangInvestmentAllowed,
	 * the building moves to speedup.
	 */
	private int totalGangInvestment = 0;
	private int totalGangInvestmentAllowed = 150000;
	/**
	 * One of invest, investforconstruction, nolevel, toofar, speedup, higherlevel or inactive. It
	 * is empty before setData and selects both the layout and the button states.
	 */
	private String state = "";
	/**
	 * Last known reachability of the building. testProximity compares it to a fresh check to
	 * decide whether to rebuild.
	 */
	private boolean playerProximity = false;

	// ProgressionView time
	private long totalTime = 0;
	/**
	 * Remaining construction time in seconds. The UI thread writes it and the Timer thread
	 * decrements it, so access goes only through the synchronized accessors.
	 */
	private long remainingTime = 0;
	/**
	 * The task currently scheduled on timer, or null. It is always cancelled before it is
	 * replaced.
	 */
	private TimerTask task = null;

	private String buildingType = "";

	public boolean isInitialInvest() {
		return isInitialInvest;
	}

	/**
	 * Must be set before the main button is pressed, because the click handler checks this flag to
	 * bypass the investment task.
	 */
	public void setInitialInvest(boolean pIsInitialInvest) {
		isInitialInvest = pIsInitialInvest;
	}

	/*********************************************************************************************************/
	/* ProgressBarListener methods ************************************************************************/
	/*********************************************************************************************************/

	@Override
	public void onAnimationFinish() {
		// The progression view calls this after each animation. First, a fully funded building in
		// the invest state moves to speedup and is redrawn.
		if (totalGangInvestmentAllowed <= totalGangInvestment && state.equals("invest")) {
			state = "speedup";
			updateUserControls();
		}
		// Second, a finished countdown in speedup returns to invest: the timer is stopped, the
		// observer is told of the level-up, the gang total is cleared and totalTime is recomputed
		// from the building's current level.
		if (getRemainingTime() <= 0 && state.equals("speedup")) {
			state = "invest";
			if (task != null) {
				task.cancel();
				task = null;
			}
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}

			if (BuildingManager.getInstance().getGangBuilding(buildingType) != null) {
				// The player's daily total is written back to the building only when the gang
				// total is not 0.
				if (totalGangInvestment != 0) {
					BuildingManager.getInstance().getGangBuilding(buildingType).setDailyInvest(totalPlayerInvestment);
				}
			}
			if (observer != null) {
				observer.get().onBuildingLevelUp();
			}
			totalGangInvestment = 0;
			if (buildingType.equals("mansion")) {
				totalTime = Long.parseLong(ConstantsManager.getInstance().getValue("buildingLevelUp" + BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentlevel(), "duration"));
				totalTime = totalTime * 3600;
			} else if (buildingType.equals("bank")) {
				totalTime = Long.parseLong(ConstantsManager.getInstance().getValue("bankLevelUp" + BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentlevel(), "duration"));
				totalTime = totalTime * 3600;
			} else {
				totalTime = Long.parseLong(ConstantsManager.getInstance().getValue("casinoLevelUp" + BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentlevel(), "duration"));
				totalTime = totalTime * 3600;
			}
			updateUserControls();
		}
		// Button states are refreshed after every animation, whichever branch ran.
		updateButtonInterface();
	}

	/*********************************************************************************************************/
	/* InvestGangBuildingInterface methods ********************************************************************/
	/*********************************************************************************************************/

	@Override
	public void onInvestDone() {
		// Order matters: the observer gets the amount first, then the player and gang totals are
		// updated, and only then is currentInvestment cleared and the panel redrawn.
		if (observer != null) {
			observer.get().onInvestDone(currentInvestment);
		}
		updatePlayerFinance();
		updateGangFinance();
		resetData();
		updateUserControls();
	}

	@Override
	public void onInvestFail(String pMessage) {
		// Re-enables the button disabled on click and shows the server's message.
		btn_investment.setEnabled(true);
		ToastCd.makeText(getActivity().getBaseContext(), pMessage, Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
	}

	/*********************************************************************************************************/
	/* SpeedUpGangBuildingInterface methods ****************************************************************************/
	/*********************************************************************************************************/

	@Override
	public void onSpeedUpDone(int pIngots) {
		// When the building's dates show no time left, both speed-up buttons are disabled; ingots
		// are deducted locally. updateUserControls restarts the countdown, because the confirm
		// handler nulled the timer, and NEED_UPDATE is set on OneGangActivity.
		if (((BuildingManager.getInstance().getGangBuilding(buildingType).getDateend().getTime() / 1000) - (BuildingManager.getInstance().getGangBuilding(buildingType).getDatereception().getTime() / 1000)) <= 0) {
			btn_speedup1.setEnabled(false);
			btn_speedup2.setEnabled(false);
		}
		Player.getInstance().setIngots(Player.getInstance().getIngots() -pIngots);
		updateUserControls();
		OneGangActivity.NEED_UPDATE = true;
	}

	@Override
	public void onSpeedUpFail() {
		// Re-enables both speed-up buttons, which were disabled when the dialog opened.
		btn_speedup1.setEnabled(true);
		btn_speedup2.setEnabled(true);
		ToastCd.makeText(getActivity().getBaseContext(), R.string.une_erreur_s_est_produite, Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
	}

	/**
	 * Synchronized because the Timer thread and the UI thread both read and write remainingTime.
	 */
	public synchronized long getRemainingTime() {
		return remainingTime;
	}

	public synchronized void setRemainingTime(long pRemainingTime) {
		remainingTime = pRemainingTime;
	}

	@Override
	public void onBuyRefillSucced() {
		// After a refill, the player's daily total drops to 0 both here and on the building. The
		// next dollar layout then leaves refill mode, unless the daily cap itself is 0. The refill
		// cost is then updated in BuildingManager.
		OneGangActivity.NEED_UPDATE = true;
		totalPlayerInvestment = 0;
		if (BuildingManager.getInstance().getGangBuilding(buildingType) != null) {
			BuildingManager.getInstance().getGangBuilding(buildingType).setDailyInvest(0);
		}
		BuildingManager.getInstance().setRefillInvestCostValue(buildingType);
		updateUserControls();
	}

	@Override
	public void onBuyRefillNoSucced(String error, int pPrice) {
		// Re-enables the main button disabled before the refill dialog.
		btn_investment.setEnabled(true);
		ToastCd.makeText(getActivity().getBaseContext(), R.string.une_erreur_s_est_produite, Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
	}

	/**
	 * Rebuilds the panel only when reachability flips. For example, moving into range changes
	 * false to true and calls setData; staying in range does nothing. Nothing happens when no
	 * building of the type exists.
	 */
	public void testProximity() {
		if (BuildingManager.getInstance().getGangBuilding(buildingType) == null) {
			return;
		}

		boolean isPlayerOnover = playerProximity;

		if (!SquareUtilsV2.isReachable(Player.getInstance().getRadius(),
				MapUtilsV2.getAreaHeight(BuildingManager.getInstance().getGangBuilding(buildingType).getLatitude()),
				new LatLng( BuildingManager.getInstance().getGangBuilding(buildingType).getLatitude() / 1000000.0, BuildingManager.getInstance().getGangBuilding(buildingType).getLongitude() / 1000000.0),
				Player.getInstance().getLatPos(), Player.getInstance().getLongPos())) {
			playerProximity = false;
		} else {
			playerProximity = true;
		}

		if (isPlayerOnover!=playerProximity) {
			setData(buildingType);
		}
	}

	@Override
	public void onBuySpecialDeliverySucced() {
		// The panel is rebuilt so that the state check sees the new special delivery, and then the
		// observer is notified if it is still reachable.
		setData(buildingType);
		if (observer != null && observer.get() != null) {
			observer.get().onSubscribeSpecialDelivery();
		}
	}

	@Override
	public void onBuySpecialDeliveryNoSucced(String error, int pPrice) {
		// Re-enables the main button disabled before the special delivery dialog.
		btn_investment.setEnabled(true);
		ToastCd.makeText(getActivity().getBaseContext(), R.string.une_erreur_s_est_produite, Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
	}

	/**
	 * Sends a local broadcast with the action "Update Gang Bank" after an HQ has been set, so that
	 * registered receivers can refresh.
	 */
	private void setBroadcast(){
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());

		Intent intent = new Intent();

		intent.setAction("Update Gang Bank");

		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Posts an HQ request for the current building. The field initialisers run when the task is
	 * constructed, so the coordinates are taken at click time, truncated to int and then widened
	 * to long.
	 */
	public class JSONRequestSetQG extends AsyncTask<String, String, String> {
		long latitude = (int) BuildingManager.getInstance().getGangBuilding(buildingType).getLatitude();
		long longitude = (int) BuildingManager.getInstance().getGangBuilding(buildingType).getLongitude();
		private ProgressDialog pDialog;
		private Boolean succeed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is cancelable and is dismissed in onPostExecute.
			pDialog = new ProgressDialog(InvestGangBatiment.this.getActivity());
			pDialog.setMessage(getString(R.string.chargement_player));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... args) {

			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The URL puts the building's raw stored latitude and longitude between the
				// squares and setHQ parts.
				String url = JSonURL.squares+latitude+"/"+longitude+JSonURL.setHQ;
				JSONObject json = new JSONParser(DorneZoApplication.getAppContext()).makeHttpRequest("POST", params, url);
				if(json != null){
					// Success means JSONParser recorded no error message; the response object is
					// then passed to LastAchievementOnMap. Any exception leaves succeed false.
					if(JSONParser.errorMessage.equals("")) {
						succeed = true;
						LastAchievementOnMap.getInstance().setLastBadgeWin(json.getJSONObject("response"));
					} else{
						JSONObject data = json.getJSONObject("response");
						// On failure, an Irish object in the response is stored in IrishManager as
						// an IrishGuyCd built from its timer, premiumId and price.
						if (data.has("Irish")) {
							JSONObject irishobject = data.getJSONObject("Irish");
							int timer = irishobject.getInt("timer");
							int premiumid = irishobject.getInt("premiumId");
							int price = irishobject.getInt("price");
							IrishGuyCd irish = new IrishGuyCd(timer, premiumid, price);
							IrishManager.getInstance().setIrish(irish);
						}
					}
				}
			} catch (Exception e) {}
			return null;
		}

		/**
		 * Runs on the UI thread: the dialog is dismissed first, ignoring dismissal errors. Success
		 * sends the bank update broadcast, and failure shows an error dialog.
		 */
		protected void onPostExecute(String args) {
			if (pDialog != null) {
				if(pDialog.isShowing() ) {
					try {
						pDialog.dismiss();
					} catch (Exception ignored){}
				}
			}
			if(succeed){
				setBroadcast();
			}

			else{
				String mMsg ="";
				// Only the not_enough_gold_to_set_hq error gets a specific message. Any other
				// failure shows the error title with no detail text.
				if(JSONParser.errorMessage.contains("not_enough_gold_to_set_hq")){
					mMsg = getString(R.string.there_must_be_50000_gold_in_bank);
				}
				ShowDialogClass.showDialogGen(getActivity(), getString(R.string.error_durring_send_message), getString(R.string.error) + " : " + mMsg);
			}
		}
	}
}
