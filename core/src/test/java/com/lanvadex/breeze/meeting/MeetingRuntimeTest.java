package com.lanvadex.breeze.meeting;

import static com.lanvadex.breeze.meeting.MeetingManagerTest.action;
import static com.lanvadex.breeze.meeting.MeetingManagerTest.admin;
import static com.lanvadex.airspeed.main.TestServer.find;
import static com.lanvadex.breeze.meeting.MeetingManagerTest.launch;
import static com.lanvadex.breeze.meeting.MeetingManagerTest.ok;
import static com.lanvadex.breeze.meeting.MeetingManagerTest.shortcut;
import static com.lanvadex.breeze.meeting.MeetingManagerTest.user;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.connect.webrtc.CASActionHandler;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.main.TestServer;
import com.lanvadex.airspeed.rtmp.RTMPHandler;

import java.io.File;
import java.net.http.HttpClient;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Users in a running room, as the room on the media-server stand-in reports them through
 * RTMPHandler: each enters with the ticket of the launch (validate-user, register-client), their
 * transcripts are in the meeting's reports, a participant promoted in the room is a promoted host,
 * they leave; the room's recording is started, paused, ended and built.
 */
class MeetingRuntimeTest {
    @BeforeAll
    static void start() throws Exception {
        // This sets admin and fcs, which all the imported helpers rely on.
        MeetingManagerTest.start();
    }

    /** The launch of USER (map-info) in SCO, which may be an event of the room: the user's ticket. */
    static String enter(String login, String sco) throws Exception {
        ActionResponse launched = launch(Licensed.login(login), sco);
        assertEquals(ActionResponse.OK, launched.getStatus());
        // The ticket is read from the launch's shell row.
        return ((Row) launched.getResponse("shell")).getString("ticket");
    }

    /**
     * The code is checked first, so a refused call fails showing the whole reply instead of a null
     * map.
     */
    static Map<?, ?> answer(Map<?, ?> reply, String key) {
        assertEquals("ok", reply.get("code"), String.valueOf(reply));
        return (Map<?, ?>) reply.get(key);
    }

    static void done(Map<?, ?> reply) {
        assertEquals("ok", reply.get("code"), String.valueOf(reply));
    }

    @Test
    void twoUsersEnterARunningRoomAreReportedAndLeaveWhileItIsRecorded() throws Exception {
        String name = "Runtime " + System.nanoTime();
        String sco = MeetingManagerTest.meeting(shortcut("meetings"), name);
        String[] host = user("Ann");
        String[] guest = user("Bob");
        ok(admin.api("permissions-update&acl-id=" + sco + "&principal-id=" + host[0] + "&permission-id=host&acl-id=" + sco
                + "&principal-id=" + guest[0] + "&permission-id=view"));
        String hostTicket = enter(host[1], sco);
        String guestTicket = enter(guest[1], sco);
        String room = "meetingas3app/7/" + sco;
        MeetingManagerTest.open(room);
        action(room, "meeting-register", "sco-id", sco);
        boolean inherit = ConfigProperty.inheritPermFromMeeting;
        // The old value is restored in the finally, because the property is static and shared.
        ConfigProperty.inheritPermFromMeeting = true;
        try {
            // each enters: the room validates the ticket and registers the user in it
            Map<?, ?> validated = action(room, "validate-user", "ticket", hostTicket, "sco-id", sco);
            assertEquals(host[1], answer(validated, "principal").get("login"));
            Map<?, ?> valid = answer(validated, "validate-user-info");
            // Both values are compared as one string, so a failure shows the two of them together.
            assertEquals("49514026022 false", valid.get("permissions") + " " + valid.get("is_promoted_host"));
            assertEquals("host", answer(action(room, "register-client", "ticket", hostTicket, "sco-id", sco, "status", "0"), "transcript-info").get("permission"));
            answer(action(room, "validate-user", "ticket", guestTicket, "sco-id", sco), "validate-user-info");
            assertEquals("view", answer(action(room, "register-client", "ticket", guestTicket, "sco-id", sco, "status", "0"),
                    "transcript-info").get("permission"));
            String attendance = admin.api("report-meeting-attendance&sco-id=" + sco);
            assertTrue(attendance.contains(host[1]) && attendance.contains(guest[1]), attendance);
            String asset = find(admin.api("report-meeting-sessions&sco-id=" + sco), "asset-id=\"(\\d+)\"");
            String users = admin.api("report-meeting-session-users&sco-id=" + sco + "&asset-id=" + asset);
            assertTrue(users.contains("principal-id=\"" + host[0]) && users.contains("principal-id=\"" + guest[0]), users);

            // the account bills a meeting to its first host in the room: a user entering by the
            // room's address is charged to the host's cost center
            String center = find(admin.api("acl-multi-field-update&field-id=cost-center&value=CC" + System.nanoTime()), "df-id=\"(\\d+)\"");
            ok(admin.api("acl-field-update&acl-id=" + host[0] + "&field-id=cost-center&value=" + center));
            ok(admin.api("acl-field-update&acl-id=7&field-id=chargebacks&value=to-meeting-host"));
            String[] late = user("Cy");
            ok(admin.api("permissions-update&acl-id=" + sco + "&principal-id=" + late[0] + "&permission-id=view"));
            Context db = new Context("meeting-runtime-test");
            try {
                String url = find(admin.api("sco-info&sco-id=" + sco), "<url-path>([^<]+)</url-path>");
                HttpClient lateHttp = Licensed.login(late[1]).http;
                // The room's address is opened twice, and each time the page must report ok.
                assertTrue(TestServer.get(lateHttp, url + "?disclaimer-consent=true").contains("Status: ok"));
                assertTrue(TestServer.get(lateHttp, url + "?disclaimer-consent=true").contains("Status: ok"));
                Statement charged = db.prepareStatement("SELECT data_field_id, audit_id FROM pps_transcripts WHERE principal_id = ? AND sco_id = ?");
                charged.setLong(1, Long.parseLong(late[0]));
                charged.setLong(2, Long.parseLong(sco));
                Row row = charged.getRow();
                assertEquals(center + " 3", row.getString("data-field-id") + " " + row.getString("audit-id"));
            } finally {
                db.close();
                // The chargebacks field is deleted even on failure, so later tests are not billed
                // to a meeting host.
                TestServer.console(TestServer.client(), "acl-field-delete&acl-id=7&field-id=chargebacks");
            }

            // the participant is made a host in the room: a promoted host, whom a peer's check refuses
            answer(action(room, "register-client", "ticket", guestTicket, "sco-id", sco, "status", "6", "permission-id", "host"), "transcript-info");
            // The same guest ticket is now reported as a promoted host.
            assertEquals("true", String.valueOf(answer(action(room, "validate-user", "ticket", guestTicket, "sco-id", sco), "validate-user-info")
                    .get("is_promoted_host")));
            assertEquals("no-access", MeetingManagerTest.peer("promoted-host-check", "sco-id", sco, "principal-id", guest[0]).getStatus().getCode());

            // the host records: the media server writes the session into the recording's input folder
            Map<?, ?> rec = answer(action(room, "meeting-register-recording", "ticket", hostTicket, "sco-id", sco), "recording");
            File input = new File(ConfigProperty.contentPath, String.valueOf(rec.get("path")));
            for (String file : new String[] { "indexstream.flv", "mainstream.flv" })
                Files.write(new File(input, file).toPath(), new byte[] { 'F', 'L', 'V', 1, 5 });
            // The Number in this event is the 9 that sco-info reports as connect-version below.
            Files.writeString(new File(input, "indexstream.xml").toPath(),
                    "<root><Message><Method>playEvent</Method><String>__start__</String><Number>9</Number></Message></root>");
            String recording = String.valueOf(rec.get("sco-id"));
            // Pause is sent with the recording's id and resume with the meeting's id, and both are
            // accepted.
            done(action(room, "meeting-update-recording-status-pause-resume", "ticket", hostTicket, "sco-id", recording, "status", "pause"));
            done(action(room, "meeting-update-recording-status-pause-resume", "ticket", hostTicket, "sco-id", sco, "status", "resume"));
            done(action(room, "meeting-register-recording", "ticket", hostTicket, "sco-id", recording, "status", "D"));
            String listed = admin.api("list-recordings&folder-id=" + sco);
            assertTrue(listed.contains("sco-id=\"" + recording + "\"") && listed.contains("icon=\"archive\"") && listed.contains("<date-end>"), listed);
            assertTrue(admin.api("sco-info&sco-id=" + recording).contains("<connect-version>9</connect-version>"));

            // they leave: the participant, then the room closes and its session ends
            answer(action(room, "register-client", "ticket", guestTicket, "sco-id", sco, "status", "1"), "transcript-info");
            TestServer.mediaServer().disconnect(room);
            // The attendance check below runs only once the room is no longer active here.
            MeetingManagerTest.waitFor(() -> !RTMPHandler.isActiveOnHost(room));
        } finally {
            ConfigProperty.inheritPermFromMeeting = inherit;
        }
        // both are out of the room: the host's transcript closed with the session
        MeetingManagerTest.waitFor(() -> {
            try {
                // Splitting on "<date-end>" gives 3 parts when two rows carry an end date, meaning
                // both transcripts are closed.
                return admin.api("report-meeting-attendance&sco-id=" + sco).split("<date-end>").length == 3;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** A registrant of an event enters the event's room through the event: attended. */
    @Test
    void anEventsRegistrantWhoEntersItsRoomAttended() throws Exception {
        String sco = MeetingManagerTest.meeting(shortcut("meetings"), "Event room " + System.nanoTime());
        String event = find(admin.api("sco-update&type=event&folder-id=" + shortcut("events") + "&name=Talk" + System.nanoTime()
                + "&source-sco-id=" + sco + "&date-begin=2030-01-01T10:00:00.000Z&date-end=2030-01-01T11:00:00.000Z"), "<sco [^>]* sco-id=\"(\\d+)\"");
        // as the organiser's pages make it (EventManagerTest)
        ok(admin.api("sco-principal-update&type=event-group&has-children=1&sco-id=" + event + "&name=Talk" + event));
        ok(admin.api("event-details-update&event-id=" + event + "&event-category=live&registration-type=advance"));
        ok(admin.api("permissions-update&acl-id=" + event + "&principal-id=logged-in-access&permission-id=view"));
        ok(admin.api("sco-upload&sco-id=" + event + "&optional=true"));
        // The event is published only after its upload.
        ok(admin.api("event-publish&sco-id=" + event));
        String login = "reg" + System.nanoTime() + "@example.com";
        HttpClient registrant = TestServer.client();
        TestServer.api(registrant, "common-info");
        ok(TestServer.api(registrant, "event-register&sco-id=" + event + "&login=" + login + "&first-name=Reg&last-name=One"));
        String ticket = enter(login, event);
        String room = "meetingas3app/7/" + sco;
        MeetingManagerTest.open(room);
        try {
            action(room, "meeting-register", "sco-id", sco);
            answer(action(room, "validate-user", "ticket", ticket, "sco-id", sco), "validate-user-info");
            // After validate-user alone the registrant is still absent. The register-client call
            // is what marks them attended.
            assertTrue(admin.api("report-event-attendance&sco-id=" + event).contains("<status>absent</status>"));
            answer(action(room, "register-client", "ticket", ticket, "sco-id", sco, "status", "0"), "transcript-info");
            String report = admin.api("report-event-attendance&sco-id=" + event);
            assertTrue(report.contains(login) && report.contains("<status>attended</status>"), report);
            assertTrue(admin.api("events-attendance&login=" + login).contains("sco-id=\"" + event + "\""));
        } finally {
            TestServer.mediaServer().disconnect(room);
        }
    }

    /**
     * What the room's calls refuse: a ticket of another room, a missing status, a recording by a
     * participant, no recording to end, an unknown pause status; and a recording the WebRTC
     * server aborts (CASActionHandler.terminateRecording) is removed.
     */
    @Test
    void theRoomsCallsCheckTicketsRightsAndInput() throws Exception {
        String sco = MeetingManagerTest.meeting(shortcut("meetings"), "Checked " + System.nanoTime());
        String other = MeetingManagerTest.meeting(shortcut("meetings"), "Other " + System.nanoTime());
        String[] guest = user("Dee");
        ok(admin.api("permissions-update&acl-id=" + sco + "&principal-id=" + guest[0] + "&permission-id=view"));
        String ticket = enter(guest[1], sco);
        String manager = enter(Licensed.ADMIN, sco);
        String room = "meetingas3app/7/" + sco;
        MeetingManagerTest.open(room);
        try {
            action(room, "meeting-register", "sco-id", sco);
            // A ticket made for sco is checked against the other meeting, and no data is found.
            assertEquals("no-data", action(room, "validate-user", "ticket", ticket, "sco-id", other).get("code"));
            // Without a status the client is refused as invalid.
            assertEquals("invalid", action(room, "register-client", "ticket", ticket, "sco-id", sco).get("code"));
            assertEquals("no-access", action(room, "meeting-register-recording", "ticket", ticket, "sco-id", sco).get("code"));
            // Ending with status D when no recording has been started finds no data.
            assertEquals("no-data", action(room, "meeting-register-recording", "ticket", manager, "sco-id", sco, "status", "D").get("code"));
            String rec = String.valueOf(answer(action(room, "meeting-register-recording", "ticket", manager, "sco-id", sco), "recording").get("sco-id"));
            assertEquals("invalid", action(room, "meeting-update-recording-status-pause-resume", "ticket", manager, "sco-id", rec,
                    "status", "stop").get("code"));
            // The recording just registered is aborted by its id.
            CASActionHandler.terminateRecording("cmsRecordingStarted", "none", (Id) () -> Long.parseLong(rec));
            assertTrue(admin.api("sco-info&sco-id=" + rec).contains("no-data"));
        } finally {
            TestServer.mediaServer().disconnect(room);
        }
    }
}
