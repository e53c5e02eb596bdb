package com.lanvadex.breeze.sco;

import static com.lanvadex.breeze.sco.TrackingManagerTest.attr;
import static com.lanvadex.breeze.sco.TrackingManagerTest.id;
import static com.lanvadex.breeze.sco.TrackingManagerTest.query;
import static com.lanvadex.breeze.sco.TrackingManagerTest.shortcut;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.main.TestServer;
import com.lanvadex.fcs.server.MediaServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.http.HttpClient;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The reports of meetings, quizzes, polls, events and the dashboards, on data the jobs make: a
 * meeting session launched by its participants, whose room sends the quiz and poll results as the
 * meeting does (over the media server's room connection); an event with its registrations.
 */
public class ReportsTest {
    static Licensed.Session admin;
    static String[] ann, bob;

    @BeforeAll
    static void start() throws Exception {
        admin = Licensed.login(Licensed.ADMIN);
        TrackingManagerTest.admin = admin;
        ann = TrackingManagerTest.user(false);
        bob = TrackingManagerTest.user(false);
    }

    /** A meeting that the administrator, ann and bob have entered: their meeting tickets. */
    static String[] meeting(String mtg) throws Exception {
        admin.api("permissions-update&acl-id=" + mtg + "&principal-id=" + ann[1] + "&permission-id=view&acl-id=" + mtg + "&principal-id=" + bob[1] + "&permission-id=view");
        String url = attr(admin.api("sco-info&sco-id=" + mtg), "url-path", "<url-path>([^<]+)</url-path>") + "?disclaimer-consent=true";
        String[] tickets = new String[3];
        String[] ids = {"100000", ann[1], bob[1]};
        Licensed.Session[] who = {admin, Licensed.login(ann[0]), Licensed.login(bob[0])};
        for (int i = 0; i < 3; i++) {
            assertTrue(TestServer.get(who[i].http, url).contains("Status: ok"));
            tickets[i] = TrackingManagerTest.transcript(ids[i], mtg).getString("ticket");
        }
        return tickets;
    }

    static Map<?, ?> room(String room, String action, Object... params) throws Exception {
        Map<String, Object> call = new HashMap<>();
        call.put("action", action);
        for (int i = 0; i < params.length; i += 2)
            call.put((String) params[i], params[i + 1]);
        return (Map<?, ?>) TestServer.mediaServer().call(room, "action", 20_000, call);
    }

    @Test
    void aMeetingSessionsQuizAndPollAreInTheMeetingReports() throws Exception {
        String mtg = id(admin.api("sco-update&type=meeting&folder-id=" + shortcut(admin, "meetings") + "&name=Mtg" + System.nanoTime()));
        String[] t = meeting(mtg);
        String asset = query("SELECT asset_id FROM pps_transcripts WHERE ticket = ?", t[1]).getString("asset-id");

        MediaServer fcs = TestServer.mediaServer();
        String room = "meetingas3app/7/" + mtg;
        fcs.call("registry/BreezeAPI", "onRequest", 10_000, "meeting", "rtmp://localhost/" + room);
        String both = "{" + t[1] + "," + t[2] + "}";
        // one question: the rows of a quiz are stored in parallel on the room's one context; it
        // starts on a whole second, whose time has no fraction to drop
        Map<?, ?> quiz = room(room, "update-quiz-results", "ticket", t[0], "caller-ticket", t[0], "sco-id", mtg, "name", "Quiz1",
                "startTime", String.valueOf(System.currentTimeMillis() / 1000 * 1000), "native-quiz-is-timed", "false", "duration", "0",
                "no-upgrade-principalID", "1", "quiz-participants-ticket", Arrays.asList(both), "quiz-participants-resp-time", Arrays.asList("{1000,2000}"),
                "display-seq", Arrays.asList("1"), "description", Arrays.asList("Capital of France?"), "interaction-type", Arrays.asList("multiple-choice"),
                "options", Arrays.asList("{1,2}"), "options-description", Arrays.asList("{Paris,Rome}"), "option-seq", Arrays.asList("{1,2}"),
                "native-quiz-correct-answer", Arrays.asList("{1,0}"), "question-participants-resp", Arrays.asList("{1,2}"),
                "question-participants-ticket", Arrays.asList(both), "question-participants-score", Arrays.asList("{1,0}"),
                "time-spent-on-question", Arrays.asList("{500,900}"));
        assertEquals("ok", quiz.get("code"), String.valueOf(quiz));
        Map<?, ?> poll = room(room, "update-poll-results", "ticket", t[0], "caller-ticket", t[0], "sco-id", mtg, "is-event", "false",
                "question-description", "Best colour?", "interaction-type", "choice", "response", Arrays.asList("1", "2"),
                "answer-description", Arrays.asList("Red", "Blue"), "display-seq", Arrays.asList("1", "2"),
                "user-answer-response", Arrays.asList("1", "2"), "user-answer-ticket", Arrays.asList(t[1], t[2]), "no-upgrade-principalID", "1");
        assertEquals("ok", poll.get("code"), String.valueOf(poll));

        String list = admin.api("report-meeting-quiz-list&sco-id=" + mtg);
        assertTrue(list.contains("<description>Quiz1</description>") && list.contains("participants=\"2\""), list);
        String quizId = attr(list, "quiz-id");
        String q = "&sco-id=" + mtg + "&quiz-id=" + quizId;
        String attendees = admin.api("report-native-quiz-attendee" + q);
        // each attendee's row: ann answered right, bob wrong
        assertTrue(attendees.matches("(?s).*<principal-id>" + ann[1] + "</principal-id>((?!</attendee>).)*<number-of-correct-answers>1<.*")
                && attendees.matches("(?s).*<principal-id>" + bob[1] + "</principal-id>((?!</attendee>).)*<number-of-correct-answers>0<.*"), attendees);
        assertTrue(admin.api("report-native-quiz-question" + q).contains("Capital of France?"));
        assertTrue(admin.api("report-native-quiz-overall-results" + q).contains("<status code=\"ok\"/>"));
        String tr = query("SELECT transcript_id FROM pps_transcripts WHERE ticket = ?", t[1]).getString("transcript-id");
        assertTrue(admin.api("report-native-quiz-attendee-detail" + q + "&transcript-id=" + tr).contains("<report-native-quiz-attendee-detail>"));
        String answers = admin.api("report-asset-interaction-reponses-info&sco-id=" + mtg + "&asset-id=" + asset);
        assertTrue(answers.contains("<description>Paris</description>") && answers.contains("<description>Blue</description>"), answers);
        assertTrue(admin.api("report-asset-interaction-info&sco-id=" + mtg).contains("Best colour?"));
        String session = admin.api("report-meeting-session&sco-id=" + mtg + "&asset-id=" + asset);
        assertTrue(session.contains("session-sco-id=\"" + mtg + "\""), session);
        assertTrue(admin.api("report-meeting-summary&sco-id=" + mtg).contains("num-invitees=\"2\""));
        fcs.disconnect(room);
    }

    /** A quiz of five questions answered by two users, sent again and again: every answer is stored each time. */
    @Test
    void aQuizOfFiveQuestionsIsStoredWhole() throws Exception {
        String mtg = id(admin.api("sco-update&type=meeting&folder-id=" + shortcut(admin, "meetings") + "&name=Quiz" + System.nanoTime()));
        String[] t = meeting(mtg);
        String room = "meetingas3app/7/" + mtg;
        TestServer.mediaServer().call("registry/BreezeAPI", "onRequest", 10_000, "meeting", "rtmp://localhost/" + room);
        String both = "{" + t[1] + "," + t[2] + "}";
        // the five rows go on QUIZ_UPDATE_THREAD_COUNT threads sharing the room's context and connection
        int runs = 20;
        for (int run = 0; run < runs; run++) {
            Map<?, ?> quiz = room(room, "update-quiz-results", "ticket", t[0], "caller-ticket", t[0], "sco-id", mtg, "name", "Quiz" + run,
                    "startTime", String.valueOf(System.currentTimeMillis()), "native-quiz-is-timed", "false", "duration", "0",
                    "no-upgrade-principalID", "1", "quiz-participants-ticket", List.of(both), "quiz-participants-resp-time", List.of("{1000,2000}"),
                    "display-seq", List.of("1", "2", "3", "4", "5"), "description", List.of("A?", "B?", "C?", "D?", "E?"),
                    "interaction-type", five("multiple-choice"), "options", five("{1,2}"), "options-description", five("{Yes,No}"),
                    "option-seq", five("{1,2}"), "native-quiz-correct-answer", five("{1,0}"), "question-participants-resp", five("{1,2}"),
                    "question-participants-ticket", five(both), "question-participants-score", five("{1,0}"), "time-spent-on-question", five("{500,900}"));
            assertEquals("ok", quiz.get("code"), run + ": " + quiz);
        }
        assertEquals(String.valueOf(runs * 5 * 2), query("SELECT COUNT(*) AS n FROM pps_transcript_details d JOIN pps_transcripts t"
                + " ON t.transcript_id = d.transcript_id WHERE t.ticket IN (?, ?)", t[1], t[2]).getString("n"));
        TestServer.mediaServer().disconnect(room);
    }

    private static List<String> five(String value) {
        return Collections.nCopies(5, value);
    }

    @Test
    void anEventsRegistrationsAreInTheEventReports() throws Exception {
        String mtg = id(admin.api("sco-update&type=meeting&folder-id=" + shortcut(admin, "meetings") + "&name=EvRoom" + System.nanoTime()));
        String name = "Event" + System.nanoTime();
        String event = id(admin.api("sco-update&type=event&folder-id=" + shortcut(admin, "events") + "&source-sco-id=" + mtg + "&name=" + name
                + "&date-begin=2020-01-01T00:00&date-end=2100-01-01T00:00"));
        admin.api("event-details-update&event-id=" + event + "&event-status=not-cancelled&event-category=live&registration-type=advance&event-version=event-version-1");
        admin.api("sco-upload&sco-id=" + event + "&optional=true");
        admin.api("permissions-update&acl-id=" + event + "&principal-id=" + ann[1] + "&permission-id=invited&acl-id=" + event + "&principal-id=" + bob[1] + "&permission-id=invited");
        assertTrue(admin.api("user-form-update&sco-id=" + event + "&asset-type=output&interaction-id=12&interaction-id=13").contains("<status code=\"ok\"/>"));
        for (String[] u : new String[][] {ann, bob})
            assertTrue(Licensed.login(u[0]).api("event-register&sco-id=" + event + "&login=" + u[0] + "&first-name=Lea&last-name=Rner").contains("<status code=\"ok\"/>"));

        String registered = admin.api("report-event-registered&sco-id=" + event);
        assertTrue(registered.contains(ann[0]) && registered.contains(bob[0]), registered);
        assertTrue(admin.api("report-event-registration&sco-id=" + event).contains(bob[0]));
        assertTrue(admin.api("report-event-summary-users&sco-id=" + event).contains(ann[0]));
        assertTrue(admin.api("report-account-events").contains(name));
        assertTrue(admin.api("report-user-event-attendance&principal-id=" + ann[1]).contains(name));
        String full = admin.api("report-event-participants-complete-information&sco-id=" + event);
        assertTrue(full.contains("<status code=\"ok\"/>") && full.contains(bob[0]), full);
        assertTrue(admin.api("report-campaign-leads-count&sco-id=" + event).contains("<status code=\"ok\"/>"));
        assertTrue(admin.api("report-event-notifications-success&sco-id=" + event + "&target-acl-id=" + event).contains("<header>Subject</header>"));
    }

    /** Runs SQL with params on the server's database (the analytics account comes from outside: no action writes it). */
    public static void sql(String sql, Object... params) throws Exception {
        Context ctx = new Context("reports-test");
        try {
            Statement ps = ctx.prepareStatement(sql);
            for (int i = 0; i < params.length; i++)
                if (params[i] instanceof Long)
                    ps.setLong(i + 1, (Long) params[i]);
                else
                    ps.setString(i + 1, (String) params[i]);
            ps.executeUpdate();
        } finally {
            ctx.close();
        }
    }

    /** A poll answered in an event's meeting is a hit to the account's analytics tracking server (a stand-in here). */
    @Test
    void anEventsPollAnswerGoesToItsAnalyticsAccount() throws Exception {
        List<String> hits = new CopyOnWriteArrayList<>();
        HttpServer tracking = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tracking.createContext("/", e -> {
            hits.add(URLDecoder.decode(e.getRequestURI().getRawQuery(), StandardCharsets.UTF_8));
            e.sendResponseHeaders(200, -1);
            e.close();
        });
        tracking.start();
        String mtg = id(admin.api("sco-update&type=meeting&folder-id=" + shortcut(admin, "meetings") + "&name=PollRoom" + System.nanoTime()));
        String name = "PollEvent" + System.nanoTime();
        String event = id(admin.api("sco-update&type=event&folder-id=" + shortcut(admin, "events") + "&source-sco-id=" + mtg + "&name=" + name
                + "&date-begin=2020-01-01T00:00&date-end=2100-01-01T00:00"));
        String[] t = meeting(mtg);
        String room = "meetingas3app/7/" + mtg;
        TestServer.mediaServer().call("registry/BreezeAPI", "onRequest", 10_000, "meeting", "rtmp://localhost/" + room);
        sql("INSERT INTO pps_dorrivan_accounts (account_id, is_in_use, vendor_provided, tracking_server, custom_report_suite_id) VALUES (7, 1, 0, ?, 'suite1')",
                "http://localhost:" + tracking.getAddress().getPort());
        try {
            Map<?, ?> poll = room(room, "update-poll-results", "ticket", t[0], "caller-ticket", t[0], "sco-id", mtg, "is-event", "true",
                    "update-event-sco", event, "question-description", "Best colour?", "interaction-type", "choice", "response", Arrays.asList("1", "2"),
                    "answer-description", Arrays.asList("Red", "Blue"), "display-seq", Arrays.asList("1", "2"), "user-answer-response", "2",
                    "user-answer-ticket", t[1], "no-upgrade-principalID", "1", "pt-sco-id", event, "pt-user-answer-response", "2", "pt-user-answer-ticket", t[1]);
            assertEquals("ok", poll.get("code"), String.valueOf(poll));
        } finally {
            sql("DELETE FROM pps_dorrivan_accounts WHERE account_id = 7");
            tracking.stop(0);
            TestServer.mediaServer().disconnect(room);
        }
        String interaction = attr(admin.api("report-asset-interaction-info&sco-id=" + mtg), "interaction-id");
        assertEquals(List.of("events=event14&v1=" + name + " [sco-" + event + "]&v4=choice&v5=Best colour?&v6=" + interaction + ":2"), hits);
    }

    @Test
    void theDashboardsAndTheReportFiltersSetAndUsed() throws Exception {
        assertTrue(admin.api("my-dashboard-widgets").contains("<my-widgets"));
        assertTrue(admin.api("report-dashboard-most-active-meetings&sco-id=" + shortcut(admin, "meetings")).contains("<status code=\"ok\"/>"));
        assertTrue(admin.api("report-dashboard-most-effective-scos&sco-id=" + shortcut(admin, "content")).contains("<status code=\"ok\"/>"));
        assertTrue(admin.api("report-dashboard-meeting-admin-quota").contains("<status code=\"ok\"/>"));
        assertTrue(admin.api("report-dashboard-diskspace-quota").contains("<status code=\"ok\"/>"));
        // a training manager has a My Training folder, which the training dashboard lists
        String[] tm = TrackingManagerTest.user(false);
        admin.api("group-membership-update&group-id=" + TrackingManagerTest.group("course-admins") + "&principal-id=" + tm[1] + "&is-member=true");
        Licensed.Session manager = Licensed.login(tm[0]);
        assertTrue(manager.api("sco-shortcuts").contains("type=\"my-courses\""));
        assertTrue(manager.api("my-dashboard-trainings").contains("<my-rooms"));

        // the report pages set the filter (a console action); report-filters reads it back
        HttpClient console = TestServer.client();
        assertTrue(TestServer.console(console, "set-report-filters&begin-date=2026-01-01T00:00&select-begin-date=true&end-date=2026-12-31T00:00"
                + "&select-end-date=true&group=27&group-selected=true").contains("<status code=\"ok\"/>"));
        HttpCookie filter = ((CookieManager) console.cookieHandler().get()).getCookieStore().getCookies().stream()
                .filter(c -> c.getName().equals("BREEZEFILTER")).findFirst().get();
        ((CookieManager) admin.http.cookieHandler().get()).getCookieStore().add(URI.create("http://localhost/"), filter);
        String filters = admin.api("report-filters");
        assertTrue(filters.contains("<date-begin>2026-01-01") && filters.contains("<name>Learners</name>"), filters);
        assertTrue(TestServer.console(console, "reset-report-filters").contains("<status code=\"ok\"/>"));
    }

    @Test
    void reportsNeedTheirScoAndTheRightToSeeIt() throws Exception {
        String mtg = id(admin.api("sco-update&type=meeting&folder-id=" + shortcut(admin, "meetings") + "&name=Closed" + System.nanoTime()));
        Licensed.Session plain = Licensed.login(ann[0]);
        assertTrue(plain.api("report-meeting-attendance&sco-id=" + mtg).contains("subcode=\"denied\""));
        assertTrue(plain.api("report-meeting-servers").contains("subcode=\"denied\""));
        assertTrue(admin.api("report-meeting-sessions").contains("<invalid field=\"sco-id\" type=\"id\" subcode=\"missing\""));
        assertTrue(admin.api("report-meeting-attendance-details&sco-id=" + shortcut(admin, "meetings")).contains("subcode=\"format\""));
        assertTrue(admin.api("report-meeting-attendance-details&sco-id=" + mtg).contains("<report-meeting-attendance-details/>"));
        assertTrue(TestServer.console(TestServer.client(), "report-meeting-servers").contains("<active-meetings"));
        assertTrue(admin.api("report-native-quiz-question&sco-id=" + mtg + "&quiz-id=" + mtg).contains("<status code=\"no-data\"/>"));
    }
}
