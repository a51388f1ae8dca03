/*
 * Pairs a list position with a help entry, both set by the constructor and only read afterwards.
 */
package com.dornezo.model;

import com.dornezo.typesCD.HelpCd;

public class HelpInfo {


	private int position;
	private HelpCd help;



	public HelpInfo(final int position,
			final HelpCd help) {
		super();
		this.position = position;
		this.help = help;
	}


	public int getPosition() {
		return position;
	}


	
	public HelpCd getHelp() {
		return help;
	}


}
