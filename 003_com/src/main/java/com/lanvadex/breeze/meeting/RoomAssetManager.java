package com.lanvadex.breeze.meeting;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.ClusterDAL;
import com.adobe.connect.dal.CommServerDAL;
import com.adobe.connect.dal.ConnectApplicationServerDAL;
import com.adobe.connect.dal.MeetingDAL;
import com.adobe.connect.dal.ScoDAL;
import com.adobe.connect.dal.TranscriptDAL;
import com.adobe.connect.webrtc.CASEventManager;
import com.adobe.connect.webrtc.CASEventQueue;
import com.adobe.connectpro.components.cache.Cache;
import com.adobe.connectpro.components.cache.LocalCacheManager;
import com.adobe.connectpro.components.cache.key.Key;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Log;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.rtmp.RTMPHandler;
import com.lanvadex.airspeed.servlet.ClusterHandler;
import com.lanvadex.airspeed.util.Pair;
import com.lanvadex.airspeed.util.ShellUtil;
import com.lanvadex.breeze.account.AccountUtils;
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.aws.AWSServerPoolManager;
import com.lanvadex.breeze.batch.BatchManager;
import com.lanvadex.breeze.builder.Scheduler;
import com.lanvadex.breeze.cache.key.GuestPermissionKey;
import com.lanvadex.breeze.commserver.CommServerManager;
import com.lanvadex.breeze.log.ThreadLogger;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.AssetHost;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoActiveHost;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.Transcript;
import com.lanvadex.breeze.monitoring.cache.MeetingData;
import com.lanvadex.breeze.monitoring.cache.MeetingKey;
import com.lanvadex.breeze.monitoring.cache.MeetingsData;
import com.lanvadex.breeze.monitoring.cache.MeetingsKey;
import com.lanvadex.breeze.sco.DataManager;
import com.lanvadex.breeze.sco.ScoManager;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RoomAssetManager extends ActionDispatcher {

	private static final Logger logger = LogManager.getLogger(RoomAssetManager.class);

	private static final String MEETING_FOLDER = "meeting/";
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");

	/**
	 * Registers the action handlers of this dispatcher
	 */
	static {
		new MeetingSessionStart();
		new SessionEndByHost();
		new SessionEnd();
		new BackupEnd();
		new MeetingFolderDelete();
		new RegisterRecording();
		new RecordingPauseResume();
	}

	/*
	 * Installs asset and directories required for meeting on this host
	 */
	private static class MeetingSessionStart extends ActionHandler {
		@Override
		public String getName() {
			return "meeting-session-start";
		}

		@Override
		public int getUpdate() {
			return 2;
		}

		@Override
		public long getAccess() {
			return 5L;
		}

		@Override
		public String getModuleId() {
			return "MEETING";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id scoId = req.getId(Sco.ID);
			ctx.checkPermissions(8L, scoId);
			Row sco = ctx.fetch(new Sco(scoId));

			boolean isBackup = req.contains("is-backup") && req.getBoolean("is-backup");

			// Determine the target location for the physical files installation
			/////////////////////////////////////////////////////////////////////
			String meetingDirPath = isBackup ? ConfigProperty.contentTempPath + FILE_SEPARATOR + scoId.getDatabaseId() + FILE_SEPARATOR
					: ConfigProperty.contentPath;
			File meetingDir = new File(meetingDirPath, RoomAssetManager.getPath(sco, true));
			/////////////////////////////////////////////////////////////////////

			// Determine the source location for physical files installation
			////////////////////////////////////////////////////////////////////////////////
			Id assetId = req.getId(Asset.ID);
			Row asset = ctx.fetch(new Asset(assetId));
			File assetDir = new File(ConfigProperty.contentPath, asset.getString(Asset.PHYSICAL_PATH));
			////////////////////////////////////////////////////////////////////////////////
			/*
			 * --Fetch persisted fcs files from other live/crashed/idle/backup servers using the internal
			 * action 'asset-install'. 
			 * --If live/crashed/idle/backup are not available then fcs files will be fetched from local disk.
			 */
			if (((!req.contains("server")) || !ConfigProperty.hostName.equalsIgnoreCase(req.getString("server")))
					&& !"1".equals(sco.getString(Sco.ACCOUNT_ID))) {
				try {
					ctx.dispatch("asset-install", req, resp);
				} catch (Exception e) {
					// Failures propagate unless skip-error is set and true. With skip-error, the
					// copy below falls back to whatever lies in the local asset folder.
					if (!req.contains("skip-error") || !req.getBoolean("skip-error")) {
						throw e;
					}
					logger.info("Exception thrown", e);
					logger.info("RoomAssetManager No meeting files found on other hosts or backup disk for meeting " + scoId.getDatabaseId()
							+ ".  Try local disk.");
				}
			}

			// Finally copy physicals files from source (backup/backupdisk/local disk) to corresponding location on target
			////////////////////////////////////////////////////////////////////////			
			// Clear the target directory
			ShellUtil.delete(new File(meetingDirPath, RoomAssetManager.getPath(sco, true)));
			// Copy physical files from source to target
			ShellUtil.copyFiles(assetDir, meetingDir, null);
			////////////////////////////////////////////////////////////////////////
		}
	}

	/**
	 * Searches the tree depth-first for a single folder that holds firstLaunch.fso together with,
	 * when assetLastModified is positive, at least one file no older than it. A missing or
	 * non-directory path gives false.
	 */
	private static boolean doesFolderExistAndHasNewerFiles(
			File dir,
			int level,
			final long assetLastModified) throws Exception {
		boolean checkForNewerFiles = false;
		// A non-positive timestamp turns off the newer-file test, so finding firstLaunch.fso alone
		// is enough.
		if (assetLastModified > 0) {
			checkForNewerFiles = true;
		}

		if (dir.exists() && dir.isDirectory()) {
			// The recursion depth is capped at 50 levels, so a very deep folder tree fails with a
			// size error rather than exhausting the stack.
			if (level == 50) {
				throw new StatusException.OperationSizeError();
			}

			File master[] = dir.listFiles();
			// listFiles returns null on an I/O error, and that case is treated as no assets found.
			if (master == null)
				return false;
			boolean hasFirstLaunch = false;
			boolean hasNewerFiles = false;

			for (int i = 0; i < master.length; ++i) {
				if (master[i].isDirectory()) {
					// A subfolder's result counts only when it is true on its own. The firstLaunch
					// and newer-file flags are per folder and are never merged across levels.
					if (doesFolderExistAndHasNewerFiles(master[i], level + 1, assetLastModified)) {
						return true;
					}
				} else {
					if (checkForNewerFiles && !hasNewerFiles) {
						// Times are compared in whole seconds, so millisecond differences are
						// ignored. For example, a file at 1000999 ms and an asset at 1000000 ms
						// both reduce to 1000, and the file counts as newer.
						if ((master[i].lastModified() / 1000l) >= (assetLastModified / 1000l)) {
							hasNewerFiles = true;
						}
					}

					if (!hasFirstLaunch && master[i].getName().equalsIgnoreCase("firstLaunch.fso")) {
						hasFirstLaunch = true;
					}

					if (checkForNewerFiles) {
						if (hasFirstLaunch && hasNewerFiles) {
							return true;
						}
					} else {
						if (hasFirstLaunch) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/*
	 * When the host is going down, all the active meetings on the host are checked for their status.
	 * Meetings that are no longer alive on the host are ended.
	 */
	private static class SessionEndByHost extends ActionHandler {
		@Override
		public String getName() {
			return "meeting-session-end-by-host";
		}

		@Override
		public int getUpdate() {
			return 2;
		}

		@Override
		public long getAccess() {
			return 5L;
		}

		@Override
		public String getModuleId() {
			return "MEETING";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			String ticket = req.getString(Host.TICKET);
			Id hostId = null;
			if (ConfigProperty.hostTicket.equals(ticket)) {
				hostId = ConfigProperty.hostId;
			} else {
				Row host = MeetingDAL.getHostByTicket(ctx, ticket);
				hostId = host.getId(Host.ID);
			}

			if (logger.isDebugEnabled()) {
				Rows endedSessions = MeetingDAL.getEndedSessionsByHost(ctx, hostId);
				Iterator iterEnded = endedSessions.iterator();
				while (iterEnded.hasNext()) {
					Row session = (Row) iterEnded.next();
					try {
						Row scoInfo = ctx.fetch(new Sco(session.getId(Sco.ID)));
						String appInst = null;
						appInst = "meetingas3app" + "/" + scoInfo.getString("account-id") + "/" + scoInfo.getString(Sco.ID);

						if (RTMPHandler.isActiveOnHost(appInst)) {
							logger.debug("RoomAssetManager " + appInst + " marked ended in DB but found alive on host");
						}
					} catch (Exception e) {
						logger.warn("Exception while fetching ended sco");
					}
				}
			}

			// If there is an active session, close the asset
			/////////////////////////////////////////////////
			Rows activeSessions = MeetingDAL.getActiveSessionsByHost(ctx, hostId);
			Iterator iter = activeSessions.iterator();
			while (iter.hasNext()) {
				Row session = (Row) iter.next();
				try {// check if meeting is actually up on FMS before killing it
					Row scoInfo = ctx.fetch(new Sco(session.getId(Sco.ID)));
					String status = session.getString(ScoActiveHost.STATUS);
					String appInst = null;
					appInst = "meetingas3app" + "/" + scoInfo.getString("account-id") + "/" + scoInfo.getString(Sco.ID);

					if (!status.equals(ScoActiveHost.STATUS_SHUTDOWN) && RTMPHandler.isActiveOnHost(appInst)) {
						logger.info("RoomAssetManager meeting-session-end-by-host do not end this meeting as it is still alive on FMS "
								+ appInst);
						continue;
					}
					logger.info("RoomAssetManager meeting-session-end-by-host end meeting " + appInst);
					endSession(ctx, session.getId(Sco.ID), hostId, null);
				} catch (StatusException.NoData e) {
					logger.info("Exception while fetching sco for id:" + session.getId(Sco.ID).getDatabaseId());
					endSession(ctx, session.getId(Sco.ID), hostId, null);
				}
			}
			/////////////////////////////////////////////////
			// Reset any backup assets that are on this host
			/////////////////////////////////////////////////
			long startLockTime = System.currentTimeMillis();
			logger.info("RoomAssetManager Getting SCO_LOCKS in meeting-session-end-by-host");
			MeetingDAL.closeBackupAssetsByHost(ctx, hostId);
			logger.info("RoomAssetManager Returning SCO_LOCKS after " + (System.currentTimeMillis() - startLockTime)
					+ "ms in meeting-session-end-by-host");
			/////////////////////////////////////////////////
		}
	}

	/*
	 * Ends the meeting session running on this host.
	 */
	private static class SessionEnd extends ActionHandler {
		@Override
		public String getName() {
			return "meeting-session-end";
		}

		@Override
		public int getUpdate() {
			return 2;
		}

		@Override
		public long getAccess() {
			return 5L;
		}

		@Override
		public String getModuleId() {
			return "MEETING";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id scoId = req.getId(Sco.ID);
			ctx.checkPermissions(8L, scoId);
			endSession(ctx, scoId, ConfigProperty.hostId, req.getStringValue("channel-ticket"));
		}
	}

	/**
	 * A recording of the room. Without status A or D (the room, with a host's ticket) the room's
	 * sco-id starts one: an archive in the room and its input folder, which the media server records
	 * into, and in a WebRTC room (channel-ticket) the recording of the channel and the WebRTC
	 * server's recording user. D ends a recording (the room; closeArchive when the room shuts
	 * down) and builds it from its input; A aborts one (the WebRTC server started it for an old
	 * session of the room). For A and D, sco-id is the recording, or the room for its open one.
	 */
	private static class RegisterRecording extends ActionHandler {
		public String getName() { return "meeting-register-recording"; }
		public int getUpdate() { return 2; }
		public long getAccess() { return 5L; }
		public String getModuleId() { return "MEETING"; }

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			String status = req.contains("status") ? req.getString("status") : "";
			if (!"A".equals(status) && !"D".equals(status)) {
				ctx.checkPermissions(4194304L, req.getId(Sco.ID));
				startRecording(ctx, req, resp, ctx.fetch(new Sco(req.getId(Sco.ID))));
				return;
			}
			Row rec = recording(ctx, req);
			Id recId = rec.getId(Sco.ID);
			Date end = ctx.getDate();
			long paused = pausedMillis(ctx, recId, end);
			Sco ended = new Sco(recId);
			ended.set(Sco.DATE_END, end);
			ctx.update(ended);
			if ("A".equals(status)) {
				ActionRequest delete = new ActionRequest(new HashMap(), ctx);
				delete.set(Sco.ID, recId);
				ctx.dispatch("sco-delete", delete, new ActionResponse());
				return;
			}
			if (paused > 0) {
				long seconds = (end.getTime() - rec.getDate(Sco.DATE_BEGIN).getTime() - paused) / 1000;
				AclManager.updateAclField(ctx, recId, FieldName.AF_RECORDING_DURATION,
						String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
			}
			AssetHost ready = new AssetHost(ScoManager.getAsset(ctx, recId, ScoAsset.TYPE_INPUT).getId(Asset.ID));
			ready.set(AssetHost.HOST_ID, ConfigProperty.hostId);
			ready.set(AssetHost.STATUS, AssetHost.STATUS_READY);
			ctx.update(ready);
			// built as the chat transcripts are, by the server (a room's host may not build content)
			Context build = new Context("meeting-register-recording");
			try {
				build.dispatch("build-input", new ActionRequest(new Sco(recId), build), new ActionResponse());
				build.runQueuedActions();
			} finally {
				build.close();
			}
		}
	}

	private static void startRecording(Context ctx, ActionRequest req, ActionResponse resp, Row room) throws Exception {
		Id roomId = room.getId(Sco.ID);
		ctx.beginTrans();
		Acl acl = new Acl();
		acl.set(Acl.PARENT_ID, roomId);
		ctx.update(acl);
		Sco rec = new Sco();
		rec.set(Sco.ID, acl.getId(Acl.ID));
		rec.set(Sco.FOLDER_ID, roomId);
		rec.set(Sco.ACCOUNT_ID, room.getId(Sco.ACCOUNT_ID));
		rec.set(Sco.TYPE, Sco.TYPE_CONTENT);
		rec.set(Sco.ICON, Sco.ICON_ARCHIVE);
		rec.set(Sco.DATE_BEGIN, ctx.getDate());
		rec.set(Sco.VERSION, 1L);
		rec.set(Sco.URL, ScoManager.getUrl(rec.getId(Sco.ID), Sco.TYPE_CONTENT));
		rec.set(Sco.NAME, req.contains(Sco.NAME) ? req.getString(Sco.NAME)
				: String.format("%s %tF %<tT", room.getString(Sco.NAME), ctx.getDate()));
		ctx.update(rec);
		Asset input = DataManager.createAsset(ctx, rec.getId(Sco.ID), ScoAsset.TYPE_INPUT, 1L);
		AssetHost working = new AssetHost(input.getId(Asset.ID));
		working.set(AssetHost.HOST_ID, ConfigProperty.hostId);
		working.set(AssetHost.STATUS, AssetHost.STATUS_WORKING);
		ctx.update(working);
		ctx.commitTrans();
		new File(ConfigProperty.contentPath, input.getString(Asset.PHYSICAL_PATH)).mkdirs();
		Row recording = Row.emptyRow().set(Sco.ID, rec.getId(Sco.ID)).set("path", input.getString(Asset.PHYSICAL_PATH));
		if (req.contains("channel-ticket")) {
			String channel = req.getString("channel-ticket");
			ConnectApplicationServerDAL.addRecordingScoId(ctx, channel, rec.getId(Sco.ID));
			Map<String, String> user = new HashMap<>();
			String anonymize = ConnectApplicationServerDAL.getAccountRecordingAnonymizationOption(ctx, room.getId(Sco.ACCOUNT_ID));
			if (anonymize != null)
				user.put(ConnectApplicationServerDAL.ANONYMIZE_WEBRTC_RECORDINGS_OPTIONS, anonymize);
			if (req.contains(ConnectApplicationServerDAL.ANONYMIZE_RECORDING))
				user.put(ConnectApplicationServerDAL.ANONYMIZE_RECORDING, req.getString(ConnectApplicationServerDAL.ANONYMIZE_RECORDING));
			ConnectApplicationServerDAL.createWebRTCRecordingSession(ctx, channel, user);
			for (Map.Entry<String, String> e : user.entrySet())
				recording.set(e.getKey(), e.getValue());
		}
		resp.add("recording", recording);
	}

	/** The recording sco-id names, or the open recording of the room it names; the caller hosts its room. */
	private static Row recording(Context ctx, ActionRequest req) throws Exception {
		Row sco = ctx.fetch(new Sco(req.getId(Sco.ID)));
		if (Sco.TYPE_MEETING.equals(sco.getString(Sco.TYPE))) {
			Row open = MeetingDAL.getOpenArchive(ctx, sco.getId(Sco.ID));
			if (open == null)
				throw new StatusException.NoData();
			sco = ctx.fetch(new Sco(open.getId(Sco.ID)));
		}
		ctx.checkPermissions(4194304L, sco.getId(Sco.FOLDER_ID));
		return sco;
	}

	/** The time a recording was paused until now, in milliseconds (its pause may still run). */
	private static long pausedMillis(Context ctx, Id rec, Date now) throws Exception {
		long paused = 0;
		try {
			paused = ACLDAL.getAclFieldValueById(ctx, rec, FieldName.AF_RECORDING_PAUSED_DURATION).getLong(AclField.VALUE);
		} catch (StatusException.NoData e) {
			// never paused
		}
		try {
			paused += now.getTime() - ACLDAL.getAclFieldValueById(ctx, rec, FieldName.AF_RECORDING_STATUS_PAUSED_TIMESTAMP).getLong(AclField.VALUE);
		} catch (StatusException.NoData e) {
			// not paused now
		}
		return paused;
	}

	/**
	 * A recording paused or resumed in the room (status pause or resume; sco-id as for
	 * meeting-register-recording's D): when the pause began, then the time paused in all, which the
	 * recording's length leaves out when it ends.
	 */
	private static class RecordingPauseResume extends ActionHandler {
		public String getName() { return "meeting-update-recording-status-pause-resume"; }
		public int getUpdate() { return 2; }
		public long getAccess() { return 5L; }
		public String getModuleId() { return "MEETING"; }

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			String status = req.getString("status");
			Id rec = recording(ctx, req).getId(Sco.ID);
			Date now = ctx.getDate();
			if ("pause".equals(status)) {
				AclManager.updateAclField(ctx, rec, FieldName.AF_RECORDING_STATUS_PAUSED_TIMESTAMP, String.valueOf(now.getTime()));
			} else if ("resume".equals(status)) {
				AclManager.updateAclField(ctx, rec, FieldName.AF_RECORDING_PAUSED_DURATION, String.valueOf(pausedMillis(ctx, rec, now)));
				ctx.delete(new AclField(rec, FieldName.AF_RECORDING_STATUS_PAUSED_TIMESTAMP));
			} else {
				throw new StatusException.Invalid.Format("status", 0);
			}
		}
	}

	/*
	 * Resets assets mirrored in this backup
	 */
	private static class BackupEnd extends ActionHandler {
		@Override
		public String getName() {
			return "meeting-backup-end";
		}

		@Override
		public int getUpdate() {
			return 2;
		}

		@Override
		public long getAccess() {
			return 5L;
		}

		@Override
		public String getModuleId() {
			return "MEETING";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			if (!ConfigProperty.hostTicket.equals(req.getString(Host.TICKET))) {
				throw new StatusException.NoAccess.Denied();
			}
			logger.info("RoomAssetManager Getting SCO_LOCKS in meeting-backup-end");
			long startLockTime = System.currentTimeMillis();
			MeetingDAL.closeBackupHost(ctx, req.getId(Sco.ID));
			logger.info("RoomAssetManager Returning SCO_LOCKS after " + (System.currentTimeMillis() - startLockTime)
					+ "ms in meeting-backup-end");
		}
	}

	private static class MeetingFolderDelete extends ActionHandler {
		@Override
		public String getName() {
			return "meeting-folder-delete";
		}

		@Override
		public int getUpdate() {
			return 1;
		}

		@Override
		public long getAccess() {
			return 5L;
		}

		@Override
		public String getModuleId() {
			return "MEETING";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			if (!ConfigProperty.hostTicket.equals(req.getString(Host.TICKET))) {
				throw new StatusException.NoAccess.Denied();
			}
			Row sco = ctx.fetch(new Sco(req.getId(Sco.ID)));
			File target = new File(ConfigProperty.contentPath, RoomAssetManager.getPath(sco, true));
			if (target.exists()) {
				if (RTMPManager.isTemplateActive(ctx, sco)) {
					logger.info("RoomAssetManager Not clearing files for meeting " + req.getString(Sco.ID) + " since it is an active template");
				} else {
					ShellUtil.delete(target);
					logger.info("RoomAssetManager Cleared files for meeting " + req.getString(Sco.ID));
				}
			}
		}
	}

	/* Returns the asset id for the live room, or null if the session could not be started */
	public static Id startSession(Context ctx, Row sco, boolean isSku23) throws Exception {
		Id scoId = sco.getId(Sco.ID);
		Id assetId = null;

		Row hosts = CommServerDAL.getHostIds(ctx, scoId);
		boolean failure = false;
		boolean isActiveStandByRoomsQuotaViolation = false;
		long newVersion = -1;
		long startLockTime = System.currentTimeMillis();

		// The first check is made without a lock and is repeated after locking the SCO rows. Two
		// concurrent starts therefore cannot both assign a primary host.
		if (hosts.isNull("primary-host-id")) {
			try {
				logger.info("RoomAssetManager Getting SCO_LOCKS on meeting start for " + scoId.getDatabaseId());
				boolean scoLockReady = MeetingDAL.isScoLockReady(ctx, scoId);
				// The lock row must exist before lockScoRows can lock it. It is inserted and
				// committed in its own transaction so the locking transaction below has something
				// to lock.
				if (!scoLockReady) {
					ctx.beginTrans();
					MeetingDAL.insertScoLockRow(ctx, scoId);
					ctx.commitTrans();
				}
				// Lock timing is restarted here, so the logged duration covers only the time the
				// SCO lock was held, not the lock-row setup.
				startLockTime = System.currentTimeMillis();
				ctx.beginTrans();
				ctx.lockScoRows(scoId);

				hosts = CommServerDAL.getHostIds(ctx, scoId);

				if (hosts.isNull("primary-host-id")) {
					QuotaManager.updateMeetingSessionQuota(ctx, scoId);
					QuotaManager.incrementQuota(ctx, scoId, null/*liveMeetings*/, 0/*concurrent users*/, 1/*meeting sessions*/,
							isSku23 /*is sku23 account*/);

					try {
						// Host assignment and asset creation happen only when
						// checkExpiredAssetHosts returns false. On true, the transaction commits
						// with no host assigned.
						if (!CommServerManager.checkExpiredAssetHosts(ctx, scoId)) {
							// delete active hosts
							MeetingDAL.deleteActiveHostsBySco(ctx, scoId);

							// Assign to primary host
							String designatedFunction = Host.DESIGNATED_FUNCTION_MEETING;
							if (RoomAssetManager.isRoomWithDedicatedServer(ctx, scoId, sco.getId(Sco.ACCOUNT_ID))) {
								designatedFunction = Host.DESIGNATED_FUNCTION_WEBINAR;
								logger.info("dedicatedServer for SCO " + scoId.getDatabaseId());
							}
							Row info = CommServerManager.getCommServer(ctx, null, scoId, designatedFunction/*designated function webinar/meeting*/);
							if (info == null) {
								throw new StatusException.NoAccess.NoServer(sco.getString(Sco.LANG));
							}
							ScoActiveHost primaryHostAsset = new ScoActiveHost(scoId);
							primaryHostAsset.set(ScoActiveHost.HOST_ID, info.getId(Host.ID));
							primaryHostAsset.set(ScoActiveHost.STATUS, ScoActiveHost.STATUS_ACTIVE);
							ctx.update(primaryHostAsset);
							
							//if assetId not found creating new asset.
							if (assetId == null) {
								String baseLicenseType = RoomLicenseEnforcementManager.getNamedLicenseForRunningRoom(ctx, 
										sco, sco.getId(Sco.ACCOUNT_ID));
								long iconType = 0;
								Asset asset = DataManager.createAsset(ctx, new Sco(ctx, sco),
										ScoAsset.TYPE_FCS_MEETING, 0, baseLicenseType, null, null, iconType);
								assetId = asset.getId(Asset.ID);

								if (ConfigProperty.enableWebRTCFeatures) {
									// do additional step to create a channel for consuming CAS based analytics
									if (ConnectApplicationServerDAL.isWebRTCEnabledForSco(ctx, sco)) {
										Date dateCreated = ctx.getDate();
										String channelTicket = ConnectApplicationServerDAL.createAssetChannelTicket(
												ctx, scoId, assetId, dateCreated);
										Row account = null;
										try {
											account = new Account(sco.getId(Sco.ACCOUNT_ID));
											account = ctx.fetch(account);
										} catch (Throwable e) {
											logger.warn("ignoring exception getting account metadatae", e);
										}
										CASEventQueue.sendMeetingStartEvent(channelTicket, account, sco,
												dateCreated, QuotaManager.isLargeRoomForFm(ctx, account, sco),
													ConfigProperty.enableVeryLargeSeminarResourceReservation
														&& (Boolean)ScoManager.isLargeSeminar(ctx, scoId).getSecond());
									} else {
										CASEventQueue.sendCASNonWebRTCAnalyticsEvent(sco.getLong(Sco.ACCOUNT_ID),
												sco.getLong(Sco.ID), "startMeeting");
									}
								}
							
								// Clean up meeting directory before starting a new session.
								// Also do the same for backup host
								ActionRequest folderDeleteReq = new ActionRequest(new HashMap(), ctx);
								folderDeleteReq.set(Sco.ID, scoId);
								folderDeleteReq.set(Host.TICKET, info.getString(Host.TICKET));
								// The newly assigned primary is told to clear its meeting folder,
								// so files from an earlier session do not survive into the new
								// one.
								ClusterHandler.callAction(ctx, info.getString(Host.NAME), info.getString(Host.TICKET),
										"meeting-folder-delete", folderDeleteReq);
								
							} else {
								// If not used before (because instantiated but never started) asset will be disabled and needs to be re-enabled
								Asset reopenAsset = new Asset(assetId);
								reopenAsset.setNull(Asset.DATE_END);
								ctx.update(reopenAsset);
							}
							
							// Assign backup host
							if (ConfigProperty.meetingPersistance) {
								designatedFunction = Host.DESIGNATED_FUNCTION_MEETING;
								if (RoomAssetManager.isRoomWithDedicatedServer(ctx, scoId, sco.getId(Sco.ACCOUNT_ID))) {
									designatedFunction = Host.DESIGNATED_FUNCTION_WEBINAR;
									logger.info("dedicatedServer for SCO " + scoId.getDatabaseId());
								}
								// Passing the primary's info lets getCommServer choose a different
								// host as backup. A null result simply means the room runs without
								// a backup.
								info = CommServerManager.getCommServer(ctx, info , scoId, designatedFunction/*designated function webinar/meeting*/);
								if (info != null) {
									ScoActiveHost backupHostAsset = new ScoActiveHost(scoId);
									backupHostAsset.set(ScoActiveHost.HOST_ID, info.getId(Host.ID));
									backupHostAsset.set(ScoActiveHost.STATUS, ScoActiveHost.STATUS_BACKUP);
									ctx.update(backupHostAsset);
									
									ActionRequest folderDeleteReq = new ActionRequest(new HashMap(), ctx);
									folderDeleteReq.set(Sco.ID, scoId);
									folderDeleteReq.set(Host.TICKET, info.getString(Host.TICKET));
									ClusterHandler.callAction(ctx, info.getString(Host.NAME), info.getString(Host.TICKET),
											"meeting-folder-delete", folderDeleteReq);
								}
							}
						}
					} catch (StatusException.NoAccess.NoQuota e) {
						logger.info("Standby by rooms running in account crosses the limit");
						failure = true;
						// A standby quota violation is the one failure that propagates to the
						// caller. Any other failure rolls back and returns null through the
						// finally block.
						isActiveStandByRoomsQuotaViolation = true;
						throw e;
					} catch (Exception e) {
						failure = true;
						throw e;
					}
				}
			} finally {
				if (failure) {
					ctx.failTrans();
					if(!isActiveStandByRoomsQuotaViolation) {
						// Returning from finally discards the exception being thrown. Callers then
						// see null instead of an error.
						return null;
					}
				} else {
					ctx.commitTrans();
				}
				logger.info("RoomAssetManager Returning SCO_LOCKS after " + (System.currentTimeMillis() - startLockTime)
						+ "ms on meeting start for " + scoId.getDatabaseId());
			}
		}
		
		/*Get the active FCS asset of the requested room as its either null or different from when
		 the room is not started*/
		if (assetId == null) {
			// When no new asset was created (the room was already started, or the checks above
			// skipped creation), the room's current active FCS asset is returned instead.
			Row fcsScoAsset = ScoManager.getMeetingActiveAsset(ctx, sco.getId(Sco.ID));
			assetId = fcsScoAsset.getId(ScoAsset.ASSET_ID);
		} else {
			// carry over form from an existing session
			try {
				// newVersion is always -1 at this point in the shown code. A failure to copy the
				// form is logged and does not stop the session start.
				MeetingDAL.copyUserForm(ctx, sco.getId(Sco.ID), assetId, newVersion);
			} catch (Throwable t) {
				logger.info("RoomAssetManager Unable to carry over user form from one session to another.");
				logger.info(t);
			}
		}
		return assetId;
	}

	/*
	 * The new meeting assignment needs to be determined as a webinar or a normal meeting.
	 */
	public static boolean isRoomWithDedicatedServer(Context ctx, Id scoId, Id accountId)
			throws Exception {

		boolean isSku23 = AccountUtils.isSku23(ctx, accountId);

		boolean dedicatedServer = false;
		if (ConfigProperty.enableDedicatedServerForSeminars) {
			
			Pair<Boolean, Boolean> isLargePair = isSku23 ? RoomLicenseEnforcementManager.isLargeRoom(ctx, scoId, accountId) :
								ScoManager.isLargeSeminar(ctx, scoId);
				
			// The first value of the pair is the ordinary large-room flag and the second is the
			// very-large flag. Which one is used depends on whether very-large seminars are
			// enabled.
			dedicatedServer = ConfigProperty.enableVeryLargeSeminar
					? isLargePair.getSecond()
							: isLargePair.getFirst();
		}
		return dedicatedServer;
	}

	static public boolean isSeminarWithDedicatedServer(Context ctx, Id scoId) throws Exception {
		//dedicated server for seminars enabled and the seminar is large
		return (ConfigProperty.enableDedicatedServerForSeminars && ScoManager.isLargeSeminar(ctx, scoId).getFirst());
	}

	/**
	 * This is called:
	 * $ by the meeting-session-end action
	 * $ by the meeting-session-end-by-host action when the host goes down
	 * $ by sweepInactiveSessions for sessions on failed hosts
	 */
	private static void endSession(Context ctx, Id scoId, Id targetHostId, String channelTicket) throws Exception {
		boolean error = false;
		Id closedAssetId = null;
		// The version is read before any close step, so later checks compare against the version
		// that was live while the session ran.
		long activeVersion = ScoDAL.getMaxVersion(ctx, scoId, ScoAsset.TYPE_FCS_MEETING);
		long startLockTime = 0;
		long endLockTime = 0;
		Id accountId = MeetingDAL.getAccount(ctx, scoId);
		boolean isSku23 = AccountUtils.isSku23(ctx, accountId);
		String instanceName = RTMPManager.getMeetingInstance(accountId, scoId);

		logger.info("RoomAssetManager: Ending session started for SCO " + scoId.getDatabaseId());

		// Remove data from the meeting monitor list
		try {
			MeetingsKey meetingsKey = new MeetingsKey(String.valueOf(targetHostId.getDatabaseId()));
			MeetingsData meetingsData = (MeetingsData) LocalCacheManager.getCache("MEETINGS").get(meetingsKey);

			if (meetingsData != null) {
				MeetingKey meetingKey = new MeetingKey(String.valueOf(scoId.getDatabaseId()),
						String.valueOf(targetHostId.getDatabaseId()));
				meetingsData.remove(meetingKey);
				logger.info("RoomAssetManager: Removed meeting from meeting monitor list - " + meetingKey.toString());
			}
		} catch (Throwable t) {
			// just a cache issue.  Ignore.
			logger.warn("RoomAssetManager: Could not delete meeting data from cache for " + scoId.getDatabaseId());
			logger.error(t.getMessage(), t);
		}

		if(ConfigProperty.clearMeetingGuestCacheOnUnload) {
			clearGuestPermissionCache(scoId);
		}

		Scheduler.updateJobProgress();

		boolean scoLockReady = MeetingDAL.isScoLockReady(ctx, scoId);
		if (!scoLockReady) {
			ctx.beginTrans();
			MeetingDAL.insertScoLockRow(ctx, scoId);
			ctx.commitTrans();
		}

		// Close the asset host record of this host to prevent future assets from being assigned on it
		////////////////////////////////////////////////////////////////////
		try {
			logger.info("RoomAssetManager: Closing asset host for SCO " + scoId.getDatabaseId());
			startLockTime = System.currentTimeMillis();
			ctx.beginTrans();
			ctx.lockScoRows(scoId);
			// A null result means no asset host was closed on this target. The quota, ticket and
			// publish steps below are then skipped.
			closedAssetId = MeetingDAL.closeAssetHost(ctx, scoId, targetHostId, activeVersion);
			if (closedAssetId != null && ConfigProperty.enableWebRTCFeatures) {
				try {
					if (channelTicket == null ) {
						channelTicket = ConnectApplicationServerDAL.getChannelTicketForAssetId(ctx, closedAssetId );
					}
					// The literal "none" marks a room without a WebRTC channel, and such a room
					// gets the non-WebRTC analytics event instead.
					if ( (channelTicket != null) && ( ! channelTicket.equals("none") ) ) {
						Map<String, String> obj = new HashMap<String, String>();
						obj.put("dateClosed", CASEventManager.getISO8601Date(new Date(startLockTime)));
						CASEventQueue.sendEstablishedChannelEvent(channelTicket,"endMeeting", obj);
					} else {
						CASEventQueue.sendCASNonWebRTCAnalyticsEvent(null, scoId.getDatabaseId(), "endMeeting");
					}
				} catch (Throwable e) {
					logger.error("unexpectd error closing webRTC session", e);
				}
			}
			ctx.commitTrans();
			endLockTime = System.currentTimeMillis();
			logger.info("RoomAssetManager: Asset host closed in " + (endLockTime - startLockTime) + "ms for SCO "
					+ scoId.getDatabaseId());
		} catch (Exception ex) {
			ctx.failTrans();
			endLockTime = System.currentTimeMillis();
			logger.warn("RoomAssetManager: Asset host could not be closed after " + (endLockTime - startLockTime) + "ms for SCO "
					+ scoId.getDatabaseId());
			logger.error(ex.getMessage(), ex);
		}
		////////////////////////////////////////////////////////////////////

		// Ask host to clean up directory if it's not a temporary meeting (not active)
		// In case of normal meeting, closedAssetId will be null only when the meeting was not started, so no need to cleanup
		// But in case of an edge shutdown of temporary meeting, closedAssetId will be null but we need to do cleanup
		boolean forceConnectedOnHost = RTMPHandler.isForceConnectedOnHost(instanceName);
		// Forced folder cleanup runs only when no asset was closed but the instance is still
		// force-connected on this host.
		if (closedAssetId == null && forceConnectedOnHost) {
			try {
				ActionRequest cleanupReq = new ActionRequest(new HashMap(), ctx);
				cleanupReq.set(Sco.ID, scoId);
				cleanupReq.set(Host.TICKET, ConfigProperty.hostTicket);
				startLockTime = System.currentTimeMillis();
				ctx.dispatch("meeting-folder-delete", cleanupReq, new ActionResponse());
				endLockTime = System.currentTimeMillis();
				logger.info("RoomAssetManager: Meeting folder deleted in " + (endLockTime - startLockTime) + "ms for SCO "
						+ scoId.getDatabaseId());
				Scheduler.updateJobProgress();
			} catch (StatusException.NoData exNoData) {
				logger.warn("RoomAssetManager: No folder to delete for for SCO " + scoId.getDatabaseId());
			} catch (Exception ex) {
				endLockTime = System.currentTimeMillis();
				logger.warn("RoomAssetManager: Meeting folder cannot be deleted after " + (endLockTime - startLockTime) + "ms for SCO "
						+ scoId.getDatabaseId());
				logger.error(ex.getMessage(), ex);
			}
		}

		// Update user quota based on the ticket usage over the course of the meeting
		//////////////////////////////////////////////////////////////////		
		if (closedAssetId != null) {
			try {
				logger.info("RoomAssetManager: Updating quotas for SCO " + scoId.getDatabaseId());
				startLockTime = System.currentTimeMillis();
				ctx.beginTrans();
				ctx.lockScoRows(scoId);
				updateMeetingUserQuotas(ctx, scoId, isSku23);
				QuotaManager.updateMeetingSessionQuota(ctx, scoId);
				ctx.commitTrans();
				endLockTime = System.currentTimeMillis();
				Scheduler.updateJobProgress();
				logger.info("RoomAssetManager: Quotas updated after " + (endLockTime - startLockTime) + "ms for SCO "
						+ scoId.getDatabaseId());
			} catch (Exception ex) {
				ctx.failTrans();
				endLockTime = System.currentTimeMillis();
				logger.warn("RoomAssetManager Meeting quota cannot be releaved after " + (endLockTime - startLockTime) + "ms for SCO "
						+ scoId.getDatabaseId());
				logger.error(ex.getMessage(), ex);
				// Unlike the other end steps, a quota failure is rethrown and aborts the rest of
				// endSession.
				throw ex;
			}
		}
		//////////////////////////////////////////////////////////////////

		long sessionId = 0L;
		try {
			Row seminar = QuotaManager.getRunningSeminarInfo(ctx, scoId);
			String sessionid = seminar.getString("sessionid");
			try {
				// A missing or non-numeric session id leaves sessionId at 0, which skips the
				// server-pool update below.
				sessionId = Long.parseLong(sessionid);
			} catch (Exception ex) {
			}
		} catch (Exception ex) {
		}

		QuotaManager.resetRoomCount(scoId);
		if (sessionId > 0L) {
			AWSServerPoolManager.updateServerStatusForMeetingEnded(ctx, scoId.getDatabaseId(), sessionId);
		}

		Row sco = MeetingDAL.getMeeting(ctx, scoId);

		Scheduler.updateJobProgress();

		// Publishing counts as successful only if the room is not disabled, and a failed publish
		// step below can still clear it.
		boolean publishSuccessful = sco.isNull(Sco.DISABLED);
		boolean purgeOldAssets = false;
		if (closedAssetId != null) {

			boolean useCurrent = ScoManager.isSeminarWithCurrentTranscriptTable(ctx, scoId);
			// Mark deleted all inactive polls/tickets for the given sco id
			scrubMeetingTickets(ctx, scoId, closedAssetId);
			// Close out the open archive so that it doesn't have to be done on next startup.
			closeArchive(ctx, scoId);

			if (useCurrent) {
				schedulePostPopulateAction(ctx, sco);
			}

			if (!ConfigProperty.meetingPersistance) {
				// Clean up meeting files from this host
				ShellUtil.delete(new File(ConfigProperty.contentPath, RoomAssetManager.getPath(sco, true)));

				// Set version number on sco to active version. Something went wrong if we get here as we
				// didn't attempt to install anything.
				Sco newVersionSco = new Sco(scoId);
				newVersionSco.set(Sco.VERSION, activeVersion);
				ctx.update(newVersionSco);
				Scheduler.updateJobProgress();

			} else if (targetHostId.getDatabaseId() == ConfigProperty.hostId.getDatabaseId()) { // i.e. if it ran on the local edge

				File meetingFolder = new File(ConfigProperty.contentPath, RoomAssetManager.getPath(sco, true));

				///////////////////
				// DELETED meetings
				/////////////////////////////////////////
				if (!sco.isNull(Sco.DISABLED) && meetingFolder.exists()) {
					// Clean up meeting files from this host
					ShellUtil.delete(new File(ConfigProperty.contentPath, RoomAssetManager.getPath(sco, true)));
					/////////////////////////////////////////
				} else {
					if (meetingFolder.exists()) {
						///////////////////////
						// Now that this host's files are at rest in the assets folder,
						// it becomes a repository of current assets. Run the
						// internal asset-undeploy command to tell other hosts
						// to clean up.
						// (Leave the assets on this host.)
						/////////////////////////////////////////
						try {
							ActionRequest undeployReq = new ActionRequest(new HashMap(), ctx);
							undeployReq.set(Asset.ID, closedAssetId);
							undeployReq.set("leave-backup", true);
							// leave-backup asks asset-undeploy to keep backup copies while other
							// hosts drop older deployments.
							ctx.dispatch("asset-undeploy", undeployReq, new ActionResponse());
							/////////////////////////////////////////
							// Move FCS files from the Meeting Temp Folder to Asset folder
							Row asset = ctx.fetch(new Asset(closedAssetId));

							// Automatic cleanup copies rather than moves, so the live folder is
							// left in place.
							if (ctx.getIsAutoCleanup()) {
								logger.info("RoomAssetManager automatic cleanup, copy live meeting files to content folder ");
								ShellUtil.copyFiles(new File(ConfigProperty.contentPath, RoomAssetManager.getPath(sco, true)),
										new File(ConfigProperty.contentPath, asset.getString(Asset.PHYSICAL_PATH)), null);
							} else {
								logger.info("RoomAssetManager move live meeting files to content folder ");
								ShellUtil.moveFiles(new File(ConfigProperty.contentPath, RoomAssetManager.getPath(sco, true)),
										new File(ConfigProperty.contentPath, asset.getString(Asset.PHYSICAL_PATH)));
							}
							/////////////////////////////////////////
							// Undeploy notice sent AFTER the move since we are intentionally not
							// cleaning up the directory.
							// This is the new home for meeting files. This host is now listed as the
							// home for the latest version.
							AssetHost assetHost = new AssetHost(closedAssetId);
							assetHost.set(AssetHost.HOST_ID, ConfigProperty.hostId);
							assetHost.set(AssetHost.STATUS, AssetHost.STATUS_READY);
							ctx.update(assetHost);

							/////////////////////////////////////////
							// Now the bytes and files must be updated.
							Asset inputAsset = new Asset(asset);
							// This path is built by plain concatenation, unlike the two-argument
							// File constructor used elsewhere. It resolves correctly only if
							// contentPath ends with a separator.
							File file = new File(ConfigProperty.contentPath + asset.getString(Asset.PHYSICAL_PATH));
							if (file.exists()) {
								long[] values = ShellUtil.diskUsage(file, null);
								inputAsset.set(Asset.BYTE_COUNT, values[0]);
								inputAsset.set(Asset.FILE_COUNT, values[1]);
							}
							ctx.update(inputAsset);
							Scheduler.updateJobProgress();
							/////////////////////////////////////////

							// Now that the publishing on this host has finished,
							// the publishing needs to be done on the other hosts.
							// Run a sub command to pull other hosts into action.
							ActionRequest deployReq = new ActionRequest(new HashMap(), ctx);
							deployReq.set(Asset.ID, closedAssetId);
							// Matching versions mean the asset was reopened rather than newly
							// versioned. force-backup makes the deploy push its files to the
							// backup anyway.
							if (activeVersion == sco.getLong(Sco.VERSION)) {
								// forceDeploy files to backup. This is for streaming where last version asset
								// has input asset too which are not expected to be reDeployed.
								deployReq.set("force-backup", true);
							}
							ctx.dispatch("asset-deploy", deployReq, new ActionResponse());
							///////////////////////
							logger.info("RoomAssetManager Increase version number and purge old versions for " + scoId.getDatabaseId());

							// Now the publishing has been done successfully, the assets can
							// be removed from the live-meetings folder.
							purgeOldAssets = true;

							///////////////////////
							// Clear the meeting folder on the backup host
							Row hosts = CommServerDAL.getHostIds(ctx, scoId);
							if (!hosts.isNull("backup-host-id")) {
								try {
									String backupHost = hosts.getString("backup-host-id");
									ActionRequest cleanupReq = new ActionRequest(new HashMap(), ctx);
									String backupTicket = Scheduler.getHostInfo(backupHost, Host.TICKET);
									cleanupReq.set(Sco.ID, scoId);
									cleanupReq.set(Host.TICKET, backupTicket);
									ClusterHandler.callAction(ctx, Scheduler.getHostInfo(backupHost, Host.NAME),
											backupTicket, "meeting-folder-delete", cleanupReq);
									Scheduler.updateJobProgress();
								} catch (StatusException.NoAccess.NoServer e) {
									logger.error("RoomAssetManager Unable to clear meeting files on backup for "
											+ scoId.getDatabaseId() + " because host "
											+ hosts.getString("backup-host-id") + " is down.");
								}
							}
						} catch (Throwable t) {
							logger.error("RoomAssetManager Error publishing layout for room " + scoId.getDatabaseId(), t);
							publishSuccessful = false;
						}
						/////////////////////////////////////////
					} else {
						logger.error("RoomAssetManager " + meetingFolder.getPath() + " does not exist.");
						publishSuccessful = false;
						try {
							// Was it published already?
							logger.info("checking if asset was already published");
							AssetHost assetHost = new AssetHost(closedAssetId);
							assetHost.set(AssetHost.HOST_ID, ConfigProperty.hostId);
							Row thisAsset = ctx.fetch(assetHost);
							// If the live folder is gone, an earlier run may already have
							// published it. A READY asset host row for this host restores success.
							if (AssetHost.STATUS_READY.equals(thisAsset.getString(AssetHost.STATUS))) {
								logger.info("asset already published");
								publishSuccessful = true;
							}
						} catch (StatusException.NoData ex) {
							logger.info("error checking whether asset was already published");
						}
					}
				}
				Scheduler.updateJobProgress();
			}

			// Update the active host state of this session
			try {
				logger.info("RoomAssetManager Getting SCO_LOCKS on meeting end step 2 for " + scoId.getDatabaseId());
				startLockTime = System.currentTimeMillis();
				ctx.beginTrans();
				ctx.lockScoRows(scoId);

				if (publishSuccessful) {
					if (purgeOldAssets) {
						// update sco version
						if (activeVersion != sco.getLong(Sco.VERSION)) {
							try {
								Sco newVersionSco = new Sco(scoId);
								newVersionSco.set(Sco.VERSION, activeVersion);
								ctx.update(newVersionSco);
							} catch (Throwable th) {
								logger.error("RoomAssetManager Error incrementing version for sco = " + scoId.getDatabaseId());
								logger.error(th);
							}
						} else {
							logger.info("RoomAssetManager skipping version update for reopened asset for " + scoId.getDatabaseId());
						}
					} else {
						logger.info("RoomAssetManager publishSuccessful is true, but don't purge old assets for " + scoId.getDatabaseId());
					}
				} else {
					logger.error("RoomAssetManager Could not publish assets for " + scoId.getDatabaseId());
				}

				String hostStatus = ScoActiveHost.STATUS_READY;
				if (logger.isDebugEnabled()) {
					logger.debug("endSession called from " + ctx.getCallerName());
				}

				// Automatic cleanup marks the session FAILED rather than READY. failOverCheck
				// treats both statuses as a ready host.
				if (ctx.getIsAutoCleanup()) {
					hostStatus = ScoActiveHost.STATUS_FAILED;
					if (logger.isDebugEnabled()) {
						logger.debug("Automatic cleanup, marking as a failed meeting session");
					}
				}

				ScoActiveHost activeHost = new ScoActiveHost();
				activeHost.set(ScoActiveHost.ID, scoId);
				activeHost.set(ScoActiveHost.HOST_ID, targetHostId);
				// A failed publish marks this host's row DELETED, so failOverCheck no longer
				// counts it as holding current assets.
				activeHost.set(ScoActiveHost.STATUS, (publishSuccessful) ? hostStatus : ScoActiveHost.STATUS_DELETED);
				ctx.update(activeHost);
				Scheduler.updateJobProgress();
			} catch (Exception e) {
				error = true;
				throw e;
			} finally {
				if (error) {
					ctx.failTrans();
				} else {
					ctx.commitTrans();
				}
				logger.info("RoomAssetManager Returning SCO_LOCKS after " + (System.currentTimeMillis() - startLockTime)
						+ "ms on meeting end step 2 for " + scoId.getDatabaseId());
			}
			Scheduler.updateJobProgress();

			// Remove unused assets
			if (publishSuccessful && purgeOldAssets) {
				try {
					logger.info("RoomAssetManager See if sco_assets and sco has the same version for " + scoId.getDatabaseId());
					// make sure the new version matches the version on the meeting
					if (activeVersion == MeetingDAL.getMaxVersion(ctx, scoId)) {
						logger.info("RoomAssetManager Meeting " + scoId.getDatabaseId() + " is fine. Deleting old version assets.");
						ScoManager.removeUnusedAssets(ctx, sco, true /*removeLiveFolder*/);
					}
				} catch (Throwable th) {
					logger.error("RoomAssetManager Error deleting unused assets for sco = " + scoId.getDatabaseId());
					logger.error(th);
				}
			}
			Scheduler.updateJobProgress();
		}
	}

	public static void clearGuestPermissionCache(Id room) {
		try {
			// 4L is the key's second component as this cache expects it. Only that single entry is
			// evicted.
			Key key = new GuestPermissionKey(room.getDatabaseId(), 4L);
			LocalCacheManager.getCache("MEETINGENTRY").remove(key);
			logger.info("Guest permission cache cleared for " + room.getDatabaseId());
		} catch (Exception e) {
			logger.warn("clearGuestPermissionCache(), exception caught clearing cache, e=" + e);
		}
	}

	private static void scrubMeetingTickets(Context ctx, Id scoId, Id assetId) throws Exception {
		// Mark deleted all inactive polls/tickets for the given sco id
		boolean useCurrent = ScoManager.isSeminarWithCurrentTranscriptTable(ctx, scoId);

		MeetingDAL.closeInactiveTickets(ctx, scoId, useCurrent);

		// Now purge any tickets that were reopened and should now be closed like polls and noticed
		MeetingDAL.closeReopenedTickets(ctx, scoId, useCurrent, assetId);
	}

	private static void schedulePostPopulateAction(Context ctx, Row sco) throws Exception {
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));		
		cal.setTime(ctx.getDate());
		// The run time defaults to two minutes from now. When a scheduled time is configured, it
		// is still used as the cutoff for rolling over to the next day.
		cal.add(Calendar.MINUTE, 2);
		Date fewMinutesFromNow = cal.getTime();

		if (ConfigProperty.postPopulateTranscriptTablesScheduledTime != null) {
			// shift the date to the time specified in the property
			cal.set(Calendar.HOUR_OF_DAY, ConfigProperty.postPopulateTranscriptTablesScheduledTime / 60);
			cal.set(Calendar.MINUTE, ConfigProperty.postPopulateTranscriptTablesScheduledTime % 60);
			// roll to the next day if the date is in the past
			if (cal.getTime().before(fewMinutesFromNow)) {
				cal.add(Calendar.DATE, 1);
			}
		}
		// else schedule soon
		BatchManager.schedulePostPopulateAction(ctx, sco, cal.getTime());
	}

	public static Date executePostPopulateAction(Context ctx, Action action) throws Exception {
		Id scoId = action.getId(Action.ACL_ID);

		boolean isComplete = MeetingDAL.populateTranscriptTablesFromCurrent(ctx, scoId, ConfigProperty.postPopulateTranscriptTableBatchSize);

		// A null return tells the caller the transcript population is complete. Otherwise another
		// batch is due after the batch duration in seconds.
		if (isComplete) return null;

		Calendar cal = GregorianCalendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		cal.setTime(ctx.getDate());
		cal.add(Calendar.SECOND, ConfigProperty.postPopulateTranscriptTableBatchDuration);
		return cal.getTime();
	}

	// Updates the used tickets and meeting quota for concurrent sessions
	private static void updateMeetingUserQuotas(Context ctx, Id scoId, boolean isSku23) throws Exception {
		long excessTicketCount = MeetingDAL.getInactiveTicketCount(ctx, scoId, 
				ScoManager.isSeminarWithCurrentTranscriptTable(ctx, scoId));

		Id accountId = MeetingDAL.getAccount(ctx, scoId);

		if (isSku23) {
			boolean isConcurrentUserEnabled = !FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_CONCURRENT_USERS);
			// For sku23 accounts with concurrent users disabled, quotas are left untouched.
			if (!isConcurrentUserEnabled) return;
		}

		if (excessTicketCount > 0) {
			logger.error("#### Database has " + excessTicketCount + " excess tickets for room " + scoId.getDatabaseId());
			// If we cannot update the quota, it is not critical.
			try {
				// Excess inactive tickets are returned as a negative meeting-session delta. For
				// example, 3 excess tickets gives -3.
				QuotaManager.incrementQuota(ctx, scoId, null/*liveMeetings*/, 1/*concurrent users*/,
						-1*excessTicketCount/*meeting sessions*/,
						isSku23 /*is sku 2.3 account*/);
				logger.info("MeetingUserQuota Account " + accountId.getDatabaseId() + " adding " + (-1*excessTicketCount)
						+ " quota(s) for meeting " + scoId.getDatabaseId() + ".");
			} catch (StatusException.NoAccess.NoQuota e) {
				logger.info("####Meeting " + scoId.getDatabaseId() + " has corrupt live quotas!");
				// If the decrement overshoots the quota, the counters are reset through
				// updateQuota rather than failing the session end.
				QuotaManager.updateQuota(ctx, scoId, null/*liveMeetings*/, 1/*concurrent users*/, 0/*meeting sessions*/);				 
			}	
		}
	}

	public static String assignEdges(Context ctx, Id scoId, String zoneId, String infoKey) throws Exception {
		Row edges = null;
		boolean failure = false;
		Row primaryEdgeInfo = null;		
		StringBuffer logBuf = new StringBuffer();
		long startLockTime = System.currentTimeMillis();

		boolean scoLockReady = MeetingDAL.isScoLockReady(ctx, scoId);
		if (!scoLockReady) {
			ctx.beginTrans();
			MeetingDAL.insertScoLockRow(ctx, scoId);
			ctx.commitTrans();
		}
		try {
			logger.info("RoomAssetManager Getting SCO_LOCKS in assignEdge for " + scoId.getDatabaseId());
			ctx.beginTrans();
			ctx.lockScoRows(scoId);

			edges = CommServerDAL.getEdgeIds(ctx, scoId, zoneId);

			// If a primary edge already exists, its info is returned under the lock, and no new
			// assignment is made.
			if (!edges.isNull("primary-edge-id")) {
				return Scheduler.getHostInfo(edges.getString("primary-edge-id"), infoKey);
			}

			try {
				// Assign primary edge
				primaryEdgeInfo = CommServerManager.assignEdge(ctx, null, zoneId);
				if (primaryEdgeInfo == null) {
					throw new StatusException.NoAccess.NoServer(ConfigProperty.lang);
				}

				ScoActiveHost primaryEdgeAsset = new ScoActiveHost(scoId);
				primaryEdgeAsset.set(ScoActiveHost.HOST_ID, primaryEdgeInfo.getId(Host.ID));
				primaryEdgeAsset.set(ScoActiveHost.STATUS, ScoActiveHost.STATUS_EDGE_ACTIVE);
				ctx.update(primaryEdgeAsset);

				logBuf.append(primaryEdgeInfo.getString(Host.EXTERNAL_NAME));

				// Assign backup edge
				Row backupEdgeInfo = CommServerManager.assignEdge(ctx, primaryEdgeInfo.getId(Host.ID), zoneId);
				if (backupEdgeInfo != null) {
					ScoActiveHost backupEdgeAsset = new ScoActiveHost(scoId);
					backupEdgeAsset.set(ScoActiveHost.HOST_ID, backupEdgeInfo.getId(Host.ID));
					backupEdgeAsset.set(ScoActiveHost.STATUS, ScoActiveHost.STATUS_EDGE_BACKUP);
					ctx.update(backupEdgeAsset);

					logBuf.append("and " + backupEdgeInfo.getString(Host.EXTERNAL_NAME));
				}
			} catch (Exception e) {
				failure = true;
				throw e;
			}
		} finally {
			if (failure) {
				ctx.failTrans();
			} else {
				ctx.commitTrans();
			}
			logger.info("RoomAssetManager Returning SCO_LOCKS after " + (System.currentTimeMillis() - startLockTime)
					+ "ms in assignEdge for " + scoId.getDatabaseId());
		}
		logger.info("RoomAssetManager Assigned edges " + logBuf.toString() + " to room " + scoId.getDatabaseId() + " for edge zone "
						+ zoneId + ".");
		// This line is reached only when a new primary edge was assigned, because the
		// existing-edge path returns earlier.
		return primaryEdgeInfo.getString(infoKey);
	}

	/* Takes over if the current host is primary && (failed over || is BACKUP/Only host)  */
	protected static Row failOverCheck(Context ctx, Id room, StringBuffer backupHostNameBuff,
			StringBuffer backupTicketBuff) throws Exception {

		boolean error = false;
		boolean failOver = false;
		long startLockTime = System.currentTimeMillis();

		boolean isSku23 = AccountUtils.isSku23(ctx, ctx.getAccount());

		boolean scoLockReady = MeetingDAL.isScoLockReady(ctx, room);
		if (!scoLockReady) {
			ctx.beginTrans();
			MeetingDAL.insertScoLockRow(ctx, room);
			ctx.commitTrans();
		}
		Id assetId = null;

		try {
			logger.info("RoomAssetManager Getting SCO_LOCKS in failOverCheck for room " + room.getDatabaseId());
			ctx.beginTrans();
			ctx.lockScoRows(room);

			Rows hosts = CommServerManager.getActiveHosts(ctx, room);

			Row targetHost = null;
			Row readyHost = null;
			Row deletedHost = null;
			Row primary = null;
			Row backup = null;
			boolean foundActiveHost = false; // indicates whether some
									// other host has an active status
			int hostCount = 0;

			Iterator iter = hosts.iterator();
			while (iter.hasNext()) {
				Row host = (Row) iter.next();
				logger.info("RoomAssetManager " + room.getDatabaseId() + ": Fail over check host=" + host.getString(Host.ID)
						+ ", status=" + host.getString(ScoActiveHost.STATUS));
				String status = host.getString(ScoActiveHost.STATUS);
				foundActiveHost = foundActiveHost || status.equals(ScoActiveHost.STATUS_ACTIVE);
				// A SHUTDOWN row on any host blocks takeover at once, even when this host's own
				// row has not been reached yet in the iteration.
				if (status.equals(ScoActiveHost.STATUS_SHUTDOWN)) {
					logger.info("RoomAssetManager Host " + host.getString(Host.ID) + " is trying to shut down meeting "
							+ room.getDatabaseId() + ", which prevents this host from going active.");
					return null;
				}
				// find the ready host that belongs to another host
				if (status.equals(ScoActiveHost.STATUS_READY) || status.equals(ScoActiveHost.STATUS_FAILED)) {
					// A READY or FAILED row on another host is the candidate backup, because that
					// host has just finished the meeting and still holds its files.
					if (host.getId(Host.ID).getDatabaseId() != ConfigProperty.hostId.getDatabaseId()) {
						readyHost = host;
					}
				} else if (host.contains(Host.EXTERNAL_NAME)) {
					hostCount++;
				}

				if (status.equals(ScoActiveHost.STATUS_FAILED)) {
					failOver = true;
				}

				if (host.getId(Host.ID).getDatabaseId() == ConfigProperty.hostId.getDatabaseId()) {
					targetHost = host;
					primary = host;
				}

				if (status.equals(ScoActiveHost.STATUS_BACKUP)) {
					backupHostNameBuff.append(host.getString(Host.NAME));
					backupTicketBuff.append(host.getString(Host.TICKET));
					backup = host;
				}

				// find the deleted host, backup mirrors may still be available even if
				// status is DELETED
				if (status.equals(ScoActiveHost.STATUS_DELETED)) {
					deletedHost = host;
				}
			}

			if (targetHost == null) {
				// Not the correct host requested!
				return null;
			}

			boolean isActive = targetHost.getString(ScoActiveHost.STATUS).equals(ScoActiveHost.STATUS_ACTIVE);
			boolean isBackup = targetHost.getString(ScoActiveHost.STATUS).equals(ScoActiveHost.STATUS_BACKUP);
			boolean isFailedover = targetHost.getString(ScoActiveHost.STATUS).equals(ScoActiveHost.STATUS_FAILED);
			boolean isDeleted = targetHost.getString(ScoActiveHost.STATUS).equals(ScoActiveHost.STATUS_DELETED);

			// Only rows that are neither READY nor FAILED, and that carry an external name, are
			// counted. A count of 0 or 1 therefore means no other host is competing for the room.
			boolean isOnlyHost = (hostCount <= 1);

			logger.info("RoomAssetManager " + room.getDatabaseId() + ": Fail over check isActive=" + isActive + ", isBackup="
					+ isBackup + ", isOnlyHost=" + isOnlyHost + ", isFailedover=" + isFailedover + ", isDeleted=" + isDeleted + ", "
					+ "failOver=" + failOver + ", foundActiveHost=" + foundActiveHost + ", backupHostNameBuff=" + backupHostNameBuff);

			if (isActive) {
				populateMeetingMonitorData(ctx, room, primary, backup);
				// no take over needed, this host is already active
				ctx.setIsPostFailoverLaunch(failOver);
				ctx.setIsUseBackupAssets(false); // no need to use backup assets since this is the active host
				return targetHost;
			} else if (foundActiveHost || (!isBackup && !isOnlyHost)) {
				logger.info("RoomAssetManager " + room.getDatabaseId() + ": current host not eligible, returning null");
				return null;
			}

			// If we got here then either the current host is backup or
			// primary or only host.

			QuotaManager.updateMeetingSessionQuota(ctx, room);
			// make sure liveMeetings already applied
			QuotaManager.incrementQuota(ctx, room, null/*liveMeetings*/, 0/*concurrent users*/, 1/*meeting sessions*/,
					isSku23/*is sku23*/);

			if (readyHost != null) {
				// READY state can only be set by a host
				try {
					String potentialBackup = Scheduler.getHostInfo(readyHost.getString(ScoActiveHost.HOST_ID), Host.NAME);

					logger.info("RoomAssetManager " + room.getDatabaseId() + ": host " + potentialBackup + " is now the backup host.");
					ScoActiveHost newBackupAssetHost = new ScoActiveHost(room);
					newBackupAssetHost.set(ScoActiveHost.HOST_ID, readyHost.getId(AssetHost.HOST_ID));
					newBackupAssetHost.set(ScoActiveHost.STATUS, ScoActiveHost.STATUS_BACKUP);
					ctx.update(newBackupAssetHost);
					backupHostNameBuff.setLength(0);
					backupTicketBuff.setLength(0);
					backupHostNameBuff.append(readyHost.getString(Host.NAME));
					backupTicketBuff.append(readyHost.getString(Host.TICKET));
					logger.info("RoomAssetManager " + room.getDatabaseId() + ": backupHostNameBuff reset to "
							+ backupHostNameBuff);

					// Once promoted, the ready host is reported as backup. If the host is down,
					// its row is marked DELETED and the previous backup is kept.
					backup = readyHost;
				} catch (StatusException.NoAccess.NoServer e) {
					// host is down, invalidate
					logger.info("RoomAssetManager " + room.getDatabaseId() + ": invalidating host "
							+ readyHost.getString(AssetHost.HOST_ID));
					ScoActiveHost prevPrimaryAssetHost = new ScoActiveHost(room);
					prevPrimaryAssetHost.set(ScoActiveHost.HOST_ID, readyHost.getId(AssetHost.HOST_ID));
					prevPrimaryAssetHost.set(ScoActiveHost.STATUS, ScoActiveHost.STATUS_DELETED);
					ctx.update(prevPrimaryAssetHost);
				}
			}

			if (failOver) {
				Log.custError.log("MEETING", "WS_MEETING_FAILOVER", new String[] { String.valueOf(room.getDatabaseId()),
						ConfigProperty.hostName });
				logger.info("RoomAssetManager " + room.getDatabaseId() + " failed over: host " + ConfigProperty.hostName
						+ " is now the primary host.");
			} else {
				logger.info("RoomAssetManager " + room.getDatabaseId() + ": host " + ConfigProperty.hostName
						+ " is now the primary host.");
			}
			ScoActiveHost primaryAssetHost = new ScoActiveHost(room);
            primaryAssetHost.set(ScoActiveHost.HOST_ID, targetHost.getId(ScoActiveHost.HOST_ID));
            primaryAssetHost.set(ScoActiveHost.STATUS, ScoActiveHost.STATUS_ACTIVE);
			ctx.update(primaryAssetHost);

			if (ConfigProperty.cascadingFailover) {	// don't bother if not cascading failovers
                // reopen the deleted host as backup, so the current host is active
                // and the deleted host keeps its mirror as backup
                if ((ConfigProperty.mirroredAssetsActiveLifeSpan <= 0 ? isFailedover : !isDeleted)
                        && deletedHost != null) {
					if (isFailedover) {
						logger.info("RoomAssetManager " + room.getDatabaseId() + ": resumed on previously failed host");
					} else {
						logger.info("RoomAssetManager " + room.getDatabaseId() + ": resumed on previously ended host");
					}
					boolean reopenBackup = reopenBackup(ctx, room, deletedHost);
					
					if(reopenBackup){
						backupHostNameBuff.setLength(0);
						backupTicketBuff.setLength(0);
						backupHostNameBuff.append(deletedHost.getString(Host.NAME));
						backupTicketBuff.append(deletedHost.getString(Host.TICKET));
						logger.info("RoomAssetManager " + room.getDatabaseId() + ": backupHostNameBuff reset to "
								+ backupHostNameBuff);
						backup = deletedHost;
					}
				}
			}

            // If the chosen backup turns out to be this same host, the backup is cleared so the
            // primary never names itself as its own backup. The buffers are emptied as well, so
            // callers skip any backup install.
            if (backup != null && backup.getString(Host.NAME).equalsIgnoreCase(ConfigProperty.hostName)) {
                backupHostNameBuff.setLength(0);
                backupTicketBuff.setLength(0);
                backup = null;
                logger.info("RoomAssetManager " + room.getDatabaseId() + ": backup reset to null ");
            }

            Row roomSco = populateMeetingMonitorData(ctx, room, primary, backup);

			if (failOver) {
				assetId = MeetingDAL.getActiveMeetingAsset(ctx, room);
				Asset asset = new Asset(assetId);
				asset.setNull(Asset.DATE_END);
				ctx.update(asset);
				logger.info("RoomAssetManager " + room.getDatabaseId() + ": reopening asset after failover");
			} else {
				Row sco = ctx.fetch(new Sco(room));
				// A version 0 room has no published asset, so the active meeting asset is used.
				// Later versions take the current meeting asset.
				if (sco.getLong(Sco.VERSION) == 0) { // This is in version 0 meeting
					logger.info("RoomAssetManager " + room.getDatabaseId() + ": getting active asset for version 0");
					assetId = MeetingDAL.getActiveMeetingAsset(ctx, room);
				} else { // This is in non version 0
					Row meetingAsset = MeetingDAL.getMeetingAsset(ctx, room);
					assetId = meetingAsset.getId(Asset.ID);
				}
			}
			ctx.setInstallAssetId(assetId);
			// notify CAS about the reopened asset
			sendStartMeetingCasEventForReopenedAsset(ctx, room, assetId);
			updateMeetingUserQuotas(ctx, room, isSku23);

			// let context know this is post failover launch
			ctx.setIsPostFailoverLaunch(failOver);

			Calendar cal = GregorianCalendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone("UTC"));
			cal.setTime(ctx.getDate());
			// Subtracting the mirror lifespan gives the cutoff: with a lifespan of 600 seconds and
			// a context date of 12:10:00 UTC, the threshold is 12:00:00, and a deleted host
			// modified after that still counts as holding a usable mirror.
			cal.add(Calendar.SECOND, -ConfigProperty.mirroredAssetsActiveLifeSpan);
			Date thresholdTime = cal.getTime();

			// In case of cascading failover, use backup/mirrored assets, 
			// if the dead primary host mirror has not expired yet.
			boolean isUseBackupAssets = failOver && isDeleted
					&& deletedHost.getDate(ScoActiveHost.DATE_MODIFIED).after(thresholdTime);
			if (isUseBackupAssets) {
				// Passing 0 as the timestamp skips the freshness check, so only the presence of
				// firstLaunch.fso in the mirror folder decides the result.
				isUseBackupAssets = isBackupAssetAvailable(roomSco, 0);
			}
			ctx.setIsUseBackupAssets(isUseBackupAssets);

			return targetHost;
		} catch (Exception e) {
			error = true;
			throw e;
		} finally {
			if (error) {
				ctx.failTrans();
			} else {
				ctx.commitTrans();
				// Tickets are scrubbed only after the commit and only on failover, so the SCO row
				// lock is no longer held while that cleanup runs.
				if (failOver) {
					scrubMeetingTickets(ctx, room, assetId);
				}
			}
			logger.info("RoomAssetManager Returning SCO_LOCKS after " + (System.currentTimeMillis() - startLockTime)
					+ "ms in failOverCheck for room " + room.getDatabaseId());
		}
	}
	
	/**
	 * Checks for presence of backup assets in the live meeting folder of the room:
	 * the folder tree must hold firstLaunch.fso and, when assetLastModified is positive,
	 * files not older than assetLastModified.
	 * 
	 * @param room
	 * @return boolean
	 * @throws Exception
	 */
	private static boolean isBackupAssetAvailable(Row room, final long assetLastModified) throws Exception {
		File contentLiveMeetingFolder = new File(ConfigProperty.contentLiveMeetingPath + File.separator
				+ room.getLong(Account.ID));
		File destinationFolder = new File(contentLiveMeetingFolder, room.getString(Sco.ID));
		boolean isBackupAssetAvailable = false;
		int startAtFolderLevel = 0;
		isBackupAssetAvailable = doesFolderExistAndHasNewerFiles(destinationFolder, startAtFolderLevel, assetLastModified);
		return isBackupAssetAvailable;
	}
	
	/**
	 * @param ctx
	 * @param room
	 * @param deletedHost
	 * @return boolean , true if succeed in reopening
	 */
	private static boolean reopenBackup(Context ctx, Id room, Row deletedHost){
		boolean reopen = false;
		try{
			String potentialBackup = Scheduler.getHostInfo(deletedHost.getString(ScoActiveHost.HOST_ID), Host.NAME);
	
			logger.info("RoomAssetManager " + room.getDatabaseId() + ": host " + potentialBackup + " is reopened as the backup host.");
			ScoActiveHost newBackupAssetHost = new ScoActiveHost(room);
			newBackupAssetHost.set(ScoActiveHost.HOST_ID, deletedHost.getId(AssetHost.HOST_ID));
			newBackupAssetHost.set(ScoActiveHost.STATUS, ScoActiveHost.STATUS_BACKUP);
			ctx.update(newBackupAssetHost);
			reopen = true;
		}catch(Exception e){
			// ignore, unable to reopen host as backup
			logger.info("RoomAssetManager: unable to reopen backup host");
		}
		
		return reopen;
	}

	private static Row populateMeetingMonitorData(Context ctx, Id room, Row primary, Row backup) {		
		// put into local cache
		long roomId = -1;
		// Starts from an empty row, so callers always get a non-null row even when the SCO fetch
		// fails.
		Row roomSco = Row.emptyRow();
		try {
			roomSco = ctx.fetch(new Sco(room));
			Cache cache = LocalCacheManager.getCache("MEETINGS");
			String theHost = String.valueOf(ConfigProperty.hostId.getDatabaseId());
			String theMeeting = String.valueOf(room.getDatabaseId());
			MeetingsData mtgs = (MeetingsData)cache.get(new MeetingsKey(theHost));
			if (mtgs == null) {
				mtgs = new MeetingsData();
				cache.put(new MeetingsKey(theHost), mtgs);
			}
			roomId = room.getDatabaseId();
			MeetingData md = mtgs.get(new MeetingKey(theMeeting, theHost));
			if (md == null) {
				// The monitor entry is created on first sight and then overwritten with current
				// name, URL, version and hosts on every call.
				md = new MeetingData(theMeeting, 0L);
			}
			md.setName(roomSco.getString(Sco.NAME));
			md.setAccountId(roomSco.getId(Sco.ACCOUNT_ID));
			Row acct = ctx.fetch(new Account(roomSco.getId(Sco.ACCOUNT_ID)));
			md.setUrl("http://" + acct.getString(Account.DOMAIN_NAME) + roomSco.getString(Sco.URL));
			md.setVersion(roomSco.getString(Sco.VERSION));
			if (primary == null) {
				md.setPrimary(String.valueOf(ConfigProperty.hostId.getDatabaseId()));
			} else {
				md.setPrimary(String.valueOf(primary.getId(Host.ID).getDatabaseId()));
			}
			if (backup != null) {
				md.setBackup(String.valueOf(backup.getId(Host.ID).getDatabaseId()));
			} else {
				md.setBackup("");
			}
			mtgs.put(new MeetingKey(theMeeting, theHost), md);
		} catch (Throwable cacheE) {
			logger.error("Couldn't get meeting data from cache for id = " + roomId + ": " + cacheE.getMessage());
		}
		return roomSco;
	}

	public static void sweepInactiveSessions(Context ctx) throws Exception {
		// Check for meetings that have not had any activity in MeetingTimeOut

		Rows inactiveSessions = MeetingDAL.getInactiveSessions(ctx, ConfigProperty.meetingTimeOut);

		Scheduler.updateJobProgress();

		Iterator iter = inactiveSessions.iterator();

		boolean isHostFailed = false;
		
		while (iter.hasNext()) {
			Row session = (Row) iter.next();
			try {
				// Only end the session if its host is marked as failed
				Row row = ClusterDAL.getHostInfo(ctx, session.getId(Host.ID));
				// Sessions are ended only when their host is marked failed. An unknown host counts
				// as not failed, so its session is left alone.
				isHostFailed = row.getString(Host.STATUS).equalsIgnoreCase(Host.STATUS_FAILED);
			} catch (StatusException.NoData e) {
				isHostFailed = false;
			}
			if (isHostFailed) {
				endSession(ctx, session.getId(Sco.ID), session.getId(Host.ID), null);
				String logMessage = "RoomAssetManager Sweeping expired session for meeting " + session.getString(Sco.ID);
				ThreadLogger.log(Level.INFO, logger, logMessage);
				Log.custError.log("MEETING", "ES_MEETING_FAIL_CLEANUP", new String[] { session.getString(Sco.ID) });
				Scheduler.updateJobProgress();
			}
		}

		String logMessage = "RoomAssetManager Starting SCO_LOCKS for meetings in sweepInactiveSessions";
		ThreadLogger.log(Level.INFO, logger, logMessage);
		long startLockTime = System.currentTimeMillis();
		MeetingDAL.closeBackupAssetsByExpiredHosts(ctx);
		logMessage = "RoomAssetManager Done with iterating over meeting SCO_LOCKS after "
				+ (System.currentTimeMillis() - startLockTime) + "ms in sweepInactiveSessions";
		ThreadLogger.log(Level.INFO, logger, logMessage);
		Scheduler.updateJobProgress();
	}

	public static String getPath(Row sco, boolean includeTmpDir) throws Exception {
		// Builds "[meeting/]<account>/<sco>/" with forward slashes. The includeTmpDir flag adds
		// the live meeting prefix.
		return (includeTmpDir ? MEETING_FOLDER : "") + sco.getString(Sco.ACCOUNT_ID) + "/" + sco.getString(Sco.ID) + "/";
	}

	public static void sendStartMeetingCasEventForReopenedAsset(Context ctx, Id scoId, Id assetId) throws Exception {
		if (! ConfigProperty.enableWebRTCFeatures) return;


		Row sco = ctx.fetch(new Sco(scoId));
		Sco scoWithFields = new Sco(ctx, sco);
		scoWithFields.contains("");
		sco.contains("");

		if (ConnectApplicationServerDAL.isWebRTCEnabledForSco(ctx, sco)) {
			Date dateCreated = ctx.getDate();
			String channelTicket = ConnectApplicationServerDAL.getChannelTicketForAssetId(ctx, assetId);

			// A null ticket returns without any analytics event, while "none" is logged first and
			// then returns.
			if (channelTicket == null) {
				return;
			} else if (channelTicket.equals("none")) {
				logger.info("no channel ticket found for assetId " + assetId);
				return;
			}

			logger.info("RoomAssetManager Need to send startMeeting event to CAS");
			Row account = null;
			try {
				account = new Account(sco.getId(Sco.ACCOUNT_ID));
				account = ctx.fetch(account);
			} catch (Throwable e) {
				logger.warn("ignoring exception getting account metadata", e);
			}

			// prepare CAS event
			CASEventQueue.sendMeetingStartEvent(channelTicket, account, scoWithFields, dateCreated,
					QuotaManager.isLargeRoomForFm(ctx, account, sco),
						ConfigProperty.enableVeryLargeSeminarResourceReservation
							&& (Boolean)ScoManager.isLargeSeminar(ctx, scoId).getSecond());
		} else {
			CASEventQueue.sendCASNonWebRTCAnalyticsEvent(sco.getLong(Sco.ACCOUNT_ID), sco.getLong(Sco.ID), "startMeeting");
		}
	}

	/*
	 * Loads the meeting's assets on this host and on the backup host
	 */
	protected static void installMeetingAsset(Context ctx, Row roomInfo, String backupHost, String backupHostTicket) throws Exception {

		// For rooms outside account "1", nothing is installed unless meeting persistence is on.
		// Account "1" always installs.
		if (!roomInfo.getString(Sco.ACCOUNT_ID).equals("1") && !ConfigProperty.meetingPersistance) {
			return;
		}

		boolean reuseAssets = ctx.getIsUseBackupAssets();
		// With no positive mirror lifespan, mirror reuse depends only on whether this launch
		// follows a failover. The backup-asset flag set in failOverCheck is ignored.
		if (ConfigProperty.mirroredAssetsActiveLifeSpan <= 0) {
			reuseAssets = ctx.getIsPostFailoverLaunch();
		}
		if (reuseAssets) {
			logger.info("RoomAssetManager Room " + roomInfo.getString(Sco.ID) + " is starting after failover, so we can use mirrored assets irrespective of version.");
			return; // i.e. on a reopened meeting after failover, can use backup assets
		}
		
		// check version number before proceeding
		if (roomInfo.getLong(Sco.VERSION) == 0) {			
			logger.info("RoomAssetManager Room " + roomInfo.getString(Sco.ID) + " is being launched for the first time so we don't have assets to install");
			return;
		}

		Id room = roomInfo.getId(Sco.ID);
		ActionRequest installReq = new ActionRequest(new HashMap(), ctx);
		installReq.set(Sco.ID, room);

		// For account "1", the room id itself serves as the asset id, and this host is named as
		// the server. That makes meeting-session-start skip the remote asset-install.
		if ("1".equals(roomInfo.getString(Sco.ACCOUNT_ID))) {
			installReq.set(Asset.ID, room);
			installReq.set("server", ConfigProperty.hostName);
			installReq.set("server-ticket", ConfigProperty.hostTicket);
		} else {
			if (ctx.getInstallAssetId() != null) {
				installReq.set(Asset.ID, ctx.getInstallAssetId());
			} else {
				Row meetingAsset = MeetingDAL.getMeetingAsset(ctx, room);
				installReq.set(Asset.ID, meetingAsset.getId(Asset.ID));
			}
		}
		ctx.dispatch("meeting-session-start", installReq, new ActionResponse());

		// install on backup host if it is still alive
		if (backupHost != null && backupHost.length() > 0) {
			try {
				// This only checks that the backup host is active; the returned id is discarded.
				// NoServer ends up skipping the backup install instead of failing the whole
				// launch.
				Scheduler.getActiveHostId(backupHost);
				// The same request object is reused, so the flag is added only after the local
				// dispatch. The local install goes to the content path, and the backup install
				// goes to the temp path.
				installReq.set("is-backup", true);
				ClusterHandler.callAction(ctx, backupHost, backupHostTicket, "meeting-session-start", installReq);
			} catch (StatusException.NoAccess.NoServer e) {
				logger.info(String.format("RoomAssetManager %s: backup %s not active, skipping it", room.getDatabaseId(), backupHost));
			}
		}
	}

	private static void closeArchive(Context ctx, Id scoId) throws Exception {
		Row openArchivePartialInfo = null;

		// With no open archive there is nothing to close.
		if ((openArchivePartialInfo = MeetingDAL.getOpenArchive(ctx, scoId)) == null) {
			return;
		}

		Id openArchiveId = openArchivePartialInfo.getId(Sco.ID);
		// For a link archive, the recording is registered against the source SCO, which owns the
		// input asset.
		if (Sco.TYPE_LINK.equals(openArchivePartialInfo.getString(Sco.TYPE))) {
			openArchiveId = openArchivePartialInfo.getId(Sco.SOURCE_ID);
		}
		Row inputAsset = ScoManager.getAsset(ctx, openArchiveId, ScoAsset.TYPE_INPUT);
		// The recording is registered only if the input asset folder exists on disk. Otherwise
		// closing the archive is skipped and the skip is logged.
		if (new File(ConfigProperty.contentPath, inputAsset.getString(Asset.PHYSICAL_PATH)).exists()) {
			ActionRequest req = new ActionRequest(new HashMap(), ctx);
			req.set(Sco.ID, openArchiveId);
			req.set("status", "D");
			try {
				ctx.dispatch("meeting-register-recording", req, new ActionResponse());
				ctx.runQueuedActions();
				logger.info("RoomAssetManager Closed archive " + openArchiveId.getDatabaseId() + " for room " + scoId.getDatabaseId()
						+ " during shutdown.");
			} catch (Throwable t) {
				logger.info(t);
				logger.info("RoomAssetManager Error closing archive " + openArchiveId.getDatabaseId() + " for room "
						+ scoId.getDatabaseId());
			}
		} else {
			logger.info("RoomAssetManager Unable to closed archive " + openArchiveId.getDatabaseId() + " for room "
					+ scoId.getDatabaseId() + " during shutdown.  Input asset " + inputAsset.getString(Asset.PHYSICAL_PATH)
					+ " is missing, likely due to mirror failure.");
		}
	}

	public static Rows getAssetBatchToEnd(final Context ctx, final int assetMinDaysOld, final int batchSize) throws Exception {
		return MeetingDAL.getAssetBatchToEnd(ctx, assetMinDaysOld, batchSize);
	}

	public static void endAsset(final Context ctx, final Row asset) throws Exception, StatusException.NoData {
		Date dateClosed = ctx.getDate();
		if (ctx.getIsAutoCleanup()) {
			// Under automatic cleanup, the close date becomes the asset creation time plus one
			// hour. If any transcript was closed, it becomes the last transcript close plus the
			// shutdown warning time, in seconds, instead.
			dateClosed = DateUtils.addHours(asset.getDate(Asset.DATE_CREATE), 1);
			Id assetId = asset.getId(Asset.ID);
			try {
				Row row = TranscriptDAL.getMaxDateClosedByAssetId(ctx, assetId);
				// If we found a transcripts, the asset was actually used.  The asset will expire after some period of idle time
				if (!row.isNull(Transcript.DATE_CLOSED)) dateClosed = DateUtils.addSeconds(row
						.getDate(Transcript.DATE_CLOSED), ConfigProperty.warningMeetingShutdownTime);
			} catch (StatusException.NoData exNoData) {
				// This happens if the asset was never accessed.
				logger.info("No transcripts found for asset " + assetId.getDatabaseId());
			}
		}

		// Just close the database entry.
		Asset closedAsset = new Asset(asset);
		closedAsset.set(Asset.DATE_END, dateClosed);
		ctx.update(closedAsset);
	}
}
