/*
 * Plain mutable holder for a reward tied to a step and a rank, giving counts of men, lingots and
 * cash plus a finalDescription text. Fields are set through the full constructor or the setters
 * with no checks, and nothing is synchronized.
 */
package com.dornezo.typesCD;

public class EventRewardsCd {
	private int step = 0;
	private int rank = 0;
	private int nbMen = 0;
	private int nbLingots = 0;
	private int cash = 0;
	private String finalDescription = null;
	
	/**
	 * Leaves every number at 0 and finalDescription null, so code that shows the text must handle
	 * null until setFinalDescription runs.
	 */
	public EventRewardsCd() {}
	
	public EventRewardsCd(int step, int rank, int nbMen, int nbLingots,
			int cash, String finalDescription) {
		this.step = step;
		this.rank = rank;
		this.nbMen = nbMen;
		this.nbLingots = nbLingots;
		this.cash = cash;
		this.finalDescription = finalDescription;
	}

	public int getStep() {
		return step;
	}

	public int getRank() {
		return rank;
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

	public String getFinalDescription() {
		return finalDescription;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public void setRank(int rank) {
		this.rank = rank;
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

	public void setFinalDescription(String finalDescription) {
		this.finalDescription = finalDescription;
	}

	@Override
	public String toString() {
		return "EventRewardsCd [step=" + step + ", rank=" + rank + ", nbMen="
				+ nbMen + ", nbLingots=" + nbLingots + ", cash=" + cash
				+ ", finalDescription=" + finalDescription + "]";
	}
}
