/*
 * Keeps one shared instance that credits the player's hourly income in two-second ticks and
 * animates a progress spinner in step with them. initTimer records the listener and spinner,
 * cancels any running timers and starts fresh ones. The money task reads money, cap and income
 * from Player, adds income/3600*2 and notifies the listener; it stops both timers once the cap is
 * reached or when no listener is set. The spinner task advances progress every 20 ms on the UI
 * thread, so a 0 to 99 sweep lasts about two seconds, the length of one money tick.
 */
package com.dornezo.compte;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.dornezo.Player;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerDollarManager {

	private static PlayerDollarManager instance = null;
	private double playerDollar = 0, playerMaxDollar = 0, playerIncome = 0;
	private static Timer timerScheduler;
	private static TimerTask task;	
	private static Timer spinnerScheduler;
	private static TimerTask spinnerTask;
	private int mProgressStatus = 0;
	/**
	 * Value the spinner progress wraps back to after passing 99: 0 while the timers run, 99 once
	 * they are stopped.
	 */
	private int startValue = 99;
	private Handler mHandler = new Handler();
	private PlayerDollarListener observer = null;
	private ProgressBar spinner = null;
	
	private PlayerDollarManager() {
	}
	
	/**
	 * Creates the instance on the first call and hands back that same object afterwards.
	 */
	public static PlayerDollarManager getInstance() {
		if(instance == null) {
			instance = new PlayerDollarManager();
		} 
		return instance;
	}
	
	public synchronized void initTimer(PlayerDollarListener _observer, ProgressBar _spinner) {
		observer = _observer;	
		spinner = _spinner;
		
		// Stopping first cancels the timers from any earlier call, so only one money task and one
		// spinner task run at a time.
		stopTimer();
		startTimerIfPossible();	
	}
	
	public synchronized void stopTimer() {
		endTimerIfNecessary();
	}

	private synchronized void endTimerIfNecessary() {
		startValue = 99;
		
		if(task != null) {
			task.cancel();
			task=null;
		}
		
		if(timerScheduler != null) {
			timerScheduler.cancel();
			// purge drops the cancelled tasks from the queue, and the field is nulled so
			// startTimerIfPossible builds a new Timer, since a cancelled java.util.Timer cannot
			// schedule again.
			timerScheduler.purge();
			timerScheduler = null;
		}		
		
		if(spinnerTask != null) {
			spinnerTask.cancel();
			spinnerTask = null;
		}
		
		if(spinnerScheduler != null) {
			spinnerScheduler.cancel();
			spinnerScheduler.purge();
			spinnerScheduler = null;
		}		
		
		// The spinner is hidden on the UI thread, and only while CompteActivity holds a live
		// reference.
		if(CompteActivity.thisActivity!= null){
		CompteActivity.thisActivity.runOnUiThread(new Runnable() {
		    public void run() {
		    	spinner.setVisibility(View.INVISIBLE);
		    } 
		});	
		}
	}
	
	private synchronized void startTimerIfPossible() {	
		if(CompteActivity.thisActivity != null){
			CompteActivity.thisActivity.runOnUiThread(new Runnable() {
		    public void run() {
		    	spinner.setVisibility(View.VISIBLE);
		    } 
		});	
		}
		
		startValue = 0;
		
		/**Increase money that player has*/
		if(task == null) {
			task = new TimerTask() { 				
				  
			   @Override
			   public void run() { 				   
				   playerDollar = Player.getInstance().getMoneyDouble();
				   playerMaxDollar = Player.getInstance().getMaxCash();
				   playerIncome  = Player.getInstance().getIncome();
				   
				   if(playerIncome != 0) {
					   // Income is per hour, so one 2-second tick earns income/3600*2; for example
					   // 1800 per hour gives 1.0 per tick.
					   double profitTickSecond = (playerIncome/3600)*2;
					   
					   if(playerDollar+profitTickSecond <= playerMaxDollar) {
						   playerDollar += profitTickSecond;
						   Player.getInstance().setMoneyDouble(playerDollar);
						   
						   if(observer != null) {
							   observer.onValueUpdated();
						   } else {
							   stopTimer();
						   }
					   } else {
						   Player.getInstance().setMoneyDouble(playerMaxDollar);
						   if(observer != null) {
							   observer.onValueUpdated();
						   }						   
						   stopTimer();
					   }
				   }
			   } 		
			};
		} 
		
		if(timerScheduler == null && task != null) {
			timerScheduler = new Timer();			
			// First run after 100 ms, then every 2000 ms, which matches the two-second share
			// computed in the task.
			timerScheduler.scheduleAtFixedRate(task, 100, 2000);
		}
							
		/**Increase spinner progress*/
		if(spinnerTask == null) {
		spinnerTask = new TimerTask(){
		    @Override
		    public void run() {
		        mProgressStatus++;
		        
		        if(spinner != null) {
		        	 if(CompteActivity.thisActivity != null){
                     CompteActivity.thisActivity.runOnUiThread(new Runnable() {
                         public void run() {
                         	spinner.setProgress(mProgressStatus);
                         } 
                     });
		        	 } else {
		        		getInstance().stopTimer();
		        	 }
		        
		        // At 20 ms per step, counting from 0 past 99 takes about two seconds before the
		        // wrap to startValue.
		        if(mProgressStatus > 99) {
		        	mProgressStatus = startValue;
		        }
		        } else {
		        	stopTimer();
		        }
		       }
		};
		}
		    
		if(spinnerScheduler == null && spinnerTask != null) {
			spinnerScheduler = new Timer();
			// Progress restarts at 0 each time a new spinner timer is created.
			mProgressStatus = 0;
			spinnerScheduler.scheduleAtFixedRate(spinnerTask, 100, 20);
		}		
	}
	
	public static interface PlayerDollarListener {
		public void onValueUpdated();
	}
}
