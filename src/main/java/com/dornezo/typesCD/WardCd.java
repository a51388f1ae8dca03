/*
 * Plain data holder for a ward record whose public fields default to zero or false and are all
 * assigned by its single constructor.
 */
package com.dornezo.typesCD;

public class WardCd{
	
	public int id = 0;
	public int gang_id = 0;
	public int player_id = 0;
	public int duration = 0;
	public int visibility = 0;
	public int type = 0;
	public int latitude = 0;
	public int longitude = 0;
	
	public float power = 0;
	public float radius = 0;
	/**
	 * Boxed Boolean, so the constructor can store a null isDroped as given.
	 */
	public Boolean droped = false;
	
	public WardCd(int id, int gang_id, int player_id,
			int duration, Boolean isDroped, int visibility, 
			float radius, int type, int latitude,int longitude,
			float power) {
		
		this.id = id;
		this.gang_id = gang_id;
		this.droped = isDroped;
		this.player_id = player_id;
		this.visibility = visibility;
		this.radius = radius;
		this.type = type;
		this.latitude = latitude;
		this.longitude = longitude;
		this.power = power;
		this.duration = duration;
	}
}
