/*
 * Holds one message with its sender pseudo, text, date string, an id and idPlayerARecruter, plus
 * an isSee flag that starts false. message, pseudo and date have no setters, so they are fixed
 * once the object is built.
 */
package com.dornezo.typesCD;

public class MessageCd {

	private String message;
	private Boolean isSee=false ;
	private int Id =0;
	private int idPlayerARecruter = 0;
	private String pseudo;
	private String date;
	
	public MessageCd(String pseudo,String message ,String date, int Id, int idPlayerARecruter) {
		this.pseudo = pseudo;
		this.message = message;
		this.date = date;
		this.setIdPlayerARecruter(idPlayerARecruter);
		this.Id =Id;
	}

	public String getMessage() {
		return message;
	}

	public String getPseudo() {
		return pseudo;
	}
	
	public String getDate() {
		return date;
	}
	
	public Boolean getIsSee(){
		return isSee;
	}
	/**
	 * Takes no argument and can only set the flag to true; nothing here sets it back to false.
	 */
	public void setIsSee(){
		this.isSee = true;
	}
	
	public int getId(){
		return this.Id;
	}
	
	public void setId(int Id){
		this.Id=Id;
	}

	public int getIdPlayerARecruter() {
		return idPlayerARecruter;
	}

	public void setIdPlayerARecruter(int idPlayerARecruter) {
		this.idPlayerARecruter = idPlayerARecruter;
	}
}
