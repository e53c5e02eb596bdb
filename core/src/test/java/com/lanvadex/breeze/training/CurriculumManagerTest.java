package com.lanvadex.breeze.training;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.TestServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * external-event-update (denied to the API's users): it makes or updates an external event in a
 * curriculum's folder, which only a logged-in author makes, so it stops at the folder it needs.
 */
class CurriculumManagerTest {
    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    @Test
    void anExternalEventNeedsItsFolder() throws Exception {
        // With only a name, the answer must name folder-id as a missing id field, so the event is
        // never made.
        String body = TestServer.console(TestServer.client(), "external-event-update&name=ext");
        assertTrue(body.contains("<invalid field=\"folder-id\" type=\"id\" subcode=\"missing\""), body);
        // A sco-id without a folder-id must answer with status no-data instead.
        body = TestServer.console(TestServer.client(), "external-event-update&sco-id=999999992");
        assertTrue(body.contains("<status code=\"no-data\""), body);
    }
}
