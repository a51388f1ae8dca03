package com.dornezo.typesCD;

/**
 * A gold transfer of the gang bank, by the name of the other party.
 */
public class BankGoldTranferCd {

	private String name;

	public void setName(String name) {
		this.name = name;
	}
}
