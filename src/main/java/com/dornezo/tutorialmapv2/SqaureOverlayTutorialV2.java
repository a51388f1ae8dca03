/*
 * Mutable holder pairing a SquareV2Cd with a GangCdV2 through plain getters and setters, with no
 * checks; both are null until set.
 */
package com.dornezo.tutorialmapv2;

import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.SquareV2Cd;

public class SqaureOverlayTutorialV2
{

	private GangCdV2 gang;
	private SquareV2Cd square;

	public SquareV2Cd getSquare()
	{
		return square;
	}

	public void setSquare(SquareV2Cd square)
	{
		this.square = square;
	}

	public GangCdV2 getGang()
	{
		return gang;
	}

	public void setGang(GangCdV2 gang)
	{
		this.gang = gang;
	}

}
