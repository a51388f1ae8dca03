/*
 * Holds one incoming gold record: a username, a date string and a value, all fixed at construction
 * and only read afterwards.
 */
package com.dornezo.typesCD;

public class BankIncomingGoldCd {
	String username;
	String date;
	int value;
	
	public BankIncomingGoldCd(String username, String date, int value){
		this.username = username;
		this.date = date;
		this.value = value;
	}

	public String getUsername() {
		return username;
	}

	public String getDate() {
		return date;
	}

	public int getValue() {
		return value;
	}
	
}
