package com.lanvadex.breeze.event;

import static com.lanvadex.airspeed.main.TestServer.api;
import static com.lanvadex.airspeed.main.TestServer.enc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.main.TestServer;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.http.HttpClient;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Events behind the licence check: an event made and published as the organiser's pages make it,
 * registered for and entered by guests, managed, and the CMS templates, Marketo and engagement
 * actions around it.
 */
class EventManagerTest {
    private static final String OK = "<status code=\"ok\"/>";
    private static Licensed.Session admin;
    private static String meeting;

    @BeforeAll
    static void start() throws Exception {
        admin = Licensed.login(Licensed.ADMIN);
        // Every event is made from this meeting room, passed as source-sco-id.
        meeting = id(ok(admin.api("sco-update&type=meeting&folder-id=" + shortcut("meetings") + "&name=Room" + System.nanoTime())), "sco-id");
    }

    static String ok(String body) {
        assertTrue(body.contains(OK), body);
        return body;
    }

    static String id(String body, String attribute) {
        Matcher m = Pattern.compile(attribute + "=\"(\\d+)\"").matcher(body);
        assertTrue(m.find(), body);
        return m.group(1);
    }

    static String shortcut(String type) throws Exception {
        Matcher m = Pattern.compile("sco-id=\"(\\d+)\" type=\"" + type + "\"").matcher(admin.api("sco-shortcuts"));
        assertTrue(m.find(), type);
        return m.group(1);
    }

    static String days(int n) {
        // Cut to the whole hour, e.g. a now of 10:47 gives 10:00, n days later.
        return Instant.now().plus(n, ChronoUnit.DAYS).truncatedTo(ChronoUnit.HOURS).toString();
    }

    /** An event as the organiser's pages make one: its group, details, mail, open registration, its pages built, published. */
    static String makeEvent(String name) throws Exception {
        // The event begins in 30 days and ends a day later.
        String event = id(ok(admin.api("sco-update&type=event&folder-id=" + shortcut("events") + "&name=" + enc(name)
                + "&source-sco-id=" + meeting + "&date-begin=" + days(30) + "&date-end=" + days(31))), "sco-id");
        ok(admin.api("acl-field-update&acl-id=" + event + "&field-id=event-info&value=About"));
        ok(admin.api("sco-principal-update&type=event-group&has-children=1&sco-id=" + event + "&name=" + enc(name)));
        ok(admin.api("event-details-update&event-id=" + event + "&event-category=live&registration-type=advance"
                + "&password-bypass=true&speaker-name=Ann"));
        ok(admin.api("event-notification-update&target-acl-id=" + event + "&template-id=permission-approved"
                + "&field-id=email-subject&value=" + enc("Registered for {name}") + "&field-id=user-full-name&value=Team"
                + "&field-id=email-vcal&value=false&body=" + enc("See you at {name}")));
        // Registration opens by giving logged-in-access view permission on the event.
        ok(admin.api("permissions-update&acl-id=" + event + "&principal-id=logged-in-access&permission-id=view"));
        ok(admin.api("sco-upload&sco-id=" + event + "&optional=true"));
        // Publishing comes last, after sco-upload has built the event's pages.
        ok(admin.api("event-publish&sco-id=" + event));
        return event;
    }

    static HttpClient guest() throws Exception {
        HttpClient http = TestServer.client();
        api(http, "common-info");
        return http;
    }

    /** An action of the organiser's pages (not on the XML API: access level 5), run as their handler runs it on the session. */
    static ActionResponse page(String action, String... params) throws Exception {
        String cookie = null;
        // Takes the admin client's BREEZESESSION cookie so the action runs on that session; cookie
        // stays null if it is absent.
        for (HttpCookie c : ((CookieManager) admin.http.cookieHandler().get()).getCookieStore().getCookies())
            if (c.getName().equals("BREEZESESSION"))
                cookie = c.getValue();
        Map<String, String[]> map = new HashMap<>();
        // Params alternate name and value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2)
            map.put(params[i], new String[] {params[i + 1]});
        Context ctx = new Context("/admin/event", cookie, "localhost", "127.0.0.1", "http", "GET", null, "en", false, null, null, 0);
        try {
            ActionResponse resp = new ActionResponse();
            ctx.dispatch(action, new ActionRequest(map, ctx), resp, false);
            return resp;
        } finally {
            // The context is closed even when dispatch throws.
            ctx.close();
        }
    }

    @Test
    void anEventIsMadePublishedRegisteredForAndEntered() throws Exception {
        String name = "Summit " + System.nanoTime();
        String event = makeEvent(name);
        String info = ok(api(guest(), "event-info&sco-id=" + event));
        assertTrue(info.contains("<name>" + name + "</name>") && info.contains("<require-approval>false</require-approval>")
                && info.contains("<speaker-name>Ann</speaker-name>"), info);
        assertTrue(api(guest(), "event-list").contains("sco-id=\"" + event + "\""));
        assertTrue(ok(api(guest(), "event-registration-details&sco-id=" + event)).contains("<name>first-name</name>"));

        String login = "reg" + System.nanoTime() + "@example.com";
        HttpClient registrant = guest();
        // Registering logs the registrant's client in, so common-info then shows the login.
        ok(api(registrant, "event-register&sco-id=" + event + "&login=" + login + "&first-name=Reg&last-name=One"));
        assertTrue(api(registrant, "common-info").contains("<login>" + login + "</login>"));
        // The "x" prefix makes a login that is not yet registered, so the refusal comes from the
        // missing last-name, not from already-registered.
        String missing = api(guest(), "event-register&sco-id=" + event + "&login=x" + login + "&first-name=Reg");
        assertTrue(missing.contains("<invalid field=\"last-name\" type=\"unknown\" subcode=\"missing\"/>"), missing);

        // A fresh client enters with the login alone; makeEvent set password-bypass=true.
        String entered = ok(api(guest(), "event-login&sco-id=" + event + "&login=" + login));
        assertTrue(entered.contains("<entry-url>"), entered);
        String dashboard = ok(admin.api("my-dashboard-event-list&show-only-my-events=false&filter-sco-id=" + event));
        // Exactly the one registration made above is counted.
        assertTrue(dashboard.contains("<registered>1</registered>") && dashboard.contains("<event-display-status>active"), dashboard);
        assertTrue(ok(admin.api("get-my-and-shared-events")).contains("sco-id=\"" + event + "\""));
        assertTrue(ok(admin.api("get-events&filter-sco-id=" + event)).contains("<name>" + name + "</name>"));
        String report = ok(admin.api("engagement-dashboard-report&sco-id=" + event));
        assertTrue(report.contains("<registrations>1</registrations>") && report.contains("<attendance>"), report);
        assertTrue(ok(admin.api("events-attendance&login=" + enc(login))).contains("<event-attendance"));
    }

    @Test
    void theOrganiserCopiesInvitesMailsAndCancelsAnEvent() throws Exception {
        String event = makeEvent("Forum " + System.nanoTime());
        String copy = ok(admin.api("duplicate-event&sco-id=" + event + "&name=" + enc("Forum copy " + System.nanoTime())));
        assertTrue(copy.contains("type=\"event-group\"") && copy.contains("source-sco-id=\"" + meeting + "\""), copy);
        // Each guest is first name, last name and email, with guests separated by |, so two are
        // invited.
        ok(admin.api("event-guest-invite&sco-id=" + event + "&guest-details=" + enc("Ivy,One,ivy" + System.nanoTime()
                + "@example.com|Ian,Two,ian" + System.nanoTime() + "@example.com")));
        assertTrue(admin.api("my-dashboard-event-list&show-only-my-events=false&filter-sco-id=" + event).contains("<invited>2</invited>"));
        String msg = ok(admin.api("event-resolve-msg&event-id=" + event + "&raw-msg=" + enc("Hi from {speaker-name}")
                + "&fetch-event-owner-email=true"));
        // fetch-event-owner-email=true makes the answer carry the owner's address.
        assertTrue(msg.contains("<email>admin@example.com</email>"), msg);
        String rule = "<QualifiedLead operation='and'><Rule type='Attendance' minDuration='10'></Rule></QualifiedLead>";
        ok(admin.api("event-lead-criteria-update&sco-id=" + event + "&criteria-rule=" + enc(rule)));
        assertTrue(admin.api("event-lead-criteria-info&sco-id=" + event).contains("minDuration='10'"));
        assertTrue(ok(admin.api("event-ondemand-report&sco-id=" + event)).contains("<eventStatus>not-cancelled</eventStatus>"));
        assertTrue(ok(admin.api("event-guest-policy-info&sco-id=" + event)).contains("<event-guest-policy>guest"));
        assertTrue(ok(admin.api("engagement-dashboard-report-enabled&account-id=7&sco-id=" + event)).contains("<eventState>scheduled"));

        // a mail of the event the mail batch failed to send is counted and sent again
        String mail = id(admin.api("event-notification-update&target-acl-id=" + event + "&template-id=event-reminder"
                + "&field-id=email-subject&value=Soon&body=Soon"), "action-id");
        // A plain context straight on the database, outside any session.
        Context ctx = new Context("event-test");
        try {
            ctx.beginTrans();
            ctx.prepareStatement("UPDATE pps_actions SET status = 'E' WHERE action_id = " + mail).executeUpdate();
            // Committed before the API calls, which run on the server's own connections and see
            // only committed rows.
            ctx.commitTrans();
        } finally {
            ctx.close();
        }
        ok(admin.api("fetch-pending-emails-count&sco-id=" + event + "&action-id=" + mail));
        ok(admin.api("retry-sending-email&sco-id=" + event + "&action-id=" + mail));
        // A second retry answers no-data, since the first left nothing to send.
        assertTrue(admin.api("retry-sending-email&sco-id=" + event + "&action-id=" + mail).contains("<status code=\"no-data\"/>"));

        // the organiser's pages: the published events of a folder, the event group, the event's version
        ActionResponse staged = page("event-staged-list", "sco-id", shortcut("events"));
        assertEquals(ActionResponse.OK, staged.getStatus());
        // makeEvent published into this folder, so at least one row is listed.
        assertTrue(((Rows) staged.getResponse("scos")).rowCount() > 0);
        Rows mine = (Rows) page("event-staged-list", "sco-id", shortcut("events"), "filter-sco-id", event).getResponse("scos");
        // Filtered to this event, the row must carry a java-id.
        assertTrue(mine.getRow().getString("java-id") != null, mine.toString());
        assertEquals(ActionResponse.OK, page("event-sync-group", "sco-id", event).getStatus());
        assertEquals(ActionResponse.OK, page("event-version-update", "sco-id", event).getStatus());
        // No CMS author server runs, so the microsite cannot be reached.
        assertEquals("no-connection", page("create-or-update-microsite", "account-id", "7").getStatus().getSubcode());

        ok(admin.api("events-cancel&sco-id=" + event));
        // After cancelling, both info and registration answer cancelled.
        assertTrue(api(guest(), "event-info&sco-id=" + event).contains("subcode=\"cancelled\""));
        assertTrue(api(guest(), "event-register&sco-id=" + event + "&login=late@example.com&first-name=A&last-name=B")
                .contains("subcode=\"cancelled\""));
    }

    @Test
    void rightsAndMistakesTheEventJobsCheck() throws Exception {
        String event = makeEvent("Rules " + System.nanoTime());
        String login = "plain" + System.nanoTime() + "@example.com";
        ok(admin.api("principal-update&type=user&has-children=0&first-name=Pat&last-name=Lee&password=Secret-123&login=" + login));
        Licensed.Session user = Licensed.login(login);
        // A user without rights on the event is denied updates and publishing.
        assertTrue(user.api("event-details-update&event-id=" + event + "&speaker-name=Bo").contains("subcode=\"denied\""));
        assertTrue(user.api("event-publish&sco-id=" + event).contains("subcode=\"denied\""));
        // "many" is not a long.
        assertTrue(admin.api("event-details-update&event-id=" + event + "&registration-limit=many")
                .contains("<invalid field=\"registration-limit\" type=\"long\" subcode=\"format\"/>"));

        String reg = "twice" + System.nanoTime() + "@example.com";
        ok(api(guest(), "event-register&sco-id=" + event + "&login=" + reg + "&first-name=A&last-name=B"));
        // The same login registering twice is refused.
        assertTrue(api(guest(), "event-register&sco-id=" + event + "&login=" + reg + "&first-name=A&last-name=B")
                .contains("<invalid field=\"already-registered"));
        // The "no" prefix makes a login that never registered.
        assertTrue(api(guest(), "event-login&sco-id=" + event + "&login=no" + reg).contains("<invalid field=\"not-registered\""));
        // "no-email" has neither commas nor an address, so it lands in the error list.
        assertTrue(admin.api("event-guest-invite&sco-id=" + event + "&guest-details=no-email").contains("<invalid field=\"errorlist\""));
        // The answer without a dorrivan account.
        assertTrue(admin.api("event-analytics-details").contains("<status code=\"no-dorrivan-account\"/>"));
        assertTrue(admin.api("query-engagement-platform&sco-id=" + event).contains("subcode=\"missing\""));
    }
}
