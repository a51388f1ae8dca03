/*
 * Mutable holder that pairs an activity class with a default tab index and a locate-player flag.
 * It has plain getters and setters and does no validation.
 */
package com.dornezo;

public class ActivityClassToStart {
	private Class<?> activityClass;
	
	private int defaultTab;
	private boolean locatePlayer;
	
	public Class<?> getActivityClass() {
		return activityClass;
	}
	public void setActivityClass(Class<?> activityClass) {
		this.activityClass = activityClass;
	}
	public int getDefaultTab() {
		return defaultTab;
	}
	public void setDefaultTab(int defaultTab) {
		this.defaultTab = defaultTab;
	}
	public boolean getLocatePlayer() {
		return locatePlayer;
	}
	public void setLocatePlayer(boolean locatePlayer) {
		this.locatePlayer = locatePlayer;
	}
	
	
}
