/*
 * Moves content files and action calls between cluster hosts over HTTP on the cluster port. When
 * serving, the pipeline calls parseRequest, which rejects any other port, then execute, which
 * checks the host ticket and dispatches any named action in a fresh context, then
 * parseResponseInternal, which either streams the requested file or folder tree in a binary
 * framing or writes the action response as XML. When calling, getFolder and getFile go through
 * getFolderOrFile to read that framing and recreate the files under the local content path, while
 * callAction dispatches locally or parses a remote XML response. Both sides must keep the same
 * entry order: UTF name, long modification time, boolean directory flag, long length, then the raw
 * bytes.
 */
package com.lanvadex.airspeed.servlet;

import com.jclark.xsl.sax.XMLOutputHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Log;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.SAXParserFactory;
import com.lanvadex.airspeed.util.ShellUtil;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.builder.Scheduler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;

/**
 * Send/Receive Cluster files
 *
 */
public class ClusterHandler extends Handler {

	private final static Logger logger = LogManager.getLogger(ClusterHandler.class);
	
	/**
	 * Path used in every URL built by getFolderOrFile and callAction.
	 */
	public static final String BASE_PATH = "/api/cluster";

	/**
	 * A folder or file parameter picks what parseResponseInternal streams, while an action
	 * parameter switches both execute and parseResponseInternal to the action path.
	 */
	private static final String FOLDER_REQ = "folder";
	private static final String FILE_REQ = "file";
	private static final String ACTION_REQ = "action";
	
	private static final String LOG_HEADER = "CLUSTER";
	
	private RequestHandler requestHandler = null;
	
	public static synchronized void initialize() throws Exception {
		
	}

	
	public ClusterHandler(RequestHandler rh) {
		requestHandler = rh;
	}
	
	/**
	 * Only requests whose server port equals the configured cluster port are accepted, and this
	 * check fails before the ticket is looked at.
	 */
	public ActionRequest parseRequest(Context ctx, HttpServletRequest req) throws Exception {
		if (req.getServerPort()!=ConfigProperty.clusterPort)
			throw new Exception("Invalid Port");
		
		return new ActionRequest(req.getParameterMap(), ctx);
	}
	
	/**
	 * The ticket is checked before anything else, so file requests without an action are refused
	 * here too, and with no action the returned response stays empty.
	 */
	public ActionResponse execute(Context ctx, ActionRequest req) throws Exception {
		if (!ConfigProperty.hostTicket.equals(req.getString("ticket")))
			throw new StatusException.NoAccess();
		
		ActionResponse aResp = new ActionResponse();
		if (req.contains(ACTION_REQ)) {
			try {
				// The caller's context is replaced by a new one, and it is this new context that
				// the finally block closes after queued actions have run.
				ctx = new Context("cluster");
				
				ctx.dispatch(req.getString(ACTION_REQ), req, aResp);
				
				ctx.runQueuedActions();
			} finally {
				ctx.close();
			}
		}
		
		return aResp;
	}
	

	protected void parseResponseInternal(Context ctx, ActionRequest req,
			ActionResponse aresp, HttpServletRequest rreq,
			HttpServletResponse resp) throws Exception {
		
		long startTime = System.currentTimeMillis();
		
		// these referenced during status exception handling
		String caller = null;
		
		try {
			// Repeats the ticket check from execute, and a mismatch becomes a StatusException that
			// the catch below writes to the access log.
			if (!ConfigProperty.hostTicket.equals(req.getString("ticket")))
				throw new StatusException.NoAccess();
			
			if (!req.contains(ACTION_REQ)) {
				resp.setContentLength(Integer.MAX_VALUE);
				
				File base = new File(ConfigProperty.contentPath);
				List<File> files = null;
				
				// The caller name only appears in log lines and is "unknown" without a host
				// parameter.
				caller = req.contains("host") ? req.getString("host") : "unknown";
				boolean exists = false;
				String name;
				
				// Folder takes precedence when both folder and file parameters are present.
				if (req.contains(FOLDER_REQ)) {
					File path = new File(base, req.getString(FOLDER_REQ));
					exists = path.exists();
					name = path.getPath();
					
					// A resolved path that inContentPath does not accept ends the request with
					// IllegalValue before any listing or reading.
					if (!ConfigProperty.inContentPath(name)) {
						logger.error(LOG_HEADER + " " + name + " is not valid and cannot be sent to " + caller + ".");
						throw new StatusException.Invalid.IllegalValue(FOLDER_REQ, 0);
					}
					// listRecurse supplies the entries to send, and any directories among them are
					// sent with length zero.
					files = ShellUtil.listRecurse(path);
				} else {
					files = new ArrayList<File>();
					File file = new File(base, req.getString(FILE_REQ));
					
					name = file.getPath();
					exists = file.exists();
					if (!ConfigProperty.inContentPath(name)) {
						logger.error(LOG_HEADER + " " + name + " is not valid and cannot be sent to " + caller + ".");
						throw new StatusException.Invalid.IllegalValue(FILE_REQ, 0);
					}
					
					files.add(file);
				}
			
				// A path that passes the content path check but is missing is logged and answered
				// with NoData rather than with an empty stream.
				if (!exists) {
					Log.custError.log(LOG_HEADER, "ES_CLUSTER_FILE_TRANSFER_ERROR", new String[] {name, caller});
					logger.error(LOG_HEADER + " " + name + " does not exist and cannot be sent to " + caller + ".");
					throw new StatusException.NoData();
				}
				
				// One buffer of the configured chunk size is reused for every file read.
				byte[] data = new byte[ConfigProperty.chunkSizeFileTransfer];
				
				DataOutputStream out = new DataOutputStream(resp.getOutputStream());
				
				// The entry count goes first, because getFolderOrFile reads it with readInt and
				// loops that many times.
				out.writeInt(files.size());
				
				int filesSent = 0;
				long fileBytesSent = 0;
				long sendStart = System.currentTimeMillis();
				
				Iterator<File> i = files.iterator();
				while (i.hasNext()) {
					File file = i.next();
					long length = file.isDirectory() ? 0 : file.length();
					
					// The sent name is the canonical path minus the canonical base prefix, for
					// example base /data/content and file /data/content/a/b.txt give /a/b.txt,
					// which the receiver resolves under its own base.
					name = file.getCanonicalPath().substring(base.getCanonicalPath().length());
					
					out.writeUTF(name);
					out.writeLong(file.lastModified());
					out.writeBoolean(file.isDirectory());
					// The length is fixed before copying because the receiver reads exactly this
					// many bytes, and a different byte count from the file fails the transfer.
					out.writeLong(length);
					
					
					long startTimeMillis = System.currentTimeMillis();
					long remainingBytes = length;
					if (length > 0) {
						InputStream in = new FileInputStream(file);
						
						try {
							int count;
							while (-1 != (count = in.read(data))) {
								out.write(data, 0, count);
								remainingBytes -= count;
								fileBytesSent += count;
							}
							
							if (0 != remainingBytes) {
								out.close();
								throw new Exception(file.getName() + " truncated!");
							}
						}
						catch (Exception e) {
							// Any read or write failure, including a length mismatch, is logged
							// and turned into a NoServer status.
							Log.custError.log(LOG_HEADER, "ES_CLUSTER_FILE_TRANSFER_ERROR", new String[] {name, caller});
							logger.error(LOG_HEADER + " Error sending " + name + " to " + caller);
							logger.error("Exception thrown", e);
							
							throw new StatusException.NoAccess.NoServer(ConfigProperty.lang);
						} finally {
							in.close();
						}
						
						// Only non-empty files are counted and timed, so directories and
						// zero-length files get no log line.
						++filesSent;
						long elapsedTimeMillis = System.currentTimeMillis() - startTimeMillis;
						
						String xferTime = (elapsedTimeMillis < 1) ? "<1" : String.valueOf(elapsedTimeMillis);
						// The rate is bytes times 8000 over milliseconds times 1024, which gives
						// kilobits per second: 1048576 bytes in 2000 ms gives 8388608000 / 2048000
						// = 4096.
						String xferRate = ((0 != length) && (elapsedTimeMillis >= 1))
							? String.valueOf((length * 8000) / (elapsedTimeMillis * 1024))
							: "N/A";
						
						logger.info(LOG_HEADER + " Sent file:\t" + name + "\t" + String.valueOf(length) + " bytes\t" +
							xferTime + " ms\t" +
							xferRate + " kbps" + "\tto: " + caller);
					}
				}
				
				// Totals use the same formula over all bytes sent, timed from just before the
				// first entry header.
				long elapsedTimeMillis = System.currentTimeMillis() - sendStart;
				String xferTime = (elapsedTimeMillis < 1) ? "<1" : String.valueOf(elapsedTimeMillis);
				String xferRate = ((0 != fileBytesSent) && (elapsedTimeMillis >= 1))
					? String.valueOf((fileBytesSent * 8000) / (elapsedTimeMillis * 1024))
					: "N/A";
				
				logger.info(LOG_HEADER + " Total sent:\t" + String.valueOf(filesSent) + " files\t" +
					String.valueOf(fileBytesSent) + " bytes\t" +
					xferTime + " ms\t" +
					xferRate + " kbps" + "\t");
			} else {
				// With an action present, the response built by execute is serialised as XML
				// instead of the binary stream.
				resp.setContentType("text/xml");
				
				XMLOutputHandler dh = new XMLOutputHandler(resp.getOutputStream());
				
				aresp.parse(dh, true, true);
			}
		} catch (StatusException e) {
			// Status failures are written to the access log with their log code and elapsed whole
			// seconds, then rethrown, while other exceptions pass on without this entry.
			Log.access.log(LOG_HEADER, e.getLogCode(), caller, TextUtil.mapToString(req.getMap()), String.valueOf((System.currentTimeMillis() - startTime) / 1000), e.getCommentParams(), null, null );

			throw e;
		}
		
		// Only the success path reaches this log line with IA_OK.
		Log.access.log(LOG_HEADER, "IA_OK", caller, TextUtil.mapToString(req.getMap()), String.valueOf((System.currentTimeMillis() - startTime) / 1000), null, null, null );
	}


	/**
	 * @param server server from which we want the files
	 * @param folder folder which we want from the remote server
	 */
	public static void getFolder(Context ctx, String server, String ticket, String folder) throws Exception {
		getFolderOrFile(ctx, server, ticket, folder, FOLDER_REQ);
	}
	
	/**
	 * @param server server from which we want the file
	 * @param file file which we want from the remote server
	 */
	public static void getFile(Context ctx, String server, String ticket, String file) throws Exception {
		getFolderOrFile(ctx, server, ticket, file, FILE_REQ);
	}
	
	/**
	 * Blocking download that reads the framing written by parseResponseInternal and writes each
	 * entry under the local content path.
	 */
	public static void getFolderOrFile(Context ctx, String server, String ticket, String folderOrFile, String requestType) throws Exception  {
		byte[] data = new byte[ConfigProperty.chunkSizeFileTransfer];
		
		// The folder or file name is URL-encoded; the other parameters are concatenated as they are.
		URL address = new URL("http", server, ConfigProperty.clusterPort, BASE_PATH + "?" +
				requestType + "=" + URLEncoder.encode(folderOrFile, "UTF-8") + 
				"&ticket=" + ticket + 
				"&host=" + ConfigProperty.hostName);
		
		HttpURLConnection con = (HttpURLConnection) address.openConnection();
		// Both timeouts come from configuration, and a read stalled past clusterFileReadTimeout
		// throws, which the catch below turns into NoData.
		con.setConnectTimeout(ConfigProperty.clusterConnectionTimeout);
		con.setReadTimeout(ConfigProperty.clusterFileReadTimeout);
		
		File base = new File(ConfigProperty.contentPath);
		
		try {
			con.connect();
		} catch (Exception e) {
			Log.custError.log(LOG_HEADER, "ES_CLUSTER_CON_BROKEN", new String[] {ConfigProperty.hostName, server, Integer.toString(ConfigProperty.clusterPort)});
			logger.error(LOG_HEADER + " error connecting to " + server, e);
			// A connection failure is reported as NoServer in the context's language, before any
			// local folder exists.
			throw new StatusException.NoAccess.NoServer(ctx.getLanguage());
		}
		
		
		// Records whether this call created the top folder, so the cleanup below removes only a
		// folder that did not exist before.
		boolean createdTopFolder = false;		
		if (FOLDER_REQ.equals(requestType)) {
			File folder = new File(base, folderOrFile);
			if (!folder.exists()) {
				folder.mkdirs();
				createdTopFolder = true;
			}
		}
		
		// Gives the error log a value when the failure comes before the first name is read.
		String fileName = "<uninitialized>";
		try {
			DataInputStream in = new DataInputStream(con.getInputStream());
			
			int files = in.readInt();
			
			int filesReceived = 0;
			long fileBytesReceived = 0;
			long receiveStart = System.currentTimeMillis();
			
			while (files-- > 0) {
				fileName = in.readUTF();		// name
				// The modification time is read to stay in step with the stream but is not applied
				// to the written file.
				in.readLong();				// last mod
				boolean isDir = in.readBoolean();	// folder flag
				long length = in.readLong();		// size
				long remainingBytes = length;
				
				long startTimeMillis = System.currentTimeMillis();
				
				File file = new File(base, fileName);
				
				String name = file.getPath();
				// Each received name is checked before anything is created, so one rejected entry
				// aborts the whole transfer and surfaces as NoData through the catch below.
				if (!ConfigProperty.inContentPath(name)) {
					logger.error(LOG_HEADER + " " + name + " is not valid and cannot be fetched from " + server + ".");
					throw new StatusException.Invalid.IllegalValue("file", 0);
				}
				
				if (isDir) {
					file.mkdirs();
				} else {
					// Parent folders are created so a file can be written even when no entry for
					// its folder came first.
					file.getParentFile().mkdirs();
					// Existing files are overwritten, not appended to.
					OutputStream out = new FileOutputStream(file, false);
					
					try {
						while (remainingBytes > 0) {
							// At most one chunk is read at a time, so with a chunk of 4096 and
							// 10000 bytes left the reads are 4096, 4096 and 1808, and readFully
							// throws if the stream ends early.
							int count = (remainingBytes > ConfigProperty.chunkSizeFileTransfer) ? ConfigProperty.chunkSizeFileTransfer : (int)remainingBytes;
							
							in.readFully(data, 0, count);
							out.write(data, 0, count);
							remainingBytes -= count;
							fileBytesReceived += count;
						}
					} finally {
						out.close();
					}
				}
				
				++filesReceived;
				long elapsedTimeMillis = System.currentTimeMillis() - startTimeMillis;
				
				String xferTime = (elapsedTimeMillis < 1) ? "<1" : String.valueOf(elapsedTimeMillis);
				String xferRate = ((0 != length) && (elapsedTimeMillis >= 1))
					? String.valueOf((length * 8000) / (elapsedTimeMillis * 1024))
					: "N/A";
				
				logger.info(LOG_HEADER + " Received:\t" + file.toString() + "\t" + String.valueOf(length) + " bytes\t" +
					xferTime + " ms\t" +
					xferRate + " kbps" + "\tfrom: " + server);
				
				// The scheduler is told about progress once per entry, directories included.
				Scheduler.updateJobProgress();
			}
			
			
			long elapsedTimeMillis = System.currentTimeMillis() - receiveStart;
			String xferTime = (elapsedTimeMillis < 1) ? "<1" : String.valueOf(elapsedTimeMillis);
			String xferRate = ((0 != fileBytesReceived) && (elapsedTimeMillis >= 1))
				? String.valueOf((fileBytesReceived * 8000) / (elapsedTimeMillis * 1024))
				: "N/A";
			
			logger.info(LOG_HEADER + " Total received:\t" + String.valueOf(filesReceived) + " files\t" +
				String.valueOf(fileBytesReceived) + " bytes\t" +
				xferTime + " ms\t" +
				xferRate + " kbps");
		} catch (Exception e) {
			// Any failure in the loop is logged with the requested name and the last entry name,
			// and surfaces as NoData.
			Log.custError.log(LOG_HEADER, "ES_CLUSTER_FILE_TRANSFER_ERROR", new String[] {folderOrFile, server});
			logger.error(LOG_HEADER + " error fetching " + folderOrFile + " \'" + fileName + "\' from " + server);
			logger.error("Exception thrown", e);

			// clean up anything we've fetched thus far
			if (createdTopFolder) {
				// Files written into a folder that already existed are left in place.
				File folder = new File(base, folderOrFile);
				ShellUtil.delete(folder);
			}
			
			throw new StatusException.NoData();
		} finally { 
			// The connection is closed on success and on failure alike.
			con.disconnect();
		}
	}
	

	/**
	 * Runs the action locally when the server is this host, otherwise
	 * calls it on the given cluster server.
	 */
	public static ActionResponse callAction(Context ctx, String server, String ticket, String action, ActionRequest req) throws Exception {
		// The host name comparison ignores case, and the local branch dispatches in the caller's
		// context without any ticket check.
		if (ConfigProperty.hostName.equalsIgnoreCase(server)) {
			ActionResponse resp = new ActionResponse();
			
			ctx.dispatch(action, req, resp, false);
			
			return resp;
		}
		
		// The action name and ticket go into the URL as given, and toQueryString appends the
		// request's own parameters with encoding governed by encodeClusterConQueryString.
		URL address = new URL("http", server, ConfigProperty.clusterPort, BASE_PATH + "?" +
			"action=" + action + 
			req.toQueryString(false, ConfigProperty.encodeClusterConQueryString) + 
			"&ticket=" + ticket);
		
		// keep the ticket out of the log
		String loggedAddress = address.toString();
		// lastIndexOf finds the ticket appended last, and everything after it is masked, so
		// "...&ticket=abc" is logged as "...&ticket=****".
		int ticketIndex = loggedAddress.lastIndexOf("&ticket=");
		if (ticketIndex >= 0) {
			loggedAddress = loggedAddress.substring(0, ticketIndex) + "&ticket=****";
		}
		logger.info(LOG_HEADER + " Processing: " + loggedAddress);
		
		Document doc = null;
		try {
			HttpURLConnection con = (HttpURLConnection) address.openConnection();
			con.setConnectTimeout(ConfigProperty.clusterConnectionTimeout);
			// Uses clusterReadTimeout, not the file read timeout used for transfers.
			con.setReadTimeout(ConfigProperty.clusterReadTimeout);
			
			con.connect();
			
			InputStream resultStream = con.getInputStream();
			doc = SAXParserFactory.getSAXBuilder(false).build(resultStream );
		} catch (Throwable e1) {
			Log.custError.log(LOG_HEADER, "ES_CLUSTER_CON_BROKEN", new String[] {ConfigProperty.hostName, server, Integer.toString(ConfigProperty.clusterPort)});
			logger.error("Exception thrown", e1);
			
			// The cause is unwrapped one level, so a wrapped StatusException becomes the status,
			// anything else becomes InternalError, and the failure is returned rather than thrown.
			if (null != e1.getCause()) {
				e1 = e1.getCause();
			}
			
			ActionResponse resp = new ActionResponse();
			if (e1 instanceof StatusException) {
				resp.setStatus((ActionResponse.Status)e1);
			} else {
				resp.setStatus(new StatusException.InternalError(e1));
			}
			
			return resp;
		}
		
		// The parsed root element becomes the response.
		return new ActionResponse(doc.getRootElement());
	}	
}
