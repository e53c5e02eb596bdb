package com.adobe.connect.content;

import com.lanvadex.airspeed.content.BackupManagerFactory;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.ShellUtil;

import java.io.File;
import java.text.DecimalFormat;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Local-disk storage backend. Every method is static, so callers pick this class directly and
 * nothing is dispatched through StorageManager.
 */
public class FileStorageManager extends StorageManager {

	private static final Logger logger = LogManager.getLogger(FileStorageManager.class);

	protected static DecimalFormat doubleFormat = new DecimalFormat("#,##0.00");

	/**
	 * Resolves a volume path, treating a relative path as relative to ConfigProperty.contentPath.
	 * Returns null instead of throwing when the result is not an existing directory or resolution
	 * fails.
	 */
	public static File validateVolume(String path) {

		try {
			File folder = new File(path);

			if (!folder.isAbsolute()) {
				folder = new File(ConfigProperty.contentPath, path);
			}

			if (!folder.isDirectory()) {
				throw new Exception("invalid backup folder: " + folder.getPath());
			}

			return folder;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Test if for particular volume we can create a file
	 *
	 * @param path volume path
	 * @return true if we can create a file else false
	 */
	public static boolean testVolume(String path) {

		try {
			File tempFile = null;

			// Creating and deleting a real temp file proves write access. A missing folder, a
			// denied write or a null path all end in false.
			tempFile = File.createTempFile("backup", null, new File(path));
			tempFile.delete();

			return true;
		} catch (Exception ex) {
			return false;
		}

	}

	/**
	 * For File storage, check if file exists or not
	 * @param vol path of volume
	 * @param file path of file
	 * @return boolean depending on if file exists or not
	 */
	public static boolean isExists(String vol, String file) {
		File f = new File(vol, file);
		boolean isFileExists = f.exists();
		return isFileExists;
	}

	public static File findBackup(String vol, String file) {
		// Timing uses nanoTime held in a double. Dividing by 1000000 gives milliseconds, so
		// 7500000000 ns logs as "7,500.00".
		double startTime = System.nanoTime();
		File f = new File(vol, file);
		boolean isFileExists = f.exists();
		double elapsed = System.nanoTime() - startTime;
		if (isFileExists) {
			if (logger.isDebugEnabled()) {
				logger.debug("FSM: File.exists() " + file + " executed in {} millis", doubleFormat.format(elapsed / 1000000));
			} else {
				// Without debug logging, only lookups slower than 5000 ms are logged, so slow
				// storage is still reported.
				if (elapsed / 1000000 > 5000) {
					logger.info("FSM: File.exists() " + file + " executed in {} millis", doubleFormat.format(elapsed / 1000000));
				}
			}
			return f;
		}
		return null;
	}

	/** File Storage save a folder in primary volume.
	 * @param source source folder
	 * @param folder destination folder
	 * @param archive true if we have to archive folder else false
	 * @return size and digest of archive file, or 0 and an empty digest when no archive was written
	 * @throws Exception
	 */
	public static Pair<Long, String> saveFolder(File source, String folder, boolean archive) throws Exception {
		// Stays 0 unless an archive file was actually written.
		Long size = 0L;
		File dest = new File(BackupManagerFactory.getBackupManager().getPrimary(), folder);

		if (ConfigProperty.archiveAssets && archive) {
			// The zip is written as a single file named by folder, so only its parent directories
			// are created.
			dest.getParentFile().mkdirs();
			ShellUtil.zip(source, dest, ConfigProperty.compressAssets);
			// If zipping produced no file, the code falls through and returns size 0 with an empty
			// digest.
			if (dest.exists()) {
				size = dest.length();
				String digest = StorageManager.generateDigest(dest.getPath());
				Pair<Long, String> sizeDigestPair = Pair.of(size, digest);
				return sizeDigestPair;
			}
		} else {
			dest.mkdirs();
			ShellUtil.copyFiles(source,dest,null);
		}
		return Pair.of(size, "");
	}

	public static void deleteBackup(String vol, String file, boolean deleteParent) throws Exception {
		File f = findBackup(vol, file);
		if (f != null) {
			if (deleteParent) {
				File parent = f.getParentFile();
				// The parent is deleted in place of the file only when the file is its sole entry,
				// so sibling entries survive.
				if (parent != null &&  parent.list().length == 1) {
					f = parent;
				}
			}
			logger.info("BackupManager: deleting " + f.getAbsolutePath());
			ShellUtil.delete(f);
		}
	}

	public static File retrieveFile(File file) throws Exception {
		return null;

	}

	public static boolean retrieveFolder(String relativeFolderPath) throws Exception {
		return false;
	}
}
