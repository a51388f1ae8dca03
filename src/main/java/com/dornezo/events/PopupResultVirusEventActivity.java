/*
 * Shows the result dialog of an event in one of two modes. If the launching intent carries all
 * three reward extras, it builds an EventRewardsCd from them, credits the Player on first
 * creation, and fills the dialog at once through initEventRewards as a step reward. Otherwise it
 * starts GetEventsRewardsAsyncTask with itself as the callback and keeps the progress bar visible
 * until onGetEventRewardsSuccess fills in the final rank, statistics and rewards from
 * EventsManager. Both fill methods use the view fields that onCreate looks up, so those lookups
 * must come before either method runs.
 */
package com.dornezo.events;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dornezo.Player;
import com.dornezo.dialog.BaseDialogClass;
import com.dornezo.tasks.GetEventsRewardsAsyncTask;
import com.dornezo.typesCD.EventRewardsCd;
import com.lanretro.dornezo.R;

public class PopupResultVirusEventActivity extends BaseDialogClass implements GetEventsRewardsAsyncTask.GetEventRewardsInterface
{
	/**
	 * Shown while the rewards are unknown; each of the two fill methods hides it.
	 */
	private ProgressBar pgBarEvent;

	private ImageView step1img;
	private ImageView step2img;
	private ImageView step3img;
	private ImageView step4img;
	
	/**
	 * Step text lines; the event-result callback fills them with statistics, while a step reward
	 * uses only step1txt as a label.
	 */
	private TextView step1txt;
	private TextView step2txt;
	private TextView step3txt;
	private TextView step4txt;
	private TextView step4Ranktxt;
	private TextView finalDescEvent;
	private TextView eventResultRewardTextViewCash;
	private TextView eventResultRewardTextViewMen;
	private TextView eventResultRewardTextViewLingots;
	
	private ImageView alCaponeimg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		// Window features must be requested before any content is added, so this comes ahead of
		// super.onCreate and setContentView; Android throws an exception if it is requested later.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_event_result);
		
		// A transparent window background lets only the layout's own shapes show, so the activity
		// looks like a popup.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		ImageView closeButton = (ImageView) findViewById(R.id.eventResultCloseButton);
        // The listener is attached only if the layout has the close button, so a layout without it
        // does not crash here.
        if(closeButton != null)
        {
	        closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
        }
		// This stays null unless the intent has all three extras, and null is what later selects
		// the async path.
		EventRewardsCd rewards = null;
		if(	getIntent()!=null && getIntent().hasExtra("nbLingots") &&
				getIntent().hasExtra("cash") && getIntent().hasExtra("nbMen"))
		{	
			rewards = new EventRewardsCd();
			rewards.setNbLingots(getIntent().getExtras().getInt("nbLingots",0));
			rewards.setCash(getIntent().getExtras().getInt("cash",0));
			rewards.setNbMen(getIntent().getExtras().getInt("nbMen",0));
			// The step is stored one past the current event step, and initEventRewards subtracts
			// one for its label; with a current step of 2, the rewards hold 3 and the title reads
			// step 2.
			rewards.setStep(EventsManager.getInstance().getEventStepCd().getStep()+1);

			// The extras are added to the player's ingots, men and money here, on first
			// creation only, not when the activity is recreated.
			if(savedInstanceState == null)
			{
				Player.getInstance().setIngots(Player.getInstance().getIngots()+getIntent().getExtras().getInt("nbLingots",0));
				Player.getInstance().setNbMen(Player.getInstance().getNbMen()+getIntent().getExtras().getInt("nbMen",0));
				Player.getInstance().setMoney(Player.getInstance().getMoney()+getIntent().getExtras().getInt("cash",0));
			}
		}

		// Falls back to "No name" when there is no current event or the event has no name.
		String eventName = EventsManager.getInstance().getEventCd()!=null && EventsManager.getInstance().getEventCd().getName() !=null ? EventsManager.getInstance().getEventCd().getName():"No name";
		((TextView)findViewById(R.id.eventResultTitle)).setText(eventName);
		step4txt = (TextView) findViewById(R.id.eventResultTextStep4);
		step3txt = (TextView) findViewById(R.id.eventResultTextStep3);
		step2txt = (TextView) findViewById(R.id.eventResultTextStep2);
		step1txt = (TextView) findViewById(R.id.eventResultTextStep1);
		step4Ranktxt = (TextView) findViewById(R.id.eventResultTextRankStep4);
		finalDescEvent = (TextView) findViewById(R.id.eventResultFinalDesc);
		eventResultRewardTextViewCash = (TextView) findViewById(R.id.eventResultRewardTextViewCash);
		eventResultRewardTextViewMen = (TextView) findViewById(R.id.eventResultRewardTextViewMen);
		eventResultRewardTextViewLingots = (TextView) findViewById(R.id.eventResultRewardTextViewLingots);

		step3img = (ImageView) findViewById(R.id.eventResultTick3);
		step2img = (ImageView) findViewById(R.id.eventResultTick2);		
		step1img = (ImageView) findViewById(R.id.eventResultTick1);
		step4img = (ImageView) findViewById(R.id.eventResultTick4);

		alCaponeimg = (ImageView)findViewById(R.id.alCaponeImage);
        if(alCaponeimg != null)
        {
        	alCaponeimg.setVisibility(View.VISIBLE);
        }
		pgBarEvent = (ProgressBar)findViewById(R.id.progressBarEvent);
		pgBarEvent.setVisibility(View.VISIBLE);
		

		// Without intent extras, the rewards must be fetched. The task is built with the base
		// context and this activity as its callback and is started with an empty argument array.
		if(rewards == null)
		{
			new GetEventsRewardsAsyncTask(this.getBaseContext(), this).execute(new String[0]);
		}
		else
		{
			initEventRewards(rewards);
		}

	}

	/**
	 * Reports the final event result. The try/catch only prints an exception, such as one from a
	 * null reward or a missing view, so a failure leaves the dialog partly filled instead of
	 * closing the app.
	 */
	@Override
	public void onGetEventRewardsSuccess(EventRewardsCd rewards) {
		try{
			pgBarEvent.setVisibility(View.GONE);
			
			((LinearLayout) findViewById(R.id.eventResultLayoutRewards)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.eventResultRewards)).setVisibility(View.VISIBLE);
			finalDescEvent.setVisibility(View.VISIBLE);
			// Reward amounts are shown only for a positive rank, so a rank of 0 shows three zeros
			// whatever the task returned.
			if(EventsManager.getInstance().getRankOfPlayer()>0){
				eventResultRewardTextViewCash.setText(Integer.toString(rewards.getCash()));
				eventResultRewardTextViewMen.setText(Integer.toString(rewards.getNbMen()));
				eventResultRewardTextViewLingots.setText(Integer.toString(rewards.getNbLingots()));
			}
			else{
				// Player has no positive rank, so he has no right to rewards.
				eventResultRewardTextViewCash.setText(Integer.toString(0));
				eventResultRewardTextViewMen.setText(Integer.toString(0));
				eventResultRewardTextViewLingots.setText(Integer.toString(0));
			}
			((TextView)findViewById(R.id.eventResultEventDesc)).setText(
					getString(R.string.you_have_reached_rank)+" "+ EventsManager.getInstance().getRankOfPlayer()+
					" of "+ EventsManager.getInstance().getTotalPointCount());
			
			step1txt.setVisibility(View.VISIBLE);
			// The three lines show, in order, the virus squares captured, the total points
			// received and the rank, which is read from getRankOfPlayer just as the description
			// above.
			step1txt.setText(getText(R.string.virus_fields_claim)+" : "+EventsManager.getInstance().getVirusSquareCapture());
			step2txt.setVisibility(View.VISIBLE);
			step2txt.setText(getText(R.string.points_received_in_total)+" : "+EventsManager.getInstance().getTotalPointReceived());
			step3txt.setVisibility(View.VISIBLE);
			step3txt.setText(getText(R.string.max_rank_reached)+" : "+ getString(R.string.rank_title)+" "+EventsManager.getInstance().getRankOfPlayer());
			// The closing text comes from the fetched rewards, not from EventsManager.
			finalDescEvent.setText(rewards.getFinalDescription());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the dialog for a reward passed in the intent. It hides the event description and final
	 * description, titles the rewards with the step label, and marks only the first step line with
	 * a star.
	 */
	public void initEventRewards(EventRewardsCd rewards){
		pgBarEvent.setVisibility(View.GONE);	

		((LinearLayout) findViewById(R.id.eventResultLayoutRewards)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.eventResultRemainingTime)).setText(getString(R.string.rewards)+" "+getString(R.string.event_step)+" "+(rewards.getStep()-1));

		((TextView)findViewById(R.id.eventResultEventDesc)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.eventResultRewards)).setVisibility(View.VISIBLE);

		eventResultRewardTextViewCash.setText(Integer.toString(rewards.getCash()));
		eventResultRewardTextViewMen.setText(Integer.toString(rewards.getNbMen()));
		eventResultRewardTextViewLingots.setText(Integer.toString(rewards.getNbLingots()));

		finalDescEvent.setVisibility(View.GONE);

		step1txt.setVisibility(View.VISIBLE);
		step1txt.setText(getText(R.string.event_step)+" 1 :");
		step1img.setVisibility(View.VISIBLE);
		// The hovered star image is what marks step 1 as reached; the other tick images keep their
		// layout state.
		step1img.setImageDrawable(this.getResources().getDrawable(R.drawable.star_hovered));
	}
	

}
