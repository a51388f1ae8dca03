/*
 * Callback with two argument-free outcomes, onHideBank and onDontHideBank.
 */
package com.dornezo.utils;

public interface IConfirmationHideBank {

	public void onHideBank();
	public void onDontHideBank();

}
