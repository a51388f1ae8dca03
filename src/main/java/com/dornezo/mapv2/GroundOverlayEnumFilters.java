/*
 * Filter values passed with a square to the overlay's drawIcons call.
 */
package com.dornezo.mapv2;

public enum GroundOverlayEnumFilters
{
	filterGangs,
	filterRally,
	filterMission,
	filterIncome,
	filterDiplomacy,
	filterPlayersOnly,
	filterMyGangOnly,
}
