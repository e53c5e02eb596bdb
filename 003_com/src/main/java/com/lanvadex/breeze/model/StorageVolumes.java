/*
 * Maps the PPS_STORAGE_VOLUMES table and also acts as an enum table whose rows drive storage
 * setup. getAllEnumRows runs the select that getSelectAllEnumRows builds, and processEnumData then
 * takes one of three paths: tracked volumes checked by the tracking backup manager and sorted by
 * vol-order, a configured shared path checked by the legacy backup manager, or neither. Each path
 * ends by passing a full-deploy flag to BackupManagerFactory, and the last two also clear
 * ConfigProperty.trackSharedStorageVolumes, static state other code shares.
 */
package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.content.BackupManagerFactory;
import com.lanvadex.airspeed.main.ConfigProperty;

import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StorageVolumes extends Info
{
	private static final Logger logger = LogManager.getLogger(StorageVolumes.class);
	private static final Fields fields = new Fields("PPS_STORAGE_VOLUMES");
	public static final String ID = fields.primaryKey("storage-volume-id");
	public static final String NAME = fields.addString("name",1,128);
	public static final String URL = fields.addString("url",1,1024);
	public static final String REGION = fields.addString("region",1,32);
	public static final String PREFIX = fields.addString("prefix",1,128);
	public static final String FULL_URL = fields.addString("full-url",1,1280);	 /* this is volume url + volume prefix */
	public static final String VOL_ORDER = fields.addLong("vol-order");
	//DATA Volume type
	public static final String VOL_TYPE = fields.addString("vol-type",1, 32);
	public static final String VOL_STATUS = fields.addString("vol-status",1, 32);
	public static final String TOTAL_BYTES = fields.addLong("total-bytes");
	public static final String DISABLED = fields.addDisabled();
	/**
	 * Record creation date
	 */
	public static final String DATE_CREATED = fields.addCreated();

	static
	{
		// full url is a virtual field
		fields.fields.get(FULL_URL).special = 7;
	}

	@Override
	protected Fields getFields()
	{
		return fields;
	}

	/**
	 * For reading
	 */
	public StorageVolumes()
	{
	}

	public StorageVolumes(boolean enumTable)
	{
		super(enumTable);
	}

	/**
	 * For reading
	 * @param from
	 */
	public StorageVolumes(Row from)
	{
		super(from);
	}

	@Override
	protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
	{
	}

	@Override
	public String getSelectAllEnumRows() throws Exception
	{
		// Delegates to the base form with VOL_ORDER and 1; getAllEnumRows prepares whatever SQL
		// comes back.
		return super.getSelectAllEnumRows(VOL_ORDER, 1);
	}

	@Override
	public Rows getAllEnumRows(Context ctx) throws Exception
	{
		Statement ps = ctx.prepareStatement(getSelectAllEnumRows());
		Rows rows = ps.getRows();
		// The count is logged before processEnumData decides which path to take.
		logger.info("Storage Volumes Rows Count:" + rows.rowCount());
		return rows;
	}

	@Override
	public Rows processEnumData(Rows rows) throws Exception
	{
		// Stays null unless the tracked branch runs, so the caller gets null on both other paths,
		// even when rows were found but tracking is off.
		Rows validatedRows = null;
		// The tracked branch never changes this, so that path always reports false.
		boolean fullDeploy = false;

		// Both tests must pass: with zero rows or tracking off, the shared-path check below
		// decides instead.
		if(rows.rowCount() > 0 && ConfigProperty.trackSharedStorageVolumes)
		{
			logger.info("Storage Volumes Initialization Starting in TBM");
			validatedRows = BackupManagerFactory.getTrackingBackupManager().validateOrInit(rows);
			validatedRows = validatedRows.sort(comparatorByVolOrder());
		}
		else if(StringUtils.isNotEmpty(ConfigProperty.sharedPath))
		{
			logger.info("Storage Volumes Initialization Starting from Config using LBM");
			// Tracking is turned off in shared config whenever the tracked branch is skipped,
			// including when rows exist but the flag was already false.
			ConfigProperty.trackSharedStorageVolumes = false;
			// The flag is the negation of the legacy result: validateOrInit returning true gives
			// fullDeploy false, and false gives true.
			fullDeploy = !BackupManagerFactory.getLegacyBackupManager().validateOrInit(ConfigProperty.sharedPath);
			logger.info("Storage Volumes Initialization done using LBM, fullDeploy: " + fullDeploy);
		}
		else
		{
			// No tracked rows and an empty or null sharedPath leave nothing to check, so a full
			// deploy is set.
			ConfigProperty.trackSharedStorageVolumes = false;
			fullDeploy = true;
			logger.info("No Storage Volumes Metadata found, fullDeploy: " + fullDeploy);
		}
		
		// Every branch reaches this call, so the factory's flag is set once per call of
		// processEnumData.
		BackupManagerFactory.setFullDeploy(fullDeploy);

		return validatedRows;
	}

	public static Comparator<Row> comparatorByVolOrder()
	{
		Comparator<Row> volOrderComparator = new Comparator<Row>()
		{
			@Override
			public int compare(Row row1, Row row2)
			{
				int comparisonResult = 0;

				try
				{
					// Order values are read as strings and parsed; a null or non-numeric value
					// throws and lands in the catch.
					int row1Order = Integer.parseInt(row1.getString(StorageVolumes.VOL_ORDER));
					int row2Order = Integer.parseInt(row2.getString(StorageVolumes.VOL_ORDER));

					// For orders 3 and 1 this gives 2, so the row with order 1 sorts first.
					comparisonResult = row1Order - row2Order;
				}
				catch(Exception ex)
				{
					// On a parse failure the two rows are logged and treated as equal, leaving
					// their relative order to the sort.
					logger.error(ex);
				}

				return comparisonResult;
			}
		};

		return volOrderComparator;
	}

	/**
	 * Blank finals assigned in the second static block, which runs after the field constants it
	 * reads are set.
	 */
	public static final Enum ENUM_STATUS;
	public static final String STATUS_READWRITEDELETE;
	public static final String STATUS_READDELETE;
	public static final String STATUS_READONLY;
	public static final String STATUS_DRAIN;
	public static final String STATUS_POPULATE;

	public static final Enum ENUM_TYPE;
	public static final String TYPE_S3;
	public static final String TYPE_FSX;
	public static final String TYPE_GW;
	public static final String TYPE_NAS;

	static
	{
		ENUM_STATUS = fields.addEnum(VOL_STATUS);
		// Status codes are single letters, though the column allows up to 32 characters.
		STATUS_READWRITEDELETE = ENUM_STATUS.add('W', "read-write-delete");
		STATUS_READDELETE = ENUM_STATUS.add('R', "read-delete");
		STATUS_READONLY = ENUM_STATUS.add('O', "read-only");
		STATUS_DRAIN = ENUM_STATUS.add('D', "drain");
		STATUS_POPULATE = ENUM_STATUS.add('P', "populate");

		ENUM_TYPE = fields.addEnum(VOL_TYPE);
		TYPE_S3 = ENUM_TYPE.add('S', "S3");
		TYPE_FSX = ENUM_TYPE.add('F', "AWS FSX");
		TYPE_GW = ENUM_TYPE.add('G', "AWS File Gateway");
		TYPE_NAS = ENUM_TYPE.add('N', "On-prem storage");
	}
}
