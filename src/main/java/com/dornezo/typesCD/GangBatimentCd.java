/*
 * Holds the client-side state of one gang building. It combines values passed in by callers with
 * per-level statistics looked up in the shared ConstantsManager. Each of the three constructors
 * stores its arguments, then picks a constants key prefix from the type string. It parses the
 * current level's defense, radius, decote and troop capacity, plus the next level's defense,
 * radius and troop capacity when the level is below 15. Revenge, spying, investor and display data
 * are attached later through grouped setters such as setGangRevenge, setSpying, setExtraData and
 * setCurrentInvestors. Setters only overwrite single fields, so changing level or type after
 * construction leaves the looked-up statistics unchanged.
 */
package com.dornezo.typesCD;

import android.util.Log;

import com.dornezo.ConstantsManager;

import java.io.Serializable;
import java.util.Date;

/**
 * Implementing Serializable lets instances go through Java serialization; every field is a
 * primitive, a String or a Date, all of which the standard library can serialize.
 */
public class GangBatimentCd implements Serializable {

	private int id_building = 0;
	/**
	 * Chooses the constants table in the constructors: "mansion" and "bank" each have their own
	 * prefix, and any other value falls to the casino prefix.
	 */
	private String type = "";
	private int id_gang = 0;
	/**
	 * Stored as a long, not a double; only the second and third constructors or setLatitude assign
	 * it, otherwise it stays 0.
	 */
	private long latitude = 0;
	private long longitude = 0;
	/**
	 * Also the number appended to the constants key prefix, and the next-level lookups use
	 * currentlevel + 1, so level 3 reads keys ending in 3 and 4.
	 */
	private int currentlevel = 0;
	/**
	 * Assigned only by the third constructor and setCurrentgots; the other constructors leave it
	 * 0.
	 */
	private int currentgots = 0;
	private int currentinvestissement = 0;
	/**
	 * Parsed from the "defense" entry of the current level; it stays 0 if an earlier lookup in the
	 * same constructor threw before reaching it.
	 */
	private float bonusdefense = 0;
	private float bonusrange = 0;
	private float bonusdecote = 0;
	/**
	 * Has no initializer, so it is 0 until setInterest or setExtraData assigns it; no constructor
	 * sets it.
	 */
	private int interest;
	/**
	 * Parsed from the "troopCapacity" entry as an int, after the three float bonuses, so any
	 * failure among those leaves it at 0.
	 */
	private int maxMen = 0;
	
	/**
	 * The three next-level values stay 0 when the level is 15 or more because the constructors
	 * skip that lookup, so 0 here can mean either a real table value or no lookup.
	 */
	private float bonusdefensenextlvl = 0;
	private float bonusrangenextlvl = 0;
	private int maxMennextlvl = 0;
	
	/**
	 * The second constructor takes it from its argument, the third parses it from the "invest"
	 * constants entry, and the first leaves it 0.
	 */
	private int maxinvestissement = 0;
	
	/**
	 * Only the third constructor and setDailyInvest assign it.
	 */
	private long dailyInvest = 0;
	private boolean isActive = false;
	private boolean isDestroy = false;
	/**
	 * These defaults hold the moment the object was built; only the third constructor replaces the
	 * five dates with given values.
	 */
	private Date datebegin = new Date();
	private Date dateend = new Date();
	
	private Date datecreation = new Date();
	private Date datereception = new Date();
	private Date datedesactivation = new Date();
	
	//revenge
	private int id_gang_revenge = 0;
	private int id_icon_revenge = 0;
	private int id_bordercolor_revenge = 0;
	private int id_backgroundcolor_revenge = 0;
	private int level_revenge = 0;
	
	//Spying
	private String nom_dude_spying = "";
	/**
	 * Empty strings and the construction-time date until setSpying or the single spying setters
	 * fill them.
	 */
	private String rank_spying = "";
	private Date date_spying = new Date();
	
	/**
	 * The leader, investor and troop fields are set together by setExtraData or one by one through
	 * their setters; until then strings are empty and counts are 0.
	 */
	private String name_leader = "";
	private int totalInvestedDollars = 0;
	private int totalInvestedIngots = 0;
	private String name_mainInvestorDollars = "";
	private String name_mainInvestorIngots = "";
	private int value_mainInvestorIngots = 0;
	private int current_nbMen = 0;
	private int total_nbMen = 0;
	private int lost_nbMen = 0;
	/**
	 * Defaults to true until setCurrentInvestors or setSelfCanInvest changes it.
	 */
	private boolean selfCanInvest = true;
	/**
	 * Starts at -1 rather than 0 and keeps that value until setCurrentInvestors or setNbInvestors
	 * assigns it.
	 */
	private int nbInvestors = -1;
	
	//BANK hide
	private String startHideBankDate = "";
	/**
	 * Kept as raw strings with no parsing here; startHideBankDate and endHideBankDate have getters
	 * but no setters, so only the second and third constructors can set them.
	 */
	private String endHideBankDate = "";
	/**
	 * Only the third constructor sets bankRelocationDate, and there is no setter for it.
	 */
	private String bankRelocationDate = "";
    private boolean isBankPlaced;
    private int relocateCount;
    /**
     * No initializer and no setter, so it is null unless the third constructor received a value.
     */
    private String buildingAttackDate;
    
    private String relocatestartdate = "";
	/**
	 * Unlike relocatestartdate, which starts as an empty string, this starts as null until the
	 * third constructor or setRelocateenddate assigns it.
	 */
	private String relocateenddate;
	/**
	 * A count held as a String with a default of "0"; every constructor overwrites it with its own
	 * argument.
	 */
	private String isActiveCount = "0";
	
    public int getCurrentgots() {
		return currentgots;
	}
	public void setCurrentgots(int currentgots) {
		this.currentgots = currentgots;
	}
	public String getIsActiveCount() {
		return isActiveCount;
	}
	public void setIsActiveCount(String isActiveCount) {
		this.isActiveCount = isActiveCount;
	}
	public String getRelocatestartdate() {
		return relocatestartdate;
	}
	public void setRelocatestartdate(String relocatestartdate) {
		this.relocatestartdate = relocatestartdate;
	}
	public String getRelocateenddate() {
		return relocateenddate;
	}
	public void setRelocateenddate(String relocateenddate) {
		this.relocateenddate = relocateenddate;
	}
	public int getInterest() {
		return interest;
	}
	public void setInterest(int interest) {
		this.interest = interest;
	}

	public String getBuildingAttackDate() {
        return buildingAttackDate;
    }

	public int getRelocateCount() {
        return relocateCount;
    }
	
	/**
	 * Besides the relocate start and end dates, this is the only relocation value with a setter;
	 * bankRelocationDate and buildingAttackDate cannot change after construction.
	 */
	public void setRelocateCount(int relocateCount) {
		this.relocateCount = relocateCount;
	}

	public String getBankRelocationDate() {
        return bankRelocationDate;
    }

	public String getStartHideBankDate() {
		return startHideBankDate;
	}
	public String getEndHideBankDate() {
		return endHideBankDate;
	}

	/**
	 * Minimal constructor that stores identity, level and flags and then looks up level stats.
	 * Coordinates, investment, dates and placement keep their defaults, and maxinvestissement
	 * stays 0 because this variant does not read the "invest" entry.
	 */
	public GangBatimentCd(int id_building, String type, int id_gang, int currentlevel, boolean isActive, boolean isDestroy, String isActiveCount) {
		this.id_building = id_building;
		this.type = type;
		this.id_gang = id_gang;
		this.currentlevel = currentlevel;
		this.isActive = isActive;
		this.isDestroy = isDestroy;
		this.isActiveCount = isActiveCount;
		
		// All lookups run in one try block, so a value that fails to parse, or a null type, stops
		// the remaining lookups and is only logged. Fields already parsed keep their values and
		// the rest stay at their defaults. For example, if the "decote" entry fails, bonusdefense
		// and bonusrange are set while bonusdecote, maxMen and all next-level fields remain 0.
		try {
			
			// The first getValue argument is the prefix plus the level number, so a mansion at
			// level 3 reads "buildingLevelUp3" with second arguments such as "defense" and
			// "radius".
			if(type.equals("mansion")) {
				
				bonusdefense = Float.parseFloat(ConstantsManager.getInstance().getValue("buildingLevelUp" + currentlevel, "defense"));
				bonusrange = Float.parseFloat(ConstantsManager.getInstance().getValue("buildingLevelUp" + currentlevel, "radius"));
				bonusdecote = Float.parseFloat(ConstantsManager.getInstance().getValue("buildingLevelUp" + currentlevel, "decote"));
				maxMen = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingLevelUp" + currentlevel, "troopCapacity"));
				
				// next-level stats are only read below level 15
				if(currentlevel < 15) {
					
					// Reads level + 1 from the same table: at level 14 this reads
					// "buildingLevelUp15"; at level 15 or above the block is skipped.
					bonusdefensenextlvl = Float.parseFloat(ConstantsManager.getInstance().getValue("buildingLevelUp" + (currentlevel+1), "defense"));
					bonusrangenextlvl = Float.parseFloat(ConstantsManager.getInstance().getValue("buildingLevelUp" + (currentlevel+1), "radius"));
					maxMennextlvl = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingLevelUp" + (currentlevel+1), "troopCapacity"));					
				}
			}
			else if(type.equals("bank")) {
				
				// Same four lookups as the mansion branch, against the "bankLevelUp" prefix, so a
				// bank at level 2 reads "bankLevelUp2" and then "bankLevelUp3".
				bonusdefense = Float.parseFloat(ConstantsManager.getInstance().getValue("bankLevelUp" + currentlevel, "defense"));
				bonusrange = Float.parseFloat(ConstantsManager.getInstance().getValue("bankLevelUp" + currentlevel, "radius"));
				bonusdecote = Float.parseFloat(ConstantsManager.getInstance().getValue("bankLevelUp" + currentlevel, "decote"));
				maxMen = Integer.parseInt(ConstantsManager.getInstance().getValue("bankLevelUp" + currentlevel, "troopCapacity"));
				
				if(currentlevel < 15) {
					
					bonusdefensenextlvl = Float.parseFloat(ConstantsManager.getInstance().getValue("bankLevelUp" + (currentlevel+1), "defense"));
					bonusrangenextlvl = Float.parseFloat(ConstantsManager.getInstance().getValue("bankLevelUp" + (currentlevel+1), "radius"));
					maxMennextlvl = Integer.parseInt(ConstantsManager.getInstance().getValue("bankLevelUp" + (currentlevel+1), "troopCapacity"));					
				}
			}
			else {
				
				// Fallback branch for every type other than exactly "mansion" or "bank"; equals is
				// case-sensitive, so "Bank" or an unknown string also reads the casino table
				// instead of raising an error.
				bonusdefense = Float.parseFloat(ConstantsManager.getInstance().getValue("casinoLevelUp" + currentlevel, "defense"));
				bonusrange = Float.parseFloat(ConstantsManager.getInstance().getValue("casinoLevelUp" + currentlevel, "radius"));
				bonusdecote = Float.parseFloat(ConstantsManager.getInstance().getValue("casinoLevelUp" + currentlevel, "decote"));
				maxMen = Integer.parseInt(ConstantsManager.getInstance().getValue("casinoLevelUp" + currentlevel, "troopCapacity"));
				
				if(currentlevel < 15) {
					
					bonusdefensenextlvl = Float.parseFloat(ConstantsManager.getInstance().getValue("casinoLevelUp" + (currentlevel+1), "defense"));
					bonusrangenextlvl = Float.parseFloat(ConstantsManager.getInstance().getValue("casinoLevelUp" + (currentlevel+1), "radius"));
					maxMennextlvl = Integer.parseInt(ConstantsManager.getInstance().getValue("casinoLevelUp" + (currentlevel+1), "troopCapacity"));					
				}
			}
		}
		catch(Exception e) {
			// Only a fixed message is logged and the exception is not passed to Log.e; the
			// constructor then returns normally with whatever stats were parsed before the
			// failure.
			Log.e("GangBatimentCd", "constants error");
		}
	}
	
	/**
	 * Adds investment, placement, coordinates and hide dates to the first constructor's fields.
	 * Here maxinvestissement comes from the argument rather than the constants table, and the stat
	 * lookup below matches the first constructor's.
	 */
	public GangBatimentCd(int id_building, String type, int id_gang, int currentlevel, boolean isActive, boolean isDestroy, boolean isBankPlaced, int currentinvestissement, int maxinvestissement, long latitude, long longitude, String startHideBankDate, String endHideBankDate, String isActiveCount) {
		this.id_building = id_building;
		this.type = type;
		this.id_gang = id_gang;
		this.currentlevel = currentlevel;
		this.isActive = isActive;
		this.isDestroy = isDestroy;
		this.currentinvestissement = currentinvestissement;
		this.maxinvestissement = maxinvestissement;
		this.isBankPlaced = isBankPlaced;
		this.latitude = latitude;
		this.longitude = longitude;
		this.startHideBankDate = startHideBankDate;
		this.endHideBankDate = endHideBankDate;
		this.isActiveCount = isActiveCount;
		
		try {
			
			if(type.equals("mansion")) {
				
				bonusdefense = Float.parseFloat(ConstantsManager.getInstance().getValue("buildingLevelUp" + currentlevel, "defense"));
				bonusrange = Float.parseFloat(ConstantsManager.getInstance().getValue("buildingLevelUp" + currentlevel, "radius"));
				bonusdecote = Float.parseFloat(ConstantsManager.getInstance().getValue("buildingLevelUp" + currentlevel, "decote"));
				maxMen = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingLevelUp" + currentlevel, "troopCapacity"));
				
				if(currentlevel < 15) {
					
					bonusdefensenextlvl = Float.parseFloat(ConstantsManager.getInstance().getValue("buildingLevelUp" + (currentlevel+1), "defense"));
					bonusrangenextlvl = Float.parseFloat(ConstantsManager.getInstance().getValue("buildingLevelUp" + (currentlevel+1), "radius"));
					maxMennextlvl = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingLevelUp" + (currentlevel+1), "troopCapacity"));					
				}
			}
			else if(type.equals("bank")) {
				
				bonusdefense = Float.parseFloat(ConstantsManager.getInstance().getValue("bankLevelUp" + currentlevel, "defense"));
				bonusrange = Float.parseFloat(ConstantsManager.getInstance().getValue("bankLevelUp" + currentlevel, "radius"));
				bonusdecote = Float.parseFloat(ConstantsManager.getInstance().getValue("bankLevelUp" + currentlevel, "decote"));
				maxMen = Integer.parseInt(ConstantsManager.getInstance().getValue("bankLevelUp" + currentlevel, "troopCapacity"));
				
				if(currentlevel < 15) {
					
					bonusdefensenextlvl = Float.parseFloat(ConstantsManager.getInstance().getValue("bankLevelUp" + (currentlevel+1), "defense"));
					bonusrangenextlvl = Float.parseFloat(ConstantsManager.getInstance().getValue("bankLevelUp" + (currentlevel+1), "radius"));
					maxMennextlvl = Integer.parseInt(ConstantsManager.getInstance().getValue("bankLevelUp" + (currentlevel+1), "troopCapacity"));					
				}
			}
			else {
				
				bonusdefense = Float.parseFloat(ConstantsManager.getInstance().getValue("casinoLevelUp" + currentlevel, "defense"));
				bonusrange = Float.parseFloat(ConstantsManager.getInstance().getValue("casinoLevelUp" + currentlevel, "radius"));
				bonusdecote = Float.parseFloat(ConstantsManager.getInstance().getValue("casinoLevelUp" + currentlevel, "decote"));
				maxMen = Integer.parseInt(ConstantsManager.getInstance().getValue("casinoLevelUp" + currentlevel, "troopCapacity"));
				
				if(currentlevel < 15) {
					
					bonusdefensenextlvl = Float.parseFloat(ConstantsManager.getInstance().getValue("casinoLevelUp" + (currentlevel+1), "defense"));
					bonusrangenextlvl = Float.parseFloat(ConstantsManager.getInstance().getValue("casinoLevelUp" + (currentlevel+1), "radius"));
					maxMennextlvl = Integer.parseInt(ConstantsManager.getInstance().getValue("casinoLevelUp" + (currentlevel+1), "troopCapacity"));					
				}
			}
		}
		catch(Exception e) {
			Log.e("GangBatimentCd", "constants error");
		}
	}
	
	/**
	 * Fullest constructor. It is the only one that sets the five dates, dailyInvest, currentgots,
	 * bankRelocationDate, relocateCount, buildingAttackDate and the relocate dates. It is also the
	 * only one that derives maxinvestissement from the "invest" constants entry.
	 */
	public GangBatimentCd(int id_building, String type, int id_gang, long latitude, long longitude, int currentlevel, int currentinvestissement, long dailyInvest, boolean isActive, boolean isDestroy, Date datebegin, Date dateend, Date datecreation, Date datereception, Date datedesactivation, boolean isBankPlaced, String startHideBankDate, String endHideBankDate, String bankRelocationDate, int relocateCount, String buildingAttackDate,int currentgots, String relocatestartdate, String relocateenddate, String isActiveCount) {
		this.id_building = id_building;
		this.type = type;
		this.id_gang = id_gang;
		this.latitude = latitude;
		this.longitude = longitude;
		this.currentlevel = currentlevel;
		this.currentgots = currentgots;
		this.currentinvestissement = currentinvestissement;
		this.dailyInvest = dailyInvest;
		this.isActive = isActive;
		this.isDestroy = isDestroy;
		// The Date arguments are stored as given references, so a null argument replaces the
		// current-time default with null.
		this.datebegin = datebegin;
		this.dateend = dateend;
		this.datecreation = datecreation;
		this.datereception = datereception;
		this.datedesactivation = datedesactivation;
		this.isBankPlaced = isBankPlaced;
	    this.startHideBankDate = startHideBankDate;
	    this.endHideBankDate = endHideBankDate;
		this.bankRelocationDate = bankRelocationDate;
		this.relocateCount = relocateCount;
		this.buildingAttackDate = buildingAttackDate;
		this.relocatestartdate = relocatestartdate;
		this.relocateenddate = relocateenddate;
		this.isActiveCount = isActiveCount;
		
		try {
			
			if(type.equals("mansion")) {
				
				// The "invest" entry is read first in each branch, so if it fails to parse every
				// other level stat also stays at 0.
				maxinvestissement = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingLevelUp" + currentlevel, "invest"));
				bonusdefense = Float.parseFloat(ConstantsManager.getInstance().getValue("buildingLevelUp" + currentlevel, "defense"));
				bonusrange = Float.parseFloat(ConstantsManager.getInstance().getValue("buildingLevelUp" + currentlevel, "radius"));
				bonusdecote = Float.parseFloat(ConstantsManager.getInstance().getValue("buildingLevelUp" + currentlevel, "decote"));
				maxMen = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingLevelUp" + currentlevel, "troopCapacity"));
				
				if(currentlevel < 15) {
					
					bonusdefensenextlvl = Float.parseFloat(ConstantsManager.getInstance().getValue("buildingLevelUp" + (currentlevel+1), "defense"));
					bonusrangenextlvl = Float.parseFloat(ConstantsManager.getInstance().getValue("buildingLevelUp" + (currentlevel+1), "radius"));
					maxMennextlvl = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingLevelUp" + (currentlevel+1), "troopCapacity"));					
				}
			}
			else if(type.equals("bank")) {
				
				maxinvestissement = Integer.parseInt(ConstantsManager.getInstance().getValue("bankLevelUp" + currentlevel, "invest"));
				bonusdefense = Float.parseFloat(ConstantsManager.getInstance().getValue("bankLevelUp" + currentlevel, "defense"));
				bonusrange = Float.parseFloat(ConstantsManager.getInstance().getValue("bankLevelUp" + currentlevel, "radius"));
				bonusdecote = Float.parseFloat(ConstantsManager.getInstance().getValue("bankLevelUp" + currentlevel, "decote"));
				maxMen = Integer.parseInt(ConstantsManager.getInstance().getValue("bankLevelUp" + currentlevel, "troopCapacity"));
				
				if(currentlevel < 15) {
					
					bonusdefensenextlvl = Float.parseFloat(ConstantsManager.getInstance().getValue("bankLevelUp" + (currentlevel+1), "defense"));
					bonusrangenextlvl = Float.parseFloat(ConstantsManager.getInstance().getValue("bankLevelUp" + (currentlevel+1), "radius"));
					maxMennextlvl = Integer.parseInt(ConstantsManager.getInstance().getValue("bankLevelUp" + (currentlevel+1), "troopCapacity"));					
				}
			}
			else {
				
				// The casino fallback also reads "invest", so any type other than mansion or bank
				// takes its investment cap from the casino table.
				maxinvestissement = Integer.parseInt(ConstantsManager.getInstance().getValue("casinoLevelUp" + currentlevel, "invest"));
				bonusdefense = Float.parseFloat(ConstantsManager.getInstance().getValue("casinoLevelUp" + currentlevel, "defense"));
				bonusrange = Float.parseFloat(ConstantsManager.getInstance().getValue("casinoLevelUp" + currentlevel, "radius"));
				bonusdecote = Float.parseFloat(ConstantsManager.getInstance().getValue("casinoLevelUp" + currentlevel, "decote"));
				maxMen = Integer.parseInt(ConstantsManager.getInstance().getValue("casinoLevelUp" + currentlevel, "troopCapacity"));
				
				if(currentlevel < 15) {
					
					bonusdefensenextlvl = Float.parseFloat(ConstantsManager.getInstance().getValue("casinoLevelUp" + (currentlevel+1), "defense"));
					bonusrangenextlvl = Float.parseFloat(ConstantsManager.getInstance().getValue("casinoLevelUp" + (currentlevel+1), "radius"));
					maxMennextlvl = Integer.parseInt(ConstantsManager.getInstance().getValue("casinoLevelUp" + (currentlevel+1), "troopCapacity"));					
				}
			}
		}
		catch(Exception e) {
			Log.e("GangBatimentCd", "constants error");
		}
	}

	
	public int getId_building() {
		return id_building;
	}
	public void setId_building(int id_building) {
		this.id_building = id_building;
	}
	public int getId_gang() {
		return id_gang;
	}
	public void setId_gang(int id_gang) {
		this.id_gang = id_gang;
	}
	public long getLatitude() {
		return latitude;
	}
	public void setLatitude(long latitude) {
		this.latitude = latitude;
	}
	public long getLongitude() {
		return longitude;
	}
	public void setLongitude(long longitude) {
		this.longitude = longitude;
	}
	public int getCurrentlevel() {
		return currentlevel;
	}
	/**
	 * Only updates the level number. bonusdefense, bonusrange, bonusdecote, maxMen,
	 * maxinvestissement and the next-level fields still reflect the level given at construction
	 * unless their own setters are called.
	 */
	public void setCurrentlevel(int currentlevel) {
		this.currentlevel = currentlevel;
	}
	public int getCurrentinvestissement() {
		return currentinvestissement;
	}
	public void setCurrentinvestissement(int currentinvestissement) {
		this.currentinvestissement = currentinvestissement;
	}
	public boolean isActive() {
		return isActive;
	}
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	public boolean isDestroy() {
		return isDestroy;
	}
	public void setDestroy(boolean isDestroy) {
		this.isDestroy = isDestroy;
	}
	public Date getDatecreation() {
		return datecreation;
	}
	public void setDatecreation(Date datecreation) {
		this.datecreation = datecreation;
	}
	public float getBonusdefense() {
		return bonusdefense;
	}
	public void setBonusdefense(float bonusdefense) {
		this.bonusdefense = bonusdefense;
	}
	public float getBonusrange() {
		return bonusrange;
	}
	public void setBonusrange(float bonusrange) {
		this.bonusrange = bonusrange;
	}
	public float getBonusdecote() {
		return bonusdecote;
	}
	public void setBonusdecote(float bonusdecote) {
		this.bonusdecote = bonusdecote;
	}
	public Date getDatebegin() {
		return datebegin;
	}
	public void setDatebegin(Date datebegin) {
		this.datebegin = datebegin;
	}
	public Date getDateend() {
		return dateend;
	}
	public void setDateend(Date dateend) {
		this.dateend = dateend;
	}

	public int getMaxMen() {
		return maxMen;
	}
	public void setMaxMen(int maxMen) {
		this.maxMen = maxMen;
	}
	public int getMaxinvestissement() {
		return maxinvestissement;
	}
	public void setMaxinvestissement(int maxinvestissement) {
		this.maxinvestissement = maxinvestissement;
	}
	public Date getDatereception() {
		return datereception;
	}
	public void setDatereception(Date datereception) {
		this.datereception = datereception;
	}
	public long getDailyInvest() {
		return dailyInvest;
	}
	public void setDailyInvest(long dailyInvest) {
		this.dailyInvest = dailyInvest;
	}
	
	/**
	 * Sets all five revenge fields together; passing id_gang_revenge 0 makes isGangRevenge return
	 * false even when the icon, colour and level values are non-zero.
	 */
	public void setGangRevenge(int id_gang_revenge, int id_icon_revenge, int id_bordercolor_revenge, int id_backgroundcolor_revenge, int level_revenge) {
		this.id_gang_revenge = id_gang_revenge;
		this.id_icon_revenge = id_icon_revenge;
		this.id_bordercolor_revenge = id_bordercolor_revenge;
		this.id_backgroundcolor_revenge = id_backgroundcolor_revenge;
		this.level_revenge = level_revenge;
	}
	/**
	 * Derived only from the gang id: any non-zero value, including a negative one, counts as a
	 * revenge; the other four revenge fields are not checked.
	 */
	public boolean isGangRevenge() {
		return id_gang_revenge != 0;
	}	
	public int getId_gang_revenge() {
		return id_gang_revenge;
	}
	public void setId_gang_revenge(int id_gang_revenge) {
		this.id_gang_revenge = id_gang_revenge;
	}
	public int getId_icon_revenge() {
		return id_icon_revenge;
	}
	public void setId_icon_revenge(int id_icon_revenge) {
		this.id_icon_revenge = id_icon_revenge;
	}
	public int getId_bordercolor_revenge() {
		return id_bordercolor_revenge;
	}
	public void setId_bordercolor_revenge(int id_bordercolor_revenge) {
		this.id_bordercolor_revenge = id_bordercolor_revenge;
	}
	public int getId_backgroundcolor_revenge() {
		return id_backgroundcolor_revenge;
	}
	public void setId_backgroundcolor_revenge(int id_backgroundcolor_revenge) {
		this.id_backgroundcolor_revenge = id_backgroundcolor_revenge;
	}
	public int getLevel_revenge() {
		return level_revenge;
	}
	public void setLevel_revenge(int level_revenge) {
		this.level_revenge = level_revenge;
	}
	
	/**
	 * Overwrites all three spying fields at once, storing the given Date reference, so a null date
	 * replaces the construction-time default.
	 */
	public void setSpying(String nom_dude_spying, String rank_spying, Date date_spying) {
		this.nom_dude_spying = nom_dude_spying;
		this.rank_spying = rank_spying;
		this.date_spying = date_spying;
	}
	public String getNom_dude_spying() {
		return nom_dude_spying;
	}
	public void setNom_dude_spying(String nom_dude_spying) {
		this.nom_dude_spying = nom_dude_spying;
	}
	public String getRank_spying() {
		return rank_spying;
	}
	public void setRank_spying(String rank_spying) {
		this.rank_spying = rank_spying;
	}
	public Date getDate_spying() {
		return date_spying;
	}
	public void setDate_spying(Date date_spying) {
		this.date_spying = date_spying;
	}
	
	public Date getDatedesactivation() {
		return datedesactivation;
	}
	public void setDatedesactivation(Date datedesactivation) {
		this.datedesactivation = datedesactivation;
	}
	
	/**
	 * Bulk setter for display data. It also overwrites interest, so a value set earlier through
	 * setInterest is replaced by this call's argument.
	 */
	public void setExtraData(String name_leader, int totalInvestedDollars, int totalInvestedIngots, String name_mainInvestorDollars, String name_mainInvestorIngots, int value_mainInvestorIngots, int current_nbMen, int total_nbMen, int lost_nbMen, int interest) {
		this.name_leader = name_leader;
		this.totalInvestedDollars = totalInvestedDollars;
		this.totalInvestedIngots = totalInvestedIngots;
		this.name_mainInvestorDollars = name_mainInvestorDollars;
		this.name_mainInvestorIngots = name_mainInvestorIngots;
		this.value_mainInvestorIngots = value_mainInvestorIngots;
		this.current_nbMen = current_nbMen;
		this.total_nbMen = total_nbMen;
		this.lost_nbMen = lost_nbMen;
		this.interest = interest;
	}
	public String getName_leader() {
		return name_leader;
	}
	public void setName_leader(String name_leader) {
		this.name_leader = name_leader;
	}
	public int getTotalInvestedDollars() {
		return totalInvestedDollars;
	}
	public void setTotalInvestedDollars(int totalInvestedDollars) {
		this.totalInvestedDollars = totalInvestedDollars;
	}
	public int getTotalInvestedIngots() {
		return totalInvestedIngots;
	}
	public void setTotalInvestedIngots(int totalInvestedIngots) {
		this.totalInvestedIngots = totalInvestedIngots;
	}
	public String getName_mainInvestorDollars() {
		return name_mainInvestorDollars;
	}
	public void setName_mainInvestorDollars(String name_mainInvestorDollars) {
		this.name_mainInvestorDollars = name_mainInvestorDollars;
	}
	public String getName_mainInvestorIngots() {
		return name_mainInvestorIngots;
	}
	public void setName_mainInvestorIngots(String name_mainInvestorIngots) {
		this.name_mainInvestorIngots = name_mainInvestorIngots;
	}
	public int getValue_mainInvestorIngots() {
		return value_mainInvestorIngots;
	}
	public void setValue_mainInvestorIngots(int value_mainInvestorIngots) {
		this.value_mainInvestorIngots = value_mainInvestorIngots;
	}
	public int getCurrent_nbMen() {
		return current_nbMen;
	}
	public void setCurrent_nbMen(int current_nbMen) {
		this.current_nbMen = current_nbMen;
	}
	public int getTotal_nbMen() {
		return total_nbMen;
	}
	public void setTotal_nbMen(int total_nbMen) {
		this.total_nbMen = total_nbMen;
	}
	public int getLost_nbMen() {
		return lost_nbMen;
	}
	public void setLost_nbMen(int lost_nbMen) {
		this.lost_nbMen = lost_nbMen;
	}
	
	public float getBonusdefensenextlvl() {
		return bonusdefensenextlvl;
	}
	public void setBonusdefensenextlvl(float bonusdefensenextlvl) {
		this.bonusdefensenextlvl = bonusdefensenextlvl;
	}
	public float getBonusrangenextlvl() {
		return bonusrangenextlvl;
	}
	public void setBonusrangenextlvl(float bonusrangenextlvl) {
		this.bonusrangenextlvl = bonusrangenextlvl;
	}
	public int getMaxMennextlvl() {
		return maxMennextlvl;
	}
	public void setMaxMennextlvl(int maxMennextlvl) {
		this.maxMennextlvl = maxMennextlvl;
	}
	/**
	 * Sets the own-investment flag and the investor count together, replacing the defaults of true
	 * and -1.
	 */
	public void setCurrentInvestors(boolean selfCanInvest, int nbInvestors) {
		this.selfCanInvest = selfCanInvest;
		this.nbInvestors = nbInvestors;
	}
	public boolean isSelfCanInvest() {
		return selfCanInvest;
	}
	public void setSelfCanInvest(boolean selfCanInvest) {
		this.selfCanInvest = selfCanInvest;
	}
	public int getNbInvestors() {
		return nbInvestors;
	}
	public void setNbInvestors(int nbInvestors) {
		this.nbInvestors = nbInvestors;
	}
	public String getType() {
		return type;
	}
	/**
	 * Changing the type does not re-run the constants lookup, so the stored bonuses, troop
	 * capacity and investment cap still come from the table chosen at construction.
	 */
	public void setType(String type) {
		this.type = type;
	}

    /**
     * True only when the second or third constructor or setBankPlaced set it; the first
     * constructor leaves it false.
     */
    public boolean isBankPlaced() {
        return isBankPlaced;
    }

    public void setBankPlaced(boolean isBankPlaced) {
		this.isBankPlaced = isBankPlaced;
	}

	
}
