/*
 * Holds one outgoing gold record of action type, date string and value, all fixed at construction.
 */
package com.dornezo.typesCD;

public class BankOutgoingGoldCd
{
	int actionType;
	String date;
	int value;
	
	public BankOutgoingGoldCd(int actionType, String date, int value)
	{
		this.actionType=actionType;
		this.date=date;
		this.value=value;
	}

	public int getActionType()
	{
		return actionType;
	}

	public String getDate()
	{
		return date;
	}

	/**
	 * Returns the magnitude only, so a stored -50 reads as 50.
	 */
	public int getValue()
	{
		return Math.abs(value);
	}
	
	
}
