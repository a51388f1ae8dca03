/*
 * Date helpers for server timestamps and relative-time labels. Server text is parsed in the CET
 * zone with the pattern year-month-day, a literal CET, then hours:minutes:seconds. HowMuchTime and
 * HowMuchTimeGang use diffMilli to turn two instants into a localized label for just now, minutes,
 * hours, days or over fifteen days. isBankHidden compares a parsed timestamp against the device
 * clock.
 */
package com.dornezo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanretro.dornezo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtil {

/**
 * Thresholds: under 60000 ms gives the instant label, under 3600000 whole minutes, under 86400000
 * whole hours, under 1296000000 (fifteen days, still within int range) whole days, else the
 * over-fifteen-days label. Null inputs give an empty string.
 */
public static String HowMuchTime(Context ctx, Date dtActy, Calendar dtNow){

		
		long dt=0;
		String sRes="";
		if(dtActy!=null && dtNow!=null){
			dt=diffMilli(dtActy,dtNow);

			// Moins d'un jour
			if(dt < 1000*60*60*24){
				// Moins d'une heure
				if(dt < 1000*60*60){
					// Moins d'une min
					if(dt < 1000*60){
						sRes=ctx.getString(R.string.a_l_instant);
					}
					else{
						sRes=String.valueOf(dt/1000/60)+ctx.getString(R.string.min);
					}
				}
				else{
					// Example: 5400000 ms is 90 minutes, and dt/1000/60/60 truncates that to 1
					// hour.
					sRes=ctx.getString(R.string.XXX_h,dt/1000/60/60);
				}
			}
			else{
				// Moins de 15 j
				if(dt < 15*1000*60*60*24){
					sRes=String.valueOf(dt/1000/60/60/24)+ctx.getString(R.string.j);
				}
				else{
					sRes=ctx.getString(R.string.il_y_a_plus_de_15J);
				}
			}
		}
		return sRes;
	}
	
	public static Date getLocalisedTimeZoneDateFromServeur(String iSqliteDate) {
	    SimpleDateFormat formatter = new SimpleDateFormat(
	            "yyyy-MM-dd'CET'HH:mm:ss");
	    TimeZone tz = TimeZone.getTimeZone("CET");
	    formatter.setTimeZone(tz);
	    // Starts as the current time, so a parse failure returns now instead of null.
	    Date dt = new Date();
	    try {
	        dt = formatter.parse(iSqliteDate);
	    } catch (ParseException e1) {
	        e1.printStackTrace();
	    }
	    System.out.println("DATE : " + iSqliteDate + "//date " + dt.toString());
	    return dt;
	}


	
    public static String getLocalisedTimeZoneStringDateFromServeur(String iSqliteDate) {
	    Date dt=getLocalisedTimeZoneDateFromServeur(iSqliteDate);
	    // No zone is set on this formatter, so the CET instant is shown in the device's default
	    // zone.
	    SimpleDateFormat fmt = new SimpleDateFormat("dd/MM, HH:mm");
	    return fmt.format(dt);
	}
    
    public static String HowMuchTimeGang(Context ctx, Date dtActy, Calendar dtNow){

		
		long dt=0;
		String sRes="";
		if(dtActy!=null && dtNow!=null){
			dt=diffMilli(dtActy,dtNow);
			// The absolute value makes the label depend only on the size of the gap, so an
			// activity before or after dtNow gives the same text.
			dt = (long)Math.abs(dt);

			// Moins d'un jour
			if(dt < 1000*60*60*24){
				// Moins d'une heure
				if(dt < 1000*60*60){
					// Moins d'une min
					if(dt < 1000*60){
						sRes=ctx.getString(R.string.a_l_instant);
					}
					else{
						sRes=String.valueOf(dt/1000/60)+ctx.getString(R.string.min);
					}
				}
				else{
					sRes=ctx.getString(R.string.XXX_h,dt/1000/60/60);
				}
			}
			else{
				// Moins de 15 j
				if(dt < 15*1000*60*60*24){
					sRes=String.valueOf(dt/1000/60/60/24)+ctx.getString(R.string.j);
				}
				else{
					sRes=ctx.getString(R.string.il_y_a_plus_de_15J);
				}
			}
		}
		return sRes;
	}

	/**
	 * Returns d1 minus the calendar's instant, which is positive when d1 is later.
	 */
	public static long diffMilli(Date d1, Calendar theCal){
	    long dt= theCal.getTime().getTime();
	    // get the difference between the two values
	    long tdiff =  (d1.getTime() - dt);
	    Log.e("TimeDifferenceInGermen"," j "+tdiff);
	    return tdiff;
	}
    
    public static boolean isBankHidden(String iCurrentDate,String iHideUntilString) {
    	Log.e("IsBankHiddenMethod","Called  "+iCurrentDate+"   "+iHideUntilString);
    	if(TextUtils.isEmpty(iHideUntilString))
    		return false;
		calculateDate(iCurrentDate);
		// Unparseable text yields 0, which lies in the past, so the method then returns false.
		long c = calculateDate(iHideUntilString);
		long now = System.currentTimeMillis();
		Date d1 = new Date();
		d1.setTime(c);
		Date dateoBj = new Date();
		dateoBj.setTime(now);
		long k = d1.getTime() - dateoBj.getTime();
		Log.e("Difference"," k "+k);
		return k>0;
	}
    
    /**
     * Returns epoch milliseconds for server text, or 0 when the text is empty or fails to parse.
     */
    public static long calculateDate(String iCurrentDate){
		if(TextUtils.isEmpty(iCurrentDate))
			return 0;
		
		long adjustTime = 0;
    	SimpleDateFormat formatter = new SimpleDateFormat(
    			"yyyy-MM-dd'CET'HH:mm:ss");
    	TimeZone tz = TimeZone.getTimeZone("CET");
    	formatter.setTimeZone(tz);

    	Date dt = new Date();
    	try {
    		dt = formatter.parse(iCurrentDate);
    		adjustTime =dt.getTime();
    	} catch (ParseException e1) {
    		e1.printStackTrace();
    	}
    	return adjustTime;
    }
	
	public static String getDate(String iDateToFormat, SimpleDateFormat iBaseDate, SimpleDateFormat iResultDate) {
		String sRes="";
		// Sets CET on the caller's parser, and that change stays on the object. On a parse failure
		// the result is an empty string.
		iBaseDate.setTimeZone(TimeZone.getTimeZone("CET"));
		Date dt = new Date();
		try {
			dt = iBaseDate.parse(iDateToFormat);
			sRes=iResultDate.format(dt);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return sRes;
	}
}
