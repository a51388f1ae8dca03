package com.dornezo.tutorial;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.Player;
import com.dornezo.ui.adapters.PurchasePackAdapter;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tutorial version of the pack shop. It lists one free fake radius pack and never makes a real
 * purchase.
 */
public class PurchasePackActivityTutorial extends BaseDorneZoSherlockActivity implements AdapterView.OnItemClickListener
{
	private ListView packListView = null;
	private PurchasePackAdapter adapter = null;
	private ProgressBar progressBarListPackLoading = null;

	private Context context = null;
	// Flag for check if purchase pack activity will be recreated
	private static boolean recreateInstance = false;

	private TutorialManager tutorialManager;
	private View tutorialBubbleView;
	private TextView tvAlcapone;
	private Button tutorialButton;
	private ImageView tutorialNextArrow;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Every creation resets the player's ingots to 300, before the layout is built.
		Player.getInstance().setIngots(300);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_pack);

		// Retrieve list view
		packListView = (ListView) findViewById(R.id.liste_elements_purchase_pack);
		progressBarListPackLoading = (ProgressBar) findViewById(R.id.progressBarListLoading);		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		context = this;
		tutorialManager = TutorialManager.getInstance();
		if (tutorialBubbleView == null) {
			tutorialBubbleView = TutorialManager
					.createBubbleViewLittleWindow(getLayoutInflater(), getWindow(), context);
		} else {
			if (recreateInstance) {
				// Important when we recreate purchase pack activity (after back button
				// for example), we have to recreate the bubble view.
				recreateInstance = false;
				tutorialBubbleView = TutorialManager
						.createBubbleViewLittleWindow(getLayoutInflater(), getWindow(), context);
			}
		}

		tvAlcapone = (TextView) tutorialBubbleView.findViewById(R.id.tvAlcapone);
		tutorialButton = (Button) tutorialBubbleView.findViewById(R.id.tutorialButton);
		tutorialNextArrow = (ImageView) tutorialBubbleView.findViewById(R.id.tutorialNextArrow);
		// Everything is hidden first and each step branch shows only what it needs; any other step
		// leaves the bubble hidden.
		tutorialBubbleView.setVisibility(View.GONE);
		tutorialButton.setVisibility(View.GONE);
		tutorialNextArrow.setVisibility(View.GONE);

		if (tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_BUY_UPGRADE_ACTION_RADIUS) {
			tutorialBubbleView.setVisibility(View.VISIBLE);
			TutorialManager.moveBubbleViewToBottom(tutorialBubbleView);
			tvAlcapone.setText(R.string.tutorial_ici_tu_peux_acheter);
			tvAlcapone.setVisibility(View.VISIBLE);
			// When we are in the tutorial step to buy the action radius upgrade
			// we show a fake element to buy this action radius upgrade.
			ArrayList<HashMap<String, String>> elements = new ArrayList<HashMap<String, String>>();
			// One fake radius pack with objectCost "0", built locally instead of loaded, so the
			// loading bar is hidden straight away.
			HashMap<String,String> element = new HashMap<String,String>();
			element.put("type", "radius");
			element.put("idObject", "8");
			element.put("value","800");
			element.put("objectCost","0");
			String description = getString(R.string.description_pack_radius);
			element.put("description",description);
			// Add element to the arrayList
			elements.add(element);
			progressBarListPackLoading.setVisibility(View.INVISIBLE);
			adapter = new PurchasePackAdapter(PurchasePackActivityTutorial.this);
			adapter.addAll(elements);
			packListView.setAdapter(adapter);
			RelativeLayout relativeLayoutTutorial = (RelativeLayout) findViewById(R.id
					.relativeLayoutTutorial);
			relativeLayoutTutorial.setVisibility(View.VISIBLE);
		} else if (tutorialManager.getCurrentStep() == TutorialStep.GO_BACK_ON_MAP_AFTER_PACK_BUY) {
			// If user is in tutorial upgrade action radius return, we have to
			// change his views to show him a bigger action range.
			Player.getInstance().setRadius(2000);
			Player.getInstance().setRadiusWithoutBoost(1200);
			tvAlcapone.setText(R.string.tutorial_voila_rayon_plus_grand);
			tutorialBubbleView.setVisibility(View.VISIBLE);
			tutorialButton.setVisibility(View.VISIBLE);
			tutorialNextArrow.setVisibility(View.VISIBLE);

			TutorialManager.moveBubbleViewToBottom(tutorialBubbleView);
			TutorialManager.startHorizontalMovement(tutorialNextArrow, true);
			tutorialButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					tutorialManager.goToNextStep();
					// Set before finishing so a later resume rebuilds the bubble for the new
					// window.
					recreateInstance = true;
					finish();
				}
			});
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back only works at the step after the purchase; at any other step it is ignored.
		if (tutorialManager.getCurrentStep() == TutorialStep.GO_BACK_ON_MAP_AFTER_PACK_BUY) {
			tutorialManager.goToNextStep();
			recreateInstance = true;
			finish();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		//Do nothing
	}

	public void onClickInfoPlus(View v) 
	{
		// Do nothing
	}

	public void onClickBuyPack(View view)
	{
		// Does not really buy pack
		adapter.clear();
		// The list is emptied first so the fake pack cannot be bought twice.
		fakeBuySucccess();
	}

	/**
	 * fakeBuySucccess method.
	 * Simulates a successful purchase and moves the tutorial forward.
	 */
	private void fakeBuySucccess()
	{
		// Advancing the step before calling onResume makes that call build the after-purchase
		// view.
		tutorialManager.goToNextStep();
		progressBarListPackLoading.setVisibility(View.INVISIBLE);
		packListView.setVisibility(View.VISIBLE);
		// This calls onResume directly, not through the lifecycle, so super.onResume also runs
		// again.
		onResume();
	}
}
