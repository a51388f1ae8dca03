/*
 * Plain deal-state constants; their declaration order fixes each ordinal.
 */
package com.dornezo.enums;

public enum DealState {
	NOT_INIT,
	POSSIBLE,
	DEAL_SENT,
	DEAL_RECIEVED,
	DEAL_DONE,
	RAKET_DONE,
	RACKETED_YOU
}
