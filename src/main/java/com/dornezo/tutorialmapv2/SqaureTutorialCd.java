/*
 * Holder of a name, a SquareV2Cd and a GangCdV2, set only in the constructor and read through
 * getters, since it offers no setters.
 */
package com.dornezo.tutorialmapv2;

import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.SquareV2Cd;

public class SqaureTutorialCd
{

	private GangCdV2 gangCd;

	private SquareV2Cd square;
	private String name;

	public SqaureTutorialCd(String name,SquareV2Cd square, GangCdV2 gangCd)
	{
		this.name = name;
		this.square = square;
		this.gangCd = gangCd;
	}
	public String getName()
	{
		return name;
	}
	public SquareV2Cd getSquare()
	{
		return square;
	}

	public GangCdV2 getGangCd()
	{
		return gangCd;
	}

}
