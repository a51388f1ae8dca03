/*
 * Callback with three argument-free methods for collect, speed-up and set clicks.
 */
package com.dornezo.utils;

public interface IRadiusMissionDialogListener {
	public void onCollectMissionClicked();
	public void onSpeedUpMissionClicked();
	public void onSetMissionClicked();
}
