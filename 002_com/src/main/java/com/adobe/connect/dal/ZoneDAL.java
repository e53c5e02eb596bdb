/*
 * Reads zone rows from pps_enum_zones, either every zone or the one zone joined to a given
 * account. getAllZones opens and closes its own "AccountZones" Context, while getZoneForAccount
 * runs on a Context that the caller supplies and still owns.
 */
package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ZoneDAL {

	private static final Logger logger = LogManager.getLogger(ZoneDAL.class);
	private static final Statement ps = null;

	public static Rows getAllZones() throws Exception {
		Context ctx = null;
		Rows zones = null;
		try {
			ctx = new Context("AccountZones");
			Statement ps = ctx.prepareStatement("SELECT * FROM pps_enum_zones");
			zones = ps.getRows();
			zones.rowCount(); // need to be executed if ctx is getting closed
								// before accessing rows
		} catch (Exception e) {
			logger.error("Falied to fetch zones.", e);
			// Errors are logged and rethrown unchanged, and the finally block still tries to close
			// the context, logging any close error instead of raising it.
			throw e;
		} finally {
			try {
				ctx.close();
			} catch (Exception e) {
				logger.error("Exception thrown", e);
			}
		}

		return zones;
	}

	/**
	 * Returns the zone id, value and description of the account's zone, matched through the
	 * zone_id stored on the pps_accounts row; the context is left open.
	 */
	public static Row getZoneForAccount(Context ctx, String accountId) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT "
        									+ " z.zone_id"
        									+ ", z.zone_value"
        									+ ",  z.zone_description "
        									+ " FROM pps_enum_zones z JOIN pps_accounts a on z.zone_id=a.zone_id "
        									+ "where a.account_id = ?");
        ps.setString(1, accountId);
		return ps.getRow();
	}
	

}
