/*
 * Plain notification-kind constants, with none as the last value.
 */
package com.dornezo.enums;

public enum TypeNotifications { 
	zoneWin,
	zoneLost,
	PM,
	GM,
	maxCash,
	gangMemberNew,
	gangMemberQuit,
	news,
	inviteGang,
	newBadge,
	deal,
	multiPush,
	changeRelation,
	bankStatus,
	bankerAssign,
	bankerRemove,
	none
}
