/*
 * Holds one event's id, name, description, final reward, a duration and a countdown in
 * remainingTime. Only the countdown is guarded: tick, getRemainingTime and setRemainingTime are
 * synchronized on the instance, so one thread can decrement while another reads or resets it.
 * Every other accessor is a plain unsynchronized getter or setter with no checks.
 */
package com.dornezo.typesCD;

public class EventCd {
	private int id = 0;
	private String name = null;
	private String description = null;
	private int finalReward = 0;
	/**
	 * tick never reads duration, so putting the countdown back to the full length takes an
	 * explicit setRemainingTime(getDuration()).
	 */
	private long duration = 0;
	private long remainingTime = 0;
	
	/**
	 * Leaves id and the counts at 0 and the strings null until the setters run.
	 */
	public EventCd() {}
	
	public EventCd(int id, String name, String description, int finalReward, long duration, long remainingTime) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.finalReward = finalReward;
		this.duration = duration;
		this.remainingTime = remainingTime;
	}
	
	/**
	 * Decrements by one with no floor, so calling past zero leaves remainingTime negative. Like
	 * the remainingTime accessors, it takes the object's lock.
	 */
	public synchronized void tick() {
		remainingTime--;
	}
	
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getFinalReward() {
		return finalReward;
	}

	public synchronized long getRemainingTime() {
		return remainingTime;
	}
	
	public long getDuration()
	{
		return duration;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFinalReward(int finalReward) {
		this.finalReward = finalReward;
	}

	public synchronized void setRemainingTime(long remainingTime) {
		this.remainingTime = remainingTime;
	}
	
	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	@Override
	public String toString() {
		return "EventCd [id=" + id + ", name=" + name + ", description="
				+ description + ", finalReward=" + finalReward
				+ ", remainingTime=" + remainingTime + ", duration=" + duration + "]";
	}
}
