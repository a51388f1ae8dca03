/*
 * Holds one row of a player ranking, with an optional date. Lists of these sort by distance,
 * nearest first. match tests whether the name starts with given text, and getDateString renders
 * the date relative to the current time.
 */
package com.dornezo.model;

import android.content.Context;

import com.dornezo.typesCD.GangCdV2;
import com.dornezo.utils.DateUtil;

import java.util.Calendar;
import java.util.Date;

public class PlayerRankingInfo implements Comparable{
	private int position;
	private String name;
	private String points;
	private String idJoueur;
	private GangCdV2 gang;
	private double distance;
	/**
	 * Stays null with the first constructor or a null date, and getDateString then hands null to
	 * DateUtil.
	 */
	private Date date=null;
	
	public PlayerRankingInfo(final int position, final String name, final String points, final String id_player, final GangCdV2 gang, final double distance) {
		super();
		this.position = position;
		this.name = name;
		this.points = points;
		this.idJoueur = id_player;
		this.gang = gang;
		this.setDistance(distance);
	}

	public PlayerRankingInfo(final int position, final String name, final String points, final String id_player, final GangCdV2 gang, final double distance, final Date date) {
		super();
		this.position = position;
		this.name = name;
		this.points = points;
		this.idJoueur = id_player;
		this.gang = gang;
		this.setDistance(distance);
		if(date != null)	{
			this.date = date;
		}
	}


	public int getPosition() {
		return position;
	}

	public String getName() {
		return name;
	}

	public String getPoints() {
		return points;
	}
	public String getIdJoueur() {
		return idJoueur;
	}

	public GangCdV2 getGang() {
		return gang;
	}

	public boolean match(String s) {
		boolean match = false;
		// Case-insensitive prefix test: name "Wolfpack" matches "wol" and the empty string, but
		// not "wolfpacks", which runs past the end of the name; a null s throws.
		if (name.regionMatches(true, 0, s, 0, s.length())) {
			match = true;
		}
		return match;
	}

	@Override
	public int compareTo(Object another) {
		// Sorts ascending by distance: this row at 2.5 against another at 4.0 gives -1, so this
		// one sorts first; an argument of any other type throws ClassCastException.
		double dist =((PlayerRankingInfo) another).getDistance();
		if (dist > distance){
			return -1;
		}else if (dist == distance){
			return 0;
		}
		return 1;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(final double distance) {
		this.distance = distance;
	}
	public Date getDate() {
		return date;
	}

	public String getDateString(Context context) {
		String s = "";
		// On récupère l'heure actuelle
		Calendar cal = Calendar.getInstance();
		s = DateUtil.HowMuchTime(context, this.date, cal);
		return s;
	}


}
