/*
 * Plain mutable holder for one prize tier: a range kept as free text plus counts of men, lingots
 * and cash. There is no validation or locking, and the no-arg constructor leaves range null and
 * every count at 0.
 */
package com.dornezo.typesCD;

public class EventPrizeCd {
	/**
	 * range is only stored text; nothing here parses it or orders tiers by it.
	 */
	private String range;
	private int nbMen = 0;
	private int nbLingots = 0;
	private int cash = 0;
	
	public EventPrizeCd() {}
	
	public EventPrizeCd(String range, int nbMen, int nbLingots, int cash) {
		this.range = range;
		this.nbMen = nbMen;
		this.nbLingots = nbLingots;
		this.cash = cash;
	}

	public String getRange() {
		return range;
	}

	public int getNbMen() {
		return nbMen;
	}

	public int getNbLingots() {
		return nbLingots;
	}

	public int getCash() {
		return cash;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public void setNbMen(int nbMen) {
		this.nbMen = nbMen;
	}

	public void setNbLingots(int nbLingots) {
		this.nbLingots = nbLingots;
	}

	public void setCash(int cash) {
		this.cash = cash;
	}

	@Override
	public String toString() {
		return "EventPrizeCd [range=" + range + ", nbMen=" + nbMen
				+ ", nbLingots=" + nbLingots + ", cash=" + cash + "]";
	}
}
