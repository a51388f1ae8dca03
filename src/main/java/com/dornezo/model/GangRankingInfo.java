/*
 * Pairs a ranking position with a gang; the constructor's player argument becomes the gang, and
 * neither value changes afterwards.
 */
package com.dornezo.model;

import com.dornezo.typesCD.GangCdV2;

public class GangRankingInfo {


	private int position;
	private GangCdV2 gang;



	public GangRankingInfo(final int position,
			final GangCdV2 player) {
		super();
		this.position = position;
		this.gang = player;
	}


	public int getPosition() {
		return position;
	}


	
	public GangCdV2 getGang() {
		return gang;
	}


}
