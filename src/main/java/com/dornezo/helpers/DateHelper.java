package com.dornezo.helpers;

import com.dornezo.utils.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Conversions between the server's date strings, Dates and the strings stored or shown by the app.
 */
public class DateHelper {

	/**
	 * The server's "yyyy-MM-dd'CET'HH:mm:ss" in Central European time. Unparsable text gives now.
	 */
	public static Date ConvertFromServer(String serverDate) {
		return DateUtil.getLocalisedTimeZoneDateFromServeur(serverDate);
	}

	/**
	 * The event server's "yyyy-MM-dd HH:mm:ss", written in India time. Unparsable text gives now.
	 */
	public static Calendar ConvertFromServerInIndia(String serverDate) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(serverDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	/**
	 * Now as "yyyy-MM-dd HH:mm", which SQLite sorts and compares as text.
	 */
	public static String DateTimeShortNowSQLite() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
	}

	/**
	 * As "dd/MM/yyyy HH:mm", e.g. 25/12/2024 18:05.
	 */
	public static String DateTimeToShortString(Date date) {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE).format(date);
	}

	/**
	 * Whole minutes from dateBegin to dateEnd, 0 when dateEnd is not later.
	 */
	public static long getDateDiffInMinutesNoNegative(Date dateEnd, Date dateBegin) {
		return Math.max(0, (dateEnd.getTime() - dateBegin.getTime()) / 60000);
	}
}
