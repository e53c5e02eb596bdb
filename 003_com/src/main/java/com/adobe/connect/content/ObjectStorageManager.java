package com.adobe.connect.content;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsV2Request;
import com.amazonaws.services.s3.model.ListObjectsV2Result;
import com.amazonaws.services.s3.model.ListVersionsRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.model.VersionListing;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.content.BackupManager;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.StorageVolumes;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * S3 backend. It shares one static client, and init must run before any other method, or the first
 * client call throws NullPointerException.
 */
public class ObjectStorageManager extends StorageManager {

	private static final Logger logger = LogManager.getLogger(ObjectStorageManager.class);
	private static AmazonS3 s3Client;

	protected static DecimalFormat doubleFormat = new DecimalFormat("#,##0.00");

	/**
	 * Initialises {@link AmazonS3} client with the given AWS credentials and region
	 *
	 * @param region AWS region
	 */
	public static void init(String region) {
		// The first call fixes the region. Later calls with a different region are ignored.
		if (s3Client == null) {
			if (ConfigProperty.awsCredentialsRequiredForS3Storage) {
				s3Client = AmazonS3ClientBuilder.standard()
						.withCredentials(new AWSStaticCredentialsProvider(
								new BasicSessionCredentials(ConfigProperty.awsKey, ConfigProperty.awsSecret, ConfigProperty.awsToken)))
						.withRegion(region)
						.build();
			} else {
				s3Client = AmazonS3ClientBuilder
						.standard()
						.withRegion(region)
						.build();
			}
		}
	}

	/**
	 * @param bucketName Bucket name
	 * @return true if bucket exists else false
	 */
	public static boolean validateVolume(String bucketName) {
		return s3Client.doesBucketExistV2(bucketName);
	}

	/**
	 * Test if for particular volume, we can put an object in s3 bucket
	 *
	 * @param bucketName bucket name
	 * @param key file key
	 * @param parentPrefix parent key prefix
	 * @return true if we can create a file in s3 bucket else false
	 */
	public static boolean testVolume(String bucketName, String key, String parentPrefix) {
		// A write followed by a delete of the same key proves both permissions. The error is
		// logged and turned into false.
		try {
			writeTestFileToS3(bucketName, key, parentPrefix);
			deleteTestFileFromS3(bucketName, key, parentPrefix);

			return true;
		} catch (Exception ex) {
			logger.error("ObjectStorageManager: error in testing volume", ex);
			return false;
		}
	}


	/**
	 * For S3-object storage type it will check if file at key exists or not
	 *
	 * @param bucketName bucket name
	 * @param key file key
	 * @param parentPrefix parent key prefix
	 * @param isFile is key refers to a file or folder
	 * @return file/folder from s3 bucket if exists else null
	 */
	public static File findBackup(String bucketName, String key, String parentPrefix, boolean isFile) {
		double startTime = System.nanoTime();
		File result;
		// A file lookup downloads to a fresh random name under s3TempPath. A missing key therefore
		// shows up as a null result, not as false.
		if (isFile) {
			File file = new File(ConfigProperty.s3TempPath, UUID.randomUUID().toString());
			result = retrieveFile(bucketName, key, file, parentPrefix);
		} else {
			result = retrieveFolder(bucketName, key, parentPrefix);
		}
		// The "File.exists()" log text is kept even though this call performs a download or
		// listing.
		double elapsed = System.nanoTime() - startTime;

		if (logger.isDebugEnabled()) {
			logger.debug("ObjectStorage: File.exists() " + key + " executed in {} millis", doubleFormat.format(elapsed / 1000000));
		} else {
			// Same rule as the file backend: without debug logging, only lookups over 5000 ms are
			// logged.
			if (elapsed / 1000000 > 5000) {
				logger.info("ObjectStorage: File.exists() " + key + " executed in {} millis", doubleFormat.format(elapsed / 1000000));
			}
		}
		return result;
	}

	/**
	 * This function
	 * a. returns a pair of size and digest of archive file in given s3bucket
	 * b. creates zip of source folder(if archive is true and is allowed in config) or
	 * c. copies files from source to s3.
	 *
	 * @param source source folder to be copied
	 * @param bucketName bucket name of primary
	 * @param prefix folder prefix
	 * @param parentPrefix parent key prefix
	 * @param archive true if we have to archive folder else false
	 * @return size and digest of archive file, or 0 and an empty digest when files were copied without archiving
	 * @throws Exception
	 */
	public static Pair<Long, String> saveFolder(File source, String bucketName, String prefix, String parentPrefix, boolean archive) throws Exception {
		// Fails early with the target key in the message, so no empty upload or zip is attempted.
		if (!source.exists()) {
			throw new Exception("source doesn't exist" + getS3KeyToLog(bucketName, parentPrefix, prefix));
		}

		if (ConfigProperty.archiveAssets && archive) {
			return createZipContent(source, bucketName, prefix, parentPrefix);
		} else {
			putFiles(source, bucketName, prefix, parentPrefix);
		}
		// A non-archived upload always reports size 0 and an empty digest.
		return Pair.of(0L, "");
	}


	/**
	 * To delete file/folder from S3 bucket
	 *
	 * @param bucketName bucket name 
	 * @param key file key
	 * @param parentPrefix parent key prefix
	 * @param deleteParent if it is true then it treats key as file else folder
	 * @throws Exception
	 */
	public static void deleteBackup(String bucketName, String key, String parentPrefix, boolean deleteParent) throws Exception {
		// Here true means key is a single object. It is normalised to forward slashes with no
		// leading or trailing slash before parentPrefix is prepended, so "\a\b\" becomes "a/b".
		if (deleteParent) {
			key = key.replace("\\", "/");
			if (key.endsWith("/")) {
				key = key.substring(0, (key.length() - 1));
			}
			if (key.startsWith("/")) {
				key = key.substring(1);
			}
			logger.debug("ObjectStorageManager: deleting file with key: " + getS3KeyToLog(bucketName, parentPrefix, key));
			s3Client.deleteObject(new DeleteObjectRequest(bucketName, parentPrefix + key));
		} else {
			deleteFilesFromFolder(bucketName, key, parentPrefix);
		}
	}


	/**
	 * It will delete files from S3 bucket folder one by one
	 * Same file with key 'x' and 'x/' both considered as different keys
	 *
	 * @param bucketName bucket name
	 * @param prefix folder prefix
	 * @param parentPrefix parent key prefix
	 */
	private static void deleteFilesFromFolder(String bucketName, String prefix, String parentPrefix) {
		// The prefix match is a plain string match. The prefix "x" also lists "xy...", which is
		// another folder and is kept; "x" itself (a zipped folder) and "x/..." are deleted.
		ListObjectsV2Request req = new ListObjectsV2Request().withBucketName(bucketName).withPrefix(parentPrefix + prefix);

		while (true) { //To support more than 1000 file fetch
			ListObjectsV2Result result = s3Client.listObjectsV2(req);
			// An empty page is logged as an error and ends the loop, so deleting a missing folder
			// does not throw.
			if (result.getObjectSummaries() == null || result.getObjectSummaries().size() == 0) {
				logger.error("ObjectStorageManager: folder empty: " + getS3KeyToLog(bucketName, parentPrefix, prefix));
				break;
			}

			logger.debug("ObjectStorageManager: deleting folder with key: " + getS3KeyToLog(bucketName, parentPrefix, prefix) + " Files count: " + result.getObjectSummaries().size());
			for (S3ObjectSummary objectSummary : result.getObjectSummaries()) {
				String rest = objectSummary.getKey().substring(req.getPrefix().length());
				if (!rest.isEmpty() && !rest.startsWith("/") && !req.getPrefix().endsWith("/")) {
					continue;
				}
				s3Client.deleteObject(new DeleteObjectRequest(bucketName, objectSummary.getKey()));
			}

			// The continuation token is set before the truncation check, so pages beyond the
			// 1000-key listing limit are also processed.
			req.setContinuationToken(result.getNextContinuationToken());
			if (!result.isTruncated()) {
				break;
			}
		}
	}


	/**
	 * It will download a file from S3 bucket
	 *
	 * @param bucketName bucket name
	 * @param key key of file
	 * @param file source file object
	 * @param parentPrefix parent key prefix
	 * @return returns downloaded file if download is successful otherwise returns null
	 */
	public static File retrieveFile(String bucketName, String key, File file, String parentPrefix) {
		try {
			// A trailing slash is dropped so a folder-style key resolves to the object itself.
			if (key.endsWith("/")) {
				key = key.substring(0, (key.length() - 1));
			}
			logger.debug("ObjectStorageManager: retrieveFile with key " + getS3KeyToLog(bucketName, parentPrefix, key));
			// try-with-resources closes the S3 object, its stream and the output file on every
			// path. Any failure, including a missing key, is logged and returns null.
			try (S3Object s3Object = s3Client.getObject(new GetObjectRequest(bucketName, parentPrefix + key));
				 S3ObjectInputStream objectContent = s3Object.getObjectContent();
				 FileOutputStream fileOutputStream = new FileOutputStream(file)) {

				byte[] buffer = new byte[1024];
				int bytesRead;
				while ((bytesRead = objectContent.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, bytesRead);
				}
				return file;
			} catch (Exception e) {
				logger.error("ObjectStorageManager: error in file retrieval for path: " + getS3KeyToLog(bucketName, parentPrefix, key));
				return null;
			}
		} catch (Exception e) {
			logger.error("ObjectStorageManager: error in file retrieval for path: " + getS3KeyToLog(bucketName, parentPrefix, key));
			return null;
		}
	}


	/**
	 * It will download a folder from S3 bucket
	 *
	 * @param bucketName bucket name
	 * @param key folder key
	 * @param parentPrefix parent key prefix
	 * @return returns downloaded folder if download is successful otherwise returns null
	 */
	public static File retrieveFolder(String bucketName, String key, String parentPrefix) {
		try {
			// Each listed object is written to its path below the folder key inside the target
			// folder; an object whose key is the folder key itself (a zipped folder) is the target.
			ListObjectsV2Request req = new ListObjectsV2Request().withBucketName(bucketName).withPrefix(parentPrefix + key);
			File file = new File(ConfigProperty.s3TempPath, UUID.randomUUID().toString());

			ListObjectsV2Result result;
			do {
				result = s3Client.listObjectsV2(req);
				// An empty first or later page returns null, discarding anything already
				// downloaded.
				if (result.getObjectSummaries() == null || result.getObjectSummaries().size() == 0) {
					logger.error("ObjectStorageManager: folder empty: " + getS3KeyToLog(bucketName, parentPrefix, key));
					return null;
				}
				logger.debug("ObjectStorageManager: retrieveFolder with key " + getS3KeyToLog(bucketName, parentPrefix, key) + " folder size " + result.getObjectSummaries().size());

				for (S3ObjectSummary objectSummary : result.getObjectSummaries()) {
					// Listed keys already include parentPrefix, so no prefix is passed here. The prefix
					// "x" also lists "xy...", another folder, which is left out.
					String rest = objectSummary.getKey().substring(req.getPrefix().length());
					if (!rest.isEmpty() && !rest.startsWith("/") && !req.getPrefix().endsWith("/")) {
						continue;
					}
					File target = new File(file, rest);
					target.getParentFile().mkdirs();
					if (retrieveFile(bucketName, objectSummary.getKey(), target, "") == null) {
						return null;
					}
				}
				req.setContinuationToken(result.getNextContinuationToken());
			} while (result.isTruncated());
			return file;
		} catch (Exception e) {
			logger.error("ObjectStorageManager: error in folder retrieval for path: " + getS3KeyToLog(bucketName, parentPrefix, key));
			return null;
		}
	}


	/**
	 * It will upload files from source file to S3 bucket
	 *
	 * @param src source file
	 * @param bucketName bucket name 
	 * @param prefix folder prefix
	 * @param parentPrefix parent key prefix
	 * @throws Exception
	 */
	public static void putFiles(File src, String bucketName, String prefix, String parentPrefix) throws Exception {
		copyFiles(src, bucketName, prefix, parentPrefix);
	}

	/**
	 * It is a recursive function to copy files from src to S3 bucket
	 *
	 * @param src src file
	 * @param bucketName bucket name
	 * @param prefix file prefix
	 * @param parentPrefix parent key prefix
	 * @return returns count of number of files copied
	 * @throws Exception
	 */
	private static int copyFiles(File src, String bucketName, String prefix, String parentPrefix) throws Exception {
		// A null listing, for example when src is not a directory, copies nothing and returns 0.
		File[] fileList = src.listFiles();
		int count = 0;
		if (fileList == null) {
			return count;
		}
		for (File file : fileList) {
			if (file.isDirectory()) {
				// Appending the slash once keeps subfolder keys as "prefix/name".
				if (!prefix.endsWith("/")){
					prefix += "/";
				}
				count += copyFiles(file, bucketName, prefix + file.getName(), parentPrefix);
			} else {
				copyFile(file, bucketName, prefix, parentPrefix);
				count++;
			}
		}
		return count;
	}

	/**
	 * It will copy a local file to S3 bucket
	 *
	 * @param file source file
	 * @param bucketName bucket name
	 * @param prefix file prefix
	 * @param parentPrefix parent key prefix
	 * @throws Exception
	 */
	private static void copyFile(File file, String bucketName, String prefix, String parentPrefix) throws Exception {
		// The stream is handed to the S3 client and is not closed here.
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));

		ObjectMetadata metadata = new ObjectMetadata();
		// The content length is set in advance so the client can stream the upload without
		// buffering it to measure the size.
		metadata.setContentLength(file.length());

		// Ensures exactly one separator between prefix and file name. With prefix "a" and file
		// "f.txt" the key is parentPrefix + "a/f.txt".
		if (!prefix.endsWith("/")){
			prefix += "/";
		}
		logger.debug("ObjectStorageManager: copyFile to S3 with key: " + prefix + file.getName());
		PutObjectRequest request = new PutObjectRequest(bucketName, parentPrefix + prefix + file.getName(), bis, metadata);
		s3Client.putObject(request);
	}

	/**
	 * Create a zip of source content
	 *
	 * @param src source folder
	 * @param bucketName bucket name
	 * @param key file key
	 * @param parentPrefix parent key prefix
	 * @return returns a pair of size and digest of source zip file which is uploaded to S3
	 * @throws Exception
	 */
	private static Pair<Long, String> createZipContent(File src, String bucketName, String key, String parentPrefix) throws Exception {
		// The whole archive is built in memory, so the heap must hold the full zip of src.
		byte[] zipContent = zipDirectory(src);
		return putZipToS3(bucketName, key, parentPrefix, zipContent);
	}

	/**
	 * Uploads content of a zip file to s3 bucket
	 *
	 * @param bucketName bucket name
	 * @param key file key
	 * @param parentPrefix parent key prefix
	 * @param zipContent binary contents of a zip file
	 * @return size and digest of the uploaded content
	 * @throws Exception
	 */
	public static Pair<Long, String> putZipToS3(String bucketName, String key, String parentPrefix, byte[] zipContent) throws Exception {

		ByteArrayInputStream inputStream = new ByteArrayInputStream(zipContent);
		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setContentLength(zipContent.length);
		// A trailing slash is dropped so the zip is stored as one object and not as a folder
		// marker.
		if (key.endsWith("/")) {
			key = key.substring(0, key.length() - 1);
		}
		logger.debug("ObjectStorageManager: copy zip to S3 with key: " + getS3KeyToLog(bucketName, parentPrefix, key));
		PutObjectRequest request = new PutObjectRequest(bucketName, parentPrefix + key, inputStream, metadata);
		s3Client.putObject(request);

		// The digest is computed over the same bytes that were uploaded, so it matches the stored
		// object.
		String digest = StorageManager.generateDigest(zipContent);
		Pair<Long, String> lengthDigestPair = Pair.of((long) zipContent.length, digest);
		return lengthDigestPair;
	}

	/**
	 * Creates a test file content and uploads it to s3 bucket
	 *
	 * @param bucketName bucket name
	 * @param key file key
	 * @param parentPrefix parent key prefix
	 */
	private static void writeTestFileToS3(String bucketName, String key, String parentPrefix) {

		String testContent = "This is a test file content.";
		// Convert the string content to a byte array
		byte[] bytes = testContent.getBytes(StandardCharsets.UTF_8);

		ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setContentLength(bytes.length);
		logger.debug("ObjectStorageManager: writeTestFileToS3: " + getS3KeyToLog(bucketName, parentPrefix, key));
		PutObjectRequest request = new PutObjectRequest(bucketName, parentPrefix + key, inputStream, metadata);
		s3Client.putObject(request);
	}

	/**
	 * Delete a file from S3 bucket
	 *
	 * @param bucketName bucket name of primary
	 * @param key file key
	 * @param parentPrefix parent key prefix
	 */
	private static void deleteTestFileFromS3(String bucketName, String key, String parentPrefix) {
		// Must use the same parentPrefix + key as writeTestFileToS3, otherwise the test object is
		// left behind.
		s3Client.deleteObject(bucketName, parentPrefix + key);
	}

	/**
	 * Creates zipped version of contents in source directory Get binary data of contents
	 *
	 * @param directory folder to be zipped
	 * @throws Exception
	 * @return binary zipped data
	 */
	public static byte[] zipDirectory(File directory) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Closing the ZipOutputStream writes the zip's central directory, so baos is read only
		// after the block ends.
		try (ZipOutputStream zos = new ZipOutputStream(baos)) {
			zip(directory, directory, zos);
		}
		return baos.toByteArray();
	}

	private static void zip(File rootDir, File source, ZipOutputStream zos) throws Exception {
		byte[] buffer = new byte[1024];
		File[] fileList = source.listFiles();
		// Unlike copyFiles, an unreadable or missing folder throws here instead of yielding an
		// empty result.
		if (fileList == null) {
			throw new FileNotFoundException("Folder not found: " + source.getName());
		}
		for (File file : fileList) {
			if (file.isDirectory()) {
				zip(rootDir, file, zos);
			} else {
				FileInputStream fis = new FileInputStream(file);
				// The entry name is the path relative to rootDir, with the leading separator
				// removed by the +1. For root /r and file /r/a/b.txt the name is "a/b.txt".
				String entryName = file.getAbsolutePath().substring(rootDir.getAbsolutePath().length() + 1);
				ZipEntry entry = new ZipEntry(entryName);
				zos.putNextEntry(entry);

				int length;
				// The loop ends on a read of 0 or -1.
				while ((length = fis.read(buffer)) > 0) {
					zos.write(buffer, 0, length);
				}
				zos.closeEntry();
				fis.close();
			}
		}
	}


	/**
	 * Uploads an existing local archive to the primary volume when that volume is S3. Returns the
	 * MD5 digest, or null when the volume is not S3 or the upload fails.
	 */
	public String migrateToS3(Row primaryProps, File file, String fileKey){
		try {
			boolean isS3Type = BackupManager.compareStorageVolumeEnumValue(primaryProps.getString(StorageVolumes.VOL_TYPE), StorageVolumes.ENUM_TYPE.getEnumValue(StorageVolumes.TYPE_S3));
			if (isS3Type){
				String s3Prefix = BackupManager.getS3Prefix(primaryProps);
				String bucketName = primaryProps.getString(StorageVolumes.NAME);
				FileInputStream fis = new FileInputStream(file);
				// The (int) cast limits the file to 2 GB, and a single read call is relied on to
				// fill the array.
				byte[] byteArray = new byte[(int) file.length()];
				fis.read(byteArray);
				fis.close();
				Pair<Long, String> lengthDigestPair = putZipToS3(bucketName, fileKey, s3Prefix, byteArray);
				return lengthDigestPair.getRight();
			} else {
				logger.debug("Not migrating to S3, primary volume is not S3");
			}
		} catch (Exception ex) {
			logger.error("Error in migrating asset to S3", ex);
		}
		return null;
	}

	/**
	 * It will list folders inside given S3 bucket folder
	 *
	 * @param bucketName bucket name
	 * @param prefix folder prefix
	 */
	public static List<String> listFolders(String bucketName, String prefix) {
		ListObjectsV2Request req = new ListObjectsV2Request().withBucketName(bucketName).withPrefix(prefix);
		// Only the first page is read, so at most 1000 keys are returned.
		ListObjectsV2Result result = s3Client.listObjectsV2(req);
		List<String> resultList = new ArrayList<>();
		for (S3ObjectSummary obj : result.getObjectSummaries()) {
			resultList.add(obj.getKey());
		}
		return resultList;
	}

	/**
	 * List versions of an object in a S3 bucket
	 *
	 * @param bucketName bucket name
	 * @param prefix file key
	 */
	public static VersionListing listObjectVersions(String bucketName, String prefix) {
		ListVersionsRequest req = new ListVersionsRequest().withBucketName(bucketName).withPrefix(prefix);
		VersionListing result = s3Client.listVersions(req);
		return result;
	}


	/**
	 * Delete a version of an object in S3 bucket
	 *
	 * @param bucketName bucket name
	 * @param key file key
	 * @param version version id
	 */
	public static void restoreDeletedObject(String bucketName, String key, String version) {
		// Deleting the given version id makes the previous version current again, which is how a
		// deleted object is restored.
		s3Client.deleteVersion(bucketName, key, version);
	}


	/**
	 * For function logging purpose
	 *
	 * @param bucketName bucket name
	 * @param parentPrefix parent key prefix
	 * @param prefix file prefix
	 */
	private static String getS3KeyToLog(String bucketName, String parentPrefix, String prefix) {
		// The extra "/" is for display only and does not appear in real keys.
		return " " + bucketName + "/" + parentPrefix + "/" + prefix;
	}
}
