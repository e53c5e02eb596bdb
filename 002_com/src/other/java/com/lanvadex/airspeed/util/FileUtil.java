/*
 * Static helpers for files. patch edits a file in place through a memory-mapped buffer:
 * searchAndReplace scans it, using matches and replace, and then the buffer is forced and
 * unmapped. Other methods read files into strings, download a URL to a local file with optional
 * Basic auth and headers, and delete trees. reScaleImage resizes images by running convert through
 * ShellUtil. The rest seek with verification and validate file names and paths. The methods share
 * no state beyond the logger and values read from ConfigProperty.
 */
package com.lanvadex.airspeed.util;

import com.lanvadex.airspeed.main.ConfigProperty;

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
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.owasp.esapi.ESAPI;

import sun.misc.BASE64Encoder;
import sun.misc.Cleaner;

public class FileUtil {
	private static final Logger logger = LogManager.getLogger(FileUtil.class);

	/**
	 * Compares sought byte by byte starting at pos. The caller must keep pos + sought.length
	 * within the mapped size, which searchAndReplace's loop bound does.
	 */
	private static boolean matches(MappedByteBuffer bb, byte[] sought,
			int pos) {
		for (int j = 0; j < sought.length; j += 1) {
			if (sought[j] != bb.get(pos + j)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes exactly sought.length bytes, so file length and offsets never change. Missing
	 * replacement bytes are padded with 0x20 (space): sought "abcd" with replacement bytes "xy"
	 * becomes "xy" plus two spaces.
	 */
	private static void replace(MappedByteBuffer bb, byte[] sought,
			byte[] replacement, int pos) {
		for (int j = 0; j < sought.length; j += 1) {
			byte b;
			if (j < replacement.length)
				b = replacement[j];
			else
				b = (byte) 0x20;
			bb.put(pos + j, b);
		}
	}

	/**
	 * search and replace in the mapped buffer
	 * 
	 * @param sought
	 *            : bytes to search
	 * @param replacement
	 *            : replacement bytes
	 * @return number of replacements
	 */
	private static int searchAndReplace(MappedByteBuffer bb, byte[] sought,
			byte[] replacement, int fileSize) {
		int replacementsCount = 0; // number of successful replacements
		// The last start position is fileSize - sought.length so the whole window fits; with
		// fileSize 10 and a 3-byte sought, pos runs 0..7. An empty sought skips the loop and
		// returns 0.
		for (int pos = 0; sought.length > 0 && pos <= fileSize - sought.length; pos += 1) {
			if (matches(bb, sought, pos)) {
				replace(bb, sought, replacement, pos);
				// Jumps past the match (the loop adds the final 1), so matches never overlap:
				// "aaaa" searched for "aa" gives 2 replacements, not 3.
				pos += sought.length - 1;
				replacementsCount++;
			}
		}
		return replacementsCount;
	}

	/**
	 * patch the file
	 * 
	 * @param f
	 *            : File to patch
	 * @param sought
	 *            : string to search
	 * @param replacement
	 *            : replacement string
	 * @return number of replacements. -1 is there is a problem
	 * @throws IOException
	 */
	public static int patch(File f, String sought, String replacement)
			throws IOException {
		if (logger.isDebugEnabled()) {
			logger.debug("Patching file [" + f + "] sought[" + sought
					+ "] replacement[" + replacement + "]");
		}

		// Both strings must have the same char length, and the replacement's default-charset bytes
		// must not outnumber the sought bytes. Otherwise -1 is returned before the file is opened.
		if (sought == null || replacement == null
				|| sought.length() != replacement.length()
				|| sought.getBytes().length < replacement.getBytes().length) {
			return -1;
		}

		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		FileChannel fc = raf.getChannel();

		int fileSize = (int) fc.size();
		// The whole file is mapped read-write, so writes into bb go straight to the file.
		MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_WRITE, 0,
				fileSize);
		int replacements = searchAndReplace(bb, sought.getBytes(),
				replacement.getBytes(), fileSize);
		// force pushes the mapped changes to storage before unmapping. An unmap failure is only
		// logged, and the replacement count is still returned.
		bb.force();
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
	 * Calls the buffer's cleaner() reflectively and cleans it, releasing the mapping at once
	 * instead of at garbage collection. Errors inside run are logged there and not rethrown.
	 */
	private static void unmap(final Object buffer) throws Exception {
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run() {
				try {
					Method getCleanerMethod = buffer.getClass().getMethod(
							"cleaner");
					getCleanerMethod.setAccessible(true);
					Cleaner cleaner = (Cleaner) getCleanerMethod
							.invoke(buffer);
					cleaner.clean();
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
				return null;
			}
		});
	}

	/**
	 * Read a file and return a string representation of it
	 * 
	 * @param filePath
	 *            - the path to the file to read
	 * @return String representation of the contents of the file
	 * @throws IOException
	 */
	public static String readFileAsString(String filePath) throws IOException {
		// The buffer is sized from File.length, and the bytes are decoded with the platform
		// default charset.
		byte[] buffer = new byte[(int) new File(filePath).length()];
		BufferedInputStream in = null;

		try {
			in = new BufferedInputStream(new FileInputStream(filePath));
			in.read(buffer);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return new String(buffer);
	}

	/**
	 * This overload decodes with the named encoding, appending one char at a time; the reader is
	 * closed in finally.
	 */
	public static String readFileAsString(String filePath, String encoding)
			throws IOException {
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();

		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(filePath), encoding));

			int c;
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
	 * Download a file from a server and save it locally
	 * 
	 * @param fileURL
	 * @param targetFile
	 * @throws Exception
	 */
	public static void downloadFile(URL fileURL, File targetFile)
			throws Exception {
		// Delegates with no credentials and no extra headers.
		downloadFile(fileURL, targetFile, null, null, null);
	}

	/**
	 * Download a file from a server and save it locally
	 * 
	 * @param fileURL
	 * @param targetFile
	 * @throws Exception
	 */
	public static void downloadFile(URL fileURL, File targetFile, String login,
			String pwd, Map<String, String> headerMap) throws Exception {

		// An existing target is deleted first; otherwise any missing parent directories are
		// created so FileOutputStream can open the file.
		if (targetFile.exists()) {
			targetFile.delete();
		} else if (!targetFile.getParentFile().exists()) {
			// create the directories
			targetFile.getParentFile().mkdirs();
		}

		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		int i;

		try {

			// connect to the URL to get the file
			URLConnection connection = fileURL.openConnection();
			// Only a read timeout is set here, taken from ConfigProperty.
			connection
					.setReadTimeout(ConfigProperty.richTemplateDownloadTimeout);

			// set username and password if passed in
			if (login != null && pwd != null) {
				// Built only when both login and pwd are non-null. "login:pwd" is Base64-encoded,
				// and CR/LF are stripped because this encoder wraps long output into lines, which
				// would break the header.
				String encodedLogin = new BASE64Encoder()
						.encode((login + ":" + pwd).getBytes()).replaceAll("[\r\n]", "");
				connection.setRequestProperty("Authorization", "Basic "
						+ encodedLogin);
			}

			// set any headers if specified
			if (headerMap != null) {
				// Headers are applied after the auth header, so an "Authorization" entry in the
				// map overwrites the Basic value.
				for (Map.Entry<String, String> entry : headerMap.entrySet()) {
					connection.setRequestProperty(entry.getKey(),
							entry.getValue());
				}
			}

			// create inputstream out of the URL connection
			in = new BufferedInputStream(connection.getInputStream());

			// create the output stream (local file)
			out = new BufferedOutputStream(new FileOutputStream(targetFile));

			// download the file
			while ((i = in.read()) != -1) {
				// Copies one byte at a time; the buffered streams keep this from hitting the
				// network or disk per byte.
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

	public static final void deleteRecursive(File fileToDelete)
			throws Exception {
		// Children are deleted before the directory itself, because a non-empty directory cannot
		// be deleted. Failed deletes are ignored, and a null listing skips the children.
		if (fileToDelete.isDirectory()) {
			File[] files = fileToDelete.listFiles();
			if (files != null) {
				for (File file : files) {
					deleteRecursive(file);
				}
			}
		}
		fileToDelete.delete();
	}

	public static void deleteRecursiveFileOrFolder(File folder,
			int maxRecursionCount) throws Exception {
		// The count drops by one per nested directory level. With 1, the folder, its subfolders
		// and their subfolders are handled, and a deeper level throws.
		if (maxRecursionCount < 0) {
			throw new Exception("max recursion count exceeded on folder "
					+ folder);
		}
		if (folder.isDirectory()) {
			for (File file : folder.listFiles()) {
				if (file.isDirectory()) {
					deleteRecursiveFileOrFolder(file, maxRecursionCount - 1);
				} else {
					file.delete();
				}
			}
		}
		// Only the folder's own failed delete throws; failed deletes of plain files inside it are
		// ignored.
		if (!folder.delete()) {
			throw new Exception("failed to delete " + folder);
		}
	}

	/**
	 * rescale source image to given width, preserves aspect ratio if either
	 * width or height is NULL
	 * 
	 * @return true if the image is re-scaled
	 */
	public static final boolean reScaleImage(String width, String height,
			String src, String dest) {
		try {
			// An empty binPath means no convert tool is configured, so nothing can be rescaled.
			if (ConfigProperty.binPath.length() == 0) {
				logger.info("reScaleImage " + src + "/" + dest
						+ ": Cannot re-scale");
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
			BufferedImage image = ImageIO.read(srcFile);
			int origHeight = image.getHeight();
			int origWidth = image.getWidth();

			// A missing dimension is derived from the other by aspect ratio. For an 800x600 image
			// with width "400", height becomes round(400/800*600) = 300. If both are null, or the
			// given one is non-positive, it returns false.
			if (width == null || height == null) {
				if (width == null && height == null
						|| (height != null && Integer.parseInt(height) <= 0)
						|| (width != null && Integer.parseInt(width) <= 0)) {
					return false;
				}
				if (width == null) {
					width = Integer.toString(Math.round(Float
							.parseFloat(height)
							/ origHeight * origWidth));
				} else if (height == null) {
					height = Integer.toString(Math.round(Float
							.parseFloat(width)
							/ origWidth * origHeight));
				}
			}

			// If the image already has the target size, convert is not run and false is returned.
			if ((origHeight == Integer.parseInt(height))
					&& (origWidth == Integer.parseInt(width))) {
				logger.info("Image is of correct size, no need to rescale.");
				return false;
			}

			// The trailing "!" in the geometry makes convert force the exact size, ignoring aspect
			// ratio.
			String[] cmd = new String[] { ConfigProperty.binPath + "convert", src,
					"-resize", width + "x" + height + "!", dest };
			printCall("reScaleImage:", cmd);

			// Exit code 0 means success; a non-zero code or any exception is logged and yields
			// false.
			int errorCode = ShellUtil.systemExec(cmd);
			if (errorCode == 0) {
				return true;
			} else {
				logger.info("reScaleImage: unsupported image format (montage)");
			}
		} catch (Exception e) {
			logger.info(e.getMessage(), e);
		}
		return false;
	}

	private static void printCall(String task, String[] args) {
		StringBuffer t = new StringBuffer(160);

		t.append("calling ").append(task);

		for (int i = 0; i < args.length; i++) {
			t.append(" \"").append(args[i]).append("\"");
		}

		t.append("...");

		logger.info(t.toString());
	}

	public static long forceSeek(RandomAccessFile raFile, long offset)
			throws IOException {
		long length = raFile.length();

		// Offsets at or beyond the length are rejected, so seeking to exactly length throws. The
		// pointer is then re-read to confirm the seek.
		if (offset >= length) {
			throw new IllegalStateException("trying to seek to (" + offset
					+ ") outside of len (" + length + ")");
		}
		raFile.seek(offset);

		if (offset != raFile.getFilePointer()) {
			throw new IllegalStateException("seek failed");
		}

		return offset;
	}

	public static boolean isValidFileName(String fileName,
			List<String> notAllowedExtensions, boolean isSWFUploadBlocked) {
		boolean retVal = true;
		// A null or blank name, or a null list, counts as valid.
		if (fileName == null || fileName.trim().length() == 0) {
			return retVal;
		}

		if (notAllowedExtensions == null) {
			return retVal;
		}

		// Works on a copy so adding or removing "swf" never changes the caller's list.
		List<String> clonedNotAllowedExtensions = new ArrayList<String>(
				notAllowedExtensions);

		if (isSWFUploadBlocked) {
			if (!clonedNotAllowedExtensions.contains("swf")) {
				clonedNotAllowedExtensions.add("swf");
			}
		} else {
			if (clonedNotAllowedExtensions.contains("swf")) {
				clonedNotAllowedExtensions.remove("swf");
			}
		}

		// The name is lowercased, but list entries are compared as given, so they must be
		// lowercase to match.
		fileName = fileName.toLowerCase();

		try {
			String fileNameExtension = FilenameUtils.getExtension(fileName);
			if (clonedNotAllowedExtensions.contains(fileNameExtension)) {
				return false;
			}
			String header = "URLContext";
			int maxLength = 255;
			boolean allowNull = false;
			String context = "FileName";
			// Checks the name with ESAPI's "FileName" validation rule, at most 255 chars, null not
			// allowed. Any exception makes the result false.
			boolean isValid = ESAPI.validator().isValidInput(header, fileName,
					context, maxLength, allowNull);
			if (!isValid) {
				return false;
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			retVal = false;
		}
		return retVal;
	}
	
	public static boolean isValidPath(String path) {
		if (StringUtils.isBlank(path)) {
			return false;
		}
		// Trims the input and strips double quotes, then accepts it if Paths.get can parse it.
		// Whether the path exists is not checked.
		String strToValidate = path.trim().replace("\"", "");
		try {
			Paths.get(strToValidate);
		} catch (Exception ex) {
			return false;
		}
		return true;
	}
}
