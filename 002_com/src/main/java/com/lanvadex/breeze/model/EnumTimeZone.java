/*
 * Holds a time-zone record and static helpers that fill in iCalendar text. createICal finds the
 * sco's Java zone id and inserts TZID, DAYLIGHT and STANDARD blocks just before the caller's
 * END:VTIMEZONE marker. It then appends the requested dates converted to that zone.
 * formatVtimezone and rruleDayFormat turn java.time transition rules into DTSTART and RRULE parts,
 * while createUtcIcal appends a date rendered in UTC. The shared SimpleDateFormat instances are
 * touched only by the two synchronized date helpers.
 */
package com.lanvadex.breeze.model;

import com.adobe.connect.dal.CoreDAL;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.util.TemplateUtil;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.zone.ZoneOffsetTransitionRule;
import java.time.zone.ZoneRules;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EnumTimeZone extends Info{

	private static final Logger LOG = LogManager.getLogger(EnumTimeZone.class);
	private static final Fields F = new Fields("PPS_ENUM_TIME_ZONES");
	@Override
	protected Fields getFields()
	{
		return F;
	}
	public static final String TIME_ZONE_ID = F.primaryKey("time-zone-id");
	public static final String JAVA_ID = F.addString("java-id", 0, 254);
	public static final String NAME = F.addString("name", 0, 254);
	public static final String LANG_ID = F.addSubkey("lang-id");
	public static final String IS_ACTIVE = F.addBoolean("is-active");
	
	public EnumTimeZone()
	{
	}

	public EnumTimeZone(Row row)
	{
		super(row);
	}

	public EnumTimeZone(Id id) throws StatusException
	{
		set(TIME_ZONE_ID, id);
	}
	
	@Override
	protected void validate(Context context, List<StatusException> status) throws Exception {
		
	}

	/**
	 * The builder is changed in place and returned; it must already contain END:VTIMEZONE, since
	 * every insertion lands at that index and a missing marker (-1) would make insert throw.
	 */
	public static StringBuilder createICal(Map<String, String> parameters, StringBuilder sb, String propertyName)
			throws Exception {
		String originalTimeZone = "";
		String emailId = parameters.containsKey("email-sco-id")? parameters.get("email-sco-id") : null;
		if(emailId == null) {
			String emailBody = parameters.get("email-body");
			try {
				// Without an email-sco-id parameter the sco id is cut from the email body, e.g.
				// "...?sco-id=12345&lang=en" yields "12345"; a non-numeric value is logged and
				// rethrown, so no iCal text is built.
				Long scoId = Long.valueOf(emailBody.split("sco-id=")[1].split("&")[0]);
				emailId = String.valueOf(scoId);
			} catch (NumberFormatException e) {
				LOG.warn(
						"Invalid sco id format detetcted while attempting to send email. Email has not been sent.");
				throw e;
			}
		}
		final String newline = System.lineSeparator();
		// If the lookup fails, the zone stays "", and UTC rules are used below.
		try {
			originalTimeZone = CoreDAL.getTimeZone(emailId).getString("java-id"); 
		} catch (Exception e) {
			LOG.info("No time zone found, sending iCal email without time zone name.");
		}
		
		// With an empty zone the searched text is just "TZID:", so any existing TZID line already
		// satisfies the check.
		if(!sb.toString().contains("TZID:" + originalTimeZone)) {
			int indexOfEnd = sb.indexOf("END:VTIMEZONE");
			sb.insert(indexOfEnd, "TZID:"+ originalTimeZone + newline);
		}
		
		// An empty or unknown id gives the GMT TimeZone, which has no daylight time, so such zones
		// take the fixed-offset branch; ZoneId.of, by contrast, throws for an unknown non-empty
		// id.
		TimeZone tz=TimeZone.getTimeZone(originalTimeZone);
		ZoneId localZoneId = StringUtils.isEmpty(originalTimeZone) ? ZoneOffset.UTC : ZoneId.of(originalTimeZone);
		ZoneRules zr =localZoneId.getRules();
		if(tz.useDaylightTime() && !sb.toString().contains("BEGIN:DAYLIGHT")) {
				// Of the two yearly rules, the one whose offset after is larger enters daylight
				// time; for America/New_York rule 0 goes from -05:00 to -04:00, so daylight is 0
				// and standard is 1, and both indexes need at least two rules.
				final int daylight = zr.getTransitionRules().get(0).getOffsetAfter().getTotalSeconds()
						> zr.getTransitionRules().get(0).getOffsetBefore().getTotalSeconds() ? 0 : 1;
				final int standard = 1 - daylight;
				// Daylight (standard time to daylight time offset)
				ZoneOffsetTransitionRule tr = zr.getTransitionRules().get(daylight);
				String[] resultDaylight = formatVtimezone(tr);
				StringBuilder vTimezoneDaylight = new StringBuilder();
				vTimezoneDaylight.append("BEGIN:DAYLIGHT").append(newline).append("TZOFFSETFROM:");
				vTimezoneDaylight.append(resultDaylight[0]).append(newline);
				vTimezoneDaylight.append("TZOFFSETTO:").append(resultDaylight[1]).append(newline);
				// DTSTART joins the fixed year 1970 with the padded month and day and the HHmm
				// time plus "00" seconds, e.g. 19700308T020000; the RRULE uses the unpadded month
				// and a count plus weekday such as BYDAY=2SU.
				vTimezoneDaylight.append("DTSTART:1970").append(resultDaylight[2]).append(resultDaylight[3]).append("T")
						.append(resultDaylight[4]).append("00").append(newline);
				vTimezoneDaylight.append("RRULE:FREQ=YEARLY;BYMONTH=").append(resultDaylight[5]).append(";BYDAY=")
						.append(resultDaylight[6]).append(resultDaylight[7]).append(newline);
				vTimezoneDaylight.append("END:DAYLIGHT").append(newline);

				int indexOfEnd = sb.indexOf("END:VTIMEZONE");
				sb.insert(indexOfEnd, vTimezoneDaylight);
				
	//standard time (daylight time to standard time offset)
				
				ZoneOffsetTransitionRule trdl = zr.getTransitionRules().get(standard);
				String[] resultStandard = formatVtimezone(trdl);
				StringBuilder vTimezoneStandard = new StringBuilder();
				vTimezoneStandard.append("BEGIN:STANDARD").append(newline).append("TZOFFSETFROM:");
				vTimezoneStandard.append(resultStandard[0]).append(newline);
				vTimezoneStandard.append("TZOFFSETTO:").append(resultStandard[1]).append(newline);
				vTimezoneStandard.append("DTSTART:1970").append(resultStandard[2]).append(resultStandard[3]).append("T")
						.append(resultStandard[4]).append("00").append(newline);
				vTimezoneStandard.append("RRULE:FREQ=YEARLY;BYMONTH=").append(resultStandard[5]).append(";BYDAY=")
						.append(resultStandard[6]).append(resultStandard[7]).append(newline);
				vTimezoneStandard.append("END:STANDARD").append(newline);

				// The marker is searched again because the DAYLIGHT insertion shifted it;
				// inserting here keeps DAYLIGHT ahead of STANDARD.
				indexOfEnd = sb.indexOf("END:VTIMEZONE");
				sb.insert(indexOfEnd, vTimezoneStandard);
		} else if (!sb.toString().contains("BEGIN:STANDARD")) {
			// Reached when the zone has no daylight time, or when DAYLIGHT exists but STANDARD
			// does not; the offset in force now is used, e.g. Asia/Kolkata +05:30 is written +0530
			// and UTC's "Z" becomes +0000.
			LocalDateTime now = LocalDateTime.now();
			ZoneOffset zoneOffSet = localZoneId.getRules().getOffset(now);
			String offsetNoDST = zoneOffSet.toString().replace(":", "");
			offsetNoDST = offsetNoDST.equals("Z")? "+0000" : offsetNoDST;

			StringBuilder vTimezoneNoDST = new StringBuilder();
			vTimezoneNoDST.append("BEGIN:STANDARD").append(newline).append("TZOFFSETFROM:");
			vTimezoneNoDST.append(offsetNoDST).append(newline).append("TZOFFSETTO:").append(offsetNoDST).append(newline);
			vTimezoneNoDST.append("DTSTART:19700101T000000").append(newline);
			vTimezoneNoDST.append("END:STANDARD").append(newline);
			int indexOfEnd = sb.indexOf("END:VTIMEZONE");
			sb.insert(indexOfEnd, vTimezoneNoDST);
		}
		// Each key found in propertyName appends its converted date as TZID=zone:yyyyMMddTHHmmss,
		// so a name holding several keys appends several values in begin, end, timestamp order.
		if(propertyName.contains("date-begin-iso-8601")) {
			String startDateTime = getiCalDateTime(parameters.get("date-begin-iso-8601"), originalTimeZone);
			sb.append(icalDate(startDateTime, originalTimeZone));
		}
		if(propertyName.contains("date-end-iso-8601")) {
			String endDatetime = getiCalDateTime(parameters.get("date-end-iso-8601"), originalTimeZone);
			sb.append(icalDate(endDatetime, originalTimeZone));
		}
		if(propertyName.contains("cal-timestamp")) {
			String timeStamp = getiCalDateTime(parameters.get("cal-timestamp"), originalTimeZone);
			sb.append(icalDate(timeStamp, originalTimeZone));
		}
		
		return sb;
	}

	/**
	 * Uses Calendar's DAY_OF_WEEK numbering (Sunday 1 to Saturday 7), keyed by the upper-case
	 * names DayOfWeek.toString produces, so rruleDayFormat can compare the two.
	 */
	private static final Map<String, Integer> daysInWeek;
	static {
		daysInWeek = new HashMap<String, Integer>();
		daysInWeek.put("SUNDAY", 1);
		daysInWeek.put("MONDAY", 2);
		daysInWeek.put("TUESDAY", 3);
		daysInWeek.put("WEDNESDAY", 4);
		daysInWeek.put("THURSDAY", 5);
		daysInWeek.put("FRIDAY", 6);
		daysInWeek.put("SATURDAY", 7);
	}
	/**
	 * SimpleDateFormat is not thread-safe, so these shared static instances are used only while
	 * holding the class lock.
	 */
	private static final SimpleDateFormat ISO8601_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
	private static final SimpleDateFormat ISO8601_DATE_FORMAT_SHORT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
	/**
	 * This and the ISO8601 formats above use the JVM default zone, so a parse followed by a format
	 * keeps the wall-clock digits unchanged.
	 */
	private static final SimpleDateFormat ICAL_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
	private static final SimpleDateFormat ISO8601_DATE_FORMAT_UTC;
	private static final SimpleDateFormat ICAL_DATE_FORMAT_UTC;

	static {
		// The Z pattern letter reads offsets such as +0530 without a colon, which is why
		// icalDateUTC strips the colon first; both formats are pinned to UTC.
		ISO8601_DATE_FORMAT_UTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		ICAL_DATE_FORMAT_UTC = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		ISO8601_DATE_FORMAT_UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		ICAL_DATE_FORMAT_UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	//Generates 'BYDAY' values for the .ics file.
	private static int[] rruleDayFormat(int daySaving, int month, String dayOfWeek) {
		// Works on the current year's calendar and returns {occurrence count, day of month}; for
		// the US March rule (indicator 8, Sunday) days 1 to 14 are walked, two Sundays are found,
		// and the result is count 2 with the second Sunday's date.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		month--;
		int count = 0;
		int rruleDay = 0;
		cal.set(year, month, 1);
		int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		int oneWeek = 7;

		while (cal.get(Calendar.MONTH) == month && cal.get(Calendar.DAY_OF_MONTH) < daySaving + oneWeek) {
			int day = cal.get(Calendar.DAY_OF_WEEK);
			if (day == daysInWeek.get(dayOfWeek)) {
				// The walk stops early when the weekday falls exactly on daySaving, counting that
				// hit as the final occurrence.
				if (cal.get(Calendar.DAY_OF_MONTH) == daySaving) {
					rruleDay = daySaving;
					count++;
					break;
				}
				count++;
				rruleDay = cal.get(Calendar.DAY_OF_MONTH);
			}
			cal.add(Calendar.DATE, 1);
		}
		// A fifth occurrence, or a window that runs past the month's last day, becomes -1, the
		// RRULE form for the last occurrence; the EU March rule has indicator 25, and 25 + 7 = 32
		// exceeds 31, giving -1SU.
		if (count == 5 || daySaving + oneWeek > lastDay) {
			count = -1;
		}
		int[] result = { count, rruleDay };
		return result;
	}

	/**
	 * Returns eight strings in fixed positions read by createICal: offset before, offset after,
	 * two-digit month, two-digit day, time without colons, unpadded month, BYDAY count and
	 * two-letter weekday.
	 */
	private static String[] formatVtimezone(ZoneOffsetTransitionRule rule) {
		String offsetBefore = rule.getOffsetBefore().toString().replace(":", "");
		String offsetAfter = rule.getOffsetAfter().toString().replace(":", "");
		final int INDICATOR_SUNDAY = 7;
		int monthValue = rule.getMonth().getValue();
		String month = "";
		month = monthValue < 10 ? ("0" + String.valueOf(monthValue)) : String.valueOf(monthValue);

		int dayValue = rule.getDayOfMonthIndicator();
		
		String dayOfWeek = null;

		// A rule without a weekday is treated as Sunday both for the count search and for BYDAY,
		// while its own day-of-month indicator stays as the DTSTART day.
		dayOfWeek = rule.getDayOfWeek() == null ? DayOfWeek.of(INDICATOR_SUNDAY).toString()
				: rule.getDayOfWeek().toString();
		int[] rruleDayFormatResults = rruleDayFormat(dayValue, monthValue, dayOfWeek);
		if(rule.getDayOfWeek() != null) {
			dayValue = rruleDayFormatResults[1];
		}
		String day = "";
		day = (dayValue < 10) ? (("0") + String.valueOf(dayValue)) : String.valueOf(dayValue);

		String time = rule.getLocalTime().toString().replace(":", "");
		String rruleDayOfWeek = null;
		rruleDayOfWeek = rule.getDayOfWeek() == null ? DayOfWeek.of(INDICATOR_SUNDAY).toString().substring(0, 2)
				: rule.getDayOfWeek().toString().substring(0, 2);

		// ZoneOffset.UTC prints as "Z", which is mapped to +0000 so TZOFFSETFROM and TZOFFSETTO
		// carry a numeric offset.
		offsetBefore = offsetBefore.equals("Z")? "+0000" : offsetBefore;
		offsetAfter = offsetAfter.equals("Z")? "+0000" : offsetAfter;

		int rruleDay = 0;
		rruleDay = rruleDayFormatResults[0];
		String[] vTimezoneInfo = { offsetBefore, offsetAfter, month, day, time, String.valueOf(monthValue),
				String.valueOf(rruleDay), rruleDayOfWeek };
		return vTimezoneInfo;
	}

	private static String getiCalDateTime(String dateTimeFromSco, String originalTimeZone) {
		
		String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
		// The first 23 characters must form yyyy-MM-ddTHH:mm:ss.SSS; with no zone that local time
		// is returned, and LocalDateTime.toString drops zero seconds and millis, e.g.
		// 2024-05-01T10:00.
		String date = dateTimeFromSco.substring(0,23);
		LocalDateTime localTime = LocalDateTime.parse(date,DateTimeFormatter.ofPattern(DATE_FORMAT));
		if(StringUtils.isEmpty(originalTimeZone)) {
			return localTime.toString();
		}
		ZoneId zone = ZoneId.of(originalTimeZone);
		// The full input must carry an offset, e.g. 2024-05-01T14:00:00.000-04:00, which shifted
		// to Asia/Kolkata prints as 2024-05-01T23:30+05:30.
		ZonedDateTime eventZonedTime = ZonedDateTime.parse(dateTimeFromSco).withZoneSameInstant(zone); 
		String zonedTime = eventZonedTime.toOffsetDateTime().toString();
		ZoneOffset zoneOffset = eventZonedTime.getOffset();
		String iCalTime = "";
		// The offset suffix is cut by its sign: from '+' when positive, at the last '-' when
		// negative, and the trailing Z when zero, leaving 2024-05-01T23:30 in the example.
		if (zoneOffset.getTotalSeconds() > 0) {
			iCalTime = zonedTime.split("\\+")[0];
		}
		else if (zoneOffset.getTotalSeconds() < 0) {
			iCalTime = zonedTime.substring(0, zonedTime.lastIndexOf("-"));
		}
		else {
			iCalTime = zonedTime.replace("Z", "");
		}
		
		return iCalTime;
	}

	public static StringBuilder createUtcIcal(Map<String, String> parameters, StringBuilder sb, String propertyName,boolean allowUnknownVariables, boolean keepUnknownVariables)
	throws Exception{
		// The text after the first colon of propertyName (the whole name if it has none) goes
		// through TemplateUtil.formatDetails with the caller's parameters and flags, and that
		// result is converted to UTC and appended.
		sb.append(icalDateUTC(
				TemplateUtil.formatDetails(
						propertyName.substring(propertyName.indexOf(":") + 1), parameters, allowUnknownVariables, keepUnknownVariables)));
		// Replace the ; after DTSTART, DTEND and DTSTAMP with :
		final String dStart = "DTSTART;";
		final String dEnd = "DTEND;";
		final String dTstamp = "DTSTAMP;";
		// Each search string and its replacement have equal length, so positions found before any
		// replace stay valid; only the first occurrence of each is changed.
		int indexOfStart = sb.indexOf(dStart);
		int indexOfEnd = sb.indexOf(dEnd);
		int indexOfStamp = sb.indexOf(dTstamp);
		if (indexOfStart != -1) {
			sb.replace(indexOfStart, indexOfStart + dStart.length(), "DTSTART:");
		}
		if (indexOfEnd != -1) {
			sb.replace(indexOfEnd, indexOfEnd + dEnd.length(), "DTEND:");
		}
		if (indexOfStamp != -1) {
			sb.replace(indexOfStamp, indexOfStamp + dTstamp.length(), "DTSTAMP:");
		}
		return sb;
	}

	private static synchronized String icalDate(String sDate, String originalTimeZone) throws Exception {
		try {
			Date date = new Date();
			// The length picks the parser to match what getiCalDateTime returns: 16 characters is
			// yyyy-MM-ddTHH:mm, 19 gets ".000" added, and anything else is parsed in full
			// millisecond form; e.g. 2024-05-01T23:30 becomes TZID=Asia/Kolkata:20240501T233000.
			if (sDate.length() == 16)
				date = ISO8601_DATE_FORMAT_SHORT.parse(sDate);
			else
				date = ISO8601_DATE_FORMAT.parse(sDate.length() == 19 ? sDate + ".000" : sDate);
			sDate = ICAL_DATE_FORMAT.format(date);
			return String.format("TZID=%s:%s", originalTimeZone, sDate);
		} catch (Exception e) {
			// On a parse failure the exception is logged and the original input is returned
			// without a TZID prefix.
			LOG.info(e);
		}
		return sDate;
	}
		
	private static synchronized String icalDateUTC(final String sDate)
	{
		String formattedDate = sDate;
		try
		{
			// A 29-character value like 2024-05-01T18:00:00.000+05:30 has its offset colon at
			// index 26; removing it gives +0530, which formats as 20240501T123000Z, and on failure
			// the colon-stripped text is returned.
			if (sDate.length() == 29 && sDate.charAt(26) == ':') {
				formattedDate = sDate.substring(0, 26) + sDate.substring(27);
			}
			Date date = ISO8601_DATE_FORMAT_UTC.parse(formattedDate);
			return ICAL_DATE_FORMAT_UTC.format(date);
		}
		catch (Exception e)
		{
			return formattedDate;
		}
	}

}
