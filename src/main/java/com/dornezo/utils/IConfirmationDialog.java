/*
 * Callback declaring a single method, onConfirmPressed, with no arguments.
 */
package com.dornezo.utils;

public interface IConfirmationDialog {

	public void onConfirmPressed();
	
}
