/*
 * Reads and writes recording conversion jobs and lists recordings together with their job state,
 * using SQL Server SQL (TOP, GETUTCDATE, CROSS APPLY) run through a Context. A job enters the
 * queue through scheduleRecordingJob and is claimed by an encoder node through getNextQueuedJob,
 * which marks the oldest eligible row pending for that host; updateRecordingJobStatus then records
 * its progress. Failures are stored with createJobEncoderErrorRecord and updateJobRetryValues,
 * whose DATE_RETRY makes a job claimable again, while cancelRecordingJob disables all jobs of a
 * sco. The query methods bind positional parameters in exactly the order their placeholders
 * appear, and several also pass a Filter to prepareStatement.
 */
package com.adobe.connect.dal;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.db.DB;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.db.DBUtilityQueries;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.EncoderJobErrorRecord;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Permission;
import com.lanvadex.breeze.model.RecordingConversionJob;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every method is static and works only through the Context or Statement it is given; the logger
 * is the only field.
 */
public class RecordingJobDAL {
	
	public static Logger logger = LogManager.getLogger(RecordingJobDAL.class);
	
	/**
	 * Get the next queued job, or a pending / downloading job that has stalled or is due for retry,
	 * and mark it as pending for the calling encoder service node
	 * @param recServiceHostName
	 * @param recServiceIpAddress
	 * @param maxConvertingHours Any converting job older than these number of hours will be eligible for conversion, we will not
	 * wait for its current encoder service to finish it
	 * @throws Exception
	 */
    public static Row getNextQueuedJob(Context ctx, String recServiceHostName, String recServiceIpAddress, Long maxConvertingHours) throws Exception {
		// A row qualifies when it is queued (Q), or in status P or D and either untouched for at
		// least maxConvertingHours by DATEDIFF(hour), which counts hour boundaries crossed, or
		// past its DATE_RETRY. With 6, a P job modified seven hour boundaries ago is reclaimed.
		// Queued rows must also pass two caps read from PPS_CONFIG: the account's enabled P/D jobs
		// below config-rs-queue-account-max and all P/D jobs below config-rs-queue-cluster-max.
		// With an account max of 2 and two active jobs, that account's queued rows are skipped;
		// P/D rows bypass both caps. The oldest DATE_CREATED wins.
		String sql = "SELECT TOP 1 J.JOB_ID,J.SCO_ID,J.SOURCE_SCO_ID,J.DATE_CREATED, J.DATE_MODIFIED, S.ACCOUNT_ID, "
					+ "J.JOB_STATUS, S.NAME, J.ENCODER_SERVICE_JOB_ID, J.ENCODER_SERVICE_JOB_PARAMS, J.ENCODER_SERVICE_JOB_STATUS, "
					+ "J.ENCODER_SERVICE_JOB_PROGRESS, S.URL_PATH,J.REC_SERVICE_HOST_NAME, J.REC_SERVICE_IP_ADDRESS "
					+ "FROM "
					+ "PPS_RECORDING_CONVERSION_JOBS J, "
					+ "PPS_SCOS S "
					+ "WHERE "
					+ "S.SCO_ID = J.SCO_ID AND "
					+ "S.DISABLED IS NULL AND "
					+ "J.DISABLED IS NULL AND "
					+ "(J.JOB_STATUS = 'Q' OR "
					+ "(J.JOB_STATUS IN ('P', 'D') AND DATEDIFF(hour, J.DATE_MODIFIED, GETUTCDATE()) >= ?) OR "
					+ "(J.JOB_STATUS IN ('P', 'D') AND J.DATE_RETRY IS NOT NULL AND J.DATE_RETRY < GETUTCDATE()) "
					+ ") AND "
					+ "(J.JOB_STATUS IN ('P', 'D') OR "
					+ "("
					+ "((SELECT COUNT(*) FROM PPS_RECORDING_CONVERSION_JOBS J1, PPS_SCOS S1 WHERE S1.SCO_ID = J1.SCO_ID AND S1.DISABLED IS NULL AND J1.ACCOUNT_ID = S.ACCOUNT_ID AND J1.JOB_STATUS IN ('P', 'D') AND J1.DISABLED IS NULL) < (SELECT CONVERT(INT, VALUE) FROM PPS_CONFIG WHERE name='config-rs-queue-account-max' AND section = 'rec-services')) AND "
					+ "((SELECT COUNT(*) FROM PPS_RECORDING_CONVERSION_JOBS J1, PPS_SCOS S1 WHERE S1.SCO_ID = J1.SCO_ID AND S1.DISABLED IS NULL AND J1.JOB_STATUS IN ('P', 'D') AND J1.DISABLED IS NULL) < (SELECT CONVERT(INT, VALUE) FROM PPS_CONFIG WHERE name='config-rs-queue-cluster-max' AND section = 'rec-services')) "
					+ ")) "
					+ "ORDER BY J.DATE_CREATED ASC";
		Statement ps = ctx.prepareStatement(sql);
		ps.setLong(1, maxConvertingHours);
		// TOP 1 yields at most one row; nothing in this method handles the case of no eligible
		// job, so whatever getRow does on an empty result reaches the caller before any update is
		// made.
		Row nextJob = ps.getRow();
		
		// Flag this job as pending
		RecordingConversionJob updateJob = new RecordingConversionJob();
		// The update record starts from the job id and carries only the columns set below;
		// DATE_RETRY is cleared so a claimed retry no longer matches the retry branch of the
		// query.
		updateJob.set(RecordingConversionJob.JOB_ID, nextJob.getId(RecordingConversionJob.JOB_ID));
		updateJob.set(RecordingConversionJob.JOB_STATUS, RecordingConversionJob.STATUS_PENDING);
		// Host name and address record which encoder node now holds the job.
		updateJob.set(RecordingConversionJob.REC_SERVICE_HOST_NAME, recServiceHostName);
		updateJob.set(RecordingConversionJob.REC_SERVICE_IP_ADDRESS, recServiceIpAddress);
		updateJob.setNull(RecordingConversionJob.DATE_RETRY);
		// If job is pending, make sure it can be picked up again by a different encoder for handling
		if(nextJob.getString(RecordingConversionJob.JOB_STATUS).equals(RecordingConversionJob.STATUS_PENDING) || 
				nextJob.getString(RecordingConversionJob.JOB_STATUS).equals(RecordingConversionJob.STATUS_DOWNLOADING)) {
			// Clearing the encoder job id, encoder status and both error fields discards what the
			// previous node left, so the new holder starts with no encoder state.
			updateJob.setNull(RecordingConversionJob.ENCODER_SERVICE_ERROR_CODE);
			updateJob.setNull(RecordingConversionJob.ENCODER_SERVICE_ERROR_MESSAGE);
			updateJob.setNull(RecordingConversionJob.ENCODER_SERVICE_JOB_ID);
			updateJob.setNull(RecordingConversionJob.ENCODER_SERVICE_JOB_STATUS);
			updateJob.set(RecordingConversionJob.JOB_STATUS, RecordingConversionJob.STATUS_PENDING);
		}
		// The claim is written before the re-read below, so the returned row shows the new status
		// and host.
		ctx.update(updateJob);
		
		// Fetch the entire row to get updated date-modified value
        return ctx.fetch(new RecordingConversionJob(nextJob.getId(RecordingConversionJob.JOB_ID)));
    }
	
	/**
	 * List jobs on all cluster for mp4 encoding
	 * 
	 * @param ctx
	 * @param filter
	 * @return
	 * @throws Exception
	 */
	public static Rows getMp4EncoderClusterQueue(Context ctx, Filter filter) throws Exception {
        // Cluster-wide view with no account restriction: only enabled jobs in status P that
        // already have an encoder-service job id. Joining PPS_ACLS on the job's SCO_ID gives the
        // owner, from which the owner's name and EMAIL (ACL field 1 of the owner) are looked up.
        // SOURCE_RECORDING_DURATION is the DATEDIFF in milliseconds between the sco's begin and
        // end, so a 30-minute span gives 1800000.
        String sql = "SELECT J.JOB_ID, " +															// 0
                "J.SCO_ID, " +																	// 1
                "J.ACCOUNT_ID, " +																// 2
                "A.OWNER_PRINCIPAL_ID, " +														// 3
                "J.JOB_STATUS, " +																// 4
                "(SELECT TOP 1 NAME FROM PPS_PRINCIPALS WHERE PRINCIPAL_ID= A.OWNER_PRINCIPAL_ID) AS USER_NAME, " +	// 5
                "(SELECT VALUE FROM PPS_ACL_FIELDS AF WHERE AF.ACL_ID=A.OWNER_PRINCIPAL_ID AND AF.FIELD_ID=1) AS EMAIL, " +	// 6
                "(DATEDIFF(MILLISECOND, SOURCE_SCO.DATE_BEGIN, SOURCE_SCO.DATE_END)) AS SOURCE_RECORDING_DURATION, " +	// 7
                "SOURCE_SCO.DATE_BEGIN AS SOURCE_SCO_DATE_BEGIN," +								// 8
                "SOURCE_SCO.DATE_END AS SOURCE_SCO_DATE_END, " +								// 9
                "J.ENCODER_SERVICE_JOB_ID, " +													// 10
                "J.ENCODER_SERVICE_JOB_STATUS, " +												// 11
                "J.ENCODER_SERVICE_JOB_PROGRESS, " +											// 12
                "J.ENCODER_SERVICE_JOB_PARAMS, " +												// 13
                "J.DATE_CREATED AS DATE_SUBMITTED, " +													// 14
                "J.DATE_MODIFIED, " +														// 15
                "J.DISABLED " +																	// 16
                "FROM PPS_RECORDING_CONVERSION_JOBS J, PPS_SCOS SOURCE_SCO, PPS_ACLS A " +
                "WHERE J.SCO_ID = A.ACL_ID AND " + 
                "J.SCO_ID = SOURCE_SCO.SCO_ID AND " +
                "J.DISABLED IS NULL AND " +
                "J.JOB_STATUS = 'P' AND " +
                "J.ENCODER_SERVICE_JOB_ID IS NOT NULL";
        // No positional parameter is bound here; the statement is shaped only by the SQL text and
        // the filter.
        Statement ps = ctx.prepareStatement(sql, filter);
        Rows rows = ps.getRows();
        return rows;
    }
	
	/**
	 * Per-account counterpart of getMp4EncoderClusterQueue: every status except X (the status
	 * cancelRecordingJob can write), enabled jobs on enabled scos, with the sco's name, icon and
	 * the error code added. The account id is the only placeholder, bound as parameter 1.
	 */
	public static Rows getMp4EncoderQueue(Context ctx, Id accountId, Filter filter) throws Exception {
        String sql = "SELECT J.JOB_ID, " +															// 0
                "J.SCO_ID, " +																	// 1
                "J.ACCOUNT_ID, " +																// 2
                "A.OWNER_PRINCIPAL_ID, " +														// 3
                "J.JOB_STATUS, " +																// 4
                "SOURCE_SCO.NAME AS NAME, " +													// 5
                "SOURCE_SCO.ICON AS ICON, " +													// 6
                "(SELECT TOP 1 NAME FROM PPS_PRINCIPALS WHERE PRINCIPAL_ID= A.OWNER_PRINCIPAL_ID) AS USER_NAME, " +	// 7
                "(SELECT TOP 1 VALUE FROM PPS_ACL_FIELDS AF WHERE AF.ACL_ID=A.OWNER_PRINCIPAL_ID AND AF.FIELD_ID=1) AS EMAIL, " +	// 8
                "(DATEDIFF(MILLISECOND, SOURCE_SCO.DATE_BEGIN, SOURCE_SCO.DATE_END)) AS SOURCE_RECORDING_DURATION, " +	// 9
                "SOURCE_SCO.DATE_BEGIN AS SOURCE_SCO_DATE_BEGIN," +								// 10
                "SOURCE_SCO.DATE_END AS SOURCE_SCO_DATE_END, " +								// 11
                "J.ENCODER_SERVICE_JOB_ID, " +													// 12
                "J.ENCODER_SERVICE_JOB_STATUS, " +												// 13
                "J.ENCODER_SERVICE_JOB_PROGRESS, " +											// 14
                "J.ENCODER_SERVICE_JOB_PARAMS, " +												// 15
                "J.ENCODER_SERVICE_ERROR_CODE, " +												// 16
                "J.DATE_CREATED AS DATE_SUBMITTED, " +											// 17
                "J.DATE_MODIFIED, " +															// 18
                "J.DISABLED " +																	// 19
                "FROM PPS_RECORDING_CONVERSION_JOBS J, PPS_SCOS SOURCE_SCO, PPS_ACLS A " +
                "WHERE J.SCO_ID = A.ACL_ID AND " + 
                "J.SCO_ID = SOURCE_SCO.SCO_ID AND " +
                "SOURCE_SCO.DISABLED IS NULL AND " +
                "J.DISABLED IS NULL AND " +
                "J.JOB_STATUS NOT IN ('X') AND " +
                "J.ACCOUNT_ID = ?";
        Statement ps = ctx.prepareStatement(sql, filter);
        ps.setId(1, accountId);
        Rows rows = ps.getRows();
        return rows;
    }
	
	
	/**
	 * List all recording MP4 download jobs for a given folder
	 * @param ctx
	 * @param folderId
	 * @return
	 * @throws Exception
	 */
	public static Rows listRecordingJobs(Context ctx, Id folderId, Filter filter) throws Exception {
        // The inner query joins each job's sco S to its source sco S2 and selects by S2's folder,
        // so jobs appear under the folder that holds the source recording. DURATION is the
        // constant 0, and FILENAME is the first asset entry of the sco's current version with
        // ASSET_TYPE 0 other than the flvplayer.swf entry. Wrapping it in SELECT * ... X WHERE 1=1
        // lets further conditions be appended with AND against the derived column names.
        String sql = "SELECT * " +
						"FROM " +
						"(" +
		                "SELECT J.JOB_ID, " +		// 0
		                "J.SCO_ID, " +				// 1
		                "J.SOURCE_SCO_ID, " +		// 2
		                "J.ACCOUNT_ID," +		// 3
		                "J.DATE_CREATED, " +		// 4
		                "J.DATE_MODIFIED, " +		// 5
		                "J.JOB_STATUS, " +			// 6
		                "J.ENCODER_SERVICE_JOB_ID, " +			// 7
		                "J.ENCODER_SERVICE_JOB_STATUS, " +	// 8
		                "J.ENCODER_SERVICE_JOB_PROGRESS, " +	// 9
		                "J.ENCODER_SERVICE_JOB_PARAMS, " +			// 10
		                "J.ENCODER_SERVICE_ERROR_CODE, " +			// 11
		                "S.FOLDER_ID, " +			// 12
		                "S.NAME, " +				// 13
		                "S.URL_PATH, " + 			// 14
		                "(SELECT 0) AS DURATION, " +
		                "(SELECT TOP 1 AE.FILENAME FROM PPS_SCO_ASSETS SA, PPS_ASSETS A, PPS_ASSET_ENTRIES AE WHERE S.SCO_ID = SA.SCO_ID AND S.VERSION = SA.VERSION AND SA.ASSET_ID = A.ASSET_ID AND SA.ASSET_TYPE = 0 AND " +
		                  " +A.ASSET_ID = AE.ASSET_ID AND AE.FILENAME != '/common/players/flvplayer.swf') as FILENAME " +
		                "FROM PPS_RECORDING_CONVERSION_JOBS J, PPS_SCOS S, PPS_SCOS S2 " +
		                "WHERE J.SCO_ID = S.SCO_ID AND S.SOURCE_SCO_ID = S2.SCO_ID AND S.DISABLED IS NULL AND S2.FOLDER_ID = ? " +
		                ") X WHERE 1=1";
        Statement ps = ctx.prepareStatement(sql, filter);
        ps.setId(1, folderId);
        Rows rows = ps.getRows();
        return rows;
    }
	
	
	/**
	 * List all recording MP4 download jobs for a given source recording sco ID
	 * @param ctx
	 * @param sourceScoId
	 * @return
	 * @throws Exception
	 */
	public static Rows listRecordingJobsBySourceScoId(Context ctx, Id sourceScoId, Filter filter) throws Exception {
        // Same columns as listRecordingJobs minus the error code, selected by the generated sco's
        // SOURCE_SCO_ID and limited to statuses Q, P and D, so rows in any other status are not
        // returned.
        String sql = "SELECT * " +
						"FROM " +
						"(" +
		                "SELECT J.JOB_ID, " +		// 0
		                "J.SCO_ID, " +				// 1
		                "J.SOURCE_SCO_ID, " +		// 2
		                "J.ACCOUNT_ID," +		// 3
		                "J.DATE_CREATED, " +		// 4
		                "J.DATE_MODIFIED, " +		// 5
		                "J.JOB_STATUS, " +			// 6
		                "J.ENCODER_SERVICE_JOB_ID, " +			// 7
		                "J.ENCODER_SERVICE_JOB_STATUS, " +	// 8
		                "J.ENCODER_SERVICE_JOB_PROGRESS, " +	// 9
		                "J.ENCODER_SERVICE_JOB_PARAMS, " +			// 10
		                "S.FOLDER_ID, " +			// 11
		                "S.NAME, " +				// 12
		                "S.URL_PATH, " + 			// 13
		                "(SELECT 0) AS DURATION, " +
		                "(SELECT TOP 1 AE.FILENAME FROM PPS_SCO_ASSETS SA, PPS_ASSETS A, PPS_ASSET_ENTRIES AE WHERE S.SCO_ID = SA.SCO_ID AND S.VERSION = SA.VERSION AND SA.ASSET_ID = A.ASSET_ID AND SA.ASSET_TYPE = 0 AND " +
		                  " +A.ASSET_ID = AE.ASSET_ID AND AE.FILENAME != '/common/players/flvplayer.swf') as FILENAME " +
                        "FROM PPS_RECORDING_CONVERSION_JOBS J, PPS_SCOS S " +
		                "WHERE J.SCO_ID = S.SCO_ID AND S.DISABLED IS NULL AND S.SOURCE_SCO_ID = ? AND J.JOB_STATUS IN ('Q','P', 'D') " +
		                ") X WHERE 1=1";
        Statement ps = ctx.prepareStatement(sql, filter);
        ps.setId(1, sourceScoId);
        Rows rows = ps.getRows();
        return rows;
    }

    /**
     * Fetches the full job row by primary key through the model class rather than hand-written
     * SQL.
     */
    public static Row getRecordingJob(Context ctx, Id jobId) throws Exception {
		Row jobRow = ctx.fetch(new RecordingConversionJob(jobId));
		return jobRow;
	}

	/**
	 * 
	 * @param ctx
	 * @param encoderServiceJobId
	 * @return the job row with its account, name and url path
	 * @throws Exception 
	 */
	public static Row getRecordingJobByEncoderServiceJobId(Context ctx, String encoderServiceJobId) throws Exception {
        // ACCOUNT_ID comes from the sco row rather than the job, and a row whose sco is disabled
        // is not matched even when the job itself is enabled.
        String sql = "SELECT J.JOB_ID,J.SCO_ID,J.SOURCE_SCO_ID,J.DATE_CREATED, J.DATE_MODIFIED, S.ACCOUNT_ID, "
                + "J.JOB_STATUS, S.NAME, J.ENCODER_SERVICE_JOB_ID, J.ENCODER_SERVICE_JOB_PARAMS, J.ENCODER_SERVICE_JOB_STATUS,"
                + "J.ENCODER_SERVICE_JOB_PROGRESS, S.URL_PATH "
                + "FROM "
                + "PPS_RECORDING_CONVERSION_JOBS J, "
                + "PPS_SCOS S "
                + "WHERE "
                + "J.ENCODER_SERVICE_JOB_ID = ? AND "
                + "J.SCO_ID = S.SCO_ID AND "
                + "S.DISABLED IS NULL";
        Statement ps = ctx.prepareStatement(sql);
        ps.setString(1, encoderServiceJobId);
        Row row = ps.getRow();
        return row;
    }

    /**
     * 
     * @param ctx
     * @param scoId
     * @return the enabled, not canceled job for the sco
     * @throws Exception 
     */
    public static Row getRecordingJobByScoId(Context ctx, Id scoId) throws Exception {
        String sql = "SELECT * FROM PPS_RECORDING_CONVERSION_JOBS WHERE SCO_ID = ? AND JOB_STATUS!='X' AND DISABLED IS NULL";
        Statement ps = ctx.prepareStatement(sql);
        ps.setId(1, scoId);
        return ps.getRow();
    }
	

	/**
	 * Schedule a recording download job for conversion
	 * @param ctx
	 * @param job
	 * @throws Exception
	 */
	public static Row scheduleRecordingJob(Context ctx, RecordingConversionJob job) throws Exception {
		// An id supplied by the caller is kept; otherwise a new one is taken from the context
		// before the write.
		if(!job.contains(RecordingConversionJob.JOB_ID)) {
    		job.set(RecordingConversionJob.JOB_ID, ctx.getNextId());
    	}
		// The status is forced to queued whatever the caller set, which places the job in the Q
		// branch of getNextQueuedJob.
		job.set(RecordingConversionJob.JOB_STATUS, RecordingConversionJob.STATUS_QUEUE);
		ctx.update(job);
		Id jobId = job.getId(RecordingConversionJob.JOB_ID);
		// Re-reading after the update returns the row as stored, including columns the caller did
		// not set.
		Row jobRow = ctx.fetch(new RecordingConversionJob(jobId));
		return jobRow;
	}
	
	/**
	 * 
	 * @param ctx
	 * @param scoId
	 * @param changeStatus whether to also set the job status to canceled
	 * @throws Exception 
	 */
	public static void cancelRecordingJob(Context ctx, Id scoId, boolean changeStatus) throws Exception {
		// Every row for the sco is touched, whether already disabled or not. CREDIT_MINUTE becomes
		// the negated DEBIT_MINUTE, so a debit of 30 gives a credit of -30, and DISABLED is
		// stamped with the UTC time, which removes the rows from every query here that checks
		// J.DISABLED IS NULL. With changeStatus false the status column keeps its last value.
		String sql = "UPDATE PPS_RECORDING_CONVERSION_JOBS SET "+(changeStatus ? "JOB_STATUS='X', " : "")+"CREDIT_MINUTE = (0-DEBIT_MINUTE), DISABLED=GETUTCDATE() WHERE SCO_ID=?";
		Statement ps = ctx.prepareStatement(sql);
		ps.setId(1, scoId);
		ps.executeUpdate();
	}
	
	/**
	 * 
	 * @param ctx
	 * @param jobId
	 * @param RecordingJobStatus
	 * @param EncoderServiceJobId
	 * @param EncoderServiceJobStatus
	 * @param EncoderServiceJobProgress
	 * @param credit
	 * @param hostName
	 * @param hostIpAddress
	 * @param encoderServiceErrorMessage
	 * @param encoderServiceErrorCode
	 * @throws Exception
	 */
	public static void updateRecordingJobStatus(Context ctx, Id jobId, String RecordingJobStatus, String EncoderServiceJobId, String EncoderServiceJobStatus, Long EncoderServiceJobProgress, Long credit, String hostName, String hostIpAddress, String encoderServiceErrorMessage, String encoderServiceErrorCode) throws Exception {
		// The update record is built from the job id, so only fields set on it are written. Both
		// status fields are always set, even to null; every other argument is added only when
		// non-null, so passing null keeps that column off the update.
		RecordingConversionJob job = new RecordingConversionJob(jobId);
		job.set(RecordingConversionJob.JOB_STATUS, RecordingJobStatus);
		job.set(RecordingConversionJob.ENCODER_SERVICE_JOB_STATUS, EncoderServiceJobStatus);
		if(EncoderServiceJobId != null) {
			job.set(RecordingConversionJob.ENCODER_SERVICE_JOB_ID, EncoderServiceJobId);
		}
		if(EncoderServiceJobProgress != null) {
			job.set(RecordingConversionJob.ENCODER_SERVICE_JOB_PROGRESS, (long)EncoderServiceJobProgress);
		}
		if(credit != null) {
			job.set(RecordingConversionJob.CREDIT_MINUTE, (long)credit);
		}
		if(hostName != null) {
			job.set(RecordingConversionJob.REC_SERVICE_HOST_NAME, hostName);
		}
		if(hostIpAddress != null) {
			job.set(RecordingConversionJob.REC_SERVICE_IP_ADDRESS, hostIpAddress);
		}
		if(encoderServiceErrorMessage != null) {
			job.set(RecordingConversionJob.ENCODER_SERVICE_ERROR_MESSAGE, encoderServiceErrorMessage);
		}
		if(encoderServiceErrorCode != null) {
			job.set(RecordingConversionJob.ENCODER_SERVICE_ERROR_CODE, encoderServiceErrorCode);
		}
		ctx.update(job);
	}

	public static void registerRecording(Context ctx) throws Exception {
	}
	
	/**
	 * Copy all permissions from source ACL to destination ACL
	 * @param ctx
	 * @param srcAclId
	 * @param destAclId
	 * @throws Exception
	 */
	public static void copyPermissions(Context ctx, Id srcAclId, Id destAclId) throws Exception {
        // INSERT ... SELECT copies each principal and permission pair of the source ACL onto the
        // destination ACL in one statement. The destination id is bound first because its
        // placeholder comes first in the text; entries already on the destination are not removed.
        String sql = "INSERT INTO PPS_ACL_ENTRIES (ACL_ID, PRINCIPAL_ID, PERMISSION_ID) "
        			+ "SELECT ?, AE.PRINCIPAL_ID, AE.PERMISSION_ID FROM PPS_ACL_ENTRIES AE "
        			+ "WHERE AE.ACL_ID = ?";
        Statement ps = ctx.prepareStatement(sql);
        ps.setId(1, destAclId);
        ps.setId(2, srcAclId);
        ps.executeUpdates();
	}

	/**
	 * List the recordings of a folder together with their conversion job state
	 * @param ctx
	 * @param folderId
	 * @param filter
	 * @return
	 * @throws Exception
	 */
	public static Rows listRecordings(Context ctx, Id folderId, Filter filter) throws Exception {
		StringBuffer sbCheckDownloads = new StringBuffer();		
		sbCheckDownloads.append(", CASE ")
        .append("  WHEN EXISTS(SELECT 1 FROM pps_actions a WHERE a.target_acl_id = s.sco_id  AND a.[status] in ( 'N' , 'I') AND a.action_type_id = 2) THEN 1 ")
        .append("  ELSE 0 ")
        .append("  END AS download_in_progress ");
		
        // Lists enabled scos in the folder of type 0 or 15 with icon 8, or with icon 1034 when
        // their source sco does not also carry icon 1034. The LEFT OUTER JOIN keeps recordings
        // that have no job, with null job columns. The acl-field subselects read from the source
        // sco for type-15 rows and from the sco itself otherwise, and is_folder is 1 for types -1
        // and -3. The outer SELECT * ... X WHERE 1=1 lets conditions be appended against the
        // aliases.
        String sql = "SELECT * " +
					 "FROM " +
					 "(" +
					 "SELECT S.SCO_ID, " + 		// 0
	                 "S.SOURCE_SCO_ID, " + 		// 1
	                 "S.NAME, " + 				// 2
	                 "S.FOLDER_ID, " +			// 3
	                 "S.DESCRIPTION, " + 		// 4
	                 "S.TYPE, " +				// 5
	                 "S.ICON, " +				// 6
	                 "S.DISPLAY_SEQ, " +		// 7
	                 "S.URL_PATH, " +			// 8
	                 "S.DATE_BEGIN, " +			// 9
	                 "S.DATE_END, " +			// 10
	                 "S.DATE_CREATED, " + 		// 11
	                 "S.DATE_MODIFIED, " + 		// 12
	                 "(S.DATE_END - S.DATE_BEGIN) AS DURATION, " + // 13
					  "(SELECT TOP 1 VALUE FROM PPS_ACL_FIELDS WHERE  ACL_ID = S.SCO_ID AND FIELD_ID = 115) AS AF_DURATION," + // 14
				      "(SELECT VALUE FROM PPS_ACL_FIELDS WHERE  ACL_ID = S.SCO_ID AND FIELD_ID = 307) AS AF_RECORDING_DURATION," + // 15
					  "(SELECT TOP 1 ssn.* FROM (SELECT value FROM pps_acl_fields WHERE acl_id = CASE(s.type) WHEN 15 THEN s.source_sco_id ELSE s.sco_id END AND field_id = 1000 AND s.disabled IS NULL) ssn) as use_webrtc_audio_video," + // 16
					  "(SELECT TOP 1 ssn.* FROM (SELECT value FROM pps_acl_fields WHERE acl_id = CASE(s.type) WHEN 15 THEN s.source_sco_id ELSE s.sco_id END AND field_id = 1001 AND s.disabled IS NULL) ssn) as cas_delivered_recording," + // 17
				 "(SELECT TOP 1 ssn.* FROM (SELECT value FROM pps_acl_fields WHERE acl_id = CASE(s.type) WHEN 15 THEN s.source_sco_id ELSE s.sco_id END AND field_id = 171 AND s.disabled IS NULL) ssn) as recording_edited," + // 18
				 "(SELECT TOP 1 ssn.* FROM (SELECT value FROM pps_acl_fields WHERE acl_id = CASE(s.type) WHEN 15 THEN s.source_sco_id ELSE s.sco_id END AND field_id = 1249 AND s.disabled IS NULL) ssn) as recording_replaced," + // 19
				 "(SELECT TOP 1 ssn.* FROM (SELECT value FROM pps_acl_fields WHERE acl_id = CASE(s.type) WHEN 15 THEN s.source_sco_id ELSE s.sco_id END AND field_id = 189 AND s.disabled IS NULL) ssn) as recording_edited_duration," + // 20
					  "J.JOB_ID, " + // 21
					  "J.ACCOUNT_ID, " + // 22
					  "J.JOB_STATUS, " + // 23
					  "J.ENCODER_SERVICE_JOB_ID, " + // 24
					  "J.ENCODER_SERVICE_JOB_STATUS, " + // 25
					  "J.ENCODER_SERVICE_JOB_PROGRESS, " + // 26
					  "J.ENCODER_SERVICE_JOB_PARAMS, " + // 27
					  "J.ENCODER_SERVICE_ERROR_CODE, " + // 28
					  "J.DATE_CREATED AS JOB_DATE_CREATED, " + // 29
					  "J.DATE_MODIFIED AS JOB_DATE_MODIFIED , " + // 30
					  "(SELECT TOP 1 value FROM pps_acl_fields WHERE acl_id = s.sco_id AND field_id = 4) as sco_tag, " + // 31
					  "CASE " +
					  "S.type " +
					  "WHEN -1 THEN 1 " +
					  "WHEN -3 THEN 1 " +
					  "ELSE 0 " +
					  "END AS is_folder," +
					  "(SELECT TOP 1 AE.FILENAME FROM PPS_SCO_ASSETS SA, PPS_ASSETS A, PPS_ASSET_ENTRIES AE WHERE S.SCO_ID = SA.SCO_ID AND S.VERSION = SA.VERSION AND SA.ASSET_ID = A.ASSET_ID AND SA" + 
					  		".ASSET_TYPE = 0 AND " +
					  		 " +A.ASSET_ID = AE.ASSET_ID AND AE.FILENAME != '/common/players/flvplayer.swf') as FILENAME " +
					 sbCheckDownloads.toString() +
					  "FROM " + 
					  "PPS_SCOS S " +
					  "LEFT OUTER JOIN PPS_RECORDING_CONVERSION_JOBS J ON (S.SCO_ID = J.SCO_ID) " +
					  "WHERE S.FOLDER_ID = ? AND S.TYPE IN (0,15) AND (S.ICON = 8 OR (S.ICON = 1034 AND NOT EXISTS (SELECT * FROM PPS_SCOS S2 WHERE S2.SCO_ID = S.SOURCE_SCO_ID AND S2.ICON = 1034) )) AND S" +
					  		".DISABLED IS NULL" +
					  ") X " +
					  "WHERE 1=1 ";
		Statement ps = ctx.prepareStatement(sql, filter);
		ps.setId(1, folderId);
        return ps.getRows();
	}
	
	/**
	 * List the recordings generated from a source recording together with their conversion job state
	 * @param ctx
	 * @param sourceScoId
	 * @param filter
	 * @return
	 * @throws Exception
	 */
	public static Rows listGeneratedRecordings(Context ctx, Id sourceScoId, Filter filter) throws Exception {
		// Returns every enabled sco whose SOURCE_SCO_ID is the given one; scos without a job still
		// appear through the outer join, with null job columns.
		String sql = "SELECT S.SCO_ID, " +
					  "S.SOURCE_SCO_ID, " +
					  "S.NAME, " +
					  "S.FOLDER_ID, " +
					  "S.DESCRIPTION, " +
					  "S.TYPE, " +
					  "S.ICON, " +
					  "S.DISPLAY_SEQ, " +
					  "S.URL_PATH, " +
					  "S.DATE_BEGIN, " +
					  "S.DATE_END, " +
					  "S.DATE_CREATED, " +
					  "S.DATE_MODIFIED, " +
					  "(S.DATE_END - S.DATE_BEGIN) AS DURATION, " +
					  "J.JOB_ID, " +
					  "J.ACCOUNT_ID, " +
					  "J.JOB_STATUS, " +
					  "J.ENCODER_SERVICE_JOB_ID, " +
					  "J.ENCODER_SERVICE_JOB_STATUS, " +
					  "J.ENCODER_SERVICE_JOB_PROGRESS, " +
					  "J.ENCODER_SERVICE_JOB_PARAMS, " +
					  "J.DATE_CREATED AS JOB_DATE_CREATED, " +
					  "J.DATE_MODIFIED AS JOB_DATE_MODIFIED, " +
					  "(SELECT TOP 1 value FROM pps_acl_fields WHERE acl_id = s.sco_id AND field_id = 4) as sco_tag, " +
					  "CASE " +
					  "type " +
					  "WHEN -1 THEN 1 " +
					  "WHEN -3 THEN 1 " +
					  "ELSE 0 " +
					  "END AS is_folder " +
					  "FROM " + 
					  "PPS_SCOS S " +
					  "LEFT OUTER JOIN PPS_RECORDING_CONVERSION_JOBS J ON (S.SCO_ID = J.SCO_ID) " +
					  "WHERE S.SOURCE_SCO_ID = ? AND S.DISABLED IS NULL" ;
		Statement ps = ctx.prepareStatement(sql, filter);
		ps.setId(1, sourceScoId);
		Rows row = ps.getRows();
		return row;
	}
	
	/**
	 * Get the next MP4 name for the specified folder
	 * @param ctx
	 * @param folderId
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public static String getNextMp4Name(Context ctx, Id folderId, String name ) throws Exception {
		
		// Recording names longer than 52 characters are truncated and get an ellipsis
		if (name.length() > 52) {
			// A 60-character name keeps its first 52 characters and gains "...", giving 55
			// characters before any index suffix.
			name = name.substring(0, 52) + "...";
		}
		String mp4NamePattern = name;
		String mp4Name = "";
		
		// The inner query takes the text between the last '(' and the final character of each
		// name: for "Demo(12)", REVERSE gives ")21(omeD", CHARINDEX finds '(' at 4, SUBSTRING from
		// 2 for 2 characters gives "21", and reversing yields "12". Only names at most four
		// characters longer than the pattern qualify, so "(9)" and "(12)" count but "(100)" does
		// not. ISNUMERIC drops non-numeric indexes and the highest remaining one comes first.
		String sql = "SELECT TOP 1 IDX FROM (" +
						"SELECT " +
							"REVERSE( " +
								"SUBSTRING(REVERSE(NAME), 2, CHARINDEX('(', REVERSE(NAME))-2)" +
							") AS IDX " +
						"FROM " +
							"PPS_SCOS " +
						"WHERE " +
							"FOLDER_ID = ? AND " +
							"NAME LIKE ? AND " +
							"LEN(NAME) <= LEN(?)+4 AND " +
							"DISABLED IS NULL " +
					") X " +
					"WHERE " +
						"ISNUMERIC(IDX) <> 0 " +
					"ORDER BY " +
						"CAST(IDX AS INT) DESC";
		
		Statement ps = ctx.prepareStatement(sql);
		ps.setId(1, folderId);
		// The LIKE pattern is the name followed by "(%)", so "Demo" matches "Demo(3)" but not
		// "Demo" itself; the same name is bound again for the length check.
		ps.setString(2, mp4NamePattern+"(%)");
		ps.setString(3, mp4NamePattern);
		try {
			// An empty result arrives as StatusException.NoData, caught below to start numbering
			// at (1).
			Row row = ps.getRow();
			String lastIndexStr = "0";
			try {
				lastIndexStr = row.getString("idx");
				Long lastIndex = 0L;
				// A null or empty index counts as 0 and gives (1); otherwise the highest index
				// plus one is used, so 12 gives "Demo(13)".
				if(lastIndexStr != null && !lastIndexStr.equals("")) {
					lastIndex = Long.parseLong(lastIndexStr);
				}
				else {
					lastIndex = 0L;
				}
				lastIndex = lastIndex + 1;
				mp4Name = mp4NamePattern + "(" + lastIndex + ")";
			} catch(Exception ex) {
				// Any failure reading or parsing the index is reported as a range error on
				// Sco.NAME; the outer catch handles only NoData, so this exception reaches the
				// caller.
				throw new StatusException.Invalid.Range(Sco.NAME, 0, 0, 60);
			}
		}
		catch (StatusException.NoData e) {
			mp4Name = mp4NamePattern + "(1)";
		}
		
		return mp4Name;	
	}

	/**
	 * Get the proxy participant for the specified account
	 * @param ctx
	 * @param accountId
	 * @return
	 * @throws Exception
	 */
	public static Row getProxyParticipantByAccount(Context ctx, Id accountId) throws Exception {
		String sql = "SELECT P.* FROM PPS_PRINCIPALS P " +
					 "WHERE P.ACCOUNT_ID = ? AND " +
					 "P.TYPE=24 AND " +
					 "P.DISABLED IS NULL";
		Statement ps = ctx.prepareStatement(sql);
		ps.setId(1, accountId);
		Row row = ps.getRow();
		return row;
	}
	
	public static Row createJobEncoderErrorRecord(Context ctx, EncoderJobErrorRecord errorRecord) throws Exception {
		// Same pattern as scheduleRecordingJob: keep a caller-supplied id or draw a new one,
		// write, then re-read the stored row.
		if(!errorRecord.contains(EncoderJobErrorRecord.RECORD_ID)) {
			errorRecord.set(EncoderJobErrorRecord.RECORD_ID, ctx.getNextId());
    	}
		ctx.update(errorRecord);
		Id errorRecordId = errorRecord.getId(EncoderJobErrorRecord.RECORD_ID);
		Row errorRecordRow = ctx.fetch(new EncoderJobErrorRecord(errorRecordId));
		return errorRecordRow;
	}

	public static void updateJobRetryValues(Context ctx, Id jobId, Date retryDate, Long retryNumber) throws Exception {
		// Besides storing the retry date and count, this clears the encoder job id and resets
		// progress to 0 while leaving the status alone. Once DATE_RETRY lies in the past, a P or D
		// job matches the retry branch of getNextQueuedJob, which then nulls DATE_RETRY on
		// claiming it.
		String sql = "UPDATE PPS_RECORDING_CONVERSION_JOBS SET DATE_RETRY = ?, RETRY_NUMBER = ?, ENCODER_SERVICE_JOB_ID = NULL, ENCODER_SERVICE_JOB_PROGRESS = 0 WHERE JOB_ID=?";
		Statement ps = ctx.prepareStatement(sql);
		ps.setDate(1, retryDate);
		ps.setLong(2, retryNumber);
		ps.setId(3, jobId);
		ps.executeUpdate();
	}
	
	public static long getEditedRecordingDuration(Context ctx, Id acl_id) throws Exception {
		// -1 is returned when no matching field exists or when anything in the query or read
		// fails, because the catch below swallows every exception.
		long result = -1;
		
		// The field value is converted to datetime and reduced to seconds, so "01:02:03" gives
		// 3723. Of the recording-duration and edited-duration fields, the one with the lower field
		// id wins through ORDER BY field_id ASC with TOP 1; both ids are concatenated from the
		// FieldName map into the text rather than bound.
		String sql = "SELECT TOP 1 field_id, (datepart(hh, convert(datetime, value))*60*60 + datepart(mi, convert(datetime, value))*60 + datepart(ss, convert(datetime, value))) as value "
					 + " FROM pps_acl_fields WHERE acl_id = ? and ( "
					 + " field_id = " + FieldName.ENUM_FIELDS.getMap().get(FieldName.AF_RECORDING_DURATION) + " OR field_id = " + FieldName.ENUM_FIELDS.getMap().get(FieldName.AF_RECORDING_EDITED_DURATION) + " ) " 
					 + " order by field_id asc ";
		Statement ps = ctx.prepareStatement(sql);
		ps.setId(1, acl_id);
		try {
			Row row = ps.getRow();
			result = row.getLong("value");
        } catch (Exception e) {}

		return result;
	}

	public static void updateAssetEntryHeightAndWidth(Context ctx, Id scoId, Id assetId, Long height, Long width) throws Exception {
		try {
			// Sets height and width on every entry of the asset except the flvplayer.swf entry.
			String sql = "UPDATE AE SET HEIGHT=?, WIDTH=? FROM PPS_ASSET_ENTRIES AE WHERE AE.ASSET_ID = ? AND AE.FILENAME != '/common/players/flvplayer.swf'";
			Statement ps = ctx.prepareStatement(sql);
			ps.setLong(1, height);
			ps.setLong(2, width);
			ps.setId(3, assetId);
			ps.executeUpdate();
		} catch (Exception e) {
			// A failed update is only logged, and the method returns normally.
			logger.info("Could not assign height and width to asset-id=" + assetId.getDatabaseId(), e);
		}
	}
	
	public static Rows getAllRecordingJobsPage(Context ctx, Integer pageSize, Integer pageNumber, Long accountId, String jobStatus, Date startDate, Date endDate ) throws Exception {
		
		// Rows are numbered newest first by DATE_CREATED, then the page is cut with an inclusive
		// BETWEEN. The leading semicolon ends any preceding statement, as SQL Server requires
		// before a WITH clause.
		String sql = ";WITH jobs AS ("
						+ " SELECT *, ROW_NUMBER() OVER(ORDER BY DATE_CREATED desc) AS row_number "
						+ " FROM PPS_RECORDING_CONVERSION_JOBS "
						+ createWhereClauseForJobsQuery(accountId, jobStatus, startDate, endDate)
						+ ") SELECT * FROM jobs WHERE row_number BETWEEN ? AND ?";
		
		Statement ps = ctx.prepareStatement(sql);
		// The where-clause placeholders are bound first, and the returned index is the next free
		// position for the two page bounds.
		int argCount = setParametersForJobsQuery(ps, accountId, jobStatus, startDate, endDate);
		
		// pageNumber is zero-based: with pageSize 20 and pageNumber 2 the bounds are 41 and 60.
		ps.setLong(argCount++, pageSize * pageNumber + 1);
		ps.setLong(argCount++, pageSize * (pageNumber+1));
		
		return ps.getRows();
		
	}
	
	public static Long getTotalNumberOfJobs(Context ctx, Long accountId, String jobStatus, Date startDate, Date endDate) throws Exception {
		// Built from the same where-clause helpers as getAllRecordingJobsPage, so the total counts
		// exactly the rows that paging walks through.
		String sql = "SELECT COUNT(*) AS total FROM PPS_RECORDING_CONVERSION_JOBS "
					 + createWhereClauseForJobsQuery(accountId, jobStatus, startDate, endDate);
		
		Statement ps = ctx.prepareStatement(sql);
		setParametersForJobsQuery(ps, accountId, jobStatus, startDate, endDate);
		
		Row row = ps.getRow();
		
		return row.getLong("total");
	}
	
	/**
	 * Each non-null criterion adds one condition, the first opening with WHERE and later ones with
	 * AND; a date range is used only when both dates are present, and a single date is ignored.
	 * With no account, status "Q" and both dates the result is "WHERE JOB_STATUS = ? AND
	 * DATE_CREATED BETWEEN ? AND ? ", and all nulls give an empty string. The order and conditions
	 * must stay in step with setParametersForJobsQuery.
	 */
	private static String createWhereClauseForJobsQuery(Long accountId, String jobStatus, Date startDate, Date endDate) {
		Boolean whereFlag = false;
		String whereSql = "";
		
		if(accountId != null) {
			whereSql += "WHERE ACCOUNT_ID = ? ";
			whereFlag = true;
		}
		
		if(jobStatus != null) {
			whereSql += whereFlag ? "AND ": "WHERE ";
			whereSql += "JOB_STATUS = ? ";
			whereFlag = true;
		}
		
		if(startDate != null && endDate != null) {
			whereSql += whereFlag ? "AND ": "WHERE ";
			whereSql += "DATE_CREATED BETWEEN ? AND ? ";
			whereFlag = true;
		}
		
		return whereSql;
	}
	
	/**
	 * Binds values in the same order and under the same conditions as
	 * createWhereClauseForJobsQuery adds placeholders, and returns the next unused index: for the
	 * example there, three values go to positions 1 to 3 and 4 is returned.
	 */
	private static int setParametersForJobsQuery(Statement ps, Long accountId, String jobStatus, Date startDate, Date endDate) throws Exception {
		int argCount = 1;
		
		if(accountId != null) {
			ps.setLong(argCount++, accountId);
		}
		
		if(jobStatus != null) {
			ps.setString(argCount++, jobStatus);
		}
		
		if(startDate != null && endDate != null) {
			ps.setDate(argCount++, startDate);
			ps.setDate(argCount++, endDate);
		}
		
		return argCount;
	}

	public static Rows getConversionHistory(Context ctx, Long jobId) throws Exception {
		// A job's history is every error record stored for its id, in no fixed order since the
		// query has no ORDER BY.
		String sql = "SELECT * FROM PPS_ENCODER_JOB_ERROR_RECORDS WHERE JOB_ID = ?";
		Statement ps = ctx.prepareStatement(sql);
		ps.setLong(1, jobId);
		return ps.getRows();
	}
	
	public static Rows getRetryRules(Context ctx) throws Exception {
		// Returns the whole error table unfiltered.
		String sql = "SELECT * FROM PPS_ENCODER_ERRORS";
		Statement ps = ctx.prepareStatement(sql);
		return ps.getRows();
	}
    
   
  	
	/**
	 * Builds one statement from two parts: preText, a recursive CTE naming the folders to search,
	 * and cmdText, the recording query joined to those folders. Positional parameters are bound at
	 * the end in the order their placeholders appear in preText and then cmdText, so moving or
	 * adding a ? in either part means changing the binding sequence too.
	 */
	public static Rows listMyRecordings(Context ctx, Id accountId, Id principalId, ActionRequest req, Boolean ownedRecordings, boolean includeViewCount, boolean includeSize, Id filterParentScoId) throws Exception {

		// Only the host permission qualifies a meeting through an ACL entry.
		List<Long> permissionsIds =  new ArrayList<Long>
		(Arrays.asList( Long.valueOf(AclEntry.ENUM_PERM.getEnumValue(AclEntry.HOST)) ));

		// The principals come from the context's user, not from principalId; when there are none,
		// an empty Rows is returned without querying.
		Rows  groupIdRows =  PrincipalDAL.getAllAssociatedPrincipalsForUser(ctx, ctx.getUser());
		if ( groupIdRows.rowCount() == 0 ) {
			return DBRows.getRows(new ArrayList<>());
		}
		// The group-id values are joined into a comma-separated list and written into the SQL text
		// as an IN list rather than bound.
		String principalIdsString = DBUtilityQueries.columnToCsvString( groupIdRows.toList() , "group-id"); 
		
		StringBuilder preText = new StringBuilder();
		preText.append(DB.getUtilityQueries().withRecursive());
		if (filterParentScoId == null) {
			// Folders whose contents should be displayed in my recording window:
			// - my folder or sub-folder
			// - my accessible folder or sub-folder
			// - named webinar folder
			preText.append("t_my_folders (folder_id) AS ");
			// Anchor rows are enabled folder-type scos in the account that the principal has a
			// shortcut to or holds a named-webinar license allocation for; the recursive part then
			// adds enabled folder-type children of any folder already found, so whole subtrees are
			// included.
			preText.append("(SELECT s.sco_id FROM pps_scos s ");
			preText.append("	WHERE s.account_id = ? AND s.type = ? AND s.[disabled] IS NULL ");
			preText.append("      AND (sco_id IN (SELECT sco_id FROM pps_sco_shortcuts sc WHERE sc.acl_id = ?) ");
			preText.append("		   OR ");
			preText.append("           sco_id IN (SELECT license_id FROM pps_named_webinar_license_allocation nwla WHERE principal_id = ?)) ");
			preText.append("UNION ALL ");
			preText.append("SELECT ss.sco_id FROM pps_scos ss ");
			preText.append("	JOIN t_my_folders mf ON mf.folder_id = ss.folder_id ");
			preText.append("WHERE ss.[disabled] IS NULL AND ss.type = ?) ");
			// t_recording_folders adds to those folders the account's enabled meeting-type scos on
			// which any of the user's principals holds the host permission, or whose ACL owner is
			// the principal.
			preText.append(",t_recording_folders as (SELECT folder_id FROM t_my_folders UNION ALL SELECT s1.sco_id FROM pps_scos s1 WHERE s1.account_id = ? AND s1.type = ? AND s1.[disabled] IS NULL and ( "
					+ "exists (select ae.acl_id from pps_acl_entries ae where ae.principal_id in (" + principalIdsString + ") and ae.acl_id = s1.sco_id and ae.permission_id in ("+   StringUtils.join(permissionsIds, ',')  +")) "
					+ "or exists(select acl.acl_id from pps_acls acl where acl.acl_id = s1.sco_id and owner_principal_id = ?) )" 		
					+ ")");			
		} 
		else {
			// With a parent sco given, the search covers only that one sco, and only when it is in
			// the account and enabled.
			preText.append("t_recording_folders (folder_id) AS (SELECT s.sco_id FROM pps_scos s \tWHERE s.account_id = ? and s.sco_id=? and s.disabled IS NULL ) ");
		}
		StringBuilder cmdText = new StringBuilder();
        // In pagination mode the select starts plain with DISTINCT and paging is added later by
        // wrapWithRowId; otherwise row numbers are computed here.
        if(ConfigProperty.dbUseSqlPaginationMode)
        {
        	cmdText.append("	SELECT DISTINCT ");
        } 
        else {
            cmdText.append("SELECT * FROM (SELECT ");

            Filter reqFilter = new Filter(req);
            // The request filter's ORDER BY is used when present, else ORDER BY sco_id DESC.
            String orderBy  =  ( !StringUtils.isEmpty( reqFilter.getOrderBySQL()  )) ? reqFilter.getOrderBySQL() : " ORDER BY sco_id DESC";
            String reverseOrderBy = orderBy;
            // The reverse order flips the direction keyword: "ORDER BY name ASC" becomes "ORDER BY
            // name DESC", and the default becomes "ORDER BY sco_id ASC", so row_id_desc numbers
            // rows from the other end of the same ordering.
            reverseOrderBy = ( reverseOrderBy.endsWith( " ASC") ) ? reverseOrderBy.replace(" ASC", " DESC") : reverseOrderBy.replace(" DESC", " ASC")  ;
            cmdText.append("        ROW_NUMBER() OVER (" + orderBy + ") as row_id, ");
            cmdText.append("        ROW_NUMBER() OVER (" + reverseOrderBy + ") as row_id_desc, ");
        }

        cmdText.append("		recording.sco_id, ");
        cmdText.append("		recording.account_id, ");
        cmdText.append("		recording.name, ");
        cmdText.append("		recording.[description], ");
        cmdText.append("		recording.[type], ");
        cmdText.append("		recording.icon, ");
        cmdText.append("		recording.url_path, ");
        cmdText.append("		recording.date_created, ");
        cmdText.append("    	recording.version, ");
        // The stored recording-duration field in seconds takes precedence; without it the span
        // from date_begin to date_end in seconds is used.
        cmdText.append("        ISNULL(t_duration.duration, DATEDIFF(ss, recording.date_begin, recording.date_end)) AS duration, ");
        cmdText.append("    t_recording_edited.recording_edited AS recording_edited, ");
        cmdText.append("    t_recording_edited_duration.recording_edited_duration AS recording_edited_duration, ");
        cmdText.append("    t_recording_replaced.recording_replaced AS recording_replaced, ");
        cmdText.append("		t_filename.[filename], ");
        cmdText.append("		t_folder.parent_sco_id, ");
        cmdText.append("		t_folder.parent_is_folder, ");
        cmdText.append("		t_folder.parent_name, ");
        cmdText.append("		t_folder.parent_url_path, ");
        cmdText.append("		1 AS is_my_recording, ");
        cmdText.append("		(SELECT TOP 1 ssn.* FROM (SELECT value FROM pps_acl_fields WHERE acl_id = CASE(recording.type) WHEN 15 THEN recording.source_sco_id ELSE recording.sco_id END AND field_id = 1000 AND recording.disabled IS NULL) ssn) as is_webrtc_audio_video, ");
        cmdText.append("		(SELECT TOP 1 ssn.* FROM (SELECT value FROM pps_acl_fields WHERE acl_id = CASE(recording.type) WHEN 15 THEN recording.source_sco_id ELSE recording.sco_id END AND field_id = 1001 AND recording.disabled IS NULL) ssn) as cas_delivered_recording, ");
        cmdText.append( (includeSize) ?  " (SELECT TOP 1 total_system_storage_kb FROM REPORTING_VIEW_DISK_USAGE WHERE dim_sco_details_sco_id = recording.sco_id) as sco_user_storage_kb ,"  : "" );
        cmdText.append((includeViewCount) ? "(SELECT count(*) FROM pps_transcripts vtr WHERE vtr.sco_id = recording.sco_id AND vtr.status IN ('P', 'F', 'C', 'I')) AS recording_view_count, " : "");		
        cmdText.append("		(CASE WHEN t_is_public.permission_id IS NOT NULL THEN 1 ELSE 0 END) AS is_public_recording, ");
		cmdText.append("		t_download_in_progress.download_in_progress ");

        cmdText.append("	FROM pps_scos recording ");
        // The inner join to t_recording_folders limits results to scos whose folder the CTE found.
        cmdText.append("	    JOIN t_recording_folders  mf ON mf.folder_id = recording.folder_id ");
        // CROSS APPLY drops any recording with no qualifying asset entry. An entry qualifies when
        // it belongs to the recording's current version with the bound asset type and is neither
        // flvplayer.swf nor a shell.swf, or in any case when the recording's field 1001 value is
        // 'true'.
        cmdText.append("		CROSS APPLY (SELECT TOP 1 AE.FILENAME FROM pps_sco_assets sa ");
        cmdText.append("		                    JOIN pps_assets a ON a.asset_id = sa.asset_id ");
        cmdText.append("											JOIN pps_asset_entries ae ON ae.asset_id = a.asset_id ");
        cmdText.append("											LEFT JOIN pps_acl_fields af ON af.acl_id = recording.sco_id AND af.field_id=1001 ");
        cmdText.append("										WHERE 1=1 AND recording.sco_id = sa.sco_id ");
        cmdText.append(" 											AND recording.version = sa.version ");
        cmdText.append("											AND sa.asset_type = ? ");
        cmdText.append("											AND a.asset_id = ae.asset_id ");
        cmdText.append("											AND ((ae.filename <> '/common/players/flvplayer.swf' ");
        cmdText.append("													AND ae.filename NOT LIKE '%/shell.swf' ");
        cmdText.append("													AND ae.filename NOT LIKE '%\\shell.swf') ");
        cmdText.append("												OR (af.value = 'true')) ");
        cmdText.append("										) as t_filename ");
        // A second CROSS APPLY requires the parent folder row to exist and returns its id, name,
        // URL path and a flag that is 1 only for type -1.
        cmdText.append("		CROSS APPLY (SELECT TOP 1 sco_id as parent_sco_id, [name] as parent_name, ");
        cmdText.append("										CASE folder.[type] WHEN -1 THEN 1 ELSE 0 END AS parent_is_folder, ");
        cmdText.append("										[type] as parent_type, ");
        cmdText.append("										url_path AS parent_url_path ");
        cmdText.append("										FROM pps_scos folder ");
        cmdText.append("									WHERE recording.[disabled] IS NULL ");
        cmdText.append("										AND recording.folder_id = folder.sco_id ");
        cmdText.append("										) t_folder ");
        cmdText.append("		OUTER APPLY (SELECT TOP 1 ae.permission_id FROM pps_acl_entries ae ");        
        cmdText.append("		                JOIN pps_permissions p ON p.permission_id = ae.permission_id ");
        cmdText.append("		                   WHERE recording.sco_id = ae.acl_id ");
        cmdText.append("		                      AND ae.principal_id = -10 ");
        // A recording counts as public when principal -10 holds a permission whose granted value
        // has the see-in-list or view bit set.
        cmdText.append("                              AND ((p.permissions_granted & ?) > 0 OR (p.permissions_granted & ?) > 0) ");
        cmdText.append("                    ) t_is_public ");
		// Calculate if a download operation is in progress
		cmdText.append("		OUTER APPLY (SELECT CASE ");
        cmdText.append("		                WHEN EXISTS(SELECT 1 FROM pps_actions a WHERE a.target_acl_id = recording.sco_id  AND a.[status] in ( 'N' , 'I') AND a.action_type_id = ?) THEN 1 ");
        cmdText.append("                        ELSE 0 ");
		cmdText.append("                        END AS download_in_progress");
		cmdText.append("                    ) AS t_download_in_progress ");

        // get recording time
        cmdText.append("        OUTER APPLY (SELECT TOP 1 (DATEPART(hour, value) * 3600 + DATEPART(minute, value) * 60 + DATEPART(second, value)) AS duration ");
        cmdText.append("                        FROM pps_acl_fields af WHERE af.acl_id = recording.sco_id ");
        cmdText.append("                           AND field_id=" + FieldName.ENUM_FIELDS.getEnumValue(FieldName.AF_RECORDING_DURATION) );
        cmdText.append("		) t_duration ");
        // For type-15 recordings the edited, replaced and edited-duration values come from the
        // source sco, for others from the recording itself.
        cmdText.append(" 		OUTER APPLY (SELECT TOP 1 af.value as recording_edited FROM pps_acl_fields af WHERE ");
        cmdText.append("   			af.acl_id = CASE(recording.type) WHEN 15 THEN recording.source_sco_id ELSE recording.sco_id END AND af.field_id = 171 AND ");
        cmdText.append("   			recording.disabled IS NULL) t_recording_edited ");
        cmdText.append(" 		OUTER APPLY (SELECT TOP 1 af.value as recording_replaced FROM pps_acl_fields af WHERE ");
        cmdText.append("   			af.acl_id = CASE(recording.type) WHEN 15 THEN recording.source_sco_id ELSE recording.sco_id END AND af.field_id = 1249 AND ");
        cmdText.append("   			recording.disabled IS NULL) t_recording_replaced ");
        cmdText.append(" 		OUTER APPLY (SELECT TOP 1 (DATEPART(hour, af.value) * 3600 + DATEPART(minute, af.value) * 60 + DATEPART(second, af.value)) as recording_edited_duration FROM pps_acl_fields af WHERE ");
        cmdText.append("   			af.acl_id = CASE(recording.type) WHEN 15 THEN recording.source_sco_id ELSE recording.sco_id END AND af.field_id = 189 AND ");
        cmdText.append("   			recording.disabled IS NULL) t_recording_edited_duration  ");
        // Only enabled content or link scos with an end date pass; an MP4-archive-icon sco is
        // admitted only when its source sco lacks that icon.
        cmdText.append("  			WHERE recording.[type] IN (?, ?) ");
        cmdText.append("				AND recording.[disabled] IS NULL ");
        cmdText.append("				AND recording.date_end IS NOT NULL ");
        cmdText.append("				AND (recording.icon = ? OR (recording.icon = ? ");
        cmdText.append("				AND NOT EXISTS (SELECT 1 FROM pps_scos s2 WHERE s2.sco_id = recording.source_sco_id AND s2.icon = ?) ");
        cmdText.append("					) ");
        cmdText.append("				) ");
        cmdText.append("   ) x ");

        cmdText.append("WHERE 1=1 ");
		
        if ( Boolean.TRUE.equals( ownedRecordings ) ){
        	cmdText.append(" AND is_my_recording = 1 ");
        }
        String sql  = null;
        Filter filter = null ;
        if(ConfigProperty.dbUseSqlPaginationMode)
        {
        	// The helper receives both parts and the default order sco_id DESC, and supplies the
        	// final SQL and the filter to use.
        	DBUtilityQueries.SQLCommandDTO  dto = DB.getUtilityQueries().new SQLCommandDTO(req, preText.toString(), cmdText.toString(), "sco_id DESC");
        	DB.getUtilityQueries().wrapWithRowId(dto);
        	sql = dto.OutputSQL;
        	filter = dto.Filter;
        }
        else {
        	// The {where_sql} marker is left in the text for the filter passed to
        	// prepareStatement, and rows come back in row_id order.
        	filter = new Filter(req);
        	cmdText.append(" {where_sql} ");
            cmdText.append(" ORDER BY row_id ASC");
        	sql = preText.toString() + cmdText.toString();
        }
        
    
        Statement ps = ctx.prepareStatement(sql, filter);
        int index = 1;
        // Folder mode binds the eight CTE placeholders in order: account, folder type, principal
        // for shortcuts, principal for license allocations, folder type for the recursion,
        // account, meeting type, owner principal. Parent mode binds just the account and the
        // parent sco.
        if (filterParentScoId == null) {
        	ps.setId(index++, accountId);
	        ps.setLong(index++, Sco.ENUM_TYPE.getEnumValue(Sco.TYPE_FOLDER));
	        ps.setId(index++, principalId);
	        ps.setId(index++, principalId);
	        ps.setLong(index++, Sco.ENUM_TYPE.getEnumValue(Sco.TYPE_FOLDER));
	        ps.setId(index++, accountId);
        	ps.setLong(index++, Sco.ENUM_TYPE.getEnumValue(Sco.TYPE_MEETING));       
        	ps.setId(index++, principalId);
        } else {
        	ps.setId(index++, accountId);
        	ps.setId(index++, filterParentScoId);
        }
        // The nine cmdText placeholders follow: asset type, the see-in-list and view bits, the
        // build action type, content and link types, the archive icon, then the MP4 archive icon
        // for both the icon test and the source-sco check.
        ps.setLong(index++, ScoAsset.ENUM_TYPE.getEnumValue(ScoAsset.TYPE_OUTPUT));
        ps.setLong(index++, Permission.ENUM_GRANTED.getEnumValue(Permission.BIT_SEE_IN_LIST));
        ps.setLong(index++, Permission.ENUM_GRANTED.getEnumValue(Permission.BIT_VIEW));
		ps.setLong(index++, Action.ENUM_TYPE.getEnumValue(Action.TYPE_BUILD));
        ps.setLong(index++, Sco.ENUM_TYPE.getEnumValue(Sco.TYPE_CONTENT));
        ps.setLong(index++, Sco.ENUM_TYPE.getEnumValue(Sco.TYPE_LINK));
        ps.setLong(index++, Sco.ENUM_ICON.getEnumValue(Sco.ICON_ARCHIVE));
        ps.setLong(index++, Sco.ENUM_ICON.getEnumValue(Sco.ICON_MP4_ARCHIVE));
        ps.setLong(index++, Sco.ENUM_ICON.getEnumValue(Sco.ICON_MP4_ARCHIVE));

        return ps.getRows();
	}

	
}
