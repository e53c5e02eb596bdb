/*
 * Keeps two browser-client directories in step with remote copies: the default client under
 * common/webrtchtml and the second client under the LK-prefixed paths. For each client it fetches
 * a Base64 digest and compares it with the one stored from the last install. When they differ, or
 * when no local digest has been recorded, it downloads a zip and extracts it into a temp folder.
 * It then swaps that folder into the production path by two renames and appends an entry to a
 * status history file. startup runs one check per client right away on its own thread, then
 * schedules repeating checks on a shared Timer. shutdown cancels that Timer and wakes any install
 * that is waiting for its install time.
 */
package com.adobe.connect.webrtc;

import com.google.common.hash.Hashing;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WebRTCClientSynchronizer {

    private final static Logger logger = LogManager.getLogger(WebRTCClientSynchronizer.class);

    // wall clock based, try to install 5 secs before the new minute
    // to save some time since updating can take a second or two
    private final static int WALL_CLOCK_SECONDS = 55;

    /**
     * Both go into the RequestConfig built for each check: one is the TCP connect timeout, the
     * other is the wait for a connection from the client's pool.
     */
    private final static int CONNECT_TIMEOUT_MS = 10000;
    private final static int REQUEST_TIMEOUT_MS = 10000;

    // these are for the usual WebRTC browser client
    private final static String SHA_256_DIGEST_PATH = "work/webrtc.client.digest.sha256";
    /**
     * All paths are relative, so they resolve against the process working directory. The
     * remote-digest file records what was last fetched from the digest URL, and the local-digest
     * file records the hash of the installed directory tree.
     */
    private final static String LOCAL_SHA_256_DIGEST_PATH = "work/webrtc.client.local.digest.sha256";
    private final static String WEBRTC_CLIENT_PATH = "common/webrtchtml";
    private final static String WEBRTC_CLIENT_TEMP_PATH = "work/webrtcclient.temp";
    private final static String WEBRTC_STATUS_FILE = "common/webrtc-client-version.txt";

    // these are for the livekit browser client (livekithtml)
    private final static String LK_SHA_256_DIGEST_PATH = "work/lkwebrtc.client.digest.sha256";
    /**
     * Same roles as the default client's constants, so the two clients never share a digest, temp
     * or status file.
     */
    private final static String LK_LOCAL_SHA_256_DIGEST_PATH = "work/lkwebrtc.client.local.digest.sha256";
    private final static String LK_WEBRTC_CLIENT_PATH = "common/livekithtml";
    private final static String LK_WEBRTC_CLIENT_TEMP_PATH = "work/lkwebrtcclient.temp";
    private final static String LK_WEBRTC_STATUS_FILE = "common/lkwebrtc-client-version.txt";

    /**
     * Serves both as the scheduler and as the monitor that an install waits on, which lets
     * shutdown wake a waiting install through notify.
     */
    private static Timer timer = null;

    /**
     * Set to false only by shutdown; an install reads it after its wait and returns before
     * touching the production directory.
     */
    private static volatile boolean isRunning = true;

    /**
     * Synchronized and guarded by the null check, so a second call while the timer exists does
     * nothing. The timer is a daemon, so it does not keep the JVM alive.
     */
    public synchronized static void startup() throws Exception {
        if (timer == null) {
            logger.info("starting...");
            timer = new Timer("RTCClient-timer", true);

            // DO THIS ON A DETACHED THREAD, IT CAN RESULT IN A HUGE AMOUNT OF
            // BYTES BEING DOWNLOADED, AND WILL BLOCK THE STARTUP THREAD
            new Thread(() -> {

                // DOWNLOAD FIRST TIME TO BE SURE
                // that we download the html client at startup if we need to
                if (ConfigProperty.enableWebRTCFeatures) {
                    // first try to download for WebRTC browser client
                    try {
                        // A null install time means the startup pass installs at once, with no
                        // wait for the wall-clock second. Each client has its own try block, so a
                        // failure for the first client still lets the second one run.
                        downloadAndInstallUpdatedWebRTCClient(null, SHA_256_DIGEST_PATH, LOCAL_SHA_256_DIGEST_PATH,
                                WEBRTC_CLIENT_PATH, WEBRTC_CLIENT_TEMP_PATH, WEBRTC_STATUS_FILE,
                                ConfigProperty.webRTCHtmlClientDigestDownloadUrl,
                                ConfigProperty.webRTCHtmlClientZipDownloadUrl);

                    } catch (Throwable e) {
                        logger.error("error in initial download for webrtc client", e);
                    }

                    // second try to download for LiveKit browser client
                    try {
                        if (ConfigProperty.enableLivekitForCluster) {
                            downloadAndInstallUpdatedWebRTCClient(null, LK_SHA_256_DIGEST_PATH,
                                    LK_LOCAL_SHA_256_DIGEST_PATH, LK_WEBRTC_CLIENT_PATH, LK_WEBRTC_CLIENT_TEMP_PATH,
                                    LK_WEBRTC_STATUS_FILE, ConfigProperty.livekitHtmlClientDigestDownloadUrl,
                                    ConfigProperty.livekitHtmlClientZipDownloadUrl);
                        }
                    } catch (Throwable e) {
                        logger.error("error in initial download for livekit client", e);
                    }
                }

                // SCHEDULE THE REPEATING UPDATE PROCESS
                // using a repeating timer, aligned to the configured minute interval
                try {
                    // Finds the next minute on the configured grid. With an interval of 5 and a
                    // current time of 10:17:42, the floor is 15 and the first run is at 10:20:00.
                    // At 10:58 the floor is 55, and adding 5 rolls over to 11:00.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    int minute = cal.get(Calendar.MINUTE);
                    int minuteInterval = ConfigProperty.webRTCHtmlClientCheckIntervalMinutes;
                    // An interval of 0 throws ArithmeticException here. The outer catch logs it
                    // and nothing gets scheduled.
                    int normalizedFloor = (minute / minuteInterval) * minuteInterval;
                    cal.set(Calendar.MINUTE, normalizedFloor);
                    cal.add(Calendar.MINUTE, minuteInterval);
                    logger.info("scheduling next webRTC client file check for " + cal.getTime() + " and then every "
                            + minuteInterval + " minutes thereafter");

                    // Timer.schedule with a period uses fixed-delay execution, so each later run
                    // is timed from the actual start of the previous one.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (ConfigProperty.enableWebRTCFeatures) {
                                try {
                                    logger.info("checking for updated WebRTC client files");

                                    // The target is second 55 of the minute in which the check
                                    // started. A run started at 10:20:00 installs at 10:20:55, or
                                    // at once if the download ends after that.
                                    Calendar cal = Calendar.getInstance();
                                    cal.set(Calendar.SECOND, WALL_CLOCK_SECONDS);
                                    cal.set(Calendar.MILLISECOND, 0);
                                    downloadAndInstallUpdatedWebRTCClient(cal.getTime(), SHA_256_DIGEST_PATH,
                                            LOCAL_SHA_256_DIGEST_PATH, WEBRTC_CLIENT_PATH, WEBRTC_CLIENT_TEMP_PATH,
                                            WEBRTC_STATUS_FILE, ConfigProperty.webRTCHtmlClientDigestDownloadUrl,
                                            ConfigProperty.webRTCHtmlClientZipDownloadUrl);

                                } catch (Throwable e) {
                                    logger.error("error in timer thread", e);
                                }
                                
                                try {
                                    if (ConfigProperty.enableLivekitForCluster) {
                                        logger.info("checking for updated WebRTC client files");

                                        Calendar cal = Calendar.getInstance();
                                        cal.set(Calendar.SECOND, WALL_CLOCK_SECONDS);
                                        cal.set(Calendar.MILLISECOND, 0);
                                        downloadAndInstallUpdatedWebRTCClient(cal.getTime(), LK_SHA_256_DIGEST_PATH,
                                                LK_LOCAL_SHA_256_DIGEST_PATH, LK_WEBRTC_CLIENT_PATH,
                                                LK_WEBRTC_CLIENT_TEMP_PATH, LK_WEBRTC_STATUS_FILE,
                                                ConfigProperty.livekitHtmlClientDigestDownloadUrl,
                                                ConfigProperty.livekitHtmlClientZipDownloadUrl);

                                    }
                                } catch (Throwable e) {
                                    logger.error("error in timer thread", e);
                                }
                            }
                        }

                    }, cal.getTime(), (minuteInterval * 60 * 1000));

                } catch (Throwable e) {
                    logger.error("error in scheduling repeating updates", e);
                }
            }, "RTCClient-startup").start();
        }
    }

    /**
     * Clears isRunning before the notify, so an install woken from its wait sees the flag and
     * aborts. Nulling the field lets startup create a new timer later.
     */
    public static synchronized void shutdown() {
        if (timer != null) {
            isRunning = false;
            timer.cancel();
            // notify needs the timer's monitor, which is the same object the install thread waits
            // on.
            synchronized (timer) {
                timer.notify();
            }
            logger.info("shutdown...");
            timer = null;
        }
    }

    /**
     * Feeds the name of every node into the digest, and the bytes of every regular file, walking
     * the tree depth first. It returns the newest file modification time found, or null for a tree
     * that holds no files, because directory times are not counted. The root's own name is hashed
     * too, so the same content under another directory name gives a different digest.
     */
    private static Date updateDigestForFile(MessageDigest digest, File file, int recursionCount) throws Exception {

        // Each level of nesting adds one, so a tree deeper than 100 levels fails the whole
        // calculation instead of recursing further.
        if (recursionCount > 100) {
            throw new Exception("recursion count of " + recursionCount + " on dir/file: " + file);
        }

        Date latestDate = null;

        digest.update(file.getName().getBytes("UTF-8"));

        if (file.isDirectory()) {
            // listFiles gives no guaranteed order, so children are sorted by String.compareTo
            // before hashing to keep the digest stable.
            File[] files = file.listFiles();
            // sort so we can consistently calculate across platforms
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });
            for (File f : files) {
                Date date = updateDigestForFile(digest, f, recursionCount + 1);

                if (date != null) {
                    if (latestDate == null || date.after(latestDate)) {
                        latestDate = date;
                    }
                }
            }
        } else {
            Date date = new Date(file.lastModified());

            if (date != null) {
                if (latestDate == null || date.after(latestDate)) {
                    latestDate = date;
                }
            }

            // Streams the file in 2 KB chunks, so files of any size are hashed without loading
            // them whole.
            try (InputStream input = new BufferedInputStream(new FileInputStream(file))) {
                byte[] buffer = new byte[2048];
                int n = 0;
                while ((n = input.read(buffer)) > 0) {
                    digest.update(buffer, 0, n);
                }
            }

        }

        return latestDate;
    }

    /**
     * Pairs the newest file time with the Base64 SHA-256 of an installed tree; updateVersionFile
     * writes both, and the digest is what the local-digest file stores.
     */
    private static class TupleClass {
        private final Date date;
        private final String digest;

        private TupleClass(Date date, String digest) {
            super();
            this.date = date;
            this.digest = digest;
        }
    }

    /**
     * Returns null when the directory is absent. Otherwise it returns the tree digest from
     * updateDigestForFile, Base64 encoded, with its latest file date.
     */
    private static TupleClass calculateWebRTCClientDigest(String webrtcClientPath) throws Exception {
        File dir = new File(webrtcClientPath);

        if (dir.exists()) {
            Date latestFileDate = null;
            MessageDigest digest = DigestUtils.getDigest("SHA-256");

            latestFileDate = updateDigestForFile(digest, dir, 0);
            return new TupleClass(latestFileDate, Base64.getEncoder().encodeToString(digest.digest()));
        } else {
            return null;
        }
    }

    /**
     * Fetches the remote digest and decides whether to install. If so, it extracts the zip into a
     * temp folder, checks it, and swaps it into production. A non-null time makes the swap wait
     * until that moment. Any exception before the first rename leaves the production directory
     * untouched.
     */
    private static void downloadAndInstallUpdatedWebRTCClient(Date waitUntilTimeToInstall, String fileDigestPath,
            String localFileDigestPath, String webrtcClientPath,  String webrtcClientTempPath,
            String webrtcStatusFile, String htmlClientDownloadUrl, String htmlClientZipDownloadUrl) throws Exception {

        // Both URLs are needed; if either is null or empty the method returns before any network
        // or file work.
        if (StringUtils.isEmpty(htmlClientDownloadUrl)) {
            logger.debug("skipping download as the htmlClientDownloadUrl is null/empty");
            return;
        }

        if (StringUtils.isEmpty(htmlClientZipDownloadUrl)) {
            logger.debug("skipping download as the htmlClientZipDownloadUrl is null/empty");
            return;
        }

        RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT_MS)
                .setConnectionRequestTimeout(REQUEST_TIMEOUT_MS).build();

        // Timestamps in the status file are written in UTC, whatever the server's zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        try (CloseableHttpClient httpClient = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).build()) {

            logger.debug("checking for client digest at url: " + htmlClientDownloadUrl);
            HttpGet get = new HttpGet(htmlClientDownloadUrl);

            boolean shouldUpdate = false;

            try (CloseableHttpResponse response = httpClient.execute(get)) {

                // Trimmed so a trailing newline in the digest body does not make an unchanged
                // digest compare as changed.
                String newDigest = EntityUtils.toString(response.getEntity(), "UTF-8").trim();

                // first make sure we got valid base64
                try {
                    // this throws IllegalArgumentException if we got invalid base64
                    Base64.getDecoder().decode(newDigest);
                } catch (IllegalArgumentException e) {
                    logger.warn("digest retrieved from " + htmlClientDownloadUrl + " is not valid base64");
                    logger.warn("retrieved " + newDigest);
                    if (newDigest.indexOf("AccessDenied") > 0) {
                        logger.warn("POSSIBLE CAUSE: your s3 object is not publicly accessible");
                    }
                    logger.warn("aborting WebRTC client update process");
                    return;
                }

                // Compares with the raw text stored at the last install. That file is written from
                // the same trimmed string, so equal content means no update.
                File file = new File(fileDigestPath);
                if (file.exists()) {
                    String existingDigest = new String(Files.readAllBytes(file.toPath()), "UTF-8");
                    if (existingDigest.equals(newDigest)) {
                        shouldUpdate = false;
                        logger.debug("digest unchanged, not updating");
                    } else {
                        logger.debug("digest changed, updating");
                        shouldUpdate = true;
                    }
                } else {
                    logger.debug("no existing digest, updating");
                    shouldUpdate = true;
                }

                // A missing local-digest file forces an install even when the remote digest
                // matches, so the first run after it is deleted reinstalls.
                if (!(new File(localFileDigestPath)).exists()) {
                    shouldUpdate = true;
                }

                if (shouldUpdate) {
                    // Any leftover temp folder from an earlier failed run is removed, so
                    // extraction starts from an empty directory.
                    File tempFolder = new File(webrtcClientTempPath);

                    if (tempFolder.exists()) {
                        FileUtil.deleteRecursiveFileOrFolder(tempFolder, 25);
                    }

                    tempFolder.mkdirs();

                    byte[] buf = new byte[4096];

                    String downloadUrl = htmlClientZipDownloadUrl;

                    get = new HttpGet(downloadUrl);
                    logger.info("should update, checking zip at: " + htmlClientZipDownloadUrl);
                    try (CloseableHttpResponse zipResponse = httpClient.execute(get)) {
                        // The zip body is read through this wrapper, which is given the digest
                        // just fetched. Its finish and validate calls come only after every entry
                        // has been extracted.
                        SHA256DigestValidatingInputStream validatingStream = new SHA256DigestValidatingInputStream(
                                zipResponse.getEntity().getContent(), newDigest);

                        try (ZipInputStream zis = new ZipInputStream(validatingStream)) {
                            ZipEntry entry = null;
                            while ((entry = zis.getNextEntry()) != null) {
                                String name = entry.getName();

                                // The resolved path must lie strictly inside the temp folder. An
                                // entry such as ../x, or one that resolves to the temp folder
                                // itself, fails the prefix test and aborts the install.
                                File file2 = new File(tempFolder, name);
                                // reject entries that would be written outside of the temp folder
                                if (!file2.getCanonicalPath().startsWith(tempFolder.getCanonicalPath() + File.separator)) {
                                    throw new IOException("zip entry outside of target directory: " + name);
                                }
                                if (entry.isDirectory()) {
                                    if (!file2.mkdirs()) {
                                        throw new IOException("failed to create directory: " + file2.getAbsolutePath());
                                    }
                                } else {
                                    // make sure the directory EXISTS, don't assume
                                    File parentDir = file2.getParentFile();
                                    if (!parentDir.exists()) {
                                        if (!parentDir.mkdirs()) {
                                            throw new IOException(
                                                    "failed to create parent directory: " + parentDir.getAbsolutePath());
                                        }
                                    }
                                    // ZipInputStream.read returns the current entry's bytes only,
                                    // so this loop stops at the end of each entry.
                                    try (BufferedOutputStream bos = new BufferedOutputStream(
                                            new FileOutputStream(file2))) {
                                        int n = 0;
                                        while ((n = zis.read(buf)) > 0) {
                                            bos.write(buf, 0, n);
                                        }
                                    }

                                }

                                // try to set the last modified time
                                try {
                                    // Copies the entry's time onto the extracted file. That time
                                    // feeds the latest-date value computed later, and a failure
                                    // here is only logged.
                                    FileTime ft = entry.getLastModifiedTime();
                                    if (ft != null) {
                                        file2.setLastModified(ft.toMillis());
                                    }
                                } catch (Throwable t) {
                                    logger.debug("ignoring exception getting last modified time:" + t);
                                }
                            }
                        }

                        // Runs before the swap, so a zip that fails validation never replaces the
                        // production directory.
                        validatingStream.finish();
                        validatingStream.validate();

                        // The zip must hold index.html at its root. Zips with a single wrapping
                        // folder are rejected, and their top-level names are logged.
                        File indexHtml = new File(tempFolder, "index.html");
                        if (!indexHtml.isFile()) {

                            logger.error(
                                    "there is no index.html at the top level of the zip, here are the top-level zip entries:");

                            File[] files = tempFolder.listFiles();
                            for (File f : files) {

                                logger.error("    " + f.getName() + (f.isDirectory() ? "/" : ""));
                            }
                            throw new Exception("invalid zip, no index.html at top level");
                        }

                        // NOW DELETE WEBRTC CLIENT AND MOVE
                        // DON'T WANT TO SERVE PARTIAL DIRECTORY TO ANYBODY
                        File productionDir = new File(webrtcClientPath);

                        // A sibling named with a .tmp suffix, e.g. common/webrtchtml.tmp, holds
                        // the old client during the swap so no partial directory is ever served.
                        File renameToTempDir = new File(productionDir.getParentFile(),
                                productionDir.getName() + ".tmp");
                        if (productionDir.exists()) {

                            // .tmp remains around if the process dies (or is killed, kill -9 etc) in
                            // bewteeen the rename/move
                            // so just killing now to keep the code simple
                            // and also we don't want to keep this around forever if there was an in-flight
                            // user session
                            if (renameToTempDir.exists()) {
                                FileUtil.deleteRecursiveFileOrFolder(renameToTempDir, 25);
                                if (renameToTempDir.exists()) {
                                    // if this throws, we're screwed!
                                    throw new IOException(
                                            "rename to temp dir still exists after being deleted: " + renameToTempDir);
                                }
                            }

                            // Only timer runs pass a time. The wait ends early when shutdown
                            // notifies, and the isRunning check inside the lock skips waiting once
                            // shutdown has begun.
                            if (waitUntilTimeToInstall != null) {
                                logger.debug("considering waiting until " + waitUntilTimeToInstall);
                                long waitTime = waitUntilTimeToInstall.getTime() - System.currentTimeMillis();
                                if (waitTime > 0) {
                                    synchronized (timer) {
                                        if (isRunning) {
                                            timer.wait(waitTime);
                                        }
                                    }
                                    logger.debug("after wait time is now " + new Date());
                                }
                            }

                            // Checked after the wait, so a shutdown during the wait returns before
                            // any rename and leaves the old client in place.
                            if (!isRunning) {
                                logger.info("cancelled, aborted");
                                return;
                            }

                            // If production does not exist yet, as on a first install, this rename
                            // is skipped and the temp folder is moved straight in.
                            if (!productionDir.renameTo(renameToTempDir)) {
                                // if this throws, we're screwed!
                                throw new IOException("very unexpected!\nrename from " + productionDir + " to "
                                        + renameToTempDir
                                        + " failed\nafter the failure, " + productionDir + " exists: "
                                        + productionDir.exists());
                            }
                        }

                        logger.info("moving/renaming from temp " + tempFolder.getAbsolutePath() + " to production dir "
                                + productionDir.getAbsolutePath());

                        // Files.move needs the target to be absent, which the rename above
                        // ensures.
                        Path targetPath = Files.move(tempFolder.toPath(), productionDir.toPath());

                        Date renameTime = new Date();

                        if (targetPath == null || !targetPath.toFile().exists()) {
                            // if this throws, we're screwed!
                            throw new IOException("we're in a world of hurt, rename of " + tempFolder + " to "
                                    + productionDir + " failed!\nafter the failure, " + productionDir + " exists: "
                                    + productionDir.exists());
                        }

                        // Only removed after the new directory is confirmed in place, so on any
                        // earlier failure the old client can still be found under the .tmp name.
                        if (renameToTempDir.exists()) {
                            FileUtil.deleteRecursiveFileOrFolder(renameToTempDir, 25);
                        }

                        // ALL GOOD, NOW UPDATE THE FILES WE NEED TO UPDATE
                        File file2 = new File(webrtcStatusFile);

                        // The digest is recomputed from the installed tree, so the local-digest
                        // file matches exactly what the next local-change check will hash.
                        TupleClass tuple = calculateWebRTCClientDigest(webrtcClientPath);
                        updateVersionFile(new File(webrtcStatusFile), tuple, df, "WebRTC html client downloaded: " + df.format(renameTime),
                                "From URL: " + downloadUrl);

                        file2 = new File(fileDigestPath);
                        // Stores the remote digest used for the next comparison. It is written
                        // last among the steps, so a failure earlier leaves the old value and the
                        // next run tries again.
                        Files.write(file2.toPath(), newDigest.getBytes("UTF-8"));

                        file2 = new File(localFileDigestPath);
                        Files.write(file2.toPath(), tuple.digest.getBytes("UTF-8"));
                    }
                } else {
                    // Only reached when no install was needed. The installed tree's hash is
                    // compared with the one saved at install time to spot files changed by hand.
                    if (ConfigProperty.webRTCHtmlClientCheckForLocalChanges) {
                        // here we need to check to see if the installed directory has been replaced
                        // and let the user know, just to be clear

                        TupleClass tuple = calculateWebRTCClientDigest(webrtcClientPath);

                        File file2 = new File(localFileDigestPath);
                        // A missing production directory gives null here and is not reported.
                        if (tuple != null) {
                            if (file2.exists()
                                    && new String(Files.readAllBytes(file2.toPath()), "UTF-8").equals(tuple.digest)) {
                                logger.debug("no local changes to WebRTC directory");
                            } else {
                                logger.info("local changes to WebRTC directory detected");
                                updateVersionFile(new File(webrtcStatusFile), tuple, df, "WebRTC html client manual update detected: " + df.format(new Date()));
                                // now write it so that next time, there will be no
                                // changes unless it occurs in between these two timers
                                file2 = new File(localFileDigestPath);
                                // Saving the new hash means the same manual change is reported
                                // once, not on every run.
                                Files.write(file2.toPath(), tuple.digest.getBytes("UTF-8"));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each entry written is the host line, one line per text argument, the double hash, the latest
     * date, a separator, and a blank line. FileReader and FileWriter use the platform default
     * charset.
     */
    private static void updateVersionFile(File versionFile, TupleClass tuple, DateFormat df,
            String... text) throws IOException {
        //
        // Prepends a new entry (host, given text, double hash of the digest and the
        // latest file modified date) to the history file, keeping roughly maxLines
        // of older entries. The modified date is best effort only.
        //
        int maxLines = 1000;
        String separator = "-----------";
        List<String> lines = new LinkedList<String>();
        if (versionFile.exists()) {

            try (BufferedReader br = new BufferedReader(new FileReader(versionFile))) {
                String line = null;

                while ((line = br.readLine()) != null) {

                    lines.add(line);

                    if (lines.size() >= maxLines && separator.equals(line)) {
                        logger.warn("truncating history file " + versionFile + " after " + lines.size() + " lines");
                        lines.add("");
                        break;
                    }
                }
            }
        }

        // The file is rewritten from scratch with the new entry first, so the newest install is at
        // the top.
        try (PrintWriter pw = new PrintWriter(new FileWriter(versionFile))) {
            // write hostname FIRST, first line, then the rest
            pw.println("Server: " + ConfigProperty.hostName);
            for (String t : text) {
                pw.println(t);
            }
            // The SHA-256 of the Base64 digest string, printed by Guava's HashCode in hex.
            pw.println("Double hash: " + Hashing.sha256().hashString(tuple.digest, Charset.forName("UTF-8")));
            pw.println("Latest file modified date (best effort): " + df.format(tuple.date));
            pw.println(separator);
            pw.println();

            for (String line : lines) {
                pw.println(line);
            }
        }
    }

    /**
     * Calls updateVersionFile 10,000 times with random digests on a fixed path. This pushes the
     * history file past the 1000-line cap and through the truncation branch.
     */
    public static void main(String[] args) {
        try {
            File versionFile = new File("/tmp/version.txt");
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z");
            for (int i = 0; i < 10000; i++) {
                TupleClass tuple = new TupleClass(new Date(),
                        Hashing.sha256().hashString(System.nanoTime() + "", Charset.forName("UTF-8")).toString());
                updateVersionFile(versionFile, tuple, df, i + ": generated at " + new Date());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
