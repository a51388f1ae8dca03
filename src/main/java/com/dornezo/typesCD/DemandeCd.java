/*
 * Carries a request made by a player: id, pseudo and text, plus, depending on the constructor, a
 * gang id, acceptance, a private-origin flag, a type string and gang details (gang text,
 * coordinates, points and a formatted connection date). Five constructors fill different subsets;
 * fields a constructor skips keep Java defaults (0, false, null), except dateConnectionFormated,
 * which starts as "", and isTrahison, which starts false. Gang text, coordinates, points and the
 * date can only be set through the nine-argument constructor, as no setters exist for them.
 */
package com.dornezo.typesCD;

public class DemandeCd {
	private int playerID;
	private int gangId;
	private String playerPseudo;
	private String playerText;
	private boolean isAccepted;
	private boolean isFromPrivate;
	/**
	 * Initialized here so the constructors that do not assign it still yield false.
	 */
	private boolean isTrahison = false;
	/**
	 * Empty rather than null, so getDate returns "" unless the nine-argument constructor receives
	 * null.
	 */
	private String dateConnectionFormated="";
	private String gangText;
	private int coordlong;
	private int coordlat;
	private int points;
	/**
	 * Stays null unless the seven-argument constructor or setType supplies it.
	 */
	private String type;
	
	
	public int getPoints() {
		return points;
	}


	/**
	 * Returns the formatted connection date passed to the nine-argument constructor, or ""
	 * otherwise.
	 */
	public String getDate() {
		return dateConnectionFormated;
	}


	public String getGangText() {
		return gangText;
	}


	/**
	 * Reads coordlat; getLat and getLong return 0 for requests built without the nine-argument
	 * constructor.
	 */
	public int getLat() {
		return coordlat;
	}


	public int getLong() {
		return coordlong;
	}
	/**
	 * Note the parameter order: coordLong comes before coordLat, so swapping the arguments swaps
	 * getLong and getLat. Accepted, private and trahison are forced to false here.
	 */
	public DemandeCd(int idDemander, int idGang, String pseudoDemander, String textDemander, String gangtextDemander, int coordLong, int coordLat, int gangPoints, String dateConnectionFormated) {
		
		playerID = idDemander;
		playerPseudo = pseudoDemander;
		playerText = textDemander;
		isAccepted = false;
		isFromPrivate = false;
		isTrahison = false;
		
		gangText = gangtextDemander;
		coordlong = coordLong;
		coordlat = coordLat;
		points = gangPoints;
		this.dateConnectionFormated = dateConnectionFormated;
		gangId = idGang;
	}

	/**
	 * No gang id is given, so getGangId returns 0 for requests built this way.
	 */
	public DemandeCd(int idDemander, String pseudoDemander, String textDemander) {
		
		playerID = idDemander;
		playerPseudo = pseudoDemander;
		playerText = textDemander;
		isAccepted = false;
		isFromPrivate = false;
		isTrahison = false;
	}
	
	/**
	 * isTrahison is not assigned here and keeps its initial false.
	 */
	public DemandeCd(int idDemander, String pseudoDemander, String textDemander, int idGang) {
		playerID = idDemander;
		playerPseudo = pseudoDemander;
		playerText = textDemander;
		isAccepted = false;
		gangId = idGang;
		isFromPrivate = false;
	}
	
	/**
	 * Only this constructor, the seven-argument one and setAccepted can make isAccepted true.
	 */
	public DemandeCd(int idDemander, String pseudoDemander, String textDemander, boolean accepted) {
		playerID = idDemander;
		playerPseudo = pseudoDemander;
		playerText = textDemander;
		isAccepted = accepted;
		isFromPrivate = false;
		isTrahison = false;
	}
	
	/**
	 * The only constructor that sets type and the private-origin flag from arguments; isTrahison
	 * keeps its initial false.
	 */
	public DemandeCd(int idDemander, String pseudoDemander, String textDemander, boolean accepted, int idGang, boolean fromPrivate, String type) {
		playerID = idDemander;
		playerPseudo = pseudoDemander;
		playerText = textDemander;
		isAccepted = accepted;
		gangId = idGang;
		isFromPrivate = fromPrivate;
		this.type=type;
	}
	
	/**
	 * Get Player id demand
	 * @return the player's id
	 */
	public int getPlayerID() {
		return playerID;
	}

	/**
	 * Get Player pseudo
	 * @return the player's pseudo
	 */
	public String getPlayerPseudo() {
		return playerPseudo;
	}

	/**
	 * Get Player text
	 * @return the player's text
	 */
	public String getPlayerText() {
		return playerText;
	}
	
	/**
	 * Set Player id demand
	 * @param playerID the player's id
	 */
	public void setPlayerID(int playerID) {
		this.playerID = playerID;
	}
	
	/**
	 * Set Player pseudo 
	 * @param playerPseudo the player's name
	 */
	public void setPlayerPseudo(String playerPseudo) {
		this.playerPseudo = playerPseudo;
	}
	
	/**
	 * Set Player text
	 * @param playerText the player's text
	 */
	public void setPlayerText(String playerText) {
		this.playerText = playerText;
	}
		
	/**
	 * Is the request accepted
	 * @return true if accepted
	 */
	public boolean isAccepted() {
		return isAccepted;
	}
	
	/**
	 * Set request accepted
	 * @param isAccepted true to enabled
	 */
	public void setAccepted(boolean isAccepted) {
		this.isAccepted = isAccepted;
	}

	public int getGangId() {
		return gangId;
	}

	public void setGangId(int gangId) {
		this.gangId = gangId;
	}

	public boolean isFromPrivate() {
		return isFromPrivate;
	}

	public void setFromPrivate(boolean isFromPrivate) {
		this.isFromPrivate = isFromPrivate;
	}
	
	public boolean isTrahison() {
		return isTrahison;
	}

	public void setTrahison(boolean isTrahison) {
		this.isTrahison = isTrahison;
	}
	
	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}
}
