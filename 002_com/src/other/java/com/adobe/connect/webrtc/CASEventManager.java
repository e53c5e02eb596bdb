package com.adobe.connect.webrtc;

import com.adobe.connect.dal.ConnectApplicationServerDAL;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CASEventManager
{
	private static final Logger logger = LogManager.getLogger(CASEventManager.class);
	
		
	/**
	 * sends a transcriptUpdated event on the channel; the channel ticket is looked up from the transcript asset
	 * if we don't already have one.
	 */
	public static void sendTranscriptUpdatedEvent(Context ctx, int status, String permission, boolean reconnect, String ticket, Id transcriptAssetId, Id principalId, Date transcriptDateCreated, String channelTicketIfWeAlreadyHaveOne)
	{
		try
		{
			String channelTicket = channelTicketIfWeAlreadyHaveOne;
			
			// A null ticket triggers a lookup from the transcript asset; the value "none" from
			// either source means no event is sent.
			if (channelTicket == null)
				channelTicket = ConnectApplicationServerDAL.getChannelTicketForAssetId(ctx, transcriptAssetId);
			
			// A null channel ticket at this point throws, which the catch below logs without the
			// exception.
			if (!channelTicket.equals("none"))
			{
				Map<String, String> obj = new HashMap();
				
				// use whichever ticket we were given - we are actually just sending this ticket back to the page and MAY be a quite different one
				// than the one associated with this transcript
				obj.put("ticket", ticket);
				
				obj.put("status", Integer.toString(status));
				obj.put("reconnect", Boolean.toString(reconnect));
				obj.put("permissionId", permission);
				
				if (transcriptDateCreated != null)
					obj.put("dateCreated", getISO8601Date(transcriptDateCreated));
				
				if (principalId != null)
					obj.put("principalId", Long.toString(principalId.getDatabaseId()));
				
				CASEventQueue.sendEstablishedChannelEvent(channelTicket, "transcriptUpdated", obj);
			}
		}
		catch(Throwable e)
		{
			logger.error("error processing webRTC transcript status change!");
		}
	}
	
	
	
	
	/**
	 * parses ISO 8601 dates with an optional offset in +HH:MM, +HHMM or +HH form.
	 */
	private static final DateTimeFormatter FULL_ISO_8601_PARSER = new DateTimeFormatterBuilder()
		      .append(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
		      .optionalStart().appendOffset("+HH:MM", "+00:00").optionalEnd()
		      .optionalStart().appendOffset("+HHMM", "+0000").optionalEnd()
		      .optionalStart().appendOffset("+HH", "Z").optionalEnd()
		      .toFormatter();
	
	private static final DateTimeFormatter SIMPLE_ISO_8601 = new DateTimeFormatterBuilder()
			.append(DateTimeFormatter.ISO_OFFSET_DATE_TIME).toFormatter();

	/**
	 * Example: 2021-06-20T00:25:29.164Z
	 */
	public static final String getISO8601Date()
	{
		return getISO8601Date(new Date());
	}
	
	/**
	 * java's SimpleDataFormat is NOT thread-safe so sync these calls
	 */
	private static final DateFormat iso8601BasicTimestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	
	static
	{
		// The literal 'Z' in the pattern is only correct because the formatter is pinned to UTC
		// here.
		iso8601BasicTimestamp.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	/**
	 * formats the current date as ISO 8601 in UTC.
	 * 
	 * Example: 2021-03-25T18:54:25.251Z
	 */
	public static final String getCustomISO8601Date()
	{
		return getCustomISO8601Date(new Date());
	}
	
	
	public static final String getCustomISO8601Date(Date d)
	{
		synchronized(iso8601BasicTimestamp)
		{
			return iso8601BasicTimestamp.format(d);
		}
	}
	
	
	public static final String getISO8601Date(Date d)
	{
		return getCustomISO8601Date(d);
	}
	
	
	/**
	 * CAS dates come either as Java milliseconds or in ISO 8601 format.
	 */
	public static final Date parseCASDate(long l)
	{
		return new Date(l);
	}
	
	
	/**
	 * A string of digits is read as epoch milliseconds, e.g. "1616698547000"; anything else is
	 * parsed as ISO 8601, and a failed parse throws DateTimeParseException, not ParseException.
	 */
	public static final Date parseCASDate(String dateStr) throws ParseException
	{
		try
		{
			return parseCASDate(Long.parseLong(dateStr));
		}
		catch(NumberFormatException e)
		{
			// Example: "2021-03-25T18:55:47+0000" matches the +HHMM section and gives 18:55:47
			// UTC.
			return new Date(Instant.from(CASEventManager.FULL_ISO_8601_PARSER.parse(dateStr)).toEpochMilli());
		}
	}
	
	
	public static void main(String[] args)
	{
		try
		{
			System.out.println(CASEventManager.getISO8601Date());
			System.out.println(CASEventManager.getCustomISO8601Date());

			System.out.println(CASEventManager.parseCASDate(CASEventManager.getISO8601Date()));
			System.out.println(CASEventManager.parseCASDate(System.currentTimeMillis()));
			System.out.println(CASEventManager.parseCASDate("" + System.currentTimeMillis()));
			System.out.println(CASEventManager.parseCASDate("2021-03-25T18:55:47+0000"));
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
}
