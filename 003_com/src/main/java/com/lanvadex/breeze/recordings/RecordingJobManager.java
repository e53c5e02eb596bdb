/*
 * Provides the recording-conversion and recording-edit actions of an ActionDispatcher. Inner
 * ActionHandler classes read request parameters, check required fields and hand off to static
 * helpers, which call the DAL classes, dispatch other named actions and write rows through the
 * Context. A conversion starts in scheduleRecordingJob, which debits quota minutes, creates an MP4
 * placeholder SCO, prepares a proxy viewer and builds the encoder parameter string. The recording
 * service then reports status updates, which lead to retries, refunds or the completion step that
 * redeploys and deploys the MP4 asset. The edit, replace and revert handlers coordinate with CAS
 * through a per-SCO process lock keyed by a millisecond timestamp, which clients echo back when
 * they poll. An edit or replacement counts as finished once the SCO's maximum version reaches the
 * expected next version.
 */
package com.lanvadex.breeze.recordings;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.ConnectApplicationServerDAL;
import com.adobe.connect.dal.PrincipalDAL;
import com.adobe.connect.dal.RecordingJobDAL;
import com.adobe.connect.dal.ScoDAL;
import com.adobe.connect.webrtc.CASActionHandler;
import com.adobe.connect.webrtc.CASEventQueue;
import com.adobe.connect.webrtc.CASRecordingProcessor;
import com.adobe.connect.webrtc.CASUrlWrapper;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.ui.LocalizedMessages;
import com.lanvadex.airspeed.util.CryptoUtil;
import com.lanvadex.airspeed.util.FileUtil;
import com.lanvadex.airspeed.util.Mail;
import com.lanvadex.airspeed.util.TemplateUtil;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.AssetEntry;
import com.lanvadex.breeze.model.Config;
import com.lanvadex.breeze.model.EncoderError;
import com.lanvadex.breeze.model.EncoderJobErrorRecord;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Preferences;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.RecordingConversionJob;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.User;
import com.lanvadex.breeze.sco.DataManager;
import com.lanvadex.breeze.sco.ScoManager;

import java.io.File;
import java.net.InetAddress;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds all recording actions. Instance-bound inner handlers are built by the constructor and
 * static nested ones by the static initializer. Both kinds delegate to the static helpers further
 * down, many of which are public and need only a Context.
 */
public class RecordingJobManager extends ActionDispatcher {

	/**
	 * Constructs one instance of each instance-bound inner handler; none of the objects is kept in
	 * a field here. The static nested handlers (upload URL, replace upload, edit, replace, replace
	 * status, revert) are built in the static initializer at the end of the class instead.
	 */
	public RecordingJobManager() {
		new GetMP4EncoderClusterQueue();
		new GetMP4EncoderQueue();
		new GetNextQueuedJob();
		new ListRecordingJobs();
		new ScheduleRecordingJob();
		new GetRecordingJob();
		new GetRecordingJobByEncoderServiceJobId();
		new CancelRecordingJob();
		new UpdateRecordingJobStatus();
		new RegisterRecording();
		new ListRecordings();
		new EditRecordingStatus();
		new ListMyRecordings();
		new ListGeneratedRecordings();
		new SendNotificationToRecordingOwners();
	}

	/**
	 * Only writes a log line; it sets no fields and touches no config rows.
	 */
	protected void init() throws Exception {
		logger.info("Initializing RecordingJobManager...");
	}
	
	/**
	 * Runs under the instance lock. It first makes sure the proxy participant password config row
	 * is stored in the "#V1#" encrypted form. It then overwrites the keys-path and content-path
	 * config rows with the current ConfigProperty values, so those rows reflect the settings of
	 * the last startup.
	 */
	public synchronized void startup(Context ctx) throws Exception {
		logger.info("Starting the RecordingJobManager...");
		// Encrypt password for proxy participant.
		logger.info(" verifying that the password for Proxy Participant is encrypted...");
		Config cfgPassword = new Config();
		cfgPassword.set(Config.SECTION, "rec-services");
		cfgPassword.set(Config.NAME, "config-encoder-service-proxy-participant-password");
		Row cfgPasswordRow = ctx.fetch(cfgPassword);
		String password = cfgPasswordRow.getString(Config.VALUE);
		// A value that already carries the "#V1#" prefix is left as it is, so calling startup
		// again does not encrypt it a second time.
		if (!password.startsWith("#V1#")) {
			logger.info(" password is not encrypted.  Encrypting password for 'config-encoder-service-proxy-participant-password'.");
			// A fresh init vector is made for each encryption and stored in INIT_VECTOR next to
			// the value; the decrypt paths in addEncoderServiceProxyParticipant and
			// getEncoderServiceJobParams read both columns back, so they have to be written
			// together.
			String nextInitVector = CryptoUtil.getRandomInitVector();
			String encryptedPWD = "#V1#"+CryptoUtil.encryptAESString(password, nextInitVector);
			cfgPassword.set(Config.VALUE, encryptedPWD);
			cfgPassword.set(Config.INIT_VECTOR, nextInitVector);
			ctx.update(cfgPassword);
		}
		
		// Store the path to the Keys on CPS
		Config cfgKeysPath = new Config();
		// Written with ctx.update on every startup whether or not the row changed, so the stored
		// path follows ConfigProperty.keysPath.
		cfgKeysPath.set(Config.SECTION, "rec-services");
		cfgKeysPath.set(Config.NAME, "config-cps-keys-path");
		cfgKeysPath.set(Config.VALUE, ConfigProperty.keysPath);
		ctx.update(cfgKeysPath);
		
		// Store the path to the Content on CPS
		Config cfgCpsContentPath = new Config();
		cfgCpsContentPath.set(Config.SECTION, "rec-services");
		cfgCpsContentPath.set(Config.NAME, "config-cps-content-path");
		cfgCpsContentPath.set(Config.VALUE, ConfigProperty.contentPath);
		ctx.update(cfgCpsContentPath);
		logger.info(" config-cps-content-path="+cfgCpsContentPath);

	}
	
	/**
	 * Returns the encoder queue for the whole cluster: no account id is passed to the DAL, and the
	 * permission check happens in getMp4EncoderClusterQueue.
	 */
	public class GetMP4EncoderClusterQueue extends ActionHandler {
		
		public String getName() {
			return "get-mp4-encoder-cluster-queue";
		}
		
		public int getUpdate() {
			return 1;
		}
		
		public long getAccess() {
			return 5L;
		}
		
		public String getModuleId() {
			return null;
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// A filter-job-id parameter becomes mandatory only when requires-filter-job-id is
			// exactly "yes". Any other value, or no flag at all, lets an unfiltered queue request
			// through.
			if (	req.contains("requires-filter-job-id") && 
					req.getString("requires-filter-job-id").equals("yes") &&
					!req.contains("filter-job-id")) {
				throw new StatusException.Invalid.Missing("filter-job-id", 4);
			}
			Filter filter = new Filter(req);
			Rows rows = getMp4EncoderClusterQueue(ctx, filter);
			resp.add("mp4-encoder-queue", "recording-job", rows);
		}
		
	}
	
	/**
	 * Same request rules as the cluster queue handler, but scoped to the caller's own account.
	 * getMp4EncoderQueue uses that account for both its permission check and its feature check.
	 */
	public class GetMP4EncoderQueue extends ActionHandler {
		
		public String getName() {
			return "get-mp4-encoder-queue";
		}
		
		public int getUpdate() {
			return 1;
		}
		
		public long getAccess() {
			return 5L;
		}
		
		public String getModuleId() {
			return null;
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			if (	req.contains("requires-filter-job-id") && 
					req.getString("requires-filter-job-id").equals("yes") &&
					!req.contains("filter-job-id")) {
				throw new StatusException.Invalid.Missing("filter-job-id", 4);
			}
			Id accountId = ctx.getAccount();
			Filter filter = new Filter(req);
			Rows rows = getMp4EncoderQueue(ctx, accountId, filter);
			resp.add("mp4-encoder-queue", "recording-job", rows);
		}
		
	}
	
	/**
	 * Gives the recording service identified by the host name and IP address parameters its next
	 * queued job. The configured job timeout is passed along, and the response holds the single
	 * row the DAL returns.
	 */
	public class GetNextQueuedJob extends ActionHandler {
		
		public String getName() {
			return "get-next-queued-job";
		}
		
		public int getUpdate() {
			return 1;
		}
		
		public long getAccess() {
			return 5L;
		}
		
		public String getModuleId() {
			return null;
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			String recordingServiceHostName = req.getString("rec-service-host-name");
			String recordingServiceHostIpAddress = req.getString("rec-service-ip-address");
			Row row = getNextQueuedJob(ctx, recordingServiceHostName, recordingServiceHostIpAddress);
			resp.add("recording-job", row);
		}
		
	}
	
	/**
	 * Lists the conversion jobs of a folder. The folder is taken from folder-id when present,
	 * otherwise from the folder of the SCO named by sco-id. List permission is then checked on
	 * that folder in listRecordingJobs.
	 */
	public class ListRecordingJobs extends ActionHandler {
		
		public String getName() {
			return "list-recording-jobs";
		}
		
		public int getUpdate() {
			return 1;
		}
		
		public long getAccess() {
			return 1L;
		}
		
		public String getModuleId() {
			return null;
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id folderId = null;
			Row scoRow = null;
			// folder-id takes precedence when both parameters are present.
			if(req.contains(Sco.FOLDER_ID)) {
				folderId = req.getId(Sco.FOLDER_ID);
				scoRow = ctx.fetch(new Sco(folderId));
			} else {
				Id scoId = req.getId(Sco.ID);
				scoRow = ctx.fetch(new Sco(scoId));
				folderId = scoRow.getId(Sco.FOLDER_ID);
			}
			// Non-empty sort-byte-count and sort-ref-count parameters are removed before the
			// Filter is built, so those sort keys never reach listRecordingJobs. Empty ones stay
			// in the request.
			if (req.contains("sort-byte-count") && (req.getString("sort-byte-count").length() > 0)) {
				req.remove("sort-byte-count");
			}
			if (req.contains("sort-ref-count") && (req.getString("sort-ref-count").length() > 0)) {
				req.remove("sort-ref-count");
			}
			Filter filter = null;
			// With ignore-filters=true the filter stays null and listRecordingJobs receives no
			// Filter. Otherwise the Filter is built from the request parameters that remain.
			boolean ignoreFilters = req.contains("ignore-filters") ? req.getBoolean("ignore-filters") : false;
			if (!ignoreFilters) {
				filter = new Filter(req);
			}
			Rows rows = listRecordingJobs(ctx, folderId, filter);
			resp.add("recording-jobs", "recording-job", rows);
		}
		
	}
	
	/**
	 * Starts an MP4 conversion of the recording named by source-sco-id and returns the new job
	 * row. All validation, the quota debit and the placeholder creation happen in
	 * scheduleRecordingJob.
	 */
	public class ScheduleRecordingJob extends ActionHandler {
		
		public String getName() {
			return "schedule-recording-job";
		}
		
		public int getUpdate() {
			return 0;
		}
		
		public long getAccess() {
			return 1L;
		}
		
		public String getModuleId() {
			return null;
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id sourceScoId = req.getId(RecordingConversionJob.SOURCE_SCO_ID);
			Row row = scheduleRecordingJob(ctx, sourceScoId);
			resp.add("recording-job", row);
		}
		
	}

	/**
	 * Reads one job by job-id. An unknown id comes back from getRecordingJob as an access-denied
	 * error, just like a job the caller may not see.
	 */
	public class GetRecordingJob extends ActionHandler {
		
		public String getName() {
			return "get-recording-job";
		}
		
		public int getUpdate() {
			return 1;
		}
		
		public long getAccess() {
			return 1L;
		}
		
		public String getModuleId() {
			return null;
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			if (!req.contains(RecordingConversionJob.JOB_ID)) {
				throw new StatusException.Invalid.Missing(RecordingConversionJob.JOB_ID, 4);
			}
			Id jobId = req.getId(RecordingConversionJob.JOB_ID);
			resp.add("recording-job", getRecordingJob(ctx, jobId));
		}
		
	}
	
	/**
	 * Looks up a job by the id the encoder service assigned to it rather than the local job id. A
	 * missing row is reported as access denied, as in getRecordingJob.
	 */
	public class GetRecordingJobByEncoderServiceJobId extends ActionHandler {
		
		public String getName() {
			return "get-recording-job-by-encoder-service-job-id";
		}
		
		public int getUpdate() {
			return 1;
		}
		
		public long getAccess() {
			return 5L;
		}
		
		public String getModuleId() {
			return null;
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			if (!req.contains(RecordingConversionJob.ENCODER_SERVICE_JOB_ID)) {
				throw new StatusException.Invalid.Missing(RecordingConversionJob.ENCODER_SERVICE_JOB_ID, 4);
			}
			String encoderServiceJobId = req.getString(RecordingConversionJob.ENCODER_SERVICE_JOB_ID);
			resp.add("recording-job", getRecordingJobByEncoderServiceJobId(ctx, encoderServiceJobId));
		}
		
	}
	
	/**
	 * Cancels one or more jobs. sco-id must be present; then every row of the request is turned
	 * into a job and passed to cancelRecordingJob in turn. An exception on one row ends the loop,
	 * and rows handled before it stay cancelled.
	 */
	public class CancelRecordingJob extends ActionHandler {
		
		public String getName() {
			return "cancel-recording-job";
		}
		
		public int getUpdate() {
			return 0;
		}
		
		public long getAccess() {
			return 1L;
		}
		
		public String getModuleId() {
			return null;
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			if (!req.contains(RecordingConversionJob.SCO_ID)) {
				throw new StatusException.Invalid.Missing(RecordingConversionJob.SCO_ID, 4);
			}
			Iterator<Row> i = req.getRows().iterator();
			while (i.hasNext()) {
				RecordingConversionJob job = new RecordingConversionJob(ctx, i.next());
				Id scoId = job.getId(RecordingConversionJob.SCO_ID);
				cancelRecordingJob(ctx, scoId);
			}
		}
		
	}
	
	/**
	 * Entry point for status reports from the recording service. A completed job status goes
	 * through the completion path that redeploys the MP4. Any other report must carry an
	 * encoder-service status and passes through the encoder error checks and the status state
	 * machine.
	 */
	public class UpdateRecordingJobStatus extends ActionHandler {
		
		public String getName() {
			return "update-recording-job-status";
		}
		
		public int getUpdate() {
			return 0;
		}
		
		public long getAccess() {
			return 5L;
		}
		
		public String getModuleId() {
			return null;
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			if (!req.contains(RecordingConversionJob.JOB_ID)) {
				throw new StatusException.Invalid.Missing(RecordingConversionJob.JOB_ID, 4);
			}
			Id jobId = req.getId(RecordingConversionJob.JOB_ID);
			//if the recording service host name field is present, update it.  otherwise use the default.
			String hostName = req.contains("rec-service-host-name") ? req.getString("rec-service-host-name") : InetAddress.getLocalHost().getHostName();
			//if the recording service host ip address field is present, update it.  otherwise use the default.
			String hostIpAddress = req.contains("rec-service-ip-address") ? req.getString("rec-service-ip-address") : InetAddress.getLocalHost().getHostAddress();
			//notify the scheduler that this job has been completed.
			if (req.contains(RecordingConversionJob.JOB_STATUS) && req.getString(RecordingConversionJob.JOB_STATUS).equals(RecordingConversionJob.STATUS_COMPLETED)) {
				updateRecordingJobStatusAsComplete(ctx, jobId, req.getString(RecordingConversionJob.JOB_STATUS), hostName, hostIpAddress);
			//simply update the encoder status
			} else {
				// Outside the completed case the encoder status is required. The optional job id,
				// error message, error code and progress stay null when absent, and a null
				// progress is passed on as is.
				if (!req.contains(RecordingConversionJob.ENCODER_SERVICE_JOB_STATUS)) {
					throw new StatusException.Invalid.Missing(RecordingConversionJob.ENCODER_SERVICE_JOB_STATUS, 0);
				}
				String encoderServiceJobStatus = req.getString(RecordingConversionJob.ENCODER_SERVICE_JOB_STATUS);
				String encoderServiceJobId = null;
				if (req.contains(RecordingConversionJob.ENCODER_SERVICE_JOB_ID)) {
					encoderServiceJobId = req.getString(RecordingConversionJob.ENCODER_SERVICE_JOB_ID);
				}
				String encoderServiceErrorMessage = null;
				if (req.contains(RecordingConversionJob.ENCODER_SERVICE_ERROR_MESSAGE)) {
					encoderServiceErrorMessage = req.getString(RecordingConversionJob.ENCODER_SERVICE_ERROR_MESSAGE);
				}
				String encoderServiceErrorCode = null;
				if (req.contains(RecordingConversionJob.ENCODER_SERVICE_ERROR_CODE)) {
					encoderServiceErrorCode = req.getString(RecordingConversionJob.ENCODER_SERVICE_ERROR_CODE);
				}
				Long encoderServiceJobProgress = null;
				if (req.contains(RecordingConversionJob.ENCODER_SERVICE_JOB_PROGRESS)) {
					encoderServiceJobProgress = req.getLong(RecordingConversionJob.ENCODER_SERVICE_JOB_PROGRESS);
				}
				//if the job has been scheduled for retry by the checkEncoderErrors method, exit out.
				if (	req.contains(RecordingConversionJob.ENCODER_SERVICE_ERROR_CODE) && 
						checkEncoderErrors(	ctx, 
											req.getString(RecordingConversionJob.ENCODER_SERVICE_ERROR_CODE),
											jobId, 
											encoderServiceJobId)) {
					// checkEncoderErrors returns true when the report came from another encoder
					// job, when the job already waits for a retry, or when a retry was just
					// scheduled; in all these cases the job status is left unchanged.
					return;
				}
				// Reached when no error code was sent, or when checkEncoderErrors returned false
				// (non-numeric or unknown code, or retries used up). The encoder status then
				// drives the job state.
				updateRecordingJobStatus(ctx, jobId, encoderServiceJobId, encoderServiceJobStatus, encoderServiceJobProgress, hostName, hostIpAddress, encoderServiceErrorMessage, encoderServiceErrorCode);
			}
		}
		
	}
	
	/**
	 * Receives the finished MP4 from the recording service. The request is forwarded to sco-upload
	 * with sco-id set to the job's SCO, and the job's status and host fields are then written
	 * according to the upload response.
	 */
	public class RegisterRecording extends ActionHandler {
		
		public String getName() {
			return "register-recording";
		}
		
		public int getUpdate() {
			return 0;
		}
		
		public long getAccess() {
			return 5L;
		}
		
		public String getModuleId() {
			return null;
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id jobId = req.getId(RecordingConversionJob.JOB_ID);
			logger.info("Uploading the MP4 recording...");
			Row recordingJobRow = getRecordingJob(ctx, jobId);
			// Overwrites any sco-id the caller sent, so sco-upload gets the job's own SCO.
			// getRecordingJob has already checked permission on that SCO.
			req.set(Sco.ID, recordingJobRow.getId(Sco.ID));
			ctx.dispatch("sco-upload", req, resp);
			RecordingConversionJob job = new RecordingConversionJob(jobId);
			job.set(RecordingConversionJob.REC_SERVICE_HOST_NAME, req.getString("rec-service-host-name"));
			job.set(RecordingConversionJob.REC_SERVICE_IP_ADDRESS, req.getString("rec-service-ip-address"));
			// An OK upload status moves the job to downloading and any other status moves it to
			// error. Completion is recorded later, through update-recording-job-status with a
			// completed status.
			if (resp.getStatus().equals(ActionResponse.OK)) {
				logger.info("Marking job as downloading...");
				job.set(RecordingConversionJob.JOB_STATUS, RecordingConversionJob.STATUS_DOWNLOADING);
			} else {
				logger.info("Marking job with error.");
				job.set(RecordingConversionJob.JOB_STATUS, RecordingConversionJob.STATUS_ERROR);
			}
			ctx.update(job);
		}
		
	}
	
	/**
	 * Lists the recordings of a folder. With seminar-session-id, date filters are added so that
	 * results run from shortly before that session's start up to the start of the next session of
	 * the same seminar.
	 */
	public class ListRecordings extends ActionHandler {
		
		public String getName() {
			return "list-recordings";
		}
		
		public int getUpdate() {
			return 1;
		}
		
		public long getAccess() {
			return 1L;
		}
		
		public String getModuleId() {
			return null;
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id folderId = req.getId(Sco.FOLDER_ID);
			Id seminarSessionId = req.contains("seminar-session-id") ? req.getId("seminar-session-id") : null;
			if(seminarSessionId != null) {
				Row session = ctx.fetch(new Sco(seminarSessionId));
				Date sessionbegindate = session.getDate(Sco.DATE_BEGIN);
				// seminarLaunchBuffer is in seconds, since it is multiplied by 1000 to get
				// milliseconds: a session starting at 10:00 with a buffer of 900 gives a
				// date-begin lower bound of 09:45.
				Date prebegindate = new Date(sessionbegindate.getTime() - (ConfigProperty.seminarLaunchBuffer * 1000L));
				req.set("filter-gte-date-begin", prebegindate);
				// Looks for the next session after this one's end. When there is none, no date-end
				// bound is set and the range stays open-ended.
				Row nextsession = ScoDAL.getNextSeminarEventSession(ctx, session.getId(Sco.FOLDER_ID), session.getDate(Sco.DATE_END), null);
				if(nextsession != null) {
					req.set("filter-lte-date-end", nextsession.getDate(Sco.DATE_BEGIN));
				}
			}
			Filter filter = new Filter(req);
			Rows rows = listRecordings(ctx, folderId, filter);
			resp.add("recordings", "sco", rows);
		}
	}
	
	/**
	 * Gives the client a token and an endpoint for fetching a presigned upload URL for a
	 * replacement MP4. It works out the next version and the part count, takes the per-SCO
	 * processing lock keyed by the current time, and asks meeting-cas-jwt for the token. The lock
	 * timestamp goes back to the client, and recording-replace later matches it against the stored
	 * one.
	 */
	public static class RecordingUploadUrlJwt extends ActionHandler {
		
		public String getName() {
			return "recording-upload-url-jwt";
		}
		
		public int getUpdate() {
			return 1;
		}
		
		public long getAccess() {
			return 1L;
		}
		
		public String getModuleId() {
			return null;
		}
		
		public void execute(Context ctx, ActionRequest inReq, ActionResponse inResp) throws Exception {
			Id accountId = ctx.getAccount();
			Id scoId = inReq.getId("sco-id");
			long fileSizeBytes = inReq.getLong("file-size-bytes");
			Long currentTs = Instant.now().toEpochMilli();
			Row uploadUrlReq = Row.emptyOrderRow();

			// Permission 8 on the recording SCO is checked before anything is computed or locked.
			ctx.checkPermissions(8L, scoId);
			try {
				// The replacement is numbered one above the current maximum version: a maximum of
				// 3 gives nV=4.
				long curVersion = ScoManager.getMaxVersion(ctx, scoId);
				long nextVersion = curVersion + 1;
				logger.info("RECORDING-UPLOAD-URL-JWT sco: {}, nextVersion: {}, fileSizeBytes: {}", scoId.getDatabaseId(), nextVersion, fileSizeBytes);
				Row reqRow = Row.emptyRow();
				reqRow.set("exp", ConfigProperty.webrtcRecordingUploadCasJwtExpSecs);
				reqRow.set("replaceRecordingWorkflow", true);
				reqRow.set("aI", accountId.getDatabaseId());
				reqRow.set("sI", scoId.getDatabaseId());
				reqRow.set("nV", nextVersion);
				reqRow.set("rF", "mp4");
				reqRow.set("zI", ConfigProperty.builderZone);
				
				// Multipart upload when the file exceeds the single upload limit
				if (fileSizeBytes > ConfigProperty.replaceRecordingSingleUploadLimitBytes) {
					// Ceiling division. A 25 MB file with a 10 MB chunk size gives 2 full parts
					// plus 1 for the 5 MB remainder, so 3 parts; an exact multiple such as 20 MB
					// gives 2. Sizes at or below the single-upload limit take the else branch with
					// one part.
					long parts = (fileSizeBytes / ConfigProperty.replaceRecordingMultipartChunkSizeBytes) + ((fileSizeBytes % ConfigProperty.replaceRecordingMultipartChunkSizeBytes) > 0 ? 1 : 0);
					reqRow.set("iM", true);
					reqRow.set("nP", parts);
					logger.info("RECORDING-UPLOAD-URL-JWT sco: {}, nextVersion: {}, parts: {}", scoId.getDatabaseId(), nextVersion, parts);
				} else { // Single upload request
					reqRow.set("iM", false);
					reqRow.set("nP", 1L);
					logger.info("RECORDING-UPLOAD-URL-JWT sco: {}, nextVersion: {}, parts: {}", scoId.getDatabaseId(), nextVersion, 1);
				}

				// try to acquire the lock for the given SCO.
				if (CASRecordingProcessor.tryAcquireRecordingProcessLock(ctx, scoId, currentTs)) {
					logger.info("Going to create JWT for fetching presigned upload url.");
					// A token is requested only while this call holds the lock. When the lock is
					// busy, nothing is added to the response and the client gets no upload
					// request.
					ActionRequest tokenRequest = new ActionRequest(reqRow, ctx);
					ActionResponse tokenResponse = new ActionResponse();
				
					ctx.dispatch("meeting-cas-jwt", tokenRequest, tokenResponse);
					List<Row> tokens = ((Rows) tokenResponse.getResponse("tokens")).toList();
					// With no token returned, the method ends without adding
					// recording-upload-url-req to the response.
					if (tokens == null || tokens.isEmpty()) {
						return;
					}

					String casUrlCpsIngest = CASUrlWrapper.getBestDiscoveryUrl().url;
					String casUrl = casUrlCpsIngest.substring(0, casUrlCpsIngest.indexOf("/", 8));
					uploadUrlReq.set("cas-presigned-url-endpoint", casUrl
							+ "/api/cas/recording/upload/url");
					uploadUrlReq.set("upload-url-token", tokens.get(0).getString("value"));
					// The lock timestamp is handed back to the client. recording-replace compares
					// it with the stored process timestamp and ignores requests that do not match.
					uploadUrlReq.set("upload-url-process-ts", currentTs.longValue());
					inResp.add("recording-upload-url-req", uploadUrlReq);
					logger.info(
							"RECORDING-UPLOAD-URL-JWT sco: {}, nextVersion: {}, lock: {}, JWT created successfully: {}",
							scoId.getDatabaseId(), nextVersion, currentTs, tokens.get(0).getString("value"));
				}
			} catch (Exception e) {
				// Any exception releases the lock for this call's timestamp, so the SCO does not
				// stay locked after a call that returned no upload request.
				logger.error("RECORDING-UPLOAD-URL-JWT sco: {} Error : {}", scoId.getDatabaseId(), e);
				// release the lock acquired.
				CASRecordingProcessor.tryToReleaseRecordingScoLock(ctx, scoId, currentTs);
			}
		}
	}
	
	/**
	 * Stores a replacement recording on CPS for SCOs that CAS does not deliver. While holding the
	 * per-SCO lock, it formats the duration, builds a replace request and passes both to
	 * processCASReplaceRecording. It then reports in upload-recording-status whether that step
	 * finished.
	 */
	public static class UploadReplacedRecording extends ActionHandler {
		
		public String getName() {
			return "recording-replace-upload";
		}
		
		public int getUpdate() {
			return 2;
		}
		
		public long getAccess() {
			return 1L;
		}
		
		public String getModuleId() {
			return null;
		}
		
		public void execute(Context ctx, ActionRequest inReq, ActionResponse inResp) throws Exception {
			Id recordingScoId = inReq.getId("sco-id");
			ctx.checkPermissions(8L, recordingScoId);
			String duration = inReq.getString("duration");
			String byteCount = "-1";
			// CAS-delivered SCOs return before any lock is taken, and the response then has no
			// upload-recording-req entry at all.
			boolean isCASDeliveredRecording = CASActionHandler.isCASDeliveredSco(ctx, recordingScoId);
			// Recordings delivered by CAS are not handled here.
			if (isCASDeliveredRecording) {
				logger.error("RECORDING-REPLACE-UPLOAD sco:{} - Recording is delivered by CAS. It should not be stored on CPS.", recordingScoId.getDatabaseId());
				return;
			}
			// The lock is keyed by this millisecond timestamp, and the release calls below pass
			// the same value.
			Long currentTs = Instant.now().toEpochMilli();
			boolean uploadProcessingComplete = false;
			try {
				// try to acquire the lock for the given SCO.
				if (CASRecordingProcessor.tryAcquireRecordingProcessLock(ctx, recordingScoId, currentTs)) {
					logger.info("RECORDING-REPLACE-UPLOAD sco: {} - Acquired lock: {}", recordingScoId.getDatabaseId(), currentTs);
					long curVersion = ScoManager.getMaxVersion(ctx, recordingScoId);
					long nextVersion = curVersion + 1;
					// An empty duration counts as zero. The input is in milliseconds and is
					// rounded to whole seconds: 3725400 gives 3725 s, so 1 h, (3725/60)%60 = 2 min
					// and 3725%60 = 5 s, formatted as 01:02:05.
					duration = duration.isEmpty() ? "0" : duration;
					float dur = Float.parseFloat(duration);
					int recordingDuration = Math.round(dur / (float)1000);
					String formattedDuration = new Formatter().format("%02d:%02d:%02d", recordingDuration / 3600, (recordingDuration / 60)%60, recordingDuration % 60).toString();
					logger.info("RECORDING-REPLACE-UPLOAD sco: {}, nextVersion: {}, duration: {}, formattedDuration: {}", recordingScoId.getDatabaseId(), nextVersion, duration, formattedDuration);

					ActionRequest sco_replace_req = new ActionRequest(new HashMap(), ctx);
					ActionResponse sco_replace_res = new ActionResponse();
					sco_replace_req.set("sco-id", recordingScoId);
					sco_replace_req.set("replaced-duration", formattedDuration);
					sco_replace_req.set("cas-replace-recording", true);
					sco_replace_req.set("replace-info", true);
					// processCASReplaceRecording receives both the caller's request and the
					// prepared replace request. If it throws, the catch below releases the lock
					// and no status row is added.
					CASRecordingProcessor.processCASReplaceRecording(ctx, inReq, recordingScoId, isCASDeliveredRecording, nextVersion, formattedDuration, sco_replace_req, sco_replace_res);					
					logger.info("RECORDING-REPLACE-UPLOAD sco: {}, nextVersion: {} - Freeing the lock: {} after successful replace", recordingScoId.getDatabaseId(), nextVersion, currentTs);
					// release the lock
					CASRecordingProcessor.tryToReleaseRecordingScoLock(ctx, recordingScoId, currentTs);
					uploadProcessingComplete = true;
				}
				logger.info("RECORDING-REPLACE-UPLOAD sco: {} status: {}", recordingScoId.getDatabaseId(), uploadProcessingComplete);
				// When the lock was busy, this row still goes out with
				// upload-recording-status=false.
				Row uploadReq = Row.emptyOrderRow();
				uploadReq.set("upload-recording-status", uploadProcessingComplete);
				inResp.add("upload-recording-req", uploadReq);
			} catch (Exception e) {
				logger.error("RECORDING-REPLACE-UPLOAD sco: {} Error: {}, Freeing the lock", recordingScoId.getDatabaseId(), e, currentTs);
				// release the lock acquired.
				CASRecordingProcessor.tryToReleaseRecordingScoLock(ctx, recordingScoId, currentTs);
			}
		}
	}

	/**
	 * Starts an edit of a recording. It builds a payload with the current and next version, the
	 * edit list, whether captions exist and the output format, and may store that payload as an
	 * edit session. It sends the payload to CAS only if the per-SCO lock can be taken, and reports
	 * whether processing started along with the lock timestamp used for later status checks.
	 */
	public static class EditRecording extends ActionHandler {
		
		public String getName() {
			return "edit-recording";
		}
		
		public int getUpdate() {
			return 2;
		}
		
		public long getAccess() {
			return 1L;
		}
		
		public String getModuleId() {
			return null;
		}
		
		public void execute(Context ctx, ActionRequest inReq, ActionResponse inResp) throws Exception {
			Id accountId = ctx.getAccount();
			Id scoId = inReq.getId("sco-id");
			ctx.checkPermissions(8L, scoId);
			String editList = inReq.getStringValue("editList");
			boolean isCaptioningPresent = false;
			boolean isCASDeliveredRecEnabled = CASActionHandler.isCASDeliveredSco(ctx, scoId);			
			// The asset step is skipped only for CAS-delivered SCOs whose asset state DataManager
			// reports as ignorable; no files are examined then and isCaptioningPresent stays
			// false.
			boolean isAssetIgnorableForRecording = isCASDeliveredRecEnabled && DataManager.isRecordingAssetStateIgnorable(ctx, scoId);			
			if (!isAssetIgnorableForRecording) {
				logger.info("recording-editor: Check And Install Asset on the current Node.");
				// The asset is installed on this node first, so that captions.json can be looked
				// up under the local content path.
				ScoManager.checkAndInstallAssetOnNode(ctx, scoId);
				Row scoAsset = ScoManager.getAsset(ctx, scoId, ScoAsset.TYPE_OUTPUT);
				Row asset = ctx.fetch(new Asset(scoAsset.getId(Asset.ID)));
				String recordingPath = ConfigProperty.contentPath + asset.getString(Asset.PHYSICAL_PATH);
				File captionPath = new File(recordingPath, "captions.json");
				isCaptioningPresent = captionPath.exists();
			}

			// nextVersion is derived from the maximum before any remapping: a maximum of 3 gives
			// newVersion 4.
			long curVersion = ScoManager.getMaxVersion(ctx, scoId);
			long nextVersion = curVersion + 1;
			try {
				// When the current maximum equals the recorded original version, the payload's
				// version is sent as 1. With original 3 and maximum 3 this gives version=1 and
				// newVersion=4, while a maximum of 5 is sent unchanged. A missing or unreadable
				// field is only logged and the maximum is kept.
				Row recVersion = ACLDAL.getAclFieldValueById(ctx, scoId, FieldName.AF_RECORDING_ORIGINAL_VERSION);
				long originalVersion = recVersion.isNull("value") ? 1L : recVersion.getLong("value");
				curVersion = (curVersion == originalVersion) ? 1L : curVersion;
			} catch (Exception e) {
				logger.error("Error while fetching original version of recording: {}", e);
			}

			Long currentTs = Instant.now().toEpochMilli();
			// Every payload value is a string. The same map is stored as the edit session and sent
			// to CAS, so both carry identical data.
			Map<String, String> obj = new HashMap<>();	
			obj.put("recordingAccountId",String.valueOf(accountId.getDatabaseId()));
			obj.put("recordingScoId", String.valueOf(scoId.getDatabaseId()));
			obj.put("version", String.valueOf(curVersion));
			obj.put("newVersion", String.valueOf(nextVersion));
			obj.put("editList",editList);
			obj.put("isCaptioningPresent", String.valueOf(isCaptioningPresent));
			obj.put("requestTs", String.valueOf(currentTs));
			obj.put("isCASDeliveredRecording", String.valueOf(isCASDeliveredRecEnabled));
			// CAS-delivered recordings are edited in mp4 format, all others in zip.
			if (isCASDeliveredRecEnabled) {
				obj.put("format", "mp4");
			} else {
				obj.put("format", "zip");
			}
			// CAS delivered recordings without captions carry the edit list
			// in the payload only, so no edit session is stored for them.
			if (isCaptioningPresent || !isCASDeliveredRecEnabled) {
				ConnectApplicationServerDAL.createWebRTCEditRecordingSession(ctx, scoId, obj);
			}
			boolean editProcessingStarted = false;
			// Any edit session has already been written before the lock is tried. A busy lock
			// therefore leaves that session stored but sends nothing, and the response reports
			// edit-processing-started=false.
			if (CASRecordingProcessor.tryAcquireRecordingProcessLock(ctx, scoId, currentTs)) {
				logger.info("Sending Recording request to CAS from CPS.");
				CASEventQueue.sendRecordingEditRequest(obj);
				editProcessingStarted = true;
			}
			Row editReq = Row.emptyOrderRow();
			editReq.set("edit-processing-started", editProcessingStarted);
			editReq.set("edit-process-ts", currentTs.longValue());
			inResp.add("edit-req", editReq);
		}
	}

	/**
	 * Callback that triggers the CAS replace after the replacement upload. It goes ahead only when
	 * processTs matches the lock timestamp stored on the SCO. A false isSuccessful releases that
	 * lock; a true one sends a replace event for the next version.
	 */
	public static class RecordingReplace extends ActionHandler {
		
		public String getName() {
			return "recording-replace";
		}
		
		public int getUpdate() {
			return 2;
		}
		
		public long getAccess() {
			return 1L;
		}
		
		public String getModuleId() {
			return null;
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse inResp) throws Exception {
			boolean status = req.getBoolean("isSuccessful");
			Id recordingScoId = req.getId("sco-id");
			String duration = req.getString("duration");
			Id accountId = ctx.getAccount();
			Long requestTs = req.getLong("processTs");
			long curVersion = req.getLong("curVersion");
			ctx.checkPermissions(8L, recordingScoId);
			long nextVersion = curVersion + 1;
			try {
				// The stored timestamp works as a lock token. An empty value counts as 0, which
				// does not match a clock-based request timestamp, and a missing field row ends the
				// call with only a warning.
				Long processTs = 0L;
				Row recProcess = ACLDAL.getAclFieldValueById(ctx, recordingScoId, FieldName.AF_RECORDING_PROCESS_TS);
				processTs = recProcess.isNull("value") ? 0L : recProcess.getLong("value");
				if (!processTs.equals(requestTs)) {
					logger.warn("RECORDING-REPLACE Ignoring request with sco-id: {} as request Timestamp does not match locked timestamp, requestTs: {}, locked ts: {}", recordingScoId.getDatabaseId(), requestTs, processTs);
					return;
				}
			} catch (StatusException.NoData e) {
				logger.warn("RECORDING-REPLACE There is no lock held for this request with sco-id: {}, curVersion: {}, requestTs: {}", recordingScoId.getDatabaseId(), curVersion, requestTs);
				return;
			}
			// A failed upload releases the lock at once, so a new attempt can acquire it.
			if (!status) {
				logger.error("RECORDING-REPLACE request received with status false, releasing the lock for sco-id: {}, requestTs: {}", recordingScoId.getDatabaseId(), requestTs);
				CASRecordingProcessor.tryToReleaseRecordingScoLock(ctx, recordingScoId, requestTs);
				return;
			}

			Row replaceReq = Row.emptyOrderRow();
			try {
				// The event carries version curVersion+1 from the client, so curVersion 2 gives
				// newVersion 3. The response echoes the lock timestamp that
				// check-recording-replace-status later compares.
				Map<String, String> obj = new HashMap<>();
				obj.put("recordingAccountId", String.valueOf(accountId.getDatabaseId()));
				obj.put("recordingScoId", String.valueOf(recordingScoId.getDatabaseId()));
				obj.put("newVersion", String.valueOf(nextVersion));
				obj.put("requestTs", String.valueOf(requestTs));
				obj.put("format", "mp4");
				obj.put("duration", duration);
				
				CASEventQueue.sendCASReplaceRecordingEvent(obj);
	
				logger.info("RECORDING-REPLACE sending response: replace-processing-started: {} and replace-process-ts: {} for sco-id: {}", true, requestTs, recordingScoId.getDatabaseId());
				replaceReq.set("replace-processing-started", true);
				replaceReq.set("replace-process-ts", requestTs.longValue());
				inResp.add("recording-replace-req", replaceReq);
			} catch (Exception e) {
				// If sending the event fails, the lock is released and no response row is added.
				logger.error("RECORDING-REPLACE Error while processing req sco-id: {}, error: {}, releasing lock: {}", recordingScoId.getDatabaseId(), e, requestTs);
				CASRecordingProcessor.tryToReleaseRecordingScoLock(ctx, recordingScoId, requestTs);
			}
		}
	}

	/**
	 * Polled by clients after a replace. The replace counts as complete once the SCO's maximum
	 * version has reached the expected new version. Otherwise the response says whether the lock
	 * still belongs to this request and has not expired.
	 */
	public static class RecordingReplaceStatus extends ActionHandler {
		
		public String getName() {
			return "check-recording-replace-status";
		}
		
		public int getUpdate() {
			return 1;
		}
		
		public long getAccess() {
			return 1L;
		}
		
		public String getModuleId() {
			return null;
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id scoId = req.getId("sco-id");
			Long reqProcessTs = req.getLong("processTs");
			long curVersion = req.getLong("curVersion");
			// A curVersion of 1 stands for the original, so the recorded original version is used
			// instead: with original 4 the expected new version is 5. Lookup errors are ignored
			// and keep 1.
			if (curVersion == 1) {
				try {
					Row recVersion = ACLDAL.getAclFieldValueById(ctx, scoId, FieldName.AF_RECORDING_ORIGINAL_VERSION);
					curVersion = recVersion.isNull("value") ? 1L : recVersion.getLong("value");
				} catch (Exception e) {}
			}
			
			long newVersion = curVersion + 1;
			Row replaceStatus = Row.emptyOrderRow();
			
			// Example: curVersion 4 means newVersion 5, and a maximum version of 5 or more means
			// complete.
			if (newVersion <= ScoManager.getMaxVersion(ctx, scoId)) {
				logger.info("CHECK-RECORDING-REPLACE-STATUS scoId: {}, status: {}, curVersion: {}", scoId.getDatabaseId(), true, curVersion);
				replaceStatus.set("replace-complete", true);
			} else {
				replaceStatus.set("replace-complete", false);
				boolean replaceProcessing = false;
				try {
					Row processRow = ACLDAL.getAclFieldValueById(ctx, scoId, FieldName.AF_RECORDING_PROCESS_TS);
					Long processTs = processRow.isNull("value") ? 0L : processRow.getLong("value");
					Long currentTs = Instant.now().toEpochMilli();
					// Expiry compares whole elapsed minutes with
					// editRecordingRequestExpiryDuration: a lock taken 31 minutes ago has expired
					// against a limit of 30. Processing is reported only when the stored timestamp
					// equals the client's and has not expired; a missing field row leaves it
					// false.
					boolean hasRequestExpired = TimeUnit.MILLISECONDS.toMinutes(currentTs - processTs) > ConfigProperty.editRecordingRequestExpiryDuration;
					replaceProcessing =  processTs.equals(reqProcessTs) && !hasRequestExpired;
					logger.info("CHECK-RECORDING-REPLACE-STATUS scoId: {}, status: {}, curVersion: {}, currently processing: {}, hasReqExpired: {}, requestTs: {}, lock: {}", scoId.getDatabaseId(), false, curVersion, replaceProcessing, hasRequestExpired, reqProcessTs, processTs);
				} catch (StatusException.NoData ignore) {}
				replaceStatus.set("replace-processing", replaceProcessing);
			}
			resp.add("replaceStatus", replaceStatus);
		}
	}

	/**
	 * Reverts a recording to its original version. SCOs flagged as replaced go through
	 * revertReplacedRecording and sco-archive-replace. All others go through the edit revert,
	 * which deletes the stored edit folder or sends a CAS delete event and then calls
	 * sco-archive-edit.
	 */
	public static class RevertRecording extends ActionHandler {
		
		public String getName() {
			return "revert-recording-original";
		}
		
		public int getUpdate() {
			return 2;
		}
		
		public long getAccess() {
			return 1L;
		}
		
		public String getModuleId() {
			return null;
		}

		/**
		 * Revert for replaced recordings; nothing happens when the maximum version is already 1.
		 * Otherwise it prepares a sco-archive-replace request, installs the asset on this node and
		 * maps the current version to 1 when it equals the original. It then removes that
		 * version's data, either through a CAS delete event or by deleting the version-named
		 * folder locally.
		 */
		private void revertReplacedRecording(Context ctx, ActionRequest inReq, ActionResponse inResp) throws Exception {
			Id accountId = ctx.getAccount();
			Id scoId = inReq.getId("sco-id");
			boolean isCASDeliveredRecEnabled = CASActionHandler.isCASDeliveredSco(ctx, scoId);
			ctx.checkPermissions(8L, scoId);
			long curVersion = ScoManager.getMaxVersion(ctx, scoId);
			if (curVersion == 1) {
				return;
			}
			
			Row scoRow = ctx.fetch(new Sco(scoId));
			boolean isWebRTCRecording = DataManager.isWebRTCEnabledForSco(ctx, scoRow);
			ActionRequest scoReplaceReq = new ActionRequest(new HashMap(), ctx);
			ActionResponse scoReplaceRes = new ActionResponse();

			scoReplaceReq.set("sco-id", scoId);
			scoReplaceReq.set("revert-to-original", true);
			scoReplaceReq.set("cas-replace-recording", true);
			// For WebRTC recordings, the byte count of the current output asset is read before
			// anything is deleted and passed on as originalByteCount together with
			// isWebRTCRecording.
			if (isWebRTCRecording) {
				Row originalScoAsset = ScoManager.getAsset(ctx, scoId, ScoAsset.TYPE_OUTPUT);
				Row originalAsset = ctx.fetch(new Asset(originalScoAsset.getId(Asset.ID)));
				String originalByteCount = originalAsset.getString(Asset.BYTE_COUNT);
				scoReplaceReq.set("originalByteCount", originalByteCount);
				scoReplaceReq.set("isWebRTCRecording", true);
			}
			logger.info("recording-replacer: asset-install call for revert to original version.");
			ScoManager.checkAndInstallAssetOnNode(ctx, scoId);
			try {
				// Same original-version mapping as in edit-recording: a maximum equal to the
				// original becomes 1 and other values are kept. Failures are only logged.
				Row recVersion = ACLDAL.getAclFieldValueById(ctx, scoId, FieldName.AF_RECORDING_ORIGINAL_VERSION);
				long originalVersion = recVersion.isNull("value") ? 1L : recVersion.getLong("value");
				curVersion = (curVersion == originalVersion) ? 1L : curVersion;
			} catch (Exception e) {
				logger.error("Error while fetching original version of recording: {}", e);
			}
			if(isCASDeliveredRecEnabled) {
				CASEventQueue.sendCASEditRecordingVersionDeleteEvent(accountId.getDatabaseId(), scoId.getDatabaseId(), curVersion);
			}else {
				Row scoAsset = ScoManager.getAsset(ctx, scoId, ScoAsset.TYPE_OUTPUT);
				Row asset = ctx.fetch(new Asset(scoAsset.getId(Asset.ID)));
				String recordingPath = ConfigProperty.contentPath + asset.getString(Asset.PHYSICAL_PATH);
				// The version folder sits inside the recording's physical path on this node, for
				// example a folder named "3" for version 3, and is removed recursively when
				// present.
				File prevEditPath = new File(recordingPath, String.valueOf(curVersion));
				if(prevEditPath.exists()) {
					logger.info("prevEditPath path exists, deleting it: {}", prevEditPath);
					FileUtil.deleteRecursiveFileOrFolder(prevEditPath, 25);
				}
			}
			// The revert itself is done by the sco-archive-replace action once cleanup is over;
			// its response is not inspected here.
			ctx.dispatch("sco-archive-replace", scoReplaceReq, scoReplaceRes);
		}
		
		/**
		 * Picks one of the two revert paths based on the AF_RECORDING_REPLACED field.
		 */
		public void execute(Context ctx, ActionRequest inReq, ActionResponse inResp) throws Exception {
			Id accountId = ctx.getAccount();
			Id scoId = inReq.getId("sco-id");

			try {
				// A missing field, a null value or any exception while reading it counts as not
				// replaced. The catch also wraps revertReplacedRecording, so an exception thrown
				// there is swallowed and execution continues with the edit revert below.
				Row row = ACLDAL.getAclFieldValueById(ctx, scoId, FieldName.AF_RECORDING_REPLACED);
				boolean isReplaced = row.isNull("value") ? false : row.getBoolean("value");
				if (isReplaced) {
					revertReplacedRecording(ctx, inReq, inResp);
					return;
				}
			} catch (Exception ignore) {}
			
			// Edit revert: permission is checked on the SCO, and a recording still at version 1
			// has nothing to revert.
			ctx.checkPermissions(8L, scoId);
			long curVersion = ScoManager.getMaxVersion(ctx, scoId);
			if (curVersion == 1) {
				return;
			}
			boolean isCASDeliveredRecEnabled = CASActionHandler.isCASDeliveredSco(ctx, scoId);			
			Row scoRow = ctx.fetch(new Sco(scoId));
			boolean isWebRTCRecording = DataManager.isWebRTCEnabledForSco(ctx, scoRow);
			// can-ignore-asset is true only for CAS-delivered SCOs with an ignorable asset state.
			// Such SCOs skip the local asset install, the caption check and the folder removal.
			boolean isAssetIgnorableForRecording = isCASDeliveredRecEnabled && DataManager.isRecordingAssetStateIgnorable(ctx, scoId);
			ActionRequest scoEditReq = new ActionRequest(new HashMap(), ctx);
			ActionResponse sco_edit_res = new ActionResponse();

			scoEditReq.set("sco-id", scoId);
			scoEditReq.set("edit-info", false);
			scoEditReq.set("cas-edit-recording", true);
			scoEditReq.set("can-ignore-asset", isAssetIgnorableForRecording);
			if (isWebRTCRecording) {
				Row originalScoAsset = ScoManager.getAsset(ctx, scoId, ScoAsset.TYPE_OUTPUT);
				Row originalAsset = ctx.fetch(new Asset(originalScoAsset.getId(Asset.ID)));
				String originalByteCount = originalAsset.getString(Asset.BYTE_COUNT);
				scoEditReq.set("originalByteCount", originalByteCount);
				scoEditReq.set("isWebRTCRecording", true);
			}
			if(!isAssetIgnorableForRecording) {
				logger.info("recording-editor: asset-install call for revert to original version.");
				ScoManager.checkAndInstallAssetOnNode(ctx, scoId);
				Row scoAsset = ScoManager.getAsset(ctx, scoId, ScoAsset.TYPE_OUTPUT);
				Row asset = ctx.fetch(new Asset(scoAsset.getId(Asset.ID)));
				String recordingPath = ConfigProperty.contentPath + asset.getString(Asset.PHYSICAL_PATH);
				File captionPath = new File(recordingPath, "captions.json");
				boolean isCaptioningPresent = captionPath.exists();

				try {
					Row recVersion = ACLDAL.getAclFieldValueById(ctx, scoId, FieldName.AF_RECORDING_ORIGINAL_VERSION);
					long originalVersion = recVersion.isNull("value") ? 1L : recVersion.getLong("value");
					curVersion = (curVersion == originalVersion) ? 1L : curVersion;
				} catch (Exception e) {
					logger.error("Error while fetching original version of recording: {}", e);
				}
				// A local edit folder is removed when captions exist or the recording is not
				// CAS-delivered. This is the same condition under which edit-recording stores an
				// edit session.
				if(isCaptioningPresent || !isCASDeliveredRecEnabled) {
					File prevEditPath = new File(recordingPath, String.valueOf(curVersion));
					if(prevEditPath.exists()) {
						logger.info("prevEditPath path exists, deleting it: {}", prevEditPath);
						FileUtil.deleteRecursiveFileOrFolder(prevEditPath, 25);
					}
				}
			}
			// curVersion is remapped only inside the asset branch above, so for an ignorable asset
			// the delete event carries the unmapped maximum version.
			if(isCASDeliveredRecEnabled) {
				CASEventQueue.sendCASEditRecordingVersionDeleteEvent(accountId.getDatabaseId(), scoId.getDatabaseId(), curVersion);
			}
			ctx.dispatch("sco-archive-edit", scoEditReq, sco_edit_res);
		}
	}
	
	/**
	 * Polls edit progress and checks permission on the SCO first. The edit is complete once the
	 * maximum version has reached curVersion+1. Otherwise it reports processing while the stored
	 * lock timestamp matches the client's and has not expired.
	 */
	public class EditRecordingStatus extends ActionHandler {
		
		public String getName() {
			return "check-recording-edit-status";
		}
		
		public int getUpdate() {
			return 1;
		}
		
		public long getAccess() {
			return 1L;
		}
		
		public String getModuleId() {
			return null;
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id scoId = req.getId("sco-id");
			ctx.checkPermissions(8L, scoId);
			Long curVersion = req.getLong("curVersion");
			Long reqProcessTs = req.getLong("processTs");
			// curVersion 1 stands for the original, so the stored original version is used
			// instead: with original 3, completion needs version 4. Read errors keep 1.
			if(curVersion.intValue() == 1) {
				try {
					Row recVersion = ACLDAL.getAclFieldValueById(ctx, scoId, FieldName.AF_RECORDING_ORIGINAL_VERSION);
					long orignalVersion = recVersion.isNull("value") ? 1L : recVersion.getLong("value");
					curVersion = orignalVersion;
				} catch (Exception e) {}
			}
			long newVersion = curVersion + 1;
			Row editStatus = Row.emptyOrderRow();
			
			if(newVersion <= ScoManager.getMaxVersion(ctx, scoId)) {
				editStatus.set("edit-complete", true);
			} else {
				editStatus.set("edit-complete", false);
				boolean editProcessing = false;
				try {
					Row row = ACLDAL.getAclFieldValueById(ctx, scoId, FieldName.AF_RECORDING_PROCESS_TS);
					Long processTs = row.isNull("value") ? 0L : row.getLong("value");
					Long currentTs = Instant.now().toEpochMilli();
					// Elapsed time is truncated to whole minutes before the comparison, so 30
					// minutes 59 seconds counts as 30.
					boolean hasRequestExpired = TimeUnit.MILLISECONDS.toMinutes(currentTs - processTs) > ConfigProperty.editRecordingRequestExpiryDuration;
					editProcessing =  processTs.equals(reqProcessTs) && !hasRequestExpired;
				} catch (StatusException.NoData ignore) {}

				editStatus.set("edit-processing", editProcessing);
			}
			resp.add("editStatus", editStatus);
		}
	}

	/**
	 * Lists recordings for the current user and account through RecordingJobDAL.listMyRecordings,
	 * with optional ownership, view-count, size and parent-SCO options. It adds a row-count row
	 * whose total is derived from the first result row, so no separate count query is needed.
	 */
	public class ListMyRecordings extends ActionHandler {
		
		public String getName() {
			return "list-my-recordings";
		}
		
		public int getUpdate() {
			return 1;
		}
		
		public long getAccess() {
			return 1L;
		}
		
		public String getModuleId() {
			return null;
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id principalId = ctx.getUser();
			Id accountId = ctx.getAccount();
			
			//determines if any sorting is specified in the request
			Map<String, String[]> map = req.getMap();
			boolean hasSort = false;
			// Any parameter name starting with sort- counts as a sort. Without one, results are
			// ordered by sco-id descending.
			for (String key : map.keySet()) {
				if (key.startsWith("sort-")) {
					hasSort = true;
				}
			}
			//if no sorting is specified, add a default one.
			if (!hasSort) {
				req.set("sort-sco-id", "desc");
			}
			// owned stays null when the parameter is absent, so the DAL receives null rather than
			// false.
			Boolean ownedRecordings = null;
			if (req.contains("owned")) {
				ownedRecordings = req.getBoolean("owned");
			}
			boolean includeViewCount = req.contains("view-count") ? req.getBoolean("view-count") : false;
			boolean includeSize = req.contains("include-size") ? req.getBoolean("include-size") : false;
			Id filterParentScoId = req.contains("filter-parent-sco-id") ? req.getId("filter-parent-sco-id") : null;
			Rows rows = RecordingJobDAL.listMyRecordings(ctx, accountId, principalId, req, ownedRecordings, includeViewCount, includeSize, filterParentScoId);
			long rowCount = 0L;
			//note: this row-count is here for performance reason to avoid 2 queries (total row count and filtered row count) in the case of a pagination response.  This avoids a count(1) which does a table scan.
			//total row count can only get calculated in this manner for a pagination call. this is just a limitation of utilizing 1 query (as opposed to 2)
			Iterator<Row> i = rows.iterator();
			// The first row's ascending and descending row numbers give the total before paging: a
			// row numbered 21 with row-id-desc 80 gives 21+80-1=100. An empty page leaves the
			// total at 0.
			if (i.hasNext()) {
				Row row = i.next();
				long rowNumAsc = row.getLong("row-id");
				long rowNumDesc = row.getLong("row-id-desc");
				rowCount = rowNumAsc + rowNumDesc - 1;
			}
			Row countRow = Row.emptyOrderRow();
			countRow.set("filtered-row-count", rows.rowCount());
			countRow.set("total-row-count", rowCount);
			resp.add("row-count", countRow);
			resp.add("my-recordings", "sco", rows);
		}
		
	}
	
	/**
	 * Lists the MP4s generated from a source recording. listGeneratedRecordings returns an empty
	 * result when the source does not have the archive icon.
	 */
	public class ListGeneratedRecordings extends ActionHandler {
		
		public String getName() {
			return "list-generated-recordings";
		}
		
		public int getUpdate() {
			return 1;
		}
		
		public long getAccess() {
			return 1L;
		}
		
		public String getModuleId() {
			return null;
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id sourceScoId = req.getId(RecordingConversionJob.SOURCE_SCO_ID);
			Filter filter = new Filter(req);
			Rows rows = listGeneratedRecordings(ctx, sourceScoId, filter);
			resp.add("generated-recordings", "sco", rows);
		}
		
	}
	
	/**
	 * Emails the owners of the jobs matched by the filter. filter-job-id is required here, and
	 * sendNotificationToRecordingOwners checks the resulting SQL for a JOB_ID condition again.
	 */
	public class SendNotificationToRecordingOwners extends ActionHandler {
		
		public String getName() {
			return "send-notification-to-recording-owners";
		}
		
		public int getUpdate() {
			return 0;
		}
		
		public long getAccess() {
			return 1L;
		}
		
		public String getModuleId() {
			return null;
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			if (!req.contains("filter-job-id")) {
				throw new StatusException.Invalid.Missing("filter-job-id", 4);
			}
			String subject = req.getString("email-subject");
			String body = req.getString("email-body");
			Id accountId = ctx.getAccount();
			Filter filter = new Filter(req);
			sendNotificationToRecordingOwners(ctx, accountId, filter, subject, body);
		}
		
	}
	
	/**
	 * Checks the account-level permission given by this constant on the caller's account, then
	 * returns the cluster-wide queue for the filter.
	 */
	public static Rows getMp4EncoderClusterQueue(Context ctx, Filter filter) throws Exception {
		ctx.checkPermissions(18014398509481984L, ctx.getAccount());
		Rows rows = RecordingJobDAL.getMp4EncoderClusterQueue(ctx, filter);
		return rows;
	}
	
	/**
	 * Requires permission 8 on the account and both feature rows read by
	 * checkRecordingServiceFeatureIsEnabled before listing that account's queue.
	 */
	public static Rows getMp4EncoderQueue(Context ctx, Id accountId, Filter filter) throws Exception {
		ctx.checkPermissions(8L, accountId); //admin
		checkRecordingServiceFeatureIsEnabled(ctx);
		Rows rows = RecordingJobDAL.getMp4EncoderQueue(ctx, accountId, filter);
		return rows;
	}
	
	/**
	 * Permission is checked on the caller's account, not on any job. Picking the job is left to
	 * RecordingJobDAL.getNextQueuedJob, which gets the configured job timeout.
	 */
	public static Row getNextQueuedJob(Context ctx, String recServiceHostName, String recServiceIpAddress) throws Exception {
		ctx.checkPermissions(8L, ctx.getAccount()); //admin
		return RecordingJobDAL.getNextQueuedJob(ctx, recServiceHostName, recServiceIpAddress, ConfigProperty.jobTimeoutConfig);
	}
	
	/**
	 * Permission 4 is checked on the folder itself, not on the individual jobs.
	 */
	public static Rows listRecordingJobs(Context ctx, Id folderId, Filter filter) throws Exception {
		ctx.checkPermissions(4L, folderId);
		return RecordingJobDAL.listRecordingJobs(ctx, folderId, filter);
	}
	
	/**
	 * Fetches the job and then checks permission 4 on the job's output SCO. A missing job becomes
	 * NoAccess.Denied, so callers cannot tell an unknown id from a forbidden one. Several methods
	 * below call this first, both to look the job up and to check permission.
	 */
	public static Row getRecordingJob(Context ctx, Id jobId) throws Exception {
		Row jobRow = null;
		try {
			jobRow = RecordingJobDAL.getRecordingJob(ctx, jobId);
		} catch (StatusException.NoData e) {
			throw new StatusException.NoAccess.Denied();
		}
		ctx.checkPermissions(4L, jobRow.getId(RecordingConversionJob.SCO_ID));
		return jobRow;
	}
	
	/**
	 * Same permission rule as getRecordingJob, but the lookup uses the encoder service's job id.
	 */
	public static Row getRecordingJobByEncoderServiceJobId(Context ctx, String encoderServiceJobId) throws Exception {
		Row jobRow = null;
		try {
			jobRow = RecordingJobDAL.getRecordingJobByEncoderServiceJobId(ctx, encoderServiceJobId);
		} catch (StatusException.NoData e) {
			throw new StatusException.NoAccess.Denied();
		}
		ctx.checkPermissions(4L, jobRow.getId(RecordingConversionJob.SCO_ID));
			return jobRow;
	}
	
	/**
	 * Schedules an MP4 conversion of an archive recording. Checks run in this order: permission on
	 * the source, the account's feature rows, the too-old SWF check, no other job in progress, the
	 * archive icon, a non-zero minute count and a non-zero asset size. Only then are minutes
	 * debited, the placeholder and proxy viewer prepared, and the parameter string and job row
	 * written.
	 */
	public static Row scheduleRecordingJob(Context ctx, Id flvRecordingId) throws Exception {
		ctx.checkPermissions(8L, flvRecordingId);
		checkRecordingServiceFeatureIsEnabled(ctx);
		checkIfRecordingIsTooOld(ctx, flvRecordingId);
		checkForRecordingJobsInProgress(ctx, flvRecordingId);
		//minimum debit amount is 1
		Row flvSourceRow = ctx.fetch(new Sco().set(Sco.ID, flvRecordingId));
		// Only SCOs with the archive icon can be converted; any other icon is rejected as an
		// illegal operation.
		if (	!flvSourceRow.getString(Sco.ICON).equals(Sco.ICON_ARCHIVE)) {
			throw new StatusException.Invalid.IllegalOperation(RecordingConversionJob.SOURCE_SCO_ID, 4);
		}
		
		Date begindate = flvSourceRow.getDate(Sco.DATE_BEGIN);
		Date enddate = flvSourceRow.getDate(Sco.DATE_END);
		
		long mm = 0; // minute
		// Get the latest Edited Duration first
		long editedmm = RecordingJobDAL.getEditedRecordingDuration(ctx, flvRecordingId);
		// Minutes to debit. An edited duration in seconds wins: 90 s gives 1 minute, and 30 s
		// rounds down to 0 and is raised to 1. Without an edit the date span is used, so 125000 ms
		// gives 2 minutes. With neither, mm stays 0 and the next check throws.
		if(editedmm >= 0) {
			mm = (editedmm / 60);
			if(mm == 0) {
				mm = 1;
			}
		}else if(begindate != null && enddate != null) {
			mm = (enddate.getTime() - (begindate.getTime())) / (1000L * 60);
			if(mm == 0) {
				mm = 1;
			}
		}
		if(mm == 0) {
			throw new StatusException.RecordingDurationZero();
		}
		// get the source data first for the shortcut type
		Row assetRow = ScoDAL.getScoInfo(ctx, flvRecordingId);
		String typeSco = assetRow.getString(Sco.TYPE);
		// For a link, the size check runs on the SCO named by its SOURCE_ID instead of on the link
		// itself.
		if(typeSco.equals("link")) {
			Id sourceScoId = assetRow.getId(Sco.SOURCE_ID);
			checkIfRecordingHasNoDiskSize(ctx, sourceScoId);
		}else {
			checkIfRecordingHasNoDiskSize(ctx, flvRecordingId);
		}
		// The minutes are debited before the placeholder and job exist. The refunds in
		// cancelRecordingJob and in the ERROR branch of updateRecordingJobStatus add DEBIT_MINUTE
		// back as a negative amount.
		Id accountId = flvSourceRow.getId(Sco.ACCOUNT_ID);
		//credit will be consumed in this method
		QuotaManager.updateMP4ConversionPackUsage(ctx, accountId, mm);
		//create a place holder recording
		Row mp4Row = createMp4RecordingPlaceholder(ctx, flvRecordingId);
		//assign an encoder service job
		addEncoderServiceProxyParticipant(ctx, flvSourceRow);
		//get the list of possible encoding job params
		String width = DEFAULT_WIDTH;
		// Width precedence is the account's ACL field, then the rec-services config row, then
		// DEFAULT_WIDTH. Any error reading the ACL field falls through to the config lookup, but
		// only NoData from the config lookup falls back to the default.
		try {
			Row widthRow = ACLDAL.getAclFieldValueById(ctx, ctx.getAccount(), FieldName.AF_ACCOUNT_DEFAULT_MP4_CONVERSION_WIDTH);
			width = widthRow.getString(AclField.VALUE);
		} catch (Exception ex) { 
			try {
				Config configWidth = new Config();
				configWidth.set(Config.SECTION, "rec-services");
				configWidth.set(Config.NAME, "config-encoder-service-recording-width");
				Row configWidthRow = ctx.fetch(configWidth);
				width = configWidthRow.getString(Config.VALUE);
			} catch (StatusException.NoData e) {
				logger.info("Could not set width for the Encoder Service parameters from 'config-encoder-service-recording-width'.  Defaulting to 125000bps overall (1MBps nominal).");
			}
		}
		// Same three-step lookup as width, ending at DEFAULT_HEIGHT.
		String height = DEFAULT_HEIGHT;
		try {
			Row heightRow = ACLDAL.getAclFieldValueById(ctx, ctx.getAccount(), FieldName.AF_ACCOUNT_DEFAULT_MP4_CONVERSION_HEIGHT);
			height = heightRow.getString(AclField.VALUE);
		} catch (Exception ex) {
			try {
				Config configHeight = new Config();
				configHeight.set(Config.SECTION, "rec-services");
				configHeight.set(Config.NAME, "config-encoder-service-recording-height");
				Row configHeightRow = ctx.fetch(configHeight);
				height = configHeightRow.getString(Config.VALUE);
			} catch (StatusException.NoData e) {
				logger.info("Could not set height for the Encoder Service parameters from 'config-encoder-service-recording-height'.  Defaulting to 125000bps overall (1MBps nominal).");
			}
		}
		// Same three-step lookup again, ending at DEFAULT_OVERALL_BITRATE.
		String bitrate = DEFAULT_OVERALL_BITRATE;
		try {
			Row bitrateRow = ACLDAL.getAclFieldValueById(ctx, ctx.getAccount(), FieldName.AF_ACCOUNT_DEFAULT_MP4_CONVERSION_OVERALL_BITRATE);
			bitrate = bitrateRow.getString(AclField.VALUE);
		} catch (Exception ex) {
			try {
				Config configBitrate = new Config();
				configBitrate.set(Config.SECTION, "rec-services");
				configBitrate.set(Config.NAME, "config-encoder-service-recording-bitrate");
				Row configBitrateRow = ctx.fetch(configBitrate);
				bitrate = configBitrateRow.getString(Config.VALUE);
			} catch (StatusException.NoData e) {
				logger.info("Could not set bitrate for the Encoder Service parameters from 'config-encoder-service-bit-rate'.  Defaulting to 125000bps overall (1MBps nominal).");
			}
		}
		// The duration is sent in milliseconds: an edited 90 s becomes 90000, otherwise end minus
		// begin. If a date is null the subtraction throws and the value stays "0".
		String duration = "0";
		try {
			//edited duration is in seconds and duration needs to be in milliseconds so do the conversion
			if(editedmm >= 0) {
				duration = Long.toString(editedmm * 1000);
			} else {
				duration = Long.toString(enddate.getTime() - begindate.getTime());
			}
		} catch (Exception e) {
			logger.info("Could not set duration for the Encoder Service parameters.  Defaulting to 0");
		}
		// Needs the proxy viewer to exist, which addEncoderServiceProxyParticipant created or
		// found just above.
		String encoderServiceParams = getEncoderServiceJobParams(ctx, flvSourceRow, width, height, bitrate, duration);
		//create a job for the new mp4 recording
		RecordingConversionJob job = new RecordingConversionJob();
		// The job links the source and the placeholder and records the debited minutes, which the
		// refund paths read back later.
		job.set(RecordingConversionJob.SOURCE_SCO_ID, flvRecordingId);
		job.set(RecordingConversionJob.SCO_ID, mp4Row.getId(RecordingConversionJob.SCO_ID));
		job.set(RecordingConversionJob.ACCOUNT_ID, mp4Row.getId(RecordingConversionJob.ACCOUNT_ID));
		job.set(RecordingConversionJob.ENCODER_SERVICE_JOB_PARAMS, encoderServiceParams);
		job.set(RecordingConversionJob.PRINCIPAL_ID, ctx.getUser());
		job.set(RecordingConversionJob.DEBIT_MINUTE, mm);
		return RecordingJobDAL.scheduleRecordingJob(ctx, job);
	}
	
	/**
	 * Cancels the job of an output SCO. Only queued or errored jobs qualify, and the DAL call gets
	 * true for a queued job and false for an errored one. Minutes are refunded when CREDIT_MINUTE
	 * is not negative, and the placeholder SCO is then removed through sco-delete.
	 */
	public static void cancelRecordingJob(Context ctx, Id scoId) throws Exception {
		ctx.checkPermissions(8L, scoId);
		Row scoRow = RecordingJobDAL.getRecordingJobByScoId(ctx, scoId);
		//can only cancel queued jobs or jobs in error
		if (!scoRow.getString(RecordingConversionJob.JOB_STATUS).equals(RecordingConversionJob.STATUS_QUEUE) && !scoRow.getString(RecordingConversionJob.JOB_STATUS).equals(RecordingConversionJob.STATUS_ERROR)) {
			throw new StatusException.Invalid.IllegalOperation(RecordingConversionJob.SCO_ID, 4);
		}
		//cancel the job and clean up the recording
		RecordingJobDAL.cancelRecordingJob(ctx, scoId, !scoRow.getString(RecordingConversionJob.JOB_STATUS).equals(RecordingConversionJob.STATUS_ERROR));
		// Refund example: DEBIT_MINUTE 5 with CREDIT_MINUTE 0 gives creditAmt -5, which goes to
		// updateMP4ConversionPackUsage. A negative CREDIT_MINUTE gives null and no refund.
		long curCreditAmt = scoRow.getLong(RecordingConversionJob.CREDIT_MINUTE);
		long debitAmt = scoRow.getLong(RecordingConversionJob.DEBIT_MINUTE);
		//refund the debit minutes
		Long creditAmt = (curCreditAmt < 0) ? null : new Long(0-debitAmt);
		if(creditAmt != null) {
			Id recordingScoId = scoRow.getId(RecordingConversionJob.SCO_ID);
			Sco recordingSco = new Sco(recordingScoId);
			Row recordingRow = ctx.fetch(recordingSco);
			Id accountId = recordingRow.getId(Sco.ACCOUNT_ID);
			//credit will be consumed in this method
			QuotaManager.updateMP4ConversionPackUsage(ctx, accountId, creditAmt);
		}
		// sco-delete runs last, after the refund, with its own request; its response status is not
		// checked.
		ActionRequest req = new ActionRequest(new HashMap(), ctx);
		ActionResponse resp = new ActionResponse();
		req.set(Sco.ID, scoId);
		ctx.dispatch("sco-delete", req, resp);
	}
	
	/**
	 * Completion step for a finished conversion. It marks the job completed with progress 100,
	 * redeploys the MP4 asset, stores the file size, updates height and width and deploys again.
	 * It also removes the proxy viewer's entries on both recordings and copies any edited duration
	 * to the MP4. It returns the MP4 byte count, or -1 when the asset has no video/mp4 entry, and
	 * logs and rethrows every exception.
	 */
	private static long updateRecordingJobStatusAsComplete(Context ctx, Id jobId, String jobStatus, String hostName, String hostIpAddress) throws Exception {
		long byteCount = -1;
		logger.info("XXX RecordingJobManager.updateRecordingJobStatusAsComplete()...");
		try {
			// Fetching through getRecordingJob checks permission 4; permission 8 on the same SCO
			// is required on top of that.
			Row mp4Row = getRecordingJob(ctx, jobId);
			ctx.checkPermissions(8L, mp4Row.getId(RecordingConversionJob.SCO_ID));
			//mark the job as complete
			RecordingConversionJob job = new RecordingConversionJob();
			job.set(RecordingConversionJob.JOB_ID, jobId);
			job.set(RecordingConversionJob.JOB_STATUS, RecordingConversionJob.STATUS_COMPLETED);
			job.set(RecordingConversionJob.REC_SERVICE_HOST_NAME, hostName);
			job.set(RecordingConversionJob.REC_SERVICE_IP_ADDRESS, hostIpAddress);
			job.set(RecordingConversionJob.ENCODER_SERVICE_JOB_PROGRESS, "100");
			logger.info("{job="+job.toString()+"}");
			// The transition is checked against a fresh read of the job, and a transition refused
			// by RecordingJobValidationUtil ends in NotAllowed before anything is written.
			Row currentJob = getRecordingJob(ctx, jobId);
			//prevent status transitions that are not allowed (e.g. canceled to pending, pending to canceled, start at complete and go to pending, etc.)
			if (!RecordingJobValidationUtil.validateStatusTransition(currentJob.getString(RecordingConversionJob.JOB_STATUS), jobStatus)) {
				logger.info("Illegal status transition requested! Current state: " + currentJob.getString(RecordingConversionJob.JOB_STATUS) + " New state: " + jobStatus);
				throw new StatusException.Invalid.NotAllowed(RecordingConversionJob.JOB_STATUS, 3);
			}
			ctx.update(job);
			//redeploy the mp4 asset
			Row assetRow = ScoDAL.getAsset(ctx, mp4Row.getId(RecordingConversionJob.SCO_ID), ScoAsset.TYPE_OUTPUT);
			logger.info(" assetRow="+assetRow.toString());
			// Asset entries are keyed by MIME type. Without a video/mp4 entry nothing is
			// redeployed or deployed, and byteCount stays -1.
			Map assetEntryMap = ScoDAL.getAssetEntries(ctx, mp4Row.getId(RecordingConversionJob.SCO_ID), ScoAsset.TYPE_OUTPUT);
			logger.info(" assetEntryMap="+assetEntryMap.toString());
			if (assetEntryMap.containsKey("video/mp4")) {
				
				ActionRequest redeployReq = new ActionRequest(new HashMap(), ctx);
				ActionResponse redeployResp = new ActionResponse();
				redeployReq.set(Asset.ID, assetRow.getId(Asset.ID));
				// asset-redeploy runs before the file size is read. A non-OK status ends the
				// method with an exception, which skips the byte count and deploy steps.
				ctx.dispatch("asset-redeploy", redeployReq, redeployResp);
				
				if (!redeployResp.getStatus().equals(ActionResponse.OK)) {
					logger.info("Error! Could not execute 'asset-redeploy'.  Status codefrom asset-redeploy="+redeployResp.getStatus());
					logger.info(redeployResp.getResultMap().toString());
					throw new Exception("Error! Could not execute 'asset-redeploy'.  Status codefrom asset-redeploy="+redeployResp.getStatus());
				}
				Row entry = (Row) assetEntryMap.get("video/mp4");
				logger.info(" assetEntry for mime type='video/mp4'="+entry.toString());
				String fileName = entry.getString(AssetEntry.FILENAME);
				// The path is built by plain concatenation of content path, physical path and file
				// name, with no separator added. File.length() returns 0 when the file does not
				// exist.
				File mp4File = new File(ConfigProperty.contentPath+assetRow.getString(Asset.PHYSICAL_PATH)+fileName);
				logger.info(" mp4File="+mp4File.toString());
				byteCount = mp4File.length();
				Asset updateAsset = new Asset();
				updateAsset.set(Asset.ID, assetRow.getId(Asset.ID));
				updateAsset.set(Asset.BYTE_COUNT, byteCount);
				ctx.update(updateAsset);
				
				// Height and width are read back from the job's encoder parameter string; see
				// updateAssetEntryHeightAndWidth.
				updateAssetEntryHeightAndWidth(ctx, jobId, mp4Row.getId(RecordingConversionJob.SCO_ID), assetRow.getId(Asset.ID));
				
				// deploy the updated asset
				ActionRequest deployReq = new ActionRequest(new HashMap(), ctx);
				// The deploy request carries this server's name and ticket, a full-deploy flag
				// from BackupManagerFactory.needFullDeploy() and archive=false. A non-OK status
				// throws.
				ActionResponse deployResp = new ActionResponse();
				deployReq.set("asset-id", updateAsset.getId(ScoAsset.ASSET_ID));
				deployReq.set("server", ConfigProperty.hostName);
				deployReq.set("server-ticket", ConfigProperty.hostTicket);
				deployReq.set("full-deploy", com.lanvadex.airspeed.content.BackupManagerFactory.needFullDeploy());
				deployReq.set("archive", false);
				logger.info("RecordingJobManager.updateRecordingJobStatusAsComplete():: calling asset-deploy with full-deploy option = " + com.lanvadex.airspeed.content.BackupManagerFactory.needFullDeploy());				
				ctx.dispatch("asset-deploy", deployReq, deployResp);
				if (!deployResp.getStatus().equals(ActionResponse.OK)) {
					logger.info("Error! Could not execute 'asset-deploy' for job-id="+jobId.getDatabaseId()+".  Status codefrom asset-deploy="+deployResp.getStatus());
					logger.info(deployResp.getResultMap().toString());
					throw new Exception("Error! Could not execute 'asset-deploy' for job-id="+jobId.getDatabaseId()+".  Status codefrom asset-deploy="+deployResp.getStatus());
				}
			} else {
				logger.info("No entry found for mime type='video/mp4'");
			}
			//remove the EncoderService ProxyViewer's permissions from the flv recording and the mp4 recording
			Row scoRow = ctx.fetch(new Sco(mp4Row.getId(RecordingConversionJob.SCO_ID)));
			// Failures while removing the entries, including a missing proxy viewer, are only
			// logged, and the completion step goes on.
			logger.info("Removing proxy viewer's permissions from the source FLV recording, sco-id="+scoRow.getId(Sco.SOURCE_ID));
			try {
				Row proxyViewer = getProxyParticipantByAccount(ctx, scoRow.getId(Sco.ACCOUNT_ID));
				AclEntry aclEntry = new AclEntry();
				aclEntry.set(AclEntry.ID, scoRow.getId(Sco.SOURCE_ID));
				aclEntry.set(AclEntry.PRINCIPAL_ID, proxyViewer.getId(Principal.ID));
				ctx.delete(aclEntry);
				aclEntry = new AclEntry();
				aclEntry.set(AclEntry.ID, scoRow.getId(Sco.ID));
				aclEntry.set(AclEntry.PRINCIPAL_ID, proxyViewer.getId(Principal.ID));
				ctx.delete(aclEntry);
			} catch (Exception e) {
				logger.info("Could not remove the proxy viewer's permissions from the MP4 recording and source FLV recording.", e);
			}
			// To set the AF_DURATION field for the MP4 recording as the edited duration
			Long edDur = RecordingJobDAL.getEditedRecordingDuration(ctx, scoRow.getId(Sco.SOURCE_ID));
			// Only a value above -1 is stored; 3725 seconds becomes 01:02:05 through
			// formatSecondsAsTimeString.
			if(edDur > -1) {
				AclField mp4Duration = new AclField();
				mp4Duration.set(AclField.ID, scoRow.getId(Sco.ID));
				mp4Duration.set(AclField.FIELD_ID, FieldName.AF_DURATION);
				mp4Duration.set(AclField.VALUE, formatSecondsAsTimeString(edDur));
				ctx.update(mp4Duration);
			} else {
				logger.info("No edited duration found for the source recording. Do not set the AF_DURATION field for this MP4 recording.");
			}
		} catch (Exception e) {
			logger.info("Error! RecordingJobManager.updateRecordingJobStatusAsComplete() could not mark job as complete.", e);
			// Rethrown after logging, so the handler's caller sees the original exception; the
			// finally block logs in both cases.
			throw e;
		} finally {
			logger.info("XXX RecordingJobManager.updateRecordingJobStatusAsComplete() finished");
		}
		return byteCount;
	}
	
	/**
	 * Builds an empty request so the Filter carries no parameters, then throws
	 * RecordingJobInProgress if the DAL returns any job for this source.
	 */
	public static void checkForRecordingJobsInProgress(Context ctx, Id flvRecordingId) throws Exception {
		//check if there are any jobs still in a state where processing can be done
		ActionRequest filterReq = new ActionRequest(new HashMap(), ctx);
		Filter filter = new Filter(filterReq);
		Rows recordingJobs = RecordingJobDAL.listRecordingJobsBySourceScoId(ctx, flvRecordingId, filter);
		if (recordingJobs.rowCount() > 0) {
			logger.info("There are recording jobs that have a status of 'queued', 'pending', or 'downloading' for  FLV recording, sco-id="+flvRecordingId);
			throw new StatusException.Invalid.RecordingJobInProgress(Sco.SOURCE_ID, 4);
		}
	}
	
	/**
	 * A recording whose SWF output file name does not contain "AS3" is rejected as too old.
	 * Recordings without a SWF entry pass.
	 */
	public static void checkIfRecordingIsTooOld(Context ctx, Id flvRecordingId) throws Exception {
		//check the other items in the asset/asset entry tables to see if this is maybe an old recording
		Map<String, Row> entries = ScoDAL.getAssetEntries(ctx, flvRecordingId, ScoAsset.TYPE_OUTPUT);
		if (entries.containsKey("application/x-shockwave-flash")) {
			String filename = entries.get("application/x-shockwave-flash").getString(AssetEntry.FILENAME);
			if (!filename.contains("AS3")) {
				throw new StatusException.RecordingTooOld();
			}
		}
	}
	
	/**
	 * Passes only when the output asset has a non-zero BYTE_COUNT. A missing or zero count raises
	 * RecordingDurationZero, the same error used for a zero duration.
	 */
	public static void checkIfRecordingHasNoDiskSize(Context ctx, Id flvRecordingId) throws Exception {
		Row assetRow = ScoDAL.getAsset(ctx, flvRecordingId, ScoAsset.TYPE_OUTPUT);
		if(assetRow.contains(Asset.BYTE_COUNT) && assetRow.getLong(Asset.BYTE_COUNT) != 0) {
			return;
		}else {
			throw new StatusException.RecordingDurationZero();
		}
	}
	
	/**
	 * Parses height and width out of the job's encoder parameter string and stores them on the
	 * asset entry. Both start at the defaults and each matching name=value pair overwrites them.
	 * Any exception, such as a pair with no value or a non-numeric one, resets both to the
	 * defaults.
	 */
	public static void updateAssetEntryHeightAndWidth(Context ctx, Id jobId, Id scoId, Id assetId) throws Exception {
		Long width = Long.parseLong(DEFAULT_WIDTH);
		Long height = Long.parseLong(DEFAULT_HEIGHT);
		try {
			Row jobInfo = getRecordingJob(ctx, jobId);
			String params = jobInfo.getString(RecordingConversionJob.ENCODER_SERVICE_JOB_PARAMS);
			//get the list of possible encoding job params
			String[] splitParams = params.split("&");
			if (splitParams != null) {
				// Example: the piece "width=1280" sets width to 1280, and a later duplicate would
				// win. The first piece begins with the shell URL, so its name part does not match.
				// Only nvPair[1] is read after splitting on '='.
				for (String splitParam : splitParams) {
					String[] nvPair = splitParam.split("=");
					if (nvPair[0].equals("height")) {
						height = Long.parseLong(nvPair[1]);
					}
					if (nvPair[0].equals("width")) {
						width = Long.parseLong(nvPair[1]);
					}
				}
			} else {
				try {
					Config configWidth = new Config();
					configWidth.set(Config.SECTION, "rec-services");
					configWidth.set(Config.NAME, "config-encoder-service-recording-width");
					Row configWidthRow = ctx.fetch(configWidth);
					width = Long.parseLong(configWidthRow.getString(Config.VALUE));
				} catch (StatusException.NoData e) {
					logger.info("Could not set width for the Encoder Service parameters from 'config-encoder-service-recording-width'.  Defaulting to 125000bps overall (1MBps nominal).");
				}
				try {
					Config configHeight = new Config();
					configHeight.set(Config.SECTION, "rec-services");
					configHeight.set(Config.NAME, "config-encoder-service-recording-height");
					Row configHeightRow = ctx.fetch(configHeight);
					height = Long.parseLong(configHeightRow.getString(Config.VALUE));
				} catch (StatusException.NoData e) {
					logger.info("Could not set height for the Encoder Service parameters from 'config-encoder-service-recording-height'.  Defaulting to 125000bps overall (1MBps nominal).");
				}
			}
		} catch (Exception e) {
			// Both values go back to the defaults even if one was already parsed, so a partial
			// parse is never stored.
			height = Long.parseLong(DEFAULT_HEIGHT);
			width = Long.parseLong(DEFAULT_WIDTH);
			logger.info("Exception while trying to update completed recording job's height and width.", e);
			logger.info("Could not set height and width for completed recording with job-id="+jobId.getDatabaseId()+".  Using default values for height="+DEFAULT_HEIGHT+",width="+DEFAULT_WIDTH+".");
		}
		// Runs after the fallback as well, so the entry receives numbers in every case that
		// reaches this line.
		RecordingJobDAL.updateAssetEntryHeightAndWidth(ctx, scoId, assetId, height, width);
	}
	
	/**
	 * Maps encoder-service states to job states. QUEUED and WORKING become pending, COMPLETE
	 * becomes downloading because the MP4 still has to be uploaded, and ERROR becomes error with a
	 * refund. Any other state changes nothing.
	 */
	public static void updateRecordingJobStatus(Context ctx, Id jobId, String encoderServiceJobId, String encoderServiceJobStatus, Long encoderServiceJobProgress, String hostName, String hostIpAddress, String encoderServiceJobErrorMessage, String encoderServiceJobErrorCode) throws Exception {
		Row mp4Row = getRecordingJob(ctx, jobId);
		ctx.checkPermissions(8L, mp4Row.getId(RecordingConversionJob.SCO_ID));
		if (encoderServiceJobStatus.equals("QUEUED")) {
			//job is pending
			validateTransitionAndChangeStatus(ctx, jobId, RecordingConversionJob.STATUS_PENDING, encoderServiceJobId, encoderServiceJobStatus, encoderServiceJobProgress, null, hostName, hostIpAddress, null, null);
		} else if (encoderServiceJobStatus.equals("WORKING")) {
			//job is pending
			validateTransitionAndChangeStatus(ctx, jobId, RecordingConversionJob.STATUS_PENDING, encoderServiceJobId, encoderServiceJobStatus, encoderServiceJobProgress, null, hostName, hostIpAddress, null, null);
		} else if (encoderServiceJobStatus.equals("COMPLETE")) {
			//job has a status of complete, but we don't really know know it has finished until the 'UpdateRecordingJobStatusAsComplete' gets called (e.g. downloaded, etc.)
			//job is downloading
			validateTransitionAndChangeStatus(ctx, jobId, RecordingConversionJob.STATUS_DOWNLOADING, encoderServiceJobId, encoderServiceJobStatus, encoderServiceJobProgress, null, hostName, hostIpAddress, null, null);
		} else if (encoderServiceJobStatus.equals("ERROR")) {
			// An ERROR report without a code is stored with code -999.
			if (encoderServiceJobErrorCode == null) {
				encoderServiceJobErrorCode = "-999";
			}
			//refund the credits associated with the job (debit (negative) minutes are added back to this pack while credit (positive) minutes are removed.)
			long curCreditAmt = mp4Row.getLong(RecordingConversionJob.CREDIT_MINUTE);
			long debitAmt = mp4Row.getLong(RecordingConversionJob.DEBIT_MINUTE);
			// The refund follows the same rule as cancelRecordingJob: DEBIT_MINUTE 5 with
			// CREDIT_MINUTE 0 gives -5, and a negative credit gives null. The amount is written
			// together with the status change and, when non-null, applied to the pack afterwards.
			Long creditamt = (curCreditAmt < 0) ? null : new Long(0-debitAmt);
			//job is in error
			//cleanup and unassign job
			validateTransitionAndChangeStatus(ctx, jobId, RecordingConversionJob.STATUS_ERROR, encoderServiceJobId, encoderServiceJobStatus, encoderServiceJobProgress, creditamt, hostName, hostIpAddress, encoderServiceJobErrorMessage, encoderServiceJobErrorCode);
			// The pack charged is the one of the output SCO's account, read after the status
			// change.
			Id recordingScoId = mp4Row.getId(RecordingConversionJob.SCO_ID);
			Sco recordingSco = new Sco(recordingScoId);
			Row scoRow = ctx.fetch(recordingSco);
			Id accountId = scoRow.getId(Sco.ACCOUNT_ID);
			//credit will be consumed in this method
			if (creditamt != null) {
				QuotaManager.updateMP4ConversionPackUsage(ctx, accountId, creditamt);
			}
		}
	}
	
	public void registerRecording(Context ctx) throws Exception {
	}
	
	/**
	 * Creates the MP4 output SCO next to the source recording. It makes a new ACL under the
	 * source's parent, owned by the current user, and a SCO with the same id carrying the source's
	 * description, account, folder, language, dates and a SOURCE_ID link back. It then copies the
	 * source's permissions and any edited duration, and returns the SCO as stored.
	 */
	private static Row createMp4RecordingPlaceholder(Context ctx, Id flvRecordingId) throws Exception {
		//pluck out the ACL and SCO where the id=the source flv recordings id
		Row sourceAclRow = ctx.fetch(new Acl(flvRecordingId));
		Row sourceFlvRecordingRow = ctx.fetch(new Sco(flvRecordingId));
		//create the ACL for the mp4 recording and insert it into the database
		Acl mp4Acl = new Acl();
		// The ACL id is drawn first and reused as the SCO id, so both rows describe the same
		// object.
		mp4Acl.set(Acl.ID, ctx.getNextId());
		mp4Acl.set(Acl.PARENT_ID, sourceAclRow.getId(Acl.PARENT_ID));
		mp4Acl.set(Acl.OWNER_PRINCIPAL_ID, ctx.getUser());
		ctx.update(mp4Acl);
		//create the SCO and associate it with the ACL
		Sco mp4Sco = new Sco();
		mp4Sco.set(Sco.ID, mp4Acl.getId(Acl.ID));
		
		// The name comes from RecordingJobDAL.getNextMp4Name, based on the source's folder and
		// name, rather than being copied.
		String nextMp4Name = RecordingJobDAL.getNextMp4Name(ctx, sourceFlvRecordingRow.getId(Sco.FOLDER_ID), sourceFlvRecordingRow.getString(Sco.NAME));
		mp4Sco.set(Sco.NAME, nextMp4Name);
		//copy all but name, icon, sourceid
		mp4Sco.set(Sco.DESCRIPTION, sourceFlvRecordingRow.getString(Sco.DESCRIPTION));
		mp4Sco.set(Sco.ACCOUNT_ID, sourceFlvRecordingRow.getId(Sco.ACCOUNT_ID));
		mp4Sco.set(Sco.FOLDER_ID, sourceFlvRecordingRow.getId(Sco.FOLDER_ID));
		mp4Sco.set(Sco.ICON, Sco.ICON_MP4_ARCHIVE);
		mp4Sco.set(Sco.TYPE, Sco.TYPE_CONTENT);
		mp4Sco.set(Sco.LANG, sourceFlvRecordingRow.getString(Sco.LANG));
		mp4Sco.set(Sco.SOURCE_ID, sourceFlvRecordingRow.getId(Sco.ID));
		mp4Sco.set(Sco.DATE_BEGIN, sourceFlvRecordingRow.getDate(Sco.DATE_BEGIN));
		mp4Sco.set(Sco.DATE_END, sourceFlvRecordingRow.getDate(Sco.DATE_END));
		mp4Sco.set(Sco.DISABLED, false);
		mp4Sco.setURL();
		ctx.update(mp4Sco);
		//copy the permissions from the source flv recording
		RecordingJobDAL.copyPermissions(ctx, flvRecordingId, mp4Sco.getId(Sco.ID));
		// To set the AF_DURATION field for the MP4 recording as the edited duration
		Long edDur = RecordingJobDAL.getEditedRecordingDuration(ctx, sourceFlvRecordingRow.getId(Sco.ID));
		// Same edited-duration rule as in the completion step: only values above -1 are written,
		// as hh:mm:ss.
		if(edDur > -1) {
			AclField mp4Duration = new AclField();
			mp4Duration.set(AclField.ID, mp4Acl.getId(Acl.ID));
			mp4Duration.set(AclField.FIELD_ID, FieldName.AF_DURATION);
			mp4Duration.set(AclField.VALUE, formatSecondsAsTimeString(edDur));
			ctx.update(mp4Duration);
		} else {
			logger.info("No edited duration found for the source recording. Do not set the AF_DURATION field for this MP4 recording.");
		}
		// Re-fetches the inserted SCO so callers get the stored row, which scheduleRecordingJob
		// then uses for the job's links.
		return ctx.fetch(new Sco(mp4Sco.getId(Sco.ID)));
	}
	
	public static Rows listRecordings(Context ctx, Id folderId, Filter filter) throws Exception {
		ctx.checkPermissions(4L, folderId);
		Rows rows = RecordingJobDAL.listRecordings(ctx, folderId, filter);
		return rows;
	}
	
	public static Rows listGeneratedRecordings(Context ctx, Id sourceScoId, Filter filter) throws Exception {
		ctx.checkPermissions(4L, sourceScoId);
		Row sourceScoInfo = ctx.fetch(new Sco(sourceScoId));
		// A non-archive source returns an empty Rows rather than an error, after the permission
		// check.
		if (!sourceScoInfo.getString(Sco.ICON).equals(Sco.ICON_ARCHIVE)) {
			return Rows.getRows(new ArrayList<Row>());
		}
		Rows rows = RecordingJobDAL.listGeneratedRecordings(ctx, sourceScoId, filter);
		return rows;
	}
	
	/**
	 * Makes sure the account has its hidden proxy viewer, resets its password from the
	 * rec-services config and grants it view on the source recording. The principal is created
	 * (ACL, principal, and preferences copied from the account) only when the lookup by login
	 * throws NoData; other errors propagate.
	 */
	public static Row addEncoderServiceProxyParticipant(Context ctx, Row flvSourceRow) throws Exception {
		Id accountId = flvSourceRow.getId(Sco.ACCOUNT_ID);
		
		Row proxyParticipant = null;
		
		Account account = new Account(accountId);
		Row accountInfo = ctx.fetch(account);
		String login = proxyViewerLogin(accountInfo.getId(Account.ID));
		
		try {
			proxyParticipant = getProxyParticipantByAccount(ctx, accountId);
		} catch (StatusException.NoData e) {
			//only add the ProxyParticipant if it previously doesn't exist
			logger.info("Creating the ProxyParticipant for recordring conversions.");
			//create the acl
			Acl acl = new Acl();
			acl.set(Acl.PARENT_ID, accountId);
			ctx.update(acl);
			//create the principal
			Principal proxy = new Principal();
			// The principal reuses the id of the ACL just inserted under the account.
			proxy.set(Principal.ID, acl.getId(Acl.ID));
			proxy.set(Principal.ACCOUNT_ID, accountId);
			proxy.set(Principal.TYPE, Principal.TYPE_PROXY_VIEWER);
			proxy.set(Principal.HAS_CHILDREN, "false");
			proxy.set(Principal.NAME, login);
			proxy.set(Principal.LOGIN, login);
			proxy.set(Principal.EXT_LOGIN, login);
			proxy.set(Principal.IS_HIDDEN, true);
			ctx.update(proxy);
			//create the preferences
			Preferences accountPreferences = new Preferences();
			accountPreferences.set(Preferences.ID, accountId);
			Row accountPreferencesRow = ctx.fetch(accountPreferences);
			Preferences viewerPreferences = new Preferences();
			viewerPreferences.set(Preferences.ID, proxy.getId(Principal.ID));
			viewerPreferences.set(Preferences.LANG, accountPreferencesRow.getString(Preferences.LANG));
			viewerPreferences.set(Preferences.TIME_ZONE_ID, accountPreferencesRow.getString(Preferences.TIME_ZONE_ID));
			ctx.update(viewerPreferences);
			//get the proxy particpant
			proxyParticipant = getProxyParticipantByAccount(ctx, accountId);
		}
		// The password is re-read and hashed with a fresh salt on every call, so the stored hash
		// follows the current config value.
		Config cfgPassword = new Config();
		cfgPassword.set(Config.SECTION, "rec-services");
		cfgPassword.set(Config.NAME, "config-encoder-service-proxy-participant-password");
		Row cfgPasswordRow = ctx.fetch(cfgPassword);
		String password = cfgPasswordRow.getString(Config.VALUE);
		if (password.startsWith("#V1#")) {
			String initVector = cfgPasswordRow.getString(Config.INIT_VECTOR);
			password = CryptoUtil.decryptAESString(password, initVector);
		}
		//update the proxy viewers password
		User user = new User();
		user.set(User.ID, proxyParticipant.getId(Principal.ID));
		String salt = User.getPasswordSalt();
		user.set(User.PASSWORD_SALT, salt);
		String hashed = User.hashPassword(password, salt);
		user.set(User.PASSWORD, hashed);
		ctx.update(user);
		//add acl entry from proxy to the flv source recording
		AclEntry aclEntry = new AclEntry();
		// Grants VIEW on the source recording only; the completion step deletes this entry again
		// along with any on the MP4.
		aclEntry.set(AclEntry.PRINCIPAL_ID, proxyParticipant.getId(Principal.ID));
		aclEntry.set(AclEntry.ID, flvSourceRow.getId(Sco.ID));
		aclEntry.set(AclEntry.PERMISSION, AclEntry.VIEW);
		ctx.update(aclEntry);
		return proxyParticipant;
	}
	
	/** The encoder's proxy viewer of the account, by its login: the WebRTC recording and edit users are proxy viewers too. */
	public static Row getProxyParticipantByAccount(Context ctx, Id accountId) throws Exception {
		return PrincipalDAL.getPrincipalByLoginNoPass(ctx, proxyViewerLogin(accountId), accountId);
	}

	private static String proxyViewerLogin(Id accountId) throws Exception {
		return "proxy-viewer@" + accountId.getDatabaseId() + ".com";
	}
	
	/**
	 * Builds the one string handed to the encoder service. It holds a shell URL on the account's
	 * domain with the proxy viewer's login and password, the source recording's URL, the playback
	 * and MP4 flags, width, height, bandwidth, duration and the admin host as cluster name. '%3A'
	 * is the URL-encoded colon of the embedded protocols.
	 */
	public static String getEncoderServiceJobParams(Context ctx, Row flvSourceRow, String width, String height, String overallBitrate, String duration) throws Exception {
		Id accountId = flvSourceRow.getId(Sco.ACCOUNT_ID);
		Row proxyViewer = getProxyParticipantByAccount(ctx, accountId);
	
		Config cfgPassword = new Config();
		cfgPassword.set(Config.SECTION, "rec-services");
		cfgPassword.set(Config.NAME, "config-encoder-service-proxy-participant-password");
		Row cfgPasswordRow = ctx.fetch(cfgPassword);
		String password = cfgPasswordRow.getString(Config.VALUE);
		if (password.startsWith("#V1#")) {
			String initVector = cfgPasswordRow.getString(Config.INIT_VECTOR);
			// The "#V1#" prefix is stripped before the rest is decrypted with the stored init
			// vector.
			password = CryptoUtil.decryptAESString(password.substring("#V1#".length()), initVector);
		}
		Row accountInfo = ctx.fetch(new Account().set(Account.ID, accountId));
		String accountProtocol = ConfigProperty.adminProtocol.equalsIgnoreCase("https://") ? "https" : "http";
		String accountDomainName = accountInfo.getString(Account.DOMAIN_NAME);
		String flvUrlPath = flvSourceRow.getString(Sco.URL);
		// Example: https, domain d and URL path /p/ give https%3A//d/p/.
		String flvRecordingUrl = accountProtocol+"%3A//"+accountDomainName+flvUrlPath;
		// The password is inserted in plain text, decrypted above when stored in the "#V1#" form.
		String serviceParams = "ac://"+accountProtocol+"%3A//"+accountDomainName+"/common/meetingAS3/shell/shell.swf?login="+proxyViewer.getString(Principal.LOGIN)+"&password="+password+"&connect_recording_url="+flvRecordingUrl+"&pbMode=zappa&makeMP4=true&width="+width+"&height="+height+"&bandwidth="+overallBitrate+"&duration="+duration+"&clustername="+ConfigProperty.adminHost;
		return serviceParams;
	}
	
	/**
	 * Denies access unless both feature rows, FEATURE_RECORDING_SERVICE_DISABLED and
	 * FEATURE_MP4_ENCODER_DISABLED, exist for the caller's account. NoData from either fetch
	 * becomes NoAccess.Denied, while other errors propagate.
	 */
	private static void checkRecordingServiceFeatureIsEnabled(Context ctx) throws Exception {
		try {
			AccountFeature recordingServiceDisabled = new AccountFeature();
			recordingServiceDisabled.set(AccountFeature.ID, ctx.getAccount());
			recordingServiceDisabled.set(AccountFeature.FEATURE_ID, AccountFeature.FEATURE_RECORDING_SERVICE_DISABLED);
			ctx.fetch(recordingServiceDisabled);
		} catch (StatusException.NoData e) {
			throw new StatusException.NoAccess.Denied();
		}
		try {
			AccountFeature recordingServiceDisabled = new AccountFeature();
			recordingServiceDisabled.set(AccountFeature.ID, ctx.getAccount());
			recordingServiceDisabled.set(AccountFeature.FEATURE_ID, AccountFeature.FEATURE_MP4_ENCODER_DISABLED);
			ctx.fetch(recordingServiceDisabled);
		} catch (StatusException.NoData e) {
			throw new StatusException.NoAccess.Denied();
		}
	}
	
	/**
	 * Checks the subject, the body and a JOB_ID condition in the filter SQL, then requires
	 * permission 8 on the account. It collects the distinct non-null owner emails from the
	 * account's encoder queue and sends one mail to all of them from the caller's address, using
	 * the language's default template.
	 */
	public static void sendNotificationToRecordingOwners(Context ctx, Id accountId, Filter filter, String subject, String emailBody) throws Exception {
		if (subject == null || subject.equals("")) {
			throw new StatusException.Invalid.Format(FieldName.AF_AD_EMAIL_SUBJECT, 0);
		}
		if (emailBody == null || emailBody.equals("")) {
			throw new StatusException.Invalid.Format("email-body", 0);
		}
		// The generated WHERE SQL has to mention JOB_ID, and this is checked before the permission
		// check.
		if (!filter.getWhereSQL().contains("JOB_ID")) {
			throw new StatusException.Invalid.Missing("filter-job-id", 4);
		}
		//make this API admins only
		ctx.checkPermissions(8L, accountId);
		// The same DAL query as get-mp4-encoder-queue; an empty result raises NoSuchItem.
		Rows rows = RecordingJobDAL.getMp4EncoderQueue(ctx, accountId, filter);
		if (rows.rowCount() == 0) {
			throw new StatusException.Invalid.NoSuchItem("filter-job-id", 4);
		}
		Iterator<Row> iter = rows.iterator();
		// A HashSet drops duplicates, so the owner of several matched jobs appears once; the order
		// in the CSV is not defined.
		Set<String> recipientEmails = new HashSet<String>();
		while (iter.hasNext()) {
			Row row = iter.next();
			if (!row.isNull(FieldName.AF_EMAIL)) {
				recipientEmails.add(row.getString(FieldName.AF_EMAIL));
			}
		}
		String emailList = TextUtil.toCsvString(recipientEmails);
		Row principalInfo = new Principal(ctx, ctx.fetch(new Principal(ctx.getUser())));
		String emailFrom = principalInfo.getString(FieldName.AF_EMAIL);
		String lang = ctx.getLanguage();
		String encoding = (String) LocalizedMessages.getMessage(lang, "email-encoding", false);
		String emailTemplate = (String) LocalizedMessages.getMessage(lang, "default-email-template");
		Map<String, String> details = new HashMap<String, String>();
		details.put(FieldName.AF_AD_USER_EMAIL, emailFrom);
		details.put(FieldName.AF_AD_EMAIL_TO, emailList);
		details.put(FieldName.AF_AD_EMAIL_SUBJECT, subject);
		details.put("email-body", emailBody);
		// The template is filled with sender, recipient list, subject and body under the keys set
		// just above.
		emailTemplate =  TemplateUtil.formatDetails(emailTemplate, details);
		// trim the whitespace before the content type
		emailTemplate = emailTemplate.trim();
		// The rendered template is passed to Mail.sendMail whole, together with the localized
		// encoding.
		Mail.sendMail(emailTemplate, encoding, false, false, null);
	}
	
	/**
	 * Used by the non-completion status updates. It checks the job-state transition, then the
	 * encoder-state transition, and writes both with host data, progress, credit and error fields
	 * in one DAL call. Once the stored encoder state is COMPLETE, any reported state is replaced
	 * by COMPLETE without a check, so the encoder state does not move back.
	 */
	private static void validateTransitionAndChangeStatus(Context ctx, Id jobId, String jobStatus, String encoderServiceJobId, String encoderServiceJobStatus, Long encoderServiceJobProgress, Long credit, String hostName, String hostIpAddress, String encoderServiceJobErrorMessage, String encoderServiceJobErrorCode) throws Exception {
		Row currentJob = getRecordingJob(ctx, jobId);
		//prevent status transitions that are not allowed (e.g. canceled to pending, pending to canceled, start at complete and go to pending, etc.)
		if (!RecordingJobValidationUtil.validateStatusTransition(currentJob.getString(RecordingConversionJob.JOB_STATUS), jobStatus)) {
			logger.warn("Illegal status transition requested! Current state: " + currentJob.getString(RecordingConversionJob.JOB_STATUS) + " New state: " + jobStatus);
			throw new StatusException.Invalid.NotAllowed(RecordingConversionJob.JOB_STATUS, 3);
		}
		if (	currentJob.getString(RecordingConversionJob.ENCODER_SERVICE_JOB_STATUS) != null &&
				currentJob.getString(RecordingConversionJob.ENCODER_SERVICE_JOB_STATUS).equals("COMPLETE")) {
			encoderServiceJobStatus = "COMPLETE";
		} else {
			if (!RecordingJobValidationUtil.validateEncoderServiceStatusTransition(currentJob.getString(RecordingConversionJob.ENCODER_SERVICE_JOB_STATUS), encoderServiceJobStatus)) {
				logger.warn("Illegal encoder service status transition requested! Current state: " + currentJob.getString(RecordingConversionJob.ENCODER_SERVICE_JOB_STATUS) + " New state: " + encoderServiceJobStatus);
				throw new StatusException.Invalid.NotAllowed(RecordingConversionJob.ENCODER_SERVICE_JOB_STATUS, 0);
			}
		}
		//encoderServiceJobProgress=NULL is a valid input.
		RecordingJobDAL.updateRecordingJobStatus(ctx, jobId, jobStatus, encoderServiceJobId, encoderServiceJobStatus, encoderServiceJobProgress, credit, hostName, hostIpAddress, encoderServiceJobErrorMessage, encoderServiceJobErrorCode);
	}
	
	/**
	 * Decides whether an encoder error report should stop the normal status update (true) or let
	 * it go on to the error state (false). It returns true when a positive code comes from a
	 * different encoder job than the stored one, when a retry is already scheduled, or when the
	 * code's retry limit is not yet reached, in which case a retry is scheduled here.
	 */
	private static Boolean checkEncoderErrors(Context ctx, String error, Id jobId, String encoderId) throws Exception {
		Long errorCode = null;
		try {
			// A non-numeric code is not retried and goes on to the error state.
			errorCode = Long.parseLong(error);
		} catch (NumberFormatException e) {
			logger.warn("In RecordingJobManager, UpdateRecordingJobStatus handler: Encoder service error code recieved that isn't a number. This should never happen.", e);
			//mark the job with error in the state machine where it would normally be
			return false;
		}
		Row jobRow = ctx.fetch(new RecordingConversionJob(jobId));
		//check to make sure that the encoder id is valid for the job before reporting success/failure to the requestor.
		if (errorCode > 0 && encoderId != null && jobRow.getString(RecordingConversionJob.ENCODER_SERVICE_JOB_ID) != null && !jobRow.getString(RecordingConversionJob.ENCODER_SERVICE_JOB_ID).equals(encoderId)) {
			return true;
		} else if (isJobScheduledForRetry(jobRow)) {
			//if the job is scheduled for retry (because of a previous matching encoder job error code), do nothing.
			return true;
		} else {
			try {
				// The error record is written before the code is looked up, so it exists even for
				// codes missing from the EncoderError table.
				createErrorRecord(ctx, jobId, encoderId, errorCode);
				Row errorRow = ctx.fetch(EncoderError.class, errorCode);
				//if the retry_number field is greater than 0, there should be some retries
				if (errorRow.getLong(EncoderError.RETRY_NUMBER) > 0 && jobRow.getLong(RecordingConversionJob.RETRY_NUMBER) < errorRow.getLong(EncoderError.RETRY_NUMBER)) {
					// Example: an error with RETRY_NUMBER 3 and a job at retry 1 schedules retry 2
					// after RETRY_WAIT_MINUTES. At job retry 3 the limit is reached and the job
					// goes to error.
					updateRecordingJobWithRetryData(ctx, 
													errorRow.getLong(EncoderError.RETRY_WAIT_MINUTES), 
													jobId, 
													jobRow.getLong(RecordingConversionJob.RETRY_NUMBER) + 1);
					return true;
				} else {
					//mark the job with error in the state machine where it would normally be
					return false;
				}
				
			} catch (StatusException.NoData e) {
				logger.warn("In RecordingJobManager, UpdateRecordingJobStatus handler: Encoder service error code recieved that doesn't exist in local database. Marking job status as error.", e);
				//mark the job with error in the state machine where it would normally be
				return false;
			}
		}
	}
	
	/**
	 * A job counts as waiting for a retry when DATE_RETRY holds a date. A null date, or a
	 * StatusException.Invalid while reading it, means no retry.
	 */
	private static Boolean isJobScheduledForRetry(Row jobRow) {
		try {
			if (jobRow.getDate(RecordingConversionJob.DATE_RETRY) == null) {
				return false;
			}
		//isNull(RecordingConversionJob.DATE_RETRY) returns true when this the date retry = default date in the database.
		} catch (StatusException.Invalid e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Links the job, the numeric error id and the reporting encoder job id in one record.
	 */
	private static void createErrorRecord(Context ctx, Id jobId, String encoderId, Long errorId) throws Exception {
		EncoderJobErrorRecord errorRecord = new EncoderJobErrorRecord();
		errorRecord.set(EncoderJobErrorRecord.JOB_ID, jobId);
		errorRecord.set(EncoderJobErrorRecord.ERROR_ID, errorId.longValue());
		errorRecord.set(EncoderJobErrorRecord.ENCODER_SERVICE_JOB_ID, encoderId);
		RecordingJobDAL.createJobEncoderErrorRecord(ctx, errorRecord);
	}
	
	/**
	 * The retry time is now plus the wait in the default-zone calendar, so a wait of 15 at 10:00
	 * gives 10:15. The minutes are narrowed to int before adding.
	 */
	private static void updateRecordingJobWithRetryData(Context ctx, Long waitMinutes, Id jobId, Long retryNumber) throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, waitMinutes.intValue());
		RecordingJobDAL.updateJobRetryValues(ctx, jobId, c.getTime(), retryNumber);
	}
	
	/**
	 * Looks for the owner through a shortcut first and then directly. It returns null when neither
	 * lookup finds data, and other exceptions propagate.
	 */
	public static Row findRecordingOwnerPrincipal(Context ctx, Id scoId) throws Exception {
		Row result = null;
		// the two lookups are kept in separate try/catch blocks because they are different operations
		try {
			result = ScoDAL.getScoOwnerByShortcut(ctx, scoId);
		} catch (StatusException.NoData notLocal) {
			//if no shortcut was found for the sco-id, find the owner directly.
			try {
				result = ScoDAL.getScoOwnerInfo(ctx, scoId);
			} catch (StatusException.NoData ultimateResult) {
				return result;
			}
		}
		return result;
	}
	
	/**
	 * Formats seconds as hh:mm:ss with two-digit padding: 3725 gives hour 1, minutes 62%60=2 and
	 * seconds 5, so 01:02:05. Hours above 99 keep all their digits, as in 360000 s giving
	 * 100:00:00.
	 */
	private static String formatSecondsAsTimeString(Long seconds) {
        long sec = seconds % 60;
        long min = (seconds) / 60;
        long hour = min / 60;
        min %= 60;
        return ((hour < 10) ? "0" : "") + hour + ((min < 10) ? ":0" : ":") + min + ((sec < 10) ? ":0" : ":" )+ sec;
    }
	
	/**
	 * Shared by the static helpers and by every handler, static or instance-bound.
	 */
	public static Logger logger = LogManager.getLogger(RecordingJobManager.class); 
	/**
	 * Fallback encoder parameters. They are used when neither the account's ACL field nor the
	 * rec-services config row gives a value, and by updateAssetEntryHeightAndWidth when the stored
	 * parameters cannot be parsed. Width and height must stay parseable as long.
	 */
	public static String DEFAULT_WIDTH = "1024";
	public static String DEFAULT_HEIGHT = "768";
	public static String DEFAULT_OVERALL_BITRATE = "1024000";

	static {
		// Static nested handlers are built once, when the class is initialized, apart from the
		// instance-bound ones the constructor creates.
		new RecordingUploadUrlJwt();
		new UploadReplacedRecording();
		new EditRecording();
		new RecordingReplace();
		new RecordingReplaceStatus();
		new RevertRecording();
	}

	/**
	 * Prints the CSV that TextUtil.toCsvString makes from a set of sample addresses. One address
	 * is added twice but the set keeps it once, so nine entries are printed.
	 */
	public static final void main(String[] args) {
		Set<String> recipientEmails = new HashSet<String>();
		recipientEmails.add("test.user1@mail.example");
		recipientEmails.add("test.user2@mail.example");
		recipientEmails.add("test.user2@mail.example");
		recipientEmails.add("test.user3@mail.example");
		recipientEmails.add("test.user4@mail.example");
		recipientEmails.add("test.user5@mail.example");
		recipientEmails.add("test.user6@mail.example");
		recipientEmails.add("test.user7@mail.example");
		recipientEmails.add("test.user8@mail.example");
		recipientEmails.add("test.user9@mail.example");
		String emailList = TextUtil.toCsvString(recipientEmails);
		System.out.println(emailList);
	}
	
}
