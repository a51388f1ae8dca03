/*
 * Step enum for the WARDS tutorial; it declares no constants.
 */
package com.dornezo.miniTutorial;

public enum StepWards {
}
