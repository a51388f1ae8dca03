/*
 * Holds one conversation entry for a messaging list: the other user's name and id, the last
 * message text, an unread count, and profile details such as gang id, points, distance and last
 * connection date. It is a mutable bean built empty and filled through setters. getDateString
 * turns the stored last-connection date into a relative-time string by passing it, together with
 * the current Calendar, to DateUtil.HowMuchTime.
 */
package com.dornezo.typesCD;

import android.content.Context;

import com.dornezo.utils.DateUtil;

import java.util.Calendar;
import java.util.Date;

public class MessagerieItemCd
{
	/**
	 * Starts at zero and is never derived from message data inside this class, so it only changes
	 * through setNbMessageUnread.
	 */
	private int nbMessageUnread = 0;

	private int	gangId = 0;
	private int	playerPoints = 0;
	private double distance = 0;
	/**
	 * Stays null until setDateLastConnect is called; getDateString passes whatever is stored here
	 * straight to DateUtil.
	 */
	private Date dateLastConnect = null;
	private String userName = "";
	private String userId = "";
	private String lastMessage = "";

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() { return userId; }
	public void setUserId(final String userId) { this.userId = userId; }

	//region Getters / Setters
	public Date getDateLastConnect()
	{
		return dateLastConnect;
	}
	public void setDateLastConnect(Date dateLastConnect)
	{
		this.dateLastConnect = dateLastConnect;
	}

	public double getDistance()
	{
		return distance;
	}
	public void setDistance(double distance)
	{
		this.distance = distance;
	}

	public int getGangId()
	{
		return gangId;
	}

	public void setGangId(int gangId)
	{
		this.gangId = gangId;
	}

	public int getPlayerPoints()
	{
		return playerPoints;
	}
	public void setPlayerPoints(int playerPoints)
	{
		this.playerPoints = playerPoints;
	}

	public String getDateString(Context appContext)
	{
		Calendar today = Calendar.getInstance();
		// Calendar.getInstance() captures the current moment, so the result is relative to the
		// time of the call and changes on each call.
		return DateUtil.HowMuchTime(appContext, this.dateLastConnect, today);
	}
	//endregion

	//region Constructors
	public MessagerieItemCd()
	{

	}

	public int getNbMessageUnread() {
		return nbMessageUnread;
	}

	public void setNbMessageUnread(int nbMessageUnread) {
		this.nbMessageUnread = nbMessageUnread;
	}
	//endregion
}
