/*
 * Manages the lifecycle of content asset folders on this cluster host. Named action handlers copy
 * an asset folder from a peer or from backup, deploy and undeploy it across hosts, clear peer
 * caches, delete local copies, reconcile disk with the database and upgrade content viewers. All
 * of them share the static m_assets cache, and its anonymous subclass supplies the disk-side
 * deletion callbacks for assets and for temp, live meeting and recording backup folders. Handlers
 * reach each other by action name, through ctx.dispatch locally or ClusterHandler.callAction
 * remotely. For example, asset-deploy leads to asset-install here and on peers, and asset-undeploy
 * sends asset-delete to every active host. Install, delete and convert hold the lock of the asset
 * Row from getAsset while they work on its folder.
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
import com.lanvadex.airspeed.content.BackupManagerFactory;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.rtmp.RTMPHandler;
import com.lanvadex.airspeed.search.IndexManager;
import com.lanvadex.airspeed.search.migration.BreezeIndexDumper;
import com.lanvadex.airspeed.servlet.ClusterHandler;
import com.lanvadex.airspeed.servlet.MirrorHandler;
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

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.owasp.esapi.ESAPI;

/**
 * As an ActionDispatcher it overrides shutdown to stop the invalidation pool. The handlers are
 * private nested classes, each constructed in the static block at the bottom.
 */
public class ClusterManager extends ActionDispatcher {
	private static final Logger logger = LogManager.getLogger(ClusterManager.class);
	/**
	 * Name of the subfolder that asset-verify creates under the content root. Asset ids that begin
	 * with this name and a slash are removed straight from disk rather than through asset-delete.
	 */
	private static final String ORPHAN_FOLDER = "orphans"; 
	/**
	 * Process-wide asset cache shared by every handler in this class. The anonymous subclass
	 * implements the deletion callbacks that AssetCache declares.
	 */
	private static final AssetCache m_assets = new AssetCache() {

		@Override
		void deleteAsset(Context ctx, Row asset) throws Exception {
			String assetId = asset.getString("asset-id");
			logger.info("purging asset " + assetId);
			// An id beginning "orphans/" is deleted as a folder under the content path. Any other
			// id goes through asset-delete, so that its asset-host row and cache entry are cleared
			// once the folder is confirmed gone.
			if (assetId.startsWith(ORPHAN_FOLDER + "/"))
				deleteAssetFolder(new File(ConfigProperty.contentPath, assetId));
			else {
				// A fresh empty map means the dispatched request carries only asset-id and no
				// undeploy flag. As a result asset-delete neither deindexes nor saves to backup
				// first, and the response is discarded.
				ActionRequest req = new ActionRequest(new HashMap(), ctx);
				req.set("asset-id", assetId);
				ctx.dispatch("asset-delete", req, new ActionResponse());
			}
		}
				
		@Override
		void deleteTempFolders(Context ctx) throws Exception {
			
			// The content temp path is swept on every call; the default temp path is swept only
			// when deleteDefaultTempFiles is set.
			deleteTempFolders(ctx, ConfigProperty.contentTempPath); 
					
			if (ConfigProperty.deleteDefaultTempFiles) {
                deleteTempFolders(ctx, ConfigProperty.defaultTempPath);
            }
			
		}
		
		
		// Deletes entries under path that are older than cacheTempAge days, skipping those whose
		// sco id is being mirrored to this host, then sweeps the email template folder. The
		// running batch count from the first pass is passed into the second, so both passes share
		// one maxTempDeleteBatch limit.
		void deleteTempFolders(Context ctx, String path) throws Exception {
						
			// Days are converted to milliseconds with long factors so the product cannot overflow
			// int. For example, 30 days is 2,592,000,000 ms, which is above the int maximum.
			long maxTempAge = ConfigProperty.cacheTempAge * 24L * 3600L * 1000L;
            long maxTempDeleteBatch = ConfigProperty.cacheTempDeleteBatch;
            // Age is measured against the context date, not the system clock, for every entry in
            // this sweep.
            long now = ctx.getDate().getTime();
            int nIndex = 0;

            logger.debug("About to delete " + maxTempDeleteBatch
                    + " folders under " + path + " older than " + ConfigProperty.cacheTempAge + " days");
            
			File tempFolder = new File(path);
			// The email template folder is left out here because it is swept separately below. If
			// path is not a readable directory, listFiles returns null and this first pass is
			// skipped.
			File[] tempFiles = tempFolder.listFiles((file) -> 
						!file.getPath().equals(ConfigProperty.tempEmailTemplatePath));
        	
			if (tempFiles != null) {
				List<String> nonActiveTempFiles = new ArrayList<>();
				for (File tempFile : tempFiles) {
					// The sco id is the part of the entry path after the content temp root and
					// separator. For example, root /tmp/c and entry /tmp/c/12345 give "12345".
					String scoId = StringUtils.difference(ConfigProperty.contentTempPath 
							+ File.separator, tempFile.getPath());
					if (!MirrorHandler.isBackupOnHost(scoId)) {
						nonActiveTempFiles.add(tempFile.toString());
					} else {
						logger.debug("Skipping scoId: " + scoId +
										" because it is being actively mirrored to this host"); 
					}
			
				}
								
				// Rebuilds File objects from the kept path strings, so deleteContent only sees
				// entries that are not being mirrored to this host.
				File[] nonActiveFiles = new File[nonActiveTempFiles.size()];
				for (int i = 0; i < nonActiveFiles.length; i++)
					nonActiveFiles[i] = new File(nonActiveTempFiles.get(i));
						
				nIndex = deleteContent(nonActiveFiles, maxTempAge, 
						maxTempDeleteBatch, now, nIndex);
			
			}
			// The email template folder gets the same age limit, and the batch count continues
			// from the first pass. The count returned here is not needed afterwards.
			File emailFolder = new File(ConfigProperty.tempEmailTemplatePath);
			File[] emailFiles = emailFolder.listFiles();
			if (emailFiles != null) {
				deleteContent(emailFiles, maxTempAge, maxTempDeleteBatch, now, nIndex);	
			}
		}
		
		// Walks two levels under the live meeting path, account folders and then sco folders, and
		// deletes sco folders older than cacheLivemeetingAge days. A folder whose RTMP application
		// instance is active on this host is kept. The batch count runs across all accounts.
		@Override
		void deleteLiveMeetingFolders(Context ctx) throws Exception {
			
			File liveMeetingFolder = new File(ConfigProperty.contentLiveMeetingPath);
			
			long maxLiveMeetingAge = ConfigProperty.cacheLivemeetingAge * 24L * 3600L * 1000L;
			long maxLiveMeetingDeleteBatch = ConfigProperty.cacheLivemeetingDeleteBatch;
			long now = ctx.getDate().getTime();
			
            int nIndex = 0;

            logger.debug("About to delete " + maxLiveMeetingDeleteBatch
                    + " live meeting folders older than " + ConfigProperty.cacheLivemeetingAge + " days");
            
			File[] accFiles = liveMeetingFolder.listFiles();
        	
			if (accFiles != null) {
				for (File file : accFiles) {
			    	File[] scoFiles = file.listFiles();
					if (scoFiles != null) {
						List<String> nonActiveScoFiles = new ArrayList<>();
						for (File scoFile : scoFiles) {
							// The instance name is the folder path relative to the live meeting
							// root, with backslashes turned into slashes and a fixed prefix in
							// front. For example, root /lm and folder /lm/7/1234 give "/7/1234",
							// so the name is "meetingas3app/7/1234". Doubled backslashes in the
							// configured root are collapsed first so that the prefix matches.
							String appInst = "meetingas3app" + StringUtils.difference(ConfigProperty.contentLiveMeetingPath.replace("\\\\","\\"), 
											scoFile.getPath()).replace("\\", "/");
							if (!RTMPHandler.isActiveOnHost(appInst)) {
								nonActiveScoFiles.add(scoFile.toString());
							} 
						}
						
						// The array is rebuilt from the kept paths, so active instances never
						// reach deleteContent.
						scoFiles = new File[nonActiveScoFiles.size()];
						for (int i = 0; i < scoFiles.length; i++)
							scoFiles[i] = new File(nonActiveScoFiles.get(i));
						
						nIndex = deleteContent(scoFiles, maxLiveMeetingAge, 
								maxLiveMeetingDeleteBatch, now, nIndex);
					
					}
			    }
			}
		}
		
		// Uses the same two-level walk under the recording backups path, with its own age and
		// batch settings and no activity check.
		@Override
		void deleteRecBackups(Context ctx) throws Exception {
			
			File recBackupsFolder = new File(ConfigProperty.contentRecBackupsPath);
			
			long maxRecBackupsAge = ConfigProperty.cacheRecBackupsAge * 24L * 3600L * 1000L;
			long maxRecBackupsDeleteBatch = ConfigProperty.cacheRecBackupsDeleteBatch;
			long now = ctx.getDate().getTime();
			
            int nIndex = 0;

            logger.debug("About to delete " + maxRecBackupsDeleteBatch
                    + " recording backups folders older than " + ConfigProperty.cacheRecBackupsAge + " days");
            
			// If the backups root is missing or unreadable, listFiles returns null and nothing is
			// deleted.
			File[] accFiles = recBackupsFolder.listFiles();
        	
			if (accFiles != null) {
				for (File file : accFiles) {
			    	File[] scoFiles = file.listFiles();
					if (scoFiles != null) {
						nIndex = deleteContent(scoFiles, maxRecBackupsAge, 
								maxRecBackupsDeleteBatch, now, nIndex);
					}
			    }
			}
		}
		
		// Applies the age and batch limits to one listing and returns the updated running count. A
		// directory is passed to deleteRecursive only while the count is below maxDeleteBatch, and
		// it adds exactly one to the count if anything inside it was removed. A plain file older
		// than maxAge is deleted only if the count before incrementing was below the limit. For
		// example, with maxDeleteBatch 2 and nIndex 1, an old directory holding five stale files
		// raises nIndex to 2, and no later directory is entered.
		private int deleteContent(File[] files, 
				long maxAge, long maxDeleteBatch, long now, int nIndex) throws Exception {
			
			for (File file : files) { 
				if (file.isDirectory()) {
					if (nIndex < maxDeleteBatch)
					   nIndex += (deleteRecursive(file, maxAge, now) != 0 ? 1 : 0);
				} else {
					long assetLastModified = file.lastModified();
					if ((now - assetLastModified) > maxAge) {
						 if ((nIndex++ < maxDeleteBatch))
							 ShellUtil.delete(file);
					}
				}
			}
			
			return nIndex;
			
		}
		
		// Visits children first, then the entry itself, so a directory can be judged after its
		// contents. Each entry, directories included, is deleted only when its own last-modified
		// time is older than maxAge. Returns how many deletions were made, with no batch limit
		// inside one tree.
		private int deleteRecursive(File file, long maxAge, long now) {
			
			int deletedCount = 0;
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null) {
					for (File dirFile : files) { 
						deletedCount += deleteRecursive(dirFile, maxAge, now);
					}
				}
			}
			
			long assetLastModified = file.lastModified();
			if ((now - assetLastModified) > maxAge) {
				ShellUtil.delete(file);
				deletedCount++;
			}
			
			return deletedCount;
			
		}
		
		
	}; 

	/**
	 * Deletes an asset folder, or its parent folder instead when that parent has at most one
	 * entry, so an otherwise empty parent does not remain. For example, deleting 7/3/abc when 7/3
	 * holds only abc removes 7/3 as a whole.
	 */
	private static void deleteAssetFolder(File assetDir) {
		File versionFolder = assetDir.getParentFile();
		if (versionFolder != null && versionFolder.exists() && versionFolder.list().length <= 1)
			assetDir = versionFolder;
		ShellUtil.delete(assetDir);
	}

	/**
	 * Delegates to the shared cache's sweep using the given context.
	 */
	public static void assetSweep(Context ctx) throws Exception {
		m_assets.sweep(ctx);
	}

	/**
	 * When the request sets asset-info, the request itself is the asset row and is added to the
	 * cache without a fetch. Otherwise the cache returns its entry or fetches it by asset id, with
	 * expires passed for both expiry arguments.
	 */
	private static Row getAsset(Context ctx, ActionRequest req, long expires) throws Exception {
		if (req.contains("asset-info") && req.getBoolean("asset-info"))
			return m_assets.add(req, expires, false);
		else
			return m_assets.getOrFetch(ctx, new Asset(req.getId(Asset.ID)), expires, expires);
	}

	public static String getAssetCacheState() {
		return m_assets.getAssetCacheState();
	}
	
	public static void dumpAssetCacheToLog() {
		m_assets.dumpAssetCacheToLog();
	}
	
	public static void sweepOrphanAssets(){
		m_assets.sweepOrphanAssets();
	}
	
	/**
	 * Makes an asset folder present on this host. It returns at once if the cached row is marked
	 * cached and its folder exists. Otherwise it copies the folder from a listed host, from an
	 * explicitly named server, or finally from backup. It then writes an asset-host row and tries
	 * to index metadata assets.
	 */
	private static class AssetInstall extends ActionHandler {

		@Override
		public String getName() {
			return "asset-install";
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
			return "CLUSTER";
		}

		@Override
		public String getActionTraceLogLevel() {
			return "debug";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// The cache expiry is the context time plus asset_lifespan milliseconds.
			long expires = ctx.getDate().getTime() + ConfigProperty.asset_lifespan;
			Row asset = getAsset(ctx, req, expires);
			String assetPath = asset.getString(Asset.PHYSICAL_PATH);
			
			// Before the path is joined to the content root, it must pass ESAPI's
			// FileNameNoTraversal rule, be at most 255 characters and be non-null. A failure ends
			// the action with an IllegalValue status.
			if (!ESAPI.validator().isValidInput("URLContext", assetPath, "FileNameNoTraversal", 255, false)){
				logger.warn("asset-install called with invalid path=" + assetPath);
				throw new StatusException.Invalid.IllegalValue(Asset.PHYSICAL_PATH, 0);
			}
			
			File assetFolder = new File(ConfigProperty.contentPath, assetPath);
			Exception exe = null;
			boolean success = false;
			
			// Work on the folder runs under this Row's monitor, which delete and convert also
			// take, so they cannot run at once for calls that share the same Row.
			synchronized (asset) {
				// A cached row whose folder has gone missing falls through and is installed again
				// rather than answered from the cache.
				if (asset.getBoolean("cached")) { // might be on disk
					if (assetFolder.exists()) {
						logger.info("asset-install " + assetPath + ": cached");
						resp.add("asset", asset);
						return;
					} else
						logger.info("asset-install " + assetPath + ": cached but no folder!!!");
				}
				logger.info("asset-install " + assetPath + "...");
				if (!req.contains("server")) {
					// no server explicitly assigned: try the hosts that already have the asset
					Rows hosts = ClusterDAL.getAvailableAssetHosts(ctx, asset.getId(Asset.ID));
					for (Iterator iter = hosts.iterator(); iter.hasNext();) {
						Row targetHost = (Row) iter.next();
						String hostName = targetHost.getString(Host.NAME);
						// If this host is itself in the list and its folder exists, the cache
						// entry is refreshed with the new expiry. The action then returns without
						// copying and without writing an asset-host row.
						if (ConfigProperty.hostName.equalsIgnoreCase(hostName)) {
							if (assetFolder.exists()) {
								m_assets.get(asset.getString(Asset.ID), expires, true);
								resp.add("asset", asset);
								logger.info("asset-install: hosted");
								return;
							} else
								logger.info("asset-install " + assetPath + " in DB but no folder!!!");
						} else {
							try {
								ClusterHandler.getFolder(ctx, hostName, targetHost.getString(Host.TICKET), assetPath);
								success = true;
								break;
							} catch (Exception e) {
								exe = e;
							}
						}
					}
				} else {
					// When the named server is this host, the folder is taken to be in place.
					// asset-deploy relies on this when it dispatches with server set to
					// ConfigProperty.hostName.
					if (ConfigProperty.hostName.equalsIgnoreCase(req.getString("server")))
						success = true;
					else {
						String serverName = req.getString("server");
						try {
							// A server name that getActiveHostId rejects is fatal: its exception
							// is rethrown before any copy is attempted.
							Scheduler.getActiveHostId(serverName);
						} catch (Exception e) {
							exe = e;
							logger.info("asset-install failed, server name " + serverName + " is not recognized");
							throw exe;
						}
						try {
							ClusterHandler.getFolder(ctx, serverName, req.getString("server-ticket"), assetPath);
							success = true;
						} catch (Exception e) {
							exe = e;
						}
					}
				}

				// Backup is the last source. If it also fails, this host's asset-host row is
				// removed only when no copy attempt raised an error and the context does not ask
				// to keep input mappings; then NoData is thrown.
				if (!success) {
					  if(!BackupManagerFactory.getBackupManager().retrieveFolder(ctx, asset))
					  {
						  	if(null == exe && !ctx.getKeepInputAssetHostMapping()) {
						  		cleanUpAssetHostEntry(ctx, asset);
						  	}
						    exe = new StatusException.NoData();
						    logger.info("asset-install failed"); 
						    throw exe;
					  }
					  else
					  {
						  logger.info("ClusterManager: installed " + assetPath + " (backup).");
						  success = true;
					  }
				}

				// asset was successfully downloaded and installed
				AssetHost assetHost = new AssetHost(req.getId(Asset.ID));
				assetHost.set(AssetHost.STATUS,
						req.contains("status") ? req.getString("status") : AssetHost.STATUS_READY);
				assetHost.set(AssetHost.HOST_ID, ConfigProperty.hostId);
				ctx.update(assetHost);

				// A deploy request also refreshes the cache entry, passing the current time as its
				// expiry argument.
				if (req.contains("asset-deploy") && req.getBoolean("asset-deploy"))
					m_assets.get(
							asset.getString(Asset.ID),
							ctx.getDate().getTime(),
							true);

				resp.add("asset", asset);
				
				//do indexing
				String account = null;
				
				try {
					File docuMeta = new File(assetFolder, "document-metadata.xml");
					// Indexing applies only when the folder holds document-metadata.xml and the
					// path ends with the metadata type segment. The account id is the first path
					// segment, so a path such as 12/5/X/, where X is ScoAsset.TYPE_META, gives
					// account "12".
					if (docuMeta.exists() && assetPath.endsWith("/" + ScoAsset.TYPE_META + "/")) {
						int p = assetPath.indexOf('/');
						account = assetPath.substring(0, p);
						// When tracking is on, an asset already recorded as corrupt is skipped.
						// checkIndex then decides whether this account's index is indexed here.
						boolean isAssetCorrupt = (ConfigProperty.trackCorruptAssetIndex && ClusterDAL.isAssetCorrupt(ctx, asset.getId(Asset.ID)));
						if (!isAssetCorrupt && checkIndex(ctx, account, asset)) {
							IndexManager.indexAsset(account, asset.getString(Asset.ID), docuMeta.getPath());
						}
					}
				} catch (Throwable e) {
					// Indexing failures never fail the install. An IllegalStateException records
					// the asset as corrupt for this account when tracking is enabled, and every
					// failure is logged.
					if (e instanceof IllegalStateException) {
						logger.info(e.getMessage());
						if (ConfigProperty.trackCorruptAssetIndex) {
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
		 * Deletes this host's asset-host row for the asset. Any failure is logged and swallowed,
		 * so the NoData thrown afterwards by the caller is the error reported.
		 */
		private void cleanUpAssetHostEntry(Context ctx, Row asset) throws StatusException.Invalid {
			
			try {
			    AssetHost aHost = new AssetHost(asset.getId(Asset.ID));
			    aHost.set(AssetHost.HOST_ID, ConfigProperty.hostId);
			    ctx.delete(aHost);
			} catch (Exception e) {
			    logger.warn("ClusterManager: cannot delete asset-host " + asset.getString(Asset.ID), e);
			}
			
		}

		/**
		 * Returns true when the account's index5 folder exists locally or comes back from backup.
		 * Returns false when only the older index folder exists or comes back from backup. Returns
		 * true when neither is found.
		 */
		private boolean checkIndex(Context ctx, String account, Row assetRow) throws Exception {
			File root = new File(ConfigProperty.contentPath, account + "/index5");
			if (root.exists()) {
				return true;
			}
			File backup = BackupManagerFactory.getBackupManager().retrieveFile(ctx, root, assetRow);
			if (backup != null && backup.exists()) {
				return true;
			}
			root = new File(ConfigProperty.contentPath, account + "/index");
			if (root.exists()) {
				return false;
			}
			backup = BackupManagerFactory.getBackupManager().retrieveFile(ctx, root, assetRow);
			if (backup != null && backup.exists()) {
				return false;
			}
			return true;

		}
	}
	
	/**
	 * Replaces an asset's backup and then clears peer caches. The old backup is deleted and the
	 * folder saved again, with force-backup defaulting to false and archive to true.
	 * asset-invalidate is then dispatched with the same request and response, and the context's
	 * queued actions are run.
	 */
	private static class AssetRedeploy extends ActionHandler {

		@Override
		public String getName() {
			return "asset-redeploy";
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
			return "CLUSTER";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id assetId = req.getId(Asset.ID);
			Asset asset = new Asset(ctx.fetch(new Asset(assetId)));
			File assetFile = new File(ConfigProperty.contentPath, asset.getString(Asset.PHYSICAL_PATH));
			BackupManagerFactory.getBackupManager().deleteBackup(ctx, assetFile, true);
			BackupManagerFactory.getBackupManager().saveFolder(ctx, asset,
					(req.contains("force-backup") ? req.getBoolean("force-backup") : false),
					(req.contains("archive") ? req.getBoolean("archive") : true));
			ctx.dispatch("asset-invalidate", req, resp);
			ctx.runQueuedActions();
		}
	}	


	/**
	 * Gets from ClusterDAL.invalidateAsset the hosts that hold the asset and asks every other
	 * host, in parallel tasks, to drop it from its cache. markAssetReady is called only when every
	 * task returns true; a false result throws instead. If the DAL returns no hosts, nothing is
	 * sent and markAssetReady is not called.
	 */
	private static class AssetInvalidate extends ActionHandler {

		@Override
		public String getName() {
			return "asset-invalidate";
		}

		@Override
		public int getUpdate() {
			return 0;
		}

		@Override
		public long getAccess() {
			return 5L;
		}

		@Override
		public String getModuleId() {
			return "CLUSTER";
		}
		
		/**
		 * Shared pool with one core thread, at most ten threads and a ten-second keep-alive. With
		 * an unbounded LinkedBlockingQueue, ThreadPoolExecutor does not add threads beyond the
		 * core size, so submitted peer calls run one after another.
		 */
		protected static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(1, 10, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());

		/**
		 * Calls asset-cache-invalidate on one peer and returns true only for an OK reply from an
		 * active host. An inactive host, a non-OK reply or an exception all give false. setLatch
		 * must be called before submission, because the finally block counts the latch down on
		 * every path.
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

			@Override
			public Boolean call() throws Exception {
				try {
					if (Host.STATUS_ACTIVE.equals(host.getString(Host.STATUS))) {
						ActionResponse aResp = ClusterHandler.callAction(null, host.getString(Host.NAME),
								host.getString(Host.TICKET), "asset-cache-invalidate", req);
						if (ActionResponse.OK == aResp.getStatus()) {
							return new Boolean(true);
						} else
							logger.info("asset-invalidate failed for asset " + req.getString(AssetHost.ID) + " and host "
									+ host.getString(AssetHost.HOST_ID));
					}
				} catch (Exception e) {
					logger.error("Error in calling [asset-cache-invalidate]", e);
				} finally {
					doneSignal.countDown();
				}
				return new Boolean(false);
			}
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

			Id assetId = req.getId(AssetHost.ID);
			Rows hosts = ClusterDAL.invalidateAsset(ctx, assetId);

			if (hosts.rowCount() > 0) {
				ActionRequest aReq = new ActionRequest(req, ctx);
				LinkedList<CacheInvaidateTask<Boolean>> cacheInvalidateThreadList = new LinkedList<CacheInvaidateTask<Boolean>>();
				List<Future<Boolean>> futureResult = new ArrayList<Future<Boolean>>();
				for (Iterator<Row> iter = hosts.iterator(); iter.hasNext();) {
					Row host = iter.next();
					String hostName = host.getString(Host.NAME);
					// This host is skipped, so no task is created for it.
					if (hostName.equalsIgnoreCase(ConfigProperty.hostName))
						continue;
					cacheInvalidateThreadList.add(new CacheInvaidateTask<>(host, aReq));
				}
				
				// The latch is sized after filtering, so its count matches the tasks actually
				// submitted; with zero tasks, await returns at once.
				CountDownLatch doneSignal = new CountDownLatch(cacheInvalidateThreadList.size());
				for (CacheInvaidateTask<Boolean> cacheInvaidateThread : cacheInvalidateThreadList) {
					cacheInvaidateThread.setLatch(doneSignal);
					futureResult.add(threadPool.submit(cacheInvaidateThread));
				}
				logger.info("Waiting for asset-cache-invalidate to complete for asset id:" + assetId.getDatabaseId());
				// Each task counts down in its finally block, so a task that ends with an
				// exception still releases this wait.
				doneSignal.await();
				logger.info("asset-cache-invalidate completed for asset id:" + assetId.getDatabaseId());
				// After the latch opens, the loop checks each task's result in submission order.
				// The first false result throws before markAssetReady is reached.
				for (Iterator<Future<Boolean>> iterator = futureResult.iterator(); iterator.hasNext();) {
					Future<Boolean> future = iterator.next();
					if (future.get() == false) {
						throw new Exception("Cache invalidation failed for asset:" + assetId.getDatabaseId());
					}
				}
				ClusterDAL.markAssetReady(ctx, assetId);
			}
		}
	}
	
	/**
	 * Remote target of asset-invalidate. It drops the entry from this host's cache, keyed by the
	 * asset's decimal database id.
	 */
	private static class AssetCacheInvalidate extends ActionHandler {

		@Override
		public String getName() {
			return "asset-cache-invalidate";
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
			return "CLUSTER";
		}
		
		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id assetId = req.getId(Asset.ID);
			m_assets.remove(String.valueOf(assetId.getDatabaseId()));
		}
	}
	
	/**
	 * Publishes an asset. It saves the asset to backup and fills in its compressed size when
	 * needed, then installs it here with this host named as server. When full deployment is
	 * configured or requested, it also asks other eligible hosts to install it.
	 */
	private static class AssetDeploy extends ActionHandler {

		@Override
		public String getName() {
			return "asset-deploy";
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
			return "CLUSTER";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id assetId = req.getId(Asset.ID);
			Asset asset = new Asset(ctx.fetch(new Asset(req.getId(Asset.ID))));
			new AssetHost(assetId);
			
			// The install request is the asset row plus three fields. asset-deploy makes the
			// install refresh the cache entry, and server set to this host means the local install
			// copies nothing.
			ActionRequest installReq = new ActionRequest(asset, ctx);
			installReq.set("asset-deploy", true);
			installReq.set("server", ConfigProperty.hostName);
			installReq.set("server-ticket", ConfigProperty.hostTicket);			
	        	        
			BackupManagerFactory.getBackupManager().saveFolder(ctx, asset,
					(req.contains("force-backup") ? req.getBoolean("force-backup") : false),
					(req.contains("archive") ? req.getBoolean("archive") : true));

			if(ConfigProperty.compressAssets)
	        {
	        	// The compressed size is filled in only when it is absent, null or zero, using the
	        	// length of the file at the backup primary location joined with the physical path.
	        	// The row is written back on every call while compressAssets is on.
	        	if(!asset.contains(Asset.BYTE_COUNT_COMPRESSED) || 
	        			asset.isNull(Asset.BYTE_COUNT_COMPRESSED) || 
	        			asset.getLong(Asset.BYTE_COUNT_COMPRESSED) == 0)
	        	{	
	        		File file = new File(
	        				  BackupManagerFactory.getBackupManager().getPrimary()
	        				+ File.separator
	        				+ asset.getString(Asset.PHYSICAL_PATH));
	        		if(file.exists())
	        		{
	        			asset.set(Asset.BYTE_COUNT_COMPRESSED, file.length());
	        		}
	        	}
	        	ctx.update(asset);
	        }
			
			// install asset on owner server
			ctx.dispatch("asset-install", installReq, new ActionResponse());

			if (BackupManagerFactory.needFullDeploy()
					|| (req.contains("full-deploy") && req.getBoolean("full-deploy"))) {
				// get available servers (must not match owner's host-id)
				Rows hosts = ClusterDAL.getInstallHosts(ctx, assetId);
				for (Iterator iter = hosts.iterator(); iter.hasNext();) {
					Row host = (Row) iter.next();
					String hostName = host.getString(Host.NAME);
					if (ConfigProperty.hostName.equalsIgnoreCase(hostName)) { // we already installed it on ourselves
						continue;
					}
					// A host qualifies if it is active, or in maintenance with an expiry date
					// still ahead. Other hosts are only logged as postponed, and a failed remote
					// install is logged without stopping the loop.
					if (Host.STATUS_ACTIVE.equals(host.getString(Host.STATUS))
							|| (Host.STATUS_MAINTENANCE.equals(host.getString(Host.STATUS)) && ctx.getDate().before(
									host.getDate(Host.DATE_EXPIRED)))) {
						ActionResponse installResp = ClusterHandler.callAction(ctx, hostName, 
								host.getString(Host.TICKET), "asset-install", installReq);
						if (ActionResponse.OK != installResp.getStatus())
							logger.info("asset-install failed for asset " + installReq.getString("asset-id") + " and host "
									+ hostName);
					} else
						logger.info("asset-install postponed for asset " + installReq.getString("asset-id")
								+ " and host " + hostName + ",status " + host.getString(Host.STATUS));
				}
			}
		}
	}

	/**
	 * Rebuilds search indexing for one account's metadata assets. After the permission check it
	 * migrates the old index when needed, then indexes each asset's document-metadata.xml.
	 * Failures for single assets are logged, and an IllegalStateException records the asset as
	 * corrupt when tracking is on.
	 */
	private static class MetadataDeploy extends ActionHandler {

		@Override
		public String getName() {
			return "metadata-deploy";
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
			return "CLUSTER";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id account = req.getId(Account.ID);
			// The permission check runs before any index migration.
			ctx.checkPermissions(8L, account);
			migrateIndex(ctx, account, null);
			Rows metadataAssets = null;
			Iterator iter = null;
			try {
				metadataAssets = ClusterDAL.getAssets(ctx, account, ScoAsset.TYPE_META);
				iter = metadataAssets.iterator();
			} catch (StatusException.OperationSizeError e) {
				logger.info("Metadata-deploy: Indexing failed because of operation size error. Increasing maxRows temporarily");
				metadataAssets = ClusterDAL.getAssets(ctx, account, ScoAsset.TYPE_META);
				metadataAssets.setMaxRows(ConfigProperty.dbMaxRows*100);
				iter = metadataAssets.iterator();
			} 
			
			while (iter.hasNext()) {

				Row asset = (Row) iter.next();
				try {
					// The file path is built by string concatenation of contentPath, the physical
					// path and the file name, with no separator inserted between them.
					IndexManager.indexAsset(Long.toString(account.getDatabaseId()), asset.getString(Asset.ID),
							ConfigProperty.contentPath + asset.getString(Asset.PHYSICAL_PATH) + "document-metadata.xml");
				} catch (Exception e) {
					if (e instanceof IllegalStateException) {
						logger.info(e.getMessage());
						if (ConfigProperty.trackCorruptAssetIndex) {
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
		 * Returns false without doing anything when index5 exists locally or comes back from
		 * backup. Otherwise it migrates the older index, using the backup copy when one is
		 * returned, into the account folder and returns true. execute ignores the result.
		 */
		private static boolean migrateIndex(Context ctx, Id account, Row assetRow) throws Exception {
			File root = new File(ConfigProperty.contentPath, account.getDatabaseId() + "/index5");

			if (root.exists()) {
				return false;
			}

			File backup = BackupManagerFactory.getBackupManager().retrieveFile(ctx, root, assetRow);
			if (backup != null && backup.exists()) {
				return false;
			}

			File oldIndex = new File(ConfigProperty.contentPath, account.getDatabaseId() + "/index");
			backup = BackupManagerFactory.getBackupManager().retrieveFile(ctx, oldIndex, assetRow);
			if (backup != null) {
				oldIndex = backup;
			}
			BreezeIndexDumper.migrateIndex(oldIndex,
					new File(ConfigProperty.contentPath, Long.toString(account.getDatabaseId())));
			return true;

		}
	}

	/**
	 * Removes an asset from the cluster. ClusterDAL.deleteAsset, optionally limited to a zone,
	 * returns the hosts to notify, and each active one is sent asset-delete with undeploy set. The
	 * backup is then deleted unless leave-backup is true.
	 */
	private static class AssetUndeploy extends ActionHandler {

		@Override
		public String getName() {
			return "asset-undeploy";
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
			return "CLUSTER";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id assetId = req.getId(AssetHost.ID);
			// zoneId stays null when the request carries no zone id.
			Id zoneId = req.contains(Account.ZONE_ID) ? req.getId(Account.ZONE_ID) : null;
			Rows hosts = ClusterDAL.deleteAsset(ctx, assetId, zoneId);

			if (hosts.rowCount() > 0) {
				ActionRequest aReq = new ActionRequest(new HashMap(), ctx);
				aReq.set("asset-id", assetId);
				// With undeploy set to true, the remote asset-delete deindexes the metadata and
				// skips the backup save before deleting.
				aReq.set("undeploy", true);
				for (Iterator<Row> iter = hosts.iterator(); iter.hasNext();) {
					Row host = iter.next();
					if (Host.STATUS_ACTIVE.equals(host.getString(Host.STATUS))) {
						ActionResponse aResp = ClusterHandler.callAction(ctx, host.getString(Host.NAME),
								host.getString(Host.TICKET), "asset-delete", aReq);
						if (ActionResponse.OK != aResp.getStatus())
							logger.info("asset-delete failed for asset " + req.getString(AssetHost.ID) + " and host "
									+ host.getString(AssetHost.HOST_ID));
					}
				}
			}

			if (req.contains("leave-backup") && req.getBoolean("leave-backup")) {
				logger.info(String.format("Not removing from backup for asset %s", assetId.getDatabaseId()));
			} else {
				// The asset row is fetched again to find the physical path whose backup is
				// deleted.
				Asset asset = new Asset(ctx.fetch(new Asset(req.getId("asset-id"))));
				File assetFile = new File(ConfigProperty.contentPath, asset.getString(Asset.PHYSICAL_PATH));

				BackupManagerFactory.getBackupManager().deleteBackup(ctx, assetFile, true);
			}
		}
	}

	/**
	 * Deletes this host's copy of an asset folder. Once the folder is confirmed gone, it also
	 * removes the asset-host row and the cache entry. If the folder survives, the row is kept and
	 * only a log line is written.
	 */
	private static class AssetDelete extends ActionHandler {

		@Override
		public String getName() {
			return "asset-delete";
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
			return "CLUSTER";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Row asset = getAsset(ctx, req, ctx.getDate().getTime() + ConfigProperty.asset_lifespan);
			// A byte count of zero on the cached row is replaced with the value stored in the
			// database.
			if (asset.contains(Asset.BYTE_COUNT) && asset.getLong(Asset.BYTE_COUNT) == 0) {
				Row assetInfo = ctx.fetch(Asset.class, Long.valueOf(asset.getId(Asset.ID).getDatabaseId()));
				asset.set(Asset.BYTE_COUNT, assetInfo.getLong(Asset.BYTE_COUNT));
			}
			// An asset with an end date field that is null is ended first. NoData from that step
			// is logged and the deletion continues.
			if (asset.contains(Asset.DATE_END) && asset.isNull(Asset.DATE_END)) {
				try {
					RoomAssetManager.endAsset(ctx, asset);
				} catch (StatusException.NoData exNoData) {
					logger.info("Asset cannot be ended, ID=" + asset.getId(Asset.ID).getDatabaseId());
				}
			}
			String assetPath = asset.getString(Asset.PHYSICAL_PATH);
			if (!ESAPI.validator().isValidInput("URLContext", assetPath, "FileNameNoTraversal", 255, false)){
				logger.warn("asset-delete called with invalid path=" + assetPath);
				throw new StatusException.Invalid.IllegalValue(Asset.PHYSICAL_PATH, 0);
			}
			File assetDir = new File(ConfigProperty.contentPath, assetPath);

			synchronized (asset) {
				if (assetDir.exists()) {
					if (req.contains("undeploy") && req.getBoolean("undeploy")) {
						File docuMeta = new File(assetDir, "document-metadata.xml");
						if (docuMeta.exists()) {
							IndexManager.deindexAsset(DataManager.getAssetAccount(ctx, new Asset(asset)),
										asset.getString(Asset.ID));
						}	
					}
					
					/*
					 * If the CHECK_NAS_BEFORE_ASSET_DELETE toggle is enabled, save the asset
					 * to backup before deleting it from local disk.
					 */
					if (ConfigProperty.checkNASAssetBeforeDelete) {
						// The folder is saved to backup first only when checkNASAssetBeforeDelete
						// is on and the request explicitly carries undeploy=false. A request
						// without undeploy, such as the one built by the cache's deleteAsset, is
						// not saved.
						if (req.contains("undeploy") && !req.getBoolean("undeploy")) {
							if (BackupManagerFactory.getBackupManager().saveFolder(ctx, (Asset) asset)) {
								logger.info("Saved asset with path " + assetPath);
							} else {
								logger.info("unable to Save asset with path " + assetPath);
							}
						}
					} else {
						if (req.contains("undeploy") && !req.getBoolean("undeploy")) {
							logger.info("Not attempted to save asset with path " + assetPath 
									+ " as CHECK_NAS_BEFORE_ASSET_DELETE is set to " 
									+ ConfigProperty.checkNASAssetBeforeDelete);
						}
					}
					
					deleteAssetFolder(assetDir);
					logger.info("deleteAssetFolder called on " + assetPath);
				} else {
					if (logger.isDebugEnabled())
						logger.debug(assetPath + " doesn't exist");
				}
				// Existence is checked again even when the folder was missing from the start, so a
				// missing folder still clears the asset-host row and the cache entry.
				if (assetDir.exists())
					logger.info(assetPath + " still exists"); // delete failed:
																// try again
																// later
				else {
					logger.info(assetPath + " confirmed deleted");
					// update asset-host
					AssetHost aHost = new AssetHost(asset.getId(Asset.ID));
					aHost.set(AssetHost.HOST_ID, ConfigProperty.hostId);
					ctx.delete(aHost);
					m_assets.remove(asset.getString(Asset.ID)); // should already
																// have been
																// removed, but
																// just in case
				}
			}
		}
	}	

	/**
	 * Reconciles the content folder with the database for this host. It collects every asset
	 * folder on disk and walks this host's asset-host rows, claiming matched paths and, outside
	 * orphan sweeps, repairing rows by status. It then installs other assets this host should
	 * hold. Unclaimed folders older than asset_lifespan are treated as orphans: empty ones are
	 * deleted, and the rest only when allowed.
	 */
	private static class AssetVerify extends ActionHandler {
		@Override
		public String getName() {
			return "asset-verify";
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
			return "CLUSTER";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			File contentFolder = new File(ConfigProperty.contentPath);
			final Set<String> contentSet = new HashSet<String>();
			boolean skipMetadata = req.contains("skip-metadata") && req.getBoolean("skip-metadata");
			boolean isOrphanSweep = req.contains("orphan-sweep") && req.getBoolean("orphan-sweep");
			long startTime = System.currentTimeMillis();
			logger.info("asset verifier START" + (skipMetadata ? " (skipping Metadata assets)" : "") + (isOrphanSweep ? " (scheduled orphan asset sweep)" : "(startup)"));
			DBRows assets = null;
			try {
				// Only the callers asset-verifier and orphan-asset-sweeper may run this action.
				// Any other caller gets Denied, and the finally block still logs the end.
				if (!ctx.getCallerName().equals("asset-verifier") && !ctx.getCallerName().equals("orphan-asset-sweeper")) {
					logger.error("asset-verify initiated from unauthorized caller");
					throw new StatusException.NoAccess.Denied();
				}
				
				scanAccounts(contentFolder, contentSet);
				assets = (DBRows) ClusterDAL.getHostAssets(ctx);
				Row asset;
				long now = ctx.getDate().getTime();
				while ((asset = assets.next()) != null) {
					String status = asset.getString("status");
					String path = asset.getString(Asset.PHYSICAL_PATH);
					// Removing the path both tests whether the folder exists on disk and marks it
					// as accounted for, so it cannot later count as an orphan.
					boolean gotIt = contentSet.remove(path);
					// In an orphan sweep the rows only claim known paths, and no install or delete
					// is attempted.
					if (!isOrphanSweep)
					{
						// A ready row whose folder exists is loaded into the cache. Without a
						// folder, it is reinstalled from its own row (asset-info) under full
						// deploy, or else this host's asset-host row is dropped.
						if (AssetHost.STATUS_READY.equals(status)) {
							if (gotIt)
								m_assets.add(asset, now, true);
							else {
								if (BackupManagerFactory.needFullDeploy()) {
									ActionRequest aReq = new ActionRequest(asset, ctx);
									ActionResponse aResp = new ActionResponse();
									aReq.set("asset-info", true);
									ctx.dispatch("asset-install", aReq, aResp, false);
									if (ActionResponse.OK != aResp.getStatus())
										logger.info("cannot install asset " + asset.getString(Asset.ID));
								} else {
									// cleanup asset-host anyway
									try {
										AssetHost aHost = new AssetHost(asset.getId(Asset.ID));
										aHost.set(AssetHost.HOST_ID, ConfigProperty.hostId);
										ctx.delete(aHost);
									} catch (Exception e) {
										logger.info("cannot delete asset-host " + asset.getString(Asset.ID), e);
									}
								}
							}
						} else if (AssetHost.STATUS_DELETED.equals(status)) {
							ActionRequest aReq = new ActionRequest(asset, ctx);
							ActionResponse aResp = new ActionResponse();
							ctx.dispatch("asset-delete", aReq, aResp, false);
							if (ActionResponse.OK != aResp.getStatus())
								logger.info("cannot delete asset " + asset.getString(Asset.ID));
						} else if(AssetHost.STATUS_PENDING.equals(status)) {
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
				// The first cursor is released before the variable is reused, because the finally
				// block only cleans up the current one.
				assets.cleanup();
	
				// Assets this host should also hold; the argument is true when full deployment is
				// not required. Each is installed with cached set in the request, and a failed
				// install leaves its path unclaimed. With skip-metadata, no install is attempted
				// and the path is simply claimed.
				assets = (DBRows) ClusterDAL.getOtherAssets(ctx, !BackupManagerFactory.needFullDeploy());
				while ((asset = assets.next()) != null) {
	
					if (!skipMetadata) {
						ActionRequest aReq = new ActionRequest(asset, ctx);
						ActionResponse aResp = new ActionResponse();
						aReq.set("cached", true);
						ctx.dispatch("asset-install", aReq, aResp, false);
						if (ActionResponse.OK != aResp.getStatus()) {
							logger.info("cannot install asset " + asset.getString(Asset.ID));
							continue;
						}
						contentSet.remove(asset.getString("physical-path"));
					} else {
						contentSet.remove(asset.getString("physical-path"));
					}
				}
	
				long orphanStart = System.currentTimeMillis();
				long orphans_size = 0;
				long undeleteorphans_size = 0; 
				
				if (!contentSet.isEmpty()) {
					File orphanFolder = new File(contentFolder, ORPHAN_FOLDER);
					orphanFolder.mkdir();
					logger.info("orphan assets:");
					for (Iterator<String> i = contentSet.iterator(); i.hasNext();) {
						String path = i.next();
						File folderAsset = new File(contentFolder, path);
						long[] sizes =  new long[0];
						long lastModified = 0;
						
						// only folders older than the asset lifespan are treated as orphans
						lastModified = folderAsset.lastModified();						
						// Uses the system clock. With an asset_lifespan of one day, for example, a
						// folder modified twelve hours ago is skipped on this run.
						if ( (System.currentTimeMillis() - lastModified) <= ConfigProperty.asset_lifespan ){
							continue; 
						}					
						
						try {
							sizes = ShellUtil.diskUsage(folderAsset, null);  // sizes[0] is the byte count, sizes[1] the file count
						}
						catch (Exception e) {
							// A folder whose disk usage cannot be read is skipped and counted in
							// neither total.
							logger.info("  " + path + ": error checking disk usage - ignoring...");
							continue; 
						}
						
						// A folder with no files is deleted regardless of the sweeper flag and is
						// left out of both size totals.
						if (sizes[1] == 0) {
							deleteAssetFolder(folderAsset);
							logger.info("  " + path + " empty: deleted!");
							continue;
						}
						logger.info("  " + path + " (" + TextUtil.formatBytes(sizes[0]) + ", " + sizes[1] + " files) last modified time: " + (new Date(lastModified).toString()));
						// Non-empty orphans are deleted only when full deployment is off and
						// orphanAssetSweeperFlag is set. Otherwise, or when deletion throws, their
						// bytes are added to undeleteorphans_size.
						if(!BackupManagerFactory.needFullDeploy() && ConfigProperty.orphanAssetSweeperFlag){
							try{
								long delstart = System.currentTimeMillis();
								ShellUtil.delete(folderAsset);
								logger.info("Time taken to delete  "+ path+"  "+(System.currentTimeMillis() - delstart));
							}
							catch(Exception e){
								undeleteorphans_size = undeleteorphans_size + sizes[0];
								logger.error("event=ShellUtil.delete, path=" + path + ", failed, msg=" + e.getMessage());
							}
						} else {
							undeleteorphans_size = undeleteorphans_size + sizes[0];
						}
						orphans_size = orphans_size + sizes[0];
					}
					logger.info("Total orphans size is "+ TextUtil.formatBytes(orphans_size));
					// The cache is told how many orphan bytes remain on disk. For example, finding
					// 3 GB of orphans and deleting 1 GB passes 2 GB here, and the log below
					// reports 1 GB deleted.
					m_assets.setLocked(undeleteorphans_size);
				}		
				logger.info("Total Time taken to verify and delete " + TextUtil.formatBytes(orphans_size - undeleteorphans_size) + " orphaned assets was " +
				(System.currentTimeMillis() - orphanStart) + " msecs");

			} 

			finally {
				if (assets != null)
					assets.cleanup();
				// Elapsed time is truncated to whole seconds, so 1,999 ms logs as 1.
				long endTime = (System.currentTimeMillis() - startTime) / 1000;
				logger.info("asset verifier END (" + endTime + " seconds)");
			}
		}

		/**
		 * Uses nested FileFilters only as visitors: every filter returns false, so the listFiles
		 * results are discarded and the work happens inside accept. Only names starting with a
		 * digit are entered at the account and version levels. Each directory under a version adds
		 * account/version/asset/ when DataManager.isValidAssetFolder accepts its name, and
		 * otherwise adds account/version/. For example, a valid 12/3/abc gives "12/3/abc/".
		 */
		void scanAccounts(File contentFolder, Set<String> contentSet) {
			contentFolder.listFiles(new FileFilter() {

				@Override
				public boolean accept(final File account) {
					char first = account.getName().charAt(0);
					if (first >= '0' && first <= '9' && account.isDirectory()) {
						final String accountName = account.getName() + "/";
						account.listFiles(new FileFilter() {
							@Override
							public boolean accept(File version) {
								char first = version.getName().charAt(0);
								if (first >= '0' && first <= '9' && version.isDirectory()) {
									String versionName = version.getName() + "/";
									version.listFiles(new FileFilter() {
										@Override
										public boolean accept(File asset) {
											if (asset.isDirectory()) {
												String assetName = asset.getName();
												if (DataManager.isValidAssetFolder(assetName))
													contentSet.add(accountName + versionName + assetName + "/");
												else
													contentSet.add(accountName + versionName); // technically an innocent
																					// orphan
											}
											return false; // reject all folders
										}
									});
								}
								return false; // reject all folders
							}
						});
					}
					return false; // reject all folders
				}
			});
		}
	}
	
	/**
	 * Returns the whole asset cache dump in the response under the key assets.
	 */
	private static class AssetDebug extends ActionHandler {

		@Override
		public String getName() {
			return "asset-debug";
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
			return "CLUSTER";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Row result = m_assets.dump();
			resp.add("assets", result);
		}
	}	

	/**
	 * Stops the AssetInvalidate pool using threadShutdownTimeout, then logs whether it has shut
	 * down and terminated.
	 */
	@Override
	protected void shutdown(Context ctx) throws Exception {
    	int threadShutdownTimeOut=ConfigProperty.threadShutdownTimeout;      	
    	logger.info("ClusterManager: shutting down AssetInvalidate.threadPool");
    	shutdownExecutorPool(AssetInvalidate.threadPool, threadShutdownTimeOut);
    	logger.info("AssetInvalidate.threadPool: shutdown = " +AssetInvalidate.threadPool.isShutdown()+", terminated = " + AssetInvalidate.threadPool.isTerminated());
	}
	
	/**
	 * Upgrades the viewer inside an asset folder when ContentPatcher says it is needed. It does
	 * nothing if no upgrade is required. An exception or a false result sets an InternalError
	 * status on the response instead of throwing.
	 */
	private static class AssetConvert extends ActionHandler {
		@Override
		public String getName() {
			return "asset-convert";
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
			return "CLUSTER";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			long expires = ctx.getDate().getTime() + ConfigProperty.asset_lifespan;
			Row asset = getAsset(ctx, req, expires);
			String assetPath = asset.getString(Asset.PHYSICAL_PATH);
			if (!ESAPI.validator().isValidInput("URLContext", assetPath, "FileNameNoTraversal", 255, false)){
				logger.warn("asset-convert called with invalid path=" + assetPath);
				throw new StatusException.Invalid.IllegalValue(Asset.PHYSICAL_PATH, 0);
			}
			File assetFolder = new File(ConfigProperty.contentPath, assetPath);
			boolean isSuccessful = false;
			// The patcher is created outside the lock, while the upgrade check and the upgrade run
			// under the asset row's monitor.
			ContentPatcher cp = new ContentPatcher(assetFolder); 
			synchronized (asset) {
				if (!cp.requiresUpgrade()) {
					return;
				}
			
				try {
					isSuccessful = cp.upgradeViewer();
				} catch (Exception e) {
					logger.error("asset-convert: Error upgrading content asset-id=" + req.getId(Asset.ID).getDatabaseId() + " error: " + e.getMessage());
					resp.setStatus(new StatusException.InternalError(e));
					return;
				}
			}

			if (isSuccessful)
				logger.info("asset-convert succeeded for asset-id=" + req.getId(Asset.ID).getDatabaseId());
			else {
				resp.setStatus(new StatusException.InternalError(new Exception("upgradeViewer failed")));
				logger.info("asset-convert failed for asset-id=" + req.getId(Asset.ID).getDatabaseId());
			}
		}
	}

	
	static {
		// Each handler is constructed once when ClusterManager loads, and none is kept in a field
		// here. The dispatch calls in this file name handlers by the strings their getName methods
		// return.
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
	
}
