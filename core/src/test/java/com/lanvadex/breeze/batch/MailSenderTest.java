package com.lanvadex.breeze.batch;

import static com.lanvadex.airspeed.main.TestServer.api;
import static com.lanvadex.airspeed.main.TestServer.enc;
import static com.lanvadex.airspeed.main.TestServer.find;
import static com.lanvadex.breeze.meeting.MeetingManagerTest.admin;
import static com.lanvadex.breeze.meeting.MeetingManagerTest.ok;
import static com.lanvadex.breeze.meeting.MeetingManagerTest.peer;
import static com.lanvadex.breeze.meeting.MeetingManagerTest.shortcut;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.TestServer;
import com.lanvadex.breeze.meeting.MeetingManagerTest;
import com.lanvadex.fcs.server.MediaServer;
import com.sun.net.httpserver.HttpServer;

import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The queued actions carried out by the MailSender on the Scheduler's job thread (IS_MAIL_SENDER
 * of config.ini), from the server's start: mails reach GreenMail (SMTP_HOST pointed at it), a
 * small HTTP server plays the CMS publish server, the event's room runs on the media-server
 * stand-in. The job thread runs every second while these tests run (BUILDER_SLEEP_LENGTH).
 */
class MailSenderTest {
    /**
     * One server for the whole class: mails of every test pile up, so mail() picks by recipient
     * and subject and every test uses fresh logins.
     */
    @RegisterExtension
    static final GreenMailExtension smtp = new GreenMailExtension(new ServerSetup(9300, "127.0.0.1", "smtp"))
            .withPerMethodLifecycle(false);
    /**
     * Must match the port of the server setup above.
     */
    private static final String SMTP = "127.0.0.1:9300";

    private static String smtpHosts, publishServer;
    private static int cqSleep;
    private static HttpServer cms;

    @BeforeAll
    static void start() throws Exception {
        // The server and the administrator session the helpers use come first.
        MeetingManagerTest.start();
        // The static settings changed here are saved first and put back after all tests.
        smtpHosts = ConfigProperty.smtpHosts;
        cqSleep = ConfigProperty.cqEmailerSleepLength;
        publishServer = ConfigProperty.cqPublishServerURL;
        ConfigProperty.smtpHosts = SMTP;
        ConfigProperty.isMailSender = true;
        ConfigProperty.cqEmailerSleepLength = 0;
        // the CMS publish server: its error page answers, a template's export is a zip of its page
        cms = HttpServer.create(new InetSocketAddress("127.0.0.1", 9302), 0);
        cms.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
            if (path.endsWith(".export.zip")) {
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                try (ZipOutputStream out = new ZipOutputStream(zip)) {
                    // The entry is the path without its slash and suffix, plus .html:
                    // /en/mails/welcome.export.zip holds en/mails/welcome.html.
                    out.putNextEntry(new ZipEntry(path.substring(1, path.length() - ".export.zip".length()) + ".html"));
                    // Placeholders and a script: the templated mail must have the first filled and
                    // the second dropped.
                    out.write("<html><body><p>Welcome {user-login} to {name}</p><script>x()</script></body></html>"
                            .getBytes(StandardCharsets.UTF_8));
                }
                body = zip.toByteArray();
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        cms.start();
        ConfigProperty.cqPublishServerURL = "http://127.0.0.1:9302";
        // the job thread runs every second here (the tests' hosted.ini): it runs a due test action
        String test = ((Row) peer("action-update", "target-acl-id", "7", "action-type-id", "test-action",
                "date-scheduled", "2020-01-01T00:00:00.000Z").getResponse("action")).getString("action-id");
        peer("acl-field-update", "acl-id", test, "field-id", "email-template", "value", "test");
        assertEquals("complete", status(test));
    }

    @AfterAll
    static void stop() {
        ConfigProperty.smtpHosts = smtpHosts;
        ConfigProperty.isMailSender = false;
        ConfigProperty.cqEmailerSleepLength = cqSleep;
        ConfigProperty.cqPublishServerURL = publishServer;
        cms.stop(0);
    }

    /** The first mail to TO whose subject holds SUBJECT, waited for; its text. */
    static String mail(String to, String subject) throws Exception {
        // Polls every 200 ms for up to 45 s. The first match wins, so a mail of an earlier test
        // with the same recipient and subject would be returned.
        long deadline = System.currentTimeMillis() + 45_000;
        while (System.currentTimeMillis() < deadline) {
            for (MimeMessage m : smtp.getReceivedMessages())
                if (Arrays.toString(m.getAllRecipients()).contains(to) && m.getSubject().contains(subject))
                    return "From: " + Arrays.toString(m.getFrom()) + "\n" + m.getContentType() + "\n" + m.getContent();
            Thread.sleep(200);
        }
        throw new AssertionError("no mail to " + to + " about " + subject);
    }

    /** The status of the action, once it is no longer queued (N) or in progress (I). */
    static String status(String action) throws Exception {
        long deadline = System.currentTimeMillis() + 45_000;
        String status;
        // The sleep comes before each read, and the last status is returned even if the deadline
        // ends the wait while it is still new or in progress.
        do {
            Thread.sleep(200);
            status = ((Rows) peer("action-info", "action-id", action).getResponse("action-info")).toList().get(0).getString("status");
        } while (("new".equals(status) || "in-progress".equals(status)) && System.currentTimeMillis() < deadline);
        return status;
    }

    static String user(String login, String extra) throws Exception {
        String made = admin.api("principal-update&type=user&has-children=0&first-name=Mo&last-name=Ray&password=Secret-123&login="
                + login + "&email=" + login + extra);
        return find(made, "principal-id=\"(\\d+)\"");
    }

    static String login() {
        // The clock makes each login new, so no mail of another test matches it.
        return "mail" + System.nanoTime() + "@example.com";
    }

    static HttpClient guest() throws Exception {
        HttpClient http = TestServer.client();
        // common-info gives the guest client its web session.
        api(http, "common-info");
        return http;
    }

    /** A published event of a new room, open to registration, its approval mail "See you at {name}" (and EXTRA fields). */
    static String event(String begin, String extra) throws Exception {
        return event(MeetingManagerTest.meeting(shortcut("meetings"), "Room " + System.nanoTime()), begin, extra);
    }

    static String event(String room, String begin, String extra) throws Exception {
        // The end is fixed, so BEGIN must come before it; the pattern takes the sco element's id.
        String event = find(admin.api("sco-update&type=event&folder-id=" + shortcut("events") + "&name=Talk" + System.nanoTime()
                + "&source-sco-id=" + room + "&date-begin=" + begin + "&date-end=2030-01-01T11:00:00.000Z"), "<sco [^>]* sco-id=\"(\\d+)\"");
        ok(admin.api("sco-principal-update&type=event-group&has-children=1&sco-id=" + event + "&name=Talk" + event));
        ok(admin.api("event-details-update&event-id=" + event + "&event-category=live&registration-type=advance"));
        ok(admin.api("event-notification-update&target-acl-id=" + event + "&template-id=permission-approved"
                + "&field-id=email-subject&value=" + enc("Registered for {name}") + "&field-id=user-full-name&value=Team"
                + "&field-id=email-vcal&value=false&body=" + enc("See you at {name}") + extra));
        ok(admin.api("permissions-update&acl-id=" + event + "&principal-id=logged-in-access&permission-id=view"));
        ok(admin.api("sco-upload&sco-id=" + event + "&optional=true"));
        ok(admin.api("event-publish&sco-id=" + event));
        return event;
    }

    static void register(String event, String login) throws Exception {
        ok(api(guest(), "event-register&sco-id=" + event + "&login=" + login + "&first-name=Reg&last-name=One"));
    }

    @Test
    void aPasswordResetsMailCarriesTheLinkAndTheKeyThatCompletesTheReset() throws Exception {
        String login = login();
        user(login, "");
        HttpClient guest = guest();
        assertTrue(api(guest, "reset-password&login=" + login).contains("<email>" + login + "</email>"));
        String mail = mail(login, "Reset your password");
        assertTrue(mail.contains("http://") && mail.contains("Mo Ray"), mail);
        // The key is cut from the mail's text and URL-encoded for the request.
        String key = enc(find(mail, "key with the new password: (\\S+)"));
        // The form needs the CSRF token of the same guest session.
        String token = find(api(guest, "common-info"), "<token>([^<]+)</token>");
        ok(api(guest, "user-update-pwd&password-key=" + key + "&password=Other-456&password-verify=Other-456&OWASP_CSRFTOKEN=" + token));
        // The same key a second time finds no data: a key completes one reset only.
        assertTrue(api(guest, "user-update-pwd&password-key=" + key + "&password=Other-789&password-verify=Other-789&OWASP_CSRFTOKEN="
                + token).contains("no-data"));
    }

    @Test
    void aNewUserIsMailedTheLoginAndPassword() throws Exception {
        String login = login();
        user(login, "&send-email=true");
        String mail = mail(login, "Your account at");
        assertTrue(mail.contains("Your login: " + login) && mail.contains("Your password: Secret-123"), mail);
    }

    /** The registration approved mail, rendered when queued, and the CMS-templated one fetched when sent. */
    @Test
    void anEventsRegistrantsAreMailedTheRenderedAndTheCmsTemplatedBody() throws Exception {
        String plain = event("2030-01-01T10:00:00.000Z", "");
        String login = login();
        register(plain, login);
        String mail = mail(login, "Registered for Talk");
        assertTrue(mail.contains("See you at Talk") && mail.contains("admin@example.com"), mail);

        String template = find(admin.api("cq-template-update&display-name=Mail" + System.nanoTime()
                + "&name=welcome&path=en/mails/welcome&template-type=template-type-email&is-responsive-template=0&is-shared=true"),
                "template-id=\"(\\d+)\"");
        String rich = event("2030-01-01T10:00:00.000Z", "&field-id=cq-email-template&value=" + template);
        String other = login();
        register(rich, other);
        String html = mail(other, "Registered for Talk");
        assertTrue(html.contains("text/html") && html.contains("Welcome " + other + " to Talk") && !html.contains("x()"), html);
    }

    @Test
    void aNotificationReachesTheEventsRegistrants() throws Exception {
        String event = event("2030-01-01T10:00:00.000Z", "");
        String first = login(), second = login();
        register(event, first);
        register(event, second);
        String action = find(admin.api("event-notification-update&target-acl-id=" + event + "&template-id=event-reminder"
                + "&field-id=email-subject&value=" + enc("Soon: {name}") + "&body=" + enc("{name} begins soon")), "action-id=\"(\\d+)\"");
        assertTrue(mail(first, "Soon: Talk").contains(" begins soon"));
        mail(second, "Soon: Talk");
        assertEquals("complete", status(action));
        assertTrue(admin.api("fetch-pending-emails-count&sco-id=" + event + "&action-id=" + action).contains("no-data"));
    }

    /** With the SMTP server refusing, a notification is in error; retry-sending-email sends it once mail is taken. */
    @Test
    void aMailTheSmtpServerRefusedIsSentAgainOnRetry() throws Exception {
        String event = event("2030-01-01T10:00:00.000Z", "");
        String login = login();
        register(event, login);
        // The approval mail goes out first, while mail is still taken, so only the notification
        // fails below.
        mail(login, "Registered for Talk");
        String action;
        // No server of this test listens on 9301, so sending fails and the action ends in error.
        ConfigProperty.smtpHosts = "127.0.0.1:9301";
        try {
            action = find(admin.api("event-notification-update&target-acl-id=" + event + "&template-id=event-update"
                    + "&field-id=email-subject&value=Moved&body=Moved"), "action-id=\"(\\d+)\"");
            assertEquals("error", status(action));
        } finally {
            // In finally, so a failed assertion leaves no refusing server behind.
            ConfigProperty.smtpHosts = SMTP;
        }
        // The one registrant's mail is counted as pending.
        assertTrue(admin.api("fetch-pending-emails-count&sco-id=" + event + "&action-id=" + action).contains("<E>1</E>"));
        ok(admin.api("retry-sending-email&sco-id=" + event + "&action-id=" + action));
        mail(login, "Moved");
        assertEquals("complete", status(action));
    }

    /** The licence's layout queued the account's expiry reminder; an expiry in 29 days makes it due (within ACTIONS_LIFESPAN). */
    @Test
    void theAccountsExpiryReminderIsMailed() throws Exception {
        Context ctx = new Context("mail-test");
        try {
            // Committed before the close, so the job thread can see the scheduled reminder.
            ctx.beginTrans();
            BatchManager.scheduleAccountExpiryReminder(ctx, () -> 7, Date.from(Instant.now().plus(29, ChronoUnit.DAYS)));
            ctx.commitTrans();
        } finally {
            ctx.close();
        }
        assertTrue(mail(ConfigProperty.systemEmail, "expires on").contains("Renew its licence"));
    }

    /** 15 minutes before the event begins, its details are sent to its running room. */
    @Test
    void anEventsDetailsAreSentToItsRunningRoomBeforeItBegins() throws Exception {
        String sco = MeetingManagerTest.meeting(shortcut("meetings"), "Room " + System.nanoTime());
        String room = "meetingas3app/7/" + sco;
        MeetingManagerTest.open(room);
        try {
            assertEquals(ActionResponse.OK, MeetingManagerTest.launch(admin, sco).getStatus());
            MeetingManagerTest.action(room, "meeting-register", "sco-id", sco);
            // made for later, then moved to begin in 5 minutes: its activation is due
            String event = event(sco, "2030-01-01T10:00:00.000Z", "");
            ok(admin.api("sco-update&sco-id=" + event + "&date-begin="
                    + Instant.now().plus(5, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS)));
            MediaServer fcs = TestServer.mediaServer();
            MeetingManagerTest.waitFor(() -> fcs.received().stream().anyMatch(r -> r.app.equals(room)
                    && r.method.equals("meetingAction") && ((Map<?, ?>) r.args[0]).get("method-name") instanceof String[] m
                    && m[0].equals("meeting-event-details-update")));
        } finally {
            // In finally, so the room never stays connected after a failure.
            TestServer.mediaServer().disconnect(room);
        }
    }
}
