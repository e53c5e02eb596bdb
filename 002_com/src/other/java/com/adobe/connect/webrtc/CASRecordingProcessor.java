/*
 * Downloads a recording zip, hashes it while unzipping into a per-recording temp folder, and on a
 * matching digest hands that folder to a pooled worker. processCASRecording does the download in
 * the caller's thread; the worker's run method then installs the recording's input asset, copies
 * the extracted files into its "webrtc" folder, dispatches a build, clears the pending flag and
 * tells CAS the job is complete, sending heartbeats along the way. Temp folders are deleted when a
 * download fails, after each worker finishes, and by a purge of old folders that workers trigger
 * at most once an hour.
 */
package com.adobe.connect.webrtc;

import com.adobe.connect.dal.ConnectApplicationServerDAL;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.FileUtil;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.sco.ScoManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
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
 * A runnable that gets started when a new recording becomes available. It downloads, installs and
 * integrates that file.
 */
public class CASRecordingProcessor implements Runnable {

    /**
     * Package-visible so SHA256DigestValidatingInputStream can log through it.
     */
    static final Logger logger = LogManager.getLogger(CASRecordingProcessor.class);

    /**
     * The configured pool size caps how many recordings are integrated at once; threads are named
     * "cas-recording-0", "cas-recording-1" and so on.
     */
    private final static ExecutorService executor = Executors.newFixedThreadPool(ConfigProperty.webRTCRecordingProcessingThreadPoolSize, new ThreadFactoryBuilder().setNameFormat("cas-recording-%d").build());


    public static void shutdown(){
        // shutdownNow interrupts running workers and discards queued ones, so folders of discarded
        // jobs stay on disk until a later purge removes them.
        executor.shutdownNow();
    }


    private static void sendRecordingJobHeartbeat(String channelTicket, String recordingJobId){
        Map<String, String> data = new HashMap<>();
        data.put("recordingJobId", recordingJobId);
        // Sent over the channel already established for this ticket, letting CAS know the job is
        // still alive during long steps.
        CASEventQueue.sendEstablishedChannelEvent(channelTicket, "recordingJobHeartbeat", data);
    }


    private static void sendRecordingJobComplete(String channelTicket, String recordingJobId){
        Map<String, String> data = new HashMap<>();
        data.put("recordingJobId", recordingJobId);
        CASEventQueue.sendEstablishedChannelEvent(channelTicket, "recordingJobComplete", data);
    }


    private static File getParentFolder() {
        // Every temp recording folder lives under this one directory, which is also the directory
        // the purge scans.
        return new File(ConfigProperty.webRTCTempFileFolder, "webRTCRecordings");
    }


    /**
     * This method downloads the recording file, verifies a SHA-256 digest, stores the extracted
     * zip file into a new temp folder, then kicks off a runnable to process the file.
     */
    public static void processCASRecording(String url, String sha256Digest, Id recordingScoId, String channelTicket, String recordingJobId) throws Exception {

        logger.info("processing CAS recording, url: " + url + ", digest: " + sha256Digest + ", recordingScoId: " + recordingScoId + ", job id: " + recordingJobId);

        File parentFolder = getParentFolder();
        if(!parentFolder.exists()){
            parentFolder.mkdirs();
        }

        // The folder is named by the recording's database id, so two downloads of the same
        // recording map to the same folder and the check below catches the second one.
        File thisFolder = new File(parentFolder, Long.toString(recordingScoId.getDatabaseId()));

        // ensure there is no other directory for this recording on the system.
        // if there is and it's more than 30 minutes old, delete it
        if(thisFolder.exists()) {
            // Integer division gives whole minutes: a folder modified 29.9 minutes ago gives 29
            // and stops this download, while 30 or more is treated as left over from an earlier
            // run and removed.
            long ageInMinutes = (System.currentTimeMillis() - thisFolder.lastModified()) / 60000;
            if (ageInMinutes < 30) {
                throw new Exception("we have a version of this folder created " + new Date(thisFolder.lastModified()) + ", cowardly refusing to continue");
            } else {
                logger.info("deleting stale folder: " + thisFolder);
                FileUtil.deleteRecursiveFileOrFolder(thisFolder, 25);
            }
        }

        // Created before the request so that every failure path below has a folder to delete.
        thisFolder.mkdir();

        // Reuses the HTTP client held by the event sender pool instead of building a new one.
        CloseableHttpClient httpClient = CASEventSenderThreadPool.getInstance().httpClient;
        HttpGet get = new HttpGet(url);
        CloseableHttpResponse response;
        try {
            // A failed request is handled here because the later catch block only covers the
            // reading and unzipping steps.
            response = httpClient.execute(get);
        } catch (Throwable e) {
            logger.error("error, deleting folder" + thisFolder, e);
            FileUtil.deleteRecursiveFileOrFolder(thisFolder, 25);
            throw e;
        }

        byte[] buf = new byte[4096];

        try {
            // The zip stream reads through the validating stream, so bytes are hashed as they are
            // unzipped and the archive itself is never stored whole.
            SHA256DigestValidatingInputStream validatingStream = new SHA256DigestValidatingInputStream(response.getEntity().getContent(), sha256Digest);
            try(ZipInputStream zis = new ZipInputStream(validatingStream)) {

                // iterate over zip file entries
                ZipEntry entry = null;
                while((entry = zis.getNextEntry()) != null){
                    String name = entry.getName();
                    File file = new File(thisFolder, name);
                    // refuse entries that would be written outside the target folder
                    if (!file.getCanonicalPath().startsWith(thisFolder.getCanonicalPath() + File.separator)) {
                        throw new Exception("zip entry outside target folder: " + name);
                    }
                    if (entry.isDirectory()) {
                        if (!file.mkdirs()) {
                            throw new Exception("could not create directory: " + file);
                        }
                        continue;
                    }
                    File parentDir = file.getParentFile();
                    // File entries get their parent directories created because a zip need not
                    // list a directory before the files inside it.
                    if(!parentDir.exists() && !parentDir.mkdirs()){
                        throw new Exception("could not create directory: " + parentDir);
                    }

                    // store the extracted zip entry
                    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                        int n = 0;
                        // ZipInputStream.read returns -1 at the end of the current entry, not of
                        // the archive, so this loop copies exactly one entry through the shared
                        // 4096-byte buffer.
                        while ((n = zis.read(buf)) > 0) {
                            bos.write(buf, 0, n);
                        }
                    }
                }
            }

            // fetch any remaining bytes
            validatingStream.finish();
            // validate the digest
            validatingStream.validate();

            // The files are already extracted when the digest is checked; a mismatch throws from
            // validate and the catch below deletes everything written.
            logger.info("file successfuly validated, and stored in folder: " + thisFolder);

            // extraction worked! do the rest of the processing in a separate thread
            sendRecordingJobHeartbeat(channelTicket, recordingJobId);
            // The heartbeat goes out before the job waits in the pool queue; from here on the
            // worker owns the folder and deletes it when done.
            executor.submit(new CASRecordingProcessor(thisFolder, recordingScoId, channelTicket, recordingJobId));

        } catch (Throwable e) {
            // delete the folder
            logger.error("error, deleting folder" + thisFolder, e);
            // Throwable is caught so even errors and the SecurityException from validation delete
            // the folder before being rethrown to the caller.
            FileUtil.deleteRecursiveFileOrFolder(thisFolder, 25);
            throw e;
        } finally {
            // Runs on success and failure; the zip stream was already closed by its
            // try-with-resources block.
            response.close();
        }
    }


    /**
     * Shared by all workers; starting at 0 makes the first check always purge.
     */
    private static AtomicLong lastPurgeTime = new AtomicLong(0);
    private static final long CHECK_FOR_FILES_TO_PURGE_EVERY_HOURS = 1;

    private static boolean conditionallyDeleteExpiredRecordings() throws Exception {
        long lastPurge = lastPurgeTime.get();
        // Elapsed time is truncated to whole hours, e.g. a purge 59 minutes ago gives 0 and is
        // skipped, one 61 minutes ago gives 1 and proceeds.
        if((System.currentTimeMillis() - lastPurge) / (1000 * 60 * 60) >= CHECK_FOR_FILES_TO_PURGE_EVERY_HOURS){
            // Several workers can pass the hour check together; compareAndSet lets only the first
            // do the purge, and the others return false.
            if(lastPurgeTime.compareAndSet(lastPurge, System.currentTimeMillis())){

                logger.info("purging recording temporary folder of directories older than " + ConfigProperty.webRTCRecordingFolderPurgeFoldersAfterHours + " hours");

                for(Path path : Files.newDirectoryStream(getParentFolder().toPath())){
                    File dir = path.toFile();
                    // Age comes from the folder's own modification time in whole hours, e.g. with
                    // a setting of 24 a folder modified 23.5 hours ago is kept.
                    if((System.currentTimeMillis() - dir.lastModified()) / (1000 * 60 * 60) >= ConfigProperty.webRTCRecordingFolderPurgeFoldersAfterHours){
                        logger.info("purging folder " + dir + ", last modified " + new Date(dir.lastModified()));
                        try {
                            FileUtil.deleteRecursiveFileOrFolder(dir, 25);
                        } catch (Throwable e) {
                            // A failure on one folder is only logged, so the loop goes on with the
                            // rest.
                            logger.error("exception deleting folder: " + dir, e);
                        }
                    }
                }
                // Returning true makes run send an extra heartbeat, since scanning and deleting
                // may have taken a while.
                return true;
            }
        }
        return false;
    }


    private final File folder;
    private final Id recordingScoId;
    private final String channelTicket;
    private final String recordingJobId;

    private CASRecordingProcessor(File folder, Id recordingScoId, String channelTicket, String recordingJobId) {
        this.folder = folder;
        this.recordingScoId = recordingScoId;
        this.channelTicket = channelTicket;
        this.recordingJobId = recordingJobId;
    }


    private void sendCASHeartbeat(){
        sendRecordingJobHeartbeat(channelTicket, recordingJobId);
    }

    private void notifyCASJobIsComplete(){
        sendRecordingJobComplete(channelTicket, recordingJobId);
    }


    private final static boolean DEBUG_ASSET_COPY = true;
    /**
     * Logs every file path below root, recursing into directories; it does nothing unless
     * DEBUG_ASSET_COPY is set.
     */
    private static void logTree(String root, File file){
        if(DEBUG_ASSET_COPY){
            if(file.isFile()){
                logger.info(root + "/" + file.getName());
            } else {
                for(File f : file.listFiles()){
                    logTree(root + "/" + file.getName(), f);
                }
            }
        }
    }


    @Override
    public void run() {
        try {
            logger.info("starting processing of folder: " + this.folder);

            sendCASHeartbeat();

            if(conditionallyDeleteExpiredRecordings()){
                sendCASHeartbeat();
            }

            // The context is closed in the inner finally block whether integration succeeds or
            // throws.
            Context ctx = new Context("cms-recording-ready");
            try {
                logger.info("integrating webRTC recording " + recordingScoId);

                // ### load the input asset
                ScoAsset scoAsset = new ScoAsset(recordingScoId);
                // The newest version number selects which input asset link is fetched below.
                long version = ScoManager.getMaxVersion(ctx, recordingScoId);
                // add some more criteria
                scoAsset.set(ScoAsset.TYPE, ScoAsset.TYPE_INPUT);
                scoAsset.set(ScoAsset.VERSION, version);
                Asset inputAsset = null;

                // get the asset information
                Row inputAssetInfo = ctx.fetch(scoAsset);
                // use the id from the input asset info and fetch it's asset data
                inputAsset = new Asset(ctx.fetch(new Asset(inputAssetInfo.getId(Asset.ID))));

                // install the input asset
                ActionRequest installReq = new ActionRequest(inputAsset, ctx);
                logger.info("installing input asset ");
                // Installing the asset is what gives it a physical path on disk for the files to
                // be copied into.
                ctx.dispatch("asset-install", installReq, new ActionResponse());

                // Plain string concatenation, so the physical path must carry its own separator
                // relative to contentPath.
                String recordingPath = ConfigProperty.contentPath + inputAsset.getString(Asset.PHYSICAL_PATH);
                File webRTCPath = new File(recordingPath, "webrtc");
                // Any webrtc folder from an earlier attempt is removed first so old files don't
                // mix with the new ones.
                if(webRTCPath.exists()){
                    logger.info("webRTC path exists, deleting it: " + webRTCPath);
                    FileUtil.deleteRecursiveFileOrFolder(webRTCPath, 25);
                }

                if(!webRTCPath.mkdir()){
                    throw new Exception("could not create dir: " + webRTCPath + ", asset path is " + recordingPath + ", exists: " + new File(recordingPath).exists());
                }

                // The copy, build and status update all sit inside this block, which runs because
                // DEBUG_ASSET_COPY is the constant true.
                if(DEBUG_ASSET_COPY){
                    logger.info("temp dir: " + folder);
                    logTree("temp: ", folder);
                    logger.info("input at start " + recordingPath);
                    logTree("input: ", new File(recordingPath));

                    logger.info("copying files:");
                    // for each file/folder in the temp folder, copy it to webRTCPath
                    for(File f : folder.listFiles()){
                        File destFile = new File(webRTCPath, f.getName());
                        if(f.isFile()){
                            logger.info("   file " + f.getName() + " -> " + destFile);
                            FileUtils.copyFile(f, destFile);
                        } else {
                            logger.info("   directory " + f.getName() + " -> " + destFile);
                            FileUtils.copyDirectory(f, destFile);
                        }
                    }

                    ActionResponse resp = new ActionResponse();
                    ActionRequest req = new ActionRequest(new HashMap(), ctx);
                    req.set(Sco.ID, recordingScoId);
                    logger.info("building integrated recording");
                    ctx.dispatch("build-input", req, resp);
                    // Executes the actions queued on the context, such as those from build-input,
                    // before the output folder is inspected.
                    ctx.runQueuedActions();

                    // The output folder is looked up as a sibling of the input asset's folder.
                    File output = new File(new File(recordingPath).getParentFile(), "output");
                    logger.info("output after copy " + output);
                    logTree("output: ", output);

                    // The pending status is cleared only after the build has been dispatched and
                    // the queued actions have run.
                    ConnectApplicationServerDAL.clearWebRTCRecordingPendingStatus(ctx, this.recordingScoId);
                    logger.info("and build complete");
                }
            } finally {
                ctx.close();
            }

            // Completion is sent only when nothing above threw; on an error CAS receives no
            // completion, only the earlier heartbeats.
            notifyCASJobIsComplete();
            logger.info("processing complete");
        } catch(Throwable e){
            // The Future returned by submit is never read, so this log is the only record of a
            // failed job.
            logger.error("error in recording processor", e);
        } finally {
            // delete the temp folder containing the recording file
            try {
                // Runs on success and failure alike, so the temp copy never outlives its job
                // unless the delete itself fails.
                FileUtil.deleteRecursiveFileOrFolder(this.folder, 25);
            } catch(Throwable e){
                logger.error("ignoring error deleting folder " + this.folder, e);
            }
        }
    }
}
