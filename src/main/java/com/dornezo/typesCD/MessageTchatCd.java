/*
 * Holds one chat line: date, pseudo and message text, player and gang ids kept as strings, an int
 * id and a deleteForMe flag. Every field except deleteForMe has a getter and a setter. deleteForMe
 * has only isDeleteForMe and is package-private, so code in com.dornezo.typesCD can set it
 * directly.
 */
package com.dornezo.typesCD;

public class MessageTchatCd {

	private String pseudo, message, idPlayer, idGang;
	private String date;
	private int id = 0;
	boolean deleteForMe;

	/**
	 * The parameter order differs from the field order, with date first and then pseudo, so
	 * callers must pass arguments in this order.
	 */
	public MessageTchatCd(String date, String pseudo, String message, String idPlayer, String idGang, int id) {
		this.pseudo = pseudo;
		this.setDate(date);
		this.message = message;
		this.idPlayer = idPlayer;
		this.idGang = idGang;
		this.deleteForMe = deleteForMe;
		this.id = id;
	}
	

	public boolean isDeleteForMe() {
		return deleteForMe;
	}
	
	public String getIdGang() {
		return idGang;
	}
	public String getIdPlayer() {
		return idPlayer;
	}
	public String getMessage() {
		return message;
	}
	public String getPseudo() {
		return pseudo;
	}
	public void setIdGang(String idGang) {
		this.idGang = idGang;
	}
	public void setIdPlayer(String idPlayer) {
		this.idPlayer = idPlayer;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setPseudo(String pseudo) {
		this.pseudo = pseudo;
	}

	public String getDate() {
		return date;
	}


	public void setDate(String date) {
		this.date = date;
	}


	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}
}
