package com.lanvadex.airspeed.content;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.connect.content.ObjectStorageManager;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.TestServer;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Group 12, the S3 backup jobs, against a real S3 API on this machine: S3Proxy (an in-memory blob
 * store) on https://127.0.0.1. The server's S3 client finds it as the AWS SDK finds any region: the
 * storage volume names region "local", which the SDK's region file (RegionUtils.fileOverride) puts
 * there. The console adds the volume; copy-to-s3 is called as a machine calls it (no session), the
 * others from the console.
 */
class BackupManagerTest {
    private static final String BUCKET = "backups";
    private static final HttpClient http = TestServer.client();

    @TempDir
    static Path dir;
    private static S3Proxy s3;
    private static BlobStore store;
    private static boolean tracking;

    @BeforeAll
    static void start() throws Exception {
        String password = "s3-test-key";
        Path keyStore = dir.resolve("s3.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keyStore.toString(), "-storetype", "PKCS12", "-storepass", password, "-alias", "s3",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2").inheritIO().start();
        assertTrue(keytool.waitFor() == 0, "keytool failed");

        store = ContextBuilder.newBuilder("transient").build(BlobStoreContext.class).getBlobStore();
        store.createContainerInLocation(null, BUCKET);
        s3 = S3Proxy.builder().blobStore(store).secureEndpoint(URI.create("https://127.0.0.1:0"))
                .keyStore(keyStore.toString(), password).awsAuthentication(AuthenticationType.NONE, null, null).build();
        s3.start();
        while (!"STARTED".equals(s3.getState()))
            Thread.sleep(50);

        Path regions = dir.resolve("regions.xml");
        Files.writeString(regions, "<XmlRegionMetadata><Regions><Region><Name>local</Name><Endpoint><ServiceName>s3</ServiceName>"
                + "<Http>false</Http><Https>true</Https><Hostname>127.0.0.1:" + s3.getSecurePort() + "</Hostname>"
                + "</Endpoint></Region></Regions></XmlRegionMetadata>");
        System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", regions.toString());
        System.setProperty("com.amazonaws.sdk.disableCertChecking", "true");
        System.setProperty("aws.accessKeyId", "local");
        System.setProperty("aws.secretKey", "local");

        TestServer.start();
        // the volume table is used only with TRACK_SHARED_STORAGE_VOLUMES (off in config.ini)
        tracking = ConfigProperty.trackSharedStorageVolumes;
        ConfigProperty.trackSharedStorageVolumes = true;
        String body = console("storage-volumes-update&name=" + BUCKET + "&url=s3&region=local&prefix=media&vol-type=S&vol-status=W");
        assertTrue(body.contains("<status code=\"ok\""), body);
    }

    /** The volume is disabled again, so that the next start does not look for it. */
    @AfterAll
    static void stop() throws Exception {
        Matcher volume = Pattern.compile("storage-volume-id=\"(\\d+)\"").matcher(console("storage-volumes-list"));
        while (volume.find())
            console("storage-volumes-update&storage-volume-id=" + volume.group(1) + "&name=" + BUCKET + "&vol-type=S&disabled=true");
        ConfigProperty.trackSharedStorageVolumes = tracking;
        s3.stop();
    }

    private static String console(String query) throws Exception {
        return TestServer.console(http, query);
    }

    @Test
    void zipsOfAScoGoToTheS3Volume() throws Exception {
        byte[] zip = "zip bytes".getBytes();
        File file = new File(ConfigProperty.s3TempPath, "7/12-3/media");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), zip);
        String body = TestServer.api(TestServer.client(), "copy-to-s3&physical-path=7/12-3/media");
        assertTrue(body.contains("<status code=\"ok\""), body);
        assertArrayEquals(zip, store.getBlob(BUCKET, "media/7/12-3/media").getPayload().openStream().readAllBytes());

        body = console("list-s3-directories&sco-id=12&version=3");
        assertTrue(body.contains("media/7/12-3/media"), body);
        // the job lists the object's versions to find its delete marker: S3Proxy has no versions
        body = console("restore-deleted-asset-s3&physical-path=7/12-3/media");
        assertTrue(body.contains("Error Code: NotImplemented"), body);
    }

    /** A folder saved to the S3 volume without archiving comes back as a folder holding each of its files. */
    @Test
    void aFolderOnTheS3VolumeComesBackWithEachFile() throws Exception {
        File source = dir.resolve("output").toFile();
        new File(source, "sub").mkdirs();
        Files.writeString(new File(source, "a.txt").toPath(), "first");
        Files.writeString(new File(source, "sub/b.txt").toPath(), "second");
        ObjectStorageManager.saveFolder(source, BUCKET, "7/14-1/output", "media/", false);
        ObjectStorageManager.saveFolder(source, BUCKET, "7/14-1/outputs", "media/", false);

        File folder = ObjectStorageManager.findBackup(BUCKET, "7/14-1/output", "media/", false);
        assertEquals("first", Files.readString(new File(folder, "a.txt").toPath()));
        assertEquals("second", Files.readString(new File(folder, "sub/b.txt").toPath()));
        assertFalse(new File(folder, "s").exists());
        FileUtils.deleteDirectory(folder);
    }

    /** Deleting the backup folder of a sco's version 3 leaves the folder of its version 30. */
    @Test
    void deletingAFolderOnTheS3VolumeKeepsAFolderWhoseNameItBegins() throws Exception {
        File source = dir.resolve("version").toFile();
        source.mkdirs();
        Files.writeString(new File(source, "a.txt").toPath(), "kept");
        ObjectStorageManager.saveFolder(source, BUCKET, "7/15-3", "media/", false);
        ObjectStorageManager.saveFolder(source, BUCKET, "7/15-30", "media/", false);

        ObjectStorageManager.deleteBackup(BUCKET, "7/15-3", "media/", false);
        assertFalse(store.blobExists(BUCKET, "media/7/15-3/a.txt"));
        assertTrue(store.blobExists(BUCKET, "media/7/15-30/a.txt"));
    }

    /** Only a file of a sco's media under the S3 temp folder is copied: <account>/<sco>-<version>/<name>. */
    @Test
    void copyToS3TakesOnlyAScoMediaPath() throws Exception {
        String body = TestServer.api(TestServer.client(), "copy-to-s3&physical-path=" + TestServer.enc("7/../../keys/AESKey256"));
        assertTrue(body.contains("<invalid field=\"PhysicalPath\" type=\"string\" subcode=\"illegal-value\""), body);
    }
}
