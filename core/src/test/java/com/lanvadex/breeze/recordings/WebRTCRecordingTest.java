package com.lanvadex.breeze.recordings;

import static com.lanvadex.breeze.meeting.MeetingManagerTest.admin;
import static com.lanvadex.airspeed.main.TestServer.find;
import static com.lanvadex.breeze.meeting.MeetingManagerTest.meeting;
import static com.lanvadex.breeze.meeting.MeetingManagerTest.ok;
import static com.lanvadex.breeze.meeting.MeetingManagerTest.shortcut;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.connect.jwt.JWebToken;
import com.adobe.connect.webrtc.CASEventsTest;
import com.adobe.connect.webrtc.WebRTCSettingsTest;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.TestServer;
import com.lanvadex.breeze.meeting.MeetingManagerTest;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cas.CasServer;

/**
 * A recording's replacement and edit with WebRTC on, as the recording page and the WebRTC server
 * (the CAS stand-in) run them: the upload's address and token at the CAS, the replacement the CAS
 * made or the MP4 uploaded to the server, put back to the original; an edit the CAS made and hands
 * back for download.
 */
class WebRTCRecordingTest {
    private static final String SECRET = "cas-secret-" + System.nanoTime();
    private static final String JWT_SECRET = "jwt-secret-" + System.nanoTime();
    private static CasServer cas;
    /**
     * These hold the JWT settings found before the class ran, so that end() can put them back.
     */
    private static String jwtEnabled, jwtSecret;

    @BeforeAll
    static void start() throws Exception {
        MeetingManagerTest.start();
        cas = new CasServer(0, SECRET, "http://localhost:" + ConfigProperty.httpPort + "/api/json");
        // Read before CASEventsTest.jwt overwrites them at 54.
        jwtEnabled = ConfigProperty.propertyMap.get("ENABLE_JWT_IN_AUTH");
        jwtSecret = ConfigProperty.propertyMap.get("JWT_IN_AUTH_SECRET");
        // JWT_SECRET is also the key the upload token is decoded with at 100, so both must stay
        // the same value.
        CASEventsTest.jwt("true", JWT_SECRET);
        WebRTCSettingsTest.webRTC(cas.url("/api/cps"), SECRET);
    }

    @AfterAll
    static void end() throws Exception {
        WebRTCSettingsTest.webRTC(null, null);
        CASEventsTest.jwt(jwtEnabled, jwtSecret);
        cas.close();
    }

    /** The CAS's first event EVENTID of this recording, waited for. */
    static CasServer.Event told(String eventId, String rec) throws Exception {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(100))
            for (CasServer.Event e : cas.events())
                if (eventId.equals(e.data.get("eventId")) && rec.equals(e.data.get("recordingScoId")))
                    return e;
        throw new AssertionError("no " + eventId + " in " + cas.events());
    }

    /**
     * PARAMS are name/value pairs; an odd count throws on params[i + 1]. A pair may override
     * channelTicket or eventId. The map is copied because Map.of is immutable.
     */
    static void casEvent(String eventId, String... params) throws Exception {
        Map<String, String> event = new HashMap<>(Map.of("channelTicket", "none", "eventId", eventId));
        for (int i = 0; i < params.length; i += 2)
            event.put(params[i], params[i + 1]);
        String answer = cas.event(event);
        assertTrue(answer.contains("\"code\":\"ok\""), answer);
    }

    /**
     * TS and VERSION pick which replace or edit process the status is asked about.
     */
    static String status(String action, String rec, String ts, String version) throws Exception {
        return admin.api(action + "&sco-id=" + rec + "&processTs=" + ts + "&curVersion=" + version);
    }

    /** The recording's field FIELD ("" when it has none). */
    static String field(String rec, String field) throws Exception {
        // The first alternative captures the value. The second matches a reply with no <value>,
        // leaving $1 unset, so the result is "". (?s) lets .* cross newlines, and a greedy .*
        // keeps the last <value> if there are several.
        return admin.api("acl-field-info&acl-id=" + rec + "&filter-field-id=" + field).replaceAll("(?s).*<value>([^<]*)</value>.*|(?s).*", "$1");
    }

    @Test
    void aRecordingIsReplacedAtTheWebRTCServerByAnUploadAndPutBack() throws Exception {
        String rec = RecordingJobManagerTest.recording(meeting(shortcut("meetings"), "Replaced " + System.nanoTime()));
        String version = find(admin.api("sco-info&sco-id=" + rec), " version=\"(\\d+)\"");
        // The version the replacement will get, for example 3 → "4"; it is checked as nV in the
        // token and as newVersion at 111.
        String next = String.valueOf(Long.parseLong(version) + 1);

        // the page asks where to upload a 200 MB file: the CAS's address and a token for 20 parts
        String url = admin.api("recording-upload-url-jwt&sco-id=" + rec + "&file-size-bytes=209715200");
        assertTrue(url.contains("<cas-presigned-url-endpoint>" + cas.url("/api/cas/recording/upload/url") + "<"), url);
        // LONG_OR_DOUBLE reads JSON numbers as Long rather than Double. The expected claims at 102
        // are strings.
        Map<String, Object> claims = new JWebToken(new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create(),
                JWT_SECRET).decode(find(url, "<upload-url-token>([^<]+)<")).data();
        // Only these five claims are compared, so other claims in the token do not matter. Map.of
        // throws NullPointerException if a claim is missing, rather than failing the assertion.
        assertEquals(Map.of("sI", rec, "nV", next, "iM", "true", "nP", "20", "aI", "7"),
                Map.of("sI", claims.get("sI"), "nV", claims.get("nV"), "iM", claims.get("iM"), "nP", claims.get("nP"), "aI", claims.get("aI")));
        // This ts identifies the upload in the replace call and every status check after it.
        String ts = find(url, "<upload-url-process-ts>(\\d+)<");
        // while that upload holds the recording, no other is given an address
        assertFalse(admin.api("recording-upload-url-jwt&sco-id=" + rec + "&file-size-bytes=10").contains("upload-url-token"));

        // uploaded to the CAS: the server asks it to replace the recording, the CAS reports it done
        String replace = admin.api("recording-replace&sco-id=" + rec + "&isSuccessful=true&duration=65000&processTs=" + ts + "&curVersion=" + version);
        assertTrue(replace.contains("<replace-processing-started>true<"), replace);
        assertEquals(next, told("replaceRecording", rec).data.get("newVersion"));
        // The CAS has not answered yet, so the replace is still processing.
        assertTrue(status("check-recording-replace-status", rec, ts, version).contains("<replace-processing>true<"));
        // The CAS answers with the same ts and next version the server asked for.
        casEvent("cmsReplaceRecordingReady", "isSuccessful", "true", "requestTs", ts, "recordingScoId", rec, "duration", "65000", "newVersion", next);
        assertTrue(status("check-recording-replace-status", rec, ts, version).contains("<replace-complete>true<"));
        // 65000 ms is 1 min 5 s, shown as "00:01:05".
        assertEquals("true 00:01:05", field(rec, "recording-replaced") + " " + field(rec, "recording-edited-duration"));

        // an MP4 uploaded to the server replaces it again; its length is the new one
        String uploaded = RecordingJobManagerTest.upload(ConfigProperty.httpPort, admin, "recording-replace-upload&sco-id=" + rec
                + "&duration=3725400", "new.mp4", "MP4".getBytes());
        assertTrue(uploaded.contains("<upload-recording-status>true<"), uploaded);
        String replaced = find(admin.api("sco-info&sco-id=" + rec), " version=\"(\\d+)\"");
        // The server-side upload adds at least one version beyond next.
        assertTrue(Long.parseLong(replaced) > Long.parseLong(next));
        // 3725400 ms is 1 h 2 min 5.4 s; the fraction is dropped, giving "01:02:05".
        assertEquals("01:02:05", field(rec, "recording-edited-duration"));

        // put back: the newest version is the original one and nothing replaces it
        ok(admin.api("revert-recording-original&sco-id=" + rec));
        String original = find(admin.api("sco-info&sco-id=" + rec), " version=\"(\\d+)\"");
        // After the revert the duration field is empty, hence the trailing space in the expected
        // text.
        assertEquals(original + " false ", field(rec, "original-recording-version") + " " + field(rec, "recording-replaced") + " "
                + field(rec, "recording-edited-duration"));
        assertTrue(status("check-recording-replace-status", rec, ts, "1").contains("<replace-complete>false<"));
    }

    @Test
    void aReplacementThatIsStaleOrFailsLeavesTheRecordingAsItWas() throws Exception {
        String rec = RecordingJobManagerTest.recording(meeting(shortcut("meetings"), "Kept " + System.nanoTime()));
        String version = find(admin.api("sco-info&sco-id=" + rec), " version=\"(\\d+)\"");
        // Asking for an upload address holds the recording until the CAS reports on this ts.
        String ts = find(admin.api("recording-upload-url-jwt&sco-id=" + rec + "&file-size-bytes=10"), "<upload-url-process-ts>(\\d+)<");
        // a request of another upload is ignored; an MP4 sent to the server meanwhile is refused
        assertFalse(admin.api("recording-replace&sco-id=" + rec + "&isSuccessful=true&duration=1&processTs=1&curVersion=" + version)
                .contains("replace-processing-started"));
        assertTrue(RecordingJobManagerTest.upload(ConfigProperty.httpPort, admin, "recording-replace-upload&sco-id=" + rec + "&duration=1",
                "new.mp4", "MP4".getBytes()).contains("<upload-recording-status>false<"));
        // the CAS could not replace it: the recording is free again and unchanged
        casEvent("cmsReplaceRecordingReady", "isSuccessful", "false", "requestTs", ts, "recordingScoId", rec, "duration", "0", "newVersion", "2");
        assertTrue(admin.api("recording-upload-url-jwt&sco-id=" + rec + "&file-size-bytes=10").contains("upload-url-token"));
        assertEquals(version, find(admin.api("sco-info&sco-id=" + rec), " version=\"(\\d+)\""));
        // "" means the field was never set.
        assertEquals("", field(rec, "recording-replaced"));
    }

    @Test
    void aRecordingIsEditedAtTheWebRTCServer() throws Exception {
        String rec = RecordingJobManagerTest.recording(meeting(shortcut("meetings"), "Edited " + System.nanoTime()));
        // The edit list is URL-encoded JSON and reaches the CAS unchanged, as 157 checks.
        String edit = admin.api("edit-recording&sco-id=" + rec + "&editList=" + TestServer.enc("[{\"start\":0,\"end\":1000}]"));
        assertTrue(edit.contains("<edit-processing-started>true<"), edit);
        String ts = find(edit, "<edit-process-ts>(\\d+)<");
        CasServer.Event asked = told("editRecording", rec);
        assertEquals("[{\"start\":0,\"end\":1000}]", asked.data.get("editList"));

        // the CAS hands the edited recording back for download
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The zip stream is closed before toByteArray, so the central directory has been written.
        // The served bytes and the digest at 166 must come from the same finished archive.
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("webrtc/recording.mp4"));
            z.write("EDITED".getBytes());
        }
        String download = cas.serve("/edited/" + rec + ".zip", zip.toByteArray());
        // Base64 of the SHA-256 over the whole zip, which the event hands over with the download
        // address.
        String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(zip.toByteArray()));
        // the CAS's signed request has an account only with a session (the edit's field updates
        // need one): with API session creation limited (the default) it gets none
        boolean limited = ConfigProperty.limitedXMLAPISessionCreation;
        // Restored in finally, so later tests see the previous value even if the event fails.
        ConfigProperty.limitedXMLAPISessionCreation = false;
        try {
            // The version sent is the newVersion the server asked for at 156. 60000 ms becomes
            // "00:01:00" at 179.
            casEvent("cmsRecordingEditReady", "isSuccessful", "true", "recordingScoId", rec, "duration", "60000", "account-id", "7",
                    "requestTs", ts, "isCaptioningPresent", "false", "downloadUrl", download, "base64Sha256Digest", digest,
                    "recordingJobId", "edit-1", "version", asked.data.get("newVersion"));
        } finally {
            ConfigProperty.limitedXMLAPISessionCreation = limited;
        }
        assertTrue(status("check-recording-edit-status", rec, ts, asked.data.get("version")).contains("<edit-complete>true<"));
        assertEquals("true 00:01:00", field(rec, "recording-edited") + " " + field(rec, "recording-edited-duration"));
        // The server tells the CAS the job is done only after taking the edit.
        told("editRecordingJobComplete", rec);

        // put back to the original in the owner's session (the edit's revert)
        ok(admin.api("revert-recording-original&sco-id=" + rec));
        assertEquals("false ", field(rec, "recording-edited") + " " + field(rec, "recording-edited-duration"));
        // the edit's user (a proxy viewer of the account) is not taken for the MP4 encoder's proxy
        String job = admin.api("schedule-recording-job&source-sco-id=" + rec);
        assertTrue(job.contains("job-status=\"job-queued\""), job);
        // Cancelled so the queued job does not stay behind for other tests.
        ok(admin.api("cancel-recording-job&sco-id=" + find(job, " sco-id=\"(\\d+)\"")));
    }

    /** An edit whose download failed (the CAS unreachable) is taken when the CAS hands it back again. */
    @Test
    void anEditIsTakenAgainAfterItsDownloadFailed() throws Exception {
        String rec = RecordingJobManagerTest.recording(meeting(shortcut("meetings"), "Retried " + System.nanoTime()));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("webrtc/recording.mp4"));
            z.write("EDITED".getBytes());
        }
        String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(zip.toByteArray()));
        String ts = null, version = null;
        boolean limited = ConfigProperty.limitedXMLAPISessionCreation;
        ConfigProperty.limitedXMLAPISessionCreation = false;
        try {
            for (String url : new String[] {"http://127.0.0.1:1/" + rec + ".zip", cas.serve("/retried/" + rec + ".zip", zip.toByteArray())}) {
                ts = find(admin.api("edit-recording&sco-id=" + rec + "&editList=" + TestServer.enc("[{\"start\":0,\"end\":1000}]")),
                        "<edit-process-ts>(\\d+)<");
                CasServer.Event asked = told("editRecording", rec);
                version = asked.data.get("version");
                casEvent("cmsRecordingEditReady", "isSuccessful", "true", "recordingScoId", rec, "duration", "60000", "account-id", "7",
                        "requestTs", ts, "isCaptioningPresent", "false", "downloadUrl", url, "base64Sha256Digest", digest,
                        "recordingJobId", "edit-" + ts, "version", asked.data.get("newVersion"));
            }
        } finally {
            ConfigProperty.limitedXMLAPISessionCreation = limited;
        }
        // ts and version are those of the last round.
        assertTrue(status("check-recording-edit-status", rec, ts, version).contains("<edit-complete>true<"));
    }
}
