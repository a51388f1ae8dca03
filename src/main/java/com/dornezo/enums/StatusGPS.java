/*
 * Three plain constants for whether a GPS fix is under analysis, real or fake.
 */
package com.dornezo.enums;

public enum StatusGPS {
	beingAnalyzed,
	isRealGPS,
	isFakeGPS
}
