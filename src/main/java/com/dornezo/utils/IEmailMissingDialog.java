/*
 * Callback pair: onEmailMissingConfirm receives an email string and onCancel takes nothing.
 */
package com.dornezo.utils;

public interface IEmailMissingDialog {
	public void onEmailMissingConfirm(String email);
	public void onCancel();
}
