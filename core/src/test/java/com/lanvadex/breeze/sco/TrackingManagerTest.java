package com.lanvadex.breeze.sco;

import static com.lanvadex.airspeed.main.TestServer.enc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.main.TestServer;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Learner tracking and training: a course of uploaded content launched by an enrolled learner
 * (the transcript, its AICC session, the concurrent training licence, completion and review), a
 * curriculum with its item, path, external event and resource folder, and the rules they rest on.
 */
public class TrackingManagerTest {
    static Licensed.Session admin;
    static String content;

    @BeforeAll
    static void start() throws Exception {
        admin = Licensed.login(Licensed.ADMIN);
        // The name carries System.nanoTime() so each run makes a new sco instead of reusing a name
        // left by an earlier run in the same folder.
        content = id(admin.api("sco-update&type=content&folder-id=" + shortcut(admin, "content") + "&name=Doc" + System.nanoTime()));
        // Every course below is made from this content through source-sco-id, so the upload has to
        // succeed before any test runs.
        assertTrue(upload(admin, content).contains("<status code=\"ok\"/>"));
    }

    /** A new user of the account (with its principal id), in the learners group when LEARNER. */
    static String[] user(boolean learner) throws Exception {
        // Each call makes a fresh login. The user joins no group unless LEARNER is set.
        String login = "learner" + System.nanoTime() + "@example.com";
        String id = attr(admin.api("principal-update&type=user&has-children=0&first-name=Lea&last-name=Rner&password=Secret-123&login=" + login), "principal-id");
        if (learner)
            admin.api("group-membership-update&group-id=" + group("learners") + "&principal-id=" + id + "&is-member=true");
        // Index 0 is the login, for Licensed.login. Index 1 is the principal id, for permissions
        // and transcript queries.
        return new String[] {login, id};
    }

    @Test
    void aCourseIsTakenThroughItsAiccSessionAndEndsOnTheTranscript() throws Exception {
        String course = id(admin.api("sco-update&type=content&icon=course&folder-id=" + shortcut(admin, "courses") + "&source-sco-id=" + content + "&name=Course" + System.nanoTime()));
        String[] ann = user(true), bob = user(true);
        // One call grants view on the course to both users, because the acl-id, principal-id and
        // permission-id triple is repeated once per user.
        admin.api("permissions-update&acl-id=" + course + "&principal-id=" + ann[1] + "&permission-id=view&acl-id=" + course + "&principal-id=" + bob[1] + "&permission-id=view");
        Licensed.Session learner = Licensed.login(ann[0]);
        assertTrue(launch(learner, course).contains("Status: ok"));
        // The ticket in this row is the AICC session id used by the verify calls below.
        Row tr = transcript(ann[1], course);
        // a course of a document without questions is completed once launched
        assertEquals("user-completed", tr.getString("status"));

        // the content's AICC calls, with the session id the launch issued
        String aicc = TestServer.get(learner.http, "/servlet/verify?sco-id=" + course + "&session_id=" + tr.getString("ticket") + "&command=GetParam");
        // Through the learner's own client, the ticket gives error=0 and a CORE block naming the
        // student.
        assertTrue(aicc.startsWith("error=0") && aicc.contains("[CORE]") && aicc.contains("STUDENT_ID="), aicc);
        // The same ticket sent from another client, not the learner's session, is refused with
        // error=3.
        aicc = TestServer.get(TestServer.client(), "/servlet/verify?sco-id=" + course + "&session_id=" + tr.getString("ticket") + "&command=GetParam");
        assertTrue(aicc.startsWith("error=3"), aicc);

        // the training licence the launch reserved: confirmed and released by the learner's session only
        String licence = licence(tr.getString("transcript-id"));
        String confirm = "concurrent-learner-license-confirm&transcript-id=" + tr.getString("transcript-id") + "&reserved-license-id=" + licence;
        // Another learner with view on the same course cannot confirm this licence. The refusal is
        // illegal-value, not a denial of access.
        assertTrue(Licensed.login(bob[0]).api(confirm).contains("subcode=\"illegal-value\""));
        assertTrue(learner.api(confirm).contains("<status code=\"ok\"/>"));
        // Release comes after confirm and is keyed by the transcript alone.
        assertTrue(learner.api("concurrent-learner-license-release&transcript-id=" + tr.getString("transcript-id")).contains("<status code=\"ok\"/>"));

        String takers = admin.api("report-quiz-takers&sco-id=" + course);
        assertTrue(takers.contains("principal-id=\"" + ann[1] + "\" status=\"user-completed\""), takers);
        // the learner's results, by principal alone
        String results = admin.api("report-quiz-results&principal-id=" + ann[1]);
        assertTrue(results.contains("principal-id=\"" + ann[1] + "\" sco-id=\"" + course + "\" status=\"user-completed\""), results);
        // taken again, a completed course is reviewed
        launch(learner, course);
        // transcript() returns the newest row, so this is the second launch's transcript.
        assertEquals("review", transcript(ann[1], course).getString("status"));
    }

    @Test
    void aCurriculumHasItsItemPathExternalEventAndResources() throws Exception {
        String curriculum = id(admin.api("sco-update&type=curriculum&folder-id=" + shortcut(admin, "courses") + "&name=Cur" + System.nanoTime()));
        String course = id(admin.api("sco-update&type=content&icon=course&folder-id=" + shortcut(admin, "courses") + "&source-sco-id=" + content + "&name=Item" + System.nanoTime()));
        // The item is a link sco inside the curriculum that points at the course.
        // curriculum-contents lists the link's id, not the course's.
        String item = id(admin.api("sco-update&type=link&icon=course&folder-id=" + curriculum + "&source-sco-id=" + course + "&name=Link" + System.nanoTime()));
        assertTrue(admin.api("curriculum-contents&sco-id=" + curriculum).contains("sco-id=\"" + item + "\""));
        // The path runs from the curriculum itself to the item. With no type given it comes back
        // completion-required.
        String path = admin.api("learning-path-update&curriculum-id=" + curriculum + "&current-sco-id=" + curriculum + "&target-sco-id=" + item);
        assertTrue(path.contains("path-type=\"completion-required\""), path);

        String folder = admin.api("resource-folder-info&curriculum-id=" + curriculum);
        // The resource folder is named Resources and its source-sco-id is the curriculum.
        assertTrue(folder.contains("Resources</name>") && folder.contains("source-sco-id=\"" + curriculum + "\""), folder);

        // the author's tool calls these on the console
        assertEquals(attr(folder, "sco-id"), attr(TestServer.console(TestServer.client(), "resource-folder-update&curriculum-id=" + curriculum), "sco-id"));
        // "x" is not a path type the test expects to be honoured. The event is still made, along
        // with a learning path.
        String ext = TestServer.console(TestServer.client(), "external-event-update&folder-id=" + curriculum + "&name=Ext" + System.nanoTime() + "&path-type=x");
        assertTrue(ext.contains("type=\"external-event\"") && ext.contains("<learning-path"), ext);
        // The curriculum is a legal parent for its items. A content course is refused as
        // illegal-parent.
        assertTrue(TestServer.console(TestServer.client(), "check-curriculum-item-parent&curriculum-id=" + curriculum + "&folder-id=" + curriculum).contains("<status code=\"ok\"/>"));
        assertTrue(TestServer.console(TestServer.client(), "check-curriculum-item-parent&curriculum-id=" + curriculum + "&folder-id=" + course).contains("subcode=\"illegal-parent\""));
        assertTrue(admin.api("curriculum-contents&sco-id=" + curriculum).contains("type=\"external-event\""));
    }

    @Test
    void aCourseNeedsALearnerAndTheLicenceItsOwnSession() throws Exception {
        String course = id(admin.api("sco-update&type=content&icon=course&folder-id=" + shortcut(admin, "courses") + "&source-sco-id=" + content + "&name=Course" + System.nanoTime()));
        // This user has view permission on the course but is not in the learners group.
        String[] plain = user(false);
        admin.api("permissions-update&acl-id=" + course + "&principal-id=" + plain[1] + "&permission-id=view");
        Licensed.Session s = Licensed.login(plain[0]);
        // View permission alone does not let the course launch for someone who is not a learner.
        assertTrue(launch(s, course).contains("Status: no-access"));
        // Ids of 1 match no transcript of this user, so the answer is no-data rather than a
        // denial.
        assertTrue(s.api("concurrent-learner-license-confirm&transcript-id=1&reserved-license-id=1").contains("<status code=\"no-data\"/>"));
        assertTrue(s.api("curriculum-contents&sco-id=" + content).contains("subcode=\"denied\""));
        // Without current-sco-id and target-sco-id, the request fails as missing.
        assertTrue(admin.api("learning-path-update&curriculum-id=" + course).contains("subcode=\"missing\""));
    }

    static String launch(Licensed.Session s, String sco) throws Exception {
        // url-path is element text, not a numeric attribute, so it needs its own regex. The
        // sco-info call is made by the admin.
        String url = attr(admin.api("sco-info&sco-id=" + sco), "url-path", "<url-path>([^<]+)</url-path>");
        return TestServer.get(s.http, url);
    }

    static String upload(Licensed.Session s, String sco) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the archive's central directory. It must be closed
        // before toByteArray, or the bytes are not a complete zip.
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("index.htm"));
            z.write("<html><body>lesson</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        // A boundary unique to this call keeps it from occurring inside the zip bytes.
        String b = "----b" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"lesson.zip\"\r\n"
                + "Content-Type: application/zip\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(zip.toByteArray());
        // The CRLF before the closing delimiter belongs to the delimiter, not to the file part.
        body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        // The body holds only the file part, so the session's CSRF token travels in the query
        // string.
        HttpRequest req = HttpRequest.newBuilder(URI.create("http://localhost:" + com.lanvadex.airspeed.main.ConfigProperty.httpPort
                + "/api/xml?action=sco-upload&sco-id=" + sco + "&OWASP_CSRFTOKEN=" + s.token))
                .header("Content-Type", "multipart/form-data; boundary=" + b)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build();
        return s.http.send(req, HttpResponse.BodyHandlers.ofString()).body();
    }

    /** The user's last transcript of the sco: what the launch page hands to the content. */
    static Row transcript(String principal, String sco) throws Exception {
        // TOP 1 with transcript_id DESC picks the latest launch when the user has several
        // transcripts of the sco.
        return query("SELECT TOP 1 transcript_id, ticket, status FROM pps_transcripts WHERE principal_id = ? AND sco_id = ? ORDER BY transcript_id DESC", principal, sco);
    }

    static String licence(String transcript) throws Exception {
        return query("SELECT id FROM pps_training_license_activity WHERE transcript_id = ?", transcript).getString("id");
    }

    public static Row query(String sql, String... params) throws Exception {
        Context ctx = new Context("tracking-test");
        try {
            Statement ps = ctx.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                // All-digit parameters bind as long and everything else binds as a string. A text
                // value made only of digits is therefore bound as a number too.
                if (params[i].matches("\\d+"))
                    ps.setLong(i + 1, Long.parseLong(params[i]));
                else
                    ps.setString(i + 1, params[i]);
            }
            return ps.getRow();
        } finally {
            // The context is closed even when the query or binding throws.
            ctx.close();
        }
    }

    static String shortcut(Licensed.Session s, String type) throws Exception {
        // The regex needs the sco-id attribute to come directly before the type attribute.
        return attr(s.api("sco-shortcuts"), "sco-id", "sco-id=\"(\\d+)\" type=\"" + type + "\"");
    }

    static String group(String type) throws Exception {
        // Takes the first principal-id in the list filtered by that type.
        return attr(admin.api("principal-list&filter-type=" + enc(type)), "principal-id");
    }

    static String id(String xml) {
        return attr(xml, "sco-id");
    }

    static String attr(String xml, String name) {
        // Only a run of digits is captured, so this suits id attributes and nothing else.
        return attr(xml, name, name + "=\"(\\d+)\"");
    }

    static String attr(String xml, String name, String regex) {
        Matcher m = Pattern.compile(regex).matcher(xml);
        // A missing match fails the test, and the failure message shows the whole response.
        assertTrue(m.find(), name + " in " + xml);
        return m.group(1);
    }
}
