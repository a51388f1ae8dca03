/*
 * Describes one step of an event: its texts, an objective with a completion count, men, lingots
 * and cash rewards, a duration and a countdown in remainingTime. tick lowers the countdown and
 * isInProgress reads it, while getRemainingTime and setRemainingTime take the same instance lock
 * as tick. All other fields are plain values with unsynchronized accessors.
 */
package com.dornezo.typesCD;

public class EventStepCd {
	private int step = 0;
	private String descriptionStep = null;
	private String objectiveDesc = null;
	private int objective = 0;
	/**
	 * completion is stored apart from objective; nothing here compares the two or caps completion
	 * at objective.
	 */
	private int completion = 0;
	private int nbMen = 0;
	private int nbLingots = 0;
	private int cash = 0;
	private int duration = 0;
	private int remainingTime = 0;
	
	public EventStepCd() {}

	public EventStepCd(int step, String descriptionStep, String objectiveDesc, int objective, int completion, int nbMen, int nbLingots, int cash, int duration, int remainingTime) {
		this.step = step;
		this.descriptionStep = descriptionStep;
		this.objectiveDesc = objectiveDesc;
		this.objective = objective;
		this.completion = completion;
		this.nbMen = nbMen;
		this.nbLingots = nbLingots;
		this.cash = cash;
		this.duration = duration;
		this.remainingTime = remainingTime;
	}

	/**
	 * Decrements with no floor, so the value can fall below -1, which isInProgress still reports
	 * as finished.
	 */
	public synchronized void tick() {
		remainingTime--;
	}
	
	/**
	 * A step counts as in progress while remainingTime is 0 or more. Example: starting at 2, ticks
	 * give 1 and then 0 (still true), and the third tick gives -1 (false). The result is a boxed
	 * Boolean.
	 */
	public Boolean isInProgress() {
		return remainingTime > -1;
	}
	
	public int getStep() {
		return step;
	}

	public String getDescriptionStep() {
		return descriptionStep;
	}

	public String getObjectiveDesc() {
		return objectiveDesc;
	}

	public int getObjective() {
		return objective;
	}

	public int getCompletion() {
		return completion;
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

	public int getDuration() {
		return duration;
	}
	
	public synchronized int getRemainingTime() {
		return remainingTime;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public void setDescriptionStep(String descriptionStep) {
		this.descriptionStep = descriptionStep;
	}

	public void setObjectiveDesc(String objectiveDesc) {
		this.objectiveDesc = objectiveDesc;
	}

	public void setObjective(int objective) {
		this.objective = objective;
	}

	public void setCompletion(int completion) {
		this.completion = completion;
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

	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	/**
	 * Any value of 0 or more puts the step back in progress, because isInProgress only checks for
	 * a value above -1.
	 */
	public synchronized void setRemainingTime(int remainingTime) {
		this.remainingTime = remainingTime;
	}

	@Override
	public String toString() {
		return "EventStepCd [step=" + step + ", descriptionStep="
				+ descriptionStep + ", objectiveDesc=" + objectiveDesc
				+ ", objective=" + objective + ", completion=" + completion
				+ ", nbMen=" + nbMen + ", nbLingots=" + nbLingots + ", cash="
				+ cash + ", duration=" + duration + ", remainingTime="
				+ remainingTime + "]";
	}
}
