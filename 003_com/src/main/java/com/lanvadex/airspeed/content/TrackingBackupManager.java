/*
 * Keeps backup copies of content assets on configured storage volumes, which are either S3-type
 * object stores or file-system volumes, and uses an asset-on-storage mapping table to know which
 * volume holds each asset. validateOrInit must run first. It checks every volume, sets the primary
 * volume, the legacy primary, the content base path and the backup lists, and the other operations
 * return early while no primary is set. findBackup is the central lookup that the save and
 * retrieve paths reuse. It tries the mapping table first, verifies the stored digest, may migrate
 * content off a draining file volume, and can fall back to scanning every volume. Most public
 * operations log failures to the custom error log under CS_BACKUP_DISK_ERROR and rethrow.
 */
package com.lanvadex.airspeed.content;

import com.adobe.connect.content.FileStorageManager;
import com.adobe.connect.content.ObjectStorageManager;
import com.adobe.connect.content.StorageManager;
import com.adobe.connect.content.StorageUtil;
import com.adobe.connect.dal.AssetStorageDAL;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Log;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.ShellUtil;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.AssetStorageStatus;
import com.lanvadex.breeze.model.StorageVolumes;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Backup manager that tracks per-asset volume placement, layered over the shared primary, backups
 * and legacy fields of BackupManager.
 */
public class TrackingBackupManager extends BackupManager {

    private static final Logger logger = LogManager.getLogger(TrackingBackupManager.class);
    /**
     * Object name passed to the S3 volume test when checking that a candidate primary bucket
     * works.
     */
    private static final String s3TestFileName = "testFile";

    /**
     * Validates each configured volume in row order and initialises the manager's state. Returns
     * the same rows with FULL_URL filled in, or null when no rows are given. maxVolumeOrder ends
     * up as the largest VOL_ORDER it saw.
     */
    @Override
    public Rows validateOrInit(Rows storageVols) throws Exception {
    	try {
            List<String> list = new ArrayList<String>();
            List<Pair<Long, String>> legacyBackupList = new ArrayList<>();
	
	        List<Row> storageProps = new ArrayList<Row>();
	    	// An empty row set returns before any field is touched, so earlier primary and backup
	    	// state stays as it was.
	    	if (storageVols.rowCount() == 0) {
	            logger.info("no backup storage configured");
	            return null;
	        }
	
	    	for ( Iterator<Row> iter = storageVols.iterator(); iter.hasNext(); ) {
	    		Row storageVol = iter.next();
	            Long id = storageVol.getLong(StorageVolumes.ID);
	            String name = storageVol.getString(StorageVolumes.NAME);
	            String url = storageVol.getString(StorageVolumes.URL);
	            String prefix = storageVol.getString(StorageVolumes.PREFIX);
	            String type = storageVol.getString(StorageVolumes.VOL_TYPE);
	            String region = storageVol.getString(StorageVolumes.REGION);
	            String status = storageVol.getString(StorageVolumes.VOL_STATUS);
	            // VOL_ORDER is stored as text. A non-numeric value throws NumberFormatException,
	            // which the outer catch logs and rethrows. For example, orders "1", "3" and "2"
	            // leave maxVolumeOrder at 3 when it started lower.
	            long volOrder = Long.parseLong(storageVol.getString(StorageVolumes.VOL_ORDER));
	            maxVolumeOrder = Math.max(volOrder, maxVolumeOrder);
	
	            boolean isS3Type = compareStorageVolumeEnumValue(type, StorageVolumes.ENUM_TYPE.getEnumValue(StorageVolumes.TYPE_S3));
	            boolean isDrainVolume = compareStorageVolumeEnumValue(status, StorageVolumes.ENUM_STATUS.getEnumValue(StorageVolumes.STATUS_DRAIN));
	            
	            String full_url;
	            if (isS3Type) {
	            	// For S3 the derived location is only the key prefix with a trailing slash:
	            	// prefix "assets" gives "assets/", and an empty prefix gives "". An empty
	            	// string still counts as set for the null checks on m_primary.
	            	full_url = (StringUtils.isEmpty(prefix)) ? ("") : (prefix + "/");
	                // The client is initialised with each S3 row's own region before that bucket
	                // is validated.
	                ObjectStorageManager.init(region);
	                //check the status of the volume
	                boolean isValidVolume = ObjectStorageManager.validateVolume(name);
	                if(!isValidVolume){
	                    logger.info("invalid storage volume: " + name);
	                    throw new Exception("invalid storage volume: " + name);
	                }
	            }
	            else {
	                // For file volumes the location is the URL joined with the prefix, and it must
	                // resolve to an existing folder or validation aborts.
	                full_url = StorageUtil.getFilePathFromParts(url, prefix);
	                //check the status of the volume
	                File folder = FileStorageManager.validateVolume(full_url);            
	                if (folder == null) {
	                    logger.info("invalid storage volume: " + name);
	                    throw new Exception("invalid storage volume: " + name);
	                }
	
	                //check primary legacy storage 
	                if(m_primary_legacy == null && !isDrainVolume){
	                    // The legacy primary is the first non-draining file volume that passes the
	                    // read/write test. A failed test here is only logged, and a later file
	                    // volume may still qualify.
	                    boolean isValid = FileStorageManager.testVolume(full_url);
	                    if(isValid){
	                        m_primary_legacy = full_url;
	                    }
	                    else {
	                        logger.info("invalid primary volume: " + full_url);
	                    }
	                }
	                // Every file volume goes into the legacy list with its id, draining ones
	                // included.
	                legacyBackupList.add(Pair.of(id, full_url));
	            }
	            
	
	            // The primary is the first non-draining volume of either type. Unlike the legacy
	            // check, a failed test throws and aborts the whole validation. For rows [draining
	            // file A, S3 B, file C], B becomes primary and C becomes the legacy primary.
	            if(m_primary == null && !isDrainVolume){
	                boolean isValid;
	                if (isS3Type) {
	                    isValid = ObjectStorageManager.testVolume(name, s3TestFileName, full_url);
	                }
	                else {
	                    //check readable/writable
	                    isValid = FileStorageManager.testVolume(full_url);
	                }
	                if(isValid) {
	                    m_primary = full_url;
	                    m_primaryProps = storageVol;
	                }
	                else {
	                    logger.info("invalid primary volume: " + full_url);
	                    throw new Exception("invalid primary volume: " + full_url);
	                }
	            }
	
	            //add volume url to backups list
	            list.add(url);
	            // Writes the derived location back onto the row, so the returned rows carry
	            // FULL_URL.
	            storageVol.set(StorageVolumes.FULL_URL, full_url);
	            storageProps.add(storageVol);
	    	}
        
        //in case none of the above found
        if (m_primary == null && m_primary_legacy == null) {
            // Reached only when every volume is draining and no primary was set before. Any
            // non-draining volume would either become primary or cause an earlier throw.
            throw new Exception("TBM: no valid shared storages configured");
        }

        // An absolute base path is needed because deleteBackup and retrieveFile strip it from
        // absolute file paths with startsWith.
        m_basepath = new File(ConfigProperty.contentPath).getAbsolutePath();
        // Backups hold the raw URL column in row order, not the derived location, and S3 rows are
        // included.
        m_backups = list.toArray(new String[0]);
        // Legacy backups pair each file volume id with its derived location.
        m_backups_legacy = legacyBackupList.toArray(new Pair[0]);

	    	return Rows.getRows(storageProps);
		} 
		catch (Exception e) {
		    // Fields assigned before a failure keep their values. For example, m_primary set from
		    // the first row stays set if a later row is invalid.
		    logger.info("Exception thrown", e);
		    throw e;
		}
    }

    /**
     * Looks up a volume row by database id in the cached PPS_STORAGE_VOLUMES table map. An unknown
     * id yields null, so callers that chain getString on the result get a NullPointerException,
     * which their own catch blocks handle.
     */
    @Override
    public Row getBackupVolumeDetails(long vol) {
        HashMap<Long, Row> volProps = ConfigProperty.enumTablesDataMap.get("PPS_STORAGE_VOLUMES");
        return volProps.get(vol);
    }

    /**
     * True when the cached volume table has a row keyed by this id's database id.
     */
    @Override
    public boolean isExists(Id vol) throws Exception {
        return ConfigProperty.enumTablesDataMap.get("PPS_STORAGE_VOLUMES").containsKey(vol.getDatabaseId());
    }

    /**
     * Locates the backup for a path relative to the content base. Returns the volume id and the
     * located file or folder, or null when it is absent, a digest mismatches, or an error occurs.
     * It may migrate content to the primary and may add, move or delete mapping rows.
     */
    @Override
    public Pair<Long, File> findBackup(Context ctx, String file, Row assetRow) {
        // The mapping table is keyed by relative directory and file name, so the path is split
        // into those two parts.
        ConcurrentHashMap<String, String> pathElements = StorageUtil.getPathElements(file);
        String path = pathElements.get("relative_path");
        String filename = pathElements.get("filename");
        /*
         * Tells whether the asset needs to be migrated to S3 or not,
         * i.e. the asset was found on a file storage volume which is in DRAIN status
         */
        boolean needMigrationToS3 = false;
        File folder = null;
        // This lookup runs outside the try block, so its exceptions reach the caller instead of
        // producing a null result.
        Row assetStorage = AssetStorageDAL.getAssetOnStorageByName(ctx, path, filename);

        try {
            if (assetStorage != null) {
                //found in mapping table
                long vol = assetStorage.getId(StorageVolumes.ID).getDatabaseId();
                Id assetId = assetStorage.getId(AssetStorageStatus.ASSET_ID);
                String url = getBackupVolumeDetails(vol).getString(StorageVolumes.FULL_URL);
                String type = getBackupVolumeDetails(vol).getString(StorageVolumes.VOL_TYPE);
                String bucketName = getBackupVolumeDetails(vol).getString(StorageVolumes.NAME);         
                String s3Prefix = getS3Prefix(getBackupVolumeDetails(vol));
                String status = getBackupVolumeDetails(vol).getString(StorageVolumes.VOL_STATUS);

                // The S3 lookup uses the volume's bucket name and prefix, while file volumes use
                // the stored derived location.
                boolean isS3Type = compareStorageVolumeEnumValue(type, StorageVolumes.ENUM_TYPE.getEnumValue(StorageVolumes.TYPE_S3));
                if (isS3Type) {
                    folder = ObjectStorageManager.findBackup(bucketName, file, s3Prefix, true);
                }
                else {
                    folder = FileStorageManager.findBackup(url, file);
                    
                    // Only content found on a file volume can be flagged for migration, and only
                    // when that volume is draining.
                    if(folder != null) {
                        boolean isDrainStatus = compareStorageVolumeEnumValue(status, StorageVolumes.ENUM_STATUS.getEnumValue(StorageVolumes.STATUS_DRAIN));
                        needMigrationToS3 = isDrainStatus;      
                    }
                }

                // update last accessed time of asset on storage
                AssetStorageDAL.updateAssetStorageLastAccessed(ctx, assetId, assetStorage.getId(StorageVolumes.ID));
                
                // check digest
                if (folder != null) {
                    // A null stored digest skips verification. The comparison ignores case, and a
                    // mismatch returns null without touching the mapping or trying the fallback
                    // scan.
                    if (!assetStorage.isNull(AssetStorageStatus.ASSET_DIGEST)) {
                        String originalAssetDigest = assetStorage.getString(AssetStorageStatus.ASSET_DIGEST);
                        String assetDigest = StorageManager.generateDigest(folder.getPath());
                        if (!originalAssetDigest.equalsIgnoreCase(assetDigest)) {
                            logger.error("Digest mismatch for asset " + file);
                            return null;
                        }
                    }
                    // Migration needs a primary row, the config flag and a draining source. On
                    // success the mapping moves to the primary volume with the new digest, but the
                    // returned pair still names the volume the content was read from.
                    if (m_primaryProps != null && ConfigProperty.migrateAssetToS3 && needMigrationToS3) {
                        logger.info("Migrating asset to S3 ", file);
                        String migratedAssetDigest = m_objectStorageManager.migrateToS3(m_primaryProps, folder, file);
                        // A null or empty digest from the migration leaves the mapping unchanged.
                        if (StringUtils.isNotEmpty(migratedAssetDigest)) {
                            logger.info("Asset migrated to S3, updating asset storage mappings");
                            AssetStorageDAL.updateAssetStorageVolumeIdAndDigest(ctx,
                                    assetStorage.getId(AssetStorageStatus.ASSET_ID),
                                    assetStorage.getId(AssetStorageStatus.ID), m_primaryProps.getId(StorageVolumes.ID),
                                    migratedAssetDigest);
                        }
                    }
                    return Pair.of(vol, folder);
                }
                else {
                    //mapping found, but the content not found
                    logger.debug("Mapping found, but content not available for asset id: " + assetId.getDatabaseId() + " and path " + url);
                    //delete the mapping
                    AssetStorageDAL.deleteAssetFromStorage(ctx, assetStorage.getId(StorageVolumes.ID), assetId);
                }
            }
        }
        catch (Exception ex) {
            // Any failure in the mapped branch returns null and skips the fallback scan.
            logger.error("TBM: error in find backup ", ex);
            return null;
        }
        
        // The fallback runs when no mapping row exists, or the mapped content was missing, and the
        // config allows it.
        if (folder == null && ConfigProperty.fallbackToSearchInAllVolumes) {
            logger.debug("Falling back to search in all volumes for path ", file);
            Triple<Long, File, Boolean> volumeIdFileMigrateFlagTriplet;
            try {
                volumeIdFileMigrateFlagTriplet = findInAllBackupVolumes(file);
            }
            catch (Exception e) {
                logger.error("TBM: error in findInAllBackupVolumes ", e);
                return null;
            }
            
            if (volumeIdFileMigrateFlagTriplet != null) {
                folder = volumeIdFileMigrateFlagTriplet.getMiddle();
                
                // meeting assets are not migrated to S3
                needMigrationToS3 = !ctx.isMeetingAsset() && volumeIdFileMigrateFlagTriplet.getRight();
                
                if (folder != null) {
                    String digest = null;
                    try {
                        // The digest is taken from the located content before any migration. A
                        // failure here returns null and records nothing.
                        digest = StorageManager.generateDigest(folder.getPath());
                    }
                    catch (Exception e) {
                        logger.error("TBM: error while generating digest", e);
                        return null;
                    }
                    String migratedAssetDigest = null;
                    if (m_primaryProps != null && ConfigProperty.migrateAssetToS3 && needMigrationToS3) {
                        logger.debug("Migrating asset to S3 ", file);
                        migratedAssetDigest = m_objectStorageManager.migrateToS3(m_primaryProps, folder, file);
                    }
                    // if asset was received successfully, then create an entry into Asset storage table
                    if (assetRow != null) {
                        long volumeId =  volumeIdFileMigrateFlagTriplet.getLeft();
                        if (StringUtils.isNotEmpty(migratedAssetDigest)) {
                            try {
                                volumeId = m_primaryProps.getLong(StorageVolumes.ID);
                                digest = migratedAssetDigest;
                            }
                            catch (Exception e) {
                            }
                        }
                        AssetStorageDAL.updateAssetOnStorage(ctx, volumeId, assetRow, digest);
                    }
                }
                // Returns the volume where the content was found and the located file, whether or
                // not migration or recording happened.
                return Pair.of(volumeIdFileMigrateFlagTriplet.getLeft(), volumeIdFileMigrateFlagTriplet.getMiddle());
            }
        }

        return null;
    }

    /**
     * Backs up the asset's folder under the content base to the primary volume and records the
     * mapping. Returns false when no primary is set, the source is missing, or in non-archive
     * merge mode a backup already exists.
     */
    @Override
    public boolean saveFolder(Context ctx, Asset asset, boolean forceBackup, boolean archive, boolean merge) throws Exception {
        String folder = asset.getString(Asset.PHYSICAL_PATH);
        try {
            if (m_primary == null) {
                return false;
            }
            
            File source = new File(m_basepath, folder);
            if (!source.exists()) {
                logger.info("source folder does not exists: " + source.getAbsolutePath());
                return false;
            }

            // A forced backup first deletes any existing copy and its parent. The merge check goes
            // through findBackup, whose fallback can itself write a mapping row.
            if (forceBackup) {
                deleteBackup(ctx, source, true);
            }
            else if(merge && !archive && findBackup(ctx, folder, asset) != null) {
                //backup already exists, nothing to save
                return false;
            }

            Pair<Long, String> lengthDigestPair;
            // m_primaryProps is set together with m_primary in validateOrInit, so it is non-null
            // once the primary check above passes.
            boolean isS3Type = compareStorageVolumeEnumValue(m_primaryProps.getString(StorageVolumes.VOL_TYPE), StorageVolumes.ENUM_TYPE.getEnumValue(StorageVolumes.TYPE_S3));
            if(isS3Type) {
                String s3Prefix = getS3Prefix(m_primaryProps);
                lengthDigestPair = ObjectStorageManager.saveFolder(source, m_primaryProps.getString(StorageVolumes.NAME), folder, s3Prefix, archive);
            }
            else {
                lengthDigestPair = FileStorageManager.saveFolder(source, folder, archive);
            }
            // The pair holds the stored size and digest. Only a positive size updates the
            // compressed byte count, so a zero keeps the earlier value.
            long size = lengthDigestPair.getLeft();
            if (size > 0) {
                asset.set(Asset.BYTE_COUNT_COMPRESSED, size);
            }
            // The mapping always names the primary volume, because that is where the save wrote.
            long volumeId = m_primaryProps.getLong(StorageVolumes.ID);
            //record the asset on storage
            AssetStorageDAL.updateAssetOnStorage(ctx, volumeId, asset, lengthDigestPair.getRight());

            return true;
        }
        catch(Exception e) {
            // The custom error log receives the exception text and the relative folder before the
            // exception is rethrown.
            logger.error("Exception thrown", e);
            String[] errorLogParams = { e.toString(), folder };
            Log.custError.log("CLUSTER", "CS_BACKUP_DISK_ERROR", errorLogParams);
            throw e;
        }
    }

    /**
     * Deletes an asset's backup given its absolute path under the content base. A mapped asset is
     * deleted only on its recorded volume. An unmapped one, with fallback enabled, is deleted on
     * every S3 volume and through the legacy manager.
     */
    @Override
    public void deleteBackup(Context ctx, File ff, boolean deleteParent) throws Exception {
        try {
            if (m_primary == null) {
                return;
            }

            String path = ff.getAbsolutePath();
            if(!path.startsWith(m_basepath)) {
                logger.info("BackupManager: invalid path to delete: " + path);
                return;
            }

            // The remainder keeps its leading separator: base "/data/content" and file
            // "/data/content/a/b" give "/a/b".
            String file = path.substring(m_basepath.length());
            ConcurrentHashMap<String, String> pathElements = StorageUtil.getPathElements(file);
            String rel_path = pathElements.get("relative_path");
            String filename = pathElements.get("filename");

            Row assetStorage = AssetStorageDAL.getAssetOnStorageByName(ctx, rel_path, filename);
            if(assetStorage != null) {
                //found in mapping table
                long vol = assetStorage.getId(StorageVolumes.ID).getDatabaseId();
                String url = getBackupVolumeDetails(vol).getString(StorageVolumes.FULL_URL);
                String type = getBackupVolumeDetails(vol).getString(StorageVolumes.VOL_TYPE);
                String bucketName = getBackupVolumeDetails(vol).getString(StorageVolumes.NAME);
                String s3Prefix = getS3Prefix(getBackupVolumeDetails(vol));
 
                Id assetId = assetStorage.getId(AssetStorageStatus.ASSET_ID);
                //delete asset
                boolean isS3Type = compareStorageVolumeEnumValue(type, StorageVolumes.ENUM_TYPE.getEnumValue(StorageVolumes.TYPE_S3));
                if (isS3Type) {
                    ObjectStorageManager.deleteBackup(bucketName, file, s3Prefix, deleteParent);
                }
                else {
                    FileStorageManager.deleteBackup(url, file, deleteParent);
                }

                // The mapping row is removed only after the content delete returns, so a throwing
                // delete leaves the mapping in place.
                AssetStorageDAL.deleteAssetFromStorage(ctx, assetStorage.getId(StorageVolumes.ID), assetId);
            }
            else if (ConfigProperty.fallbackToSearchInAllVolumes) {
                //deleting in all s3 volumes
                deleteInAllS3Volumes(file, deleteParent);
                
                //deleting in all legacy volumes
                BackupManagerFactory.getLegacyBackupManager().deleteBackup(ctx, ff, deleteParent);
            }
        } catch(Exception e) {
            logger.info("Exception thrown", e);
            String[] errorLogParams = { e.toString(), ff.getAbsolutePath() };
            Log.custError.log("CLUSTER", "CS_BACKUP_DISK_ERROR", errorLogParams);
            throw e;
        }
    }

    /**
     * Resolves an absolute path to its relative form and returns the located backup file itself,
     * without copying it into the content base.
     */
    @Override
    public File retrieveFile(Context ctx, File file, Row assetRow) {
        try {
            if(m_primary == null) {
                return null;
            }

            String filePath = file.getAbsolutePath();
            if(!filePath.startsWith(m_basepath)) {
                logger.info("invalid path to retrieve: " + filePath);
                return null;
            }

            // The asset row is passed so the fallback scan can record a mapping for content it
            // finds.
            Pair<Long, File> volumeIdFilePair = findBackup(ctx, filePath.substring(m_basepath.length()), assetRow);
            if (volumeIdFilePair == null) {
                return null;
            }
            return volumeIdFilePair.getRight();
        }
        catch(Exception e) {
            logger.info("Exception thrown", e);
            String[] errorLogParams = { e.toString(), file.getAbsolutePath() };
            Log.custError.log("CLUSTER", "CS_BACKUP_DISK_ERROR", errorLogParams);
            throw e;
        }
    }

    /**
     * Restores a backup into the content base at the given relative path and reports whether one
     * was found.
     */
    @Override
    public boolean retrieveFolder(Context ctx, String relativeFolderPath, Row assetRow) throws Exception {
        try {
            if (m_primary == null) {
                return false;
            }

            File folder = new File(m_basepath, relativeFolderPath);

            Pair<Long, File> volumeIdFilePair = findBackup(ctx, relativeFolderPath, assetRow);
            File f = null;
            if(volumeIdFilePair != null){
                f = volumeIdFilePair.getRight();
            }
            if (f != null) {
                // A directory backup is copied as is, and any other hit is treated as a zip
                // archive and unpacked into the target folder.
                if (f.isDirectory()) {
                    ShellUtil.copyFiles(f, folder, null);
                    return true;
                }
                
                // its a zipped asset
                ShellUtil.unzip(f, folder, false);
                return true;

            }
            else {
                logger.info("no backup for " + relativeFolderPath);
                return false;
            }
        }
        catch(Exception e) {
            logger.info("Exception thrown", e);
            String[] errorLogParams = { e.toString(), relativeFolderPath };
            Log.custError.log("CLUSTER", "CS_BACKUP_DISK_ERROR", errorLogParams);
            throw e;
        }
    }
    
    /**
     * Restores the backup into the asset's physical path under the content base, copying
     * directory backups and unpacking zip archives.
     */
    public boolean retrieveFile(Context ctx, Row assetRow) throws Exception {
        // Behaves like the relative-path retrieveFolder, except the path comes from the row's
        // PHYSICAL_PATH column.
        String relativeFolderPath = assetRow.getString(Asset.PHYSICAL_PATH);
        try {
            if (m_primary == null) {
                return false;
            }
            
            File folder = new File(m_basepath, relativeFolderPath);
            
            File f = null;
            Pair<Long, File> volumeIdFilePair = findBackup(ctx, relativeFolderPath, assetRow);
            if(volumeIdFilePair != null){
                f = volumeIdFilePair.getRight();
            }
            if (f != null) {
                if (f.isDirectory()) {
                    ShellUtil.copyFiles(f, folder, null);
                    return true;
                }
                ShellUtil.unzip(f, folder, false);
                return true;
                
            }
            else {                
                logger.info("no backup for " + relativeFolderPath);
                return false;
            }
        }
        catch(Exception e) {
            logger.info("Exception thrown", e);
            String[] errorLogParams = { e.toString(), relativeFolderPath };
            Log.custError.log("CLUSTER", "CS_BACKUP_DISK_ERROR", errorLogParams);
            throw e;
        }
    }

    @Override
    public boolean retrieveFolder(Context ctx, Row assetRow) throws Exception {
        // Same restore as retrieveFile with an asset row.
        return retrieveFile(ctx, assetRow);
    }

    @Override
    public String getPrimary() {
        return m_primary;
    }

    @Override
    public String[] getBackups() {
        // Holds the URL column of every validated volume, and stays null until validateOrInit
        // completes.
        return m_backups;
    }

    @Override
    public String getBackups(int index) {
        // Throws for an index outside the array, or before validateOrInit has filled the array.
        return m_backups[index];
    }

    /**
     * Scans all backup volumes in their given order and returns the first hit as volume id,
     * located file and that volume's drain status, or null when none holds the path. A draining S3
     * volume is flagged for migration as well.
     */
    private Triple<Long, File, Boolean> findInAllBackupVolumes(String file) throws Exception {
        Rows backupVolumes = getAllBackupVolumes();
        if (backupVolumes != null) {
            for(Iterator<Row> itr = backupVolumes.iterator(); itr.hasNext();){
                Row backupVolume = itr.next();
                String type = backupVolume.getString(StorageVolumes.VOL_TYPE);
                long volumeId = backupVolume.getLong(StorageVolumes.ID);
                
                boolean isS3Type = compareStorageVolumeEnumValue(type, StorageVolumes.ENUM_TYPE.getEnumValue(StorageVolumes.TYPE_S3));
                String status = backupVolume.getString(StorageVolumes.VOL_STATUS);
                boolean isDrainStatus = compareStorageVolumeEnumValue(status, StorageVolumes.ENUM_STATUS.getEnumValue(StorageVolumes.STATUS_DRAIN));
                boolean migrationNeeded = isDrainStatus;
                
                if(isS3Type){
                    String s3Prefix = getS3Prefix(backupVolume);
                    File folder = ObjectStorageManager.findBackup(backupVolume.getString(StorageVolumes.NAME), file, s3Prefix, true);
                    if (folder != null) {
                        logger.info("TBM: findInAllBackupVolumes- found in S3 volume: " + volumeId);
                        return Triple.of(volumeId, folder, migrationNeeded);
                    }
                }
                else {
                    String url = backupVolume.getString(StorageVolumes.FULL_URL);
                    File folder = FileStorageManager.findBackup(url, file);
                    if (folder != null) {
                        logger.info("TBM: findInAllBackupVolumes- found in non S3 volume: " + volumeId);
                        return Triple.of(volumeId, folder, migrationNeeded);
                    }
                }
            }
        }
        
        return null;
    }

    /**
     * Deletes the path on every S3-type volume without changing mapping rows. File volumes are
     * handled by the legacy manager in deleteBackup.
     */
    private void deleteInAllS3Volumes(String file, boolean deleteParent) throws Exception {
        Rows s3Volumes = getAllBackupVolumes();
        if (s3Volumes != null) {
            for(Iterator<Row> itr = s3Volumes.iterator(); itr.hasNext();){
                Row s3Volume = itr.next();
                String type = s3Volume.getString(StorageVolumes.VOL_TYPE);
                // The prefix is computed for every row, but it is used only for S3 rows.
                String s3Prefix = getS3Prefix(s3Volume);
                
                boolean isS3Type = compareStorageVolumeEnumValue(type, StorageVolumes.ENUM_TYPE.getEnumValue(StorageVolumes.TYPE_S3));
                if (isS3Type) {
                    ObjectStorageManager.deleteBackup(s3Volume.getString(StorageVolumes.NAME), file, s3Prefix, deleteParent);
                }
            }
        }
    }

}
