/*
 * Mirrors folders and files under a content base path to one or more backup folders, held in
 * static state that validateOrInit sets. The first backup folder is the primary one: new backups
 * are written there, while lookups search all folders in configured order. Every other method
 * returns false or null, or does nothing, until a primary exists. Failures are logged, reported
 * through Log.custError with code CS_BACKUP_DISK_ERROR, and rethrown. Backups can be kept as plain
 * folder copies or as zip archives, and restore handles both forms.
 */
package com.lanvadex.airspeed.content;

import com.lanvadex.airspeed.Log;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.ShellUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BackupManager {
    private static final Logger logger = LogManager.getLogger(BackupManager.class);

    /**
     * Shared configuration: m_basepath is the absolute content path, m_primary is the first backup
     * folder, m_backups lists all of them in order, and m_archive enables zipping.
     */
    private static boolean m_archive;
    private static String m_basepath = null;
    private static String m_primary = null;
    private static String[] m_backups = new String[0];

    /**
     * Returns true only when at least one backup folder is configured and valid; returns false,
     * leaving earlier state unchanged, when backupPath is null or empty.
     */
    public static boolean validateOrInit(String contentPath, String backupPath,
            boolean init, boolean archive) throws Exception {
        String[] folders = null;
        if (null != backupPath && backupPath.length() > 0) {
            // Folders are separated by ";" and trimmed; for example, "bk1; /mnt/b2" with content
            // path /srv/content gives /srv/content/bk1 as primary and /mnt/b2 as second.
            folders = backupPath.split(";");
        }
        if (null == folders || folders.length == 0) {
            logger.info("no backup storage configured");
        } else {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < folders.length; i++) {
                String folderPath = folders[i].trim();
                File folder = new File(folderPath);
                // A relative folder is resolved against contentPath, and any entry that is not an
                // existing directory aborts the whole configuration.
                if (!folder.isAbsolute()) {
                    folder = new File(contentPath, folderPath);
                }
                if (!folder.isDirectory()) {
                    throw new Exception("invalid backup folder: "
                            + folder.getPath());
                }
                list.add(folder.getAbsolutePath());
            }
            if (list.size() == 0) {
                throw new Exception("no valid backup folders configured");
            }
            // Writability of the primary is checked by creating and deleting a temp file; a failed
            // create leaves tempFile null, which turns into an exception.
            String primary = list.get(0);
            File tempFile = null;
            try {
                tempFile = File.createTempFile("backup", null, new File(primary));
                tempFile.delete();
            } catch (Exception e) {
                logger.info("Exception thrown",e);
            }
            if (null == tempFile) {
                throw new Exception("cannot write to backup folder: " + primary);
            }
            // Static state is assigned only after every check has passed, so a failed call leaves
            // the previous configuration in place.
            m_basepath = new File(contentPath).getAbsolutePath();
            m_primary = primary;
            m_backups = list.toArray(new String[0]);
            m_archive = archive;
            return true;
        }
        return false;
    }

    /**
     * Returns the first backup folder, in configured order, that contains the relative path, or
     * null when none does.
     */
    public static File findBackup(String file) {
        for (int i = 0; i < m_backups.length; i++) {
            File f = new File(m_backups[i], file);
            if (f.exists()) {
                return f;
            }
        }
        return null;
    }
    
    /**
     * Like findBackup, but a hit in a non-primary folder is moved into the primary one first;
     * synchronized so that two callers do not move the same folder at once.
     */
    private static synchronized File findBackupAndMigrate(String file) throws Exception {
        for (int i = 0; i < m_backups.length; i++) {
            File f = new File(m_backups[i], file);
            if (f.exists()) {
                // found in a secondary backup folder: migrate it to the primary one
                if (i>0) {
                    // convert to the platform's file separator
                    String normalizedRelativeFolderPath = file.replace("/", File.separator);
                    File parent = f.getParentFile();
                    String outputFolder = null;

                    // check for null parent
                    if (parent != null) {
                        //split file path on file separator and construct the relative path without the last element
                        String[] folderPathArray = normalizedRelativeFolderPath.split(Pattern.quote(File.separator));
                        // For file "a/b/c", outputFolder becomes "c" and the relative parent
                        // becomes "a/b", so the target is primary/a/b and the returned file is
                        // primary/a/b/c.
                        outputFolder = folderPathArray[folderPathArray.length - 1];
                        folderPathArray = Arrays.copyOf(folderPathArray, folderPathArray.length - 1);
                        normalizedRelativeFolderPath = String.join(File.separator, folderPathArray);

                        // construct Path to NAS with normalized (based on OS) relative folder path
                        File primaryNasPath = new File(m_primary+ File.separator+ normalizedRelativeFolderPath);

                        // move directory to new NAS
                        try {
                            // The whole parent folder of the found entry is passed to the move,
                            // not just the entry itself.
                            ShellUtil.moveFiles(parent, primaryNasPath);
                            logger.info(String.format("BackupManager: moving %s to %s", f.getAbsolutePath(), primaryNasPath.getAbsolutePath() ));

                            // new file Path if this operation is succeed without any errors
                            f = new File(primaryNasPath.getAbsolutePath() + File.separator +outputFolder);
                        } catch (Exception e) {
                            logger.info("Exception thrown",e);
                            Log.custError.log("CLUSTER", "CS_BACKUP_DISK_ERROR",
                                    new String[]{e.toString(), f.getAbsolutePath()});
                            throw e;
                        }
                    }
                }
                return f;
            }
        }
        return null;
    }
    
    /**
     * Copies one file from under base/parentFolder into the backups; it returns false when there
     * is no primary or the file lies outside that folder.
     */
    public static boolean saveFile(String parentFolder, File file) throws Exception {
        try {
            if (null == m_primary)
                return false;
            String filePath = file.getAbsolutePath();
            String parentPath = new File(m_basepath, parentFolder)
                    .getAbsolutePath();
            if (!filePath.startsWith(parentPath)) {
                logger.info("invalid path to backup: " + filePath);
                return false;
            }
            // With base /srv/c, parentFolder "x" and file /srv/c/x/y.txt, relativePath is
            // "/x/y.txt" and localPath is "/y.txt".
            String relativePath = filePath.substring(m_basepath.length());
            String localPath = filePath.substring(parentPath.length());
            // If parentFolder already has a backup in some folder, the file joins that copy, for
            // example backups[1]/x/y.txt; otherwise it goes to primary/x/y.txt, and missing parent
            // folders are created.
            File dest = findBackup(parentFolder);
            if (null == dest) {
                dest = new File(m_primary, relativePath);
            } else {
                dest = new File(dest, localPath);
            }
            // ensure the parent directories exist
            dest.getParentFile().mkdirs();
            ShellUtil.copyFile(file, dest);
            return true;
        } catch (Exception e) {
            logger.info("Exception thrown",e);
            Log.custError.log("CLUSTER", "CS_BACKUP_DISK_ERROR", new String[]{e.toString(), file.getAbsolutePath()});
            throw e;
        }
    }

    /**
     * Defaults to no forced backup, archiving allowed, and no merge.
     */
    public static boolean saveFolder(String folder) throws Exception {
        return saveFolder(folder, false, true, false);
    }

    public static boolean saveFolder(String folder, boolean forceBackup, boolean archive) throws Exception {
        return saveFolder(folder, forceBackup, archive, false);
    }

    /**
     * Backs up base/folder into the primary; returns false when there is no primary or the source
     * is missing.
     */
    public static boolean saveFolder(String folder, boolean forceBackup, boolean archive, boolean merge) throws Exception {
        try {
            if (null == m_primary)
                return false;
            File source = new File(m_basepath, folder);
            if (!source.exists()) {
                logger.info("source folder does not exists: "
                        + source.getAbsolutePath());
                return false;
            }
            if (forceBackup) {
                // A forced backup first deletes the existing one, and its lone parent folder, so
                // the new copy replaces it.
                deleteBackup(source, true);
            } else if (null != findBackup(folder)) {
                // When a backup already exists, only merge without archive goes on to copy over
                // it; every other case leaves it untouched and returns false.
                if (merge && archive) {
                    return false;
                }
                else if (merge) {
                    // merge into the existing backup
                }
                else {
                    return false;
                }
            }
            File dest = new File(m_primary, folder);
            // Zipping needs both the global m_archive and the archive argument; the zip is written
            // at primary/folder itself, so only its parent folder is created.
            if (m_archive && archive) {
                dest.getParentFile().mkdirs();
                ShellUtil.zip(source, dest, false);
            } else {
                dest.mkdirs();
                ShellUtil.copyFiles(source, dest, null);
            }
            return true;
        } catch (Exception e) {
            logger.info("Exception thrown",e);
            Log.custError.log("CLUSTER", "CS_BACKUP_DISK_ERROR", new String[]{e.toString(), folder});
            throw e;
        }
    }

    /**
     * Deletes the first backup found for ff's path relative to the base; paths outside the base
     * are logged and ignored.
     */
    public static void deleteBackup(File ff, boolean deleteParent) throws Exception {
        try {
            if (null == m_primary)
                return;
            String path = ff.getAbsolutePath();
            if (!path.startsWith(m_basepath)) {
                logger.info("BackupManager: invalid path to delete: " + path);
                return;
            }
            File f = findBackup(path.substring(m_basepath.length()));
            if (f != null) {
                if (deleteParent) {
                    File parent = f.getParentFile();
                    // When the parent is not a backup root and holds only this entry, the parent
                    // is deleted instead; for example, the lone entry backups[0]/a/b removes
                    // backups[0]/a.
                    if (null != parent && !Arrays.asList(m_backups).contains(parent.getAbsolutePath())) {
                        String[] list = parent.list();
                        if (list.length == 1) {
                            f = parent;
                        }
                    }
                }
                logger.info("BackupManager: deleting " + f.getAbsolutePath());
                ShellUtil.delete(f);
            }
        } catch (Exception e) {
            logger.info("Exception thrown",e);
            Log.custError.log("CLUSTER", "CS_BACKUP_DISK_ERROR", new String[]{e.toString(), ff.getAbsolutePath()});
            throw e;
        }
    }

    /**
     * Only locates the backup copy of a file under the base path; it copies nothing and returns
     * null when no backup exists.
     */
    public static File retrieveFile(File file) throws Exception {
        try {
            if (null == m_primary)
                return null;
            String filePath = file.getAbsolutePath();
            if (!filePath.startsWith(m_basepath)) {
                logger.info("invalid path to retrieve: " + filePath);
                return null;
            }
            return findBackup(filePath.substring(m_basepath.length()));
        } catch (Exception e) {
            logger.info("Exception thrown",e);
            Log.custError.log("CLUSTER", "CS_BACKUP_DISK_ERROR", new String[]{e.toString(), file.getAbsolutePath()});
            throw e;
        }
    }

    /**
     * Restores base/relativeFolderPath from its backup, returning false when there is no primary
     * or no backup.
     */
    public static boolean retrieveFolder(String relativeFolderPath, boolean isSWFUploadBlocked) throws Exception {
        try {
            if (null == m_primary)
                return false;
            File folder = new File(m_basepath, relativeFolderPath);
            File f = null;
            
            // ConfigProperty.backupContentMigrationMode selects the lookup that also moves a
            // secondary backup into the primary.
            if (ConfigProperty.backupContentMigrationMode)
                f = findBackupAndMigrate(relativeFolderPath);
            else
                f = findBackup(relativeFolderPath);
            
            if (f != null) {
                // A directory backup is copied back as-is; any other backup is treated as a zip
                // archive and unzipped, with isSWFUploadBlocked passed on to the unzip.
                if (f.isDirectory()) {
                    ShellUtil.copyFiles(f, folder, null);
                    return true;
                }
                ShellUtil.unzip(f, folder, isSWFUploadBlocked);
                return true;
            }
            logger.info("no backup for " + relativeFolderPath);
            return false;
        } catch (Exception e) {
            logger.info("Exception thrown",e);
            Log.custError.log("CLUSTER", "CS_BACKUP_DISK_ERROR", new String[]{e.toString(), relativeFolderPath});
            throw e;
        }
    }

}
