/*
 * Keeps one shared IrishGuyCd offer in a lazily created singleton; storing a non-null offer also
 * sets the map activity's isIrishComing flag, and killTheIrishGuy clears the offer.
 */
package com.dornezo.irishguy;

import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.typesCD.IrishGuyCd;

public class IrishManager {
	
	private static IrishManager instance = null;
	private IrishGuyCd irish = null;
	
	private IrishManager() { }
	
	public static IrishManager getInstance() {
		if(instance == null) { instance = new IrishManager(); }
		return instance;
	}

	public IrishGuyCd getIrish() {
		return irish;
	}

	public void setIrish(IrishGuyCd irish) {
		
		if (irish != null)
			CityMapsV2Activity.isIrishComing = true;
		
		this.irish = irish;
	}
	
	public void killTheIrishGuy() {
		this.irish = null;
	}
}
