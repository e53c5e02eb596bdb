/*
 * Keeps backup copies of content folders on one or more plain filesystem volumes listed in a
 * semicolon-separated setting. validateOrInit must succeed first: it records the absolute content
 * base, the primary volume that receives new backups, and the ordered volume list that both
 * findBackup methods search. Deleting and retrieving turn an absolute path under the content base
 * into a path relative to it and look that up on the volumes, where the first match wins. Disk
 * errors in save, delete and retrieve are logged, reported to the customer error log and rethrown.
 */
package com.lanvadex.airspeed.content;

import com.adobe.connect.content.FileStorageManager;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Log;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.ShellUtil;
import com.lanvadex.breeze.model.Asset;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LegacyBackupManager extends BackupManager {

    private static final Logger logger = LogManager.getLogger(LegacyBackupManager.class);

    @Override
    public boolean validateOrInit(String backupPath) throws Exception {
        String[] folders = null;
        // A null or empty setting leaves the stored state untouched and returns false. A setting
        // of only ";" also returns false, because split drops trailing empty strings and yields a
        // zero-length array.
        if (null != backupPath && backupPath.length() > 0) {
            folders = backupPath.split(";");
        }
        if (null == folders || folders.length == 0) {
            logger.info("no backup storage configured");
            return false;
        }

        // Create backups list
        List<String> list = new ArrayList<>();
        for (String s : folders) {
            // Entries are trimmed, so "/bk1; /bk2" gives "/bk1" and "/bk2".
            String folderPath = s.trim();
            File folder = FileStorageManager.validateVolume(folderPath);
            if (folder == null) {
                // One unusable entry rejects the whole configuration rather than being skipped.
                throw new Exception("invalid backup folder: " + folderPath);
            }
            list.add(folder.getAbsolutePath());
        }
        if (list.size() == 0) {
            throw new Exception("no valid backup folders configured");
        }
        String primary = list.get(0);
        // Only the first volume is write-tested because saveFolder writes only to the primary
        // volume.
        if (!FileStorageManager.testVolume(primary)) {
            throw new Exception("cannot write to backup folder: " + primary);
        }

        // Stored absolute so the startsWith checks in deleteBackup and retrieveFile compare
        // absolute paths with absolute paths.
        m_basepath = new File(ConfigProperty.contentPath).getAbsolutePath();
        m_primary_legacy = primary;
        m_backups_legacy = new Pair[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Each legacy volume gets the id -1, which findBackup returns as the left value of its
            // result.
            m_backups_legacy[i] = Pair.of(-1L, list.get(i));
        }

        return true;
    }

    @Override
    public Pair<Long, File> findBackup(Context ctx, String file, Row assetRow) {
        // Volumes are probed in configured order, so the primary is checked first and an earlier
        // volume shadows a later copy.
        for (int i = 0; i < m_backups_legacy.length; i++) {
            double startTime = System.nanoTime();
            String s = m_backups_legacy[i].getRight();
            File f = new File(s, file);
            boolean isFileExists = f.exists();
            // Nanoseconds are divided by 1,000,000 to give milliseconds. With debug off, only slow
            // probes are logged; for example, 6,200,000,000 ns is 6200 ms, which is above the 5000
            // ms threshold.
            double elapsed = System.nanoTime() - startTime;
            if (logger.isDebugEnabled()) {
                logger.debug("LBM: File.exists() " + file + " executed in {} millis", doubleFormat.format(elapsed / 1000000));
            } else if (elapsed / 1000000 > 5000) {
                logger.info("LBM: File.exists() " + file + " executed in {} millis", doubleFormat.format(elapsed / 1000000));
            }
            if (isFileExists) {
                long volumeId = m_backups_legacy[i].getLeft();
                return Pair.of(volumeId, f);
            }
        }
        // Null means that no configured volume holds the path.
        return null;
    }

    @Override
    public File findBackup(Context ctx, String file) {
        for (int i = 0; i < m_backups_legacy.length; i++) {
            double startTime = System.nanoTime();
            String s = m_backups_legacy[i].getRight();
            File f = new File(s, file);
            boolean isFileExists = f.exists();
            double elapsed = System.nanoTime() - startTime;
            if (logger.isDebugEnabled()) {
                logger.debug("LBM: File.exists() " + file + " executed in {} millis", doubleFormat.format(elapsed / 1000000));
            } else if (elapsed / 1000000 > 5000) {
                logger.info("LBM: File.exists() " + file + " executed in {} millis", doubleFormat.format(elapsed / 1000000));
            }
            if (isFileExists) {
                return f;
            }
        }
        return null;
    }

    @Override
    public boolean saveFolder(Context ctx, Asset asset) throws Exception {

        String folder = asset.getString(Asset.PHYSICAL_PATH);
        // Defaults: no forced replacement, archiving requested, no merge.
        return saveFolder(ctx, folder, false, true, false);
    }

    @Override
    public boolean saveFolder(Context ctx, Asset asset,
                              boolean forceBackup, boolean archive) throws Exception {
        String folder = asset.getString(Asset.PHYSICAL_PATH);
        return saveFolder(ctx, folder, forceBackup, archive, false);
    }

    @Override
    public boolean saveFolder(Context ctx, Asset asset, boolean forceBackup, boolean archive, boolean merge) throws Exception {
        String folder = asset.getString(Asset.PHYSICAL_PATH);
        return saveFolder(ctx, folder, forceBackup, archive, merge);
    }

    @Override
    public boolean saveFolder(Context ctx, String folder,
                              boolean forceBackup,
                              boolean archive,
                              boolean merge) throws Exception {
        try {
            // Before a successful validateOrInit there is no primary, so nothing is saved.
            if (m_primary_legacy == null) {
                return false;
            }
            File source = new File(m_basepath, folder);
            if (!source.exists()) {
                logger.info("source folder does not exists: " + source.getAbsolutePath());
                return false;
            }

            // check if backup needed
            if (forceBackup) {
                // force delete backup
                deleteBackup(ctx, source, true);
            } else {
                // Only the merge-without-archive case skips writing when a backup already exists
                // on any volume. Every other combination writes to the primary again.
                if (merge && !archive) {
                    if (findBackup(ctx, folder) != null) {
                        return false;
                    }
                }
            }

            // make backup
            File dest = new File(m_primary_legacy, folder);
            // Zipping needs both the global archiveAssets setting and the caller's archive flag.
            // The zip is written at the dest path itself, so only its parent directories are
            // created, while a plain copy needs dest to exist as a directory.
            if (ConfigProperty.archiveAssets && archive) {
                dest.getParentFile().mkdirs();
                ShellUtil.zip(source, dest, ConfigProperty.compressAssets);
            } else {
                dest.mkdirs();
                ShellUtil.copyFiles(source, dest, null);
            }
            return true;

        } catch (Exception e) {
            logger.info("Exception thrown", e);
            Log.custError.log("CLUSTER", "CS_BACKUP_DISK_ERROR", new String[]{e.toString(), folder});
            throw e;
        }
    }

    @Override
    public void deleteBackup(Context ctx, File ff, boolean deleteParent) throws Exception {
        try {
            if (m_primary_legacy == null) {
                return;
            }

            // calculate relative path from base
            String path = ff.getAbsolutePath();
            if (!path.startsWith(m_basepath)) {
                logger.info("BackupManager: invalid path to delete: " + path);
                return;
            }

            // find backup
            String file = path.substring(m_basepath.length());
            File f = findBackup(ctx, file);
            if (f != null) {
                if (deleteParent) {
                    File parent = f.getParentFile();
                    // When the backup is the only entry in its directory, that directory is
                    // deleted as well. For example, /bk/7/12 alone in /bk/7 causes /bk/7 to be
                    // removed.
                    if (parent != null && parent.list().length == 1) {
                        f = parent;
                    }
                }
                logger.info("BackupManager: deleting " + f.getAbsolutePath());
                ShellUtil.delete(f);
            }
        } catch (Exception e) {
            logger.info("Exception thrown", e);
            Log.custError.log("CLUSTER", "CS_BACKUP_DISK_ERROR", new String[]{e.toString(), ff.getAbsolutePath()});
            throw e;
        }
    }

    @Override
    public File retrieveFile(Context ctx, File file, Row assetRow) {
        try {
            if (m_primary_legacy == null) {
                return null;
            }

            // calculate relative path from base
            String filePath = file.getAbsolutePath();
            // Files outside the content base have no relative path, so they cannot be mapped to a
            // backup.
            if (!filePath.startsWith(m_basepath)) {
                logger.info("invalid path to retrieve: " + filePath);
                return null;
            }
            // Returns the backup file in place on its volume; nothing is copied back under the
            // content base.
            return findBackup(ctx, filePath.substring(m_basepath.length()));
        } catch (Exception e) {
            logger.info("Exception thrown", e);
            Log.custError.log("CLUSTER", "CS_BACKUP_DISK_ERROR", new String[]{e.toString(), file.getAbsolutePath()});
            throw e;
        }
    }

    @Override
    public boolean retrieveFolder(Context ctx, String relativeFolderPath, Row assetRow) throws Exception {
        try {
            if (m_primary_legacy == null) {
                return false;
            }

            // restore target folder
            File folder = new File(m_basepath, relativeFolderPath);

            // retrieve source folder
            File f = findBackup(ctx, relativeFolderPath);
            if (f != null) {
                // A directory backup is copied back as is; anything else is treated as an archive
                // written by saveFolder and unzipped.
                if (f.isDirectory()) {
                    ShellUtil.copyFiles(f, folder, null);
                    return true;
                } else {
                    ShellUtil.unzip(f, folder, false);
                    return true;
                }
            }
            logger.info("no backup for " + relativeFolderPath);
            return false;
        } catch (Exception e) {
            logger.info("Exception thrown", e);
            Log.custError.log("CLUSTER", "CS_BACKUP_DISK_ERROR", new String[]{e.toString(), relativeFolderPath});
            throw e;
        }
    }

    @Override
    public boolean retrieveFile(Context ctx, String relativeFolderPath, Row assetRow) throws Exception {
        // Files and folders share one restore path; a single-file backup is found and restored
        // exactly as a folder would be.
        return retrieveFolder(ctx, relativeFolderPath, assetRow);
    }

    @Override
    public boolean retrieveFolder(Context ctx, Row assetRow) throws Exception {
        String assetPath = assetRow.getString(Asset.PHYSICAL_PATH);
        return retrieveFolder(ctx, assetPath, assetRow);
    }

    @Override
    public String getPrimary() {
        return m_primary_legacy;
    }

    @Override
    public String[] getBackups() {
        // Only the volume paths are returned, without ids, in configured order with the primary
        // first.
        return Arrays.stream(m_backups_legacy).map(Pair::getRight).toArray(String[]::new);
    }

    @Override
    public String getBackups(int index) {
        // Index 0 is the primary; an index outside the configured count throws
        // ArrayIndexOutOfBoundsException.
        return m_backups_legacy[index].getRight();
    }
}
