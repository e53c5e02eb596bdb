/*
 * Describes a PPS_ASSET_STORAGE_HISTORY row: a storage-volume-id key, a file path of up to 1024
 * characters, and an operation column whose Info.Enum maps codes for create, update and delete.
 * Rows come from a Row, an Id or the empty constructor, and validate adds no checks.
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
public class AssetStorageHistory extends Info {
	private static final Logger logger = LogManager.getLogger(AssetStorageHistory.class);

	private static final Fields fields = new Fields("PPS_ASSET_STORAGE_HISTORY");

	public static final String ID					= fields.primaryKey("storage-volume-id");
	public static final String FILE_PATH			= fields.addString("file-path", 1, 1024);
	/**
	 * Declared as a string of 1 to 32 characters, although the enum codes added for it are
	 * numbers.
	 */
	public static final String OPERATION			= fields.addString("operation", 1, 32);
	
	/**
	 * Must follow OPERATION so its key is assigned before addEnum reads it.
	 */
	public static final Enum ENUM_OPERATION			= fields.addEnum(AssetStorageHistory.OPERATION);
	
	/**
	 * Codes are char values widened to long: 'c' is 99, 'u' is 117 and 'd' is 100, so a stored
	 * code maps back through these numbers.
	 */
	public static final String OPERATION_CREATE		= ENUM_OPERATION.add((long)'c', "create");
	public static final String OPERATION_UPDATE		= ENUM_OPERATION.add((long)'u', "update");
	public static final String OPERATION_DELETE		= ENUM_OPERATION.add((long)'d', "delete");

	/**Constructor for Collection->*/
	public AssetStorageHistory() {}

	/**Constructor for Data object.*/
	public AssetStorageHistory(Row row) {
		super(row);
	}

	/**Constructor for Database access.*/
	public AssetStorageHistory(Id id) throws StatusException {
		set(ID, id);
	}

	@Override
	protected Fields getFields() {
		return fields;
	}

	@Override
	protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid {

	}
	
	
}
