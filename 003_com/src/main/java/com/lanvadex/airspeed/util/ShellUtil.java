/*
 * Provides static helpers for file handling, external process execution and zip archives. The
 * directory helpers walk trees with File.listFiles, optionally through a ShellFilter built from a
 * pattern string, to search, copy, delete and measure files. Process execution funnels through the
 * six-argument systemExec, which optionally validates the command, rewrites non-ASCII arguments
 * with fixCommand, and pumps the child's standard streams on OutputWriterThread instances until it
 * exits. The unzip methods check each entry's path and file type, can scan HTML entries and can
 * enforce a byte budget, while the zip methods build archives from a whole folder or a selection.
 * The only shared state is the OS name and the MIME map, both read once when the class loads.
 */
package com.lanvadex.airspeed.util;

import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.MultipartHandler;
import com.lanvadex.airspeed.util.commandvalidation.CommandValidation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.activation.MimetypesFileTypeMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sundry file and shell utilities.
 */

@SuppressWarnings("unchecked")
public class ShellUtil {

	//--------------------------------------------------------------------------
	//
	//  Variables
	//
	//--------------------------------------------------------------------------

	protected static final Logger logger = LogManager.getLogger(ShellUtil.class);

	private static final boolean DEBUG = false;

	/**
	 * 16 KiB chunk size shared by both streamCopy variants and getCRC32.
	 */
	private static final int COPYBUFFER_SIZE = 16 * 1024;

	/**
	 * unzip logs a warning when less than this percentage of maxSpace remains after extraction.
	 */
	private static final int ARCHIVE_SIZE_WARNING_THRESHOLD_PCT_OF_MAX = 10;

	//--------------------------------------------------------------------------
	//
	//  Class variables
	//
	//--------------------------------------------------------------------------

	private static String m_osName = System.getProperty("os.name");

	//--------------------------------------------------------------------------
	//
	//  Class Methods
	//
	//--------------------------------------------------------------------------

	// Initialize filetypes mapping objects to responsibly parse mime.types file

	private static MimetypesFileTypeMap m_fileTypes;
	static {
		try {
			// The mime.types path is built from the application.home system property; if reading
			// that file throws IOException, the catch falls back to the library's built-in
			// mappings.
			m_fileTypes = new MimetypesFileTypeMap(System.getProperty("application.home") + "/lib/mime.types");
		} catch (IOException ex) {
			// Fall back to the default mappings.
			m_fileTypes = new MimetypesFileTypeMap();
		}
	}

	/**
	 * Returns a MIME content type, based on a file extension.
	 */
	public static String getMimeType(String filename) {
		// Lower-casing makes "PHOTO.JPG" and "photo.jpg" resolve alike; MimetypesFileTypeMap
		// matches on the extension and returns its default type for unknown extensions.
		return m_fileTypes.getContentType(filename.toLowerCase());
	}

	/**
	 * Returns the filename w/o it's extension.
	 */
	public static String getName(String nameAndExt) {
		// Splits at the last dot, so "archive.tar.gz" gives "archive.tar", a name with no dot is
		// returned whole, and ".profile" gives "".
		int dot = nameAndExt.lastIndexOf('.');
		if (dot >= 0)
			return nameAndExt.substring(0, dot);
		return nameAndExt;
	}

	/**
	 * Returns the file extension of a filename.
	 */
	public static String getExt(String nameAndExt) {
		// Also uses the last dot, without the dot itself: "archive.tar.gz" gives "gz", "name."
		// gives "", and a name with no dot gives "".
		int dot = nameAndExt.lastIndexOf('.');
		if (dot >= 0)
			return nameAndExt.substring(dot + 1);
		return "";
	}

	/**
	 * Returns a list of files in the directory specified.
	 */
	public static File[] findFiles(File dir, String pattern) throws Exception {
		// A null pattern passes a null filter, so listFiles returns every entry; the result is
		// null when dir is not a listable directory.
		ShellFilter filter = pattern != null ? new ShellFilter(pattern) : null;
		return dir.listFiles(filter);
	}

	/**
	 * Returns a list of files found in the directory specified, and it's
	 * subdirectories, if any.
	 */
	public static List<File> searchFiles(File dir, String pattern) throws Exception {
		ShellFilter filter = pattern != null ? new ShellFilter(pattern) : null;
		// Descends into every subdirectory, whether or not the directory itself matched the
		// pattern.
		return searchFiles(dir, filter);
	}

	/**
	 * Depth-first walk in which a matching directory is added before its contents; the filter is
	 * asked with the entry's parent directory, and an unlistable dir yields an empty list instead
	 * of null.
	 */
	private static List<File> searchFiles(File dir, ShellFilter filter) {
		List<File> list = new LinkedList<File>();
		File[] direct = dir.listFiles();
		if (null == direct) return list;
		for (int i = 0; i < direct.length; i++) {
			if (filter == null || filter.accept(dir, direct[i].getName()))
				list.add(direct[i]);
			if (direct[i].isDirectory())
				list.addAll(searchFiles(direct[i], filter));
		}
		return list;
	}

	/**
	 * Returns a list of all files and folders contained in the specified
	 * directory, and all it's subdirectories recursivley.
	 */
	public static List<File> listRecurse(File dir) {
		// A missing or unlistable dir is logged and gives an empty list; otherwise each entry is
		// followed directly by all of its descendants.
		List<File> list = new LinkedList<File>();
		File[] files = dir.listFiles();
		if (files == null) {
			logger.info("ShellUtil: "+dir.toString()+" does not exist.");
			return new ArrayList<File>();
		}
		for (int i=0; i<files.length; i++) {
			list.add(files[i]);
			if (files[i].isDirectory())
				list.addAll(listRecurse(files[i]));
		}
		return list;
	}

	/**
	 * Returns the paths of all files below the specified directory, recursively,
	 * whose names match the specified filter.
	 */
	public static List listRecurse(File dir, FilenameFilter filter) {
		// Collects path strings, not File objects, for plain files only; directories are traversed
		// but never added, and dir must be a readable directory because its listing is iterated
		// directly.
		List list = new LinkedList();
		File[] files = dir.listFiles();
		for (int i=0; i<files.length; i++) {
			if (files[i].isDirectory())
				list.addAll(listRecurse(files[i], filter));
			else if (filter.accept(dir, files[i].getName()))
				list.add(files[i].getPath());
		}
		return list;
	}

	/**
	 * Deletes files and/or folders in the specified directory, in accordance
	 * with the specified filter.
	 */
	public static void removeFiles(File dir, String pattern) throws Exception {
		// Only direct entries of dir that match the pattern are deleted; the boolean result of
		// each delete is not checked.
		ShellFilter filter = pattern != null ? new ShellFilter(pattern) : null;
		File[] list = dir.listFiles(filter);
		for (int i=0; i<list.length; i++) {
			list[i].delete();
		}
	}

	/**
	 * Deletes the specified files or folders.
	 */
	public static void removeFiles(List files) throws Exception {
		// Each element is cast to File, so the list may hold nothing else.
		Iterator i = files.iterator();
		while (i.hasNext()) {
			File file = (File) i.next();
			file.delete();
		}
	}

	/**
	 * Picks one strategy from the ConfigProperty flags: an OS command when FileDeleteUseOS is set,
	 * otherwise commons-io forceDelete, otherwise a recursive JDK delete. A path that does not
	 * exist returns without logging, and failures are logged rather than thrown.
	 */
	public static void delete(File f) {
		if (!f.exists())
			return;
		boolean useOS = ConfigProperty.FileDeleteUseOS;
		boolean useCommons = ConfigProperty.FileDeleteUseCommons;
		if(useOS) {
			osDelete(f);
		}
		else if (useCommons) {
			try {
				FileUtils.forceDelete(f);
				logger.info("event=ShellUtil.delete, mode=commons, path=" + f.getPath() + ", success");
			} catch (Exception e) {
				logger.error("event=ShellUtil.delete, mode=commons, path=" + f.getPath() 
						+ ", failed, msg=" + e.getMessage());
			}
		} else {
			// JDK mode deletes children first because File.delete cannot remove a non-empty
			// directory.
			if (f.isDirectory()) {
				File[] files = f.listFiles();
				// An unlistable directory is logged and left in place, since its children cannot
				// be reached.
				if (files == null) {
					logger.error("event=ShellUtil.delete, mode=jdk, path=" + f.getPath() 
						+ ", failed, msg=file could not be accessed");
					return;
				}
				for (int i = 0; i < files.length; i++)
					delete(files[i]);
			}
			if (!f.delete()) {
				logger.error("event=ShellUtil.delete, mode=jdk, path=" + f.getPath() 
						+ ", failed, msg=file could not be deleted");
			}
		}
	}

	/**
	 * After deleting f, climbs through parents that are now empty or unlistable and deletes each
	 * one; for a/b/c/x.txt where c and b hold nothing else, c and b are removed and the climb
	 * stops at a if a still has entries.
	 */
	public static void delete(File f, boolean deleteParentIfEmpty) {
		delete(f);
		if (deleteParentIfEmpty) {
			// The climb also ends at the filesystem root, where getParentFile returns null.
			while (f.getParentFile() != null && (f.getParentFile().listFiles() == null || f.getParentFile().listFiles().length == 0)) {
				f = f.getParentFile();
				delete(f);
			}
		}
	}

	/**
	 * os.name values starting with "Windows " get RMDIR /S /Q for directories or DEL /Q for files,
	 * and every other OS gets rm -rf; shellExec wraps the Windows forms in cmd.exe because those
	 * commands are shell built-ins.
	 */
	private static void osDelete(File f) {
		String path = f.getPath();
		String[] cmd;
		if (m_osName.startsWith("Windows ")) {
			String[] dos_cmd = f.isDirectory()
					? new String[] {"RMDIR", "/S", "/Q", path}
					: new String[] {"DEL", "/Q", path};
			cmd = dos_cmd;
		} else {
			String[] ux_cmd = {"rm", "-rf", path};
			cmd = ux_cmd;
		}
		int ret = shellExec(cmd);
		// Any non-zero code is logged as a failure, including the -1 systemExec returns when the
		// process could not be started.
		if (ret != 0) {
			logger.error("event=ShellUtil.delete, mode=OS, path=" + path + ", failed, msg=OS returned " + ret);
		}
		else {
			logger.info("event=ShellUtil.delete, mode=OS, path=" + path + ", success");
		}
	}

	/**
	 * Copies the contents of src, not src itself, into dest, creating dest if needed and refusing
	 * an existing non-directory; the pattern filters only the top level of src.
	 */
	public static void copyFiles(File src, File dest, String pattern) throws Exception {
		logger.info("copyFiles '" + src.getAbsolutePath() + "' '" + dest.getAbsolutePath() + "' '" + pattern + "'");
		if (!src.exists())
			throw new Exception("source doesn't exist");
		if (!dest.exists())
			dest.mkdirs();
		else if (!dest.isDirectory())
			throw new Exception("destination should be a folder");
		long startTime = System.currentTimeMillis();
		ShellFilter filter = pattern != null ? new ShellFilter(pattern) : null;
		int n = internalCopyFiles(src, dest, filter);
		long duration = System.currentTimeMillis() - startTime;
		// Duration is whole seconds from integer division, so 2500 ms is logged as 2.
		logger.info("..." + n + " file(s) copied (" + duration/ 1000 + " seconds).");
	}

	/**
	 * dest is cleared first so no stale files survive; src is deleted only if the copy finished
	 * without throwing, otherwise src remains and dest may be partly filled.
	 */
	public static void moveFiles(File src, File dest) throws Exception {
		delete(dest);
		copyFiles(src, dest, null);
		delete(src);
	}

	/**
	 * Returns the number of plain files copied; a src that is a plain file lists as null, so
	 * nothing is copied and 0 is returned.
	 */
	private static int internalCopyFiles(File src, File dest, ShellFilter filter) throws Exception {
		int count = 0;
		File[] list = src.listFiles(filter);
		if (list == null) return count;
		for (int i = 0; i < list.length; i++) {
			File source = list[i];
			File target = new File(dest, source.getName());
			if (source.isDirectory()) {
				target.mkdirs();
				// Subdirectories are copied whole: the recursive call passes a null filter.
				count += internalCopyFiles(source, target, null);
			}
			else {
				// fileCopy truncates an existing target, so files already in dest with the same
				// name are overwritten.
				fileCopy(source, target);
				count++;
			}
		}
		return count;
	}

	/**
	 * Takes ownership of reader: the caller's stream and the target file are both closed when the
	 * copy ends or fails.
	 */
	public static void copyFile(InputStream reader, File target) throws Exception {
		BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(target));
		try {
			streamCopy(reader, writer, true);
		} finally {
			reader.close();
			writer.close();
		}
	}

	public static void copyFile(String src, File dest) throws Exception {
		copyFile(new File(src), dest);
	}

	/**
	 * When dest is a directory the copy keeps the source name inside it; otherwise dest is used as
	 * the target path itself.
	 */
	public static void copyFile(File source, File dest) throws Exception {
		File target = dest;
		if (target.isDirectory())
			target = new File(dest, source.getName());
		fileCopy(source, target);
	}

	/**
	 * Returns {total bytes of files, number of entries listed}; for a folder holding a.txt (10
	 * bytes) and sub/b.txt (5 bytes) with a null pattern the result is {15, 3}, since the
	 * directory sub counts as an entry.
	 */
	public static long[] diskUsage(File dir, String pattern) throws Exception {
		ShellFilter filter = pattern != null ? new ShellFilter(pattern) : null;
		long[] values = {0L, 0L};
		diskUsage(dir, filter, values);
		return values;
	}

	/**
	 * values is an accumulator updated in place across the recursion; the filter is applied at
	 * every level, so a subdirectory that does not match is neither counted nor descended, and dir
	 * must be listable.
	 */
	private static void diskUsage(File dir, ShellFilter filter, long[] values) throws Exception {
		File[] list = dir.listFiles(filter);
		values[1] += list.length;
		for (int i=0; i<list.length; i++) {
			File f = list[i];
			if (f.isFile())
				values[0] += f.length();
			else
				diskUsage(f, filter, values);
		}
	}

	//--------------------------------------------------------------------------
	//
	//  Shell exec methods
	//
	//--------------------------------------------------------------------------

	/**
	 * Given a command intended for <code>Runtime.exec()</code>, check all
	 * elements for possible unicode characters, and possibly if found, return
	 * and alternative command with <code>uniexec</code> on the front and some
	 * escaped unicode characters and return in the tokenized ARRAY format.
	 */

	private static String[] fixCommand(String[] cmd) {
		// Rewrites arguments in the caller's array, so the array passed to systemExec is changed
		// afterwards.
		boolean hasUnicode = false;

		// Escape unicode characters with XML escape sequences.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cmd.length; i++) {
			// Each argument is rewritten in place in the caller's array. Printable ASCII passes
			// through except '&', which is doubled so a literal '&' can't be read as the start of
			// an escape; any other char becomes "&#x<hex>;", e.g. 'é' (0xE9) becomes "&#xe9;".
			String s = cmd[i];
			sb.setLength(0);
			for (int j = 0; j < s.length(); j++) {
				char c = s.charAt(j);
				if (c >= ' ' && c <= '~') {
					if (c == '&')
						sb.append("&&");
					else
						sb.append(c);
				} else
					sb.append("&#x" + Integer.toHexString(c) + ";");
			}
			// A longer result shows that an escape or a doubled '&' was added; "a&b" becomes
			// "a&&b" and so also triggers the wrapper even though it is plain ASCII.
			if (sb.length() > s.length()) {
				cmd[i] = sb.toString();
				hasUnicode = true;
			}
		}

		// If no unicode, we're finished.
		if (!hasUnicode)
			return cmd;

		// Prepend the uniexec wrapper.
		String[] ecmd = new String[cmd.length + 1];
		// binPath is joined to "uniexec" with no separator added, so binPath must end with its own
		// separator.
		ecmd[0] = ConfigProperty.binPath + "uniexec";
		System.arraycopy(cmd, 0, ecmd, 1, cmd.length);
		return ecmd;
	}

	/**
	 * Convenience form that never throws: failures come back as -1.
	 */
	public static int systemExec(String[] cmd, InputStream in, OutputStream out, OutputStream err) {
		try {
			return systemExec(cmd, in, out, err, false, null);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Runs cmd and blocks until it exits, returning its exit code, or -1 after logging on any
	 * Throwable. Validation sees the command before fixCommand escapes it, and a null env makes
	 * the child inherit this process's environment. Each stream is pumped on its own thread so
	 * that the child cannot stall on a full pipe.
	 */
	public static int systemExec(String[] cmd, InputStream in, OutputStream out, OutputStream err, boolean throwException, String[] env) throws Exception {
		int exitVal = -1;
		try {
			Process proc = null;
			if (ConfigProperty.shellCommandsValidation) {
				CommandValidation.validateCommand(cmd);
			}
			proc = Runtime.getRuntime().exec(fixCommand(cmd), env);
			OutputWriterThread errWriter = new OutputWriterThread(proc.getErrorStream(), err);
			OutputWriterThread outWriter = new OutputWriterThread(proc.getInputStream(), out);
			OutputWriterThread inWriter = null;
			if (in != null) {
				inWriter = new OutputWriterThread(in, proc.getOutputStream());
				inWriter.start();
			}
			errWriter.start();
			outWriter.start();
			try {
				proc.waitFor();
			} finally {
				// Joining the pump threads after waitFor ensures all output has been copied to out
				// and err before the exit code is returned.
				outWriter.join();
				errWriter.join();
				if (inWriter != null) {
					inWriter.join();
				}
			}
			exitVal = proc.exitValue();
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
			exitVal = -1;
			// Only Exceptions are rethrown, and only when throwException is set; Errors are always
			// turned into -1.
			if (throwException && t instanceof Exception) {
				throw ((Exception)t);
			}
		}
		return exitVal;
	}

	/**
	 * Sends the child's output and errors to this process's System.out and System.err.
	 */
	public static int systemExec(String[] cmd, boolean throwException) throws Exception {
		return systemExec(cmd, null, System.out, System.err, throwException, null);
	}

	public static int systemExec(String[] cmd) {
		return systemExec(cmd, null, System.out, System.err);
	}

	public static int systemExec(String[] cmd, String[] env) throws Exception {
		return systemExec(cmd, null, System.out, System.err, false, env);
	}

	/**
	 * On Windows the arguments are prefixed with "cmd.exe" and "/C", so {"DEL", "/Q", "x"} runs as
	 * {"cmd.exe", "/C", "DEL", "/Q", "x"}; elsewhere they are executed directly, with no shell.
	 */
	public static int shellExec(String[] args) {
		String[] cmd = null;
		if (m_osName.startsWith("Windows ")) {
			cmd = new String[2 + args.length];
			cmd[0] = "cmd.exe";
			cmd[1] = "/C";
			System.arraycopy(args, 0, cmd, 2, args.length);
		} else
			cmd = args;
		return systemExec(cmd);
	}

	public static int systemExecLog(String[] cmd) {
		// Routes standard output to a DebugLogOutputStream and standard error to an
		// ErrorLogOutputStream.
		return systemExec(cmd, null, new DebugLogOutputStream(), new ErrorLogOutputStream());
	}

	/**
	 * Returns the command's standard output decoded with the platform default charset, "" when it
	 * printed nothing, or null on any non-zero exit, including a failed start.
	 */
	public static String shellBacktick(String[] cmd) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int ret = systemExec(cmd, null, out, new ErrorLogOutputStream());
		if (ret != 0)
			return null;
		return out.toString();
	}

	/**
	 * Connects cmd1's standard output to cmd2's standard input through a piped stream pair, like
	 * "cmd1 | cmd2", and sends both commands' errors to err. The result is cmd1's exit code when
	 * it is non-zero, otherwise cmd2's: exit codes (2, 0) give 2, and (0, 3) give 3.
	 */
	private static int pipeExec(String[] cmd1, String[] cmd2, InputStream in, OutputStream out, OutputStream err) {
		int exitVal = -1;
		try {
			Process proc1 = Runtime.getRuntime().exec(fixCommand(cmd1));
			Process proc2 = Runtime.getRuntime().exec(fixCommand(cmd2));
			PipedOutputStream pOut = new PipedOutputStream();
			// The piped pair hands bytes between two threads: pOutWriter fills pOut from cmd1
			// while pInWriter drains pIn into cmd2.
			PipedInputStream pIn = new PipedInputStream(pOut);
			OutputWriterThread inWriter = null;
			if (in != null) {
				inWriter = new OutputWriterThread(in, proc1.getOutputStream());
				inWriter.start();
			}
			OutputWriterThread pOutWriter = new OutputWriterThread(proc1.getInputStream(), pOut);
			OutputWriterThread pInWriter = new OutputWriterThread(pIn, proc2.getOutputStream());
			OutputWriterThread outWriter = new OutputWriterThread(proc2.getInputStream(), out);
			OutputWriterThread errWriter1 = new OutputWriterThread(proc1.getErrorStream(), err);
			OutputWriterThread errWriter2 = new OutputWriterThread(proc2.getErrorStream(), err);
			pOutWriter.start();
			pInWriter.start();
			outWriter.start();
			errWriter1.start();
			errWriter2.start();
			try {
				proc1.waitFor();
				proc2.waitFor();
			} finally {
				pOutWriter.join();
				pInWriter.join();
				outWriter.join();
				errWriter1.join();
				errWriter2.join();
				if (inWriter != null) {
					inWriter.join();
				}
			}
			int exitVal1 = proc1.exitValue();
			int exitVal2 = proc2.exitValue();
			if (exitVal1 != 0)
				exitVal = exitVal1;
			else
				exitVal = exitVal2;
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
			exitVal = -1;
		}
		return exitVal;
	}

	//--------------------------------------------------------------------------
	//
	//  Class Utility
	//
	//--------------------------------------------------------------------------

	private static void streamCopy(InputStream reader, OutputStream writer, boolean closeOutput) throws Exception {
		// Copies until read returns 0 or -1. The input is always closed, while the output is
		// either closed or only flushed, so a caller writing into a ZipOutputStream can keep it
		// open for the following entries.
		byte[] buf = new byte[COPYBUFFER_SIZE];
		int l;
		try {
			while ((l = reader.read(buf,0,COPYBUFFER_SIZE)) > 0) {
				writer.write(buf, 0, l);
			}
		} finally {
			reader.close();
			if (closeOutput) {
				writer.close();
			} else {
				writer.flush();
			}
		}
	}

	/**
	 * Subtracts each chunk from the budget before writing it and returns what is left, so the
	 * caller can carry the budget across several streams. The check uses <= 0, so content exactly
	 * filling the budget also fails: with 100 left, chunks of 60 and 40 leave 40 and then 0, and
	 * the second chunk throws OperationSizeError. Both streams are always closed.
	 */
	private static long streamCopy(InputStream reader, OutputStream writer, long maxSize) throws Exception {
		byte[] buf = new byte[COPYBUFFER_SIZE];
		int l;
		try {
			while ((l = reader.read(buf,0,COPYBUFFER_SIZE)) > 0) {
				if ((maxSize -= l) <= 0) {
					throw new StatusException.OperationSizeError();
				}
				writer.write(buf, 0, l);
			}
		} finally {
			reader.close();
			writer.close();
		}
		return maxSize;
	}

	/**
	 * Creates or truncates target, whose parent directory must already exist; the finally block
	 * closes the buffered and raw streams whether or not the copy succeeded.
	 */
	public static void fileCopy(File source, File target) throws Exception {
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		BufferedInputStream reader = null;
		BufferedOutputStream writer = null;
		try {
			inputStream = new FileInputStream(source);
			outputStream = new FileOutputStream(target);
			reader = new BufferedInputStream(inputStream);
			writer = new BufferedOutputStream(outputStream);		
			streamCopy(reader, writer, true);
		} finally {
			if (reader != null) {
				reader.close();
			}
			if (writer != null) {
				writer.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}

	/**
	 * Decodes as UTF-8 line by line and appends "\n" after each line, so CRLF endings come back as
	 * LF, a last line without a newline gains one, and an empty file gives "".
	 */
	public static String readFile(File file) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
		StringBuffer content = new StringBuffer();
		String line;
		while ((line = reader.readLine()) != null) {
			content.append(line);
			content.append("\n");
		}
		reader.close();
		return content.toString();
	}

	//--------------------------------------------------------------------------
	//
	//  Zip/Unzip methods
	//
	//--------------------------------------------------------------------------

	public static void unzip(File zipFile) throws Exception {
		// Extracts next to the archive, with no space limit, no cp437 retry, and false for
		// isSWFUploadBlocked.
		unzip(zipFile, zipFile.getParentFile(), false);
	}

	public static void unzip(File zipFile, File zipFolder, boolean isSWFUploadBlocked) throws Exception {
		unzip(zipFile, zipFolder, null, isSWFUploadBlocked);
	}

	public static void unzip(File zipFile, File zipFolder, Long maxSpace, boolean isSWFUploadBlocked) throws Exception{
		unzip(zipFile, zipFolder, maxSpace, false, isSWFUploadBlocked);
	}

	public static void unzip(File zipFile, File zipFolder, Long maxSpace, boolean retry, boolean isSWFUploadBlocked) throws Exception {
		unzip(zipFile,zipFolder,maxSpace,retry,isSWFUploadBlocked,false);
	}
		
	public static void unzip(File zipFile, File zipFolder, Long maxSpace, boolean retry, boolean isSWFUploadBlocked, boolean isSanatizationEnabled) throws Exception {
		// A null maxSpace means no limit on the number of bytes extracted.
		boolean limitSpace = maxSpace != null;
		boolean zipContainsExeFile = false; 
		boolean maliciousHtml = false;

		logger.info("unzip '" + zipFile.getAbsolutePath()
				+ "'  '"
				+ zipFolder.getAbsolutePath() + "'"
				+ (limitSpace ? "; max space: " + TextUtil.formatBytes(maxSpace) : ""));
		ZipFile zip = null;
		// The retry pass reads entry names as cp437 instead of the UTF-8 that ZipFile uses by
		// default.
		if (retry) {
			zip = new ZipFile(zipFile, Charset.forName("cp437"));
		} else {
			zip = new ZipFile(zipFile);
		}
		int count = 0;
		long startTime = 0;
		long remainingSpace = 0;
		if (limitSpace) remainingSpace = maxSpace;
		try {
			Enumeration e = zip.entries();
			// A separate enumeration scans every entry first; if checkIfCustomPod finds its
			// manifest name, HTML scanning is turned off for this whole archive.
			if(checkIfCustomPod(zip.entries())) {
				isSanatizationEnabled = false;
			}
			count = 0;
			startTime = System.currentTimeMillis();
			// The canonical folder path is computed once and used in the containment test for
			// every entry.
			String canonicalFolderPath = zipFolder.getCanonicalPath();
			while (e.hasMoreElements()) {
				count++;
				ZipEntry entry = (ZipEntry) e.nextElement();
				String path = entry.getName();
				File file = new File(zipFolder, path);
				// HTML entries, .html or .htm in any case, are read and scanned before the path
				// checks; a scan failure sets maliciousHtml and rethrows, so the Throwable handler
				// below quarantines the archive.
				if(isSanatizationEnabled && file.getName()!= null && (file.getName().toLowerCase().endsWith(".html") || file.getName().toLowerCase().endsWith(".htm"))) {
					InputStream inputStream = zip.getInputStream(entry);
					try {
						antisammyCheck(file,inputStream);
					} catch (StatusException.Invalid.Format sif) {
						maliciousHtml = true;
						throw new StatusException.Invalid.Format("AntisamyPolicy", 0);
					}
				}
				String canonicalFilePath = file.getCanonicalPath();
				// Rejects names that are absolute, drive-qualified or contain parent-directory
				// steps, and any entry whose canonical path does not contain the folder's
				// canonical path; "../x.txt" fails the startsWith("..") test and "a/../../x" fails
				// the contains("../") test.
				if (path == null || path.startsWith("/") || path.startsWith("\\") || path.contains(":/") || path.contains(":\\") 
						|| path.contains("..\\") || path.startsWith("..") || path.endsWith("..") || path.contains ("../") 
						|| !canonicalFilePath.contains(canonicalFolderPath)) {
					String errorString = "Zip file contains potentially malicious entry. Zip Folder = " + zipFolder.getName() 
							+ " Zip File = " + zipFile.getName()
							+ " ZipEntry name = " + path;
					logger.error(errorString);
					throw new StatusException.Invalid.IllegalOperation("illegal-zip-file", 5);
				}
				// Directory entries only create folders; no stream is read for them.
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				if (file.getParentFile() != zipFolder) {
					String fileName = file.getName();
					String fileNameExtension = FilenameUtils.getExtension(fileName);
					// The stripped extension is used only in the log message below; the name check
					// is given the full file name.
					if (ConfigProperty.stripAlternateDataStreams) {
						fileNameExtension = TextUtil.stripColonChar(fileNameExtension);
					}
					// A name rejected for the configured invalid types or the SWF flag sets
					// zipContainsExeFile and ends the loop, which leads to quarantine after the
					// loop.
					if ( !FileUtil.isValidFileName(fileName, ConfigProperty.contentInvalidTypes, isSWFUploadBlocked) ) {
						zipContainsExeFile = true;
						logger.error("Invalid file type " + fileNameExtension + " in the zip uploaded.");
						break;
					}
					// Parent folders are created here because an archive need not contain
					// directory entries for them.
					file.getParentFile().mkdirs();
				}
				InputStream content = zip.getInputStream(entry);
				OutputStream output = new FileOutputStream(file);
				try {
					BufferedInputStream reader = new BufferedInputStream(content);
					BufferedOutputStream writer = new BufferedOutputStream(output);
					if (limitSpace) {
						// The remaining budget carries from entry to entry, so maxSpace limits the
						// total extracted size, not each file.
						remainingSpace = streamCopy(reader, writer, remainingSpace);
					} else
						streamCopy(reader, writer, true);
				} catch (StatusException.OperationSizeError ex) {
					// When the budget runs out, the partly written file is deleted before the
					// error propagates to the Throwable handler, which rethrows it.
					output.close();
					file.delete();
					throw ex;
				} finally {
					output.close();
				}
			}
		} catch (IllegalArgumentException ex) {
			zip.close();
			// ZipFile raises IllegalArgumentException when entry names cannot be decoded, so the
			// whole extraction is run again once with cp437 and the same options.
			if (!retry) {
				long duration = System.currentTimeMillis() - startTime;
				logger.info("Attempted to unzip for "+ (duration / 1000) +" seconds. Filename(s) may not be in utf-8 format - retrying using cp437.");
				unzip(zipFile, zipFolder, maxSpace, true, isSWFUploadBlocked, isSanatizationEnabled);
			}
		} catch (Throwable e) {
			zip.close();
			// An archive with an invalid file type or unsafe HTML is deleted when the quarantine
			// suffix is empty, renamed with the suffix appended otherwise, or left in place when
			// the suffix is "skip" in any case; the extraction folder is then removed.
			if(zipContainsExeFile || maliciousHtml) {
				if(ConfigProperty.quarantineFileSuffix.isEmpty()) {
					zipFile.delete();
				}
				else if(!ConfigProperty.quarantineFileSuffix.equalsIgnoreCase("skip")) {
					File quarantineFile = new File(zipFile.getPath() + ConfigProperty.quarantineFileSuffix);
					zipFile.renameTo(quarantineFile);
				}
				FileUtils.deleteDirectory(zipFolder);
				if(maliciousHtml) {
					throw new StatusException.Invalid.Format("AntisamyPolicy", 0);
				}
				throw new StatusException.Invalid.IllegalOperation("illegal-zip-file", 5);
			}
			throw e;
		}
		zip.close();
		// Reached when the loop ended through the break on an invalid file name; the handling
		// matches the Throwable handler above.
		if(zipContainsExeFile || maliciousHtml) {
			if(ConfigProperty.quarantineFileSuffix.isEmpty()) {
				zipFile.delete();
			}
			else if(!ConfigProperty.quarantineFileSuffix.equalsIgnoreCase("skip")) {
				File quarantineFile = new File(zipFile.getPath() + ConfigProperty.quarantineFileSuffix);
				zipFile.renameTo(quarantineFile);
			}
			FileUtils.deleteDirectory(zipFolder);
			if(maliciousHtml) {
				throw new StatusException.Invalid.Format("AntisamyPolicy", 0);
			}
			throw new StatusException.Invalid.IllegalOperation("illegal-zip-file", 5);
		}
		// With maxSpace 1000, 80 bytes left gives 8% and logs the warning, while 100 left gives
		// exactly 10% and does not.
		if (limitSpace
				&& ((100 * remainingSpace) / maxSpace) <
				ARCHIVE_SIZE_WARNING_THRESHOLD_PCT_OF_MAX)
			logger.warn("Archive near max allowable size; review archive sizes or configured limits. File: " +
					zipFile.getAbsolutePath());

		long duration = System.currentTimeMillis() - startTime;
		logger.info("..." + count + " file(s) unzipped (" + duration/ 1000 + " seconds).");
	}
	
	/**
	 * Returns true as soon as any entry name ends with the manifest name, so a copy nested in a
	 * subfolder also matches.
	 */
	private static boolean checkIfCustomPod(Enumeration<? extends ZipEntry> zippedPod) {
		while (zippedPod.hasMoreElements()) {
			ZipEntry zippedFile = (ZipEntry) zippedPod.nextElement();
			if(zippedFile.getName().endsWith("breeze-manifest.xml")) {
				return true;
			}
		}
		return false;
	}

	
	@SuppressWarnings("unused")
	private static void antisammyCheck(File file, InputStream inputStream) throws Exception {
		// The whole entry is held in memory as a UTF-8 string; a failed scan surfaces as the
		// exception thrown by MultipartHandler.scanHTMLAntiSammy.
		String fileData = streamToString(inputStream);
		MultipartHandler.scanHTMLAntiSammy(fileData);
	}

	private static String streamToString(InputStream inputStream)
			throws IOException, UnsupportedEncodingException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Reads byte by byte to end of stream and leaves inputStream open; decoding to UTF-8
		// replaces malformed byte sequences instead of failing.
		int result = inputStream.read();
		while(result != -1) {
			buf.write((byte) result);
			result = inputStream.read();
		}
		String fileData = buf.toString("UTF-8");
		return fileData;
	}

	public static void zip(File folder, File zipFile) throws Exception {
		zip(folder, zipFile, true);
	}

	public static void zip(File folder, File zipFile, boolean compress) throws Exception {
		logger.info("zip (" + (compress ? "compress" : "store") + ") '" + folder.getAbsolutePath() + "'  '" + zipFile.getAbsolutePath() + "'");
		int count = 0;
		long startTime = System.currentTimeMillis();
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
		try {
			// When zipFile lies directly inside folder its own name is skipped so the archive
			// never contains itself; zipFile must have a parent path for this test.
			String ignore= folder.getAbsolutePath().equals(zipFile.getParentFile().getAbsolutePath()) ? zipFile.getName() : "" ;
			// skip strips the folder prefix and its separator: with folder /data/f, the file
			// /data/f/sub/a.txt becomes the entry "sub/a.txt".
			count += zipFolder(folder, out, folder.getPath().length() + 1, ignore, compress);
			out.close();
		} catch (Exception e) {
			try {
				out.close();
			} catch (Exception e1) { }
			// On any failure the partial archive is closed, deleted and the exception rethrown.
			zipFile.delete();
			throw e;
		}
		long duration = System.currentTimeMillis() - startTime;
		logger.info("..." + count + " file(s) zipped (" + duration/ 1000 + " seconds).");
	}

	/**
	 * Archives the top-level files of folder whose extensions are listed, plus each existing
	 * relative path in selectedFiles; a partial archive is deleted on failure.
	 */
	public static void zip(File folder, File zipFile,List<String> selectedExtension, List<String> selectedFiles, boolean compress) throws Exception {
		long startTime = System.currentTimeMillis();
		logger.info("zip (" + (compress ? "compress" : "store") + ") '" + folder.getAbsolutePath() + "'  '" + zipFile.getAbsolutePath() + "'");
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
		try {
			int count = zipSelected(folder, out, selectedExtension, selectedFiles, folder.getPath().length() + 1, compress);
			out.close();
			long duration = System.currentTimeMillis() - startTime;
			logger.info("..." + count + " file(s) zipped (" + duration/ 1000 + " seconds).");
		} catch (Exception e) {
			try {
				out.close();
			} catch (Exception e1) { }
			zipFile.delete();
			throw e;
		}	
	}

	private static int zipSelected(File folder, ZipOutputStream out, List<String> selectedExtension, List<String> selectedFiles, int skip, boolean compress) throws Exception {
		List<File> files = new ArrayList<File>();
		for (File file : folder.listFiles()) {
			// Extensions are compared without the dot and case-sensitively: "xml" selects a.xml
			// but not a.XML.
			if (selectedExtension.contains(ShellUtil.getExt(file.getName()))) {
				files.add(file);
			}
		}
		for (String relativePath: selectedFiles) {
			File file=folder.toPath().resolve(relativePath).toFile();
			// File.equals compares paths, so a file already picked by extension is not added a
			// second time.
			if (file.exists() && !files.contains(file)) {
				files.add(file);
			}
		}
		int count = 0;
		if (null == files) { return count;	}

		for (int i=0; i<files.size(); i++) {
			File f = files.get(i);
			String name = f.getName();
			String path = f.getPath().substring(skip).replace('\\','/');
			ZipEntry entry = new ZipEntry(path);
			// STORED entries need their size and CRC set before putNextEntry, so each such file is
			// read twice: once for the checksum and once for its content.
			if (!compress) {
				entry.setMethod(ZipEntry.STORED);
				entry.setSize(f.length());
				entry.setCrc(getCRC32(f));
			}
			out.putNextEntry(entry);
			InputStream content = new FileInputStream(f);
			try {
				BufferedInputStream bi = new BufferedInputStream(content);
				BufferedOutputStream bo = new BufferedOutputStream(out);
				// streamCopy only flushes the buffer wrapped around out, leaving the
				// ZipOutputStream open for the following entries.
				streamCopy(bi, bo, false);
				count++;
			} finally {
				// The entry is closed even when copying fails, and the exception then reaches the
				// caller's cleanup.
				out.closeEntry();
				content.close();
			}
		}
		return count;
	}

	/**
	 * Entries are files only, so empty directories do not appear in the archive; ignore applies
	 * only at the top level because recursive calls pass null.
	 */
	private static int zipFolder(File folder, ZipOutputStream out, int skip, String ignore, boolean compress) throws Exception {
		File[] files = folder.listFiles();
		int count = 0;
		if (null == files) { return count;	}
		for (int i=0; i<files.length; i++) {
			File f = files[i];
			String name = f.getName();
			if(!name.equals(ignore)) {
				if (f.isDirectory())
					count += zipFolder(f, out, skip, null, compress);
				else {
					String path = f.getPath().substring(skip).replace('\\','/');
					ZipEntry entry = new ZipEntry(path);
					if (!compress) {
						entry.setMethod(ZipEntry.STORED);
						entry.setSize(f.length());
						entry.setCrc(getCRC32(f));
					}
					out.putNextEntry(entry);
					InputStream content = new FileInputStream(f);
					try {
						BufferedInputStream bi = new BufferedInputStream(content);
						BufferedOutputStream bo = new BufferedOutputStream(out);
						streamCopy(bi, bo, false);
						count++;
					} finally {
						out.closeEntry();
						content.close();
					}
				}
			}
		}
		return count;
	}
	/**
	 * Reads the whole file through a CheckedInputStream, discarding the data, so the CRC32 covers
	 * every byte of the file.
	 */
	private static long getCRC32(File f) throws Exception  {
		long retVal = -1;
		FileInputStream ifs = null;
		CheckedInputStream cis = null;
		try {
			ifs = new FileInputStream(f);
			cis = new CheckedInputStream(ifs, new CRC32());
			byte[] tempBuf = new byte[COPYBUFFER_SIZE];
			while (cis.read(tempBuf) >= 0) {
			}
			retVal = cis.getChecksum().getValue();
		}
		finally {
			if (cis != null) {
				cis.close();
			}
			if (ifs != null) {
				ifs.close();
			}
		}
		return retVal;
	}
}
