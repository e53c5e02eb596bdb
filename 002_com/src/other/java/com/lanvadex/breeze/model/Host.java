/*
 * Declares the host record for the Fields set named pps_enum_data_hosts. It holds an id key, type,
 * names, RTMP sequence, license, sensitive ticket, status, zone and pool ids, connection and load
 * figures, expiry date, config flag and designated function. Three enums on F map stored codes to
 * names for type, status and designated function, and a static block then tags the NAME and TYPE
 * descriptors.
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

//Host server stores information of PPS hosts.
public class Host extends Info
{
	private static final Logger LOG = LogManager.getLogger(Host.class);
	private static final Fields F = new Fields("pps_enum_data_hosts");
	public static final String ID = F.primaryKey("host-id");
	public static final String TYPE = F.addLong("type");
	public static final String NAME = F.addString("name", 1, 60, true);
	public static final String EXTERNAL_NAME = F.addString("external-name", 0, 60, true);
	public static final String RTMP_SEQUENCE = F.addString("rtmp-sequence", 0, 512);
	public static final String LICENSE = F.addString("license", 0, 60);
	public static final String TICKET = F.addSensitiveString("ticket", 0, 30);
	public static final String STATUS = F.addChar("status");
	public static final String ZONE_ID = F.addLong("zone-id");
	public static final String POOL_ID = F.addLong("pool-id");
	public static final String CONNECTIONS = F.addLong("connections");
	public static final String LOAD_FACTOR = F.addLong("load-factor");
	public static final String DATE_EXPIRED = F.addDate("date-expired");
	public static final String CONFIG_UPDATE_REQUIRED = F.addBoolean("config-update-required");
	public static final String DESIGNATED_FUNCTION = F.addLong("designated-function");

	/**
	 * Type codes are 0, 1, 3, 4, 5 and 6; no name is registered here for code 2.
	 */
	public static final Enum ENUM_TYPE = F.addEnum(ID, TYPE);
	public static final String TYPE_STD = ENUM_TYPE.add(0L, "standard");
	public static final String TYPE_SCHEDULER = ENUM_TYPE.add(1L, "scheduler");
	public static final String TYPE_WEB = ENUM_TYPE.add(3L, "web");
	public static final String TYPE_EDGE = ENUM_TYPE.add(4L, "edge");
	public static final String TYPE_FMG = ENUM_TYPE.add(5L, "fmg");
	public static final String TYPE_TELEPHONY = ENUM_TYPE.add(6L, "telephony");

	/**
	 * Status is stored as a single char, so each enum key is that character's code, e.g. (long)
	 * 'A' is 65 for active and 'X' is 88 for failed.
	 */
	public static final Enum ENUM_STATUS = F.addEnum(ID, STATUS);
	public static final String STATUS_ACTIVE = ENUM_STATUS.add((long) 'A', "active");
	public static final String STATUS_BUSY = ENUM_STATUS.add((long) 'B', "busy");
	public static final String STATUS_FAILED = ENUM_STATUS.add((long) 'X', "failed");
	public static final String STATUS_MAINTENANCE = ENUM_STATUS.add((long) 'M', "maintenance");
	public static final String STATUS_REQUESTING = ENUM_STATUS.add((long) 'R', "requesting");
	public static final String STATUS_DELETED = ENUM_STATUS.add((long) 'D', "deleted");
	public static final String STATUS_TEST = ENUM_STATUS.add((long) 'T', "test");

	public static final Enum ENUM_DESIGNATED_FUNCTION = F.addEnum(ID, DESIGNATED_FUNCTION);
	public static final String DESIGNATED_FUNCTION_GENERIC = ENUM_DESIGNATED_FUNCTION.add(0L, "generic-nonwebinar-host");
	public static final String DESIGNATED_FUNCTION_WEBINAR = ENUM_DESIGNATED_FUNCTION.add(1L, "webinar-host");
	public static final String DESIGNATED_FUNCTION_MEETING = ENUM_DESIGNATED_FUNCTION.add(2L, "meeting-host");
	public static final String DESIGNATED_FUNCTION_CONTENT = ENUM_DESIGNATED_FUNCTION.add(3L, "content-host");

	/**
	 * Runs after every field above is registered because static initializers execute in textual
	 * order; the NAME descriptor's special marker is set to 1 and TYPE's to 2, and moved above
	 * those declarations the lookups would find no descriptor.
	 */
	static
	{
		F.fields.get(NAME).special = 1;
		F.fields.get(TYPE).special = 2;
	}

	@Override
	protected Fields getFields()
	{
		return F;
	}

	public Host()
	{
	}

	public Host(Row row)
	{
		super(row);
	}

	/**
	 * Only the host-id key is assigned, and a StatusException from set reaches the caller.
	 */
	public Host(Id id) throws StatusException
	{
		set(ID, id);
	}


	@Override
	protected void validate(Context context, List<StatusException> fault) throws StatusException.Invalid
	{
	}
}
