/*
 * Mutable, serializable holder for one player's profile, resources, gang membership and role
 * flags. The no-argument constructor sets defaults and callers then fill each value through its
 * setter; no method derives one field from another. Most numbers start at zero, strings empty and
 * flags false, while the cash cap, men cap and radius get nonzero starting values.
 */
package com.dornezo.typesCD;

import java.io.Serializable;

public class DataPlayerCD implements Serializable {
	/**
	 * Fixed stream version; Java deserialization rejects data written with a different
	 * serialVersionUID by throwing InvalidClassException, so changing it breaks reading instances
	 * serialized earlier.
	 */
	private static final long serialVersionUID = -2271099267773722084L;
	
	private String UserName;
	private int idUser;
	/**
	 * Starts null and stays null until setProgression is called, so callers of getProgression must
	 * handle null.
	 */
	private ProgressionCd progression;
	private String playerDescription;
	private int nbMen;
	private int money;
	private int income;
	private int ingots;
	private int maxCash;
	private int maxMen;
	private int radius;
	private int level;
	private int coordlat;
	private int coordlong;
	/**
	 * Unlike the other string fields, the constructor does not set this one, so it is null until
	 * setDateBankerAssigned is called.
	 */
	private String dateBankerAssigned;
	public String getDateBankerAssigned() {
		return dateBankerAssigned;
	}
	public void setDateBankerAssigned(String dateBankerAssigned) {
		this.dateBankerAssigned = dateBankerAssigned;
	}
	private int gangId;
	private String gangName;
	private String gangTag;
	/**
	 * Role flags for the player's gang; each is independent, so any combination can be set and
	 * none is cleared when another changes.
	 */
	private boolean UserLeader;
	private boolean UserAdjoint;
	private boolean UserBanker;
	private boolean UserRecruit;
	private boolean UserTrahison;
	private int gangPoints;
	private boolean isFriend;
	private boolean CanBuildQG;
	private boolean isBlacklisted;
	private boolean ispolicebadgeenabled;

	/**
	 * Gives every field a usable default so a player object can be shown before data arrives; only
	 * dateBankerAssigned is left unset (null).
	 */
	public DataPlayerCD() {
		this.idUser = 0;
		this.UserName = "";
		this.playerDescription = "";

		this.UserLeader = false;
		this.UserAdjoint = false;
		this.UserBanker = false;
		this.UserRecruit = false;
		this.UserTrahison = false;
		this.isFriend = false;
		this.CanBuildQG = false;
		this.isBlacklisted = false;

		this.nbMen = 0;
		this.money = 0;
		this.income = 0;
		this.ingots = 0;

		// Nonzero starting caps: 10000 cash, 100 men and a radius of 2000, while level,
		// coordinates and gang values start at 0.
		this.maxCash = 10000;
		this.maxMen = 100;
		this.radius = 2000;
		this.level = 0;
		// Explicitly null; getProgression returns null on a fresh object.
		this.progression = null;
		this.coordlat = 0;
		this.coordlong = 0;
		this.gangId = 0;
		this.gangName = "";
		this.gangTag = "";
		this.gangPoints = 0;
		this.ispolicebadgeenabled = false;
	}

	public boolean isIspolicebadgeenabled() {
		return ispolicebadgeenabled;
	}

	public void setIspolicebadgeenabled(boolean ispolicebadgeenabled) {
		this.ispolicebadgeenabled = ispolicebadgeenabled;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public int getIdUser() {
		return idUser;
	}

	public void setIdUser(int idUser) {
		this.idUser = idUser;
	}

	public ProgressionCd getProgression() {
		return progression;
	}

	public void setProgression(ProgressionCd progression) {
		this.progression = progression;
	}

	/**
	 * Reads the playerDescription field; the accessor pair is named getDescription/setDescription
	 * rather than after the field.
	 */
	public String getDescription() {
		return playerDescription;
	}

	public void setDescription(String desc) {
		playerDescription = desc;
	}

	public boolean isLeader() {
		return UserLeader;
	}

	public void setIsLeader(boolean isLeader) {
		this.UserLeader = isLeader;
	}

	public boolean isAdjoint() {
		return UserAdjoint;
	}

	public void setIsAdjoint(boolean isAdjoint) {
		this.UserAdjoint = isAdjoint;
	}

	public boolean isBanker() {
		return UserBanker;
	}

	public void setIsBanker(boolean isBanker) {
		this.UserBanker = isBanker;
	}

	public boolean isRecruit() {
		return UserRecruit;
	}

	public void setIsRecruit(boolean isRecruit) {
		this.UserRecruit = isRecruit;
	}

	public boolean isUserTrahison() {
		return UserTrahison;
	}

	/**
	 * Writes the flag read by isUserTrahison; the setter and getter names differ.
	 */
	public void setISTrahison(boolean isUserTrahison) {
		this.UserTrahison = isUserTrahison;
	}

	public int getNbMen() {
		return nbMen;
	}

	public void setNbMen(int nbMen) {
		this.nbMen = nbMen;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getGangId() {
		return gangId;
	}

	public void setGangId(int gangId) {
		this.gangId = gangId;
	}

	public String getGangName() {
		return gangName;
	}

	public void setGangName(String gangName) {
		this.gangName = gangName;
	}

	public String getGangTag() {
		return gangTag;
	}

	public void setGangTag(String gangTag) {
		this.gangTag = gangTag;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	/**
	 * Uses a get prefix, not is, for this boolean accessor.
	 */
	public boolean getCanBuildQG() {
		return CanBuildQG;
	}

	public void setCanBuildQG(boolean canBuildQG) {
		CanBuildQG = canBuildQG;
	}

	public int getIncome() {
		return income;
	}

	public void setIncome(int income) {
		this.income = income;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getCoordlat() {
		return coordlat;
	}

	public void setCoordlat(int coordlat) {
		this.coordlat = coordlat;
	}

	public int getCoordlong() {
		return coordlong;
	}

	public void setCoordlong(int coordlong) {
		this.coordlong = coordlong;
	}

	public int getIngots() {
		return ingots;
	}

	public void setIngots(int ingots) {
		this.ingots = ingots;
	}

	public int getMaxMen() {
		return maxMen;
	}

	public void setMaxMen(int maxMen) {
		this.maxMen = maxMen;
	}

	public int getMaxCash() {
		return maxCash;
	}

	public void setMaxCash(int maxCash) {
		this.maxCash = maxCash;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public int getGangPoints() {
		return gangPoints;
	}

	public void setGangPoints(int gangPoints) {
		this.gangPoints = gangPoints;
	}

	public boolean isBlacklisted() {
		return isBlacklisted;
	}

	public void setBlacklisted(boolean isBlacklisted) {
		this.isBlacklisted = isBlacklisted;
	}

}
