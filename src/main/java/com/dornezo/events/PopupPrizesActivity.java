/*
 * Shows the prize gallery for the current event. onCreate starts GetEventsPrizesAsyncTask, which
 * reports back through onGetEventPrizesSuccess or onGetEventPrizeFailed. On success, the screen
 * fills in the player's ranking, the player's stats while the current step is running, and a list
 * of prizes. The popup watches for the end of the event, closes when it comes, and stops watching
 * in onDestroy.
 */
package com.dornezo.events;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dornezo.dialog.BaseDialogClass;
import com.dornezo.tasks.GetEventsPrizesAsyncTask;
import com.dornezo.typesCD.EventPrizeCd;
import com.dornezo.ui.adapters.EventPrizesAdapter;
import com.dornezo.ui.widget.ToastCd;
import com.dornezo.utils.Utility;
import com.lanretro.dornezo.R;

import java.util.List;

public class PopupPrizesActivity extends BaseDialogClass implements GetEventsPrizesAsyncTask.GetEventPrizesInterface, EventsManager.IObserverEventEnd {
	
	private TextView					textViewRank;
	private ListView					listViewPrizes;
	private TextView					textViewPrizeTitle;
	private TextView					pointsReceivedText;
	private TextView					maxRankReachedText;
	private TextView					virusClaimedText;
	private EventPrizesAdapter			adapter;
	
	// -----------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_prizes);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        
        ImageView closeButton = (ImageView) findViewById(R.id.eventPrizesCloseButton);
        if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PopupPrizesActivity.this.finish();
				}
			});
        }
        
        // The prizes and the player's ranking are fetched in the background, and the result
        // arrives through one of the two callback methods below.
        new GetEventsPrizesAsyncTask(getBaseContext(), this).execute();
        ((TextView) findViewById(R.id.eventNewPrizesTitle)).setText(EventsManager.getInstance().getEventCd().getName());
        
        // These views are kept in fields because only the asynchronous success callback fills
        // them.
        this.textViewRank		= (TextView) 	findViewById(R.id.eventPrizesRank);
        this.listViewPrizes 	= (ListView) 	findViewById(R.id.eventPrizesListView);
        this.textViewPrizeTitle = (TextView) 	findViewById(R.id.eventPrizesTitle);
        pointsReceivedText 		= (TextView)	findViewById(R.id.pointsReceivedText);
        maxRankReachedText 		= (TextView)	findViewById(R.id.maxRankReachedText);
        virusClaimedText		= (TextView)	findViewById(R.id.virusClaimedtext);
    	
    	// This registration is paired with the removal in onDestroy.
    	EventsManager.getInstance().addObserverEnd(this);
    }

// -----------------------------------------------------------------------------------------------------
    @Override
    public void onDestroy() 
    {
    	EventsManager.getInstance().removeObserverEnd(this);
    	
        super.onDestroy();
    }

// -----------------------------------------------------------------------------------------------------
	@Override
	public void onGetEventPrizesSuccess(List<EventPrizeCd> lstPrizeCds, int ranking) 
	{
		// Any exception is printed, and the rest of the update is skipped, so views after the
		// failing step keep their layout state.
		try
		{
			// A positive ranking such as 12 shows as "<rank> : 12". Zero or negative means the
			// player is not ranked, and the gallery title is shown instead.
			if (ranking > 0) 
			{
				this.textViewRank.setVisibility(View.VISIBLE);
				this.textViewRank.setText(getString(R.string.rank_title) + " : " + Integer.toString(ranking));
			}
			else 
			{
				this.textViewRank.setVisibility(View.VISIBLE);
				this.textViewRank.setText(getString(R.string.price_gallery));
			}
			
			// The claimed-fields, total-points and best-rank lines appear only while the current
			// step still has time left. Otherwise they are set to GONE so they take up no space.
			if(EventsManager.getInstance().getEventStepCd().getRemainingTime() > 0)
			{
				virusClaimedText.setVisibility(View.VISIBLE);
				virusClaimedText.setText(getText(R.string.virus_fields_claim) + " : " + EventsManager.getInstance().getVirusSquareCapture());
				
				pointsReceivedText.setVisibility(View.VISIBLE);
				pointsReceivedText.setText(getText(R.string.points_received_in_total) + " : " + EventsManager.getInstance().getTotalPointReceived());
				
				maxRankReachedText.setVisibility(View.VISIBLE);
				maxRankReachedText.setText(getText(R.string.max_rank_reached) + " : " + getString(R.string.rank_title) + " " + EventsManager.getInstance().getRankOfPlayer());
			}
			else
			{
				virusClaimedText.setVisibility(View.GONE);
				pointsReceivedText.setVisibility(View.GONE);
				maxRankReachedText.setVisibility(View.GONE);
			}
			
			// If the list is null or empty, the prize title and list stay as the layout left them.
			if (lstPrizeCds != null && lstPrizeCds.size() > 0) 
			{
				textViewPrizeTitle.setVisibility(View.VISIBLE);
				// The step number in this title is always 1, whatever the current step is.
				textViewPrizeTitle.setText(getString(R.string.reward_gallery) + " : " + getString(R.string.event_step) + " 1");
				
				this.listViewPrizes.setVisibility(View.VISIBLE);
				// Every successful result builds a new adapter and replaces any earlier one on the
				// list.
				this.adapter = new EventPrizesAdapter(this, 0);
				this.adapter.addAll(lstPrizeCds);
				this.listViewPrizes.setAdapter(adapter);
				// This runs after setAdapter so the helper sees the new items, and 260 is passed
				// as the width.
				Utility.setListViewHeightFromExactWidth(this.listViewPrizes, 260);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

// -----------------------------------------------------------------------------------------------------
	@Override
	public void onGetEventPrizeFailed() {
		// On failure, only a short toast appears near the top, and the popup stays open without
		// prizes.
		ToastCd.makeText(this, R.string.une_erreur_s_est_produite, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_HIGH).show();
	}

// -----------------------------------------------------------------------------------------------------
	@Override
	public void onEventEnd() 
	{
		// The end of the event closes the popup, and onDestroy then removes the observer.
		PopupPrizesActivity.this.finish();
	}
}
