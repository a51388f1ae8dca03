/*
 * Shows the event step that EventManager reports as current, together with the booster and pack
 * offers for it. onCreate starts LoadStepOffersTask and registers this activity as a timer, end
 * and step-change listener; onDestroy removes those registrations. onOffersLoaded builds the
 * screen according to the step number, and onStop hides the step views again. onStart rebuilds the
 * screen from the cached offer lists once a step is known. The start button runs StartStepTask,
 * whose callbacks either redraw the step details or restore the button. Purchase clicks launch a
 * task and drop the bought item from its list at once, without waiting for the result.
 */
package com.dornezo.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretro.dornezo.R;
import com.supersonicads.sdk.controller.OpenUrlActivity$a;

import java.util.Date;
import java.util.List;

import unnamed.EventEndListener;
import unnamed.EventManager;
import unnamed.EventStep;
import unnamed.EventTimerListener;
import unnamed.LoadStepOffersTask;
import unnamed.PurchaseBoosterListener;
import unnamed.PurchaseBoosterTask;
import unnamed.PurchasePackListener;
import unnamed.PurchasePackTask;
import unnamed.ShineAnimation;
import unnamed.ShopItem;
import unnamed.ShopItemAdapter;
import unnamed.StartStepListener;
import unnamed.StartStepTask;
import unnamed.StepChangeListener;
import unnamed.StepOffersListener;
import unnamed.StyledToast;

public class PopupStepActivity  extends Activity implements EventTimerListener, EventEndListener, StepChangeListener, StartStepListener, StepOffersListener, PurchasePackListener, PurchaseBoosterListener
{
	TextView remainingTimeText;
	TextView remainingTimeBarText;
	ProgressBar remainingTimeBar;
	/**
	 * Stays null until onOffersLoaded has read a current step, so onStart can use it to tell
	 * whether offers have arrived yet.
	 */
	EventStep step							= null;

	ProgressBar startStepProgressBar = null;
	private ProgressBar stepProgressBar = null;
	/**
	 * Holds a reference only while the animation runs; onStop stops it and sets it back to null,
	 * so onStart or onOffersLoaded can create a fresh one.
	 */
	private ShineAnimation lingotAnimation				= null;
	private TextView boostersTitle			= null;
	private TextView packsTitle			= null;
	private ListView boostersListView		= null;
	private ListView packsListView		= null;
	/**
	 * These are the lists that onOffersLoaded received, kept by reference, and the purchase
	 * handlers remove bought entries from them in place.
	 */
	private List<ShopItem> boosters				= null;
	private List<ShopItem> packs				= null;
	private ShopItemAdapter boostersAdapter = null;
	private ShopItemAdapter packsAdapter = null;

	private TextView stepNumberText			= null;
	private TextView stepDescText			= null;
	private TextView stepObjectiveText		= null;
	private LinearLayout ultimateRewardsLayout = null;
	private RelativeLayout progressBarLayout = null;
	private TextView explainStep1Text		= null;
	private TextView rewardsTitle = null;
	private LinearLayout rewardsLayout = null;
	private TextView progressText			= null;
	private TextView rewardCashText			= null;
	private TextView rewardMenText			= null;
	private TextView rewardLingotsText		= null;
	private RelativeLayout remainingTimeBarLayout = null;
	private ProgressBar progressBar			= null;
	Button startButton = null;
	private TextView scoreStep4Text			= null;
	private TextView ultimateRewardsText = null;
	private TextView ultimateRewardText			= null;
	/**
	 * Captured from the layout before any step text is appended, so each rebuild starts from the
	 * same base text.
	 */
	private CharSequence ultimateRewardsBaseText = null;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Android requires window features to be requested before setContentView adds content, so
		// this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_step);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		ImageView closeBtn = (ImageView)findViewById(R.id.eventStepCloseButton);
		// The close button is the only lookup checked for null; every other view is assumed to
		// exist in activity_event_step.
		if (closeBtn != null)
		{
			closeBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public final void onClick(View v)
				{
					finish();
				}
			});
		}
		((Button)findViewById(R.id.eventStepBtnRewardsList)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				Intent intent = new Intent(getBaseContext(), PopupPrizesActivity.class);
				startActivity(intent);
			}
		});
		remainingTimeText = ((TextView)findViewById(R.id.eventStepRemainingTime));
		remainingTimeBarText = ((TextView)findViewById(R.id.eventStepRemainingTimeBarText));
		remainingTimeBar = (ProgressBar)findViewById(R.id.eventStepRemainingTimeBar);
		boostersListView = (ListView)findViewById(R.id.eventStepBoostersListView);
		packsListView = (ListView)findViewById(R.id.eventStepPacksListView);
		boostersTitle = (TextView)findViewById(R.id.eventStepBoostersTitle);
		packsTitle = (TextView)findViewById(R.id.eventStepPacksTitle);
		startStepProgressBar = (ProgressBar)findViewById(R.id.progressBarStartStep);
		stepNumberText = (TextView)findViewById(R.id.eventStepStepNumber);
		stepDescText = (TextView)findViewById(R.id.eventStepStepDesc);
		stepObjectiveText = (TextView)findViewById(R.id.eventStepStepObjectif);
		ultimateRewardsLayout = (LinearLayout)findViewById(R.id.eventStepLayoutUltimateRewards);
		progressBarLayout = (RelativeLayout)findViewById(R.id.eventStepLayoutProgressBar);
		explainStep1Text = (TextView)findViewById(R.id.eventStepExplainStep1);
		rewardsTitle = (TextView)findViewById(R.id.eventStepRewards);
		rewardsLayout = (LinearLayout)findViewById(R.id.eventStepLayoutRewards);
		progressText = (TextView)findViewById(R.id.eventStepProgressText);
		rewardCashText = (TextView)findViewById(R.id.eventStepRewardTextViewCash);
		rewardMenText = (TextView)findViewById(R.id.eventStepRewardTextViewMen);
		rewardLingotsText = (TextView)findViewById(R.id.eventStepRewardTextViewLingots);
		remainingTimeBarLayout = (RelativeLayout)findViewById(R.id.eventStepLayoutRemainingTimeBar);
		progressBar		= (ProgressBar)findViewById(R.id.eventStepProgressBar);
		startButton = (Button)findViewById(R.id.eventStepBtnStart);
		scoreStep4Text = (TextView)findViewById(R.id.eventStepScoreStep4);

		ultimateRewardsText = (TextView)findViewById(R.id.eventStepUltimateRewards);
		// Read here, before onOffersLoaded can change this view's text.
		ultimateRewardsBaseText = ultimateRewardsText.getText();
		ultimateRewardText		= (TextView)findViewById(R.id.UltimateRewardText);
		
		stepProgressBar = (ProgressBar)findViewById(R.id.progressBarStep);

		((TextView)findViewById(R.id.eventStepNameTitle)).setText(EventManager.getInstance().getCurrentEvent().name);
		((TextView)findViewById(R.id.eventStepEventDesc)).setText(EventManager.getInstance().getCurrentEvent().description);

		// The task calls back onOffersLoaded or onOffersLoadFailed, and either callback hides the
		// spinner shown just below.
		LoadStepOffersTask task = new LoadStepOffersTask(getBaseContext(), this);
		task.execute();
		stepProgressBar.setVisibility(View.VISIBLE);

		// Stays blank until the first onTimerTick fills in the event's remaining time.
		remainingTimeText.setText("");

		// Each registration here is paired with a removal in onDestroy, so the manager stops
		// calling back into this activity once it is gone.
		EventManager.getInstance().addStepChangeListener(this);
		EventManager.getInstance().addTimerListener(this);
		EventManager.getInstance().addEndListener(this);
	}
	
	
	@Override
	protected void onDestroy()
	{
		EventManager.getInstance().removeTimerListener(this);
		EventManager.getInstance().removeEndListener(this);
		EventManager.getInstance().removeStepChangeListener(this);
		super.onDestroy();
	}
	
	
	@Override
	protected void onStart()
	{
		// onStop hid every step view, so when a step was already loaded the screen is rebuilt from
		// the cached lists without reloading them.
		if (step != null)
		{
			onOffersLoaded(boosters, packs);
		}
		// The null check stops a second animation from starting when onOffersLoaded already
		// started one for step 4.
		if (lingotAnimation == null && ultimateRewardsLayout.getVisibility() == View.VISIBLE)
		{
			//Lingot animation
			lingotAnimation = new ShineAnimation(this, (ImageView)this.findViewById(R.id.eventStepLingot), 255, 160, 120, 80, 150);
			lingotAnimation.start();
		}
		
		super.onStart();
	}


	@Override
	protected void onStop()
	{
		// Stopping and clearing the animation lets the next onStart or step-4 rebuild start a new
		// one.
		if (lingotAnimation != null)
		{
			lingotAnimation.stop();
			lingotAnimation = null;
		}
		hideStepViews();
		super.onStop();
	}

	/**
	 * Needs a non-null step. A remainingTime of zero or more takes the running branch, which fills
	 * the goal bar and the time bar. For example, with duration 3600 and remainingTime 900, the
	 * time bar shows 2700 of 3600 and the label reads "15:00". A negative remainingTime offers the
	 * start button instead.
	 */
	final void showStepDetails()
	{
		if (step.remainingTime >= 0)
		{
			progressBarLayout.setVisibility(View.VISIBLE);
			remainingTimeBarLayout.setVisibility(View.VISIBLE);
			progressBar.setMax(step.goal);
			progressBar.setProgress(step.progress);
			progressText.setText(new StringBuilder().append(step.progress).append("/").append(step.goal).toString());
			remainingTimeBar.setMax(step.duration);
			// The bar fills as time elapses, so progress is the time used rather than the time
			// left.
			remainingTimeBar.setProgress(step.duration - step.remainingTime);
			remainingTimeBarText.setText(formatRemainingTime(step.remainingTime));
		}
		else
		{
			startButton.setVisibility(View.VISIBLE);
			// A new listener replaces the old one each time this branch runs, so repeated redraws
			// never stack click handlers.
			startButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Hiding the button prevents a second start request while the task runs;
					// onStepStarted and onStepStartFailed decide what shows next.
					startStepProgressBar.setVisibility(View.VISIBLE);
					startButton.setVisibility(View.GONE);
					StartStepTask task = new StartStepTask(getBaseContext(), PopupStepActivity.this);
					task.execute();
				}
			});
		}
		rewardsTitle.setVisibility(View.VISIBLE);
		rewardsLayout.setVisibility(View.VISIBLE);
		// For step 2 this produces text such as "<rewards> <event_step> 2".
		rewardsTitle.setText(new StringBuilder()
								.append(getString(R.string.rewards)).append(" ")
								.append(getString(R.string.event_step)).append(" ")
								.append(step.number).toString());
		((TextView)findViewById(R.id.eventStepRewardsList)).setText(new StringBuilder()
																		.append(getString(R.string.reward_gallery)).append(" : ")
																		.append(getString(R.string.event_step)).append(" 4")
																		.toString());
		rewardCashText.setText(Integer.toString(step.rewardCash));
		rewardMenText.setText(Integer.toString(step.rewardMen));
		rewardLingotsText.setText(Integer.toString(step.rewardLingots));
	}


	/**
	 * Sets only visibility to GONE and leaves the texts and adapters as they are; callers then
	 * reveal the subset their step needs.
	 */
	final void hideStepViews()
	{
		explainStep1Text.setVisibility(View.GONE);
		progressBarLayout.setVisibility(View.GONE);
		remainingTimeBarLayout.setVisibility(View.GONE);
		startButton.setVisibility(View.GONE);
		rewardsTitle.setVisibility(View.GONE);
		rewardsLayout.setVisibility(View.GONE);
		scoreStep4Text.setVisibility(View.GONE);
		ultimateRewardsText.setVisibility(View.GONE);
		ultimateRewardsLayout.setVisibility(View.GONE);
		boostersTitle.setVisibility(View.GONE);
		packsTitle.setVisibility(View.GONE);
		boostersListView.setVisibility(View.GONE);
		packsListView.setVisibility(View.GONE);
	}

	
	
	@Override
	public final void onOffersLoaded(List<ShopItem> boosters, List<ShopItem> packs)
	{
		// The spinner is hidden before the step check, so it also goes away when no current step
		// exists.
		stepProgressBar.setVisibility(View.GONE);
		hideStepViews();
		
		this.boosters = boosters;
		this.packs = packs;

		// The step comes from EventManager, not from the task. When it is null, every step view
		// and both offer lists stay hidden.
		step = EventManager.getInstance().currentStep;
		if (step != null)
		{
			stepNumberText.setText(new StringBuilder().append(getString(R.string.event_step)).append(" ").append(step.number).toString());
			stepDescText.setText(step.description);
			stepObjectiveText.setText(step.objective);

			// Step numbers outside 1 to 4 match no case, so only the number, description,
			// objective and offers are shown.
			switch (EventManager.getInstance().currentStep.number)
			{
				// Step 1 shows goal progress with an explanation but no time bar or start button,
				// and it does not depend on remainingTime.
				case 1:
					progressBarLayout.setVisibility(View.VISIBLE);
					explainStep1Text.setVisibility(View.VISIBLE);
					rewardsTitle.setVisibility(View.VISIBLE);
					rewardsLayout.setVisibility(View.VISIBLE);
					rewardsTitle.setText(new StringBuilder()
													.append(getString(R.string.rewards)).append(" ")
													.append(getString(R.string.event_step)).append(" ")
													.append(step.number).toString());
					((TextView)findViewById(R.id.eventStepRewardsList)).setText(new StringBuilder()
																					.append(getString(R.string.reward_gallery)).append(" : ")
																					.append(getString(R.string.event_step)).append(" 4")
																					.toString());
					progressBar.setMax(step.goal);
					progressBar.setProgress(step.progress);
					progressText.setText(new StringBuilder().append(step.progress).append("/").append(step.goal).toString());
					rewardCashText.setText(Integer.toString(step.rewardCash));
					rewardMenText.setText(Integer.toString(step.rewardMen));
					rewardLingotsText.setText(Integer.toString(step.rewardLingots));
					break;

				case 2:
				case 3:
					showStepDetails();
					break;

				// In step 4 the step's progress value is shown as a score instead of a goal bar.
				case 4:
					scoreStep4Text.setVisibility(View.VISIBLE);
					scoreStep4Text.setText(Integer.toString(step.progress));

					ultimateRewardsText.setVisibility(View.VISIBLE);
					ultimateRewardsLayout.setVisibility(View.VISIBLE);
					// This appends to the layout's original text, kept in onCreate, so a rebuild
					// does not repeat it.
					ultimateRewardsText.setText(ultimateRewardsBaseText + " " + getString(R.string.event_step) + " " +  step.number);
					((TextView)findViewById(R.id.eventStepRewardsList)).setText(new StringBuilder()
																					.append(getString(R.string.reward_gallery)).append(" : ")
																					.append(getString(R.string.event_step)).append(" 4")
																					.toString());
					// Gives text such as "500 <lingots>", built from the event's ultimate reward
					// amount.
					ultimateRewardText.setText(new StringBuilder().append(Integer.toString(EventManager.getInstance().getCurrentEvent().ultimateRewardLingots)).append(" ").append(getString(R.string.lingots)).toString());

					//Lingot animation
					if (lingotAnimation == null)
					{
						lingotAnimation = new ShineAnimation(this, (ImageView)this.findViewById(R.id.eventStepLingot), 255, 160, 120, 80, 150);
						lingotAnimation.start();
					}
					break;
			}

			// A null or empty list leaves its section hidden. Otherwise a new adapter is built on
			// each call, because onStart re-enters this method.
			if (this.boosters != null && this.boosters.size() > 0)
			{
				boostersTitle.setVisibility(View.VISIBLE);
				boostersListView.setVisibility(View.VISIBLE);
				boostersAdapter	= new ShopItemAdapter(this, 0);
				boostersAdapter.setItems(this.boosters);
				boostersListView.setAdapter(boostersAdapter);
				OpenUrlActivity$a.setListViewHeightFromExactWidth(boostersListView, 240);
			}
			if (this.packs != null && this.packs.size() > 0)
			{
				packsTitle.setVisibility(View.VISIBLE);
				packsListView.setVisibility(View.VISIBLE);
				packsAdapter	= new ShopItemAdapter(this, 0);
				packsAdapter.setItems(this.packs);
				packsListView.setAdapter(packsAdapter);
				OpenUrlActivity$a.setListViewHeightFromExactWidth(packsListView, 240);
			}
		}
	}

	
	@Override
	public final void onOffersLoadFailed()
	{
		// The step views stay hidden because hideStepViews was already applied or the offers never
		// arrived; only the spinner is cleared.
		stepProgressBar.setVisibility(View.GONE);
		StyledToast.makeText(this, R.string.une_erreur_s_est_produite, Toast.LENGTH_SHORT, StyledToast.STYLE_ALERT).show();
	}
	
	
	/**
	 * Values of zero or less give "0:00". Otherwise days are written as words, hours are written
	 * only when nonzero, and minutes and seconds use two digits. For example, 93784 gives 1 day,
	 * 7384 left, 2 hours, 184 left, 3 minutes and 4 seconds, so the result is "1 <days> 2:03:04".
	 * An input of 125 gives "02:05".
	 */
	private String formatRemainingTime(long seconds)
	{
		String strTime = "0:00";
		
		if (seconds > 0)
		{
			// 24 * 3600 is int arithmetic (86400), which is then widened against the long seconds
			// value, so it cannot overflow.
			int day = (int)(seconds / (24 * 3600));
			seconds = seconds % (24 * 3600);
			int hour = (int)(seconds / 3600);
			seconds %= 3600;
			int minutes = (int)(seconds / 60);
			seconds %= 60;
			
			StringBuilder buffer = new StringBuilder();
			if (day > 0)
				buffer.append(day).append(" ").append(getString(R.string.days)).append(" ");
			if (hour > 0)
				buffer.append(hour).append(":");
			if (hour > 0)
				buffer.append(String.format("%02d", minutes)).append(":");
			else
				buffer.append(String.format("%02d", minutes)).append(":");

			buffer.append(String.format("%02d", seconds));
			
			strTime = buffer.toString();
		}

		return strTime;
	}

	
	@Override
	public final void onTimerTick()
	{
		// Views may only be touched on the UI thread, and this callback does not assume which
		// thread it arrives on, so the update is posted.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				remainingTimeText.setText(new StringBuilder().append(getString(R.string.title_remaining_time)).append(" ").append(formatRemainingTime(EventManager.getInstance().getCurrentEvent().getRemainingTime())).toString());
				// The time bar is visible only after showStepDetails took its running branch, so
				// steps that have not started skip this update.
				if (step != null && remainingTimeBar.getVisibility() == View.VISIBLE)
				{
					remainingTimeBar.setMax(step.duration);
					remainingTimeBar.setProgress(step.duration - step.remainingTime);
					remainingTimeBarText.setText(formatRemainingTime(step.remainingTime));
				}
			}
		});
	}
	
	
	@Override
	public final void onEventEnded()
	{
		// The hide runs on the UI thread, while finish is requested directly from whatever thread
		// delivered this callback.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				hideStepViews();
			}
		});
		finish();
	}
	

	@Override
	public final void onStepChanged()
	{
		// Reads the current step from EventManager again and redraws only when there is one.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				step = EventManager.getInstance().currentStep;
				if (step != null)
				{
					// showStepDetails only turns views on, so everything is hidden first to clear
					// views left from the previous step's layout.
					hideStepViews();
					showStepDetails();
				}
			}
		});
	}


	@Override
	public final void onStepStarted()
	{
		// Les étapes de l'évènement ont été commencées avec succès
		startStepProgressBar.setVisibility(View.GONE);
		startButton.setVisibility(View.GONE);
		// A remainingTime equal to the full duration is zero or more, which makes showStepDetails
		// take its running branch with an empty time bar.
		step.remainingTime = step.duration;
		showStepDetails();
	}

	
	@Override
	public final void onStepStartFailed()
	{
		// The button comes back so the player can retry the start request.
		startStepProgressBar.setVisibility(View.GONE);
		startButton.setVisibility(View.VISIBLE);
		StyledToast.makeText(this, R.string.une_erreur_s_est_produite, Toast.LENGTH_SHORT, StyledToast.STYLE_INFO).show();
	}
	
	/**
	 * The row position of the clicked view is used as an index into boosters, which relies on the
	 * list and the adapter holding the same order.
	 */
	public void onClickPurchaseBooster(View v)
	{
		if (boosters != null)
		{
			int index = boostersListView.getPositionForView(v);
			int id = boosters.get(index).id;
			int count = boosters.get(index).count;
			PurchaseBoosterTask purchaseBoosterTask = new PurchaseBoosterTask(getApplicationContext());
			purchaseBoosterTask.setListener(this);
			// The id and count are passed as strings, and the outcome arrives through
			// onBoosterPurchased or onBoosterPurchaseFailed.
			purchaseBoosterTask.execute(new String[] {Integer.toString(id), Integer.toString(count)});
			
			// On enlève le booster de la liste avant de rafraichir le contenu
			boostersAdapter.remove(boosters.remove(index));
			// When the last booster is bought, the whole booster section is hidden instead of
			// leaving an empty list with its title.
			if (boosters.size() > 0)
			{
				boostersAdapter.notifyDataSetChanged();
				boostersAdapter.notifyDataSetInvalidated();
				OpenUrlActivity$a.setListViewHeightFromExactWidth(boostersListView, 240);
			}
			else
			{
				boostersTitle.setVisibility(View.GONE);
				boostersListView.setVisibility(View.GONE);
			}
		}
		else
		{
			// Boosters is null only when no offers have been loaded, and a toast is all the user
			// sees in that case.
			StyledToast.makeText(this, R.string.une_erreur_s_est_produite, Toast.LENGTH_SHORT, StyledToast.STYLE_ALERT).show();
		}
	}
	
	@Override
	public final void onBoosterPurchased(Date d)
	{
		// The same success toast is shown whichever booster was bought.
		StyledToast.makeText(this, R.string.succ_s_de_l_achat_, Toast.LENGTH_SHORT, StyledToast.STYLE_INFO).show();
	}
	@Override
	public final void onBoosterPurchaseFailed(String item, int quantity)
	{
		// The item was already removed from the list on click, and it is not put back on failure.
		StyledToast.makeText(this, R.string.une_erreur_s_est_produite, Toast.LENGTH_SHORT, StyledToast.STYLE_INFO).show();
	}
	
	/**
	 * Follows the same steps as onClickPurchaseBooster, using the pack list, its adapter and
	 * PurchasePackTask.
	 */
	public void onClickPurchasePack(View v)
	{
		if (packs != null)
		{
			int index = packsListView.getPositionForView(v);
			int id = packs.get(index).id;
			int count = packs.get(index).count;
			PurchasePackTask purchasePackTask = new PurchasePackTask(getApplicationContext());
			purchasePackTask.setListener(this);
			purchasePackTask.execute(new String[] {Integer.toString(id), Integer.toString(count)});
			
			// On enlève le pack de la liste avant de rafraichir le contenu
			packsAdapter.remove(packs.remove(index));
			// Once the pack list is empty, its title and list view are hidden together.
			if (packs.size() > 0)
			{
				packsAdapter.notifyDataSetChanged();
				packsAdapter.notifyDataSetInvalidated();
				OpenUrlActivity$a.setListViewHeightFromExactWidth(packsListView, 240);
			}
			else
			{
				packsTitle.setVisibility(View.GONE);
				packsListView.setVisibility(View.GONE);
			}
		}
		else
		{
			StyledToast.makeText(this, R.string.une_erreur_s_est_produite, Toast.LENGTH_SHORT, StyledToast.STYLE_ALERT).show();
		}
	}
	@Override
	public final void onPackPurchased()
	{
		// The same success toast is shown whichever pack was bought.
		StyledToast.makeText(this, R.string.succ_s_de_l_achat_, Toast.LENGTH_SHORT, StyledToast.STYLE_INFO).show();
	}
	@Override
	public final void onPackPurchaseFailed(String item, int quantity)
	{
		// The pack is not restored to the list here; only the error toast is shown.
		StyledToast.makeText(this, R.string.une_erreur_s_est_produite, Toast.LENGTH_SHORT, StyledToast.STYLE_INFO).show();
	}

}
