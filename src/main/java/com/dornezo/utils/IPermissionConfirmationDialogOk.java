/*
 * Callback pair, onPermissionConfirm and onPermissionBackPressed, both without arguments.
 */
package com.dornezo.utils;

public interface IPermissionConfirmationDialogOk {

	public void onPermissionConfirm();
	public void onPermissionBackPressed();

}
