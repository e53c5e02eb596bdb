package com.adobe.connect.content;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class. Every method is a static placeholder returning false, null or nothing, and static
 * methods are hidden, not overridden, so calls through StorageManager always get these results.
 */
public class StorageManager {

	private static final Logger logger = LogManager.getLogger(StorageManager.class);

	/**
	 * Test if for particular volume we can perform write operation
	 *
	 * @param path - volume path
	 * @return true if we can create a file else false
	 */
	public static boolean testVolume(String path) {
		return false;
	}

	/**
	 * File Storage - if file exists or not
	 * S3 Storage - if file exists or not
	 * @param vol volume path
	 * @param file file path
	 * @return boolean representing if file exists
	 */
	public static boolean isExists(String vol, String file) {
		return false;
	}

	/**
	 * File Storage find file locally
	 * S3 Storage download file locally
	 * @param vol primary path
	 * @param file file path
	 * @return downloaded file object
	 */
	public static File findBackup(String vol, String file) {
		return null;
	}

	/**
	 * File Storage saves a file in primary volume
	 * S3 Storage saves a file in primary volume
	 * @param vol primary path or bucket name of s3
	 * @param parentFolder parent folder
	 * @param file source file to be copied
	 * @return false
	 * @throws Exception
	 */
	public static boolean saveFile(String vol, String parentFolder, File file) throws Exception {
		return false;
	}


	/**
	 * File Storage save a folder in primary volume.
	 * S3 Storage save a folder in primary volume.
	 * @param source source folder
	 * @param folder destination folder
	 * @param archive true if we have to archive folder else false
	 * @return null if operation is not successful otherwise size and digest of archive file
	 * @throws Exception
	 */
	public static Pair<Long, String> saveFolder(File source, String folder, boolean archive) throws Exception {
		// Null here signals "not handled". The subclasses return a pair with size 0 instead.
		return null;
	}

	/**
	 * File Storage type to delete backup
	 * S3 Storage type to delete backup
	 * @param vol primary path or bucket name of s3
	 * @param file complete file path
	 * @param deleteParent whether the parent folder may be deleted as well
	 * @throws Exception
	 */
	public static void deleteBackup(String vol, String file, boolean deleteParent) throws Exception {

	}

	/**
	 * File Storage retrieve the file from the file path
	 * S3 Storage retrieve the file locally from bucket
	 * @param file the file object with path
	 * @return downloaded file object
	 */
	public static File retrieveFile(File file) throws Exception {
		return null;
	}

	/**
	 * File Storage retrieve the folder from the file path
	 * S3 Storage retrieve the folder locally from bucket
	 * @param relativeFolderPath folder path
	 * @return true if folder found else false
	 */
	public static boolean retrieveFolder(String relativeFolderPath) throws Exception {
		return false;
	}

	/**
	 * Generate digest for a file
	 * @param filePath path of a file
	 * @return file digest
	 * @throws Exception
	 */
	public static String generateDigest(String filePath) throws Exception {

		// The whole file is read into memory before hashing.
		byte[] data = Files.readAllBytes(Paths.get(filePath));
		return generateDigest(data);
	}

	/**
	 * Generate digest for a binary data
	 * @param data binary (byte array) data
	 * @return file digest
	 * @throws Exception
	 */
	public static String generateDigest(byte[] data) throws Exception {
	    // MD5 over the full array. Creating the digest throws if MD5 is unavailable.
	    byte[] hash = MessageDigest.getInstance("MD5").digest(data);
	    // Hex without leading zeros, so the result can be shorter than 32 characters, for example
	    // when the hash starts with a 0x0 byte.
	    String checksum = new BigInteger(1, hash).toString(16);
		return checksum;
	}
}
