package com.adobe.connect.content;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * String helpers for building Windows-style paths and S3 keys from parts.
 */
public class StorageUtil {

	private static final Logger logger = LogManager.getLogger(StorageUtil.class);

	/**
	 * Return constructed file system file path
	 *
	 * @param parts parts of filepath
	 * @return constructed file path
	 */
	public static String getFilePathFromParts(String... parts) {
		String path = "";
		for (String part : parts) {
			// Every part, including the last, gets a trailing backslash. Parts "a" and "b/c" give
			// "a\b\c\".
			part = part.replace("/", "\\");
			if (!part.endsWith("\\")) {
				part = part + "\\";
			}
			path += part;
		}
		return path;
	}

	/**
	 * Return constructed s3 bucket file path
	 *
	 * @param parts parts of filepath
	 * @return constructed file path
	 */
	public static String getS3KeyFromParts(String... parts) {
		String path = "";
		for (String part : parts) {
			// Same rule with forward slashes. Parts "x" and "y\z" give "x/y/z/". A null part
			// throws NullPointerException.
			part = part.replace("\\", "/");
			if (!part.endsWith("/")) {
				part = part + "/";
			}
			path += part;
		}
		return path;
	}

	/**
	 * Returns key-value pairs of parsed parts of a file
	 * * full path to file must be provided in full_path param
	 * getPathElements("\\foo\\bar\\baz\\hoge.mp4")
	 * >> {'relative_path': 'foo/bar/baz/', 'filename': 'hoge.mp4/'}
	 *
	 * @param full_path full file path
	 * @return key-value pairs of path elements
	 */
	public static ConcurrentHashMap<String, String> getPathElements(String full_path) {
		ConcurrentHashMap<String, String> pathElements = new ConcurrentHashMap<String, String>();
		String[] parts = full_path.replace("\\", "/").split("/");
		// Skips the empty element produced by a leading separator.
		int start = parts[0].length() == 0 ? 1 : 0;
		// Everything except the last element forms relative_path, joined with "/" and given a
		// trailing slash. A bare name with no separator gives "/".
		String relative_path = String.join("/", Arrays.copyOfRange(parts, start, parts.length - 1)) + "/";
		// The filename also gets a trailing slash, as in the example above.
		String filename = parts[parts.length - 1] + "/";
		pathElements.put("relative_path", relative_path);
		pathElements.put("filename", filename);
		return pathElements;
	}
}
