package com.lanvadex.airspeed.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import com.lanvadex.airspeed.Context;

/**
 * Moves dates between the time zone of the request context and the time zone of an account, a
 * user or a sco.
 */
public class DateUtil {

	/**
	 * The date was read as a wall-clock time in the context's time zone; returns the instant at
	 * which the same wall-clock time is reached in timeZone. For example 09:00 read in GMT becomes
	 * 09:00 in America/New_York, that is 14:00 GMT in winter.
	 */
	public static Date getDateCalculatedByAccountTimeZone(Context ctx, Date date, TimeZone timeZone) throws Exception {
		if (date == null || timeZone == null) {
			return date;
		}
		Calendar from = Calendar.getInstance(getTimeZone(ctx));
		from.setTime(date);
		Calendar to = Calendar.getInstance(timeZone);
		to.clear();
		to.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH),
				from.get(Calendar.HOUR_OF_DAY), from.get(Calendar.MINUTE), from.get(Calendar.SECOND));
		to.set(Calendar.MILLISECOND, from.get(Calendar.MILLISECOND));
		return to.getTime();
	}

	/**
	 * Shifts the date by the difference between the offsets of the context's time zone and
	 * timeZone at that date.
	 */
	public static Date getDateByTimeZoneOffset(Context ctx, Date date, TimeZone timeZone) throws Exception {
		if (date == null || timeZone == null) {
			return date;
		}
		long time = date.getTime();
		return new Date(time + getTimeZone(ctx).getOffset(time) - timeZone.getOffset(time));
	}

	/**
	 * Formats the raw (standard time) offset of the zone as " (GMT+hh:mm)", for example
	 * " (GMT-08:00)" or " (GMT+05:30)".
	 */
	public static String timeZoneRawOffsetToString(TimeZone timeZone) {
		int offset = timeZone == null ? 0 : timeZone.getRawOffset();
		int minutes = Math.abs(offset) / (60 * 1000);
		return String.format(" (GMT%s%02d:%02d)", offset < 0 ? "-" : "+", minutes / 60, minutes % 60);
	}

	private static TimeZone getTimeZone(Context ctx) throws Exception {
		TimeZone tz = ctx == null ? null : ctx.getTimezone();
		return tz == null ? TimeZone.getTimeZone("GMT") : tz;
	}
}
