/*
 * Callback pair: implementers handle onConfirm or onCancel, both without arguments.
 */
package com.dornezo.utils;

public interface IConfirmationDialogOk {

	public void onConfirm();
	public void onCancel();

}
