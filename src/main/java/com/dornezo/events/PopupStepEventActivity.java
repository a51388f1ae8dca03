/*
 * Shows a dialog-style popup for the current step of an event and lets the player start a timed
 * step or buy the boosters and packs offered with it. onCreate fills the event header from the
 * EventsManager singleton and launches GetEventsStepAsyncTask. Its success callback clears every
 * step section, reads the step back from EventsManager and picks a layout by step number (1 to 4)
 * before filling the two premium lists. The activity registers with EventsManager for tick,
 * event-end and step-end notices and unregisters in onDestroy. Ticks refresh the countdowns, a
 * step end re-runs the fetch, and purchase clicks start a task and drop the item from the list at
 * once.
 */
package com.dornezo.events;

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

import com.dornezo.dialog.BaseDialogClass;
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

/**
 * Acts as the callback target of every async task it launches and as an observer of EventsManager,
 * so all results and timer notices come back into this one object.
 */
public class PopupStepEventActivity extends BaseDialogClass implements GetEventsStepAsyncTask.GetEventStepInterface, EventStepStartAsyncTask.EventStepStartInterface, EventsManager.IObserverEventTick,
        EventsManager.IObserverEventEnd, EventsManager.IObserverEventStepEnd, PurchaseBoosterAsyncTask.PurchaseBoosterInterface, PurchasePackAsyncTask.PurchasePackInterface {

    /**
     * Null until the first successful fetch; taken from EventsManager rather than from the task
     * result, and read again on every tick.
     */
    private EventStepCd step = null;
    private ProgressBar progressBarStartStep = null;
    private ProgressBar progressBarStep = null;
    private TextView stepRemainigTime;
    /**
     * Pulsing animation on the lingot image. It is created either in onStart or in
     * initViewUltimateStep and stopped and nulled in onStop. The null checks at each creation site
     * stop a second animation from starting on the same view.
     */
    private ColorBeating colorBeatingLingots = null;

    private ProgressBar stepProgressBarTime;
    private TextView eventRemainingTime;

    private TextView titleBoosterList = null;
    private TextView titlePackList = null;
    private ListView listViewBoosters = null;
    private ListView listViewPacks = null;
    /**
     * Kept in the same order as their adapters so that a clicked row position indexes straight
     * into these lists in the purchase handlers.
     */
    private List<PremiumCd> boosterItems = null;
    private List<PremiumCd> packItems = null;
    private EventStepPremiumAdapter boosterAdapter = null;
    private EventStepPremiumAdapter packAdapter = null;

    private TextView eventStepStepNumber = null;
    private TextView eventStepStepDesc = null;
    private TextView eventStepStepObjectif = null;
    private LinearLayout eventStepLayoutUltimateRewards = null;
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
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_step2);
        // A transparent window background lets only the layout's own shape show, so the activity
        // looks like a popup.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ImageView closeButton = (ImageView)findViewById(R.id.eventStepCloseButton);
        if(closeButton != null)
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        final Button btnListRewards = (Button) findViewById(R.id.eventStepBtnRewardsList);
        btnListRewards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the prize gallery as a separate popup on top of this one.
                Intent intent = new Intent(getBaseContext(),PopupPrizesActivity.class);
                startActivity(intent);
            }
        });

        eventRemainingTime = (TextView)findViewById(R.id.eventStepRemainingTime);
        stepRemainigTime = (TextView)findViewById(R.id.eventStepRemainingTimeBarText);
        stepProgressBarTime = (ProgressBar)findViewById(R.id.eventStepRemainingTimeBar);

        listViewBoosters = (ListView) findViewById(R.id.eventStepBoostersListView);
        listViewPacks = (ListView) findViewById(R.id.eventStepPacksListView);
        titleBoosterList = (TextView) findViewById(R.id.eventStepBoostersTitle);
        titlePackList = (TextView) findViewById(R.id.eventStepPacksTitle);

        progressBarStartStep = (ProgressBar)findViewById(R.id.progressBarStartStep);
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

        progressBarStep = (ProgressBar)findViewById(R.id.progressBarStep);

        ((TextView)findViewById(R.id.eventStepNameTitle)).setText(EventsManager.getInstance().getEventCd().getName());
        ((TextView)findViewById(R.id.eventStepEventDesc)).setText(EventsManager.getInstance().getEventCd().getDescription());

        // The fetch result arrives in onGetEventStepSuccess or onGetEventStepFailed. The
        // progressBarStep spinner made visible below stays up until one of them hides it.
        GetEventsStepAsyncTask getEventsStepAsyncTask = new GetEventsStepAsyncTask(getBaseContext(),this);
        getEventsStepAsyncTask.execute();

        progressBarStep.setVisibility(View.VISIBLE);

        // Left empty until the first onEventTick writes the event countdown into it.
        eventRemainingTime.setText("");

        // Registration with the singleton has to be matched by the three removals in onDestroy, or
        // EventsManager would keep calling into a destroyed activity.
        EventsManager.getInstance().addObserverTick(this);
        EventsManager.getInstance().addObserverEnd(this);
        EventsManager.getInstance().addObserverEndStep(this);

    }

    @Override
    protected void onDestroy() {
        EventsManager.getInstance().removeObserverEnd(this);
        EventsManager.getInstance().removeObserverEndStep(this);
        EventsManager.getInstance().removeObserverTick(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Restarts the animation after onStop has cleared it, but only if the ultimate-reward
        // section is showing. On first launch the fetch has not returned yet, so the layout's
        // initial visibility decides.
        if(colorBeatingLingots == null && eventStepLayoutUltimateRewards.getVisibility() == View.VISIBLE){
            colorBeatingLingots = new ColorBeating(PopupStepEventActivity.this, (ImageView) findViewById(R.id.eventStepLingot), 255,160,120, 80, 150);
            colorBeatingLingots.start();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Stopping and nulling here lets onStart build a fresh animation when the popup comes back
        // to the foreground.
        if(colorBeatingLingots != null){
            colorBeatingLingots.stop();
            colorBeatingLingots = null;
        }
        super.onStop();
    }


    /**
     * Layout for step 1: objective progress, the explanation text and the step rewards, with no
     * time bar and no start button.
     */
    private void initViewUnlimitedStep(){

        eventStepLayoutProgressBar.setVisibility(View.VISIBLE);
        eventStepExplainStep1.setVisibility(View.VISIBLE);
        eventStepRewards.setVisibility(View.VISIBLE);
        eventStepLayoutRewards.setVisibility(View.VISIBLE);
        eventStepRewards.setText(getString(R.string.rewards)+" "+getString(R.string.event_step)+" "+step.getStep());

        ((TextView)findViewById(R.id.eventStepRewardsList)).setText(getString(R.string.reward_gallery)+" : "+getString(R.string.event_step)+" 4");

        // Barre de progression de l'objectif
        eventStepProgressBar.setMax(step.getObjective());
        // Example: objective 50 and completion 20 give a bar at 20 of 50 and the text "20/50".
        eventStepProgressBar.setProgress(step.getCompletion());
        eventStepProgressText.setText(step.getCompletion() + "/" + step.getObjective());

        // On affiche la liste des récompenses de l'étape
        eventStepRewardTextViewCash.setText(Integer.toString(step.getCash()));
        eventStepRewardTextViewMen.setText(Integer.toString(step.getNbMen()));
        eventStepRewardTextViewLingots.setText(Integer.toString(step.getNbLingots()));

    }

    /**
     * Layout for steps 2 and 3. A step already in progress shows objective and time bars.
     * Otherwise only the start button appears, and the reward section is shown in both cases.
     * onEventStepStart calls this again after a start, so it can run more than once.
     */
    private void initViewLimitedStep(){

        if(step.isInProgress()){

            eventStepLayoutProgressBar.setVisibility(View.VISIBLE);
            eventStepLayoutRemainingTimeBar.setVisibility(View.VISIBLE);

            // Barre de progression de l'objectif
            eventStepProgressBar.setMax(step.getObjective());
            eventStepProgressBar.setProgress(step.getCompletion());
            eventStepProgressText.setText(step.getCompletion() + "/" + step.getObjective());

            // Barre de progression du temps
            stepProgressBarTime.setMax(step.getDuration());
            // The bar fills as time passes. Example: duration 3600 and remaining 900 give progress
            // 2700 of 3600 and the text "15:00".
            stepProgressBarTime.setProgress(step.getDuration() - step.getRemainingTime());
            stepRemainigTime.setText(timeFormat(step.getRemainingTime()));
        }
        else{
            // The click hides the button, shows a spinner and starts the step on the server.
            // onEventStepStart or onEventStepStartFailed then restores the views.
            eventStepBtnStart.setVisibility(View.VISIBLE);
            eventStepBtnStart.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    progressBarStartStep.setVisibility(View.VISIBLE);
                    eventStepBtnStart.setVisibility(View.GONE);
                    EventStepStartAsyncTask startAsyncTask = new EventStepStartAsyncTask(getBaseContext(),PopupStepEventActivity.this);
                    startAsyncTask.execute();
                }
            });
        }

        // The reward texts are set outside the in-progress branch, so they show the same way
        // whether or not the step has started.
        eventStepRewards.setVisibility(View.VISIBLE);
        eventStepLayoutRewards.setVisibility(View.VISIBLE);
        eventStepRewards.setText(getString(R.string.rewards)+" "+getString(R.string.event_step)+" "+step.getStep());

        ((TextView)findViewById(R.id.eventStepRewardsList)).setText(getString(R.string.reward_gallery)+" : "+getString(R.string.event_step)+" 4");

        // On affiche la liste des récompenses de l'étape
        eventStepRewardTextViewCash.setText(Integer.toString(step.getCash()));
        eventStepRewardTextViewMen.setText(Integer.toString(step.getNbMen()));
        eventStepRewardTextViewLingots.setText(Integer.toString(step.getNbLingots()));


    }

    /**
     * Layout for the final step: the score (the step's completion), the event's final lingot
     * reward and the pulsing lingot animation.
     */
    private void initViewUltimateStep(){

        eventStepScoreStep4.setVisibility(View.VISIBLE);
        eventStepScoreStep4.setText(Integer.toString(step.getCompletion()));

        eventStepUltimateRewards.setVisibility(View.VISIBLE);
        eventStepLayoutUltimateRewards.setVisibility(View.VISIBLE);
        // The heading is built by appending to the view's current text, so it extends whatever
        // text the view holds at that moment.
        eventStepUltimateRewards.setText(eventStepUltimateRewards.getText() + " " + getString(R.string.event_step) + " " + step.getStep());

        ((TextView)findViewById(R.id.eventStepRewardsList)).setText(getString(R.string.reward_gallery)+" : "+getString(R.string.event_step)+" 4");

        // The final reward comes from the event itself, not from the step.
        ultimateRewardText.setText(Integer.toString(EventsManager.getInstance().getEventCd().getFinalReward())+" "+getString(R.string.lingots));
        /** ici appel à l'animation **/
        if(colorBeatingLingots == null){
            colorBeatingLingots = new ColorBeating(PopupStepEventActivity.this, (ImageView) findViewById(R.id.eventStepLingot), 255,160,120, 80, 150);
            colorBeatingLingots.start();
        }
    }

    /**
     * Sets every step-specific section and both premium lists to GONE. The init methods only ever
     * turn sections on, so each redraw depends on this reset to remove sections left from an
     * earlier step.
     */
    private void hideStep(){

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
        listViewBoosters.setVisibility(View.GONE);
        listViewPacks.setVisibility(View.GONE);
    }

    /**
     * Builds the whole step view from the fetched lists plus the step stored in EventsManager.
     */
    @Override
    public void onGetEventStepSuccess(List<PremiumCd> boosterItems, List<PremiumCd> packItems) {

        progressBarStep.setVisibility(View.GONE);

        hideStep();

        // The lists are stored so the purchase handlers can find items by row position later.
        this.boosterItems = boosterItems;
        this.packItems = packItems;

        step = EventsManager.getInstance().getEventStepCd();
        // With no current step the popup keeps only the event header, because hideStep has already
        // cleared everything else.
        if(step == null)
            return;

        eventStepStepNumber.setText(getString(R.string.event_step) + " " + step.getStep());
        eventStepStepDesc.setText(step.getDescriptionStep());
        eventStepStepObjectif.setText(step.getObjectiveDesc());

        // Any step number outside 1 to 4 matches no case and leaves only the step number,
        // description and objective texts showing.
        switch (EventsManager.getInstance().getEventStepCd().getStep()){
            case 1:
                initViewUnlimitedStep();
                break;
            case 2:
                initViewLimitedStep();
                break;
            case 3:
                initViewLimitedStep();
                break;
            //Ultime Etape
            case 4:
                initViewUltimateStep();
                break;
        }


        // Each premium section appears only when its list has entries. The height call is repeated
        // in the purchase handlers whenever the row count changes.
        if(boosterItems != null && boosterItems.size() > 0 ) {
            titleBoosterList.setVisibility(View.VISIBLE);
            listViewBoosters.setVisibility(View.VISIBLE);
            boosterAdapter = new EventStepPremiumAdapter(this, 0);
            boosterAdapter.addAll(this.boosterItems);
            listViewBoosters.setAdapter(boosterAdapter);
            Utility.setListViewHeightFromExactWidth(listViewBoosters, 240);
        }
        if(packItems != null && packItems.size() > 0 ) {
            titlePackList.setVisibility(View.VISIBLE);
            listViewPacks.setVisibility(View.VISIBLE);
            packAdapter = new EventStepPremiumAdapter(this, 0);
            packAdapter.addAll(this.packItems);
            listViewPacks.setAdapter(packAdapter);
            Utility.setListViewHeightFromExactWidth(listViewPacks, 240);
        }

    }

    @Override
    public void onGetEventStepFailed() {
        // On failure the step sections keep their layout defaults, and only a toast reports the
        // error.
        progressBarStep.setVisibility(View.GONE);
        ToastCd toast = ToastCd.makeText(this, R.string.une_erreur_s_est_produite, Toast.LENGTH_SHORT,ToastCd.OFFSET_Y_HIGH);
        toast.show();
    }

    /**
     * Formats a count of seconds as optional days, then hours, then zero-padded minutes and
     * seconds. Example: 93784 gives 1 day (86400), leaving 7384, then 2 hours, leaving 184, then 3
     * minutes and 4 seconds, so "1 <days> 2:03:04". Input 125 gives "02:05", and 0 or less gives
     * "0:00".
     */
    private String timeFormat(long totalSecs) {

        if(totalSecs <= 0)
            return "0:00";

        // Days are counted in 86400-second blocks, and each modulo step leaves only the remainder
        // for the next smaller unit.
        int days = (int)(totalSecs / (3600 * 24));
        totalSecs %= (3600 * 24);

        int hours = (int) (totalSecs / 3600);
        totalSecs %= 3600;

        int mins = (int)(totalSecs / 60);
        totalSecs %= 60;

        int secs = (int)(totalSecs);

        StringBuilder builder = new StringBuilder();

        if(days > 0){
            builder.append(days).append(" ").append(getString(R.string.days)).append(" ");
        }
        if(hours > 0){
            builder.append(hours).append(":");
        }
        // Both branches append the same padded minutes, so minutes always show two digits.
        if(hours > 0)
            builder.append(String.format("%02d", mins)).append(":");
        else
            builder.append(String.format("%02d", mins)).append(":");

        builder.append(String.format("%02d", secs));

        return builder.toString();
    }


    @Override
    public void onEventTick() {
        // View updates are posted to the UI thread because the code does not assume which thread
        // EventsManager calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                eventRemainingTime.setText(getString(R.string.title_remaining_time)+ " " + timeFormat(EventsManager.getInstance().getEventCd().getRemainingTime()));

                if(step != null) {
                    // The step countdown is refreshed only while its bar is visible, which
                    // initViewLimitedStep arranges for a step already in progress.
                    if (stepProgressBarTime.getVisibility() == View.VISIBLE) {
                        stepProgressBarTime.setMax(step.getDuration());
                        stepProgressBarTime.setProgress(step.getDuration() - step.getRemainingTime());
                        stepRemainigTime.setText(timeFormat(step.getRemainingTime()));
                    }
                }

            }
        });
    }

    @Override
    public void onEventEnd() {
        // The views are hidden on the UI thread, while finish() is called directly, so the popup
        // closes as soon as the event ends.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideStep();
            }
        });
        finish();
    }

    @Override
    public void onEventStepEnd() {
        // hideStep first clears the finished step's sections, then the spinner stays up until the
        // new fetch redraws the popup.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideStep();
                // When a step ends, the new step is fetched and the popup is redrawn for it.
                progressBarStep.setVisibility(View.VISIBLE);
                GetEventsStepAsyncTask getEventsStepAsyncTask = new GetEventsStepAsyncTask(getBaseContext(),PopupStepEventActivity.this);
                getEventsStepAsyncTask.execute();
            }
        });
    }

    /**
     * The local remaining time is reset to the full duration, so the redraw shows an empty time
     * bar (progress 0) until ticks update it.
     */
    @Override
    public void onEventStepStart() {
        progressBarStartStep.setVisibility(View.GONE);
        eventStepBtnStart.setVisibility(View.GONE);
        step.setRemainingTime(step.getDuration());
        initViewLimitedStep();
    }

    @Override
    public void onEventStepStartFailed() {
        // On failure the button comes back so the player can try again.
        progressBarStartStep.setVisibility(View.GONE);
        eventStepBtnStart.setVisibility(View.VISIBLE);
        ToastCd toast = ToastCd.makeText(this, R.string.une_erreur_s_est_produite, Toast.LENGTH_SHORT,ToastCd.OFFSET_Y_LOW);
        toast.show();
    }

    /**
     * Maps the clicked row view to its list position with getPositionForView, then starts the
     * purchase with the item's id and cost as strings. The item is removed from the list right
     * away, before the server answers.
     */
    public void onClickPurchaseBooster(View v) {

        if(boosterItems != null) {

            int position = listViewBoosters.getPositionForView(v);
            int boosterID = boosterItems.get(position).getId();
            int cost = boosterItems.get(position).getCost();

            PurchaseBoosterAsyncTask purchaseBoosterAsyncTask = new PurchaseBoosterAsyncTask(getApplicationContext());
            purchaseBoosterAsyncTask.setListener(this);
            purchaseBoosterAsyncTask.execute(Integer.toString(boosterID), Integer.toString(cost));

            // List.remove(int) returns the removed item, and that item is then removed from the
            // adapter as well, so both stay aligned for later clicks.
            boosterAdapter.remove(boosterItems.remove(position));

            // When the last booster is gone the whole section is hidden. Otherwise the adapter is
            // refreshed and the list height is recomputed for the smaller row count.
            if (boosterItems.size() == 0) {
                titleBoosterList.setVisibility(View.GONE);
                listViewBoosters.setVisibility(View.GONE);
            } else {
                boosterAdapter.notifyDataSetChanged();
                boosterAdapter.notifyDataSetInvalidated();
                Utility.setListViewHeightFromExactWidth(listViewBoosters, 240);
            }

        }
        else{
            // Shown when no fetch has succeeded yet, so there is no list to take the position
            // from.
            ToastCd toast = ToastCd.makeText(this, R.string.une_erreur_s_est_produite, Toast.LENGTH_SHORT,ToastCd.OFFSET_Y_HIGH);
            toast.show();
        }

    }

    /**
     * Success only shows a toast. The row was already removed at click time.
     */
    @Override
    public void onBuyBoosterSucced(Date readyDate) {
        ToastCd toast = ToastCd.makeText(this, R.string.succ_s_de_l_achat_, Toast.LENGTH_SHORT,ToastCd.OFFSET_Y_LOW);
        toast.show();
    }

    @Override
    public void onBuyBoosterNoSucced(final String errorMessage, int errorCode) {
        // Failure only shows a toast. The removed row is not put back in the list.
        ToastCd toast = ToastCd.makeText(this, R.string.une_erreur_s_est_produite, Toast.LENGTH_SHORT,ToastCd.OFFSET_Y_LOW);
        toast.show();
    }

    /**
     * Same flow as the booster purchase, applied to the pack list, adapter and section views.
     */
    public void onClickPurchasePack(View v) {

        if(packItems != null) {

            int position = listViewPacks.getPositionForView(v);
            int packID = packItems.get(position).getId();
            int cost = packItems.get(position).getCost();

            PurchasePackAsyncTask purchasePackAsyncTask = new PurchasePackAsyncTask(getApplicationContext());
            purchasePackAsyncTask.setListener(this);
            purchasePackAsyncTask.execute(Integer.toString(packID), Integer.toString(cost));

            // Removes the pack from the stored list and its adapter together so positions still
            // match later clicks.
            packAdapter.remove(packItems.remove(position));

            if (packItems.size() == 0) {
                titlePackList.setVisibility(View.GONE);
                listViewPacks.setVisibility(View.GONE);
            } else {
                packAdapter.notifyDataSetChanged();
                packAdapter.notifyDataSetInvalidated();
                Utility.setListViewHeightFromExactWidth(listViewPacks, 240);
            }

        }
        else{
            ToastCd toast = ToastCd.makeText(this, R.string.une_erreur_s_est_produite, Toast.LENGTH_SHORT,ToastCd.OFFSET_Y_HIGH);
            toast.show();
        }
    }

    /**
     * Confirms the pack purchase with a toast and changes nothing else.
     */
    @Override
    public void onBuyPackSucced() {
        ToastCd toast = ToastCd.makeText(this, R.string.succ_s_de_l_achat_, Toast.LENGTH_SHORT,ToastCd.OFFSET_Y_LOW);
        toast.show();
    }

    @Override
    public void onBuyPackNoSucced(String errorMessage, int errorCode) {
        // Failure only shows a toast. The removed pack row is not put back.
        ToastCd toast = ToastCd.makeText(this, R.string.une_erreur_s_est_produite, Toast.LENGTH_SHORT,ToastCd.OFFSET_Y_LOW);
        toast.show();
    }

}
