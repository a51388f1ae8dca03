/*
 * Shared integer error code constant for an unsupported Android version.
 */
package com.dornezo.tasks;

public class ErrorCodes {

	public static final int WRONG_ANDROID_VERSION_ERROR_CODE = -185;
}
