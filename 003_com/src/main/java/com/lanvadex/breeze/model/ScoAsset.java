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
 * Table of SCO assets
 */
public class ScoAsset extends Info
{
	private static final Logger logger = LogManager.getLogger(ScoAsset.class);
	private static final Fields fields = new Fields("PPS_SCO_ASSETS");
	/**
	 * Id of the SCO containing this asset
	 */
	public static final String SCO_ID = fields.addKey("sco-id");
	/**
	 * This asset's id
	 */
	public static final String ASSET_ID = fields.addId("asset-id");
	/**
	 * What kind of asset is this?
	 */
	public static final String TYPE = fields.addLong("asset-type");
	/**
	 * Asset version
	 */
	public static final String VERSION = fields.addLong("version");
	/**
	 * Has this asset been deleted?
	 */
	public static final String DELETED = fields.addLong("deleted");
	/**
	 * Compare the deleted column against this constant; no value for a live asset is defined here.
	 */
	public static final long ASSET_DELETED = 1;	// what "deleted" is set to for a deleted asset
	/**
	 * The base license type of the PresenterHost that 'owned' the meeting when this asset was created/updated
	 */
	public static final String BASE_LICENSE_TYPE = fields.addLong("base-license-type");
	/**
	 * Id of the elevated license associated with this asset
	 */
	public static final String ELEVATED_LICENSE_ID = fields.addLong("elevated-license-id");
	/**
	 * When the elevated license started
	 */
	public static final String ELEVATED_LICENSE_DATE_START = fields.addDate("elevated-license-date-start");
	// setup for the fields
	static
	{
		fields.fields.get(TYPE).special = 2;
		fields.fields.get(VERSION).special = 2;
		
		// This enum is keyed and valued by the same TYPE column, unlike ServiceHost, which keys
		// its enums on ID.
		ENUM_TYPE = fields.addEnum(TYPE,TYPE);
		// The read is qualified with the class name because a plain ENUM_TYPE read here, above its
		// declaration, would be an illegal forward reference; assignment by simple name, as on the
		// line above, is allowed. Stored codes run from -1 to 6, so a negative asset-type is a
		// valid input code.
		TYPE_INPUT = ScoAsset.ENUM_TYPE.add(-1,"input");
		TYPE_OUTPUT= ScoAsset.ENUM_TYPE.add(0,"output");
		TYPE_SOURCE = ScoAsset.ENUM_TYPE.add(1,"source");
		TYPE_META = ScoAsset.ENUM_TYPE.add(2,"metadata");	// saved metadata
		/*
		 * asset_type=3 is for FCS meeting conversion and asset_type=4 is for FCS annotation
		 */
		TYPE_FCS_MEETING = ScoAsset.ENUM_TYPE.add(3,"fcs-meeting");
		TYPE_ANNOTATION = ScoAsset.ENUM_TYPE.add(4,"annotation");
		TYPE_FLASH = ScoAsset.ENUM_TYPE.add(5,"flash"); // Flash file

		/*
		 * asset_type=6 is for asset like PPTV2 src which is not rendered to Flash
		*/
		TYPE_SRC = ScoAsset.ENUM_TYPE.add(6,"src");

		ENUM_BASE_LICENSE_TYPE = fields.addEnum(BASE_LICENSE_TYPE, BASE_LICENSE_TYPE);
		// Stored rows hold these numbers (10, 12, 15, 17, 20, 22, 30, 40, 45, 49, 55), so a new
		// license type needs an unused code, and an existing code must never be renumbered.
		BASE_LICENSE_TYPE_NAMED_TRAINING_STANDARD = ScoAsset.ENUM_BASE_LICENSE_TYPE.add(10,"standard-training-host");
		BASE_LICENSE_TYPE_NAMED_WEBINAR_STANDARD = ScoAsset.ENUM_BASE_LICENSE_TYPE.add(12,"standard-webinar-host");
		BASE_LICENSE_TYPE_NAMED_TRAINING_PREMIUM = ScoAsset.ENUM_BASE_LICENSE_TYPE.add(15,"premium-training-host");
		BASE_LICENSE_TYPE_NAMED_WEBINAR_PREMIUM = ScoAsset.ENUM_BASE_LICENSE_TYPE.add(17,"premium-webinar-host");
		BASE_LICENSE_TYPE_NAMED_TRAINING_ENTERPRISE = ScoAsset.ENUM_BASE_LICENSE_TYPE.add(20,"enterprise-training-host");
		BASE_LICENSE_TYPE_NAMED_WEBINAR_ENTERPRISE = ScoAsset.ENUM_BASE_LICENSE_TYPE.add(22,"enterprise-webinar-host");
		BASE_LICENSE_TYPE_CONCURRENT = ScoAsset.ENUM_BASE_LICENSE_TYPE.add(30,"concurrent-user");
		
		// The upgrade and stand-by codes share the base-license-type column and number space with
		// the host license types above.
		BASE_LICENSE_TYPE_UPGRADE_500 = ScoAsset.ENUM_BASE_LICENSE_TYPE.add(40, "500-named-host-upgrade");
		BASE_LICENSE_TYPE_UPGRADE_1000 = ScoAsset.ENUM_BASE_LICENSE_TYPE.add(45, "1000-named-host-upgrade");
		BASE_LICENSE_TYPE_UPGRADE_1500 = ScoAsset.ENUM_BASE_LICENSE_TYPE.add(49, "1500-named-host-upgrade");

		BASE_LICENSE_TYPE_STANDBY = ScoAsset.ENUM_BASE_LICENSE_TYPE.add(55,"stand-by-mode");
	}
	
	@Override
	protected Fields getFields()
	{
		return fields;
	}
	/**
	 * For reading
	 */
	public ScoAsset()
	{
	}
	/**
	 * For reading
	 * @param from
	 */
	public ScoAsset(Row from)
	{
		super(from);
	}
	
	/**
	 * @param scoId
	 * @throws StatusException
	 */
	public ScoAsset(Id scoId) throws StatusException
	{
		// set the key
		set(SCO_ID,scoId);
	}
	/**
	 * No field rules are checked for this table before saving.
	 */
	@Override
	protected void validate(Context ctx, List<StatusException> es)  throws StatusException.Invalid
	{
	}
	/**
	 * The kind of asset this is
	 */
	public static final Enum ENUM_TYPE;
	/**
	 * These blank finals are assigned in the static block above, each to the name string returned
	 * by add for its code.
	 */
	public static final String TYPE_INPUT;		// the source for the PDF transformation
	public static final String TYPE_OUTPUT;		// the destination for the PDF transformation
	public static final String TYPE_SOURCE;		// input content that was uploaded
	public static final String TYPE_META; 		//saved metadata
	/*
	 * asset_type=3(TYPE_FCS_MEETING) is for FCS meeting conversion
	 * and asset_type=4(TYPE_ANNOTATION) is for FCS annotation
	 */
	public static final String TYPE_FCS_MEETING;
	public static final String TYPE_ANNOTATION;
	public static final String TYPE_FLASH; // Asset like SWF, JPG, PNG etc
	public static final String TYPE_SRC;
	/**
	 * The base (ala Connect) license type of the PresenterHost that was 'updating' this SCO's content when this asset was added/modified.
	 */
	public static final Enum ENUM_BASE_LICENSE_TYPE;
	/**
	 * Assigned in the static block above; each holds the name that add returned for its license
	 * code.
	 */
	public static final String BASE_LICENSE_TYPE_NAMED_TRAINING_STANDARD;
	public static final String BASE_LICENSE_TYPE_NAMED_WEBINAR_STANDARD;
	public static final String BASE_LICENSE_TYPE_NAMED_TRAINING_PREMIUM;
	public static final String BASE_LICENSE_TYPE_NAMED_WEBINAR_PREMIUM;
	public static final String BASE_LICENSE_TYPE_NAMED_TRAINING_ENTERPRISE;
	public static final String BASE_LICENSE_TYPE_NAMED_WEBINAR_ENTERPRISE;
	public static final String BASE_LICENSE_TYPE_CONCURRENT;
	public static final String BASE_LICENSE_TYPE_UPGRADE_500;
	public static final String BASE_LICENSE_TYPE_UPGRADE_1000;
	public static final String BASE_LICENSE_TYPE_UPGRADE_1500;
	public static final String BASE_LICENSE_TYPE_STANDBY;


}
