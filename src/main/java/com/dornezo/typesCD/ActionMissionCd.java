package com.dornezo.typesCD;

import android.content.Context;
import android.util.Log;

import com.dornezo.utils.SquareSQL;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Define the type of AreaAction mission
 *
 */
public class ActionMissionCd implements Serializable {
	private final static String Tag="ActionMissionCd";
	/** Mission's id */
	private int missionId;
	/** Begin's Date of action in string CET format*/
	private String beginDate;
	/** End's Date of action in string CET format*/
	private String endDate;
	/** Top left coordinate latitude of the target Square*/
	private int squareTopLeftLat;
	/** Top left coordinate longitude of the target Square*/
	private int squareTopLeftLong;
	/**Date format CET*/
	private SimpleDateFormat formatServer = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
	/**Duration of actionMission in millisconds*/
	private long intervalDate;

	/**
	 * Constructor
	 *
	 * @param missionId The mission id
	 * @param beginDate the begin date in server format
	 * @param endDate the end date in server format
	 * @param interval the duration in seconds from now, 0 for no duration
	 * @param squareTopLeftLat Coordinate of left top square
	 * @param squareTopLeftLong Coordinate of left top square
	 */
	public ActionMissionCd(int missionId, String beginDate, String endDate, int interval,
						   int squareTopLeftLat, int squareTopLeftLong) {
		super();
		this.missionId = missionId;
		this.beginDate = beginDate;
		this.endDate = endDate;
		// Reset before updateDates so that, if the dates fail to parse, the duration stays 0 and
		// isComplete reports true.
		intervalDate = 0;

		// Replaces beginDate and endDate with now and now plus interval seconds; on a parse
		// failure the raw strings assigned above are kept.
		updateDates(beginDate, endDate, interval);

		this.squareTopLeftLat = squareTopLeftLat;
		this.squareTopLeftLong = squareTopLeftLong;
	}
	
	public int getMissionId() {
		return missionId;
	}

	/**
	 * Get the mission logo id associated with the ActionMission
	 * @return the logo id
	 */
	public int getMissionLogoId(Context c){
		// 0 when there is no mission, or for a non-chain mission of type 0. A chain mission at
		// step 2 gives 1005; a non-chain mission of type 2 gives 1001.
		int j=0;
		MissionCd mis=getMission(c);
		if(mis!=null){
			if (mis.getType()==0 && mis.getIsChain()==0){
			}else if (mis.getIsChain()==1){
				j=1003+mis.getStep();
				Log.e("FilterMissionIf"," j "+mis.getStep());
			}
			else{
				j=999+mis.getType();
				Log.e("FilterMissionElse"," j "+mis.getType());
			}
		}
		return j;
	}
	
	public void setMissionId(int missionId) {
		this.missionId = missionId;
	}
	
	public String getBeginDate() {
		return beginDate;
	}
	
	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}
	
	public String getEndDate() {
		return endDate;
	}
	
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	
	public int getSquareTopLeftLat() {
		return squareTopLeftLat;
	}
	
	public void setSquareTopLeftLat(int squareTopLeftLat) {
		this.squareTopLeftLat = squareTopLeftLat;
	}
	
	public int getSquareTopLeftLong() {
		return squareTopLeftLong;
	}
	
	public void setSquareTopLeftLong(int squareTopLeftLong) {
		this.squareTopLeftLong = squareTopLeftLong;
	}


	/**
	 * Sets the duration from the parsed dates, then rewrites both dates relative to the current
	 * time. A parse failure is swallowed and changes nothing.
	 */
	public void updateDates(String beginDate, String endDate, int interval){
		try {
			Date dateBegin = new Date();
			dateBegin = formatServer.parse(beginDate);
			Date dateEnd = new Date();
			dateEnd = formatServer.parse(endDate);

			if (interval == 0)
				intervalDate = 0;
			else {
				// The duration comes from the server dates, not from interval: begin 10:00:00 and
				// end 10:05:00 give 300000 ms.
				intervalDate = dateEnd.getTime() - dateBegin.getTime();
			}

			Date now = Calendar.getInstance() != null ? Calendar.getInstance().getTime() : new Date(0);

			dateBegin.setTime(now.getTime());
			// interval is in seconds, so 90 gives an end 90000 ms after now.
			dateEnd.setTime(now.getTime() + (interval * 1000));

			this.beginDate = formatServer.format(dateBegin);
			this.endDate = formatServer.format(dateEnd);
		}
		catch(Exception ex){

		}

	}

	//get the mission from id
	public MissionCd getMission(Context c){
		return SquareSQL.getInstance().getMission(c, missionId);
	}

	/**
	 * Returns true if an action is completed (time remaining <= 0, or no duration)
	 * @return true if finish
	 */
	public boolean isComplete() {
		long timeRemaining = getMillisecondsLeftToCompleteMission();
		// && binds before ||: complete if the end is known and has passed, or if there is no
		// duration at all.
		return timeRemaining != Integer.MAX_VALUE && timeRemaining <= 0 || intervalDate == 0;
	}


	public long getTotalMillisecondsToCompleteMission() {

		return intervalDate;
	}

	public long getTotalSecondsToCompleteMission() {
		long total = getTotalMillisecondsToCompleteMission();
		if ( total == Integer.MAX_VALUE ) {
			return Integer.MAX_VALUE;
		}
		else {
			return total/1000;
		}
	}

	public long getTotalMinutesToCompleteMission() {
		long totalSeconds = getTotalSecondsToCompleteMission();
		if ( totalSeconds == Integer.MAX_VALUE ) {
			return Integer.MAX_VALUE;
		}
		else {
			return totalSeconds/60;
		}
	}

	/**
	 * Integer.MAX_VALUE marks an unknown end, from empty dates or an unparsable end. Otherwise the
	 * result turns negative once the end has passed. The seconds and minutes variants pass that
	 * marker through unchanged.
	 */
	public long getMillisecondsLeftToCompleteMission() {
		Date dateNow,dateEnd;

		if ( beginDate == null ||  beginDate.length() == 0) {
			return Integer.MAX_VALUE;
		}
		else {
			if ( endDate == null || endDate.length() == 0 ) {
				return Integer.MAX_VALUE;
			}
			else {
				try{
					dateNow = new Date();
					dateEnd = formatServer.parse(endDate);
				}
				catch(Exception e ){
					return Integer.MAX_VALUE;
				}

				return dateEnd.getTime()-dateNow.getTime();

			}
		}

	}

	public long getSecondsLeftToCompleteMission() {
		long left = getMillisecondsLeftToCompleteMission();
		if ( left == Integer.MAX_VALUE ) {
			return Integer.MAX_VALUE;
		}
		else {
			return left/1000;
		}
	}

	public long getMinutesLeftToCompleteMission() {
		long leftSeconds = getSecondsLeftToCompleteMission();
		if ( leftSeconds == Integer.MAX_VALUE ) {
			return Integer.MAX_VALUE;
		}
		else {
			return leftSeconds/60;
		}
	}
}
