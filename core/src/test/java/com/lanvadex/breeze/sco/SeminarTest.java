package com.lanvadex.breeze.sco;

import static com.lanvadex.breeze.meeting.MeetingManagerTest.admin;
import static com.lanvadex.airspeed.main.TestServer.find;
import static com.lanvadex.breeze.meeting.MeetingManagerTest.launch;
import static com.lanvadex.breeze.meeting.MeetingManagerTest.meeting;
import static com.lanvadex.breeze.meeting.MeetingManagerTest.ok;
import static com.lanvadex.breeze.meeting.MeetingManagerTest.shortcut;
import static com.lanvadex.breeze.meeting.MeetingManagerTest.ui;
import static com.lanvadex.breeze.meeting.MeetingManagerTest.user;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.main.TestServer;
import com.lanvadex.breeze.meeting.MeetingManagerTest;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Seminars: rooms in a seminar licence of the seminars tree (the licence's concurrent users per
 * meeting are its quota), their sessions, the seminar pages' lists, moves between licences, and
 * the webinar licence a user gets as a member of the webinar hosts group.
 */
class SeminarTest {
    static String seminars;
    static String licence;
    static String licence2;

    @BeforeAll
    static void start() throws Exception {
        // Reuses the meeting tests' setup so that admin and the statically imported helpers are
        // ready.
        MeetingManagerTest.start();
        seminars = shortcut("seminars");
        String contents = admin.api("sco-contents&sco-id=" + seminars);
        // The pattern needs the name element right after the sco tag's closing bracket.
        licence = find(contents, "sco-id=\"(\\d+)\"[^>]*><name>Seminar Room</name>");
        licence2 = find(contents, "sco-id=\"(\\d+)\"[^>]*><name>Seminar Room 2</name>");
    }

    /** A time of its own for this run's sessions (the licences' sessions must not overlap). */
    static Instant slot() {
        // nanoTime % 10_000_000 / 60 is 0 to 166,666 hours from the base. For example, 3,600 gives
        // 60 hours, 2031-01-03T22:00Z. Sessions last one hour, so different offsets never overlap.
        return Instant.parse("2031-01-01T10:00:00Z").plus(System.nanoTime() % 10_000_000 / 60, ChronoUnit.HOURS);
    }

    /** A session of SEMINAR from BEGIN, an hour long, made as the seminar pages make it. */
    static String session(String seminar, String name, Instant begin) throws Exception {
        // The session's acl id is made under the seminar first; the session update then fills it
        // in.
        String id = find(admin.api("acl-create&parent-acl-id=" + seminar), " acl-id=\"(\\d+)\"");
        return admin.api("seminar-session-sco-update&sco-id=" + id + "&source-sco-id=" + seminar + "&name=" + name
                + "&date-begin=" + begin + "&date-end=" + begin.plus(1, ChronoUnit.HOURS));
    }

    @Test
    void aSeminarHasASessionInItsLicence() throws Exception {
        String licences = admin.api("sco-seminar-licenses-list&sco-id=" + seminars);
        // Both licences are listed, one with quota 100 and one with 50.
        assertTrue(licences.contains("<name>Seminar Room</name>") && licences.contains("<quota>100</quota>")
                && licences.contains("<quota>50</quota>"), licences);
        String name = "Seminar" + System.nanoTime();
        String seminar = meeting(licence, name);
        String info = admin.api("seminar-info&sco-id=" + seminar);
        assertTrue(info.contains("<is-seminar>true</is-seminar>") && info.contains("<license-id>" + licence + "</license-id>")
                && info.contains("<quota>100</quota>"), info);
        assertTrue(admin.api("seminar-info&sco-id=" + meeting(shortcut("meetings"), "Room" + System.nanoTime()))
                .contains("<is-seminar>false</is-seminar>"));

        // a session: its expected load is the licence's quota; another one at that time conflicts
        Instant begin = slot();
        String made = session(seminar, "Session1", begin);
        String session = find(made, " sco-id=\"(\\d+)\"");
        assertTrue(made.contains("type=\"seminarsession\"") && made.contains("<seminar-expected-load>100</seminar-expected-load>"), made);
        // It starts 30 minutes into the first session's hour, so it overlaps.
        assertTrue(session(seminar, "Session2", begin.plus(30, ChronoUnit.MINUTES)).contains("session-schedule-conflict"));

        // the seminar pages' lists
        String range = "&date-begin=" + begin.minus(1, ChronoUnit.DAYS) + "&date-end=" + begin.plus(1, ChronoUnit.DAYS);
        // This list takes cal-date- fields and times without the trailing Z, so
        // 2031-01-01T10:00:00Z becomes 2031-01-01T10:00:00.
        assertTrue(admin.api("sco-seminar-sessions-list&sco-id=" + seminar + range.replace("date-", "cal-date-").replace(":00Z", ":00"))
                .contains("sco-id=\"" + session + "\""));
        assertTrue(admin.api("get-next-seminar-event-session&sco-id=" + seminar).contains("<session-name>Session1</session-name>"));
        assertTrue(admin.api("get-all-seminar-sessions-events&sco-id=" + seminar + "&account-id=7" + range)
                .contains("sessionid=\"" + session + "\" semid=\"" + seminar + "\" accountid=\"7\" expected-load=\"100\""));
        // A range that holds none of this run's sessions still lists the seminar.
        assertTrue(admin.api("get-all-seminars&sco-id=" + seminar + "&date-begin=2029-12-31T00:00:00Z&date-end=2030-01-02T00:00:00Z")
                .contains("semid=\"" + seminar + "\""));
        ok(admin.api("validate-seminar-load&sco-id=" + session + "&seminar-expected-load=30" + range));
        // The administrator is denied the cluster load; only the console call below answers it.
        assertTrue(admin.api("get-cluster-seminar-load" + range).contains("subcode=\"denied\""));
        assertTrue(TestServer.console(TestServer.client(), "get-cluster-seminar-load" + range).contains("<clusterload><load>"));
        assertTrue(admin.api("seminar-license-graceperiod&sco-id=" + licence).contains("<grace-period>false</grace-period>"));
        Row counts = ((Rows) ui(admin, "sco-seminars-sessions-count", "sco-id", licence).getResponse("sessioncounts")).toList()
                .stream().filter(r -> r.toString().contains("scoid=" + seminar)).findFirst().orElseThrow();
        // Only Session1 counts, because Session2 was refused for its conflict.
        assertEquals("1", counts.getString("count"));
        assertSame(ActionResponse.OK, ui(admin, "large-seminar-session-info").getStatus());
        String[] host = user("Sam");
        // Manage on the licence is what lets the host list its seminars.
        ok(admin.api("permissions-update&acl-id=" + licence + "&principal-id=" + host[0] + "&permission-id=manage"));
        assertTrue(Licensed.login(host[1]).api("sco-session-seminar-list&sco-id=" + licence).contains("<name>" + name + "</name>"));
    }

    @Test
    void seminarsMoveBetweenLicencesUnlessTheirRoomRuns() throws Exception {
        String seminar = meeting(licence, "Moved" + System.nanoTime());
        String session = find(session(seminar, "Moving", slot()), " sco-id=\"(\\d+)\"");
        // moved with its sessions (none conflicts in the other licence); moved back as a plain
        // move of its licence's rooms, which drops its coming sessions
        assertTrue(ui(admin, "sco-check-conflicting-sessions", "sco-id", seminar, "folder-id", licence2)
                .getResponse("conflicting-sessions") != null);
        ok(admin.api("sco-move-seminars&sco-id=" + seminar + "&folder-id=" + licence2));
        assertTrue(admin.api("seminar-info&sco-id=" + seminar).contains("<license-id>" + licence2 + "</license-id>"));
        ok(admin.api("sco-info&sco-id=" + session));
        // The plain move of licence2's rooms names the seminar it moved back.
        assertTrue(admin.api("sco-seminar-move&source-license-id=" + licence2 + "&destination-license-id=" + licence)
                .contains("<sco-id>" + seminar + "</sco-id>"));
        assertTrue(admin.api("sco-info&sco-id=" + session).contains("no-data"));
        // A move into the same licence is refused on the destination field.
        assertTrue(admin.api("sco-seminar-move&source-license-id=" + licence + "&destination-license-id=" + licence).contains("field=\"destination-license-id\""));
        // The seminars tree itself is not accepted as a source licence.
        assertTrue(admin.api("sco-seminar-move&source-license-id=" + seminars + "&destination-license-id=" + licence).contains("invalid"));

        // a meeting of the meetings tree moves into a licence and back (its coming events go)
        String room = meeting(shortcut("meetings"), "Room" + System.nanoTime());
        assertSame(ActionResponse.OK, ui(admin, "sco-meeting-user-seminar-move", "sco-id", room, "folder-id", licence2).getStatus());
        assertTrue(admin.api("seminar-info&sco-id=" + room).contains("<license-id>" + licence2 + "</license-id>"));
        assertSame(ActionResponse.OK, ui(admin, "sco-delete-events-meeting-move", "sco-id", room, "folder-id", shortcut("meetings")).getStatus());
        assertTrue(admin.api("seminar-info&sco-id=" + room).contains("<is-seminar>false</is-seminar>"));
        // The seminars tree is not a licence, so a move into it is refused with dest-user-folder.
        assertEquals("dest-user-folder", ui(admin, "sco-meeting-user-seminar-move", "sco-id", room, "folder-id", seminars).getStatus().getSubcode());

        // a session that runs now: its seminar's room is started, so it neither moves nor goes
        Instant now = Instant.now().truncatedTo(ChronoUnit.MINUTES);
        // Beginning a minute ago makes the session run now; truncating to minutes keeps the times
        // whole.
        String live = find(admin.api("sco-update&type=seminarsession&folder-id=" + seminar + "&source-sco-id=" + seminar
                + "&name=Live&date-begin=" + now.minus(1, ChronoUnit.MINUTES) + "&date-end=" + now.plus(1, ChronoUnit.HOURS)), " sco-id=\"(\\d+)\"");
        // Launching the seminar starts its room, which is what marks the session as running.
        assertSame(ActionResponse.OK, launch(admin, seminar).getStatus());
        assertEquals("seminar-session-is-running", ui(admin, "check-active-sessions", "list-sco-id", live).getStatus().getSubcode());
        // A session in a future slot is not running, so the check passes.
        assertSame(ActionResponse.OK, ui(admin, "check-active-sessions", "list-sco-id", find(session(seminar, "Later", slot()), " sco-id=\"(\\d+)\""))
                .getStatus());
        // A started room blocks the move between licences.
        assertTrue(admin.api("sco-move-seminars&sco-id=" + seminar + "&folder-id=" + licence2).contains("room-active"));
    }

    @Test
    void aWebinarHostHasALicenceOfTheirOwn() throws Exception {
        String[] host = user("Wen");
        // This group's licence carries the quota of 25 checked below.
        String group = find(admin.api("principal-list&filter-type=named-webinar-admins-25"), "principal-id=\"(\\d+)\"");
        ok(admin.api("group-membership-update&group-id=" + group + "&principal-id=" + host[0] + "&is-member=true"));
        String seminarHosts = find(admin.api("principal-list&filter-type=seminar-admins"), "principal-id=\"(\\d+)\"");
        ok(admin.api("group-membership-update&group-id=" + seminarHosts + "&principal-id=" + host[0] + "&is-member=true"));
        Licensed.Session s = Licensed.login(host[1]);
        String mine = find(s.api("sco-my-webinar-license-info"), "<sco-id>(\\d+)</sco-id>");
        assertTrue(admin.api("sco-user-webinar-license-info&principal-id=" + host[0] + "&account-id=7")
                .contains("sco-id=\"" + mine + "\" quota=\"25\""));
        assertTrue(admin.api("webinar-user-list&sco-id=" + seminars).contains("principal-id=\"" + host[0] + "\""));
        String template = find(admin.api("meeting-templates"), "sco-id=\"(\\d+)\"");
        String webinar = find(s.api("sco-update&type=meeting&folder-id=" + mine + "&name=Webinar" + System.nanoTime()
                + "&source-sco-id=" + template), "<sco [^>]* sco-id=\"(\\d+)\"");
        assertTrue(s.api("webinar-user-list&sco-id=" + mine).contains("sco-id=\"" + webinar + "\""));
        assertTrue(admin.api("seminar-info&sco-id=" + webinar).contains("<quota-id>named-webinar-quota</quota-id>"));
        // another user has none, and may not read the users' licences
        String[] other = user("Nan");
        Licensed.Session o = Licensed.login(other[1]);
        // A user outside the group gets only an ok status and no licence.
        assertTrue(o.api("sco-my-webinar-license-info").contains("<status code=\"ok\"/></results>"));
        assertTrue(o.api("sco-user-webinar-license-info&principal-id=" + host[0] + "&account-id=7").contains("subcode=\"denied\""));
        // A user with no webinar licence is answered with no-data.
        assertTrue(admin.api("sco-user-webinar-license-info&principal-id=" + other[0] + "&account-id=7").contains("no-data"));
    }
}
