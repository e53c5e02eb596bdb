/*
 * Reads and extends the pps_enum_time_zones table of Java zone ids through a Context supplied by
 * the caller. getMaxTimeZoneId returns the highest id. A caller can pass that as nextTimeZoneId to
 * insertTimezones so new rows get ids above it. The two lookups map between ids and Java ids among
 * active rows.
 */
package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Statement;

import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EnumTimeZoneDAL {

    private static final Logger logger = LogManager.getLogger(EnumTimeZoneDAL.class);

    public static Long getMaxTimeZoneId(Context ctx) throws Exception{
        // The aggregate is aliased, so its single column is read as max-time-zone-id.
        Statement ps = ctx.prepareStatement("SELECT MAX(time_zone_id) AS max_time_zone_id FROM pps_enum_time_zones");
        Row row = ps.getRow();
        return row.getLong("max-time-zone-id");
    }

    /**
     * Ids are pre-incremented, so a start of 40 with three zones gives 41, 42 and 43. Each row is
     * stored inactive, with a full display name in the given language. An empty list does nothing,
     * and an unknown Java id makes ZoneId.of throw before the batch runs.
     */
    public static void insertTimezones(Context ctx, List<String> zoneList, Long nextTimeZoneId, Long localeId, String langName) throws Exception{
        if (!zoneList.isEmpty()) {
            Statement ps = ctx.prepareStatement("INSERT INTO pps_enum_time_zones (time_zone_id, java_id, name, lang_id, is_active) VALUES (?, ?, ?, ?, ?)");
            for (String javaId: zoneList){
                ZoneId zone = ZoneId.of(javaId);
                String name = zone.getDisplayName(TextStyle.FULL, new Locale(langName));
                ps.setLong(1, ++nextTimeZoneId);
                ps.setString(2, javaId);
                ps.setString(3, name);
                ps.setLong(4, localeId);
                ps.setLong(5, 0); //disabled
                ps.addBatch();
                logger.warn("New timezone inserted JAVA_ID: {}", javaId);
            }
            ps.executeBatch(zoneList.size());
        }
    }

    public static Row getConnectTimeZoneIdFromTimeZoneName(Context ctx, String timeZoneName) throws Exception
    {
        // TOP 1 without ORDER BY, so when several active rows share a Java id, any one of them may
        // be returned.
        Statement ps = ctx.prepareStatement("SELECT TOP 1 time_zone_id FROM PPS_ENUM_TIME_ZONES WHERE java_id = ? AND is_active = 1");
        ps.setString(1, timeZoneName);
        return ps.getRow();
    }

    public static Row getConnectTimeZoneNameFromTimeZoneId(Context ctx, Id timeZoneId) throws Exception
    {
        Statement ps = ctx.prepareStatement("SELECT TOP 1 java_id FROM PPS_ENUM_TIME_ZONES WHERE time_zone_id = ? AND is_active = 1");
        ps.setId(1, timeZoneId);
        return ps.getRow();
    }

}
