package overlaysV2;

import com.dornezo.utils.MapUtilsV2;

public class OverlayManager {

	/**
	 * Height of the squares at this latitude (microdegrees), in microdegrees: MapUtilsV2's value.
	 */
	public static double getAreaHeight(double latitudeE6) {
		return MapUtilsV2.getAreaHeight((long) latitudeE6);
	}
}
