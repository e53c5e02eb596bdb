/*
 * Tracks training license activity rows and their link to user sessions. Licenses count as stale
 * when their session has been disabled or when they started longer ago than the configured
 * interval in milliseconds. Assigned licenses that are stale can be counted per account and then
 * switched to released. Reserved licenses that are stale are deleted in batches. Each status is
 * passed to SQL as a single character made from the status type's enum value.
 */
package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.db.DBUtilityQueries;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.ChunkedExecutor;
import com.lanvadex.breeze.model.TrainingLicenseActivity;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TrainingLicenseActivityDAL {
	private static final Logger logger = LogManager.getLogger(TrainingLicenseActivity.class);
	
	/**
	 * Returns the newest activity for the transcript in the given status, since rows are ordered
	 * by start date descending and only the top one is kept.
	 */
	public static Row getTraningLicense(Context ctx, Id transcriptId, String status) throws Exception {
		Statement ps = ctx.prepareStatement("SELECT TOP 1 * FROM pps_training_license_activity WHERE transcript_id = ? AND status = ? ORDER BY start_date desc");
		ps.setId(1, transcriptId);
		ps.setString(2, Character.toString((char)(int)TrainingLicenseActivity.STATUS_TYPE.getEnumValue(status)));
		return ps.getRow();
	}

	public static Rows getTraningLicensesCountForRelease(Context ctx) throws Exception {
		// Uses the same stale filter as the release update, so the per-account counts describe the
		// rows that update would close.
		Statement ps = ctx.prepareStatement("SELECT tla.ACCOUNT_ID, COUNT(tla.ID) as number_for_close "
				+ "FROM pps_training_license_activity tla "
				+ "JOIN PPS_USER_SESSIONS us ON tla.SESSION_ID = us.SESSION_ID "
				+ "WHERE tla.STATUS = ? "
				+ "AND  (us.DISABLED < GETUTCDATE() OR DATEADD(MILLISECOND, ?, tla.START_DATE) < GETUTCDATE()) "
				+ "GROUP BY tla.ACCOUNT_ID "
				);
		ps.setString(1, Character.toString((char)(int)TrainingLicenseActivity.STATUS_TYPE.getEnumValue(TrainingLicenseActivity.STATUS_ASSIGNED)));
		ps.setLong(2, ConfigProperty.concurrentTrainingCountInterval);
		return ps.getRows();		
	}
	
	/**
	 * Sets released licenses' end date to the current UTC time and returns the number of updated
	 * rows.
	 */
	public static int updateTraningLicensesForRelease(Context ctx) throws Exception {
		Statement ps = ctx.prepareStatement("UPDATE la "
				+ "SET la.STATUS = ?, la.END_DATE = GETUTCDATE() "
				+ "FROM PPS_TRAINING_LICENSE_ACTIVITY la "
				+ "JOIN PPS_USER_SESSIONS s ON la.SESSION_ID = s.SESSION_ID "
				+ "WHERE la.STATUS = ? "
				+ "AND (s.DISABLED < GETUTCDATE() OR DATEADD(MILLISECOND, ?, la.START_DATE) < GETUTCDATE())"
				);
		ps.setString(1, Character.toString((char)(int)TrainingLicenseActivity.STATUS_TYPE.getEnumValue(TrainingLicenseActivity.STATUS_RELEASED)));
		ps.setString(2, Character.toString((char)(int)TrainingLicenseActivity.STATUS_TYPE.getEnumValue(TrainingLicenseActivity.STATUS_ASSIGNED)));
		ps.setLong(3, ConfigProperty.concurrentTrainingCountInterval);
		return ps.executeUpdates();				
	}
	
	public static void cleanUpTrainingLicenses(Context ctx) throws Exception {

		// The batch size from configuration is concatenated into the query text, so at most that
		// many reserved ids are read per call, using NOLOCK reads on both tables.
		Statement ps = ctx.prepareStatement("SELECT TOP " + ConfigProperty.concurrentTrainingCleanupBatchSize + " tla.ID "
				+ "FROM PPS_TRAINING_LICENSE_ACTIVITY tla "
				+ "WITH(NOLOCK) JOIN PPS_USER_SESSIONS us WITH(NOLOCK) ON tla.SESSION_ID = us.SESSION_ID "
				+ "WHERE tla.STATUS = ? "
				+ "AND (us.DISABLED < GETUTCDATE() OR DATEADD(MILLISECOND, ?, tla.START_DATE) < GETUTCDATE())"
				);
		
		ps.setString(1, Character.toString((char)(int)TrainingLicenseActivity.STATUS_TYPE.getEnumValue(TrainingLicenseActivity.STATUS_RESERVED)));
		ps.setLong(2, ConfigProperty.concurrentTrainingCountInterval);
		Rows reservedLicensesRows = ps.getRows();

		// deletes the reserved licenses in chunks of 1000 ids
		new ChunkedExecutor<Row>(reservedLicensesRows.iterator(), 1000) {
			@Override
			public boolean execute(List<Row> chunk) throws Exception {
					
				boolean continueExecute = true;
				int deleteCount = 0;	
				try{		
					chunk.iterator();
					String csvtTrainingLicenseActivityIds = DBUtilityQueries.columnToCsvString(chunk, "id");
					// The chunk's id column is joined into a comma-separated IN list, so each
					// delete statement covers at most 1000 rows.
					Statement ps = ctx.prepareStatement("DELETE FROM PPS_TRAINING_LICENSE_ACTIVITY WHERE ID IN (" + csvtTrainingLicenseActivityIds + ")");
					deleteCount = ps.executeUpdates();	
					
					logger.info(String.format("Training licenses deleted %d",deleteCount));
				}
				catch(Exception ex){						
					logger.warn(ex.getMessage(),ex);
					continueExecute = false;
				}						
				return continueExecute;
			}
		};
	}
}
