/*
 * Describes a PPS_ASSET_STORAGE_STATUS row recording an asset on a storage volume: physical path,
 * file name, byte count, last-access and stored dates, a digest, and created and disabled columns.
 * Two primaryKey calls give the table a key of storage-volume-id plus asset-id, and the two-Id
 * constructor fills both.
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

/** Represents a Databases Table.
 */
public class AssetStorageStatus extends Info {
	private static final Logger logger = LogManager.getLogger(AssetStorageStatus.class);

	private static final Fields fields = new Fields("PPS_ASSET_STORAGE_STATUS");

	public static final String ID					= fields.primaryKey("storage-volume-id");
	/**
	 * A second primaryKey call; together with ID it forms the pair that identifies one asset on
	 * one volume.
	 */
	public static final String ASSET_ID				= fields.primaryKey("asset-id");
	public static final String PHYSICAL_PATH		= fields.addString("physical-path", 1, 254);
	public static final String FILE_NAME			= fields.addString("file-name", 1, 32);
	public static final String BYTES				= fields.addLong("bytes");
	public static final String DATE_LAST_ACCESS		= fields.addDate("date-last-accessed");
	public static final String DATE_STORED			= fields.addDate("date-stored");
	public static final String DATE_CREATED			= fields.addCreated();
	public static final String DISABLED				= fields.addDisabled();	
	/**
	 * Limited to 1 to 32 characters, like FILE_NAME.
	 */
	public static final String ASSET_DIGEST			= fields.addString("asset-digest", 1, 32);

	/**Constructor for Collection->*/
	public AssetStorageStatus() {}

	/**Constructor for Data object.*/
	public AssetStorageStatus(Row row) {
		super(row);
	}

	/**Constructor for Database access.*/
	public AssetStorageStatus(Id id) throws StatusException {
		set(ID, id);
	}

	/**
	 * Fills both key columns, whereas the single-Id constructor above sets only storage-volume-id.
	 */
	public AssetStorageStatus(Id storageVolumeId, Id assetId) throws StatusException {
		set(ID, storageVolumeId);
		set(ASSET_ID, assetId);
	}

	@Override
	protected Fields getFields() {
		return fields;
	}

	@Override
	protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid {
	}
	
	
}
