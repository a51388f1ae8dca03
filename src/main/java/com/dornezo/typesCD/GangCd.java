/*
 * Models one gang for display: tag, name, area colors as int values, an emblem number, points,
 * mafia points with level bounds, a relation text, and lists of allied and enemy gang ids. The
 * constructors copy four logo bitmaps out of an ImageBundle. Those fields are transient, so a
 * deserialized copy has null logos while the rest survives through Serializable.
 * getDefaultCaponeGang builds a fallback gang from a string resource and the image bundle with id
 * 0 held by Data.
 */
package com.dornezo.typesCD;

import android.content.Context;
import android.graphics.Bitmap;

import com.dornezo.Data;
import com.dornezo.model.ImageBundle;
import com.lanretro.dornezo.R;

import java.io.Serializable;
import java.util.ArrayList;

public class GangCd implements Serializable{
	
	/**
	 * Java serialization skips transient fields, and deserialization does not run these
	 * constructors, so a restored object has null bitmaps; nothing in this class reloads them.
	 */
	private transient Bitmap logo = null;
	private transient Bitmap logoSize18 = null;
	private transient Bitmap logoSize17 = null;
	private transient Bitmap logoSize16 = null;
	
	private String description = "";
	/**
	 * Each of these stays -1 until setMafiaPoints writes all four at once; setLevel changes only
	 * level.
	 */
	private int mafiapoints = -1;
	private int level = -1;
	private int pointsLastLevel = -1;
	private int pointsNextLevel = -1;
	
	private String relationWithSelf = "";
	
	/**
	 * Package-private, so other classes in com.dornezo.typesCD can write these directly, bypassing
	 * the setters. points starts at 0.
	 */
	int emblemNumber;
	int idAreaGang;
	String gangTag;
	String gangName;
	int areaBackgroundColor;
	int areaBorderColor;
	int points;
	
	ArrayList<Integer> alliesGangsIds;
	ArrayList<Integer> enemiesGangsIds;
	
	public GangCd(int areaBackgroundColor, 
				    int areaBorderColor, 
				    int idAreaGang, 
				    String gangTag, 
				    String gangName, 
				    ImageBundle imgBundle, 
				    int emblemNumber) 
	{
		this.emblemNumber = emblemNumber;
		this.idAreaGang = idAreaGang;
		this.gangTag = gangTag;
		this.gangName = gangName;
		this.areaBackgroundColor = areaBackgroundColor;
		this.areaBorderColor = areaBorderColor;
		
		// Each gang gets its own empty lists. addAlly and addEnemy do not check membership, so an
		// id can be stored more than once.
		alliesGangsIds = new ArrayList<Integer>();
		enemiesGangsIds = new ArrayList<Integer>();
		
		// imgBundle must not be null, or this line throws NullPointerException. Only the four
		// bitmaps are kept, not the bundle.
		logo = imgBundle.getLogo();
		logoSize18 = imgBundle.getLogoSize18();
		logoSize17 = imgBundle.getLogoSize17();
		logoSize16 = imgBundle.getLogoSize16();
	}
	
	public GangCd(int areaBackgroundColor, 
			    int areaBorderColor, 
			    int idAreaGang, 
			    String gangTag, 
			    String gangName, 
			    ImageBundle imgBundle, 
			    int emblemNumber,
			    String description) 
	{
		this.emblemNumber = emblemNumber;
		this.idAreaGang = idAreaGang;
		this.gangTag = gangTag;
		this.gangName = gangName;
		this.areaBackgroundColor = areaBackgroundColor;
		this.areaBorderColor = areaBorderColor;
		this.description = description;
		
		alliesGangsIds = new ArrayList<Integer>();
		enemiesGangsIds = new ArrayList<Integer>();
		
		logo = imgBundle.getLogo();
		logoSize18 = imgBundle.getLogoSize18();
		logoSize17 = imgBundle.getLogoSize17();
		logoSize16 = imgBundle.getLogoSize16();
	}

	static public GangCd getDefaultCaponeGang(Context context) 
	{
		String caponeTag = context.getString(R.string.gang_de_al_capone);
		String caponeName = caponeTag;

		// Parsing in base 16 turns "999999" into 0x999999, which is 10066329 in decimal, and
		// "888888" into 8947848.
		int background = Integer.parseInt("999999", 16);
		int border = Integer.parseInt("888888", 16);
		ImageBundle imgBundle = Data.getInstance().getImageBundleById(0);
		
		// The resource text becomes the name only. The tag is the literal "ALC", the area id is 1
		// and the emblem number is 0.
		GangCd caponeGang = new GangCd(background, border, 1, "ALC", caponeName, imgBundle, 0);
		caponeGang.setPoints(0);
		return caponeGang;
	}
	
	public void addAlly(int idAlly)
	{
		alliesGangsIds.add(idAlly);
	}
	
	/**
	 * Removes only the first occurrence, so if addAlly stored the same id twice, one copy stays.
	 * indexOf yields an int, so remove(int) deletes by position, not by value.
	 */
	public void removeAlly(int idAlly)
	{
		if(alliesGangsIds.contains(idAlly))
		{
			int indexAlly = alliesGangsIds.indexOf(idAlly);
			alliesGangsIds.remove(indexAlly);
		}
	}
	
	public void addEnemy(int idEnemy)
	{
		enemiesGangsIds.add(idEnemy);
	}
	
	public void removeEnemy(int idEnemy)
	{
		if(enemiesGangsIds.contains(idEnemy))
		{
			int indexEnemy = enemiesGangsIds.indexOf(idEnemy);
			enemiesGangsIds.remove(indexEnemy);
		}
	}
	
	/**
	 * Returns the live list, so any change a caller makes alters this gang's allies.
	 */
	public ArrayList<Integer> getAlliesIds()
	{
		return alliesGangsIds;
	}
	
	public ArrayList<Integer> getEnemiesIds()
	{
		return enemiesGangsIds;
	}

	public Bitmap getLogo() 
	{
		return logo;
	}
	
	public Bitmap getLogoSize18() 
	{
		return logoSize18;
	}
	
	public Bitmap getLogoSize17() 
	{
		return logoSize17;
	}
	
	public Bitmap getLogoSize16() 
	{
		return logoSize16;
	}

	public int getIdAreaGang() 
	{
		return idAreaGang;
	}

	public String getGangTag() 
	{
		return gangTag;
	}

	public String getGangName() 
	{
		return gangName;
	}

	public int getAreaBackgroundColor() 
	{
		return areaBackgroundColor;
	}

	public int getAreaBorderColor() 
	{
		return areaBorderColor;
	}

	public int getEmblemNumber() 
	{
		return emblemNumber;
	}
	
	public int getPoints()
	{
		return points;
	}
	
	public void setPoints(int points)
	{
		this.points = points;
	}
	
	public String getDescription()
	{
		return this.description;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public void setLevel(int level)
	{
		this.level = level;
	}
	
	public void setMafiaPoints(int mafiaPoints, int level, int pointsLastLevel, int pointsNextLevel)
	{
		this.mafiapoints = mafiaPoints;
		this.level = level;
		this.pointsLastLevel = pointsLastLevel;
		this.pointsNextLevel = pointsNextLevel;
	}
	
	public int getMafiapoints()
	{
		return this.mafiapoints;
	}
	
	public int getLevel()
	{
		return this.level;
	}

	public int getPointsLastLevel() {
		return pointsLastLevel;
	}

	public int getPointsNextLevel() {
		return pointsNextLevel;
	}

	public String getRelationWithSelf() {
		return relationWithSelf;
	}

	public void setRelationWithSelf(String relationWithSelf) {
		this.relationWithSelf = relationWithSelf;
	}
}
