/*
 * Process-wide singleton that holds the current event and its current step and drives their
 * countdown. setEventCd stores a new event in MainActivity's private preferences with the save
 * time, so needCheckEvent can rebuild it after a restart with the elapsed seconds taken off.
 * startCountdown runs a one-second Timer whose task ticks the event and notifies tick observers;
 * once the event's time falls below zero it clears the stored record, opens a result popup and
 * notifies end observers, otherwise it ticks the step and notifies step-end observers. Observers
 * live in copy-on-write lists so the timer thread can walk them while other threads add to them.
 */
package com.dornezo.events;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dornezo.MainActivity;
import com.dornezo.tasks.GetEventsStepAsyncTask;
import com.dornezo.typesCD.EventCd;
import com.dornezo.typesCD.EventStepCd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventsManager {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static EventsManager instance;
		
	private EventCd eventCd = null;
	private EventStepCd eventStepCd = null;
	/**
	 * Starts true; beDisplayed clears it, and setEventCd or startCountdown raise it again.
	 */
	private Boolean mustBeDisplayed = true;
	/**
	 * Set true by showStepResult; otherwise changed only through its setter.
	 */
	private boolean isNewStepEvent = false;
	
	/**
	 * Non-null exactly while a countdown runs; startCountdown checks it so that only one timer is
	 * ever started.
	 */
	private Timer timerEvent;
	
	/**
	 * These fields through totalPointCount are plain holders with accessors; only EventId is read
	 * here, to choose which result popup opens.
	 */
	private int rankOfPlayer;
	private int virusSquareCapture;
	private boolean isPlayerInfected;
	private String stuckStartTime = "";
	private String stuckEndTime = "";
	private String immuneStartTime = "";
	private String immuneEndTime = "";
	private int EventId;
	private int totalPointReceived;
	private int totalPointCount;

	public int getTotalPointReceived() {
		return totalPointReceived;
	}

	public void setTotalPointReceived(int totalPointReceived) {
		this.totalPointReceived = totalPointReceived;
	}

	public int getTotalPointCount() {
		return totalPointCount;
	}

	public void setTotalPointCount(int totalPointCount) {
		this.totalPointCount = totalPointCount;
	}

	public int getRankOfPlayer() {
		return rankOfPlayer;
	}

	public void setRankOfPlayer(int rankOfPlayer) {
		this.rankOfPlayer = rankOfPlayer;
	}

	public int getVirusSquareCapture() {
		return virusSquareCapture;
	}

	public void setVirusSquareCapture(int virusSquareCapture) {
		this.virusSquareCapture = virusSquareCapture;
	}

	public String getStuckStartTime() {
		return stuckStartTime;
	}

	public void setStuckStartTime(String stuckStartTime) {
		this.stuckStartTime = stuckStartTime;
	}

	public String getStuckEndTime() {
		return stuckEndTime;
	}

	public void setStuckEndTime(String stuckEndTime) {
		this.stuckEndTime = stuckEndTime;
	}

	public boolean isPlayerInfected() {
		return isPlayerInfected;
	}

	public void setPlayerInfected(boolean isPlayerInfected) {
		this.isPlayerInfected = isPlayerInfected;
	}

	public String getImmuneStartTime() {
		return immuneStartTime;
	}

	public void setImmuneStartTime(String immuneStartTime) {
		this.immuneStartTime = immuneStartTime;
	}

	public String getImmuneEndTime() {
		return immuneEndTime;
	}

	public void setImmuneEndTime(String immuneEndTime) {
		this.immuneEndTime = immuneEndTime;
	}

	public int getEventId() {
		return EventId;
	}

	public void setEventId(int eventId) {
		EventId = eventId;
	}

	/**
	 * Copy-on-write lists let the timer thread iterate them while observers are added elsewhere
	 * without a ConcurrentModificationException.
	 */
	public EventsManager()
	{
		listObserverTick = new CopyOnWriteArrayList<IObserverEventTick>();
		listObserverEnd = new CopyOnWriteArrayList<IObserverEventEnd>();
		listObserverEndStep = new CopyOnWriteArrayList<IObserverEventStepEnd>();
	}
	
	public static EventsManager getInstance() {
		if(instance == null)
			instance = new EventsManager();
		return instance;
	}
	
	public synchronized EventCd getEventCd() {
		return eventCd;
	}
	
	
		
	public EventStepCd getEventStepCd() {
		return eventStepCd;
	}
	
	/**
	 * Replaces and persists the event only when none is held or the id differs; the step fetch
	 * below runs on every call, even for the same event. Requires MainActivity.thisActivity and a
	 * non-null argument.
	 */
	public void setEventCd(EventCd eventCd) {
		if(this.getEventCd()==null || this.getEventCd().getId()!=eventCd.getId()){
			this.eventCd = eventCd;
			// Once true the flag stays true. Example: flag false and the new event with 120
			// seconds left gives true; flag false and 0 seconds left keeps false.
			this.mustBeDisplayed = (this.isEventInProgress() || this.mustBeDisplayed);

			
			 SharedPreferences preferences = MainActivity.thisActivity.getPreferences(MainActivity.MODE_PRIVATE);
		     SharedPreferences.Editor Editor = preferences.edit();
		     Log.e("EventIDInEventMan", " ger "+ eventCd.getId());
		     Editor.putInt("id", eventCd.getId());
		     Editor.putString("name", eventCd.getName());
		     Editor.putString("description", eventCd.getDescription());
		     Editor.putInt("finalReward", eventCd.getFinalReward());
		     Editor.putLong("duration", eventCd.getDuration());
		     getInstance().getEventCd().setRemainingTime( eventCd.getRemainingTime());
		     Editor.putLong("remainingTime", eventCd.getRemainingTime());
		     // Saved in milliseconds; needCheckEvent divides the elapsed difference by 1000, so
		     // remainingTime is kept in seconds.
		     Editor.putLong("date", System.currentTimeMillis());
		     Editor.apply();
		}
			
			new GetEventsStepAsyncTask(MainActivity.thisActivity.getApplicationContext(), null).execute();
	}
	
	public void setEventStepCd(EventStepCd eventStepCd) {
		this.eventStepCd = eventStepCd;
		
	} 
	
	/**
	 * Zero remaining time already counts as not in progress.
	 */
	public Boolean isEventInProgress() {
		return this.getEventCd() != null && this.getEventCd().getRemainingTime() > 0;
	}
	
	public Boolean getIsNewStepEvent()   { 
		return this.isNewStepEvent;
	}
	public void setIsNewStepEvent(boolean stepEvent ) {
		this.isNewStepEvent = stepEvent ;
	}
	
	public Boolean mustBeDisplayed() {
		return this.mustBeDisplayed;
	}

	public void beDisplayed() {
		this.mustBeDisplayed = false;
	}
	/**
	 * Rebuilds eventCd from the stored record, writing the field directly so nothing is persisted
	 * again and no step fetch starts; returns true when no usable record exists.
	 */
	public Boolean needCheckEvent()
	{
		// Without MainActivity there are no preferences to read, so it reports false and leaves
		// eventCd as it is.
		if(MainActivity.thisActivity==null) return false;
		
	    SharedPreferences preferences = MainActivity.thisActivity.getPreferences(MainActivity.MODE_PRIVATE);
	    
	    int id = preferences.getInt("id", 0);
	    String name = preferences.getString("name","");
	    String description = preferences.getString("description","");
	    int finalReward =  preferences.getInt("finalReward",0);
	    long duration= preferences.getLong("duration",0);
	    long remainingTime= preferences.getLong("remainingTime", 0);
	    long oldDate = preferences.getLong("date", 0); 
	    long nowDate = System.currentTimeMillis();
	    
	    
	    // Example: 600 seconds stored 100000 ms ago gives 600 - 100 = 500. If more time has passed
	    // the value goes negative and is kept; startCountdown then raises mustBeDisplayed.
	    long newRemainingTime =remainingTime -((nowDate - oldDate)/1000);
	    
	    // The end-of-event reset writes id 0, name "" and date 0, so a cleared record always takes
	    // the else branch.
	    if(id!=0 && !"".equals(name) && oldDate!=0){
	    	eventCd = new EventCd(id, name, description, finalReward, duration, newRemainingTime);
	    }
	    else{
	    	eventCd = null;
	    }
		return eventCd ==null;
	}



	/**
	 * Calling it again while the timer exists does nothing. The first tick runs at once, then
	 * every 1000 ms on the Timer's own thread.
	 */
	public void startCountdown() {
		if (timerEvent == null) {
			if(this.getEventCd() != null && this.getEventCd().getRemainingTime() < 0){
				this.mustBeDisplayed = true;
			}
			timerEvent = new Timer();
			timerEvent.scheduleAtFixedRate(new EventCountdownTask(), 0, 1000);
		}
	}
	
	/**
	 * Also called from inside the countdown task; Timer.cancel there lets the current run finish
	 * and blocks later runs.
	 */
	public void stopCountDown() {
		if(timerEvent != null) {
			timerEvent.cancel();
			timerEvent = null;
		}
	}

	
	public interface IObserverEventTick {
		public void onEventTick();
	}
	
	private List<IObserverEventTick> listObserverTick = null;

	/**
	 * The contains check ignores an observer already registered.
	 */
	public void addObserverTick(IObserverEventTick observer) {
		if (!listObserverTick.contains(observer))
			listObserverTick.add(observer);
	}
	
	public interface IObserverEventEnd {
		public void onEventEnd();
	}
	
	private List<IObserverEventEnd> listObserverEnd = null;

	public void addObserverEnd(IObserverEventEnd observer) {
		if (!listObserverEnd.contains(observer))
			listObserverEnd.add(observer);
	}
	
	public interface IObserverEventStepEnd {
		public void onEventStepEnd();
	}
	
	private List<IObserverEventStepEnd> listObserverEndStep = null;

	public void addObserverEndStep(IObserverEventStepEnd observer) {
		if (!listObserverEndStep.contains(observer))
			listObserverEndStep.add(observer);
	}
	
	// Observers are nulled out rather than removed; the countdown task purges the null slots.
	public void removeObserverTick(IObserverEventTick observer) {
		// indexOf clears only the first match; the nulled slot stays until a tick that does not
		// end the event reaches the purge.
		int index = listObserverTick.indexOf(observer);
		if (index > -1)
			listObserverTick.set(index, null);
	}
	
	public void removeObserverEnd(IObserverEventEnd observer) {
		int index = listObserverEnd.indexOf(observer);
		if (index > -1)
			listObserverEnd.set(index, null);
	}
	
	public void removeObserverEndStep(IObserverEventStepEnd observer) {
		int index = listObserverEndStep.indexOf(observer);
		if (index > -1)
			listObserverEndStep.set(index, null);
	}

	/**
	 * Runs on the Timer thread, so every observer callback and popup start below happens off the
	 * UI thread.
	 */
	private class EventCountdownTask extends TimerTask {

		@Override
		public void run() {
			// With no event held, the run goes straight to ticking the step.
			if (getEventCd() != null) {
				getEventCd().tick();
				
				for (IObserverEventTick observer : listObserverTick)
					if (observer != null)
						observer.onEventTick();
				
				// The event ends only when its time drops below zero, not when it reaches zero.
				if(getEventCd().getRemainingTime() < 0) {
					// Setting the step to -1 fails the step guard below, so no step-end
					// notification fires for a step cut short by the event's end.
					if(eventStepCd != null)
						eventStepCd.setRemainingTime(-1);
					stopCountDown();
					mustBeDisplayed = true;
					
					// Event id 9 opens the virus result popup, any other id the general one;
					// neither gets reward extras here, unlike showStepResult.
					if(getInstance().getEventId() == 9)
					{
						Intent resultActivity = new Intent(MainActivity.thisActivity, PopupResultVirusEventActivity.class);
						MainActivity.thisActivity.startActivity(resultActivity);
					}
					else
					{
						Intent resultActivity = new Intent(MainActivity.thisActivity, PopupResultEventActivity.class);
						MainActivity.thisActivity.startActivity(resultActivity);
					}
					
					 // Writes the values needCheckEvent treats as empty and commits synchronously
					 // on this thread; the in-memory eventCd is not cleared, so getEventCd still
					 // returns the finished event.
					 SharedPreferences preferences = MainActivity.thisActivity.getPreferences(MainActivity.MODE_PRIVATE);
				     SharedPreferences.Editor Editor = preferences.edit();
				     Editor.putInt("id", 0);
				     Editor.putString("name", "");
				     Editor.putString("description", "");
				     Editor.putInt("finalReward", 0);
				     Editor.putLong("duration", 0);
				     Editor.putLong("remainingTime", 0);
				     Editor.putLong("date", 0);
				    
				     Editor.commit();
					
					beDisplayed();
					
					// End observers run after the stored record is cleared and the timer
					// cancelled.
					for (IObserverEventEnd observer : listObserverEnd)
						if (observer != null)
							observer.onEventEnd();
					// Returning skips the step ticking and the null purge; the timer is already
					// cancelled, so no later run does them.
					return;
				}
			}
			// The step ticks only while its time is at least zero, so the tick that takes it below
			// zero is the only one that notifies step-end observers.
			if(eventStepCd != null && eventStepCd.getRemainingTime() >= 0) {
				eventStepCd.tick();
				if(eventStepCd.getRemainingTime() < 0) {
					for (IObserverEventStepEnd observer : listObserverEndStep)
						if (observer != null)
							observer.onEventStepEnd();
				}
			}
			// removeAll with a singleton null drops every slot nulled by the remove methods.
			listObserverTick.removeAll(Collections.singleton(null));
			listObserverEnd.removeAll(Collections.singleton(null));
			listObserverEndStep.removeAll(Collections.singleton(null));
		}
	}

	
	
	/**
	 * Marks a new step result and opens the result popup with the reward amounts as extras under
	 * nbLingots, cash and nbMen; like the timer path, id 9 chooses the virus popup. Requires
	 * MainActivity.thisActivity.
	 */
	public void showStepResult(int nbLingots, int cash, int nbMen) {
		
		isNewStepEvent = true;
		
		
		if(getInstance().getEventId() == 9)
		{
			
			Intent resultActivity = new Intent(MainActivity.thisActivity, PopupResultVirusEventActivity.class);
			
			resultActivity.putExtra("nbLingots"		,nbLingots);
			resultActivity.putExtra("cash"			,cash);
			resultActivity.putExtra("nbMen"			,nbMen);
					
			MainActivity.thisActivity.startActivity(resultActivity);
		}
		else
		{
			Intent resultActivity = new Intent(MainActivity.thisActivity, PopupResultEventActivity.class);
			
			resultActivity.putExtra("nbLingots"		,nbLingots);
			resultActivity.putExtra("cash"			,cash);
			resultActivity.putExtra("nbMen"			,nbMen);
					
			MainActivity.thisActivity.startActivity(resultActivity);
		}
	}
}
