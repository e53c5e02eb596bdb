package com.lanvadex.breeze.event;

import static com.lanvadex.airspeed.main.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.main.TestServer;

import java.net.http.HttpClient;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Marketo calls the server (the server calls nothing of Marketo): on an account marked as a Marketo
 * account it makes its events, reads their reports and records the web links its attendees click.
 */
class MarketoEventManagerTest {

    @Test
    void marketoMakesAnEventAndReadsItsReports() throws Exception {
        Licensed.Session marketo = Licensed.login(Licensed.ADMIN);
        // Account 7 is flagged before any Marketo call and unflagged in the finally below, so a
        // failed assertion never leaves it marked for the other tests.
        marketo.api("acl-field-update&acl-id=7&field-id=is-marketo&value=true");
        try {
            // Both ends are cut to the hour, 20 and 21 days ahead, so the event is in the future
            // and lasts exactly 24 hours.
            String begin = Instant.now().plus(20, ChronoUnit.DAYS).truncatedTo(ChronoUnit.HOURS).toString();
            String end = Instant.now().plus(21, ChronoUnit.DAYS).truncatedTo(ChronoUnit.HOURS).toString();
            String made = marketo.api("create-marketo-event&account-id=7&name=Webinar" + System.nanoTime() + "&date-begin=" + begin
                    + "&date-end=" + end + "&event-cq-template=event-default-template&event-info=Hello&capacity=50");
            // The first <id> of the reply is taken as the event's sco id. find() runs last in the
            // assertion's && chain, so group(1) below is valid only because that assertion passed.
            Matcher event = Pattern.compile("<id>(\\d+)</id>").matcher(made);
            assertTrue(made.contains("<capacity>50</capacity>") && made.contains("<name>industry-name</name>") && event.find(), made);

            HttpClient attendee = TestServer.client();
            // The attendee is a fresh client with no login, and it calls common-info before
            // registering.
            api(attendee, "common-info");
            String registered = api(attendee, "event-register&sco-id=" + event.group(1) + "&login=lead" + System.nanoTime()
                    + "@example.com&first-name=Lee&last-name=Ad&title=CTO&company-name=Acme");
            assertTrue(registered.contains("<status code=\"ok\"/>"), registered);
            String report = marketo.api("marketo-ondemand-event-report&sco-id=" + event.group(1));
            assertTrue(report.contains("<event-status>not-cancelled</event-status>"), report);
            assertTrue(marketo.api("report-bulk-marketo").contains("<status code=\"ok\"/>"));
            assertTrue(marketo.api("marketo-meeting-templates").contains("<url-path>/defaultMeetingTemplate/</url-path>"));

            // The same link parameters are used for every command. Their order matters: fetch sees
            // the added link, delete-link removes exactly that one, and open is refused.
            String link = "&sco-id=" + event.group(1) + "&weblink-url=http://example.com/offer&user-id=100000";
            assertTrue(marketo.api("manage-marketo-weblinks&command=add" + link).contains("<status code=\"ok\"/>"));
            assertTrue(marketo.api("manage-marketo-weblinks&command=fetch" + link).contains("<weblink-url>http://example.com/offer"));
            assertTrue(marketo.api("manage-marketo-weblinks&command=delete-link" + link).contains("<count>1</count>"));
            assertTrue(marketo.api("manage-marketo-weblinks&command=open" + link).contains("subcode=\"illegal-operation\""));
            // Without a name the event is refused as missing.
            assertTrue(marketo.api("create-marketo-event&account-id=7&date-begin=" + begin).contains("subcode=\"missing\""));
        } finally {
            marketo.api("acl-field-update&acl-id=7&field-id=is-marketo&value=false");
        }
    }
}
