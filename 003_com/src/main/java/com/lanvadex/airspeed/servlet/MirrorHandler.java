/*
 * Receives a meeting's mirrored files over one long-lived request body, rebuilds them in a temp
 * folder per sco-id, and then moves them into the content path once the stream ends. service logs
 * the start and registers the sco-id in the shared m_scoIds map so isBackupOnHost reports it. It
 * then calls doPut, which checks the ticket parameter and runs a loop of length-prefixed command
 * blocks (create, close, write, seek, delete) against RandomAccessFile handles kept per file name.
 * When the stream breaks, doPut closes any leftover handles, waits two seconds, merges or discards
 * the temp tree and deletes it. service then dispatches meeting-backup-end and logs the end.
 */
package com.lanvadex.airspeed.servlet;

import com.adobe.connect.dal.CoreDAL;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Log;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.ShellUtil;
import com.lanvadex.airspeed.util.URLHelper;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MirrorHandler extends Handler {
	private static final Logger logger = LogManager.getLogger(MirrorHandler.class);
	public static final String MIRROR_PATH = "/servlet/mirror";
	private static final boolean DEBUG = false;
	private static final int delaySeconds = 2;
	private RequestHandler requestHandler = null;
	private static final String m_baseTempPath;
	private static final String m_basePath;
	/**
	 * Static and wrapped in a synchronized map (see the static block) because every concurrent
	 * backup request adds and removes its sco-id here; the value is the application-instance name
	 * built in service.
	 */
	private static Map<String, String> m_scoIds;
	
	public static synchronized void initialize() throws Exception {
	}
	
	public MirrorHandler(RequestHandler rh) {
		requestHandler = rh;
	}
	
	public ActionRequest parseRequest(Context ctx, HttpServletRequest req) throws Exception {
		return null;
	}
	
	public ActionResponse execute(Context ctx, ActionRequest req) throws Exception {
		return null;
	}
	
	protected void parseResponseInternal(Context ctx, ActionRequest req, ActionResponse aresp, HttpServletRequest rreq, HttpServletResponse resp) throws Exception {
	}
	
	@Override
	public void service(Context ctx, HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		String appInst = null;
		String appInstName = null;
		long startTime = System.currentTimeMillis();
		// Parsing as a long and back normalizes the id and rejects non-numeric input before the
		// try, e.g. "0042" becomes "42" and "abc" throws NumberFormatException out of service.
		String scoId = String.valueOf(Long.parseLong(req.getParameter("sco-id")));
		try {
			Row scoInfo = CoreDAL.getScoInfoById(ctx, scoId);
			appInstName = "meetingas3app/" + scoInfo.getString("account-id") + "/" + scoId;
			appInst = "MIRROR " + appInstName + " [session=" + scoInfo.getString("asset-id") + "] : ";
			// Added before doPut and removed in the finally below, so isBackupOnHost is true only
			// while this stream runs and only when the lookup succeeded.
			m_scoIds.put(scoId, appInstName);
		} catch (Throwable t) {
			logger.error("MIRROR HANDLER Error fetching information for logging", t);
			appInstName = "MEETING " + scoId;
			appInst = "MIRROR ";
		}
		
		try {
			Log.access.log("MEETING", "IA_MEETING_BACKUP_START", appInstName, appInst + " " + URLHelper.getFullRequestURL(req, true).toString(), "0", new String[] {ConfigProperty.hostName, scoId}, null, null);
			doPut(ctx, req, resp, appInstName, appInst, startTime);
		} catch (Throwable e) {
			logger.info("MirrorHandler: Exception " + e.getMessage() + " thrown for meeting " + scoId);
			// doPut's loop ends only by an exception, so a normal end also passes through here;
			// only a failed ticket check skips the backup-end dispatch and log below.
			if (e instanceof StatusException.NoAccess) {
				return;
			}
		} finally {
			m_scoIds.remove(scoId);
		}
		
		ActionRequest areq = new ActionRequest(new HashMap(), ctx);
		areq.set("sco-id", scoId);
		areq.set("ticket", ConfigProperty.hostTicket);
		ctx.dispatch("meeting-backup-end", areq, new ActionResponse());
		
		Log.access.log("MEETING", "IA_MEETING_BACKUP_END", appInstName, appInst + req.getMethod() + " " + URLHelper.getFullRequestURL(req, true).toString(), String.valueOf((System.currentTimeMillis() - startTime) / 1000L), new String[] {ConfigProperty.hostName, scoId}, ctx.getDBLogicalIO(), String.valueOf(ctx.getDBRowUpdateCount()));
	}
	
	private void doPut(Context ctx, HttpServletRequest req, HttpServletResponse resp, String appInstName, String appInst, long startTime) throws Throwable {
		// The ticket parameter must equal ConfigProperty.hostTicket; otherwise NoAccess makes
		// service return without dispatching the backup end.
		if (!ConfigProperty.hostTicket.equals(req.getParameter("ticket"))) {
			throw new StatusException.NoAccess();
		}
		
		// The context is closed before the long read, yet the finally block still passes it to the
		// access log and to CoreDAL.meetingShutdown.
		ctx.close();
		
		String scoId = String.valueOf(Long.parseLong(req.getParameter("sco-id")));
		logger.info("Mirror Handler: Starting backup for meeting " + scoId);
		
		DataInputStream in = new DataInputStream(req.getInputStream());
		// Maps each file name from the stream to its open RandomAccessFile, so CLOSE, WRITE and
		// SEEK act on the handle that CREATE opened for the same name.
		Map fileMap = new HashMap();
		try {
			// The loop only ends through an exception (broken connection or bad block)
			while (true) {
				int len = 0;
				try {
					// Each block is preceded by its length as a 4-byte big-endian int; a read
					// timeout just loops back to wait for the next block.
					len = in.readInt();
				} catch (SocketTimeoutException e) {
					logger.info("MirrorHandler: waiting for commands");
					continue;
				} catch (Throwable e) {
					logger.info("MirrorHandler: Exception " + e.getMessage() + " thrown for meeting " + scoId);
				}
				byte[] dataBlock = new byte[len];
				in.readFully(dataBlock);
				// Block layout: byte 0 is the command, bytes 1-2 the big-endian name length n,
				// then n bytes of UTF-8 name; WRITE and SEEK put their 4-byte fields at 3+n and
				// 7+n, e.g. a 15-byte name puts WRITE's length at 18 and its data at 22.
				byte cmd = dataBlock[0];
				int fileNameLength = read16(dataBlock, 1);
				String fileName = new String(dataBlock, 3, fileNameLength, "UTF-8");
				switch(cmd) {
				case 1:
					/* CREATE */
					File f = getTempFile(scoId, fileName);
					
					// Neither createNewFile nor "rw" mode truncates, so a CREATE for a file that
					// already exists keeps its old bytes.
					f.getParentFile().mkdirs();
					f.createNewFile();
					
					RandomAccessFile file = new RandomAccessFile(f, "rw");
					fileMap.put(fileName, file);
					break;
				case 2:
					/* CLOSE */
					file = (RandomAccessFile)fileMap.remove(fileName);
					file.close();
					break;
				case 3:
					/* WRITE */
					file = (RandomAccessFile)fileMap.get(fileName);
					
					// The data starts right after the 4-byte length, at the position the last
					// WRITE or SEEK left the handle.
					int dataLength = read32(dataBlock, 3 + fileNameLength);
					file.write(dataBlock, 3 + fileNameLength + 4, dataLength);
					break;
				case 4:
					/* SEEK */
					int offset = read32(dataBlock, 3 + fileNameLength);
					int origin = read32(dataBlock, 3 + fileNameLength + 4);
					
					file = (RandomAccessFile)fileMap.get(fileName);
					// Origin 0 seeks from the start and origin 2 from the current end; the offset
					// is signed, so with origin 2, length 100 and offset -4 the position becomes
					// 96. Any other origin throws, which ends the loop like a broken connection.
					if (origin == 0) {
						file.seek(offset);
					} else {
						if (origin != 2) {
							throw new Exception("Origin " + origin + " not supported.");
						}
						file.seek(file.length() + offset);
					}
					break;
				case 5:
					/* DELETE */
					File fileToDelete = getTempFile(scoId, fileName);
					// DELETE works on the temp path alone and needs no open handle.
					fileToDelete.delete();
					break;
				// Command 0 is accepted and ignored; unknown commands are logged and the stream
				// goes on.
				case 0:
					break;
				default:
					logger.info("Mirror Handler: Command " + cmd + " not supported.");
				}
			}
		} finally {
			// Counted before the handles are closed; a non-zero count logs EA_MEETING_BACKUP_ERROR
			// below.
			int numOpen = fileMap.size();
			boolean meetingFilesOpen = false;
			boolean archiveFilesOpen = false;
			for (Iterator iter = fileMap.entrySet().iterator(); iter.hasNext();) 
			{
			    Map.Entry entry = (Map.Entry)iter.next();
			    String fileName = (String)entry.getKey();
			    RandomAccessFile file = (RandomAccessFile)entry.getValue();
			    file.close();
			    logger.error("MirrorHandler File " + fileName + " was open when the backup connection broke for meeting " + scoId);
				
				// A leftover file whose name contains the sco-id marks the meeting's own files as
				// incomplete; any other leftover sets archiveFilesOpen.
				if (fileName.indexOf(scoId) != -1) {
					meetingFilesOpen = true;
				} else {
					archiveFilesOpen = true;
				}
			}
			
			File tempFolder = new File(m_baseTempPath, scoId);
			
			if (numOpen > 0) {
				Log.access.log("MEETING", "EA_MEETING_BACKUP_ERROR", appInstName, appInst + req.getMethod() + " " + URLHelper.getFullRequestURL(req, true).toString(), String.valueOf((System.currentTimeMillis() - startTime) / 1000L), new String[] {ConfigProperty.hostName, scoId, String.valueOf(numOpen)}, ctx.getDBLogicalIO(), String.valueOf(ctx.getDBRowUpdateCount()));
			}
			
			// 2 seconds gives 2000 ms; the wait is on a private object nothing notifies, so it
			// lasts the full pause unless the thread is interrupted.
			long pause = (delaySeconds * 1000);
			try {
				Object obj = new Object();
				synchronized (obj)  {
					obj.wait(pause);
				}
			} catch (InterruptedException e) {
			}

			// If meetingShutdown reports true the mirrored copy is dropped; otherwise the temp
			// tree is merged into the content path, skipping the meeting's own paths when any of
			// its files were still open.
			if (CoreDAL.meetingShutdown(ctx, scoId)) {
				logger.info("MirrorHandler Layout for meeting " + scoId + " has been published so mirrored layout will be discarded.");
			} else {
				File contentFolder = new File(m_basePath);
				moveFolders(tempFolder, contentFolder, scoId, meetingFilesOpen, archiveFilesOpen, false);
			}
			
			// The temp folder is deleted in both cases.
			ShellUtil.delete(tempFolder);
		}
	}
	
	/**
	 * True only while a service call for that sco-id is between its registration and its finally
	 * block.
	 */
	public static boolean isBackupOnHost(String scoId) {
		return m_scoIds.containsKey(scoId);
	}
	
	static {
		m_baseTempPath = ConfigProperty.contentTempPath;
		m_basePath = ConfigProperty.contentPath;
		m_scoIds = Collections.synchronizedMap(new HashMap<String, String>());
	}
	
	/**
	 * Recurses only where the matching destination already exists as a directory; any other entry,
	 * including a whole directory with no counterpart, is moved or copied in one Files call with
	 * REPLACE_EXISTING. A failed entry is logged and the walk continues.
	 */
	private static void moveFolders(File src, File dest, String meetingScoId, boolean meetingFilesOpen, boolean archiveFilesOpen, boolean copyOnly) {
		File[] list = src.listFiles();
		for (int i = 0; i < list.length; ++i) {
			File from = list[i];
			File to = new File(dest, from.getName());
			// This is a substring test, so with meetingScoId "42" any destination path containing
			// "42" anywhere, such as .../content/42/x, is left untouched.
			if (meetingFilesOpen && to.getPath().indexOf(meetingScoId) != -1) {
				continue;
			}
			
			String toPath = to.getPath();
			StandardCopyOption copyOption = StandardCopyOption.REPLACE_EXISTING;
			if (to.isDirectory()) {
				moveFolders(from, to, meetingScoId, meetingFilesOpen, archiveFilesOpen, copyOnly);
			} else {
				String fromPath = from.getPath();
				try {
					if (copyOnly) {
						logger.info(String.format("copying file %s to %s", fromPath, toPath));
						Files.copy(Paths.get(fromPath), Paths.get(toPath), copyOption);
					} else {
						logger.info(String.format("moving file %s to %s", fromPath, toPath));
						Files.move(Paths.get(fromPath), Paths.get(toPath), copyOption);
					}
				} catch (IOException e) {
					logger.warn(String.format("moveFolders file %s has failed!", toPath), e.getMessage());
				}
			}
		}
	}
	
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");
	private static final String CONTENT_FOLDER = "content" + FILE_SEPARATOR;
	
	private File getTempFile(String sco, String name) {
		// Keeps only the part of the name after the first "content" plus separator, placed under
		// the sco's temp folder: name "/x/content/a/b.xml" with sco "7" gives
		// m_baseTempPath/7/a/b.xml.
		File file = new File(m_baseTempPath, sco + FILE_SEPARATOR + name.substring(name.indexOf(CONTENT_FOLDER) + CONTENT_FOLDER.length()));
		
		// Returns null when the resolved path lies outside m_baseTempPath/sco, as decided by
		// ConfigProperty.inPath.
		if (!isValidTempFile(sco, file)) {
			return null;
		}
		
		return file;
	}
	
	private boolean isValidTempFile(String sco, File file) {
		boolean isValidFile = false;
		File scoPath = new File(m_baseTempPath, sco);
		try {
			// An exception thrown by the check counts as an invalid path.
			if (ConfigProperty.inPath(scoPath, file)) {
				isValidFile = true;
			} else {
				logger.warn("invalid temp file for sco " + sco);
			}
		} catch (Exception e) {
			logger.info("getTempFile: Exception " + e.getMessage() + " thrown for sco " + sco);
		}
		return isValidFile;
	}
	
	public int read32(byte[] bytes, int offset) throws IOException, EOFException {
		// Big-endian and signed: bytes 00 00 01 02 give 258, and a first byte of 0xFF gives a
		// negative value because the top byte is not masked.
		return (bytes[3 + offset] & 0xFF) | ((bytes[2 + offset] & 0xFF) << 8) | ((bytes[1 + offset] & 0xFF) << 16) | (bytes[0 + offset] << 24);
	}
	
	private int read16(byte[] bytes, int offset) throws IOException, EOFException {
		// Big-endian and unsigned: bytes 01 02 give 258; the range is 0 to 65535.
		return (bytes[1 + offset] & 0xFF) | ((bytes[0 + offset] & 0xFF) << 8);
	}
}
