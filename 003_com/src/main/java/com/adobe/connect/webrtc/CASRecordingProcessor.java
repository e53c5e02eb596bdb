/*
 * Downloads a recording from a URL into a per-SCO temp folder, checking its SHA-256 digest and
 * unpacking it if it is a zip. It then queues a job on a shared thread pool that installs the
 * SCO's latest input asset, copies the files into a "webrtc" folder, dispatches "build-input",
 * stores duration and size, and reports completion over the channel. A CDN mode queues the same
 * kind of job with no download. Edit and replace requests copy new content into versioned asset
 * folders before dispatching "sco-archive-edit" or "sco-archive-replace", and two helpers take and
 * release a timestamp lock. The thread pool and the last-purge time are static and shared by every
 * job, and a job is queued only after its download has been validated.
 */
package com.adobe.connect.webrtc;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.ConnectApplicationServerDAL;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.FileUtil;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.sco.DataManager;
import com.lanvadex.breeze.sco.ScoManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each instance is one queued job, and the constructor used picks the mode: download mode, which
 * owns a temp folder and sends channel events, or CDN mode, which has neither.
 */
public class CASRecordingProcessor implements Runnable
{
	static final Logger logger = LogManager.getLogger(CASRecordingProcessor.class);

	/**
	 * While true, the copy steps log the whole file tree of the temp, input and output folders
	 * through logTree.
	 */
	private static final boolean DEBUG_ASSET_COPY = true;

	/**
	 * A download that is not a zip is saved under this name, so it ends up as
	 * webrtc/recording.mp4; the replace path uses the same name for the uploaded file.
	 */
	private static final String RECORDING_NAME = "recording.mp4";

	/**
	 * All jobs share this pool, whose size comes from config; its threads are named
	 * cas-recording-0, cas-recording-1 and so on, and jobs beyond the pool size wait in its queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool( ConfigProperty.webRTCRecordingProcessingThreadPoolSize, new ThreadFactoryBuilder().setNameFormat("cas-recording-%d").build());

	public static void shutdown()
	{
		// Running jobs are interrupted and queued jobs are dropped; a dropped job never reaches
		// its finally block, so its temp folder stays on disk.
		executor.shutdownNow();
	}

	/**
	 * The payload carries only the job id; the event is sent once a download is validated, when a
	 * job starts, and again after a purge.
	 */
	private static void sendRecordingJobHeartbeat(String channelTicket, String recordingJobId)
	{
		Map<String, String> obj = new HashMap<String, String>();
		obj.put("recordingJobId", recordingJobId);
		CASEventQueue.sendEstablishedChannelEvent(channelTicket, "recordingJobHeartbeat", obj);
	}

	/**
	 * The caller's map is passed on unchanged as the event payload.
	 */
	private static void sendRecordingJobComplete(String channelTicket, Map<String, String> requestBody)
	{
        CASEventQueue.sendEstablishedChannelEvent(channelTicket, "recordingJobComplete", requestBody);
    }

	/**
	 * Root of the temp area; each recording gets a child folder named by its SCO database id, and
	 * the hourly purge scans only these direct children.
	 */
	private static File getParentFolder()
	{
		return new File(ConfigProperty.webRTCTempFileFolder, "webRTCRecordings");
	}

	/**
	 * Downloads the recording from the given url into thisFolder, expanding it if it is a zip file,
	 * and validates its SHA-256 digest.
	 */
	public static void downloadRecording(String uri, String sha256Digest, final Id recordingScoId, final String channelTicket, String recordingJobId, String duration, String byteCount, final File thisFolder, File parentFolder) throws Exception
	{
		// delete stale files in the temp folder, if that temp folder is old (older than 30 minutes) otherwise throw an exception
		if (thisFolder.exists())
		{
			// it is ok if the age of the folder is old (to prevent lots of possible error conditions). But if the folder is young, (like 10 minutes old), the chance of processing collisions is too great
			// so refuse to continue
			long ageInMinutes = ((System.currentTimeMillis() - thisFolder.lastModified())/1000/60);
			// Integer division truncates, so a folder modified 29 min 59 s ago counts as 29 and is
			// refused, while one modified 45 minutes ago is deleted and created again.
			if (ageInMinutes < 30)
			{
				// The folder is left as it is, because another download for the same SCO may still
				// be writing to it.
				throw new Exception("we have a version of this folder created " + new Date(thisFolder.lastModified()) + ", cowardly refusing to continue");
			}
			else
			{
				// folder is old, delete stale file
				logger.info("deleting stale folder: " + thisFolder);
				FileUtil.deleteRecursiveFileOrFolder(thisFolder, 25);
			}
		}
		// Only the last level is created here; callers create parentFolder first.
		thisFolder.mkdir();

		// The client belongs to the CASEventSenderThreadPool singleton and is shared, so only the
		// response is closed here.
		final CloseableHttpClient httpClient = CASEventSenderThreadPool.getInstance().httpClient;
	
		CloseableHttpResponse response;
		try
		{
			HttpGet get = new HttpGet(uri);
			// If the request fails, the folder is removed before rethrowing; otherwise a retry
			// within 30 minutes would hit the guard above.
			response = httpClient.execute(get);
		}
		catch (Throwable e)
		{
			logger.error("error, deleting folder" + thisFolder, e);
			FileUtil.deleteRecursiveFileOrFolder(thisFolder, 25);
			throw e;
		}
		// One 4 KB buffer is reused for every zip entry and for the plain file.
		final byte[] buf = new byte[0x1000];
		
		// Every byte is read through the validating stream, so the digest covers the raw download
		// (the zip as a whole), not the extracted entries.
		try (SHA256DigestValidatingInputStream inputStream = new SHA256DigestValidatingInputStream(response.getEntity().getContent(), sha256Digest))
		{
			// see if the video is a zip file, or a singular file
			String fileName = Paths.get(new URI(uri).getPath()).getFileName().toString();
			// The choice rests on the last segment of the URI path, which excludes the query; for
			// example ".../rec/ABC.ZIP?x=1" gives "ABC.ZIP", which is lower-cased and treated as a
			// zip.
			if (fileName.toLowerCase().endsWith(".zip"))
			{
				// ZIP EXPANSION
				try (ZipInputStream zis = new ZipInputStream(inputStream))
				{
					ZipEntry entry = null;
		            while ((entry = zis.getNextEntry()) != null)
		            {
		                String name = entry.getName();
		                File f = new File(thisFolder, name);
		                // Comparing canonical paths rejects entries such as "../x" that resolve
		                // outside the folder; the trailing separator also rejects a sibling like
		                // "123abc" when the folder is "123".
		                if (!f.getCanonicalPath().startsWith(thisFolder.getCanonicalPath() + File.separator))
		                {
		                	throw new Exception("zip entry is outside of the target folder: " + name);
		                }
		                if (entry.isDirectory())
		                {
		                    // mkdirs returns false for a directory that already exists, so a
		                    // directory entry listed twice, or one already created for an earlier
		                    // file entry, aborts the download.
		                    if (!f.mkdirs())
		                    {
		                    	throw new Exception("could not create directory: " + f);
		                    }
		                }
		                else
		                {
		                	// is there any file here? make sure dest folder exists
		                	File p = f.getParentFile();
		                	// Zips may hold file entries with no preceding directory entry, so
		                	// parents are created on demand.
		                	if (!p.exists() && !p.mkdirs())
	                    	{
		                    	throw new Exception("could not create directory: " + p);
	                    	}
		                	
		                	// create file
	                    	try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f))) 
	                    	{
	                    		int n = 0;
		                        // ZipInputStream.read returns -1 at the end of the current entry,
		                        // so this loop copies exactly one entry.
		                        while ((n = zis.read(buf)) > 0)
		                        {
		                            bos.write(buf, 0, n);
		                        }
	                    	}
		                }
		            }
				}
			}
			else
			{
				// NON ZIP file. just download to a local file
				File f = new File(thisFolder, RECORDING_NAME);
    			try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f)))
    			{
			        int n = 0;
			        // read returns -1 at the end of the stream, which ends the loop.
			        while ((n = inputStream.read(buf)) > 0)
			        {
			            bos.write(buf, 0, n);
			        }
    			}
			}
			// These calls run only after every output stream has closed, so a digest mismatch
			// still reaches the catch below, which deletes the files already written.
			inputStream.finish();
			inputStream.validate(); // throws if the digest does not match
			logger.info("file successfuly validated, and stored in folder: " + thisFolder);
			
			// tell CAS that we are downloaded and validated!
			sendRecordingJobHeartbeat(channelTicket, recordingJobId);
		}
        catch (Throwable e)
        {
        	// Any failure, a bad digest included, removes the folder and rethrows, so the caller
        	// never queues a job for a partial download.
        	logger.error("error, deleting folder" + thisFolder, e);

        	// error when downloading file, be sure to clean up
        	FileUtil.deleteRecursiveFileOrFolder(thisFolder, 25);
        	throw e;
        }
        finally
        {
        	// The response is closed on every path; the input streams were already closed by
        	// try-with-resources.
        	response.close();
        }
		
	}
	
	/**
	 * The download runs on the caller's thread, and only if it succeeds is a job queued; that job
	 * then owns the folder and deletes it when it finishes.
	 */
	public static void processCASRecording(String uri, String sha256Digest, final Id recordingScoId, final String channelTicket, String recordingJobId, String duration, String byteCount, String lastRecInstance) throws Exception
	{
		logger.info("processing CAS recording, url: " + uri + ", digest: " + sha256Digest + ", recordingScoId: " + recordingScoId + ", job id: " + recordingJobId);
		
		// download the file
    	File parentFolder = getParentFolder();
    	if (!parentFolder.exists())
    	{
    		parentFolder.mkdirs();
    	}
    	// For SCO id 12345 this is <temp>/webRTCRecordings/12345, so two downloads for the same
    	// SCO share a folder, and the 30-minute guard in downloadRecording refuses the second.
    	File thisFolder = new File(parentFolder, Long.toString(recordingScoId.getDatabaseId()));

    	downloadRecording(uri, sha256Digest, recordingScoId, channelTicket, recordingJobId, duration, byteCount, thisFolder, parentFolder);
    	
    	// completely downloaded, schedule later CAS update and continue processing
		executor.submit(new CASRecordingProcessor(thisFolder, recordingScoId, channelTicket, recordingJobId, duration, byteCount, lastRecInstance));
	}

	
	/**
	 * The cutoff is currentTs minus the configured minutes, which the DAL receives along with
	 * currentTs; with currentTs 1,000,000,000 and 10 minutes it is 999,400,000. A row count above
	 * zero means the lock was taken, and any exception returns false, which looks the same as
	 * contention.
	 */
	public static boolean tryAcquireRecordingProcessLock(Context ctx , Id scoId, Long currentTs)
	{
		Long expiryTs = (currentTs - TimeUnit.MINUTES.toMillis(ConfigProperty.editRecordingRequestExpiryDuration));
		try
		{
			return ACLDAL.tryAcquireRecordingProcessLock(ctx, scoId, currentTs, expiryTs) > 0;
		} catch (Exception e)
		{
			logger.error("Exception while trying to acquire recording process lock with message {}", e.getMessage());
			return false;
		}
	}
	
	public static boolean tryToReleaseRecordingScoLock(Context ctx , Id scoId, Long ts) throws Exception
	{
		Long processTs = 0L;
		try
		{
			Row row = ACLDAL.getAclFieldValueById(ctx, scoId, FieldName.AF_RECORDING_PROCESS_TS);
			// A null stored value becomes 0, so it only matches a ts of 0.
			processTs =  row.isNull("value") ? 0L : row.getLong("value");
		} catch (StatusException.NoData e)
		{
			// With no lock row there is nothing to release.
			return false;
		}

		// Long.equals compares values, whereas == on two boxed Longs would compare references.
		if(processTs.equals(ts))
		{
			AclField recordingProcess = new AclField();
			recordingProcess.set(AclField.ID, scoId);
			recordingProcess.set(AclField.FIELD_ID, FieldName.AF_RECORDING_PROCESS_TS);
			// Deleting the field row clears the stored timestamp; it happens only for the caller
			// whose ts matches.
			ctx.delete(recordingProcess);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Puts a user upload in place of the recording content, unless the content came from CAS, and
	 * then dispatches "sco-archive-replace" with WebRTC details added.
	 */
	public static void processCASReplaceRecording(Context ctx, final ActionRequest req, final Id recordingScoId, final boolean isCASDeliveredRecording, final Long version, String duration, final ActionRequest scoReplaceReq, final ActionResponse scoReplaceRes) throws Exception
	{
		logger.info("processing CAS Replace recording, recordingScoId: " + recordingScoId.getDatabaseId() + ", version: " + version);
		// The asset is installed on this node before its physical path is used below.
		ScoManager.checkAndInstallAssetOnNode(ctx, recordingScoId);
		
		if(!isCASDeliveredRecording)
		{
			// copy the uploaded temp file to <recording path><version>/webrtc, then delete it
			if ( req.contains("tempfile") && req.getString("tempfile") != null )
			{
				File tempfile = new File(req.getString("tempfile"));
				if ( !tempfile.exists() )
				{
					throw new Exception("Not able to find the file uploaded by user.");
				}
				Row scoAsset = ScoManager.getAsset(ctx, recordingScoId, ScoAsset.TYPE_OUTPUT);
				Row asset = ctx.fetch(new Asset(scoAsset.getId(Asset.ID)));
				String recordingPath = ConfigProperty.contentPath + asset.getString(Asset.PHYSICAL_PATH);
				
				// For version 3 this deletes the folder "2" under the recording path.
				File prevEditPath = new File(recordingPath, String.valueOf(version - 1));
				if(prevEditPath.exists())
				{
					logger.info("prevEditPath path exists, deleting it: " + prevEditPath);
					FileUtil.deleteRecursiveFileOrFolder(prevEditPath, 25);
				}
	
				// Built by string concatenation, so for version 3 the folder is recordingPath +
				// "3/" and the upload goes into its "webrtc" child.
				String editPathStr = recordingPath + version.toString() + "/";
				File editPath = new File(editPathStr, "webrtc");
				if(editPath.exists())
				{
					logger.info("editPath path exists, deleting it: " + editPath);
					FileUtil.deleteRecursiveFileOrFolder(editPath, 25);
				}
				// mkdirs also creates the version folder when it does not exist.
				if(!editPath.mkdirs())
				{
					throw new Exception("could not create dir: " + editPath + ", asset path is " + recordingPath + ", exists: " + new File(recordingPath).exists());
				}
				
				logger.info("temp file: " + tempfile);
				if (DEBUG_ASSET_COPY) {logTree("tempfile: ", tempfile);}
				logger.info("input at start " + recordingPath);
				if (DEBUG_ASSET_COPY) {logTree("input: ", new File(recordingPath));}
				logger.info("copying files:");
				File destFile = new File(editPath, RECORDING_NAME);
				// copyFile throws on failure, so the temp upload is deleted only after a
				// successful copy.
				FileUtils.copyFile(tempfile, destFile);
				tempfile.delete();
			}
			else
			{
				throw new Exception("Can not replace recording as tempfile param is missing from request.");
			}
		}
		
		// for WebRTC recordings, pass the original byte_count of the output asset
		// along with the sco-archive-replace request.
		Row scoRow = ctx.fetch(new Sco(recordingScoId));
		boolean isWebRTCRecording = DataManager.isWebRTCEnabledForSco(ctx, scoRow);
		if ( isWebRTCRecording )
		{
			Row originalScoAsset = ScoManager.getAsset(ctx, recordingScoId, ScoAsset.TYPE_OUTPUT);
			Row originalAsset = ctx.fetch(new Asset(originalScoAsset.getId(Asset.ID)));
			// The byte count is read from the current output asset before the dispatch, so the
			// action receives the size from before the replace.
			String originalByteCount = originalAsset.getString(Asset.BYTE_COUNT);
			scoReplaceReq.set("originalByteCount", originalByteCount);
			scoReplaceReq.set("isWebRTCRecording", true);
		}
		ctx.dispatch("sco-archive-replace", scoReplaceReq, scoReplaceRes);
	}
	
	/**
	 * Edit flow: it may download new content into the version folder, then dispatches
	 * "sco-archive-edit" and, for edits not pushed from CAS, reports completion.
	 */
	public static void processCASEditRecording(Context ctx, final String uri, final Optional<String> sha256Digest, final Id recordingScoId, final Long version, final String channelTicket, final String recordingJobId, String duration, String byteCount, final ActionRequest scoEditReq, final ActionResponse scoEditRes, final Boolean isCASDeliveredRecording, final Boolean isCaptioningPresent, String lastRecInstance) throws Exception
	{
		logger.info("processing CAS recording, url: " + uri + ", digest: " + sha256Digest + ", recordingScoId: " + recordingScoId.getDatabaseId() + ", job id: " + recordingJobId + ", version: " + version);
		// The asset can be ignored only for CAS delivered recordings without captioning
		// whose asset state allows it.
		boolean isAssetIgnorableForRecording = isCASDeliveredRecording && !isCaptioningPresent && DataManager.isRecordingAssetStateIgnorable(ctx, recordingScoId);
		// The flag is set every time, so the edit action always gets an explicit true or false.
		scoEditReq.set("can-ignore-asset", isAssetIgnorableForRecording);
		// only when assets is not ignorable, process for editRecording.
		if( !isAssetIgnorableForRecording )
		{
			logger.info("recording-editor: Check And Install Asset on the current Node.");
			ScoManager.checkAndInstallAssetOnNode( ctx, recordingScoId );
			// sha256Digest must be present in this branch; an empty Optional throws
			// NoSuchElementException before any download.
			if ( !uri.isEmpty() &&  !isCASDeliveredRecording )
			{
		    	// download the file
		    	File parentFolder = getParentFolder();
		    	if (!parentFolder.exists())
		    	{
		    		parentFolder.mkdirs();
		    	}
		    	File thisFolder = new File(parentFolder, Long.toString(recordingScoId.getDatabaseId()));
		    	
		    	// this call will throw an exception if the folder was created recently
				downloadRecording(uri, sha256Digest.get(), recordingScoId, channelTicket, recordingJobId, duration, byteCount, thisFolder, parentFolder);
			
				// downloadRecording throws on failure, so this check fails only if the folder
				// disappeared afterwards.
				if ( thisFolder.exists() )
				{
					Row scoAsset = ScoManager.getAsset(ctx, recordingScoId, ScoAsset.TYPE_OUTPUT);
					Row asset = ctx.fetch(new Asset(scoAsset.getId(Asset.ID)));
					String recordingPath = ConfigProperty.contentPath + asset.getString(Asset.PHYSICAL_PATH);
					
					File prevEditPath = new File(recordingPath, String.valueOf( version - 1 ));
					if(prevEditPath.exists())
					{
						logger.info("prevEditPath path exists, deleting it: " + prevEditPath);
						FileUtil.deleteRecursiveFileOrFolder(prevEditPath, 25);
					}

					// Unlike the replace path, the downloaded files go straight into the version
					// folder, with no "webrtc" child, and only one level is created.
					File editPath = new File(recordingPath, version.toString());
					if(editPath.exists())
					{
						logger.info("editPath path exists, deleting it: " + editPath);
						FileUtil.deleteRecursiveFileOrFolder(editPath, 25);
					}
					if(!editPath.mkdir())
					{
						throw new Exception("could not create dir: " + editPath + ", asset path is " + recordingPath + ", exists: " + new File(recordingPath).exists());
					}
					
					logger.info("temp dir: " + thisFolder);
					if (DEBUG_ASSET_COPY) {logTree("temp: ", thisFolder);}
					logger.info("input at start " + recordingPath);
					if (DEBUG_ASSET_COPY) {logTree("input: ", new File(recordingPath));}
					logger.info("copying files:");
					// Only top-level entries are listed; files are copied singly and subfolders
					// recursively.
					for (File f : thisFolder.listFiles())
					{
						File destFile = new File(editPath, f.getName());
						if (f.isFile())
						{
							logger.info("   file " + f.getName() + " -> " + destFile);
							FileUtils.copyFile(f, destFile);
						}
						else
						{
							logger.info("   directory " + f.getName() + " -> " + destFile);
							FileUtils.copyDirectory(f, destFile);
						}
					}
					// The temp folder is removed only after every copy succeeds; if one throws,
					// the folder stays and the 30-minute guard blocks a new download for that SCO
					// until it ages.
					FileUtil.deleteRecursiveFileOrFolder(thisFolder, 25);
				}
				else
				{
					throw new Exception("not able to download recording/caption content from hcr.");
				}
			}
		}
		// for WebRTC recordings, pass the original byte_count of the output asset
		// along with the sco-archive-edit request.
		Row scoRow = ctx.fetch(new Sco(recordingScoId));
		boolean isWebRTCRecording = DataManager.isWebRTCEnabledForSco(ctx, scoRow);
		if ( isWebRTCRecording )
		{
			Row originalScoAsset = ScoManager.getAsset(ctx, recordingScoId, ScoAsset.TYPE_OUTPUT);
			Row originalAsset = ctx.fetch(new Asset(originalScoAsset.getId(Asset.ID)));
			String originalByteCount = originalAsset.getString(Asset.BYTE_COUNT);
			scoEditReq.set("originalByteCount", originalByteCount);
			scoEditReq.set("isWebRTCRecording", true);
		}
		ctx.dispatch("sco-archive-edit", scoEditReq, scoEditRes);
		
		//Once edit is successful, notify CAS only if the edit is not pushed from CAS.
		if(!isCASDeliveredRecording)
		{
			// Reached only after a successful dispatch, because exceptions from the dispatch
			// propagate.
			CASEventQueue.sendRecordingEditJobComplete( ctx.getZone(), ctx.getAccount().getDatabaseId(), recordingScoId.getDatabaseId(), lastRecInstance, isCASDeliveredRecording);
		}
	}
	
	// hosting on CDN. no download work required.
	public static void processCASRecording(Id recordingScoId, String recordingDuration, String byteCount) throws Exception
	{
		// nothing to download, schedule processing
		executor.submit(new CASRecordingProcessor(recordingScoId, recordingDuration, byteCount));
	}
	
	// static class variables
	private static AtomicLong lastPurgeTime = new AtomicLong(0);
	/**
	 * Minimum gap, in whole hours, between purges of the temp area.
	 */
	private static final long CHECK_FOR_FILES_TO_PURGE_EVERY_HOURS = 1;
	
	// instance variables
	private final File folder;
	private final Id recordingScoId;
	private final String channelTicket;
	private final String recordingJobId;
	/**
	 * Set only by the constructors; run() uses it to choose the processor.
	 */
	private boolean CDNHostingRecording;
	private final String recordingDuration;
	/**
	 * A decimal string parsed in updateRecordingDurationAndSize, where "-1" means the size is not
	 * stored.
	 */
	private final String recordingSize;
	/**
	 * Sent back in the completion event; null in CDN mode.
	 */
	private final String lastRecInstance;
	
	/**
	 * Each job calls this, and at most one purge runs per hour: lastPurgeTime starts at 0, so the
	 * first call purges, and compareAndSet lets only one of several concurrent jobs claim the
	 * slot. Returns true when a purge ran, so the caller can send another heartbeat.
	 */
	private static boolean conditionallyDeleteExpiredRecordings() throws Exception
	{
		// temporary folder "purge" check
		// if purge wasn't done for a while, do it now. Otherwise continue
		long lastPurge = lastPurgeTime.get();
		if ((((System.currentTimeMillis() - lastPurge)/1000/60/60) >= CHECK_FOR_FILES_TO_PURGE_EVERY_HOURS) && lastPurgeTime.compareAndSet(lastPurge, System.currentTimeMillis()))
		{
			logger.info("purging recording temporary folder of directories older than " + ConfigProperty.webRTCRecordingFolderPurgeFoldersAfterHours + " hours");
			for (Path path : Files.newDirectoryStream(getParentFolder().toPath()))
			{
				File dir = path.toFile();
				// With a 24-hour setting, a folder modified 30 hours ago is purged, while one
				// modified 23 h 59 min ago counts as 23 and is kept.
				if (((System.currentTimeMillis() - dir.lastModified())/1000/60/60) >= ConfigProperty.webRTCRecordingFolderPurgeFoldersAfterHours)
				{
					logger.info("purging folder " + dir + ", last modified " + new Date(dir.lastModified()));
					try
					{
						FileUtil.deleteRecursiveFileOrFolder(dir, 25);
					}
					catch (Throwable e)
					{
						// A folder that fails to delete is logged and skipped, so the remaining
						// folders are still checked.
						logger.error("exception deleting folder: " + dir, e);
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Download mode: the job owns the folder and deletes it when it finishes.
	 */
	private CASRecordingProcessor(File folder, Id recordingScoId, String channelTicket, String recordingJobId, String duration, String byteCount, String lastRecInstance)
	{
		this.folder = folder;
		this.recordingScoId = recordingScoId;
		this.channelTicket = channelTicket;
		this.recordingJobId = recordingJobId;
		this.CDNHostingRecording = false;
		this.recordingDuration = duration;
		this.recordingSize = byteCount;
		this.lastRecInstance = lastRecInstance;
	}

	// hosting on CDN. no download work required.
	private CASRecordingProcessor(Id recordingScoId, String recordingDuration, String byteCount)
	{
		// CDN mode: with no folder, ticket or job id, this job sends no channel events.
		this.CDNHostingRecording = true;
		this.recordingScoId = recordingScoId;
		this.recordingJobId = null;
		this.folder = null;
		this.channelTicket = null;
		this.recordingDuration = recordingDuration;
		this.recordingSize = byteCount;
		this.lastRecInstance = null;
	}

	private void sendCASHeartbeat()
	{
		sendRecordingJobHeartbeat(channelTicket, recordingJobId);
	}

	private void notifyCASJobIsComplete(Map<String, String> requestBody)
	{
		sendRecordingJobComplete(channelTicket, requestBody);
	}
	
	/**
	 * The prefix gathers directory names as it recurses; logTree("temp: ", a folder 12345 holding
	 * a/b.mp4) logs "temp: /12345/a/b.mp4". For a path that is neither a file nor a listable
	 * directory, listFiles returns null and the loop throws.
	 */
	private static void logTree(String root, File file)
	{
		if (file.isFile())
		{
			logger.info(root + "/" + file.getName());
		}
		else
		{
			for (File f : file.listFiles())
			{
				logTree(root + "/" + file.getName(), f);
			}
		}
	}

	@Override
	public void run()
	{
		if(CDNHostingRecording)
			assetRecordingProcessor();
		else
			recordingProcessor();
	}
	
	/**
	 * Same steps as recordingProcessor but without the file copy, the pending-status clear or any
	 * events. Exceptions are logged and not rethrown, since nothing reads the task's Future.
	 */
	private void assetRecordingProcessor()
	{
		Context ctx = new Context("cms-recording-ready");
		try
		{
			try
			{
				logger.info("integrating webRTC recording = " + recordingScoId.getDatabaseId());

				// use the input asset of the latest version
				ScoAsset scoAsset = new ScoAsset(recordingScoId);
				// The input asset of the highest version is the one installed and built.
				long version = ScoManager.getMaxVersion(ctx, recordingScoId);
				scoAsset.set(ScoAsset.TYPE, ScoAsset.TYPE_INPUT);
				scoAsset.set(ScoAsset.VERSION, version);
				
				Asset inputAsset = null;
				Row inputAssetInfo = ctx.fetch(scoAsset);
				// The second fetch loads the full asset row, which is wrapped in an Asset for the
				// install request.
				inputAsset = new Asset(ctx.fetch(new Asset(inputAssetInfo.getId(Asset.ID))));

				// install asset			
				ActionRequest installReq = new ActionRequest(inputAsset, ctx);
				logger.info("installing input asset ");
				ctx.dispatch("asset-install", installReq, new ActionResponse());
				
				logger.info("Create metadata and output folder for webrtcRecording.");
				
				// build input		
				ActionResponse resp = new ActionResponse();
				ActionRequest req = new ActionRequest(new HashMap(), ctx);
				req.set(Sco.ID, recordingScoId);
				req.set("isWebRTCRecording", true);
				req.set("process-captioning-xml-files", true);
				logger.info("building integrated recording");
				ctx.dispatch("build-input", req, resp);
				
				// Queued actions run before the duration and size are written.
				ctx.runQueuedActions();
				updateRecordingDurationAndSize(ctx);			
			}
			catch (Exception e)
			{
				try
				{
					// Duration and size are still written when processing fails, and a failure of
					// this write is logged separately.
					updateRecordingDurationAndSize(ctx);				
				}
				catch (Exception ex)
				{
					logger.error("Error in updating the duration and size of recording when asset install failed : " + ex.getMessage());
				}
				logger.error("Error in asset Processing recording : " + e.getMessage());
			}
		}
		finally
		{
			try
			{
				// Closing happens in finally, and close errors are only logged, so they cannot
				// hide the outcome above.
				ctx.close();
			}
			catch (Exception e)
			{
				logger.error("Error in closing context : " + e.getMessage());
			}
		}
	}
	

	/**
	 * Duration is written first, so if the size later turns out invalid, the duration stays
	 * stored. Examples of recordingSize: "2048" is stored, "-1" is skipped, and "abc" or null
	 * raise a NumberFormatException that becomes an invalid "byte_count" error.
	 */
	public void updateRecordingDurationAndSize(Context ctx) throws Exception
	{
		try
		{
			ConnectApplicationServerDAL.updateRecordingDuration(ctx, recordingScoId, recordingDuration);
		}
		catch (NumberFormatException ex)
		{
			// A NumberFormatException from the DAL is reported as an invalid "duration" value.
			throw new StatusException.Invalid.Format("duration", 1);
		}
		
		try
		{
			// a size of -1 is not stored
			if ( Long.parseLong(recordingSize) == -1l )
			{
				logger.info("Edited Recording Size ignored.");
				return;
			}
			ConnectApplicationServerDAL.updateRecordingSize(ctx, recordingScoId, recordingSize);
		} 
		catch (NumberFormatException ex)
		{
			throw new StatusException.Invalid.Format("byte_count", 1);
		}
	}

	/**
	 * Order: heartbeat, possible purge, install the latest input asset, rebuild "webrtc", copy,
	 * build-input, queued actions, duration and size, clear pending status, close the context,
	 * then report completion. The temp folder is deleted on every path.
	 */
	private void recordingProcessor()
	{
    	try
    	{
    		logger.info("starting processing of folder: " + folder);

    		// send CAS a recording heartbeat
    		sendCASHeartbeat();
    		
    		if (conditionallyDeleteExpiredRecordings())
    		{
        		// send another heartbeat, we were busy for awhile
        		sendCASHeartbeat();
    		}

			Context ctx = new Context("cms-recording-ready");
			try
			{
				logger.info("integrating webRTC recording " + recordingScoId.getDatabaseId());

				// use the input asset of the latest version
				ScoAsset scoAsset = new ScoAsset(recordingScoId);
				long version = ScoManager.getMaxVersion(ctx, recordingScoId);
				scoAsset.set(ScoAsset.TYPE, ScoAsset.TYPE_INPUT);
				scoAsset.set(ScoAsset.VERSION, version);
				
				Asset inputAsset = null;
				Row inputAssetInfo = ctx.fetch(scoAsset);
				inputAsset = new Asset(ctx.fetch(new Asset(inputAssetInfo.getId(Asset.ID))));

				// install asset			
				ActionRequest installReq = new ActionRequest(inputAsset, ctx);
				logger.info("installing input asset ");
				ctx.dispatch("asset-install", installReq, new ActionResponse());
				
				// create webrtc folder	
				String recordingPath = ConfigProperty.contentPath + inputAsset.getString(Asset.PHYSICAL_PATH);
				// An existing webrtc folder is deleted first, so files from an earlier run are not
				// mixed with the new ones.
				File webRTCPath = new File(recordingPath, "webrtc");
				if (webRTCPath.exists())
				{
					logger.info("webRTC path exists, deleting it: " + webRTCPath);
					FileUtil.deleteRecursiveFileOrFolder(webRTCPath, 25);
				}
				if (!webRTCPath.mkdir())
				{
					throw new Exception("could not create dir: " + webRTCPath + ", asset path is " + recordingPath + ", exists: " + new File(recordingPath).exists());
				}
				
				// copy files to webrtc folder
				logger.info("temp dir: " + folder);
				if (DEBUG_ASSET_COPY) {logTree("temp: ", folder);}
				logger.info("input at start " + recordingPath);
				if (DEBUG_ASSET_COPY) {logTree("input: ", new File(recordingPath));}
				logger.info("copying files:");
				// The top level of the temp folder maps one to one onto the webrtc folder;
				// subfolders are copied recursively.
				for (File f : folder.listFiles())
				{
					File destFile = new File(webRTCPath, f.getName());
					if (f.isFile())
					{
						logger.info("   file " + f.getName() + " -> " + destFile);
						FileUtils.copyFile(f, destFile);
					}
					else
					{
						logger.info("   directory " + f.getName() + " -> " + destFile);
						FileUtils.copyDirectory(f, destFile);
					}
				}
				
				// build input		
				ActionResponse resp = new ActionResponse();
				ActionRequest req = new ActionRequest(new HashMap(), ctx);
				req.set(Sco.ID, recordingScoId);
				logger.info("building integrated recording");
				req.set("process-captioning-xml-files", true);
				req.set("isWebRTCRecording", true);
				ctx.dispatch("build-input", req, resp);

				ctx.runQueuedActions();
				updateRecordingDurationAndSize(ctx);
				// dump output in debug
				if (DEBUG_ASSET_COPY)
				{
					// Logs the "output" folder, which is a sibling of the input asset folder.
					File output = new File(new File(recordingPath).getParentFile(), "output");
					logger.info("output after copy " + output);
					logTree("output: ", output);
				}			
				// clear pending status
				ConnectApplicationServerDAL.clearWebRTCRecordingPendingStatus(ctx, recordingScoId);

				logger.info("and build complete");
			}
			finally
			{
				// The completion event below is sent only if every step above and the context
				// close succeeded.
				ctx.close();
			}
			
			// success! tell CAS the job is complete
        	Map<String, String> obj = new HashMap<String, String>();
        	// The payload holds the SCO database id as a decimal string plus lastRecInstance.
        	obj.put("recordingScoId", Long.toString(recordingScoId.getDatabaseId()));
        	obj.put("lastRecInstance", lastRecInstance);
        	notifyCASJobIsComplete(obj);
			logger.info("processing complete");
		}
    	catch (Throwable e)
    	{
    		// Throwable is caught so the failure is logged here rather than only kept in the
    		// unread Future; no completion event is sent on failure.
    		logger.error("error in recording processor", e);
    	}
    	finally
    	{
        	try
        	{
        		// The temp folder is removed after success and after failure alike; a delete error
        		// is logged so it does not replace the outcome.
        		FileUtil.deleteRecursiveFileOrFolder(folder, 25);
        	}
        	catch (Throwable e)
        	{
        		logger.error("ignoring error deleting folder " + folder, e);
        	}
    	}
	}
}
