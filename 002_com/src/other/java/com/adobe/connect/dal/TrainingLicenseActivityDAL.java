/*
 * Reads and changes rows of pps_training_license_activity, using a character code derived from a
 * status name. An assigned or reserved license expires when its user session was disabled before
 * now, or when its start_date plus ConfigProperty.concurrentTrainingCountInterval milliseconds is
 * already past in UTC. The three release and cleanup methods all use this condition. Every method
 * runs on a Context that the caller supplies.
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
     * The status name is turned into its enum value, cast to a char and bound as a one-character
     * string. TOP 1 with start_date descending picks the newest matching activity for the
     * transcript.
     */
    public static Row getTraningLicense(Context ctx, Id transcriptId, String status) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT TOP 1 * FROM pps_training_license_activity WHERE transcript_id = ? AND status = ? ORDER BY start_date desc");
        ps.setId(1, transcriptId);
        ps.setString(2, Character.toString((char) (int) TrainingLicenseActivity.STATUS_TYPE.getEnumValue(status)));
        return ps.getRow();
    }

    /**
     * Counts, per account, the assigned licenses that updateTraningLicensesForRelease would
     * release. It must run before that update, since released rows no longer carry the assigned
     * status.
     */
    public static Rows getTraningLicensesCountForRelease(Context ctx) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT tla.ACCOUNT_ID, COUNT(tla.ID) as number_for_close FROM pps_training_license_activity tla JOIN PPS_USER_SESSIONS us ON tla.SESSION_ID = us.SESSION_ID WHERE tla.STATUS = ? AND "
        										+ " (us.DISABLED < GETUTCDATE() OR DATEADD(MILLISECOND, ?, tla.START_DATE) < GETUTCDATE()) "
        										+ "GROUP BY tla.ACCOUNT_ID ");
        ps.setString(1, Character.toString((char) (int) TrainingLicenseActivity.STATUS_TYPE.getEnumValue(TrainingLicenseActivity.STATUS_ASSIGNED)) );
        // The interval is added in milliseconds by DATEADD. With an interval of 3600000 and a
        // start_date of 10:00, a row qualifies once UTC time passes 11:00, even if its session is
        // still enabled.
        ps.setLong(2, ConfigProperty.concurrentTrainingCountInterval);
        return ps.getRows();
    }

    /**
     * Marks each expired assigned license as released and stamps END_DATE with the current UTC
     * time, then returns the count that executeUpdates reports.
     */
    public static int updateTraningLicensesForRelease(Context ctx) throws Exception {
        Statement ps = ctx.prepareStatement("UPDATE la SET la.STATUS = ?, la.END_DATE = GETUTCDATE() "
        										+ "FROM PPS_TRAINING_LICENSE_ACTIVITY la "
        										+ "JOIN PPS_USER_SESSIONS s ON la.SESSION_ID = s.SESSION_ID "
        										+ "WHERE la.STATUS = ? AND (s.DISABLED < GETUTCDATE() OR DATEADD(MILLISECOND, ?, la.START_DATE) < GETUTCDATE())");
        ps.setString(1, Character.toString((char) (int) TrainingLicenseActivity.STATUS_TYPE.getEnumValue(TrainingLicenseActivity.STATUS_RELEASED)) );
        ps.setString(2, Character.toString((char) (int) TrainingLicenseActivity.STATUS_TYPE.getEnumValue(TrainingLicenseActivity.STATUS_ASSIGNED)) );
        ps.setLong(3, ConfigProperty.concurrentTrainingCountInterval );
        return ps.executeUpdates();
    }

    public static void cleanUpReservedTraingingLicenses(final Context ctx) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT tla.ID "
										+ "FROM PPS_TRAINING_LICENSE_ACTIVITY tla WITH(NOLOCK) "
										+ "JOIN PPS_USER_SESSIONS us WITH(NOLOCK) ON tla.SESSION_ID = us.SESSION_ID "
										+ "WHERE tla.STATUS = ? "
										+ "AND (us.DISABLED < GETUTCDATE() OR DATEADD(MILLISECOND, ?, tla.START_DATE) < GETUTCDATE()) " );
        ps.setString(1, Character.toString((char) (int) TrainingLicenseActivity.STATUS_TYPE.getEnumValue(TrainingLicenseActivity.STATUS_RESERVED)) );
        ps.setLong(2, ConfigProperty.concurrentTrainingCountInterval );
        // The reserved ids are read with NOLOCK hints, then passed to ChunkedExecutor with a chunk
        // size of 1000. Each chunk is deleted by the execute method below.
        Rows reservedLicensesRows = ps.getRows();
        
        new ChunkedExecutor<Row>(reservedLicensesRows.iterator(), 1000) {
        	@Override
            public boolean execute(List<Row> chunk) throws Exception {
				boolean continueExecute = true;
				int deleteCount = 0;
				try {
					chunk.iterator();
					// Collect csv string of training license activity ids for query
					String csvtTrainingLicenseActivityIds = DBUtilityQueries.columnToCsvString(chunk, "id");

					// Delete the reserved licenses of this chunk and get the number of rows deleted
					Statement ps = ctx.prepareStatement("DELETE FROM PPS_TRAINING_LICENSE_ACTIVITY WHERE ID IN (" + csvtTrainingLicenseActivityIds + ")");
					deleteCount = ps.executeUpdates();
					logger.info(String.format("Reserved training licenses deleted %d", deleteCount));
				} catch (Exception ex) {
					logger.warn(ex.getMessage(), ex);
					// Any failure on a chunk is logged as a warning and not rethrown. Instead,
					// false is returned for that chunk rather than true.
					continueExecute = false;
				}
				return continueExecute;
			}
        };
    }
    
}
