/*
 * Shows a popup announcing the current event, taking its name, description and final reward from
 * the EventsManager singleton and the player's rank image from Player. The popup registers for
 * tick, end and step-end events in onCreate and removes all three in onDestroy. Each tick
 * refreshes the remaining-time line, which timeFormat turns into text. onStart and onStop start
 * and stop a pulsing animation on the ingot image, and the end of the event closes the popup.
 */
package com.dornezo.events;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.Player;
import com.dornezo.dialog.BaseDialogClass;
import com.dornezo.ui.anim.ColorBeating;
import com.lanretro.dornezo.R;

public class PopupNewEventActivity extends BaseDialogClass implements EventsManager.IObserverEventTick, EventsManager.IObserverEventEnd, EventsManager.IObserverEventStepEnd {
	
	private ColorBeating					colorBeatingLingots			= null;
	private TextView						eventRemainingTime			= null;
	
	// -----------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {

		// The feature request has to come before any content is set, so it runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_new);
        // The window background is made transparent so only the layout's own drawing is visible
        // around the dialog.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        
        // The view is kept in a field because onEventTick rewrites it on every tick.
        eventRemainingTime = (TextView) findViewById(R.id.eventStepRemainingTime);
		
        ImageView closeButton = (ImageView) findViewById(R.id.eventNewCloseButton);
        // If a layout has no close button, the popup simply has no close control; it can still be
        // closed by the end of the event.
        if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PopupNewEventActivity.this.finish();
				}
			});
        }
        
        initPlayerInfos();
        
        // Without a current event, the title, description and reward views keep their layout text.
        if (EventsManager.getInstance().getEventCd() != null) {
        	((TextView) findViewById(R.id.eventNewNameTitle)).setText(EventsManager.getInstance().getEventCd().getName());
			((TextView) findViewById(R.id.eventNewDesc)).setText(EventsManager.getInstance().getEventCd().getDescription());
			((TextView) findViewById(R.id.eventNewUltimateReward)).setText(
					getString(R.string.ultimate_reward) + "\n" +
					EventsManager.getInstance().getEventCd().getFinalReward() + " " + getString(R.string.lingots));
			((TextView) findViewById(R.id.eventNewLosersRewards)).setText(R.string.much_more_to_win);
		}
        
        // Each registration has a matching removal in onDestroy, so the singleton does not keep
        // calling a destroyed activity.
        EventsManager.getInstance().addObserverTick(this);
        EventsManager.getInstance().addObserverEnd(this);
        EventsManager.getInstance().addObserverEndStep(this);
        
        // The manager's new-step flag is set on every creation, including when the activity is
        // recreated.
        EventsManager.getInstance().setIsNewStepEvent(true);
    }
    
// -----------------------------------------------------------------------------------------------------
    @Override
    public void onDestroy() 
    {
    	EventsManager.getInstance().removeObserverEnd(this);
    	EventsManager.getInstance().removeObserverEndStep(this);
    	EventsManager.getInstance().removeObserverTick(this);
    	
        super.onDestroy();
    }
    
// -----------------------------------------------------------------------------------------------------
	@Override
	protected void onStart() {
		
		// onStop clears the field, so each visible period gets a new animation, and a second
		// animation cannot start while one is held.
		if (colorBeatingLingots == null) {
			ImageView imgLingot = (ImageView) findViewById(R.id.eventNewLingot);
			colorBeatingLingots = new ColorBeating(this,imgLingot, 0xFF, 160, 120, 80, 150);
			colorBeatingLingots.start();
		}
		
		super.onStart();
	}
	
// -----------------------------------------------------------------------------------------------------
	@Override
	protected void onStop() {

		// The animation is stopped and dropped while the popup is hidden, and onStart builds a new
		// one later.
		if (colorBeatingLingots != null) {
			colorBeatingLingots.stop();
			colorBeatingLingots = null;
		}
		
		super.onStop();
	}
	
//------------------------------------------------------------------------------------------
	private void initPlayerInfos() {
		ImageView emblemView = (ImageView) findViewById(R.id.eventNewAvatar);
		
		ImageView imageViewRank = (ImageView) findViewById(R.id.eventsImageViewRank);
		// Rank
		int rank = Player.getInstance().getLevel();
		// The drawable is looked up by name at runtime, so level 3 needs a drawable named
		// mission_header_rank3, and each reachable level needs a matching image.
		int idRessourceImg = getResources().getIdentifier("mission_header_rank" + rank, "drawable", getPackageName());
		imageViewRank.setImageResource(idRessourceImg);
	}

//------------------------------------------------------------------------------------------
	@Override
	public void onEventStepEnd() {
		
	}

//------------------------------------------------------------------------------------------
	@Override
	public void onEventEnd() 
	{
		// The end of the event closes this popup, and onDestroy then removes its observers.
		PopupNewEventActivity.this.finish();
	}

//------------------------------------------------------------------------------------------
	@Override
	public void onEventTick() 
	{
		// The text change is posted with runOnUiThread so the view is updated on the main thread,
		// whatever thread delivers the tick.
		runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				eventRemainingTime.setText(getString(R.string.title_remaining_time) + " " + timeFormat(EventsManager.getInstance().getEventCd().getRemainingTime()));
			}
		});
		
	}

//------------------------------------------------------------------------------------------
	private String timeFormat(long lSeconds) {
		
		// Zero or negative remaining time shows as "0:00".
		if (lSeconds <= 0) {
			return "0:00";
		}
		
		// The seconds are split into days, hours, minutes and seconds by division and remainder.
		// For example, 90061 gives 1 day, then 3661 gives 1 hour, then 61 gives 1 minute and 1
		// second, so the text is "1 <days> 1:01:01".
		int irj = (int) (lSeconds / 86400);
		lSeconds = lSeconds % 86400;
		int ih = (int) (lSeconds / 3600);
		lSeconds = lSeconds % 3600;
		int im = (int) (lSeconds / 60);
		lSeconds = lSeconds % 60;
		
		StringBuilder sb = new StringBuilder();
		if (irj > 0) {
			sb.append(irj);
			sb.append(" ");
			sb.append(getString(R.string.days));
			sb.append(" ");
		}
		// Hours are written without padding and only when they are nonzero, so 75 seconds formats
		// as "01:15".
		if (ih > 0) {
			sb.append(ih);
			sb.append(":");
		}

		// Minutes are always padded to two digits, whether or not an hour part comes before them.
		if (ih > 0) {
			sb.append(String.format("%02d", im));
			sb.append(":");
		}
		else {
			sb.append(String.format("%02d", im));
			sb.append(":");
		}

		sb.append(String.format("%02d", lSeconds));

		return sb.toString();
	}
}
