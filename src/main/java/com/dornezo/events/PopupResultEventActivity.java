/*
 * Shows the rewards of an event, by one of two paths. If the launching intent carries all three
 * extras nbLingots, cash and nbMen, those amounts are added to Player and initEventRewards shows
 * them as a summary for one step. Otherwise GetEventsRewardsAsyncTask fetches the final result,
 * and onGetEventRewardsSuccess shows all four steps with stars, the rank and the final
 * description. The progress bar is shown until one of these two methods hides it.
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

public class PopupResultEventActivity extends BaseDialogClass implements GetEventsRewardsAsyncTask.GetEventRewardsInterface {
	
	private TextView	step4txt;
	private TextView	eventResultRewardTextViewCash;
	private TextView	eventResultRewardTextViewMen;
	private TextView	eventResultRewardTextViewLingots;
	private ImageView	step3img;
	private ImageView	step2img;
	private ImageView	step1img;
	private ImageView	step4img;
	private TextView	step3txt;
	private TextView	step2txt;
	private TextView	step1txt;
	private TextView	step4Ranktxt;
	private TextView	finalDescEvent;
	private ProgressBar pgBarEvent;
	private ImageView	alCaponeimg;
	
	// -----------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_result2);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        
        ImageView closeButton = (ImageView) findViewById(R.id.eventResultCloseButton);
        if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PopupResultEventActivity.this.finish();
				}
			});
        }
        
        EventRewardsCd cd = null;
        // All three extras must be present. If any is missing, cd stays null and the rewards are
        // fetched from the background task instead.
        if(getIntent() != null && getIntent().hasExtra("nbLingots") && getIntent().hasExtra("cash") && getIntent().hasExtra("nbMen"))
        {
        	cd = new EventRewardsCd();
        	cd.setNbLingots(getIntent().getExtras().getInt("nbLingots", 0));
        	cd.setCash(getIntent().getExtras().getInt("cash", 0));
        	cd.setNbMen(getIntent().getExtras().getInt("nbMen", 0));
        	// The step is stored one above the manager's current step. For example, if the current
        	// step is 2, then 3 is stored, and initEventRewards labels the rewards "step 2" and
        	// stars steps 1 and 2.
        	cd.setStep(EventsManager.getInstance().getEventStepCd().getStep() + 1);
        	// The credit runs only on the first creation with these extras, not when the activity is recreated.
        	if (savedInstanceState == null) {
        		// Each amount is read again from the extras and added to the player's running
        		// total.
        		Player.getInstance().setIngots(Player.getInstance().getIngots() + getIntent().getExtras().getInt("nbLingots", 0));
        		Player.getInstance().setNbMen(Player.getInstance().getNbMen() + getIntent().getExtras().getInt("nbMen", 0));
        		Player.getInstance().setMoney(Player.getInstance().getMoney() + getIntent().getExtras().getInt("cash", 0));
        	}
        }
        
        // "No name" is the title when there is no current event or its name is null.
        String eventName = "No name";
        
        if(EventsManager.getInstance().getEventCd() != null && EventsManager.getInstance().getEventCd().getName() != null)
        	eventName = EventsManager.getInstance().getEventCd().getName();
        
    	((TextView) findViewById(R.id.eventResultTitle)).setText(eventName);
        
        // Without a current event, the description keeps its layout text.
        if (EventsManager.getInstance().getEventCd() !=  null) 
        	((TextView) findViewById(R.id.eventResultEventDesc)).setText(EventsManager.getInstance().getEventCd().getDescription());
        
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
        alCaponeimg = (ImageView) findViewById(R.id.alCaponeImage);
        // The image is optional in the layout, so it is shown only when it exists.
        if(alCaponeimg != null)
        	alCaponeimg.setVisibility(View.VISIBLE);

        pgBarEvent = (ProgressBar) findViewById(R.id.progressBarEvent);
        // The progress bar stays visible until initEventRewards or onGetEventRewardsSuccess hides
        // it.
        pgBarEvent.setVisibility(View.VISIBLE);
        
        // A null cd means the amounts did not come with the intent, so they are fetched; otherwise
        // they are shown at once.
        if(cd == null)
        	new GetEventsRewardsAsyncTask(getBaseContext(), this).execute();
        else
        	initEventRewards(cd); 
    }

// -----------------------------------------------------------------------------------------------------
	@Override
	public void onGetEventRewardsSuccess(EventRewardsCd cd) 
	{
		// This is the final-result path, reached only when no reward extras came with the intent.
		pgBarEvent.setVisibility(View.GONE);
		// Récompenses
		((LinearLayout)findViewById(R.id.eventResultLayoutRewards)).setVisibility(View.VISIBLE);
		
		((TextView) findViewById(R.id.eventResultRewards)).setVisibility(View.VISIBLE);
		eventResultRewardTextViewCash.setText(Integer.toString(cd.getCash()));
		eventResultRewardTextViewMen.setText(Integer.toString(cd.getNbMen()));
		eventResultRewardTextViewLingots.setText(Integer.toString(cd.getNbLingots()));
	
		finalDescEvent.setVisibility(View.VISIBLE);
		step4txt.setVisibility(View.VISIBLE);
		step4txt.setText(getText(R.string.event_step) + " 4 :");
		step4img.setVisibility(View.VISIBLE);
		step3txt.setVisibility(View.VISIBLE);
		step3txt.setText(getText(R.string.event_step) + " 3 :");
		step3img.setVisibility(View.VISIBLE);
		step2txt.setVisibility(View.VISIBLE);
		step2txt.setText(getText(R.string.event_step) + " 2 :");
		step2img.setVisibility(View.VISIBLE);
		step1txt.setVisibility(View.VISIBLE);
		step1txt.setText(getText(R.string.event_step) + " 1 :");
		step1img.setVisibility(View.VISIBLE);
		
		// Step N gets a star when the reached step is above N. For example, step 3 stars steps 1
		// and 2, and step 3 keeps its layout image.
		if(cd.getStep() > 1)
			step1img.setImageDrawable(getResources().getDrawable(R.drawable.star_hovered));
		if(cd.getStep() > 2)
			step2img.setImageDrawable(getResources().getDrawable(R.drawable.star_hovered));
		if(cd.getStep() > 3)
			step3img.setImageDrawable(getResources().getDrawable(R.drawable.star_hovered));
		
		// Once step 4 is reached, step 4 gets a star only for a rank from 1 to 1000. Any other
		// rank, such as 0 or 1500, leaves step 4 without a star and rewrites all three reward
		// amounts as "0".
		if(cd.getStep() >= 4)
		{
			if(cd.getRank() <= 1000 && cd.getRank() > 0)
				step4img.setImageDrawable(getResources().getDrawable(R.drawable.star_hovered));
			else
			{
				eventResultRewardTextViewCash.setText("0");
				eventResultRewardTextViewMen.setText("0");
				eventResultRewardTextViewLingots.setText("0");
			}
			
			// The rank line appears for any positive rank, including ranks above 1000 that earned
			// no reward.
			if(cd.getRank() > 0)
			{
				step4Ranktxt.setVisibility(View.VISIBLE);				
				step4Ranktxt.setText(getText(R.string.rank_title) + " " + cd.getRank());
			}
		}
		
		// The final description is set last, after the view was made visible above.
		finalDescEvent.setText(cd.getFinalDescription());	
	}
	
	/**
	 * Shows the rewards of a single step that came with the intent. The header names the step
	 * cd.getStep() - 1, and the event and final descriptions are hidden. No star is given here for
	 * step 4, and there is no rank check.
	 */
	public void initEventRewards(EventRewardsCd cd)
	{
		// The progress bar is hidden here too, because no fetch is made on this path.
		pgBarEvent.setVisibility(View.GONE);
		// Récompenses
		((LinearLayout)findViewById(R.id.eventResultLayoutRewards)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.eventResultRemainingTime)).setText(getString(R.string.rewards) + " " + getString(R.string.event_step) + " " + (cd.getStep() - 1));
		((TextView) findViewById(R.id.eventResultEventDesc)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.eventResultRewards)).setVisibility(View.VISIBLE);
		
		eventResultRewardTextViewCash.setText(Integer.toString(cd.getCash()));
		eventResultRewardTextViewMen.setText(Integer.toString(cd.getNbMen()));
		eventResultRewardTextViewLingots.setText(Integer.toString(cd.getNbLingots()));
	
		// The final description is hidden because this summary covers one step, not the end of the
		// event.
		finalDescEvent.setVisibility(View.GONE);
		
		step4txt.setVisibility(View.VISIBLE);
		step4txt.setText(getText(R.string.event_step) + " 4 :");
		step4img.setVisibility(View.VISIBLE);
		
		step3txt.setVisibility(View.VISIBLE);
		step3txt.setText(getText(R.string.event_step) + " 3 :");
		step3img.setVisibility(View.VISIBLE);
		
		step2txt.setVisibility(View.VISIBLE);
		step2txt.setText(getText(R.string.event_step) + " 2 :");
		step2img.setVisibility(View.VISIBLE);
		
		step1txt.setVisibility(View.VISIBLE);
		step1txt.setText(getText(R.string.event_step) + " 1 :");
		step1img.setVisibility(View.VISIBLE);
		
		// This uses the same star rule as the final result, so a stored step of 3 stars steps 1
		// and 2.
		if(cd.getStep() > 1)
			step1img.setImageDrawable(getResources().getDrawable(R.drawable.star_hovered));
		if(cd.getStep() > 2)
			step2img.setImageDrawable(getResources().getDrawable(R.drawable.star_hovered));
		if(cd.getStep() > 3)
			step3img.setImageDrawable(getResources().getDrawable(R.drawable.star_hovered));
	}
}
