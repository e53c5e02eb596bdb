/*
 * Coordinates where a meeting room runs and what happens to its files across a cluster of servers.
 * It picks and records primary, backup and edge hosts for a room, copies the room's files onto a
 * host when a session starts, and when a session ends publishes those files back as the room's
 * newest asset, settles quotas and marks the host rows. Five nested action handlers answer local
 * dispatches and cluster calls. Static methods such as startSession, installMeetingAsset,
 * failOverCheck and endSession drive those handlers, for example by dispatching
 * meeting-session-start or meeting-folder-delete. startSession, endSession, assignEdges and
 * failOverCheck all follow the same locking order: ensure a lock row exists in its own short
 * transaction, then open a transaction, lock the room's rows, re-read state and commit or roll
 * back. Room files live under the content path at meeting/<account>/<room>/, and a per-host
 * meeting monitor list is kept in the local MEETINGS cache.
 */
package com.lanvadex.breeze.meeting;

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
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Log;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.rtmp.RTMPHandler;
import com.lanvadex.airspeed.servlet.ClusterHandler;
import com.lanvadex.airspeed.util.ShellUtil;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.aws.AWSServerPoolManager;
import com.lanvadex.breeze.batch.BatchManager;
import com.lanvadex.breeze.builder.Scheduler;
import com.lanvadex.breeze.cache.key.GuestPermissionKey;
import com.lanvadex.breeze.commserver.CommServerManager;
import com.lanvadex.breeze.log.ThreadLogger;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.AssetHost;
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

/**
 * Holds no instance state; all behaviour sits in static methods and in the nested handler classes.
 */
public class RoomAssetManager extends ActionDispatcher
{
    private static final Logger logger = LogManager.getLogger(RoomAssetManager.class);

    /**
     * Creates one instance of each nested handler when the class is initialised and keeps no
     * reference to them here; each handler's getName gives the action name it answers to.
     */
    static
    {
        {
            // meeting.session.start

            new MeetingSessionStart();
        }

        {
            // meeting.session.end.by.host

            new SessionEndByHost();
        }

        {
            // meeting.session.end

            new SessionEnd();
        }

        {
            // meeting.backup.end

            new BackupEnd();
        }

        {
            // meeting.folder.delete

            new MeetingFolderDelete();
        }
    }

    /**
     * Action meeting-session-start fills a room's meeting folder on this host. Depending on the
     * request flags, it reuses the live folder, restores a mirrored copy or copies fresh from the
     * asset's physical path.
     */
    private static class MeetingSessionStart extends ActionHandler
    {
        public String getName() {
            return "meeting-session-start";
        }

        public int getUpdate() {
            return 2;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "MEETING";
        }

        /**
         * Reads the room id and asset id from the request, plus the optional flags is-backup,
         * use-mirrored-assets, server and skip-error. On every path that does not return early, it
         * ends by wiping the meeting folder and copying the asset directory into it.
         */
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id scoId = req.getId(Sco.ID);

            // The permission check runs before the room row is fetched, so a caller without rights
            // never touches the disk.
            ctx.checkPermissions(8L, scoId);
            Row sco = ctx.fetch(new Sco(scoId));

            // A flag counts only when it is both present and true; an absent key reads as false
            // instead of failing the boolean lookup.
            boolean isBackup = req.contains("is-backup") && req.getBoolean("is-backup");
            boolean isUseMirroredAssets = req.contains("use-mirrored-assets") && req.getBoolean("use-mirrored-assets");
            // Live reuse is derived from the request's mirrored flag as first read, so later
            // changes to isUseMirroredAssets do not change it.
            boolean isreUseLiveAssets = (!isUseMirroredAssets) && ConfigProperty.reuseLiveMeetingContent;

            // For a backup copy the folder is rooted under a per-room temp directory. For example,
            // room 42 of account 7 lands in <contentTempPath>/42/meeting/7/42/; otherwise it lands
            // in <contentPath>/meeting/7/42/.
            String meetingDirPath = isBackup ? (ConfigProperty.contentTempPath + FILE_SEPARATOR + scoId.getDatabaseId() + FILE_SEPARATOR) : ConfigProperty.contentPath;
            final File meetingDir = new File(meetingDirPath, getPath(sco, true));

            Id assetId = req.getId(Asset.ID);
            Row asset = ctx.fetch(new Asset(assetId));
            // The source directory for a fresh copy is the asset's stored physical path under the
            // content root.
            File assetDir = new File(ConfigProperty.contentPath, asset.getString(Asset.PHYSICAL_PATH));

            // When the request names this host as the server, no install is attempted and both
            // reuse options are switched off. Control then falls through to the delete-and-copy at
            // the end.
            if (req.contains("server") && ConfigProperty.hostName.equalsIgnoreCase(req.getString("server"))) {
                // Request targets this host: neither mirrored nor live assets are reused
                isUseMirroredAssets = false;
                isreUseLiveAssets = false;
            } else if (!"1".equals(sco.getString(Sco.ACCOUNT_ID))) {
                try {
                    ctx.dispatch("asset-install", req, resp);
                }
                catch (Exception e) {
                    // With skip-error set, an install failure is only logged and the method
                    // carries on with whatever is on local disk; without it, the exception
                    // propagates and no files are touched.
                    if (req.contains("skip-error") && req.getBoolean("skip-error")) {
                        logger.info("Exception thrown", e);
                        logger.info("RoomAssetManager " + "No meeting files found on other hosts or backup disk for meeting "
                                + scoId.getDatabaseId() + ".  Try local disk.");
                    } else
                        throw e;
                }
            }

            // Taken after the install so that it reflects the installed copy. A missing directory
            // gives 0, which makes any existing file count as newer in the checks below.
            long assetLastModified = assetDir.lastModified();

            // Backup requests skip both reuse checks and go straight to the fresh copy below.
            if (isBackup) {
            } else if (isUseMirroredAssets) { // Fail over case
                try {
                    String mirroredAssetDirPath = (ConfigProperty.contentTempPath + FILE_SEPARATOR + scoId.getDatabaseId() + FILE_SEPARATOR);
                    final File mirroredAssetDir = new File(mirroredAssetDirPath, getPath(sco, true));

                    // Mirrored files win only if the mirror directory holds firstLaunch.fso and a
                    // file at least as new as the asset, to the second.
                    if (hasNewerFiles(mirroredAssetDir, 0, assetLastModified)) {
                        logger.info("RoomAssetManager " + "Using mirrored assets for meeting " + scoId.getDatabaseId());
                        File file = new File(meetingDirPath, getPath(sco, true));

                        // The live folder is removed before the mirror is copied in, so stale
                        // files from an earlier session cannot mix with the restored ones.
                        ShellUtil.delete(file);

                        ShellUtil.copyFiles(mirroredAssetDir, meetingDir, null);
                        return;
                    } else {
                        logger.info("RoomAssetManager " + "Discarding older mirrored assets for meeting " + scoId.getDatabaseId());
                        // An older mirror is removed so it cannot be picked in a later failover.
                        // Control then falls through to the fresh copy.
                        ShellUtil.delete(mirroredAssetDir);
                    }
                } catch (Exception ex) {
                    // Any failure while using the mirror is logged and the fresh copy below runs
                    // instead.
                    logger.info("RoomAssetManager " + "Error using mirrored assets for meeting " + scoId.getDatabaseId());
                }
            } else { // this code path is for live / active room.
                try {
                    // Reuse is allowed only when configured and when the live folder passes the
                    // same newness test; returning here leaves the folder exactly as it is.
                    if (isreUseLiveAssets && hasNewerFiles(meetingDir, 0, assetLastModified)) {
                        logger.info("RoomAssetManager " + "Reusing live meeting assets for meeting " + scoId.getDatabaseId());
                        return;
                    }
                } catch (Exception ex) {
                    logger.info("RoomAssetManager " + "Error reusing live meeting assets for meeting " + scoId.getDatabaseId());
                }
            }

            // Reached by the backup path, by the server-equals-this-host path and by any reuse
            // check that failed or declined; the old folder is cleared so the copy starts from
            // empty.
            ShellUtil.delete(new File(meetingDirPath, getPath(sco, true)));

            ShellUtil.copyFiles(assetDir, meetingDir, null);
        }
    }

    // True if a directory holds both a firstLaunch.fso file and a file not older than the asset
    private static boolean hasNewerFiles(File dir, int level, long assetLastModified) throws Exception {
        // Both flags are local to one call, so the two conditions must be met by files in the same
        // directory; a subdirectory counts only through its own recursive result.
        boolean hasFirstLaunch = false;
        boolean hasNewerFile = false;
        // Missing paths and plain files answer false rather than throwing.
        if (!dir.exists() || !dir.isDirectory()) return false;
        // The depth counter starts at 0 from the callers and grows by one per nested directory;
        // reaching 50 aborts the whole scan with an error instead of recursing further.
        if (level == 50) {
            throw new StatusException.OperationSizeError();
        }
        File[] files = dir.listFiles();
        // listFiles returns null on an I/O error or when the path is not a directory, so this
        // guard keeps the loop from failing.
        if (files == null) return false;
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                // A qualifying subdirectory ends the scan at once; a non-qualifying one does not
                // clear what this level has already seen.
                if (hasNewerFiles(file, level + 1, assetLastModified))
                    return true;
            } else {
                // Times are compared in whole seconds. For example, a file at 10,200 ms and an
                // asset at 10,500 ms both become 10 s, so the file counts as not older.
                if (!hasNewerFile && ((file.lastModified() / 1000) >= (assetLastModified / 1000))) {
                    hasNewerFile = true;
                }

                if (!hasFirstLaunch && file.getName().equalsIgnoreCase("firstLaunch" + ".fso")) {
                    hasFirstLaunch = true;
                }

                // Returns as soon as both flags hold, so files listed later in the same directory
                // are not examined.
                if (hasFirstLaunch && hasNewerFile) {
                    return true;
                }
            }
        }
        // Reached when no directory at any depth held both marks.
        return false;
    }

    /**
     * Action meeting-session-end-by-host ends every session recorded against one host, except
     * sessions still running there. It then closes that host's backup assets and may clear its
     * whole meeting folder.
     */
    private static class SessionEndByHost extends ActionHandler
    {
        public String getName() {
            return "meeting-session-end-by-host";
        }

        public int getUpdate() {
            return 2;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "MEETING";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // The host is named by its ticket rather than its id, so the same action serves both
            // this host and a remote one.
            String ticket = req.getString(Host.TICKET);

            Id hostId = null;
            //if the given ticket matches the ConfigProperty's hostTicket then the given host Id is the same as ConfigProperty's hostId
            if (ConfigProperty.hostTicket.equals(ticket))
                hostId = ConfigProperty.hostId;
            else {
                //Get the host id based off the ticket in the host table
                Row host = MeetingDAL.getHostByTicket(ctx, ticket);
                // A ticket matching no host row is left to the DAL lookup; the rest of the method
                // needs a resolved id.
                hostId = host.getId(Host.ID);
            }

            // Starts true and is cleared when any session is kept alive, so the shared meeting
            // folder is never wiped from under a running room.
            boolean isDeleteMeetingFolder = true;
            // Diagnostics only: with debug logging on, sessions already marked ended in the
            // database are checked against the host, and any still running are logged. Nothing is
            // changed here.
            if (logger.isDebugEnabled()) {
                Rows endedSessions = MeetingDAL.getEndedSessionsByHost(ctx, hostId);
                Iterator iterEnded = endedSessions.iterator();
                while (iterEnded.hasNext()) {
                    Row session = (Row) iterEnded.next();
                    try {
                        //get connect as3 application instance name
                        Row scoInfo = ctx.fetch(new Sco(session.getId(Sco.ID)));
                        String appInst = null;
                        // The application instance name is built as meetingas3app/<account
                        // id>/<room id>, the form the RTMP activity check expects.
                        appInst = "meetingas3app" + "/" + scoInfo.getString("account-id") + "/" + scoInfo.getString(Sco.ID);

                        if (RTMPHandler.isActiveOnHost(appInst)) // to check if the meeting is marked ended in DB, checking fms for session
                        {
                            logger.debug("RoomAssetManager " + appInst + " marked ended in DB but found alive on host");
                        }

                    }
                    catch (Exception e) {
                        logger.warn("Exception while fetching ended sco");
                    }
                }
            }
            // Each active session is ended unless it is not in shutdown and its instance still
            // reports active on the host.
            Rows activeSessions = MeetingDAL.getActiveSessionsByHost(ctx, hostId);
            Iterator iter = activeSessions.iterator();
            while (iter.hasNext()) {
                Row session = (Row) iter.next();
                try {
                    //get connect as3 application instance name
                    Row scoInfo = ctx.fetch(new Sco(session.getId(Sco.ID)));
                    String status = session.getString(ScoActiveHost.STATUS);

                    String appInst = null;
                    appInst = "meetingas3app" + "/" + scoInfo.getString("account-id") + "/" + scoInfo.getString(Sco.ID);

                    // A session already in shutdown is ended even if its instance is still up;
                    // only non-shutdown sessions get the liveness check.
                    if (!status.equals(ScoActiveHost.STATUS_SHUTDOWN))
                    {
                        if (RTMPHandler.isActiveOnHost(appInst)) // to check if the meeting still alive on FMS
                        {

                            // One live room is enough to stop the folder deletion at the end, even
                            // though the other sessions are still ended.
                            isDeleteMeetingFolder = false;

                            logger.info("RoomAssetManager " + "meeting-session-end-by-host do not end this meeting as it is still alive on FMS " + appInst);
                            continue;
                        }
                    }

                    logger.info("RoomAssetManager " + "meeting-session-end-by-host end meeting " + appInst);
                    // Ends the session against the resolved host id; no channel ticket is passed,
                    // so endSession looks one up itself.
                    endSession(ctx, session.getId(Sco.ID), hostId, null);
                }
                catch (StatusException.NoData e) {
                    // A room row that no longer exists is still ended, so its host records do not
                    // linger; other exceptions stop the loop and propagate.
                    logger.info("Exception while fetching sco for id:" + session.getId(Sco.ID).getDatabaseId());
                    endSession(ctx, session.getId(Sco.ID), hostId, null);
                }
            }
            long startLockTime = System.currentTimeMillis();
            logger.info("RoomAssetManager " + "Getting SCO_LOCKS in meeting-session-end-by-host");
            // Runs after all sessions are handled, whether or not any were kept alive.
            MeetingDAL.closeBackupAssetsByHost(ctx, hostId);
            logger.info("RoomAssetManager " + "Returning SCO_LOCKS after " + (System.currentTimeMillis() - startLockTime) + "ms in meeting-session-end-by-host");

            // Deletes the entire meeting/ tree under the content path, covering every room on this
            // host, not only the ended ones.
            if (isDeleteMeetingFolder)
                ShellUtil.delete(new File(ConfigProperty.contentPath, MEETING_FOLDER));

        }
    }

    /**
     * Action meeting-session-end ends one room's session on this host after a permission check.
     */
    private static class SessionEnd extends ActionHandler
    {
        public String getName() {
            return "meeting-session-end";
        }

        public int getUpdate() {
            return 2;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "MEETING";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id scoId = req.getId(Sco.ID);
            ctx.checkPermissions(8L, scoId);

            // The optional channel-ticket is passed through; when it is absent, endSession looks
            // the ticket up from the closed asset.
            endSession(ctx, scoId, ConfigProperty.hostId, req.getStringValue("channel-ticket"));

        }
    }

    /**
     * Action meeting-backup-end closes the backup record for one room; only callers presenting
     * this host's own ticket are accepted.
     */
    private static class BackupEnd extends ActionHandler
    {
        public String getName() {
            return "meeting-backup-end";
        }

        public int getUpdate() {
            return 2;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "MEETING";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // The ticket must equal this host's configured ticket exactly, otherwise access is
            // denied before any database work.
            if (!ConfigProperty.hostTicket.equals(req.getString(Host.TICKET)))
                throw new StatusException.NoAccess.Denied();

            long startLockTime = System.currentTimeMillis();
            logger.info("RoomAssetManager " + "Getting SCO_LOCKS in meeting-backup-end");
            // The lock-time logging around this call measures the time spent inside the DAL call.
            MeetingDAL.closeBackupHost(ctx, req.getId(Sco.ID));
            logger.info("RoomAssetManager " + "Returning SCO_LOCKS after " + (System.currentTimeMillis() - startLockTime) + "ms in meeting-backup-end");
        }
    }

    /**
     * Action meeting-folder-delete removes one room's meeting folder from this host; startSession
     * and endSession call it on the chosen hosts with each host's own ticket.
     */
    private static class MeetingFolderDelete extends ActionHandler
    {
        public String getName() {
            return "meeting-folder-delete";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "MEETING";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            if (!ConfigProperty.hostTicket.equals(req.getString(Host.TICKET)))
                throw new StatusException.NoAccess.Denied();

            // Fetching the room row throws if the room does not exist; endSession catches that
            // NoData case when it dispatches here.
            File target = new File(ConfigProperty.contentPath, getPath(ctx.fetch(new Sco(req.getId(Sco.ID))), true));

            // A missing folder is not an error; nothing is deleted or logged.
            if (target.exists()) {
                ShellUtil.delete(target);
                logger.info("RoomAssetManager " + "Cleared files for meeting " + req.getString(Sco.ID));
            }
        }
    }

    /**
     * Makes sure a room has a primary host and an open meeting asset, then returns that asset's
     * id. The first caller to take the lock chooses the primary and optional backup server,
     * creates a new asset and clears old folders on those servers. Later callers find the primary
     * already set and look up the existing active asset instead. A rollback yields null rather
     * than an exception.
     */
    static public Id startSession(Context ctx, Row sco) throws Exception {
        Id scoId = sco.getId(Sco.ID);
        Id assetId = null;
        // Stays -1 in this method and is passed as the version when user forms are copied to a
        // newly created asset.
        long newVersion = -1;

        // First unlocked read; when a primary already exists, the whole locked section is skipped.
        Row hosts = CommServerDAL.getHostIds(ctx, scoId);

        boolean failure = false;

        long startLockTime = System.currentTimeMillis();
        if (hosts.isNull("primary-host-id")) {
            try {

                logger.info("RoomAssetManager " + "Getting SCO_LOCKS on meeting start for " + scoId.getDatabaseId());
                // The lock row must exist before rows can be locked, so it is inserted and
                // committed in its own short transaction when missing.
                boolean scoLockReady = MeetingDAL.isScoLockReady(ctx, scoId);

                if (!scoLockReady) {
                    ctx.beginTrans();
                    MeetingDAL.insertScoLockRow(ctx, scoId);
                    ctx.commitTrans();
                }

                // Restarts the timer so the logged lock time excludes inserting the lock row.
                startLockTime = System.currentTimeMillis();

                ctx.beginTrans();

                // Re-reads the host ids under the lock, because another caller may have set a
                // primary between the first check and this point.
                ctx.lockScoRows(scoId);
                hosts = CommServerDAL.getHostIds(ctx, scoId);
                if (hosts.isNull("primary-host-id")) {
                    // Session quota is updated and the room's quota is raised by one only when
                    // this caller is the one that assigns the primary.
                    QuotaManager.updateMeetingSessionQuota(ctx, scoId);

                    // quota changes//
                    QuotaManager.incrementQuota(ctx, scoId, null, 0, 1L);

                    try {
                        // since we have acquired a SCO_LOCK so checking for expired asset hosts if any
                        if (!CommServerManager.checkExpiredAssetHosts(ctx, scoId)) {

                            // remove any active host records for this sco
                            MeetingDAL.deleteActiveHostsBySco(ctx, scoId);
                            // Large seminars use the webinar server pool when dedicated seminar
                            // servers are enabled; every other room uses the meeting pool.
                            String designatedFunction = Host.DESIGNATED_FUNCTION_MEETING;
                            if (isSeminarWithDedicatedServer(ctx, scoId)) {
                                designatedFunction = Host.DESIGNATED_FUNCTION_WEBINAR;
                            }

                            // No server in the chosen pool means no session can start; the error
                            // carries the room's language and marks the transaction as failed.
                            Row info = CommServerManager.getCommServer(ctx, null, scoId, designatedFunction);
                            if (info == null) {
                                throw new StatusException.NoAccess.NoServer(sco.getString(Sco.LANG));
                            }

                            // The ACTIVE host row written here is what later makes the
                            // primary-host-id lookup non-null for other callers.
                            ScoActiveHost primaryHostAsset = new ScoActiveHost(scoId);
                            primaryHostAsset.set(ScoActiveHost.HOST_ID, info.getId(Host.ID));
                            primaryHostAsset.set(ScoActiveHost.STATUS, ScoActiveHost.STATUS_ACTIVE);
                            ctx.update(primaryHostAsset);

                            // Within this method assetId is still null here, so the new asset is
                            // created and, when the features are enabled, a WebRTC start event or
                            // a non-WebRTC analytics event is sent.
                            if (assetId == null) {
                                Asset asset = DataManager.createAsset(ctx, new Sco(ctx, sco), ScoAsset.TYPE_FCS_MEETING, 0L);
                                assetId = asset.getId(Asset.ID);
                                // send Event for starting for WebRTC meeting.
                                if (ConfigProperty.enableWebRTCFeatures) {
                                    if (ConnectApplicationServerDAL.isWebRTCEnabledForSco(ctx, sco)) {

                                        // The same date is used both for the channel ticket and
                                        // for the start event, so the two agree.
                                        Date dateCreated = ctx.getDate();
                                        //create a channel ticket for the asset
                                        String channelTicket = ConnectApplicationServerDAL.createAssetChannelTicket(ctx, scoId, assetId, dateCreated);
                                        // A failed account lookup is logged and the start event is
                                        // still sent, possibly with a null or unfetched account
                                        // row.
                                        Row account = null;
                                        try {
                                            account = new Account(sco.getId(Sco.ACCOUNT_ID));
                                            account = ctx.fetch(account);
                                        }
                                        catch (Throwable e) {
                                            logger.warn("ignoring exception getting account metadatae", e);
                                        }
                                        CASEventQueue.sendMeetingStartEvent(channelTicket, account, sco, dateCreated);
                                    }
                                    else {

                                        CASEventQueue.sendCASNonWebRTCAnalyticsEvent(Long.valueOf(sco.getLong(Sco.ACCOUNT_ID)), Long.valueOf(sco.getLong(Sco.ID)), "startMeeting");
                                    }
                                }
                            } else {
                                Asset reopenAsset = new Asset(assetId);
                                reopenAsset.setNull(Asset.DATE_END);
                                ctx.update(reopenAsset);
                            }
                            //Delete the meeting folder from the commserver
                            ActionRequest folderDeleteReq = new ActionRequest(new HashMap(), ctx);
                            folderDeleteReq.set(Sco.ID, scoId);
                            folderDeleteReq.set(Host.TICKET, info.getString(Host.TICKET));
                            // Runs on the chosen server through the cluster call, so leftover
                            // files from an earlier session there are removed before any copy.
                            ClusterHandler.callAction(ctx, info.getString(Host.NAME), info.getString(Host.TICKET), "meeting-folder-delete", folderDeleteReq);

                            // With persistence on, a backup server is requested from the same
                            // pool, passing the primary's row. The backup gets its own BACKUP row
                            // and its own folder cleanup.
                            if (ConfigProperty.meetingPersistance) {

                                designatedFunction = Host.DESIGNATED_FUNCTION_MEETING;
                                if (isSeminarWithDedicatedServer(ctx, scoId)) {
                                    designatedFunction = Host.DESIGNATED_FUNCTION_WEBINAR;
                                }
                                // A null result here leaves the room with only a primary; this is
                                // not treated as a failure.
                                info = CommServerManager.getCommServer(ctx, info, scoId, designatedFunction);
                                if (info != null) {
                                    ScoActiveHost backupHostAsset = new ScoActiveHost(scoId);
                                    backupHostAsset.set(ScoActiveHost.HOST_ID, info.getId(Host.ID));
                                    backupHostAsset.set(ScoActiveHost.STATUS, ScoActiveHost.STATUS_BACKUP);
                                    ctx.update(backupHostAsset);

                                    //Delete the meeting folder from the commserver
                                    ActionRequest folderDeleteReq1 = new ActionRequest(new HashMap(), ctx);
                                    folderDeleteReq1.set(Sco.ID, scoId);
                                    folderDeleteReq1.set(Host.TICKET, info.getString(Host.TICKET));
                                    ClusterHandler.callAction(ctx, info.getString(Host.NAME), info.getString(Host.TICKET), "meeting-folder-delete", folderDeleteReq1);
                                }
                            }

                        }
                    }
                    catch (Exception e) {
                        // Marks the failure so the finally block rolls back instead of committing.
                        failure = true;
                        throw e;
                    }

                }
            } finally {
                // Because of the return inside finally, a failed start rolls back and hands back
                // null; the rethrown exception does not reach the caller.
                if (failure) {
                    ctx.failTrans();
                    return null;
                } else {
                    ctx.commitTrans();
                }
                logger.info("RoomAssetManager " + "Returning SCO_LOCKS after " + (System.currentTimeMillis() - startLockTime) + "ms on meeting start for " + scoId.getDatabaseId());
            }
        }

        // Covers rooms that already had a primary and runs where checkExpiredAssetHosts returned
        // true, so no asset was created: the existing active asset's id is used.
        if (assetId == null) {
            Row fcsScoAsset = ScoManager.getMeetingActiveAsset(ctx, sco.getId(Sco.ID));
            assetId = fcsScoAsset.getId(ScoAsset.ASSET_ID);

            //send a CAS start event for the existing asset
            try {
                if (ConfigProperty.enableWebRTCFeatures) {
                    String channelTicket = ConnectApplicationServerDAL.getChannelTicketForAssetId(ctx, assetId);
                    // A channel ticket other than "none" marks a WebRTC room and gets a start
                    // event with today's date; otherwise an analytics event is sent. Any failure
                    // is logged and does not affect the returned id.
                    if (!"none".equals(channelTicket)) {
                        Row account = null;
                        try {
                            account = new Account(sco.getId(Sco.ACCOUNT_ID));
                            account = ctx.fetch(account);
                        }
                        catch (Throwable e) {
                            logger.warn("ignoring exception getting account metadatae", e);
                        }
                        CASEventQueue.sendMeetingStartEvent(channelTicket, account, sco, ctx.getDate());
                    }
                    else {

                        CASEventQueue.sendCASNonWebRTCAnalyticsEvent(Long.valueOf(sco.getLong(Sco.ACCOUNT_ID)), Long.valueOf(sco.getLong(Sco.ID)), "startMeeting");
                    }
                }
            }
            catch (Throwable e) {
                logger.warn("ignoring exception trying to send WebRTC startMeeting event", e);
            }
        } else {
            // Only a newly created asset reaches this branch; failing to carry user forms over is
            // logged and ignored.
            try {
                MeetingDAL.copyUserForm(ctx, sco.getId(Sco.ID), assetId, newVersion);
            }
            catch (Throwable t) {
                logger.info("RoomAssetManager " + "Unable to carry over user form from one session to another.");
                logger.info(t);
            }
        }

        return assetId;
    }

    /**
     * True only when dedicated seminar servers are enabled and the room counts as a large seminar;
     * startSession uses it to pick the server pool.
     */
    static public boolean isSeminarWithDedicatedServer(Context ctx, Id scoId) throws Exception {
        //dedicated server for seminars enabled and the seminar is large
        return (ConfigProperty.enableDedicatedServerForSeminars && ScoManager.isLargeSeminar(ctx, scoId));
    }

    /**
     * Ends a room's session on one host in up to three locked steps: close the asset host, settle
     * quotas, and set the final host status. Between them it removes monitor and guest cache
     * entries, closes tickets and any open archive, and, when this host held the session,
     * publishes the folder as the closed asset.
     */
    static private void endSession(Context ctx, Id scoId, Id targetHostId, String channelTicket) throws Exception {
        boolean error = false;
        Id closedAssetId = null;
        {
            // Read before anything changes and used later as the version stamped on the room and
            // as the check before old assets are purged.
            long activeVersion = ScoDAL.getMaxVersion(ctx, scoId, ScoAsset.TYPE_FCS_MEETING);

            long startLockTime = 0, endLockTime = 0;

            Id accountId = MeetingDAL.getAccount(ctx, scoId);
            // The instance name is used only for the force-connected check after the first step.
            String instanceName = RTMPManager.getMeetingInstance(accountId, scoId);

            logger.info("RoomAssetManager: Ending session started for SCO " + scoId.getDatabaseId());
            // [meeting_monitor]
            try {
                // Monitor entries are grouped per host, so the removal uses the target host's
                // list; any cache error is logged and the end continues.
                MeetingsKey meetingsKey = new MeetingsKey(String.valueOf(targetHostId.getDatabaseId()));
                MeetingsData meetingsData = (MeetingsData) LocalCacheManager.getCache("MEETINGS").get(meetingsKey);
                if (meetingsData != null) {
                    MeetingKey meetingKey = new MeetingKey(String.valueOf(scoId.getDatabaseId()), String
                            .valueOf(targetHostId.getDatabaseId()));
                    meetingsData.remove(meetingKey);
                    logger.info("RoomAssetManager: Removed meeting from meeting monitor list - " + meetingKey.toString());
                }
            }
            catch (Throwable t) {
                logger.warn("RoomAssetManager: Could not delete meeting data from cache for " + scoId.getDatabaseId());
                logger.error(t.getMessage(), t);
            }
            // [/meeting_monitor]

            if (ConfigProperty.clearMeetingGuestCacheOnUnload) {
                clearGuestPermissionCache(scoId);
            }

            // updateJobProgress is called between the long steps throughout this method.
            Scheduler.updateJobProgress();

            // The same lock-row bootstrap as in startSession, done before the first locked
            // transaction.
            boolean scoLockReady = MeetingDAL.isScoLockReady(ctx, scoId);

            if (!scoLockReady) {
                ctx.beginTrans();
                MeetingDAL.insertScoLockRow(ctx, scoId);
                ctx.commitTrans();
            }

            try {
                logger.info("RoomAssetManager: Closing asset host for SCO " + scoId.getDatabaseId());

                startLockTime = System.currentTimeMillis();

                ctx.beginTrans();
                ctx.lockScoRows(scoId);
                // The closed asset id decides everything after this: when it is null, no quotas,
                // archive, publish or status steps run.
                closedAssetId = MeetingDAL.closeAssetHost(ctx, scoId, targetHostId, activeVersion);

                if (ConfigProperty.enableWebRTCFeatures) {
                    try {
                        // Without a ticket from the request, the ticket is read from the closed
                        // asset; a null or "none" ticket sends the non-WebRTC analytics event
                        // instead.
                        if (channelTicket == null) {
                            channelTicket = ConnectApplicationServerDAL.getChannelTicketForAssetId(ctx, closedAssetId);
                        }
                        if (channelTicket == null || channelTicket.equals("none")) {

                            CASEventQueue.sendCASNonWebRTCAnalyticsEvent(null, Long.valueOf(scoId.getDatabaseId()), "endMeeting");
                        }
                        else {
                            Map<String, String> obj = new HashMap<String, String>();
                            // The close date reported is the moment the lock step began, formatted
                            // as ISO 8601.
                            obj.put("dateClosed", CASEventManager.getISO8601Date(new Date(startLockTime)));
                            CASEventQueue.sendEstablishedChannelEvent(channelTicket, "endMeeting", obj);
                        }
                    }
                    catch (Throwable e) {
                        logger.error("unexpectd error closing webRTC session", e);
                    }
                }
                ctx.commitTrans();

                endLockTime = System.currentTimeMillis();
                logger.info("RoomAssetManager: Asset host closed in " + (endLockTime - startLockTime) + "ms for SCO " + scoId.getDatabaseId());

            }
            catch (Exception ex) {
                // A failed close is rolled back and only logged, so the method continues with
                // closedAssetId as it stood.
                ctx.failTrans();
                endLockTime = System.currentTimeMillis();
                logger.warn("RoomAssetManager: Asset host could not be closed after " + (endLockTime - startLockTime) + "ms for SCO " + scoId.getDatabaseId());
                logger.error(ex.getMessage(), ex);
            }

            // Cleanup happens here only when the close produced no asset and the instance is still
            // force-connected on this host; the folder delete is then dispatched locally with this
            // host's own ticket.
            boolean forceConnectedOnHost = RTMPHandler.isForceConnectedOnHost(instanceName);
            // another check that the meeting is forceConnected on host and not active.
            if ((closedAssetId == null) && forceConnectedOnHost) {

                // Send this room for cleanup if all the following conditions are met
                //1. Asset host could not be closed for this meeting in DB
                //2. Meeting is still force connected on this host

                try {
                    ActionRequest req = new ActionRequest(new HashMap(), ctx);
                    req.set(Sco.ID, scoId);
                    req.set(Host.TICKET, ConfigProperty.hostTicket);

                    startLockTime = System.currentTimeMillis();

                    ctx.dispatch("meeting-folder-delete", req, new ActionResponse());

                    endLockTime = System.currentTimeMillis();
                    logger.info("RoomAssetManager: Meeting folder deleted in " + (endLockTime - startLockTime) + "ms for SCO " + scoId.getDatabaseId());

                    Scheduler.updateJobProgress();

                }
                catch (StatusException.NoData exNoData) {
                    logger.warn("RoomAssetManager: No folder to delete for for SCO " + scoId.getDatabaseId());
                }
                catch (Exception ex) {

                    endLockTime = System.currentTimeMillis();
                    logger.warn("RoomAssetManager: Meeting folder cannot be deleted after " + (endLockTime - startLockTime) + "ms for SCO " + scoId.getDatabaseId());
                    logger.error(ex.getMessage(), ex);
                }

            }

            // Second locked step: leaked quotas are repaired and the session quota is recomputed.
            // Unlike the first step, a failure here rolls back and propagates.
            if (closedAssetId != null) {
                try {
                    logger.info("RoomAssetManager: Updating quotas for SCO " + scoId.getDatabaseId());

                    startLockTime = System.currentTimeMillis();

                    ctx.beginTrans();
                    ctx.lockScoRows(scoId);
                    updateMeetingUserQuotas(ctx, scoId);

                    QuotaManager.updateMeetingSessionQuota(ctx, scoId);
                    ctx.commitTrans();

                    endLockTime = System.currentTimeMillis();
                    Scheduler.updateJobProgress();

                    logger.info("RoomAssetManager: Quotas updated after " + (endLockTime - startLockTime) + "ms for SCO " + scoId.getDatabaseId());

                }
                catch (Exception ex) {
                    ctx.failTrans();
                    endLockTime = System.currentTimeMillis();
                    logger.warn("RoomAssetManager Meeting quota cannot be releaved after " + (endLockTime - startLockTime) + "ms for SCO " + scoId.getDatabaseId());
                    logger.error(ex.getMessage(), ex);
                    throw ex;
                }
            }

            // The seminar session id stays 0 when the seminar lookup fails or the id does not
            // parse, and then the server pool update is skipped.
            long sessionId = 0;
            try {
                Row seminar = QuotaManager.getRunningSeminarInfo(ctx, scoId);
                String sessionid = seminar.getString("sessionid");
                try {
                    sessionId = Long.parseLong(sessionid);
                }
                catch (Exception e) {
                }

            }
            catch (Exception e1) {
            }
            // The room count is reset whether or not the session had a seminar id.
            QuotaManager.resetRoomCount(scoId);
            if (sessionId > 0)
                AWSServerPoolManager.updateServerStatusForMeetingEnded(ctx, scoId.getDatabaseId(), sessionId);

            Row sco = MeetingDAL.getMeeting(ctx, scoId);
            Scheduler.updateJobProgress();
            // Publishing starts out successful only for rooms that are not disabled; the file
            // handling below can only turn it false.
            boolean publishSuccessful = sco.isNull(Sco.DISABLED);

            boolean purgeOldAssets = false;

            if (closedAssetId != null) {
                // Read before the tickets are closed, so the post-populate job is scheduled only
                // for seminars that use the current transcript table.
                boolean useCurrent = ScoManager.isSeminarWithCurrentTranscriptTable(ctx, scoId);

                // close inactive and reopened tickets
                scrubMeetingTickets(ctx, scoId);

                // Close archive
                closeArchive(ctx, scoId);

                if (useCurrent) {
                    schedulePostPopulateAction(ctx, sco);
                }

                // Without persistence, the folder is simply removed and the room's version set to
                // the value read at the start; no asset is published.
                if (!ConfigProperty.meetingPersistance) {
                    File file = new File(ConfigProperty.contentPath, getPath(sco, true));

                    ShellUtil.delete(file);

                    // Still need to update the version
                    Sco newVersionSco = new Sco(scoId);
                    newVersionSco.set(Sco.VERSION, activeVersion);
                    ctx.update(newVersionSco);

                    Scheduler.updateJobProgress();
                } else if (targetHostId.getDatabaseId() == ConfigProperty.hostId.getDatabaseId()) {

                    File meetingFolder = new File(ConfigProperty.contentPath, getPath(sco, true));
                    // A disabled room's folder is removed instead of being published.
                    if (!sco.isNull(Sco.DISABLED) && meetingFolder.exists()) {
                        // disabled meeting: delete meeting folder
                        File targetFile = new File(ConfigProperty.contentPath, getPath(sco, true));
                        ShellUtil.delete(targetFile);
                    } else if (meetingFolder.exists()) {

                        try {
                            // Undeploy the closed asset
                            {
                                ActionRequest req = new ActionRequest(new HashMap(), ctx);
                                req.set(Asset.ID, closedAssetId);

                                // The closed asset is undeployed first so its files can be
                                // replaced by the meeting folder's contents.
                                ctx.dispatch("asset-undeploy", req, new ActionResponse());
                            }

                            // Move the meeting files into the asset folder
                            {
                                Row asset = ctx.fetch(new Asset(closedAssetId));

                                // Moves the meeting files into the asset's physical directory
                                // rather than copying them, so the meeting folder is emptied.
                                ShellUtil.moveFiles(new File(ConfigProperty.contentPath, getPath(sco, true)), new File(ConfigProperty.contentPath, asset.getString(Asset.PHYSICAL_PATH)));

                                // Records this host as holding a ready copy of the asset before it
                                // is deployed again.
                                AssetHost assetHost = new AssetHost(closedAssetId);
                                assetHost.set(AssetHost.HOST_ID, ConfigProperty.hostId);
                                assetHost.set(AssetHost.STATUS, AssetHost.STATUS_READY);

                                ctx.update(assetHost);

                                Scheduler.updateJobProgress();

                                // Making actual asset from copied files
                                {
                                    ActionRequest req = new ActionRequest(new HashMap(), ctx);
                                    req.set(Asset.ID, closedAssetId);
                                    req.set("force-backup", true);

                                    // force-backup is set on the deploy request built here.
                                    ctx.dispatch("asset-deploy", req, new ActionResponse());
                                }
                                logger.info("RoomAssetManager " + "Increase version number and purge old versions for " + scoId.getDatabaseId());
                                // Marks that the version bump and old-asset purge should run in
                                // the final locked step.
                                purgeOldAssets = true;
                            }

                            // clear the meeting files on the backup host

                            Row hosts = CommServerDAL.getHostIds(ctx, scoId);
                            // The backup host's copy of the meeting folder is cleared through the
                            // cluster call; a backup host that is down is logged and skipped.
                            if (!hosts.isNull("backup-host-id")) {
                                try {
                                    String backupHost = hosts.getString("backup-host-id");

                                    ActionRequest req = new ActionRequest(new HashMap(), ctx);
                                    String backupTicket = Scheduler.getHostInfo(backupHost, Host.TICKET);
                                    req.set(Sco.ID, scoId);
                                    req.set(Host.TICKET, backupTicket);
                                    ClusterHandler.callAction(ctx, Scheduler.getHostInfo(backupHost, Host.NAME), backupTicket, "meeting-folder-delete", req);

                                    Scheduler.updateJobProgress();
                                }
                                catch (StatusException.NoAccess.NoServer e) {
                                    logger.error("RoomAssetManager " + "Unable to clear meeting files on backup for " + scoId.getDatabaseId() + " because host " + hosts.getString("backup-host-id")
                                            + " is down.");
                                }
                            }

                        }
                        catch (Throwable t) {
                            logger.error("RoomAssetManager " + "Error publishing layout for room " + scoId.getDatabaseId(), t);
                            // Any failure during undeploy, move, deploy or backup cleanup counts
                            // as a failed publish, which later marks the host row DELETED.
                            publishSuccessful = false;
                        }
                    } else { // nothing to archive, just mark the
                        // publish failed
                        logger.error("RoomAssetManager " + meetingFolder.getPath() + " does not exist.");
                        // A missing folder also counts as a failed publish.
                        publishSuccessful = false;
                    }

                    Scheduler.updateJobProgress();
                }
                try {
                    logger.info("RoomAssetManager " + "Getting SCO_LOCKS on meeting end step 2 for " + scoId.getDatabaseId());
                    startLockTime = System.currentTimeMillis();

                    // Third locked step. Any exception sets the error flag so the finally block
                    // rolls back before it propagates.
                    ctx.beginTrans();
                    ctx.lockScoRows(scoId);
                    // The room version is raised only when publishing succeeded and new files were
                    // deployed; a version update error is logged but does not fail the step.
                    if (publishSuccessful) {
                        if (purgeOldAssets) {
                            try {
                                Sco newVersionSco = new Sco(scoId);
                                newVersionSco.set(Sco.VERSION, activeVersion);
                                ctx.update(newVersionSco);
                            }
                            catch (Throwable th) {
                                logger.error("RoomAssetManager " + "Error incrementing version for sco = " + scoId.getDatabaseId());
                                logger.error(th);
                            }
                        } else {
                            logger.info("RoomAssetManager " + "publishSuccessful is true, but don't purge old assets for " + scoId.getDatabaseId());
                        }
                    } else { // did not publish assets
                        logger.error("RoomAssetManager " + "Could not publish assets for " + scoId.getDatabaseId());
                    }

                    String hostStatus = ScoActiveHost.STATUS_READY;
                    if (logger.isDebugEnabled())
                        logger.debug("endSession called from " + ctx.getCallerName());
                    // Auto-cleanup ends are recorded as FAILED rather than READY, so failOverCheck
                    // can treat that host as failed.
                    if (ctx.getIsAutoCleanup()) {
                        hostStatus = ScoActiveHost.STATUS_FAILED;
                        if (logger.isDebugEnabled())
                            logger.debug("Automatic cleanup, marking as a failed meeting session");
                    }
                    ScoActiveHost activeHost = new ScoActiveHost();
                    activeHost.set(ScoActiveHost.ID, scoId);
                    activeHost.set(ScoActiveHost.HOST_ID, targetHostId);
                    // A failed publish overrides both and records the host as DELETED.
                    activeHost.set(ScoActiveHost.STATUS, publishSuccessful ? hostStatus : ScoActiveHost.STATUS_DELETED);
                    ctx.update(activeHost);

                    Scheduler.updateJobProgress();
                }
                catch (Exception e) {
                    error = true;
                    throw e;

                }
                finally {
                    if (error)
                        ctx.failTrans();
                    else
                        ctx.commitTrans();
                    logger.info("RoomAssetManager " + "Returning SCO_LOCKS after " + (System.currentTimeMillis() - startLockTime) + "ms on meeting end step 2 for " + scoId.getDatabaseId());
                }

                Scheduler.updateJobProgress();

                // Old assets are purged only after the commit, and only when the room's highest
                // asset version still equals the version read at the start; errors are logged.
                if (publishSuccessful && purgeOldAssets) {
                    try {
                        // delete old version assets once sco_assets and sco share the version

                        logger.info("RoomAssetManager " + "See if sco_assets and sco has the same version for " + scoId.getDatabaseId());
                        if (activeVersion == MeetingDAL.getMaxVersion(ctx, scoId)) {
                            logger.info("RoomAssetManager " + "Meeting " + scoId.getDatabaseId() + " is fine. Deleting old version assets.");
                            ScoManager.removeUnusedAssets(ctx, sco, true);
                        }
                    }
                    catch (Throwable th) {
                        logger.error("RoomAssetManager " + "Error deleting unused assets for sco = " + scoId.getDatabaseId());
                        logger.error(th);
                    }
                }

                Scheduler.updateJobProgress();
            }
        }
    }

    /**
     * Removes this room's entry from the MEETINGENTRY cache; any cache failure is logged and
     * swallowed.
     */
    static public void clearGuestPermissionCache(Id room) {

        try {
            // The key pairs the room id with a fixed 4L, so only that one entry is removed.
            Key key = new GuestPermissionKey(room.getDatabaseId(), 4L);

            Cache eCache = LocalCacheManager.getCache("MEETINGENTRY");
            eCache.remove(key);
            logger.info("Guest permission cache cleared for " + room.getDatabaseId());
        }
        catch (Exception e) {
            logger.warn("clearGuestPermissionCache(), exception caught clearing cache, e=" + e);
        }
    }

    /**
     * Closes the room's inactive tickets and then its reopened ones, against the current
     * transcript table when the room is a seminar that uses it.
     */
    static private void scrubMeetingTickets(Context ctx, Id scoId) throws Exception {
        boolean useCurrent = ScoManager.isSeminarWithCurrentTranscriptTable(ctx, scoId);
        MeetingDAL.closeInactiveTickets(ctx, scoId, useCurrent);
        MeetingDAL.closeReopenedTickets(ctx, scoId, useCurrent);
    }

    /**
     * Schedules copying of transcript data two minutes from now, in UTC. When a time of day is
     * configured in minutes, the run goes to the next occurrence of that time at least two minutes
     * ahead.
     */
    private static void schedulePostPopulateAction(Context ctx, Row sco) throws Exception {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTime(ctx.getDate());
        // cal itself is moved here, so the time-of-day setting below works on the date two minutes
        // from now.
        cal.add(Calendar.MINUTE, 2);
        Date fewMinutesFromNow = cal.getTime();

        // Use time of day config if it is specified
        if (ConfigProperty.postPopulateTranscriptTablesScheduledTime != null) {
            // Minutes of day are split into hour and minute; for example, 90 gives 01:30, while
            // seconds carry over from the current time.
            cal.set(Calendar.HOUR_OF_DAY, ConfigProperty.postPopulateTranscriptTablesScheduledTime / 60);
            cal.set(Calendar.MINUTE, ConfigProperty.postPopulateTranscriptTablesScheduledTime % 60);

            // reset time of day to next day if specified time has already passed
            if (cal.getTime().before(fewMinutesFromNow)) {
                // For example, at 10:00 UTC with 90 configured, 01:30 today is before 10:02, so
                // the run moves to 01:30 tomorrow.
                cal.add(Calendar.DATE, 1);
            }
        }

        BatchManager.schedulePostPopulateAction(ctx, sco, cal.getTime());
    }

    /**
     * Copies one batch of transcript rows for the action's room. Returns null once the copy
     * reports completion, otherwise a UTC time one batch duration ahead.
     */
    public static Date executePostPopulateAction(Context ctx, Action action) throws Exception {
        Id scoId = action.getId(Action.ACL_ID);

        boolean isComplete = MeetingDAL.populateTranscriptTablesFromCurrent(ctx, scoId, ConfigProperty.postPopulateTranscriptTableBatchSize);

        if (isComplete) {
            return null;
        } else {
            Calendar cal = GregorianCalendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            cal.setTime(ctx.getDate());
            // The batch duration is added in seconds to the context's current date.
            cal.add(Calendar.SECOND, ConfigProperty.postPopulateTranscriptTableBatchDuration);
            return cal.getTime();
        }
    }

    /**
     * Repairs leaked live quotas after a session: each inactive ticket still counted against the
     * room is handed back by lowering the room's quota by that many.
     */
    static private void updateMeetingUserQuotas(Context ctx, Id scoId) throws Exception {
        // get excess/leaked live quotas in the DB for this meeting
        boolean useCurrent = ScoManager.isSeminarWithCurrentTranscriptTable(ctx, scoId);
        long excessTicketCount = MeetingDAL.getInactiveTicketCount(ctx, scoId, useCurrent);
        Id accountId = MeetingDAL.getAccount(ctx, scoId);
        if (excessTicketCount > 0) {
            logger.error("#### Database has " + excessTicketCount + " excess tickets for room " + scoId.getDatabaseId());

            // give the room as many quotas as meeting was sucking from the
            // account
            try {
                // For example, 3 excess tickets give an increment of -3.
                QuotaManager.incrementQuota(ctx, scoId, null, 1, -1L * excessTicketCount);
                logger.info("MeetingUserQuota " + "Account " + accountId.getDatabaseId() + " adding " + (-1L * excessTicketCount) + " quota(s) for meeting " + scoId.getDatabaseId() + ".");

            }

            // if the room does not have adequate quota associated with itself,
            // give the ghost quota to itself
            catch (StatusException.NoAccess.NoQuota e) {
                logger.info("####" + "Meeting " + scoId.getDatabaseId() + " has corrupt live quotas!");
                // If the room lacks quota to give back, its quota of the same kind is reset to 0
                // instead.
                QuotaManager.updateQuota(ctx, scoId, null, 1, 0L);
            }
        }
    }

    /**
     * Returns the requested info field of the room's primary edge server in one zone, assigning a
     * primary and, when one is available, a backup edge under the room lock if none exists yet.
     */
    public static String assignEdges(Context ctx, Id scoId, String zoneId, String infoKey) throws Exception {
        Row edges = null;
        boolean failure = false;
        Row primaryEdgeInfo = null;

        StringBuffer logBuf = new StringBuffer();

        long startLockTime = System.currentTimeMillis();

        // Same lock-row bootstrap as the other locked operations.
        boolean scoLockReady = MeetingDAL.isScoLockReady(ctx, scoId);

        if (!scoLockReady) {
            ctx.beginTrans();
            MeetingDAL.insertScoLockRow(ctx, scoId);
            ctx.commitTrans();
        }

        try {
            logger.info("RoomAssetManager " + "Getting SCO_LOCKS in assignEdge for " + scoId.getDatabaseId());
            ctx.beginTrans();
            ctx.lockScoRows(scoId);

            // Existing edges are read under the lock, so two callers cannot both assign a primary
            // for the same zone.
            edges = CommServerDAL.getEdgeIds(ctx, scoId, zoneId);
            // When a primary edge already exists, its info is returned from the host table and the
            // finally block commits without writing.
            if (edges.isNull("primary-edge-id")) {
                try {
                    // A null result means no edge is available; the error uses the configured
                    // language and rolls the transaction back.
                    primaryEdgeInfo = CommServerManager.assignEdge(ctx, null, zoneId);
                    if (primaryEdgeInfo == null) {
                        throw new StatusException.NoAccess.NoServer(ConfigProperty.lang);
                    }

                    ScoActiveHost primaryEdgeAsset = new ScoActiveHost(scoId);
                    primaryEdgeAsset.set(ScoActiveHost.HOST_ID, primaryEdgeInfo.getId(Host.ID));
                    primaryEdgeAsset.set(ScoActiveHost.STATUS, ScoActiveHost.STATUS_EDGE_ACTIVE);
                    ctx.update(primaryEdgeAsset);

                    logBuf.append(primaryEdgeInfo.getString(Host.EXTERNAL_NAME));

                    // The backup is requested with the primary's id passed in, and is optional:
                    // with none, only the primary row is written.
                    Row backupEdgeInfo = CommServerManager.assignEdge(ctx, primaryEdgeInfo.getId(Host.ID), zoneId);
                    if (backupEdgeInfo != null) {
                        ScoActiveHost backupEdgeAsset = new ScoActiveHost(scoId);
                        backupEdgeAsset.set(ScoActiveHost.HOST_ID, backupEdgeInfo.getId(Host.ID));
                        backupEdgeAsset.set(ScoActiveHost.STATUS, ScoActiveHost.STATUS_EDGE_BACKUP);
                        ctx.update(backupEdgeAsset);

                        logBuf.append("and ").append(backupEdgeInfo.getString(Host.EXTERNAL_NAME));
                    }

                }
                catch (Exception e) {
                    failure = true;
                    throw e;
                }

            } else {
                // the room already has a primary edge
                return Scheduler.getHostInfo(edges.getString("primary-edge-id"), infoKey);
            }
        }
        finally {
            // Commit also runs on the early return for an existing primary, so the lock is always
            // released.
            if (failure) {
                ctx.failTrans();
            } else {
                ctx.commitTrans();
            }
            logger.info("RoomAssetManager " + "Returning SCO_LOCKS after " + (System.currentTimeMillis() - startLockTime) + "ms in assignEdge for " + scoId.getDatabaseId());
        }
        logger.info("RoomAssetManager " + "Assigned edges " + logBuf.toString() + " to room " + scoId.getDatabaseId() + " for edge zone " + zoneId + ".");
        // The value comes from the newly assigned primary's row, read with infoKey.
        return primaryEdgeInfo.getString(infoKey);
    }

    // check if the current host is supposed to serve this room and, if so,
    // make it the primary host; return right away if it is already active.

    static protected Row failOverCheck(Context ctx, Id room, StringBuffer backupHostNameBuff, StringBuffer backupTicketBuff) throws Exception {
        // error selects rollback or commit in finally. failOver records whether any host row for
        // the room is FAILED, and then also triggers ticket scrubbing after the commit.
        boolean error = false;
        boolean failOver = false;
        long startLockTime = System.currentTimeMillis();

        boolean scoLockReady = MeetingDAL.isScoLockReady(ctx, room);

        if (!scoLockReady) {
            ctx.beginTrans();
            MeetingDAL.insertScoLockRow(ctx, room);
            ctx.commitTrans();
        }
        try {
            logger.info("RoomAssetManager " + "Getting SCO_LOCKS in failOverCheck for room " + room.getDatabaseId());
            ctx.beginTrans();
            ctx.lockScoRows(room);

            // Every host row for the room is read under the lock, and one pass gathers what the
            // decision needs. The two buffers are owned by the caller and receive the backup
            // host's name and ticket.
            Rows hosts = CommServerManager.getActiveHosts(ctx, room);
            Row targetHost = null;
            Row readyHost = null;
            Row primary = null, backup = null;

            boolean foundActiveHost = false;
            // Counts hosts in any status other than READY or FAILED that carry an external name;
            // at most one such host lets this host take over.
            int hostCount = 0;
            for (Iterator iter = hosts.iterator(); iter.hasNext();) {
                Row host = (Row) iter.next();
                logger.info("RoomAssetManager " + room.getDatabaseId() + ": Fail over check host=" + host.getString(Host.ID) + ", status=" + host.getString(ScoActiveHost.STATUS));
                String status = host.getString(ScoActiveHost.STATUS);

                foundActiveHost = foundActiveHost || status.equals(ScoActiveHost.STATUS_ACTIVE);

                // a host is shutting this meeting down
                if (status.equals(ScoActiveHost.STATUS_SHUTDOWN)) {
                    // Any host in shutdown blocks this host from taking over; returning here still
                    // commits in finally.
                    logger.info("RoomAssetManager " + "Host " + host.getString(Host.ID) + " is trying to shut down meeting " + room.getDatabaseId()
                            + ", which prevents this host from going active.");
                    return null;
                }
                // Count hosts with a status that isn't READY or FAILED
                else if (!status.equals(ScoActiveHost.STATUS_READY) && !status.equals(ScoActiveHost.STATUS_FAILED)) {
                    if (host.contains(Host.EXTERNAL_NAME)) {
                        hostCount++;
                    }
                }
                // remember another host that is READY or FAILED
                else {
                    // The last READY or FAILED host other than this one becomes the candidate new
                    // backup.
                    if (host.getId(Host.ID).getDatabaseId() != ConfigProperty.hostId.getDatabaseId()) {
                        readyHost = host;
                    }
                }

                if (status.equals(ScoActiveHost.STATUS_FAILED)) {
                    failOver = true;
                }

                // This host's own row is both the target to promote and the primary reported to
                // the meeting monitor.
                if (host.getId(Host.ID).getDatabaseId() == ConfigProperty.hostId.getDatabaseId()) {
                    targetHost = host;
                    primary = host;
                }

                if (status.equals(ScoActiveHost.STATUS_BACKUP)) {
                    // Each BACKUP row appends to the caller's buffers, so several backup rows
                    // would be concatenated.
                    backupHostNameBuff.append(host.getString(Host.NAME));
                    backupTicketBuff.append(host.getString(Host.TICKET));
                    backup = host;
                }

            }

            // A host with no row for this room is never eligible.
            if (targetHost == null)
                return null;

            boolean isActive = targetHost.getString(ScoActiveHost.STATUS).equals(ScoActiveHost.STATUS_ACTIVE);
            boolean isBackup = targetHost.getString(ScoActiveHost.STATUS).equals(ScoActiveHost.STATUS_BACKUP);
            boolean isOnlyHost = hostCount <= 1;
            logger.info("RoomAssetManager " + room.getDatabaseId() + ": Fail over check isActive=" + isActive + ", isBackup=" + isBackup + ", isOnlyHost=" + isOnlyHost + ", isFailover=" + failOver + ", foundActiveHost="
                    + foundActiveHost + ", backupHostNameBuff=" + backupHostNameBuff);

            // Already active: the monitor data is refreshed and the row is returned with
            // isFailOver set, without writing host rows.
            if (isActive)  // i am the active host
            {
                populateMeetingMonitorData(ctx, room, primary, backup);
                targetHost.set("isFailOver", failOver);
                return targetHost;
            } else {
                if (!foundActiveHost && (isBackup || isOnlyHost)) // if i am the chosen backup of an orphan
                {

                    // This host takes over only when no host is ACTIVE and it is either the backup
                    // or one of at most one counted host. For example, this host as BACKUP plus
                    // another host FAILED gives hostCount 1 and failOver true, so this host
                    // becomes primary and the FAILED host becomes backup.
                    QuotaManager.updateMeetingSessionQuota(ctx, room);

                    // quota changes//
                    QuotaManager.incrementQuota(ctx, room, null, 0, 1L);

                    // if the host, which was supposed to be the primary has
                    // failed, assume its role and chose another host ready to
                    // take over as backup
                    if (readyHost != null) {
                        // The host lookup throws NoServer when the candidate is unreachable; the
                        // candidate is then marked DELETED instead of being made the backup.
                        try {
                            String potentialBackup = Scheduler.getHostInfo(readyHost.getString(ScoActiveHost.HOST_ID), Host.NAME);

                            // check if potential backup ready for the backup
                            // role
                            logger.info("RoomAssetManager " + room.getDatabaseId() + ": host " + potentialBackup + " is now the backup host.");
                            ScoActiveHost newBackupAssetHost = new ScoActiveHost(room);
                            newBackupAssetHost.set(ScoActiveHost.HOST_ID, readyHost.getId(AssetHost.HOST_ID));
                            newBackupAssetHost.set(ScoActiveHost.STATUS, ScoActiveHost.STATUS_BACKUP);
                            ctx.update(newBackupAssetHost);

                            // The caller's buffers are replaced with the new backup's name and
                            // ticket.
                            backupHostNameBuff.setLength(0);
                            backupTicketBuff.setLength(0);
                            backupHostNameBuff.append(readyHost.getString(Host.NAME));
                            backupTicketBuff.append(readyHost.getString(Host.TICKET));

                            logger.info("RoomAssetManager " + room.getDatabaseId() + ": backupHostNameBuff reset to " + backupHostNameBuff);

                            backup = readyHost;
                        }
                        // this host is not ready to become the backup
                        // mark it as deleted to that it won't be chosen again
                        catch (StatusException.NoAccess.NoServer e) {
                            // backup not functional, invalidate
                            logger.info("RoomAssetManager " + room.getDatabaseId() + ": invalidating host " + readyHost.getString(AssetHost.HOST_ID));
                            ScoActiveHost prevPrimaryAssetHost = new ScoActiveHost(room);
                            prevPrimaryAssetHost.set(ScoActiveHost.HOST_ID, readyHost.getId(AssetHost.HOST_ID));
                            prevPrimaryAssetHost.set(ScoActiveHost.STATUS, ScoActiveHost.STATUS_DELETED);
                            ctx.update(prevPrimaryAssetHost);
                        }
                    }

                    if (failOver) {
                        Log.custError.log("MEETING", "WS_MEETING_FAILOVER", new String[] { String.valueOf(room.getDatabaseId()), ConfigProperty.hostName });
                        logger.info("RoomAssetManager " + room.getDatabaseId() + " failed over: host " + ConfigProperty.hostName + " is now the primary host.");
                    } else {
                        logger.info("RoomAssetManager " + room.getDatabaseId() + ": host " + ConfigProperty.hostName + " is now the primary host.");
                    }

                    ScoActiveHost primaryAssetHost = new ScoActiveHost(room);
                    primaryAssetHost.set(ScoActiveHost.HOST_ID, targetHost.getId(ScoActiveHost.HOST_ID));
                    primaryAssetHost.set(ScoActiveHost.STATUS, ScoActiveHost.STATUS_ACTIVE);

                    // When the only recorded backup is this host itself, the buffers are cleared,
                    // because it is now the primary.
                    if (backup != null && backup.getString(Host.NAME).equalsIgnoreCase(ConfigProperty.hostName)) {
                        backupHostNameBuff.setLength(0);
                        backupTicketBuff.setLength(0);
                        backup = null;
                        logger.info("RoomAssetManager " + room.getDatabaseId() + ": backup reset to null ");
                    }

                    ctx.update(primaryAssetHost);

                    // [meeting_monitor]
                    populateMeetingMonitorData(ctx, room, primary, backup);
                    // [/meeting_monitor]

                    if (failOver) {
                        // On failover the room's active asset is reopened by clearing its end
                        // date.
                        Asset asset = new Asset(MeetingDAL.getActiveMeetingAsset(ctx, room));
                        asset.setNull(Asset.DATE_END);
                        ctx.update(asset);
                    }

                    // Leaked quotas are repaired while the lock is still held.
                    updateMeetingUserQuotas(ctx, room);

                    targetHost.set("isFailOver", failOver);
                    return targetHost;
                } else {
                    logger.info("RoomAssetManager " + room.getDatabaseId() + ": current host not eligible, returning null");
                    return null;
                }
            }
        }
        catch (Exception e) {
            error = true;
            throw e;
        }
        finally {
            // Ticket scrubbing runs only after a successful commit, outside the locked
            // transaction, and whenever any FAILED row was seen, even if null was returned.
            if (error) {
                ctx.failTrans();
            } else {
                ctx.commitTrans();
                if (failOver) {
                    scrubMeetingTickets(ctx, room);
                }
            }
            logger.info("RoomAssetManager " + "Returning SCO_LOCKS after " + (System.currentTimeMillis() - startLockTime) + "ms in failOverCheck for room " + room.getDatabaseId());
        }
    }

    // to populate meeting monitor list
    private static void populateMeetingMonitorData(Context ctx, Id room, Row primary, Row backup) {
        // Stays -1 in the error log if the failure happens before the room id is read.
        long roomId = -1;
        try {
            Cache cache = LocalCacheManager.getCache("MEETINGS");

            Row roomSco = ctx.fetch(new Sco(room));

            // Entries are filed under this host's id, not the target host, so each host keeps its
            // own list.
            String theHost = String.valueOf(ConfigProperty.hostId.getDatabaseId());
            String theMeeting = String.valueOf(room.getDatabaseId());

            // cache
            MeetingsData mtgs = (MeetingsData) cache.get(new MeetingsKey(theHost));
            // The first meeting on a host creates and stores that host's list.
            if (mtgs == null) {
                mtgs = new MeetingsData();
                cache.put(new MeetingsKey(theHost), mtgs);
            }

            roomId = room.getDatabaseId();

            // An existing entry is updated in place; otherwise a new one is made with 0 as its
            // second argument.
            MeetingData md = mtgs.get(new MeetingKey(theMeeting, theHost));
            if (md == null) {
                md = new MeetingData(theMeeting, 0);
            }

            md.setName(roomSco.getString(Sco.NAME));
            md.setAccountId((roomSco.getId(Sco.ACCOUNT_ID)));

            Row acct = ctx.fetch(new Account(roomSco.getId(Sco.ACCOUNT_ID)));
            md.setUrl("http://" + acct.getString(Account.DOMAIN_NAME) + roomSco.getString(Sco.URL));

            md.setVersion(roomSco.getString(Sco.VERSION));

            // A null primary is reported as this host; a null backup is stored as an empty string.
            if (primary == null)
                md.setPrimary(String.valueOf(ConfigProperty.hostId.getDatabaseId())); // this host
            else
                md.setPrimary(String.valueOf(primary.getId(Host.ID).getDatabaseId()));

            if (backup != null)
                md.setBackup(String.valueOf(backup.getId(Host.ID).getDatabaseId()));
            else
                md.setBackup("");

            mtgs.put(new MeetingKey(theMeeting, theHost), md);

        }
        catch (Throwable cacheE) {
            // Any failure, including fetch errors, is logged and never reaches failOverCheck.
            logger.error("Couldn't get meeting data from cache for id = " + roomId + ": " + cacheE.getMessage());
        }
    }

    /**
     * Ends sessions idle longer than the configured meeting timeout whose host no longer answers,
     * then closes backup assets held by expired hosts.
     */
    static public void sweepInactiveSessions(Context ctx) throws Exception {
        Rows inactiveSessions = MeetingDAL.getInactiveSessions(ctx, ConfigProperty.meetingTimeOut);
        Scheduler.updateJobProgress();
        boolean isHostAlive = false;

        // Check if the host in active host is up or not, if not then delete the
        // entries for that host

        for (Iterator iter = inactiveSessions.iterator(); iter.hasNext();) {
            Row session = (Row) iter.next();

            // The flag is set in both branches each time round, so one host's result never carries
            // over to the next session.
            try {
                // check whether the host is up or not
                Scheduler.getHostInfo(String.valueOf(session.getId(Host.ID).getDatabaseId()), Host.STATUS);
                // Only NoServer marks a host as down; any other exception from the lookup stops
                // the sweep.
                isHostAlive = true;

            }
            catch (StatusException.NoAccess.NoServer e) {

                isHostAlive = false;

            }

            if (!isHostAlive) {
                // The session is ended for the dead host's id, so endSession skips publishing
                // whenever that id is not this host's.
                endSession(ctx, session.getId(Sco.ID), session.getId(Host.ID), null);
                String logMessage = "RoomAssetManager " + "Sweeping expired session for meeting " + session.getString(Sco.ID);
                ThreadLogger.log(Level.INFO, logger, logMessage);
                Log.custError.log("MEETING", "ES_MEETING_FAIL_CLEANUP", new String[] { session.getString(Sco.ID) });
                Scheduler.updateJobProgress();
            }
        }

        String logMessage = "RoomAssetManager " + "Starting SCO_LOCKS for meetings in sweepInactiveSessions";
        ThreadLogger.log(Level.INFO, logger, logMessage);
        long startLockTime = System.currentTimeMillis();

        // Runs once after the loop, whether or not any session was swept.
        MeetingDAL.closeBackupAssetsByExpiredHosts(ctx);
        logMessage = "RoomAssetManager " + "Done with iterating over meeting SCO_LOCKS after " + (System.currentTimeMillis() - startLockTime) + "ms in sweepInactiveSessions";
        ThreadLogger.log(Level.INFO, logger, logMessage);
        Scheduler.updateJobProgress();
    }

    /**
     * Builds a room's folder path relative to the content root. For example, account 7 and room 42
     * give meeting/7/42/ with the flag set, or 7/42/ without it.
     */
    static public String getPath(Row sco, boolean includeTmpDir) throws Exception {
        return (includeTmpDir ? MEETING_FOLDER : "") + sco.getString(Sco.ACCOUNT_ID) + "/" + sco.getString(Sco.ID) + "/";
    }

    /**
     * Asks this host, and optionally the backup host, to run meeting-session-start for a room. It
     * sets the request fields so that account "1" rooms use this host's own copy, and other rooms
     * use their stored meeting asset.
     */
    static protected void installMeetingAsset(Context ctx, Row roomInfo, String backupHost, String backupHostTicket, boolean isFailOver)
            throws Exception {
        // Rooms outside account "1" are installed only when meeting persistence is on.
        if (!roomInfo.getString(Sco.ACCOUNT_ID).equals("1") && !ConfigProperty.meetingPersistance) {
            return;
        }

        // A failover installs regardless of version; otherwise a room at version 0 has no
        // published files and nothing is installed.
        if (isFailOver) {
            logger.info("RoomAssetManager Room " + roomInfo.getString(Sco.ID) + " is failing over to backup, so we can use mirrored assets irrespective of version.");
        } else if (roomInfo.getLong(Sco.VERSION) == 0) {
            logger.info("RoomAssetManager Room " + roomInfo.getString(Sco.ID) + " is being launched for the first time so we don't have assets to install");
            return;
        }

        Id room = roomInfo.getId(Sco.ID);

        ActionRequest req = new ActionRequest(new HashMap(), ctx);
        req.set(Sco.ID, room);
        // For account "1", the asset id is the room id and this host is named as server, so the
        // handler skips install and reuse and copies straight from that asset's path.
        if ("1".equals(roomInfo.getString(Sco.ACCOUNT_ID))) {
            req.set(Asset.ID, room);
            req.set("server", ConfigProperty.hostName);
            req.set("server-ticket", ConfigProperty.hostTicket);
        } else {
            Row meetingAsset = MeetingDAL.getMeetingAsset(ctx, room);
            req.set(Asset.ID, meetingAsset.getId(Asset.ID));
        }

        // Mirrored files are offered only when local mirrors are enabled and this is a failover.
        req.set("use-mirrored-assets", ConfigProperty.useLocalMirroredContent && isFailOver);

        ctx.dispatch("meeting-session-start", req, new ActionResponse());

        // The same request object is reused for the backup after the local dispatch, changed to a
        // backup copy with mirrors off.
        if (backupHost != null && backupHost.length() > 0) {
            req.set("is-backup", true);
            req.set("use-mirrored-assets", false);
            ClusterHandler.callAction(ctx, backupHost, backupHostTicket, "meeting-session-start", req);
        }
    }

    /**
     * Registers a room's open recording as closed when ending a session, provided its input files
     * exist on disk.
     */
    static private void closeArchive(Context ctx, Id scoId) throws Exception {
        Row openArchivePartialInfo;
        // A room with no open archive needs nothing.
        if ((openArchivePartialInfo = MeetingDAL.getOpenArchive(ctx, scoId)) == null)
            return;

        Id openArchiveId = openArchivePartialInfo.getId(Sco.ID);
        // For a link, the recording it points to is closed, not the link itself.
        if (Sco.TYPE_LINK.equals(openArchivePartialInfo.getString(Sco.TYPE))) {
            openArchiveId = openArchivePartialInfo.getId(Sco.SOURCE_ID);
        }

        Row inputAsset = ScoManager.getAsset(ctx, openArchiveId, ScoAsset.TYPE_INPUT);

        if (new File(ConfigProperty.contentPath, inputAsset.getString(Asset.PHYSICAL_PATH)).exists()) {
            ActionRequest req;

            req = new ActionRequest(new HashMap(), ctx);
            req.set(Sco.ID, openArchiveId);
            // The recording is registered with status "D", and queued actions are run right away;
            // failures are logged only.
            req.set("status", "D");

            try {
                ctx.dispatch("meeting-register-recording", req, new ActionResponse());
                ctx.runQueuedActions();
                logger.info("RoomAssetManager " + "Closed archive " + openArchiveId.getDatabaseId() + " for room " + scoId.getDatabaseId() + " during shutdown.");
            }
            catch (Throwable t) {
                logger.info(t);
                logger.info("RoomAssetManager " + "Error closing archive " + openArchiveId.getDatabaseId() + " for room " + scoId.getDatabaseId());
            }
        } else {
            // A missing input asset leaves the archive open and only logs the problem.
            logger.info("RoomAssetManager " + "Unable to closed archive " + openArchiveId.getDatabaseId() + " for room " + scoId.getDatabaseId() + " during shutdown.  Input asset "
                    + inputAsset.getString(Asset.PHYSICAL_PATH) + " is missing, likely due to mirror failure.");
        }

    }

    /**
     * Ends with a slash so getPath can append the account and room ids directly.
     */
    static private final String MEETING_FOLDER = "meeting/";

    /**
     * Platform file separator, used only in the temp-path form of the backup and mirror folders.
     */
    static private final String FILE_SEPARATOR = System.getProperty("file.separator");

    /**
     * Passes the minimum age in days and the batch size through to the DAL; endAsset then closes
     * each returned asset.
     */
    public static Rows getAssetBatchToEnd(Context ctx, int assetMinDaysOld, int batchSize) throws Exception {
        return MeetingDAL.getAssetBatchToEnd(ctx, assetMinDaysOld, batchSize);
    }

    /**
     * Sets an asset's end date from its transcripts. With no closed transcript, the asset is ended
     * one hour after it was created.
     */
    public static void endAsset(Context ctx, Row asset) throws Exception, StatusException.NoData {
        //default
        Date defaultAssetDateEnd = DateUtils.addHours(asset.getDate(Asset.DATE_CREATE), 1);
        // For example, an asset created at 09:00 defaults to ending at 10:00.
        Date dateClosed = defaultAssetDateEnd;

        //set asset date_end
        Id assetId = asset.getId(Asset.ID);
        try {
            // When the latest transcript close date is set, the shutdown warning time in seconds
            // is added to it; a close at 14:00:00 with 60 seconds gives 14:01:00.
            Row row = TranscriptDAL.getMaxDateClosedByAssetId(ctx, assetId);
            if (!row.isNull(Transcript.DATE_CLOSED)) {
                dateClosed = DateUtils.addSeconds(row.getDate(Transcript.DATE_CLOSED), ConfigProperty.warningMeetingShutdownTime);
            }
        }
        catch (StatusException.NoData exNoData) {
            //no transcripts found for the asset
            logger.info("No transcripts found for asset " + assetId.getDatabaseId());
        }

        //update the asset
        Asset closedAsset = new Asset(asset);
        // Only the end date is set on the update built from the asset row.
        closedAsset.set(Asset.DATE_END, dateClosed);
        ctx.update(closedAsset);
    }
}
