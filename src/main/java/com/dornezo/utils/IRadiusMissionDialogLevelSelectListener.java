/*
 * Callback with six level methods, one to six. Each receives the EnumRadiusMission value it
 * applies to, so implementers can share handling across levels.
 */
package com.dornezo.utils;

import com.dornezo.enums.EnumRadiusMission;

public interface IRadiusMissionDialogLevelSelectListener {

	public void onLevel1Selected(EnumRadiusMission type);
	public void onLevel2Selected(EnumRadiusMission type);
	public void onLevel3Selected(EnumRadiusMission type);
	public void onLevel4Selected(EnumRadiusMission type);
	public void onLevel5Selected(EnumRadiusMission type);
	public void onLevel6Selected(EnumRadiusMission type);

}
