/*
 * Registers two console actions when the class loads. timezones-info lists the stored time zones
 * for a language, with each name prefixed by its current GMT offset from getOffset.
 * timezones-update compares the stored zones with the JVM's available zone ids and inserts the
 * missing ones for every known language. timezoneSynchronizer runs timezones-update through the
 * dispatcher with an empty request and logs a StatusException without rethrowing it.
 */
package com.lanvadex.breeze.timezone;

import com.adobe.connect.dal.ConsoleDAL;
import com.adobe.connect.dal.EnumTimeZoneDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.model.EnumTimeZone;
import com.lanvadex.breeze.model.Preferences;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Time Zone Manager is the controller for the time zone model. It provides the following
 * operations:
 * <p>
 * - info
 * - update
 */
public class TimezoneManager extends ActionDispatcher {
    private static final Logger logger = LogManager.getLogger(TimezoneManager.class);

    static {
        // The new instances are not stored anywhere, so creating them is the only effect, and it
        // runs once when the class loads.
        new TimezonesInfo();
        new TimezonesUpdate();
    }

    /**
     * lists the supported timezones with their GMT offset
     */
    private static class TimezonesInfo extends ActionHandler {
        public String getName() {
            return "timezones-info";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "CONSOLE";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // When the request has no lang-id, the context's language is used, so an empty request
            // lists names in the caller's language.
            String lang = req.contains("lang-id")?req.getString("lang-id"):ctx.getLanguage();
            Long langId = Preferences.getLangId(lang);
            List<Row> timeZonesRows;
            try {
                // The filter and sort values are written into the request itself, because new
                // Filter(req) takes its criteria from the request.
                req.set("filter-lang-id", langId.longValue());
                req.set("sort-time-zone-id", "asc");
                Rows timeZones = ConsoleDAL.getSupportedTimeZones(ctx, new Filter(req));
                timeZonesRows = new ArrayList<Row>();
                Iterator<Row> it = timeZones.iterator();

                while (it.hasNext()) {
                    Row timeZone = it.next();
                    String javaId = timeZone.getString(EnumTimeZone.JAVA_ID);
                    String name = timeZone.getString(EnumTimeZone.NAME);
                    Long timeZoneId = timeZone.getLong(EnumTimeZone.TIME_ZONE_ID);
                    // The offset is taken at the current instant, so zones with daylight saving
                    // change labels during the year. For example, Europe/Berlin shows (GMT+01:00)
                    // in winter and (GMT+02:00) in summer.
                    String offset = getOffset(javaId);
                    name = offset + " " + name;
                    Row timeZoneRow = Row.emptyRow();
                    timeZoneRow.set("time-zone-id", timeZoneId.longValue());
                    timeZoneRow.set("name", name);
                    timeZonesRows.add(timeZoneRow);
                }

                resp.add("timezones", "timezone", timeZonesRows);
            } catch (StatusException.NoData e) {
                logger.info("No timezones exist for the given language");
            } catch (Exception ex) {
                logger.info("Exception thrown " + ex.getMessage());
            }
        }
    }

    /**
     * inserts the available timezones that are not yet present, for every language
     */
    private static class TimezonesUpdate extends ActionHandler {
        public String getName() {
            return "timezones-update";
        }

        public int getUpdate() {
            return 2;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "CONSOLE";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            String lang = req.contains("lang-id")?req.getString("lang-id"):ctx.getLanguage();
            Long langId = Preferences.getLangId(lang);
            req.set("filter-lang-id", langId.longValue());
            req.set("sort-time-zone-id", "asc");
            Rows timeZones = ConsoleDAL.getAllTimezones(ctx, new Filter(req));
            // The available zone ids are copied into a mutable list so that ids already stored can
            // be removed from it. What remains is the set of zones to insert.
            List<String> zoneList = new ArrayList<String>(ZoneId.getAvailableZoneIds());
            // The language map is copied before it is iterated, so the loop works on its own
            // snapshot.
            Map<String, Long> locales = new HashMap<String, Long>(Preferences.ENUM_LANG.getMap());
            try {
                Long maxTimeZoneId = 0L;
                // The maximum id is read once, and the same value is passed to the insert call for
                // each language.
                maxTimeZoneId = EnumTimeZoneDAL.getMaxTimeZoneId(ctx);
                Iterator<Row> timezone = timeZones.iterator();
                while (timezone.hasNext()) {
                    Row timezoneRow = timezone.next();
                    String javaId = timezoneRow.getString(EnumTimeZone.JAVA_ID);
                    // List.remove(Object) removes the first matching id. A stored id that the JVM
                    // does not offer is ignored.
                    zoneList.remove(javaId);
                }
                Iterator<Map.Entry<String, Long>> itr = locales.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, Long> locale = itr.next();
                    Long localeId = locale.getValue();
                    String langName = locale.getKey();
                    // The same remaining zone list is inserted once for each language, using the
                    // map value as the language id and the key as its name.
                    EnumTimeZoneDAL.insertTimezones(ctx, zoneList, maxTimeZoneId, localeId, langName);
                }

            } catch (Exception ex) {
                logger.info("Exception thrown " + ex.getMessage());
                // Unlike timezones-info, this handler rethrows after logging, so a failed insert
                // reaches the dispatcher and timezoneSynchronizer.
                throw ex;
            }
        }
    }

    /**
     * Formats the zone's current UTC offset. ZoneOffset prints "Z" for zero, which becomes
     * "(GMT)", while Asia/Kolkata gives "(GMT+05:30)". ZoneId.of throws for an id it does not
     * know.
     */
    public static String getOffset(String javaId) {
        String offset = "";

            Instant instant = Instant.now();
            offset = instant.atZone(ZoneId.of(javaId)).getOffset().toString();
            offset = (offset.equals("Z"))?"(GMT)":"(GMT"+offset+")";

        return offset;
    }

    /**
     * Runs timezones-update as an internal call. A StatusException is only logged, while any other
     * exception propagates to the caller.
     */
    public static void timezoneSynchronizer(Context ctx)throws Exception {
        // The empty parameter map has no lang-id, so the update filters stored zones by the
        // context's language.
        ActionRequest req = new ActionRequest(new HashMap(),ctx);
        ActionResponse resp = new ActionResponse();
        try {
            ctx.dispatch("timezones-update",req, resp);
            logger.info("Timezones Update API called successfully");
        } catch (StatusException e) {
            // a failed update is logged; the start goes on
            logger.error("Timezones Update API failed", e);
        }

    }
}
