package com.lanvadex.breeze.sco;

import static com.lanvadex.airspeed.main.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.TestServer;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The public content actions; no content can be made without a login, so the sco is unknown. */
class ScoManagerPublicTest {
    private static final HttpClient http = TestServer.client();

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
        // Runs once before the tests; the shared client is used for every call below.
        api(http, "common-info");
    }

    @Test
    void contentActionsOnAnUnknownSco() throws Exception {
        // An id that matches no sco is answered with no-data, not an error, for each of these
        // actions.
        for (String action : new String[] {"check-source-file", "report-content-conversion-progress", "sco-link-contents"}) {
            String body = api(http, action + "&sco-id=999999");
            assertTrue(body.contains("<status code=\"no-data\"/>"), action + " -> " + body);
        }
        // Without sco-id the field is reported as missing.
        String body = api(http, "check-source-file");
        assertTrue(body.contains("<invalid field=\"sco-id\" type=\"id\" subcode=\"missing\"/>"), body);
        // the content cache proxy is off: a token is neither made nor refused
        body = api(http, "content-cache-proxy-meeting-token&sco-id=999999");
        assertTrue(body.contains("<results><status code=\"ok\"/></results>"), body);
    }
}
