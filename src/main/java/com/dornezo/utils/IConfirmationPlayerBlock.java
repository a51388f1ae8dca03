/*
 * Callback declaring a single argument-free method, onUnblock, for implementers.
 */
package com.dornezo.utils;

public interface IConfirmationPlayerBlock {

	public void onUnblock();

}
