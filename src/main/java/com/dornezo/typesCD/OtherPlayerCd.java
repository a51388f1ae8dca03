/*
 * Describes another player as shown to the local user: identity, action, emblem, gang membership
 * and the gangs allied or hostile to it, a map position, profile stats, logo bitmaps at several
 * sizes and two colour strings. There is no logic beyond getter and setter pairs, so every value
 * is exactly what a caller stored. The profile stats start at -1 and the description and relation
 * strings start empty, so an unset stat can be told apart from a real zero. The package-private
 * fields keep Java defaults, 0 or null, until set.
 */
package com.dornezo.typesCD;

import android.graphics.Bitmap;

import com.dornezo.mapv2.GeoPointV2;

import java.util.ArrayList;

public class OtherPlayerCd
{
	/**
	 * These package-private fields can also be read and written directly by other classes in the
	 * same package, bypassing the setters.
	 */
	int  enemyId;
	String username;
	String action;
	int emblemNumber;
	int gangId;
	String gangTag;
	String gangName;
	/**
	 * Null until a list is set; the setter keeps the caller's list object and the getter returns
	 * that same object, so a change made through either reference is seen through the other.
	 */
	ArrayList<Integer> alliesGangsIds;
	ArrayList<Integer> enemiesGangsIds;
	/**
	 * Each logo size is stored separately and starts null, so any of the four logo getters can
	 * return null when only some sizes were set.
	 */
	private Bitmap logo = null;
	private Bitmap logoSize18 = null;
	private Bitmap logoSize17 = null;
	private Bitmap logoSize16 = null;
	/**
	 * Null until setEnemyGeoPonint is called, so code reading the position must handle a missing
	 * point.
	 */
	private GeoPointV2 enemyGeoPonint;
	private String description = "";
	/**
	 * -1 marks a value not yet received, keeping it distinct from a genuine score or level of 0.
	 */
	private int mafiapoints = -1;
	private int level = -1;
	private int pointsLastLevel = -1;
	private int pointsNextLevel = -1;
	private String relationWithSelf = "";

	/**
	 * Kept as the raw string given to the setter; nothing here parses or checks it as a colour,
	 * and it is null until set.
	 */
	private String areaColor;
	private String areaBorderColor;

	public int getEnemyId()
	{
		return enemyId;
	}
	public void setEnemyId(int enemyId)
	{
		this.enemyId = enemyId;
	}

	public String getUsername()
	{
		return username;
	}
	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getAction()
	{
		return action;
	}
	public void setAction(String action)
	{
		this.action = action;
	}

	public int getEmblemNumber()
	{
		return emblemNumber;
	}
	public void setEmblemNumber(int emblemNumber)
	{
		this.emblemNumber = emblemNumber;
	}

	public ArrayList<Integer> getAlliesGangsIds()
	{
		return alliesGangsIds;
	}
	public void setAlliesGangsIds(ArrayList<Integer> alliesGangsIds)
	{
		this.alliesGangsIds = alliesGangsIds;
	}

	public ArrayList<Integer> getEnemiesGangsIds()
	{
		return enemiesGangsIds;
	}
	public void setEnemiesGangsIds(ArrayList<Integer> enemiesGangsIds)
	{
		this.enemiesGangsIds = enemiesGangsIds;
	}

	public Bitmap getLogo() {
		return logo;
	}

	public void setLogo(Bitmap logo) {
		this.logo = logo;
	}

	public Bitmap getLogoSize18() {
		return logoSize18;
	}

	public void setLogoSize18(Bitmap logoSize18) {
		this.logoSize18 = logoSize18;
	}

	public Bitmap getLogoSize17() {
		return logoSize17;
	}

	public void setLogoSize17(Bitmap logoSize17) {
		this.logoSize17 = logoSize17;
	}

	public Bitmap getLogoSize16() {
		return logoSize16;
	}

	public void setLogoSize16(Bitmap logoSize16) {
		this.logoSize16 = logoSize16;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public int getMafiapoints()
	{
		return mafiapoints;
	}

	public void setMafiapoints(int mafiapoints)
	{
		this.mafiapoints = mafiapoints;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public int getPointsLastLevel()
	{
		return pointsLastLevel;
	}

	public void setPointsLastLevel(int pointsLastLevel)
	{
		this.pointsLastLevel = pointsLastLevel;
	}

	public int getPointsNextLevel()
	{
		return pointsNextLevel;
	}

	public void setPointsNextLevel(int pointsNextLevel)
	{
		this.pointsNextLevel = pointsNextLevel;
	}

	public String getGangTag()
	{
		return gangTag;
	}

	public void setGangTag(String gangTag)
	{
		this.gangTag = gangTag;
	}

	public String getRelationWithSelf()
	{
		return relationWithSelf;
	}

	public void setRelationWithSelf(String relationWithSelf)
	{
		this.relationWithSelf = relationWithSelf;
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


	public GeoPointV2 getEnemyGeoPonint() {
		return enemyGeoPonint;
	}

	public void setEnemyGeoPonint(GeoPointV2 enemyGeoPonint) {
		this.enemyGeoPonint = enemyGeoPonint;
	}

	public String getAreaColor() {
		return areaColor;
	}

	public void setAreaColor(String areaColor) {
		this.areaColor = areaColor;
	}

	public String getAreaBorderColor() {
		return areaBorderColor;
	}

	public void setAreaBorderColor(String areaBorderColor) {
		this.areaBorderColor = areaBorderColor;
	}


}
