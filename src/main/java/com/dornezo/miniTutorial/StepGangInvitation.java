/*
 * Steps of the GANG_INVITATION tutorial, in the order they run.
 */
package com.dornezo.miniTutorial;

public enum StepGangInvitation {
	CLICK_ON_GANG_BUTTON,
	CLICK_ON_MENU_BUTTON,
	CLICK_ON_APPLICATIONS,
}
