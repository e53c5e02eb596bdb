package com.lanvadex.airspeed.util;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static helpers for byte-level file patching, text reading, downloads, recursive deletion, image
 * rescaling and file-name checks.
 */
public class FileUtil {
	private static final Logger logger = LogManager.getLogger(FileUtil.class);

	private static boolean matches(MappedByteBuffer bb, byte[] sought, int pos) {
		for (int j = 0; j < sought.length; j++) {
			if (sought[j] != bb.get(pos + j)) {
				return false;
			}
		}
		return true;
	}

	private static void replace(MappedByteBuffer bb, byte[] sought, byte[] replacement, int pos) {
		for (int j = 0; j < sought.length; j++) {
			// pad with spaces up to sought length if shorter
			byte b = j < replacement.length ? replacement[j] : (byte) 0x20;
			bb.put(pos + j, b);
		}
	}

	private static int searchAndReplace(MappedByteBuffer bb, byte[] sought, byte[] replacement, int fileSize) {
		int replacementsCount = 0;
		// Scans every start offset where the whole pattern still fits, so a file shorter than the
		// pattern gives zero replacements.
		for (int pos = 0; sought.length > 0 && pos <= (fileSize - sought.length); pos++) {
			if (matches(bb, sought, pos)) {
				replace(bb, sought, replacement, pos);
				// Skips past the replaced bytes so matches never overlap; for a 3-byte pattern at
				// offset 10 the next check is offset 13, after the loop's own increment.
				pos += (sought.length - 1);
				replacementsCount++;
			}
		}
		return replacementsCount;
	}

	/**
	 * Search and replace in a file through a memory-mapped buffer.
	 *
	 * @param f
	 * @param sought
	 * @param replacement
	 * @return the number of replacements, or -1 if the arguments are null or of different length
	 * @throws IOException
	 */
	public static int patch(File f, String sought, String replacement) throws IOException {
		if(logger.isDebugEnabled()) {
			logger.debug("Patching file [" + f + "] sought[" + sought + "] replacement[" + replacement + "]");
		}
		// Equal character counts keep the mapped bytes in place; a replacement shorter in bytes is
		// padded by replace, a longer one is refused.
		if ((sought == null) || (replacement == null) || sought.length() != replacement.length()
				|| sought.getBytes().length < replacement.getBytes().length) {
			return -1;
		}
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		FileChannel fc = raf.getChannel();
		// The cast limits the mapping to files below 2 GB; larger sizes wrap to a wrong int.
		int fileSize = (int) fc.size();
		MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_WRITE, 0, fileSize);
		int replacements = searchAndReplace(bb, sought.getBytes(), replacement.getBytes(), fileSize);
		// Writes the changed pages to disk before the mapping is released.
		bb.force();
		// Unmap failures are only logged so the channel and file still get closed and the count is
		// returned.
		try {
			unmap(bb);
		} catch (Exception e) {
			logger.warn("Error unmapping buffer for file:" + f, e);
		}
		fc.close();
		raf.close();
		return replacements;
	}

	/**
	 * Releases the mapping at once through the buffer's cleaner instead of waiting for garbage
	 * collection; any reflection failure is logged and swallowed, so this never throws in
	 * practice.
	 */
	private static void unmap(final Object buffer) throws Exception {
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run() {
				try {
					// Java 9+ dropped sun.misc.Cleaner; Unsafe.invokeCleaner frees a direct or mapped buffer.
					final Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
					final java.lang.reflect.Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
					theUnsafe.setAccessible(true);
					final Method invokeCleanerMethod = unsafeClass.getMethod("invokeCleaner", java.nio.ByteBuffer.class);
					invokeCleanerMethod.invoke(theUnsafe.get(null), buffer);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
				return null;
			}
		});
	}

	public static String readFileAsString(String filePath) throws java.io.IOException {
		// The buffer is sized from the file length at this moment and decoded with the platform
		// default charset.
		byte[] buffer = new byte[(int) new File(filePath).length()];
		BufferedInputStream f = null;
		try {
			f = new BufferedInputStream(new FileInputStream(filePath));
			// A single read call may fill only part of the buffer; unfilled bytes stay zero.
			f.read(buffer);
		} finally {
			if (f != null) {
				try {
					f.close();
				} catch (IOException e) {

				}
			}
		}
		return new String(buffer);
	}

	/**
	 * @param filePath
	 *            The file to read
	 * @param encoding
	 *            The file encoding as String. Example: "UTF-8"
	 * @return The file contents as Java String
	 * @throws IOException
	 */
	public static String readFileAsString(String filePath, String encoding) throws IOException {
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), encoding));

			int c = 0;
			// Reads one character at a time; the buffered reader keeps this from hitting the file
			// per character.
			while ((c = reader.read()) != -1) {
				sb.append((char) c);
			}
			return sb.toString();
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}

	/**
	 * @param fileURL
	 *            A URL to download the file from
	 * @param targetFile
	 *            Target local file to write to
	 * @throws Exception
	 */
	public static void downloadFile(URL fileURL, File targetFile) throws Exception {
		downloadFile(fileURL, targetFile, null, null, null);
	}

	/**
	 * Downloads a file, optionally with basic authentication and custom request headers.
	 *
	 * @param fileURL
	 * @param targetFile
	 * @param login
	 * @param pwd
	 * @param headerMap
	 * @throws Exception
	 */
	public static void downloadFile(URL fileURL, File targetFile, String login, String pwd,
			Map<String, String> headerMap) throws Exception {
		// An existing target is removed first, otherwise missing parent directories are created so
		// the output stream can open.
		if (targetFile.exists()) {
			targetFile.delete();
		} else {
			if (!targetFile.getParentFile().exists()) {
				targetFile.getParentFile().mkdirs(); // in case target dir has not been created yet
			}

		}
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			URLConnection connection = fileURL.openConnection();
			connection.setReadTimeout(com.lanvadex.airspeed.main.ConfigProperty.richTemplateDownloadTimeout);
			if (login != null && pwd != null) {
				// Basic authentication is added only when both login and password are given; the
				// bytes use the platform default charset.
				String encodedLogin = Base64.getEncoder().encodeToString((login + ":" + pwd).getBytes());
				connection.setRequestProperty("Authorization", "Basic " + encodedLogin);
			}
			// Add all custom headers if passed
			if (headerMap != null) {
				for (Map.Entry<String, String> entry : headerMap.entrySet()) {
					connection.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			in = new BufferedInputStream(connection.getInputStream());

			out = new BufferedOutputStream(new FileOutputStream(targetFile));
			// Copies byte by byte; both streams are buffered, so this is not one system call per
			// byte.
			for (int i; (i = in.read()) != -1;) {
				out.write(i);
			}
			out.flush();
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Deletes a file or a directory recursively
	 *
	 * @param fileToDelete
	 */
	public static final void deleteRecursive(File fileToDelete) throws Exception {
		if (fileToDelete.isDirectory()) {
			File[] files = fileToDelete.listFiles();
			if (files != null) {
				for (File file : files) {
					deleteRecursive(file);
				}
			}
		}
		// Delete results are ignored, so this returns quietly when a file cannot be removed.
		fileToDelete.delete();
	}

	public static void deleteRecursiveFileOrFolder(File folder, int maxRecursionCount) throws Exception {
		// Each nested directory level lowers the budget by one; a tree deeper than the starting
		// count throws before deleting that level.
		if (maxRecursionCount < 0) {
			throw new Exception("max recursion count exceeded on folder " + folder);
		}

		if (folder.isDirectory()) {
			// listFiles returns null on an I/O error, which surfaces here as an exception.
			for (File file : folder.listFiles()) {
				if (file.isDirectory()) {
					deleteRecursiveFileOrFolder(file, maxRecursionCount - 1);
				} else {
					file.delete();
				}
			}
		}

		// Files inside are deleted without checking, but a failure then shows up here because a
		// non-empty directory cannot be deleted.
		if (!folder.delete()) {
			throw new Exception("failed to delete " + folder);
		}
	}

	/**
	 * Resize an image
	 *
	 * @param width
	 *            new width
	 * @param height
	 *            new height
	 * @param src
	 *            source absolute path
	 * @param dest
	 *            destination absolute path
	 * @return true if the image was rescaled, false otherwise
	 */
	public static final boolean reScaleImage(String width, String height, String src, String dest) {
		try {
			// An empty binPath turns rescaling off entirely.
			if (com.lanvadex.airspeed.main.ConfigProperty.binPath.length() == 0) {
				logger.info("reScaleImage " + src + "/" + dest + ": Cannot re-scale");
				return false;
			}
			File srcFile = new File(src);
			if (!srcFile.exists()) {
				logger.info("reScaleImage: source file doesn't exist '" + src + "'");
				return false;
			}
			File destFile = new File(dest);
			if (!destFile.getParentFile().exists()) {
				destFile.getParentFile().mkdirs();
			}
			BufferedImage image = javax.imageio.ImageIO.read(srcFile);
			int origHeight = image.getHeight();
			int origWidth = image.getWidth();
			// With one dimension missing the other is derived from the aspect ratio: height 50 on
			// a 200x100 image gives width round(50/100*200) = 200.
			if (width == null || height == null) {
				if (width == null && height == null) {
					return false;
				} else if ((height != null && Integer.parseInt(height) <= 0)
						|| (width != null && Integer.parseInt(width) <= 0)) {
					return false;
				} else {
					if (width == null) {
						width = Integer.toString(Math.round((Float.parseFloat(height) / origHeight) * origWidth));
					} else if (height == null) {
						height = Integer.toString(Math.round((Float.parseFloat(width) / origWidth) * origHeight));
					}
				}
			}
			// Nothing is written when the size already matches, and the caller gets false as for a
			// failure.
			if (origHeight == Integer.parseInt(height) && origWidth == Integer.parseInt(width)) {
				logger.info("Image is of correct size, no need to rescale.");
				return false;
			}
			String[] cmd = new String[] { com.lanvadex.airspeed.main.ConfigProperty.binPath + "convert", src,
					"-resize", width + "x" + height + "!", dest };
			printCall("reScaleImage:", cmd);
			int errorCode = ShellUtil.systemExec(cmd);
			if (errorCode == 0) {
				return true;
			} else {
				logger.info("reScaleImage: unsupported image format (montage)");
				return false;
			}
		} catch (Exception e) {
			logger.info(e.getMessage(), e);
		}
		return false;
	}

	private static void printCall(String task, String[] args) {
		StringBuffer t = new StringBuffer(160);
		t.append("calling ").append(task);
		for (int i = 0; i <= (args.length - 1); i++) {
			t.append(" \"").append(args[i]).append("\"");
		}
		t.append("...");
		logger.info(t.toString());
	}

	/**
	 * seek, only letting us actually be at the position we wanted and bail out on error
	 *
	 * @param raFile
	 * @param offset
	 * @return the offset seeked to
	 * @throws IOException
	 */
	public static long forceSeek(RandomAccessFile raFile, long offset) throws IOException {
		long length = raFile.length();

		// Seeking past the end is legal for RandomAccessFile, so it is rejected explicitly; the
		// last valid offset is length - 1.
		if (offset >= length) {
			throw new IllegalStateException("trying to seek to (" + offset + ") outside of len (" + length + ")");
		}
		raFile.seek(offset);

		// Confirms the file pointer really moved to the requested offset.
		if (offset != raFile.getFilePointer()) {
			throw new IllegalStateException("seek failed");
		}
		return offset;
	}

	public static boolean isFileNameDiscoveryAllowed(String fileName, List<String> allowedExtensions) {
		try {
			String fileNameExtension = FilenameUtils.getExtension(fileName);

			// The extension match is exact and case-sensitive, unlike isExtensionAllowed.
			if (!allowedExtensions.contains(fileNameExtension)) {
				return false;
			}

			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Validates the file extension against a list of allowed extensions.
	 *
	 * @param fileName
	 * @param allowedExtensions
	 * @return true if the extension is allowed
	 */
	public static boolean isExtensionAllowed(String fileName, List<String> allowedExtensions) {
		try {
			// Blank names and a null list are allowed; a single "*" entry allows every extension.
			if (fileName == null || fileName.trim().length() == 0) {
				return true;
			}

			// Is no list provided than allow
			if (allowedExtensions == null) {
				return true;
			}

			// If only '*' than allow all
			if (allowedExtensions.size() == 1) {
				boolean isAllowAll = allowedExtensions.get(0).equals("*");
				if (isAllowAll) {
					return true;
				}
			}

			String fileNameExtension = FilenameUtils.getExtension(fileName);
			// The extension is lowercased, so the list must hold lowercase entries to match.
			if (!allowedExtensions.contains(fileNameExtension.toLowerCase())) {
				return false;
			}

			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Validates a file name against a list of blocked extensions and the ESAPI file name rule.
	 *
	 * @param fileName
	 * @param notAllowedExtensions
	 * @param isSWFUploadBlocked
	 * @return true if the file name is valid
	 */
	public static boolean isValidFileName(String fileName, List<String> notAllowedExtensions,
			boolean isSWFUploadBlocked) {
		// Blank names are accepted
		if (fileName == null || fileName.trim().length() == 0) {
			return true;
		}

		// Is no list provided than allow
		if (notAllowedExtensions == null) {
			return true;
		}

		// Works on a copy so the caller's list is not modified by the swf toggle.
		List<String> clonedNotAllowedExtensions = new ArrayList<>(notAllowedExtensions);

		// Modify clone version which reflect the SWF uploads option
		if (isSWFUploadBlocked) {
			if (clonedNotAllowedExtensions.contains("swf") == false) {
				clonedNotAllowedExtensions.add("swf");
			}
		} else {
			if (clonedNotAllowedExtensions.contains("swf")) {
				clonedNotAllowedExtensions.remove("swf");
			}
		}

		// Lowercasing and space-mapping happen before extension lookup and the name-rule check, so
		// both see the normalized name.
		fileName = fileName.toLowerCase();

		// Support unicode
		fileName = fileName.replaceAll("\\p{Z}", " ");
		fileName = fileName.replaceAll("\u2018", " ");

		try {
			String fileNameExtension = FilenameUtils.getExtension(fileName);

			// Reject blocked extensions
			if (clonedNotAllowedExtensions.contains(fileNameExtension)) {
				return false;
			}

			// The name must match the "FileName" rule, be at most 255 characters and be non-empty.
			if (org.owasp.esapi.ESAPI.validator().isValidInput("URLContext", fileName, "FileName", 255, false)) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return false;
	}

	/*
	 * A path is valid if it is not blank and can be parsed as a file system path
	 */
	public static boolean isValidPath(String path) {
		if (StringUtils.isBlank(path)) {
			return false;
		}

		// Double quotes are stripped before parsing, so a quoted path counts as valid.
		String strToValidate = path.trim().replace("\"", "");
		try {

			Paths.get(strToValidate);
		} catch (Exception e) {
			return false;
		}

		return true;
	}

}
