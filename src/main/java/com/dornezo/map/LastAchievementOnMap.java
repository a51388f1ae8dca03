/*
 * Tracks the most recently won badge in a lazily created singleton and decides whether a
 * new-achievement bubble should show. setLastBadgeWin reads the badge id and time from JSON and
 * passes them to setLastAchievement, which compares them with the stored pair and sets isNew and
 * bubbleMustAppear together. The bubble flag is reported only while isNew is also true.
 */
package com.dornezo.map;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LastAchievementOnMap {
	
	private static LastAchievementOnMap instance = null;
	
	private int lastBadgeWinId = 0;
	private int lastBadgeWinTime = 0;
	private boolean isNew = false;
	private boolean bubbleMustAppear = false;
	
	private LastAchievementOnMap() {
		
		isNew = false;
		bubbleMustAppear =false;
	}
	
	public static LastAchievementOnMap getInstance() {
		if (instance == null) { instance = new LastAchievementOnMap(); }
		return instance;
	}


	
	public void setLastAchievement(int badgeId, int badgeTime) {		
		
		
		boolean newAch = false;
		
		//Dont active the new pop up for the first time
		if(lastBadgeWinTime != 0) {
			if (badgeId != lastBadgeWinId || badgeTime != lastBadgeWinTime || isNew)
				newAch = true;
		}
		
		isNew = newAch;
		bubbleMustAppear = newAch;
		
		lastBadgeWinId = badgeId;
		lastBadgeWinTime = badgeTime;

	}
	
	
	public void setNew(boolean nNew)
	{
		isNew = nNew;
	}
	
	public boolean isNew(){
		return isNew;
	}
	
	
	
	
	
	public void setBubbleMustAppear(boolean bAppear) {
		bubbleMustAppear = bAppear;
	}
	
	public boolean isBubbleMustAppear() {
		// The bubble shows only when both flags are true, so calling setNew(false) also hides it.
		if(isNew)
			return bubbleMustAppear;
		else 
			return false;
			
	}
	
	
	
	public int getLastBadgeWinId() {
		return lastBadgeWinId;
	}
	
	public int getLastBadgeWinTime() {
		return lastBadgeWinTime;
	}
	
	
	public void setLastBadgeWin(JSONObject JSONDeserializeToModel) {
		
		if (JSONDeserializeToModel != null) {

	        try {
	        	// getInt throws when a key is missing or not a number; the error is then logged,
	        	// and the stored badge stays as it was.
	        	setLastAchievement(JSONDeserializeToModel.getInt("LastBadgeWinId"),JSONDeserializeToModel.getInt("LastBadgeWinTime"));
		        
	        } catch (JSONException e) {
	        	Log.e(LastAchievementOnMap.class.getSimpleName(), e.toString());
	        }        
	    }		
	}
}
