/*
 * Three plain constants telling which message channel a dialog comes from.
 */
package com.dornezo.enums;

public enum DialogFrom {
	Private_Message,
	Social_Message,
	Gang_message
}
