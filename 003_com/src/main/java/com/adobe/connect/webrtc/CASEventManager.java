/*
 * Builds and queues a transcriptUpdated event for a transcript's channel, and provides the date
 * helpers that format and parse CAS timestamps. The send path first resolves a channel ticket if
 * the caller has none. It skips channels whose ticket is "none", turns the flags into strings and
 * hands the map to CASEventQueue for established-channel routing. Dates are written as UTC
 * millisecond timestamps through one shared, locked SimpleDateFormat. They are read back from
 * either epoch milliseconds or ISO 8601 text.
 */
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

public class CASEventManager {
    private static final Logger logger = LogManager.getLogger(CASEventManager.class);

    public static void sendTranscriptUpdatedEvent(Context ctx, int status, String permission, boolean reconnect, boolean onHold, String ticket, Id transcriptAssetId,
            Id principalId, Date transcriptDateCreated, String channelTicketIfWeAlreadyHaveOne, boolean jwtSupport) {
        try {
            String channelTicket = channelTicketIfWeAlreadyHaveOne;
            
            //if we weren't given a channel ticket, look one up
            if ( channelTicket==null ) {
                channelTicket = ConnectApplicationServerDAL.getChannelTicketForAssetId(ctx,transcriptAssetId);
            }
            
            // A ticket of "none" means there is no channel to notify, so nothing is queued.
            if ( ! channelTicket.equals("none") ) {
                Map<String, String> obj = new HashMap<String, String>();
                obj.put("ticket", ticket);
                obj.put("status", Integer.toString(status));
                obj.put("reconnect", Boolean.toString(reconnect));
                obj.put("onHold", Boolean.toString(onHold));
                obj.put("permissionId", permission);
                obj.put("jwtSupport", Boolean.toString(jwtSupport));
                
                if ( transcriptDateCreated!=null ) {
                    obj.put("dateCreated", getISO8601Date(transcriptDateCreated));
                    
                }
                
                if ( principalId!=null ) {
                    obj.put("principalId", Long.toString(principalId.getDatabaseId()));
                }
                
                // The queue adds zoneId, eventId, channelTicket and timestamp into this same map,
                // and only while WebRTC features are enabled and the queue is running.
                CASEventQueue.sendEstablishedChannelEvent(channelTicket, "transcriptUpdated", obj);            
            }
        }
        catch (Throwable e) {
            // Any failure, including one from the ticket lookup, ends here, so callers never see
            // an exception.
            logger.error("error processing webRTC transcript status change!");
        }
    }
    
    private static final DateTimeFormatter FULL_ISO_8601_PARSER;
    static {
        // accepts a local date-time followed by an optional offset in one of several forms
        FULL_ISO_8601_PARSER = new DateTimeFormatterBuilder()
                .append(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                .optionalStart().appendOffset("+HH:MM", "+00:00").optionalEnd()
                .optionalStart().appendOffset("+HHMM", "+0000").optionalEnd()
                .optionalStart().appendOffset("+HH", "Z").optionalEnd()
                .toFormatter();
    }
    
    private static final DateTimeFormatter SIMPLE_ISO_8601 = new DateTimeFormatterBuilder()
            .append(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
            .toFormatter();
    
    
    public static final String getISO8601Date() {
        return getISO8601Date(new Date());
    }
    
    
    /**
     * The Z in this pattern is literal text, so the output is correct only because the zone is set
     * to UTC below.
     */
    private static final DateFormat iso8601BasicTimestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    
    static {
        // Without this, times would be printed in the JVM default zone but still carry the Z
        // suffix.
        iso8601BasicTimestamp.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    
    public static final String getCustomISO8601Date() {
        return getCustomISO8601Date(new Date());
    }
    
    public static final String getCustomISO8601Date(Date date) {
        // SimpleDateFormat keeps mutable state, so every format call locks the shared instance.
        synchronized(iso8601BasicTimestamp) {
            return iso8601BasicTimestamp.format(date);
        }
    }
    
    public static final String getISO8601Date(Date date) {
        // Both public formatters therefore produce the same millisecond UTC string.
        return getCustomISO8601Date(date);
    }
    
    public static final Date parseCASDate(long epochMillis) {
        return new Date(epochMillis);
    };
    
    public static final Date parseCASDate(String dateStr) throws ParseException {
        try {
            // A string made only of digits is taken as epoch milliseconds. Any other string throws
            // NumberFormatException and falls through to the ISO parse.
            return parseCASDate( Long.parseLong(dateStr));
        }
        catch(NumberFormatException ne) {};
        
        // Text with no offset cannot give an Instant, so Instant.from throws DateTimeException
        // rather than ParseException.
        return new Date(Instant.from(FULL_ISO_8601_PARSER.parse(dateStr)).toEpochMilli());
    }
    
    /**
     * Prints the formatted output and parse round-trips for a manual check.
     */
    public static void main(String [] args) {
        try {
            System.out.println( getISO8601Date() );
            System.out.println( getCustomISO8601Date() );
            System.out.println( parseCASDate( getISO8601Date() ) );
            System.out.println( parseCASDate( System.currentTimeMillis() ) );
            System.out.println( parseCASDate( ""+System.currentTimeMillis() ) );
            System.out.println( parseCASDate( "2021-03-25T18:55:47+0000" ) );
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
    }
}
