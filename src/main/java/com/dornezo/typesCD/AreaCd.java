package com.dornezo.typesCD;

import com.dornezo.model.SerializableGeoPoint;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Define an area of the map
 *
 */
public class AreaCd implements Serializable{
	
	//seq object version uid
	private static final long serialVersionUID = 8058157668494353395L;

	/** Area's id */
	int areaId;
	/** Area's name */
	String areaName;
	/** Center coordinate latitude of this square*/
	int areaCoordLatCenter;
	/** Center coordinate longitude of this square*/
	int areaCoordLongCenter;
	
	/**
	 * Power rating passed in by the constructor; no setter changes it.
	 */
	int powerpoint;
	
	/** 1E-6 gps coords defining this square */
	ArrayList<SerializableGeoPoint> areaVertex = new ArrayList<SerializableGeoPoint>();
	/** Logo's position in square*/
	SerializableGeoPoint logo_position;
	/** Defense of this Area*/
	int defense;
	/** Can Gang make QG here*/
	Boolean isQG;
	/** Can this square be taken*/
	Boolean isPiable;
	/** Area gang id */
	int idAreaGang;
	/** True if *this square is reachable by your own player*/
	Boolean reachable;
	/** this square level */
	int level;
	/**
	 * Constructor
	 * 
	 * @param areaVertex contain coordinate of square
	 * @param logo_position logo square coordinates
	 * @param areaId this square's id
	 * @param areaName this square's name
	 * @param defense power defense this square area
	 * @param idAreaGang this gang id associate
	 * @param reachable can the player reach
	 * @param powerpoint power's rating
	 * @param isQG if is HQ
	 * @param isPiable is it possible to taking this square
	 * @param level the level
	 */
	public AreaCd(ArrayList<SerializableGeoPoint> areaVertex, SerializableGeoPoint logo_position, int areaId,
			  String areaName, int defense, int idAreaGang, Boolean reachable, int powerpoint,
			  Boolean isQG, Boolean isPiable, int level) {
		super();
		this.logo_position= logo_position;
		// logo_position must not be null. The stored center is the logo position itself, in E6
		// units.
		this.areaCoordLatCenter=logo_position.getLatitudeE6();
		this.areaCoordLongCenter=logo_position.getLongitudeE6();
		// The list is kept by reference, so later changes by the caller or through getAreaVertex
		// show up here.
		this.areaVertex = areaVertex;
		this.areaId = areaId;
		this.areaName = areaName;
		this.defense = defense;
		this.idAreaGang = idAreaGang;
		this.reachable = reachable;
		this.powerpoint = powerpoint;
		this.isQG=isQG;
		this.isPiable=isPiable;
		this.level=level;
	}

	public ArrayList<SerializableGeoPoint> getAreaVertex() {
		return areaVertex;
	}
	public int getAreaId() {
		return areaId;
	}
	public String getAreaName() {
		return areaName;
	}
	public int getAreaCoordLongCenter() {
		return areaCoordLongCenter;
	}
	public int getAreaCoordLatCenter() {
		return areaCoordLatCenter;
	}
	public int getPowerpoint() {
		return powerpoint;
	}

	public SerializableGeoPoint getLogo_position() {
		return logo_position;
	}

	public int getDefense() {
		return defense;
	}
	
	/**
	 * isQG, isPiable and reachable are boxed and hold null if the constructor got null; unboxing
	 * them then throws NullPointerException.
	 */
	public Boolean getIsQG() {
		return isQG;
	}
	
	public Boolean getIsPiable() {
		return isPiable;
	}

	public int getIdAreaGang() {
		return idAreaGang;
	}

	public Boolean getReachable() {
		return reachable;
	}

	/**
	 * Get the square level
	 * @return the square level
	 */
	public int getLevel() { return level; }

	/**
	 * Set the square level
	 * @param level the square level
	 */
	public void setLevel(int level) { this.level = level;}

}
