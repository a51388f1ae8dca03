/*
 * Names the three upgrade offers; PromotionManager picks a pack type from it and passes its
 * ordinal to PromotionDialog.
 */
package com.dornezo.promotions;

public enum Promotion {
	INCREASE_MAX_MEN, INCREASE_MAX_MONEY, INCREASE_RADIUS
}
