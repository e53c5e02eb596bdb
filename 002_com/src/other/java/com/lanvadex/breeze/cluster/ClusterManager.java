/*
 * Keeps asset folders under the content path in step with the cluster's AssetHost rows and a
 * shared in-memory AssetCache, by serving the cluster actions that install, deploy, invalidate,
 * undeploy, delete, verify and convert assets. Handlers drive each other through dispatch or
 * remote calls: asset-deploy runs asset-install here and, for a full deploy, on peer hosts;
 * asset-redeploy runs asset-invalidate, which sends asset-cache-invalidate to peers;
 * asset-undeploy sends asset-delete to hosts; and asset-verify runs asset-install or asset-delete
 * when the host starts. Each handler reads assets through the shared m_assets cache and locks the
 * returned row while it touches files. The cache subclass also holds the age-based cleanup of
 * temp, live-meeting and recording-backup folders, and shutdown stops the thread pool that
 * asset-invalidate uses.
 */
package com.lanvadex.breeze.cluster;

import com.adobe.connect.dal.ClusterDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.content.BackupManager;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.search.IndexManager;
import com.lanvadex.airspeed.search.migration.BreezeIndexDumper;
import com.lanvadex.airspeed.servlet.ClusterHandler;
import com.lanvadex.airspeed.util.ContentPatcher;
import com.lanvadex.airspeed.util.ShellUtil;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.builder.Scheduler;
import com.lanvadex.breeze.meeting.RoomAssetManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.AssetHost;
import com.lanvadex.breeze.model.CorruptIndexHost;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.sco.DataManager;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.owasp.esapi.ESAPI;

public class ClusterManager extends ActionDispatcher {
    private static final Logger logger = LogManager.getLogger(ClusterManager.class);
    private static final String ORPHAN_FOLDER = "orphans";
    /**
     * The single AssetCache behind every handler in this class; the subclass supplies the
     * file-system deletion hooks that the cache's sweep and cleanup logic works with.
     */
    private static final AssetCache m_assets = new AssetCache() {

        /**
         * Purge an asset from this host. Orphaned folders are deleted directly,
         * other assets through asset-delete.
         *
         * @param ctx   context
         * @param asset asset info
         */
        @Override
        void deleteAsset(Context ctx, Row asset) throws Exception {
            // An asset-id such as "orphans/12/3/" names a folder that asset-verify found on disk
            // with no database row, so there is nothing to dispatch and the folder is removed
            // directly.
            String assetId = asset.getString("asset-id");
            logger.info("purging asset " + assetId);
            if (assetId.startsWith(ORPHAN_FOLDER + "/")) {
                deleteAssetFolder(new File(ConfigProperty.contentPath, assetId));
            } else {
                // For any other id, a fresh request that carries only asset-id goes through
                // asset-delete, so the AssetHost row and the cache entry are removed along with
                // the files.
                ActionRequest req = new ActionRequest(new HashMap(), ctx);
                req.set("asset-id", assetId);
                ctx.dispatch("asset-delete", req, new ActionResponse());
            }
        }

        /**
         * Delete temp files older than ConfigProperty.cacheTempAge days
         */
        @Override
        void deleteTempFolders(Context ctx) throws Exception {
            // The content temp path is always cleaned; the default temp path is cleaned only when
            // the config flag is set, and each path gets its own batch allowance because every
            // call starts a new count.
            deleteTempFolders(ctx, ConfigProperty.contentTempPath);
            if (ConfigProperty.deleteDefaultTempFiles) {
                deleteTempFolders(ctx, ConfigProperty.defaultTempPath);
            }
        }

        void deleteTempFolders(Context ctx, String path) throws Exception {
            // The age is given in days and turned into milliseconds, e.g. cacheTempAge 7 gives 7 *
            // 24 * 3600 * 1000 = 604,800,000 ms.
            long maxTempAge = ConfigProperty.cacheTempAge * 24L * 3600L * 1000L;
            long maxTempDeleteBatch = ConfigProperty.cacheTempDeleteBatch;
            long now = ctx.getDate().getTime();
            int nIndex = 0;

            logger.info("About to delete " + maxTempDeleteBatch + " folders under " + path + " older than " +
                    ConfigProperty.cacheTempAge + " days");
            File tempFolder = new File(path);
            // The email template folder is matched by exact path string and left out of this
            // listing, because it is scanned on its own below.
            File[] tempFiles = tempFolder.listFiles((file) -> !file.getPath().equals(ConfigProperty.tempEmailTemplatePath));
            if (tempFiles != null) {
                // The count returned here is passed on to the email folder scan, so one batch
                // limit covers both listings of this path.
                nIndex = deleteContent(tempFiles, maxTempAge, maxTempDeleteBatch, now, nIndex);
            }
            File emailFolder = new File(ConfigProperty.tempEmailTemplatePath);
            File[] emailFiles = emailFolder.listFiles();
            if (emailFiles != null) {
                deleteContent(emailFiles, maxTempAge, maxTempDeleteBatch, now, nIndex);
            }
        }

        @Override
        void deleteLiveMeetingFolders(Context ctx) throws Exception {
            File liveMeetingFolder = new File(ConfigProperty.contentLiveMeetingPath);
            // Same day-to-millisecond conversion as for temp folders, using the live-meeting age
            // and batch settings.
            long maxLiveMeetingAge = ConfigProperty.cacheLivemeetingAge * 24L * 3600L * 1000L;
            long maxLiveMeetingDeleteBatch = ConfigProperty.cacheLivemeetingDeleteBatch;
            long now = ctx.getDate().getTime();
            int nIndex = 0;

            logger.info("About to delete " + maxLiveMeetingDeleteBatch + " live meeting folders older than " +
                    ConfigProperty.cacheLivemeetingAge + " days");
            File[] accFiles = liveMeetingFolder.listFiles();
            if (accFiles != null) {
                for (File file : accFiles) {
                    File[] scoFiles = file.listFiles();
                    if (scoFiles != null) {
                        // The count returned by deleteContent is not carried over, so every
                        // account folder scan starts at zero and gets its own full batch
                        // allowance.
                        deleteContent(scoFiles, maxLiveMeetingAge, maxLiveMeetingDeleteBatch, now, nIndex);
                    }
                }
            }
        }

        @Override
        void deleteRecBackups(Context ctx) throws Exception {
            File recBackupsFolder = new File(ConfigProperty.contentRecBackupsPath);
            // Same day-to-millisecond conversion, using the recording-backup age and batch
            // settings.
            long maxRecBackupsAge = ConfigProperty.cacheRecBackupsAge * 24L * 3600L * 1000L;
            long maxRecBackupsDeleteBatch = ConfigProperty.cacheRecBackupsDeleteBatch;
            long now = ctx.getDate().getTime();
            int nIndex = 0;

            logger.info("About to delete " + maxRecBackupsDeleteBatch + " recording backups folders older than " +
                    ConfigProperty.cacheRecBackupsAge + " days");
            File[] accFiles = recBackupsFolder.listFiles();
            if (accFiles != null) {
                for (File file : accFiles) {
                    File[] scoFiles = file.listFiles();
                    if (scoFiles != null) {
                        // As with live meetings, each account folder is scanned with the count
                        // starting again at zero.
                        deleteContent(scoFiles, maxRecBackupsAge, maxRecBackupsDeleteBatch, now, nIndex);
                    }
                }
            }
        }

        // Deletes stale entries of one listing and returns the running count. A directory is tried
        // only while the count is below the limit and adds one if anything in its tree was
        // removed. A file adds one whenever it is old enough, even past the limit, but is deleted
        // only if the count before it was below the limit: with a limit of 2 and three stale files
        // the count goes 0, 1, 2, 3 and only the first two files are deleted.
        private int deleteContent(File[] files, long maxAge, long maxDeleteBatch, long now, int isDeleted) throws Exception {
            for (File file : files) {
                if (file.isDirectory()) {
                    if (isDeleted < maxDeleteBatch) {
                        isDeleted += (deleteRecursive(file, maxAge, now) != 0 ? 1 : 0);
                    }
                } else {
                    long assetLastModified = file.lastModified();
                    if (((now - assetLastModified) > maxAge) && (isDeleted++ < maxDeleteBatch)) {
                        ShellUtil.delete(file);
                    }
                }
            }
            return isDeleted;
        }

        // Walks the tree depth first, so children are handled before their parent; the parent
        // itself is deleted only if its own last-modified time is older than maxAge. Returns the
        // number of entries removed, and zero means nothing in the tree was old enough.
        private int deleteRecursive(File file, long maxAge, long now) {
            int isDeleted = 0;
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File dirFile : files) {
                        isDeleted += deleteRecursive(dirFile, maxAge, now);
                    }
                }
            }
            long assetLastModified = file.lastModified();
            if ((now - assetLastModified) > maxAge) {
                ShellUtil.delete(file);
                isDeleted++;
            }
            return isDeleted;
        }
    };

    static {
        // Each of the eleven handlers is instantiated once when the class loads; no reference to
        // them is kept in this class.
        new AssetInstall();
        new AssetRedeploy();
        new AssetInvalidate();
        new AssetCacheInvalidate();
        new AssetDeploy();
        new MetadataDeploy();
        new AssetUndeploy();
        new AssetDelete();
        new AssetVerify();
        new AssetDebug();
        new AssetConvert();
    }

    /**
     * Delete an asset folder.
     *
     * @param assetDir physical path to the asset
     */
    private static void deleteAssetFolder(File assetDir) {
        // When the parent version folder holds at most one entry (the asset folder itself), the
        // whole version folder is deleted instead, e.g. "12/3/" containing only "abc/" is removed
        // as a whole, so no empty version folders are left behind.
        File versionFolder = assetDir.getParentFile();
        if ((versionFolder != null) && versionFolder.exists() && (versionFolder.list().length <= 1)) {
            assetDir = versionFolder;
        }
        ShellUtil.delete(assetDir);
    }

    /**
     * Scan the cache for assets uploaded from this host whose cache lifetime has
     * expired. For each asset found:
     * <p>
     * 1. update AssetHost to indicate that the asset is gone
     * <p>
     * 2. remove asset files
     *
     * @param ctx context
     */
    public static void assetSweep(Context ctx) throws Exception {
        m_assets.sweep(ctx);
    }

    /**
     * Add the asset info from the request to the cache, or get the asset from the cache.
     *
     * @param req     asset request
     * @param expires expiration date
     * @return row
     */
    private static Row getAsset(Context ctx, ActionRequest req, long expires) throws Exception {
        // A request with asset-info set to true carries the asset row itself, which is added to
        // the cache with the given expiry; otherwise the asset is looked up by Asset.ID and
        // fetched into the cache if missing.
        if (req.contains("asset-info") && req.getBoolean("asset-info")) {
            return m_assets.add(req, expires, false);
        } else {
            return m_assets.getOrFetch(ctx, new Asset(req.getId(Asset.ID)), expires, expires);
        }
    }

    public static String getAssetCacheState() {
        return m_assets.getAssetCacheState();
    }

    public static void dumpAssetCacheToLog() {
        m_assets.dumpAssetCacheToLog();
    }

    public static void sweepOrphanAssets() {
        m_assets.sweepOrphanAssets();
    }

    private static class AssetInstall extends ActionHandler {

        public String getName() {
            return "asset-install";
        }

        public int getUpdate() {
            return 2;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "CLUSTER";
        }

        public String getActionTraceLogLevel() {
            return "debug";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
                throws Exception {
            // Cache entries touched by this install expire asset_lifespan milliseconds after the
            // context's current time.
            long expires = ctx.getDate().getTime() + ConfigProperty.asset_lifespan;
            Row asset = getAsset(ctx, req, expires);
            String assetPath = asset.getString(Asset.PHYSICAL_PATH);

            //Make sure we don't get weird asset paths that try to navigate up the
            //tree. We shouldn't get this even if it is corrupted in the db from the system
            //add from, but security is a belt and suspenders type practice...
            if (!ESAPI.validator().isValidInput("URLContext", assetPath, "FileNameNoTraversal", 255, false)) {
                logger.warn("asset-install called with invalid path=" + assetPath);
                throw new StatusException.Invalid.IllegalValue(Asset.PHYSICAL_PATH, 0);
            }
            // The validated physical path is resolved against the content root, so every file
            // operation below stays inside the content path.
            File assetFolder = new File(ConfigProperty.contentPath, assetPath);
            Exception exe = null;
            boolean success = false;

            // Holding the monitor of the row returned by getAsset makes installs, deletes and
            // conversions that lock the same row object run one at a time.
            synchronized (asset) {

                // validate asset exists
                if (asset.getBoolean("cached")) {
                    // A row flagged cached is trusted only if its folder is really on disk; a
                    // missing folder falls through to a full install.
                    if (assetFolder.exists()) {
                        logger.info("asset-install " + assetPath + ": cached");
                        resp.add("asset", asset);
                        return;
                    }
                    logger.info("asset-install " + assetPath + ": cached but no folder!!!");
                }
                logger.info("asset-install " + assetPath + "...");

                // Without a designated server, the hosts that the database lists for this asset
                // are tried in order until one copy succeeds.
                if (!req.contains("server")) {
                    // Only this host's own entry is checked locally; every other host is a
                    // candidate source for a folder copy.
                    Rows hosts = ClusterDAL.getAvailableAssetHosts(ctx, asset.getId(Asset.ID));
                    for (Iterator iter = hosts.iterator(); iter.hasNext(); ) {
                        Row targetHost = (Row) iter.next();
                        String hostName = targetHost.getString(Host.NAME);

                        // check if the asset in on this host
                        if (ConfigProperty.hostName.equalsIgnoreCase(hostName)) {
                            // The database lists this host and the folder is here, so only the
                            // cache expiry is refreshed and nothing is copied or written.
                            if (assetFolder.exists()) {
                                // update cache
                                m_assets.get(asset.getString(Asset.ID), expires, true);
                                resp.add("asset", asset);
                                logger.info("asset-install: hosted");
                                return;
                            }
                            logger.info("asset-install " + assetPath + " in DB but no folder!!!");
                        } else {
                            try {
                                // Copies the folder from the remote host using its ticket; the
                                // first success stops the loop, and a failure is kept in exe so
                                // the next host can still be tried.
                                ClusterHandler.getFolder(ctx, hostName, targetHost.getString(Host.TICKET), assetPath);
                                success = true;
                                break;
                            } catch (Exception e) {
                                exe = e;
                            }
                        }
                    }
                } else {
                    // check if the designated server is this host
                    if (ConfigProperty.hostName.equalsIgnoreCase(req.getString("server"))) {
                        // The designated server is this host, as in asset-deploy, so the folder is
                        // taken to be on disk already and no copy is made.
                        success = true;
                    } else {
                        String serverName = req.getString("server");
                        try {
                            // The server name must resolve to an active host id; if it does not,
                            // its exception is rethrown and the install stops before any copy or
                            // backup restore.
                            Scheduler.getActiveHostId(serverName);
                        } catch (Exception e) {
                            exe = e;
                            logger.info("asset-install failed, server name " + serverName + " is not recognized");
                            throw exe;
                        }
                        // Not hosted here - try to get it from the designated server
                        try {
                            // A failed copy is kept in exe rather than thrown, so the backup
                            // restore below can still be tried.
                            ClusterHandler.getFolder(ctx, serverName, req.getString("server-ticket"), assetPath);
                            success = true;
                        } catch (Exception e) {
                            exe = e;
                        }
                    }
                }
                // The backup store is the last source, after local disk and remote hosts.
                if (!success) {
                    // try to restore from backup
                    if (BackupManager.retrieveFolder(assetPath, ctx.getIsSWFUploadBlocked())) {
                        logger.info("ClusterManager: installed " + assetPath + " (backup).");
                        success = true;
                    } else {
                        // exe stays null only when no remote copy was tried or failed, e.g. the
                        // only listed host was this one with no folder; then this host's stale
                        // AssetHost row is removed before the request fails with NoData.
                        if (null == exe) {
                            cleanUpAssetHostEntry(ctx, asset);
                        }
                        // Not available locally or on remote servers - fail
                        exe = new StatusException.NoData();
                        logger.info("asset-install failed");
                        throw exe;
                    }
                }

                // update AssetHost
                AssetHost assetHost = new AssetHost(req.getId(Asset.ID));
                // Records that this host now holds the asset, using the status from the request or
                // READY when none is given.
                assetHost.set(AssetHost.STATUS, req.contains("status") ? req.getString("status") : AssetHost.STATUS_READY);
                assetHost.set(AssetHost.HOST_ID, ConfigProperty.hostId);
                ctx.update(assetHost);

                // update cache
                if (req.contains("asset-deploy") && req.getBoolean("asset-deploy")) {
                    // Only a deploy-driven install refreshes the cache entry here, and it passes
                    // the current time instead of expires.
                    m_assets.get(asset.getString(Asset.ID),
                            ctx.getDate().getTime(),
                            true);
                }

                // return asset
                resp.add("asset", asset);

                // check if the asset is index(able) and index if necessary.
                String account = null;
                // Indexing is best effort: any failure is logged and swallowed, so the install
                // still succeeds and the asset is returned.
                try {
                    File docuMeta = new File(assetFolder, "document-metadata.xml");
                    if (docuMeta.exists() && assetPath.endsWith("/" + ScoAsset.TYPE_META + "/")) {
                        // The account is the first path segment, e.g. a path beginning "1001/"
                        // gives account "1001".
                        int p = assetPath.indexOf('/');
                        account = assetPath.substring(0, p);
                        // Only check for corrupt asset if feature is enabled.
                        boolean isAssetCorrupt = false;
                        // The corrupt-asset lookup runs only when tracking is enabled; otherwise
                        // every metadata asset is treated as not corrupt.
                        if (ConfigProperty.trackCorruptAssetIndex) {
                            isAssetCorrupt = ClusterDAL.isAssetCorrupt(ctx, asset.getId(Asset.ID));
                        }
                        // Indexing also needs checkIndex to approve the account's index layout.
                        if (!isAssetCorrupt && checkIndex(account))
                            IndexManager.indexAsset(account, asset.getString(Asset.ID), docuMeta.getPath());
                    }
                } catch (Throwable e) {
                    // An IllegalStateException from indexing marks the asset as having a corrupt
                    // index for this account when tracking is on; other errors are only logged.
                    if (e instanceof IllegalStateException) {
                        logger.info(e.getMessage());
                        if (ConfigProperty.trackCorruptAssetIndex) {
                            // Don't create corrupt asset object if this is disabled.
                            CorruptIndexHost corruptAsset = new CorruptIndexHost(asset.getId(Asset.ID));
                            corruptAsset.set(CorruptIndexHost.ACCOUNT_ID, account);
                            ctx.update(corruptAsset);
                        }
                    } else if (e instanceof IOException) {
                        logger.info(e.getMessage());
                    } else {
                        logger.info("Exception thrown", e);
                    }
                    logger.info("BuildInput Asset " + asset.getString(Asset.ID) + " is not indexable.");
                }
                logger.info("asset-install succeeded");
            }
        }

        /**
         * Delete this host's asset-host entry for the given asset.
         */
        private void cleanUpAssetHostEntry(Context ctx, Row asset) throws StatusException.Invalid {
            //delete the aHost entry for this host
            try {
                // Removal failures are logged and swallowed so that the caller's NoData failure is
                // still what gets reported.
                AssetHost aHost = new AssetHost(asset.getId(Asset.ID));
                aHost.set(AssetHost.HOST_ID, ConfigProperty.hostId);
                ctx.delete(aHost);
            } catch (Exception e) {
                logger.warn("ClusterManager: cannot delete asset-host " + asset.getString(Asset.ID), e);
            }
        }

        /**
         * Returns true when the account has an index5 folder on disk or in backup; otherwise true
         * only when it has no older "index" folder in either place. For example, an account with
         * only "1001/index" on disk gets false, so its metadata is not indexed into the new layout
         * until migration creates index5.
         */
        private boolean checkIndex(String account) throws Exception {
            File root = new File(ConfigProperty.contentPath, account + "/index5");
            File backup = BackupManager.retrieveFile(root);
            if (root.exists() || (backup != null && backup.exists())) return true;

            root = new File(ConfigProperty.contentPath, account + "/index");
            backup = BackupManager.retrieveFile(root);
            return !root.exists() && (backup == null || !backup.exists());
        }
    }

    /**
     * Replaces an asset's backup with a fresh copy of its folder and then invalidates the asset on
     * the other hosts.
     */
    private static class AssetRedeploy extends ActionHandler {

        public String getName() {
            return "asset-redeploy";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "CLUSTER";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
                throws Exception {
            Id assetId = req.getId(Asset.ID);
            // delete backup
            Asset asset = new Asset(ctx.fetch(new Asset(assetId)));
            File assetFile = new File(ConfigProperty.contentPath, asset.getString(Asset.PHYSICAL_PATH));
            // The old backup is removed first so that saveFolder writes a fresh copy of the
            // current folder.
            BackupManager.deleteBackup(assetFile, true);

            // force-backup defaults to false and archive defaults to true when the request leaves
            // them out.
            BackupManager.saveFolder(asset.getString(Asset.PHYSICAL_PATH),
                    req.contains("force-backup") ? req.getBoolean("force-backup") : false,
                    req.contains("archive") ? req.getBoolean("archive") : true);

            // invalidate asset cache
            ctx.dispatch("asset-invalidate", req, resp);
            // Runs any actions queued during this request before the handler returns.
            ctx.runQueuedActions();
        }
    }

    /**
     * Invalidates cached copies of an asset on every other host the database returns, in parallel
     * tasks, and marks the asset ready only when every host confirms.
     */
    private static class AssetInvalidate extends ActionHandler {

        public String getName() {
            return "asset-invalidate";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "CLUSTER";
        }

        /**
         * Shared by all invalidations and shut down in ClusterManager.shutdown. Because the queue
         * is unbounded, the pool does not grow past its single core thread, so submitted tasks run
         * one after another.
         */
        protected static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(1, 10, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

        /**
         * Calls asset-cache-invalidate on one host and reports success as the task result; the
         * latch must be set before submission because call counts it down in its finally block.
         */
        static class CacheInvaidateTask<T> implements Callable<Boolean> {
            private Row host;
            private ActionRequest req;
            private CountDownLatch doneSignal;

            public CacheInvaidateTask(Row host, ActionRequest req) {
                this.host = host;
                this.req = req;
            }

            public void setLatch(CountDownLatch doneSignal) {
                this.doneSignal = doneSignal;
            }

            /**
             * Returns true only for an active host that answers OK; an inactive host, a non-OK
             * answer or an exception all give false.
             */
            public Boolean call() throws Exception {
                try {
                    if (Host.STATUS_ACTIVE.equals(host.getString(Host.STATUS))) {
                        ActionResponse aResp = ClusterHandler.callAction(null,
                                host.getString(Host.NAME),
                                host.getString(Host.TICKET),
                                "asset-cache-invalidate", req);
                        if (ActionResponse.OK == aResp.getStatus()) {
                            return new Boolean(true);
                        } else {
                            logger.info("asset-invalidate failed for asset " + req.getString(AssetHost.ID) + " and host " + host.getString(AssetHost.HOST_ID));
                        }
                    }
                } catch (Exception e) {
                    logger.error("Error in calling [asset-cache-invalidate]", e);
                } finally {
                    // The countdown happens on every path, including exceptions, so the waiting
                    // execute thread is always released.
                    doneSignal.countDown();
                }
                // Reached for every outcome except an OK answer from an active host, so such a
                // host also makes execute throw.
                return new Boolean(false);
            }
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
                throws Exception {

            // ClusterDAL.invalidateAsset returns the hosts to notify; with no rows nothing is sent
            // and the asset is not marked ready here.
            Id assetId = req.getId(AssetHost.ID);
            Rows hosts = ClusterDAL.invalidateAsset(ctx, assetId);
            if (hosts.rowCount() > 0) {
                ActionRequest aReq = new ActionRequest(req, ctx);
                LinkedList<CacheInvaidateTask<Boolean>> cacheInvalidateThreadList = new LinkedList<CacheInvaidateTask<Boolean>>();
                List<Future<Boolean>> futureResult = new ArrayList<Future<Boolean>>();

                for (Iterator<Row> iter = hosts.iterator(); iter.hasNext(); ) {
                    Row host = iter.next();
                    String hostName = host.getString(Host.NAME);

                    // skip this host
                    if (hostName.equalsIgnoreCase(ConfigProperty.hostName)) continue;
                    // All tasks share one copy of the request.
                    cacheInvalidateThreadList.add(new CacheInvaidateTask<Boolean>(host, aReq));
                }
                // The latch is sized after this host is skipped, so if this host was the only row
                // the count is zero, await returns at once and the asset is marked ready.
                CountDownLatch doneSignal = new CountDownLatch(cacheInvalidateThreadList.size());
                for (CacheInvaidateTask<Boolean> cacheInvaidateThread : cacheInvalidateThreadList) {
                    cacheInvaidateThread.setLatch(doneSignal);
                    futureResult.add(threadPool.submit(cacheInvaidateThread));
                }

                logger.info("Waiting for asset-cache-invalidate to complete for asset id:" + assetId.getDatabaseId());
                // Blocks until every task has counted down, with no timeout.
                doneSignal.await();
                logger.info("asset-cache-invalidate completed for asset id:" + assetId.getDatabaseId());
                // Any single false result throws, so markAssetReady runs only when every other
                // host confirmed.
                for (Future<Boolean> future : futureResult) {
                    if (!(future.get())) {
                        throw new Exception("Cache invalidation failed for asset:" + assetId.getDatabaseId());
                    }
                }
                // Reached only after all hosts confirmed the invalidation.
                ClusterDAL.markAssetReady(ctx, assetId);
            }
        }
    }

    private static class AssetCacheInvalidate extends ActionHandler {

        public String getName() {
            return "asset-cache-invalidate";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "CLUSTER";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
                throws Exception {
            Id assetId = req.getId(Asset.ID);
            // The cache entry is keyed by the asset's database id as a decimal string.
            m_assets.remove(String.valueOf(assetId.getDatabaseId()));
        }
    }

    /**
     * Backs up an asset, installs it on this host, and for a full deploy pushes the install to the
     * other ready hosts.
     */
    private static class AssetDeploy extends ActionHandler {

        public String getName() {
            return "asset-deploy";
        }

        public int getUpdate() {
            return 2;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "CLUSTER";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
                throws Exception {
            Id assetId = req.getId(Asset.ID);
            Asset asset = new Asset(ctx.fetch(new Asset(req.getId(Asset.ID))));
            new AssetHost(assetId);

            // The install request is built from the fetched asset row, so it carries the asset's
            // id and physical path.
            ActionRequest installReq = new ActionRequest(asset, ctx);
            installReq.set("asset-deploy", true);
            // Naming this host as server makes the local asset-install skip the copy and only
            // write the AssetHost row, while remote hosts copy the folder from this host.
            installReq.set("server", ConfigProperty.hostName);
            installReq.set("server-ticket", ConfigProperty.hostTicket);

            // backup asset
            BackupManager.saveFolder(asset.getString(Asset.PHYSICAL_PATH),
                    req.contains("force-backup") ? req.getBoolean("force-backup") : false,
                    req.contains("archive") ? req.getBoolean("archive") : true);

            // install on this host
            ctx.dispatch("asset-install", installReq, new ActionResponse());

            // install on other hosts only if full deploy is enabled.
            if (!(ConfigProperty.fullDeploy || (req.contains("full-deploy") && req.getBoolean("full-deploy")))) {
                // Without the fullDeploy config or a full-deploy request flag, deployment stops
                // after the local install.
                return;
            }

            // Host names are compared without regard to case, as elsewhere in this class.
            Rows hosts = ClusterDAL.getInstallHosts(ctx, assetId);
            for (Iterator iter = hosts.iterator(); iter.hasNext(); ) {
                Row host = (Row) iter.next();
                String hostName = host.getString(Host.NAME);

                // skip this host
                if (ConfigProperty.hostName.equalsIgnoreCase(hostName)) continue;

                // Postpone installation if a host is not ready
                if (Host.STATUS_ACTIVE.equals(host.getString(Host.STATUS)) ||
                        (Host.STATUS_MAINTENANCE.equals(host.getString(Host.STATUS))
                                && ctx.getDate().before(host.getDate(Host.DATE_EXPIRED)))) {
                    // A host is called if it is active, or in maintenance with a maintenance
                    // expiry still in the future; any other host is only logged as postponed, and
                    // call failures are logged but not thrown.
                    ActionResponse installResp = ClusterHandler.callAction(ctx,
                            hostName,
                            host.getString(Host.TICKET),
                            "asset-install",
                            installReq);
                    if (ActionResponse.OK != installResp.getStatus()) {
                        logger.info("asset-install failed for asset " + installReq.getString("asset-id") + " and host " + hostName);
                    }
                } else {
                    logger.info("asset-install postponed for asset " + installReq.getString("asset-id") + " and host " + hostName + ",status " + host.getString(Host.STATUS));
                }
            }
        }
    }

    /**
     * Reindexes every metadata asset of one account, after migrating an older index to the index5
     * layout when needed.
     */
    private static class MetadataDeploy extends ActionHandler {

        public String getName() {
            return "metadata-deploy";
        }

        public int getUpdate() {
            return 2;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "CLUSTER";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
                throws Exception {
            Id account = req.getId(Account.ID);
            // The permission check runs before any index migration.
            ctx.checkPermissions(8L, account);
            // Runs before the asset query, so indexing below always writes into an index5 layout.
            migrateIndex(account);

            //fetch assets to be refreshed
            Rows metadataAssets = null;
            Iterator iter = null;
            // If the query fails with an operation size error, it is run again and its row limit
            // raised to 100 times the configured maximum before iteration.
            try {
                metadataAssets = ClusterDAL.getAssets(ctx, account, ScoAsset.TYPE_META);
                iter = metadataAssets.iterator();
            } catch (StatusException.OperationSizeError e) {
                logger.info("Metadata-deploy: Indexing failed because of operation size error. Increasing maxRows temporarily");
                metadataAssets = ClusterDAL.getAssets(ctx, account, ScoAsset.TYPE_META);
                metadataAssets.setMaxRows(ConfigProperty.dbMaxRows * 100);
                iter = metadataAssets.iterator();
            }
            while (iter.hasNext()) {
                Row asset = (Row) iter.next();
                try {
                    // The account is passed as its database id string and the metadata file path
                    // is built by plain string concatenation of content path, physical path and
                    // file name.
                    IndexManager.indexAsset(Long.toString(account.getDatabaseId()), asset.getString(Asset.ID),
                            ConfigProperty.contentPath + asset.getString(Asset.PHYSICAL_PATH) + "document-metadata.xml");
                } catch (Exception e) {
                    // Same handling as in asset-install: an IllegalStateException records a
                    // corrupt index when tracking is on, other errors are logged, and the loop
                    // moves on to the next asset.
                    if (e instanceof IllegalStateException) {
                        logger.info(e.getMessage());
                        if (ConfigProperty.trackCorruptAssetIndex) {
                            // Don't create corrupt asset object if this is disabled.
                            CorruptIndexHost corruptAsset = new CorruptIndexHost(asset.getId(Asset.ID));
                            corruptAsset.set(CorruptIndexHost.ACCOUNT_ID, account);
                            ctx.update(corruptAsset);
                        }
                    } else if (e instanceof IOException) {
                        logger.info(e.getMessage());
                    } else {
                        logger.info("Exception thrown", e);
                    }
                    logger.info("MetadataDeploy Asset " + asset.getString(Asset.ID) + " is not indexable.");
                }
            }
        }

        /**
         * Returns false and does nothing when index5 already exists on disk or in backup;
         * otherwise migrates the older index into the account folder and returns true.
         */
        private static boolean migrateIndex(Id account) throws Exception {
            File root = new File(ConfigProperty.contentPath, account.getDatabaseId() + "/index5");
            File backup = BackupManager.retrieveFile(root);
            if (root.exists() || (backup != null && backup.exists())) return false;

            File oldIndex = new File(ConfigProperty.contentPath, account.getDatabaseId() + "/index");
            backup = BackupManager.retrieveFile(oldIndex);
            // A backup copy of the old index, when retrieveFile returns one, is used as the
            // migration source instead of the local folder.
            if (backup != null) oldIndex = backup;

            BreezeIndexDumper.migrateIndex(oldIndex, new File(ConfigProperty.contentPath, Long.toString(account.getDatabaseId())));
            return true;
        }
    }

    /**
     * Removes an asset from the cluster: the database returns the hosts that hold it, each active
     * one is asked to delete its copy, and the asset's backup is removed.
     */
    private static class AssetUndeploy extends ActionHandler {

        public String getName() {
            return "asset-undeploy";
        }

        public int getUpdate() {
            return 2;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "CLUSTER";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
                throws Exception {

            // The zone id is optional and passed as null when the request leaves it out.
            Id assetId = req.getId(AssetHost.ID);
            Id zoneId = req.contains(Account.ZONE_ID) ? req.getId(Account.ZONE_ID) : null;
            // ClusterDAL.deleteAsset returns the hosts to notify; with no rows no remote call is
            // made, but the backup is still deleted below.
            Rows hosts = ClusterDAL.deleteAsset(ctx, assetId, zoneId);
            if (hosts.rowCount() > 0) {
                ActionRequest aReq = new ActionRequest(new HashMap(), ctx);
                aReq.set("asset-id", assetId);
                // The undeploy flag makes each receiving asset-delete also remove the asset from
                // the search index.
                aReq.set("undeploy", true);

                for (Iterator<Row> iter = hosts.iterator(); iter.hasNext(); ) {
                    Row host = (Row) iter.next();
                    // Only active hosts are called, and a failed call is logged without stopping
                    // the others.
                    if (Host.STATUS_ACTIVE.equals(host.getString(Host.STATUS))) {
                        ActionResponse aResp = ClusterHandler.callAction(ctx,
                                host.getString(Host.NAME),
                                host.getString(Host.TICKET),
                                "asset-delete", aReq);
                        if (ActionResponse.OK != aResp.getStatus()) {
                            logger.info("asset-delete failed for asset " + req.getString(AssetHost.ID) + " and host " + host.getString(AssetHost.HOST_ID));
                        }
                    }
                }
            }

            // delete backup
            Asset asset = new Asset(ctx.fetch(new Asset(req.getId("asset-id"))));
            // The asset row is fetched again after the host updates so its physical path can
            // locate the backup.
            File assetFile = new File(ConfigProperty.contentPath, asset.getString(Asset.PHYSICAL_PATH));
            BackupManager.deleteBackup(assetFile, true);
        }
    }

    /**
     * Deletes this host's copy of an asset and, once the folder is confirmed gone, its AssetHost
     * row and cache entry.
     */
    private static class AssetDelete extends ActionHandler {

        public String getName() {
            return "asset-delete";
        }

        public int getUpdate() {
            return 2;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "CLUSTER";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
                throws Exception {
            // Resolves the asset through the shared cache with a fresh expiry, so the row can be
            // the same object other handlers lock.
            Row asset = getAsset(ctx, req, ctx.getDate().getTime() + ConfigProperty.asset_lifespan);
            // A byte count of zero in the cached row is replaced by the value stored in the
            // database before the asset is ended.
            if (asset.contains(Asset.BYTE_COUNT) && asset.getLong(Asset.BYTE_COUNT) == 0) {
                Row assetInfo = ctx.fetch(Asset.class, Long.valueOf(asset.getId(Asset.ID).getDatabaseId()));
                asset.set(Asset.BYTE_COUNT, assetInfo.getLong(Asset.BYTE_COUNT));
            }

            // An asset with an end-date field that is still null is ended first; a NoData failure
            // there is logged and deletion goes ahead.
            if (asset.contains(Asset.DATE_END) && asset.isNull(Asset.DATE_END)) {
                try {
                    RoomAssetManager.endAsset(ctx, asset);
                } catch (StatusException.NoData exNoData) {
                    logger.info("Asset cannot be ended, ID=" + asset.getId(Asset.ID).getDatabaseId());
                }
            }

            String assetPath = asset.getString(Asset.PHYSICAL_PATH);
            // Same traversal check as asset-install, done before any path is built from the row.
            if (!ESAPI.validator().isValidInput("URLContext", assetPath, "FileNameNoTraversal", 255, false)) {
                logger.warn("asset-delete called with invalid path=" + assetPath);
                throw new StatusException.Invalid.IllegalValue(Asset.PHYSICAL_PATH, 0);
            }
            // Locked on the asset row so a concurrent install of the same asset cannot run while
            // its folder is removed.
            synchronized (asset) {
                // delete content
                File assetDir = new File(ConfigProperty.contentPath, assetPath);
                if (assetDir.exists()) {
                    // Only an undeploy removes the asset from the search index, and only when it
                    // has a metadata file.
                    if (req.contains("undeploy") && req.getBoolean("undeploy")) {
                        File docuMeta = new File(assetDir, "document-metadata.xml");
                        if (docuMeta.exists()) {
                            IndexManager.deindexAsset(DataManager.getAssetAccount(ctx, new Asset(asset)),
                                    asset.getString(Asset.ID));
                        }
                    }
                    // May remove the parent version folder as well when the asset is its only
                    // entry.
                    deleteAssetFolder(assetDir);
                    logger.info("deleteAssetFolder called on " + assetPath);
                } else {
                    if (logger.isDebugEnabled())
                        logger.debug(assetPath + " doesn't exist");
                }

                // check if asset is gone and delete it
                if (assetDir.exists()) {
                    // If the folder survived deletion, the AssetHost row and cache entry are kept
                    // so the host's record still matches its disk.
                    logger.info(assetPath + " still exists");
                } else {
                    logger.info(assetPath + " confirmed deleted");
                    AssetHost aHost = new AssetHost(asset.getId(Asset.ID));
                    aHost.set(AssetHost.HOST_ID, ConfigProperty.hostId);
                    ctx.delete(aHost);
                    m_assets.remove(asset.getString(Asset.ID));
                }
            }
        }
    }

    /**
     * Reconciles the content folder with this host's database rows: installs or removes assets at
     * startup, and in both startup and sweep runs deletes old folders that no row claims.
     */
    private static class AssetVerify extends ActionHandler {

        public String getName() {
            return "asset-verify";
        }

        public int getUpdate() {
            return 2;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "CLUSTER";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
                throws Exception {

            // open content folder
            File contentFolder = new File(ConfigProperty.contentPath);
            final Set<String> contentSet = new HashSet<>();
            // When set, the other-assets pass below installs nothing and only crosses their paths
            // off the orphan list.
            boolean skipMetadata = req.contains("skip-metadata") && req.getBoolean("skip-metadata");
            // Distinguishes the scheduled orphan sweep from the startup run; a sweep does not act
            // on this host's own rows.
            boolean isOrphanSweep = (req.contains("orphan-sweep") && req.getBoolean("orphan-sweep"));
            long startTime = System.currentTimeMillis();
            logger.info("asset verifier START" + (skipMetadata ? " (skipping Metadata assets)" : "")
                    + (isOrphanSweep ? " (scheduled orphan asset sweep)" : "(startup)"));
            DBRows assets = null;
            try {
                // Only the asset-verifier and orphan-asset-sweeper callers may run this; any other
                // caller is denied before the scan.
                if (!(ctx.getCallerName().equals("asset-verifier") || ctx.getCallerName().equals("orphan-asset-sweeper"))) {
                    logger.error("asset-verify initiated from unauthorized caller");
                    throw new StatusException.NoAccess.Denied();
                }

                // traverse cache folder and extract assets (account/version/asset-id)
                scanAccounts(contentFolder, contentSet);

                // deploy assets that are missing from the cache but present in the host table
                assets = (DBRows) ClusterDAL.getHostAssets(ctx);
                long now = ctx.getDate().getTime();
                // Every path this host's rows name is removed from contentSet, so after both
                // passes only folders no row claims remain as orphans.
                for (Row asset; (asset = assets.next()) != null; ) {
                    String status = asset.getString("status");
                    String path = asset.getString(Asset.PHYSICAL_PATH);
                    // Removal happens for every row, even in a sweep run, so claimed folders are
                    // never treated as orphans.
                    boolean gotIt = contentSet.remove(path);
                    // In startup runs the status and disk state decide what happens to the row, as
                    // handled below.
                    if (!isOrphanSweep) {
                        if (AssetHost.STATUS_READY.equals(status)) {
                            if (gotIt) {
                                // A ready asset found on disk is put into the cache without any
                                // install.
                                m_assets.add(asset, now, true);

                            } else if (ConfigProperty.fullDeploy) {
                                // A ready asset missing from disk is fetched back only under full
                                // deploy; asset-info makes asset-install take the row from this
                                // request.
                                ActionRequest aReq = new ActionRequest(asset, ctx);
                                ActionResponse aResp = new ActionResponse();
                                aReq.set("asset-info", true);
                                ctx.dispatch("asset-install", aReq, aResp, false);
                                if (ActionResponse.OK != aResp.getStatus()) {
                                    logger.info("cannot install asset " + asset.getString(Asset.ID));
                                }

                            } else {
                                // Without full deploy, a ready asset missing from disk loses its
                                // AssetHost row for this host, and a failure is only logged.
                                try {
                                    AssetHost aHost = new AssetHost(asset.getId(Asset.ID));
                                    aHost.set(AssetHost.HOST_ID, ConfigProperty.hostId);
                                    ctx.delete(aHost);
                                } catch (Exception e) {
                                    logger.info("cannot delete asset-host " + asset.getString(Asset.ID), e);
                                }
                            }
                        } else if (AssetHost.STATUS_DELETED.equals(status)) {
                            // A row marked deleted is handed to asset-delete so that its folder,
                            // row and cache entry are removed.
                            ActionRequest aReq = new ActionRequest(asset, ctx);
                            ActionResponse aResp = new ActionResponse();
                            ctx.dispatch("asset-delete", aReq, aResp, false);
                            if (ActionResponse.OK != aResp.getStatus()) {
                                logger.info("cannot delete asset " + asset.getString(Asset.ID));
                            }

                        } else if (AssetHost.STATUS_PENDING.equals(status)) {
                            // A pending row is dropped at startup, and a failure is only logged.
                            try {
                                AssetHost aHost = new AssetHost(asset.getId(Asset.ID));
                                aHost.set(AssetHost.HOST_ID, ConfigProperty.hostId);
                                ctx.delete(aHost);
                            } catch (Exception e) {
                                logger.info("cannot delete asset-host " + asset.getString(Asset.ID), e);
                            }
                        }
                    }
                }

                // The first result set is released before the variable is reused for the second
                // query.
                assets.cleanup();

                // deploy the rest of the assets
                assets = (DBRows) ClusterDAL.getOtherAssets(ctx, (!ConfigProperty.fullDeploy));
                // The flag passed to getOtherAssets is the inverse of fullDeploy.
                for (Row asset; (asset = assets.next()) != null; ) {
                    // Unless skipMetadata is set, each of these assets is installed here whatever
                    // its state, and its path is crossed off only if the install returns OK.
                    if (!(skipMetadata)) {
                        //This installs assets here - regardless of state.
                        ActionRequest aReq = new ActionRequest(asset, ctx);
                        ActionResponse aResp = new ActionResponse();
                        // cached=true lets asset-install return early when the folder already
                        // exists on disk.
                        aReq.set("cached", true);
                        ctx.dispatch("asset-install", aReq, aResp, false);
                        if (ActionResponse.OK != aResp.getStatus()) {
                            logger.info("cannot install asset " + asset.getString(Asset.ID));
                        } else {
                            contentSet.remove(asset.getString("physical-path"));
                        }
                    } else {
                        contentSet.remove(asset.getString("physical-path"));
                    }

                }
                long orphanStart = System.currentTimeMillis();
                long orphans_size = 0;
                long undeleteorphans_size = 0;
                // remove orphaned (old) assets
                if (!(contentSet.isEmpty())) {
                    // Ensures the orphans folder exists under the content root.
                    File orphanFolder = new File(contentFolder, ORPHAN_FOLDER);
                    orphanFolder.mkdir(); //ensure ORPHAN_FOLDER path exists...
                    logger.info("orphan assets:");
                    Iterator<String> i = contentSet.iterator();
                    while (i.hasNext()) {
                        String path = i.next();
                        // orphaned asset handling
                        File folderAsset = new File(contentFolder, path);
                        long[] sizes = new long[0];
                        long lastModified = 0;
                        lastModified = folderAsset.lastModified();
                        // Only folders untouched for longer than asset_lifespan are considered;
                        // newer ones are left alone and not counted.
                        if (System.currentTimeMillis() - lastModified > ConfigProperty.asset_lifespan) {
                            try {
                                // sizes[0] is the byte total and sizes[1] the file count; a
                                // failure here skips the folder entirely.
                                sizes = ShellUtil.diskUsage(folderAsset, null);
                            } catch (Exception e) {
                                logger.info("  " + path + ": error checking disk usage - ignoring...");
                                continue;
                            }
                            // A folder with no files is always removed, regardless of the deploy
                            // and sweeper settings.
                            if (sizes[1] == 0L) {
                                deleteAssetFolder(folderAsset);
                                logger.info("  " + path + " empty: deleted!");
                            } else {
                                logger.info("  " + path + " (" + TextUtil.formatBytes(sizes[0]) + ", " + sizes[1] + " files) last modified time: " + new Date(lastModified).toString());

                                //delete the orphaned asset
                                boolean isDelete = !ConfigProperty.orphanAssetSweeperFlag || isOrphanSweep;
                                // Non-empty orphans are deleted only without full deploy, and only
                                // when the sweeper flag is off or this is the sweep run; e.g. with
                                // the flag on, a startup run deletes nothing and adds each
                                // folder's bytes to the undeleted total.
                                if (!ConfigProperty.fullDeploy && isDelete) {
                                    try {
                                        long delstart = System.currentTimeMillis();
                                        ShellUtil.delete(folderAsset);
                                        logger.info("Time taken to delete  " + path + "  " + (System.currentTimeMillis() - delstart));
                                    } catch (Exception e) {
                                        // A failed delete counts the folder as undeleted, so its
                                        // bytes are still reported as locked.
                                        undeleteorphans_size += sizes[0];
                                        logger.error("event=ShellUtil.delete, path=" + path + ", failed, msg=" + e.getMessage());
                                    }
                                } else {
                                    undeleteorphans_size = undeleteorphans_size + sizes[0];
                                }
                                orphans_size = orphans_size + sizes[0];
                            }
                        }
                    }
                    logger.info("Total orphans size is " + TextUtil.formatBytes(orphans_size));
                    // The cache is told how many bytes are held by orphans still on disk.
                    m_assets.setLocked(undeleteorphans_size);  //locked bytes = size of all undeleted orphans
                }

                logger.info("Total Time taken to verify and delete " + TextUtil.formatBytes(orphans_size - undeleteorphans_size) + " orphaned assets was " + (System.currentTimeMillis() - orphanStart) + " msecs");

            } finally {
                // Releases whichever result set is current if the run ends early; after a normal
                // run this repeats cleanup of the second set.
                if (assets != null) assets.cleanup();

                long endTime = (System.currentTimeMillis() - startTime) / 1000;
                logger.info("asset verifier END (" + endTime + " seconds)");
            }
        }

        /**
         * Fills contentSet with "account/version/asset/" paths found under the content root; every
         * filter returns false because the listings are used only for their side effect.
         */
        void scanAccounts(File contentFolder, final Set<String> contentSet) {
            contentFolder.listFiles(new FileFilter() {
                public boolean accept(final File account) {
                    // Only directories whose names start with a digit are treated as accounts, and
                    // the same rule applies to version folders below.
                    char first = account.getName().charAt(0);
                    if (first >= '0' && first <= '9' &&
                            account.isDirectory()) {
                        final String accountName = account.getName() + "/";
                        account.listFiles(new FileFilter() {
                            public boolean accept(File version) {
                                char first = version.getName().charAt(0);
                                if (first >= '0' && first <= '9' &&
                                        version.isDirectory()) {
                                    final String versionName = version.getName() + "/";
                                    version.listFiles(new FileFilter() {
                                        public boolean accept(File asset) {
                                            if (asset.isDirectory()) {
                                                String assetName = asset.getName();
                                                // A valid asset folder such as f in account 12,
                                                // version 3 adds "12/3/f/"; any other folder adds
                                                // just "12/3/", so the whole version folder becomes
                                                // a candidate.
                                                if (DataManager.isValidAssetFolder(assetName)) {
                                                    contentSet.add(accountName + versionName + assetName + "/");
                                                } else {
                                                    contentSet.add(accountName + versionName);
                                                }
                                            }
                                            return false;
                                        }
                                    });
                                }
                                return false;
                            }
                        });
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Returns a dump of the shared asset cache.
     */
    private static class AssetDebug extends ActionHandler {

        public String getName() {
            return "asset-debug";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "CLUSTER";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
                throws Exception {
            Row result = m_assets.dump();
            resp.add("assets", result);
        }
    }

    /**
     * Stops the shared invalidation pool, waiting up to the configured thread shutdown timeout,
     * and logs whether it has terminated.
     */
    @Override
    protected void shutdown(Context ctx) throws Exception {

        int threadShutdownTimeOut = ConfigProperty.threadShutdownTimeout;
        logger.info("ClusterManager: shutting down AssetInvalidate.threadPool");
        shutdownExecutorPool(AssetInvalidate.threadPool, threadShutdownTimeOut);
        logger.info("AssetInvalidate.threadPool: shutdown = " + AssetInvalidate.threadPool.isShutdown() +
                ", terminated = " + AssetInvalidate.threadPool.isTerminated());
    }

    /**
     * Upgrades the viewer content of an asset folder in place when the content patcher says it
     * needs it.
     */
    private static class AssetConvert extends ActionHandler {

        public String getName() {
            return "asset-convert";
        }

        public int getUpdate() {
            return 2;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "CLUSTER";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
                throws Exception {
            // Resolves the asset through the cache with a fresh expiry, as asset-install does.
            long expires = ctx.getDate().getTime() + ConfigProperty.asset_lifespan;
            Row asset = getAsset(ctx, req, expires);
            String assetPath = asset.getString(Asset.PHYSICAL_PATH);
            if (!ESAPI.validator().isValidInput("URLContext", assetPath, "FileNameNoTraversal", 255, false)) {
                logger.warn("asset-convert called with invalid path=" + assetPath);
                throw new StatusException.Invalid.IllegalValue(Asset.PHYSICAL_PATH, 0);
            }
            File assetFolder = new File(ConfigProperty.contentPath, assetPath);
            // The patcher is bound to the resolved asset folder and works only on that folder.
            ContentPatcher cp = new ContentPatcher(assetFolder);
            boolean isSuccessful = false;
            synchronized (asset) {
                // Nothing needs upgrading, so the handler returns with the response status
                // unchanged.
                if (!cp.requiresUpgrade()) return;
                try {
                    // Runs under the asset row's lock so no install or delete of the same asset
                    // can run during the upgrade.
                    isSuccessful = cp.upgradeViewer();
                } catch (Exception e) {
                    logger.error("asset-convert: Error upgrading content asset-id=" + req.getId(Asset.ID).getDatabaseId() +
                            " error: " + e.getMessage());
                    // An exception is turned into an InternalError status on the response instead
                    // of being thrown to the caller.
                    resp.setStatus(new StatusException.InternalError(e));
                    return;
                }
            }
            // A false result from upgradeViewer also sets an InternalError status, so callers must
            // check the status rather than rely on an exception.
            if (isSuccessful)
                logger.info("asset-convert succeeded for asset-id=" + req.getId(Asset.ID).getDatabaseId());
            else {
                resp.setStatus(new StatusException.InternalError(new Exception("upgradeViewer failed")));
                logger.info("asset-convert failed for asset-id=" + req.getId(Asset.ID).getDatabaseId());
            }
        }
    }

}
