/*
 * Pairs a square with a gang as one value. toString reads the square's top-left corner, so it
 * needs a non-null square, and it labels the text with AreaBundleV2's class name.
 */
package com.dornezo.mapv2;

import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.SquareV2Cd;

public class OverlayV2 {
	SquareV2Cd square;
	GangCdV2 gang;

	public SquareV2Cd getSquareCd() {
		return square;
	}

	public void setSquareCd(SquareV2Cd square) {
		this.square = square;
	}
	public GangCdV2 getGangCd() {
		return gang;
	}

	public void setGangCd(GangCdV2 gang) {
		this.gang = gang;
	}
	
	public OverlayV2(SquareV2Cd square, GangCdV2 gang) {
		super();
		this.square = square;
		this.gang = gang;
	}
	
	@Override
	public String toString() {
		return AreaBundleV2.class.getSimpleName() 
				+ " square : " + square.getTopLeft().latitude + "|  longitude : " + square.getTopLeft().longitude;
	}
}
