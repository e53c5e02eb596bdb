/*
 * Describes a host row in pps_enum_data_hosts. It holds name and external name, type, status,
 * zone, pool, connection count, load factor, expiry date, a sensitive ticket, and flags for config
 * updates and designated function. The static block marks the name and type entries. Three
 * Info.Enum tables, each registered with host-id, map numeric or character codes for type, status
 * and designated function to names. getFields returns the one shared descriptor used by every
 * instance.
 */
package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Represents a Settings Table.
 */
public class Host extends Info {
	private static final Logger logger = LogManager.getLogger(Host.class);
	
	private static final Fields fields = new Fields("pps_enum_data_hosts");

	public static final String ID			=	fields.primaryKey("host-id");
	public static final String TYPE			=	fields.addLong("type");
	/**
	 * The trailing true is an extra argument to addString, which only NAME and EXTERNAL_NAME
	 * receive.
	 */
	public static final String NAME			=	fields.addString("name", 1, 60, true);
	public static final String EXTERNAL_NAME=	fields.addString("external-name", 0, 60, true);
	public static final String RTMP_SEQUENCE=	fields.addString("rtmp-sequence", 0, 512);
	public static final String LICENSE		=	fields.addString("license", 0, 60);
	/**
	 * Registered through addSensitiveString rather than addString, with a limit of 30 characters.
	 */
	public static final String TICKET		=	fields.addSensitiveString("ticket", 0, 30);
	public static final String STATUS		=	fields.addChar("status");
	public static final String ZONE_ID		=	fields.addId("zone-id");
	public static final String POOL_ID		=	fields.addLong("pool-id");
	public static final String CONNECTIONS	=	fields.addLong("connections");
	public static final String LOAD_FACTOR	=	fields.addLong("load-factor");
	public static final String DATE_EXPIRED	=	fields.addDate("date-expired");
	public static final String CONFIG_UPDATE_REQUIRED
											=	fields.addBoolean("config-update-required");
	public static final String DESIGNATED_FUNCTION
											=	fields.addLong("designated-function");
	
	static {
		// Flag the name and type fields for special handling.
		fields.fields.get(NAME).special = 1;
		// Must stay below the NAME and TYPE declarations, since static initializers run in order
		// and the map lookups use their keys. NAME gets flag 1 and TYPE gets flag 2.
		fields.fields.get(TYPE).special = 2;
	}
	
	/**
	 * Unlike the single-argument addEnum in the other model classes, this form also passes
	 * Host.ID. Type codes skip 2: they are 0, 1, 3, 4, 5 and 6.
	 */
	public static final Enum ENUM_TYPE		= fields.addEnum(Host.ID, Host.TYPE);

	public static final String TYPE_STD			= ENUM_TYPE.add(0, "standard");
	public static final String TYPE_SCHEDULER	= ENUM_TYPE.add(1, "scheduler");
	public static final String TYPE_WEB			= ENUM_TYPE.add(3, "web");
	public static final String TYPE_EDGE		= ENUM_TYPE.add(4, "edge");
	public static final String TYPE_FMG			= ENUM_TYPE.add(5, "fmg");
	public static final String TYPE_TELEPHONY   = ENUM_TYPE.add(6, "telephony");
	
	/**
	 * STATUS is declared with addChar, while its codes are added as longs.
	 */
	public static final Enum ENUM_STATUS	= fields.addEnum(Host.ID, Host.STATUS);
	
	/**
	 * Codes are char values widened to long, so 'A' is stored as 65, 'B' as 66, 'X' as 88, 'M' as
	 * 77, 'R' as 82, 'D' as 68 and 'T' as 84.
	 */
	public static final String STATUS_ACTIVE		= ENUM_STATUS.add((long)'A', "active");
	public static final String STATUS_BUSY			= ENUM_STATUS.add((long)'B', "busy");
	public static final String STATUS_FAILED		= ENUM_STATUS.add((long)'X', "failed");
	public static final String STATUS_MAINTENANCE	= ENUM_STATUS.add((long)'M', "maintenance");
	public static final String STATUS_REQUESTING	= ENUM_STATUS.add((long)'R', "requesting");
	public static final String STATUS_DELETED		= ENUM_STATUS.add((long)'D', "deleted");
	public static final String STATUS_TEST			= ENUM_STATUS.add((long)'T', "test");
	
	public static final Enum ENUM_DESIGNATED_FUNCTION	= fields.addEnum(Host.ID, Host.DESIGNATED_FUNCTION);

	/**
	 * Designated-function codes run 0 to 3 with no gaps.
	 */
	public static final String DESIGNATED_FUNCTION_GENERIC	= ENUM_DESIGNATED_FUNCTION.add(0, "generic-nonwebinar-host");
	public static final String DESIGNATED_FUNCTION_WEBINAR	= ENUM_DESIGNATED_FUNCTION.add(1, "webinar-host");
	public static final String DESIGNATED_FUNCTION_MEETING	= ENUM_DESIGNATED_FUNCTION.add(2, "meeting-host");
	public static final String DESIGNATED_FUNCTION_CONTENT	= ENUM_DESIGNATED_FUNCTION.add(3, "content-host");
	
	@Override
	protected Fields getFields() {
		return fields;
	}

	/** Constructor for Collection->Info classes */
	public Host() {}

	/** Constructor for Data object. */
	public Host(Row row) {
		// Hands the row to Info without setting any key.
		super(row);
	}
	
	/** Constructor for database access. */
	public Host(Id id) throws StatusException {
		set(ID, id);
	}

	@Override
	protected void validate(Context ctx, List<StatusException> es)
			throws StatusException.Invalid {

	}
}
