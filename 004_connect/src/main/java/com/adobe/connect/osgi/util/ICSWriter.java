/*
 * Turns Connect events into iCalendar text with ical4j and returns it as an in-memory byte stream.
 * Both write methods parse each event's begin and end strings through ConnectUtil.parseDate and
 * attach timezone-bound DateTime values. The first puts every event into one calendar in a
 * caller-given zone, with that zone's VTIMEZONE; the second emits a separate calendar per event in
 * UTC, with the owner as organizer and a shared description. Parse or output failures propagate as
 * exceptions.
 */
package com.adobe.connect.osgi.util;

import com.adobe.connect.osgi.info.Event;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.component.VTimeZone;
import net.fortuna.ical4j.model.property.Attendee;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.Method;
import net.fortuna.ical4j.model.property.Organizer;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.Summary;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;
import net.fortuna.ical4j.util.CompatibilityHints;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ICSWriter {

    private static Logger log = LoggerFactory.getLogger(ICSWriter.class);

    /**
     * Turns on the ical4j notes compatibility hint, a global setting that stays on for every later
     * calendar in the process. It then adds the fixed product id, version 2.0, the Gregorian scale
     * and the REQUEST method.
     */
    private Calendar getCalendar(TimeZone timeZone) {

        CompatibilityHints.setHintEnabled(CompatibilityHints.KEY_NOTES_COMPATIBILITY, true);

        Calendar cal = new Calendar();
        cal.getProperties().add(new ProdId("-//Adobe//Adobe Connect//EN"));
        cal.getProperties().add(Version.VERSION_2_0);
        cal.getProperties().add(CalScale.GREGORIAN);
        cal.getProperties().add(Method.REQUEST);

        // Embedding the zone's VTIMEZONE definition lets readers resolve the start and end times
        // that refer to it.
        TimeZoneRegistry registry = TimeZoneRegistryFactory.getInstance().createRegistry();
        // TODO: handle incorrect timezone ID
        VTimeZone tz = registry.getTimeZone(timeZone.getID()).getVTimeZone();
        cal.getComponents().add(tz);

        return cal;
    }

    /**
     * Same header as the zoned variant but with no timezone component, for calendars whose times
     * are written in UTC.
     */
    private Calendar getCalendar() {

        CompatibilityHints.setHintEnabled(CompatibilityHints.KEY_NOTES_COMPATIBILITY, true);

        Calendar cal = new Calendar();
        cal.getProperties().add(new ProdId("-//Adobe//Adobe Connect//EN"));
        cal.getProperties().add(Version.VERSION_2_0);
        cal.getProperties().add(CalScale.GREGORIAN);
        cal.getProperties().add(Method.REQUEST);
        
        return cal;
    }

    /**
     * Each event's scoId becomes its UID, and its own name and description fill SUMMARY and
     * DESCRIPTION. An empty list still yields a calendar holding only the header and the timezone.
     */
    public ByteArrayOutputStream write(List<Event> eventList, TimeZone timeZone) throws Exception {

        Calendar cal = getCalendar(timeZone);
        // The DateTime values are bound to the zone found under the same ID as the header's
        // VTIMEZONE, so their TZID matches it.
        TimeZoneRegistry registry = TimeZoneRegistryFactory.getInstance().createRegistry();

        for (Event event : eventList) {

            Date dateBegin = ConnectUtil.parseDate(event.getBeginDate()).getTime();
            Date dateEnd = ConnectUtil.parseDate(event.getEndDate()).getTime();

            DateTime dateBeginDT = new DateTime(dateBegin);
            dateBeginDT.setTimeZone(registry.getTimeZone(timeZone.getID()));

            DateTime dateEndDT = new DateTime(dateEnd);
            dateEndDT.setTimeZone(registry.getTimeZone(timeZone.getID()));

            VEvent vEvent = new VEvent();
            vEvent.getProperties().add(new Uid(event.getScoId()));
            vEvent.getProperties().add(new Summary(event.getName()));
            vEvent.getProperties().add(new Description(event.getDescription()));
            vEvent.getProperties().add(new DtStart(dateBeginDT));
            vEvent.getProperties().add(new DtEnd(dateEndDT));
            vEvent.getProperties().add(new Attendee(""));
            vEvent.getProperties().add(new Organizer(""));

            cal.getComponents().add(vEvent);
        }

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        CalendarOutputter outputter = new CalendarOutputter();
        outputter.output(cal, bout);
        return bout;
    }

    /**
     * Writes one complete VCALENDAR per event into the same stream, so n events give n calendars
     * back to back, and an empty list gives an empty stream. Each event uses its own timezone, and
     * every event gets resolvedMsg as its description and eventOwnerEmail as its organizer.
     */
    public ByteArrayOutputStream write(List<Event> eventList, TimeZone timeZone, String eventOwnerEmail, String resolvedMsg) throws Exception {

        TimeZoneRegistry registry = TimeZoneRegistryFactory.getInstance().createRegistry();
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        for (Event event : eventList) {

            Calendar cal = getCalendar();

            // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise.
            TimeZone eventTimeZone = TimeZone.getTimeZone(event.getTimeZone());
            Date dateBegin = ConnectUtil.parseDate(event.getBeginDate()).getTime();
            Date dateEnd = ConnectUtil.parseDate(event.getEndDate()).getTime();            

            DateTime dateBeginDT = new DateTime(dateBegin);
            dateBeginDT.setTimeZone(registry.getTimeZone(eventTimeZone.getID()));
            // Marking the times as UTC writes them with a trailing Z and no TZID, which is why
            // this calendar carries no VTIMEZONE.
            dateBeginDT.setUtc(true);

            DateTime dateEndDT = new DateTime(dateEnd);
            dateEndDT.setTimeZone(registry.getTimeZone(eventTimeZone.getID()));
            dateEndDT.setUtc(true);

            // This constructor sets DTSTART and DTEND, and sets SUMMARY from the event name.
            VEvent vEvent = new VEvent(dateBeginDT, dateEndDT, event.getName());
            vEvent.getProperties().add(new Uid(event.getScoId()));
            vEvent.getProperties().add(new Description(resolvedMsg));    
            vEvent.getProperties().add(new Attendee(""));
            vEvent.getProperties().add(new Organizer(eventOwnerEmail)); 

            cal.getComponents().add(vEvent);

            CalendarOutputter outputter = new CalendarOutputter();
            outputter.output(cal, bout);
        }

        return bout;
    }
}
