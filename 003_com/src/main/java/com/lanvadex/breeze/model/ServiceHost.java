/*
 * Describes one row of the pps_service_hosts table as named fields registered on a single static
 * Fields object that every instance shares through getFields. The field constants are set first,
 * then the static block adjusts field flags and builds the type and status enums from them, which
 * Java's top-to-bottom order of static initializers makes possible. Instances start empty, from a
 * Row, or with only the primary key set from an Id for reading.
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

/**
 * This class mirrors the PPS_SERVICE_HOSTS table
 */
public class ServiceHost extends Info
{
	private static final Logger logger = LogManager.getLogger(ServiceHost.class);
	private static final Fields fields = new Fields("pps_service_hosts");
	/**
	 * The Id constructor sets only this key, which is all it puts on a new instance.
	 */
	public static final String ID = fields.primaryKey("service-host-id");
	/**
	 * Service type
	 */
	public static final String TYPE = fields.addLong("type");

	/**
	 * The minimum of 1 here, against 0 on EXTERNAL_NAME, is what separates the required name from
	 * the optional one.
	 */
	public static final String NAME = fields.addString("name",1,60);	// string(60)
	public static final String EXTERNAL_NAME = fields.addString("external-name",0,60);	// string(60), optional 

	public static final String STATUS = fields.addChar("status");	// char(1)
	public static final String CONNECTIONS = fields.addLong("connections");
	public static final String REQUESTED_CONNECTIONS = fields.addLong("requested-connections");
	public static final String LOAD_FACTOR = fields.addLong("load-factor");
	public static final String DATE_EXPIRED = fields.addDate("date-expired");
	
	public static final String CONFIG_UPDATE_REQUIRED = fields.addBoolean("config-update-required");

	/**
	 * Service Type
	 */
	public static final Enum ENUM_TYPE;
	/**
	 * These blank finals get their values in the static block below, and Java requires each to be
	 * assigned exactly once there, so a new service type needs both a declaration here and an add
	 * call there.
	 */
	public static final String TYPE_FMG;
	public static final String TYPE_TELEPHONY;
	public static final String TYPE_FMS;
	public static final String TYPE_CLOUD_STOR;	
	public static final String TYPE_ACTS_STANDARD;
	public static final String TYPE_ACTS_WEBRTC;
	
	public static final Enum ENUM_STATUS;
	
	public static final String STATUS_ACTIVE; 
	public static final String STATUS_BUSY; 
	public static final String STATUS_FAILED; 
	public static final String STATUS_MAINTENANCE; 
	public static final String STATUS_DELETED;
	
	static
	{
		fields.fields.get(NAME).special = 1;	// an "alt" key
		fields.fields.get(TYPE).special = 2;

		// Type codes start at 5; each add pairs a stored number with a name, and its String result
		// is kept in the matching constant.
		ENUM_TYPE = fields.addEnum(ID,TYPE);
		TYPE_FMG = ENUM_TYPE.add(5,"fmg");
		TYPE_TELEPHONY = ENUM_TYPE.add(6,"telephony");
		TYPE_FMS = ENUM_TYPE.add(7,"fms");
		TYPE_CLOUD_STOR = ENUM_TYPE.add(8,"cloud-stor");
		TYPE_ACTS_STANDARD = ENUM_TYPE.add(9,"acts-standard");
		TYPE_ACTS_WEBRTC = ENUM_TYPE.add(10,"acts-webrtc");

		// Status codes are single characters, matching the char(1) STATUS column.
		ENUM_STATUS = fields.addEnum(ID,STATUS);

		STATUS_ACTIVE = ENUM_STATUS.add('A',"active");
		STATUS_BUSY = ENUM_STATUS.add('B',"busy");
		STATUS_FAILED = ENUM_STATUS.add('X',"failed");
		STATUS_MAINTENANCE = ENUM_STATUS.add('M',"maintenance");
		STATUS_DELETED = ENUM_STATUS.add('D',"deleted");
	}
	
	@Override
	protected Fields getFields()
	{
		return fields;
	}

	public ServiceHost()
	{
	}

	/**
	 * For reading
	 * @param from
	 */
	public ServiceHost(Row from)
	{
		super(from);
	}
	
	/**
	 * @param id - the ID of the ServiceHost row (TO READ IT)
	 * @throws StatusException if the ID field cannot be set
	 */
	public ServiceHost(Id id) throws StatusException
	{
		// set the key
		set(ID,id);
	}
	/**
	 * The body is empty, so this class adds no checks of its own.
	 */
	@Override
	protected void validate(Context ctx, List<StatusException> es)  throws StatusException.Invalid
	{
	}
}
