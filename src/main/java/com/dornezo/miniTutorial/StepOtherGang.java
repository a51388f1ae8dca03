/*
 * Single step of the OTHER_GANG tutorial.
 */
package com.dornezo.miniTutorial;

public enum StepOtherGang {
	CLICK_ON_MENU_BUTTON,
}
