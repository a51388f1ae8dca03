package com.dornezo.enums;

/**
 * Actions on a radius mission. The value is the "type" sent to the server.
 */
public enum EnumRadiusMission {
	SET_MISSION(0),
	SPEED_UP_MISSION(1),
	COLLECT_MISSION(2);

	private int value;

	private EnumRadiusMission(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The action with that value, or null.
	 */
	public static EnumRadiusMission fromInteger(int value) {
		for (EnumRadiusMission mission : values()) {
			if (mission.value == value)
				return mission;
		}
		return null;
	}
}
