package com.lanvadex.breeze.event;

import static com.lanvadex.airspeed.main.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.TestServer;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The public event actions without a session: the account's catalog (events made behind the
 * licence check, EventManagerTest, may be in it) and the actions on an unknown event.
 */
class EventManagerPublicTest {
    private static final HttpClient http = TestServer.client();

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
        api(http, "common-info");
    }

    private static void assertAnswer(String query, String expected) throws Exception {
        String body = api(http, query);
        assertTrue(body.contains(expected), query + " -> " + body);
    }

    @Test
    void eventListAnswersTheAccountsCatalog() throws Exception {
        // Account 7, named Local, is the account the server answers for with no session.
        String account = "<account account-id=\"7\"><name>Local</name>";
        assertAnswer("event-list", account);
        // the catalog of the CMS pages: only events shown in the catalog
        assertAnswer("event-list&show-private=false&filter-rows=10", account);
        // "soon" is not a date.
        assertAnswer("event-list&date-begin=soon", "<invalid field=\"date-begin\" type=\"date\" subcode=\"format\"/>");
    }

    @Test
    void actionsOnAnUnknownEvent() throws Exception {
        // An unknown sco-id answers no-data here, before any login check.
        assertAnswer("event-register&sco-id=999999&login=jo@example.com", "<status code=\"no-data\"/>");
        assertAnswer("event-login&sco-id=999999&login=jo@example.com", "<status code=\"no-data\"/>");
        // these check the caller's permission on the event first
        assertAnswer("event-info&sco-id=999999", "<status code=\"no-access\" subcode=\"no-login\"/>");
        assertAnswer("event-guest-invite&sco-id=999999", "<status code=\"no-access\" subcode=\"no-login\"/>");
        // the account's social setting is told even when the event is unknown
        String social = api(http, "event-social-info&event-id=999999");
        assertTrue(social.contains("<account-social-info><account-id>7</account-id>") && !social.contains("<event-social-info"), social);
        // With no sco-id at all, the refusal names the missing field.
        assertAnswer("event-registration-details", "<invalid field=\"sco-id\" type=\"id\" subcode=\"missing\"/>");
    }
}
