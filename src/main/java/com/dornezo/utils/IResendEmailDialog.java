/*
 * Callback pair: onResendEmail receives an email string and onCancel takes no arguments.
 */
package com.dornezo.utils;

public interface IResendEmailDialog {
	public void onResendEmail(String email);
	public void onCancel();
}
