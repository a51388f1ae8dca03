/*
 * Holds a timer count together with a premiumId and a price, all given to the only constructor.
 * Only the timer accessors are synchronized, so reads and writes of timer take the instance lock,
 * while premiumId and price do not.
 */
package com.dornezo.typesCD;

public class IrishGuyCd {
	private int timer = 0;
	private int premiumId = 0;
	private int price = 0;
	
	public IrishGuyCd(int timer, int premiumId, int price)
	{
		this.timer = timer;
		this.premiumId = premiumId;
		this.price = price;
	}

	public synchronized int getTimer() {
		return timer;
	}

	public synchronized void setTimer(int timer) {
		this.timer = timer;
	}

	public int getPremiumId() {
		return premiumId;
	}

	public void setPremiumId(int premiumId) {
		this.premiumId = premiumId;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}
	
	
}
