/*
 * Holds a single success flag with a plain getter and setter.
 */
package com.dornezo.events;

public class SuccessEvents {
boolean success;

public boolean isSuccess() {
	return success;
}

public void setSuccess(boolean success) {
	this.success = success;
}

}
