/*
 * Three plain notification-state constants, declared in ordinal order.
 */
package com.dornezo.enums;

public enum EtatNotification { 
	nouveau,
	encours,
	lu
}
