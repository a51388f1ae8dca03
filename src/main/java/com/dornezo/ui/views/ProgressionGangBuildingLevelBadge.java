/*
 * A ProgressBar built through the usual constructors whose setProgress override has an empty body,
 * so a progress value set through that method leaves the bar as it was.
 */
package com.dornezo.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressionGangBuildingLevelBadge extends ProgressBar {

	public ProgressionGangBuildingLevelBadge(Context context) {
		super(context);
		
	}
	
	/**
	 * The constructor
	 * @param context
	 * @param attrs
	 */
	public ProgressionGangBuildingLevelBadge(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
	}

	/**
	 * The constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ProgressionGangBuildingLevelBadge(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	
	/**
	 * Neither stores the value nor calls the ProgressBar version.
	 */
	@Override
	public synchronized void setProgress(int progress) {
	    
	}
	
	
}
