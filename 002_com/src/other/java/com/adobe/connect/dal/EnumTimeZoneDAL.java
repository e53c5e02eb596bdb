/*
 * Maintains the time-zone enumeration table. getMaxTimeZoneId reads the highest id in use, and
 * insertTimezones adds a batch of Java zone ids in one multi-row INSERT, numbering them upward
 * from a given id. Passing getMaxTimeZoneId's result as nextTimeZoneId gives the new rows ids just
 * above the current maximum.
 */
package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Statement;

import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EnumTimeZoneDAL {
	
	final static private Logger logger = LogManager.getLogger(com.adobe.connect.dal.EnumTimeZoneDAL.class);
	
	public static Long getMaxTimeZoneId(Context context) throws Exception {
		
		Statement ps = context.prepareStatement("SELECT MAX(time_zone_id) AS max_time_zone_id FROM pps_enum_time_zones");
		return ps.getRow().getLong("max-time-zone-id");
	}
	
	public static void insertTimezones(Context context, List<String> zoneList, Long nextTimeZoneId, Long localeId, String langName) throws Exception {
		final StringBuilder sbCmdPrefix = new StringBuilder("INSERT INTO pps_enum_time_zones");
		sbCmdPrefix.append("(time_zone_id, java_id, name, lang_id, is_active) ");
		sbCmdPrefix.append("VALUES ");
		final StringBuilder sbCmd = new StringBuilder();
		for (Iterator<String> zoneId=zoneList.iterator(); zoneId.hasNext(); ) 
		{
			// Incremented before use, so with nextTimeZoneId 40 and two zones the rows get ids 41
			// and 42. The caller's Long is not changed.
			nextTimeZoneId++;
			String javaId = zoneId.next();
			// ZoneId.of throws for an unknown id, which aborts the whole batch before anything is
			// inserted.
			ZoneId zone = ZoneId.of(javaId);
			String name = zone.getDisplayName(TextStyle.FULL, new Locale(langName));
			// escape single quotes for the SQL literal
			if(name.contains("'"))
				name = name.replace("'", "''");
			// Each row is written with is_active 0. The N prefix keeps the localized name as a
			// Unicode literal.
			sbCmd.append(String.format("(%s, '%s', N'%s', %s, %s)",nextTimeZoneId,javaId,name,localeId ,Integer.valueOf(0)));
			if (zoneId.hasNext())
			{
				sbCmd.append(",");
			}
		}
		// An empty zone list leaves sbCmd empty, so no statement is run.
		if (!StringUtils.isBlank(sbCmd.toString()))
		{
			Statement psInsertBulk = context.prepareStatement(sbCmdPrefix.toString() + sbCmd.toString());
			psInsertBulk.executeUpdates();
		}
	}
}
