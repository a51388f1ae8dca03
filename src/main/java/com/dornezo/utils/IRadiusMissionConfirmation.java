/*
 * Callback pair: onPlayMissionAction gets an EnumRadiusMission and a name, and
 * onCancelMissionAction takes none.
 */
package com.dornezo.utils;

import com.dornezo.enums.EnumRadiusMission;

public interface IRadiusMissionConfirmation {

	public void onPlayMissionAction(EnumRadiusMission type, String radiusMissionName);
	public void onCancelMissionAction();

}
