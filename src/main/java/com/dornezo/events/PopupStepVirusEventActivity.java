/*
 * Shows the current step of a timed event as a borderless dialog, with its rewards, progress, a
 * start button and lists of boosters and packs for sale. onCreate fills the event name and
 * description, starts GetEventsStepAsyncTask and registers with the EventsManager singleton for
 * tick, event-end and step-end callbacks, which onDestroy removes again. When the task succeeds,
 * the step is read from EventsManager and the sections it needs are shown. Starting a step goes
 * through a confirmation alert, EventStepStartAsyncTask, then a map refresh and close. Buying
 * removes the item from its list at once, before the purchase task reports back.
 */
package com.dornezo.events;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornezo.dialog.BaseDialogClass;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.tasks.EventStepStartAsyncTask;
import com.dornezo.tasks.GetEventsStepAsyncTask;
import com.dornezo.tasks.PurchaseBoosterAsyncTask;
import com.dornezo.tasks.PurchasePackAsyncTask;
import com.dornezo.typesCD.EventStepCd;
import com.dornezo.typesCD.PremiumCd;
import com.dornezo.ui.adapters.EventStepPremiumAdapter;
import com.dornezo.ui.anim.ColorBeating;
import com.dornezo.ui.widget.ToastCd;
import com.dornezo.utils.Utility;
import com.lanretro.dornezo.R;

import java.util.Date;
import java.util.List;

public class PopupStepVirusEventActivity extends BaseDialogClass implements GetEventsStepAsyncTask.GetEventStepInterface, EventStepStartAsyncTask.EventStepStartInterface, EventsManager.IObserverEventTick, EventsManager.IObserverEventEnd, EventsManager.IObserverEventStepEnd, PurchaseBoosterAsyncTask.PurchaseBoosterInterface, PurchasePackAsyncTask.PurchasePackInterface
{
	// Events Timer
	private TextView eventRemainingTime;
	private TextView stepRemainigTime;
	private ProgressBar stepProgressBarTime;
	/**
	 * Current step, taken from EventsManager in onGetEventStepSuccess and onEventStepEnd; it stays
	 * null until then, so onEventTick checks it before use.
	 */
	private EventStepCd step = null;
	// ProgressBar start
	private ProgressBar progressBarStartStep = null;
	/**
	 * Spinner shown while GetEventsStepAsyncTask is loading and hidden by either of its callbacks.
	 */
	private ProgressBar progressBarStep = null;
	// Color beat
	private ColorBeating colorBeatingLingots = null;
	// boosters pack
    private TextView titleBoosterList = null;
    private TextView titlePackList = null;
    private ListView listViewBoosters = null;
    private ListView listViewPacks = null;
	/**
	 * Lists handed over by the step task; the purchase handlers index them with the clicked row
	 * position, so they must stay in step with their adapters.
	 */
	private List<PremiumCd> boosterItems = null;
	private List<PremiumCd> packItems = null;
	private EventStepPremiumAdapter boosterAdapter = null;
	private EventStepPremiumAdapter packAdapter = null;
	// Event Step start
	private TextView eventStepStepNumber = null;
	private TextView eventStepStepDesc = null;
	private TextView eventStepStepObjectif = null;
	// Event ultimate step
	private LinearLayout eventStepLayoutUltimateRewards = null;
	// event limited step
	private RelativeLayout eventStepLayoutProgressBar = null;
	private TextView eventStepExplainStep1 = null;
	private TextView eventStepRewards = null;
	private LinearLayout eventStepLayoutRewards = null;
	private TextView eventStepProgressText = null;
	private TextView eventStepRewardTextViewCash = null;
	private TextView eventStepRewardTextViewMen = null;
	private TextView eventStepRewardTextViewLingots = null;
	private RelativeLayout eventStepLayoutRemainingTimeBar = null;
	private ProgressBar eventStepProgressBar = null;
	private Button eventStepBtnStart = null;
	private TextView eventStepScoreStep4 = null;
	private TextView eventStepUltimateRewards = null;
	private TextView ultimateRewardText = null;
   
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
		// The no-title window feature has to be requested before setContentView adds any content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_event_step);
		
		// A transparent window background lets only the layout's own shape show, so the activity
		// looks like a popup.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		// Close
		ImageView btnRewardListClose = (ImageView) findViewById(R.id.eventStepCloseButton);
		if (btnRewardListClose != null)
		{
			btnRewardListClose.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					finish();
				}
			});
		}
		
		Button buttonPrizeList = (Button) findViewById(R.id.eventStepBtnRewardsList);
        buttonPrizeList.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent i = new Intent(getBaseContext(), PopupPrizesActivity.class);
                startActivity(i);
			}
		});
        
        
        // Events Timer
        eventRemainingTime = (TextView) findViewById(R.id.eventStepRemainingTime);
        stepRemainigTime = (TextView) findViewById(R.id.eventStepRemainingTimeBarText); 
        stepProgressBarTime = (ProgressBar) findViewById(R.id.eventStepRemainingTimeBar);
        // ListViews
        listViewBoosters = (ListView) findViewById(R.id.eventStepBoostersListView);
        listViewPacks = (ListView) findViewById(R.id.eventStepPacksListView);
        titleBoosterList = (TextView) findViewById(R.id.eventStepBoostersTitle);
        titlePackList = (TextView) findViewById(R.id.eventStepPacksTitle);
        // ProgressBar
        progressBarStartStep = (ProgressBar) findViewById(R.id.progressBarStartStep);
        
        // initialisation des vues
        eventStepStepNumber = (TextView) findViewById(R.id.eventStepStepNumber);
		eventStepStepDesc = (TextView) findViewById(R.id.eventStepStepDesc);
		eventStepStepObjectif = (TextView) findViewById(R.id.eventStepStepObjectif);
		eventStepLayoutUltimateRewards = (LinearLayout) findViewById(R.id.eventStepLayoutUltimateRewards);
		eventStepLayoutProgressBar = (RelativeLayout) findViewById(R.id.eventStepLayoutProgressBar);
		eventStepExplainStep1 = (TextView) findViewById(R.id.eventStepExplainStep1);
		eventStepRewards = (TextView) findViewById(R.id.eventStepRewards);
		eventStepLayoutRewards = (LinearLayout) findViewById(R.id.eventStepLayoutRewards);
		eventStepProgressText = (TextView) findViewById(R.id.eventStepProgressText);
		eventStepRewardTextViewCash = (TextView) findViewById(R.id.eventStepRewardTextViewCash);
		eventStepRewardTextViewMen = (TextView) findViewById(R.id.eventStepRewardTextViewMen);
		eventStepRewardTextViewLingots = (TextView) findViewById(R.id.eventStepRewardTextViewLingots);
		eventStepLayoutRemainingTimeBar = (RelativeLayout) findViewById(R.id.eventStepLayoutRemainingTimeBar);
		eventStepProgressBar = (ProgressBar) findViewById(R.id.eventStepProgressBar);
		eventStepBtnStart = (Button) findViewById(R.id.eventStepBtnStart);
		eventStepScoreStep4 = (TextView) findViewById(R.id.eventStepScoreStep4);
		eventStepUltimateRewards = (TextView) findViewById(R.id.eventStepUltimateRewards);
		ultimateRewardText = (TextView) findViewById(R.id.UltimateRewardText);
		// ProgressBar 
        progressBarStep = (ProgressBar) findViewById(R.id.progressBarStep);
		
		// Any exception in this block, for instance when EventsManager has no event, skips the
		// loading task and the observer registration below it.
		try
		{
			TextView title = (TextView) findViewById(R.id.eventStepNameTitle);
			title.setText(EventsManager.getInstance().getEventCd().getName());
			TextView desc = (TextView) findViewById(R.id.eventStepEventDesc);
			desc.setText(EventsManager.getInstance().getEventCd().getDescription());
			// The task reports back through onGetEventStepSuccess or onGetEventStepFailed; both
			// hide the spinner shown next.
			new GetEventsStepAsyncTask(getBaseContext(), this).execute();
			progressBarStep.setVisibility(View.VISIBLE);
            eventRemainingTime.setText("");
            
            // Each registration is paired with a removal in onDestroy.
            EventsManager.getInstance().addObserverTick(this);
			EventsManager.getInstance().addObserverEnd(this);
			EventsManager.getInstance().addObserverEndStep(this);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
    }
    
	@Override
	protected void onDestroy() {
		// Unregistering first stops the singleton from calling back into an activity that is being
		// destroyed.
		EventsManager.getInstance().removeObserverEnd(this);
		EventsManager.getInstance().removeObserverEndStep(this);
		EventsManager.getInstance().removeObserverTick(this);
		super.onDestroy();
	}
	
	@Override
	protected void onStart() 
	{
		// color beating lingot
		if(colorBeatingLingots == null && eventStepLayoutUltimateRewards.getVisibility() == View.VISIBLE)
		{
			ImageView imageViewLingot = (ImageView) findViewById(R.id.eventStepLingot);
			colorBeatingLingots = new ColorBeating(PopupStepVirusEventActivity.this, imageViewLingot, 255, 160, 120, 80, 150);
			colorBeatingLingots.start();
		}
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		if(colorBeatingLingots != null)
		{
			colorBeatingLingots.stop();
			colorBeatingLingots = null;
		}
		super.onStop();
	}
	
	/**
	 * Fills the progress and reward sections from step; e.g. completion 3 and objective 10 give a
	 * bar at 3 of 10 and the text "3/10". The reward gallery label always names step 4.
	 */
	private void initViewUnlimitedStep()
	{
		eventStepLayoutProgressBar.setVisibility(View.VISIBLE);
		eventStepExplainStep1.setVisibility(View.VISIBLE);
		eventStepRewards.setVisibility(View.VISIBLE);
		eventStepLayoutRewards.setVisibility(View.VISIBLE);
		// reward text
		eventStepRewards.setText(getString(R.string.rewards) + " " + getString(R.string.event_step) + " " + step.getStep());
		// rewards list
		TextView prizesStepList = (TextView) findViewById(R.id.eventStepRewardsList);
		prizesStepList.setText(getString(R.string.reward_gallery) + " : " + getString(R.string.event_step) + " 4");
		// progress bar
		eventStepProgressBar.setMax(step.getObjective()); 
		eventStepProgressBar.setProgress(step.getCompletion());
		// complete text / objective
		eventStepProgressText.setText(step.getCompletion() + "/" + step.getObjective());
		// cash multiply
		eventStepRewardTextViewCash.setText(Integer.toString(step.getCash()));
		// Nb Men
		eventStepRewardTextViewMen.setText(Integer.toString(step.getNbMen()));
		// Nb Lingots
		eventStepRewardTextViewLingots.setText(Integer.toString(step.getNbLingots()));
	}
	
	/**
	 * Shows the progress and time bars when the step is running, otherwise the start button; the
	 * reward sections are shown in both cases.
	 */
	private void initViewLimitedStep()
	{
		// event step in progress
		if(step.isInProgress())
		{
			// progress
			eventStepLayoutProgressBar.setVisibility(View.VISIBLE);
			// remaining time
			eventStepLayoutRemainingTimeBar.setVisibility(View.VISIBLE);
			// progress bar
			eventStepProgressBar.setMax(step.getObjective()); 
			eventStepProgressBar.setProgress(step.getCompletion());
			// text complete/objective
			eventStepProgressText.setText(step.getCompletion() + "/" + step.getObjective());
			// min/max remaining time
			stepProgressBarTime.setMax(step.getDuration());
			// The time bar shows elapsed time: duration 3600 with 900 remaining gives progress
			// 2700 of 3600 and the text "15:00".
			stepProgressBarTime.setProgress(step.getDuration() - step.getRemainingTime());
			stepRemainigTime.setText(timeFormat(step.getRemainingTime()));
		}
		// event no step in progress
		else
		{
			eventStepBtnStart.setVisibility(View.VISIBLE);
			eventStepBtnStart.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// The user must own at least one square on the map before a step can be
					// started; with none, the square alert is shown instead.
					if(CityMapsV2Activity.mActivity.getUserSquareList().size() > 0)
						showMissionStartAlert();
					else
					{
						showSquareValueAlert();
					}
				}
				
			});
		}
		// current explaination
		eventStepRewards.setVisibility(View.VISIBLE);
		eventStepLayoutRewards.setVisibility(View.VISIBLE);
		// reward text
		eventStepRewards.setText(getString(R.string.rewards) + " " + getString(R.string.event_step) + " " + step.getStep());
		// rewards list
		TextView prizesStepList = (TextView) findViewById(R.id.eventStepRewardsList);
		prizesStepList.setText(getString(R.string.reward_gallery) + " : " + getString(R.string.event_step) + " 4");
		// cash multiply
		eventStepRewardTextViewCash.setText(Integer.toString(step.getCash()));
		// Nb Men
		eventStepRewardTextViewMen.setText(Integer.toString(step.getNbMen()));
		// Nb Lingots
		eventStepRewardTextViewLingots.setText(Integer.toString(step.getNbLingots()));
	}
	
	/**
	 * Confirmation before a step starts; confirming shows the spinner, hides the start button so
	 * it can't be tapped again, and launches EventStepStartAsyncTask, which answers through
	 * onEventStepStart or onEventStepStartFailed.
	 */
	public void showMissionStartAlert()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(PopupStepVirusEventActivity.this); 

		// Setting Dialog Title 
		alertDialog.setTitle(getString(R.string.event_start));

		// Setting Dialog Message 
		alertDialog.setMessage(getString(R.string.virus_event_start_confirmation));

		// On pressing the confirm button.
		alertDialog.setPositiveButton(getString(R.string.confirmer), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int which) 
			{
				progressBarStartStep.setVisibility(View.VISIBLE);
				eventStepBtnStart.setVisibility(View.GONE);
				new EventStepStartAsyncTask(getBaseContext(), PopupStepVirusEventActivity.this).execute();
				dialog.dismiss();
			}
		}); 
		// on pressing cancel.
		alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int which) 
			{ 
				dialog.dismiss(); 
			} 
		}); 

		// Showing Alert Message.
		alertDialog.show();
	}
	
	/**
	 * Shown when the user has no squares; "try again" checks again and either moves on to the
	 * start confirmation or shows this alert once more, until squares exist or the user cancels.
	 */
	public void showSquareValueAlert()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(PopupStepVirusEventActivity.this); 

		// Setting Dialog Title 
		alertDialog.setTitle(getString(R.string.no_homezone_found));

		// Setting Dialog Message 
		alertDialog.setMessage(getString(R.string.unable_to_get_your_homezone));

		// On pressing the try again button.
		alertDialog.setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int which) 
			{
				if(CityMapsV2Activity.mActivity.getUserSquareList().size() > 0)
					showMissionStartAlert();
				else
				{
					showSquareValueAlert();
				}
				dialog.dismiss();
			}
		}); 
		// on pressing cancel.
		alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int which) 
			{ 
				dialog.dismiss(); 
			} 
		}); 

		// Showing Alert Message.
		alertDialog.show();
	}
    
	/**
	 * Fills the view for step 4: current rewards, the final reward of the event in lingots, the
	 * start button and the lingot animation; any exception is only printed.
	 */
	private void initViewUltimateStep()
	{
		try
		{
			eventStepRewards.setVisibility(View.VISIBLE);
			// reward text
			eventStepRewards.setText(getString(R.string.current_status));
			eventStepLayoutRewards.setVisibility(View.VISIBLE);
			// cash multiply
			eventStepRewardTextViewCash.setText(Integer.toString(step.getCash()));
			// Nb Men
			eventStepRewardTextViewMen.setText(Integer.toString(step.getNbMen()));
			// Nb Lingots
			eventStepRewardTextViewLingots.setText(Integer.toString(step.getNbLingots()));
			// ultimate rewards text
			eventStepLayoutUltimateRewards.setVisibility(View.VISIBLE);
			eventStepUltimateRewards.setVisibility(View.VISIBLE);
			// Appends to the text already in the view, so each call adds another suffix.
			eventStepUltimateRewards.setText(eventStepUltimateRewards.getText() + " " + getString(R.string.event_step) + " 1");
			// rewards list
			TextView prizesStepList = (TextView) findViewById(R.id.eventStepRewardsList);
			prizesStepList.setText(getString(R.string.reward_gallery) + " : " + getString(R.string.event_step) + " 1");
			// ultimate rewards
			ultimateRewardText.setText(Integer.toString(EventsManager.getInstance().getEventCd().getFinalReward()) + " " + getString(R.string.lingots));
			// button start event
			eventStepBtnStart.setVisibility(View.VISIBLE);
			eventStepBtnStart.setVisibility(View.VISIBLE);
			eventStepBtnStart.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if(CityMapsV2Activity.mActivity.getUserSquareList().size() > 0)
						showMissionStartAlert();
					else
					{
						showSquareValueAlert();
					}
				}
				
			});

			// color beating lingot
			if(colorBeatingLingots == null)
			{
				ImageView imageViewLingot = (ImageView) findViewById(R.id.eventStepLingot);
				colorBeatingLingots = new ColorBeating(PopupStepVirusEventActivity.this, imageViewLingot, 255, 160, 120, 80, 150);
				colorBeatingLingots.start();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Puts every step section back to GONE before a step is drawn; the two list views keep their
	 * visibility, only their titles are hidden.
	 */
	private void hideStep()
	{
		eventStepExplainStep1.setVisibility(View.GONE);
		eventStepLayoutProgressBar.setVisibility(View.GONE);
		eventStepLayoutRemainingTimeBar.setVisibility(View.GONE);
		eventStepBtnStart.setVisibility(View.GONE);
		eventStepRewards.setVisibility(View.GONE);
		eventStepLayoutRewards.setVisibility(View.GONE);
		eventStepScoreStep4.setVisibility(View.GONE);
		eventStepUltimateRewards.setVisibility(View.GONE);
		eventStepLayoutUltimateRewards.setVisibility(View.GONE);
		titleBoosterList.setVisibility(View.GONE);
		titlePackList.setVisibility(View.GONE);
	}
	
	/**
	 * Runs after the loading task succeeds: resets the view, keeps the two lists, reads the step,
	 * shows the ultimate layout for step 4, and adds the shop lists only when the event has
	 * started for this user.
	 */
	@Override
	public void onGetEventStepSuccess(List<PremiumCd> boostersList, List<PremiumCd> packsList) 
	{
		progressBarStep.setVisibility(View.GONE);
		hideStep();
		boosterItems = boostersList;
		packItems = packsList;
    	// current event step
		step = EventsManager.getInstance().getEventStepCd();
        // With no current step everything stays hidden apart from the header set in onCreate.
        if(step == null)
        	return;
        // step number
        eventStepStepNumber.setText(getString(R.string.event_step) + " 1");
        //step descp
        eventStepStepDesc.setText(step.getDescriptionStep());
        // step objectif desc
        eventStepStepObjectif.setText(step.getObjectiveDesc());
        
    	if(EventsManager.getInstance().getEventStepCd().getStep() == 4)
    	{
    		initViewUltimateStep();
    	}
    	// event start
    	if(EventsManager.getInstance().getEventStepCd().getRemainingTime() > 0 && CityMapsV2Activity.isEventStartForMe == true)
    	{
			// if Booster list
			if(boosterItems != null && boosterItems.size() > 0)
			{
				titleBoosterList.setVisibility(View.VISIBLE);
				listViewBoosters.setVisibility(View.VISIBLE);
				// adapters
				boosterAdapter = new EventStepPremiumAdapter(this, 0);
				boosterAdapter.addAll(boosterItems);
				listViewBoosters.setAdapter(boosterAdapter);
				// Sizes the list view through Utility with 240 as its second argument; the same
				// call is repeated after each purchase removes a row.
				Utility.setListViewHeightFromExactWidth(listViewBoosters, 240);
			}
			// if Pack list
			if(packItems != null && packItems.size() > 0)
			{
				titlePackList.setVisibility(View.VISIBLE);
				listViewPacks.setVisibility(View.VISIBLE);
				// adapters
				packAdapter = new EventStepPremiumAdapter(this, 0);
				packAdapter.addAll(packItems);
				listViewPacks.setAdapter(packAdapter);
				Utility.setListViewHeightFromExactWidth(listViewPacks, 240);
			}
    		// Once the event has started, the start button is relabelled and disabled instead of
    		// hidden.
    		eventStepBtnStart.setText(getString(R.string.event_started));
    		eventStepBtnStart.setEnabled(false);
       	}
	}

	@Override
	public void onGetEventStepFailed() 
	{
		// Only the spinner is cleared, so the step sections stay hidden and a toast reports the
		// error.
		progressBarStep.setVisibility(View.GONE);
		ToastCd.makeText(PopupStepVirusEventActivity.this, R.string.une_erreur_s_est_produite, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_HIGH).show();
	}
	
	/**
	 * Formats a count of seconds; zero or less gives "0:00". E.g. 90061 splits into 1 day, 1 hour,
	 * 1 minute and 1 second, giving "1 <days> 1:01:01"; 125 gives "02:05". Minutes and seconds
	 * always have two digits, and hours appear only when above zero.
	 */
	private String timeFormat(long time)
	{
		if(time <= 0)
			return "0:00";
		
		int timeParse = 0;
		int days = 0;
		int hours = 0;
		int min = 0;
		int sec = 0;
		
		// Each division takes a whole unit off and the modulo keeps the rest for the next, smaller
		// unit.
		timeParse = (int) (time / 86400);
		days = timeParse;
		time %= 86400;
		timeParse = (int) (time / 3600);
		hours = timeParse;
		time %= 3600;
		timeParse = (int) (time / 60);
		min = timeParse;
		sec = (int) (time % 60);
		  
		StringBuilder builder = new StringBuilder();
		
		if(days > 0)
		{
			builder.append(days);
			builder.append(" ");
			builder.append(getString(R.string.days));
			builder.append(" ");
		}
		
		if(hours > 0)
		{
			builder.append(hours);
			builder.append(":");
		}
		
		if(hours > 0)
		{
			builder.append(String.format("%02d", min));
			builder.append(":");
		}
		else
		{
			builder.append(String.format("%02d", min));
			builder.append(":");
		}

		builder.append(String.format("%02d", sec));
		
		return builder.toString(); 
	}
	
	@Override
	public void onEventTick() 
	{
		// The callback is posted to the UI thread because it touches views.
		this.runOnUiThread(new Runnable() 
		{
			  @Override
			  public void run() 
			  {
				  // The event countdown updates on each tick; the step bar only updates while it
				  // is visible, which initViewLimitedStep arranges for a running step.
				  eventRemainingTime.setText(getString(R.string.title_remaining_time) + " " + timeFormat(EventsManager.getInstance().getEventCd().getRemainingTime()));
				  
				  if(step != null && stepProgressBarTime.getVisibility() == View.VISIBLE)
				  {
					  stepProgressBarTime.setMax(step.getDuration()); 
		              stepProgressBarTime.setProgress(step.getDuration() - step.getRemainingTime());
		              stepRemainigTime.setText(timeFormat(step.getRemainingTime()));
				  }
			  }
		});
		
	}
	
	@Override
	public void onEventEnd() 
	{
		// Refresh UI
		PopupStepVirusEventActivity.this.runOnUiThread(new Runnable()
		{
		  @Override
		  public void run() 
		  {
			  // hide event
			  hideStep();
		  }
		});
		
		// finish is called straight away on the calling thread, while hideStep waits on the UI
		// thread queue.
		finish();
	}

	@Override
	public void onEventStepEnd()  
	{
		// Refresh UI
		PopupStepVirusEventActivity.this.runOnUiThread(new Runnable()
		{
		  // After a step ends, the next step is read from EventsManager and drawn as a limited
		  // step; with none, the view stays hidden.
		  @Override
		  public void run() 
		  {
			  // hide step
			  hideStep();
			  step = EventsManager.getInstance().getEventStepCd();
			  if(step == null)
				  return;
			  initViewLimitedStep();
		  }
		});
	}
	
	@Override
	public void onEventStepStart() 
	{
		progressBarStartStep.setVisibility(View.GONE);
		eventStepBtnStart.setVisibility(View.GONE);
		// The step has just started, so the full duration is set locally as remaining time before
		// the view is drawn.
		step.setRemainingTime(step.getDuration());
		initViewLimitedStep();
		// The flag asks the map to clear everything on this refresh, then the popup closes.
		CityMapsV2Activity.mActivity.refreshMapWithClearAll = true;
	    CityMapsV2Activity.mActivity.refreshMaps();
	    finish();
	}
	
	@Override
	public void onEventStepStartFailed() 
	{
		// Puts the start button back, which the confirmation hid, so the user can try again.
		progressBarStartStep.setVisibility(View.GONE);
		eventStepBtnStart.setVisibility(View.VISIBLE);
		
		ToastCd.makeText(PopupStepVirusEventActivity.this, R.string.une_erreur_s_est_produite, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
	}
	
	/**
	 * Buy handler for a booster row: getPositionForView turns the tapped view into its row index,
	 * which is then used in boosterItems. With no list loaded it only shows an error toast.
	 */
	public void onClickPurchaseBooster(View v)
	{
		if(boosterItems != null)
		{
			int position = listViewBoosters.getPositionForView(v);
			int boosterId = boosterItems.get(position).getId();
			int cost = boosterItems.get(position).getCost();
			PurchaseBoosterAsyncTask buyBoosterTask = new PurchaseBoosterAsyncTask(getApplicationContext());
			buyBoosterTask.setListener(this);
			// Id and cost go to the task as strings; the result arrives in onBuyBoosterSucced or
			// onBuyBoosterNoSucced.
			buyBoosterTask.execute(Integer.toString(boosterId), Integer.toString(cost));
			
			// Reomove from list
			boosterAdapter.remove(boosterItems.remove(position));
			if(boosterItems.size() > 0)
			{
				boosterAdapter.notifyDataSetChanged();
				boosterAdapter.notifyDataSetInvalidated();
				Utility.setListViewHeightFromExactWidth(listViewBoosters, 240);
			}
			else
			{
				// When the last booster is gone, the title and list are hidden.
				titleBoosterList.setVisibility(View.GONE);
				listViewBoosters.setVisibility(View.GONE);
			}
		}
		else
		{
			ToastCd.makeText(PopupStepVirusEventActivity.this, R.string.une_erreur_s_est_produite, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_HIGH).show();
		}
	}

	@Override
	public void onBuyBoosterSucced(Date endDate)
	{
		// Only a toast; the list was already changed when the purchase was tapped.
		ToastCd.makeText(PopupStepVirusEventActivity.this, R.string.succ_s_de_l_achat_, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
	}

	@Override
	public void onBuyBoosterNoSucced(String error, int status) 
	{
		ToastCd.makeText(PopupStepVirusEventActivity.this, R.string.une_erreur_s_est_produite, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
	}
	
	/**
	 * Works like onClickPurchaseBooster, using the pack list, its adapter and
	 * PurchasePackAsyncTask.
	 */
	public void onClickPurchasePack(View v)
	{
		if(packItems != null)
		{
			int position = listViewPacks.getPositionForView(v);
			int packId = packItems.get(position).getId();
			int cost = packItems.get(position).getCost();
			PurchasePackAsyncTask buyPackTask = new PurchasePackAsyncTask(getApplicationContext());
			buyPackTask.setListener(this);
			buyPackTask.execute(Integer.toString(packId), Integer.toString(cost));
			
			// Reomove from list
			packAdapter.remove(packItems.remove(position));
			if(packItems.size() > 0)
			{
				packAdapter.notifyDataSetChanged();
				packAdapter.notifyDataSetInvalidated();
				Utility.setListViewHeightFromExactWidth(listViewPacks, 240);
			}
			else
			{
				titlePackList.setVisibility(View.GONE);
				listViewPacks.setVisibility(View.GONE);
			}
		}
		else
		{
			ToastCd.makeText(PopupStepVirusEventActivity.this, R.string.une_erreur_s_est_produite, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_HIGH).show();
		}
	}
	
	@Override
	public void onBuyPackSucced()
	{
		ToastCd.makeText(PopupStepVirusEventActivity.this, R.string.succ_s_de_l_achat_, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
	}

	@Override
	public void onBuyPackNoSucced(String error, int status)
	{
		ToastCd.makeText(PopupStepVirusEventActivity.this, R.string.une_erreur_s_est_produite, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
	}
}
