package com.dornezo.helpers;

import android.content.res.Resources;

public class GraphicHelpers {

	/**
	 * Density-independent pixels to screen pixels, rounded, with the screen's density.
	 */
	public static int dpToPx(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
