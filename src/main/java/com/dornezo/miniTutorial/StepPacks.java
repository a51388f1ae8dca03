/*
 * Steps of the PACKS tutorial, in the order they run.
 */
package com.dornezo.miniTutorial;

public enum StepPacks {
	CLICK_ON_TRADE_BUTTON,
	CLICK_ON_PACKS_BUTTON,
	AL_CAPONE_EXPLAINS,
	
}
