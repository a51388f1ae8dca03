/*
 * Models a time-limited promotion. The constructor turns a duration in seconds into an absolute
 * endDate counted from construction time. getSecondsLeftToCompletePromo measures the remaining
 * seconds against the clock, and isComplete, getHMSText and timeFormat build on it. The
 * isAvailable flag can end the promotion early. It also holds a list of PackCd fetched by index
 * and derives a numeric id from the tail of productId.
 */
package com.dornezo.typesCD;

import android.content.Context;

import com.lanretro.dornezo.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class PromoCd implements Serializable
{

	//region [Private variables]
	private static final String Tag = "PromoCd";
	/**
	 * Fixed so serialized promotions stay readable after recompiling; changing it breaks reading
	 * older data.
	 */
	private static final long serialVersionUID = -2282771204216424934L;
	
	private long            interval;
	private boolean         isAvailable;
	private int             discount;
	private String          productId;
	private boolean isStarterPack = false;
	private int nbLingots = 0;
	//endregion Private variables
	
	ArrayList<PackCd>	packs	= new ArrayList<PackCd>();
	
	/**
	 * Computed once in the constructor, so the countdown runs from object creation, not from when
	 * the promotion started elsewhere.
	 */
	Date             endDate = null;
	
	//region [Constructors]
	public PromoCd(long p_interval, boolean p_isavailable, int p_discount, String p_productid, boolean p_isStarterPack, int inbLingots)
	{
		interval    = p_interval   ;
		isAvailable = p_isavailable;
		discount    = p_discount   ;
		productId   = p_productid  ;
		isStarterPack = p_isStarterPack;
		nbLingots = inbLingots;
		
		try
		{
			endDate = new Date();
			// interval is a long, so the multiplication by 1000 (seconds to milliseconds) runs in
			// long arithmetic; interval 3600 puts endDate one hour after construction.
			endDate.setTime(endDate.getTime() + interval*1000);
		}
		catch(Exception e) { }
	}
	//endregion [Constructors]
	
	//region [Getters and setters]
	public long				getInterval   	() { return interval    ;}
	public boolean			getIsAvailable	() { return isAvailable ;}
	public void             setIsAvailable(boolean p_isAvailable) {isAvailable = p_isAvailable;}
	public int				getDiscount   	() { return discount    ;}
	public String			getProductId  	() { return productId   ;}
	
	/**
	 * Takes every character from index 18 to the end and parses it; productId must have at least
	 * 18 characters, or substring throws, and the tail must be all digits, or parseInt throws
	 * NumberFormatException.
	 */
	public int getId()
	{
		// substring(18,productId.length)
		String sidincpromopack = this.productId.substring(18, this.productId.length());
		
		if(sidincpromopack !=null)
		{
			// Subtracts one, so a tail of "1" yields 0 and "3" yields 2.
			return Integer.parseInt(sidincpromopack) - 1;
		}
		else
		{
			return -1;
		}
	}
	
	public PackCd getPack(int p_id)
	{
		// Indices at or beyond size return null; a negative p_id passes this test and reaches
		// packs.get, which throws IndexOutOfBoundsException, so callers must not pass one.
		if(p_id < packs.size())
		{
			return packs.get(p_id);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Keeps the caller's list object itself, so later changes to that list show up through
	 * getPack.
	 */
	public void	setPacks(ArrayList<PackCd> p_packs) 
	{ this.packs = p_packs	 ;}
	
	//endregion [Getters and setters]
	
	//region [Public methods]
	public boolean	isComplete()
	{
		boolean isPromoFinished = false;
		
		long      secondsLeftToCompletePromo = this.getSecondsLeftToCompletePromo();
		
		{
			// Integer.MAX_VALUE is treated as "no time limit"; any other value at or below zero
			// ends the promotion. A null endDate yields 0 seconds left, which also counts as
			// finished.
			if(secondsLeftToCompletePromo!=Integer.MAX_VALUE)	{if(secondsLeftToCompletePromo<=0)	isPromoFinished=true;}
		}
		
		// Unavailability ends the promotion regardless of time left.
		if(isAvailable==false)	isPromoFinished = true;
		
		return isPromoFinished;
	}
	
	public long getSecondsLeftToCompletePromo()
	{
		long secondsLeftToCompletePromo = 0;
		
		Date currentTime = null;
		
		try		{ currentTime = new Date(); }
		catch(Exception e) { }
		
		if(currentTime!=null && endDate !=null)
		{
			// Integer division truncates toward zero, so 1500 ms left reports 1 second; once
			// endDate has passed the result is negative.
			secondsLeftToCompletePromo = (endDate.getTime() - currentTime.getTime())/1000;
		}
		
		return secondsLeftToCompletePromo;
	}
	
	public String getHMSText()
	{
		long secondsLeftToCompletePromo = this.getSecondsLeftToCompletePromo();

		// Expired or unavailable promotions show "0:0" rather than a padded zero time.
		if(secondsLeftToCompletePromo <=0 || isAvailable==false)
		{
			return "0:0";
		}
		else
		{
			// Example: 3725 s gives hours 1, leaving 125 s, then min 2 and secLeft 5, so
			// "1:02:05"; 125 s alone gives "02:05".
			int  hours   = (int)(secondsLeftToCompletePromo/60/60);
			long secLeft =       secondsLeftToCompletePromo-hours*60*60;
			int  min     = (int)(secLeft/60);
					secLeft =       secLeft                -min  *60  ;
				
			if(hours==0)
			{
				return String.format("%02d", min)+":"+String.format("%02d", secLeft);
			}
			else
			{
				return String.valueOf(hours)+":"+String.format("%02d", min)+":"+String.format("%02d", secLeft);
			}
		}
	}

	public String timeFormat(Context appContext)
	{
		long secondsLeftToCompletePromo = this.getSecondsLeftToCompletePromo();

		// Unlike getHMSText this does not check isAvailable; only the remaining time decides the
		// "00:00" case.
		if (secondsLeftToCompletePromo <= 0) return "00:00";

		// Example: 90061 s gives day 1, hours 1, min 1 and secLeft 1, formatted as "1" plus the
		// localized days string and " 01:01:01".
		int day    = (int)(secondsLeftToCompletePromo / 60 / 60 / 24);
		long secLeft =       secondsLeftToCompletePromo - day * 60 * 60 * 24;
		int hours    = (int)(secLeft                    / 60 / 60         );
		secLeft      =       secLeft                    - hours *60  * 60 ;
		int min      = (int)(secLeft                    / 60              );
		secLeft      =       secLeft                    - min   * 60      ;

		String timeFormat;

		// A starter pack with at least one full day left shows only the day count, dropping hours,
		// minutes and seconds.
		if (isStarterPack() && 0 != day) {
			timeFormat = String.valueOf(day) + appContext.getString(R.string.days);
		}
		else if (0 == day && 0 == hours) {
			timeFormat = String.format("%02d", min) + ":" + String.format("%02d", secLeft);
		}
		else if (0 == day) {
			timeFormat = String.format("%02d", hours) + ":" + String.format("%02d", min) + ":" + String.format("%02d", secLeft);
		}
		else {
			timeFormat = String.valueOf(day) + appContext.getString(R.string.days) + " " + String.format("%02d", hours) + ":" + String.format("%02d", min) + ":" + String.format("%02d", secLeft);
		}

		return timeFormat;
	}
	//endregion [Public methods]

	/**
	 * Get the status of the starter pack: boolean.
	 * @return A boolean indicating if the pack is a starter(or not).
	 */
	public boolean isStarterPack() { return this.isStarterPack; }

	/**
	 * Set the isStarterPack boolean attribute to true or false.
	 * @param value new value for the isStarterPack boolean.
	 */
	public void setStarterPack(boolean value) { this.isStarterPack = value; }

	public int getNbLingots() {
		return nbLingots;
	}

	public void setNbLingots(int nbLingots) {
		this.nbLingots = nbLingots;
	}
}
